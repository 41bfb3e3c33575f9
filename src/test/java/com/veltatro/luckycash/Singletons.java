package com.veltatro.luckycash;

import com.jirbo.adcolony.AdColony;
import com.vungle.publisher.VunglePub;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Robolectric makes a new Application for each test while static singletons outlive it: this
 * clears the singletons of the given classes so they are built again on the test's context.
 */
public class Singletons {

    public static void reset(Class<?>... classes) {
        try {
            for (Class<?> c : classes) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                            && !f.getType().isPrimitive()) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Earlier tests' screens are never destroyed, so their video managers stay in the static
     * listener lists of the AdColony and Vungle stand-ins and would reward each video again.
     */
    public static void dropVideoListeners() {
        ReflectionHelpers.<List<?>>getStaticField(AdColony.class, "rewardListeners").clear();
        ReflectionHelpers.<List<?>>getField(VunglePub.getInstance(), "listeners").clear();
    }
}
