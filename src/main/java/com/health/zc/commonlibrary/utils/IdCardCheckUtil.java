package com.health.zc.commonlibrary.utils;

/** Checks a mainland 18-digit resident ID number by its last, check character. */
public class IdCardCheckUtil {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * True when idCard is 17 digits and a check character (a digit, or X for 10), and that character
     * is CHECK_CODES at (the sum of each digit times its weight) mod 11.
     */
    public static boolean check(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }
}
