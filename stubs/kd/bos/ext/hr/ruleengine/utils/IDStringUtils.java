/*
 * Stand-in for the platform's id text helper, which no registry serves.
 */
package kd.bos.ext.hr.ruleengine.utils;

public final class IDStringUtils {
    private IDStringUtils() {
    }

    /**
     * True for null, blank or "0", the texts that stand for no id.
     */
    public static boolean idEmpty(String id) {
        return id == null || id.trim().isEmpty() || "0".equals(id.trim());
    }
}
