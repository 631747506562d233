/*
 * Returns a random code from 101 to 50100 inclusive.
 */
package com.obrevo.deviceinfo.alarm.util;

import java.util.Random;

public class RandomUtil {

    public static int randomCode() {
        Random random = new Random();
        return random.nextInt(50000) + 101;
    }
}
