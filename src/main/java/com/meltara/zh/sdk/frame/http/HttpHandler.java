/*
 * Holds one process-wide OkHttpClient and hands out request builders that all send on it. The
 * client is built lazily, the first time inst() touches the holder class. The constructor sets
 * 30-second connect, read and write timeouts and, for the environments listed from GlobalConf.ENV,
 * changes the client's TLS setup before building it. get, postBody and postForm only choose the
 * request type; HttpReq later fetches this same client through inst().getClient() when it sends.
 * downloadAsync uses the client directly: it streams a response body into a file under the given
 * folder and reports through DownloadCallBack on OkHttp's background callback thread.
 */
package com.meltara.zh.sdk.frame.http;

import android.annotation.SuppressLint;

import com.meltara.zh.sdk.baselib.utils.GlobalConf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 单例
 * okHttpClient 一个应用一个就好. 用对象属性保证实例的唯一性
 *
 */

public class HttpHandler implements IHttpHandler {
    /**
     * Assigned only in the constructor, so every caller shares one dispatcher and connection pool.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * 推荐使用IoDk內部类的形式实现单例模式
     */
    private static class SingletonClassInstance {
        /**
         * The JVM initialises this holder only on its first access from inst(), which gives lazy,
         * thread-safe construction without explicit locking.
         */
        private static final HttpHandler instance = new HttpHandler();
    }

    @Override
    public OkHttpClient getClient() {
        return mOkHttpClient;
    }


    public static HttpHandler inst() {
        return SingletonClassInstance.instance;
    }

    private HttpHandler() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        // Only the listed environments change the builder; any other value keeps OkHttp's default
        // certificate and hostname handling.
        switch (GlobalConf.ENV) {
            case DEV:
            case ST:
            case DMZ_ST:
            case UAT:
            case DMZ_UAT:
                skipCertification(clientBuilder);
                break;
        }
        mOkHttpClient = clientBuilder.build();
    }


    // 从下载的Url中获取文件名称
    private String getFileName(String filePath) {
        int separatorIndex = filePath.lastIndexOf("/");
        return (separatorIndex < 0) ? filePath : filePath.substring(separatorIndex + 1, filePath.length());
    }

    /**
     * Http 下载文件
     *
     * @param downloadUrl     文件在线网址
     * @param saveDir         要保存到本地文件夹
     * @param downloadCallBack 下载结果回调
     */
    public void downloadAsync(final String downloadUrl,
                              final String saveDir,
                              final DownloadCallBack downloadCallBack) {

        // Request.Builder.url throws IllegalArgumentException for a malformed URL, and it throws
        // here on the caller's thread before any callback runs.
        Request request = new Request.Builder().url(downloadUrl).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Reached when no response arrives at all, e.g. DNS or connection failure; only
                // the exception message is passed on.
                downloadCallBack.onFailed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;

                try {
                    is = response.body().byteStream();
                    File file = new File(saveDir, getFileName(downloadUrl));
                    // FileOutputStream truncates, so an earlier file with the same name in saveDir
                    // is overwritten.
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    downloadCallBack.onSuccess(file.getAbsolutePath(), response.code());
                } catch (IOException e) {
                    downloadCallBack.onFailed(e.getMessage());
                } finally {
                    // Each stream is closed in its own try, so a failure closing the input still
                    // lets the output be closed.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                        downloadCallBack.onFailed(e.getMessage());
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        downloadCallBack.onFailed(e.getMessage());
                    }
                }
            }
        });
    }

    private void skipCertification(OkHttpClient.Builder builder) {
        final X509TrustManager trustManager = new X509TrustManager() {
            @SuppressLint("TrustAllX509TrustManager")
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @SuppressLint("TrustAllX509TrustManager")
            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[]{};
            }
        };
        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
            return;
        }
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        };
        builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager).hostnameVerifier(hostnameVerifier);
    }

    /**
     * 下载回调，来通知调用者
     */
    public interface DownloadCallBack {
        /**
         * 下载成功之后的文件
         */
        void onSuccess(String savePath, int code);

        /**
         * 下载异常信息
         */
        void onFailed(String error);

    }


    @Override
    public IHttpReq postBody(String url) {
        // Each call creates a fresh HttpReq, so separate requests share nothing but the client.
        return new HttpReq(url, HttpReq.TYPE_POST_BODY);
    }

    @Override
    public IHttpReq postForm(String url) {
        return new HttpReq(url, HttpReq.TYPE_POST_FORM);
    }

    @Override
    public IHttpReq get(String url) {
        return new HttpReq(url, HttpReq.TYPE_GET);
    }
}
