/*
 * Decides which A/B test user name this install reports and caches it in a static field. A value
 * saved in AppSettings is used when present. Otherwise, debug builds read the name from a
 * test-user file, creating the file with "AAA" first, while release builds pick a random entry of
 * `testUsers` in `init` and save it. `getTestUser` repeats the lookup lazily if `init` has not set
 * a value, and falls back to "AAA", so it never returns null.
 */
package com.veltatro.luckycash.abtest;

import android.content.Context;

import com.veltatro.luckycash.global.EarnCashApplication;
import com.veltatro.luckycash.global.constants.GlobalConstants;
import com.veltatro.luckycash.debug.DebugFlags;
import com.veltatro.luckycash.utils.AppDebugHelper;
import com.veltatro.luckycash.setting.data.AppSettings;

import java.util.Random;

/**
 * 用于获得Abtest的测试用户
 */
public class TestUserProvider {
    private static String testUser;

    /**
     * Holds a single entry, so the random pick in init always yields "AAA".
     */
    static final String[] testUsers = {
            "AAA"
    };

    private static final boolean isDebugBuild = DebugFlags.isDebug();

    public static void init(Context context){
        testUser = AppSettings.getInstance(context).getTestUser();
        // A saved value wins in both build types; debug builds never save what they read from the
        // file.
        if (testUser==null) {
            if (isDebugBuild) {
                if (!AppDebugHelper.fileExists(GlobalConstants.TEST_USER_FILE))
                    AppDebugHelper.writeFile(GlobalConstants.TEST_USER_FILE, "AAA");
                testUser = AppDebugHelper.readFile(GlobalConstants.TEST_USER_FILE);
                if (testUser == null)
                    testUser = "AAA";
            } else {
                Random random = new Random();
                // nextInt(length) yields an index from 0 to length − 1, here always 0.
                int testUserIndex = random.nextInt(testUsers.length);
                testUser = testUsers[testUserIndex];
                AppSettings.getInstance(context).setTestUser(testUser);
            }
        }
    }

    public static String getTestUser(){
        if (testUser==null) {
            if (isDebugBuild) {
                if (!AppDebugHelper.fileExists(GlobalConstants.TEST_USER_FILE))
                    AppDebugHelper.writeFile(GlobalConstants.TEST_USER_FILE, "AAA");
                testUser = AppDebugHelper.readFile(GlobalConstants.TEST_USER_FILE);
                if (testUser == null)
                    testUser = "AAA";
            } else {
                // Unlike init, this branch makes no random choice, so without a saved value it
                // ends on the "AAA" fallback.
                testUser = AppSettings.getInstance(EarnCashApplication.getAppContext()).getTestUser();
            }

            // 防止出现testUser为null情况
            if (testUser == null) testUser = "AAA";
        }

        return testUser;
    }
}
