// Stand-in seed data for the API stand-in: a few accounts (two hosts on air, replays, a test
// viewer with coins), the gift catalogue, pay options, share documents, a splash ad and an app
// release, with plain pictures for them in the upload store.
package standin.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.Png;
import standin.api.Store.Live;
import standin.api.Store.User;
import standin.upload.UploadService;

public final class Seed {

    public static final String PASSWORD = "123456";
    /** Hosts on air (with a stream_url). */
    public static final String ARIA = "13800000001", BRUNO = "13800000002";
    /** Hosts with replays only. */
    public static final String CHEN = "13800000003", DANA = "13800000004";
    /** The app's test user (1000 coins, 300 diamonds, a live cover) and a second viewer (5000 coins). */
    public static final String TESTER = "13900000000", VIEWER = "13900000001";

    private Seed() {
    }

    public static void fill(Store db, UploadService up) {
        synchronized (db) {
            long now = Store.now();
            String pwd = Store.md5(PASSWORD);
            User aria = user(db, up, ARIA, pwd, "Aria", 0, "Piano every evening", "Certified musician");
            User bruno = user(db, up, BRUNO, pwd, "Bruno", 1, "Food and streets", "");
            User chen = user(db, up, CHEN, pwd, "Chen", 1, "Travel diaries", "");
            User dana = user(db, up, DANA, pwd, "Dana", 0, "Hello there", "");
            User tester = user(db, up, TESTER, pwd, "Tester", 1, "", "");
            User viewer = user(db, up, VIEWER, pwd, "Viewer", 0, "", "");
            tester.coins = 1000;
            tester.diamonds = 300;
            tester.received = 300;
            viewer.coins = 5000;
            dana.coins = 200;
            tester.follows.add(aria.uuid);
            tester.follows.add(chen.uuid);
            dana.follows.add(aria.uuid);
            dana.follows.add(bruno.uuid);
            viewer.follows.add(bruno.uuid);
            chen.follows.add(aria.uuid);

            onAir(db, aria, "Evening piano", now - 700, now - 600);
            onAir(db, bruno, "Street food tour", now - 400, now - 300);
            replay(db, chen, "Mountain sunrise", now - 3 * 86400, 3600, 120, dana, tester);
            replay(db, chen, "Old town walk", now - 86400, 1800, 40, tester);
            replay(db, dana, "Cooking noodles", now - 2 * 86400, 2400, 60, chen);
            donate(aria, dana, 180);
            donate(aria, chen, 60);

            // The app's own catalogue (GivePresentPopup): the prices the server charges must match it.
            String[][] gifts = {{"玫瑰", "meigui", "1", "0"}, {"啤酒", "pijiu", "2", "0"}, {"棒棒糖", "bangbangtang", "5", "0"},
                    {"香吻", "xiangwen", "10", "0"}, {"钻戒", "zuanjie", "50", "0"}, {"跑车", "paoche", "100", "0"},
                    {"游艇", "youting", "500", "0"}, {"城堡", "chengbao", "1000", "0"}, {"火箭", "huojian", "2000", "0"}};
            for (int i = 0; i < gifts.length; i++) {
                String key = "seed/gift-" + (i + 1) + ".png";
                up.put(key, Png.forName(gifts[i][0], 64, 64), "image/png");
                db.gifts.put(i + 1, new Store.Gift(i + 1, gifts[i][0], gifts[i][1], Integer.parseInt(gifts[i][2]),
                        Integer.parseInt(gifts[i][3]), UploadService.FILE_BASE + key));
            }

            db.recharges.add(new Store.Recharge("60", "6元", "6", "coin_60", "10", "0"));
            db.recharges.add(new Store.Recharge("300", "30元", "30", "coin_300", "10", "0"));
            db.recharges.add(new Store.Recharge("980", "98元", "98", "coin_980", "10", "20"));
            db.recharges.add(new Store.Recharge("2980", "298元", "298", "coin_2980", "10", "100"));
            db.recharges.add(new Store.Recharge("5880", "588元", "588", "coin_5880", "10", "300"));

            db.shareDocuments.add(Store.obj("id", 1, "type", 1, "content", "Watch live shows on MSee Live!"));
            db.shareDocuments.add(Store.obj("id", 2, "type", 2, "content", "I'm going live on MSee Live, come and watch!"));
            db.shareDocuments.add(Store.obj("id", 3, "type", 3, "content", "A great live on MSee Live, come and watch!"));

            up.put("seed/splash.png", Png.make(360, 640, 0x203060, 0xe0b040), "image/png");
            splash(db, "MSee Live", UploadService.FILE_BASE + "seed/splash.png");

            release(db, up, "1.0.0", 0, "First release.");
        }
    }

    /** Puts the splash ad on the server: /info/adwelcome answers it. */
    public static void splash(Store db, String adName, String adUrl) {
        synchronized (db) {
            // SplashEntity has no SerializedName, so its keys are its field names.
            db.splash = Store.obj("id", 1, "adName", adName, "adUrl", adUrl, "lastTime", Store.now());
        }
    }

    /** Publishes an app release: /info/update answers it and its package is served at jump_url. */
    public static void release(Store db, UploadService up, String version, int force, String log) {
        String key = "app/mseelive-" + version + ".apk";
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The package is a zip holding only release.txt. It has none of the entries an
            // installable Android package needs, so the app can download it but Android cannot
            // install it.
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("release.txt"));
                zip.write(("MSee Live " + version + "\n" + log + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            up.put(key, bytes.toByteArray(), "application/vnd.android.package-archive");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        synchronized (db) {
            db.updateVersion = version;
            db.updateForce = force;
            db.updateLog = log;
            db.updateUrl = UploadService.FILE_BASE + key;
        }
    }

    private static User user(Store db, UploadService up, String phone, String pwd, String nick, int sex,
            String signature, String certified) {
        User u = db.createUser(phone, pwd, nick);
        u.sex = sex;
        u.signature = signature;
        u.certified = certified;
        u.city = "Shanghai";
        String avatar = "seed/avatar-" + u.uuid + ".png";
        String cover = "seed/cover-" + u.uuid + ".png";
        up.put(avatar, Png.forName("avatar" + nick, 96, 96), "image/png");
        up.put(cover, Png.forName("cover" + nick, 320, 320), "image/png");
        u.avatar = UploadService.FILE_BASE + avatar;
        u.liveCover = UploadService.FILE_BASE + cover;
        return u;
    }

    private static Live onAir(Store db, User host, String title, long ctime, long stime) {
        Live l = db.startLive(host, title);
        l.ctime = ctime;
        l.stime = stime;
        l.status = 1;
        l.rtmpUrl = "rtmp://127.0.0.1:1935/live/" + l.liveKey;
        l.flvUrl = "";
        l.streamUrl = l.rtmpUrl;
        return l;
    }

    private static void replay(Store db, User host, String title, long ctime, int seconds, long diamonds, User... viewers) {
        Live l = db.startLive(host, title);
        l.ctime = ctime;
        l.stime = ctime + 30;
        l.etime = l.stime + seconds;
        l.totalTime = seconds;
        l.status = 3;
        l.vids = "rec-" + l.id;
        l.streamUrl = UploadService.FILE_BASE + "replay/" + l.id + ".mp4";
        l.diamonds = diamonds;
        for (User v : viewers) {
            l.viewers.add(v.uuid);
        }
        host.currentLive = null;
        host.received += diamonds;
        host.diamonds += diamonds;
    }

    private static void donate(User host, User giver, long diamonds) {
        host.donors.merge(giver.uuid, diamonds, Long::sum);
        host.received += diamonds;
        host.diamonds += diamonds;
        giver.spent += diamonds;
    }
}
