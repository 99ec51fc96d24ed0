/*
 * Creates or updates one social insurance file and its person record for each incoming item.
 * Existing files are matched by employee id or by file number, depending on a mode flag. Each file
 * is saved before its person is looked up, because the person is found and linked through the
 * file's id. Extra fields from a global parameter are copied onto every file. Items lacking the
 * match key are collected as errors while the other items still go through. The result is
 * successful only when no item failed, and it lists the ids of the saved files.
 */
package kd.sit.hcsi.business.file;

import java.util.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.hcsi.common.vo.SinFilePersonVo;
import kd.sit.sitbp.common.util.GlobalParam;

public class ExtFileApiService {

    /**
     * Chooses the match key: true matches files on employee.id, false on number. It must be set
     * before syncFileAndPersonInfo, and the default false means matching by number.
     */
    private boolean newInterface;

    public void setNewInterface(boolean newInterface) {
        this.newInterface = newInterface;
    }

    public Map<String, Object> syncFileAndPersonInfo(List<SinFilePersonVo> vos) {
        HRBaseServiceHelper fileHelper = HRBaseServiceHelper.create("hcsi_sinsurfile");
        HRBaseServiceHelper personHelper = HRBaseServiceHelper.create("hcsi_sinsurperson");
        // Extra file fields are read from a global parameter under a fixed key. When that
        // parameter is unset, an empty map is used and no extra fields are written.
        Map<String, Object> extParams = (Map<String, Object>) Objects.requireNonNullElse(GlobalParam.get("SIT_HCSI_SinsurFileService_syncFileAndPersonInfoByEmployeeIdWithExtParams_EXTPARAMS"), Map.of());
        List<Long> fileIds = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        for (SinFilePersonVo vo : vos) {
            QFilter filter = newInterface ? new QFilter("employee.id", "=", vo.employeeId()) : new QFilter("number", "=", vo.number());
            // An item without the chosen key is skipped with an error naming it. For example, in
            // number mode an item carrying only employeeId 9 adds an error but does not stop the
            // later items.
            if (newInterface ? vo.employeeId() == null : vo.number() == null) {
                errors.add(ResManager.loadKDString("%s缺少%s", "ExtFileApiService_0", "sit-hcsi-business", vo, newInterface ? "employeeId" : "number"));
                continue;
            }
            DynamicObject[] files = fileHelper.query(filter.toArray());
            // Only the first matching file is updated. With no match a new row is built, so the
            // save below covers both inserts and updates.
            DynamicObject file = files.length == 0 ? new DynamicObject() : files[0];
            // Each file field is overwritten only when the item supplies it, so a null in the item
            // keeps the stored value instead of clearing it.
            file.set("number", vo.number() == null ? file.get("number") : vo.number());
            file.set("employee", vo.employeeId() == null ? file.get("employee") : Map.of("id", vo.employeeId()));
            file.set("welfarepayer", vo.welfarePayerId() == null ? file.get("welfarepayer") : Map.of("id", vo.welfarePayerId()));
            // Extra parameters are applied last, so they can overwrite the number, employee or
            // welfarepayer set above.
            extParams.forEach(file::set);
            fileHelper.save(new DynamicObject[]{file});
            // The person is looked up by the file id read after the save, and a new person row is
            // built when none is linked yet.
            DynamicObject[] persons = personHelper.query(new QFilter("sinsurfile.id", "=", file.get("id")).toArray());
            DynamicObject person = persons.length == 0 ? new DynamicObject() : persons[0];
            person.set("sinsurfile", Map.of("id", file.get("id")));
            // Name and cert number are written as given, so nulls here clear them, unlike the file
            // fields above.
            person.set("name", vo.name());
            person.set("certnumber", vo.certNumber());
            personHelper.save(new DynamicObject[]{person});
            fileIds.add(file.getLong("id"));
        }
        return new HashMap<>(Map.of("success", errors.isEmpty(), "message", String.join(";", errors), "data", fileIds));
    }
}
