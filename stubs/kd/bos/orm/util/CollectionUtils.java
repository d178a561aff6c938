/*
 * Stand-in for the platform's collection helper, which no registry serves.
 */
package kd.bos.orm.util;

import java.util.Map;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
