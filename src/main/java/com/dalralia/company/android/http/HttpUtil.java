/*
 * Sends every request as a POST through one shared static AsyncHttpClient, handing URL, params and
 * handler straight through so results arrive asynchronously in the handler.
 */
package com.dalralia.company.android.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求，全部为POST
 */
public class HttpUtil {
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(url, params, handler);
    }
}
