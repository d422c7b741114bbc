// Stand-in for the app server's state and rules, in memory: accounts and SMS codes, session
// tokens, profiles, follows and gags, lives and rooms, gifts, coins and diamonds, pay orders, cash-outs,
// cover review, splash ad, update info and share documents. ApiService maps HTTP onto it.
package standin.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.room.RoomServer;
import standin.upload.UploadService;

public class Store implements RoomServer.Directory {

    public static final int OK = 0, PHONE_USED = 601, LOGIN_FAILED = 602, VCODE_WRONG = 603, TOKEN_EXPIRED = 604,
            NO_USER = 605, BAD_PARAM = 606, NO_COINS = 607, NO_DIAMONDS = 608, NOT_FOUND = 609,
            WRONG_PASSWORD = 610, NOT_PAID = 611, NOT_ALLOWED = 612, NOT_BOUND = 613, INACTIVE = 614,
            BOUND_ELSEWHERE = 615;
    public static final long SESSION_MILLIS = 30L * 24 * 3600 * 1000;
    public static final long CODE_MILLIS = 10L * 60 * 1000;
    public static final int PAGE_SIZE = 20;

    /** An answer other than success: errorcode and errormsg. */
    public static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final class User {
        public String uuid, phone, pwd, nickname, avatar = "", signature = "", city = "", liveCover = "",
                certified = "", usersig, groupId, loginSource = "phone";
        public int sex = 1, roomId, isnotice = 1, isnoticeNight = 0, coverStatus = 1;
        /** Coin and diamond balances; received = diamonds ever received (charm), spent = coins ever given (fortune). */
        public long coins, diamonds, received, spent;
        public boolean active = true;
        public final Set<String> follows = new LinkedHashSet<>(), gagged = new LinkedHashSet<>();
        /** Bound third-party accounts: platform (1 Weibo, 2 QQ, 3 WeChat) -> [id, token]. */
        public final Map<Integer, String[]> third = new HashMap<>();
        /** Diamonds each giver has given to this user. */
        public final Map<String, Long> donors = new HashMap<>();
        /** The live in preparation or on air, if any. */
        public String currentLive;
    }

    public static final class Live {
        public String id, uuid, subject = "", cover = "", streamUrl = "", rtmpUrl = "", flvUrl = "", vids = "",
                liveKey, groupId;
        public int roomId, status, totalTime, source = 1, likes, reports, shares;
        /** An ad row of the live lists: type 1, adType 0 (opens streamUrl as a web page) or 1 (opens the live). */
        public int type, adType;
        /** Seconds. */
        public long ctime, stime, etime;
        public long diamonds;
        public final Set<String> viewers = new LinkedHashSet<>();
    }

    public static final class Order {
        public String id, uuid, identifier, money;
        public int channel;
        public long coins, ctime;
        public boolean paid;
    }

    /** A cash-out application: channel 1 Alipay, 2 WeChat. */
    public static final class CashOut {
        public String uuid, account;
        public int channel;
        public long diamonds;
    }

    public static final class Gift {
        public final int id, price, type;
        public final String name, pic, py;

        Gift(int id, String name, String py, int price, int type, String pic) {
            this.id = id;
            this.name = name;
            this.py = py;
            this.price = price;
            this.type = type;
            this.pic = pic;
        }
    }

    public static final class Recharge {
        public final String coin, desc, money, iap, discount, give;

        Recharge(String coin, String desc, String money, String iap, String discount, String give) {
            this.coin = coin;
            this.desc = desc;
            this.money = money;
            this.iap = iap;
            this.discount = discount;
            this.give = give;
        }
    }

    private static final class Session {
        final String uuid;
        long expires;

        Session(String uuid, long expires) {
            this.uuid = uuid;
            this.expires = expires;
        }
    }

    private static final class Code {
        final String code;
        final long expires;

        Code(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    static final Gson GSON = new Gson();
    private final SecureRandom random = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> byPhone = new HashMap<>();
    private final Map<String, String> byThird = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, Live> lives = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<CashOut> cashOuts = new ArrayList<>();
    final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    final List<Recharge> recharges = new ArrayList<>();
    final List<JsonObject> shareDocuments = new ArrayList<>();
    JsonObject splash;
    String updateVersion = "1.0.0", updateLog = "", updateUrl;
    int updateForce;
    private int nextUser = 100001, nextRoom = 600001, nextLive = 50001, nextOrder = 1;

    RoomServer room;
    UploadService upload;

    public Store(UploadService upload) {
        this.upload = upload;
    }

    public void setRoom(RoomServer room) {
        this.room = room;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    // ---- users and sessions ---------------------------------------------------------------------

    public synchronized User user(String uuid) {
        return uuid == null ? null : users.get(uuid);
    }

    synchronized User need(String uuid) {
        User u = user(uuid);
        if (u == null) {
            throw new ApiError(NO_USER, "用户不存在");
        }
        return u;
    }

    public synchronized User byPhone(String phone) {
        return user(byPhone.get(phone));
    }

    /** Creates an account; pwdMd5 is what the app sends (MD5 of the password), or null for third-party accounts. */
    public synchronized User createUser(String phone, String pwdMd5, String nickname) {
        User u = new User();
        u.uuid = String.valueOf(nextUser++);
        u.phone = phone;
        u.pwd = pwdMd5 == null ? null : pwdMd5.toLowerCase(Locale.ROOT);
        u.nickname = nickname == null || nickname.isEmpty() ? "user" + u.uuid : nickname;
        u.roomId = nextRoom++;
        u.groupId = "grp" + u.roomId;
        u.usersig = "sig-" + u.uuid + "-" + hex(8);
        users.put(u.uuid, u);
        if (phone != null) {
            byPhone.put(phone, u.uuid);
        }
        return u;
    }

    /** A new session token for the user. */
    public synchronized String issueToken(String uuid) {
        need(uuid);
        String token = hex(16);
        sessions.put(token, new Session(uuid, System.currentTimeMillis() + SESSION_MILLIS));
        return token;
    }

    /** The user of a valid token; 604 for a missing, unknown or expired one, 614 for an inactive account. */
    public synchronized User auth(String token) {
        Session s = token == null ? null : sessions.get(token.trim());
        if (s == null || s.expires < System.currentTimeMillis() || user(s.uuid) == null) {
            throw new ApiError(TOKEN_EXPIRED, "登录信息已到期，请重新登录");
        }
        User u = user(s.uuid);
        if (!u.active) {
            throw new ApiError(INACTIVE, "用户未激活");
        }
        return u;
    }

    /** The user of a token if it is valid, else null. */
    public synchronized User optional(String token) {
        try {
            return auth(token);
        } catch (ApiError e) {
            return null;
        }
    }

    public synchronized void expireSessions(String uuid) {
        for (Session s : sessions.values()) {
            if (s.uuid.equals(uuid)) {
                s.expires = 0;
            }
        }
    }

    public synchronized void expireToken(String token) {
        Session s = sessions.get(token);
        if (s != null) {
            s.expires = 0;
        }
    }

    // ---- accounts -------------------------------------------------------------------------------

    private static void checkPhone(String tel) {
        if (tel == null || !tel.matches("1\\d{10}")) {
            throw new ApiError(BAD_PARAM, "请输入正确的手机号");
        }
    }

    /** Sends an SMS code: type 1 register, 2 reset password. */
    public synchronized String sendCode(String tel, int type) {
        checkPhone(tel);
        if (type == 1 && byPhone.containsKey(tel)) {
            throw new ApiError(PHONE_USED, "该手机号已注册");
        }
        if (type == 2 && !byPhone.containsKey(tel)) {
            throw new ApiError(NO_USER, "该手机号未注册");
        }
        if (type != 1 && type != 2) {
            throw new ApiError(BAD_PARAM, "验证码类型错误");
        }
        // Unlike a server that texts the code to the phone, this stub sends no SMS: it only makes
        // a random six-digit code, keeps it for ten minutes under type and number, saves it in
        // lastCodes so that lastCode can read it back, and returns it to the caller.
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(type + ":" + tel, new Code(code, System.currentTimeMillis() + CODE_MILLIS));
        lastCodes.put(tel, code);
        return code;
    }

    public synchronized String lastCode(String tel) {
        return lastCodes.get(tel);
    }

    private void useCode(String tel, int type, String code) {
        Code c = codes.get(type + ":" + tel);
        if (c == null || c.expires < System.currentTimeMillis() || !c.code.equals(code == null ? "" : code.trim())) {
            throw new ApiError(VCODE_WRONG, "验证码错误");
        }
        codes.remove(type + ":" + tel);
    }

    public synchronized User register(String tel, String pwdMd5, String code) {
        checkPhone(tel);
        if (byPhone.containsKey(tel)) {
            throw new ApiError(PHONE_USED, "该手机号已注册");
        }
        if (pwdMd5 == null || pwdMd5.isEmpty()) {
            throw new ApiError(BAD_PARAM, "密码不能为空");
        }
        useCode(tel, 1, code);
        return createUser(tel, pwdMd5, "user" + tel.substring(7));
    }

    public synchronized void resetPassword(String tel, String pwdMd5, String code) {
        User u = byPhone(tel);
        if (u == null) {
            throw new ApiError(NO_USER, "该手机号未注册");
        }
        if (pwdMd5 == null || pwdMd5.isEmpty()) {
            throw new ApiError(BAD_PARAM, "密码不能为空");
        }
        useCode(tel, 2, code);
        u.pwd = pwdMd5.toLowerCase(Locale.ROOT);
    }

    public synchronized User login(String tel, String pwdMd5) {
        User u = byPhone(tel);
        if (u == null || u.pwd == null || pwdMd5 == null || !u.pwd.equalsIgnoreCase(pwdMd5.trim())) {
            throw new ApiError(LOGIN_FAILED, "手机号或密码错误");
        }
        if (!u.active) {
            throw new ApiError(INACTIVE, "用户未激活");
        }
        return u;
    }

    /** Signs in with a third-party account (platform 1-3, or 0 when not told), creating the user the first time. */
    public synchronized User thirdLogin(String thirdId, String thirdToken, String nickname, String avatar, String sex,
            int platform) {
        if (thirdId == null || thirdId.isEmpty()) {
            throw new ApiError(BAD_PARAM, "第三方帐号信息错误");
        }
        User u = user(byThird.get(thirdId));
        if (u == null) {
            u = createUser(null, null, nickname);
            u.avatar = avatar == null ? "" : avatar;
            u.sex = "0".equals(sex) ? 0 : 1;
            u.loginSource = "third";
            u.third.put(platform, new String[] {thirdId, thirdToken == null ? "" : thirdToken});
            byThird.put(thirdId, u.uuid);
        }
        if (!u.active) {
            throw new ApiError(INACTIVE, "用户未激活");
        }
        return u;
    }

    /** Binds (bind=true) or unbinds a third-party account: platform 1 Weibo, 2 QQ, 3 WeChat. */
    public synchronized void bindThird(User me, int platform, String thirdId, String thirdToken, boolean bind) {
        if (platform < 1 || platform > 3) {
            throw new ApiError(BAD_PARAM, "平台类型错误");
        }
        if (bind) {
            if (thirdId == null || thirdId.isEmpty() || thirdToken == null || thirdToken.isEmpty()) {
                throw new ApiError(BAD_PARAM, "第三方帐号信息错误");
            }
            String owner = byThird.get(thirdId);
            if (owner != null && !owner.equals(me.uuid)) {
                throw new ApiError(BOUND_ELSEWHERE, "该帐号已绑定其他用户");
            }
            String[] old = me.third.get(platform);
            if (old != null && !old[0].isEmpty() && !old[0].equals(thirdId)) {
                byThird.remove(old[0]);
            }
            me.third.put(platform, new String[] {thirdId, thirdToken});
            byThird.put(thirdId, me.uuid);
        } else {
            String[] old = me.third.remove(platform);
            if (old == null) {
                throw new ApiError(NOT_BOUND, "尚未绑定该帐号");
            }
            byThird.remove(old[0]);
        }
    }

    private static String thirdToken(User u, int platform) {
        String[] t = u.third.get(platform);
        return t == null ? "" : t[1];
    }

    public synchronized void changePassword(User me, String oldMd5, String newMd5) {
        if (me.pwd == null || oldMd5 == null || !me.pwd.equalsIgnoreCase(oldMd5.trim())) {
            throw new ApiError(WRONG_PASSWORD, "原密码错误");
        }
        if (newMd5 == null || newMd5.isEmpty()) {
            throw new ApiError(BAD_PARAM, "新密码不能为空");
        }
        me.pwd = newMd5.toLowerCase(Locale.ROOT);
    }

    /** Changes the profile: type "1" nickname, "2" sex, "3" signature; any other type changes every field given. */
    public synchronized void modify(User me, String nickname, String sex, String signature, String type) {
        boolean all = !"1".equals(type) && !"2".equals(type) && !"3".equals(type);
        if (all || "1".equals(type)) {
            if (nickname == null || nickname.trim().isEmpty()) {
                if (!all) throw new ApiError(BAD_PARAM, "昵称不能为空");
            } else if (nickname.trim().length() > 20) {
                throw new ApiError(BAD_PARAM, "昵称太长");
            } else {
                me.nickname = nickname.trim();
            }
        }
        if (all || "2".equals(type)) {
            if ("0".equals(sex) || "1".equals(sex)) {
                me.sex = Integer.parseInt(sex);
            } else if (!all) {
                throw new ApiError(BAD_PARAM, "性别错误");
            }
        }
        if ((all && signature != null && !signature.isEmpty()) || "3".equals(type)) {
            if (signature != null && signature.length() > 60) {
                throw new ApiError(BAD_PARAM, "签名太长");
            }
            me.signature = signature == null ? "" : signature;
        }
    }

    // ---- follows, fans, gags ----------------------------------------------------------------

    public synchronized void follow(User me, String uuid, boolean on) {
        User target = need(uuid);
        if (target.uuid.equals(me.uuid)) {
            throw new ApiError(NOT_ALLOWED, "不能关注自己");
        }
        if (on) {
            me.follows.add(target.uuid);
        } else {
            me.follows.remove(target.uuid);
        }
    }

    public synchronized List<User> follows(String uuid) {
        List<User> l = new ArrayList<>();
        for (String id : need(uuid).follows) {
            l.add(users.get(id));
        }
        Collections.reverse(l);
        return l;
    }

    public synchronized List<User> fans(String uuid) {
        need(uuid);
        List<User> l = new ArrayList<>();
        for (User u : users.values()) {
            if (u.follows.contains(uuid)) {
                l.add(u);
            }
        }
        return l;
    }

    public synchronized void gag(User me, String uuid, boolean on) {
        User target = need(uuid);
        if (target.uuid.equals(me.uuid)) {
            throw new ApiError(NOT_ALLOWED, "不能禁言自己");
        }
        if (on) {
            me.gagged.add(target.uuid);
        } else {
            me.gagged.remove(target.uuid);
        }
    }

    public synchronized List<User> gagged(User me) {
        List<User> l = new ArrayList<>();
        for (String id : me.gagged) {
            l.add(users.get(id));
        }
        return l;
    }

    public synchronized List<User> hot(int num) {
        List<User> l = new ArrayList<>(users.values());
        final Map<String, Integer> fans = new HashMap<>();
        for (User u : l) {
            fans.put(u.uuid, fans(u.uuid).size());
        }
        l.sort(Comparator.comparing((User u) -> -fans.get(u.uuid)).thenComparing(u -> -u.received));
        return l.subList(0, Math.min(Math.max(num, 0), l.size()));
    }

    public synchronized List<User> search(String key) {
        List<User> l = new ArrayList<>();
        String k = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        if (k.isEmpty()) {
            return l;
        }
        for (User u : users.values()) {
            if (u.uuid.equals(k) || u.nickname.toLowerCase(Locale.ROOT).contains(k)) {
                l.add(u);
            }
        }
        return l;
    }

    // ---- lives ----------------------------------------------------------------------------------

    public synchronized Live live(String id) {
        Live l = id == null ? null : lives.get(id);
        if (l == null) {
            throw new ApiError(NOT_FOUND, "直播不存在");
        }
        return l;
    }

    private Live liveOfRoom(int roomId) {
        for (User u : users.values()) {
            if (u.roomId == roomId) {
                return u.currentLive == null ? null : lives.get(u.currentLive);
            }
        }
        return null;
    }

    private User hostOfRoom(int roomId) {
        for (User u : users.values()) {
            if (u.roomId == roomId) {
                return u;
            }
        }
        return null;
    }

    /** Prepares a live (status 0) in the caller's room, or hands back the one already prepared or on air. */
    public synchronized Live startLive(User me, String title) {
        if (me.currentLive != null) {
            Live cur = lives.get(me.currentLive);
            if (title != null && !title.isEmpty()) {
                cur.subject = title;
            }
            return cur;
        }
        Live l = new Live();
        l.id = String.valueOf(nextLive++);
        l.uuid = me.uuid;
        l.roomId = me.roomId;
        l.groupId = me.groupId;
        l.subject = title == null ? "" : title;
        l.cover = me.liveCover;
        l.ctime = now();
        l.liveKey = "live-" + l.id + "-" + hex(4);
        l.status = 0;
        lives.put(l.id, l);
        me.currentLive = l.id;
        return l;
    }

    /** Sets the title of the caller's current live and puts it on air (status 1). */
    public synchronized Live titleLive(User me, String title) {
        if (me.currentLive == null) {
            throw new ApiError(NOT_FOUND, "没有正在进行的直播");
        }
        Live l = lives.get(me.currentLive);
        if (title != null && !title.isEmpty()) {
            l.subject = title;
        }
        if (l.status == 0) {
            l.status = 1;
            l.stime = now();
        }
        return l;
    }

    /** The host's push addresses for a live. */
    public synchronized void streamCallback(User me, String liveId, String rtmp, String flv) {
        Live l = live(liveId);
        if (!l.uuid.equals(me.uuid)) {
            throw new ApiError(NOT_ALLOWED, "不是你的直播");
        }
        l.rtmpUrl = rtmp == null ? "" : rtmp;
        l.flvUrl = flv == null ? "" : flv;
        l.streamUrl = !l.flvUrl.isEmpty() ? l.flvUrl : l.rtmpUrl;
        if (l.status == 0) {
            l.status = 1;
            l.stime = now();
        }
    }

    /**
     * Ends a live: a recorded one (vids given) becomes a replay (status 3), otherwise it ends
     * (status 2, listed nowhere). The room is told with 9011.
     */
    public synchronized Live stopLive(User me, String liveId, String vids, int type, int totalTime) {
        Live l = live(liveId);
        if (!l.uuid.equals(me.uuid)) {
            throw new ApiError(NOT_ALLOWED, "不是你的直播");
        }
        if (l.status == 2 || l.status == 3) {
            return l;
        }
        l.etime = now();
        long started = l.stime > 0 ? l.stime : l.ctime;
        l.totalTime = totalTime > 0 ? totalTime : (int) Math.max(0, l.etime - started);
        l.vids = vids == null ? "" : vids;
        if (!l.vids.isEmpty()) {
            l.status = 3;
            l.streamUrl = UploadService.FILE_BASE + "replay/" + l.id + ".mp4";
        } else {
            l.status = 2;
        }
        me.currentLive = null;
        if (room != null) {
            room.push(l.roomId, RoomServer.CLOSE, endJson(l));
        }
        return l;
    }

    public synchronized int online(Live l) {
        return l.status == 1 && room != null ? room.online(l.roomId).size() : 0;
    }

    /** Lives on air first (most viewers first), then replays (newest first); only those created by `before` (seconds) if given. */
    public synchronized List<Live> allLives(long before) {
        List<Live> on = new ArrayList<>(), replays = new ArrayList<>();
        for (Live l : lives.values()) {
            if (before > 0 && l.ctime > before) continue;
            if (l.status == 1) on.add(l);
            else if (l.status == 3) replays.add(l);
        }
        on.sort(Comparator.comparing((Live l) -> -online(l)).thenComparing(l -> -l.stime));
        replays.sort(Comparator.comparing((Live l) -> -l.ctime));
        on.addAll(replays);
        return on;
    }

    public synchronized List<Live> followedOnAir(User me) {
        List<Live> l = new ArrayList<>();
        for (Live live : allLives(0)) {
            if (live.status == 1 && me.follows.contains(live.uuid)) {
                l.add(live);
            }
        }
        return l;
    }

    public synchronized List<Live> livesOf(String uuid) {
        need(uuid);
        List<Live> l = new ArrayList<>();
        for (Live live : lives.values()) {
            if (live.uuid.equals(uuid) && (live.status == 1 || live.status == 3)) {
                l.add(live);
            }
        }
        l.sort(Comparator.comparing((Live x) -> -x.ctime));
        return l;
    }

    public synchronized List<User> members(int roomId) {
        List<User> l = new ArrayList<>();
        if (room != null) {
            for (String id : room.online(roomId)) {
                l.add(users.get(id));
            }
        }
        return l;
    }

    /** The room host's givers, biggest first. */
    public synchronized List<Map.Entry<User, Long>> donations(int roomId) {
        User host = hostOfRoom(roomId);
        if (host == null) {
            throw new ApiError(NOT_FOUND, "房间不存在");
        }
        List<Map.Entry<User, Long>> l = new ArrayList<>();
        for (Map.Entry<String, Long> e : host.donors.entrySet()) {
            l.add(Map.entry(users.get(e.getKey()), e.getValue()));
        }
        l.sort(Comparator.comparing((Map.Entry<User, Long> e) -> -e.getValue()));
        return l;
    }

    /**
     * Sends a gift in a live on air: count = num (or the count of num_type), cost = price x count
     * coins; the host gets as many diamonds; the room is pushed 9009 and 9003. Returns the giver's coins.
     */
    public synchronized long gift(User me, String liveId, int roomId, int giftId, int num, int numType, int lian) {
        Live l = live(liveId);
        if (roomId > 0 && l.roomId != roomId) {
            throw new ApiError(BAD_PARAM, "房间号错误");
        }
        if (l.status != 1) {
            throw new ApiError(NOT_FOUND, "直播已结束");
        }
        Gift g = gifts.get(giftId);
        if (g == null) {
            throw new ApiError(NOT_FOUND, "礼物不存在");
        }
        User host = users.get(l.uuid);
        if (host.uuid.equals(me.uuid)) {
            throw new ApiError(NOT_ALLOWED, "不能给自己送礼物");
        }
        int count = num > 0 ? num : countOfType(numType);
        if (count <= 0) {
            throw new ApiError(BAD_PARAM, "礼物数量错误");
        }
        long cost = (long) g.price * count;
        if (me.coins < cost) {
            throw new ApiError(NO_COINS, "美币不足，请先充值");
        }
        me.coins -= cost;
        me.spent += cost;
        host.diamonds += cost;
        host.received += cost;
        host.donors.merge(me.uuid, cost, Long::sum);
        l.diamonds += cost;
        if (room != null) {
            room.push(l.roomId, RoomServer.PRESENT, obj("roomid", l.roomId, "gi", g.id, "gn", g.name, "gp", g.pic,
                    "gc", count, "gl", lian > 1 ? 1 : 0, "fn", me.nickname, "fu", me.uuid, "fp", me.avatar,
                    "ct", System.currentTimeMillis(), "tn", host.nickname, "tu", host.uuid, "tp", host.avatar,
                    "gt", g.type, "py", g.py, "num_diamonds", l.diamonds, "ac", Math.max(1, lian)));
            room.push(l.roomId, RoomServer.DONATION, obj());
        }
        return me.coins;
    }

    static int countOfType(int type) {
        int[] counts = {1, 10, 21, 66, 188, 521, 1314};
        return type >= 0 && type < counts.length ? counts[type] : 0;
    }

    public synchronized void report(User me, String liveId) {
        live(liveId).reports++;
    }

    /** Shares a live to the caller's bound Weibo account. */
    public synchronized void shareWeibo(User me, String liveId, int type) {
        Live l = live(liveId);
        if (thirdToken(me, 1).isEmpty()) {
            throw new ApiError(NOT_BOUND, "尚未绑定微博");
        }
        l.shares++;
    }

    // ---- pay ------------------------------------------------------------------------------------

    public synchronized Recharge recharge(String identifier) {
        for (Recharge r : recharges) {
            if (r.iap.equals(identifier) || r.coin.equals(identifier)) {
                return r;
            }
        }
        throw new ApiError(NOT_FOUND, "充值项不存在");
    }

    public synchronized Order createOrder(User me, int channel, String identifier) {
        if (channel != 1 && channel != 2) {
            throw new ApiError(BAD_PARAM, "不支持的支付方式");
        }
        Recharge r = recharge(identifier);
        Order o = new Order();
        o.id = String.format("MS%d%05d", now(), nextOrder++);
        o.uuid = me.uuid;
        o.channel = channel;
        o.identifier = r.iap;
        o.money = r.money;
        o.coins = Long.parseLong(r.coin) + (r.give.isEmpty() ? 0 : Long.parseLong(r.give));
        o.ctime = now();
        orders.put(o.id, o);
        return o;
    }

    public synchronized Order order(String id) {
        Order o = id == null ? null : orders.get(id);
        if (o == null) {
            throw new ApiError(NOT_FOUND, "订单不存在");
        }
        return o;
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    /** What the payment provider's notice does: the order is paid and its coins credited, once. */
    public synchronized void markPaid(String orderId) {
        Order o = order(orderId);
        if (!o.paid) {
            o.paid = true;
            users.get(o.uuid).coins += o.coins;
        }
    }

    public synchronized Order queryOrder(User me, String orderId) {
        Order o = order(orderId);
        if (!o.uuid.equals(me.uuid)) {
            throw new ApiError(NOT_FOUND, "订单不存在");
        }
        if (!o.paid) {
            throw new ApiError(NOT_PAID, "订单未支付");
        }
        return o;
    }

    /** Diamonds to coins, one for one. Returns the new coin balance. */
    public synchronized long exchange(User me, long diamonds) {
        if (diamonds <= 0) {
            throw new ApiError(BAD_PARAM, "兑换数量错误");
        }
        if (me.diamonds < diamonds) {
            throw new ApiError(NO_DIAMONDS, "美钻不足");
        }
        me.diamonds -= diamonds;
        me.coins += diamonds;
        return me.coins;
    }

    /** Records a cash-out application and takes its diamonds from the balance. Returns the new diamond balance. */
    public synchronized long cashOut(User me, int channel, String account, long diamonds) {
        if (diamonds <= 0) {
            throw new ApiError(BAD_PARAM, "提现数量错误");
        }
        if (me.diamonds < diamonds) {
            throw new ApiError(NO_DIAMONDS, "美钻不足");
        }
        CashOut c = new CashOut();
        c.uuid = me.uuid;
        c.channel = channel;
        c.account = account;
        c.diamonds = diamonds;
        cashOuts.add(c);
        me.diamonds -= diamonds;
        return me.diamonds;
    }

    public synchronized List<CashOut> cashOuts() {
        return new ArrayList<>(cashOuts);
    }

    // ---- uploads (the upload service's callback) ------------------------------------------------

    /** x:oper 1 = first live cover, 2 = avatar, 3 = live cover; a new cover goes to review (status 0). */
    public synchronized JsonObject uploaded(String key, String url, Map<String, String> vars) {
        User u = user(vars.get("x:uuid"));
        String oper = vars.get("x:oper");
        if (u != null && "2".equals(oper)) {
            u.avatar = url;
        } else if (u != null && ("1".equals(oper) || "3".equals(oper))) {
            u.liveCover = url;
            u.coverStatus = 0;
        }
        return obj("errorcode", OK, "errormsg", "ok", "data", obj("file_path", url, "key", key));
    }

    // ---- JSON shapes ----------------------------------------------------------------------------

    /** Charm (glevel) and fortune (level) that each level from 1 needs, the thresholds the app's LevelUtil shows. */
    private static final long[] CHARM_LEVELS = {1000, 10000, 50000, 110000, 200000, 330000, 500000, 720000,
            1000000, 1400000, 2000000, 2800000, 4000000, 5500000, 7500000, 10500000, 15000000, 21000000,
            29000000, 39000000, 50000000, 65000000, 85000000, 110000000, 140000000, 180000000, 230000000,
            300000000, 400000000, 550000000, 700000000, 850000000, 1000000000, 1200000000, 1400000000,
            1600000000, 1900000000, 2400000000L, 2900000000L, 3500000000L, 4200000000L, 5000000000L,
            6000000000L, 7200000000L, 8600000000L, 10000000000L, 130000000000L, 1600000000000L, 2000000000000L,
            2500000000000L};
    private static final long[] FORTUNE_LEVELS = {10000, 50000, 120000, 200000, 400000, 800000, 1500000,
            3000000, 6000000, 10000000, 20000000, 34000000, 50000000, 70000000, 100000000, 140000000, 200000000,
            280000000, 380000000, 500000000, 700000000, 1000000000, 2000000000, 3200000000L, 5000000000L};

    /** The level a charm or fortune value has reached: how many of the thresholds it meets. */
    private static int level(long value, long[] thresholds) {
        int l = 0;
        while (l < thresholds.length && value >= thresholds[l]) {
            l++;
        }
        return l;
    }

    /** The share of all users with less charm (or fortune) than u, as "12.34%". */
    private String rank(User u, boolean charm) {
        int beaten = 0;
        for (User o : users.values()) {
            if ((charm ? o.received : o.spent) < (charm ? u.received : u.spent)) {
                beaten++;
            }
        }
        return String.format(Locale.US, "%.2f%%", beaten * 100.0 / users.size());
    }

    /** UserInfo / SearchEntity keys. Private fields only for the user itself (with its token as storage_token). */
    public synchronized JsonObject userJson(User u, User viewer, String token) {
        Live cur = u.currentLive == null ? null : lives.get(u.currentLive);
        JsonObject o = obj("uuid", u.uuid, "nickname", u.nickname, "avatar", u.avatar, "sex", u.sex,
                "level", level(u.spent, FORTUNE_LEVELS), "glevel", level(u.received, CHARM_LEVELS),
                "signature", u.signature, "city", u.city,
                "num_diamonds", u.diamonds, "live_cover", u.liveCover, "isactor", livesOf(u.uuid).isEmpty() ? 0 : 1,
                "is_followed", viewer != null && viewer.follows.contains(u.uuid) ? 1 : 0,
                "live_number", livesOf(u.uuid).size(), "follow_number", u.follows.size(),
                "followme_nummber", fans(u.uuid).size(), "certified", u.certified, "group_id", u.groupId,
                "room_id", u.roomId, "charm_value", String.valueOf(u.received), "charm_rank", rank(u, true),
                "total_fortune", String.valueOf(u.spent), "fortune_rank", rank(u, false),
                "diamond_num", u.received, "follow_live", cur != null && cur.status == 1 ? cur.id : "");
        if (viewer != null && viewer.uuid.equals(u.uuid)) {
            o.addProperty("num_coins", u.coins);
            o.addProperty("usersig", u.usersig);
            o.addProperty("isnotice", u.isnotice);
            o.addProperty("isnotice_night", u.isnoticeNight);
            o.addProperty("weibo_token", thirdToken(u, 1));
            o.addProperty("qq_token", thirdToken(u, 2));
            o.addProperty("weixin_token", thirdToken(u, 3));
            o.addProperty("login_source", u.loginSource);
            o.addProperty("mobile_bind", u.phone == null ? "" : u.phone);
            if (token != null) {
                o.addProperty("storage_token", token);
            }
        }
        return o;
    }

    /** LiveEntity keys. */
    public synchronized JsonObject liveJson(Live l, User viewer) {
        User h = users.get(l.uuid);
        long end = l.status == 1 ? now() : l.etime;
        long seconds = l.totalTime > 0 ? l.totalTime : (l.stime > 0 ? Math.max(0, end - l.stime) : 0);
        return obj("type", l.type, "ad_type", l.adType, "live_id", l.id, "ctime", String.valueOf(l.ctime), "subject", l.subject,
                "live_cover", l.cover.isEmpty() ? h.liveCover : l.cover, "nickname", h.nickname, "uuid", h.uuid,
                "avatar", h.avatar, "ws_addr", room == null ? "" : room.wsAddr(), "group_id", l.groupId,
                "stream_url", l.streamUrl, "live_stime", String.valueOf(l.stime), "hub", "msee-live",
                "online_member", online(l), "certified", h.certified, "live_key", l.liveKey,
                "total_online_time", String.valueOf(seconds), "total_online_member", String.valueOf(l.viewers.size()),
                "live_source", l.source, "glevel", level(h.received, CHARM_LEVELS), "room_id", l.roomId,
                "live_status", l.status, "total_time", (int) seconds, "num_diamonds", l.diamonds,
                "is_followed", viewer != null && viewer.follows.contains(h.uuid) ? 1 : 0);
    }

    /** StreamEndEntity / WSCloseStream keys. */
    public synchronized JsonObject endJson(Live l) {
        return obj("live_id", l.id, "total_diamond", l.diamonds, "total_online_member", l.viewers.size(),
                "total_online_time", l.totalTime, "room_id", l.roomId);
    }

    /** WSMember keys. */
    @Override
    public synchronized JsonObject member(String uuid) {
        User u = need(uuid);
        return obj("uuid", u.uuid, "nickname", u.nickname, "level", level(u.spent, FORTUNE_LEVELS),
                "glevel", level(u.received, CHARM_LEVELS), "room_id", u.roomId, "avatar", u.avatar);
    }

    public synchronized JsonArray giftsJson() {
        JsonArray a = new JsonArray();
        for (Gift g : gifts.values()) {
            a.add(obj("gift_id", g.id, "name", g.name, "pic", g.pic, "price", g.price, "type", g.type, "py", g.py));
        }
        return a;
    }

    // ---- RoomServer.Directory -------------------------------------------------------------------

    @Override
    public synchronized String userOfToken(String token) {
        User u = optional(token);
        return u == null ? null : u.uuid;
    }

    @Override
    public synchronized boolean roomExists(int roomId) {
        return hostOfRoom(roomId) != null;
    }

    @Override
    public synchronized boolean isHost(int roomId, String uuid) {
        User u = user(uuid);
        return u != null && u.roomId == roomId;
    }

    @Override
    public synchronized boolean gagged(int roomId, String uuid) {
        User host = hostOfRoom(roomId);
        return host != null && host.gagged.contains(uuid);
    }

    @Override
    public synchronized void presence(int roomId, String uuid, boolean in) {
        Live l = liveOfRoom(roomId);
        if (in && l != null && (l.status == 0 || l.status == 1)) {
            l.viewers.add(uuid);
        }
    }

    @Override
    public synchronized void event(int roomId, String uuid, int command) {
        Live l = liveOfRoom(roomId);
        if (l != null && (command == RoomServer.HEART || command == RoomServer.HEART_LIGHT)) {
            l.likes++;
        }
    }
}
