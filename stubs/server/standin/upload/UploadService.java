// Stand-in for the Qiniu upload service as qiniu-android-sdk 7.3.15 uses it: the bucket's zone
// query at https://uc.qbox.me/v2/query, form uploads and resumable uploads (mkblk/bput/mkfile) on
// the up hosts, upload logs at https://uplog.qbox.me, and the stored files served back under
// http://uploads.example/.
package standin.upload;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.Http;

public class UploadService {

    public static final String FILE_HOST = "uploads.example";
    public static final String FILE_BASE = "http://" + FILE_HOST + "/";
    public static final String ZONE_HOST = "uc.qbox.me";
    public static final String LOG_HOST = "uplog.qbox.me";
    /** Upload hosts the zone query hands out (all in stubs/hosts). */
    public static final String[] UP_HOSTS = {"up.qiniu.com", "upload.qiniu.com", "up.qbox.me", "upload.qbox.me"};
    public static final String ACCESS_KEY = "standin-ak";
    public static final String BUCKET = "mseelive";

    /** What the app server does when the service calls it back after a stored upload. */
    public interface Callback {
        /** @return the body the uploader gets, or null for the plain {"errorcode":0,"data":{"file_path":url}} */
        JsonObject uploaded(String key, String url, Map<String, String> vars);
    }

    public static final class Stored {
        public final byte[] data;
        public final String type;

        Stored(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    private static final class Block {
        final byte[] buf;
        int written;

        Block(int size) {
            buf = new byte[size];
        }
    }

    private final byte[] secret = new byte[20];
    private final Map<String, Stored> files = new ConcurrentHashMap<>();
    private final Map<String, Block> blocks = new ConcurrentHashMap<>();
    private final AtomicLong seq = new AtomicLong(1);
    private volatile Callback callback;
    private final AtomicLong logPosts = new AtomicLong();

    public UploadService() {
        new SecureRandom().nextBytes(secret);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    // ---- tokens -------------------------------------------------------------------------------

    /** An upload token "ak:sign:policy" for the bucket, valid for the given seconds. */
    public String token(long validSeconds) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", BUCKET);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + validSeconds);
        String encoded = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + b64(hmac(encoded)) + ":" + encoded;
    }

    /** The policy of a well-signed, unexpired token, or null. */
    private JsonObject verify(String token) {
        if (token == null) {
            return null;
        }
        String[] p = token.trim().split(":");
        if (p.length != 3 || !ACCESS_KEY.equals(p[0]) || !b64(hmac(p[2])).equals(p[1])) {
            return null;
        }
        try {
            JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p[2]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            // Only the signature and the deadline are checked here; the policy's scope is never
            // compared with the bucket or the upload key, unlike Qiniu, which rejects a token
            // whose scope does not cover the bucket and key being written.
            return policy.get("deadline").getAsLong() >= System.currentTimeMillis() / 1000 ? policy : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static String unb64(String s) {
        return new String(Base64.getUrlDecoder().decode(s), StandardCharsets.UTF_8);
    }

    // ---- the file store -----------------------------------------------------------------------

    public void put(String key, byte[] data, String type) {
        files.put(key, new Stored(data, type == null ? typeOf(key) : type));
    }

    public Stored get(String key) {
        return files.get(key);
    }

    public long uploadLogPosts() {
        return logPosts.get();
    }

    private static String typeOf(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".gif")) return "image/gif";
        if (k.endsWith(".webp")) return "image/webp";
        if (k.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (k.endsWith(".mp4")) return "video/mp4";
        if (k.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    // ---- hosts --------------------------------------------------------------------------------

    /** http://uploads.example/<key>: the stored files. */
    public Http.Reply files(Http.Req req) {
        String key = URLDecoder.decode(req.path.startsWith("/") ? req.path.substring(1) : req.path, StandardCharsets.UTF_8);
        Stored s = files.get(key);
        if (s == null) {
            return Http.Reply.text(404, "text/plain", "not found: " + key);
        }
        return new Http.Reply(200, s.type, s.data);
    }

    /** https://uplog.qbox.me: upload logs are taken and dropped. */
    public Http.Reply uplog(Http.Req req) {
        logPosts.incrementAndGet();
        return qiniu(200, new JsonObject());
    }

    /** https://uc.qbox.me/v2/query?ak=..&bucket=..: the bucket's upload hosts. */
    public Http.Reply zone(Http.Req req) {
        if (!req.path.startsWith("/v2/query")) {
            return error(404, "no such entry");
        }
        if (!ACCESS_KEY.equals(req.s("ak")) || !BUCKET.equals(req.s("bucket"))) {
            return error(612, "no such bucket");
        }
        JsonObject up = new JsonObject();
        for (String name : new String[] {"acc", "src", "old_acc", "old_src"}) {
            JsonObject o = new JsonObject();
            JsonArray main = new JsonArray();
            JsonArray backup = new JsonArray();
            main.add(UP_HOSTS[0]);
            for (int i = 1; i < UP_HOSTS.length; i++) {
                backup.add(UP_HOSTS[i]);
            }
            o.add("main", main);
            o.add("backup", backup);
            up.add(name, o);
        }
        JsonObject zone = new JsonObject();
        zone.addProperty("ttl", 86400);
        zone.add("up", up);
        return qiniu(200, zone);
    }

    /** The up hosts: form upload (POST /), mkblk, bput and mkfile. */
    public Http.Reply up(Http.Req req) {
        String path = req.path;
        if ("/".equals(path) || path.isEmpty()) {
            return formUpload(req);
        }
        String auth = req.header("Authorization");
        if (auth == null || !auth.startsWith("UpToken ") || verify(auth.substring(8)) == null) {
            return error(401, "bad token");
        }
        String[] seg = path.substring(1).split("/");
        if ("mkblk".equals(seg[0]) && seg.length >= 2) {
            int size = Integer.parseInt(seg[1]);
            if (size <= 0 || size > 4 * 1024 * 1024 || req.body.length > size) {
                return error(400, "bad block size");
            }
            String ctx = "ctx" + seq.getAndIncrement();
            Block b = new Block(size);
            blocks.put(ctx, b);
            return chunk(ctx, b, req.body);
        }
        if ("bput".equals(seg[0]) && seg.length >= 3) {
            Block b = blocks.get(seg[1]);
            if (b == null) {
                return error(701, "no such context");
            }
            if (Integer.parseInt(seg[2]) != b.written || b.written + req.body.length > b.buf.length) {
                return error(701, "bad offset");
            }
            return chunk(seg[1], b, req.body);
        }
        if ("mkfile".equals(seg[0]) && seg.length >= 2) {
            long size = Long.parseLong(seg[1]);
            String key = null;
            String type = null;
            Map<String, String> vars = new LinkedHashMap<>();
            for (int i = 2; i + 1 < seg.length; i += 2) {
                String v = unb64(seg[i + 1]);
                if ("key".equals(seg[i])) key = v;
                else if ("mimeType".equals(seg[i])) type = v;
                else if (seg[i].startsWith("x:")) vars.put(seg[i], v);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String ctxs = new String(req.body, StandardCharsets.UTF_8).trim();
            for (String ctx : ctxs.isEmpty() ? new String[0] : ctxs.split(",")) {
                Block b = blocks.remove(ctx.trim());
                if (b == null) {
                    return error(701, "no such context");
                }
                out.write(b.buf, 0, b.written);
            }
            if (out.size() != size) {
                return error(400, "size mismatch");
            }
            return store(key, out.toByteArray(), type, vars);
        }
        return error(404, "no such entry");
    }

    private Http.Reply chunk(String ctx, Block b, byte[] data) {
        System.arraycopy(data, 0, b.buf, b.written, data.length);
        b.written += data.length;
        CRC32 crc = new CRC32();
        crc.update(data);
        JsonObject o = new JsonObject();
        o.addProperty("ctx", ctx);
        o.addProperty("checksum", "");
        o.addProperty("crc32", crc.getValue());
        o.addProperty("offset", b.written);
        o.addProperty("host", "http://" + UP_HOSTS[0]);
        o.addProperty("expired_at", System.currentTimeMillis() / 1000 + 86400);
        return qiniu(200, o);
    }

    private Http.Reply formUpload(Http.Req req) {
        if (verify(req.p("token")) == null) {
            return error(401, "bad token");
        }
        Http.Part file = req.parts.get("file");
        if (file == null) {
            return error(400, "file is empty");
        }
        if (req.p("crc32") != null && !req.s("crc32").isEmpty()) {
            CRC32 crc = new CRC32();
            crc.update(file.data);
            if (crc.getValue() != req.l("crc32", -1)) {
                return error(406, "crc32 not match");
            }
        }
        Map<String, String> vars = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            if (e.getKey().startsWith("x:")) {
                vars.put(e.getKey(), e.getValue());
            }
        }
        String type = file.contentType == null || file.contentType.startsWith("application/octet-stream") ? null : file.contentType;
        return store(req.p("key"), file.data, type, vars);
    }

    private Http.Reply store(String key, byte[] data, String type, Map<String, String> vars) {
        if (key == null || key.isEmpty()) {
            key = "upload/" + System.currentTimeMillis() + "-" + seq.getAndIncrement();
        }
        put(key, data, type);
        String url = FILE_BASE + key;
        Callback cb = callback;
        JsonObject body = cb == null ? null : cb.uploaded(key, url, vars);
        // With no callback set, or a callback that returns null, this stub answers
        // {"errorcode":0,"errormsg":"ok","data":{"file_path":url}}, unlike Qiniu, which by default
        // answers an upload that has no returnBody or callback in its policy with the stored
        // file's {"hash","key"}.
        if (body == null) {
            body = new JsonObject();
            body.addProperty("errorcode", 0);
            body.addProperty("errormsg", "ok");
            JsonObject d = new JsonObject();
            d.addProperty("file_path", url);
            body.add("data", d);
        }
        return qiniu(200, body);
    }

    private Http.Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return qiniu(status, o);
    }

    /** Qiniu replies carry X-Reqid; the SDK treats a 200 without it as not from Qiniu. */
    private Http.Reply qiniu(int status, JsonObject body) {
        return Http.Reply.json(status, body.toString()).header("X-Reqid", "standin" + seq.getAndIncrement());
    }
}
