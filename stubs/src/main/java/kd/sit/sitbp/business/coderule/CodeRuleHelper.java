// Stand-in for the sibling module's code-rule helper.
package kd.sit.sitbp.business.coderule;

public class CodeRuleHelper {

    public static class CodeRuleException extends RuntimeException {
        public CodeRuleException(String message) {
            super(message);
        }
    }

    public static String getCodeRuleExceptionInfo(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof CodeRuleException) {
                return t.getMessage();
            }
        }
        return null;
    }
}
