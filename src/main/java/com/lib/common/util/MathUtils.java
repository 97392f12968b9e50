/*
 * Clamps an int into the inclusive range min to max.
 */
package com.lib.common.util;

public class MathUtils {
    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }
}
