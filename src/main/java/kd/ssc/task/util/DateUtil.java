package kd.ssc.task.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {

    private DateUtil() {
    }

    /**
     * The date written out and read back: with onlyDay the same day at 00:00:00, else kept to the second.
     */
    public static Date getCurDateForm(Date date, boolean onlyDay) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(onlyDay ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss");
        return format.parse(format.format(date));
    }
}
