package com.veltatro.luckycash.home.view;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.veltatro.luckycash.global.EarnCashApplication;

/**
 * A home banner: its images, loaded through Universal Image Loader, shown in turn as the frames of
 * a looping animation.
 */
public class BannerAnimationDrawable extends AnimationDrawable {

    public interface OnLoadedListener {
        void onLoaded();
    }

    private static final int FRAME_MILLIS = 500;
    private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    private boolean released;

    /**
     * Loads the frames in order; listener hears once the last one is in. A frame that fails to load
     * ends the loading, and listener never hears.
     */
    public void load(String[] urls, OnLoadedListener listener) {
        loadFrame(urls, 0, listener);
    }

    private void loadFrame(final String[] urls, final int index, final OnLoadedListener listener) {
        ImageLoader.getInstance().loadImage(urls[index], options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (released) {
                    return;
                }
                addFrame(new BitmapDrawable(EarnCashApplication.getAppContext().getResources(), loadedImage), FRAME_MILLIS);
                if (index + 1 < urls.length) {
                    loadFrame(urls, index + 1, listener);
                } else {
                    listener.onLoaded();
                }
            }
        });
    }

    /**
     * Stops the animation; frames still loading are dropped.
     */
    public void release() {
        released = true;
        stop();
    }
}
