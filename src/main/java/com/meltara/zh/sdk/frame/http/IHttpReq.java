/*
 * Chainable request builder contract: HttpReq's add methods return the same request, then enqueue
 * sends asynchronously or getResult blocks; the TYPE constants choose how parameters are sent.
 */
package com.meltara.zh.sdk.frame.http;

import okhttp3.Response;

public interface IHttpReq {
    public static final int TYPE_GET = 0 ;
    public static final int TYPE_POST_BODY = 1 ;
    public static final int TYPE_POST_FORM = 2 ;

    IHttpReq addCinHeader();

    IHttpReq addHeader(String key, String value);
    IHttpReq addParam(String key ,String value) ;


    IHttpReq addBody(String contentType, String content);


    IHttpReq addBody(String content);

    IHttpReq addMultipartBody(String key, Object value);

    void enqueue(final IHttpResult result);

    Response getResult();
}
