/*
 * Each double goes through Double.toString before BigDecimal, so its shortest decimal text is
 * added or subtracted, not its binary value, and the result is rounded back once.
 */
package com.health.zc.commonlibrary.utils;

import java.math.BigDecimal;

/** Exact decimal arithmetic on doubles, so that 0.1 + 0.2 gives 0.3. */
public class Arith {

    public static double add(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double sub(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
    }
}
