/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here. The app uses it as a field
 * type only.
 */
package com.google.android.gms.ads;

public class NativeExpressAdView {
}
