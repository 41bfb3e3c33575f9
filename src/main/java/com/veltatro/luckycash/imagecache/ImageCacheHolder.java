package com.veltatro.luckycash.imagecache;

import com.veltatro.luckycash.global.constants.GlobalConstants;
import com.veltatro.luckycash.utils.AppDebugHelper;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;

import java.io.File;

public class ImageCacheHolder {

    private static DiskCache imageCache;

    // Lazily creates the shared disk cache after making sure its directories exist
    public static DiskCache getImageCache() {
        // The lock is the DiskCache class object, so any other code synchronizing on it contends
        // with this.
        synchronized (DiskCache.class) {
            if (imageCache == null) {
                // The directories are created before construction because the cache is pointed at
                // IMAGE_CACHE_DIR.
                AppDebugHelper.makeDirs(GlobalConstants.ROOT_DIR);
                AppDebugHelper.makeDirs(GlobalConstants.IMAGE_CACHE_DIR);
                AppDebugHelper.makeDirs(GlobalConstants.DATA_DIR);
                imageCache = new LimitedAgeDiskCache(new File(GlobalConstants.IMAGE_CACHE_DIR), 432000L);
            }
        }
        return imageCache;
    }

}
