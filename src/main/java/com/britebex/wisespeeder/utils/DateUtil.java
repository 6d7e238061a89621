/*
 * Parses, formats and compares dates for display in the default locale and time zone, with Chinese
 * labels for relative times. Shared static SimpleDateFormat instances supply the fixed patterns.
 * The parse helpers return the current time rather than null for blank or bad input. The
 * relative-time helpers bucket the gap from System.currentTimeMillis into minutes, hours, days or
 * weeks before falling back to a plain date. The remaining methods compute calendar facts such as
 * days in a month, week and month membership, age and zodiac sign.
 */
package com.britebex.wisespeeder.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class DateUtil {

    private static final long ONE_MINUTE_TIME = 1000L * 60;
    private static final long ONE_Hour_TIME = 1000L * 60 * 60;
    private static final long ONE_DAY_TIME = 1000L * 60 * 60 * 24;

    /**
     * Single-character weekday names in Sunday-first order, so Calendar.DAY_OF_WEEK - 1 indexes
     * them.
     */
    public static final String[] weeks = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * yyyy-MM-dd, used both for parsing plain dates and for comparing dates at day level.
     */
    private static SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat mSimpleDateFormatMD = new SimpleDateFormat("MM-dd");
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    private static SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static SimpleDateFormat mSimpleDateFormatFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Never returns null: a blank string, or one that does not start with a yyyy-MM-dd date,
     * yields the current time.
     */
    public static Date parseDate(final String dateStr) {
        Date ret = null;
        if (StringUtils.isBlank(dateStr)) {
            ret = new Date();
        } else {
            try {
                ret = mSimpleDateFormat.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
                ret = new Date();
            }
        }

        return ret;
    }

    /**
     * Same fallback as parseDate, but the input must start with yyyy-MM-dd HH:mm:ss.
     */
    public static Date parseFullDate(final String dateStr) {
        Date ret = null;
        if (StringUtils.isBlank(dateStr)) {
            ret = new Date();
        } else {
            try {
                ret = mSimpleDateFormatFull.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
                ret = new Date();
            }
        }

        return ret;
    }

    public static String format(long datetime) {
        return sdf.format(new Date(datetime));
    }

    public static String format(Date date) {
        return sdf.format(date);
    }

    /**
     * An invalid or null pattern makes the SimpleDateFormat constructor throw, and the result then
     * falls back to yyyy.MM.dd HH:mm.
     */
    public static String format(long dateTime, String formatStr) {
        String formatDate = null;
        try {
            formatDate = new SimpleDateFormat(formatStr).format(new Date(
                    dateTime));
        } catch (Exception e) {
            formatDate = new SimpleDateFormat("yyyy.MM.dd HH:mm")
                    .format(new Date(dateTime));
        }
        return formatDate;
    }

    public static String getBetweenDays(long dateTime) {
        String formatDate = null;
        try {
            // 得到毫秒数
            long currtTime = System.currentTimeMillis();
            // Starts from now and clears hour, minute and second to get the start of today.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);// 控制时
            calendar.set(Calendar.MINUTE, 0);// 控制分
            calendar.set(Calendar.SECOND, 0);// 控制秒
            long todayTime = calendar.getTimeInMillis();
            // Anything between the start of today and now counts as today.
            if (dateTime > todayTime && dateTime < currtTime) {
                formatDate = "今天";
            } else {
                // Counts whole days from the timestamp to the start of today, truncated, so any
                // moment yesterday gives 0 and is labelled yesterday. Example: 30 hours before
                // midnight gives 1, the day before yesterday. Six or more days fall through to
                // MM-dd.
                long between_days = (todayTime - dateTime) / (1000 * 3600 * 24);
                switch ((int) between_days) {
                    case 0:
                        formatDate = "昨天";
                        break;
                    case 1:
                        formatDate = "前天";
                        break;
                    case 2:
                        formatDate = "三天前";
                        break;
                    case 3:
                        formatDate = "四天前";
                        break;
                    case 4:
                        formatDate = "五天前";
                        break;
                    case 5:
                        formatDate = "六天前";
                        break;
                    default:
                        formatDate = mSimpleDateFormatMD.format(new Date(dateTime));
                        break;
                }

            }

        } catch (Exception e) {
            // Any exception falls back to the full yyyy.MM.dd HH:mm form.
            formatDate = new SimpleDateFormat("yyyy.MM.dd HH:mm")
                    .format(new Date(dateTime));
        }
        return formatDate;
    }

    public static String getDisplayTime(String dateTime) {
        // Expects yyyy-MM-dd HH:mm:ss. Blank or unparsable input returns an empty string.
        String ret = "";
        if (StringUtils.isBlank(dateTime)) {
            ret = "";
        } else {
            try {
                Date date = mSimpleDateFormatFull.parse(dateTime);
                long nowTime = System.currentTimeMillis();
                int diffInMinute = (int) ((nowTime - date.getTime()) / (ONE_MINUTE_TIME));

                // Buckets: under 5 minutes reads as just now, under 60 gives minutes, under 24
                // hours gives hours, and under 30 days gives days. For example, 150 minutes
                // becomes 2 hours.
                if (diffInMinute < 5) {
                    ret = "刚刚";
                } else if (diffInMinute < 60) {
                    ret = diffInMinute + "分钟前";
                } else {
                    int diffInHour = diffInMinute / 60;
                    if (diffInHour < 24) {
                        ret = diffInHour + "小时前";
                    } else {
                        int diffInDay = diffInHour / 24;
                        if (diffInDay < 30) {
                            ret = diffInDay + "天前";
                        } else {
                            // Past 30 days it shows the first 10 characters of the input, its
                            // yyyy-MM-dd part.
                            ret = StringUtils.substring(dateTime, 0, 10);
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
                ret = "";
            }
        }

        return ret;
    }

    /**
     * Uses the same minute and hour buckets as getDisplayTime, but the day count stops at 7 and
     * gives way to week labels.
     */
    public static String getDisplayTimeForDynamic(String dateTime) {
        String ret = "";
        if (StringUtils.isBlank(dateTime)) {
            ret = "";
        } else {
            try {
                Date date = mSimpleDateFormatFull.parse(dateTime);
                long nowTime = System.currentTimeMillis();
                int diffInMinute = (int) ((nowTime - date.getTime()) / (ONE_MINUTE_TIME));

                if (diffInMinute < 5) {
                    ret = "刚刚";
                } else if (diffInMinute < 60) {
                    ret = diffInMinute + "分钟前";
                } else {
                    int diffInHour = diffInMinute / 60;
                    if (diffInHour < 24) {
                        ret = diffInHour + "小时前";
                    } else {
                        int diffInDay = diffInHour / 24;
                        // Days 1-6 show as a count, 7-13 as one week, 14-20 as two weeks and 21-27
                        // as three weeks.
                        if (diffInDay < 7) {
                            ret = diffInDay + "天前";
                        } else if (diffInDay < 14) {
                            ret = "一周前";
                        } else if (diffInDay < 21) {
                            ret = "两周前";
                        } else if (diffInDay < 28) {
                            ret = "三周前";
                        } else {
                            // From 28 days on, the year is left out when the date falls in the
                            // current calendar year.
                            if(isSameYear(date.getTime(), System.currentTimeMillis())){
                                ret = mSimpleDateFormatMD.format(date);
                            } else{
                                ret = mSimpleDateFormat.format(date);
                            }
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
                ret = "";
            }
        }
        return ret;
    }

    public static boolean isSameYear(final long leftTime, final long rightTime) {
        // Compares calendar years in the default time zone, reusing one Calendar for both
        // instants.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(leftTime);
        int leftYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(rightTime);
        int rightYear = calendar.get(Calendar.YEAR);
        return leftYear == rightYear;
    }

    public static boolean isSameDay(final long leftTime, final long rightTime) {
        // Compares yyyy-MM-dd strings, so two instants match when they fall on the same local
        // date. DateFormat.format accepts the raw long on the right side as a Number.
        return StringUtils.equals(mSimpleDateFormat.format(new Date(leftTime)), mSimpleDateFormat.format(rightTime));
    }

    public static boolean isSameCurrentDay(final long time) {
        return isSameDay(time, System.currentTimeMillis());
    }

    /**
     * 比较的两个时间是否在同一周
     *
     * @param leftTime  比较的起始时间
     * @param rightTime 要查找的时间点
     * @return
     */
    public static boolean isSameWeek(final long leftTime, final long rightTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(leftTime);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        long endTime = 0;
        long startTime = 0;
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            endTime = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_WEEK, -7);
            startTime = calendar.getTimeInMillis();
        } else {
            // 2 is Calendar.MONDAY. Adding 6 reaches the Sunday that ends the week, and
            // subtracting 7 reaches the Sunday before it.
            calendar.set(Calendar.DAY_OF_WEEK, 2);
            calendar.add(Calendar.DAY_OF_WEEK, 6);
            endTime = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_WEEK, -7);
            startTime = calendar.getTimeInMillis();
        }

        return leftTime > startTime && leftTime <= endTime && rightTime > startTime && rightTime <= endTime;
    }

    /**
     * Months are compared as raw Calendar values, so their 0-based numbering does not matter.
     */
    public static boolean isSameYearAndMonth(final long leftTime, final long rightTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(leftTime);
        int leftYear = calendar.get(Calendar.YEAR);
        int leftMonth = calendar.get(Calendar.MONTH);
        calendar.setTimeInMillis(rightTime);
        int rightYear = calendar.get(Calendar.YEAR);
        int rightMonth = calendar.get(Calendar.MONTH);
        return leftYear == rightYear && leftMonth == rightMonth;
    }

    /**
     * 返回完整日期 如2013-12-22
     *
     * @return
     */
    public static String format(int year, int monthOfYear, int dayOfMonth) {
        // Zero-pads month and day below 10 and uses the month exactly as given, with no +1. For
        // example, format(2013, 3, 5) gives 2013-03-05.
        return String.format("%s-%s-%s", year, monthOfYear < 10 ? "0"
                + monthOfYear : monthOfYear, dayOfMonth < 10 ? "0"
                + dayOfMonth : dayOfMonth);
    }

    /**
     * 格式化时间的-小时，分钟
     *
     * @return
     */
    public static String formatTime(int temp) {
        // Pads single digits: 7 becomes 07, and 12 stays 12.
        return temp < 10 ? "0" + temp : "" + temp;
    }

    /**
     * 通过月份以及年份 判断天数
     *
     * @param year
     * @param month
     * @return
     */
    public static int getMaxDayByMonth(int year, int month) {
        // Month is 1-based, and any value outside 1-12 matches no case and returns 0.
        int max_day = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                max_day = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                max_day = 30;
                break;
            case 2:
                // Gregorian leap rule: year 400 gives 29, year 100 gives 28 and year 8 gives 29.
                max_day = (year % 4 == 0 && year % 100 != 0)
                        || year % 400 == 0 ? 29 : 28;
                break;
        }

        return max_day;
    }

    public static int computeAge(String dateTime) {
        int ret = 0;
        // parseDate returns now for blank or bad input, so those inputs give an age of 0.
        Date d = parseDate(dateTime);
        long diffTime = System.currentTimeMillis() - d.getTime();
        // Counts whole 365-day periods, truncated and ignoring leap days.
        ret = (int) (diffTime / (365 * 24 * 60 * 60 * 1000l));
        return ret;
    }

    /*
     * 根据生日获得星座
     */

    public static String getConstellation(String dateTime) {
        // Reads the month from characters 5-6 and the day from 8-9, so the input must be laid out
        // as yyyy-MM-dd. A shorter string throws StringIndexOutOfBoundsException, and non-digits
        // throw NumberFormatException.
        Integer month = Integer.valueOf(dateTime.substring(5, 7));
        Integer day = Integer.valueOf(dateTime.substring(8, 10));
        // Thirteen two-character names, with the same sign first and last so late-December dates
        // map to the final pair.
        String retStr = "魔羯水瓶双鱼白羊金牛双子巨蟹狮子处女天秤天蝎射手魔羯";
        // One cutoff day per month: dates before it belong to the previous sign.
        Integer[] starArrDay = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22,
                22}; //两个星座分割日
        // The index is month*2, minus 2 before the cutoff. Example: 01-10 gives 0 (the first
        // pair), 01-25 gives 2, and 12-25 gives 24 (the last pair).
        Integer monIndex = month * 2 - (day < starArrDay[month - 1] ? 2 : 0);
        return (retStr.substring(monIndex, monIndex + 2));
    }

    /**
     * 获得当前月份的天数
     *
     * @return
     */
    public static int getCurrentMonthDay() {
        Calendar a = Calendar.getInstance();
        a.set(Calendar.DATE, 1);// 把日期设置为当月第一天
        // roll changes only the date field, so it wraps to this month's last day instead of moving
        // into the previous month as add would.
        a.roll(Calendar.DATE, -1);// 日期回滚一天，也就是最后一天
        int maxDate = a.get(Calendar.DATE);
        return maxDate;
    }

    /**
     * 获得今天是几号
     *
     * @return
     */
    public static int getCurrentDay() {
        Calendar a = Calendar.getInstance();
        int day = a.get(Calendar.DATE);
        return day;
    }

    /**
     * 获得几天前的日期 (n为负,几天前,n为正,几天后)
     *
     * @return
     */
    public static String getDay(int n) {
        Calendar aCalendar = Calendar.getInstance();
        // add carries across month and year boundaries, and the result is formatted as yyyy-MM-dd.
        aCalendar.add(Calendar.DAY_OF_YEAR, n);
        String day = mSimpleDateFormat.format(aCalendar.getTime());
        return day;
    }

    /**
     * 获得上个月最后一天
     *
     * @return
     */
    public static String getLastMonthLastDay() {
        Calendar cale = Calendar.getInstance();
        // 设置为0号,即上个月最后一天
        cale.set(Calendar.DAY_OF_MONTH, 0);
        // The lenient Calendar normalises day 0 to the previous month's last day when getTime is
        // called.
        String lastDay = mSimpleDateFormat.format(cale.getTime());
        return lastDay;
    }

    /**
     * 获得当前月份
     *
     * @return
     */
    public static int getCurrentMonth() {// 1-12
        Calendar a = Calendar.getInstance();
        // Calendar.MONTH is 0-based, hence the +1.
        int month = a.get(Calendar.MONTH) + 1;
        return month;
    }

    public static String formatDate(long time) {
        // Passes the long straight to DateFormat.format, which treats a Number as epoch
        // milliseconds, using the yyyy-MM-dd HH:mm pattern.
        return sdf1.format(time);
    }
}
