/*
 * Stand-in for the Wi-Fi set-up SDK's SmartLink linker (com.hiflying.smartlink.v3): hands the
 * Wi-Fi network name and password to a device on the local network.
 *
 * Message format (UTF-8 text over UDP):
 *   app -> device: "SMARTLINK:<ssid>\n<password>"  sent to the address of the setting
 *                  smarthome.device.broadcast (default 255.255.255.255), port 48899, once a second
 *                  until a device answers, stop() is called, or the timeout (60 s) passes;
 *   device -> app: "SMARTLINK-OK:<mac>"  sent back to the source address and port of the datagram.
 * The first answer is reported with onLinked(new SmartLinkedModule(mac, ip of the answer)) and then
 * onCompleted(); no answer in time gives onTimeOut(). Listener calls are posted to the main thread.
 */
package com.hiflying.smartlink.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

public class SnifferSmartLinker {

    private static final int PORT = 48899;
    private static final long TIMEOUT_MILLIS = 60000;
    private static final String REQUEST = "SMARTLINK:";
    private static final String ANSWER = "SMARTLINK-OK:";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static SnifferSmartLinker instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnSmartLinkListener listener;
    private DatagramSocket socket;

    public static synchronized SnifferSmartLinker getInstence() {
        if (instance == null) {
            instance = new SnifferSmartLinker();
        }
        return instance;
    }

    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    /** Starts handing ssid and password to the device; a running link is stopped first. */
    public synchronized void start(Context context, String password, String ssid) throws Exception {
        stop();
        final DatagramSocket socket = new DatagramSocket();
        socket.setBroadcast(true);
        socket.setSoTimeout(1000);
        this.socket = socket;
        final byte[] request = (REQUEST + ssid + "\n" + password).getBytes(UTF8);
        final InetAddress device = InetAddress.getByName(System.getProperty("smarthome.device.broadcast", "255.255.255.255"));
        // The timeout runs on the app's main clock, like the rest of the app's timers.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish(socket, null);
            }
        }, TIMEOUT_MILLIS);
        new Thread("smartlink") {
            @Override
            public void run() {
                byte[] buffer = new byte[256];
                while (!socket.isClosed()) {
                    DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.send(new DatagramPacket(request, request.length, device, PORT));
                        socket.receive(answer);
                    } catch (SocketTimeoutException e) {
                        continue;
                    } catch (IOException e) {
                        if (socket.isClosed()) {
                            return; // stopped
                        }
                        try {
                            Thread.sleep(1000); // network not reachable yet: try again
                        } catch (InterruptedException ie) {
                            return;
                        }
                        continue;
                    }
                    String text = new String(answer.getData(), 0, answer.getLength(), UTF8).trim();
                    if (text.startsWith(ANSWER)) {
                        finish(socket, new SmartLinkedModule(text.substring(ANSWER.length()).trim(), answer.getAddress().getHostAddress()));
                        return;
                    }
                }
            }
        }.start();
    }

    private synchronized void finish(DatagramSocket socket, final SmartLinkedModule module) {
        if (this.socket != socket) {
            return;
        }
        this.socket = null;
        socket.close();
        final OnSmartLinkListener listener = this.listener;
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (module != null) {
                    listener.onLinked(module);
                    listener.onCompleted();
                } else {
                    listener.onTimeOut();
                }
            }
        });
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
