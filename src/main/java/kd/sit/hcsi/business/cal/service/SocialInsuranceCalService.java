/*
 * Moves a batch of social insurance tasks between status A and status C. Audit takes A to C, and
 * every other operation takes C to A. Requested tasks not found in the needed starting status are
 * named in the message. The result map carries success, that message and the ids that changed.
 */
package kd.sit.hcsi.business.cal.service;

import java.util.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.hcsi.common.enums.SocialOperationEnum;

public class SocialInsuranceCalService {

    public Map<String, Object> auditOrUnauditInSinsurTask(List<Long> sinSurTaskIds, SocialOperationEnum operation) {
        boolean audit = operation == SocialOperationEnum.OP_AUDIT;
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("hcsi_sinsurtask");
        // Only tasks still in the starting status are loaded, so a task that is already audited is
        // skipped rather than saved again.
        DynamicObject[] tasks = helper.query(new QFilter("id", "in", sinSurTaskIds).and("taskstatus", "=", audit ? "A" : "C").toArray());
        List<Long> ids = new ArrayList<>();
        for (DynamicObject task : tasks) {
            task.set("taskstatus", audit ? "C" : "A");
            ids.add(task.getLong("id"));
        }
        helper.save(tasks);
        // Refused ids are those requested but not changed. For example, auditing [1, 2] when only
        // task 1 is in status A leaves [2], which makes success false and names 2 in the message.
        List<Long> refused = sinSurTaskIds.stream().filter(id -> !ids.contains(id)).toList();
        String message = refused.isEmpty() ? "" : ResManager.loadKDString("社保任务%s不存在或状态不允许%s", "SocialInsuranceCalService_19", "sit-hcsi-business", refused, operation);
        // The immutable Map.of result is copied into a HashMap so callers can add entries to it.
        return new HashMap<>(Map.of("success", refused.isEmpty(), "message", message, "data", ids));
    }
}
