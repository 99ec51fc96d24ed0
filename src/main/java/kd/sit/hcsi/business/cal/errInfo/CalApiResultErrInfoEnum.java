/*
 * Error codes, each paired with a message, for the results of the calculation and push API.
 * getErrCode returns the code as stored, while getErrInfo looks up a localized message.
 */
package kd.sit.hcsi.business.cal.errInfo;

import kd.bos.dataentity.resource.ResManager;

public enum CalApiResultErrInfoEnum {
    SYSTEM_ERROR("500", "系统异常"),
    PUSH_ID_OF_CAL_PERSON_MORE_THAN_10000("1001", "推送结果不能超过10000条"),
    WITHHOLDDATE_DATA_ERR("1002", "扣缴期间应为yyyy-MM格式"),
    WITHHOLDTYPE_DATA_ERR("1003", "扣缴方式应为0、1或2"),
    PAY_ROLL_GROUP_INVALID("1004", "薪资核算组不可用"),
    CODE_RULE_GEN_ERROR("1005", "编码生成失败");

    private final String errCode;
    private final String errInfo;

    CalApiResultErrInfoEnum(String errCode, String errInfo) {
        this.errCode = errCode;
        this.errInfo = errInfo;
    }

    public String getErrCode() {
        return errCode;
    }

    /**
     * The resource key joins a fixed prefix and the code, so WITHHOLDDATE_DATA_ERR is looked up as
     * CalApiResultErrInfoEnum_1002, with the stored text passed as the default.
     */
    public String getErrInfo() {
        return ResManager.loadKDString(errInfo, "CalApiResultErrInfoEnum_" + errCode, "sit-hcsi-business");
    }
}
