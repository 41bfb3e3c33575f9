/* Stand-in for the AdColony SDK, which is not served: only the members the app calls, no network. */
package com.jirbo.adcolony;

/** Availability listener. */
public interface e {
    void a(boolean available, String zoneId);
}
