/*
 * Stand-in for the PingStart ad SDK, which no registry serves. Only the members the app calls;
 * no network: ads are made from the unit id and delivered on the main looper.
 */
package com.pingstart.adsdk.model;

/** A native ad that names its source. */
public class Ad extends b {
    public Ad(String unitId, int index) {
        super(unitId, index);
    }

    /** Ad source. */
    public String a() {
        return g();
    }
}
