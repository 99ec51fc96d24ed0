// Stand-in for the platform's data service: one entity's rows in the JSON file named by -Dkd.data.
package kd.hr.hbp.business.servicehelper;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.TypeReference;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entity;

    private HRBaseServiceHelper(String entity) {
        this.entity = entity;
    }

    public static HRBaseServiceHelper create(String entity) {
        return new HRBaseServiceHelper(entity);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return load().getOrDefault(entity, List.of()).stream()
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .toArray(DynamicObject[]::new);
    }

    public boolean isExists(QFilter[] filters) {
        return query(filters).length > 0;
    }

    public void save(DynamicObject[] objs) {
        Map<String, List<DynamicObject>> data = load();
        Map<Long, DynamicObject> rows = new LinkedHashMap<>();
        data.getOrDefault(entity, List.of()).forEach(row -> rows.put(row.getLong("id"), row));
        long maxId = rows.keySet().stream().mapToLong(Long::longValue).max().orElse(0L);
        for (DynamicObject obj : objs) {
            // A row without an id gets one above the highest id in the file, rather than an id
            // from the platform's own generator.
            if (obj.get("id") == null) {
                obj.set("id", ++maxId);
            }
            rows.put(obj.getLong("id"), obj);
        }
        data.put(entity, new ArrayList<>(rows.values()));
        try {
            Files.writeString(Path.of(System.getProperty("kd.data")), JSON.toJSONString(data));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, List<DynamicObject>> load() {
        try {
            return JSON.parseObject(Files.readString(Path.of(System.getProperty("kd.data"))), new TypeReference<Map<String, List<DynamicObject>>>() {}.getType(), JSONReader.Feature.UseLongForInts);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
