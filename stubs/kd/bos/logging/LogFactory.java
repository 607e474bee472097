/* Stand-in for the business platform (kd.bos), which is not available here. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Hands the log on to java.util.logging, filling each "{}" with the next argument. */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String format, Object... args) {
                logger.info(() -> fill(format, args));
            }

            @Override
            public void warn(String format, Object... args) {
                logger.warning(() -> fill(format, args));
            }

            @Override
            public void error(String message, Throwable t) {
                logger.log(Level.SEVERE, message, t);
            }
        };
    }

    private static String fill(String format, Object... args) {
        StringBuilder text = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = format.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            text.append(format, from, at).append(arg);
            from = at + 2;
        }
        return text.append(format.substring(from)).toString();
    }
}
