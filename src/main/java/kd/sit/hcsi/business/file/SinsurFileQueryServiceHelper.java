/*
 * Returns the social insurance files whose employee id is in the employeeIds entry, as a raw query
 * array under data. Success is always true with an empty message, because nothing checks the query
 * result.
 */
package kd.sit.hcsi.business.file;

import java.util.*;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SinsurFileQueryServiceHelper {

    public static Map<String, Object> querySinsurFileBoByEmp(Map<String, Object> param) {
        return new HashMap<>(Map.of("success", true, "message", "",
                "data", HRBaseServiceHelper.create("hcsi_sinsurfile").query(new QFilter("employee.id", "in", param.get("employeeIds")).toArray())));
    }
}
