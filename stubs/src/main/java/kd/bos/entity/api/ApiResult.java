// Stand-in for the platform's API result: a map of success, errorCode, message and data.
package kd.bos.entity.api;

import java.util.*;

/**
 * Built on a map here so results can be read by key, whereas the platform class holds success,
 * errorCode, message and data as fields with getters.
 */
public class ApiResult extends LinkedHashMap<String, Object> {

    private ApiResult(boolean success, String message, Object data) {
        put("success", success);
        put("errorCode", null);
        put("message", message);
        put("data", data);
    }

    public static ApiResult success(Object data) {
        return new ApiResult(true, null, data);
    }

    public static ApiResult fail(String message) {
        return new ApiResult(false, message, null);
    }

    public static ApiResult ex(Exception e) {
        return fail(e.toString());
    }

    public void setErrorCode(String errorCode) {
        put("errorCode", errorCode);
    }

    public static Map<String, Object> toMap(ApiResult result) {
        return result;
    }
}
