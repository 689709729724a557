/*
 * Lenient parsers that turn strings into double, float, int or color values and return a default
 * instead of throwing. Each one-argument form delegates to its OrDefault version with 0. Failures,
 * including null input, are printed, except color failures, which fall back without output.
 */
package com.evsavel.toolkit.lib.helper;

import android.graphics.Color;

import java.util.regex.Pattern;

public class StringToNumHelper {
    public static double parseDouble(String str) {
        return parseDoubleOrDefault(str, 0);
    }

    public static double parseDoubleOrDefault(String str, double defaultValue) {
        double result = defaultValue;
        try {
            result = Double.parseDouble(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static float parseFloat(String str) {
        return parseFloatOrDefault(str, 0);
    }

    public static float parseFloatOrDefault(String str, float defaultValue) {
        float result = defaultValue;
        try {
            result = Float.parseFloat(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static int parseInt(String str) {
        return parseIntOrDefault(str, 0);
    }

    public static int parseIntOrDefault(String str, int defaultValue) {
        int result = defaultValue;
        try {
            // Integer.parseInt rejects decimals and values outside the int range, so "3.5" and
            // "2147483648" both return the default.
            result = Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isNumeric(String str) {
        // Accepts an optional sign followed by any mix of digits and dots. "", "+", "." and
        // "1.2.3" all match, while "1e5" does not. A null str throws.
        String patternStr = "^[-\\+]?[.\\d]*$";
        Pattern pattern = Pattern.compile(patternStr);
        return pattern.matcher(str).matches();
    }


    public static int parseColor(String colorStr) {
        return parseColorOrDefault(colorStr, 0);
    }

    public static int parseColorOrDefault(String colorStr, int defaultValue) {
        try {
            // Color.parseColor accepts #RRGGBB, #AARRGGBB or a color name and returns ARGB, so
            // "#FF0000" gives 0xFFFF0000.
            return Color.parseColor(colorStr);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
