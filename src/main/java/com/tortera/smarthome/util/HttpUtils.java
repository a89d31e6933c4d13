package com.tortera.smarthome.util;

import android.app.Activity;

import b.aa;
import b.ac;
import b.x;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * HTTP 请求工具类
 */
public class HttpUtils {

    private static x sslClient = null;
    private static x plainClient = null;

    private static int timeoutSeconds = 30;

    private static boolean useDefault = true;

    public static void loginGet() {

        x client = new x();//创建客户端对象。


        aa httpRequest = new aa.a_2()
                .a("http://www.baidu.com")//请求接口
                .a("", "")
                .b("", "")
                .a();


        b.e call = client.a(httpRequest);//创建请求调用对象


        try {
            call.b();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void loginPost() {
        x client = new x();//创建客户端对象。
        b.q formBody = new b.q.a_2().a("", "").a();//创建表单请求体

        aa httpRequest = new aa.a_2().a("http://www.baidu.com").a(formBody).a();

        b.e call = client.a(httpRequest);//创建请求调用对象


        try {
            call.b();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void loginPostBack() {

        x client = new x();//创建客户端对象。

        b.q formBody = new b.q.a_2().a();

        aa httpRequest = new aa.a_2().a("http://www.baidu.com").a(formBody).a();


        b.e call = client.a(httpRequest);//创建请求调用对象

        //异步请求
        call.enqueue(new b.f() {

            @Override
            public void a(b.e call, IOException e) {
                //请求失败

                e.printStackTrace();
            }

            @Override
            public void a(b.e call, final ac response) {
                //请求成功

                LogUtil.debugView(response.e().toString());

            }
        });


    }

    public static void request(Activity activity, String url, b.q.a_2 reqBuild, b.f callback) {

        if (useDefault)
            requestSsl(activity, url, reqBuild, callback);
        else
            requestSslWithFlag(activity, url, reqBuild, true, callback);
    }

    public static void requestWithFlag(Activity activity, String url, b.q.a_2 reqBuild, boolean isTimeOutSet, b.f callback) {

        if (useDefault)
            requestSsl(activity, url, reqBuild, callback);
        else
            requestSslWithFlag(activity, url, reqBuild, isTimeOutSet, callback);
    }

    // 使用不校验证书的客户端发送请求
    public static synchronized void requestSsl(Activity activity, String url, b.q.a_2 reqBuild, b.f callback) {

        if (sslClient == null) {

            //信任所有证书的管理器
            final X509TrustManager trustManager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] xcs, String string) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] xcs, String string) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };

            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());//初始化，
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

            HostnameVerifier hostnameVerifier = new HostnameVerifier() {

                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            };

            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            sslClient = new x.a_2()
                    .a(timeoutSeconds, TimeUnit.SECONDS)
                    .a(sslSocketFactory, trustManager)
                    .a(hostnameVerifier)
                    .a();
        }

        b.q formBody = reqBuild.a();

        aa httpRequest = new aa.a_2()
                .a(url)
                .a(activity)
                .b("version", "4")
                .b("app", "Example App")
                .a(formBody)
                .a();

        b.e call = sslClient.a(httpRequest);

        LogUtil.logDebug("aaaaa ", "call:  " + httpRequest.toString());


        //异步请求
        call.enqueue(callback);


    }

    public static synchronized void requestSslWithFlag(Activity activity, String url, b.q.a_2 reqBuild, boolean isTimeOutSet, b.f callback) {

        requestPlain(activity, url, reqBuild, isTimeOutSet, timeoutSeconds, callback);
    }

    // 使用默认配置的客户端发送请求
    public static synchronized void requestPlain(Activity activity, String url, b.q.a_2 reqBuild, boolean isTimeOutSet, long timeoutSec, b.f callback) {

        if (plainClient == null) {

            x.a_2 builder = new x.a_2();

            if (isTimeOutSet)
                builder.a(timeoutSec, TimeUnit.SECONDS);

            plainClient = builder.a();
        }

        b.q formBody = reqBuild.a();

        aa httpRequest = new aa.a_2()
                .a(url)
                .a(activity)
                .b("version", "4")
                .b("app", "Example App")
                .a(formBody)
                .a();


        b.e call = plainClient.a(httpRequest);

        LogUtil.logDebug("aaaaa ", "call:  " + httpRequest.toString());

        //异步请求
        call.enqueue(callback);

    }

    // 取消请求
    public static synchronized void cancelCallWithTag(Object tag) {

        // 取消未进行完成的sslClient请求
        if (null != sslClient) {
            for (b.e call : sslClient.s().b()) {
                if (call.a().e().equals(tag))
                    call.cancel();
            }
            for (b.e call : sslClient.s().c()) {
                if (call.a().e().equals(tag))
                    call.cancel();
            }
        }

        if (plainClient == null) {
            LogUtil.logDebug("aaaaa  NetworkUtils", "cancelCallWithTag  client == null");
            return;
        } else {
            LogUtil.logDebug("aaaaa  NetworkUtils", "cancelCallWithTag");
        }

        // 取消未进行完成的plainClient请求
        for (b.e call : plainClient.s().b()) {
            if (call.a().e().equals(tag))
                call.cancel();
        }
        for (b.e call : plainClient.s().c()) {
            if (call.a().e().equals(tag))
                call.cancel();
        }
    }
}
