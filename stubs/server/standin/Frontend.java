// Stand-in for the servers' network front: HTTPS on 127.0.0.1:443 (self-signed key store made by
// stubs/build-stubs.sh) and plain HTTP on 127.0.0.1:80, each request routed by its Host header.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Frontend {

    private final Map<String, Http.Handler> sites = new ConcurrentHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private Http.Handler fallback;
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService pool;

    public void site(Http.Handler handler, String... hosts) {
        for (String host : hosts) {
            sites.put(host.toLowerCase(), handler);
        }
    }

    public void fallback(Http.Handler handler) {
        fallback = handler;
    }

    /** "METHOD host path?query" of every request served, oldest first. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void start(int httpsPort, int httpPort, String keyStore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::serve);
        https.setExecutor(pool);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 64);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        https.start();
        http.start();
    }

    public void stop() {
        if (https != null) {
            https.stop(0);
        }
        if (http != null) {
            http.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
        https = null;
        http = null;
        pool = null;
    }

    private void serve(HttpExchange ex) {
        try {
            Http.Req req = Http.read(ex);
            log.add(req.method + " " + req.host + req.path + (req.query == null ? "" : "?" + req.query));
            Http.Handler h = sites.get(req.host);
            if (h == null) {
                h = fallback;
            }
            Http.Reply reply = h == null ? Http.Reply.text(404, "text/plain", "no such host") : h.handle(req);
            Http.write(ex, reply);
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                Http.write(ex, Http.Reply.text(500, "text/plain", String.valueOf(t)));
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }
}
