/*
 * Exercises SceneObject's string, number, boolean and target conditions, the ids read for history
 * entities, the match records and checkIsUsed. The constructor gives each test a scene holding an
 * employee "emp" with a department, its org and two language rows, a second employee "emp2" whose
 * department id is 0, an "edu" entry collection, and the same language rows again as "langs". A
 * path reads as param key, entity name, then a property chain, and a collection answers with its
 * rows' values joined by commas.
 */
package kd.hr.bree.common.model;

import static kd.hr.bree.common.TestEntities.dy;
import static kd.hr.bree.common.TestEntities.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.hr.bree.common.tool.SceneObjValueTool;

class SceneObjectTest {
    private static final String EQ = "==";

    /**
     * Rows of the multi-select collection, each with its own id and "fbasedataid" holding the
     * language; kept as a field so tests can add more rows.
     */
    private final DataEntityType rowType = type("langrow", "id", "fbasedataid");
    private final SceneObject scene = new SceneObject();

    SceneObjectTest() {
        DataEntityType langType = type("language", "id", "boid", "name");
        MulBasedataDynamicObjectCollection langs = new MulBasedataDynamicObjectCollection();
        // Row ids 501 and 502 differ from the language ids 1 and 2 and the boids 10 and 20, so
        // each assertion shows which of these ids a read returned.
        langs.add(dy(rowType, "id", 501L, "fbasedataid", dy(langType, "id", 1L, "boid", 10L, "name", "en")));
        langs.add(dy(rowType, "id", 502L, "fbasedataid", dy(langType, "id", 2L, "boid", 20L, "name", "fr")));
        DynamicObject org = dy(type("adminorg", "id", "number"), "id", 3L, "number", "HQ");
        DynamicObject dept = dy(type("department", "id", "boid", "name", "org"), "id", 7L, "boid", 70L, "name", "Sales",
                "org", org);
        DataEntityType employeeType = type("employee", "id", "name", "age", "regular", "dept", "langs");
        scene.getInputParams().put("emp", dy(employeeType, "id", 100L, "name", "Li Lei", "age", 30, "regular", true,
                "dept", dept, "langs", langs));
        // emp2's department has id 0, which the history test expects to read as unset.
        scene.getInputParams().put("emp2", dy(employeeType, "dept", dy(type("department", "id"), "id", 0L)));
        DynamicObjectCollection edu = new DynamicObjectCollection();
        edu.add(dy(type("education", "school"), "school", "A"));
        edu.add(dy(type("education", "school"), "school", "B"));
        scene.getInputParams().put("edu", edu);
        // This is the same collection object as emp's langs, so rows added under "langs" also show
        // up through emp.employee.langs.
        scene.getInputParams().put("langs", langs);
    }

    @Test
    void stringConditionsReadParamsPathsAndRightValues() {
        scene.getInputParams().put("city", "Shanghai");
        // A path with no dots reads the input param itself.
        assertTrue(scene.getStringValue("city", EQ, "Shanghai", "2"));
        assertTrue(scene.getStringValue("emp.employee.name", EQ, "Li Lei", "2"));
        assertTrue(scene.getStringValue("emp.employee.dept.name", EQ, "Sales", "2"));
        // The entity name of a step may be written or left out; both forms reach the department's
        // name.
        assertTrue(scene.getStringValue("emp.employee.dept.department.name", EQ, "Sales", "2"));
        assertTrue(scene.getStringValue("emp.employee.dept.department.org.number", EQ, "HQ", "2"));
        // The multi-select property joins its rows' language names in row order, "en,fr".
        assertTrue(scene.getStringValue("emp.employee.langs.name", EQ, "en,fr", "2"));
        assertTrue(scene.getStringValue("langs.language.name", EQ, "en,fr", "2"));
        assertTrue(scene.getStringValue("edu.education.school", EQ, "A,B", "2"));

        scene.getInputParams().put("expected", "Li Lei");
        // Source "1" reads the right value from the input param "expected"; source "3" further on
        // reads it from the target values.
        assertTrue(scene.getStringValue("emp.employee.name", EQ, "expected", "1"));
        scene.putTargetValue("deptName", "Sales");
        assertTrue(scene.getStringValue("emp.employee.dept.name", EQ, "deptName", "3"));
        assertFalse(scene.getStringValue("emp.employee.name", EQ, "Han Meimei", "2"));

        // nickname is not declared on the employee type, so the read is null.
        assertTrue(scene.getStringValue("emp.employee.nickname", "is null", null, "2"));
        assertFalse(scene.getStringValue("emp.employee.nickname", "is not null", null, "2"));

        // Rows without the property, or without base data, are left out of the joined value.
        DynamicObjectCollection edu = (DynamicObjectCollection) scene.getInputParams().get("edu");
        edu.add(dy(type("education", "major"), "major", "Law"));
        assertTrue(scene.getStringValue("edu.education.school", EQ, "A,B", "2"));
        MulBasedataDynamicObjectCollection langs = (MulBasedataDynamicObjectCollection) scene.getInputParams().get("langs");
        langs.add(dy(rowType, "id", 503L));
        langs.add(dy(rowType, "id", 504L, "fbasedataid", dy(type("language", "id"), "id", 4L)));
        assertTrue(scene.getStringValue("langs.language.name", EQ, "en,fr", "2"));
        // The emp path sees the two extra rows because it shares the collection, and still answers
        // "en,fr".
        assertTrue(scene.getStringValue("emp.employee.langs.name", EQ, "en,fr", "2"));
    }

    @Test
    void numberConditions() {
        // The right text "18" is compared as a number against the int age 30.
        assertTrue(scene.getNumberValue("emp.employee.age", ">", "18", "2"));
        assertFalse(scene.getNumberValue("emp.employee.age", "<", "18", "2"));
        scene.getInputParams().put("minAge", 30);
        // minAge is read from the input params and equals the age, so >= holds at equality.
        assertTrue(scene.getNumberValue("emp.employee.age", ">=", "minAge", "1"));
    }

    @Test
    void booleanConditions() {
        assertTrue(scene.getBooleanValue("emp.employee.regular", EQ, true, "2"));
        assertFalse(scene.getBooleanValue("emp.employee.regular", "!=", true, "2"));
        // getBooleanByField tests the field alone, true for this regular employee.
        assertTrue(scene.getBooleanByField("emp.employee.regular"));
        // An empty text counts as a missing value, which is not equal to anything.
        scene.getInputParams().put("flag", "");
        assertTrue(scene.getBooleanValue("flag", "!=", true, "2"));
        assertFalse(scene.getBooleanValue("flag", EQ, true, "2"));
    }

    @Test
    void targetValuesAreComparedByTheirParamType() {
        scene.putTargetValue("level", "A");
        scene.putTargetValue("expected", "A");
        // getTargetValue takes the param type as its value text before the source flag.
        assertTrue(scene.getTargetValue("level", EQ, "expected", "string", "3"));
        scene.putTargetValue("score", 90);
        assertTrue(scene.getTargetValue("score", ">", "60", "number", "2"));
        scene.putTargetValue("level", "B");
        // Putting "level" again replaces "A" with "B", so equality to the literal A now fails.
        assertFalse(scene.getTargetValue("level", EQ, "A", "string", "2"));
    }

    @Test
    void idPathsReadBoidForHistoryEntities() {
        // Before any history entity is registered, the id path returns the department's id 7.
        assertTrue(scene.getStringValue("emp.employee.dept.id", EQ, "7", "2"));
        scene.getHisEntityBOSet().add("department");
        scene.getHisEntityBOSet().add("language");
        scene.getHisEntityBOSet().add("employee");
        // With department and language registered, id paths return boids: 70 for the department
        // and 10,20 for the language rows, not the row ids 501 and 502.
        assertTrue(scene.getStringValue("emp.employee.dept.id", EQ, "70", "2"));
        assertTrue(scene.getStringValue("emp.employee.langs.id", EQ, "10,20", "2"));
        // employee declares no boid, so its id stays.
        assertTrue(scene.getStringValue("emp.employee.id", EQ, "100", "2"));
        // An id of 0 is unset base data.
        assertTrue(scene.getStringValue("emp2.employee.dept.id", "is null", null, "2"));

        // Replacing the set with an empty one brings back plain ids.
        scene.setHisEntityBOSet(new HashSet<>());
        assertTrue(scene.getStringValue("emp.employee.dept.id", EQ, "7", "2"));

        MulBasedataDynamicObjectCollection langs = (MulBasedataDynamicObjectCollection) scene.getInputParams().get("langs");
        // The row's language object gives id 1; when "fbasedataid" holds the raw number 3 instead
        // of an object, the test expects the row's own id 503.
        assertEquals(1L, SceneObjValueTool.getMulBaseDataId(langs.get(0)));
        assertEquals(503L, SceneObjValueTool.getMulBaseDataId(dy(rowType, "id", 503L, "fbasedataid", 3L)));
    }

    @Test
    void matchRecordsAreReadBack() {
        scene.addMatchResults("r1", "[1]");
        scene.addMatchResults("r1", "[2]");
        // Results are kept by rule name, so the second add for r1 replaces the first.
        assertEquals(Map.of("r1", "[2]"), scene.getMatchedResults());

        scene.addMatchRules("P1", "r1", "d1", "Rule one", "{}");
        scene.addMatchRules("P1", "r1", "d1", "Rule one", "{}");
        // Matched rules form a list, so an identical second add gives two entries, each a map of
        // five named fields.
        assertEquals(2, scene.getMatchedRuleList().size());
        assertEquals(Map.of("policyNumber", "P1", "ruleDrlName", "r1", "ruleDesignId", "d1", "ruleDisName", "Rule one",
                "extJSONStr", "{}"), scene.getMatchedRuleList().get(0));

        scene.addMatchRoster(new PolicyCache(5L, "P5"));
        scene.addMatchRoster(new PolicyCache(5L, "P5"));
        scene.addMatchRoster(new PolicyCache(6L, "P6"));
        // The roster drops the second P5 because PolicyCache equality is by id, leaving two
        // entries.
        assertEquals(2, scene.getMatchRoster().size());
    }

    @Test
    void checkIsUsedLooksInTheListOfTheRuleType() {
        // Per the assertions, rule type "RULE" looks in the policy list and "target" in the target
        // rule list; a null list gives false.
        scene.setToMatchPolicy(List.of(5L, 7L));
        scene.setToMatchTargetRule(List.of(9L));
        scene.setRuleType("RULE");
        assertTrue(scene.checkIsUsed(7L));
        assertFalse(scene.checkIsUsed(9L));
        scene.setRuleType("target");
        assertTrue(scene.checkIsUsed(9L));
        assertFalse(scene.checkIsUsed(7L));
        scene.setToMatchTargetRule(null);
        assertFalse(scene.checkIsUsed(9L));
    }
}
