/*
 * Exercises the file and calculation services end to end against a JSON data file copied fresh for
 * each test. Before each test the seed data is calculated for period 7 and insured company 11, so
 * calculation results exist in every test. Assertions read rows back through the query helper and
 * compare them as strings. Helper methods build parameters from single-quoted JSON with whole
 * numbers as Long. They also wrap audit and push calls so a test can chain them and compare their
 * success flags in order.
 */
package kd.sit.hcsi.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONReader;

import java.nio.file.*;
import java.util.*;
import java.util.stream.LongStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.hcsi.mservice.calresult.CalResultService;
import kd.sit.hcsi.mservice.file.SinsurFileService;
import kd.sit.sitbp.common.util.GlobalParam;

class ServiceTest {

    private final SinsurFileService fileService = new SinsurFileService();

    private final CalResultService calService = new CalResultService();

    @BeforeEach
    void calculateOnSeed(@TempDir Path dir) throws Exception {
        System.setProperty("kd.data", Files.copy(Path.of("stubs/data.json"), dir.resolve("data.json")).toString());
        // Running the calculation here means every test starts with results for the files of
        // company 11 in period 7, each carrying remark r from extendParams.
        calService.updateSocInsurancePersonAndCal(json("{'periodId':7,'insuredCompanyIds':[11],'calType':'1','extendParams':{'remark':'r'}}"));
    }

    /**
     * UseLongForInts makes whole numbers Long, which the services cast ids such as fileVid to.
     */
    private static <T> T json(String text) {
        return (T) JSON.parse(text, JSONReader.Feature.UseLongForInts);
    }

    /**
     * Reads one row by id and lists the named properties, with dotted names read through
     * references. For example, sinsurstd.id and base give "[2, 9000]". An unknown id throws at the
     * array index.
     */
    private static String get(String entity, long id, String... properties) {
        DynamicObject row = HRBaseServiceHelper.create(entity).query(new QFilter("id", "=", id).toArray())[0];
        return List.of(properties).stream().map(row::get).toList().toString();
    }

    /**
     * Reduces a result map to "success data", such as "false [3]".
     */
    private static String result(Map<String, Object> map) {
        return map.get("success") + " " + map.get("data");
    }

    /**
     * Audits or unaudits task 1 and returns only the success flag.
     */
    private Object audit(String operationKey) {
        return calService.auditOrUnauditSinsurTask(json("{'sinSurTaskIds':[1],'operationKey':'" + operationKey + "'}")).get("success");
    }

    /**
     * Pushes results 1 and 2 into hsas_push with withhold date 2026-07 and withhold type 0.
     */
    private Object push() {
        return calService.pushSocInsuranceToSalary(json("{'socInsurancePersonIds':[1,2],'entityNumber':'hsas_push','pushType':'1','withholddate':'2026-07','withholdtype':'0'}")).get("success");
    }

    @Test
    void getsPersonsByFile() {
        assertEquals("Li Lei", fileService.getSinsurPersonByFileIds(List.of(1L, 2L)).get(2L).get("name"));
        // The caller's id 0 replaces the person's id, while the name comes from the person of file
        // 1.
        Map<String, Object> person = fileService.getSinsurPersonByFileVIds(json("[{'fileVid':1,'id':0}]")).get(0);
        assertEquals("0 Wang Fang", person.get("id") + " " + person.get("name"));
    }

    @Test
    void setsCertNumberOfIndexedPersons() {
        // Only person index 202 is selected, so person 1 keeps its null cert number while person 2
        // takes its person's cert number.
        fileService.calPersonCertByIndexId(List.of(202L), List.of(301L, 302L));
        assertEquals("[null] [110101199202022345]", get("hcsi_sinsurperson", 1, "certnumber") + " " + get("hcsi_sinsurperson", 2, "certnumber"));
    }

    @Test
    void synchronisesPersonsOfTheEmployee() {
        // The task entry comes back alongside success and count, and gender comes from the common
        // map. TreeMap sorts the keys so the string is stable.
        Map<String, Object> result = fileService.synchroInfo(JSON.parseObject("{'employee':{'id':102}}", DynamicObject.class), Map.of("gender", "F"), Map.of("task", 5L));
        assertEquals("{count=1, success=true, task=5} [F]", new TreeMap<>(result) + " " + get("hcsi_sinsurperson", 2, "gender"));
    }

    @Test
    void savesCurrentStdAndBaseInPlace() {
        // Without history, current row 1 is overwritten with the new standard, base and start
        // date.
        fileService.saveSinSurFileStdAndBases(json("[{'sinsurfile':1,'sinsurstd':2,'base':9000,'bsed':'2026-03-01'}]"));
        assertEquals("[2, 9000, 2026-03-01]", get("hcsi_filestdbase", 1, "sinsurstd.id", "base", "bsed"));
    }

    @Test
    void hisChangeEndsTheCurrentRowOnlyForALaterDate() {
        // File 2's date is not later than its current row's, so that item is refused and success
        // is false. File 1's new row gets id 3.
        String params = "[{'sinsurfile':1,'sinsurstd':2,'bsed':'2026-03-01'},{'sinsurfile':2,'bsed':'2026-01-01'}]";
        assertEquals("false [3]", result(fileService.hisChangeSinSurFileStds(json(params))));
        // This change ends row 3 and adds row 4, which keeps standard 2 from row 3 and takes base
        // 9000. Row 1 stays ended at 2026-02-28, and file 2's row 2 stays open.
        fileService.hisChangeSinSurBases(json("[{'sinsurfile':1,'base':9000,'bsed':'2026-04-01'}]"));
        assertEquals("[2026-02-28] [null] [2, 9000]", get("hcsi_filestdbase", 1, "bsled") + " " + get("hcsi_filestdbase", 2, "bsled")
                + " " + get("hcsi_filestdbase", 4, "sinsurstd.id", "base"));
    }

    @Test
    void syncsFileAndPersonByNumber() {
        // The item with only an employeeId is refused in number mode, so success is false. File 3
        // is returned for SF9, and its person 3 gets cert number C9.
        assertEquals("false [3]", result(fileService.syncFileAndPersonInfo(json("[{'number':'SF9','certNumber':'C9'},{'employeeId':9}]"))));
        assertEquals("[C9]", get("hcsi_sinsurperson", 3, "certnumber"));
    }

    @Test
    void syncsByEmployeeWithExtParams() {
        // In employee mode the item with only a number is refused. Employee 102's file 2 gets ext
        // E, and the global parameter is null again after the call.
        assertEquals("false [2]", result(fileService.syncFileAndPersonInfoByEmployeeIdWithExtParams(json("[{'employeeId':102},{'number':'SF9'}]"), Map.of("ext", "E"))));
        assertEquals("[E] null", get("hcsi_sinsurfile", 2, "ext") + " " + GlobalParam.get("SIT_HCSI_SinsurFileService_syncFileAndPersonInfoByEmployeeIdWithExtParams_EXTPARAMS"));
    }

    @Test
    void queriesFilesOfEmployees() {
        // The two employees match two files in the seed, and data is the raw query array.
        assertEquals(2, ((Object[]) fileService.querySinsurFileBoByEmp(json("{'employeeIds':[101,102]}")).get("data")).length);
    }

    @Test
    void calculatesOneResultPerFile() {
        List<Map<String, Object>> rows = calService.getCalPersonByIds(List.of(1L, 2L));
        // Checks amounts from the setup calculation: the first result's company amount and the
        // second's personal amount, both at two decimals, plus the remark from extendParams.
        assertEquals("1600.00 640.04 r", rows.get(0).get("compamount") + " " + rows.get(1).get("peramount") + " " + rows.get(1).get("remark"));
    }

    @Test
    void getsOnlyTheSelectedFields() {
        // Only id and base come back, in that order, for file 2 in period 7.
        assertEquals("[{id=2, base=8000.5}]", calService.getSocInsurancePersons(json("{'periodIds':[7],'sinsurFileIds':[2],'selectFields':'id,base'}")).get("data").toString());
    }

    @Test
    void pushesAuditedResultsOnce() {
        // The first push fails while task 1 is unaudited. After auditing, the push succeeds, a
        // repeated push fails, and auditing again fails.
        assertEquals(List.of(false, true, true, false, false), List.of(push(), audit("OP_AUDIT"), push(), push(), audit("OP_AUDIT")));
        // Result 2 is marked pushed, and hsas_push row 2 refers to it with the withhold date.
        assertEquals("[1] [2, 2026-07]", get("hcsi_calperson", 2, "pushstatus") + " " + get("hsas_push", 2, "calperson.id", "withholddate"));
    }

    @Test
    void recalculatesTaskOnlyWhenNotAudited() {
        Map<String, Object> params = json("{'sinsurTaskIds':[1],'calType':'2'}");
        audit("OP_AUDIT");
        // An audited task refuses recalculation and returns no data.
        assertEquals("false null", result(calService.updateSocInsuranceTaskAndCal(params)));
        audit("OP_UNAUDIT");
        // After unauditing, both results are recalculated in place, keeping ids 1 and 2, and take
        // calType 2.
        assertEquals("true [1, 2] [2]", result(calService.updateSocInsuranceTaskAndCal(params)) + " " + get("hcsi_calperson", 2, "caltype"));
    }

    @Test
    void updatesPushLog() {
        calService.updateLog("hcsi_calperson", List.of(2L), Map.of(2L, "ok"), 9L);
        assertEquals("[ok, 9]", get("hcsi_calperson", 2, "pushmsg", "pushlog"));
    }

    /**
     * Each case maps bad parameters to an error code of CalApiResultErrInfoEnum. An invalid
     * payroll group gives 1004, and a missing withhold date or month 13 gives 1002. A withhold
     * type outside 0, 1 and 2 gives 1003, and an id entry that is not a list gives 500.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {"{'payrollgroup':2}|1004", "{'pushType':'1'}|1002", "{'pushType':'1','withholddate':'2026-13'}|1002",
            "{'pushType':'1','withholddate':'2026-07','withholdtype':'3'}|1003", "{'socInsurancePersonIds':'x'}|500"})
    void pushRejectsBadInput(String params, String errorCode) {
        assertEquals(errorCode, calService.pushSocInsuranceToSalary(json(params)).get("errorCode"));
    }

    @Test
    void rejectsTooManyIdsAndOtherOperations() {
        // 10001 ids, one above the limit, give 1001.
        assertEquals("1001", calService.pushSocInsuranceToSalary(Map.of("socInsurancePersonIds", LongStream.range(0, 10001).boxed().toList())).get("errorCode"));
        // Null parameters, OP_CAL and an unknown operation key all fail.
        assertEquals(List.of(false, false, false), List.of(calService.auditOrUnauditSinsurTask(null).get("success"), audit("OP_CAL"), audit("X")));
    }
}
