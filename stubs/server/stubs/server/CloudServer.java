/*
 * Stand-in for the app's cloud server: the HTTP API whose paths NetworkUtilsCode lists (base URL
 * from the setting smarthome.server) and the image host behind OtherCode.SMART (smarthome.images).
 * A plain stand-in, not a rebuild of the real service: plain HTTP on 127.0.0.1, one port, state in
 * memory, every answer computed from what earlier requests stored (a new account starts empty).
 *
 * Transport as the app sends it: POST, form fields (multipart for /user/uploadPic), the token as
 * the form field "token"; every answer is HTTP 200 with {"code","msg","data"}, success code 200.
 * GET serves /img/* (catalogue icons, drawn here), /upload/* (uploaded pictures) and
 * /nest/authorize?token=... (the Nest authorisation page that /nestCtr/* answers with 401;
 * opening it authorises that user and gives the user one Nest structure, "Home").
 *
 * Parts a real service does off the app:
 *   - "mail": /user/sendRegisterCode mails a fresh 6-digit code, /user/forgetPwd a fresh password
 *     (the account's password becomes its MD5); both go to System.out and to lastCode(email).
 *   - firmware: an update moves the device to "upgrading" (127) and, upgradeMillis later, to
 *     latestFirmware.
 *   - devices reach the cloud by themselves. The device stand-in (or a test) tells this server:
 *       registerDevice(mac, type, serial, outlets)  a device the maker knows (serial printed on a
 *                                                   strip), not yet online
 *       deviceOnline(mac, type)                     the device finished Wi-Fi set-up and is online
 *                                                   (registers it first if unknown)
 *       deviceOffline(mac)
 *     type: "plug"/HF-LPB130, "strip"/HF-LPB100, anything else is a bulb. /subset/getDeviceState
 *     answers 200 for an online device; /plug/addWifiPlug, /subset/bindWifiDevice and
 *     /subset/AddWifiDevice bind an online plug or bulb by mac, /user/bindNewDevice a registered
 *     strip by serial. A device bound already answers 202 (strip: 104); the same request again
 *     from the same user (the app's "reset device" confirmation) takes it over.
 *
 * Energy (/power/getPoweInfo) integrates the recorded on/off and level history of the user's
 * devices: PLUG_WATTS per plug or outlet that is on, BULB_WATTS per bulb at the group's level.
 * advanceClock(ms) moves this server's clock forward (energy, firmware, Earth Hour).
 *
 * Run on its own: java -cp <test classpath> stubs.server.CloudServer [port]
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import javax.imageio.ImageIO;

public class CloudServer {

    public static final int PLUG_WATTS = 60, BULB_WATTS = 9;

    /** The server's own data: time zones {id, name, value}, icons {id, type, name}, LED presets. */
    static final String[][] ZONES = {{"0", "(GMT+00:00) UTC", "UTC"},
            {"1", "(GMT-08:00) Pacific Time", "America/Los_Angeles"}, {"2", "(GMT-05:00) Eastern Time", "America/New_York"},
            {"3", "(GMT+00:00) London", "Europe/London"}, {"4", "(GMT+01:00) Berlin", "Europe/Berlin"},
            {"5", "(GMT+05:30) New Delhi", "Asia/Kolkata"}, {"6", "(GMT+08:00) Beijing", "Asia/Shanghai"},
            {"7", "(GMT+09:00) Tokyo", "Asia/Tokyo"}, {"8", "(GMT+10:00) Sydney", "Australia/Sydney"}};
    static final Object[][] ICONS = {{1, 1, "Living room"}, {2, 1, "Bedroom"}, {3, 1, "Kitchen"}, {4, 1, "Study"},
            {20, 2, "Lamp"}, {21, 2, "Fan"}, {22, 2, "TV"}, {23, 2, "Heater"},
            {50, 3, "Go to sleep"}, {51, 3, "Movie time"}, {52, 3, "Reading"}, {53, 3, "Party"}, {69, 3, "All off"}};
    static final String[] SLOT_NAMES = {"Warm", "Soft", "Daylight", "Cool", "Relax", "Yoga", "Read", "Meditation",
            "Nightlight", "Romantic", "Gym", "Concentrate"};
    static final float[][] SLOT_PCT = {{0, 100}, {20, 40}, {50, 50}, {100, 0}, {10, 50}, {40, 40}, {70, 30},
            {10, 30}, {0, 10}, {5, 25}, {80, 20}, {60, 40}};
    static final int PRODUCT_ID = 318;
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("/user/login", "/user/register",
            "/user/sendRegisterCode", "/user/forgetPwd", "/user/getTimeZoneList", "/facebook/login", "/report/bugReport"));

    public static class Account {
        public String email, pwd, name = "", fbId = "", timeZoneId = "0", timeZone = "UTC";
        public int countryCode = 840;
        public float price = 0.15f;
        public boolean nest;
        public final List<Item> items = new ArrayList<>();
        public final List<Task> tasks = new ArrayList<>();
        public final Map<String, Away> away = new LinkedHashMap<>();
        public final List<Scene> scenes = new ArrayList<>();
        public final List<String[]> structures = new ArrayList<>();
        public final Map<Integer, Scene> nestRules = new LinkedHashMap<>();
        public final Map<Integer, JSONObject> feedback = new LinkedHashMap<>();
    }

    /** A physical device as the cloud knows it; kind is "plug", "strip" or "bulb". */
    public static class Device {
        public String mac, kind, serial, version = "1.0.0", target;
        public int outlets;
        public boolean online;
        public Account owner;
        public long upgradeUntil;
    }

    /** What a user sees: a "plug", a "strip" with its "socket"s, or a light "group" of bulbs. */
    public static class Item {
        public int id, position, sw;
        public String kind, mac = "", name, icon;
        public float pct1 = 50, pct2 = 50;
        public Device device;
        public Item strip;
        public boolean earth;
        public long earthSince;
        public final List<Device> bulbs = new ArrayList<>();
        public final List<Slot> slots = new ArrayList<>();
        public final List<double[]> history = new ArrayList<>();   // {time ms, watts from then on}
    }

    public static class Slot {
        public int id, sort, sw;
        public String name;
        public float pct1, pct2;
    }

    /** A timer; scope names its owner: "1:group", "2:plug", "3:mac:position" or "scene:id". */
    public static class Task {
        public int id, type, deviceId, state;
        public String scope, data, week, time;
    }

    public static class Away {
        public int id, type, position, state;
        public String device, mac, week, start, end;
    }

    /** A scene, or a Nest rule (then type is "home"/"away"). */
    public static class Scene {
        public int id, status;
        public String name, url = "", type = "", week = "", structureName = "", structureId = "";
        public final Map<Integer, Member> members = new LinkedHashMap<>();
    }

    public static class Member {
        public int subSceneId, type, sw;
        public String data;
        public float pct1, pct2, pct3, pct4;
    }

    public volatile long upgradeMillis = 5000;
    public volatile String latestFirmware = "1.0.1";
    public final List<Account> accounts = new ArrayList<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final List<String> bugReports = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> mailed = new HashMap<>(), pendingCodes = new HashMap<>();
    private final Set<String> takeover = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private long clockOffset;
    private int seq = 100;

    public static CloudServer start(int port) throws IOException {
        CloudServer s = new CloudServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::exchange);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Cloud server stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String lastCode(String email) {
        return mailed.get(email);
    }

    public synchronized Account account(String email) {
        for (Account a : accounts) if (email.equals(a.email)) return a;
        return null;
    }

    public synchronized Account accountOfToken(String token) {
        return tokens.get(token);
    }

    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    public synchronized Device registerDevice(String mac, String type, String serial, int outlets) {
        Device d = devices.get(mac);
        if (d == null) devices.put(mac, d = new Device());
        d.mac = mac;
        d.kind = type.equalsIgnoreCase("strip") || type.contains("LPB100") ? "strip"
                : type.equalsIgnoreCase("plug") || type.contains("LPB130") ? "plug" : "bulb";
        if (serial != null) d.serial = serial;
        d.outlets = outlets > 0 ? outlets : d.kind.equals("strip") ? 4 : 0;
        return d;
    }

    public synchronized void deviceOnline(String mac, String type) {
        Device d = devices.get(mac);
        (d != null ? d : registerDevice(mac, type, null, 0)).online = true;
    }

    public synchronized void deviceOffline(String mac) {
        Device d = devices.get(mac);
        if (d != null) d.online = false;
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
            byte[] body = readAll(ex.getRequestBody()), out;
            int status = 200;
            if ("GET".equals(ex.getRequestMethod())) {
                synchronized (this) {
                    out = path.startsWith("/upload/") ? uploads.get(path) : null;
                    if (path.startsWith("/nest/authorize")) {
                        String q = ex.getRequestURI().getRawQuery();
                        Account a = tokens.get(form(q == null ? "" : q).get("token"));
                        if (a != null) authorizeNest(a);
                        type = "text/html; charset=utf-8";
                        out = ("<html><body>" + (a != null ? "Nest is connected. Return to the app." : "Unknown user.")
                                + "</body></html>").getBytes(StandardCharsets.UTF_8);
                    }
                }
                if (path.startsWith("/img/")) out = picture(path);
                if (out == null) {
                    status = 404;
                    out = new byte[0];
                } else if (type.startsWith("application")) type = "image/png";
            } else {
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                Map<String, String> f = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                if (ct != null && ct.startsWith("multipart/")) multipart(ct, body, f, files);
                else f = form(new String(body, StandardCharsets.UTF_8));
                JSONObject r;
                synchronized (this) {
                    try {
                        r = answer(path, f, files);
                    } catch (RuntimeException e) {
                        r = res(400, "bad request: " + e, null);
                    }
                }
                out = JSON.toJSONString(r, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
                        .getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    static Map<String, String> form(String s) {
        Map<String, String> f = new HashMap<>();
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) try {
                f.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return f;
    }

    /** Parts with a filename go to files, the others to f. */
    static void multipart(String ct, byte[] body, Map<String, String> f, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1), boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n"), n = part.indexOf("name=\"");
            if (h < 0 || n < 0 || n > h) continue;
            String head = part.substring(0, h), name = head.substring(n + 6, head.indexOf('"', n + 6));
            String value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (head.contains("filename=")) files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
            else f.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    /** Catalogue pictures: a plain square whose colour follows the name. */
    static byte[] picture(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static JSONObject res(int code, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        o.put("data", data);
        return o;
    }

    static JSONObject ok(Object data) {
        return res(200, "success", data);
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static String s(Map<String, String> f, String k) {
        String v = f.get(k);
        return v == null ? "" : v;
    }

    static int i(Map<String, String> f, String k) {
        return num(f.get(k));
    }

    static float fl(Map<String, String> f, String k) {
        String v = s(f, k).trim();
        return v.isEmpty() ? 0 : Float.parseFloat(v);
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- requests

    private JSONObject answer(String path, Map<String, String> f, Map<String, byte[]> files) {
        if (OPEN.contains(path)) return open(path, f);
        String token = s(f, "token");
        Account a = tokens.get(token);
        if (a == null) return res(path.startsWith("/facebook/") ? 201 : 107, "token invalid", null);
        if (path.startsWith("/nestCtr/") && !a.nest)
            return res(401, "Nest not authorised", baseUrl() + "/nest/authorize?token=" + token);
        JSONObject r = account(a, path, f, files);
        if (r == null) r = devices(a, path, f);
        if (r == null) r = lights(a, path, f);
        if (r == null) r = scenes(a, path, f);
        if (r == null) r = other(a, path, f);
        return r != null ? r : res(404, "no such path " + path, null);
    }

    private JSONObject open(String path, Map<String, String> f) {
        String email = s(f, "email");
        Account a = account(email);
        switch (path) {
            case "/user/sendRegisterCode":
                if (a != null) return res(103, "e-mail already registered", null);
                String code = String.format("%06d", random.nextInt(1000000));
                mail(email, "verification code " + code, code);
                pendingCodes.put(email, code);
                return ok(null);
            case "/user/register": {
                if (a != null) return res(103, "e-mail already registered", null);
                JSONObject bad = checkCode(email, s(f, "code"), 116);
                if (bad != null) return bad;
                a = new Account();
                a.email = email;
                a.pwd = s(f, "pwd");
                a.name = s(f, "name");
                a.timeZoneId = s(f, "timeZoneID");
                a.timeZone = s(f, "timeZone");
                accounts.add(a);
                return ok(obj("token", newToken(a)));
            }
            case "/user/login":
                if (a == null || !s(f, "pwd").equals(a.pwd)) return res(105, "wrong e-mail or password", null);
                return ok(obj("token", newToken(a), "name", a.name, "isBinded", bound(a)));
            case "/user/forgetPwd":
                if (a == null) return res(105, "unknown e-mail", null);
                String pw = Long.toString(random.nextLong() & Long.MAX_VALUE, 36).substring(0, 8);
                a.pwd = md5(pw);
                mail(email, "new password " + pw, pw);
                return ok(null);
            case "/user/getTimeZoneList": {
                JSONArray l = new JSONArray();
                for (String[] z : ZONES) l.add(zone(z));
                return ok(l);
            }
            case "/facebook/login": {
                String id = s(f, "id");
                if (id.isEmpty()) return res(105, "no Facebook id", null);
                int first = 0;
                a = null;
                for (Account x : accounts) if (id.equals(x.fbId)) a = x;
                if (a == null) {
                    a = new Account();
                    a.fbId = id;
                    a.name = s(f, "name");
                    accounts.add(a);
                    first = 1;
                }
                return ok(obj("token", newToken(a), "name", a.name, "isBinded", bound(a), "isFirst", first));
            }
            default: // /report/bugReport
                bugReports.add(s(f, "bug"));
                System.out.println("[cloud] bug report from " + s(f, "deviceModel") + ":\n" + s(f, "bug"));
                return ok(null);
        }
    }

    private void mail(String email, String text, String code) {
        mailed.put(email, code);
        System.out.println("[cloud] mail to " + email + ": " + text);
    }

    private JSONObject checkCode(String email, String code, int missing) {
        String c = pendingCodes.get(email);
        if (c == null) return res(missing, "no code was sent to this e-mail", null);
        if (!c.equals(code)) return res(117, "wrong code", null);
        pendingCodes.remove(email);
        return null;
    }

    private String newToken(Account a) {
        String t = md5(random.nextLong() + ":" + now());
        tokens.put(t, a);
        return t;
    }

    static int bound(Account a) {
        return !a.fbId.isEmpty() && a.pwd != null ? 1 : 0;
    }

    static JSONObject zone(String[] z) {
        return obj("id", Integer.parseInt(z[0]), "timeZoneName", z[1], "timeZoneValue", z[2]);
    }

    static ZoneId zoneId(Account a) {
        try {
            return TimeZone.getTimeZone(a.timeZone).toZoneId();
        } catch (RuntimeException e) {
            return ZoneId.of("UTC");
        }
    }

    private JSONObject account(Account a, String path, Map<String, String> f, Map<String, byte[]> files) {
        switch (path) {
            case "/user/resetPwdBySelf":
                if (!s(f, "oldPwd").equals(a.pwd)) return res(105, "wrong password", null);
                a.pwd = s(f, "newPwd");
                return ok(null);
            case "/user/getTimeZone": {
                String[] mine = {"0", a.timeZone, a.timeZone};
                JSONArray l = new JSONArray();
                for (String[] z : ZONES) {
                    l.add(zone(z));
                    if (z[0].equals(a.timeZoneId) || z[2].equals(a.timeZone)) mine = z;
                }
                JSONObject r = ok(zone(mine));
                r.put("timezoneList", l);
                r.put("deviceTime", (now() + TimeZone.getTimeZone(zoneId(a)).getOffset(now())) / 1000);
                return r;
            }
            case "/user/modifyTimeZone":
                a.timeZone = s(f, "timeZone");
                a.timeZoneId = s(f, "timeZoneID");
                return ok(null);
            case "/user/getDeviceKwhPrice":
                return ok(obj("countryCode", a.countryCode, "price", a.price, "unit", unit(a.countryCode)));
            case "/user/setDeviceKwhPrice":
                a.countryCode = i(f, "countryCode");
                a.price = fl(f, "price");
                return ok(null);
            case "/user/uploadPic": {
                byte[] pic = files.get("filename");
                if (pic == null) return res(400, "no file", null);
                String p = "/upload/" + (++seq) + ".png";
                uploads.put(p, pic);
                return ok(p);
            }
            case "/facebook/getUserBindState":
                return ok(obj("isBinded", bound(a)));
            case "/facebook/bindFacebook":
                for (Account x : accounts)
                    if (x != a && s(f, "id").equals(x.fbId)) return res(-206, "Facebook account bound to another user", null);
                a.fbId = s(f, "id");
                return ok(null);
            case "/facebook/unBind":
                a.fbId = "";
                return ok(null);
            case "/facebook/addEmail": {
                if (account(s(f, "email")) != null) return res(203, "e-mail already has an account", null);
                JSONObject bad = checkCode(s(f, "email"), s(f, "code"), 117);
                if (bad != null) return bad;
                a.email = s(f, "email");
                a.pwd = s(f, "pwd");
                a.name = s(f, "name");
                return ok(null);
            }
            case "/facebook/bindAccount": {
                Account b = account(s(f, "email"));
                if (b == null || !s(f, "pwd").equals(b.pwd)) return res(105, "wrong e-mail or password", null);
                if (!b.fbId.isEmpty() || a.email != null) return res(203, "already bound", null);
                b.fbId = a.fbId;   // the Facebook login's devices, timers, away rules and scenes move over
                b.items.addAll(a.items);
                b.tasks.addAll(a.tasks);
                b.away.putAll(a.away);
                b.scenes.addAll(a.scenes);
                for (Device d : devices.values()) if (d.owner == a) d.owner = b;
                accounts.remove(a);
                tokens.values().removeIf(x -> x == a);
                return ok(obj("token", newToken(b)));
            }
            default:
                return null;
        }
    }

    static String unit(int countryCode) {
        switch (countryCode) {
            case 826: return "£";
            case 156: return "¥";
            case 726: return "€";
            case 356: return "₹";
            default: return "$";
        }
    }

    // ---------------------------------------------------------------- plugs, strips, binding

    Item find(Account a, String kind, int id) {
        for (Item it : a.items) if (it.id == id && it.kind.equals(kind)) return it;
        return null;
    }

    Item socket(Account a, String mac, int position) {
        for (Item it : a.items) if (it.kind.equals("socket") && it.mac.equals(mac) && it.position == position) return it;
        return null;
    }

    List<Item> of(Account a, String kind) {
        List<Item> l = new ArrayList<>();
        for (Item it : a.items) if (it.kind.equals(kind)) l.add(it);
        return l;
    }

    Item add(Account a, String kind, Device d, String name, String icon) {
        Item it = new Item();
        it.id = ++seq;
        it.kind = kind;
        it.device = d;
        it.mac = d != null ? d.mac : "";
        it.name = name;
        it.icon = icon;
        a.items.add(it);
        mark(it);
        return it;
    }

    boolean online(Item it) {
        if (it.kind.equals("group")) return onlineBulbs(it) > 0;
        Device d = it.kind.equals("socket") ? it.strip.device : it.device;
        return d != null && d.online;
    }

    static int onlineBulbs(Item g) {
        int n = 0;
        for (Device d : g.bulbs) if (d.online) n++;
        return n;
    }

    static double watts(Item it) {
        if (it.kind.equals("group"))
            return it.sw == 1 ? BULB_WATTS * it.bulbs.size() * Math.min(100, it.pct1 + it.pct2) / 100 : 0;
        return it.sw == 1 ? PLUG_WATTS : 0;
    }

    /** Records the item's draw from now on (the history energy figures come from). */
    void mark(Item it) {
        it.history.add(new double[]{now(), watts(it)});
    }

    /** Drops an item (a strip with its sockets) with its timers and away rules. */
    void remove(Account a, Item it) {
        for (Item x : new ArrayList<>(a.items))
            if (x == it || x.strip == it) {
                a.items.remove(x);
                a.tasks.removeIf(t -> t.scope.equals(scope(x)));
                a.away.remove(awayKey(awayType(x), awayDevice(x), x.position));
            }
    }

    /** Frees a bound device from its owner's lists. */
    void release(Device d) {
        Account o = d.owner;
        for (Item it : new ArrayList<>(o.items)) {
            if (it.device == d) remove(o, it);
            if (it.bulbs.remove(d)) mark(it);
        }
        d.owner = null;
    }

    /** null when the user may bind d (taking it over after a repeated request), else the answer. */
    JSONObject claim(Account a, Device d, String kind, boolean mustBeOnline, int busy) {
        if (d == null || !d.kind.equals(kind) || mustBeOnline && !d.online) return res(106, "device not found online", null);
        if (d.owner != null) {
            String key = System.identityHashCode(a) + "|" + d.mac;
            if (!takeover.remove(key)) {
                takeover.add(key);
                return res(busy, "device already bound", null);
            }
            release(d);
        }
        d.owner = a;
        return null;
    }

    Device bySerial(String serial) {
        for (Device d : devices.values()) if (serial.equals(d.serial)) return d;
        return null;
    }

    String scope(Item it) {
        return it.kind.equals("group") ? "1:" + it.id : it.kind.equals("plug") ? "2:" + it.id : "3:" + it.mac + ":" + it.position;
    }

    static int awayType(Item it) {
        return it.kind.equals("group") ? 1 : it.kind.equals("plug") ? 2 : 3;
    }

    static String awayDevice(Item it) {
        return it.kind.equals("socket") ? it.mac : "" + it.id;
    }

    String timeLabel(Account a, String scope) {
        String t = "";
        for (Task k : a.tasks) if (k.scope.equals(scope) && k.state == 1 && (t.isEmpty() || k.time.compareTo(t) < 0)) t = k.time;
        return t;
    }

    String awayLabel(Account a, Item it) {
        Away w = a.away.get(awayKey(awayType(it), awayDevice(it), it.position));
        return w != null && w.state == 1 ? "on" : "";
    }

    static String awayKey(int type, String device, int position) {
        return type + ":" + device + (type == 3 ? ":" + position : "");
    }

    /** Earth Hour leaves: whole hours the item has been off since it joined. */
    int leaves(Item it) {
        return it.earth ? (int) (use(it, it.earthSince, now())[2] / 3600) : 0;
    }

    JSONObject plugJson(Account a, Item p) {
        return obj("id", p.id, "name", p.name, "mac", p.mac, "url", p.icon, "sw1", p.sw, "sw2", online(p) ? 1 : 0,
                "time", timeLabel(a, scope(p)), "awayMode", awayLabel(a, p), "earthHour", leaves(p));
    }

    JSONObject stripJson(Account a, Item st) {
        JSONArray sockets = new JSONArray();
        for (Item x : a.items)
            if (x.strip == st) sockets.add(obj("id", x.id, "position", x.position, "name", x.name, "picPath", x.icon,
                    "mac", x.mac, "status", x.sw, "onlineStatus", online(x) ? 1 : 0, "time", timeLabel(a, scope(x)),
                    "awayMode", awayLabel(a, x), "earthHour", leaves(x), "imageId", 0, "statusDesc", "", "description", ""));
        return obj("ID", st.id, "id", st.id, "name", st.name, "mac", st.mac, "positionInfo", sockets);
    }

    private JSONObject devices(Account a, String path, Map<String, String> f) {
        Item it;
        switch (path) {
            case "/user/getAllSocket": {
                JSONArray plugs = new JSONArray(), strips = new JSONArray();
                for (Item p : of(a, "plug")) plugs.add(plugJson(a, p));
                for (Item st : of(a, "strip")) strips.add(stripJson(a, st));
                return ok(obj("plugList", plugs, "powerStripList", strips));
            }
            case "/plug/wifiCtr":
                it = find(a, "plug", i(f, "ID"));
                return it == null ? res(404, "no such plug", null) : switchTo(it, i(f, "sw"), f);
            case "/user/switchSocket":
                it = socket(a, s(f, "mac"), i(f, "position"));
                return it == null ? res(404, "no such socket", null) : switchTo(it, i(f, "sw"), f);
            case "/user/setStripName":
                it = find(a, "strip", i(f, "did"));
                if (it == null) return res(404, "no such strip", null);
                it.name = s(f, "name");
                return ok(null);
            case "/user/unbindDevice":
                it = find(a, "strip", i(f, "did"));
                if (it == null) return res(404, "no such strip", null);
                release(it.device);
                return ok(null);
            case "/plug/delPlug":
                it = find(a, "plug", i(f, "subsetId"));
                if (it == null) return res(404, "no such plug", null);
                release(it.device);
                return ok(null);
            case "/user/modifyDevicePositionInfo":
                it = socket(a, s(f, "mac"), i(f, "position"));
                if (it == null) return res(404, "no such socket", null);
                it.name = s(f, "name");
                it.icon = s(f, "imageUrl");
                return ok(null);
            case "/plug/updatePlug":
                it = find(a, "plug", i(f, "serialId"));
                if (it == null) return res(404, "no such plug", null);
                it.name = s(f, "name");
                it.icon = s(f, "imageUrl");
                return ok(null);
            case "/user/checkSerialNumber": {
                Device d = bySerial(s(f, "serialNum"));
                return d == null ? res(106, "unknown serial number", null) : d.owner != null ? res(104, "device already bound", null) : ok(null);
            }
            case "/subset/getDeviceState": {
                Device d = devices.get(s(f, "mac"));
                return d != null && d.online ? ok(null) : res(106, "device not online", null);
            }
            case "/plug/addWifiPlug": {
                Device d = devices.get(s(f, "mac"));
                JSONObject no = claim(a, d, "plug", true, 202);
                if (no != null) return no;
                add(a, "plug", d, "Smart Plug", icon(20));
                return ok(null);
            }
            case "/user/bindNewDevice": {
                Device d = bySerial(s(f, "serialNum"));
                JSONObject no = claim(a, d, "strip", false, 104);
                if (no != null) return no;
                Item st = add(a, "strip", d, s(f, "name"), "");
                if (!s(f, "mac").isEmpty()) st.mac = s(f, "mac");   // the key the strip answers AT+SHOWADDR with
                for (int n = 1; n <= d.outlets; n++) {
                    Item x = add(a, "socket", null, "Socket " + n, icon(20));
                    x.strip = st;
                    x.mac = st.mac;
                    x.position = n;
                }
                return ok(null);
            }
            default:
                return null;
        }
    }

    /** A switch from the app: with isLocal=1 the app switched the device itself, else the cloud does. */
    JSONObject switchTo(Item it, int sw, Map<String, String> f) {
        if (!"1".equals(f.get("isLocal")) && !online(it)) return res(108, "device offline", null);
        it.sw = sw;
        mark(it);
        return ok(null);
    }

    static String icon(int id) {
        return "/img/icon" + id + ".png";
    }

    // ---------------------------------------------------------------- light groups

    JSONObject groupJson(Account a, Item g) {
        JSONArray macs = new JSONArray();
        for (Device d : g.bulbs) macs.add(obj("mac", d.mac));
        return obj("id", g.id, "groupNum", g.id, "name", g.name, "imageUrl", g.icon, "url", g.icon, "urlSelected", g.icon,
                "type", "1", "imageId", 0, "sw", g.sw, "pct1", g.pct1, "pct2", g.pct2, "onlineNum", onlineBulbs(g),
                "subsetNum", g.bulbs.size(), "macList", macs, "earthHour", leaves(g), "time", timeLabel(a, scope(g)),
                "awayMode", awayLabel(a, g));
    }

    private JSONObject lights(Account a, String path, Map<String, String> f) {
        Item g = path.startsWith("/subset/") ? find(a, "group", i(f, "groupNum")) : null;
        switch (path) {
            case "/subset/getWifiGroupList": {
                JSONArray l = new JSONArray();
                for (Item x : of(a, "group")) l.add(groupJson(a, x));
                return ok(obj("groupList", l));
            }
            case "/subset/bindWifiDevice": {
                Device d = devices.get(s(f, "mac"));
                JSONObject no = claim(a, d, "bulb", true, 202);
                if (no != null) return no;
                int image = i(f, "imageId");
                g = add(a, "group", null, s(f, "name"), icon(image != 0 ? image : 1));
                g.bulbs.add(d);
                for (int n = 0; n < SLOT_NAMES.length; n++) slot(g, n, SLOT_NAMES[n], SLOT_PCT[n][0], SLOT_PCT[n][1]);
                mark(g);
                return ok(null);
            }
            case "/subset/getImageList": {
                JSONArray l = new JSONArray();
                for (Object[] x : ICONS) if ((int) x[1] == i(f, "type")) l.add(obj("id", x[0], "name", x[2], "url", icon((int) x[0])));
                return ok(l);
            }
            case "/subset/wifiCtrSingle": {
                Device d = devices.get(s(f, "mac"));
                return d == null || d.owner != a ? res(404, "no such bulb", null) : d.online ? ok(null) : res(108, "bulb offline", null);
            }
            default:
        }
        if (g == null) return path.startsWith("/subset/") ? res(404, "no such group", null) : null;
        switch (path) {
            case "/subset/AddWifiDevice": {
                Device d = devices.get(s(f, "mac"));
                JSONObject no = claim(a, d, "bulb", true, 202);
                if (no != null) return no;
                g.bulbs.add(d);
                mark(g);
                return ok(null);
            }
            case "/subset/wifiCtr": {
                boolean local = "1".equals(f.get("isLocal"));
                int all = g.bulbs.size(), fail = local ? 0 : all - onlineBulbs(g);
                if (all > fail) {
                    float p1 = fl(f, "pct1"), p2 = fl(f, "pct2");
                    g.sw = p1 + p2 > 0 ? 1 : 0;
                    if (g.sw == 1) {
                        g.pct1 = p1;
                        g.pct2 = p2;
                    }
                    if (f.containsKey("sort")) for (Slot x : g.slots) x.sw = x.sort == i(f, "sort") ? 1 : 0;
                    mark(g);
                }
                return ok(obj("all", all, "fail", fail));
            }
            case "/subset/delWifiDevice": {
                Device d = devices.get(s(f, "mac"));
                if (d == null || !g.bulbs.contains(d)) return res(404, "no such bulb in the group", null);
                release(d);
                return ok(null);
            }
            case "/subset/delGroup":
                for (Device d : new ArrayList<>(g.bulbs)) release(d);
                remove(a, g);
                return ok(null);
            case "/subset/modifyGroupName":
                g.name = s(f, "name");
                g.icon = s(f, "imageUrl");
                return ok(null);
            case "/subset/getLedScene": {
                JSONArray l = new JSONArray();
                g.slots.sort((x, y) -> x.sort - y.sort);
                for (Slot x : g.slots)
                    l.add(obj("id", x.id, "groupNum", g.id, "sort", x.sort, "name", x.name, "pct1", x.pct1, "pct2", x.pct2,
                            "sw", x.sw, "picUrl", "/img/scene" + x.sort + ".png", "selectPicUrl", "/img/scene" + x.sort + "s.png", "imageId", 0));
                return ok(l);
            }
            case "/subset/setLedScene":
                for (Slot x : g.slots)
                    if (x.sort == i(f, "sort")) {
                        x.name = s(f, "name");
                        x.pct1 = fl(f, "pct1");
                        x.pct2 = fl(f, "pct2");
                        return ok(null);
                    }
                slot(g, i(f, "sort"), s(f, "name"), fl(f, "pct1"), fl(f, "pct2"));
                return ok(null);
            default:
                return null;
        }
    }

    void slot(Item g, int sort, String name, float pct1, float pct2) {
        Slot x = new Slot();
        x.id = ++seq;
        x.sort = sort;
        x.name = name;
        x.pct1 = pct1;
        x.pct2 = pct2;
        g.slots.add(x);
    }

    // ---------------------------------------------------------------- scenes, timers, away

    Scene scene(Account a, int id) {
        for (Scene x : a.scenes) if (x.id == id) return x;
        return null;
    }

    /** The user's switchable things, as scene and Nest lists show them (type 4 = light group). */
    JSONArray subsets(Account a, Map<Integer, Member> members) {
        JSONArray l = new JSONArray();
        for (Item it : a.items) {
            if (it.kind.equals("strip")) continue;
            Member m = members.get(it.id);
            int type = it.kind.equals("group") ? 4 : it.kind.equals("plug") ? 2 : 3;
            l.add(obj("subSceneId", it.id, "data", "" + it.id, "type", type,
                    "name", it.kind.equals("socket") ? it.strip.name + " " + it.name : it.name,
                    "url", it.icon, "urlSelected", it.icon, "onLineState", online(it) ? 1 : 0, "status", m != null ? 1 : 0,
                    "sw", m != null ? m.sw : it.sw, "pct1", m != null ? m.pct1 : it.pct1, "pct2", m != null ? m.pct2 : it.pct2,
                    "pct3", m != null ? m.pct3 : 0, "pct4", m != null ? m.pct4 : 0));
        }
        return l;
    }

    /** Sets a device as a scene member describes it. */
    void apply(Account a, Member m) {
        for (Item it : a.items)
            if (it.id == m.subSceneId && !it.kind.equals("strip")) {
                it.sw = m.sw;
                if (it.kind.equals("group") && m.sw == 1) {
                    it.pct1 = m.pct1;
                    it.pct2 = m.pct2;
                }
                mark(it);
            }
    }

    static Member member(Map<String, String> f) {
        Member m = new Member();
        m.subSceneId = i(f, "subSceneId");
        m.data = s(f, "data");
        m.type = i(f, "type");
        m.sw = i(f, "sw");
        m.pct1 = fl(f, "pct1");
        m.pct2 = fl(f, "pct2");
        m.pct3 = fl(f, "pct3");
        m.pct4 = fl(f, "pct4");
        return m;
    }

    JSONArray tasks(Account a, String scope) {
        JSONArray l = new JSONArray();
        for (Task t : a.tasks)
            if (t.scope.equals(scope))
                l.add(obj("id", t.id, "type", t.type, "deviceId", t.deviceId, "data", scope.startsWith("2:") || scope.startsWith("3:") ? (Object) num(t.data) : t.data,
                        "time", t.time, "week", t.week, "state", t.state));
        return l;
    }

    JSONObject task(Account a, Map<String, String> f, String scope, int type, int deviceId, String data) {
        Task t = null;
        for (Task x : a.tasks) if (x.id == i(f, "taskId") && x.id != 0) t = x;
        if (t == null) {
            a.tasks.add(t = new Task());
            t.id = ++seq;
            t.scope = scope;
            t.type = type;
            t.deviceId = deviceId;
        }
        t.data = data;
        t.week = s(f, "week");
        t.time = s(f, "time");
        t.state = i(f, "state");
        return ok(null);
    }

    static Map<String, String> mapOf(JSONObject o) {
        Map<String, String> m = new HashMap<>();
        for (String k : o.keySet()) m.put(k, o.getString(k));
        return m;
    }

    static int num(String v) {
        return v == null || v.trim().isEmpty() ? 0 : (int) Float.parseFloat(v.trim());
    }

    private JSONObject scenes(Account a, String path, Map<String, String> f) {
        Scene sc = scene(a, i(f, "sceneId"));
        switch (path) {
            case "/ledScene/getSceneList": {
                JSONArray l = new JSONArray();
                for (Scene x : a.scenes) l.add(obj("id", x.id, "name", x.name, "url", x.url, "status", x.status, "time", timeLabel(a, "scene:" + x.id)));
                return ok(l);
            }
            case "/ledScene/createScene":
                a.scenes.add(sc = new Scene());
                sc.id = ++seq;
                sc.name = s(f, "name");
                sc.url = icon(i(f, "imageId"));
                return ok(sc.id);
            case "/ledScene/getSceneSubsetList":
                return ok(subsets(a, sc != null ? sc.members : new HashMap<Integer, Member>()));
            case "/ledScene/preview": {
                Member m = member(f);
                if (sc != null) sc.members.put(m.subSceneId, m);
                else apply(a, m);
                return ok(null);
            }
            case "/plug/getWifiTaskList":
                return ok(tasks(a, i(f, "type") + ":" + i(f, "ID")));
            case "/plug/setOrUpdateWifiTask":
                return task(a, f, i(f, "type") + ":" + i(f, "ID"), i(f, "type"), i(f, "ID"), s(f, "data"));
            case "/user/getCloudTask":
                return ok(tasks(a, "3:" + s(f, "mac") + ":" + i(f, "position")));
            case "/user/setOrUpdateCloudTask": {
                Item x = socket(a, s(f, "mac"), i(f, "position"));
                return task(a, f, "3:" + s(f, "mac") + ":" + i(f, "position"), 3, x != null ? x.id : 0, s(f, "sw"));
            }
            case "/plug/deleteWifiTask":
            case "/user/deleteCloudTask":
                return a.tasks.removeIf(t -> t.id == i(f, "taskID")) ? ok(null) : res(404, "no such task", null);
            case "/awayMode/getAwayMode": {
                Away w = a.away.get(awayKey(i(f, "type"), s(f, "device"), i(f, "position")));
                JSONArray l = new JSONArray();
                if (w != null) l.add(obj("id", w.id, "type", w.type, "device", w.device, "position", w.position, "mac", w.mac,
                        "week", w.week, "startStr", w.start, "endStr", w.end, "state", w.state));
                return ok(l);
            }
            case "/awayMode/setAwayMode": {
                String key = awayKey(i(f, "type"), s(f, "device"), i(f, "position"));
                Away w = a.away.get(key);
                if (w == null) {
                    a.away.put(key, w = new Away());
                    w.id = ++seq;
                }
                w.type = i(f, "type");
                w.device = s(f, "device");
                w.position = i(f, "position");
                w.mac = s(f, "mac");
                w.week = s(f, "week");
                w.start = s(f, "startTime");
                w.end = s(f, "endTime");
                w.state = i(f, "state");
                return ok(null);
            }
            default:
        }
        if (!path.startsWith("/ledScene/")) return null;
        if (sc == null) return res(404, "no such scene", null);
        switch (path) {
            case "/ledScene/triggerScene":
                sc.status = i(f, "sw");
                if (sc.status == 1) for (Member m : sc.members.values()) apply(a, m);
                return ok(null);
            case "/ledScene/deleteScene":
                a.scenes.remove(sc);
                String scope = "scene:" + sc.id;
                a.tasks.removeIf(t -> t.scope.equals(scope));
                return ok(1);
            case "/ledScene/compareScene":
                sc.members.keySet().retainAll(Arrays.asList(Arrays.stream(s(f, "subSceneIds").split(","))
                        .filter(x -> !x.trim().isEmpty()).map(x -> Integer.parseInt(x.trim())).toArray(Integer[]::new)));
                return ok(null);
            case "/ledScene/getSceneTaskList":
                return ok(tasks(a, "scene:" + sc.id));
            case "/ledScene/setOrUpdateSceneTask":
                return task(a, f, "scene:" + sc.id, 3, sc.id, s(f, "sw"));
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- energy, Earth Hour, Nest, firmware, products

    /** {Wh, seconds on, seconds off} of an item between from and to (ms), from its history. */
    double[] use(Item it, long from, long to) {
        double[] r = new double[3];
        to = Math.min(to, now());
        for (int n = 0; n < it.history.size(); n++) {
            double[] h = it.history.get(n);
            double end = n + 1 < it.history.size() ? it.history.get(n + 1)[0] : now();
            double ms = Math.max(0, Math.min(end, to) - Math.max(h[0], from));
            r[0] += h[1] * ms / 3600000;
            r[h[1] > 0 ? 1 : 2] += ms / 1000;
        }
        return r;
    }

    JSONObject power(Account a, String date) {
        String[] ym = date.split("-");
        ZonedDateTime start = LocalDate.of(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]), 1).atStartOfDay(zoneId(a));
        long from = start.toInstant().toEpochMilli(), to = start.plusMonths(1).toInstant().toEpochMilli();
        long before = start.minusMonths(1).toInstant().toEpochMilli();
        List<Item> items = new ArrayList<>();
        double kwh = 0, previous = 0, seconds = 0;
        List<double[]> uses = new ArrayList<>();
        for (Item it : a.items)
            if (!it.kind.equals("strip")) {
                double[] u = use(it, from, to);
                items.add(it);
                uses.add(u);
                kwh += u[0] / 1000;
                seconds += u[1];
                previous += use(it, before, from)[0] / 1000;
            }
        JSONArray l = new JSONArray();
        for (int n = 0; n < items.size(); n++) {
            Item it = items.get(n);
            double k = uses.get(n)[0] / 1000;
            l.add(obj("name", it.kind.equals("socket") ? it.strip.name + " " + it.name : it.name, "imgUrl", it.icon,
                    "position", n, "pct", kwh > 0 ? (int) Math.round(k * 100 / kwh) : 0, "total", round(k, 3),
                    "cost", round(k * a.price, 2), "onLineTime", (long) uses.get(n)[1]));
        }
        return obj("pct", previous > 0 ? (int) Math.round((kwh - previous) * 100 / previous) : 0, "totals", round(kwh, 3),
                "cost", round(kwh * a.price, 2), "onlineTime", (long) seconds, "positionPowerList", l, "mainPowerList", l);
    }

    static float round(double v, int digits) {
        double p = Math.pow(10, digits);
        return (float) (Math.round(v * p) / p);
    }

    void authorizeNest(Account a) {
        a.nest = true;
        if (a.structures.isEmpty()) a.structures.add(new String[]{"structure-" + (++seq), "Home"});
        System.out.println("[cloud] Nest authorised for " + (a.email != null ? a.email : a.name));
    }

    String deviceName(Account a, Device d) {
        for (Item it : a.items) if (it.device == d || it.bulbs.contains(d)) return it.name;
        return d.mac;
    }

    int firmware(Device d) {
        if (d.upgradeUntil != 0 && now() >= d.upgradeUntil) {
            d.version = d.target;
            d.upgradeUntil = 0;
        }
        return d.upgradeUntil != 0 ? 127 : !d.online ? -1 : d.version.equals(latestFirmware) ? 0 : 1;
    }

    JSONObject firmwareRow(Account a, Device d, int status) {
        return obj("mac", d.mac, "name", deviceName(a, d), "nowVer", d.version, "newVer", latestFirmware, "status", status);
    }

    /** Starts an update when one is due; answers the row status (127 when started). */
    int upgrade(Device d) {
        int st = firmware(d);
        if (st == 1) {
            d.target = latestFirmware;
            d.upgradeUntil = now() + upgradeMillis;
            return 127;
        }
        return st;
    }

    private JSONObject other(Account a, String path, Map<String, String> f) {
        switch (path) {
            case "/power/getPoweInfo":
                return ok(power(a, s(f, "date")));
            case "/earth/getEarthHour": {
                int num = 0, hours = 0;
                for (Item it : a.items)
                    if (it.earth) {
                        num++;
                        hours += leaves(it);
                    }
                return ok(obj("deviceNum", num, "hour", hours));
            }
            case "/earth/getEarthList": {
                JSONArray l = new JSONArray();
                for (Item it : a.items)
                    if (!it.kind.equals("strip"))
                        l.add(obj("type", awayType(it), "device", "" + it.id, "name", it.kind.equals("socket") ? it.strip.name + " " + it.name : it.name,
                                "url", it.icon, "omline", online(it) ? 1 : 0, "status", it.earth ? 1 : 0));
                return ok(l);
            }
            case "/earth/addOrUpdateEarth":
                for (Object o : JSON.parseArray(s(f, "deviceList"))) {
                    Map<String, String> e = mapOf((JSONObject) o);
                    for (Item it : a.items)
                        if (("" + it.id).equals(s(e, "device")) && !it.kind.equals("strip")) {
                            if (!it.earth) it.earthSince = now();
                            it.earth = i(e, "status") == 1;
                        }
                }
                return ok(null);
            case "/earth/cancelEarthHour":
                for (Item it : a.items) it.earth = false;
                return ok(null);
            case "/nestCtr/getNestAway": {
                JSONArray l = new JSONArray();
                for (Scene r : a.nestRules.values())
                    l.add(obj("id", r.id, "name", r.name, "type", r.type, "week", r.week, "structureName", r.structureName));
                return ok(l);
            }
            case "/nestCtr/getStructureAndDevice": {
                Scene r = a.nestRules.get(i(f, "nestAwayId"));
                JSONArray st = new JSONArray();
                for (String[] x : a.structures) st.add(obj("structure_id", x[0], "name", x[1]));
                return ok(obj("devices", subsets(a, r != null ? r.members : new HashMap<Integer, Member>()), "structures", st));
            }
            case "/nestCtr/addOrupdateNestAway": {
                Scene r = a.nestRules.get(i(f, "nestAwayId"));
                if (r == null) {
                    r = new Scene();
                    r.id = ++seq;
                    a.nestRules.put(r.id, r);
                }
                r.name = s(f, "name");
                r.type = s(f, "type");
                r.week = s(f, "week");
                r.status = i(f, "state");
                r.structureName = s(f, "structureName");
                r.structureId = s(f, "structure_id");
                r.members.clear();
                for (Object o : JSON.parseArray(s(f, "devices"))) {
                    Map<String, String> e = mapOf((JSONObject) o);
                    Member m = new Member();
                    m.data = e.containsKey("data") ? s(e, "data") : e.containsKey("mac") ? s(e, "mac") : s(e, "device");
                    m.subSceneId = Integer.parseInt(m.data);
                    m.type = i(e, "type");
                    String[] state = s(e, "state").split(",");
                    if (state.length == 2) {
                        m.pct1 = Float.parseFloat(state[0]);
                        m.pct2 = Float.parseFloat(state[1]);
                        m.sw = m.pct1 + m.pct2 > 0 ? 1 : 0;
                    } else m.sw = i(e, "state");
                    r.members.put(m.subSceneId, m);
                }
                return ok(null);
            }
            case "/nestCtr/deleteNestAway":
                return a.nestRules.remove(i(f, "nestAwayId")) != null ? ok(null) : res(404, "no such rule", null);
            case "/nestCtr/cancelAuthorize":
                a.nest = false;
                a.nestRules.clear();
                a.structures.clear();
                return ok(null);
            case "/user/checkDeviceSoftVer": {
                JSONArray l = new JSONArray();
                boolean busy = false;
                for (Device d : devices.values())
                    if (d.owner == a) {
                        int st = firmware(d);
                        busy |= st == 127;
                        l.add(firmwareRow(a, d, st));
                    }
                return res(busy ? 127 : 200, busy ? "upgrading" : "success", obj("checkStatus", l));
            }
            case "/user/updateDeviceFirmware": {
                JSONArray l = new JSONArray();
                for (Device d : devices.values()) if (d.owner == a) l.add(firmwareRow(a, d, upgrade(d)));
                return ok(obj("upgradeStatus", l));
            }
            case "/user/updateDeviceFirmwareByMac": {
                Device d = devices.get(s(f, "mac"));
                if (d == null || d.owner != a) return res(404, "no such device", null);
                if (firmware(d) == 127) return res(127, "upgrading", null);
                int st = upgrade(d);
                return ok(obj("upgradeStatus", new JSONArray(Arrays.asList((Object) firmwareRow(a, d, st == 127 ? 1 : st)))));
            }
            case "/product/getProducts":
                return ok(new JSONArray(Arrays.asList((Object) obj("ID", PRODUCT_ID, "name", "Smart Wood Lamp",
                        "indexImgUrl", "/img/product" + PRODUCT_ID + ".png", "isSale", 1, "isNew", 1, "isService", 1, "sort", 1))));
            case "/product/getProductDetial":
                if (i(f, "ID") != PRODUCT_ID) return res(404, "no such product", null);
                return ok(obj("name", "Smart Wood Lamp", "content", "A dimmable Wi-Fi lamp in a wooden frame.",
                        "property", Arrays.asList("Wi-Fi 2.4 GHz", "Dimmable, warm to cool white", "9 W LED"),
                        "availability", "In stock", "price", "$39.99", "imgUrls", Arrays.asList("/img/product" + PRODUCT_ID + ".png"),
                        "isNew", 1, "isSale", 1));
            case "/feedback/getFeedback":
                return ok(a.feedback.get(i(f, "productID")));
            case "/feedback/addOrUpdateFeedback": {
                JSONObject fb = a.feedback.get(i(f, "productID"));
                if (fb == null) a.feedback.put(i(f, "productID"), fb = obj("id", ++seq, "productID", i(f, "productID")));
                for (String k : new String[]{"comment", "design", "features", "plan", "price"}) fb.put(k, s(f, k));
                return ok(null);
            }
            default:
                return null;
        }
    }
}
