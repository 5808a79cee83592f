/*
 * Static helpers that turn birth dates, timestamps, byte sizes, counts and durations into display
 * strings or numbers, plus three wrappers around the soft keyboard. The two age methods join year,
 * month and day into "y-m-d" text, parse it through parseDate and pass the Date to a private
 * calculator, catching any failure so the caller gets 0. The count helpers all end in formatCount,
 * and formatMillisAsDuration hands its work to formatSecondsMmSs. The only shared state is a
 * locale captured when the class loads and the ten-thousand divisor used by formatCount.
 */
package com.melnodex.child.story.data.parser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melnodex.base.utils.StringUtils;
import lib.base.common.time.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FormatUtils {

    public static String TAG;

    /**
     * Divisor for the 万 unit; formatCount divides by it twice for the 亿 unit.
     */
    private static int TEN_THOUSAND = 10000;

    /**
     * Read once at class load, so formatCount keeps the old locale after a runtime locale change,
     * while formatFileSize and formatMillisMinSec read Locale.getDefault() on every call.
     */
    private static Locale locale = Locale.getDefault();

    /**
     * Any parse or calculation exception is printed and leaves age at 0, and Math.max turns a
     * negative result into 0, so callers never see a negative age.
     */
    public static int getAgeInYears(String year, String month, String day) {
        int age = 0;
        try {
            age = calculateAge(parseDate(year + "-" + month + "-" + day));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Math.max(0, age);
    }

    /**
     * Same flow as getAgeInYears but with the fractional calculator, so part-years show up;
     * failures and negative results also come back as 0.
     */
    public static float getAgeInYearsDecimal(String year, String month, String day) {
        float age = 0;
        try {
            age = calculateAgeDecimal(parseDate(year + "-" + month + "-" + day));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Math.max(0, age);
    }

    /**
     * 文件大小按B，K，M，G格式化
     *
     * @param size 文件byte值
     * @return 格式化后的字符串
     */
    public static String formatFileSize(int size) {
        // Thresholds are powers of 1024: 500 gives "500B" with no space or decimals, and 1536
        // gives "1.50 K".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2f K", size * 1.0 / 1024);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2f M", size * 1.0 / 1024 / 1024);
        } else {
            return String.format(Locale.getDefault(), "%.2f G", size * 1.0 / 1024 / 1024 / 1024);
        }
    }


    /**
     * 获取format格式的格式化后日期字符串
     *
     * @param format format format文法：
     *               y 年 M 月 d 日 h 时 H 时(24) m 分 s 秒 S 毫秒
     *               z 时区（如 GMT+8:00）
     *               E 星期
     *               D 一年的第几天
     *               F 一月中的第几个星期几 如第二个星期五
     *               w 一年的第几个星期
     *               W 一月中的第几周
     *               a 上午/下午标记符
     *               k 时 (0-23) K 时(AM/PM) (1-12)
     *               L 月份 (数字)
     *               造型格式，最后间隔符号为.，代码时为'.', 即为 dateFormat.format("yyyy.M.d");
     * @param millis millis毫秒数
     * @return String 格式化字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(String format, long millis) {
        Date date = new Date(millis);
        // A new formatter is built on each call, so calls do not share formatter state.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        // The zone is fixed to Asia/Shanghai rather than the device zone, so the same millis give
        // the same text on every device.
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return dateFormat.format(date);
    }


    private static int calculateAge(Date birthDay) throws Exception {
        Calendar cal = Calendar.getInstance();
        if (cal.before(birthDay)) {
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
        } else {
            int yearNow = cal.get(Calendar.YEAR);
            int monthNow = cal.get(Calendar.MONTH);
            int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
            cal.setTime(birthDay);
            int yearBirth = cal.get(Calendar.YEAR);
            int monthBirth = cal.get(Calendar.MONTH);
            int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
            // Starts from the year difference and takes one off if this year's birthday hasn't
            // come yet: with a difference of 8, a birth month of 5 and a current month of 3, the
            // result is 7; in the same month the day decides.
            int age = yearNow - yearBirth;
            if (monthNow <= monthBirth) {
                if (monthNow == monthBirth) {
                    if (dayOfMonthNow < dayOfMonthBirth)
                        age--;
                } else {
                    age--;
                }
            }
            return age;
        }
    }
    
    private static float calculateAgeDecimal(Date birthDay) throws Exception {
        Calendar cal = Calendar.getInstance();
        if (cal.before(birthDay)) {
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
        } else {
            int yearNow = cal.get(Calendar.YEAR);
            int monthNow = cal.get(Calendar.MONTH);
            int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
            cal.setTime(birthDay);
            int yearBirth = cal.get(Calendar.YEAR);
            int monthBirth = cal.get(Calendar.MONTH);
            int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
            // Months count as 1/12 year and days as 1/360 year; a year difference of 5, month
            // difference of -2 and day difference of 15 gives 5 - 0.1667 + 0.0417 = 4.875.
            return yearNow - yearBirth + (monthNow - monthBirth ) * 1.0f/12 + (dayOfMonthNow - dayOfMonthBirth) * 1.0f / 30 /12;
        }
    }


    public static Date parseDate(String format) throws ParseException {
        // The parameter holds the date text, not a pattern; the formatter is lenient by default,
        // so a month of 13 rolls into the next year.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.parse(format);// 字符串格式转日期格式
    }

    /**
     * 日期转中文格式: < 1小时 => 刚刚 今天 => 今天17:22 今年 => 05-18 更早 => 2015-09-25
     *
     * @param dateString dateStr
     */
    public static String formatRelativeDate(String dateString) {
        if (StringUtils.isEmpty(dateString)) {
            return "";
        }

        DateTime sendDate = new DateTime(dateString);
        // The send time plus one hour; if that is still after now, the item counts as just sent,
        // and so does any send time in the future.
        Date hour = new DateTime(dateString).plusSeconds(3600);
        DateTime today = new DateTime();

        if (hour.after(today)) {
            return "刚刚";
        }

        // Compares date strings only, so any time on the same calendar day matches.
        if (today.toDateString().equals(sendDate.toDateString())) {
            return "今天" + sendDate.format("HH:mm");
        }

        return sendDate.isThisYear() ? sendDate.format("MM-dd") : sendDate.toDateString();
    }

    /**
     * 转换 millis => "yyyy-MM-dd kk:mm:ss", 示例: 2015-12-25 17:28:44
     */
    public static String formatDateTime(long millis) {
        return DateFormat.format("yyyy-MM-dd kk:mm:ss", millis).toString();
    }

    public static void toggleKeyboard(FragmentActivity activity, View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard if it is hidden; if it is showing, hides it unless it was forced
        // open. The view argument is not used.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showKeyboard(FragmentActivity activity, View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Flag 0 makes this an explicit show request for v, which normally needs to hold focus.
        imm.showSoftInput(v, 0);
    }

    public static void hideKeyboard(Activity activity, View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses v's window token, so v must be attached to a window; HIDE_NOT_ALWAYS leaves a
        // keyboard that was forced open on screen.
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static String formatCount(long count) {
        // 123456789 gives "1.2亿" and 15000 gives "1.5万"; exactly 100000000 falls to the 万 branch
        // as "10000.0万", and exactly 10000 prints as "10000".
        if (count > 100000000) {
            return String.format(locale, "%.1f亿", count * 1.0 / TEN_THOUSAND / TEN_THOUSAND);
        } else if (count > 10000) {
            return String.format(locale, "%.1f万", count * 1.0 / TEN_THOUSAND);
        }
        return String.valueOf(count);
    }

    public static String formatCountOr(long count, String defText, int minVal) {
        // With minVal 10, a count of 5 returns defText and a count of 12 returns "12".
        if (count < minVal) {
            //低于minVal，返回defText文本
            return defText;
        } else {
            return formatCount(count);
        }
    }

    public static String formatCountMin100(long count) {
        if (count < 100) {
            //低于100，返回"少于100"
            return "少于100";
        } else {
            return formatCount(count);
        }
    }

    public static String formatDuration(long duration) {
        // Takes seconds and does not cap minutes at 59: 125 gives "02:05" and 6000 gives "100:00".
        int min = (int) (duration / 60);
        String minStr = min < 10 ? ("0" + min) : ("" + min);
        int sec = (int) (duration % 60);
        String secStr = sec < 10 ? ("0" + sec) : ("" + sec);

        return minStr + ":" + secStr;
    }


    /**
     * duration milliseconds
     */
    public static String formatMillisMinSec(int duration) {
        // 125500 ms gives 125 s, so the clock reads "02:05"; minutes come from the full duration
        // and are not wrapped at 60.
        int seconds = duration / 1000;//计算总秒数
        seconds = seconds % 60;//秒数
        int minutes = duration / (60 * 1000);//分钟数
        return String.format(Locale.getDefault(),"%02d:%02d", minutes, seconds);
    }


    /**
     * duration seconds
     */
    public static String formatSecondsMmSs(int duration) {
        StringBuffer sb = new StringBuffer();
        // Pads minutes and seconds to two digits, so 65 becomes "01:05"; for the same input the
        // result matches formatDuration.
        sb.append(duration / 60 < 10 ? "0" : "").append(duration / 60).append(":");
        sb.append(duration % 60 >= 10 ? "" : "0").append(duration % 60);
        return sb.toString();
    }

    /**
     * duration millis
     */
    public static String formatMillisAsDuration(long duration) {
        // The int cast applies to duration before the division, so 90000 ms becomes 90 s and then
        // "01:30".
        return formatSecondsMmSs((int) duration / 1000);
    }
}
