/*
 * Reads rule-engine input values addressed by dotted field paths and tests them against rule
 * conditions. getValueByField splits a path with getPropertyByBdOrDy and looks up the parameter
 * object in inputParams. getValueByFieldProp then reads the property from a DynamicObject, or
 * joins the values of multi-select base data or entry rows into one comma-separated string. The
 * calculateCondition methods compare that value with a target as a string, number or boolean, and
 * the date helpers bring values to a common format. When supplyParams is non-empty, ids are read
 * through getCurVerId, which returns boid instead of id for entity types listed in
 * "hisEntityBOSet". All methods are static and share no mutable state.
 */
package kd.hr.bree.common.tool;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.bree.common.constants.ParamTypeEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 特征规则工具类
 *
 */
public class SceneObjValueTool {
    private static final Log LOGGER = LogFactory.getLog(SceneObjValueTool.class);
    /**
     * Default format, used when none is given or the format is the literal text "null"; a Date
     * paired with this format is returned unchanged.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Property name for the version business-object id; it is read only after the entity type is
     * checked to declare it.
     */
    private static final String BOID = "boid";

    private SceneObjValueTool() {
    }

    /**
     * 获取当前组织版本ID
     *
     * @param fieldName
     * @param inputParams
     * @param supplyParams
     * @return
     */
    public static String getAdminOrgId(String fieldName, Map<String, Object> inputParams, Map<String, Object> supplyParams) {
        // Segment 0 is always the inputParams key, and the segment count selects the layout. The
        // final branch reads fieldArray[2], so paths that reach it need at least three segments.
        String[] fieldArray = fieldName.split("\\.");
        String paramNum = fieldArray[0];
        // A three-segment path ending in "number" treats the parameter object itself as the org,
        // so its version-aware id is returned instead of its number.
        if (fieldArray.length == 3 && fieldArray[2].equals("number")) {
            //这种场景是管理组织、管理部门取字段为编号
            DynamicObject adminOrgDy = (DynamicObject) inputParams.get(paramNum);
            if (adminOrgDy != null) {
                return getCurVerId(adminOrgDy, supplyParams);
            }

        } else if (fieldArray.length == 6 || fieldArray.length == 5) {
            //这种场景是管理部门取管理组织编号
            DynamicObject dy = (DynamicObject) inputParams.get(paramNum);
            if (dy != null) {
                // For five or six segments, e.g. "p.x.dept.y.org", segment 2 is read from the
                // parameter and segment 4 from that result, giving the org two levels down.
                Object lv2BaseDataObj = dy.get(fieldArray[2]);
                if (lv2BaseDataObj instanceof DynamicObject) {
                    Object lv3AdminOrgObj = ((DynamicObject) lv2BaseDataObj).get(fieldArray[4]);
                    if (lv3AdminOrgObj instanceof DynamicObject) {
                        return getCurVerId((DynamicObject) lv3AdminOrgObj, supplyParams);
                    } else if (lv3AdminOrgObj instanceof Long) {
                        // A Long means the property already holds a raw id, so it is returned
                        // without the boid lookup.
                        return lv3AdminOrgObj.toString();
                    }
                }
            }
        } else {
            String fieldNum = fieldArray[2];
            DynamicObject dy = (DynamicObject) inputParams.get(paramNum);
            if (dy != null) {
                Object adminOrgObj = dy.get(fieldNum);
                if (adminOrgObj instanceof DynamicObject) {
                    return getCurVerId((DynamicObject) adminOrgObj, supplyParams);
                } else if (adminOrgObj instanceof Long) {
                    //这里有可能取到id
                    return adminOrgObj.toString();
                }
            }

        }
        // Null when the parameter is missing or the property is neither a DynamicObject nor a
        // Long.
        return null;
    }

    /**
     * 根据类型获取字段值
     *
     * @param fieldName
     * @param type
     * @param inputParams
     * @return
     */
    public static Object getValueByField(String fieldName, ParamTypeEnum type, Map<String, Object> inputParams, Map<String, Object> supplyParams) {
        // Null inputs yield null rather than an exception.
        if (fieldName == null || inputParams == null) {
            return null;
        }
        Object result;
        //判断是不是获取字段属性
        if (fieldName.contains(".")) {
            // A dotted path such as "p1.x.dept.y.name" resolves to parameter "p1" and property
            // "dept.name" before the read.
            Map<String, String> proMap = getPropertyByBdOrDy(fieldName);
            String property = proMap.get("property");
            Object obj = inputParams.get(proMap.get("paramNum"));
            result = getValueByFieldProp(obj, property, type, supplyParams);
        } else {
            // A plain name returns the raw parameter value, and type is not applied.
            result = inputParams.get(fieldName);
        }
        return result;
    }

    /**
     * 从对象中根据类型获取字段属性值
     *
     * @param obj
     * @param property
     * @param type
     * @return
     */
    public static Object getValueByFieldProp(Object obj, String property, ParamTypeEnum type, Map<String, Object> supplyParams) {
        Object result = null;
        // Null objects, and any type not handled below, yield null.
        if (null == obj) {
            return null;
        }
        if (obj instanceof DynamicObject) {
            DynamicObject dyObject = (DynamicObject) obj;
            // For a single DynamicObject the type selects the accessor. STRING goes through
            // getStringOrId so ids are version-aware and unknown properties give null. NUMBER and
            // unlisted types return the raw value.
            switch (type) {
                case STRING:
                    result = getStringOrId(dyObject, property, supplyParams);
                    break;
                case DATE:
                    result = dyObject.getDate(property);
                    break;
                case BOOLEAN:
                    result = dyObject.getBoolean(property);
                    break;
                case NUMBER:
                default:
                    result = dyObject.get(property);
                    break;
            }
        } else if (obj instanceof MulBasedataDynamicObjectCollection) {
            //多选基础资料，字段类型只可能是String
            result = Joiner.on(",").skipNulls().join(((MulBasedataDynamicObjectCollection) obj).stream().map(dyObject -> {
                Object baseData = dyObject.get("fbasedataid");
                if (baseData instanceof DynamicObject) {
                    return getStringOrId(dyObject.getDynamicObject("fbasedataid"), property, supplyParams);
                } else {
                    return dyObject.get("fbasedataid");
                }
            }).collect(Collectors.toList()));
        } else if (obj instanceof DynamicObjectCollection) {
            // 子分录数据
            result = Joiner.on(",").skipNulls().join(((DynamicObjectCollection) obj).stream().map(dyObject -> {
                return getStringOrId(dyObject, property, supplyParams);
            }).collect(Collectors.toList()));
        }
        return result;
    }

    /**
     * 根据参数类型、操作符和目标值计算字段值
     *
     * @param fieldVal
     * @param operator
     * @param value
     * @param paramTypeEnum
     * @return
     */
    public static boolean calculateCondition(Object fieldVal, String operator, Object value, ParamTypeEnum paramTypeEnum) {
        // The BOOLEAN and STRING branches cast fieldVal and value, so callers must pass matching
        // types. DATE conditions always evaluate to false here.
        switch (paramTypeEnum) {
            case NUMBER:
                return calculateConditionForNumber(fieldVal, operator, value);
            case BOOLEAN:
                return calculateConditionForBoolean((Boolean) fieldVal, operator, (Boolean) value);
            case STRING:
                return calculateConditionForString(fieldVal, operator, (String) value);
            case DATE:
            default:
                return false;
        }
    }

    /**
     * Compares order-insensitively only when both sides contain commas; empty segments are dropped
     * from the field side only. "b,a" against "a,b" sorts both to [a, b] and matches. "a" against
     * "a,b" falls back to plain equals and fails. "a,a,b" against "a,b" fails because duplicates
     * are kept.
     */
    private static boolean isMulEqual(String stringField, String value) {
        if (stringField == null || value == null) {
            return false;
        }
        if (stringField.contains(",") && value.contains(",")) {
            List<String> stringList = Arrays.stream(stringField.split(",")).filter(StringUtils::isNotEmpty).collect(Collectors.toList());
            List<String> valueList = Arrays.asList(value.split(","));
            Collections.sort(stringList);
            Collections.sort(valueList);
            return stringList.toString().equals(valueList.toString());
        } else {
            return stringField.equals(value);
        }
    }

    /**
     * 计算结果，字段是字符串
     *
     * @param fieldVal
     * @param operator
     * @param value
     * @return
     */
    public static boolean calculateConditionForString(Object fieldVal, String operator, String value) {
        // The enum is used only for the emptiness checks; the branches below compare the raw
        // operator text with each enum value.
        RuleOperatorEnum operatorEnum = RuleOperatorEnum.getEnum(operator);
        // The emptiness tests run before the null guard so they can succeed on a null field.
        if (operatorEnum == RuleOperatorEnum.IS_NULL) {
            return fieldVal == null || fieldVal.toString().length() == 0;
        } else if (operatorEnum == RuleOperatorEnum.IS_NOT_NULL) {
            return fieldVal != null && fieldVal.toString().length() != 0;
        } else if ((fieldVal == null || fieldVal.toString().length() == 0) && (operatorEnum == RuleOperatorEnum.NOT_EQUAL || operatorEnum == RuleOperatorEnum.MUL_NOT_EQUAL || operatorEnum == RuleOperatorEnum.NOT_IN || operatorEnum == RuleOperatorEnum.NOT_CONTAINS)) {
            return true;
        }
        // From here on, a null field or target always gives false.
        if (fieldVal == null || value == null) {
            return false;
        }
        boolean result;
        String stringField = String.valueOf(fieldVal);
        if (HRStringUtils.equals(operator, RuleOperatorEnum.EQUAL.getValue())) {
            result = stringField.equals(value);
        } else if (HRStringUtils.equals(operator, RuleOperatorEnum.NOT_EQUAL.getValue())) {
            result = !stringField.equals(value);
        } else if (HRStringUtils.equals(operator, RuleOperatorEnum.MUL_EQUAL.getValue())) {
            result = isMulEqual(stringField, value);
        } else if (HRStringUtils.equals(operator, RuleOperatorEnum.MUL_NOT_EQUAL.getValue())) {
            result = !isMulEqual(stringField, value);
        } else if (HRStringUtils.equals(operator, RuleOperatorEnum.IN.getValue())) {
            // Every comma segment of the field must appear exactly, with no trimming, among the
            // target segments. Field "a,b" against "a,b,c" is true; "a,d" is false.
            result = Arrays.asList(value.split(",")).containsAll(Arrays.asList(stringField.split(",")));
        } else if (HRStringUtils.equals(operator, RuleOperatorEnum.NOT_IN.getValue())) {
            result = !Arrays.asList(value.split(",")).containsAll(Arrays.asList(stringField.split(",")));
        } else if (HRStringUtils.equals(operator, RuleOperatorEnum.CONTAINS.getValue())) {
            // List containment applies only when both sides hold commas; otherwise this is a
            // substring test, so field "ab,c" contains "b".
            if (stringField.contains(",") && value.contains(",")) {
                result = Arrays.asList(stringField.split(",")).containsAll(Arrays.asList(value.split(",")));
            } else {
                result = stringField.contains(value);
            }
        } else if (HRStringUtils.equals(operator, RuleOperatorEnum.NOT_CONTAINS.getValue())) {
            if (stringField.contains(",") && value.contains(",")) {
                result = !Arrays.asList(stringField.split(",")).containsAll(Arrays.asList(value.split(",")));
            } else {
                result = !stringField.contains(value);
            }
        } else if (HRStringUtils.equals(operator, RuleOperatorEnum.STARTS_WITH.getValue())) {
            result = stringField.startsWith(value);
        } else if (HRStringUtils.equals(operator, RuleOperatorEnum.ENDS_WITH.getValue())) {
            result = stringField.endsWith(value);
        } else {
            // Operators not listed above never match.
            result = false;
        }
        return result;
    }


    /**
     * 计算结果，字段是数值型
     *
     * @param fieldVal
     * @param operator
     * @param value
     * @return
     */
    public static boolean calculateConditionForNumber(Object fieldVal, String operator, Object value) {
        RuleOperatorEnum operatorEnum = RuleOperatorEnum.getEnum(operator);
        // A missing number counts as not equal to anything; every other operator fails on null.
        if (fieldVal == null && operatorEnum == RuleOperatorEnum.NOT_EQUAL) {
            return true;
        }
        if (fieldVal == null || value == null) {
            return false;
        }
        boolean result;
        switch (operatorEnum) {
            case EQUAL:
                // compareNumber ignores scale, so 1.0 and 1 compare as 0 and are equal.
                result = compareNumber(fieldVal, value) == 0;
                break;
            case NOT_EQUAL:
                result = compareNumber(fieldVal, value) != 0;
                break;
            case LESS_THAN:
                result = compareNumber(fieldVal, value) < 0;
                break;
            case GREATER_THAN:
                result = compareNumber(fieldVal, value) > 0;
                break;
            case LESS_OR_EQUAL:
                result = compareNumber(fieldVal, value) <= 0;
                break;
            case GREATER_OR_EQUAL:
                result = compareNumber(fieldVal, value) >= 0;
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * 计算结果，字段是布尔型
     *
     * @param fieldVal
     * @param operator
     * @param value
     * @return
     */
    public static boolean calculateConditionForBoolean(Boolean fieldVal, String operator, Boolean value) {
        RuleOperatorEnum operatorEnum = RuleOperatorEnum.getEnum(operator);
        // Mirrors the number rules: null is not equal to anything, and only EQUAL and NOT_EQUAL
        // can be true.
        if (fieldVal == null && operatorEnum == RuleOperatorEnum.NOT_EQUAL) {
            return true;
        }

        if (fieldVal == null || value == null) {
            return false;
        }
        boolean result;
        switch (operatorEnum) {
            case EQUAL:
                result = fieldVal.equals(value);
                break;
            case NOT_EQUAL:
                result = !fieldVal.equals(value);
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * 获取字段属性名称
     *
     * @param fieldName
     * @return
     */
    public static Map<String, String> getPropertyByBdOrDy(String fieldName) {
        // Segments 1 and 3 are skipped and the rest are kept. "p.x.a.b" gives "a.b", "p.x.a.y.b"
        // gives "a.b", and "p.x.a.y.b.c" gives "a.b.c". Any other length keeps only segment 2,
        // which needs at least three segments.
        String[] fieldNameSp = fieldName.split("\\.");
        String paramNum = fieldNameSp[0];
        //属性名称，取基础资料或子分录第二层的属性名称
        String realPropertyName;
        if (fieldNameSp.length == 4) {
            realPropertyName = fieldNameSp[2] + '.' + fieldNameSp[3];
        } else if (fieldNameSp.length == 5) {
            realPropertyName = fieldNameSp[2] + '.' + fieldNameSp[4];
        } else if (fieldNameSp.length == 6) {
            realPropertyName = fieldNameSp[2] + '.' + fieldNameSp[4] + '.' + fieldNameSp[5];
        } else {
            realPropertyName = fieldNameSp[2];
        }
        // The map always holds exactly two keys, "paramNum" and "property".
        Map<String, String> proMap = Maps.newHashMapWithExpectedSize(16);
        proMap.put("paramNum", paramNum);
        proMap.put("property", realPropertyName);
        return proMap;
    }

    /**
     * 根据类型转换数据
     *
     * @param paramTypeEnum
     * @param value
     * @return
     */
    public static Object transferValueForDate(ParamTypeEnum paramTypeEnum, Object value, String dateFormat) {
        Object result;
        // Only DATE values are converted; all others pass through as given.
        if (paramTypeEnum == ParamTypeEnum.DATE) {
            //将值按dateFormat格式转换为日期
            result = transferDateByFormat(value, dateFormat);
        } else {
            result = value;
        }
        return result;
    }

    /**
     * An empty side yields the other side, and equal lengths favour the left. "yyyy-MM-dd" against
     * "yyyy-MM-dd HH:mm:ss" returns "yyyy-MM-dd".
     */
    public static String getShortestDateFormat(String leftDateFormat, String rightDateFormat) {
        if (HRStringUtils.isEmpty(leftDateFormat)) {
            return rightDateFormat;
        }

        if (HRStringUtils.isEmpty(rightDateFormat)) {
            return leftDateFormat;
        }

        return leftDateFormat.length() <= rightDateFormat.length() ? leftDateFormat : rightDateFormat;
    }

    public static Date transferDateByFormat(Object date, String dateFormat) {
        if (dateFormat == null || HRStringUtils.equals(dateFormat, "null")) {
            dateFormat = DATE_FORMAT;
        }
        Date result = null;
        if (date instanceof Date) {
            result = (Date) date;
            // With a non-default format the Date is formatted and re-parsed, which truncates it to
            // that precision; "yyyy-MM" drops the day. With the default format, the time of day is
            // kept.
            if (!HRStringUtils.equals(dateFormat, DATE_FORMAT)) {
                String dateStr = HRDateTimeUtils.format(result, dateFormat);
                try {
                    result = HRDateTimeUtils.parseDate(dateStr, dateFormat);
                } catch (ParseException ex) {
                    // On failure the original Date is kept.
                    LOGGER.error("date parse failed", ex);
                }
            }
        } else if (date instanceof String) {
            try {
                result = HRDateTimeUtils.parseDate((String) date, dateFormat);
            } catch (ParseException ex) {
                LOGGER.error("date parse failed", ex);
            }
        }
        return result;
    }

    /**
     * 数字类型比较，目标值与当前值比较
     *
     * @param left
     * @param right
     * @return
     */
    private static int compareNumber(Object left, Object right) {
        // Both sides go through toString into BigDecimal, so text that is not numeric throws
        // NumberFormatException.
        BigDecimal numberLeft = new BigDecimal(left.toString());
        BigDecimal numberRight = new BigDecimal(right.toString());
        return numberLeft.compareTo(numberRight);
    }


    private static String getStringOrId(DynamicObject obj, String property, Map<String, Object> supplyParams) {
        //第一级属性不存在，说明字段不存在
        if (null == obj.getDataEntityType().getProperties().get(property.split("\\.")[0])) {
            return null;
        }
        // The plain string read is the fallback, kept unless a branch below replaces it.
        String result = obj.getString(property);
        //加id要根据版本设计器ID取
        if (property.endsWith(".id") && supplyParams != null && !supplyParams.isEmpty()) {
            String baseDataProp = property.substring(0, property.lastIndexOf(".id"));
            Object value = obj.get(baseDataProp);
            if (value instanceof DynamicObject) {
                result = getCurVerId((DynamicObject) value, supplyParams);

            } else if (value instanceof MulBasedataDynamicObjectCollection) {
                return ((MulBasedataDynamicObjectCollection) value).stream().map(dy -> {
                    Object baseData = dy.get("fbasedataid");
                    if (baseData instanceof DynamicObject) {
                        return getCurVerId(dy.getDynamicObject("fbasedataid"), supplyParams);
                    } else {
                        return dy.getString("fbasedataid");
                    }
                }).filter(Objects::nonNull).collect(Collectors.joining(","));
            }
        } else if ("id".equals(property) && supplyParams != null && !supplyParams.isEmpty()) {
            // A bare "id" yields the object's own version-aware id.
            result = getCurVerId(obj, supplyParams);
        } else if (property.contains(".")) {
            // Other dotted paths are special-cased only for multi-select collections, joining the
            // non-null last segment read from each row; all other values keep the getString result.
            String baseDataProp = property.substring(0, property.lastIndexOf("."));
            String field = property.substring(property.lastIndexOf(".") + 1);
            Object value = obj.get(baseDataProp);
            if (value instanceof MulBasedataDynamicObjectCollection) {
                return ((MulBasedataDynamicObjectCollection) value).stream().map(dy -> {
                    Object baseData = dy.get("fbasedataid");
                    if (baseData instanceof DynamicObject) {
                        return dy.getDynamicObject("fbasedataid").getString(field);
                    } else {
                        return dy.getString("fbasedataid");
                    }
                }).filter(Objects::nonNull).collect(Collectors.joining(","));
            }
        }
        //如果是id,需要判断值是否为0
        if (HRStringUtils.equals(property, "id") || property.endsWith(".id")) {
            // An id of "0" means unset base data and becomes null, so IS_NULL matches it. The
            // early returns above skip this step.
            result = HRStringUtils.equals(result, "0") ? null : result;
        }
        return result;
    }

    /**
     * 获取版本设计器版本ID
     *
     * @param obj
     * @param supplyParams 参数体，实体的配置情况，通过hisEntityBOSet取
     * @return
     */
    private static String getCurVerId(DynamicObject obj, Map<String, Object> supplyParams) {
        // A non-empty supplyParams must hold "hisEntityBOSet". boid is used only when the entity
        // type's name is in that set and the type declares boid; otherwise id is used.
        if (supplyParams != null && !supplyParams.isEmpty()) {
            Set<String> hisBoSets = (Set<String>) supplyParams.get("hisEntityBOSet");
            if (hisBoSets.contains(obj.getDataEntityType().getName()) && null != obj.getDataEntityType().getProperties().get(BOID)) {
                return obj.getString(BOID);
            } else {
                return obj.getString("id");
            }
        } else {
            return obj.getString("id");
        }
    }

    /**
     * 获取版本设计器版本ID的LongID
     *
     * @param obj
     * @param supplyParams 参数体，实体的配置情况，通过hisEntityBOSet取
     * @return
     */
    public static long getCurVerLongId(DynamicObject obj, Map<String, Object> supplyParams) {
        // Same selection rule as getCurVerId, but the chosen property is returned as a long.
        if (supplyParams != null && !supplyParams.isEmpty()) {
            Set<String> hisBoSets = (Set<String>) supplyParams.get("hisEntityBOSet");
            if (hisBoSets.contains(obj.getDataEntityType().getName()) && null != obj.getDataEntityType().getProperties().get(BOID)) {
                return obj.getLong(BOID);
            } else {
                return obj.getLong("id");
            }
        } else {
            return obj.getLong("id");
        }
    }

    /**
     * 获取多选基础数据ID
     *
     * @param obj
     * @return
     */
    public static Object getMulBaseDataId(DynamicObject obj) {
        // For a multi-select row, a loaded fbasedataid yields the base data's id; otherwise the
        // row's own id is returned.
        Object baseData = obj.get("fbasedataid");
        if (baseData instanceof DynamicObject) {
            return obj.getDynamicObject("fbasedataid").get("id");
        } else {
            return obj.get("id");
        }
    }


}
