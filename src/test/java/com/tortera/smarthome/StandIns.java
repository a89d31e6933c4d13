package com.tortera.smarthome;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.facebook.AccessToken;
import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.service.TimerService;
import com.tortera.smarthome.util.Md5Util;
import com.tortera.smarthome.util.PrefsHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import stubs.devices.DeviceStandIn;
import stubs.server.CloudServer;

/** Starts the server and device stand-ins once and points the app's settings at them. */
public final class StandIns {
    public static CloudServer server;
    public static DeviceStandIn devices;

    public static synchronized void start() throws Exception {
        // The host binds the app's TimerService (Robolectric's bindService hands no binder by itself).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimerService.class);
        TimerService service = Robolectric.buildService(TimerService.class, intent).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.onBind(intent));
        if (server != null) {
            return;
        }
        server = CloudServer.start(0);
        System.setProperty("smarthome.server", server.baseUrl());
        System.setProperty("smarthome.images", server.baseUrl());
        DeviceStandIn.useLoopback();
        devices = new DeviceStandIn();
        devices.setOnSetUp(d -> server.deviceOnline(d.getMac(), d.getType()));
        devices.start();
    }

    /**
     * The host's part before a test: an account registered on the server stand-in and signed in on
     * this device (its token stored, as LoginActivity leaves it). Returns the token.
     */
    public static String signIn(String email) throws Exception {
        start();
        post("/user/sendRegisterCode", "email", email);
        String pwd = Md5Util.md5("secret1");
        post("/user/register", "name", "Tester", "pwd", pwd, "email", email, "code", server.lastCode(email),
                "timeZoneID", "5", "timeZone", "GMT-08:00");
        String token = JSONObject.parseObject(post("/user/login", "email", email, "pwd", pwd))
                .getJSONObject("data").getString("token");
        Context context = RuntimeEnvironment.getApplication();
        APP.saveToken(context, token);
        PrefsHelper.getInstance(context).putString("name", "Tester");
        PrefsHelper.getInstance(context).putString("email", email);
        return token;
    }

    /** A form POST to the server stand-in, as a client other than the app (the host's part). */
    public static String post(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(server.baseUrl() + path).post(form.build()).build()).execute()) {
            return response.body().string();
        }
    }

    /** No identity for the Facebook stand-in, and no one signed in to it. */
    public static void clearFacebook() {
        System.clearProperty("facebook.id");
        System.clearProperty("facebook.name");
        System.clearProperty("facebook.email");
        AccessToken.setCurrentAccessToken(null);
    }

    /** The host's part: the phone is connected to this Wi-Fi network (what the system reports and broadcasts). */
    public static void joinWifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setSSID(ssid);
        Shadows.shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network).putExtra(WifiManager.EXTRA_WIFI_INFO, info));
    }

    /** Runs the main looper until the condition holds (the app answers on OkHttp's threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
