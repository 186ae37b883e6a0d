/*
 * Each helper does one BigDecimal step, then rounds to scale places with HALF_EVEN when scale is 0
 * or more. A negative scale returns the exact result.
 */
package solutions.lunalabs.projectcosts.util;

import java.math.BigDecimal;

public class BigDecimalUtil {

    public static BigDecimal getDecimal(Double value, int scale) {
        // A null value becomes 0. valueOf uses the double's shortest string form, so 2.345 at
        // scale 2 rounds to 2.34, because HALF_EVEN rounds a tie to the even digit.
        BigDecimal decimal = BigDecimal.valueOf(value != null ? value : 0);
        if (scale >= 0) {
            decimal = decimal.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
        }
        return decimal;
    }

    public static BigDecimal multiply(BigDecimal decimal, BigDecimal desiredValue, int scale) {
        // For example 1.25 times 3 is 3.75, and at scale 1 this gives 3.8.
        decimal = decimal.multiply(desiredValue);
        if (scale >= 0) {
            decimal = decimal.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
        }
        return decimal;
    }

    public static BigDecimal subtract(BigDecimal decimal, BigDecimal desiredValue, int scale) {
        decimal = decimal.subtract(desiredValue);
        if (scale >= 0) {
            decimal = decimal.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
        }
        return decimal;
    }

    public static BigDecimal add(BigDecimal decimal, BigDecimal desiredValue, int scale) {
        decimal = decimal.add(desiredValue);
        if (scale >= 0) {
            decimal = decimal.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
        }
        return decimal;
    }
}
