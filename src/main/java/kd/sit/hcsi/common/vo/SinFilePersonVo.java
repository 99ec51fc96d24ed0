/*
 * One file-and-person item to sync. number or employeeId is the match key, and null file fields
 * leave the stored values unchanged.
 */
package kd.sit.hcsi.common.vo;

public record SinFilePersonVo(String number, Long employeeId, Long welfarePayerId, String name, String certNumber) {
}
