package com.eltatix.szapp.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.eltatix.szapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Text checks and the date, bank and logistics texts the screens show. Times are epoch
 * milliseconds, as the backend sends them.
 */
public class StringUtils {

    private static final String FULL_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Bank code, display name and logo; the codes are the upper-case logo names. */
    private static final Object[][] BANKS = {
            {"CMB", "招商银行", R.drawable.cmb},
            {"ICBC", "中国工商银行", R.drawable.icbc},
            {"CCB", "中国建设银行", R.drawable.ccb},
            {"SPDB", "上海浦东发展银行", R.drawable.spdb},
            {"ABC", "中国农业银行", R.drawable.abc},
            {"SDB", "深圳发展银行", R.drawable.sdb},
            {"CIB", "兴业银行", R.drawable.cib},
            {"PAB", "平安银行", R.drawable.pab},
            {"COMM", "交通银行", R.drawable.comm},
            {"CITIC", "中信银行", R.drawable.citic},
            {"CEB", "中国光大银行", R.drawable.ceb},
            {"GDB", "广东发展银行", R.drawable.gdb},
            {"BOB", "北京银行", R.drawable.bob},
            {"BOC", "中国银行", R.drawable.boc},
    };

    /** Logistics company code and name. */
    private static final String[][] LOGISTICS = {
            {"SF", "顺丰速运"}, {"EMS", "EMS"}, {"STO", "申通快递"}, {"YTO", "圆通速递"},
            {"ZTO", "中通快递"}, {"YD", "韵达快递"}, {"HTKY", "百世汇通"}, {"TTKDEX", "天天快递"},
            {"ZJS", "宅急送"}, {"DBL", "德邦物流"}, {"YZPY", "中国邮政"}, {"JD", "京东物流"},
    };

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }

    /** True for null, "" and text of white space only. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** True for null and "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** A millisecond time as "yyyy-MM-dd HH:mm:ss"; null gives "". */
    public static String toDate(Long millis) {
        if (millis == null) {
            return "";
        }
        return format(FULL_PATTERN).format(new Date(millis));
    }

    /** Parses "yyyy-MM-dd HH:mm:ss"; null when the text is not such a time. */
    public static Date toDate(String sdate) {
        if (isBlank(sdate)) {
            return null;
        }
        try {
            return format(FULL_PATTERN).parse(sdate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * How long ago a "yyyy-MM-dd HH:mm:ss" time was: 刚刚, n分钟前, n小时前, 昨天, 前天, n天前 (up to
     * 10 days), else the date.
     */
    public static String friendly_time(String sdate) {
        Date time = toDate(sdate);
        if (time == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        long diff = now - time.getTime();
        if (isSameDayOfMillis(now, time.getTime())) {
            if (diff < 60 * 1000L) {
                return "刚刚";
            }
            if (diff < 3600 * 1000L) {
                return (diff / 60000) + "分钟前";
            }
            return (diff / 3600000) + "小时前";
        }
        int days = daysBetween(time.getTime(), now);
        if (days == 1) {
            return "昨天";
        }
        if (days == 2) {
            return "前天";
        }
        if (days > 2 && days <= 10) {
            return days + "天前";
        }
        return format("yyyy-MM-dd").format(time);
    }

    private static int daysBetween(long earlier, long later) {
        Calendar a = startOfDay(earlier);
        Calendar b = startOfDay(later);
        return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / (24 * 3600 * 1000.0));
    }

    private static Calendar startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** True when both times fall on the same calendar day. */
    public static boolean isSameDayOfMillis(long ms1, long ms2) {
        return startOfDay(ms1).getTimeInMillis() == startOfDay(ms2).getTimeInMillis();
    }

    /** "yyyy-MM-dd HH:mm". */
    public static String formatDateToYmd(long millis) {
        return format("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    /** "MM-dd". */
    public static String formatDateToMD(long millis) {
        return format("MM-dd").format(new Date(millis));
    }

    /** "MM月dd日 HH时". */
    public static String toMdhDate(long millis) {
        return format("MM月dd日 HH时").format(new Date(millis));
    }

    /** "yyyy-MM-dd"; null gives "". */
    public static String toYMDDate(Long millis) {
        if (millis == null) {
            return "";
        }
        return format("yyyy-MM-dd").format(new Date(millis));
    }

    /** "min-max", or the one value when both ends are equal. */
    public static String getIntervalString(String min, String max) {
        if (min == null || min.equals(max)) {
            return max;
        }
        if (max == null) {
            return min;
        }
        return min + "-" + max;
    }

    /** The number in the text, or null when there is none. */
    public static Integer stringToInt(String str) {
        if (isBlank(str)) {
            return null;
        }
        try {
            return Integer.valueOf(str.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Full-width characters to half-width (so mixed text wraps evenly in a TextView). */
    public static String toDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 0xFEE0);
            }
        }
        return new String(c);
    }

    /** The logo of a bank code, 0 for an unknown code. */
    public static int getbankImage(String bankCode) {
        for (Object[] bank : BANKS) {
            if (bank[0].equals(bankCode)) {
                return (Integer) bank[2];
            }
        }
        return 0;
    }

    /** The name of a bank code, "" for an unknown code. */
    public static String getbankNameString(String bankCode) {
        for (Object[] bank : BANKS) {
            if (bank[0].equals(bankCode)) {
                return (String) bank[1];
            }
        }
        return "";
    }

    /** The code of a bank name, "" for an unknown name. */
    public static String getbankCode(String bankName) {
        for (Object[] bank : BANKS) {
            if (bank[1].equals(bankName)) {
                return (String) bank[0];
            }
        }
        return "";
    }

    /** An identity number with all but its first 3 and last 4 characters hidden. */
    public static String getHiddenIdentityNo(String identityNo) {
        if (identityNo == null || identityNo.length() <= 7) {
            return identityNo;
        }
        StringBuilder sb = new StringBuilder(identityNo.substring(0, 3));
        for (int i = 3; i < identityNo.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(identityNo.substring(identityNo.length() - 4)).toString();
    }

    /** The company name of a logistics code; the code itself when unknown. */
    public static String getLogisticsName(String logisticsCode) {
        for (String[] company : LOGISTICS) {
            if (company[0].equalsIgnoreCase(logisticsCode)) {
                return company[1];
            }
        }
        return logisticsCode;
    }

    /** Shows text in the view with every occurrence of keyword in the colour colorRes. */
    public static void highlightText(TextView textView, String keyword, String text, int colorRes) {
        if (text == null) {
            text = "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (!isEmpty(keyword)) {
            int color = textView.getContext().getResources().getColor(colorRes);
            int from = text.indexOf(keyword);
            while (from >= 0) {
                builder.setSpan(new ForegroundColorSpan(color), from, from + keyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = text.indexOf(keyword, from + keyword.length());
            }
        }
        textView.setText(builder);
    }
}
