// Stand-in for the live rooms' WebSocket server (the ws_addr of a live detail): auth (op 7 ->
// op 8), heartbeats (op 2 -> op 3), client room events (op 4) echoed to the room as op 11, joins and
// leaves announced (9001/9018), and the API's pushes (gift 9009, donations 9003, close 9011).
package standin.room;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RoomServer extends WebSocketServer {

    public static final int OP_HEARTBEAT = 2, OP_HEARTBEAT_REPLY = 3, OP_SEND = 4, OP_AUTH = 7, OP_AUTH_RESULT = 8,
            OP_ROOM = 11;
    public static final int ENTER = 9001, DONATION = 9003, PRESENT = 9009, CLOSE = 9011, HEART_LIGHT = 9012,
            HEART = 9013, SILENT = 9014, SUBSCRIBE = 9015, SHARE = 9016, SYSTEM = 9017, EXIT = 9018,
            TO_FOREGROUND = 9019, TO_BACKGROUND = 9020, HEARTS = 9022;
    public static final String BLACK_UUID = "SystemMessage01";

    /** What the rooms need to know from the API side. */
    public interface Directory {
        /** The uuid behind a live session token, or null. */
        String userOfToken(String token);

        boolean roomExists(int roomId);

        /** Whether uuid owns the room (the host of its lives). */
        boolean isHost(int roomId, String uuid);

        /** The WSMember fields of a user: uuid, nickname, level, glevel, room_id, avatar. */
        JsonObject member(String uuid);

        /** Whether the room's host has gagged uuid. */
        boolean gagged(int roomId, String uuid);

        /** A user came into (in=true) or left the room. */
        void presence(int roomId, String uuid, boolean in);

        /** A client event the room accepted (likes, follows, shares...). */
        void event(int roomId, String uuid, int command);
    }

    private static final class Seat {
        final String uuid;
        final int roomId;
        final boolean host;

        Seat(String uuid, int roomId, boolean host) {
            this.uuid = uuid;
            this.roomId = roomId;
            this.host = host;
        }
    }

    private final Directory directory;
    private final Map<Integer, Set<WebSocket>> rooms = new ConcurrentHashMap<>();
    private final Map<Integer, List<String>> frames = new ConcurrentHashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final CountDownLatch started = new CountDownLatch(1);

    public RoomServer(Directory directory) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.directory = directory;
        setReuseAddr(true);
        setDaemon(true);
    }

    /** Starts and waits until the port is bound. */
    public void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("room server did not start");
        }
    }

    public String wsAddr() {
        return "ws://127.0.0.1:" + getPort() + "/";
    }

    // ---- what the API side and tests ask -----------------------------------------------------

    /** Distinct viewers (not the host) connected and authenticated in the room, in joining order. */
    public List<String> online(int roomId) {
        Set<String> ids = new LinkedHashSet<>();
        for (WebSocket c : room(roomId)) {
            Seat s = c.getAttachment();
            if (s != null && !s.host) {
                ids.add(s.uuid);
            }
        }
        return new ArrayList<>(ids);
    }

    /** Breaks off the user's connections to the room without a closing handshake. */
    public void drop(int roomId, String uuid) {
        for (WebSocket c : room(roomId)) {
            Seat s = c.getAttachment();
            if (s != null && s.uuid.equals(uuid)) {
                c.closeConnection(1006, "dropped");
            }
        }
    }

    /** Every op 11 frame the room was sent, oldest first. */
    public List<String> frames(int roomId) {
        List<String> l = frames.get(roomId);
        if (l == null) {
            return new ArrayList<>();
        }
        synchronized (l) {
            return new ArrayList<>(l);
        }
    }

    /** Every frame clients sent, oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Sends {"op":11,"body":{"command":command,"args":args}} to everyone in the room. */
    public void push(int roomId, int command, JsonElement args) {
        JsonObject body = new JsonObject();
        body.addProperty("command", command);
        body.add("args", args);
        String frame = frame(OP_ROOM, body);
        frames.computeIfAbsent(roomId, k -> Collections.synchronizedList(new ArrayList<String>())).add(frame);
        for (WebSocket c : room(roomId)) {
            if (c.isOpen()) {
                c.send(frame);
            }
        }
    }

    private Set<WebSocket> room(int roomId) {
        return rooms.computeIfAbsent(roomId, k -> new CopyOnWriteArraySet<WebSocket>());
    }

    private static String frame(int op, JsonElement body) {
        JsonObject o = new JsonObject();
        o.addProperty("ver", 1);
        o.addProperty("op", op);
        o.addProperty("seq", 1);
        o.add("body", body);
        return o.toString();
    }

    private JsonArray memberArgs(Seat s) {
        JsonObject m = directory.member(s.uuid);
        m.addProperty("online_member", online(s.roomId).size());
        JsonArray a = new JsonArray();
        a.add(m);
        return a;
    }

    private boolean present(Seat s) {
        for (WebSocket c : room(s.roomId)) {
            Seat o = c.getAttachment();
            if (o != null && o.uuid.equals(s.uuid)) {
                return true;
            }
        }
        return false;
    }

    // ---- WebSocketServer ---------------------------------------------------------------------

    @Override
    public void onStart() {
        setConnectionLostTimeout(60);
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        received.add(message);
        JsonObject msg;
        try {
            msg = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        int op = msg.has("op") ? msg.get("op").getAsInt() : -1;
        Seat seat = conn.getAttachment();
        if (op == OP_AUTH) {
            auth(conn, msg.has("body") && msg.get("body").isJsonPrimitive() ? msg.get("body").getAsString() : "");
        } else if (op == OP_HEARTBEAT) {
            conn.send(frame(OP_HEARTBEAT_REPLY, new JsonObject()));
        } else if (op == OP_SEND && seat != null && msg.has("body") && msg.get("body").isJsonObject()) {
            clientEvent(seat, msg.getAsJsonObject("body"));
        }
    }

    private void auth(WebSocket conn, String body) {
        int comma = body.indexOf(',');
        String uuid = null;
        int roomId = -1;
        if (comma > 0) {
            try {
                roomId = Integer.parseInt(body.substring(0, comma).trim());
            } catch (NumberFormatException ignored) {
            }
            uuid = directory.userOfToken(body.substring(comma + 1).trim());
        }
        JsonObject result = new JsonObject();
        if (uuid == null || !directory.roomExists(roomId) || conn.getAttachment() != null) {
            result.addProperty("command", 0);
            conn.send(frame(OP_AUTH_RESULT, result));
            if (conn.getAttachment() == null) {
                conn.close(4001, "auth failed");
            }
            return;
        }
        Seat seat = new Seat(uuid, roomId, directory.isHost(roomId, uuid));
        boolean already = present(seat);
        if (!seat.host && !already) {
            directory.presence(roomId, uuid, true); // on the server's member list before it counts as online
        }
        conn.setAttachment(seat);
        room(roomId).add(conn);
        result.addProperty("command", 1);
        conn.send(frame(OP_AUTH_RESULT, result));
        if (!seat.host && !already) {
            push(roomId, ENTER, memberArgs(seat));
        }
    }

    private void clientEvent(Seat seat, JsonObject body) {
        int command = body.has("command") ? body.get("command").getAsInt() : 0;
        JsonElement args = body.has("args") ? body.get("args") : new JsonObject();
        if (!seat.host && directory.gagged(seat.roomId, seat.uuid)) {
            return;
        }
        boolean silence = command == SILENT || (command == 0 && args.isJsonObject()
                && args.getAsJsonObject().has("uuid")
                && BLACK_UUID.equals(args.getAsJsonObject().get("uuid").getAsString()));
        if (silence) {
            if (seat.host) {
                directory.event(seat.roomId, seat.uuid, SILENT);
                push(seat.roomId, SILENT, args);
            }
            return;
        }
        switch (command) {
            case HEART_LIGHT:
                directory.event(seat.roomId, seat.uuid, command);
                push(seat.roomId, HEART_LIGHT, args);
                push(seat.roomId, HEART, new JsonPrimitive(seat.uuid));
                break;
            case HEART:
            case SUBSCRIBE:
            case SHARE:
                directory.event(seat.roomId, seat.uuid, command);
                push(seat.roomId, command, args);
                break;
            case TO_FOREGROUND:
            case TO_BACKGROUND:
                if (seat.host) {
                    push(seat.roomId, command, args);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Seat seat = conn.getAttachment();
        if (seat == null) {
            return;
        }
        room(seat.roomId).remove(conn);
        if (!seat.host && !present(seat)) {
            directory.presence(seat.roomId, seat.uuid, false);
            push(seat.roomId, EXIT, memberArgs(seat));
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            started.countDown();
        }
    }
}
