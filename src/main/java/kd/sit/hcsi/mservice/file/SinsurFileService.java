/*
 * Exposes social-insurance file operations as a service; most methods forward their arguments
 * unchanged to static helpers and return what those give back. The sync methods convert each input
 * map into a SinFilePersonVo through fastjson and hand the list to ExtFileApiService. The
 * employee-id variants also switch that service into new-interface mode and put the extension
 * parameters into GlobalParam under a fixed key for the length of the call, removing the key
 * afterwards even on failure. syncFileAndPersonInfo converts the same way but sets neither.
 */
package kd.sit.hcsi.mservice.file;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sit.hcsi.business.file.ExtFileApiService;
import kd.sit.hcsi.business.file.SinSurPersonCertCommonHelper;
import kd.sit.hcsi.business.file.SinsurFileQueryServiceHelper;
import kd.sit.hcsi.business.file.SinsurPersonServiceHelper;
import kd.sit.hcsi.business.file.SyncPersonServiceHelper;
import kd.sit.hcsi.business.file.attach.SinSurFileBaseHelper;
import kd.sit.hcsi.common.vo.SinFilePersonVo;
import kd.sit.hcsi.mservice.api.file.ISinsurFileService;
import kd.sit.sitbp.common.util.GlobalParam;

/**
 * 社保档案API
 */
public class SinsurFileService implements ISinsurFileService {

    @Override
    public Map<Long, DynamicObject> getSinsurPersonByFileIds(List<Long> fileIds) {
        return SinsurPersonServiceHelper.getSinsurPersonByFileIds(fileIds);
    }

    @Override
    public List<Map<String, Object>> getSinsurPersonByFileVIds(List<Map<String, Object>> params) {
        return SinsurPersonServiceHelper.getSinsurPersonByFileVIds(params);
    }

    @Override
    public void calPersonCertByIndexId(List<Long> personIndexIds, List<Long> personIds) {
        SinSurPersonCertCommonHelper.calPersonCertByIndexId(personIndexIds, personIds);
    }

    @Override
    public Map<String, Object> synchroInfo(DynamicObject data, Map<String, Object> commonDataMap, Map<String, Object> taskDataMap) {
        return SyncPersonServiceHelper.synchroInfo(data, commonDataMap, taskDataMap);
    }

    @Override
    public Map<String, Object> saveSinSurFileStdAndBases(List<Map<String, Object>> params) {
        return SinSurFileBaseHelper.saveSinSurFileStdAndBases(params);
    }

    @Override
    public Map<String, Object> hisChangeSinSurFileStdAndBases(List<Map<String, Object>> params) {
        return SinSurFileBaseHelper.hisChangeSinSurFileStdAndBases(params);
    }

    @Override
    public Map<String, Object> hisChangeSinSurFileStds(List<Map<String, Object>> params) {
        return SinSurFileBaseHelper.hisChangeSinSurFileStds(params);
    }

    @Override
    public Map<String, Object> hisChangeSinSurBases(List<Map<String, Object>> params) {
        return SinSurFileBaseHelper.hisChangeSinSurBases(params);
    }

    @Override
    public Map<String, Object> hisChangeSinSurFileBases(List<Map<String, Object>> params) {
        return SinSurFileBaseHelper.hisChangeSinSurFileBases(params);
    }

    @Override
    public Map<String, Object> syncFileAndPersonInfo(List<Map<String, Object>> datas) {
        // datas must not be null, since its size sizes the list. Each map is wrapped in a
        // JSONObject and mapped onto SinFilePersonVo by property name.
        List<SinFilePersonVo> vos = new ArrayList<>(datas.size());
        for(Map<String, Object> data : datas){
            vos.add(new JSONObject(data).toJavaObject(SinFilePersonVo.class));
        }
        // Unlike the employee-id variant, this path neither calls setNewInterface nor sets any
        // GlobalParam entry.
        return new ExtFileApiService().syncFileAndPersonInfo(vos);
    }


    @Override
    public Map<String, Object> syncFileAndPersonInfoByEmployeeId(List<Map<String, Object>> datas) {
        // Passing an empty map sends both employee-id entry points down one path; what sets them
        // apart from syncFileAndPersonInfo is the new-interface mode, not the extension
        // parameters.
        return syncFileAndPersonInfoByEmployeeIdWithExtParams(datas, Collections.emptyMap());
    }

    @Override
    public Map<String, Object> syncFileAndPersonInfoByEmployeeIdWithExtParams(List<Map<String, Object>> datas, Map<String, Object> extParams) {
        List<SinFilePersonVo> vos = new ArrayList<>(datas.size());
        for(Map<String, Object> data : datas){
            vos.add(new JSONObject(data).toJavaObject(SinFilePersonVo.class));
        }
        Map<String, Object> params = extParams;
        // A null extParams is replaced with an empty map, so the value stored in GlobalParam is
        // never null.
        if(extParams == null){
            params = Collections.emptyMap();
        }
        try{
            // GlobalParam carries the extension parameters to work done inside the sync without
            // changing its signature; the key string is repeated in the remove call below and both
            // must stay identical.
            GlobalParam.set("SIT_HCSI_SinsurFileService_syncFileAndPersonInfoByEmployeeIdWithExtParams_EXTPARAMS", params);
            ExtFileApiService service = new ExtFileApiService();
            // New-interface mode must be set before syncFileAndPersonInfo runs for it to apply to
            // this call.
            service.setNewInterface(true);
            return service.syncFileAndPersonInfo(vos);
        }finally {
            // Removing in finally clears the entry even when the sync throws, so the parameters do
            // not stay set once this call ends.
            GlobalParam.remove("SIT_HCSI_SinsurFileService_syncFileAndPersonInfoByEmployeeIdWithExtParams_EXTPARAMS");
        }
    }

    @Override
    public Map<String, Object> querySinsurFileBoByEmp(Map<String, Object> param) {
        return SinsurFileQueryServiceHelper.querySinsurFileBoByEmp(param);
    }
}
