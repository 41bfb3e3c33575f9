/*
 * Checks how AdConfig.parseConfig turns a JSON array into placements and providers, and how
 * AdPlacement decides whether an ad may be requested. parse() builds one entry for a placement
 * with an optional filter prepended, so each filter is tried on its own. placement() builds an
 * entry for placement 9 with extra param keys and returns what getPlacement yields. A single
 * config instance is shared across the calls in a test, and setUp resets the settings and
 * test-user singletons and fixes the locale.
 */
package com.veltatro.luckycash.ad.placement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.veltatro.luckycash.Singletons;
import com.veltatro.luckycash.abtest.TestUserProvider;
import com.veltatro.luckycash.setting.data.AppSettings;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AdGateTest {
    private final AdConfig config = new AdConfig();

    @Before
    public void setUp() {
        Singletons.reset(AppSettings.class, TestUserProvider.class);
        // The language and country filters below are judged against this US locale, so they pass
        // or fail the same way on every machine.
        Locale.setDefault(Locale.US);
    }

    /**
     * The filter text must end in a comma, because it is spliced in ahead of the params key;
     * params and providers both name the same placement.
     */
    private boolean parse(String filters, int placementId) throws Exception {
        return config.parseConfig(new JSONArray("[{" + filters + "\"params\":[{\"placement_id\":" + placementId
                + "}],\"providers\":[{\"placement_id\":" + placementId + "}]}]"));
    }

    @Test
    public void parseConfigAppliesEachFilter() throws Exception {
        assertTrue(parse("", 1));
        assertNotNull(config.getPlacement(1));
        assertEquals(1, config.getProvider(1).getPlacementId());
        // A provider with no items key gives null from getItems, not an empty list.
        assertNull(config.getProvider(1).getItems());

        // Alternatives are split by | and a leading ! negates the list: "bbb|aaa" passes where
        // "!AAA" fails, and "EN" passes where "!en" fails, so matches ignore case. Version 115
        // passes as minimum, maximum and first version, which puts the app at 115 with both bounds
        // inclusive.
        String[] passing = {"\"abtest\":\"bbb|aaa\",", "\"country\":\"!GB|FR\",", "\"lang\":\"EN\",",
                "\"versioncode\":115,\"max_versioncode\":115,", "\"first_versioncode\":115,"};
        for (String filter : passing) {
            assertTrue(parse(filter, 2));
            assertNotNull(filter, config.getPlacement(2));
        }
        // A failing filter still lets parseConfig return true; that placement is simply left out
        // of the config.
        String[] failing = {"\"androidid\":\"nobody\",", "\"abtest\":\"!AAA\",", "\"country\":\"GB|FR\",",
                "\"lang\":\"!en\",", "\"versioncode\":116,", "\"first_versioncode\":116,", "\"max_versioncode\":114,"};
        for (String filter : failing) {
            assertTrue(parse(filter, 3));
            assertNull(filter, config.getPlacement(3));
        }
    }

    @Test
    public void malformedEntryKeepsTheOldConfig() throws Exception {
        assertTrue(parse("", 4));
        // A params item that is a number rather than an object makes parseConfig return false, and
        // placement 4 from the earlier parse survives.
        assertFalse(config.parseConfig(new JSONArray("[{\"params\":[5]}]")));
        assertNotNull(config.getPlacement(4));
    }

    private AdPlacement placement(String json) throws Exception {
        assertTrue(config.parseConfig(new JSONArray("[{\"params\":[{\"placement_id\":9," + json + "}]}]")));
        return config.getPlacement(9);
    }

    @Test
    public void switchCloseHoursAndOddsGateTheRequest() throws Exception {
        assertTrue(placement("\"switch\":true").shouldRequest());
        assertFalse(placement("\"switch\":false").shouldRequest());
        assertTrue(placement("\"ad_close_time\":1").shouldRequest());
        // With the install time set to now, a one-hour ad_close_time window covers the present and
        // blocks the request; with the default install time the same window had already passed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.veltatro.goodbuy").firstInstallTime = System.currentTimeMillis();
        assertFalse(placement("\"ad_close_time\":1").shouldRequest());
        // Negative odds never pass.
        assertFalse(placement("\"odds\":-1").shouldRequest());
        AdPlacement requested = placement("\"switch\":true");
        // A placement already marked as requested is not asked again.
        requested.setRequested(true);
        assertFalse(requested.shouldRequest());
    }

    @Test
    public void frequencyCountsDownAfterAShow() throws Exception {
        // With frequency1 2, the two asks right after a show are refused, then requests resume and
        // stay allowed.
        AdPlacement p = placement("\"frequency1\":2");
        p.recordShown();
        assertFalse(p.shouldRequest());
        assertFalse(p.shouldRequest());
        assertTrue(p.shouldRequest());
        assertTrue(p.shouldRequest());

        // frequency2 1 refuses just one ask after a show.
        AdPlacement limited = placement("\"frequency2\":1");
        limited.recordShown();
        assertFalse(limited.shouldRequest());
        assertTrue(limited.shouldRequest());
    }

    @Test
    public void timeIntervalRunsFromTheLastShow() throws Exception {
        // A 60000 ms interval fails right after the placement is built, with no show recorded; an
        // interval of 0 passes.
        AdPlacement p = placement("\"interval\":60000");
        assertFalse(p.passesTimeInterval());
        assertTrue(placement("\"interval\":0").passesTimeInterval());
    }
}
