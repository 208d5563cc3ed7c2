/*
 * Converts between epoch milliseconds and date strings with SimpleDateFormat, and shifts or
 * inspects dates with Calendar, all in the device's default time zone. Each method builds its own
 * formatter on every call and works independently of the others.
 */
package cn.mellator.user.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    /**
     * 在给定日期上加上指定天数，返回yyyyMMdd格式的日期；解析失败时返回原字符串
     *
     * @param formatDate
     * @param format
     * @param day
     * @return
     */
    public static String getAppointDate(String formatDate, String format, int day) {
        Calendar c = Calendar.getInstance();
        Date date = null;
        try {
            date = new SimpleDateFormat(format).parse(formatDate);
            c.setTime(date);
            int day1 = c.get(Calendar.DATE);
            // Setting DATE past the month's length relies on the lenient Calendar rolling over, so
            // day 30 plus 3 lands on day 2 or 3 of the next month. A negative day moves backwards.
            c.set(Calendar.DATE, day1 + day);
            String dayBegin = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
            return dayBegin;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formatDate;
    }

    /**
     * 时间戳转为 yyyyMMdd格式的日期
     *
     * @param currentTime
     * @return
     */
    public static String getDateTimeFromDay(long currentTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

        Date date = new Date(currentTime);
        String dateStrN = formatter.format(date);
        return dateStrN;
    }

    /**
     * 格式化日期
     *
     * @param currentTime
     * @param format
     * @return
     */
    public static String getFormatDate(long currentTime, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date date = new Date(currentTime);
        String dateStrN = formatter.format(date);
        return dateStrN;
    }

    /**
     * 返回给定时间戳是周几，周日为7
     *
     * @param timestamp
     * @return
     */
    public static String getWeekDay(long timestamp) {
        String datastring = null;
        Date input = new Date(timestamp);
        Calendar c = Calendar.getInstance();
        c.setTime(input);
        int i = c.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 1 gives Monday=1; for
        // example, Monday's 2 becomes "1". Sunday is mapped separately.
        if (i == 1) {
            datastring = "7";
        } else {
            datastring = (i - 1) + "";
        }
        return datastring;
    }

    /**
     * 时间字符串转化为毫秒时间戳
     *
     * @param dates
     * @return
     */
    public static Long timeStrToSecond(String dates) {
        try {
            // The pattern puts year, month, day and hour digits together with no separator before
            // ":mm:ss". Any parse failure or null input gives -1.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHH:mm:ss");

            Date date = simpleDateFormat.parse(dates);
            long ts = date.getTime();
            return ts;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1L;
    }

}
