// Stand-in for a second app user's room connection (what another phone's WebSocketManager would
// send), for tests: joins a room with a session token and sends likes, follows and shares into it.
package standin.room;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RoomClient extends WebSocketClient {

    private final String authFrame;
    private final JsonObject self;
    private final int roomId;
    private final CountDownLatch authed = new CountDownLatch(1);
    private final List<JsonObject> bodies = new ArrayList<>();
    private volatile boolean authOk;
    private volatile boolean firstLike = true;

    /** @param self the user's WSMember fields (uuid, nickname, level, glevel, room_id, avatar) */
    public RoomClient(String wsAddr, int roomId, String token, JsonObject self) {
        super(URI.create(wsAddr));
        this.roomId = roomId;
        this.self = self;
        JsonObject auth = new JsonObject();
        auth.addProperty("ver", 1);
        auth.addProperty("op", RoomServer.OP_AUTH);
        auth.addProperty("seq", 1);
        auth.addProperty("body", roomId + "," + token);
        authFrame = auth.toString();
        setConnectionLostTimeout(0);
    }

    /** Connects and authenticates; true when the room accepted the token. */
    public boolean join(long timeoutMs) throws InterruptedException {
        if (!connectBlocking(timeoutMs, TimeUnit.MILLISECONDS)) {
            return false;
        }
        return authed.await(timeoutMs, TimeUnit.MILLISECONDS) && authOk;
    }

    public void leave() throws InterruptedException {
        closeBlocking();
    }

    /** Sends {"op":4,"body":{"command":command,"args":args}} as the app does. */
    public void sendEvent(int command, JsonElement args) {
        JsonObject body = new JsonObject();
        body.addProperty("command", command);
        body.add("args", args);
        JsonObject o = new JsonObject();
        o.addProperty("ver", 1);
        o.addProperty("op", RoomServer.OP_SEND);
        o.addProperty("seq", 1);
        o.add("body", body);
        send(o.toString());
    }

    /** A tap on the room: the first one lights a heart (9012), later ones send 9013. */
    public void like() {
        if (firstLike) {
            firstLike = false;
            JsonObject a = new JsonObject();
            a.addProperty("uuid", self.get("uuid").getAsString());
            a.addProperty("nickname", self.get("nickname").getAsString());
            a.addProperty("heart", "Live_Zan_1");
            a.addProperty("avatar", self.get("avatar").getAsString());
            a.addProperty("roomid", String.valueOf(roomId));
            sendEvent(RoomServer.HEART_LIGHT, a);
        } else {
            sendEvent(RoomServer.HEART, new JsonPrimitive(self.get("uuid").getAsString()));
        }
    }

    /** The 9015 line the app sends after following the host. */
    public void announceFollow() {
        sendEvent(RoomServer.SUBSCRIBE, member());
    }

    /** The 9016 line the app sends after sharing the live. */
    public void announceShare() {
        sendEvent(RoomServer.SHARE, member());
    }

    private JsonObject member() {
        JsonObject m = self.deepCopy();
        m.addProperty("room_id", roomId);
        m.addProperty("online_member", 0);
        return m;
    }

    /** Bodies ({"command","args"}) of the op 11 frames received so far. */
    public List<JsonObject> received() {
        synchronized (bodies) {
            return new ArrayList<>(bodies);
        }
    }

    /** Waits for the first op 11 frame with this command; null on timeout. */
    public JsonObject await(int command, long timeoutMs) throws InterruptedException {
        return await(command, 1, timeoutMs);
    }

    /** Waits for the nth (from 1) op 11 frame with this command; null on timeout. */
    public JsonObject await(int command, int nth, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (bodies) {
            while (true) {
                int n = 0;
                for (JsonObject b : bodies) {
                    if (b.get("command").getAsInt() == command && ++n == nth) {
                        return b;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                bodies.wait(left);
            }
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        send(authFrame);
    }

    @Override
    public void onMessage(String message) {
        JsonObject o = JsonParser.parseString(message).getAsJsonObject();
        int op = o.get("op").getAsInt();
        if (op == RoomServer.OP_AUTH_RESULT) {
            authOk = o.getAsJsonObject("body").get("command").getAsInt() == 1;
            authed.countDown();
        } else if (op == RoomServer.OP_ROOM) {
            synchronized (bodies) {
                bodies.add(o.getAsJsonObject("body"));
                bodies.notifyAll();
            }
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        authed.countDown();
    }

    @Override
    public void onError(Exception ex) {
    }
}
