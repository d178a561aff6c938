/*
 * Stand-in for the platform's rule parameter helper, which no registry serves.
 */
package kd.bos.ext.hr.ruleengine.utils;

import kd.hr.hbp.business.servicehelper.AdminOrgStructService;

public final class ParamsUtil {
    private ParamsUtil() {
    }

    /**
     * True for the admin-org entity number of the org structure stand-in.
     */
    public static boolean isAdminOrg(String entityNumber) {
        return AdminOrgStructService.ADMIN_ORG_ENTITY.equals(entityNumber);
    }
}
