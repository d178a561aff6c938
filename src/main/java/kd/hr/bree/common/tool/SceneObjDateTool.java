/*
 * Tests dates against rule conditions for SceneObject's date calls. The operator is a
 * RuleOperatorEnum value text, as in SceneObjValueTool's condition methods. SceneObject brings
 * both dates to one precision before the call, so they are compared as they come.
 */
package kd.hr.bree.common.tool;

import java.util.Date;

import kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum;

/**
 * 日期比较工具类
 */
public class SceneObjDateTool {

    private SceneObjDateTool() {
    }

    /**
     * 只按比较类型判断左值日期，没有右值
     */
    public static boolean transferDateComparator(Date left, String type) {
        return transferDateComparator(left, type, null);
    }

    /**
     * 按比较类型比较左值日期与右值日期
     */
    public static boolean transferDateComparator(Date left, String type, Date right) {
        RuleOperatorEnum operatorEnum = RuleOperatorEnum.getEnum(type);
        // The emptiness tests look at the left date alone.
        if (operatorEnum == RuleOperatorEnum.IS_NULL) {
            return left == null;
        } else if (operatorEnum == RuleOperatorEnum.IS_NOT_NULL) {
            return left != null;
        }
        // An unknown operator never matches. The rest is the number comparison on the dates'
        // milliseconds: a missing date is not equal to anything, and every other operator fails
        // on null.
        if (operatorEnum == null) {
            return false;
        }
        return SceneObjValueTool.calculateConditionForNumber(left == null ? null : left.getTime(), type,
                right == null ? null : right.getTime());
    }
}
