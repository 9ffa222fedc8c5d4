/*
 * Formats timestamps with SimpleDateFormat patterns and labels recent ones relative to today in
 * German. formatRelativeDate asks getDayDifference for the calendar-day gap between now and the
 * timestamp. It returns a label for today, yesterday or two to five days back, and otherwise falls
 * back to formatMillis. Calendar.getInstance and SimpleDateFormat use the default time zone and
 * locale, so day boundaries and output follow the device settings. formatCurrentDate and
 * formatMillis catch exceptions and return null.
 */
package app.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 时间格式化工具类
 */
public class DateUtils {

    /**
     * 格式化日期为相对时间格式
     * 今天：Heute
     * 昨天：Gestern
     * 5天以内：Vor xx Tagen
     * 其他：按 pattern 格式化
     */
    public static String formatRelativeDate(long millis, String pattern) {
        Calendar todayCal = Calendar.getInstance();
        Calendar otherCal = Calendar.getInstance();
        try {
            otherCal.setTimeInMillis(millis);
            todayCal.setTime(new Date());

            // Positive when millis lies on an earlier calendar day: a timestamp from three days
            // ago gives 3 ("Vor 3 Tagen"), and one from tomorrow gives -1, which, like anything
            // over 5, goes to pattern formatting.
            int dayDif = getDayDifference(todayCal.getTimeInMillis(), otherCal.getTimeInMillis());
            if (dayDif == 0) return "Heute";
            if (dayDif > 0 && dayDif <= 5) {
                if (dayDif == 1) {
                    return "Gestern";
                } else {
                    return "Vor " + dayDif + " Tagen";
                }
            }
            String result;
            result = DateUtils.formatMillis(millis, pattern);
            if (!TextUtils.isEmpty(result)) return result;
        } catch (Exception e) {
        }
        // Reached when an exception was thrown above or the formatted result was null or empty;
        // formatting is tried once more and its result, possibly null, is returned.
        return DateUtils.formatMillis(millis, pattern);
    }

    /**
     * Formats the current moment; an invalid or null pattern prints the stack trace and leaves the
     * result null.
     */
    public static String formatCurrentDate(String pattern) {
        SimpleDateFormat formatter = null;
        String result = null;
        try {
            formatter = new SimpleDateFormat(pattern);
            GregorianCalendar localTime = new GregorianCalendar();
            result = formatter.format(localTime.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Date toDate(long millis) {
        return new Date(millis);
    }

    /**
     * 获取相差天数
     *
     * @param timeStart   时间戳1
     * @param timeEnd     时间戳2
     */
    public static int getDayDifference(long timeStart, long timeEnd) {
        // Returns day-of-year(timeStart) minus day-of-year(timeEnd), in the default time zone.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeStart);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(timeEnd);

        // 比较年份
        int yearMinus = date.get(Calendar.YEAR) - now.get(Calendar.YEAR);
        // 比较天数
        int dayMinus = date.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
        // Example: date is day 2 of the next year and now is day 364 of a 365-day year, giving 2 -
        // 364 + 365 = 3. The length of each year in between is added, one year at a time.
        while (yearMinus > 0) {
            // date是now年份之后, 注意跨年
            dayMinus += now.getActualMaximum(Calendar.DAY_OF_YEAR);
            // Moving now forward a year makes the next getActualMaximum read that year's length,
            // so each leap year in between adds 366.
            now.add(Calendar.YEAR, 1);
            yearMinus--;
        }
        // Mirror case: date on day 364 of a 365-day year and now on day 2 of the next year gives
        // 364 - 2 - 365 = -3.
        while (yearMinus < 0) {
            // date是now年份之前,
            dayMinus -= date.getActualMaximum(Calendar.DAY_OF_YEAR);
            date.add(Calendar.YEAR, 1);
            yearMinus++;
        }
        return dayMinus;
    }

    /**
     * 将毫秒转为date，并进行格式化
     */
    public static String formatMillis(long millis, String pattern) {

        SimpleDateFormat formatter = null;
        String result = null;
        try {
            formatter = new SimpleDateFormat(pattern);
            // DateFormat.format(Object) accepts a Number as epoch milliseconds, so the boxed long
            // is formatted as a date.
            result = formatter.format(millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 取得格式化日期
     */
    public static String formatDate(Date date, String pattern) {
        // The formatter is built outside the try, so a rejected pattern throws to the caller; only
        // a failure while formatting returns null.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        String result = null;
        try {
            result = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 判断日期是否为同一天
     */
    public static boolean isSameDay(Calendar date1, Calendar date2) {
        // Each field is read in its own Calendar's time zone, so two calendars in different zones
        // compare their local dates.
        return date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR)
                && date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH)
                && date1.get(Calendar.DAY_OF_MONTH) == date2.get(Calendar.DAY_OF_MONTH);
    }

}
