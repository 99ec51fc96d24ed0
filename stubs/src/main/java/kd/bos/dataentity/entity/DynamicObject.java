// Stand-in for the platform's entity row: a map whose references are {"id": n}, read through dotted names.
package kd.bos.dataentity.entity;

import java.util.*;

public class DynamicObject extends LinkedHashMap<String, Object> {

    @Override
    public Object get(Object name) {
        String[] path = ((String) name).split("\\.", 2);
        Object value = super.get(path[0]);
        return path.length == 1 ? value : value instanceof Map ? ((Map<?, ?>) value).get(path[1]) : null;
    }

    public void set(String name, Object value) {
        put(name, value);
    }

    public Long getLong(String name) {
        return get(name) == null ? null : ((Number) get(name)).longValue();
    }

    public String getString(String name) {
        return Objects.toString(get(name), null);
    }
}
