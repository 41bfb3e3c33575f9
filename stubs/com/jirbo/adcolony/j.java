/* Stand-in for the AdColony SDK, which is not served: only the members the app calls, no network. */
package com.jirbo.adcolony;

/** V4VC reward listener. */
public interface j {
    void a(k reward);
}
