package com.veltatro.luckycash.utils;

import java.util.Arrays;

public class ArrayUtils {

    /**
     * Same length and equal elements in order; two nulls are equal.
     */
    public static boolean arrayEquals(String[] a, String[] b) {
        return Arrays.equals(a, b);
    }
}
