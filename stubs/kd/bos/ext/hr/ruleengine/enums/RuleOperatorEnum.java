/*
 * Stand-in for the platform's rule operators, which no registry serves: the operators this
 * project names, each with a distinct value text.
 */
package kd.bos.ext.hr.ruleengine.enums;

public enum RuleOperatorEnum {
    IS_OR_IS_SUB("is or is sub"),
    NOT_IS_OR_IS_SUB("not is or is sub"),
    IS_NULL("is null"),
    IS_NOT_NULL("is not null"),
    EQUAL("=="),
    NOT_EQUAL("!="),
    MUL_EQUAL("mul =="),
    MUL_NOT_EQUAL("mul !="),
    IN("in"),
    NOT_IN("not in"),
    CONTAINS("contains"),
    NOT_CONTAINS("not contains"),
    STARTS_WITH("starts with"),
    ENDS_WITH("ends with"),
    LESS_THAN("<"),
    GREATER_THAN(">"),
    LESS_OR_EQUAL("<="),
    GREATER_OR_EQUAL(">=");

    private final String value;

    RuleOperatorEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The operator with this value text, or null.
     */
    public static RuleOperatorEnum getEnum(String value) {
        for (RuleOperatorEnum operator : values()) {
            if (operator.value.equals(value)) {
                return operator;
            }
        }
        return null;
    }
}
