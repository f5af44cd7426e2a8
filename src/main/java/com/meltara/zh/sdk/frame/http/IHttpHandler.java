/*
 * Factory for requests of each send type, plus access to the shared OkHttpClient.
 */
package com.meltara.zh.sdk.frame.http;

import okhttp3.OkHttpClient;

public interface IHttpHandler {

    public OkHttpClient getClient() ;

     public IHttpReq postBody(String url) ;

    public IHttpReq postForm(String url);

    public IHttpReq get(String url) ;

}
