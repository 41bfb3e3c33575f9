/* Stand-in for the Supersonic mediation SDK, which is not served: only the members the app calls, no network. */
package com.supersonic.mediationsdk.c;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

/** Rewarded-video listener. */
public interface n {
    /** Init succeeded. */
    void v_();

    /** Init failed. */
    void a_(SupersonicError error);

    /** Show failed. */
    void b_(SupersonicError error);

    /** Opened. */
    void w_();

    /** Closed. */
    void x_();

    /** Availability changed. */
    void a(boolean available);

    /** Rewarded. */
    void a(Placement placement);
}
