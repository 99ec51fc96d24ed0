/*
 * Supports pushing calculated results to a target entity. It loads results by id, writes push
 * messages and a log id back onto rows, and decides which results may be pushed. A result may be
 * pushed only when its task is audited (status C) and no row of the target entity already refers
 * to it. Passing results are added to the caller's list, and the others are reported as errors.
 */
package kd.sit.hcsi.business.push;

import java.util.*;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CalResultPushHelper {

    public static List<Map<String, Object>> getCalPersonByIds(List<Long> ids) {
        return Arrays.asList(HRBaseServiceHelper.create("hcsi_calperson").query(new QFilter("id", "in", ids).toArray()));
    }

    public static void updateLog(String entityNum, List<Long> ids, Map<Long, String> pushResultMessages, Long classicLogId) {
        HRBaseServiceHelper helper = HRBaseServiceHelper.create(entityNum);
        DynamicObject[] rows = helper.query(new QFilter("id", "in", ids).toArray());
        for (DynamicObject row : rows) {
            // A row whose id has no message gets pushmsg null, overwriting any earlier message.
            // Every row gets the same log id.
            row.set("pushmsg", pushResultMessages.get(row.getLong("id")));
            row.set("pushlog", classicLogId);
        }
        helper.save(rows);
    }

    public static ApiResult checkPushedCalPersonDys(Collection<Long> calPersonIds, String pushType, List<DynamicObject> couldPushPersonDys, String entityNumber) {
        DynamicObject[] calPersons = HRBaseServiceHelper.create("hcsi_calperson").query(new QFilter("id", "in", calPersonIds).toArray());
        // Loads the ids of all tasks in status C once, instead of querying per result.
        Set<Long> auditedTaskIds = Arrays.stream(HRBaseServiceHelper.create("hcsi_sinsurtask").query(new QFilter("taskstatus", "=", "C").toArray()))
                .map(t -> t.getLong("id")).collect(Collectors.toSet());
        // A result counts as pushed when any row of the target entity references it.
        Set<Long> pushedIds = Arrays.stream(HRBaseServiceHelper.create(entityNumber).query(new QFilter("calperson.id", "in", calPersonIds).toArray()))
                .map(p -> p.getLong("calperson.id")).collect(Collectors.toSet());
        List<String> errors = new ArrayList<>();
        for (DynamicObject calPerson : calPersons) {
            Long id = calPerson.getLong("id");
            // The task check comes first, so a result of an unaudited task is reported for that
            // reason even if it was already pushed.
            if (!auditedTaskIds.contains(calPerson.getLong("sinsurtask.id"))) {
                errors.add(ResManager.loadKDString("核算结果%s所属任务未审核", "CalResultPushHelper_0", "sit-hcsi-business", id));
            } else if (pushedIds.contains(id)) {
                errors.add(ResManager.loadKDString("核算结果%s已推送", "CalResultPushHelper_1", "sit-hcsi-business", id));
            } else {
                // couldPushPersonDys is an output list filled for the caller, so the caller must
                // pass a mutable list.
                couldPushPersonDys.add(calPerson);
            }
        }
        // The call fails only when nothing can be pushed. If at least one result passes, it
        // succeeds and carries the other results' errors as data. For example, one pushable result
        // and one already pushed give success with one error.
        return couldPushPersonDys.isEmpty() ? ApiResult.fail(String.join(";", errors)) : ApiResult.success(errors);
    }
}
