package com.veltatro.luckycash.services.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.veltatro.luckycash.services.lockscreen.base.NoticeReceiver;
import com.veltatro.luckycash.services.lockscreen.base.PackagePriority;
import com.veltatro.luckycash.services.lockscreen.base.ScreenHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenArbitrationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storedPriorityComesFirstThenTheTableThenTheName() {
        assertEquals(999, (int) PackagePriority.getPriority(app, "com.veltatro.earnmoney"));
        app.getSharedPreferences("lockscreen_priority", Context.MODE_PRIVATE).edit()
                .putInt("com.veltatro.earnmoney", 5).commit();
        assertEquals(5, (int) PackagePriority.getPriority(app, "com.veltatro.earnmoney"));

        assertTrue(PackagePriority.comparePriority(app, "com.veltatro.earncash", "com.veltatro.applocker") > 0);
        assertEquals(1, PackagePriority.comparePriority(app, "com.veltatro.earncash", "b.unknown"));
        assertEquals(-1, PackagePriority.comparePriority(app, "b.unknown", "com.veltatro.earncash"));
        assertTrue(PackagePriority.comparePriority(app, "a.unknown", "b.unknown") < 0);
    }

    @Test
    public void startNoticeClosesTheLowerPriorityScreen() {
        final int[] notices = {0};
        NoticeReceiver receiver = new NoticeReceiver();
        receiver.attach(new ScreenHost() {
            public Context getContext() {
                return app;
            }

            public void onNotice() {
                notices[0]++;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notices[0]);

        app.sendBroadcast(new Intent("com.veltatro.action_notice_self_start")
                .putExtra("extra_start_pkgname", "com.veltatro.earnmoney"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notices[0]);

        app.sendBroadcast(new Intent("com.veltatro.action_notice_self_start")
                .putExtra("extra_start_pkgname", "a.lower.app"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notices[0]);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent finish = sent.get(sent.size() - 1);
        assertEquals("com.veltatro.action_notice_low_priority_finish", finish.getAction());
        assertEquals("a.lower.app", finish.getStringExtra("extra_low_priority_pkgname"));

        receiver.detach();
        app.sendBroadcast(new Intent("com.veltatro.action_notice_self_start")
                .putExtra("extra_start_pkgname", "com.veltatro.earnmoney"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notices[0]);
    }
}
