/*
 * Robolectric tests of the A/B setup. They cover seeding from the bundled abctrl.txt on first
 * start, which texts update() accepts or ignores, and how AbTestRules judges hour-range rules and
 * offer-flag rules. setUp clears the AppSettings, AbTestManager and TestUserProvider singletons,
 * so each test builds them again on its own application.
 */
package com.veltatro.luckycash.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.veltatro.luckycash.Singletons;
import com.veltatro.luckycash.setting.data.AppSettings;
import com.veltatro.luckycash.utils.AppDebugHelper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AbTestTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Singletons.reset(AppSettings.class, AbTestManager.class, TestUserProvider.class);
    }

    @Test
    public void firstStartReadsBundledControlSavesItAndTakesTheUsersRules() {
        TestUserProvider.init(context);
        assertEquals("AAA", AppSettings.getInstance(context).getTestUser());

        AbTestManager manager = AbTestManager.getInstance(context);
        // On first start the bundled asset's text is saved verbatim as the control JSON.
        String bundled = AppDebugHelper.readConfigFile(context, "abctrl.txt");
        assertEquals(bundled, AppSettings.getInstance(context).getAbControlJson());
        assertTrue(manager.getRules().allRulesPass(1));
    }

    @Test
    public void updateKeepsOnlyDataWithAnEntryForTheUser() {
        AbTestManager manager = AbTestManager.getInstance(context);
        String saved = AppSettings.getInstance(context).getAbControlJson();

        // An entry only for another test user and text that is not JSON are both ignored, so the
        // saved control stays the same.
        manager.update("[{\"test_user\":\"BBB\",\"functions\":[]}]");
        manager.update("not json");
        assertEquals(saved, AppSettings.getInstance(context).getAbControlJson());

        // An accepted control is stored exactly as given; its hour range 0 to 0 is empty, so
        // function 1 then fails.
        String mine = "[{\"test_user\":\"aaa\",\"functions\":[{\"function\":1,\"param1\":\"0\",\"param2\":\"0\"}]}]";
        manager.update(mine);
        assertEquals(mine, AppSettings.getInstance(context).getAbControlJson());
        assertFalse(manager.getRules().allRulesPass(1));
    }

    @Test
    public void rulesForConfigFlagAndHourRange() throws Exception {
        // param1 is the first hour and param2 the end, which is excluded: at 14:xx, the range 14
        // to 15 passes and 0 to 14 fails.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        AbTestRules inRange = rules("{\"function\":1,\"param1\":\"" + hour + "\",\"param2\":\"" + (hour + 1) + "\"}");
        AbTestRules endExclusive = rules("{\"function\":1,\"param1\":\"0\",\"param2\":\"" + hour + "\"}");
        assertTrue(inRange.allRulesPass(1));
        assertFalse(endExclusive.allRulesPass(1));
        // A bound that is not a number, or that is missing, lets the rule pass.
        assertTrue(rules("{\"function\":1,\"param1\":\"x\"}").allRulesPass(1));

        AbTestRules flag = rules("{\"function\":0}");
        // Function 0 passes exactly when the offer switch in AppSettings is on.
        AppSettings.getInstance(context).setOfferEnabled(false);
        assertFalse(flag.allRulesPass(0, 7));
        AppSettings.getInstance(context).setOfferEnabled(true);
        assertTrue(flag.allRulesPass(0, 7));

        // One entry without a "function" key makes fromJson return null for the whole array.
        assertNull(AbTestRules.fromJson(new JSONArray("[{\"param1\":\"1\"}]")));
    }

    /**
     * Wraps one rule object in a JSON array, the form that fromJson takes.
     */
    private static AbTestRules rules(String rule) throws Exception {
        return AbTestRules.fromJson(new JSONArray("[" + rule + "]"));
    }
}
