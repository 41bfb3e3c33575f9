package com.veltatro.luckycash.services.deskclean.view;

import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.services.lockscreen.cleaner.ProcessCleaner;
import com.veltatro.luckycash.utils.DeviceInfoUtils;

/**
 * The floating bubble, showing the share of memory in use. It reports its touches to group
 * 130000: a touch down sends 130001; once the finger has moved past the touch slop every move sends
 * 130002 with the bubble's window position in arg1/arg2, and the release sends 130003 with that
 * position and obj int[2], the fling velocity in px per second. A tap cleans memory and then sends
 * 130018 (obj Float, the share in use) and 130017 (arg1, the freed MB).
 */
public class DeskCleanView extends TextView {
    private final int touchSlop;
    private final int statusBarHeight;
    private boolean touchable = true;
    private boolean dragging;
    private float downX, downY;
    private VelocityTracker velocityTracker;

    public DeskCleanView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Overlay windows are placed below the status bar, touches are reported in screen
        // coordinates.
        statusBarHeight = DeviceInfoUtils.getStatusBarHeight(context);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.deskclean_bubble_text));
        setBackgroundResource(R.drawable.deskclean_bubble);
        setPercent(getUsedShare());
    }

    /**
     * While false, touches are ignored (the icon is flying or dropping).
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * @param percent share of memory in use, 0 to 1. Example: 0.456 shows "46%".
     */
    public void setPercent(float percent) {
        setText(Math.round(percent * 100) + "%");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        // The window position that keeps the finger on the point of the bubble it went down on.
        int x = (int) (event.getRawX() - downX);
        int y = (int) (event.getRawY() - downY) - statusBarHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                send(130001, 0, 0, null);
                break;
            case MotionEvent.ACTION_MOVE:
                // The window stays put until the drag starts, so view coordinates measure the
                // finger's travel.
                if (Math.abs(event.getX() - downX) > touchSlop
                        || Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    send(130002, x, y, null);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    send(130003, x, y, new int[]{(int) velocityTracker.getXVelocity(),
                            (int) velocityTracker.getYVelocity()});
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    clean();
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    private void clean() {
        ProcessCleaner.getInstance().cleanAsync(new ProcessCleaner.CleanCallback() {
            @Override
            public void onCleanProgress(int releaseMemory) {
                send(130018, 0, 0, getUsedShare());
                send(130017, releaseMemory, 0, null);
            }

            @Override
            public void onCleanDone() {
            }
        }, getContext().getPackageName());
    }

    private static float getUsedShare() {
        ProcessCleaner cleaner = ProcessCleaner.getInstance();
        int total = cleaner.getTotalMemoryMb();
        return (float) (total - cleaner.getAvailableMemoryMb()) / total;
    }

    private static void send(int what, int arg1, int arg2, Object obj) {
        EarnCallBackManager.getInstance().sendMessage(130000, Message.obtain(null, what, arg1, arg2, obj));
    }
}
