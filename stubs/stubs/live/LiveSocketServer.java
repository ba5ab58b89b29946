// Stand-in for the live-show server's socket.io 2 endpoint (com.taldelor.vshow.socket:
// SocketClient, SocketConnection, the packets of socket.packet). Every packet is the event "msg"
// with a JSON string {"protocolID":N,"index":k,"data":{...}}; requests that carry an index get an
// ack string {"protocolID":N,"data":{"code":200,...}}; pushes are "msg" events to a room.
package stubs.live;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/** The socket.io server: login as guest, enter/leave room, heartbeat, room messages, and pushes. */
public final class LiveSocketServer {
    public static final int LOGIN = 1001;
    public static final int LOGOUT = 1002;
    public static final int HEARTBEAT = 1006;
    public static final int FORCE_LOGOUT = 1007;
    public static final int ENTER_ROOM = 2001;
    public static final int LEAVE_ROOM = 2002;
    public static final int SEND_ROOM_MSG = 2003;
    public static final int ROOM_MSG = 2004;
    public static final int ROOM_STOP = 2005;
    public static final int GIFT_MSG = 3002;
    public static final int LIKE = 3004;
    public static final int FLY_COMMENT = 3006;
    public static final int TOP10 = 5001;

    /** A request as received: protocol id and data. */
    public record Packet(UUID client, int protocolId, JsonObject data) {
    }

    private final LiveData data;
    private final SocketIOServer server;
    private final Gson gson = new Gson();
    private final AtomicLong guestIds = new AtomicLong(500000);
    private final Map<UUID, Long> guests = new ConcurrentHashMap<>();
    private final List<Packet> received = new CopyOnWriteArrayList<>();

    LiveSocketServer(LiveData data, String host, int port) {
        this.data = data;
        Configuration config = new Configuration();
        config.setHostname(host);
        config.setPort(port);
        config.setPingInterval(25000);
        config.setPingTimeout(60000);
        server = new SocketIOServer(config);
        server.addEventListener("msg", String.class, this::onMsg);
        server.addDisconnectListener(client -> guests.remove(client.getSessionId()));
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop();
    }

    /** Every request packet received so far, oldest first. */
    public List<Packet> received() {
        return new ArrayList<>(received);
    }

    /** Clients now in the room. */
    public int clientsInRoom(String roomId) {
        return server.getRoomOperations(roomId).getClients().size();
    }

    private void onMsg(SocketIOClient client, String msg, AckRequest ack) {
        JsonObject json = JsonParser.parseString(msg).getAsJsonObject();
        int id = json.has("protocolID") ? json.get("protocolID").getAsInt() : 0;
        JsonObject reqData = json.has("data") && json.get("data").isJsonObject() ? json.getAsJsonObject("data") : new JsonObject();
        received.add(new Packet(client.getSessionId(), id, reqData));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 200);
        answer.put("err", "");
        switch (id) {
            case LOGIN: {
                // Guests (type 0, no token) get a fresh id; a token names no account here.
                boolean guest = !reqData.has("type") || reqData.get("type").getAsInt() == 0;
                if (!guest) {
                    answer.put("code", 401);
                    answer.put("err", "unknown token");
                    break;
                }
                long uid = guestIds.incrementAndGet();
                guests.put(client.getSessionId(), uid);
                answer.put("userID", uid);
                answer.put("nick", "Guest" + uid);
                answer.put("head", "");
                answer.put("level", 0);
                break;
            }
            case HEARTBEAT:
            case LOGOUT:
                break;
            case ENTER_ROOM: {
                String room = str(reqData, "room");
                LiveData.Live live = data.liveByRoom(room);
                if (live == null || live.status == 3) {
                    answer.put("code", 404);
                    answer.put("err", "no such room");
                    break;
                }
                client.joinRoom(room);
                synchronized (data) {
                    live.visits++;
                }
                answer.put("likes", live.likes);
                answer.put("type", 0);
                answer.put("userId", guests.getOrDefault(client.getSessionId(), 0L));
                break;
            }
            case LEAVE_ROOM:
                client.leaveRoom(str(reqData, "room"));
                break;
            case SEND_ROOM_MSG: {
                // Only logged-in accounts may talk; the SDK's guests never send this.
                if (!guests.containsKey(client.getSessionId())) {
                    answer.put("code", 403);
                    answer.put("err", "login first");
                    break;
                }
                String room = str(reqData, "room");
                Map<String, Object> m = roomMsg(room, null, reqData.has("type") ? reqData.get("type").getAsInt() : 0,
                        str(reqData, "text"), str(reqData, "extra"));
                m.put("senderID", guests.get(client.getSessionId()));
                m.put("senderNick", "Guest" + guests.get(client.getSessionId()));
                m.put("requestId", str(reqData, "requestId"));
                push(room, ROOM_MSG, m);
                break;
            }
            default:
                answer.put("code", 400);
                answer.put("err", "unknown protocol " + id);
        }
        if (ack.isAckRequested()) {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("protocolID", id);
            reply.put("data", answer);
            ack.sendAckData(gson.toJson(reply));
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private Map<String, Object> roomMsg(String room, LiveData.User sender, int type, String text, String extra) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("room", room);
        if (sender != null) {
            m.put("senderID", Long.parseLong(sender.userId));
            m.put("senderNick", sender.nickname);
            m.put("senderHead", sender.avatar);
            m.put("senderLevel", sender.level);
            m.put("senderVShowID", sender.vshowId);
        }
        m.put("type", type);
        m.put("text", text);
        if (extra != null) {
            m.put("extra", extra);
        }
        return m;
    }

    private void push(String room, int protocolId, Map<String, Object> payload) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("protocolID", protocolId);
        msg.put("data", payload);
        server.getRoomOperations(room).sendEvent("msg", gson.toJson(msg));
    }

    private LiveData.Live live(String liveId) {
        LiveData.Live live = data.lives.get(liveId);
        if (live == null) {
            throw new IllegalArgumentException("no live " + liveId);
        }
        return live;
    }

    private LiveData.User user(String userId) {
        LiveData.User u = data.users.get(userId);
        if (u == null) {
            throw new IllegalArgumentException("no user " + userId);
        }
        return u;
    }

    /** A viewer's chat line in the show's room (RoomMsg type 0). */
    public void pushChat(String liveId, String userId, String text) {
        LiveData.Live live = live(liveId);
        push(live.liveRoomId, ROOM_MSG, roomMsg(live.liveRoomId, user(userId), 0, text, null));
    }

    /** A viewer's like (LikeNotify); showMsg also puts a "lit a heart" line in the chat. */
    public void pushLike(String liveId, String userId, int likeType, boolean showMsg) {
        LiveData.Live live = live(liveId);
        synchronized (data) {
            live.likes++;
        }
        JsonObject text = new JsonObject();
        text.addProperty("likeType", likeType);
        text.addProperty("showMsg", showMsg);
        push(live.liveRoomId, LIKE, roomMsg(live.liveRoomId, user(userId), 0, text.toString(), null));
    }

    /**
     * A viewer's gift to the show's host (GiftMsgNotify): the host's V-money grows by the gift's
     * price times the combo, and the message text is the gift message the client parses
     * (type 1 = full-screen animation for the animated gifts, else 0 = banner).
     */
    public void pushGift(String liveId, String userId, int giftId, int combo) {
        LiveData.Live live = live(liveId);
        LiveData.Gift gift = data.gifts.get(giftId);
        if (gift == null) {
            throw new IllegalArgumentException("no gift " + giftId);
        }
        int total;
        synchronized (data) {
            live.vmoney += gift.vcoin * combo;
            total = live.vmoney;
        }
        LiveData.User sender = user(userId);
        JsonObject text = new JsonObject();
        text.addProperty("id", String.valueOf(System.nanoTime()));
        text.addProperty("type", gift.fullScreen ? 1 : 0);
        text.addProperty("giftId", gift.giftId);
        text.addProperty("avatar", gift.avatar());
        text.addProperty("name", gift.name);
        text.addProperty("combo", combo);
        text.addProperty("anchorName", live.host.nickname);
        text.addProperty("room", live.liveRoomId);
        Map<String, Object> m = roomMsg(live.liveRoomId, sender, 0, text.toString(), null);
        m.put("recvID", Long.parseLong(live.host.userId));
        m.put("giftID", gift.giftId);
        m.put("recvPoint", gift.vcoin * combo);
        m.put("totalVmoney", total);
        m.put("liveId", live.liveId);
        push(live.liveRoomId, GIFT_MSG, m);
    }

    /** A paid comment flying over the show (FlyCommentNotify). */
    public void pushFlyComment(String liveId, String userId, String text) {
        LiveData.Live live = live(liveId);
        Map<String, Object> m = roomMsg(live.liveRoomId, user(userId), 0, text, null);
        m.put("recvID", Long.parseLong(live.host.userId));
        push(live.liveRoomId, FLY_COMMENT, m);
    }

    /** A user-entered banner (RoomMsg type 1, priority 1 shows the banner). */
    public void pushUserEnter(String liveId, String userId) {
        LiveData.Live live = live(liveId);
        push(live.liveRoomId, ROOM_MSG, roomMsg(live.liveRoomId, user(userId), 1, "1", null));
    }

    /** The broadcaster pauses (2) or resumes (1) the show (RoomMsg type 7). */
    public void pushLiveState(String liveId, int state) {
        LiveData.Live live = live(liveId);
        synchronized (data) {
            live.status = state == 2 ? 2 : 1;
        }
        JsonObject text = new JsonObject();
        text.addProperty("state", state);
        push(live.liveRoomId, ROOM_MSG, roomMsg(live.liveRoomId, live.host, 7, text.toString(), null));
    }

    /** The room's place in the top 10 (Top10Notify). */
    public void pushTop10(String liveId, int rank) {
        LiveData.Live live = live(liveId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", 0);
        m.put("rank", rank);
        push(live.liveRoomId, TOP10, m);
    }

    /** The show ends: status 3 and RoomStopNotify to the room. */
    public void stopLive(String liveId) {
        LiveData.Live live = live(liveId);
        synchronized (data) {
            live.status = 3;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("room", live.liveRoomId);
        push(live.liveRoomId, ROOM_STOP, m);
    }
}
