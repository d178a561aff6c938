/*
 * Stand-in for the platform's micro-service helper, which no registry serves. The org structure
 * query goes to the in-memory AdminOrgStructService; no other service is here.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

public final class HRMServiceHelper {
    private HRMServiceHelper() {
    }

    @SuppressWarnings("unchecked")
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        if ("haos".equals(appId) && "IHAOSStructProjectService".equals(serviceName)
                && "queryStructInfoByProId".equals(methodName)) {
            return AdminOrgStructService.queryStructInfoByProId((List<Long>) params[0]);
        }
        throw new UnsupportedOperationException("No stand-in for service " + appId + "." + serviceName + "." + methodName);
    }
}
