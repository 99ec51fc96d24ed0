/*
 * Reads, calculates and pushes social insurance results. The two update entry points gather tasks,
 * one by period and insured companies and one by task ids. Both then share a calculation that
 * refuses audited tasks, saves the tasks and builds one result per file from its open
 * standard-and-base row. Amounts are the base times the company and personal rates of the
 * standard, rounded to two decimals. Pushing copies amounts from calculated results into a target
 * entity and marks those results as pushed.
 */
package kd.sit.hcsi.business.sdk;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.*;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class KDSocInsuranceSdkHelper {

    public static ApiResult getSocInsurancePersons(Collection<Long> periodIds, Collection<Long> sinsurFileIds, String selectFields) {
        QFilter filter = new QFilter("period.id", "in", periodIds).and("sinsurfile.id", "in", sinsurFileIds);
        List<Map<String, Object>> data = new ArrayList<>();
        for (DynamicObject calPerson : HRBaseServiceHelper.create("hcsi_calperson").query(filter.toArray())) {
            Map<String, Object> row = new LinkedHashMap<>();
            // Field names are comma separated and kept in the given order, so 'id,base' gives rows
            // with id then base. Spaces are not trimmed, so 'id, base' asks for a field named '
            // base'.
            for (String field : selectFields.split(",")) {
                row.put(field, calPerson.get(field));
            }
            data.add(row);
        }
        return ApiResult.success(data);
    }

    public static ApiResult updateSocInsurancePersonAndCal(Long periodId, Collection<Long> insuredCompanyIds, String calType, Map<String, Object> extendParams) {
        List<DynamicObject> tasks = new ArrayList<>();
        // One task per insured company: an existing task for the period and company is reused,
        // otherwise the new task prepared in status A is taken. Only the first task found counts.
        for (Long companyId : insuredCompanyIds) {
            DynamicObject task = new DynamicObject();
            task.set("period", Map.of("id", periodId));
            task.set("welfarepayer", Map.of("id", companyId));
            task.set("taskstatus", "A");
            DynamicObject[] found = HRBaseServiceHelper.create("hcsi_sinsurtask").query(new QFilter("period.id", "=", periodId).and("welfarepayer.id", "=", companyId).toArray());
            tasks.add(found.length == 0 ? task : found[0]);
        }
        return calculate(tasks, calType, extendParams);
    }

    public static ApiResult updateSocInsuranceTaskAndCal(Map<String, Object> params) {
        QFilter filter = new QFilter("id", "in", params.get("sinsurTaskIds"));
        // extendParams is null here, so recalculating by task writes no extra fields.
        return calculate(Arrays.asList(HRBaseServiceHelper.create("hcsi_sinsurtask").query(filter.toArray())), (String) params.get("calType"), null);
    }

    private static ApiResult calculate(List<DynamicObject> tasks, String calType, Map<String, Object> extendParams) {
        for (DynamicObject task : tasks) {
            // Every task is checked before anything is saved, so one audited task stops the whole
            // batch with no task or result written.
            if ("C".equals(task.getString("taskstatus"))) {
                return ApiResult.fail(ResManager.loadKDString("社保任务%s已审核，不能核算", "KDSocInsuranceSdkHelper_0", "sit-hcsi-business", task.get("id")));
            }
        }
        // Tasks are saved first because each result below copies task.get("id"), and a newly built
        // task has no id before its save.
        HRBaseServiceHelper.create("hcsi_sinsurtask").save(tasks.toArray(new DynamicObject[0]));
        HRBaseServiceHelper calHelper = HRBaseServiceHelper.create("hcsi_calperson");
        // Every standard is loaded once and keyed by id for the rate lookups below.
        Map<Long, DynamicObject> stds = Arrays.stream(HRBaseServiceHelper.create("hcsi_sinsurstd").query(new QFilter[0]))
                .collect(Collectors.toMap(std -> std.getLong("id"), std -> std));
        List<DynamicObject> calPersons = new ArrayList<>();
        for (DynamicObject task : tasks) {
            // Files are chosen by the task's welfare payer, so every file of that payer with an
            // open row gets a result, not only files calculated before.
            List<Long> fileIds = Arrays.stream(HRBaseServiceHelper.create("hcsi_sinsurfile").query(new QFilter("welfarepayer.id", "=", task.get("welfarepayer.id")).toArray()))
                    .map(file -> file.getLong("id")).toList();
            // Existing results of the task are keyed by file, so a recalculation updates them in
            // place instead of adding duplicates. toMap throws if a task already holds two results
            // for one file.
            Map<Long, DynamicObject> oldCalPersons = Arrays.stream(calHelper.query(new QFilter("sinsurtask.id", "=", task.get("id")).toArray()))
                    .collect(Collectors.toMap(c -> c.getLong("sinsurfile.id"), c -> c));
            // Only open standard-and-base rows (no bsled) are used, one result per such row.
            for (DynamicObject stdBase : HRBaseServiceHelper.create("hcsi_filestdbase").query(new QFilter("sinsurfile.id", "in", fileIds).and("bsled", "=", null).toArray())) {
                DynamicObject std = stds.get(stdBase.getLong("sinsurstd.id"));
                // The base is parsed from its string form, so a row without a base makes new
                // BigDecimal throw.
                BigDecimal base = new BigDecimal(stdBase.getString("base"));
                DynamicObject calPerson = oldCalPersons.getOrDefault(stdBase.getLong("sinsurfile.id"), new DynamicObject());
                calPerson.set("sinsurtask", Map.of("id", task.get("id")));
                calPerson.set("period", task.get("period"));
                calPerson.set("sinsurfile", stdBase.get("sinsurfile"));
                calPerson.set("welfarepayer", task.get("welfarepayer"));
                calPerson.set("caltype", calType);
                calPerson.set("base", base);
                for (String payer : new String[]{"comp", "per"}) {
                    // Builds compamount from comprate and peramount from perrate. For example,
                    // base 8000.5 at rate 0.105 gives 840.0525, which rounds half up to 840.05.
                    calPerson.set(payer + "amount", base.multiply(new BigDecimal(std.getString(payer + "rate"))).setScale(2, RoundingMode.HALF_UP));
                }
                // Extra parameters are written last, so one named like a calculated field, such as
                // base, replaces the computed value.
                Objects.requireNonNullElse(extendParams, Map.<String, Object>of()).forEach(calPerson::set);
                calPersons.add(calPerson);
            }
        }
        calHelper.save(calPersons.toArray(new DynamicObject[0]));
        // Returns the result ids read after the save, ordered by task and then by open row.
        return ApiResult.success(calPersons.stream().map(c -> c.get("id")).toList());
    }

    public static void pushSocInsuranceToSalary(List<Long> socInsuranceTaskIds, DynamicObject[] calPersons, String pushType, String entityNumber,
                                                String withholdtype, String withholddate, Long payrollgroup) {
        // Builds one target row per result. socInsuranceTaskIds is read at the same index, so it
        // must hold a task id for each result, in the same order.
        DynamicObject[] rows = new DynamicObject[calPersons.length];
        for (int i = 0; i < calPersons.length; i++) {
            DynamicObject row = rows[i] = new DynamicObject();
            for (String field : new String[]{"sinsurfile", "base", "compamount", "peramount"}) {
                row.set(field, calPersons[i].get(field));
            }
            row.set("calperson", Map.of("id", calPersons[i].get("id")));
            row.set("sinsurtask", Map.of("id", socInsuranceTaskIds.get(i)));
            row.set("pushtype", pushType);
            row.set("withholdtype", withholdtype);
            row.set("withholddate", withholddate);
            // Map.of would throw on a null id, so a missing payroll group is written as null
            // instead.
            row.set("payrollgroup", payrollgroup == null ? null : Map.of("id", payrollgroup));
            // The pushed mark is set in memory here and persisted by the second save below.
            calPersons[i].set("pushstatus", "1");
        }
        // Target rows are saved before the results, so if this save throws, the results stay
        // unmarked.
        HRBaseServiceHelper.create(entityNumber).save(rows);
        HRBaseServiceHelper.create("hcsi_calperson").save(calPersons);
    }
}
