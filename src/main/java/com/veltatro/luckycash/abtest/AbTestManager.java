/*
 * Loads the A/B test control JSON once per process and keeps the rule set that applies to the
 * current test user. The constructor takes the JSON saved in AppSettings, or reads the file
 * abctrl.txt when none is saved or the stored version code is below 115, saves any non-null
 * result, and parses it. Parsing keeps the `functions` array of the entry whose `test_user`
 * matches TestUserProvider's user. `update` reparses new JSON and saves it only when a match was
 * found, and `getRules` returns the last rules parsed.
 */
package com.veltatro.luckycash.abtest;

import android.content.Context;
import android.text.TextUtils;

import com.veltatro.luckycash.debug.DebugFlags;
import com.veltatro.luckycash.utils.AppDebugHelper;
import com.veltatro.luckycash.utils.LogUtils;
import com.veltatro.luckycash.utils.MessageUtil;
import com.veltatro.luckycash.setting.data.AppSettings;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abtest管理类
 */
public class AbTestManager {
    /**
     * Null until a parse finds an entry for the current test user; callers of getRules must handle
     * null.
     */
    private AbTestRules rules;

    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile AbTestManager instance;

    private static final boolean isDebugBuild = DebugFlags.isDebug();

    private final Context context;

    private AbTestManager(Context context) {
        // The application context is kept so the singleton does not hold on to whichever activity
        // created it.
        this.context = context.getApplicationContext();
        String abControlJson = AppSettings.getInstance(this.context).getAbControlJson();
        int appVersionCode = AppSettings.getInstance(this.context).getVersionCode();

        // 没有已保存的配置或版本号小于115时，读取abctrl.txt
        if (abControlJson == null || appVersionCode < 115) {
            abControlJson = AppDebugHelper.readConfigFile(this.context, "abctrl.txt");
        }
        // A failed file read leaves the saved setting as it was instead of writing null over it.
        if (abControlJson != null)
            AppSettings.getInstance(this.context).setAbControlJson(abControlJson);

        // ab test
        parse(abControlJson);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static AbTestManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AbTestManager.class) {
                if (instance == null) {
                    instance = new AbTestManager(context);
                }
            }
        }

        return instance;
    }

    public void update(String jsonData) {
        // Saving only on success means a payload with no entry for the current user does not
        // replace the stored config.
        if (parse(jsonData)) {
            LogUtils.debug("ctrl", "update abcontrollbean success:" + jsonData);
            MessageUtil.show("已成功获取abtest控制");
            AppSettings.getInstance(context).setAbControlJson(jsonData);
        } else {
            MessageUtil.show("获取abtest控制错误，当前用户:" + TestUserProvider.getTestUser());
            LogUtils.debug("ctrl", "update abcontrollbean fail");
        }
    }

    public AbTestRules getRules() {
        return rules;
    }


    /**
     * Returns true when at least one entry's `test_user` matches case-insensitively; if several
     * match, the last one's rules win. Empty input, malformed JSON or an entry without `test_user`
     * or `functions` throws or short-circuits to false, though rules set by an earlier matching
     * entry stay in place.
     */
    private boolean parse(String json) {
        if (TextUtils.isEmpty(json)) return false;
        LogUtils.debug("jdoe", "initControllBean:" + json);
        try {
            boolean set = false;
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (TestUserProvider.getTestUser().equalsIgnoreCase(object.getString("test_user"))) {
                    rules = AbTestRules.fromJson(object.getJSONArray("functions"));
                    set = true;
                }
            }
            return set;
        } catch (Exception e) {
            LogUtils.debug("jdoe", "e:" + e.toString());
            return false;
        }
    }
}
