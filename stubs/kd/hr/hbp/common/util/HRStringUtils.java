/*
 * Stand-in for the platform's null-safe string helper, which no registry serves.
 */
package kd.hr.hbp.common.util;

import java.util.Objects;

public final class HRStringUtils {
    private HRStringUtils() {
    }

    public static boolean equals(String left, String right) {
        return Objects.equals(left, right);
    }

    public static boolean equalsIgnoreCase(String left, String right) {
        return left == null ? right == null : left.equalsIgnoreCase(right);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
