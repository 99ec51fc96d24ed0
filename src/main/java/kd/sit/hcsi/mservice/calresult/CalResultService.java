/*
 * Exposes social-insurance calculation-result operations as a service by unpacking typed entries
 * from a parameter map, delegating to helpers such as KDSocInsuranceSdkHelper, CalResultPushHelper
 * or SocialInsuranceCalService, and turning the ApiResult into a map. Most methods catch any
 * failure, log it and return an error map coded SYSTEM_ERROR, so callers get a map rather than an
 * exception. pushSocInsuranceToSalary runs its own validation chain (id count, withholding period
 * and type, payroll group) before a pre-check that picks which results may be pushed, and then
 * pushes only those. auditOrUnauditSinsurTask instead builds a map with success, message and data
 * keys for bad input.
 */
package kd.sit.hcsi.mservice.calresult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.hcsi.business.cal.errInfo.CalApiResultErrInfoEnum;
import kd.sit.hcsi.business.cal.service.SocialInsuranceCalService;
import kd.sit.hcsi.business.push.CalResultPushHelper;
import kd.sit.hcsi.business.sdk.KDSocInsuranceSdkHelper;
import kd.sit.hcsi.common.enums.SocialOperationEnum;
import kd.sit.hcsi.mservice.api.calresult.ICalResultService;
import kd.sit.sitbp.business.coderule.CodeRuleHelper;
import kd.sit.sitbp.common.util.SITStringUtils;

/**
 * 核算结果
 *
 */
public class CalResultService implements ICalResultService {


    /**
     * Shared by every catch block below, which logs the exception before converting it into an
     * error map.
     */
    private static final Log log = LogFactory.getLog(CalResultService.class);

    /**
     * Matches a whole string of four digits, a hyphen and a two-digit month from 01 to 12, so a
     * month of 00 or 13, or a single-digit month, fails. Pattern is immutable, so one compiled
     * instance is shared and a fresh Matcher is created per call.
     */
    private static Pattern pattern = Pattern.compile("^\\d{4}-(0[1-9]|1[0-2])$");


    @Override
    public List<Map<String, Object>> getCalPersonByIds(List<Long> ids) {
        return CalResultPushHelper.getCalPersonByIds(ids);
    }

    @Override
    public void updateLog(String entityNum, List<Long> ids, Map<Long, String> pushResultMessages, Long classicLogId) {
        CalResultPushHelper.updateLog(entityNum, ids, pushResultMessages, classicLogId);
    }

    @Override
    public Map<String, Object> getSocInsurancePersons(Map<String, Object> params) {
        // The casts assume these keys hold these types; a null params map or a wrongly typed value
        // throws inside the try and comes back as a SYSTEM_ERROR map instead of propagating.
        try {
            Collection<Long> periodIds = (Collection<Long>) params.get("periodIds");
            Collection<Long> sinsurFileIds = (Collection<Long>) params.get("sinsurFileIds");
            String selectFields = (String) params.get("selectFields");
            ApiResult apiResult = KDSocInsuranceSdkHelper.getSocInsurancePersons(periodIds, sinsurFileIds, selectFields);
            return ApiResult.toMap(apiResult);
        } catch (Exception e) {
            log.error("CalResultService.getSocInsurancePersons, error info is :", e);
            ApiResult apiResult = ApiResult.ex(e);
            apiResult.setErrorCode(CalApiResultErrInfoEnum.SYSTEM_ERROR.getErrCode());
            return ApiResult.toMap(apiResult);
        }
    }

    @Override
    public Map<String, Object> auditOrUnauditSinsurTask(Map<String, Object> params) {
        // This method has no surrounding try/catch; invalid input is answered with hand-built maps
        // that always carry success false, a message and null data.
        if (params == null) {
            Map<String, Object> result = new HashMap<>(16);
            result.put("success", Boolean.FALSE);
            result.put("message", "params is null");
            result.put("data", null);
            return result;
        }
        // The task ids are not checked here and are passed on as given.
        List<Long> sinSurTaskIds = (List<Long>) params.get("sinSurTaskIds");
        String operationKey = (String) params.get("operationKey");
        SocialOperationEnum socialOperationEnum;
        try {
            // Enum.valueOf throws for a null name and for a name that is not a constant; both
            // cases land in the catch and return the same operation-mismatch message.
            socialOperationEnum = SocialOperationEnum.valueOf(operationKey);
        } catch (Exception e) {
            Map<String, Object> result = new HashMap<>(16);
            result.put("success", Boolean.FALSE);
            result.put("message", ResManager.loadKDString("操作类型不匹配，请调整为OP_AUDIT或OP_UNAUDIT", "SocialInsuranceCalService_18", "sit-hcsi-business", new Object[0]));
            result.put("data", null);
            return result;
        }
        // Even a valid constant is rejected unless it is OP_AUDIT or OP_UNAUDIT, with the same
        // message as an unknown name.
        if (SocialOperationEnum.OP_AUDIT != socialOperationEnum
                && SocialOperationEnum.OP_UNAUDIT != socialOperationEnum) {
            Map<String, Object> result = new HashMap<>(16);
            result.put("success", Boolean.FALSE);
            result.put("message", ResManager.loadKDString("操作类型不匹配，请调整为OP_AUDIT或OP_UNAUDIT", "SocialInsuranceCalService_18", "sit-hcsi-business", new Object[0]));
            result.put("data", null);
            return result;
        }
        // The map from the calculation service is returned directly, without wrapping in an
        // ApiResult.
        return new SocialInsuranceCalService().auditOrUnauditInSinsurTask(sinSurTaskIds, socialOperationEnum);
    }

    @Override
    public Map<String, Object> updateSocInsurancePersonAndCal(Map<String, Object> params) {
        try {
            // An Integer stored under periodId fails this cast with ClassCastException, which the
            // catch reports as SYSTEM_ERROR.
            Long periodId = (Long) params.get("periodId");
            Collection<Long> insuredCompanyIds = (Collection<Long>) params.get("insuredCompanyIds");
            String calType = (String) params.get("calType");
            Map<String, Object> extendParams = (Map<String, Object>) params.get("extendParams");
            ApiResult apiResult = KDSocInsuranceSdkHelper.updateSocInsurancePersonAndCal(periodId, insuredCompanyIds, calType, extendParams);
            return ApiResult.toMap(apiResult);
        } catch (Exception e) {
            log.error("CalResultService.updateSocInsurancePersonAndCal, error info is :", e);
            ApiResult apiResult = ApiResult.ex(e);
            apiResult.setErrorCode(CalApiResultErrInfoEnum.SYSTEM_ERROR.getErrCode());
            return ApiResult.toMap(apiResult);
        }
    }

    @Override
    public Map<String, Object> updateSocInsuranceTaskAndCal(Map<String, Object> params) {
        try {
            // The whole parameter map is forwarded without unpacking or checking any key here.
            ApiResult apiResult = KDSocInsuranceSdkHelper.updateSocInsuranceTaskAndCal(params);
            return ApiResult.toMap(apiResult);
        } catch (Exception e) {
            log.error("CalResultService.updateSocInsuranceTaskAndCal, error info is :", e);
            ApiResult apiResult = ApiResult.ex(e);
            apiResult.setErrorCode(CalApiResultErrInfoEnum.SYSTEM_ERROR.getErrCode());
            return ApiResult.toMap(apiResult);
        }
    }

    @Override
    public Map<String, Object> pushSocInsuranceToSalary(Map<String, Object> params) {
        ApiResult apiResult;
        try {
            //推送到薪酬福利的核算结果id
            Collection<Long> socInsurancePersonIds = (Collection<Long>) params.get("socInsurancePersonIds");
            //推送到薪酬福利的对应操作
            String pushType = (String) params.get("pushType");
            //推送到薪酬福利的单据编码
            String entityNumber = (String) params.get("entityNumber");
            //推送到薪酬福利-扣缴方式
            String withholdtype = (String) params.get("withholdtype");
            //推送到薪酬福利-扣缴期间
            String withholddate = (String) params.get("withholddate");
            //推送到薪酬福利-薪酬组
            Long payrollgroup = (Long) params.get("payrollgroup");
            //校验推送到薪酬福利的核算结果id数量
            socInsurancePersonIds = socInsurancePersonIds == null ? Collections.emptyList() : socInsurancePersonIds.stream().filter(Objects::nonNull).collect(Collectors.toCollection(LinkedHashSet::new));
            // The ids were null-filtered and deduplicated into a LinkedHashSet that keeps
            // first-seen order, so the limit counts distinct non-null ids: 10,001 ids with two
            // duplicates count as 9,999 and pass. A missing collection becomes empty and passes.
            if (socInsurancePersonIds.size() > 10000) {
                ApiResult errApiResult = ApiResult.fail(CalApiResultErrInfoEnum.PUSH_ID_OF_CAL_PERSON_MORE_THAN_10000.getErrInfo());
                errApiResult.setErrorCode(CalApiResultErrInfoEnum.PUSH_ID_OF_CAL_PERSON_MORE_THAN_10000.getErrCode());
                return ApiResult.toMap(errApiResult);
            }
            //校验扣缴期间的正确性
            if (SITStringUtils.equals("1", pushType)) {
                // Withholding checks run only when pushType equals "1"; for any other push type
                // withholddate and withholdtype are forwarded unvalidated.
                if (SITStringUtils.isEmpty(withholddate)) {
                    ApiResult errApiResult = ApiResult.fail(CalApiResultErrInfoEnum.WITHHOLDDATE_DATA_ERR.getErrInfo());
                    errApiResult.setErrorCode(CalApiResultErrInfoEnum.WITHHOLDDATE_DATA_ERR.getErrCode());
                    return ApiResult.toMap(errApiResult);
                }
                // matches() requires the entire string to fit the pattern, so surrounding spaces
                // or a trailing day part are rejected.
                if (!pattern.matcher(withholddate).matches()) {
                    ApiResult errApiResult = ApiResult.fail(CalApiResultErrInfoEnum.WITHHOLDDATE_DATA_ERR.getErrInfo());
                    errApiResult.setErrorCode(CalApiResultErrInfoEnum.WITHHOLDDATE_DATA_ERR.getErrCode());
                    return ApiResult.toMap(errApiResult);
                }
                // The withholding type must be exactly "0", "1" or "2"; anything else returns
                // WITHHOLDTYPE_DATA_ERR.
                if (!(SITStringUtils.equals(withholdtype, "0") || SITStringUtils.equals(withholdtype, "1") || SITStringUtils.equals(withholdtype, "2"))) {
                    ApiResult errApiResult = ApiResult.fail(CalApiResultErrInfoEnum.WITHHOLDTYPE_DATA_ERR.getErrInfo());
                    errApiResult.setErrorCode(CalApiResultErrInfoEnum.WITHHOLDTYPE_DATA_ERR.getErrCode());
                    return ApiResult.toMap(errApiResult);
                }
            }
            //校验薪酬组的正确性
            if (payrollgroup != null) {
                // The payroll group is optional; when given, a hsas_payrollgrp record with this
                // id, status "C" and enable "1" must exist, otherwise PAY_ROLL_GROUP_INVALID is
                // returned.
                QFilter qFilter = new QFilter("status", "=", "C");
                qFilter.and("enable", "=", "1");
                qFilter.and("id", "=", payrollgroup);
                if (!HRBaseServiceHelper.create("hsas_payrollgrp").isExists(qFilter.toArray())) {
                    ApiResult errApiResult = ApiResult.fail(CalApiResultErrInfoEnum.PAY_ROLL_GROUP_INVALID.getErrInfo());
                    errApiResult.setErrorCode(CalApiResultErrInfoEnum.PAY_ROLL_GROUP_INVALID.getErrCode());
                    return ApiResult.toMap(errApiResult);
                }
            }
            List<DynamicObject> couldPushPersonDys = new ArrayList<>(socInsurancePersonIds.size());
            // The check fills couldPushPersonDys with the records allowed to push, and its
            // ApiResult becomes the returned result; the later push only changes the outcome if it
            // throws.
            apiResult = CalResultPushHelper.checkPushedCalPersonDys(socInsurancePersonIds, pushType, couldPushPersonDys, entityNumber);
            // With no pushable record the push is skipped and the check's result is returned as
            // is.
            if (couldPushPersonDys.size() > 0) {
                // Task ids are taken record by record, so this list runs parallel to the record
                // array and repeats an id when several records share a task.
                List<Long> socInsuranceTaskIds = couldPushPersonDys.stream().map(couldPushPersonDy -> couldPushPersonDy.getLong("sinsurtask.id")).collect(Collectors.toList());
                KDSocInsuranceSdkHelper.pushSocInsuranceToSalary(socInsuranceTaskIds, couldPushPersonDys.toArray(new DynamicObject[0]), pushType, entityNumber, withholdtype, withholddate, payrollgroup);
            }
        } catch (Exception e) {
            log.error("CalResultService.pushSocInsuranceToSalary, error info is :", e);
            // An exception recognised as a code-rule failure returns its message with
            // CODE_RULE_GEN_ERROR; any other becomes SYSTEM_ERROR. A throw from the push replaces
            // the earlier check result.
            String codeRuleInfo = CodeRuleHelper.getCodeRuleExceptionInfo(e);
            if (codeRuleInfo != null) {
                apiResult = ApiResult.fail(codeRuleInfo);
                apiResult.setErrorCode(CalApiResultErrInfoEnum.CODE_RULE_GEN_ERROR.getErrCode());
            } else {
                apiResult = ApiResult.ex(e);
                apiResult.setErrorCode(CalApiResultErrInfoEnum.SYSTEM_ERROR.getErrCode());
            }
        }
        // apiResult is assigned on both paths: by the check in the try, or in the catch.
        return ApiResult.toMap(apiResult);
    }
}
