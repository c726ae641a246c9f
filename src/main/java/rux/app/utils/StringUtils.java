/*
 * Small string helpers: tidying comma-separated text, capitalising a word, and formatting a
 * distance in kilometres with a localised unit.
 */
package rux.app.utils;

import java.util.Locale;

import rux.bom.MLHelper;

public class StringUtils {

    /**
     * Tidies comma spacing: "a ,b,, c" becomes "a, b,  c" after the first replacement and "a, b,
     * c" after the double-space pass.
     */
    public static String cleanString(String line) {
        return line.trim()
                .replaceAll("[ ]?,[ ]?[,]?", ", ")
                .replaceAll("^,[ ]?", "")
                .replaceAll("  ", " ");
    }

    /**
     * Needs at least one character; an empty string fails at charAt(0).
     */
    public static String capitalize(String inStr) {
        return String.valueOf(Character.toUpperCase(inStr.charAt(0))) + inStr.substring(1).toLowerCase(Locale.getDefault());
    }

    /**
     * 1500 m gives "1.50" followed by the "km" text from MLHelper, and zero gives an empty string;
     * format follows the default locale, so the decimal separator can be a comma.
     */
    public static String getVerboseDistance(long distanceInMeters) {
        if (distanceInMeters == 0) {
            return "";
        }
        return String.format("%.2f", distanceInMeters / 1000.0) + MLHelper.get("km");
    }
}
