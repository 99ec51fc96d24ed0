/*
 * Service contract for social insurance files and their persons. It covers lookups by file or
 * employee, cert and person data sync, saving standards and bases with or without history, and
 * file-and-person sync from plain maps.
 */
package kd.sit.hcsi.mservice.api.file;

import java.util.*;

import kd.bos.dataentity.entity.DynamicObject;

public interface ISinsurFileService {

    Map<Long, DynamicObject> getSinsurPersonByFileIds(List<Long> fileIds);

    List<Map<String, Object>> getSinsurPersonByFileVIds(List<Map<String, Object>> params);

    void calPersonCertByIndexId(List<Long> personIndexIds, List<Long> personIds);

    Map<String, Object> synchroInfo(DynamicObject data, Map<String, Object> commonDataMap, Map<String, Object> taskDataMap);

    Map<String, Object> saveSinSurFileStdAndBases(List<Map<String, Object>> params);

    Map<String, Object> hisChangeSinSurFileStdAndBases(List<Map<String, Object>> params);

    Map<String, Object> hisChangeSinSurFileStds(List<Map<String, Object>> params);

    Map<String, Object> hisChangeSinSurBases(List<Map<String, Object>> params);

    Map<String, Object> hisChangeSinSurFileBases(List<Map<String, Object>> params);

    /**
     * Matches files by number; an item without a number is reported, as ServiceTest checks.
     */
    Map<String, Object> syncFileAndPersonInfo(List<Map<String, Object>> datas);

    /**
     * The same sync, with files matched on employee id instead.
     */
    Map<String, Object> syncFileAndPersonInfoByEmployeeId(List<Map<String, Object>> datas);

    /**
     * Also writes the extParams entries onto each file. ServiceTest checks that the global
     * parameter used to pass them is unset afterwards.
     */
    Map<String, Object> syncFileAndPersonInfoByEmployeeIdWithExtParams(List<Map<String, Object>> datas, Map<String, Object> extParams);

    Map<String, Object> querySinsurFileBoByEmp(Map<String, Object> param);
}
