package com.tortera.smarthome;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import stubs.devices.DeviceStandIn;
import stubs.server.CloudServer;

/** Starts the server and device stand-ins once and points the app's settings at them. */
public final class StandIns {
    public static CloudServer server;
    public static DeviceStandIn devices;

    public static synchronized void start() throws Exception {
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
