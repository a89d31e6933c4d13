/*
 * Finds devices on the local network by UDP broadcast and controls them over TCP connections to
 * the IP addresses they report. getLocalDevice or getAllLocalDevice clears the registries,
 * broadcasts a discovery string, and passes each "ip,mac,type" reply to handleDevice, which fills
 * devicesByMac, protectorDeviceMap and activeDeviceMap. For one device type, handleDevice also
 * queries the device for an address that becomes an extra lookup key. The three control methods
 * look a device up, refuse while canUse is false or isInUse is true, and otherwise send the
 * command on a new thread and report through ResultCallback. TCP sockets are cached per host in
 * socketsByIp and closed by traverseHashmap on each scan and on destroy.
 */
package com.tortera.smarthome.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.tortera.smarthome.code.ContentDeviceCode;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.util.HexUtil;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.TaskExecutor;
import com.tortera.smarthome.util.UdpClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class TimerService extends Service {

    List<LocalDevice> deviceList = Collections.synchronizedList(new ArrayList<LocalDevice>());
    /**
     * Keyed by the second comma-separated field of each device reply. It is cleared when a scan
     * starts, and handleDevice, setSwitchByMac and setLightByMac all read from it.
     */
    Map<String, LocalDevice> devicesByMac = new ConcurrentHashMap<>();
    /**
     * Connected TCP sockets cached per device IP, so that controlDeviceByCode and setLightByMac
     * can reuse a connection. An entry is removed when a send on it fails, and traverseHashmap
     * closes every socket and clears the map.
     */
    Map<String, Socket> socketsByIp = new ConcurrentHashMap<>();
    /**
     * traverseHashmap closes each wrapper's streams and socket, then clears this map together with
     * socketsByIp.
     */
    Map<String, LocalSocket> connectionsByIp = new ConcurrentHashMap<>();
    /**
     * The map that controlDeviceByCode looks codes up in. handleDevice writes one type of device
     * here directly by MAC. When all queued protector lookups have finished, this map is replaced
     * with a copy of protectorDeviceMap. It is not cleared when a scan starts, so older entries
     * remain until that replacement.
     */
    Map<String, LocalDevice> activeDeviceMap = new ConcurrentHashMap<>();
    /**
     * Holds two kinds of key, both pointing at the device record from devicesByMac. One is the
     * device MAC, for the type handled inline by handleDevice. The other is the last eight
     * characters returned by fetchProtectorMac, for the type that is queried over TCP.
     */
    Map<String, LocalDevice> protectorDeviceMap = new ConcurrentHashMap<>();
    private TaskExecutor executor;

    /**
     * Set to false when a scan starts and set back to true by a Timer one second later. The
     * control methods refuse while it is false. A matching test packet that arrives during this
     * window marks the link as in use.
     */
    private boolean canUse = true;

    List<String> lightMacs = Collections.synchronizedList(new ArrayList<String>());
    List<String> stripMacs = Collections.synchronizedList(new ArrayList<String>());
    List<String> protectorMacs = Collections.synchronizedList(new ArrayList<String>());
    List<LocalDevice> lightDevices = Collections.synchronizedList(new ArrayList<LocalDevice>());
    List<LocalDevice> stripDevices = Collections.synchronizedList(new ArrayList<LocalDevice>());
    List<LocalDevice> protectorDevices = Collections.synchronizedList(new ArrayList<LocalDevice>());
    /**
     * Appended to every outgoing test packet. An incoming test packet that contains this value is
     * ignored, so this service's own packet is not counted as coming from another user.
     */
    private int deviceId;
    private LocalBinder localBinder = new LocalBinder();
    private UdpClient udpClient = null;
    private Handler mainHandler;
    /**
     * Written into outgoing test packets. An incoming test packet is acted on only if it contains
     * this value.
     */
    private String localAddress = "";
    /**
     * When it is non-empty, discovery probes from addresses containing it get no test reply. A
     * test packet containing it marks the link as in use.
     */
    private String excludedAddress = "";
    /**
     * Set to true once another party is detected using the local link. Nothing in this class sets
     * it back to false, so from then on all control methods refuse for the life of this service
     * instance.
     */
    private boolean isInUse = false;

    /**
     * Returned from onBind, so that a bound client in the same process can call getService and
     * then use the public scan and control methods directly.
     */
    public class LocalBinder extends Binder {

        public TimerService getService() {

            return TimerService.this;
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return localBinder;
    }

    /**
     * handleDevice submits work to executor, so no scan can run before this method has run.
     */
    @Override
    public void onCreate() {
        LogUtil.logDebug("aaaaa TimerService", "onCreate()");
        super.onCreate();
        executor = new TaskExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Closing the UDP listener here makes the next getLocalDevice create a fresh one through
     * startReceive. Cached TCP sockets stay open until the next scan or onDestroy.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.logDebug("aaaaa TimerService", "onUnbind()");
        closeSocket();
        return super.onUnbind(intent);
    }

    /**
     * Shutting down the executor stops any queued protector lookups before the cached TCP
     * connections are closed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.logDebug("aaaaa TimerService", "onDestroy()");
        if (executor != null) {
            executor.shutdownNow();
        }
        traverseHashmap();
    }

    /**
     * Creates the UDP listener only when there is none or the existing one is closed, so repeated
     * scans share one listener. Each datagram falls into one of three cases: a discovery probe
     * from another host, a test packet that answers such a probe, or a device reply.
     */
    private void startReceive() {
        if (udpClient == null || udpClient.isClosed()) {
            LogUtil.logDebug("aaaaa TimerService", "startReceive()");
            udpClient = new UdpClient(OtherCode.HF_PORT);
            udpClient.startReceiving(OtherCode.HF_PORT, new UdpClient.OnReceiveListener() {
                @Override
                public void onReceive(byte[] data, int len, String fromAddr) {
                    String str = new String(data);
                    LogUtil.logDebug("aaaaa TimerService", "str: " + str + " , " + len + " , " + fromAddr);
                    try {
                        // A discovery probe from another host gets a test packet back, unless the
                        // link is already marked in use or the sender's address contains
                        // excludedAddress.
                        if (str.contains("HF-A11ASSISTHREAD")) {
                            if (!isInUse && (excludedAddress.length() == 0 || !fromAddr.contains(excludedAddress))) {
                                sendTestPacket(len, fromAddr);
                            }
                        } else if (str.contains("TKSNETWORKTESTING")) {
                            // A test packet counts only if it has at least three dash-separated
                            // parts, contains this device's localAddress and does not contain this
                            // service's deviceId. If one arrives while canUse is false, that is,
                            // within a second of this service's own broadcast, the link is marked
                            // in use.
                            if (str.split("-").length >= 3
                                    && str.contains(localAddress)
                                    && !str.contains(deviceId + "")) {
                                LogUtil.logDebug("aaaaa TimerService", "isCanUse " + canUse);
                                if (!canUse) {
                                    toast("本地连接已被其它设备使用");
                                    isInUse = true;
                                }
                                if (str.contains(excludedAddress)) {
                                    toast("本地连接已被其它设备使用-2");
                                    isInUse = true;
                                }
                            }
                        } else {
                            // Any other datagram is parsed as "ip,mac,type". The record is stored
                            // under the second field and then passed to handleDevice. A reply with
                            // fewer than three fields throws ArrayIndexOutOfBoundsException, which
                            // the catch below logs, and nothing is stored.
                            String[] split = str.split(",");
                            devicesByMac.put(split[1], new LocalDevice(split[0], split[1], split[2]));
                            LogUtil.logDebug("aaaaa TimerService", devicesByMac.get(split[1]).toString());
                            handleDevice(split[0], split[1], split[2]);
                        }

                    } catch (Exception e) {
                        LogUtil.logDebug("aaaaa TimerService", "startReceive(): " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * The message is posted to the main looper because toast is called from the UDP listener
     * thread and from other background threads. The Handler is created the first time it is
     * needed.
     */
    private void toast(final String s) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onDeviceFound(final String ip, String mac) {
        LogUtil.logDebug("aaaaa TimerService", "getServiceLocalDevice()");

    }

    /**
     * Builds "TKSNETWORKTESTING-<localAddress>-<deviceId>-<fromAddr>". The receiver's check needs
     * at least three dash-separated parts and its own address in the text, so both the address and
     * the id must be present.
     */
    public void sendTestPacket(int len, String fromAddr) {
        StringBuilder str = new StringBuilder();
        str.append("TKSNETWORKTESTING");
        str.append("-");
        str.append(localAddress);
        str.append("-");
        str.append(deviceId);
        str.append("-");
        str.append(fromAddr);
        LogUtil.logDebug("aaaaa TimerService", str.toString());
        if (udpClient != null) {
            udpClient.send(fromAddr, len, str.toString());
        }
    }

    /**
     * The order of steps matters. Control is blocked first, then the maps are cleared, then cached
     * sockets are closed so that no connection points at an old IP. The listener is started before
     * the broadcast so that replies are not missed. The timer sets canUse back to true after 1000
     * ms whether or not any replies came. Later replies are still handled because this listener
     * stays open.
     */
    public void getLocalDevice() {
        toast("开始扫描本地列表");
        LogUtil.logDebug("aaaaa TimerService", "HF-A11ASSISTHREAD");
        this.canUse = false;
        devicesByMac.clear();
        protectorDeviceMap.clear();
        traverseHashmap();
        startReceive();
        if (udpClient != null) {
            udpClient.send(ContentDeviceCode.broadcast_host, OtherCode.HF_PORT, "HF-A11ASSISTHREAD");
        }
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                canUse = true;
            }
        }, 1000);
    }

    /**
     * udpClient is set to null so that startReceive creates a new client on the next scan.
     */
    private void closeSocket() {
        if (udpClient != null) {
            udpClient.close();
            udpClient = null;
        }
    }


    /**
     * Each socket's output and input streams are closed before the socket itself. The socket close
     * sits in its own try inside finally, so a failure while closing a stream still lets the
     * socket close. Both maps are cleared only after their loops, so the iteration never sees
     * concurrent removal from this method.
     */
    private void traverseHashmap() {
        Iterator<Map.Entry<String, Socket>> it = socketsByIp.entrySet().iterator();
        while (it.hasNext()) {
            Socket socket = it.next().getValue();
            if (socket != null) {
                try {
                    socket.getOutputStream().close();
                    socket.getInputStream().close();
                } catch (Exception e) {
                    LogUtil.logDebug("aaaaa TimerService", "traverseHashmap()" + e.getMessage());
                } finally {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        LogUtil.logDebug("aaaaa TimerService", "traverseHashmap()" + e.getMessage());
                    }
                }
            }
        }
        socketsByIp.clear();
        Iterator<Map.Entry<String, LocalSocket>> itC = connectionsByIp.entrySet().iterator();
        while (itC.hasNext()) {
            LocalSocket localSocket = itC.next().getValue();
            if (localSocket != null) {
                try {
                    localSocket.getInputStream().close();
                    localSocket.setIs(null);
                    localSocket.getOutputStream().close();
                    localSocket.setOs(null);
                } catch (Exception e) {
                    LogUtil.logDebug("aaaaa TimerService", "traverseHashmap()" + e.getMessage());
                } finally {
                    try {
                        localSocket.getSocket().close();
                        localSocket.setSocket(null);
                    } catch (Exception e) {
                        LogUtil.logDebug("aaaaa TimerService", "traverseHashmap()" + e.getMessage());
                    }
                }
            }
        }
        connectionsByIp.clear();
    }

    /**
     * Runs the same scan as getLocalDevice but with a throwaway UdpClient. It treats every
     * datagram as a device reply and does not handle probes or test packets. The timer closes this
     * client after one second, so later replies are lost. Malformed replies are dropped without a
     * log entry.
     */
    public void getAllLocalDevice() {
        LogUtil.logDebug("aaaaa TimerService", "getAllLocalDevice()");
        this.canUse = false;
        devicesByMac.clear();
        protectorDeviceMap.clear();
        traverseHashmap();
        final UdpClient client = new UdpClient();
        client.startReceiving(OtherCode.HF_PORT, new UdpClient.OnReceiveListener() {
            @Override
            public void onReceive(byte[] data, int len, String fromAddr) {
                String str = new String(data);
                LogUtil.logDebug("aaaaa TimerService", "str: " + str + " , " + len);
                try {
                    String[] split = str.split(",");
                    devicesByMac.put(split[1], new LocalDevice(split[0], split[1], split[2]));
                    handleDevice(split[0], split[1], split[2]);
                } catch (Exception e) {

                }
            }
        });
        client.send(ContentDeviceCode.broadcast_host, OtherCode.HF_PORT, "HF-A11ASSISTHREAD");
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                client.close();
                canUse = true;
            }
        }, 1000);
    }

    /**
     * Passes every record already in devicesByMac through handleDevice again, using the record's
     * own IP, MAC and type.
     */
    private void getStripMac() {
        Iterator<Map.Entry<String, LocalDevice>> it = devicesByMac.entrySet().iterator();
        while (it.hasNext()) {
            LocalDevice localDevice = it.next().getValue();
            final String host = localDevice.getIpAddress();
            final String mac = localDevice.getDeviceMac();
            final String type = localDevice.getDeviceType();
            handleDevice(host, mac, type);
        }
    }

    /**
     * poolNum counts protector lookups submitted and finishedCount counts lookups completed.
     * Neither is reset when a scan starts, so the comparison in handleDevice adds up across every
     * scan in this service's lifetime.
     */
    private int poolNum = 0;
    private int finishedCount = 0;

    /**
     * A device of type "HF-LPB100" gets a protector lookup queued on the executor. A device of
     * type "HF-LPB130" is recorded at once under its own MAC in both maps. Devices of any other
     * type stay only in devicesByMac.
     */
    private void handleDevice(final String host, final String mac, final String type) {
        if ("HF-LPB100".equals(type)) {
            poolNum++;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    fetchProtectorMac(mac, host);
                    finishedCount++;
                    LogUtil.logDebug("aaaaa TimerService", "getActiveCount() = " + executor.getActiveCount());
                    // For example, with three lookups submitted, activeDeviceMap is replaced only
                    // after the third one finishes. The entries put in directly by MAC are kept,
                    // because they are also in protectorDeviceMap.
                    if (finishedCount >= poolNum) {
                        activeDeviceMap.clear();
                        activeDeviceMap.putAll(protectorDeviceMap);
                        LogUtil.logDebug("aaaaa TimerService", "holdStripHashMap.size() >= poolNum " + poolNum);
                    }
                }
            });
        } else if ("HF-LPB130".equals(type)) {
            // ConcurrentHashMap rejects null values, so this relies on the caller having already
            // stored the record under mac. Both UDP listeners do this just before calling
            // handleDevice.
            protectorDeviceMap.put(mac, devicesByMac.get(mac));
            activeDeviceMap.put(mac, devicesByMac.get(mac));
        }
    }


    /**
     * The return value only says whether a send was started. It is false for an empty code, a code
     * not in activeDeviceMap, the one-second scan window, or a link marked in use. It is true once
     * the worker thread is started, and the real outcome reaches the callback later, carrying the
     * caller's index.
     */
    public boolean controlDeviceByCode(final String deviceCode, final int opt, final int codeId, final int index, final ResultCallback callback) {
        if (deviceCode == null || deviceCode.length() == 0) {
            return false;
        }
        boolean success = true;
        final LocalDevice device = activeDeviceMap.get(deviceCode);
        if (device == null) {
            success = false;
            LogUtil.logDebug("aaaaa TimerService", "deviceCode == null: ");
        } else {
            LogUtil.logDebug("aaaaa TimerService", "getIpAddress: " + device.getIpAddress());
            if (!canUse) {
                success = false;
            } else if (isInUse) {
                success = false;
                LogUtil.logDebug("aaaaa TimerService", "isUse: " + isInUse);
            } else {
                LogUtil.logDebug("aaaaa TimerService", "compareLocalStripDevice:2");
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        Socket socket = null;
                        // This flag belongs to the worker thread. The method has usually returned
                        // true before the thread gets this far.
                        boolean success = false;
                        String host = device.getIpAddress();
                        socket = socketsByIp.get(host);
                        // No socket is cached for this host, so a new connection is opened. If
                        // connect fails, the socket is not cached and the send below fails on the
                        // unconnected socket. The failure path then closes that socket.
                        if (socket == null) {
                            LogUtil.logDebug("aaaaa TimerService", "socket == null: ");
                            try {
                                socket = new Socket();
                                LogUtil.logDebug("aaaaa TimerService", "new Socket() ");
                                InetSocketAddress isa = new InetSocketAddress(host, OtherCode.StripPort);
                                LogUtil.logDebug("aaaaa TimerService", "InetSocketAddress ");
                                socket.connect(isa, OtherCode.TimeOut);
                                LogUtil.logDebug("aaaaa TimerService", "socket.connect(isa, TimeOut) ");
                                socketsByIp.put(host, socket);
                            } catch (Exception e) {

                            }
                        }
                        if (socket != null) {
                            // The "HF-LPB100" type gets the binary frame from sendStripCommand,
                            // addressed by deviceCode. The "HF-LPB130" type gets a text command
                            // with codeId as the pin. For example, codeId 12 with opt 1 gives
                            // "GPIO 12 OUT 1", and opt 0 gives "OUT 0". Any other type leaves
                            // success false, and the failure callback runs.
                            if ("HF-LPB100".equals(device.getDeviceType())) {
                                success = sendStripCommand(socket, deviceCode, opt, codeId);
                            } else if ("HF-LPB130".equals(device.getDeviceType())) {
                                String value = "";
                                if (opt == 0) {
                                    value = "GPIO " + codeId + " OUT 0";
                                } else {
                                    value = "GPIO " + codeId + " OUT 1";
                                }
                                success = sendGpioCommand(socket, value);
                            }
                        }
                        // A socket that failed is closed and removed from the cache, so the next
                        // command for this host opens a new connection instead of reusing a broken
                        // one.
                        if (!success) {
                            if (socket != null) {
                                try {
                                    socket.getOutputStream().close();
                                    socket.getInputStream().close();
                                } catch (Exception e) {
                                    LogUtil.logDebug("aaaaa TimerService", "traverseHashmap()" + e.getMessage());
                                } finally {
                                    try {
                                        socket.close();
                                    } catch (Exception e) {
                                        LogUtil.logDebug("aaaaa TimerService", "traverseHashmap()" + e.getMessage());
                                    }
                                }
                            }
                            socketsByIp.remove(host);
                        }
                        if (callback != null) {
                            if (success) {
                                callback.onSuccess(index);
                            } else {
                                callback.onFailure(index);
                            }
                        }
                    }
                }.start();
            }
        }
        return success;
    }

    /**
     * Looks the device up in devicesByMac, not in activeDeviceMap, and always drives pin 18. It
     * returns false for an empty MAC, an unknown device, the scan window or a link marked in use.
     * It returns true once the worker thread starts, and the result arrives through the callback.
     */
    public boolean setSwitchByMac(final String mac, final int opt, final int index, final ResultCallback callback) {
        if (mac == null || mac.length() == 0) {
            LogUtil.logDebug("aaaaa TimerService", "mac == null:1");
            return false;
        }
        boolean result = false;
        LogUtil.logDebug("aaaaa TimerService", "mac = " + mac);
        final LocalDevice device = devicesByMac.get(mac);
        LogUtil.logDebug("aaaaa TimerService", "setSingleDevice:1 " + device);
        if (device == null) {
            return false;
        }
        if (canUse) {
            if (isInUse) {
                LogUtil.logDebug("aaaaa TimerService", "isUse: " + isInUse);
            } else {
                LogUtil.logDebug("aaaaa TimerService", "setSingleDevice:2");
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        Socket socket = null;
                        boolean success = false;
                        String host = device.getIpAddress();
                        // Each call opens its own connection. The entry it puts in socketsByIp
                        // lasts only for this command and is removed once the command finishes.
                        if (socket == null) {
                            LogUtil.logDebug("aaaaa TimerService", "compareLocalSingleDevice()  " + "socket == null");
                            try {
                                socket = new Socket();
                                InetSocketAddress isa = new InetSocketAddress(host, OtherCode.StripPort);
                                socket.connect(isa, OtherCode.TimeOut);
                                socketsByIp.put(host, socket);
                            } catch (Exception e) {

                            }
                        }
                        String value = "";
                        // An opt of 0 sends "GPIO 18 OUT 0", and any other value sends "GPIO 18
                        // OUT 1".
                        if (opt == 0) {
                            value = "GPIO 18 OUT 0";
                        } else {
                            value = "GPIO 18 OUT 1";
                        }
                        // The callback runs before the connection is closed, whatever the result.
                        success = sendGpioCommand(socket, value);
                        if (!success) {
                            if (callback != null) {
                                callback.onFailure(index);
                            }
                        } else {
                            if (callback != null) {
                                callback.onSuccess(index);
                            }
                        }
                        if (socket != null) {
                            try {
                                socket.getOutputStream().close();
                                socket.getInputStream().close();
                            } catch (Exception e) {
                                LogUtil.logDebug("aaaaa TimerService", "traverseHashmap()" + e.getMessage());
                            } finally {
                                try {
                                    socket.close();
                                } catch (Exception e) {
                                    LogUtil.logDebug("aaaaa TimerService", "traverseHashmap()" + e.getMessage());
                                }
                            }
                            socketsByIp.remove(host);
                        }
                    }
                }.start();
                result = true;
            }
        }
        return result;
    }



    /**
     * When isTouched is true, a device whose type contains "LPB100" or "LPT100" is refused with
     * false and nothing is sent. Otherwise a cached socket for the host is reused, or a new one is
     * opened and cached. The method returns true once the worker thread starts.
     */
    public boolean setLightByMac(final String mac, final float lightness, final float color, final int index, final boolean isTouched, final ResultCallback callback) {
        if (mac == null || mac.length() == 0) {
            LogUtil.logDebug("aaaaa TimerService", "mac == null:1");
            return false;
        }
        boolean result = false;
        final LocalDevice device = devicesByMac.get(mac);
        LogUtil.logDebug("aaaaa TimerService", "setLingtDevice:1");
        if (device == null) {
            return false;
        }
        LogUtil.logDebug("aaaaa TimerService", "setLingtDevice:1 isCanUse = " + canUse);
        if (canUse) {
            LogUtil.logDebug("aaaaa TimerService", "setLingtDevice:1 isUse = " + isInUse);
            if (isInUse) {
                LogUtil.logDebug("aaaaa TimerService", "isUse: " + isInUse);
            } else {
                LogUtil.logDebug("aaaaa TimerService", "setLingtDevice:1 isTouch = " + isTouched);
                if (isTouched) {
                    if (device.getDeviceType().contains("LPB100") || device.getDeviceType().contains("LPT100")) {
                        return false;
                    }
                }
                LogUtil.logDebug("aaaaa TimerService", "setLingtDevice:2");
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        Socket socket = null;
                        boolean success = true;
                        String host = device.getIpAddress();
                        socket = socketsByIp.get(host);
                        if (socket == null) {
                            LogUtil.logDebug("aaaaa TimerService", "compareLocalLightDevice()  " + "socket == null");
                            try {
                                socket = new Socket();
                                InetSocketAddress isa = new InetSocketAddress(host, OtherCode.StripPort);
                                socket.connect(isa, OtherCode.TimeOut);
                                socketsByIp.put(host, socket);
                            } catch (Exception e) {

                            }
                        }
                        // Holding the socket's monitor stops two threads that got the same cached
                        // socket from interleaving their write and read.
                        synchronized (socket) {
                            success = sendLightCommand(socket, lightness, color);
                            // A failed send closes the socket and removes it from the cache, so
                            // the next light command reconnects.
                            if (!success) {
                                socketsByIp.remove(host);
                                try {
                                    socket.close();
                                } catch (Exception e) {
                                    LogUtil.logDebug("aaaaa TimerService", "setLightDevice:12 " + e.getMessage());
                                }
                                if (callback != null) {
                                    callback.onFailure(index);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onSuccess(index);
                                }
                            }
                        }

                    }
                }.start();
                result = true;
            }
        }
        return result;
    }

    /**
     * Writes the command text exactly as given, with no terminator added, then reads until one
     * received chunk contains both "GPIO" and "OK". For example, a reply of "GPIO OK" returns true
     * on the first read. A read timeout throws and gives false. If the stream ends before such a
     * chunk arrives, the method also returns false.
     */
    private boolean sendGpioCommand(Socket socket, String command) {
        boolean success = true;
        if (socket != null && !socket.isClosed() && command != null && command.length() != 0) {
            try {
                LogUtil.logDebug("aaaaa TimerService", "setSingleDevice:3");
                socket.setSoTimeout(OtherCode.TimeOut);
                OutputStream outputStream = socket.getOutputStream();
                LogUtil.logDebug("aaaaa TimerService", "setSingleDevice:4");
                byte[] cmd = command.getBytes();
                LogUtil.logDebug("aaaaa TimerService", "setSingleDevice:42 " + new String(cmd));
                outputStream.write(cmd);
                outputStream.flush();
                InputStream inputStream = socket.getInputStream();
                LogUtil.logDebug("aaaaa TimerService", "setSingleDevice:3");
                byte[] bytes = new byte[1024];
                LogUtil.logDebug("aaaaa TimerService", "setSingleDevice:6");
                int len = 0;
                while ((len = inputStream.read(bytes)) > 0) {
                    String re = new String(bytes, 0, len).trim();
                    LogUtil.logDebug("aaaaa TimerService", "setSingleDevice:61 " + re);
                    LogUtil.logDebug("aaaaa TimerService", "setSingleDevice:62 " + HexUtil.bytesToHex(bytes));
                    if (re.contains("GPIO") && re.contains("OK")) {
                        return success;
                    }
                }
                LogUtil.logDebug("aaaaa TimerService", "setSingleDevice:7  len=" + len);
                if (len > 0) {
                    String temp = new String(bytes, 0, len).trim();
                    LogUtil.logDebug("aaaaa TimerService", "setSingleDevice:10 " + temp);
                    byte[] newByte = new byte[len];
                    HexUtil.copyBytesLength(len, newByte, bytes);
                    LogUtil.logDebug("aaaaa TimerService", "setSingleDevice:101 " + HexUtil.bytesToHex(newByte));
                    if (temp.contains("GPIO") && temp.contains("OK")) {
                        success = true;
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }
            } catch (Exception e) {
                LogUtil.logDebug("aaaaa TimerService", "setSingleDevice:11 ");
                success = false;
            }
        } else {
            success = false;
        }

        return success;
    }

    /**
     * Builds a five-byte frame in hex: "24", then lightness and color each cast to a byte as two
     * hex digits, then "000000". The float-to-byte cast drops the fraction and keeps the low eight
     * bits. For example, 100.7f becomes 100, and 200f keeps the bit pattern of 200 as the negative
     * byte -56.
     */
    private boolean sendLightCommand(Socket socket, float lightness, float color) {
        boolean success = false;
        if (socket != null && !socket.isClosed()) {
            try {
                socket.setSoTimeout(OtherCode.TimeOut);
                LogUtil.logDebug("aaaaa TimerService", "setLightDevice:3");
                OutputStream outputStream = socket.getOutputStream();
                LogUtil.logDebug("aaaaa TimerService", "setLightDevice:4");
                String str = "24";
                str = str + HexUtil.byteToHex((byte) lightness);
                str = str + HexUtil.byteToHex((byte) color);
                str = str + "000000";
                byte[] cmd = HexUtil.hexToBytes(str);
                LogUtil.logDebug("aaaaa TimerService", "setLightDevice:5 " + HexUtil.bytesToHex(cmd));
                outputStream.write(cmd);
                outputStream.flush();
                InputStream inputStream = socket.getInputStream();
                LogUtil.logDebug("aaaaa TimerService", "setLightDevice:3");
                byte[] bytes = new byte[1024];
                LogUtil.logDebug("aaaaa TimerService", "setLightDevice:6");
                // Any non-empty first read counts as success, and its content is not checked. A
                // timeout or an end of stream gives false.
                int len = inputStream.read(bytes);
                LogUtil.logDebug("aaaaa TimerService", "setLightDevice:7  len=" + len);
                if (len > 0) {
                    byte[] newByte = new byte[len];
                    HexUtil.copyBytesLength(len, newByte, bytes);
                    LogUtil.logDebug("aaaaa TimerService", "setLightDevice:8 " + HexUtil.bytesToHex(newByte));
                    success = true;
                }
            } catch (Exception e) {
                LogUtil.logDebug("aaaaa TimerService", "setLightDevice:11 ");
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Sends an on/off frame for one outlet of a power strip identified by its MAC.
     */
    private boolean sendStripCommand(Socket socket, String mac, int opt, int codeId) {
        // The frame is assembled as hex text: a fixed prefix, then the MAC bytes passed through
        // HexUtil.copyBytes with its flag set, a fixed middle part, "a" followed by codeId in
        // decimal, a fixed part, "00" or "01" for opt, and finally "0023". For example, codeId 3
        // contributes the pair "a3". The method returns true unless the socket is null or closed
        // or an exception is thrown. An empty reply still counts as success.
        boolean success = true;
        if (socket != null && !socket.isClosed()) {
            try {
                socket.setSoTimeout(OtherCode.TimeOut);
                StringBuilder send = new StringBuilder();
                send.append("2a24418800004c524e470000000000000000");
                byte[] macBytes = HexUtil.hexToBytes(mac);
                byte[] macByte = new byte[macBytes.length];
                HexUtil.copyBytes(macByte, macBytes, true);
                send.append(HexUtil.bytesToHex(macByte));
                send.append("00000000414725380000");
                send.append("a");
                send.append(codeId);
                send.append("28060001");
                if (opt == 0) {
                    send.append("00");
                } else {
                    send.append("01");
                }
                send.append("0023");
                LogUtil.logDebug("aaaaa TimerService", "setStripDevice:3 " + send.toString());
                OutputStream outputStream = socket.getOutputStream();
                LogUtil.logDebug("aaaaa TimerService", "setStripDevice:4");
                byte[] cmd = HexUtil.hexToBytes(send.toString());
                LogUtil.logDebug("aaaaa TimerService", "setStripDevice:5 " + HexUtil.bytesToHex(cmd));
                outputStream.write(cmd);
                outputStream.flush();
                InputStream inputStream = socket.getInputStream();
                byte[] bytes = new byte[1024];
                LogUtil.logDebug("aaaaa TimerService", "setStripDevice:6");
                int len = inputStream.read(bytes);
                LogUtil.logDebug("aaaaa TimerService", "setStripDevice:7  len=" + len);
                if (len > 0) {
                    byte[] newByte = new byte[len];
                    HexUtil.copyBytesLength(len, newByte, bytes);
                    LogUtil.logDebug("aaaaa TimerService", "setStripDevice:8 " + HexUtil.bytesToHex(newByte));
                }
            } catch (Exception e) {
                LogUtil.logDebug("aaaaa TimerService", "setStripDevice:11 ");
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Opens a short-lived connection, sends "AT+SHOWADDR\n" and reads one chunk. The last eight
     * characters of the trimmed reply become a key in protectorDeviceMap for the record stored
     * under proMac. For example, a reply ending in "12AB34CD" produces the key "12AB34CD".
     */
    private void fetchProtectorMac(final String proMac, final String host) {
        LogUtil.logDebug("aaaaa TimerService", "getProtectorMac:" + host);
        Socket socket = null;
        try {
            socket = new Socket();
            InetSocketAddress isa = new InetSocketAddress(host, OtherCode.StripPort);
            socket.connect(isa, OtherCode.TimeOut);
            socket.setSoTimeout(OtherCode.TimeOut);
            OutputStream outputStream = socket.getOutputStream();
            LogUtil.logDebug("aaaaa TimerService", "getProtectorMac:4  " + host);
            outputStream.write("AT+SHOWADDR\n".getBytes());
            LogUtil.logDebug("aaaaa TimerService", "getProtectorMac:5  " + host);
            outputStream.flush();
            InputStream inputStream = socket.getInputStream();
            LogUtil.logDebug("aaaaa TimerService", "getProtectorMac:3  " + host);
            byte[] bytes = new byte[1024];
            LogUtil.logDebug("aaaaa TimerService", "getProtectorMac:6  " + host);
            int len = inputStream.read(bytes);
            LogUtil.logDebug("aaaaa TimerService", "getProtectorMac:9  " + host);
            outputStream.close();
            inputStream.close();
            socket.close();
            // An end-of-stream read gives len -1, which makes this String constructor throw. A
            // trimmed reply shorter than eight characters makes the substring throw. In both cases
            // the catch logs the error and nothing is stored.
            String temp = new String(bytes, 0, len).trim();
            LogUtil.logDebug("aaaaa TimerService", "getProtectorMac:10 " + temp + " len " + len + " host " + host);
            String getMac = temp.substring(temp.length() - 8, temp.length());
            // If a new scan has cleared devicesByMac in the meantime, the lookup returns null,
            // which ConcurrentHashMap rejects. The exception is logged and no entry is added.
            protectorDeviceMap.put(getMac, devicesByMac.get(proMac));
            LogUtil.logDebug("aaaaa TimerService", "getProtectorMac:11 " + getMac);
        } catch (Exception e) {
            LogUtil.logDebug("aaaaa TimerService", "getProtectorMac:12 " + e.getMessage());
        } finally {
            // The socket may already be closed here. Closing it again does nothing, and this close
            // also covers the paths where an exception skipped the earlier close.
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    LogUtil.logDebug("aaaaa TimerService", "getProtectorMac:13 " + e.getMessage());
                }
            }
        }
    }


    /**
     * Both methods are called on the worker thread that performed the send, not on the main
     * thread. The index is the one the caller passed in, so the caller can match each result to
     * its request.
     */
    public interface ResultCallback {
        void onSuccess(int index);
        void onFailure(int index);
    }

}
