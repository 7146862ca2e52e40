package com.mitezo.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The resident identity card number (GB 11643): 17 digits, the 7th to 14th being the birth date
 * yyyyMMdd, then a check character.
 */
public class Identity {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** Check character for each remainder of the weighted sum by 11. */
    private static final String CHECK_CODES = "10X98765432";

    /**
     * Whether the number is well formed: 18 characters, a real birth date and the right check
     * character ("x" counts as "X").
     */
    public static boolean checkIDCard(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dxX]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            format.parse(idCard.substring(6, 14));
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(idCard.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }
}
