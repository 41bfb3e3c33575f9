package com.veltatro.luckycash;

import com.android.volley.RequestQueue;
import com.veltatro.luckycash.base.net.BaseRequest;

import org.robolectric.util.ReflectionHelpers;

/**
 * Cancels every request of the app's Volley queue, so that none still in flight is answered in a
 * later test: Volley delivers nothing for a cancelled request.
 */
public class Requests {

    public static void cancelAll() {
        RequestQueue queue = ReflectionHelpers.getStaticField(BaseRequest.class, "queue");
        if (queue != null) {
            queue.cancelAll(request -> true);
        }
    }
}
