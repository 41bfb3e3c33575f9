/* Stand-in for the AdColony SDK, which is not served: only the members the app calls, no network. */
package com.jirbo.adcolony;

/** V4VC reward; a() = success. */
public class k {
    public boolean a() {
        return true;
    }
}
