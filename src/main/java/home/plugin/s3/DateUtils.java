/*
 * Computes dates a whole number of years after the current moment, using the default time zone and
 * calendar.
 */
package home.plugin.s3;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * 默认加3年
     */
    public static Date getDateDefaultByPeriod() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 3);
        return calendar.getTime();
    }

    /**
     * 制定过期时间
     *
     * @param years 过期时间段 以'年'为单位
     */
    public static Date getDateByPeriod(int years) {
        Calendar calendar = Calendar.getInstance();
        // A zero argument yields the current moment, and a negative one yields a past date.
        calendar.add(Calendar.YEAR, years);
        return calendar.getTime();
    }
}
