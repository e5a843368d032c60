/*
 * Tells whether two dates fall on the same calendar day by formatting both as yyyy-MM-dd in the
 * default time zone and comparing the two strings.
 */
package com.zendatix.sichuan.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static boolean isSameDay(Date dA, Date dB) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        String dAString = format.format(dA);
        String dBString = format.format(dB);

        if (dAString.equals(dBString)) {
            return true;
        }

        return false;
    }

}
