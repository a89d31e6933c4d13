/*
 * Sends form-encoded POST requests through two shared OkHttp clients that are created on first
 * use, and cancels them by tag. sslClient uses the platform's default X509 trust manager and a
 * connect timeout of timeoutSeconds; plainClient uses OkHttp's defaults, plus a connect timeout
 * only if the call that creates it asks for one. request and requestWithFlag choose between the
 * two through useDefault. Each request is tagged with the calling Activity and carries the same
 * version and app headers, so cancelCallWithTag can find it in either client's dispatcher. The
 * login methods send fixed requests through throwaway clients.
 */
package com.tortera.smarthome.util;

import android.app.Activity;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HTTP 请求工具类
 */
public class HttpUtils {

    private static OkHttpClient sslClient = null;
    private static OkHttpClient plainClient = null;

    private static int timeoutSeconds = 30;

    private static boolean useDefault = true;

    /**
     * A null KeyStore makes the factory load the system's default CA certificates; the first
     * X509TrustManager offered is returned, and any failure becomes IllegalStateException.
     */
    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager)
                    return (X509TrustManager) tm;
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No default X509TrustManager");
    }

    /**
     * execute() below blocks until the response arrives, so this must run off the main thread.
     */
    public static void loginGet() {

        OkHttpClient client = new OkHttpClient();//创建客户端对象。


        Request httpRequest = new Request.Builder()
                .url("http://www.baidu.com")//请求接口
                .build();


        okhttp3.Call call = client.newCall(httpRequest);//创建请求调用对象


        try {
            // Closing the response frees its connection; the body is never read.
            call.execute().close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void loginPost() {
        OkHttpClient client = new OkHttpClient();//创建客户端对象。
        // The form carries a single field whose name and value are both empty.
        okhttp3.FormBody formBody = new okhttp3.FormBody.Builder().add("", "").build();//创建表单请求体

        Request httpRequest = new Request.Builder().url("http://www.baidu.com").post(formBody).build();

        okhttp3.Call call = client.newCall(httpRequest);//创建请求调用对象


        try {
            call.execute().close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void loginPostBack() {

        OkHttpClient client = new OkHttpClient();//创建客户端对象。

        okhttp3.FormBody formBody = new okhttp3.FormBody.Builder().build();

        Request httpRequest = new Request.Builder().url("http://www.baidu.com").post(formBody).build();


        okhttp3.Call call = client.newCall(httpRequest);//创建请求调用对象

        //异步请求
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                //请求失败

                e.printStackTrace();
            }

            @Override
            public void onResponse(okhttp3.Call call, final Response response) {
                //请求成功

                try {
                    // string() reads the whole body into memory and can be called only once;
                    // finally closes the response even when reading fails.
                    LogUtil.debugView(response.body().string());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }

            }
        });


    }

    public static void request(Activity activity, String url, okhttp3.FormBody.Builder reqBuild, okhttp3.Callback callback) {

        // On the non-default path the timeout flag is always true.
        if (useDefault)
            requestSsl(activity, url, reqBuild, callback);
        else
            requestSslWithFlag(activity, url, reqBuild, true, callback);
    }

    public static void requestWithFlag(Activity activity, String url, okhttp3.FormBody.Builder reqBuild, boolean isTimeOutSet, okhttp3.Callback callback) {

        if (useDefault)
            requestSsl(activity, url, reqBuild, callback);
        else
            requestSslWithFlag(activity, url, reqBuild, isTimeOutSet, callback);
    }

    // 使用系统默认证书校验的客户端发送请求
    public static synchronized void requestSsl(Activity activity, String url, okhttp3.FormBody.Builder reqBuild, okhttp3.Callback callback) {

        // The method is synchronized on the class, so this check-and-create runs once and
        // concurrent first callers share one client.
        if (sslClient == null) {

            //使用系统默认校验的证书管理器
            final X509TrustManager trustManager = platformTrustManager();

            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());//初始化，
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            // Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
            sslClient = new OkHttpClient.Builder()
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .sslSocketFactory(sslSocketFactory, trustManager)
                    .build();
        }

        okhttp3.FormBody formBody = reqBuild.build();

        // The Activity tag is what cancelCallWithTag matches against.
        Request httpRequest = new Request.Builder()
                .url(url)
                .tag(activity)
                .addHeader("version", "4")
                .addHeader("app", "Example App")
                .post(formBody)
                .build();

        // enqueue returns at once; the callback runs on an OkHttp dispatcher thread, not the UI
        // thread.
        okhttp3.Call call = sslClient.newCall(httpRequest);

        LogUtil.logDebug("aaaaa ", "call:  " + httpRequest.toString());


        //异步请求
        call.enqueue(callback);


    }

    public static synchronized void requestSslWithFlag(Activity activity, String url, okhttp3.FormBody.Builder reqBuild, boolean isTimeOutSet, okhttp3.Callback callback) {

        // Delegates to requestPlain with timeoutSeconds as the timeout length.
        requestPlain(activity, url, reqBuild, isTimeOutSet, timeoutSeconds, callback);
    }

    // 使用默认配置的客户端发送请求
    public static synchronized void requestPlain(Activity activity, String url, okhttp3.FormBody.Builder reqBuild, boolean isTimeOutSet, long timeoutSec, okhttp3.Callback callback) {

        // isTimeOutSet and timeoutSec take effect only on the call that creates plainClient; later
        // calls reuse it and their timeout arguments have no effect.
        if (plainClient == null) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            if (isTimeOutSet)
                builder.connectTimeout(timeoutSec, TimeUnit.SECONDS);

            plainClient = builder.build();
        }

        okhttp3.FormBody formBody = reqBuild.build();

        Request httpRequest = new Request.Builder()
                .url(url)
                .tag(activity)
                .addHeader("version", "4")
                .addHeader("app", "Example App")
                .post(formBody)
                .build();


        okhttp3.Call call = plainClient.newCall(httpRequest);

        LogUtil.logDebug("aaaaa ", "call:  " + httpRequest.toString());

        //异步请求
        call.enqueue(callback);

    }

    // 取消请求
    public static synchronized void cancelCallWithTag(Object tag) {

        // 取消未进行完成的sslClient请求
        if (null != sslClient) {
            // The dispatcher keeps queued and running calls in separate lists, so both are
            // scanned; tags are compared with equals.
            for (okhttp3.Call call : sslClient.dispatcher().queuedCalls()) {
                if (call.request().tag().equals(tag))
                    call.cancel();
            }
            for (okhttp3.Call call : sslClient.dispatcher().runningCalls()) {
                if (call.request().tag().equals(tag))
                    call.cancel();
            }
        }

        // If plainClient has never been created, only sslClient calls can have been cancelled.
        if (plainClient == null) {
            LogUtil.logDebug("aaaaa  NetworkUtils", "cancelCallWithTag  client == null");
            return;
        } else {
            LogUtil.logDebug("aaaaa  NetworkUtils", "cancelCallWithTag");
        }

        // 取消未进行完成的plainClient请求
        for (okhttp3.Call call : plainClient.dispatcher().queuedCalls()) {
            if (call.request().tag().equals(tag))
                call.cancel();
        }
        for (okhttp3.Call call : plainClient.dispatcher().runningCalls()) {
            if (call.request().tag().equals(tag))
                call.cancel();
        }
    }
}
