// Stand-in for the sibling module's per-thread parameters.
package kd.sit.sitbp.common.util;

import java.util.*;

public class GlobalParam {

    private static final ThreadLocal<Map<String, Object>> PARAMS = ThreadLocal.withInitial(HashMap::new);

    public static void set(String key, Object value) {
        PARAMS.get().put(key, value);
    }

    public static Object get(String key) {
        return PARAMS.get().get(key);
    }

    public static void remove(String key) {
        PARAMS.get().remove(key);
    }
}
