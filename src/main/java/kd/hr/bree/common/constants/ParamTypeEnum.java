/*
 * The types a rule parameter is read and compared as. A rule names its type by the value text,
 * and getEnum turns that text back into the type.
 */
package kd.hr.bree.common.constants;

/**
 * 参数类型
 */
public enum ParamTypeEnum {
    STRING("string"),
    NUMBER("number"),
    BOOLEAN("boolean"),
    DATE("date"),
    BASEDATA("basedata");

    private final String value;

    ParamTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The type with this value text, or null.
     */
    public static ParamTypeEnum getEnum(String value) {
        for (ParamTypeEnum paramType : values()) {
            if (paramType.value.equals(value)) {
                return paramType;
            }
        }
        return null;
    }
}
