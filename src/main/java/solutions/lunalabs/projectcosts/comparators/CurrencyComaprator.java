/*
 * Orders currencies by ISO code with nulls last, so EUR comes before USD and both come before
 * null; two nulls compare equal.
 */
package solutions.lunalabs.projectcosts.comparators;

import java.util.Comparator;
import java.util.Currency;

public class CurrencyComaprator implements Comparator<Currency> {
    @Override
    public int compare(Currency c1, Currency c2) {
        // A null first argument sorts after any currency, so compare(null, EUR) returns 1.
        if(c1 == null) {
            if(c2 != null) {
                return 1;
            }else {
                return 0;
            }
        }
        if(c2 != null) {
            return c1.getCurrencyCode().compareTo(c2.getCurrencyCode());
        }else {
            return -1;
        }
    }
}
