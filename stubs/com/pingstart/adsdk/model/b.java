/*
 * Stand-in for the PingStart ad SDK, which no registry serves. Only the members the app calls;
 * no network: ads are made from the unit id and delivered on the main looper.
 */
package com.pingstart.adsdk.model;

/** One native ad. The icon and cover URLs are null: the stand-in has no images. */
public class b {
    private final String id;
    private final String title;

    public b(String unitId, int index) {
        id = unitId + "-" + index;
        title = "Ad " + (index + 1) + " of " + unitId;
    }

    /** Ad id. */
    public String b() {
        return id;
    }

    /** Title. */
    public String c() {
        return title;
    }

    /** Icon URL. */
    public String d() {
        return null;
    }

    /** Cover image URL. */
    public String e() {
        return null;
    }

    /** Call to action. */
    public String f() {
        return "Install";
    }

    /** Network the ad came from. */
    public String g() {
        return "pingstart";
    }

    /** Body text. */
    public String h() {
        return "Body of " + title;
    }
}
