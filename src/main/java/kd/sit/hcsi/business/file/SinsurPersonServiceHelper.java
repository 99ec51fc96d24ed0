/*
 * Loads social insurance person records keyed by file id, one record per file. A variant merges
 * each caller's parameter map over the person found for that map's fileVid.
 */
package kd.sit.hcsi.business.file;

import java.util.*;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SinsurPersonServiceHelper {

    public static Map<Long, DynamicObject> getSinsurPersonByFileIds(List<Long> fileIds) {
        DynamicObject[] persons = HRBaseServiceHelper.create("hcsi_sinsurperson").query(new QFilter("sinsurfile.id", "in", fileIds).toArray());
        // Keyed by file id; if a file has several persons, the first one returned is kept.
        return Arrays.stream(persons).collect(Collectors.toMap(p -> p.getLong("sinsurfile.id"), p -> p, (a, b) -> a));
    }

    public static List<Map<String, Object>> getSinsurPersonByFileVIds(List<Map<String, Object>> params) {
        Map<Long, DynamicObject> persons = getSinsurPersonByFileIds(params.stream().map(p -> (Long) p.get("fileVid")).toList());
        return params.stream().map(param -> {
            // The person's fields go in first and the parameter's entries are put over them, so a
            // key present in both takes the parameter's value. A fileVid with no person yields
            // just the parameter's own entries.
            Map<String, Object> result = new LinkedHashMap<>(persons.getOrDefault((Long) param.get("fileVid"), new DynamicObject()));
            result.putAll(param);
            return result;
        }).toList();
    }
}
