package com.veltatro.luckycash.imagecache;

import com.veltatro.luckycash.global.config.GlobalConstants;
import com.veltatro.luckycash.util.AppDebugHelper;
import com.nostra13.universalimageloader.a.a.a.b;
import com.nostra13.universalimageloader.a.a.a_2;

import java.io.File;

public class ImageCacheHolder {

    private static a_2 imageCache;

    // Lazily creates the shared disk cache after making sure its directories exist
    public static a_2 getImageCache() {
        // The lock is the a_2 class object, so any other code synchronizing on it contends with
        // this.
        synchronized (a_2.class) {
            if (imageCache == null) {
                // The directories are created before construction because the cache is pointed at
                // IMAGE_CACHE_DIR.
                AppDebugHelper.makeDirs(GlobalConstants.ROOT_DIR);
                AppDebugHelper.makeDirs(GlobalConstants.IMAGE_CACHE_DIR);
                AppDebugHelper.makeDirs(GlobalConstants.DATA_DIR);
                imageCache = new b(new File(GlobalConstants.IMAGE_CACHE_DIR), 432000L);
            }
        }
        return imageCache;
    }

}
