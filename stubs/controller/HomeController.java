/*
 * HomeController: a stand-in for the home controller, a host these machines lack. It listens on
 * loopback only, speaks the app's TCP framing (appSocket/clsMsgComp: 4-byte big-endian length,
 * MsgId, MsgFlag with 0x20, parts over 8192 bytes, AES for 0x10 requests) and answers the version
 * check, login, logout, heartbeat and the view requests of the app's screens from tables it keeps
 * in memory. It pushes device states (view 35) and "request again"
 * notices (msg 15). On the same port it is also the cloud relay the app reaches through a cloud id
 * (new cloud: 'Q' register, 'D' heartbeat, app frames wrapped as 0x10 and answered wrapped as 0x11).
 * An HTTP port, 9999 as the app's URLs name it, serves the cloud files the app fetches (cloud id lookup,
 * proxy list, banner list and images, client version, manual pages), computed on request.
 * The view reply layout is the one fixed in the project's protocol decisions (shared with
 * clsGlobal.ParsingPacketData): UpdateType i32 | WindowId i32 | key str | table.
 *
 * Run: java stubs/controller/HomeController.java [--port 9000] [--password admin123]
 *      [--first-time] [--list-port N] [--version 1.0.0.1] [--client-version 1.0.0.1]
 * Console: "upgrade URL" sends msg 11, "alarm SENSOR|NOTE" pushes view 2042, "quit" stops.
 */
package controller;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HomeController {
    static final String SEP = "'_'/";
    static final int UPD_ROW = 20000, UPD_LIST = 20001;

    int iPort, iHttpPort, iListPort = -1;
    String AdminPassword;
    short Major = 1, Minor = 0;
    int Build = 0, Revision = 1;
    String ClientVersion = "1.0.0.1";
    ServerSocket ssListen;
    HttpServer httpMain, httpList;
    final List<Session> listSession = new ArrayList<>();
    volatile boolean IsRunning;
    LinkedHashMap<String, Object> db = new LinkedHashMap<>();

    public HomeController(int port, String adminPassword, boolean firstTime) {
        iPort = port;
        AdminPassword = adminPassword;
        db.put("FirstTime", firstTime);
        db.put("SecurityLevel", "L");
        db.put("CloudId", firstTime ? "" : "HC100001");
        db.put("ControllerId", 1);
        db.put("Prefix", "http://cn.region.example:9999/cn/1/1");
        db.put("Proxy", new LinkedHashMap<String, Object>());
        for (String s : new String[]{"Room", "Device", "User", "Template", "Profile", "Weight", "Blood"}) {
            db.put(s, new ArrayList<LinkedHashMap<String, Object>>());
        }
        T("User").add(R("UserId", "ADMIN", "UserName", "Administrator", "Password", adminPassword, "Rooms", new ArrayList<Integer>()));
        if (!firstTime) {
            int livingRoom = AddRoom("Living Room"), bedroom = AddRoom("Bedroom");
            AddDevice(livingRoom, "L", "Lamp 1");
            AddDevice(livingRoom, "S", "Socket 1");
            AddDevice(livingRoom, "C", "Curtain 1");
            AddDevice(livingRoom, "T", "TV 1");
            AddDevice(bedroom, "L", "Lamp 2");
            AddDevice(bedroom, "A", "AC 1");
            AddDevice(bedroom, "F", "Fan 1");
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 9000, list = -1;
        String pwd = "admin123", version = null, client = null;
        boolean first = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--password": pwd = args[++i]; break;
                case "--first-time": first = true; break;
                case "--list-port": list = Integer.parseInt(args[++i]); break;
                case "--version": version = args[++i]; break;
                case "--client-version": client = args[++i]; break;
                default:
                    System.err.println("unknown option " + args[i]);
                    System.exit(2);
            }
        }
        HomeController hc = new HomeController(port, pwd, first);
        hc.iHttpPort = 9999;
        hc.iListPort = list;
        if (version != null) hc.setVersion(version);
        if (client != null) hc.ClientVersion = client;
        hc.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("upgrade ")) hc.pushServerUpgrade(line.substring(8).trim());
            else if (line.startsWith("alarm ")) {
                String[] a = line.substring(6).split("\\|", 2);
                hc.pushAlarm(a[0].trim(), a.length > 1 ? a[1].trim() : "Motion Detected");
            } else if (line.equals("quit")) {
                hc.stop();
                return;
            }
        }
        Thread.currentThread().join(); // no console: run until killed
    }

    /** The controller's version "a.b.c.d"; an app whose major.minor differ gets the mismatch answer. */
    public HomeController setVersion(String v) {
        String[] a = v.split("\\.");
        Major = Short.parseShort(a[0]);
        Minor = Short.parseShort(a[1]);
        Build = a.length > 2 ? Integer.parseInt(a[2]) : 0;
        Revision = a.length > 3 ? Integer.parseInt(a[3]) : 0;
        return this;
    }

    /** The client version "a.b.c.d" served as clientversion/index.html (and inside HomeClient.apk). */
    public HomeController setClientVersion(String v) {
        ClientVersion = v;
        return this;
    }

    /** A second HTTP port serving the same files (the proxy list's URL names port 443); before start(). */
    public HomeController setListPort(int port) {
        iListPort = port;
        return this;
    }

    /** The HTTP port for the cloud files (0: any free port); before start(). */
    public HomeController setHttpPort(int port) {
        iHttpPort = port;
        return this;
    }

    public HomeController start() throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        ssListen = new ServerSocket(iPort, 50, lo);
        iPort = ssListen.getLocalPort();
        IsRunning = true;
        Thread t = new Thread(this::AcceptLoop, "controller-accept");
        t.setDaemon(true);
        t.start();
        httpMain = Serve(lo, iHttpPort);
        iHttpPort = httpMain.getAddress().getPort();
        if (iListPort >= 0) {
            httpList = Serve(lo, iListPort);
            iListPort = httpList.getAddress().getPort();
        }
        Log("controller on 127.0.0.1:" + iPort + ", http on 127.0.0.1:" + iHttpPort
                + (httpList != null ? ", proxy list on 127.0.0.1:" + iListPort : "")
                + (IsFirstTime() ? " (never set up)" : ""));
        return this;
    }

    /** An HTTP server on port answering every path with HandleHttp. */
    HttpServer Serve(InetAddress lo, int port) throws IOException {
        HttpServer h = HttpServer.create(new InetSocketAddress(lo, port), 0);
        h.createContext("/", this::HandleHttp);
        h.start();
        return h;
    }

    public void stop() {
        IsRunning = false;
        try {
            if (ssListen != null) ssListen.close();
        } catch (IOException e) {
        }
        synchronized (listSession) {
            for (Session s : listSession) s.Close();
            listSession.clear();
        }
        if (httpMain != null) httpMain.stop(0);
        if (httpList != null) httpList.stop(0);
    }

    public int getPort() {
        return iPort;
    }

    public int getHttpPort() {
        return iHttpPort;
    }

    /** Rows of "Room", "Device", "User", "Template", "Profile", "Weight" or "Blood" (copies). */
    public synchronized List<Map<String, Object>> getTable(String name) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> r : T(name)) l.add(new LinkedHashMap<>(r));
        return l;
    }

    /** "SecurityLevel", "CloudId", "ControllerId", "Prefix", "FirstTime", "Proxy". */
    public synchronized Object getSetting(String name) {
        return db.get(name);
    }

    // ------------------------------------------------------------------ tables

    @SuppressWarnings("unchecked")
    List<LinkedHashMap<String, Object>> T(String name) {
        return (List<LinkedHashMap<String, Object>>) db.get(name);
    }

    static LinkedHashMap<String, Object> R(Object... kv) {
        LinkedHashMap<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    LinkedHashMap<String, Object> Find(String table, String col, Object val) {
        for (LinkedHashMap<String, Object> r : T(table)) {
            Object v = r.get(col);
            if (v instanceof String && val instanceof String ? ((String) v).equalsIgnoreCase((String) val) : Objects.equals(v, val)) return r;
        }
        return null;
    }

    int NextId(String table, String col) {
        int max = 0;
        for (Map<String, Object> r : T(table)) max = Math.max(max, (Integer) r.get(col));
        return max + 1;
    }

    boolean IsFirstTime() {
        return (Boolean) db.get("FirstTime");
    }

    int AddRoom(String name) {
        int id = NextId("Room", "RoomId");
        T("Room").add(R("RoomId", id, "RoomType", "O", "RoomName", name));
        return id;
    }

    int AddDevice(int roomId, String type, String name) {
        int id = NextId("Device", "DeviceId");
        T("Device").add(R("DeviceId", id, "DeviceType", type, "DeviceName", name, "DeviceState", 0, "RoomId", roomId));
        return id;
    }

    @SuppressWarnings("unchecked")
    static List<Integer> Rooms(Map<String, Object> user) {
        return (List<Integer>) user.get("Rooms");
    }

    @SuppressWarnings("unchecked")
    static List<int[]> Devices(Map<String, Object> template) {
        return (List<int[]>) template.get("Devices");
    }

    LocalDateTime Now() {
        return LocalDateTime.now();
    }

    int DateNow() {
        LocalDateTime n = Now();
        return n.getYear() * 10000 + n.getMonthValue() * 100 + n.getDayOfMonth();
    }

    int TimeNow() {
        LocalDateTime n = Now();
        return n.getHour() * 10000 + n.getMinute() * 100 + n.getSecond();
    }

    /** Password rules per security level, answered with the codes clsDescription knows. */
    String Complexity(String pwd) {
        boolean letter = pwd.matches(".*[A-Za-z].*"), digit = pwd.matches(".*[0-9].*");
        switch ((String) db.get("SecurityLevel")) {
            case "H":
                if (pwd.length() < 10) return "F";
                if (!(pwd.matches(".*[A-Z].*") && pwd.matches(".*[a-z].*") && digit)) return "G";
                return "Z";
            case "M":
                if (pwd.length() < 8) return "D";
                if (!(letter && digit)) return "E";
                return "Z";
            default:
                return pwd.length() < 6 ? "A" : "Z";
        }
    }

    // ------------------------------------------------------------------ persistence

    byte[] Dump() throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ObjectOutputStream oo = new ObjectOutputStream(bo)) {
            oo.writeObject(db);
        }
        return bo.toByteArray();
    }

    @SuppressWarnings("unchecked")
    boolean Undump(byte[] b) {
        try (ObjectInputStream oi = new ObjectInputStream(new ByteArrayInputStream(b))) {
            Object o = oi.readObject();
            if (!(o instanceof LinkedHashMap) || !((Map<String, Object>) o).containsKey("Room")) return false;
            db = (LinkedHashMap<String, Object>) o;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static void Log(String s) {
        System.out.println("[controller] " + s);
    }

    // ------------------------------------------------------------------ wire helpers

    static byte[] Frame(int msgId, byte[] payload) {
        ByteBuffer bb = ByteBuffer.allocate(6 + payload.length);
        bb.putInt(payload.length + 2).put((byte) msgId).put((byte) 0x20).put(payload);
        return bb.array();
    }

    static byte[] Chars(String s, int n) {
        byte[] r = new byte[n];
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, r, 0, Math.min(n, b.length));
        return r;
    }

    static byte[] Aes(byte[] data, int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec("evnetecSmartHome".getBytes(StandardCharsets.US_ASCII), "AES"));
        return c.doFinal(data);
    }

    static void Str(DataOutputStream o, String s) throws IOException {
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        o.writeInt(b.length);
        o.write(b);
    }

    /** A reply table: columns "Name T" with T one of I, L, S, T (nested table). */
    static class Tbl {
        final List<String> cols = new ArrayList<>();
        final List<Character> types = new ArrayList<>();
        final List<Object[]> rows = new ArrayList<>();

        Tbl(String... spec) {
            for (String s : spec) {
                cols.add(s.substring(0, s.indexOf(' ')));
                types.add(s.charAt(s.length() - 1));
            }
        }

        Tbl Add(Object... v) {
            rows.add(v);
            return this;
        }

        void Write(DataOutputStream o) throws IOException {
            o.writeInt(cols.size());
            for (int i = 0; i < cols.size(); i++) {
                Str(o, cols.get(i));
                o.writeByte(types.get(i));
            }
            o.writeInt(rows.size());
            for (Object[] r : rows) {
                for (int i = 0; i < cols.size(); i++) {
                    switch (types.get(i)) {
                        case 'I': o.writeInt(((Number) r[i]).intValue()); break;
                        case 'L': o.writeLong(((Number) r[i]).longValue()); break;
                        case 'T': ((Tbl) r[i]).Write(o); break;
                        default: Str(o, r[i] == null ? "" : r[i].toString()); break;
                    }
                }
            }
        }
    }

    /** A one-row result table, PrimaryKey 0, from name/value pairs. */
    static Tbl Row(Object... kv) {
        String[] spec = new String[kv.length / 2 + 1];
        Object[] v = new Object[spec.length];
        spec[0] = "PrimaryKey I";
        v[0] = 0;
        for (int i = 0; i < kv.length; i += 2) {
            Object x = kv[i + 1];
            spec[i / 2 + 1] = kv[i] + (x instanceof Integer ? " I" : x instanceof Long ? " L" : " S");
            v[i / 2 + 1] = x;
        }
        return new Tbl(spec).Add(v);
    }

    static byte[] ViewBody(int viewId, int updateType, int windowId, String key, Tbl t) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bo);
            o.writeShort(viewId);
            o.writeInt(updateType);
            o.writeInt(windowId);
            Str(o, key);
            t.Write(o);
            return Frame(6, bo.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads a view request's parameters by their layout and keeps each as a key leaf. */
    static class P {
        final ByteBuffer bb;
        final List<String> leaves = new ArrayList<>();

        P(byte[] b) {
            bb = ByteBuffer.wrap(b);
        }

        String s(int n) {
            byte[] b = new byte[Math.min(n, bb.remaining())];
            bb.get(b);
            int z = 0;
            while (z < b.length && b[z] != 0) z++;
            String v = new String(b, 0, z, StandardCharsets.UTF_8);
            leaves.add(v);
            return v;
        }

        int i() {
            int v = bb.remaining() >= 4 ? bb.getInt() : 0;
            leaves.add(String.valueOf(v));
            return v;
        }

        long l() {
            long v = bb.remaining() >= 8 ? bb.getLong() : 0;
            leaves.add(String.valueOf(v));
            return v;
        }

        boolean more() {
            return bb.hasRemaining();
        }

        String key() {
            return String.join(SEP, leaves);
        }
    }

    // ------------------------------------------------------------------ sessions

    void AcceptLoop() {
        while (IsRunning) {
            try {
                Socket s = ssListen.accept();
                Session ss = new Session(s);
                synchronized (listSession) {
                    listSession.add(ss);
                }
                Thread t = new Thread(ss::Run, "controller-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (IsRunning) Log("accept: " + e.getMessage());
            }
        }
    }

    List<Session> Sessions() {
        synchronized (listSession) {
            return new ArrayList<>(listSession);
        }
    }

    void PushAll(byte[] frame) {
        for (Session s : Sessions()) if (s.UserId != null) s.Send(frame);
    }

    void PushRequest(int id) {
        PushAll(Frame(15, ByteBuffer.allocate(4).putInt(id).array()));
    }

    void PushDeviceState(Map<String, Object> dev) {
        int id = (Integer) dev.get("DeviceId");
        PushAll(ViewBody(35, UPD_ROW, 0, "", new Tbl("PrimaryKey I", "DeviceId I", "DeviceState I")
                .Add(id, id, dev.get("DeviceState"))));
        Log("push 35 device " + id + " state " + dev.get("DeviceState"));
    }

    /** msg 11: tells the logged-in apps that a server manual/upgrade page is at url. */
    public void pushServerUpgrade(String url) {
        PushAll(Frame(11, Chars(url, 100)));
        Log("push 11 upgrade " + url);
    }

    /** view 2042: a sensor alarm (note e.g. "Smoke Detected", "Gas Detected", "Motion Detected"). */
    public void pushAlarm(String sensorName, String note) {
        int d, t;
        synchronized (this) {
            d = DateNow();
            t = TimeNow();
        }
        PushAll(ViewBody(2042, UPD_ROW, 0, "", Row("Date", d, "Time", t, "Note", note, "SensorName", sensorName)));
        Log("push 2042 alarm " + sensorName + ": " + note);
    }

    void KickUser(String userId, char reason, Session except) {
        byte[] b = new byte[25];
        System.arraycopy(Chars(userId, 24), 0, b, 0, 24);
        b[24] = (byte) reason;
        for (Session s : Sessions()) {
            if (s != except && s.UserId != null && s.UserId.equalsIgnoreCase(userId)) {
                s.Send(Frame(14, b));
                s.UserId = null;
                Log("msg 14 " + userId + " reason " + reason);
            }
        }
    }

    class Session {
        final Socket sock;
        OutputStream out;
        volatile String UserId;
        final ByteArrayOutputStream bParts = new ByteArrayOutputStream();
        /** Set when the app comes through the cloud relay: its frames then go out wrapped as 0x11. */
        volatile String RelayCloudId;
        long RelayConnectionId;

        Session(Socket s) {
            sock = s;
        }

        void Close() {
            try {
                sock.close();
            } catch (IOException e) {
            }
        }

        synchronized void Send(byte[] f) {
            try {
                if (f.length <= 8192) {
                    out.write(RelayWrap(f));
                } else {
                    int off = 6, left = f.length - 6;
                    boolean first = true;
                    while (left > 0) {
                        int n = first || left > 8186 ? 8186 : left;
                        byte flag = first ? (byte) 0x80 : left > 8186 ? (byte) 0x40 : f[5];
                        first = false;
                        ByteBuffer bb = ByteBuffer.allocate(n + 6);
                        bb.putInt(n + 2).put(f[4]).put(flag).put(f, off, n);
                        out.write(RelayWrap(bb.array()));
                        off += n;
                        left -= n;
                    }
                }
                out.flush();
            } catch (IOException e) {
                Close();
            }
        }

        /** The cloud relay's part (new cloud, clsMgrCloud): 'Q' register answered by 'R' with status "1"
         *  when the cloud id is this controller's, 'D' heartbeat answered in kind, and 0x10 frames whose
         *  app frame (at offset 83 of the whole frame) is returned for handling; null when nothing is left. */
        byte[] Relay(byte[] b) throws IOException {
            String cloudId = new P(Arrays.copyOfRange(b, 3, Math.min(b.length, 67))).s(64), own;
            synchronized (HomeController.this) {
                own = (String) db.get("CloudId");
            }
            boolean ok = !cloudId.isEmpty() && cloudId.equalsIgnoreCase(own);
            if (b[0] == 0x51) {
                if (ok) {
                    RelayCloudId = cloudId;
                    RelayConnectionId = System.nanoTime();
                }
                ByteBuffer r = ByteBuffer.allocate(84);
                r.putInt(80).put((byte) 0x52).put((byte) 'X').put((byte) 'G').put(Chars(cloudId, 64))
                        .putInt(ok ? 1 : 0).putLong(ok ? RelayConnectionId : 0).put((byte) (ok ? '1' : '0'));
                synchronized (this) {
                    out.write(r.array());
                    out.flush();
                }
                Log("relay Q register " + cloudId + " -> R " + (ok ? "1" : "0 (not this controller's cloud id " + own + ")"));
                return null;
            }
            if (b[0] == 0x44) {
                synchronized (this) {
                    out.write(new byte[]{0, 0, 0, 3, 0x44, 'X', 'G'});
                    out.flush();
                }
                return null;
            }
            if (!ok || b.length < 85) {
                Log("relay frame for unknown cloud id " + cloudId + " dropped");
                return null;
            }
            RelayCloudId = cloudId;
            return Arrays.copyOfRange(b, 83, b.length);
        }

        /** A frame to the app as it is, or through the relay wrapped as 0x11 with the 83-byte cloud header. */
        byte[] RelayWrap(byte[] f) {
            if (RelayCloudId == null) return f;
            ByteBuffer bb = ByteBuffer.allocate(83 + f.length);
            bb.putInt(79 + f.length).put((byte) 0x11).put((byte) 'X').put((byte) 'G').put(Chars(RelayCloudId, 64))
                    .putInt(1).putLong(RelayConnectionId).put(f);
            return bb.array();
        }

        void Run() {
            Log("app connected from " + sock.getRemoteSocketAddress());
            try {
                out = new BufferedOutputStream(sock.getOutputStream());
                DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
                while (IsRunning) {
                    int len = in.readInt();
                    if (len < 2) throw new IOException("bad length " + len);
                    byte[] b = new byte[len];
                    in.readFully(b);
                    if (b[0] == 0x51 || b[0] == 0x44 || b[0] == 0x10) {
                        b = Relay(b);
                        if (b == null) continue;
                    }
                    byte id = b[0], flag = b[1];
                    bParts.write(b, 2, b.length - 2);
                    if (flag == (byte) 0x80 || flag == 0x40) continue;
                    byte[] data = bParts.toByteArray();
                    bParts.reset();
                    if ((flag & 0x10) != 0) data = Aes(data, Cipher.DECRYPT_MODE);
                    Handle(this, id, data);
                }
            } catch (EOFException e) {
                // app closed
            } catch (Exception e) {
                if (IsRunning && !sock.isClosed()) Log("session: " + e);
            } finally {
                Close();
                synchronized (listSession) {
                    listSession.remove(this);
                }
                Log("app disconnected" + (UserId != null ? " (" + UserId + ")" : ""));
            }
        }
    }

    // ------------------------------------------------------------------ messages

    void Handle(Session s, byte id, byte[] d) throws Exception {
        ByteBuffer bb = ByteBuffer.wrap(d);
        switch (id) {
            case 1: {
                short maj = d.length >= 2 ? bb.getShort() : -1, min = d.length >= 4 ? bb.getShort() : -1;
                boolean ok = maj == Major && min == Minor;
                boolean first;
                synchronized (this) {
                    first = IsFirstTime();
                }
                ByteBuffer r = ByteBuffer.allocate(14);
                r.put((byte) (ok ? 'Y' : 'N')).put((byte) (first ? 'Y' : 'N')).putShort(Major).putShort(Minor).putInt(Build).putInt(Revision);
                s.Send(Frame(1, r.array()));
                Log("msg 1 version check client " + maj + "." + min + " -> " + (ok ? "Y" : "N (controller " + Major + "." + Minor + ")")
                        + (first ? ", never set up" : ""));
                break;
            }
            case 2: {
                P p = new P(d);
                String uid = p.s(24), pwd = p.s(64);
                char resp = '1';
                int fail = 0;
                String name = "", cloud;
                synchronized (this) {
                    Map<String, Object> u = Find("User", "UserId", uid);
                    if (u == null) {
                        resp = '0';
                        fail = 1;
                    } else if (!u.get("Password").equals(pwd)) {
                        resp = '0';
                        fail = 2;
                    } else {
                        name = (String) u.get("UserName");
                    }
                    cloud = (String) db.get("CloudId");
                }
                if (resp == '1') {
                    KickUser(uid, 'A', s);
                    s.UserId = uid;
                }
                ByteBuffer r = ByteBuffer.allocate(158);
                r.put((byte) resp).put((byte) 'N').putInt(fail).put(Chars(cloud, 24)).put(Chars(name, 128));
                s.Send(Frame(2, r.array()));
                Log("msg 2 login " + uid + " -> " + (resp == '1' ? "ok" : "failed, code " + fail));
                break;
            }
            case 3: {
                String uid = new P(d).s(24);
                s.UserId = null;
                s.Send(Frame(3, new byte[0]));
                Log("msg 3 logout " + uid);
                break;
            }
            case 4:
                s.Send(Frame(4, new byte[4]));
                break;
            case 6:
                HandleView(s, bb);
                break;
            case 12: {
                byte[] b;
                synchronized (this) {
                    b = Dump();
                }
                s.Send(Frame(12, b));
                Log("msg 12 backup, " + b.length + " bytes");
                break;
            }
            case 13: {
                boolean ok;
                synchronized (this) {
                    ok = Undump(d);
                }
                s.Send(Frame(13, new byte[]{(byte) (ok ? 'Y' : 'N')}));
                Log("msg 13 restore, " + d.length + " bytes -> " + (ok ? "Y" : "N"));
                if (ok) PushRequest(1);
                break;
            }
            default:
                Log("msg " + id + " ignored");
        }
    }

    static final Map<Integer, String> mapViewName = new HashMap<>();

    static {
        String[] a = {"1 rooms", "2 add room", "3 delete room", "4 rename room", "5 add device", "6 delete device",
                "7 rename device", "8 users", "9 add user", "10 delete user", "11 change password", "13 security level",
                "14 user rooms", "15 first-time setup", "16 AC/fan", "17 TV", "18 curtain", "19 switch", "20 wizards",
                "21 add wizard", "22 edit wizard", "23 delete wizard", "25 run wizard", "26 wizard devices",
                "27 date/time", "29 controller id", "30 set controller id", "31 user's rooms", "32 edit user",
                "33 get security level", "36 cloud id", "38 add camera", "39 edit camera", "40 camera",
                "42 bulb colour", "43 bulb power", "44 bulb scan", "37 update cloud id", "45 save weight", "46 weights",
                "47 save blood pressure", "48 blood pressures", "49 save profile", "50 profile", "51 set region",
                "52 region", "2092 set proxy", "2093 proxy"};
        for (String s : a) mapViewName.put(Integer.valueOf(s.substring(0, s.indexOf(' '))), s.substring(s.indexOf(' ') + 1));
    }

    void HandleView(Session s, ByteBuffer bb) {
        int viewId = bb.getShort() & 0xFFFF;
        bb.get();
        bb.getShort();
        int windowId = bb.getInt();
        int n = bb.getInt();
        byte[] b = new byte[Math.min(n, bb.remaining())];
        bb.get(b);
        P p = new P(b);
        List<Runnable> after = new ArrayList<>();
        Object[] r;
        synchronized (this) {
            r = View(s, viewId, p, after);
        }
        s.Send(ViewBody(viewId, (Integer) r[1], windowId, p.key(), (Tbl) r[0]));
        String args = String.join(", ", p.leaves);
        Log("view " + viewId + " " + mapViewName.getOrDefault(viewId, "(unknown)")
                + (args.isEmpty() ? "" : " " + (args.length() > 160 ? args.substring(0, 160) + "..." : args)) + " -> " + r[2]);
        for (Runnable x : after) x.run();
    }

    /** Returns {table, update type, log text}. Pushes go into after, sent once the reply is out. */
    Object[] View(Session s, int viewId, P p, List<Runnable> after) {
        switch (viewId) {
            case 33:
                return Ok(Row("SecurityLevel", db.get("SecurityLevel")), "" + db.get("SecurityLevel"));
            case 13: {
                String lvl = p.s(1);
                if (!lvl.matches("[LMH]")) return No();
                db.put("SecurityLevel", lvl);
                return Ok(Row("SuccessFlag", "Y"), "Y");
            }
            case 1: {
                String uid = p.s(24);
                Map<String, Object> u = Find("User", "UserId", uid);
                Tbl t = new Tbl("PrimaryKey I", "RoomId I", "RoomType S", "RoomName S", "Device T");
                for (Map<String, Object> room : T("Room")) {
                    int rid = (Integer) room.get("RoomId");
                    if (!"ADMIN".equalsIgnoreCase(uid) && (u == null || !Rooms(u).contains(rid))) continue;
                    Tbl dt = new Tbl("PrimaryKey I", "DeviceId I", "DeviceType S", "DeviceName S", "DeviceState I", "RoomId I");
                    for (Map<String, Object> dev : T("Device")) {
                        if ((Integer) dev.get("RoomId") == rid)
                            dt.Add(dev.get("DeviceId"), dev.get("DeviceId"), dev.get("DeviceType"), dev.get("DeviceName"), dev.get("DeviceState"), rid);
                    }
                    t.Add(rid, rid, room.get("RoomType"), room.get("RoomName"), dt);
                }
                return List(t, t.rows.size() + " rooms");
            }
            case 8: {
                Tbl t = new Tbl("PrimaryKey S", "UserId S", "UserName S", "Password S");
                for (Map<String, Object> u : T("User")) t.Add(u.get("UserId"), u.get("UserId"), u.get("UserName"), u.get("Password"));
                return List(t, t.rows.size() + " users");
            }
            case 20: {
                String uid = p.s(24);
                Tbl t = new Tbl("PrimaryKey I", "TemplateId I", "TemplateName S", "TemplateIcon I", "TemplateSchedule I",
                        "TemplateScheduleStatus S", "TemplateRepeat S");
                for (Map<String, Object> w : T("Template")) {
                    if (!"ADMIN".equalsIgnoreCase(uid) && !uid.equalsIgnoreCase((String) w.get("UserId"))) continue;
                    t.Add(w.get("TemplateId"), w.get("TemplateId"), w.get("TemplateName"), w.get("TemplateIcon"), w.get("TemplateSchedule"),
                            w.get("TemplateScheduleStatus"), w.get("TemplateRepeat"));
                }
                return List(t, t.rows.size() + " wizards");
            }
            case 2:
            case 4: {
                int rid = viewId == 4 ? p.i() : 0;
                String type = p.s(1), name = p.s(128).trim();
                Map<String, Object> room = viewId == 4 ? Find("Room", "RoomId", rid) : null;
                Map<String, Object> same = Find("Room", "RoomName", name);
                if (name.isEmpty() || (viewId == 4 && room == null) || (same != null && same != room)) return No();
                if (viewId == 2) {
                    rid = AddRoom(name);
                    room = Find("Room", "RoomId", rid);
                    Map<String, Object> u = s.UserId == null ? null : Find("User", "UserId", s.UserId);
                    if (u != null && !"ADMIN".equalsIgnoreCase(s.UserId)) Rooms(u).add(rid);
                }
                room.put("RoomType", type.isEmpty() ? "O" : type);
                room.put("RoomName", name);
                after.add(() -> PushRequest(1));
                return Ok(Row("SuccessFlag", "Y", "RoomId", rid, "RoomType", room.get("RoomType"), "RoomName", name), "Y room " + rid);
            }
            case 3: {
                int rid = p.i();
                Map<String, Object> room = Find("Room", "RoomId", rid);
                if (room == null) return No();
                T("Room").remove(room);
                List<Integer> gone = new ArrayList<>();
                T("Device").removeIf(dev -> (Integer) dev.get("RoomId") == rid && gone.add((Integer) dev.get("DeviceId")));
                for (Map<String, Object> u : T("User")) Rooms(u).remove(Integer.valueOf(rid));
                for (Map<String, Object> w : T("Template")) Devices(w).removeIf(x -> gone.contains(x[0]));
                after.add(() -> PushRequest(1));
                return Ok(Row("SuccessFlag", "Y", "RoomId", rid), "Y");
            }
            case 5: {
                String type = p.s(1), name = p.s(128).trim();
                int rid = p.i();
                if (name.isEmpty() || type.isEmpty() || Find("Room", "RoomId", rid) == null || DeviceNamed(rid, name) != null) return No();
                int did = AddDevice(rid, type, name);
                after.add(() -> PushRequest(1));
                return Ok(Row("SuccessFlag", "Y", "RoomId", rid, "DeviceId", did, "DeviceType", type, "DeviceName", name), "Y device " + did);
            }
            case 6: {
                int did = p.i();
                Map<String, Object> dev = Find("Device", "DeviceId", did);
                if (dev == null) return No();
                T("Device").remove(dev);
                for (Map<String, Object> w : T("Template")) Devices(w).removeIf(x -> x[0] == did);
                after.add(() -> PushRequest(1));
                return Ok(Row("SuccessFlag", "Y", "DeviceId", did), "Y");
            }
            case 7: {
                int did = p.i();
                p.s(1);
                String name = p.s(128).trim();
                Map<String, Object> dev = Find("Device", "DeviceId", did);
                if (dev == null || name.isEmpty()) return No();
                Map<String, Object> same = DeviceNamed((Integer) dev.get("RoomId"), name);
                if (same != null && same != dev) return No();
                dev.put("DeviceName", name);
                after.add(() -> PushRequest(1));
                return Ok(Row("SuccessFlag", "Y", "DeviceId", did, "DeviceType", dev.get("DeviceType"), "DeviceName", name), "Y");
            }
            case 16:
            case 17:
            case 18:
            case 19: {
                int did = p.i(), cmd = p.i();
                Map<String, Object> dev = Find("Device", "DeviceId", did);
                if (dev == null) return No();
                // Switches, curtain: the value is the new state. AC and TV: 0/1 is power, the rest are keys.
                if (viewId == 18 || viewId == 19 || cmd == 0 || cmd == 1) dev.put("DeviceState", cmd);
                Map<String, Object> copy = new LinkedHashMap<>(dev);
                after.add(() -> PushDeviceState(copy));
                return Ok(Row("SuccessFlag", "Y", "DeviceId", did, "DeviceState", dev.get("DeviceState")),
                        "Y " + dev.get("DeviceName") + " state " + dev.get("DeviceState"));
            }
            case 15: {
                String lvl = p.s(1), pwd = p.s(64);
                List<Object[]> rooms = new ArrayList<>();
                int nr = p.i();
                for (int i = 0; i < nr; i++) {
                    String rt = p.s(1), rn = p.s(128);
                    List<String[]> devs = new ArrayList<>();
                    int nd = p.i();
                    for (int j = 0; j < nd; j++) devs.add(new String[]{p.s(1), p.s(128)});
                    List<String> perms = new ArrayList<>();
                    int np = p.i();
                    for (int j = 0; j < np; j++) perms.add(p.s(24));
                    rooms.add(new Object[]{rt, rn, devs, perms});
                }
                List<String[]> users = new ArrayList<>();
                int nu = p.i();
                for (int i = 0; i < nu; i++) users.add(new String[]{p.s(24), p.s(128), p.s(64)});
                String prefix = p.more() ? p.s(128) : "";
                if (!IsFirstTime() || pwd.isEmpty()) return No();
                db.put("SecurityLevel", lvl.matches("[LMH]") ? lvl : "L");
                T("Room").clear();
                T("Device").clear();
                T("User").clear();
                T("Template").clear();
                T("User").add(R("UserId", "ADMIN", "UserName", "Administrator", "Password", pwd, "Rooms", new ArrayList<Integer>()));
                for (String[] u : users) {
                    if (!u[0].isEmpty() && Find("User", "UserId", u[0]) == null)
                        T("User").add(R("UserId", u[0], "UserName", u[1], "Password", u[2], "Rooms", new ArrayList<Integer>()));
                }
                for (Object[] room : rooms) {
                    int rid = AddRoom((String) room[1]);
                    Find("Room", "RoomId", rid).put("RoomType", room[0]);
                    for (Object o : (List<?>) room[2]) AddDevice(rid, ((String[]) o)[0], ((String[]) o)[1]);
                    for (Object o : (List<?>) room[3]) {
                        Map<String, Object> u = Find("User", "UserId", o);
                        if (u != null) Rooms(u).add(rid);
                    }
                }
                if (!prefix.isEmpty()) db.put("Prefix", prefix);
                if (((String) db.get("CloudId")).isEmpty()) db.put("CloudId", String.format("HC%06d", 100000 + new Random().nextInt(900000)));
                db.put("FirstTime", false);
                s.UserId = "ADMIN";
                return Ok(Row("SuccessFlag", "Y", "CloudId", db.get("CloudId")), "Y set up, " + rooms.size() + " rooms, " + users.size() + " users");
            }
            case 9: {
                String uid = p.s(24).trim(), name = p.s(128), pwd = p.s(64);
                String reason = uid.isEmpty() ? "C" : Find("User", "UserId", uid) != null ? "B" : Complexity(pwd);
                if (!reason.equals("Z")) return Ok(Row("SuccessFlag", "N", "ReasonFlag", reason), "N " + reason);
                T("User").add(R("UserId", uid, "UserName", name, "Password", pwd, "Rooms", new ArrayList<Integer>()));
                return Ok(Row("SuccessFlag", "Y", "ReasonFlag", "Z"), "Y");
            }
            case 10: {
                String uid = p.s(24);
                Map<String, Object> u = Find("User", "UserId", uid);
                if (u == null || "ADMIN".equalsIgnoreCase(uid)) return No();
                T("User").remove(u);
                T("Template").removeIf(w -> uid.equalsIgnoreCase((String) w.get("UserId")));
                T("Profile").removeIf(x -> uid.equalsIgnoreCase((String) x.get("UserId")));
                after.add(() -> KickUser(uid, 'B', null));
                return Ok(Row("SuccessFlag", "Y", "UserId", uid), "Y");
            }
            case 11: {
                String uid = p.s(24), old = p.s(64), pwd = p.s(64);
                Map<String, Object> u = Find("User", "UserId", uid);
                String reason = u == null || !u.get("Password").equals(old) ? "K" : old.equals(pwd) ? "J" : Complexity(pwd);
                if (!reason.equals("Z")) return Ok(Row("SuccessFlag", "N", "UserId", uid, "ReasonFlag", reason), "N " + reason);
                u.put("Password", pwd);
                return Ok(Row("SuccessFlag", "Y", "UserId", uid, "ReasonFlag", "Z"), "Y");
            }
            case 14: {
                String uid = p.s(24);
                List<Integer> rooms = new ArrayList<>();
                int n = p.i();
                for (int i = 0; i < n; i++) rooms.add(p.i());
                Map<String, Object> u = Find("User", "UserId", uid);
                if (u == null) return No();
                Rooms(u).clear();
                for (Integer r : rooms) if (Find("Room", "RoomId", r) != null) Rooms(u).add(r);
                after.add(() -> PushRequest(1));
                return Ok(Row("SuccessFlag", "Y", "UserId", uid), "Y " + Rooms(u));
            }
            case 31: {
                String uid = p.s(24);
                Map<String, Object> u = Find("User", "UserId", uid);
                Tbl t = new Tbl("PrimaryKey I", "RoomId I");
                for (Map<String, Object> room : T("Room")) {
                    int rid = (Integer) room.get("RoomId");
                    if ("ADMIN".equalsIgnoreCase(uid) || (u != null && Rooms(u).contains(rid))) t.Add(rid, rid);
                }
                return List(t, t.rows.size() + " rooms");
            }
            case 32: {
                String uid = p.s(24), name = p.s(128), pwd = p.s(64);
                Map<String, Object> u = Find("User", "UserId", uid);
                if (u == null || name.trim().isEmpty() || pwd.isEmpty()) return No();
                u.put("UserName", name);
                u.put("Password", pwd);
                return Ok(Row("SuccessFlag", "Y", "UserId", uid), "Y");
            }
            case 21:
            case 22: {
                String uid = viewId == 21 ? p.s(24) : null;
                int tid = viewId == 22 ? p.i() : 0;
                String name = p.s(128).trim();
                int icon = p.i(), sched = p.i();
                String status = p.s(1), repeat = p.s(7), led = p.s(24);
                List<int[]> devs = new ArrayList<>();
                int n = p.i();
                for (int i = 0; i < n; i++) devs.add(new int[]{p.i(), p.i()});
                Map<String, Object> w = viewId == 22 ? Find("Template", "TemplateId", tid) : null;
                String owner = w != null ? (String) w.get("UserId") : uid;
                boolean dup = false;
                for (Map<String, Object> x : T("Template"))
                    dup |= x != w && name.equalsIgnoreCase((String) x.get("TemplateName")) && String.valueOf(owner).equalsIgnoreCase((String) x.get("UserId"));
                if (name.isEmpty() || dup || (viewId == 22 && w == null) || (viewId == 21 && Find("User", "UserId", uid) == null))
                    return Ok(Row("SuccessFlag", "N", "TemplateId", tid), "N");
                if (w == null) {
                    tid = NextId("Template", "TemplateId");
                    LinkedHashMap<String, Object> nw = R("TemplateId", tid, "UserId", uid);
                    T("Template").add(nw);
                    w = nw;
                }
                w.putAll(R("TemplateName", name, "TemplateIcon", icon, "TemplateSchedule", sched, "TemplateScheduleStatus", status.isEmpty() ? "I" : status,
                        "TemplateRepeat", repeat.isEmpty() ? "0000000" : repeat, "LEDBulb", led, "Devices", devs));
                after.add(() -> PushRequest(20));
                return Ok(Row("SuccessFlag", "Y", "TemplateId", tid), "Y wizard " + tid);
            }
            case 23: {
                int tid = p.i();
                Map<String, Object> w = Find("Template", "TemplateId", tid);
                if (w == null) return No();
                T("Template").remove(w);
                after.add(() -> PushRequest(20));
                return Ok(Row("SuccessFlag", "Y", "TemplateId", tid), "Y");
            }
            case 25: {
                int tid = p.i();
                Map<String, Object> w = Find("Template", "TemplateId", tid);
                if (w == null) return Ok(Row("SuccessFlag", "N", "TemplateId", tid), "N");
                for (int[] x : Devices(w)) {
                    Map<String, Object> dev = Find("Device", "DeviceId", x[0]);
                    if (dev == null || x[1] == 2) continue;
                    dev.put("DeviceState", x[1]);
                    Map<String, Object> copy = new LinkedHashMap<>(dev);
                    after.add(() -> PushDeviceState(copy));
                }
                return Ok(Row("SuccessFlag", "Y", "TemplateId", tid), "Y ran " + w.get("TemplateName"));
            }
            case 26: {
                int tid = p.i();
                Map<String, Object> w = Find("Template", "TemplateId", tid);
                Tbl t = new Tbl("PrimaryKey I", "DeviceId I", "Command I", "LEDBulb S");
                String led = w == null ? "" : (String) w.get("LEDBulb");
                if (w != null) for (int[] x : Devices(w)) t.Add(x[0], x[0], x[1], led);
                if (t.rows.isEmpty()) t.Add(-1, -1, 2, led);
                return List(t, t.rows.size() + " rows");
            }
            case 27:
                return Ok(Row("Date", DateNow(), "Time", TimeNow()), DateNow() + " " + TimeNow());
            case 29:
                return Ok(Row("ControllerId", db.get("ControllerId")), "" + db.get("ControllerId"));
            case 30: {
                int cid = p.i();
                if (cid < 0 || cid > 2047) return No();
                db.put("ControllerId", cid);
                return Ok(Row("SuccessFlag", "Y", "ControllerId", cid), "Y");
            }
            case 36:
                return Ok(Row("CloudId", db.get("CloudId")), "" + db.get("CloudId"));
            case 37:
                db.put("CloudId", String.format("HC%06d", 100000 + new Random().nextInt(900000)));
                return Ok(Row("SuccessFlag", "Y", "CloudId", db.get("CloudId")), "Y " + db.get("CloudId"));
            case 51: {
                String prefix = p.s(128);
                if (prefix.isEmpty()) return No();
                db.put("Prefix", prefix);
                return Ok(Row("SuccessFlag", "Y"), "Y");
            }
            case 52:
                return Ok(Row("Prefix", db.get("Prefix")), "" + db.get("Prefix"));
            case 2092: {
                long id = p.l();
                String cc = p.s(4), company = p.s(24), type = p.s(1), pay = p.s(1), ip = p.s(24);
                int port = p.i();
                String url = p.s(128), user = p.s(128), pwd = p.s(128);
                db.put("Proxy", R("Id", (int) id, "CountryCode", cc, "CompanyName", company, "Type", type, "Payment", pay,
                        "IpAddress", ip, "PortForServer", port, "URLCloudForServer", url, "UserId", user, "Password", pwd));
                return Ok(Row("SuccessFlag", "Y"), "Y proxy " + id);
            }
            case 2093: {
                @SuppressWarnings("unchecked")
                Map<String, Object> x = (Map<String, Object>) db.get("Proxy");
                if (x.isEmpty()) return Ok(Row("Id", -1, "UserId", "", "Password", "", "CountryName", ""), "none");
                String cc = (String) x.get("CountryCode");
                String country = cc.equals("CN") ? "China" : cc.equals("ID") ? "Indonesia" : cc.equals("MY") ? "Malaysia" : cc;
                return Ok(Row("Id", x.get("Id"), "UserId", x.get("UserId"), "Password", x.get("Password"), "CountryName", country), "proxy " + x.get("Id"));
            }
            case 49: {
                String uid = p.s(24);
                int sex = p.i(), level = p.i(), height = p.i(), birth = p.i();
                if (Find("User", "UserId", uid) == null) return No();
                T("Profile").removeIf(x -> uid.equalsIgnoreCase((String) x.get("UserId")));
                T("Profile").add(R("UserId", uid, "Sex", sex, "Level", level, "Height", height, "BirthDate", birth));
                return Ok(Row("SuccessFlag", "Y"), "Y");
            }
            case 50: {
                String uid = p.s(24);
                Map<String, Object> x = Find("Profile", "UserId", uid);
                int sex = x == null ? -1 : (Integer) x.get("Sex"), level = x == null ? -1 : (Integer) x.get("Level");
                int height = x == null ? -1 : (Integer) x.get("Height"), birth = x == null ? -1 : (Integer) x.get("BirthDate");
                int age = -1;
                if (birth > 0) {
                    age = (int) ChronoUnit.YEARS.between(LocalDate.of(birth / 10000, Math.max(1, birth / 100 % 100), Math.max(1, birth % 100)), Now().toLocalDate());
                }
                // keyed by the user id, as the profile screen keys the row it shows
                return Ok(new Tbl("PrimaryKey S", "UserId S", "Sex I", "Level I", "Height I", "BirthDate I", "Age I")
                        .Add(uid, uid, sex, level, height, birth, age), sex + "/" + level + "/" + height + "/" + birth);
            }
            case 45:
            case 47: {
                String uid = p.s(24);
                String[] names = viewId == 45
                        ? new String[]{"BMR", "Age", "BodyWater", "Bone", "Device", "Fat", "Height", "Level", "MuscleMass", "Sex", "UserType", "VisceralFat", "Weight"}
                        : new String[]{"Systolic", "Diastolic", "Pulse"};
                String table = viewId == 45 ? "Weight" : "Blood";
                LinkedHashMap<String, Object> row = R("Id", NextId(table, "Id"), "UserId", uid, "Date", DateNow(), "Time", TimeNow());
                for (String nm : names) row.put(nm, p.i());
                if (Find("User", "UserId", uid) == null) return No();
                T(table).add(row);
                return Ok(Row("SuccessFlag", "Y"), "Y");
            }
            case 46:
            case 48: {
                String uid = p.s(24);
                String[] names = viewId == 46
                        ? new String[]{"Weight", "BMR", "Fat", "BodyWater", "MuscleMass", "Bone", "VisceralFat"}
                        : new String[]{"Systolic", "Diastolic", "Pulse"};
                // Date is shown as it is in the history rows; a weight also goes as "Weight(Kg)", in kg
                String[] spec = new String[names.length + (viewId == 46 ? 6 : 5)];
                spec[0] = "PrimaryKey I";
                spec[1] = "Date S";
                spec[2] = "Time I";
                spec[3] = "DateTime S";
                spec[4] = "UserId S";
                for (int i = 0; i < names.length; i++) spec[i + 5] = names[i] + " I";
                if (viewId == 46) spec[spec.length - 1] = "Weight(Kg) S";
                Tbl t = new Tbl(spec);
                for (Map<String, Object> x : T(viewId == 46 ? "Weight" : "Blood")) {
                    if (!uid.equalsIgnoreCase((String) x.get("UserId"))) continue;
                    int dd = (Integer) x.get("Date"), tt = (Integer) x.get("Time");
                    Object[] v = new Object[spec.length];
                    v[0] = x.get("Id");
                    v[2] = tt;
                    v[3] = String.format("%04d-%02d-%02d %02d:%02d:%02d", dd / 10000, dd / 100 % 100, dd % 100, tt / 10000, tt / 100 % 100, tt % 100);
                    v[1] = ((String) v[3]).substring(0, 16);
                    v[4] = x.get("UserId");
                    for (int i = 0; i < names.length; i++) v[i + 5] = x.get(names[i]);
                    if (viewId == 46) v[spec.length - 1] = String.format(java.util.Locale.ROOT, "%.1f", (Integer) x.get("Weight") / 10.0);
                    t.Add(v);
                }
                return List(t, t.rows.size() + " rows");
            }
            case 38:
            case 39: {
                int did = viewId == 39 ? p.i() : 0;
                String name = p.s(128).trim();
                int rid = viewId == 38 ? p.i() : 0;
                String uid = p.s(64), ip = p.s(24), user = p.s(24), pwd = p.s(64);
                int ver = p.i(), pos = p.i(), res = p.i();
                Map<String, Object> dev = viewId == 39 ? Find("Device", "DeviceId", did) : null;
                if (viewId == 39 && dev == null) return No();
                if (viewId == 39) rid = (Integer) dev.get("RoomId");
                Map<String, Object> same = Find("Device", "UID", uid);
                if (!uid.isEmpty() && same != null && same != dev)
                    return Ok(Row("SuccessFlag", "N", "ReasonFlag", "A"), "N uid in use");
                Map<String, Object> named = DeviceNamed(rid, name);
                if (name.isEmpty() || Find("Room", "RoomId", rid) == null || (named != null && named != dev))
                    return Ok(Row("SuccessFlag", "N", "ReasonFlag", "B"), "N");
                if (dev == null) {
                    did = AddDevice(rid, "M", name);
                    dev = Find("Device", "DeviceId", did);
                }
                dev.putAll(R("DeviceName", name, "UID", uid, "IpAddressV4", ip, "IpCamUserId", user, "IpCamPassword", pwd,
                        "IpCamVersion", ver, "IpCamPosition", pos, "IpCamResolution", res));
                after.add(() -> PushRequest(1));
                return Ok(Row("SuccessFlag", "Y", "RoomId", rid, "DeviceId", did, "DeviceType", "M", "DeviceName", name, "ReasonFlag", "Z"), "Y camera " + did);
            }
            case 40: {
                Map<String, Object> dev = Find("Device", "DeviceId", p.i());
                if (dev == null || !"M".equals(dev.get("DeviceType"))) return No();
                return Ok(Row("DeviceId", dev.get("DeviceId"), "DeviceName", dev.get("DeviceName"), "UID", dev.getOrDefault("UID", ""),
                        "IpAddressV4", dev.getOrDefault("IpAddressV4", ""), "IpCamUserId", dev.getOrDefault("IpCamUserId", ""),
                        "IpCamPassword", dev.getOrDefault("IpCamPassword", ""), "IpCamVersion", dev.getOrDefault("IpCamVersion", 1),
                        "IpCamPosition", dev.getOrDefault("IpCamPosition", 1), "IpCamResolution", dev.getOrDefault("IpCamResolution", 1)),
                        "camera " + dev.get("DeviceName"));
            }
            case 42: {
                String type = p.s(1);
                StringBuilder sb = new StringBuilder();
                int n = p.i();
                for (int i = 0; i < n; i++) sb.append(i > 0 ? ";" : "").append(p.i()).append(',').append(p.i()).append(',').append(p.i()).append(',').append(p.i());
                db.put("BulbColor", type + ":" + sb);
                return Ok(Row("SuccessFlag", "Y"), "Y bulb " + db.get("BulbColor"));
            }
            case 43:
                db.put("BulbOn", p.i());
                return Ok(Row("SuccessFlag", "Y"), "Y bulb power " + db.get("BulbOn"));
            case 44:
                return Ok(Row("SuccessFlag", "Y"), "Y bulb found");
            default:
                return new Object[]{Row("SuccessFlag", "N"), UPD_ROW, "N (not handled)"};
        }
    }

    Map<String, Object> DeviceNamed(int roomId, String name) {
        for (Map<String, Object> d : T("Device"))
            if ((Integer) d.get("RoomId") == roomId && name.equalsIgnoreCase((String) d.get("DeviceName"))) return d;
        return null;
    }

    static Object[] Ok(Tbl t, String log) {
        return new Object[]{t, UPD_ROW, log};
    }

    static Object[] List(Tbl t, String log) {
        return new Object[]{t, UPD_LIST, log};
    }

    static Object[] No() {
        return new Object[]{Row("SuccessFlag", "N"), UPD_ROW, "N"};
    }

    // ------------------------------------------------------------------ HTTP (cloud files)

    void HandleHttp(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getQuery();
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + iHttpPort;
        String base = "http://" + host + "/cn/1/1/";
        String type = "text/plain; charset=utf-8";
        byte[] body = null;
        String[] seg = path.split("/");
        if (path.endsWith("/cloud/get_cloud.php")) {
            String id = query != null && query.startsWith("cloudid=") ? query.substring(8) : "";
            String cloud;
            synchronized (this) {
                cloud = (String) db.get("CloudId");
            }
            body = (!id.isEmpty() && id.equalsIgnoreCase(cloud) ? "127.0.0.1:" + iPort : "").getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/topindex.php") && path.contains("/toppage/")) {
            String lang = seg[seg.length - 2];
            StringBuilder sb = new StringBuilder("banners|" + lang + "\n");
            for (int i = 1; i <= 2; i++) sb.append(base).append("toppage/").append(lang).append("/banner").append(i).append(".png|")
                    .append(base).append("banner/").append(lang).append("/").append(i).append(".html\n");
            body = sb.toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.contains("/toppage/") && path.matches(".*/banner[0-9]+\\.png")) {
            int i = Integer.parseInt(path.replaceAll(".*/banner([0-9]+)\\.png", "$1"));
            BufferedImage img = new BufferedImage(480, 160, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(i % 2 == 1 ? new Color(0x1E88E5) : new Color(0x43A047));
            g.fillRect(0, 0, 480, 160);
            g.dispose();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bo);
            body = bo.toByteArray();
            type = "image/png";
        } else if (path.endsWith("/clientversion/index.html")) {
            body = ClientVersion.getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/clientversion/HomeClient.apk")) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (ZipOutputStream zo = new ZipOutputStream(bo)) {
                zo.putNextEntry(new ZipEntry("version.txt"));
                zo.write(ClientVersion.getBytes(StandardCharsets.UTF_8));
                zo.closeEntry();
            }
            body = bo.toByteArray();
            type = "application/vnd.android.package-archive";
        } else if (path.startsWith("/433")) {
            String url = base + "cloud/get_cloud.php";
            body = ("1|CN|Home controller stand-in|1|1|127.0.0.1|" + iPort + "|" + iPort + "|" + url + "|" + url + "\n").getBytes(StandardCharsets.UTF_8);
        } else if (path.contains("/clientmanual/") || path.contains("/banner/")) {
            String title = path.contains("/banner/") ? "Banner " + seg[seg.length - 1].replace(".html", "") : "Manual";
            String lang = path.contains("/banner/") ? seg[seg.length - 2] : seg[seg.length - 1].replace(".html", "");
            body = ("<html><body><h1>" + title + "</h1><p>Language: " + lang + "</p><p>Served by the home controller stand-in.</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        }
        Log("http " + ex.getRequestMethod() + " " + path + (query != null ? "?" + query : "") + " -> " + (body == null ? 404 : 200));
        ex.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        }
        ex.close();
    }
}
