/* Stand-in for the Appnext SDK, which is not served: only the members the app calls, no network. */
package com.appnext.core.callbacks;

public interface OnVideoEnded {
    void videoEnded();
}
