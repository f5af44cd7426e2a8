/*
 * Callback for enqueue: onSuccess receives any HTTP status, and onFailed receives the error text.
 */
package com.meltara.zh.sdk.frame.http;

import okhttp3.ResponseBody;

public interface IHttpResult {

    void onSuccess(ResponseBody body, int code);

    void onFailed(String msg);
}
