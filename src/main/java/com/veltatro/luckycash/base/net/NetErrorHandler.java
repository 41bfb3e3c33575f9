package com.veltatro.luckycash.base.net;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.veltatro.goodbuy.R;

public class NetErrorHandler {

    /**
     * Tells the user: no answer at all means the network, anything else the server.
     */
    public static void handle(Context context, VolleyError error) {
        int message = error.networkResponse == null ? R.string.net_error_network : R.string.net_error_server;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
