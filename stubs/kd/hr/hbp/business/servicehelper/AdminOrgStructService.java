/*
 * Stand-in for the admin-org structure service, a server that cannot be had here: an in-memory
 * org tree filled by its caller, answering structure long numbers computed from that tree.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdminOrgStructService {
    /**
     * The entity number of admin orgs.
     */
    public static final String ADMIN_ORG_ENTITY = "adminorg";

    private static final Map<Long, String> NUMBERS = new ConcurrentHashMap<>();
    private static final Map<Long, Long> PARENTS = new ConcurrentHashMap<>();

    private AdminOrgStructService() {
    }

    /**
     * Adds an org under parentId; a parent that is not held makes it a root.
     */
    public static void addOrg(long id, String number, long parentId) {
        NUMBERS.put(id, number);
        PARENTS.put(id, parentId);
    }

    /**
     * For each held org id, keyed as text: "structlongnumber", the org numbers from the root down
     * to that org joined with "!". Ids that are not held are left out.
     */
    public static Map<String, Map<String, Object>> queryStructInfoByProId(List<Long> orgIds) {
        Map<String, Map<String, Object>> result = new HashMap<>();
        for (Long orgId : orgIds) {
            Deque<String> numbers = new ArrayDeque<>();
            for (Long id = orgId; NUMBERS.containsKey(id); id = PARENTS.get(id)) {
                numbers.addFirst(NUMBERS.get(id));
            }
            if (!numbers.isEmpty()) {
                Map<String, Object> structInfo = new HashMap<>();
                structInfo.put("structlongnumber", String.join("!", numbers));
                result.put(String.valueOf(orgId), structInfo);
            }
        }
        return result;
    }
}
