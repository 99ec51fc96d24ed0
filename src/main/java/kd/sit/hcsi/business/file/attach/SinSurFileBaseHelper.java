/*
 * Writes the standard and base rows of social insurance files; the row without an end date (bsled)
 * is the current one. The public entry points differ only in flags: whether a change opens a new
 * period, and whether the standard, the base or both are written. In-place mode overwrites or
 * creates the current row. History mode ends the current row the day before the new start date and
 * adds a copy carrying the new values. Items whose start date is not later than the current row's
 * are reported and skipped. The result lists the ids of the rows left current.
 */
package kd.sit.hcsi.business.file.attach;

import java.time.LocalDate;
import java.util.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SinSurFileBaseHelper {

    /**
     * In-place mode: edits the current row, or creates one, without keeping any history.
     */
    public static Map<String, Object> saveSinSurFileStdAndBases(List<Map<String, Object>> params) {
        return saveStdAndBases(params, false, true, true);
    }

    public static Map<String, Object> hisChangeSinSurFileStdAndBases(List<Map<String, Object>> params) {
        return saveStdAndBases(params, true, true, true);
    }

    public static Map<String, Object> hisChangeSinSurFileStds(List<Map<String, Object>> params) {
        return saveStdAndBases(params, true, true, false);
    }

    public static Map<String, Object> hisChangeSinSurBases(List<Map<String, Object>> params) {
        return saveStdAndBases(params, true, false, true);
    }

    /**
     * Uses the same flags as hisChangeSinSurBases, so both behave alike.
     */
    public static Map<String, Object> hisChangeSinSurFileBases(List<Map<String, Object>> params) {
        return saveStdAndBases(params, true, false, true);
    }

    private static Map<String, Object> saveStdAndBases(List<Map<String, Object>> params, boolean hisChange, boolean std, boolean base) {
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("hcsi_filestdbase");
        List<DynamicObject> rows = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        for (Map<String, Object> param : params) {
            // Start dates are ISO strings, so compareTo orders them by date; for example,
            // 2026-03-01 sorts after 2026-01-01.
            String bsed = (String) param.get("bsed");
            // Filtering on a null bsled finds the open row; if there are several, only the first
            // is used.
            DynamicObject[] found = helper.query(new QFilter("sinsurfile.id", "=", param.get("sinsurfile")).and("bsled", "=", null).toArray());
            DynamicObject row = found.length == 0 ? new DynamicObject() : found[0];
            // In-place mode, and history mode when no current row exists, skip this block and edit
            // or create the row directly.
            if (hisChange && found.length > 0) {
                // An equal date is refused too. For example, a current row starting 2026-01-01
                // refuses a change dated 2026-01-01.
                if (bsed.compareTo(row.getString("bsed")) <= 0) {
                    errors.add(ResManager.loadKDString("档案%s的生效日期须晚于%s", "SinSurFileBaseHelper_0", "sit-hcsi-business", param.get("sinsurfile"), row.get("bsed")));
                    continue;
                }
                row = new DynamicObject();
                row.putAll(found[0]);
                row.remove("id");
                // The old row ends the day before the new start. For example, a change starting
                // 2026-03-01 closes the current row at 2026-02-28.
                found[0].set("bsled", LocalDate.parse(bsed).minusDays(1).toString());
                rows.add(found[0]);
            }
            row.set("sinsurfile", Map.of("id", param.get("sinsurfile")));
            if (std) {
                row.set("sinsurstd", Map.of("id", param.get("sinsurstd")));
            }
            if (base) {
                row.set("base", param.get("base"));
            }
            row.set("bsed", bsed);
            rows.add(row);
        }
        helper.save(rows.toArray(new DynamicObject[0]));
        // Ended rows are saved along with the new ones but left out of the result, so data holds
        // only the ids of current rows, read after the save.
        List<Object> ids = rows.stream().filter(row -> row.get("bsled") == null).map(row -> row.get("id")).toList();
        return new HashMap<>(Map.of("success", errors.isEmpty(), "message", String.join(";", errors), "data", ids));
    }
}
