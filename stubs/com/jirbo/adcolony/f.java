/* Stand-in for the AdColony SDK, which is not served: only the members the app calls, no network. */
package com.jirbo.adcolony;

/** Ad listener: a = attempt finished, b = started. */
public interface f {
    void a(AdColonyAd ad);

    void b(AdColonyAd ad);
}
