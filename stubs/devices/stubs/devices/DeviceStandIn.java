/*
 * Stand-in for the Wi-Fi devices on the home network that the app talks to directly: plugs
 * (module type HF-LPB130), power strips with outlets (HF-LPB100) and bulbs (HF-LPT130), each with
 * its Wi-Fi module's UDP port 48899 and TCP port 8899, on loopback.
 *
 * Addresses (point the app here with useLoopback(), i.e. the settings below; the setting
 * stubs.devices.net moves the whole 127.0.0.x network below to another loopback prefix):
 *   smarthome.device.broadcast = 127.0.0.1    discovery "HF-A11ASSISTHREAD" (every device on the
 *                                             network answers "ip,mac,type" from its own address)
 *                                             and SmartLink "SMARTLINK:<ssid>\n<password>" (a new
 *                                             device joins and answers "SMARTLINK-OK:<mac>")
 *   smarthome.device.ap        = 127.0.0.254  the soft access point of a new device: AT dialogue
 *                                             (AT+WSCAN, AT+WSSSID, AT+WSKEY, AT+WMODE, AT+APPVER,
 *                                             AT+SOCKB, AT+Z); at AT+Z it joins the chosen network
 *   smarthome.device.tcp       = 127.0.0.1    nothing listens on 127.0.0.1:8899 (diagnostics fail fast)
 *   each device on the network: 127.0.0.N (N = 2..253), UDP 48899 (same answers) and TCP 8899:
 *     "GPIO <pin> OUT <0|1>" -> pin 18 switches the device, other pins an outlet; answer "GPIO ... OK"
 *     light frame 24 LL CC 00 00 00 -> brightness LL, colour CC (on = LL != 0); answer the frame
 *     strip frame 2a 24 ... <key reversed> ... "AG%8" 00 00 a<outlet> 28 06 00 01 <0|1> 00 23
 *                                        -> outlet on/off when the key is this strip's; answer the frame
 *     "AT+SHOWADDR\n"                    -> "+ok=<key>" (key = last 8 characters of the MAC)
 * The app binds no socket on port 48899 (only its unused TimerService.startReceive would, which
 * fails while this runs on the same machine: Linux lets no plain bind share the port).
 * A device that finishes set-up (AT+Z after a join, or SmartLink) goes online and is handed to
 * the listener of setOnSetUp, which tests wire to the server stand-in:
 *   standIn.setOnSetUp(d -> server.deviceOnline(d.getMac(), d.getType()));
 * (a strip is registered with the server first, with its serial and getOutletCount(); the app binds
 * it under getKey()). New devices join only a network added with addWifiNetwork(ssid, password).
 *
 * Run on its own: java stubs.devices.DeviceStandIn [plug|strip|bulb|new-plug|new-strip|new-bulb|wifi=SSID:PASSWORD]...
 */
package stubs.devices;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceStandIn {

    /** The loopback network the devices live on; another run on the same machine can pick another. */
    public static final String NET = System.getProperty("stubs.devices.net", "127.0.0.");
    public static final String BROADCAST_ADDRESS = NET + "1";
    public static final String AP_ADDRESS = NET + "254";
    public static final String TCP_ADDRESS = NET + "1";
    public static final int UDP_PORT = 48899;
    public static final int TCP_PORT = 8899;

    public enum Kind {
        PLUG("HF-LPB130", 0), STRIP("HF-LPB100", 4), BULB("HF-LPT130", 0);

        final String type;
        final int outlets;

        Kind(String type, int outlets) {
            this.type = type;
            this.outlets = outlets;
        }
    }

    private final List<Device> devices = new CopyOnWriteArrayList<>();
    private final Map<String, String> networks = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private volatile Consumer<Device> onSetUp;
    private volatile boolean running;
    private DatagramSocket broadcastSocket;
    private DatagramSocket apSocket;
    private int nextHost = 2;

    /** Sets the app's device settings to the addresses this stand-in listens on. */
    public static void useLoopback() {
        System.setProperty("smarthome.device.broadcast", BROADCAST_ADDRESS);
        System.setProperty("smarthome.device.ap", AP_ADDRESS);
        System.setProperty("smarthome.device.tcp", TCP_ADDRESS);
    }

    public synchronized void start() throws IOException {
        if (running) {
            return;
        }
        broadcastSocket = bindUdp(BROADCAST_ADDRESS);
        apSocket = bindUdp(AP_ADDRESS);
        running = true;
        receive(broadcastSocket, this::onBroadcast);
        receive(apSocket, this::onAccessPoint);
        for (Device d : devices) {
            d.goOnline();
        }
    }

    public synchronized void stop() {
        running = false;
        if (broadcastSocket != null) {
            broadcastSocket.close();
        }
        if (apSocket != null) {
            apSocket.close();
        }
        for (Device d : devices) {
            d.goOffline();
        }
    }

    /** A device already set up and on the network (answers discovery and TCP). */
    public Device addDevice(Kind kind) {
        return add(kind, null, true);
    }

    public Device addDevice(Kind kind, String mac) {
        return add(kind, mac, true);
    }

    /** A new device waiting for set-up: its soft access point answers at AP_ADDRESS, and it listens for SmartLink. */
    public Device addNewDevice(Kind kind) {
        return add(kind, null, false);
    }

    public Device addNewDevice(Kind kind, String mac) {
        return add(kind, mac, false);
    }

    private synchronized Device add(Kind kind, String mac, boolean configured) {
        if (nextHost > 253) {
            throw new IllegalStateException("no loopback address left");
        }
        int host = nextHost++;
        Device d = new Device(kind, mac != null ? mac : String.format("02A0B0C0D0%02X", host), NET + host);
        d.configured = configured;
        devices.add(d);
        if (running) {
            d.goOnline();
        }
        return d;
    }

    /** A Wi-Fi network in range: listed by AT+WSCAN, joinable with this password ("" = open). */
    public void addWifiNetwork(String ssid, String password) {
        networks.put(ssid, password);
    }

    /** Called with each device that has finished set-up and joined the network. */
    public void setOnSetUp(Consumer<Device> listener) {
        onSetUp = listener;
    }

    public List<Device> devices() {
        return new ArrayList<>(devices);
    }

    public Device device(String mac) {
        for (Device d : devices) {
            if (d.mac.equals(mac)) {
                return d;
            }
        }
        return null;
    }

    private DatagramSocket bindUdp(String address) throws IOException {
        return new DatagramSocket(new InetSocketAddress(InetAddress.getByName(address), UDP_PORT));
    }

    private interface Handler {
        void handle(String text, SocketAddress from) throws IOException;
    }

    private static void receive(final DatagramSocket socket, final Handler handler) {
        Thread t = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (!socket.isClosed()) {
                DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(p);
                    handler.handle(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8), p.getSocketAddress());
                } catch (IOException e) {
                    // closed, or the sender is gone
                }
            }
        }, "device-udp " + socket.getLocalSocketAddress());
        t.setDaemon(true);
        t.start();
    }

    private static void send(DatagramSocket socket, String text, SocketAddress to) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(b, b.length, to));
    }

    private void onBroadcast(String text, SocketAddress from) throws IOException {
        if (text.startsWith("SMARTLINK:")) {
            String[] ssidAndPassword = text.substring("SMARTLINK:".length()).split("\n", 2);
            String password = ssidAndPassword.length > 1 ? ssidAndPassword[1] : "";
            for (Device d : devices) {
                if (!d.configured && d.reachable && d.join(ssidAndPassword[0], password)) {
                    send(d.udp, "SMARTLINK-OK:" + d.mac, from);
                }
            }
        } else if (text.trim().equals("HF-A11ASSISTHREAD")) {
            for (Device d : devices) {
                DatagramSocket s = d.udp;
                if (d.configured && s != null && !s.isClosed()) {
                    d.answer(s, text, from);
                }
            }
        }
    }

    private void onAccessPoint(String text, SocketAddress from) throws IOException {
        for (Device d : devices) {
            if (!d.configured && d.reachable) {
                d.answer(apSocket, text, from);
                return;
            }
        }
    }

    public class Device {
        public final Kind kind;
        public final String mac;
        public final String ip;
        volatile boolean configured;
        volatile boolean reachable = true;
        private boolean on;
        private int brightness;
        private int colour;
        private final Map<Integer, Boolean> outlets = new TreeMap<>();
        private String staSsid = "";
        private String staPassword = "";
        private String wifiMode = "AP";
        private String ssid;
        private String cloud = "";
        private DatagramSocket udp;
        private ServerSocket tcp;
        private final Set<Socket> connections = ConcurrentHashMap.newKeySet();

        Device(Kind kind, String mac, String ip) {
            this.kind = kind;
            this.mac = mac;
            this.ip = ip;
            for (int i = 1; i <= kind.outlets; i++) {
                outlets.put(i, false);
            }
        }

        public String getMac() {
            return mac;
        }

        public String getIp() {
            return ip;
        }

        public String getType() {
            return kind.type;
        }

        /** The strip key that AT+SHOWADDR gives and the strip frame carries. */
        public String getKey() {
            return mac.substring(mac.length() - 8);
        }

        public synchronized boolean isOn() {
            return on;
        }

        public synchronized int getBrightness() {
            return brightness;
        }

        public synchronized int getColour() {
            return colour;
        }

        public synchronized boolean isOutletOn(int outlet) {
            return Boolean.TRUE.equals(outlets.get(outlet));
        }

        public synchronized Map<Integer, Boolean> getOutlets() {
            return new TreeMap<>(outlets);
        }

        public int getOutletCount() {
            return kind.outlets;
        }

        public boolean isConfigured() {
            return configured;
        }

        /** The network joined at set-up (null for a device added as already on the network). */
        public synchronized String getSsid() {
            return ssid;
        }

        /** The cloud address given with AT+SOCKB. */
        public synchronized String getCloud() {
            return cloud;
        }

        /** false: the device stops answering on UDP and TCP and drops its connections. */
        public void setReachable(boolean reachable) {
            this.reachable = reachable;
            if (reachable) {
                goOnline();
            } else {
                goOffline();
            }
        }

        synchronized void goOnline() {
            if (!running || !configured || !reachable || (udp != null && !udp.isClosed())) {
                return;
            }
            try {
                udp = bindUdp(ip);
                tcp = new ServerSocket();
                tcp.setReuseAddress(true);
                tcp.bind(new InetSocketAddress(InetAddress.getByName(ip), TCP_PORT));
            } catch (IOException e) {
                goOffline();
                throw new IllegalStateException("cannot listen on " + ip, e);
            }
            final DatagramSocket u = udp;
            receive(u, (text, from) -> answer(u, text, from));
            final ServerSocket server = tcp;
            Thread t = new Thread(() -> {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        connections.add(s);
                        Thread c = new Thread(() -> serve(s), "device-tcp " + ip);
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }, "device-accept " + ip);
            t.setDaemon(true);
            t.start();
        }

        synchronized void goOffline() {
            if (udp != null) {
                udp.close();
            }
            try {
                if (tcp != null) {
                    tcp.close();
                }
            } catch (IOException ignored) {
            }
            for (Socket s : connections) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            connections.clear();
        }

        /** Joins the network if it is in range and the password fits; then reports the set-up. */
        boolean join(String ssid, String password) {
            String expected = networks.get(ssid);
            if (expected == null || !expected.equals(password)) {
                return false;
            }
            synchronized (this) {
                this.ssid = ssid;
                configured = true;
            }
            goOnline();
            Consumer<Device> listener = onSetUp;
            if (listener != null) {
                listener.accept(this);
            }
            return true;
        }

        /** One UDP message from the app: at most one answer per command, several for AT+WSCAN. */
        void answer(DatagramSocket via, String text, SocketAddress from) throws IOException {
            String cmd = text.trim();
            String value = cmd.contains("=") ? cmd.substring(cmd.indexOf('=') + 1) : "";
            String local = via.getLocalAddress().getHostAddress();
            if (cmd.equals("HF-A11ASSISTHREAD")) {
                send(via, local + "," + mac + "," + kind.type, from);
            } else if (cmd.equals("+ok")) {
                // entering command mode: no answer
            } else if (cmd.equals("AT+WSCAN")) {
                List<Map.Entry<String, String>> list;
                synchronized (networks) {
                    list = new ArrayList<>(networks.entrySet());
                }
                for (int i = 0; i < list.size(); i++) {
                    boolean open = list.get(i).getValue().isEmpty();
                    send(via, (1 + i * 5 % 11) + "," + list.get(i).getKey() + "," + String.format("02:00:00:00:01:%02X", i + 1)
                            + "," + (open ? "OPEN/NONE" : "WPA2PSK/AES") + "," + Math.max(10, 80 - i * 10), from);
                }
                send(via, "+ok", from);
            } else if (cmd.startsWith("AT+WSSSID=")) {
                synchronized (this) {
                    staSsid = value;
                }
                send(via, "+ok", from);
            } else if (cmd.startsWith("AT+WSKEY=")) {
                String[] parts = value.split(",", 3);
                synchronized (this) {
                    staPassword = parts.length == 3 && !"OPEN".equals(parts[0]) ? parts[2] : "";
                }
                send(via, "+ok", from);
            } else if (cmd.startsWith("AT+WMODE=")) {
                synchronized (this) {
                    wifiMode = value;
                }
                send(via, "+ok", from);
            } else if (cmd.equals("AT+APPVER")) {
                send(via, "+ok=" + kind.type + "-1.0", from);
            } else if (cmd.startsWith("AT+SOCKB=")) {
                synchronized (this) {
                    cloud = value;
                }
                send(via, "+ok", from);
            } else if (cmd.equals("AT+Z")) {
                // restart: a new device in station mode joins the network it was given
                String s, p;
                synchronized (this) {
                    s = staSsid;
                    p = staPassword;
                }
                if (!configured && "STA".equals(wifiMode)) {
                    join(s, p);
                }
            } else if (cmd.startsWith("AT+")) {
                send(via, "+ERR=-2", from);
            }
        }

        private final Pattern gpio = Pattern.compile("^GPIO (\\d+) OUT (\\d)");

        private void serve(Socket s) {
            byte[] buf = new byte[0];
            byte[] chunk = new byte[1024];
            try {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                int n;
                while ((n = in.read(chunk)) > 0) {
                    byte[] joined = Arrays.copyOf(buf, buf.length + n);
                    System.arraycopy(chunk, 0, joined, buf.length, n);
                    buf = joined;
                    int used;
                    while (buf.length > 0 && (used = command(buf, out)) != 0) {
                        buf = Arrays.copyOfRange(buf, Math.abs(used), buf.length);
                    }
                }
            } catch (IOException e) {
                // client closed or device made unreachable
            } finally {
                connections.remove(s);
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }

        /** Applies one complete command at the start of buf: bytes used (negative: skipped), 0 = incomplete. */
        private int command(byte[] buf, OutputStream out) throws IOException {
            if (buf[0] == 0x24) {
                if (buf.length < 6) {
                    return 0;
                }
                synchronized (this) {
                    brightness = buf[1] & 0xff;
                    colour = buf[2] & 0xff;
                    on = brightness != 0;
                }
                out.write(buf, 0, 6);
                return 6;
            }
            if (buf[0] == 0x2a) {
                int marker = indexOf(buf, new byte[]{0x41, 0x47, 0x25, 0x38}, 18);
                if (marker < 0 || buf.length < marker + 14) {
                    return buf.length > 64 ? -buf.length : 0;
                }
                StringBuilder key = new StringBuilder();
                for (int i = marker - 5; i >= 18; i--) {
                    key.append(String.format("%02X", buf[i]));
                }
                if (key.toString().equalsIgnoreCase(getKey())) {
                    synchronized (this) {
                        outlets.put(buf[marker + 6] & 0x0f, buf[marker + 11] != 0);
                    }
                }
                out.write(buf, 0, marker + 14);
                return marker + 14;
            }
            String text = new String(buf, StandardCharsets.US_ASCII);
            if (text.startsWith("GPIO")) {
                Matcher m = gpio.matcher(text);
                if (!m.find()) {
                    return buf.length > 32 ? -buf.length : 0;
                }
                int pin = Integer.parseInt(m.group(1));
                boolean value = !"0".equals(m.group(2));
                synchronized (this) {
                    if (pin == 18) {
                        on = value;
                    } else {
                        outlets.put(pin, value);
                    }
                }
                out.write((m.group() + " OK\r\n").getBytes(StandardCharsets.US_ASCII));
                return m.end();
            }
            if (text.startsWith("AT+")) {
                int end = text.indexOf('\n');
                if (end < 0) {
                    return buf.length > 256 ? -buf.length : 0;
                }
                out.write((text.substring(0, end).trim().equals("AT+SHOWADDR") ? "+ok=" + getKey() + "\r\n\r\n" : "+ERR=-2\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                return end + 1;
            }
            return -1;
        }

        @Override
        public String toString() {
            return ip + "," + mac + "," + kind.type;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws Exception {
        DeviceStandIn standIn = new DeviceStandIn();
        for (String a : args.length > 0 ? args : new String[]{"plug", "strip", "bulb"}) {
            if (a.startsWith("wifi=")) {
                String[] s = a.substring(5).split(":", 2);
                standIn.addWifiNetwork(s[0], s.length > 1 ? s[1] : "");
            } else if (a.startsWith("new-")) {
                standIn.addNewDevice(Kind.valueOf(a.substring(4).toUpperCase()));
            } else {
                standIn.addDevice(Kind.valueOf(a.toUpperCase()));
            }
        }
        standIn.setOnSetUp(d -> System.out.println("set up: " + d + " on " + d.getSsid()));
        standIn.start();
        for (Device d : standIn.devices()) {
            System.out.println((d.isConfigured() ? "on the network: " : "waiting for set-up at " + AP_ADDRESS + ": ") + d);
        }
        System.out.println("app settings: -Dsmarthome.device.broadcast=" + BROADCAST_ADDRESS
                + " -Dsmarthome.device.ap=" + AP_ADDRESS + " -Dsmarthome.device.tcp=" + TCP_ADDRESS);
        Thread.currentThread().join();
    }
}
