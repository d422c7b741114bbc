package com.norvifen.mseelive.module.stream.websocket;

import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One WebSocket connection (ws:// or wss://), opened in the background. The Listener is called on
 * the connection's own thread: onConnect once open, onMessage per frame, onError on a failure and
 * onDisconnect once the connection is gone, whether the server, the network or disconnect() closed
 * it, or it never opened.
 */
public class WebSocketClient {

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private final Listener mListener;
    private final Client mClient;
    /**
     * Volatile because disconnect() sets it on the caller's thread and onOpen reads it on the
     * connection thread.
     */
    private volatile boolean mClosed;

    /**
     * @param extraHeaders headers of the opening request, "name: value" each; may be null
     */
    public WebSocketClient(URI uri, Listener listener, List<?> extraHeaders) {
        mListener = listener;
        mClient = new Client(uri, toHeaders(extraHeaders));
    }

    /** Opens the connection in the background. */
    public void connect() {
        mClient.connect();
    }

    /** Closes the connection; onDisconnect follows. */
    public void disconnect() {
        // A close asked for before the connection is open is done as soon as it opens.
        mClosed = true;
        mClient.close();
    }

    /** Sends a text frame; dropped (with onError) when the connection is not open. */
    public void send(String data) {
        try {
            // When the connection is not open, the library throws here. onError then runs on the
            // caller's thread, not the connection thread.
            mClient.send(data);
        } catch (RuntimeException e) {
            mListener.onError(e);
        }
    }

    private static Map<String, String> toHeaders(List<?> extraHeaders) {
        Map<String, String> headers = new HashMap<String, String>();
        if (extraHeaders != null) {
            for (Object h : extraHeaders) {
                String s = String.valueOf(h);
                int i = s.indexOf(':');
                // Entries with no colon, or nothing before it, are skipped. The split is at the
                // first colon, so "Cookie: a=1" gives "Cookie" and "a=1". A repeated name keeps
                // the last value.
                if (i > 0) {
                    headers.put(s.substring(0, i).trim(), s.substring(i + 1).trim());
                }
            }
        }
        return headers;
    }

    private class Client extends org.java_websocket.client.WebSocketClient {

        Client(URI uri, Map<String, String> headers) {
            super(uri, headers);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            // A disconnect() that came first closes the connection here. onConnect is then never
            // called, and onClose follows.
            if (mClosed) {
                close();
                return;
            }
            mListener.onConnect();
        }

        @Override
        public void onMessage(String message) {
            mListener.onMessage(message);
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            // Copies the remaining bytes, so the listener gets its own array.
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            mListener.onMessage(data);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            mListener.onDisconnect(code, reason);
        }

        @Override
        public void onError(Exception ex) {
            mListener.onError(ex);
        }
    }
}
