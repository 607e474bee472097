/* Stand-in for the business platform (kd.bos), which is not available here. */
package kd.bos.logging;

public interface Log {

    void info(String format, Object... args);

    void warn(String format, Object... args);

    void error(String message, Throwable t);
}
