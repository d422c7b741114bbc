// Stand-in for the app's API server at https://secure.example: every path the app's api classes
// call, answered {"errorcode","errormsg","data"} from the in-memory Store; the X-MSee-Token request
// header names the user, login issues it (also as an X-MSee-Token response header). Also the web
// pages the app opens (agreement, ad and share pages).
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import standin.Http;
import standin.api.Store.ApiError;
import standin.api.Store.Live;
import standin.api.Store.Order;
import standin.api.Store.Recharge;
import standin.api.Store.User;
import standin.upload.UploadService;

public class ApiService {

    public static final String HOST = "secure.example";
    public static final String TOKEN_HEADER = "X-MSee-Token";

    private interface Route {
        Object run(Http.Req r, Ctx c);
    }

    private static final class Ctx {
        User me;
        String token;
        final Map<String, String> headers = new LinkedHashMap<>();
    }

    private final Store db;
    private final UploadService upload;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Boolean> needsUser = new HashMap<>();
    private final Map<String, ApiError> failNext = new java.util.concurrent.ConcurrentHashMap<>();

    public ApiService(Store db, UploadService upload) {
        this.db = db;
        this.upload = upload;
        accounts();
        people();
        lives();
        rooms();
        pay();
        info();
    }

    private void open(String path, Route r) {
        routes.put(path, r);
        needsUser.put(path, false);
    }

    private void user(String path, Route r) {
        routes.put(path, r);
        needsUser.put(path, true);
    }

    /** The next call to the path (e.g. "/user/set_notice") answers this error instead (a server-side failure). */
    public void failNext(String path, int code, String msg) {
        failNext.put(path, new ApiError(code, msg));
    }

    public Http.Reply handle(Http.Req req) {
        String path = req.path.length() > 1 && req.path.endsWith("/") ? req.path.substring(0, req.path.length() - 1) : req.path;
        Route route = routes.get(path);
        if (route == null) {
            return Http.Reply.json(404, Store.obj("errorcode", 404, "errormsg", "no such api: " + path).toString());
        }
        Ctx c = new Ctx();
        c.token = req.header(TOKEN_HEADER);
        JsonObject answer;
        try {
            if (needsUser.get(path)) {
                c.me = db.auth(c.token);
            } else {
                c.me = db.optional(c.token);
            }
            ApiError failure = failNext.remove(path);
            if (failure != null) {
                throw failure;
            }
            Object data = route.run(req, c);
            answer = Store.obj("errorcode", Store.OK, "errormsg", "", "data", data);
        } catch (ApiError e) {
            answer = Store.obj("errorcode", e.code, "errormsg", e.getMessage(), "data", null);
        }
        Http.Reply reply = Http.Reply.json(200, answer.toString());
        for (Map.Entry<String, String> h : c.headers.entrySet()) {
            reply.header(h.getKey(), h.getValue());
        }
        return reply;
    }

    // ---- shapes ---------------------------------------------------------------------------------

    /** The inner object of the calls typed BaseResult<BaseResult<...>>. */
    private static JsonObject inner(String msg, Object data) {
        return Store.obj("errorcode", Store.OK, "errormsg", msg, "data", data);
    }

    /** BaseListResult: {"total","list"}; page <= 0 gives every item. */
    private static <T> JsonObject list(List<T> all, int page, Function<T, JsonElement> f) {
        JsonArray a = new JsonArray();
        int from = page <= 0 ? 0 : Math.min(all.size(), (page - 1) * Store.PAGE_SIZE);
        int to = page <= 0 ? all.size() : Math.min(all.size(), from + Store.PAGE_SIZE);
        for (T t : all.subList(from, to)) {
            a.add(f.apply(t));
        }
        return Store.obj("total", all.size(), "list", a);
    }

    private static int flag(Http.Req r, String key) {
        int v = r.i(key, -1);
        if (v != 0 && v != 1) {
            throw new ApiError(Store.BAD_PARAM, "参数错误: " + key);
        }
        return v;
    }

    private User target(Http.Req r, Ctx c) {
        String uuid = r.s("uuid");
        if (uuid.isEmpty() && c.me != null) {
            return c.me;
        }
        return db.need(uuid);
    }

    // ---- accounts -------------------------------------------------------------------------------

    private void accounts() {
        open("/reg/vcode", (r, c) -> {
            db.sendCode(r.s("tel"), r.i("type", 0));
            return inner("验证码已发送", "");
        });
        open("/reg/register", (r, c) -> inner("注册成功", db.register(r.s("tel"), r.s("pwd"), r.s("checkcode")).uuid));
        open("/reg/forget", (r, c) -> {
            db.resetPassword(r.s("tel"), r.s("password"), r.s("vcode"));
            return inner("密码已重置", "");
        });
        open("/user/login", (r, c) -> signedIn(db.login(r.s("tel"), r.s("pwd")), c));
        open("/user/thirdlogin", (r, c) -> signedIn(db.thirdLogin(r.s("third_id"), r.s("third_token"),
                r.s("third_nickname"), r.s("third_avatar"), r.s("third_sex"), r.i("third_type", 0)), c));
        user("/user/bindthird", (r, c) -> {
            boolean bind = r.i("type", 1) == 1;
            db.bindThird(c.me, r.i("third_type", 0), r.s("third_id"), r.s("third_token"), bind);
            return bind ? "绑定成功" : "已解除绑定";
        });
        user("/user/change_password", (r, c) -> {
            db.changePassword(c.me, r.s("old_password"), r.s("new_password"));
            return "密码修改成功";
        });
    }

    private JsonObject signedIn(User u, Ctx c) {
        String token = db.issueToken(u.uuid);
        c.headers.put(TOKEN_HEADER, token);
        return db.userJson(u, u, token);
    }

    // ---- profiles, follows, gags, search ------------------------------------------------------

    private void people() {
        open("/user/userinfo", (r, c) -> {
            User u = target(r, c);
            return db.userJson(u, c.me, u == c.me ? c.token : null);
        });
        user("/user/get_notice_setting", (r, c) -> db.userJson(c.me, c.me, c.token));
        user("/user/modiinfo", (r, c) -> {
            db.modify(c.me, r.p("nickname"), r.p("sex"), r.p("signature"), r.s("type"));
            return inner("修改成功", "");
        });
        user("/user/set_notice", (r, c) -> {
            synchronized (db) {
                c.me.isnotice = flag(r, "isnotice");
            }
            return "设置成功";
        });
        user("/user/set_notice_night", (r, c) -> {
            synchronized (db) {
                c.me.isnoticeNight = flag(r, "isnotice_night");
            }
            return "设置成功";
        });
        user("/user/follow", (r, c) -> {
            boolean on = flag(r, "type") == 1;
            db.follow(c.me, r.s("uuid"), on);
            return on ? "关注成功" : "已取消关注";
        });
        open("/user/myfollowlist", (r, c) -> list(db.follows(target(r, c).uuid), r.i("page", 1), u -> db.userJson(u, c.me, null)));
        open("/user/myfanslist", (r, c) -> list(db.fans(target(r, c).uuid), r.i("page", 1), u -> db.userJson(u, c.me, null)));
        user("/user/gaglist", (r, c) -> list(db.gagged(c.me), r.i("page", 1), u -> db.userJson(u, c.me, null)));
        user("/user/gag", (r, c) -> {
            boolean on = flag(r, "type") == 1;
            db.gag(c.me, r.s("uuid"), on);
            return on ? "禁言成功" : "已解除禁言";
        });
        open("/search/hotsearch", (r, c) -> list(db.hot(r.i("num", 8)), 0, u -> db.userJson(u, c.me, null)));
        open("/search/search", (r, c) -> list(db.search(r.s("key")), r.i("page", 1), u -> db.userJson(u, c.me, null)));
        user("/room/cover_status", (r, c) -> Store.obj("cover_status", c.me.coverStatus));
        user("/qiniu/uptoken", (r, c) -> upload.token(3600));
    }

    // ---- live lists -----------------------------------------------------------------------------

    private void lives() {
        open("/mobile/listall", (r, c) -> {
            long before = r.l("lasttime", 0);
            if (before > 100000000000L) {
                before /= 1000;
            }
            return list(db.allLives(before), r.i("page", 1), l -> db.liveJson(l, c.me));
        });
        user("/mobile/followlive", (r, c) -> list(db.followedOnAir(c.me), r.i("page", 1), l -> db.liveJson(l, c.me)));
        open("/user/mylivelist", (r, c) -> list(db.livesOf(target(r, c).uuid), r.i("page", 1), l -> db.liveJson(l, c.me)));
    }

    // ---- rooms ----------------------------------------------------------------------------------

    private void rooms() {
        user("/room/start", (r, c) -> db.liveJson(db.startLive(c.me, r.s("title")), c.me));
        open("/room/detail", (r, c) -> db.liveJson(db.live(r.s("live_id")), c.me));
        user("/room/title", (r, c) -> db.liveJson(db.titleLive(c.me, r.s("title")), c.me));
        user("/room/callback", (r, c) -> {
            db.streamCallback(c.me, r.s("live_id"), r.s("rtmp_url"), r.s("flv_url"));
            return "ok";
        });
        user("/room/stop", (r, c) -> db.endJson(db.stopLive(c.me, r.s("live_id"), r.s("vids"), r.i("type", 0),
                r.i("total_time", 0))));
        open("/room/members", (r, c) -> list(db.members(r.i("room_id", -1)), r.i("page", 1), u -> db.userJson(u, c.me, null)));
        open("/room/donations", (r, c) -> list(db.donations(r.i("room_id", -1)), r.i("page", 0), e -> {
            JsonObject o = db.userJson(e.getKey(), c.me, null);
            o.addProperty("num_diamonds", e.getValue());
            o.addProperty("diamond_num", e.getValue());
            return o;
        }));
        user("/room/gift", (r, c) -> Store.obj("num_coins", db.gift(c.me, r.s("live_id"), r.i("room_id", 0),
                r.i("gift_id", -1), r.i("num", 0), r.i("num_type", 0), r.i("lian_count", 1))));
        user("/room/report", (r, c) -> {
            db.report(c.me, r.s("live_id"));
            return "举报成功";
        });
        user("/room/share_weibo", (r, c) -> {
            db.shareWeibo(c.me, r.s("live_id"), r.i("type", 3));
            return "分享成功";
        });
    }

    // ---- pay ------------------------------------------------------------------------------------

    private void pay() {
        open("/pay/doc", (r, c) -> {
            JsonArray a = new JsonArray();
            synchronized (db) {
                for (Recharge x : db.recharges) {
                    a.add(Store.obj("msee_coin", x.coin, "first_info", x.desc, "money", x.money, "iap_coin", x.iap,
                            "discount", x.discount, "give", x.give));
                }
            }
            return a;
        });
        user("/pay/pay_order_create", (r, c) -> {
            Order o = db.createOrder(c.me, r.i("type", 0), r.s("identifier"));
            return o.channel == 1 ? alipay(o) : wechat(o);
        });
        user("/pay/query_order", (r, c) -> {
            db.queryOrder(c.me, r.s("order_id"));
            return "支付成功";
        });
        user("/pay/exchange_coin", (r, c) -> {
            long coins = db.exchange(c.me, r.l("num_diamonds", 0));
            // Both shapes the app may read: BaseResult<ExgCoinsResult> and BaseResult<BaseResult<ExgCoinsResult>>.
            JsonObject o = inner("兑换成功", Store.obj("num_coins", coins));
            o.addProperty("num_coins", coins);
            return o;
        });
        user("/pay/cash_apply", (r, c) -> Store.obj("num_diamonds",
                db.cashOut(c.me, r.i("type", 0), r.s("account"), r.l("num_diamonds", 0))));
    }

    private static JsonObject alipay(Order o) {
        Map<String, String> p = new TreeMap<>();
        p.put("app_id", "2016000000000001");
        p.put("method", "alipay.trade.app.pay");
        p.put("charset", "utf-8");
        p.put("sign_type", "RSA2");
        p.put("timestamp", String.valueOf(o.ctime));
        p.put("version", "1.0");
        p.put("notify_url", "https://" + HOST + "/pay/notify");
        p.put("biz_content", Store.obj("out_trade_no", o.id, "total_amount", o.money, "subject", o.coins + " coins",
                "product_code", "QUICK_MSECURITY_PAY").toString());
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        // The sign is an MD5 of the sorted, URL-encoded parameter string plus a fixed suffix. It
        // is not the RSA2 signature that sign_type declares, which Alipay verifies against the
        // app's registered key.
        sb.append("&sign=").append(Store.md5(sb + "standin"));
        return Store.obj("order_id", o.id, "requeset_str", sb.toString());
    }

    private static JsonObject wechat(Order o) {
        Map<String, String> p = new TreeMap<>();
        p.put("appid", "wx0000000000000001");
        p.put("partnerid", "1900000001");
        // The prepayid is built from the order id here. It is not one issued by WeChat Pay's
        // unified order call, which is where a real prepayid comes from.
        p.put("prepayid", "wx" + o.id);
        p.put("package", "Sign=WXPay");
        p.put("noncestr", Store.md5(o.id).substring(0, 16));
        p.put("timestamp", String.valueOf(o.ctime));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        JsonObject j = Store.obj("order_id", o.id);
        for (Map.Entry<String, String> e : p.entrySet()) {
            j.addProperty(e.getKey(), e.getValue());
        }
        j.addProperty("sign", Store.md5(sb + "key=standin").toUpperCase());
        return j;
    }

    // ---- info -----------------------------------------------------------------------------------

    private void info() {
        open("/info/adwelcome", (r, c) -> {
            synchronized (db) {
                return db.splash == null ? null : db.splash.deepCopy();
            }
        });
        open("/info/update", (r, c) -> {
            synchronized (db) {
                return Store.obj("current_version", db.updateVersion, "is_force_update", db.updateForce,
                        "update_log", db.updateLog, "jump_url", db.updateUrl);
            }
        });
        open("/info/share_document", (r, c) -> {
            JsonArray a = new JsonArray();
            synchronized (db) {
                for (JsonObject d : db.shareDocuments) {
                    a.add(d.deepCopy());
                }
            }
            return a;
        });
    }

    // ---- web pages --------------------------------------------------------------------------------

    /** The app's web pages: the service agreement, the splash ad page and a live's share page. */
    public Http.Reply web(Http.Req req) {
        String title, body;
        if (req.path.contains("agreement")) {
            title = "MSee Live service agreement";
            body = "<p>By using MSee Live you agree to broadcast and watch responsibly, to respect other users, "
                    + "and that gifts bought with coins are not refundable.</p>";
        } else if (req.params.containsKey("live_id") || req.path.contains("share")) {
            Live l;
            try {
                l = db.live(req.s("live_id"));
            } catch (ApiError e) {
                return Http.Reply.text(404, "text/html", "<html><body><h1>Live not found</h1></body></html>");
            }
            JsonObject j = db.liveJson(l, null);
            title = j.get("nickname").getAsString() + " on MSee Live";
            body = "<h2>" + esc(j.get("subject").getAsString()) + "</h2><img src=\"" + esc(j.get("live_cover").getAsString())
                    + "\" width=\"240\"/><p>" + (l.status == 1 ? "On air now" : "Replay") + "</p>";
        } else {
            title = "MSee Live";
            body = "<p>Watch and broadcast live with MSee Live.</p>";
        }
        return Http.Reply.text(200, "text/html", "<html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
