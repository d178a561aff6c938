/*
 * Holds the in-memory state of one scene evaluation: input parameters, supplementary parameters,
 * target values set during the run, and the rules, results and policies that matched. The
 * condition methods read the left value from inputParams, or from targetResult for the target
 * variants, through SceneObjValueTool. They resolve the right value as a parameter, fixed value or
 * target in getValueIfParamOrTarget, then pass both to a comparator in SceneObjValueTool or
 * SceneObjDateTool. A value stored with putTargetValue is visible to any condition evaluated
 * afterwards, so a target must be put before a condition that names it runs. Matches build up in
 * collections that callers read back through the getters.
 */
package kd.hr.bree.common.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum;
import kd.bos.ext.hr.ruleengine.utils.IDStringUtils;
import kd.hr.bree.common.constants.ParamTypeEnum;
import kd.hr.bree.common.tool.SceneObjDateTool;
import kd.hr.bree.common.tool.SceneObjValueTool;
import kd.hr.bree.common.tool.SceneOrgUtil;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 内存中场景算法对象
 */
public class SceneObject {

    /**
     * 业务应用
     */
    private String bizApp;

    /**
     * 场景类型编号
     */
    private String sceneNumber;

    /**
     * 匹配标准类型
     */
    private String ruleType;

    /**
     * 所属业务单元
     */
    private String buNumber;

    /**
     * 执行策略IDs
     */
    private List<Long> executePolicyIds;

    /**
     * 待匹配策略IDs
     */
    private List<Long> toMatchPolicy = Lists.newArrayListWithExpectedSize(16);

    /**
     * 待匹配目标规则IDs
     */
    private List<Long> toMatchTargetRule = Lists.newArrayListWithExpectedSize(16);

    /**
     * 参数KEY-Value
     */
    private Map<String, Object> inputParams = Maps.newHashMapWithExpectedSize(16);
    
    /**
     * 行政组织长编码
     */
    private Map<String, String> adminOrgLongNumbers = Maps.newHashMapWithExpectedSize(16);

    /**
     * 匹配到的结果[用来封装规则结果]
     */
    private final Map<String, String> matchedResults = Maps.newHashMapWithExpectedSize(16);

    /**
     * 匹配到的规则列表
     */
    private final List<Map<String, Object>> matchedRuleList = Lists.newArrayListWithExpectedSize(16);

    /**
     * 目标值结果
     */
    private Map<String, Object> targetResult = Maps.newHashMapWithExpectedSize(16);

    /**
     * 匹配到的策略名单
     */
    private final Set<PolicyCache> matchRoster = new HashSet<>();

    /**
     * 子追踪信息
     */
    private String subTrace;

    /**
     * 是否是批量调用
     */
    private boolean batchCall;

    /**
     * 组织工具类
     */
    private final SceneOrgUtil orgUtil = new SceneOrgUtil();

    /**
     * 历史实体BO集合
     */
    private Set<String> hisEntityBOSet = new HashSet<>(16);

    /**
     * 补充参数
     */
    private final Map<String, Object> supplyParams = Maps.newHashMapWithExpectedSize(16);

    /**
     * 默认格式化
     */
    private static final String DEFAULT_FORMAT = "yyyy-MM-dd";

    {
        // Field initializers run in textual order before this block, so hisEntityBOSet already
        // holds its set here. That same instance is stored under "hisEntityBOSet", so helpers that
        // receive only supplyParams can reach it.
        supplyParams.put("hisEntityBOSet", hisEntityBOSet);
    }

    public SceneObject() {
    }

    /**
     * Compares the input field, read as STRING, with the right value resolved by valueType. The
     * resolved value is cast to String, so it must resolve to a String or to null.
     */
    public boolean getStringValue(String fieldName, String operator, Object value, String valueType) {
        Object fieldVal = getValueByField(fieldName, ParamTypeEnum.STRING);
        value = getValueIfParamOrTarget(value, valueType, ParamTypeEnum.STRING, null);
        return SceneObjValueTool.calculateConditionForString(fieldVal, operator, (String) value);
    }

    /**
     * Same flow as getStringValue for NUMBER, but the right value is passed without a cast, and
     * calculateConditionForNumber handles its conversion.
     */
    public boolean getNumberValue(String fieldName, String operator, Object value, String valueType) {
        Object fieldVal = getValueByField(fieldName, ParamTypeEnum.NUMBER);
        value = getValueIfParamOrTarget(value, valueType, ParamTypeEnum.NUMBER, null);
        return SceneObjValueTool.calculateConditionForNumber(fieldVal, operator, value);
    }

    public boolean getBooleanValue(String fieldName, String operator, Object value, String valueType) {
        Object fieldVal = getValueByField(fieldName, ParamTypeEnum.BOOLEAN);
        // An empty string cannot be cast to Boolean, so it is treated as a missing value. Any
        // other non-Boolean value still fails the cast below.
        if ("".equals(fieldVal)) {
            fieldVal = null;
        }
        value = getValueIfParamOrTarget(value, valueType, ParamTypeEnum.BOOLEAN, null);
        return SceneObjValueTool.calculateConditionForBoolean((Boolean) fieldVal, operator, (Boolean) value);
    }

    /**
     * Handles the admin-org "is or is under" operators by checking whether any comma-separated org
     * number in value appears in the left org's structure long number. value must be non-null
     * because toString is called on it. Any other operator returns false.
     */
    public boolean getAdminOrgValue(String fieldName, String operator, Object value, String valueType) {
        if (HRStringUtils.equals(operator, RuleOperatorEnum.IS_OR_IS_SUB.getValue())) {
            // 左值id
            String adminOrgId = SceneObjValueTool.getAdminOrgId(fieldName, inputParams, supplyParams);
            if (IDStringUtils.idEmpty(adminOrgId)) {
                return false;
            }
            // 补充结构的长编码
            orgUtil.collectAdminOrgLongStructNumbers(inputParams, adminOrgLongNumbers, supplyParams);
            // 左值所在结构下的长编码
            String structLongNumber = orgUtil.getStructLongNumber(fieldName, inputParams, adminOrgLongNumbers,
                    adminOrgId);
            if (structLongNumber == null) {
                return false;
            }
            // The long number joins org numbers with "!". For example, "A!B!C" splits to [A, B,
            // C], and with value "X,B" the entry B matches, so the left org counts as B or under
            // B.
            List<String> longNumSp = Arrays.asList(structLongNumber.split("!"));
            String[] numbers = value.toString().split(",");
            for (String number : numbers) {
                if (longNumSp.contains(number)) {
                    return true;
                }
            }
        }

        // When the IS_OR_IS_SUB loop finds no match, control falls through to here. This operator
        // test fails for that case, so it ends at the final return false.
        if (HRStringUtils.equals(operator, RuleOperatorEnum.NOT_IS_OR_IS_SUB.getValue())) {
            // 左值id
            String adminOrgId = SceneObjValueTool.getAdminOrgId(fieldName, inputParams, supplyParams);
            // An empty left org id also yields false here, not true, so a missing org never
            // satisfies either operator.
            if (IDStringUtils.idEmpty(adminOrgId)) {
                return false;
            }
            // 补充结构的长编码
            orgUtil.collectAdminOrgLongStructNumbers(inputParams, adminOrgLongNumbers, supplyParams);
            // 左值所在结构下的长编码
            String structLongNumber = orgUtil.getStructLongNumber(fieldName, inputParams, adminOrgLongNumbers,
                    adminOrgId);
            // With no long number there is nothing to match, so the negated operator holds.
            if (structLongNumber == null) {
                return true;
            }
            List<String> longNumSp = Arrays.asList(structLongNumber.split("!"));
            String[] numbers = value.toString().split(",");
            for (String number : numbers) {
                if (longNumSp.contains(number)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 使用规则条件计算的目标值
     */
    public boolean getTargetValue(String fieldName, String operator, Object value, String paramType, String valueType) {
        // The left value comes from targetResult rather than inputParams. paramType picks the
        // ParamTypeEnum that both converts the right value and chooses the comparison.
        Object targetVal = getTargetValue(fieldName);
        ParamTypeEnum paramTypeEnum = ParamTypeEnum.getEnum(paramType);
        value = getValueIfParamOrTarget(value, valueType, paramTypeEnum, null);
        return SceneObjValueTool.calculateCondition(targetVal, operator, value, paramTypeEnum);
    }

    /**
     * 获取输入参数中布尔字段的值
     */
    public boolean getBooleanByField(String fieldName) {
        // The field must resolve to a non-null Boolean. Unboxing null throws NullPointerException,
        // and any other type throws ClassCastException.
        return (boolean)getValueByField(fieldName, ParamTypeEnum.BOOLEAN);
    }

    /**
     * 以默认的日期格式DEFAULT_FORMAT解析查找的字段值，然后按比较类型计算结果
     */
    @Deprecated
    public boolean getDateResult(String fieldName,String type) {
        // Tests the left date alone against the comparison type, with no right value. The
        // three-argument overload does the same with a format supplied by the caller.
        return SceneObjDateTool.transferDateComparator(getDateByField(fieldName, DEFAULT_FORMAT), type);
    }

    /**
     * 使用传入的格式解析查找的字段值，然后按比较类型计算结果
     */
    public boolean getDateResult(String fieldName,String type,String leftDateFormat) {
        return SceneObjDateTool.transferDateComparator(getDateByField(fieldName, leftDateFormat), type);
    }

    /**
     * 依据不同的配置，解析日期结果
     */
    @Deprecated
    public boolean getDateResult(String fieldName, String type, String valueType, String valueStr) {
        Date fieldVal = getDateByField(fieldName, DEFAULT_FORMAT);
        // The right value is resolved with the same DEFAULT_FORMAT as the left, so both dates are
        // reduced to the same precision before comparison.
        Date value = (Date) getValueIfParamOrTarget(valueStr, valueType, ParamTypeEnum.DATE, DEFAULT_FORMAT);
        return SceneObjDateTool.transferDateComparator(fieldVal, type, value);
    }

    /**
     * 适用于高级条件形式的比较表达式
     */
    public boolean getDateResult(String fieldName, String type, String valueType, String valueStr,String leftDateFormat,String rightDateFormat) {
        // getShortestDateFormat picks one format from the two, and it is applied to both sides.
        // This keeps left and right dates at the same precision even when they are configured with
        // different formats.
        String dateFormat = SceneObjValueTool.getShortestDateFormat(leftDateFormat, rightDateFormat);
        Date fieldVal = getDateByField(fieldName, dateFormat);
        Date value = (Date) getValueIfParamOrTarget(valueStr, valueType, ParamTypeEnum.DATE, dateFormat);
        return SceneObjDateTool.transferDateComparator(fieldVal, type, value);
    }

    /**
     * 依据不同的配置，解析目标配置值日期结果
     */
    @Deprecated
    public boolean getDateResultForTarget(String targetKey, String type) {
        Object targetVal = getTargetValue(targetKey);
        // A stored target may be of any type, so it goes through transferValueForDate with
        // DEFAULT_FORMAT and the result is cast to Date.
        Date targetDate = (Date) SceneObjValueTool.transferValueForDate(ParamTypeEnum.DATE, targetVal, DEFAULT_FORMAT);
        return SceneObjDateTool.transferDateComparator(targetDate, type);
    }

    /**
     * 依据不同的配置，解析目标配置值日期结果
     */
    public boolean getDateResultForTarget(String targetKey, String type, String leftDateFormat) {
        Object targetVal = getTargetValue(targetKey);
        Date targetDate = (Date) SceneObjValueTool.transferValueForDate(ParamTypeEnum.DATE, targetVal, leftDateFormat);
        return SceneObjDateTool.transferDateComparator(targetDate, type);
    }

    /**
     * 依据不同的配置，解析日期结果,适用于高级条件形式的比较表达式
     */
    @Deprecated
    public boolean getDateResultForTarget(String targetKey, String type, String valueType, String value) {
        Object targetVal = getTargetValue(targetKey);
        Date targetDate = (Date) SceneObjValueTool.transferValueForDate(ParamTypeEnum.DATE, targetVal, DEFAULT_FORMAT);
        Date valueDate = (Date) getValueIfParamOrTarget(value, valueType, ParamTypeEnum.DATE, DEFAULT_FORMAT);
        return SceneObjDateTool.transferDateComparator(targetDate, type, valueDate);
    }

    /**
     * 依据不同的配置，解析日期结果,适用于高级条件形式的比较表达式
     */
    public boolean getDateResultForTarget(String targetKey, String type, String valueType, String value,String leftDateFormat,String rightDateFormat) {
        String dateFormat = SceneObjValueTool.getShortestDateFormat(leftDateFormat, rightDateFormat);
        Object targetVal = getTargetValue(targetKey);
        Date targetDate = (Date) SceneObjValueTool.transferValueForDate(ParamTypeEnum.DATE, targetVal, dateFormat);
        // The right value may be a parameter, fixed value or another target, and it is parsed with
        // the same shared format as the target date.
        Date valueDate = (Date) getValueIfParamOrTarget(value, valueType, ParamTypeEnum.DATE, dateFormat);
        return SceneObjDateTool.transferDateComparator(targetDate, type, valueDate);
    }

    /**
     * Reads the field as DATE and reformats it with dateFormat. The field value must already be a
     * Date or null, or the cast fails.
     */
    public Date getDateByField(String fieldName, String dateFormat){
        Date dateVal = (Date) getValueByField(fieldName, ParamTypeEnum.DATE);
        return SceneObjValueTool.transferDateByFormat(dateVal,dateFormat);
    }

    /**
     * 从给到场景算法中的参数集合获取当前字段的值
     */
    private Object getValueByField(String fieldName, ParamTypeEnum type) {
        // Both inputParams and supplyParams are passed, so a field can be resolved from either map
        // by SceneObjValueTool's lookup.
        return SceneObjValueTool.getValueByField(fieldName, type, inputParams, supplyParams);
    }

    /**
     * 判断值是否是参数或者目标，如果是则从getValueByField或者getTargetValue获取值
     * valueType: 1-参数, 2-固定值, 3-目标值
     */
    private Object getValueIfParamOrTarget(Object value, String valueType, ParamTypeEnum paramTypeEnum,
                                                  String dateFormat) {
        // A null right value stays null whatever valueType says.
        if (value == null) {
            return null;
        }

        // For "1", value holds a parameter name. For example, value "age" returns the input field
        // age read as paramTypeEnum, then converted like a fixed value, so a date parameter is
        // brought to dateFormat as well.
        if ("1".equals(valueType)) {
            value = getValueByField(String.valueOf(value), paramTypeEnum);
            value = SceneObjValueTool.transferValueForDate(paramTypeEnum, value, dateFormat);
        } else if ("2".equals(valueType)) {
            // For "2", value is the literal itself, converted by transferValueForDate with
            // paramTypeEnum and dateFormat.
            value = SceneObjValueTool.transferValueForDate(paramTypeEnum, value, dateFormat);
        } else if ("3".equals(valueType)) {
            // For "3", value names a key in targetResult, and the stored object is then converted
            // like a fixed value. Any other valueType, including null, returns value unchanged.
            value = getTargetValue(String.valueOf(value));
            value = SceneObjValueTool.transferValueForDate(paramTypeEnum, value, dateFormat);
        }
        return value;
    }

    /**
     * 设置目标值
     */
    public void putTargetValue(String key, Object result) {
        // A later put with the same key replaces the earlier value, and conditions evaluated after
        // it see the new one.
        targetResult.put(key, result);
    }

    /**
     * 获取目标值
     */
    public Object getTargetValue(String key) {
        return targetResult.get(key);
    }

    public void addMatchResults(String ruleDrlName, String resultArrayStr) {
        // Results are keyed by rule DRL name, so a second result for the same rule overwrites the
        // first.
        matchedResults.put(ruleDrlName, resultArrayStr);
    }

    public void addMatchRules(String policyNumber, String ruleDrlName, String ruleDesignId, String ruleDisName, String extJSON) {
        // Each call appends a new map, even for a repeated rule, so matchedRuleList keeps one
        // entry per match in call order.
        Map<String, Object> matchRule = Maps.newHashMapWithExpectedSize(16);
        matchRule.put("policyNumber", policyNumber);
        matchRule.put("ruleDrlName", ruleDrlName);
        matchRule.put("ruleDesignId", ruleDesignId);
        matchRule.put("ruleDisName", ruleDisName);
        matchRule.put("extJSONStr", extJSON);
        matchedRuleList.add(matchRule);
    }

    /**
     * 判断某个策略是否被使用
     */
    public boolean checkIsUsed(Long checkId) {
        // ruleType "rule", in any case, checks toMatchPolicy; any other value checks
        // toMatchTargetRule. A null or empty list returns false. Example: ruleType "RULE",
        // toMatchPolicy [5, 7] and checkId 7 return true.
        if (HRStringUtils.equalsIgnoreCase("rule", ruleType)) {
            return !(this.toMatchPolicy == null || this.toMatchPolicy.isEmpty()) && this.toMatchPolicy.contains(checkId);
        } else {
            return !(this.toMatchTargetRule == null || this.toMatchTargetRule.isEmpty()) && this.toMatchTargetRule.contains(checkId);
        }
    }

    public String getBizApp() {
        return bizApp;
    }

    public void setBizApp(String bizApp) {
        this.bizApp = bizApp;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    public void setSceneNumber(String sceneNumber) {
        this.sceneNumber = sceneNumber;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public List<Long> getToMatchPolicy() {
        return toMatchPolicy;
    }

    public void setToMatchPolicy(List<Long> toMatchPolicy) {
        // Replaces the default empty list. A null list makes checkIsUsed return false for the
        // "rule" type.
        this.toMatchPolicy = toMatchPolicy;
    }

    public List<Long> getToMatchTargetRule() {
        return toMatchTargetRule;
    }

    public void setToMatchTargetRule(List<Long> toMatchTargetRule) {
        // A null list makes checkIsUsed return false for every type other than "rule".
        this.toMatchTargetRule = toMatchTargetRule;
    }

    /**
     * Returns the live map, so changes the caller makes are seen by every later condition.
     */
    public Map<String, Object> getInputParams() {
        return inputParams;
    }

    /**
     * The map set here becomes the left-value source for all field conditions and org lookups that
     * follow.
     */
    public void setInputParams(Map<String, Object> inputParams) {
        this.inputParams = inputParams;
    }

    /**
     * Returns the live map, so it reflects every addMatchResults call made so far.
     */
    public Map<String, String> getMatchedResults() {
        return matchedResults;
    }

    /**
     * Returns the live list, so it holds every addMatchRules entry in the order added.
     */
    public List<Map<String, Object>> getMatchedRuleList() {
        return matchedRuleList;
    }

    public Map<String, Object> getTargetResult() {
        return targetResult;
    }

    /**
     * Replaces the whole map, so targets put before this call are no longer visible to conditions.
     */
    public void setTargetResult(Map<String, Object> targetResult) {
        this.targetResult = targetResult;
    }

    public String getBuNumber() {
        return buNumber;
    }

    public void setBuNumber(String buNumber) {
        this.buNumber = buNumber;
    }

    public List<Long> getExecutePolicyIds() {
        return executePolicyIds;
    }

    public void setExecutePolicyIds(List<Long> executePolicyIds) {
        this.executePolicyIds = executePolicyIds;
    }

    public Set<PolicyCache> getMatchRoster() {
        return matchRoster;
    }

    public void addMatchRoster(PolicyCache policyCache) {
        // Whether a repeated policy is added again depends on PolicyCache's equals and hashCode.
        this.matchRoster.add(policyCache);
    }

    public Map<String, String> getAdminOrgLongNumbers() {
        return adminOrgLongNumbers;
    }

    public void setAdminOrgLongNumbers(Map<String, String> adminOrgLongNumbers) {
        // getAdminOrgValue writes into whatever map is set here, so a shared map collects long
        // numbers from every evaluation that uses it.
        this.adminOrgLongNumbers = adminOrgLongNumbers;
    }

    public String getSubTrace() {
        return subTrace;
    }

    public void setSubTrace(String subTrace) {
        this.subTrace = subTrace;
    }

    public boolean isBatchCall() {
        return batchCall;
    }

    public void setBatchCall(boolean batchCall) {
        this.batchCall = batchCall;
    }

    public Set<String> getHisEntityBOSet() {
        return hisEntityBOSet;
    }

    public void setHisEntityBOSet(Set<String> hisEntityBOSet) {
        // supplyParams is updated too, as the value lookups read the set from there.
        this.hisEntityBOSet = hisEntityBOSet;
        supplyParams.put("hisEntityBOSet", hisEntityBOSet);
    }

    /**
     * Returns the live map that getValueByField and the org helpers read, so entries the caller
     * adds take part in later lookups.
     */
    public Map<String, Object> getSupplyParams() {
        return supplyParams;
    }
}
