/*
 * Checks SceneObjValueTool's condition functions for strings, numbers and booleans and its date
 * format helpers, calling them statically with operator texts. String operators treat
 * comma-separated text as a list of elements, while the number and boolean checks pin down how
 * null sides and operators foreign to the type behave.
 */
package kd.hr.bree.common.tool;

import static kd.hr.bree.common.tool.SceneObjValueTool.calculateCondition;
import static kd.hr.bree.common.tool.SceneObjValueTool.calculateConditionForBoolean;
import static kd.hr.bree.common.tool.SceneObjValueTool.calculateConditionForNumber;
import static kd.hr.bree.common.tool.SceneObjValueTool.calculateConditionForString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import kd.hr.bree.common.constants.ParamTypeEnum;

class SceneObjValueToolTest {

    @Test
    void stringOperators() {
        assertTrue(calculateConditionForString("a", "!=", "b"));
        // "mul ==" compares the lists in any order: "b,a" equals "a,b", "a" lacks an element,
        // "a,a,b" fails with its repeat, and the empty piece in "a,,b" is ignored.
        assertTrue(calculateConditionForString("b,a", "mul ==", "a,b"));
        assertFalse(calculateConditionForString("a", "mul ==", "a,b"));
        assertFalse(calculateConditionForString("a,a,b", "mul ==", "a,b"));
        assertTrue(calculateConditionForString("a,,b", "mul ==", "b,a"));
        assertTrue(calculateConditionForString("a", "mul !=", "a,b"));
        // "in" needs every left element among the right ones, so "a,d" fails on d, and "not in"
        // then holds.
        assertTrue(calculateConditionForString("a,b", "in", "a,b,c"));
        assertFalse(calculateConditionForString("a,d", "in", "a,b,c"));
        assertTrue(calculateConditionForString("a,d", "not in", "a,b,c"));
        // "contains" finds "b" inside "ab" and both of "c,a" in "a,b,c", but not "a,b" in "ab,c";
        // "not contains" gives the opposite results.
        assertTrue(calculateConditionForString("ab,c", "contains", "b"));
        assertTrue(calculateConditionForString("a,b,c", "contains", "c,a"));
        assertFalse(calculateConditionForString("ab,c", "contains", "a,b"));
        assertTrue(calculateConditionForString("ab,c", "not contains", "a,b"));
        assertFalse(calculateConditionForString("ab", "not contains", "b"));
        assertTrue(calculateConditionForString("abc", "starts with", "ab"));
        assertTrue(calculateConditionForString("abc", "ends with", "bc"));
        assertFalse(calculateConditionForString("abc", "like", "abc"));
    }

    @Test
    void stringEmptinessAndNulls() {
        // An empty string counts as null; a null left value passes the negative list operators but
        // fails ==, and a null right value makes != false.
        assertTrue(calculateConditionForString("", "is null", null));
        assertTrue(calculateConditionForString(null, "not in", "a"));
        assertTrue(calculateConditionForString("", "not contains", "a"));
        assertFalse(calculateConditionForString(null, "==", "a"));
        assertFalse(calculateConditionForString("a", "!=", null));
    }

    @Test
    void numberAndBooleanRules() {
        // Numbers compare by value across types: int 1 equals the text "1.0", and the text "2" is
        // <= int 2.
        assertTrue(calculateConditionForNumber(1, "==", "1.0"));
        assertTrue(calculateConditionForNumber("2", "<=", 2));
        // A null number is != anything but fails every ordering; "contains" is false for numbers.
        assertTrue(calculateConditionForNumber(null, "!=", 1));
        assertFalse(calculateConditionForNumber(null, "<", 1));
        assertFalse(calculateConditionForNumber(1, "contains", 1));
        // For booleans a null left is != true, a null right fails ==, and an ordering such as ">"
        // is false.
        assertTrue(calculateConditionForBoolean(null, "!=", true));
        assertFalse(calculateConditionForBoolean(true, "==", null));
        assertFalse(calculateConditionForBoolean(true, ">", true));
        assertFalse(calculateCondition(new Date(0), "==", new Date(0), ParamTypeEnum.DATE));
    }

    @Test
    void dateFormats() {
        // The shorter of two formats wins, the other one when the first is null, and the first
        // when both have the same length, as "dd-MM-yyyy" and "yyyy-MM-dd" with ten characters
        // each.
        assertEquals("yyyy-MM", SceneObjValueTool.getShortestDateFormat("yyyy-MM-dd", "yyyy-MM"));
        assertEquals("yyyy-MM-dd", SceneObjValueTool.getShortestDateFormat(null, "yyyy-MM-dd"));
        assertEquals("dd-MM-yyyy", SceneObjValueTool.getShortestDateFormat("dd-MM-yyyy", "yyyy-MM-dd"));

        // GregorianCalendar month 4 is May; cutting 20 May 10:30 to "yyyy-MM" gives 1 May at
        // midnight.
        Date time = new GregorianCalendar(2026, 4, 20, 10, 30).getTime();
        assertEquals(new GregorianCalendar(2026, 4, 1).getTime(), SceneObjValueTool.transferDateByFormat(time, "yyyy-MM"));
        // The text "null" as a format keeps the date whole, a text date with a null format parses
        // to the day, and text that does not fit the format gives null.
        assertEquals(time, SceneObjValueTool.transferDateByFormat(time, "null"));
        assertEquals(new GregorianCalendar(2026, 4, 20).getTime(), SceneObjValueTool.transferDateByFormat("2026-05-20", null));
        assertNull(SceneObjValueTool.transferDateByFormat("May 2026", "yyyy-MM"));
        // For a type other than date the value comes back unchanged.
        assertEquals("text", SceneObjValueTool.transferValueForDate(ParamTypeEnum.STRING, "text", "yyyy-MM"));
    }
}
