/*
 * Keeps the app's single live-room socket session: it resolves a server address, owns one
 * SocketConnection, logs in, enters the chosen room and passes events on to registered listeners.
 * Control runs enterRoom → joinRoom → connectAndLogin → connectSocket → fetchServerIp, then comes
 * back through onConnected → connectAndLogin → login → onLogin → joinRoom, which finally sends the
 * enter-room request. The ClientState field gates each step. The room id and login request are
 * shared state that late replies are checked against before anything is done with them. Listeners
 * are always iterated over a copy, so a listener may add or remove itself during a callback.
 */
package com.taldelor.vshow.socket;

import android.support.annotation.NonNull;

import com.orhanobut.logger.Logger;
import com.taldelor.vshow.entity.LoginUser;
import com.taldelor.vshow.manager.PreferenceStore;
import com.taldelor.vshow.socket.packet.BaseNotify;
import com.taldelor.vshow.socket.packet.BaseResp;
import com.taldelor.vshow.socket.packet.EnterRoomReq;
import com.taldelor.vshow.socket.packet.EnterRoomResp;
import com.taldelor.vshow.socket.packet.ForceLogoutNotify;
import com.taldelor.vshow.socket.packet.GiftMsgNotify;
import com.taldelor.vshow.socket.packet.LeaveRoomReq;
import com.taldelor.vshow.socket.packet.LoginReq;
import com.taldelor.vshow.socket.packet.LoginResp;
import com.taldelor.vshow.socket.packet.RoomMsgNotify;
import com.taldelor.vshow.socket.packet.RoomNotify;
import com.taldelor.vshow.socket.packet.RoomStopNotify;
import com.taldelor.vshow.socket.packet.SendRoomMsg;
import com.taldelor.vshow.socket.packet.Top10Notify;
import com.taldelor.vshow.web.ObjectResponseHandler;
import com.taldelor.vshow.web.impl.GetIpListReq;

import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the ConnectionListener of its current connection, so connection events reach this class
 * through that connection's main-looper handler.
 */
public class SocketClient implements SocketConnection.ConnectionListener {
    public static SocketClient getInstance() {
        return instance;
    }

    /**
     * Created eagerly when the class loads, and the constructor reads the preference store, so
     * that store must already be usable at that point.
     */
    private static SocketClient instance = new SocketClient();
    /**
     * Login replies are acted on only while this exact object is still current, so replacing or
     * clearing it makes earlier login replies stale.
     */
    private LoginReq loginReq;
    /**
     * Kept free of duplicates by the contains check in addListener; listeners are called in
     * registration order.
     */
    private LinkedList<SocketListener> listeners = new LinkedList<>();
    /**
     * Set from the preference or from the first address of the IP list, then reused on every later
     * connect without another lookup.
     */
    private String socketUrl;
    private SocketConnection connection;
    /**
     * The room the client wants to be in, or null for none; late enter-room replies and incoming
     * room notifications are compared against it.
     */
    private String roomId;

    private ClientState state;

    @Deprecated
    private int top10Rank;

    private SocketClient() {
        // Any stored value other than "Default" pins the server address, so fetchServerIp never
        // requests the IP list.
        String url = PreferenceStore.getInstance().getString("socket_url");
        if (url != null && !url.equals("Default")) {
            socketUrl = url;
        }
        resetTop10Rank();
    }

    public void addListener(SocketListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SocketListener listener) {
        listeners.remove(listener);
    }

    /**
     * A copy, so callbacks that call addListener or removeListener don't change the list being
     * iterated.
     */
    private List<SocketListener> snapshotListeners() {
        return new LinkedList<>(listeners);
    }

    /**
     * Every call is broadcast, including a repeat of the current state. Entering Connected
     * discards the stored top-10 rank, so a value from an earlier connection isn't kept.
     */
    public void setState(ClientState newState) {
        Logger.t("SocketClient").d("set state: %s", newState);
        state = newState;
        if (newState == ClientState.Connected) {
            resetTop10Rank();
        }
        for (SocketListener listener : snapshotListeners()) {
            listener.onStateChanged(newState);
        }
    }

    private void resetTop10Rank() {
        top10Rank = -1;
    }

    /**
     * Runs only for the login request that is still current. The room join is sent before
     * listeners hear onLoggedIn, so the enter request is already on its way when they are told.
     */
    private void onLogin(@NonNull LoginResp resp) {
        Logger.t("SocketClient").d("onLogin %s", resp);
        if (loginReq == null) {
            Logger.t("SocketClient").d("login req is null");
            return;
        }
        setState(ClientState.Logged);
        joinRoom();
        for (SocketListener listener : snapshotListeners()) {
            listener.onLoggedIn(resp);
        }
    }

    /**
     * Listeners get the room id the reply was checked against; with no current room, nothing is
     * reported.
     */
    private void onEnterRoom(EnterRoomResp resp) {
        Logger.t("SocketClient").d("onEnterRoom %s", roomId);
        if (roomId != null) {
            for (SocketListener listener : snapshotListeners()) {
                listener.onRoomEntered(roomId, resp);
            }
        }
    }

    /**
     * Passes the room id the message went to, which matches the parameter of
     * SocketListener.onMsgSent.
     */
    private void onMsgSent(String msg) {
        for (SocketListener listener : snapshotListeners()) {
            listener.onMsgSent(msg);
        }
    }

    /**
     * Event codes used in this class are 1 for login, 2 for entering a room and 3 for sending a
     * message; extra carries the token or room id involved.
     */
    private void onError(int event, int code, String message, Object... extra) {
        Logger.t("SocketClient").e("onError: event %d code %d err %s", event, code, message);
        for (SocketListener listener : snapshotListeners()) {
            listener.onError(event, code, message, extra);
        }
    }

    private void connectSocket() {
        Logger.t("SocketClient").d("tryConnectSocket");
        // Returns early while a connect is already under way, so repeated joinRoom calls don't
        // open parallel sockets.
        if (state == ClientState.Connecting) {
            Logger.t("SocketClient").d("already connecting...");
            return;
        }
        setState(ClientState.Connecting);
        // The old connection is detached before it is closed, and close also drops its queued
        // callbacks, so nothing from it reaches this client afterwards.
        if (connection != null) {
            connection.setListener(null);
            connection.close();
            connection = null;
        }
        // Completes at once when socketUrl is cached, or later after the IP list request. On
        // success the new connection reports through onConnected, which starts the login.
        fetchServerIp(new IpCallback() {
            @Override
            public void onSuccess(String url) {
                connection = new SocketConnection(url);
                connection.setListener(SocketClient.this);
                connection.connect();
                Logger.t("SocketClient").d("connecting to %s", url);
            }

            @Override
            public void onFailure(int code, String message) {
                setState(ClientState.NotConnected);
                Logger.t("SocketClient").d("get ip list failed. %s", message);
            }
        });
    }

    /**
     * Sends the enter request only when connected and not in the middle of logging in. In any
     * other state it calls connectAndLogin, and onLogin calls back here. Example: called while
     * Disconnected → connectSocket → onConnected → login → onLogin → joinRoom, which now sends
     * EnterRoomReq.
     */
    private void joinRoom() {
        Logger.t("SocketClient").d("tryEnterRoom");
        if (roomId == null) {
            Logger.t("SocketClient").d("empty room id");
            return;
        }
        if (canEnterRoom()) {
            Logger.t("SocketClient").d("entering room %s", roomId);
            // Captured so that a reply for a room the user has since left or switched away from is
            // ignored.
            final String joiningRoomId = roomId;
            connection.send(new EnterRoomReq(roomId), new SocketConnection.ResponseCallback<EnterRoomResp>() {
                @Override
                public void onSuccess(SocketConnection connection, EnterRoomResp resp) {
                    if (joiningRoomId.equals(roomId)) {
                        onEnterRoom(resp);
                    }
                }

                @Override
                public void onError(SocketConnection connection, int code, String message) {
                    if (joiningRoomId.equals(roomId)) {
                        SocketClient.this.onError(2, code, message, joiningRoomId);
                    }
                }
            });
            return;
        }
        connectAndLogin();
    }

    /**
     * Goes through onNotify, so a locally built notification passes the same room filter and
     * reaches the same listeners as one from the server.
     */
    public void dispatchRoomMsg(RoomMsgNotify notify) {
        onNotify(connection, notify);
    }

    //===================Socket=================
    private boolean isConnected() {
        // True only for Connected, Logging and Logged; the null state before the first setState
        // counts as not connected.
        return state != null && state != ClientState.NotConnected && state != ClientState.Disconnected && state != ClientState.Connecting;
    }

    private boolean canEnterRoom() {
        // True for Connected or Logged.
        return isConnected() && state != ClientState.Logging;
    }

    /**
     * Callers reach this only after isConnected holds, with loginReq already rebuilt by
     * connectAndLogin.
     */
    private void login() {
        setState(ClientState.Logging);
        Logger.t("SocketClient").d("try login");
        final LoginReq request = loginReq;
        connection.send(loginReq, new SocketConnection.ResponseCallback<LoginResp>() {
            @Override
            public void onSuccess(SocketConnection connection, LoginResp resp) {
                // Identity check: a reply to a request that was replaced by a newer
                // connectAndLogin or cleared by disconnect is ignored.
                if (request == loginReq) {
                    onLogin(resp);
                }
            }

            @Override
            public void onError(SocketConnection connection, int code, String message) {
                if (request == loginReq) {
                    // The connection is dropped only if no other transition happened during the
                    // login; the error is reported either way, with the token that was used.
                    if (state == ClientState.Logging) {
                        closeConnection();
                    }
                    SocketClient.this.onError(1, code, message, request.getToken());
                }
            }
        });
    }

    /**
     * Each call builds a fresh login request, which also makes replies to any earlier login stale.
     * If the socket is already up it logs in directly; otherwise it connects first and onConnected
     * calls back here.
     */
    public void connectAndLogin() {
        // no logged-in user is available here, so the login request is anonymous
        LoginUser user = null;
        if (user != null) {
            loginReq = new LoginReq(user.token);
        } else {
            loginReq = new LoginReq(null);
        }
        if (isConnected()) {
            login();
        } else {
            connectSocket();
        }
    }

    public void enterRoom(String roomId) {
        Logger.t("SocketClient").d("enterRoom %s", roomId);
        // leaveRoom clears this.roomId, because the ids match; the new id is then set and joinRoom
        // either sends the request or starts a connect.
        if (this.roomId != null) {
            leaveRoom(this.roomId);
        }
        this.roomId = roomId;
        joinRoom();
    }

    /**
     * The leave request is sent without a reply callback and is skipped when not connected or
     * while logging in. The current room is cleared only if it is the one named.
     */
    public void leaveRoom(String roomId) {
        Logger.t("SocketClient").d("leaveRoom %s. state %s", this.roomId, state);
        if (canEnterRoom()) {
            connection.send(new LeaveRoomReq(roomId), null);
        }
        if (this.roomId != null && this.roomId.equals(roomId)) {
            this.roomId = null;
        }
    }

    public void sendMessage(String targetRoomId, String content, String requestId, int msgType) {
        sendMessage(targetRoomId, content, requestId, msgType, false);
    }

    /**
     * Dropped silently unless a room is set, a connection exists and targetRoomId is the current
     * room. With dispatch set, the message is also shown locally at once, as a RoomMsgNotify,
     * before the server acknowledges it.
     */
    public void sendMessage(final String targetRoomId, final String content, final String requestId, int msgType, boolean dispatch) {
        if (roomId == null || connection == null || !roomId.equals(targetRoomId)) {
            return;
        }
        Logger.t("SocketClient").d("send msg %s type %d in room %s", content, msgType, roomId);
        // Only a present, non-anonymous login request may post; in every other case the method
        // only logs.
        if (loginReq != null && !loginReq.isAnonymous()) {
            SendRoomMsg msg = new SendRoomMsg(roomId, content);
            msg.setMsgType(msgType);
            msg.setRequestId(requestId);
            connection.send(msg, new SocketConnection.ResponseCallback<BaseResp>() {
                @Override
                public void onSuccess(SocketConnection connection, BaseResp resp) {
                    onMsgSent(targetRoomId);
                }

                @Override
                public void onError(SocketConnection connection, int code, String message) {
                    SocketClient.this.onError(3, code, message, targetRoomId);
                }
            });
            if (dispatch) {
                RoomMsgNotify notify = new RoomMsgNotify();
                notify.setRoomId(roomId);
                notify.setRequestId(requestId);
                notify.setContent(content);
                notify.setMsgType(msgType);
                fillUserInfo(notify);
                dispatchRoomMsg(notify);
            }
            return;
        }
        Logger.t("SocketClient").d("Anonymous user");
    }

    /**
     * Leaves loginReq and roomId in place, so a later connect can log in and re-enter the same
     * room; disconnect clears them as well.
     */
    private void closeConnection() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
        setState(ClientState.NotConnected);
    }

    public void disconnect() {
        Logger.t("SocketClient").d("disconnect");
        closeConnection();
        // Clearing these makes late login and enter-room replies fail their checks, so they are
        // dropped.
        loginReq = null;
        roomId = null;
    }


    //==================Socket=======================
    private void fetchServerIp(final IpCallback ipCallback) {
        // A cached or preference address is used at once, without a network request.
        if (socketUrl != null) {
            if (ipCallback != null) {
                ipCallback.onSuccess(socketUrl);
            }
            return;
        }
        new GetIpListReq().request(new ObjectResponseHandler<List<String>>() {
            @Override
            public void onResult(List<String> list) {
                // Only the first address is used and cached; an empty list leaves the client not
                // connected.
                if (list == null || list.isEmpty()) {
                    Logger.t("SocketClient").d("get ip list returned no address");
                    setState(ClientState.NotConnected);
                    return;
                }
                socketUrl = list.get(0);
                if (ipCallback != null) {
                    ipCallback.onSuccess(socketUrl);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // In connectSocket this callback moves the state to NotConnected.
                if (ipCallback != null) {
                    ipCallback.onFailure(code, message);
                }
            }
        });
    }


    private static void fillUserInfo(RoomMsgNotify notify) {
        // no logged-in user is available here, so nothing is filled in
        LoginUser user = null;
        if (user != null) {
            notify.setUserId(Long.parseLong(user.userId));
            notify.setVshowId(user.vshowId);
            notify.setNickname(user.nickname);
            notify.setLevel(user.level);
            notify.setAvatar(user.avatar);
        }
    }

    @Override
    public void onConnected(SocketConnection connection) {
        Logger.t("SocketClient").d("onConnected");
        // The socket is open; the client moves to Connected and logs in straight away, and the
        // login then leads to entering the room.
        setState(ClientState.Connected);
        connectAndLogin();
    }

    @Override
    public void onConnectFailed(SocketConnection connection) {
        Logger.t("SocketClient").d("onConnectFailed");
        // The socket could not be opened; the client itself does not retry from here.
        setState(ClientState.Disconnected);
    }

    @Override
    public void onReconnecting(SocketConnection connection) {
        Logger.t("SocketClient").d("onReconnecting to %s", socketUrl);
        // Also reached when the heartbeat check reopens the socket. Connecting here also makes
        // connectSocket return early instead of opening a second connection.
        setState(ClientState.Connecting);
    }

    @Override
    public void onReconnectError(SocketConnection connection, String error) {
        Logger.t("SocketClient").d("onReconnectError");
        setState(ClientState.Disconnected);
    }

    @Override
    public void onDisconnected(SocketConnection connection, String error) {
        Logger.t("SocketClient").d("onDisconnected");
        // loginReq and roomId survive, so when the socket connects again onConnected logs in and
        // re-enters the same room.
        setState(ClientState.Disconnected);
    }

    @Override
    public void onNotify(SocketConnection connection, BaseNotify notify) {
        Logger.t("SocketClient").d("onReceiveNotify %s", notify);
        // Force-logout ends the session before listeners are told, top-10 updates are stored and
        // not forwarded, room notifications are filtered by room, and anything else is forwarded
        // unchanged.
        if (notify instanceof ForceLogoutNotify) {
            disconnect();
            for (SocketListener listener : snapshotListeners()) {
                listener.onForceLogout();
            }
        } else if (notify instanceof Top10Notify) {
            top10Rank = ((Top10Notify) notify).getRank();
        } else if (notify instanceof RoomNotify) {
            // Gift messages are forwarded even for other rooms. Every other room notification must
            // match the current room, and with no current room it is dropped.
            if (!(notify instanceof GiftMsgNotify)) {
                if (!((RoomNotify) notify).getRoomId().equals(roomId)) {
                    Logger.w("mismatch roomId %s %s", ((RoomNotify) notify).getRoomId(), roomId);
                    return;
                }
            }
            // Cleared before dispatch, so listeners already see no current room and later messages
            // for that room are filtered out.
            if (notify instanceof RoomStopNotify && ((RoomStopNotify) notify).getRoomId().equals(roomId)) {
                roomId = null;
            }
            for (SocketListener listener : snapshotListeners()) {
                listener.onNotify(notify);
            }
        } else {
            for (SocketListener listener : snapshotListeners()) {
                listener.onNotify(notify);
            }
        }
    }

    //========================internal interface=====================

    interface IpCallback {
        void onSuccess(String url);

        void onFailure(int code, String message);
    }


    /**
     * isConnected and canEnterRoom compare against specific values, not ordinals.
     */
    public enum ClientState {
        NotConnected,
        Disconnected,
        Connecting,
        Connected,
        Logging,
        Logged,
    }


    public interface SocketListener {
        void onStateChanged(ClientState state);

        void onLoggedIn(LoginResp resp);

        void onRoomEntered(String roomId, EnterRoomResp resp);

        void onMsgSent(String roomId);

        void onForceLogout();

        void onNotify(BaseNotify notify);

        void onError(int event, int code, String message, Object... extra);
    }
}
