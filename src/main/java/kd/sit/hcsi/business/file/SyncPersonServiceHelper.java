/*
 * Copies name and cert number from one employee-linked row onto every person record of that
 * employee's social insurance files, then applies the common fields on top. It returns the task
 * data together with success and the number of person records saved.
 */
package kd.sit.hcsi.business.file;

import java.util.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SyncPersonServiceHelper {

    public static Map<String, Object> synchroInfo(DynamicObject data, Map<String, Object> commonDataMap, Map<String, Object> taskDataMap) {
        DynamicObject[] files = HRBaseServiceHelper.create("hcsi_sinsurfile").query(new QFilter("employee.id", "=", data.getLong("employee.id")).toArray());
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("hcsi_sinsurperson");
        // Every file of the employee counts, so an employee with two files has the persons of both
        // files updated.
        DynamicObject[] persons = helper.query(new QFilter("sinsurfile.id", "in", Arrays.stream(files).map(f -> f.getLong("id")).toList()).toArray());
        for (DynamicObject person : persons) {
            person.set("name", data.get("name"));
            person.set("certnumber", data.get("certnumber"));
            // Common fields are applied after name and certnumber, so a common entry with either
            // key wins.
            commonDataMap.forEach(person::set);
        }
        helper.save(persons);
        Map<String, Object> result = new HashMap<>(taskDataMap);
        // success and count are put last and replace same-named keys from the task data. count is
        // the number of persons saved, which is 0 when nothing matched.
        result.putAll(Map.of("success", true, "count", persons.length));
        return result;
    }
}
