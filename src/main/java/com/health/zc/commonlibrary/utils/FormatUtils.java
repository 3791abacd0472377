package com.health.zc.commonlibrary.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Display formats for the server's values: empty fallbacks, money, masked numbers, ID cards. */
public class FormatUtils {
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /** the text, or "" when it is null */
    public static String checkEmpty(String str) {
        return checkEmpty(str, "");
    }

    /** the value as text (a number as written), or "" when it is null */
    public static String checkEmpty(Object obj) {
        return checkEmpty(obj, "");
    }

    /** the text, or the default when it is null or "" */
    public static String checkEmpty(String str, String def) {
        return StringUtils.isEmpty(str) ? def : str;
    }

    /** the value as text, or the default when it is null or "" */
    public static String checkEmpty(Object obj, String def) {
        return checkEmpty(obj == null ? null : String.valueOf(obj), def);
    }

    /** an amount in yuan with the ¥ sign and two decimals, e.g. 1234.5 gives "¥1,234.50" */
    public static String money_CN(double money) {
        return "¥" + new DecimalFormat("#,##0.00").format(money);
    }

    /** the code left-padded with zeros to num characters, e.g. ("5", 2) gives "05" */
    public static String autoGenericCode(String code, int num) {
        StringBuilder builder = new StringBuilder(checkEmpty(code));
        while (builder.length() < num) {
            builder.insert(0, '0');
        }
        return builder.toString();
    }

    /** a phone number with its middle four digits masked: "138****5678" */
    public static String mobileEncrypt(String mobile) {
        return mask(mobile, 3, 4);
    }

    /** an ID number with all but its first and last four characters masked */
    public static String idEncrypt(String id) {
        return mask(id, 4, 4);
    }

    private static String mask(String str, int head, int tail) {
        if (str == null || str.length() <= head + tail) return checkEmpty(str);
        StringBuilder builder = new StringBuilder(str.substring(0, head));
        for (int i = head; i < str.length() - tail; i++) {
            builder.append('*');
        }
        return builder.append(str.substring(str.length() - tail)).toString();
    }

    /**
     * true for a resident ID number: 15 digits, or 17 digits and a check character (digit or X)
     * that matches the weighted sum, both with a real birth date
     */
    public static boolean isIdCard(String id) {
        if (id == null || !id.matches("\\d{15}|\\d{17}[\\dXx]")) return false;
        if (extractYearMonthDayOfIdCard(id).isEmpty()) return false;
        if (id.length() == 15) return true;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** 1 (man) when the sequence digit is odd, 2 (woman) when even, 0 for no ID number */
    public static int getGenderByIdCard(String id) {
        if (id == null || (id.length() != 15 && id.length() != 18)) return 0;
        char c = id.charAt(id.length() == 18 ? 16 : 14);
        if (!Character.isDigit(c)) return 0;
        return (c - '0') % 2 == 1 ? 1 : 2;
    }

    /** the birth date in an ID number as "yyyy-MM-dd", or "" when it holds none */
    public static String extractYearMonthDayOfIdCard(String id) {
        String birth;
        if (id != null && id.length() == 18) {
            birth = id.substring(6, 14);
        } else if (id != null && id.length() == 15) {
            birth = "19" + id.substring(6, 12);
        } else {
            return "";
        }
        SimpleDateFormat in = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        in.setLenient(false);
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(in.parse(birth));
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * the text cut to a width of length, a Chinese (non-ASCII) character counting two and any
     * other one, with "..." after a cut text; "" for null
     */
    public static String subStringCN(String str, int length) {
        if (str == null) return "";
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            width += str.charAt(i) > 127 ? 2 : 1;
            if (width > length) return str.substring(0, i) + "...";
        }
        return str;
    }
}
