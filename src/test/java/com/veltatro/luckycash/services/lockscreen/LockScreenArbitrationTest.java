/*
 * Checks PackagePriority: a value stored in the "lockscreen_priority" preferences replaces the
 * built-in one (earnmoney goes from 999 to 5), and a known package outranks an unknown one in
 * either argument order. Two unknown packages compare by name.
 */
package com.veltatro.luckycash.services.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.veltatro.luckycash.services.lockscreen.base.PackagePriority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockScreenArbitrationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storedPriorityComesFirstThenTheTableThenTheName() {
        assertEquals(999, (int) PackagePriority.getPriority(app, "com.veltatro.earnmoney"));
        // commit writes at once, so the very next lookup reads 5.
        app.getSharedPreferences("lockscreen_priority", Context.MODE_PRIVATE).edit()
                .putInt("com.veltatro.earnmoney", 5).commit();
        assertEquals(5, (int) PackagePriority.getPriority(app, "com.veltatro.earnmoney"));

        assertTrue(PackagePriority.comparePriority(app, "com.veltatro.earncash", "com.veltatro.applocker") > 0);
        assertEquals(1, PackagePriority.comparePriority(app, "com.veltatro.earncash", "b.unknown"));
        assertEquals(-1, PackagePriority.comparePriority(app, "b.unknown", "com.veltatro.earncash"));
        // Neither package is known, so "a.unknown" sorts before "b.unknown" and the result is
        // negative.
        assertTrue(PackagePriority.comparePriority(app, "a.unknown", "b.unknown") < 0);
    }
}
