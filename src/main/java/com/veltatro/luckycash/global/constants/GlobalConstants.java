/*
 * Every path hangs off ROOT_DIR, a LuckyCash folder at the external storage root, computed once
 * when the class first loads.
 */
package com.veltatro.luckycash.global.constants;

import android.os.Environment;

/**
 * The app's folders and files on external storage.
 */
public class GlobalConstants {

    public static final String ROOT_DIR =
            Environment.getExternalStorageDirectory().getPath() + "/LuckyCash";

    public static final String IMAGE_CACHE_DIR = ROOT_DIR + "/image_cache";

    public static final String DATA_DIR = ROOT_DIR + "/data";

    public static final String ICON_DIR = ROOT_DIR + "/icon";

    public static final String APP_DIR = ROOT_DIR + "/app";

    /**
     * Sits inside the data folder, so it moves with DATA_DIR.
     */
    public static final String TEST_USER_FILE = DATA_DIR + "/test_user.txt";
}
