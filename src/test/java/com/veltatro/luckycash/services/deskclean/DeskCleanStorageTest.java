/*
 * Checks two storage holders under Robolectric. DeskCleanConfig starts with bubble margins of 1.0
 * and 0.25 and an icon-right value of 0, and the margins it saves are read back by a new instance
 * made after Singletons.reset. ImageCacheHolder hands out one DiskCache in the image cache folder,
 * and the root and data folders exist as directories.
 */
package com.veltatro.luckycash.services.deskclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.veltatro.luckycash.Singletons;
import com.veltatro.luckycash.global.constants.GlobalConstants;
import com.veltatro.luckycash.imagecache.ImageCacheHolder;
import com.veltatro.luckycash.services.deskclean.config.DeskCleanConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeskCleanStorageTest {

    @Test
    public void bubblePositionDefaultsThenKeepsSavedPercentages() {
        // Reset first, so the defaults are read by a fresh instance.
        Singletons.reset(DeskCleanConfig.class);
        DeskCleanConfig config = DeskCleanConfig.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(1.0f, config.getXMarginPercent(), 0);
        assertEquals(0.25f, config.getYMarginPercent(), 0);
        assertEquals(0, config.getIconRight());
        config.setXMarginPercent(0.1f);
        config.setYMarginPercent(0.6f);
        // A second reset forces a new instance, so 0.1 and 0.6 must come back from storage, not
        // from the old object.
        Singletons.reset(DeskCleanConfig.class);
        config = DeskCleanConfig.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(0.1f, config.getXMarginPercent(), 0);
        assertEquals(0.6f, config.getYMarginPercent(), 0);
    }

    @Test
    public void imageCacheMakesItsFoldersAndOneCache() {
        Singletons.reset(ImageCacheHolder.class);
        DiskCache cache = ImageCacheHolder.getImageCache();
        // Two calls must return the same cache object.
        assertSame(cache, ImageCacheHolder.getImageCache());
        assertEquals(new File(GlobalConstants.IMAGE_CACHE_DIR), cache.getDirectory());
        assertTrue(new File(GlobalConstants.ROOT_DIR).isDirectory());
        assertTrue(new File(GlobalConstants.DATA_DIR).isDirectory());
    }
}
