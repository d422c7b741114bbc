// Stand-in control (no real counterpart): starts and stops every server stand-in (API, upload
// service, web pages, room WebSocket server) once per JVM, and lets tests and the start read and
// change their state or act as another app user.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.av.sdk.AVContext;

import java.util.ArrayList;
import java.util.List;

import standin.api.ApiService;
import standin.api.Seed;
import standin.api.Store;
import standin.api.Store.Live;
import standin.api.Store.Order;
import standin.api.Store.User;
import standin.room.RoomClient;
import standin.room.RoomServer;
import standin.upload.UploadService;

public final class StandIns {

    /** Every seeded account's password (the app sends its MD5). */
    public static final String SEED_PASSWORD = Seed.PASSWORD;
    public static final String SEED_ARIA = Seed.ARIA, SEED_BRUNO = Seed.BRUNO, SEED_CHEN = Seed.CHEN,
            SEED_DANA = Seed.DANA, SEED_TESTER = Seed.TESTER, SEED_VIEWER = Seed.VIEWER;

    /** Where a test's chat line into a room should go (the IM stand-in); text chat is not on the room socket. */
    public interface ChatRelay {
        void chat(String fromUuid, String nickname, String avatar, String groupId, String text);
    }

    private static Frontend front;
    private static Store store;
    private static ApiService api;
    private static UploadService upload;
    private static RoomServer room;
    private static ChatRelay chatRelay;
    private static final List<String[]> chats = new ArrayList<>();

    private StandIns() {
    }

    /**
     * Starts every stand-in if not running, with fresh seed data. Ports from -Dstandin.https.port
     * (443) and -Dstandin.http.port (80); key store from -Dstandin.keystore
     * (target/stubs-keystore.jks, password changeit).
     */
    public static synchronized void start() {
        if (front != null) {
            return;
        }
        try {
            upload = new UploadService();
            store = new Store(upload);
            upload.setCallback(store::uploaded);
            room = new RoomServer(store);
            room.startAndWait();
            store.setRoom(room);
            api = new ApiService(store, upload);
            Seed.fill(store, upload);
            front = new Frontend();
            front.site(api::handle, ApiService.HOST);
            front.site(upload::zone, UploadService.ZONE_HOST);
            front.site(upload::uplog, UploadService.LOG_HOST);
            front.site(upload::files, UploadService.FILE_HOST);
            front.site(upload::up, UploadService.UP_HOSTS);
            front.site(api::web, "www.streamapp.example", "streamapp.example", "live-app.example",
                    "www.live-app.example", "www.live-share.example", "live-share.example");
            front.fallback(api::handle);
            front.start(Integer.getInteger("standin.https.port", 443), Integer.getInteger("standin.http.port", 80),
                    System.getProperty("standin.keystore", "target/stubs-keystore.jks"), "changeit".toCharArray());
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-ins did not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (front != null) {
            front.stop();
        }
        if (room != null) {
            try {
                room.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        front = null;
        room = null;
        store = null;
        api = null;
        upload = null;
        synchronized (chats) {
            chats.clear();
        }
    }

    public static synchronized boolean running() {
        return front != null;
    }

    private static Store db() {
        Store s = store;
        if (s == null) {
            throw new IllegalStateException("stand-ins not started");
        }
        return s;
    }

    /** The in-memory data behind the API (for checks the accessors below don't cover). */
    public static Store store() {
        return db();
    }

    /** "METHOD host path?query" of every HTTP(S) request served, oldest first. */
    public static List<String> requests() {
        return front == null ? new ArrayList<String>() : front.log();
    }

    public static String wsAddr() {
        db();
        return room.wsAddr();
    }

    /** The next call to the API path (e.g. "/user/set_notice") fails on the server with this errorcode and errormsg. */
    public static void failNext(String path, int errorcode, String errormsg) {
        db();
        api.failNext(path, errorcode, errormsg);
    }

    // ---- accounts -------------------------------------------------------------------------------

    /** The last SMS code sent to the phone (register or reset), or null. */
    public static String lastSmsCode(String phone) {
        return db().lastCode(phone);
    }

    /** Adds an account with a phone and plain password; returns its uuid. */
    public static String addUser(String phone, String password, String nickname) {
        synchronized (db()) {
            if (db().byPhone(phone) != null) {
                throw new IllegalArgumentException("phone in use: " + phone);
            }
            return db().createUser(phone, Store.md5(password), nickname).uuid;
        }
    }

    public static String uuidOf(String phone) {
        User u = db().byPhone(phone);
        return u == null ? null : u.uuid;
    }

    /** A fresh session token for the user, as a login would issue. */
    public static String login(String uuid) {
        return db().issueToken(uuid);
    }

    /** Makes every session of the user expire (its next call answers 604). */
    public static void expireSessions(String uuid) {
        db().expireSessions(uuid);
    }

    /** An inactive account answers 614. */
    public static void setActive(String uuid, boolean active) {
        synchronized (db()) {
            need(uuid).active = active;
        }
    }

    public static long coins(String uuid) {
        synchronized (db()) {
            return need(uuid).coins;
        }
    }

    public static void setCoins(String uuid, long coins) {
        synchronized (db()) {
            need(uuid).coins = coins;
        }
    }

    public static long diamonds(String uuid) {
        synchronized (db()) {
            return need(uuid).diamonds;
        }
    }

    public static void setDiamonds(String uuid, long diamonds) {
        synchronized (db()) {
            need(uuid).diamonds = diamonds;
        }
    }

    public static int roomOf(String uuid) {
        synchronized (db()) {
            return need(uuid).roomId;
        }
    }

    /** The user's profile as /user/userinfo answers it to that user. */
    public static JsonObject profile(String uuid) {
        synchronized (db()) {
            User u = need(uuid);
            return db().userJson(u, u, null);
        }
    }

    /** Cover review: 0 in review, 1 passed, -1 rejected. */
    public static void setCoverStatus(String uuid, int status) {
        synchronized (db()) {
            need(uuid).coverStatus = status;
        }
    }

    public static boolean follows(String uuid, String target) {
        synchronized (db()) {
            return need(uuid).follows.contains(target);
        }
    }

    /** uuid follows (or stops following) target, as the app's follow call does. */
    public static void follow(String uuid, String target, boolean on) {
        db().follow(need(uuid), target, on);
    }

    private static User need(String uuid) {
        User u = db().user(uuid);
        if (u == null) {
            throw new IllegalArgumentException("no user " + uuid);
        }
        return u;
    }

    // ---- lives and rooms ------------------------------------------------------------------------

    /** The live the user has prepared or on air, or null. */
    public static String currentLive(String uuid) {
        synchronized (db()) {
            return need(uuid).currentLive;
        }
    }

    /** The live as /room/detail answers it. */
    public static JsonObject live(String liveId) {
        return db().liveJson(db().live(liveId), null);
    }

    /**
     * Puts the user on air as the host's app would (start, title, push callback, camera video in the AV room);
     * returns the live id.
     */
    public static String startLive(String uuid, String title) {
        Store s = db();
        synchronized (s) {
            User u = need(uuid);
            Live l = s.startLive(u, title);
            s.titleLive(u, title);
            s.streamCallback(u, l.id, "rtmp://127.0.0.1:1935/live/" + l.liveKey, "");
            AVContext.setCameraVideo(l.roomId, u.uuid, true);
            return l.id;
        }
    }

    /** Ends the live as its host's app would; recorded=true leaves a replay. The room gets 9011. */
    public static JsonObject stopLive(String liveId, boolean recorded) {
        Store s = db();
        synchronized (s) {
            Live l = s.live(liveId);
            AVContext.setCameraVideo(l.roomId, l.uuid, false);
            return s.endJson(s.stopLive(need(l.uuid), liveId, recorded ? "rec-" + liveId : "", 0, 0));
        }
    }

    /** Connects a second app user to a room's socket (authenticated with a fresh token); null if refused. */
    public static RoomClient joinRoom(String uuid, int roomId) throws InterruptedException {
        String token = login(uuid);
        RoomClient c = new RoomClient(wsAddr(), roomId, token, db().member(uuid));
        if (!c.join(5000)) {
            c.close();
            return null;
        }
        return c;
    }

    /** uuid sends a gift in a live, as /room/gift does; returns the coins left. Throws Store.ApiError on refusal. */
    public static long sendGift(String uuid, String liveId, int giftId, int count) {
        return db().gift(need(uuid), liveId, 0, giftId, count, 0, 1);
    }

    /** The gift catalogue: [{gift_id, name, pic, price, type, py}] . */
    public static JsonArray gifts() {
        return db().giftsJson();
    }

    /** Pushes a system line (9017) into a room. */
    public static void systemMessage(int roomId, String text) {
        db();
        room.push(roomId, RoomServer.SYSTEM, Store.obj("message", text));
    }

    /** Every op 11 frame a room was sent, oldest first. */
    public static List<String> roomFrames(int roomId) {
        db();
        return room.frames(roomId);
    }

    /** Every frame the app's and test clients' sockets sent to the room server, oldest first. */
    public static List<String> roomReceived() {
        db();
        return room.received();
    }

    /** uuids of the viewers connected to a room. */
    public static List<String> roomOnline(int roomId) {
        db();
        return room.online(roomId);
    }

    /** The user's connections to a room break off, as when the network drops. */
    public static void dropRoomSocket(int roomId, String uuid) {
        db();
        room.drop(roomId, uuid);
    }

    public static synchronized void setChatRelay(ChatRelay relay) {
        chatRelay = relay;
    }

    /** A chat line from uuid into the live's IM group, through the relay set by the test (recorded either way). */
    public static void chat(String uuid, String groupId, String text) {
        User u;
        synchronized (db()) {
            u = need(uuid);
        }
        synchronized (chats) {
            chats.add(new String[] {uuid, groupId, text});
        }
        ChatRelay r;
        synchronized (StandIns.class) {
            r = chatRelay;
        }
        if (r != null) {
            r.chat(u.uuid, u.nickname, u.avatar, groupId, text);
        }
    }

    /** Chat lines sent through chat(): {uuid, groupId, text}. */
    public static List<String[]> chats() {
        synchronized (chats) {
            return new ArrayList<>(chats);
        }
    }

    // ---- pay, updates, uploads ------------------------------------------------------------------

    /** Marks a pay order paid (the provider's notice): its coins are credited once. */
    public static void markOrderPaid(String orderId) {
        db().markPaid(orderId);
    }

    /** The newest pay order of the user, or null. */
    public static String lastOrderId(String uuid) {
        synchronized (db()) {
            String last = null;
            for (Order o : db().orders()) {
                if (o.uuid.equals(uuid)) {
                    last = o.id;
                }
            }
            return last;
        }
    }

    /** Publishes a release for /info/update (force 1 = forced); its package is served at jump_url. */
    public static void setUpdate(String version, int force, String log) {
        Seed.release(db(), upload, version, force, log);
    }

    /** Puts a splash ad on the server: /info/adwelcome answers it from now on. */
    public static void setSplash(String adName, String adUrl) {
        Seed.splash(db(), adName, adUrl);
    }

    /** The bytes stored under a key (served at http://uploads.example/<key>), or null. */
    public static byte[] uploadedFile(String key) {
        db();
        UploadService.Stored s = upload.get(key);
        return s == null ? null : s.data;
    }

    /** A valid upload token, as /qiniu/uptoken gives. */
    public static String uploadToken() {
        db();
        return upload.token(3600);
    }
}
