package com.veltatro.luckycash.utils;

import android.content.res.Resources;

public class DensityUtils {

    public static float density = Resources.getSystem().getDisplayMetrics().density;

    private static int screenWidth;

    private static int screenHeight;

    /**
     * True once a screen size has been stored with setScreenSize.
     */
    public static boolean shouldUseScreenSize() {
        return screenWidth > 0 && screenHeight > 0;
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Rounded to the nearest pixel.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
