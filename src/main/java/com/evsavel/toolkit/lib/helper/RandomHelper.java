/*
 * Builds a string of len random decimal digits that may begin with 0. A zero or negative len gives
 * an empty string.
 */
package com.evsavel.toolkit.lib.helper;

import java.util.Random;

public class RandomHelper {
    public static String randomDigits(int len) {
        String result = "";
        Random rm = new Random();

        for (int i = 0; i < len; i++) {
            result += rm.nextInt(10);
        }

        return result;
    }
}
