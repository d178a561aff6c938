/*
 * Resolves the structure long numbers of administrative organisations referenced by rule-engine
 * input parameters. filterAdminOrgParams walks each input DynamicObject, its admin-org basedata
 * fields and one nested level below them, and groups current-version org ids by query date.
 * queryAdminOrgStructLongNumbers then calls the haos structure service once per date and caches
 * each result under a "field_yyyy-MM-dd_orgId" key. getStructLongNumber rebuilds that key from a
 * field path to read the cache, so a collect method must run first. Collecting can also write an
 * "orgDateKey" entry into the input map, and the lookup reads it later.
 */
package kd.hr.bree.common.tool;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.ext.hr.entity.property.AdminOrgFieldProp;
import kd.bos.ext.hr.ruleengine.utils.ParamsUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.bree.common.constants.ParamTypeEnum;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class SceneOrgUtil {
    private static final Log LOGGER = LogFactory.getLog(SceneOrgUtil.class);

    /**
     * Merges the per-date id maps of every input map before querying, so each distinct date costs
     * one service call for the whole batch. The same path seen in two inputs keeps the ids of
     * both.
     */
    public Map<String, String> collectAdminOrgLongStructNumsForBatch(List<Map<String, Object>> inputParams, Set<String> sceneRepEntities) {
        Map<String, String> adminOrgLongNumbers = Maps.newHashMapWithExpectedSize(16);
        Map<Date, SetMultimap<String, Long>> orgParams = Maps.newHashMapWithExpectedSize(16);
        long startTime = System.currentTimeMillis();
        Map<String, Object> supplyParams = Maps.newHashMapWithExpectedSize(16);
        supplyParams.put("hisEntityBOSet", sceneRepEntities);
        for (Map<String, Object> inputParamMap : inputParams) {
            Map<Date,Map<String, Long>> tempParams = filterAdminOrgParams(inputParamMap, supplyParams);
            for(Entry<Date, Map<String, Long>> entry : tempParams.entrySet()){
                orgParams.computeIfAbsent(entry.getKey(), key -> HashMultimap.create()).putAll(Multimaps.forMap(entry.getValue()));
            }
        }
        long endTime = System.currentTimeMillis();
        LOGGER.info("collectAdminOrgLongStructNumsForBatch Cost: {}", endTime - startTime);
        if (orgParams.isEmpty()) {
            return adminOrgLongNumbers;
        }
        orgParams.forEach((date, map) -> {
            queryAdminOrgStructLongNumbers(date, map.keySet(), map.values(), adminOrgLongNumbers);
        });
        return adminOrgLongNumbers;
    }

    public void collectAdminOrgLongStructNumbers(Map<String, Object> inputParams, Map<String, String> adminOrgLongNumbers, Map<String, Object> supplyParams) {
        // A non-empty result map is treated as already filled, so repeated calls with the same map
        // skip both the walk and the remote query.
        if (!adminOrgLongNumbers.isEmpty()) {
            return;
        }
        Map<Date,Map<String, Long>> orgParams = filterAdminOrgParams(inputParams, supplyParams);
        if (orgParams.isEmpty()) {
            return;
        }
        orgParams.forEach((date, map) -> {
            queryAdminOrgStructLongNumbers(date, map.keySet(), map.values(), adminOrgLongNumbers);
        });
    }

    private Map<Date,Map<String, Long>>  filterAdminOrgParams(Map<String, Object> inputParams, Map<String, Object> supplyParams) {
        // Midnight of today in the system zone is the default grouping date; any time on the same
        // day formats to the same yyyy-MM-dd key segment.
        Date date = getDateWithoutTime();
        Map<String, Object> orgDateKeys = new HashMap<>(10);
        Map<Date,Map<String, Long>> orgParams = Maps.newHashMapWithExpectedSize(16);
        inputParams.forEach((paramNum, paramObj) -> {
            if (paramObj instanceof DynamicObject) {
                DynamicObject baseDataObj = (DynamicObject)paramObj;
                String entityNumber = baseDataObj.getDataEntityType().getName();
                // An input that is itself an admin org is keyed by its bare param name, with no
                // property suffix.
                if (ParamsUtil.isAdminOrg(entityNumber)) {
                    long adminOrgId = SceneObjValueTool.getCurVerLongId(baseDataObj, supplyParams);
                    if (adminOrgId != 0L) {
                        addAdminOrgId(orgParams, date, paramNum, adminOrgId);
                    }
                }
                DataEntityPropertyCollection properties = baseDataObj.getDataEntityType().getProperties();
                // Admin-org basedata fields are keyed "param.field"; fields of a referenced
                // basedata object are also scanned, giving "param.field.subfield". Deeper nesting
                // is not visited.
                properties.forEach(prop -> {
                    if (prop instanceof BasedataProp) {
                        if (ParamsUtil.isAdminOrg(((BasedataProp)prop).getBaseEntityId())) {
                            handleAdminOrgProp(prop, baseDataObj, paramNum, entityNumber, date, orgDateKeys, orgParams, supplyParams);
                        }
                        // This runs for every basedata property, not only admin-org ones, so
                        // admin-org fields inside any referenced object are found.
                        Object lv2BaseDataObj = baseDataObj.get(prop.getName());
                        if (lv2BaseDataObj instanceof DynamicObject) {
                            DataEntityPropertyCollection lv2Properties = ((DynamicObject) lv2BaseDataObj).getDataEntityType().getProperties();
                            lv2Properties.forEach(lv2Prop -> {
                                if (lv2Prop instanceof BasedataProp
                                    && ParamsUtil.isAdminOrg(((BasedataProp)lv2Prop).getBaseEntityId())) {
                                    handleAdminOrgProp(lv2Prop, ((DynamicObject) lv2BaseDataObj), paramNum + "." + prop.getName(),
                                            (((DynamicObject)lv2BaseDataObj).getDataEntityType().getName()), date, orgDateKeys, orgParams, supplyParams);
                                }
                            });
                        }
                    }
                });
            }
        });
        // Only paths whose date came from a record field are recorded here; getStructLongNumber
        // uses this map to read the same date back.
        if (!orgDateKeys.isEmpty()) {
            inputParams.put("orgDateKey", orgDateKeys);
        }
        return orgParams;
    }

    /**
     * The id is taken from a loaded object's current version or from a raw Long value; any other
     * value, or an id of 0, records nothing.
     */
    private void handleAdminOrgProp(IDataEntityProperty prop, DynamicObject baseDataObj, String paramNum, String entityNumber,
                                    Date date, Map<String, Object> orgDateKeys, Map<Date, Map<String, Long>> orgParams,
                                    Map<String, Object> supplyParams) {
        long adminOrgId = 0;
        Object adminOrgObj = baseDataObj.get(prop.getName());
        if(adminOrgObj instanceof DynamicObject){
            adminOrgId = SceneObjValueTool.getCurVerLongId((DynamicObject)adminOrgObj, supplyParams);
        } else if (adminOrgObj instanceof Long) {
            adminOrgId = (Long) adminOrgObj;
        }
        if (adminOrgId != 0L) {
            String paramKey = paramNum + "." + prop.getName();
            if (prop instanceof AdminOrgFieldProp) {
                String queryDate = ((AdminOrgFieldProp) prop).getQueryDate();
                String dateField = ((AdminOrgFieldProp) prop).getDateField();
                // A field-specific date applies only when the property's query date setting is "1"
                // and a date field is named. If the entity lacks that field or its value is null,
                // the entry falls back to today and no orgDateKey entry is written.
                if ("1".equals(queryDate) && StringUtils.isNotBlank(dateField)) {
                    Date fieldDate = null;
                    if (null != baseDataObj.getDataEntityType().getProperties().get(dateField)) {
                        fieldDate = baseDataObj.getDate(dateField);
                    }
                    if (fieldDate != null) {
                        orgDateKeys.put(paramKey, dateField);
                    }
                    addAdminOrgId(orgParams, fieldDate != null ? fieldDate : date, paramKey, adminOrgId);
                } else {
                    addAdminOrgId(orgParams, date, paramKey, adminOrgId);
                }
            } else {
                addAdminOrgId(orgParams, date, paramKey, adminOrgId);
            }
        }
    }

    /**
     * Truncates to the start of the day so every input in one run groups under the same Date key.
     */
    private Date getDateWithoutTime() {
        LocalDate localDate = LocalDate.now();
        return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Keys within one date are param paths, so a second id for the same path replaces the first.
     */
    private void addAdminOrgId(Map<Date, Map<String, Long>> orgParams, Date date, String paramNum, long adminOrgId) {
        Map<String, Long> adminOrgIdMap = orgParams.getOrDefault(date, new HashMap<>(16));
        adminOrgIdMap.put(paramNum,adminOrgId);
        orgParams.put(date, adminOrgIdMap);
    }

    private void queryAdminOrgStructLongNumbers(Date date, Set<String> paramKeys, Collection<Long> adminOrgIds,
                                                Map<String, String> adminOrgLongNumbers) {
        long startTime = System.currentTimeMillis();
        // All ids for this date go in one call; the resulting key uses only the day part of the
        // date.
        List<Long> orgIds = new ArrayList<>(adminOrgIds);
        String dateStr = HRDateTimeUtils.format(date,"yyyy-MM-dd");
        Map<String, Map<String, Object>> result = (Map<String, Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                "haos", "IHAOSStructProjectService", "queryStructInfoByProId",
                new Object[] { orgIds, date, 1010L, true });
        if (!CollectionUtils.isEmpty(result)) {
            for (Entry<String, Map<String, Object>> entry : result.entrySet()) {
                // Each returned org key is paired with every param path of this date. For example,
                // paths p.a→5 and p.b→7 with results "5" and "7" give four entries, such as
                // "p.a_<day>_5" and "p.a_<day>_7". A lookup passes the org id it expects, so it
                // reaches the pair that matches.
                paramKeys.forEach(k -> adminOrgLongNumbers.put(getLongNumberKey(k, dateStr, entry.getKey()), (String) entry.getValue().get("structlongnumber")));
            }
        }
        long endTime = System.currentTimeMillis();
        LOGGER.info("queryAdminOrgStructLongNumbers Cost:{}", endTime - startTime);
    }

    /**
     * Keeps every other dot-separated segment to map a caller's field path to the stored key.
     * "a.x.b.y" becomes "a.b", "a.x.b.y.c" becomes "a.b.c", "a.x.b" becomes "a", and any other
     * length is returned unchanged.
     */
    private String getRealFieldName(String fieldName) {
        String[] fieldKey = fieldName.split("\\.");
        if (fieldKey.length == 3) {
            fieldName = fieldKey[0];
        } else if (fieldKey.length == 4) {
            fieldName = fieldKey[0] + "." +  fieldKey[2];
        }else if (fieldKey.length == 5 || fieldKey.length == 6) {
            fieldName = fieldKey[0] + "." +  fieldKey[2] + "." + fieldKey[4];
        }
        return fieldName;
    }

    private String getLongNumberKey(String realFieldName,String dateStr, String adminOrgId) {
        return realFieldName + "_" + dateStr + "_" + adminOrgId;
    }

    /**
     * Returns null when no cached entry matches, or when any step throws, after logging the error.
     */
    public String getStructLongNumber(String fieldName, Map<String, Object> inputParams,
                                      Map<String, String> adminOrgLongNumbers, String adminOrgId) {
        try {
            String realFieldName = getRealFieldName(fieldName);
            Map<String, Object> orgDateKeys = (Map<String, Object>)inputParams.getOrDefault("orgDateKey", new HashMap<>(10));
            String orgDateKey = (String)orgDateKeys.get(realFieldName);
            Date date = new Date();
            // Without a recorded date field the lookup uses the current time, which formats to the
            // same day as the default collect date.
            if (StringUtils.isNotEmpty(orgDateKey)) {
                String[] fieldKey = realFieldName.split("\\.");
                Object obj = inputParams.get(fieldKey[0]);
                // A three-part key means the date field sits on the nested basedata object, so the
                // lookup first steps into the middle segment.
                if (fieldKey.length == 3) {
                    obj = SceneObjValueTool.getValueByFieldProp(obj, fieldKey[1], ParamTypeEnum.BASEDATA, null);
                }
                Date dateFieldDate = (Date) SceneObjValueTool.getValueByFieldProp(obj, orgDateKey, ParamTypeEnum.DATE, null);
                if (null != dateFieldDate) {
                    date = dateFieldDate;
                }
            }
            // The key must use the same field path, day format and org id that
            // queryAdminOrgStructLongNumbers wrote.
            String dateStr = HRDateTimeUtils.format(date,"yyyy-MM-dd");
            String longNumberKey = getLongNumberKey(realFieldName, dateStr, adminOrgId);
            return adminOrgLongNumbers.get(longNumberKey);
        } catch (Exception e) {
            LOGGER.error("parse adminOrgLongNumber error!", e);
            return null;
        }
    }
}
