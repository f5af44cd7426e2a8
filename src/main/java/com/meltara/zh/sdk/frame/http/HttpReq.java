/*
 * Accumulates headers, parameters and bodies in its fields, then enqueue or getResult turns them
 * into an OkHttp request according to type and sends it on HttpHandler's shared client. GET
 * appends the parameter map to the URL, POST_FORM encodes it as a form body, and POST_BODY sends
 * whatever addBody or addMultipartBody left. Both send paths log an operation record through ZhLog
 * with a result code and the elapsed milliseconds. enqueue reports failures as ERR_* codes in
 * string form, while getResult returns the raw Response or null. Sending rewrites mUrl and
 * mRequest, so an instance is meant to be sent once.
 */
package com.meltara.zh.sdk.frame.http;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.OperationEvent;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.pub.api.util.ZLogUtil;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpReq implements IHttpReq {
    /*-------------------错误代码定义-------------------*/
    //网络请求超时
    public static final int ERR_TIMEOUT = 4001;
    //与服务器连接失败
    public static final int ERR_CONNECT_FAILED = 4002;
    //未知错误
    public static final int ERR_UNKNOWN_ERROR = 4003;
    //URL地址错误
    public static final int ERR_URL_ERR = 4004;
    /**
     * A HashMap, so parameter order in the URL or form does not follow insertion order, and a
     * repeated key keeps only its last value.
     */
    private HashMap<String,String> mParamMap = new HashMap<>();
    private RequestBody mRequestBody;
    /**
     * Created on the first addMultipartBody call; once it exists, its built body replaces any body
     * from addBody when a POST is sent.
     */
    private MultipartBody.Builder multipartBuilder = null;
    private Request.Builder mRequest;
    private String mUrl;
    /**
     * One of the IHttpReq TYPE_* values; any other value sends with the builder's default GET
     * method and without the parameters.
     */
    protected  int type ;
    private static final String TAG = "HttpReq";

    public HttpReq(final String url, int type) {
        mUrl = url;
        mRequest = new Request.Builder();
        this.type = type ;
    }

    @Override
    public HttpReq addCinHeader() {
        mRequest.addHeader("User-Agent", "CinMessage")
                .addHeader("Content-Type", "application/x-www-form-urlencoded");
        return this;
    }

    @Override
    public IHttpReq addHeader(String key, String value) {
        // Appends rather than replaces, so adding the same key twice sends two header lines.
        mRequest.addHeader(key, value);
        return this;
    }


    @Override
    public IHttpReq addParam(String key, String value)
    {
        mParamMap.put(key,value);
        return this;
    }
    @Override
    public IHttpReq addBody(String contentType, String content) {
        // Each addBody call replaces the previous body; MediaType.parse returns null for a string
        // it cannot parse, and the body is then created without a content type.
        mRequestBody = RequestBody.create(MediaType.parse(contentType), content);
        return this;
    }

    @Override
    public IHttpReq addBody(String content) {
        mRequestBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), content);
        return this;
    }

    @Override
    public IHttpReq addMultipartBody(String key, Object value) {
        if (multipartBuilder == null) {
            multipartBuilder = new MultipartBody.Builder();
        }
        // File values become file parts with a MIME type guessed from the extension; any other
        // value goes through String.valueOf, so null is sent as the text "null".
        if (value instanceof File) {
            File file = (File) value;
            String mimeType = getMimeType(file.getName());
            multipartBuilder.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse(mimeType), file));
        } else {
            multipartBuilder.addFormDataPart(key, String.valueOf(value));
        }
        return this;
    }

    private String getMimeType(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Looks up the lower-cased text after the last dot, e.g. "Photo.JPG" looks up "jpg"; a
        // name with no dot is looked up whole, and an unknown extension falls back to
        // application/octet-stream.
        String mimeType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(path.substring(path.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT));
        return mimeType == null ? "application/octet-stream" : mimeType;
    }

    /**
     * 在get请求时将参数添加到url后面
     */
    private String buildUrl() {
        boolean firstIn = !mUrl.contains("?") ;
        StringBuilder url = new StringBuilder();
        url.append(mUrl);
        for (Map.Entry<String, String> entry : mParamMap.entrySet()) {
            if(firstIn)
            {
                url.append("?");
                firstIn = false ;
            }else {
                url.append("&");
            }
            url.append(Uri.encode(entry.getKey()));
            url.append("=");
            url.append(Uri.encode(entry.getValue()));
        }
        return url.toString();
    }


    /**
     * 异步请求
     */
    public void enqueue(final IHttpResult result) {
        ZLog.D("POST--url:" + mUrl);
        // The start time feeds the time_delta in every operation log below, so the elapsed time
        // includes building the request.
        final long time = System.currentTimeMillis();
        // An empty or null URL is reported as a plain message, not as an ERR_* code, and no
        // operation log is written.
        if (TextUtils.isEmpty(mUrl)) {
            result.onFailed("请求url为空！");
            return;
        }
        switch (type)
        {
            case IHttpReq.TYPE_GET:
                // The expanded URL is written back into mUrl, so a second send would append the
                // parameters again.
                mUrl = buildUrl();
                mRequest.get() ;
                break;
            case IHttpReq.TYPE_POST_FORM:
                FormBody.Builder formBuilder = new FormBody.Builder();
                for ( Map.Entry<String ,String > entery:mParamMap.entrySet())
                {
                    formBuilder.add(entery.getKey() ,entery.getValue()) ;
                }
                // The form parameters are also copied into any multipart builder; with no break,
                // the code below then replaces this form body with the multipart body.
                mRequestBody = formBuilder.build() ;
                if (multipartBuilder != null) {
                    for (Map.Entry<String, String> entery : mParamMap.entrySet()) {
                        multipartBuilder.addFormDataPart(entery.getKey(), entery.getValue());
                    }
                }
                // 表单请求同样按POST发送，继续执行下面的分支
            case IHttpReq.TYPE_POST_BODY:
                if (multipartBuilder != null) {
                    mRequestBody = multipartBuilder.build();
                }
                // mRequestBody must be set by now: OkHttp's post rejects a null body with an
                // exception that is not caught here.
                mRequest.post(mRequestBody);
                break;
            default:
                break;
        }
        Call call ;
        try {
            // url() throws for a malformed URL; the catch reports ERR_URL_ERR to the caller and
            // logs result "5".
            call = HttpHandler.inst().getClient().newCall(mRequest.url(mUrl).build());
        }catch (Exception e) {
            String time_delta = "" + (System.currentTimeMillis() - time);
            ZLog.D("POST failed, url:" + mUrl + ",exception:" + e.toString());
            result.onFailed(Integer.toString(ERR_URL_ERR));
            ZhLog.operate(ZhLog.OprBuilder.create(OperationEvent.INVOKE_INTERFACE)
                    .param(mUrl).result(ZLogUtil.appendSplit("5", "", time_delta)));
            return ;
        }
        // These callbacks run on OkHttp's dispatcher thread, so a caller that needs the main
        // thread has to switch to it itself.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String time_delta = "" + (System.currentTimeMillis() - time);
                Log.e(TAG, "POST failed, url:" + mUrl, e);
                // Maps the failure type to a code: a timeout gives "4001" and log result "3", a
                // refused connection gives "4002" and "4", and anything else gives "4003" and "5".
                if (e instanceof SocketTimeoutException) {
                    result.onFailed(Integer.toString(ERR_TIMEOUT));
                    // 打印操作日志
                    ZhLog.operate(ZhLog.OprBuilder.create(OperationEvent.INVOKE_INTERFACE) // 操作事件名
                            .param(mUrl) // 请求目的接口名
                            .result(ZLogUtil.appendSplit("3", "", time_delta))); // 操作结果
                } else if (e instanceof ConnectException) {
                    result.onFailed(Integer.toString(ERR_CONNECT_FAILED));
                    // 打印操作日志
                    ZhLog.operate(ZhLog.OprBuilder.create(OperationEvent.INVOKE_INTERFACE) // 操作事件名
                            .param(mUrl) // 请求目的接口名
                            .result(ZLogUtil.appendSplit("4", "", time_delta))); // 操作结果
                } else {
                    result.onFailed(Integer.toString(ERR_UNKNOWN_ERROR));
                    // 打印操作日志
                    ZhLog.operate(ZhLog.OprBuilder.create(OperationEvent.INVOKE_INTERFACE) // 操作事件名
                            .param(mUrl) // 请求目的接口名
                            .result(ZLogUtil.appendSplit("5", "", time_delta))); // 操作结果
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String time_delta = "" + (System.currentTimeMillis() - time);
                int code = response.code();
                ZLog.D("POST suc, url:" + mUrl + ",code:" + code);
                // 打印操作日志
                if (code == 200) {
                    ZhLog.operate(ZhLog.OprBuilder.create(OperationEvent.INVOKE_INTERFACE) // 操作事件名
                            .param(mUrl) // 请求目的接口名
                            .result(ZLogUtil.appendSplit("1", "", time_delta))); // 操作结果
                } else {
                    ZhLog.operate(ZhLog.OprBuilder.create(OperationEvent.INVOKE_INTERFACE) // 操作事件名
                            .param(mUrl) // 请求目的接口名
                            .result(ZLogUtil.appendSplit("2", String.valueOf(code), time_delta))); // 操作结果
                }
                // The body is closed as soon as onSuccess returns, so the callback must read it
                // before returning and must not keep it to read later.
                result.onSuccess(response.body(), code);
                if (response.body() !=null)
                {
                    response.body().close() ;
                }
                response.close();
            }
        });
    }

    /**
     * 同步请求
     */
    public Response getResult() {
        ZLog.D("POST--url:" + mUrl);
        long time = System.currentTimeMillis();
        // Returns null here, just as after an IO failure, so callers must check for null either
        // way.
        if (TextUtils.isEmpty(mUrl)) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_HTTP)
                    .content("POST：url为空"));
            return null;
        }

        switch (type)
        {
            case IHttpReq.TYPE_GET:
                mUrl = buildUrl();
                mRequest.get() ;
                break;
            // In this method POST_FORM sends only the form body; parts added with addMultipartBody
            // are not included for that type.
            case IHttpReq.TYPE_POST_BODY:
                    if (multipartBuilder != null) {
                        mRequestBody = multipartBuilder.build();
                    }
                    mRequest.post(mRequestBody);
                break;
            case IHttpReq.TYPE_POST_FORM:
                FormBody.Builder formBuilder = new FormBody.Builder();
                for ( Map.Entry<String ,String > entery:mParamMap.entrySet())
                {
                    formBuilder.add(entery.getKey() ,entery.getValue()) ;
                }
                mRequestBody = formBuilder.build() ;
                mRequest.post(mRequestBody);
                break;
            default:
                break;
        }
        // This call is outside the try, so an exception from a malformed URL propagates to the
        // caller instead of producing null.
        Call call = HttpHandler.inst().getClient().newCall(mRequest.url(mUrl).build());

        Response response = null;
        try {
            // execute() blocks the calling thread for up to the client timeouts, so on Android it
            // cannot run on the main thread; the caller owns the returned Response and has to
            // close it.
            response = call.execute();
            String time_delta = "" + (System.currentTimeMillis() - time);
            // 打印操作日志
            ZhLog.operate(ZhLog.OprBuilder.create(OperationEvent.INVOKE_INTERFACE) // 操作事件名
                    .param(mUrl) // 请求目的接口名
                    .result(ZLogUtil.appendSplit("1", String.valueOf(response.code()), time_delta))); // 操作结果

        } catch (IOException e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_HTTP)
                    .content("Http请求IO异常,url=" + mUrl)
                    .stack(e));
        }
        // The response is null only if execute() threw, so this log entry marks a failure that has
        // no status code.
        if (response == null) {
            String time_delta = "" + (System.currentTimeMillis() - time);
            // 打印操作日志
            ZhLog.operate(ZhLog.OprBuilder.create(OperationEvent.INVOKE_INTERFACE) // 操作事件名
                    .param(mUrl) // 请求目的接口名
                    .result(ZLogUtil.appendSplit("5", "", time_delta))); // 操作结果
        }
        return response;
    }
}
