/*
 * Exercises SceneObject's date conditions on input fields and target values, and calls
 * SceneObjDateTool's comparator directly. JUnit builds a new instance for each test, so each test
 * starts from its own scene: an "emp" input whose employee has hiredate 15 March 2021 and a
 * declared but unset leavedate. The pair of formats passed to a call sets the precision of the
 * comparison: with a day format and a month format, both dates are compared by month.
 */
package kd.hr.bree.common.model;

import static kd.hr.bree.common.TestEntities.dy;
import static kd.hr.bree.common.TestEntities.type;
import static kd.hr.bree.common.tool.SceneObjDateTool.transferDateComparator;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class SceneObjectDateTest {
    private static final String DAY = "yyyy-MM-dd";
    private static final String MONTH = "yyyy-MM";

    private final SceneObject scene = new SceneObject();

    SceneObjectDateTest() {
        scene.getInputParams().put("emp", dy(type("employee", "hiredate", "leavedate"),
                "hiredate", date(2021, 3, 15)));
    }

    /**
     * Takes a one-based month and subtracts one for GregorianCalendar, so date(2021, 3, 15) is 15
     * March 2021.
     */
    private static Date date(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    @Test
    void dateConditionsOnInputFields() {
        // At the shorter month format, 2 March and 15 March fall in the same month and compare
        // equal; with two day formats they differ, so the next assertion is false.
        assertTrue(scene.getDateResult("emp.employee.hiredate", "==", "2", "2021-03-02", DAY, MONTH));
        assertFalse(scene.getDateResult("emp.employee.hiredate", "==", "2", "2021-03-02", DAY, DAY));
        scene.getInputParams().put("reviewDate", date(2021, 3, 28));
        // Source "1" reads the right date from the input params, here 28 March, which again equals
        // the hire date by month.
        assertTrue(scene.getDateResult("emp.employee.hiredate", "==", "1", "reviewDate", DAY, MONTH));
        scene.putTargetValue("start", "2021-03-01");
        // Source "3" reads the target value "start", the text for 1 March, so the 15 March hire
        // date is later.
        assertTrue(scene.getDateResult("emp.employee.hiredate", ">", "3", "start", DAY, DAY));
        // No formats are given here; the 2022 literal still compares as after the hire date.
        assertTrue(scene.getDateResult("emp.employee.hiredate", "<", "2", "2022-01-01"));

        // leavedate is declared on the type but never set, so it reads as null.
        assertTrue(scene.getDateResult("emp.employee.leavedate", "is null", DAY));
        assertTrue(scene.getDateResult("emp.employee.hiredate", "is not null"));
        // A missing date is not equal to anything, so != holds against the literal.
        assertTrue(scene.getDateResult("emp.employee.leavedate", "!=", "2", "2021-03-15", DAY, DAY));
    }

    @Test
    void dateConditionsOnTargets() {
        // One target is text and one is a Date; both are compared against each other and against
        // the input hire date.
        scene.putTargetValue("start", "2021-03-15");
        scene.putTargetValue("end", date(2021, 9, 15));
        assertTrue(scene.getDateResultForTarget("end", ">", "3", "start", DAY, DAY));
        assertTrue(scene.getDateResultForTarget("start", "==", "1", "emp.employee.hiredate"));
        assertTrue(scene.getDateResultForTarget("start", "==", "2", "2021-03-31", DAY, MONTH));
        assertTrue(scene.getDateResultForTarget("end", "is not null", DAY));
        assertTrue(scene.getDateResultForTarget("missing", "is null"));
    }

    @Test
    void comparatorRules() {
        // Direct comparator calls: a null on either side fails == and every ordering but passes
        // !=, "contains" is false for dates, and "is null" looks only at the left date.
        Date early = date(2021, 1, 1);
        Date late = date(2021, 6, 1);
        assertTrue(transferDateComparator(early, "<", late));
        assertTrue(transferDateComparator(late, ">=", late));
        assertTrue(transferDateComparator(early, "<=", late));
        assertFalse(transferDateComparator(early, ">", late));
        assertTrue(transferDateComparator(early, "!=", late));
        assertTrue(transferDateComparator(null, "!=", late));
        assertFalse(transferDateComparator(null, "==", late));
        assertFalse(transferDateComparator(early, "==", null));
        assertFalse(transferDateComparator(early, "contains", early));
        assertTrue(transferDateComparator(null, "is null", late));
        assertFalse(transferDateComparator(early, "is null"));
    }
}
