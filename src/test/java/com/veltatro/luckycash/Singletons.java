package com.veltatro.luckycash;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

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
}
