// Stand-in for the platform's log: writes to standard error.
package kd.bos.logging;

public class Log {

    public void error(String message, Throwable e) {
        System.err.println(message);
        e.printStackTrace();
    }
}
