package kd.hr.bree.common.tool;

import static kd.hr.bree.common.TestEntities.dy;
import static kd.hr.bree.common.TestEntities.type;
import static kd.hr.hbp.business.servicehelper.AdminOrgStructService.ADMIN_ORG_ENTITY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.ext.hr.entity.property.AdminOrgFieldProp;
import kd.hr.bree.common.model.SceneObject;
import kd.hr.hbp.business.servicehelper.AdminOrgStructService;

class SceneOrgUtilTest {
    /**
     * Operator texts for inside the subtree of a listed org, and outside it.
     */
    private static final String IS = "is or is sub";
    private static final String NOT = "not is or is sub";

    /**
     * The org type declares boid so the history case can look the org up by it.
     */
    private final DataEntityType orgType = type(ADMIN_ORG_ENTITY, "id", "boid", "number");
    private final DataEntityType employeeType = type("employee", "id", "dept", new BasedataProp("org", ADMIN_ORG_ENTITY));

    @BeforeAll
    static void orgTree() {
        AdminOrgStructService.addOrg(11L, "GROUP", 0L);
        AdminOrgStructService.addOrg(12L, "EAST", 11L);
        AdminOrgStructService.addOrg(13L, "SH", 12L);
        AdminOrgStructService.addOrg(14L, "WEST", 11L);
    }

    /**
     * The row carries only the id; the number and parents come from the registered tree.
     */
    private DynamicObject org(long id) {
        return dy(orgType, "id", id);
    }

    private static SceneObject scene(String param, Object value) {
        SceneObject scene = new SceneObject();
        scene.getInputParams().put(param, value);
        return scene;
    }

    @Test
    void isOrUnderForOrgInputsAndOrgFields() {
        SceneObject orgInput = scene("org", org(13L));
        // The right value is a comma list; SH matches because it sits under EAST, and NOT is the
        // opposite. With WEST alone it is outside.
        assertTrue(orgInput.getAdminOrgValue("org.adminorg.number", IS, "WEST,EAST", "2"));
        assertFalse(orgInput.getAdminOrgValue("org.adminorg.number", NOT, "WEST,EAST", "2"));
        assertFalse(orgInput.getAdminOrgValue("org.adminorg.number", IS, "WEST", "2"));
        assertTrue(orgInput.getAdminOrgValue("org.adminorg.number", NOT, "WEST", "2"));

        // WEST (14) sits directly under GROUP.
        assertTrue(scene("emp", dy(employeeType, "org", org(14L))).getAdminOrgValue("emp.employee.org.number", IS, "GROUP", "2"));
        // An org field may hold the raw id.
        assertTrue(scene("emp", dy(employeeType, "org", 13L)).getAdminOrgValue("emp.employee.org.number", IS, "SH", "2"));

        DataEntityType deptType = type("department", "id", new BasedataProp("org", ADMIN_ORG_ENTITY));
        DataEntityType referrerType = type("employee", "id", new BasedataProp("dept", "department"));
        SceneObject deptOrg = scene("emp", dy(referrerType, "dept", dy(deptType, "org", org(13L))));
        // The path may end at the org property or at its number; both reach the department's org
        // SH under EAST.
        assertTrue(deptOrg.getAdminOrgValue("emp.employee.dept.department.org", IS, "EAST", "2"));
        assertFalse(deptOrg.getAdminOrgValue("emp.employee.dept.department.org.number", NOT, "EAST", "2"));

        SceneObject noOrg = scene("emp", dy(employeeType, "id", 1L));
        // Without an org, IS and NOT are both false rather than opposites; "==" is not an org
        // operator and gives false too.
        assertFalse(noOrg.getAdminOrgValue("emp.employee.org.number", IS, "GROUP", "2"));
        assertFalse(noOrg.getAdminOrgValue("emp.employee.org.number", NOT, "GROUP", "2"));
        assertFalse(orgInput.getAdminOrgValue("org.adminorg.number", "==", "SH", "2"));
    }

    @Test
    void orgIsLookedUpAtItsDateFieldAndByBoid() {
        DataEntityType datedType = type("employee", "effectdate",
                new AdminOrgFieldProp("org", ADMIN_ORG_ENTITY, "1", "effectdate"));
        SceneObject dated = scene("emp", dy(datedType, "effectdate", new GregorianCalendar(2020, 0, 2).getTime(),
                "org", org(12L)));
        assertTrue(dated.getAdminOrgValue("emp.employee.org.number", IS, "EAST", "2"));
        // The scene records the long number under emp.org_2020-01-02_12: param "emp", field "org",
        // the effect date by day and org id 12.
        assertEquals(Collections.singletonMap("emp.org_2020-01-02_12", "GROUP!EAST"), dated.getAdminOrgLongNumbers());

        SceneObject versioned = scene("org", dy(orgType, "id", 999L, "boid", 13L));
        versioned.getHisEntityBOSet().add(ADMIN_ORG_ENTITY);
        // With the admin org entity registered as a history entity, the row's boid 13 (SH) is used
        // instead of its id 999.
        assertTrue(versioned.getAdminOrgValue("org.adminorg.number", IS, "SH", "2"));
    }

    @Test
    void batchCollectsTheOrgsOfEveryInput() {
        List<Map<String, Object>> inputs = List.of(
                scene("emp", dy(employeeType, "org", org(13L))).getInputParams(),
                scene("emp", dy(employeeType, "org", org(14L))).getInputParams());
        // These inputs have no date field, so the keys carry today's date by day; each input's org
        // gets its chain, GROUP!EAST!SH for 13 and GROUP!WEST for 14.
        Map<String, String> longNumbers = new SceneOrgUtil().collectAdminOrgLongStructNumsForBatch(inputs,
                Collections.emptySet());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("GROUP!EAST!SH", longNumbers.get("emp.org_" + today + "_13"));
        assertEquals("GROUP!WEST", longNumbers.get("emp.org_" + today + "_14"));

        SceneObject first = new SceneObject();
        first.setInputParams(inputs.get(0));
        first.setAdminOrgLongNumbers(longNumbers);
        // A scene given the precomputed long numbers answers the org condition for its input.
        assertTrue(first.getAdminOrgValue("emp.employee.org.number", IS, "EAST", "2"));
    }
}
