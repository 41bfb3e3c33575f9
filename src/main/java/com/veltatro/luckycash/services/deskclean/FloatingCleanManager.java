/*
 * Runs a floating cleaner bubble drawn over other apps, made of four system overlay windows: the
 * draggable bubble, a full-screen untouchable radar layer, a moon target at the bottom and a
 * lazily created result panel. start caches the screen size, adds the moon, bubble and radar in
 * that order, and registers an EventHandler with EarnCallBackManager under key 130000. After that,
 * every change comes in as a message: moves, drops, flings, rotation and clean results update the
 * shared LayoutParams and views on the handler's thread. The bubble's place is kept as x and y
 * percentages of the free screen span in DeskCleanConfig, so it can be rebuilt after rotation.
 * release removes every window and sets destroyed, so messages that arrive later do nothing.
 */
package com.veltatro.luckycash.services.deskclean;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.boot.HomeWatcherReceiver;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.utils.DensityUtils;
import com.veltatro.luckycash.utils.LogUtils;
import com.veltatro.luckycash.utils.DeviceInfoUtils;
import com.veltatro.luckycash.services.deskclean.config.DeskCleanConfig;
import com.veltatro.luckycash.services.deskclean.view.CleanResultView;
import com.veltatro.luckycash.services.deskclean.view.DeskCleanView;
import com.veltatro.luckycash.services.deskclean.view.FloatingIconView;
import com.veltatro.luckycash.services.deskclean.view.MoonView;

public class FloatingCleanManager {
    private static final String TAG = FloatingCleanManager.class.getSimpleName();
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams bubbleParams;
    private Handler handler;
    /**
     * Pixel sizes cached from DeviceInfoUtils; a width or height of 0 means they have not been
     * read yet, and getPosition checks for that.
     */
    private int screenWidth = 0, screenHeight = 0,
            statusBarHeight = 0,
            touchX = 0, touchY = 0,
            bubbleSize,
            orientation;
    private DeskCleanView bubble;
    private MoonView moonView;
    private FloatingIconView radarView;
    private CleanResultView cleanView;
    private WindowManager.LayoutParams moonParams;
    private WindowManager.LayoutParams cleanParams;
    private WindowManager.LayoutParams radarParams;
    private Vibrator vibrator;
    private boolean dragging = false;
    private boolean cleaning = false;
    /**
     * Starts at -1 and is set from DeskCleanConfig in initBubble, then from the drop message's
     * object.
     */
    private int snapEdge = -1;
    private boolean cleanRunning = false;
    /**
     * Set by release and cleared by start; EventHandler returns at once while it is true.
     */
    private boolean destroyed = false;
    private HomeWatcherReceiver homeWatcher = null;

    public void start(Context context) {
        destroyed = false;
        this.context = context.getApplicationContext();
        // The no-argument Handler binds to the calling thread's Looper, so start must run on a
        // thread that has one, such as the main thread.
        handler = new EventHandler();
        // release unregisters with this same key and handler.
        EarnCallBackManager.getInstance().register(130000, handler);

        updateScreenSize();
        initMoon();
        // initBubble sets bubbleSize, which initRadar receives on the next line and which
        // getPosition uses, so the bubble must be built before the radar.
        initBubble();
        initRadar(bubbleSize);
        registerHomeWatcher(this.context);
    }

    private void initBubble() {
        Resources res = context.getResources();
        bubbleSize = res.getDimensionPixelOffset(R.dimen.l1);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        bubbleParams = new WindowManager.LayoutParams();
        // A Build.MODEL containing "SM-" or the DeviceInfoUtils flag selects a toast window type,
        // and every other device gets a system alert window; each overlay makes the same choice.
        if(Build.MODEL.contains("SM-") || DeviceInfoUtils.USE_TOAST_WINDOW) {
            bubbleParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }else {
            bubbleParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        bubbleParams.format = PixelFormat.RGBA_8888;
        bubbleParams.width = bubbleSize;
        bubbleParams.height = bubbleSize;
        bubbleParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Not focusable, so the bubble never takes key input; not touch modal, so touches outside
        // its square go to the windows behind it.
        bubbleParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        bubbleParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

        orientation = res.getConfiguration().orientation;
        bubbleParams.x = getPosition().x;
        bubbleParams.y = getPosition().y;
        snapEdge = DeskCleanConfig.getInstance(context).getIconRight();
        // Writes back the percentages it has just read, recomputed from the pixel position with
        // the small offset that saveBubblePosition adds.
        saveBubblePosition();
        bubble = new DeskCleanView(context);
        bubble.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        addViewSafely(bubble, bubbleParams);
    }

    /**
     * Adds a view as an overlay window, first removing it if it is already attached so that adding
     * it again does not fail. Any exception is swallowed, which leaves the view unattached;
     * updateBubbleLayout then skips it because its parent is null.
     */
    private void addViewSafely(final View v, final WindowManager.LayoutParams params) {
        try {
            if (windowManager != null) {
                if (v != null && v.getParent() != null) {
                    windowManager.removeView(v);
                }
                windowManager.addView(v, params);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Turns the saved percentages into pixels across the span the bubble can move in. Example:
     * screen width 1080, bubbleSize 120, x percent 0.5 gives (int)(0.5 × 960) = 480.
     */
    private Point getPosition() {
        DeskCleanConfig config = DeskCleanConfig.getInstance(context);
        if (screenWidth == 0 || screenHeight == 0) // screen size not known yet
        {
            updateScreenSize();
        }
        return new Point((int) (config.getXMarginPercent() * (screenWidth - bubbleSize)),
                (int) (config.getYMarginPercent() * (screenHeight - bubbleSize)));
    }

    /**
     * The radar fills the screen but is not touchable, so it never blocks input; it starts GONE
     * and is only shown while the bubble is dragged or flung.
     */
    private void initRadar(int bubbleSize) {
        radarParams = new WindowManager.LayoutParams();
        if(Build.MODEL.contains("SM-") || DeviceInfoUtils.USE_TOAST_WINDOW) {
            radarParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }else {
            radarParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        radarParams.format = PixelFormat.RGBA_8888;
        radarParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        radarParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        radarParams.gravity = Gravity.LEFT | Gravity.TOP;
        radarParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        radarParams.x = 0;
        radarParams.y = 0;

        radarView = new FloatingIconView(context, bubbleSize);
        Point position = getPosition();
        radarView.setPosition(position.x, position.y);
        addViewSafely(radarView, radarParams);
        radarView.setVisibility(View.GONE);
    }

    /**
     * Built and attached only once; the moon sits at the bottom centre and, being untouchable,
     * only shows where the bubble can be dropped.
     */
    private void initMoon() {
        if (moonView == null) {
            moonView = (MoonView) LayoutInflater.from(context).inflate(R.layout.bl,null);
            moonParams = new WindowManager.LayoutParams();
            if(Build.MODEL.contains("SM-") || DeviceInfoUtils.USE_TOAST_WINDOW) {
                moonParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }else {
                moonParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            moonParams.format = PixelFormat.RGBA_8888;
            moonParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            moonParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            moonParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            moonParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
            addViewSafely(moonView, moonParams);
        }
    }

    /**
     * The result panel is created on first use and stays until removeCleanView. Its only flag is
     * not touch modal, so unlike the other overlays it can take focus and touches.
     */
    private void showCleanView() {
        if (cleanView == null) {
            cleanView = new CleanResultView(context);
            cleanParams = new WindowManager.LayoutParams();
            if(Build.MODEL.contains("SM-") || DeviceInfoUtils.USE_TOAST_WINDOW) {
                cleanParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }else {
                cleanParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            cleanParams.format = PixelFormat.RGBA_8888;
            cleanParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            cleanParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            cleanParams.gravity = Gravity.BOTTOM;
            cleanParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
            addViewSafely(cleanView, cleanParams);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        int newOrientation = newConfig.orientation;
        // Only a real change of orientation posts 130004; the handler is null before start and
        // after release, in which case nothing is sent.
        if (orientation == -1 || orientation != newOrientation) {
            orientation = newOrientation;
            if (handler != null)
                handler.sendEmptyMessage(130004);
        }
    }

    private void saveBubblePosition() {
        if (bubbleParams != null) {
            DeskCleanConfig config = DeskCleanConfig.getInstance(context);
            // The 0.01 offset lifts the product in getPosition just above the stored pixel, so its
            // int cast returns that pixel again. Example: x 480 over a span of 960 stores 0.50001,
            // and 0.50001 × 960 = 480.0096 truncates to 480.
            config.setXMarginPercent((bubbleParams.x + 0.01F) / (screenWidth - bubbleSize));
            config.setYMarginPercent((bubbleParams.y + 0.01F) / (screenHeight - bubbleSize));
        }
    }

    /**
     * Recomputes the bubble's pixel place from the saved percentages after the screen size
     * changes. It only edits bubbleParams; the caller must push the change with
     * updateBubbleLayout.
     */
    private void refreshPosition() {
        if (context == null) {
            return;
        }
        DensityUtils.setScreenSize(screenWidth, screenHeight);
        if (bubbleParams != null) {
            Point point = getPosition();
            bubbleParams.x = point.x;
            bubbleParams.y = point.y;
        }
    }

    private void vibrate() {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // A 20 ms pulse; the service is fetched once and reused.
        vibrator.vibrate(20L);
    }

    private void updateScreenSize() {
        if (context == null) {
            return;
        }
        screenWidth = DeviceInfoUtils.getScreenWidth(context);
        screenHeight = DeviceInfoUtils.getScreenHeight(context);
        statusBarHeight = DeviceInfoUtils.getStatusBarHeight(context);
    }

    /**
     * Releases the panel before removing its window; the reference is cleared only when removal
     * succeeds, so a failed removal keeps it for a later try.
     */
    private void removeCleanView() {
        if (cleanView != null && windowManager != null && cleanView.getParent() != null) {
            try {
                cleanView.release();
                windowManager.removeView(cleanView);
                cleanView = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Pushes bubbleParams to the window manager only while the bubble is attached; a failure is
     * logged rather than thrown.
     */
    private void updateBubbleLayout() {
        if (windowManager != null
                && bubble != null
                && bubbleParams != null
                && bubble.getParent() != null) {
            try {
                windowManager.updateViewLayout(bubble, bubbleParams);
            } catch (Exception e) {
                LogUtils.debug(TAG, e.getMessage());
            }
        }
    }

    /**
     * Removes every attached overlay, unregisters the handler and the receiver, then drops all
     * references. After this the handler ignores messages, and delayed runnables find the views
     * null.
     */
    public void release() {
        destroyed = true;
        EarnCallBackManager.getInstance().unregister(130000, handler);
        // Must run before clearReferences, which nulls the context that unregisterReceiver needs.
        unregisterHomeWatcher(context);
        try {
            if (windowManager != null) {
                if (bubble != null && bubble.getParent() != null) {
                    windowManager.removeView(bubble);
                    bubble = null;
                }
                if (moonView != null && moonView.getParent() != null) {
                    windowManager.removeView(moonView);
                    moonView = null;
                }
                if (radarView != null && radarView.getParent() != null) {
                    windowManager.removeView(radarView);
                    radarView = null;
                }
                if (cleanView != null && cleanView.getParent() != null) {
                    windowManager.removeView(cleanView);
                    cleanView = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs last because the window removals above still need windowManager and the views.
        clearReferences();
    }

    private void registerHomeWatcher(Context context) {
        homeWatcher = new HomeWatcherReceiver();
        // Listens for the system broadcast sent when system dialogs are asked to close.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeWatcher, filter);
    }

    private void unregisterHomeWatcher(Context context) {
        if (homeWatcher != null) {
            context.unregisterReceiver(homeWatcher);
        }
    }

    private class EventHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Messages already queued, and any that arrive after release, are dropped here,
            // because the fields they would touch may already be null.
            if (destroyed)
                return;
            switch (msg.what) {
                // screen orientation changed
                case 130004:
                    // Order matters: new screen size, then the bubble's pixels from its saved
                    // percentages, then the radar's edge, and only then the window layout update.
                    updateScreenSize();
                    refreshPosition();
                    if (radarView != null) {
                        radarView.updateEdgePosition();
                    }
                    updateBubbleLayout();
                    break;

                case 130001:
                    if (radarView != null) {
                        // Puts the radar back on the bubble's saved position.
                        radarView.setPosition(getPosition().x, getPosition().y);
                    }
                    break;

                // bubble moved to (arg1, arg2)
                case 130002:
                    if (bubbleParams != null) {
                        bubbleParams.x = msg.arg1;
                        bubbleParams.y = msg.arg2;

                        // While the bubble is dragged, the radar layer is shown at the same point
                        // and the bubble is made fully transparent, so the radar draws the moving
                        // icon.
                        updateBubbleLayout();
                        if (radarView != null && bubble != null) {
                            radarView.setPosition(msg.arg1, msg.arg2);
                            radarView.setVisibility(View.VISIBLE);
                            bubble.setAlpha(0f);
                        }

                        if (moonView != null) {
                            moonView.show();
                            // The radar status is true when the bubble's left edge is left of the
                            // centre line; with width 1080 and bubbleSize 120 the threshold is 540
                            // − 60 = 480.
                            if (msg.arg1 < (screenWidth / 2 - bubbleSize / 2)) {
                                moonView.setRadarStatus(true);
                            } else {
                                moonView.setRadarStatus(false);
                            }

                            Rect moonRect = moonView.getMoonLocal();
                            // Vibrates when the bubble's full width lies inside the moon rectangle
                            // and its top edge is between the moon's top and bottom; this check
                            // runs again on each move message.
                            if (msg.arg1 > moonRect.left
                                    && msg.arg1 + bubbleSize < moonRect.right
                                    && msg.arg2 > moonRect.top
                                    && msg.arg2 < moonRect.bottom) {
                                vibrate();
                            }
                        }
                    }
                    break;

                // bubble dropped at (arg1, arg2)
                case 130006:
                    if (bubbleParams != null) {
                        bubbleParams.x = msg.arg1;
                        bubbleParams.y = msg.arg2;
                        // The object must be a boxed Integer; the cast unboxes it.
                        snapEdge = (int)msg.obj;

                        // Saves the dropped position as percentages, so rotation and restore
                        // messages return the bubble here.
                        saveBubblePosition();
                        updateBubbleLayout();
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (bubble != null) {
                                    bubble.setAlpha(1.0f);
                                }
                            }
                        }, 30);

                        // The radar is hidden only after the bubble has been made opaque again (50
                        // ms against 30 ms), and touch comes back at the same time.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (radarView != null) {
                                    radarView.setVisibility(View.GONE);
                                }
                                if(bubble != null) {
                                    bubble.setTouchable(true);
                                }
                            }
                        }, 50);

                        if (moonView != null) {
                            moonView.hide();
                        }
                    }
                    break;

                // restore bubble to its saved position
                case 130008:
                    // Moves the bubble back to its saved percentage position without saving
                    // anything, then hides the radar and the moon.
                    bubbleParams.x = getPosition().x;
                    bubbleParams.y = getPosition().y;

                    updateBubbleLayout();
                    if (radarView != null) {
                        radarView.setVisibility(View.GONE);
                    }
                    if (moonView != null) {
                        moonView.hide();
                    }
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bubble != null) {
                                bubble.setAlpha(1.0f);
                                bubble.setTouchable(true);
                            }
                        }
                    }, 30);
                    break;

                // show cleaned memory result
                case 130017:
                    int cleanMem = msg.arg1;
                    showCleanView();
                    if (cleanView != null) {
                        // Negative amounts are shown as 0.
                        cleanView.setCleanData(cleanMem >= 0 ? cleanMem : 0);
                    }
                    LogUtils.debug(TAG, "cleanPercent: ,cleanMem:" + cleanMem);
                    break;

                case 130003:
                    // msg.obj must be an int array with at least two entries; they become the last
                    // two arguments of animateFlyTo.
                    int[] points = (int[]) msg.obj;
                    touchX = msg.arg1;
                    touchY = msg.arg2;

                    if (moonView != null) {
                        Rect moonRect = moonView.getMoonLocal();
                        // If the released point lies on the moon, the radar plays its drop
                        // animation at touchY, and the break skips the fly animation below.
                        if(touchX > moonRect.left
                                && touchX + bubbleSize < moonRect.right
                                && touchY > moonRect.top
                                && touchY < moonRect.bottom) {
                            radarView.animateDrop(touchY);
                            break;
                        }
                    }
                    if (radarView != null && bubble != null) {
                        radarView.setVisibility(View.VISIBLE);
                        // The radar's height leaves out the status bar, so the fly animation is
                        // measured in the area below it.
                        radarView.setScreenSize(screenWidth, screenHeight - statusBarHeight);
                        radarView.animateFlyTo(touchX, touchY, points[0], points[1]);

                        // The bubble stays untouchable until a later drop or restore message turns
                        // touch back on.
                        bubble.setTouchable(false);
                    }
                    break;

                case 130007:
                    bubble.setTouchable(false);
                    break;

                case 130019:
                    removeCleanView();
                    break;

                case 130018:
                    // The object must be a boxed Float.
                    float percent = (float)msg.obj;
                    if (bubble != null) {
                        bubble.setPercent(percent);
                    }
                    break;

                case 130020:
                    removeCleanView();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Drops every window, view, context and handler reference so nothing keeps them alive after
     * release; start rebuilds them all.
     */
    private void clearReferences() {
        windowManager = null;
        bubbleParams = null;
        cleanParams = null;
        radarParams = null;
        moonParams = null;
        context = null;
        handler = null;
        bubble = null;
        moonView = null;
        radarView = null;
        cleanView = null;
    }
}
