/*
 * Subclasses name a server function in getFunName(), and getUrl(code) joins it with the stored
 * server URL and the code. requestBuilder() returns a builder that collects the URL, params,
 * listeners and an optional retry policy. build() must run before send(): build() adds this
 * install's uuid and creates the JSON POST, and send() puts that request on the shared queue.
 */
package com.veltatro.luckycash.base.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;
import com.veltatro.luckycash.encrypt.utlis.EncryptUtils;
import com.veltatro.luckycash.global.EarnCashApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the requests to the app's server: JSON POSTs on one shared Volley queue. Volley answers
 * on the main thread.
 */
public abstract class BaseRequest {

    /**
     * One queue for every request of every subclass, created and started on the first send().
     */
    private static RequestQueue queue;

    /**
     * Read when the request object is made, so it is null if EarnCashApplication.onCreate has not
     * run yet.
     */
    protected Context mContext = EarnCashApplication.getAppContext();

    protected abstract String getFunName();

    protected String getUrl(int code) {
        // The code goes after the function name, so code 8888 with function "x" gives the server
        // URL, then "x/8888".
        return ApiConfig.getServiceUrl(code, getFunName());
    }

    protected RequestBuilder requestBuilder() {
        return new RequestBuilder();
    }

    /**
     * Answers are never cached, so the queue has no cache.
     */
    private static synchronized RequestQueue getQueue() {
        // The synchronized method makes only one queue, even when two threads send their first
        // request at the same time.
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }

    public class RequestBuilder {
        private String url;
        /**
         * Starts empty, so build() can add "uuid" even when params() is never called; params()
         * replaces this object, and build() then writes into the caller's object.
         */
        private JSONObject params = new JSONObject();
        private Response.Listener<JSONObject> listener;
        private Response.ErrorListener errorListener;
        private RetryPolicy retryPolicy;
        private Request<JSONObject> request;

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder params(JSONObject params) {
            this.params = params;
            return this;
        }

        public RequestBuilder listener(Response.Listener<JSONObject> listener) {
            this.listener = listener;
            return this;
        }

        public RequestBuilder errorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public RequestBuilder retryPolicy(RetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        /**
         * Adds "uuid" to the params and makes the POST.
         */
        public RequestBuilder build() {
            try {
                // Any "uuid" the caller already put in params is overwritten.
                params.put("uuid", EncryptUtils.getUuid(mContext));
            } catch (JSONException e) {
                // Reaches the caller of build() as an unchecked exception.
                throw new IllegalStateException(e);
            }
            request = new JsonObjectRequest(Request.Method.POST, url, params, listener, errorListener);
            // With no policy given, Volley's default retry policy stays.
            if (retryPolicy != null) {
                request.setRetryPolicy(retryPolicy);
            }
            return this;
        }

        public void send() {
            getQueue().add(request);
        }
    }
}
