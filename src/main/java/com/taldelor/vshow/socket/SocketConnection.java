/*
 * Wraps one socket.io client for a single URL: it opens and tears down the socket, sends request
 * packets as "msg" events with acknowledgements, and turns incoming "msg" events into
 * notifications. Socket events arrive on the library's own thread. Every listener call and
 * response callback is posted to a main-looper Handler, so they run on the main thread. While
 * connected, a heartbeat goes out 30 seconds after the last non-heartbeat send; if it is still
 * unanswered 30 seconds later, the socket is closed, a disconnect is reported and the socket is
 * reopened after the library's reconnection delay. close() cancels everything still queued on the
 * handler.
 */
package com.taldelor.vshow.socket;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import com.taldelor.vshow.socket.packet.BaseNotify;
import com.taldelor.vshow.socket.packet.BaseReq;
import com.taldelor.vshow.socket.packet.BaseResp;
import com.taldelor.vshow.socket.packet.HeartbeatReq;
import com.taldelor.vshow.socket.packet.NotifyFactory;

import org.json.JSONException;
import org.json.JSONObject;

class SocketConnection {
    private String url;
    private Socket socket;
    /**
     * Changed only through setState, which also starts or stops the heartbeat.
     */
    private SocketState state;
    private ConnectionListener listener;
    private Handler handler;
    /**
     * Non-null from the moment a heartbeat is sent until its reply, success or error, has been
     * delivered on the handler.
     */
    private HeartbeatReq pendingHeartbeat;
    /**
     * The last index given to a request; it is pre-incremented, so the first request with a
     * callback gets 1.
     */
    private int ackCounter;
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            // the previous heartbeat got no answer: drop the socket and reconnect later
            if (pendingHeartbeat != null) {
                // Read before closeSocket, which nulls socket. Example: a heartbeat sent at 30 s
                // and still unanswered at 60 s leads to the socket closing, onDisconnected, and
                // after the delay onReconnecting and a fresh socket.
                long sleepTime = socket.io().reconnectionDelay();
                closeSocket();
                // Sets the state to Closed, which stops the heartbeat and clears pendingHeartbeat,
                // so the new socket starts with a clean heartbeat.
                onSocketDisconnect("Network disconnect");
                // Posted on the same handler, so a close() during the delay also cancels the
                // reopen.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSocketReconnecting();
                        // socket is null at this point, so a new client is built and its handlers
                        // are registered.
                        openSocket();
                    }
                }, sleepTime);
            } else {
                // Set before sending so the next run can tell whether a reply came back. Success
                // and error both clear it, so only a missing reply counts as a dead connection.
                pendingHeartbeat = new HeartbeatReq();
                send(pendingHeartbeat, new ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(SocketConnection connection, BaseResp resp) {
                        pendingHeartbeat = null;
                    }

                    @Override
                    public void onError(SocketConnection connection, int code, String message) {
                        pendingHeartbeat = null;
                    }
                });
                // Reschedules itself, because sending a HeartbeatReq does not restart the timer.
                handler.postDelayed(this, 30000L);
            }
        }
    };

    public SocketConnection(String url) {
        this.url = url;
        handler = new Handler(Looper.getMainLooper());
        // Nothing is opened until connect() is called.
        setState(SocketState.NotConnected);
    }


    public void connect() {
        // Ignored while Connecting, Connected or Reconnecting, so repeated calls don't open a
        // second socket.
        if (getState() == SocketState.NotConnected || getState() == SocketState.Closed) {
            setState(SocketState.Connecting);
            closeSocket();
            openSocket();
        }
    }

    public void close() {
        closeSocket();
        setState(SocketState.Closed);
        // Removing all handler messages also drops queued listener calls, response callbacks and a
        // pending delayed reopen, so after close nothing from this connection reaches its
        // listener.
        handler.removeCallbacksAndMessages(null);
    }

    public void emit(final String event, final String msg, final ResponseCallback<String> callback) {
        com.orhanobut.logger.Logger.t("SocketClient").d("send event: %s\ndata: %s", event, msg);
        // With no socket, error 302 is delivered instead of sending; a null callback makes the
        // send fire-and-forget.
        if (socket == null) {
            deliverError(callback, 302, "You must initialize socket before sending msg");
            return;
        }

        if (callback == null) {
            socket.emit(event, msg);
        } else {
            // The ack arrives on the library's thread. Its first argument must be a String; a
            // missing argument or another type is reported as error 500.
            socket.emit(event, new Object[]{msg}, new Ack() {
                @Override
                public void call(Object... os) {
                    try {
                        String ack = (String) os[0];
                        deliver(callback, ack);
                    } catch (Exception e) {
                        e.printStackTrace();
                        deliverError(callback, 500, "exception occurred. " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * A request without a callback gets no index and no reply handling. With a callback, the ack
     * string is parsed by the request: code 200 is success, any other code is passed on with the
     * response's message, and an empty ack or a parse failure becomes error -1.
     */
    public <T extends BaseResp> void send(final BaseReq<T> request, final ResponseCallback<T> callback) {
        if (callback == null) {
            emit("msg", request.toJson(), null);
        } else {
            request.setIndex(++ackCounter);
            ResponseCallback<String> msgCallback = new ResponseCallback<String>() {
                @Override
                public void onSuccess(SocketConnection connection, String ack) {
                    com.orhanobut.logger.Logger.t("SocketClient").d("packet %s receive ack: %s", request, ack);
                    if (TextUtils.isEmpty(ack)) {
                        deliverError(callback, -1, "empty response");
                    } else {
                        try {
                            JSONObject json = new JSONObject(ack);
                            T resp = request.parseResponse(json);
                            if (resp.getCode() == 200) {
                                deliver(callback, resp);
                            } else {
                                deliverError(callback, resp.getCode(), resp.getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            deliverError(callback, -1, e.getLocalizedMessage());
                        }
                    }
                }

                @Override
                public void onError(SocketConnection connection, int code, String message) {
                    com.orhanobut.logger.Logger.t("SocketClient").d("emit failed. %s", message);
                    deliverError(callback, code, message);
                }
            };
            emit("msg", request.toJson(), msgCallback);
        }
        // Any other traffic pushes the next heartbeat back by a full 30 seconds, whatever the
        // current state.
        if (!(request instanceof HeartbeatReq)) {
            stopHeartbeat();
            startHeartbeat();
        }
    }

    /**
     * Does nothing if a socket already exists. Handlers are registered before connect() so the
     * first "connect" event isn't missed. A malformed URL leaves socket null and the state
     * unchanged.
     */
    private void openSocket() {
        if (socket == null) {
            socket = createSocket(url);
            if (socket == null) {
                com.orhanobut.logger.Logger.t("SocketClient").e("create socket failed!");
                return;
            }
            socket.on("connect", new Emitter.Listener() {
                @Override
                public void call(Object... os) {
                    onSocketConnect();
                }
            });
            socket.on("connect_error", new Emitter.Listener() {
                @Override
                public void call(Object... os) {
                    onSocketError(300, os.length > 0 ? os[0].toString() : "connect error");
                }
            });
            socket.on("connect_timeout", new Emitter.Listener() {
                @Override
                public void call(Object... os) {
                    onSocketError(301, "connect timeout");
                }
            });
            socket.on("disconnect", new Emitter.Listener() {
                @Override
                public void call(Object... os) {
                    if (os.length > 0) {
                        onSocketDisconnect(os[0].toString());
                    } else {
                        onSocketDisconnect("unknown error");
                    }
                }
            });
            socket.on("reconnecting", new Emitter.Listener() {
                @Override
                public void call(Object... os) {
                    onSocketReconnecting();
                }
            });
            socket.on("reconnect_error", new Emitter.Listener() {
                @Override
                public void call(Object... os) {
                    onSocketReconnectError(os[0].toString());
                }
            });

            // Server pushes; handleMessage parses each one into a notification.
            socket.on("msg", new Emitter.Listener() {
                @Override
                public void call(Object... os) {
                    if (os.length > 0) {
                        handleMessage(os[0].toString());
                    }
                }
            });
            socket.connect();
        }
    }

    /** A socket.io client for the URL, or null when the URL is malformed. */
    private static Socket createSocket(String url) {
        try {
            return IO.socket(url);
        } catch (URISyntaxException e) {
            com.orhanobut.logger.Logger.t("SocketClient").e("bad socket url %s", url);
            return null;
        }
    }

    private void closeSocket() {
        if (socket != null) {
            // off() removes every handler first, so closing this socket raises no disconnect
            // callback here.
            socket.off();
            socket.close();
            socket = null;
        }
    }

    /**
     * Connected starts the heartbeat; any other state stops it and clears pendingHeartbeat.
     */
    private void setState(SocketState state) {
        this.state = state;
        if (this.state == SocketState.Connected) {
            startHeartbeat();
        } else {
            stopHeartbeat();
        }
    }

    public SocketState getState() {
        return state;
    }


    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is captured now, so a later setListener does not redirect a call that is
     * already posted.
     */
    private void onSocketConnect() {
        setState(SocketState.Connected);
        if (listener != null) {
            final ConnectionListener current = listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    current.onConnected(SocketConnection.this);
                }
            });
        }
    }

    /**
     * Both connect_error and connect_timeout end here, marking the connection Closed so that
     * connect() is accepted again.
     */
    private void onSocketError(final int code, String message) {
        setState(SocketState.Closed);
        if (listener != null) {
            final ConnectionListener current = listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    current.onConnectFailed(SocketConnection.this);
                }
            });
        }
    }

    /**
     * Also used by the heartbeat check to report a dead connection.
     */
    private void onSocketDisconnect(final String error) {
        setState(SocketState.Closed);
        if (listener != null) {
            final ConnectionListener current = listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    current.onDisconnected(SocketConnection.this, error);
                }
            });
        }
    }

    /**
     * connect() does not accept Reconnecting, so another connect call can't interrupt a reconnect
     * in progress.
     */
    private void onSocketReconnecting() {
        setState(SocketState.Reconnecting);
        if (listener != null) {
            final ConnectionListener current = listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    current.onReconnecting(SocketConnection.this);
                }
            });
        }
    }

    private void onSocketReconnectError(final String error) {
        setState(SocketState.Closed);
        if (listener != null) {
            final ConnectionListener current = listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    current.onReconnectError(SocketConnection.this, error);
                }
            });
        }
    }

    /**
     * Independent of the connection state: notifications are posted whenever a listener is set.
     */
    private void onNotify(final BaseNotify notify) {
        if (listener != null) {
            final ConnectionListener current = listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    current.onNotify(SocketConnection.this, notify);
                }
            });
        }
    }

    /**
     * Always waits the full 30 seconds. Where a run may already be queued, callers stop it first,
     * as send does, so only one run stays scheduled.
     */
    private void startHeartbeat() {
        pendingHeartbeat = null;
        handler.postDelayed(heartbeatTask, 30000L);
    }

    private void stopHeartbeat() {
        pendingHeartbeat = null;
        handler.removeCallbacks(heartbeatTask);
    }

    private void handleMessage(String msg) {
        // Empty text and invalid JSON are dropped; a null from NotifyFactory is only logged.
        if (TextUtils.isEmpty(msg)) {
            com.orhanobut.logger.Logger.t("SocketClient").d("ignore empty msg");
            return;
        }
        com.orhanobut.logger.Logger.t("SocketClient").d("handle msg: %s", msg);
        JSONObject json = null;
        try {
            json = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        BaseNotify notify = NotifyFactory.parseNotify(json);
        if (notify != null) {
            onNotify(notify);
        } else {
            com.orhanobut.logger.Logger.t("SocketClient").d("decode failed");
        }
    }

    /**
     * Always posted to the main looper, even when already on it, so callbacks never run inside the
     * caller's stack; a null callback is ignored.
     */
    private <T> void deliver(ResponseCallback<T> callback, T t) {
        if (callback == null) {
            return;
        }
        ResponseTask<T> task = new ResponseTask<>(this, callback);
        task.setResult(t);
        handler.post(task);
    }

    private <T> void deliverError(ResponseCallback<T> callback, int code, String message) {
        if (callback == null) {
            return;
        }
        ResponseTask<T> task = new ResponseTask<>(this, callback);
        task.setError(code, message);
        handler.post(task);
    }

    //===============Internal callback===============================

    private static class ResponseTask<T> implements Runnable {
        private SocketConnection owner;
        private ResponseCallback<T> callback;

        /**
         * Chooses which callback method runs; whichever of setResult or setError was called last
         * decides.
         */
        private boolean succeeded;

        private int errorCode;
        private String errorMessage;
        private T result;

        public ResponseTask(SocketConnection owner, ResponseCallback<T> callback) {
            this.owner = owner;
            this.callback = callback;
        }

        public void setResult(T result) {
            succeeded = true;
            this.result = result;
        }

        public void setError(int code, String message) {
            succeeded = false;
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void run() {
            if (callback != null) {
                if (succeeded) {
                    callback.onSuccess(owner, result);
                } else {
                    callback.onError(owner, errorCode, errorMessage);
                }
            }
        }
    }


    //===================Definitions==============================================
    public enum SocketState {
        NotConnected,
        /**
         * Closed and NotConnected both let connect() proceed. Closed follows an error, a
         * disconnect or close().
         */
        Closed,
        Connecting,
        Connected,
        Reconnecting,
    }


    /**
     * Both methods run on the connection's main-looper handler.
     */
    public interface ResponseCallback<T> {
        void onSuccess(SocketConnection connection, T ack);

        void onError(SocketConnection connection, int code, String message);
    }


    /**
     * Each method is invoked through the main-looper handler, on the listener that was set when
     * the event happened.
     */
    public interface ConnectionListener {

        void onConnected(SocketConnection connection);

        void onConnectFailed(SocketConnection connection);

        void onDisconnected(SocketConnection connection, String error);

        void onReconnecting(SocketConnection connection);

        void onReconnectError(SocketConnection connection, String reason);

        void onNotify(SocketConnection connection, BaseNotify notify);
    }
}
