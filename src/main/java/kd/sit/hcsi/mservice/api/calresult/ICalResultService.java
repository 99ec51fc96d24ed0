/*
 * Service contract for calculation results: reading results and writing push logs, reading
 * selected fields, auditing tasks, recalculating by company or by task, and pushing to salary. The
 * map-based methods take their arguments as named entries, such as sinSurTaskIds and calType.
 */
package kd.sit.hcsi.mservice.api.calresult;

import java.util.*;

public interface ICalResultService {

    List<Map<String, Object>> getCalPersonByIds(List<Long> ids);

    void updateLog(String entityNum, List<Long> ids, Map<Long, String> pushResultMessages, Long classicLogId);

    Map<String, Object> getSocInsurancePersons(Map<String, Object> params);

    Map<String, Object> auditOrUnauditSinsurTask(Map<String, Object> params);

    Map<String, Object> updateSocInsurancePersonAndCal(Map<String, Object> params);

    Map<String, Object> updateSocInsuranceTaskAndCal(Map<String, Object> params);

    Map<String, Object> pushSocInsuranceToSalary(Map<String, Object> params);
}
