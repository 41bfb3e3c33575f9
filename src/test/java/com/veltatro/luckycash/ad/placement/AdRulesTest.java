/*
 * Checks fixed ad rules: per-type lifetimes in AdHolder.isExpired, image loading into separate
 * icon and cover fields, which placements are cached, and how placement ids are chosen by source
 * and slot. The static aged() helper, also used by AdJobsTest, backdates a holder by writing its
 * private createdAt field through reflection.
 */
package com.veltatro.luckycash.ad.placement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A holder of the type, made ageMillis ago. */
    public static AdHolder aged(int adType, long ageMillis) throws Exception {
        AdHolder holder = new AdHolder();
        holder.adType = adType;
        Field createdAt = AdHolder.class.getDeclaredField("createdAt");
        createdAt.setAccessible(true);
        // createdAt holds epoch milliseconds; now minus ageMillis makes the holder exactly that
        // old when isExpired checks it.
        createdAt.setLong(holder, System.currentTimeMillis() - ageMillis);
        return holder;
    }

    @Test
    public void adsExpireAfterTheLifetimeOfTheirType() throws Exception {
        // Pairs of {adType, lifetime in minutes}. Each is checked one second on either side of its
        // limit; for example, type 3 is live at 39:59 and expired at 40:01.
        int[][] minutesByType = {{0, 180}, {2, 60}, {3, 40}, {4, 30}, {5, 120}, {1, 480}, {9, 480}};
        for (int[] rule : minutesByType) {
            long lifetime = rule[1] * 60 * 1000L;
            assertFalse("type " + rule[0], aged(rule[0], lifetime - 1000).isExpired());
            assertTrue("type " + rule[0], aged(rule[0], lifetime + 1000).isExpired());
        }
    }

    @Test
    public void loadImagesPutsTheIconAndTheCoverInTheirOwnFields() throws Exception {
        AdHolder holder = new AdHolder();
        holder.adType = 3;
        holder.iconUrl = png(2, 2);
        holder.coverUrl = png(6, 3);
        // The bitmaps do not arrive during the call, so the loop sleeps and drains the main looper
        // up to 500 × 10 ms = 5 s until both are set.
        holder.loadImages();
        for (int i = 0; i < 500 && (holder.iconBitmap == null || holder.coverBitmap == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The widths differ (2 and 6), which proves each URL went to its own field and was not
        // swapped.
        assertEquals(2, holder.iconBitmap.getWidth());
        assertEquals(6, holder.coverBitmap.getWidth());
    }

    private String png(int width, int height) throws Exception {
        File file = folder.newFile(width + "x" + height + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file);
        return "file://" + file.getPath();
    }

    @Test
    public void cachedPlacementsAreExactlyThoseWithASourceType() {
        // For placements -1 through 29, caching is on exactly when getSourceType is non-zero.
        for (int placement = -1; placement < 30; placement++) {
            assertEquals(AdUtils.getSourceType(placement) != 0, AdUtils.isCacheEnabled(placement));
        }
        assertEquals(3, AdUtils.getSourceType(16));
        assertEquals(1, AdUtils.getSourceType(19));
    }

    @Test
    public void placementIdsDependOnSourceAndSlot() {
        // Source 3 selects the getPingstartPlacementId value and source 0 the
        // getFacebookPlacementId value; source 1 gives "", and placement 1 with source 5 gives
        // "0".
        assertEquals(PlacementIds.getPingstartPlacementId(5), PlacementIds.getPlacementId(5, 3));
        assertEquals(PlacementIds.getFacebookPlacementId(5), PlacementIds.getPlacementId(5, 0));
        assertEquals("", PlacementIds.getPlacementId(5, 1));
        assertEquals("", PlacementIds.getPingstartPlacementId(3));
        assertEquals("0", PlacementIds.getPlacementId(1, 5));
        // Some slots share an id: 3 and 4 share one, and 15 and 16 share another.
        assertEquals(PlacementIds.getFacebookPlacementId(3), PlacementIds.getFacebookPlacementId(4));
        assertEquals(PlacementIds.getPingstartPlacementId(15), PlacementIds.getPingstartPlacementId(16));
    }

    @Test
    public void intervalCounterMovesOnlyWhenTheFrequencyCheckPasses() throws Exception {
        AdConfig config = new AdConfig();
        // With both frequencies at 1, a show blocks two asks before the third passes. That is one
        // more than frequency2 1 alone blocks in AdGateTest, because the second counter moves only
        // on an ask that clears the first.
        config.parseConfig(new JSONArray("[{\"params\":[{\"placement_id\":2,\"frequency1\":1,\"frequency2\":1}]}]"));
        AdPlacement placement = config.getPlacement(2);
        placement.recordShown();
        assertFalse(placement.shouldRequest());
        assertFalse(placement.shouldRequest());
        assertTrue(placement.shouldRequest());
    }
}
