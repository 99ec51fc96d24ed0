/*
 * Operation kinds for social insurance tasks; the audit service treats every kind other than
 * OP_AUDIT as unaudit.
 */
package kd.sit.hcsi.common.enums;

public enum SocialOperationEnum {
    OP_AUDIT, OP_UNAUDIT, OP_CAL
}
