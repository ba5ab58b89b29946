/*
 * Stand-in for the outside HTTP helper's request handle (not served): one download or upload
 * run over OkHttp on a worker thread, its state a(), and cancellation b(). The callback's methods
 * are posted to the main thread; a cancel is reported at once, in the caller's thread, and
 * nothing posted reaches the callback after it.
 */
package com.lordador.c;

import android.os.Handler;
import android.os.Looper;

import com.lordador.c.a.d_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

public class b_2<T> {

    public enum b_3 {
        WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

        private final int value;

        b_3(int value) {
            this.value = value;
        }

        public int a() {
            return value;
        }

        public static b_3 a(int value) {
            for (b_3 state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return null;
        }
    }

    private static final long PROGRESS_INTERVAL_MS = 100;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final OkHttpClient client;
    private final d_2<T> callback;
    private b_3 state = b_3.WAITING;
    private boolean cancelled;
    private Call call;

    public b_2(OkHttpClient client, d_2<T> callback) {
        this.client = client;
        this.callback = callback;
    }

    public synchronized b_3 a() {
        return state;
    }

    /** Cancels the request and reports the cancellation before it returns. */
    public void b() {
        Call running;
        synchronized (this) {
            if (cancelled || state == b_3.SUCCESS || state == b_3.FAILURE) {
                return;
            }
            cancelled = true;
            running = call;
            state = b_3.CANCELLED;
        }
        if (running != null) {
            running.cancel();
        }
        callback.c();
    }

    /** Downloads url into target; runs on the calling (worker) thread. */
    @SuppressWarnings("unchecked")
    public void download(String url, String target, boolean autoResume, boolean autoRename) {
        File file = new File(target);
        long existing = autoResume && file.exists() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(url);
        HttpRequestBase report = new HttpGet(url);
        if (existing > 0) {
            builder.header("Range", "bytes=" + existing + "-");
            report.setHeader("Range", "bytes=" + existing + "-");
        }
        if (!begin(builder.build())) {
            return;
        }
        Response response = null;
        try {
            response = call.execute();
            if (!response.isSuccessful()) {
                fail(response.code(), response.message(), null, report);
                return;
            }
            ResponseBody body = response.body();
            boolean append = response.code() == 206;
            long current = append ? existing : 0;
            long total = body.contentLength() < 0 ? -1 : body.contentLength() + current;
            setState(b_3.LOADING);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long lastPost = 0;
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (isCancelled()) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    current += read;
                    long now = System.currentTimeMillis();
                    if (now - lastPost >= PROGRESS_INTERVAL_MS) {
                        lastPost = now;
                        postLoading(total, current);
                    }
                }
            } finally {
                out.close();
            }
            if (isCancelled()) {
                onCancelled();
                return;
            }
            postLoading(total < 0 ? current : total, current);
            if (autoRename) {
                file = renameFromHeader(file, response.header("Content-Disposition"));
            }
            succeed((T) file);
        } catch (IOException e) {
            if (isCancelled()) {
                onCancelled();
            } else {
                fail(0, e.toString(), e, report);
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /** Sends the files of params to url as a multipart form; the result is the body as text. */
    @SuppressWarnings("unchecked")
    public void send(String method, String url, c_2 params) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, File> part : params.files.entrySet()) {
            form.addFormDataPart(part.getKey(), part.getValue().getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), part.getValue()));
        }
        RequestBody body = !params.files.isEmpty() ? form.build()
                : "POST".equals(method) ? RequestBody.create(null, new byte[0]) : null;
        HttpRequestBase report = "POST".equals(method) ? new HttpPost(url) : new HttpGet(url);
        if (!begin(new Request.Builder().url(url).method(method, body).build())) {
            return;
        }
        Response response = null;
        try {
            response = call.execute();
            if (!response.isSuccessful()) {
                fail(response.code(), response.message(), null, report);
                return;
            }
            succeed((T) response.body().string());
        } catch (IOException e) {
            if (isCancelled()) {
                onCancelled();
            } else {
                fail(0, e.toString(), e, report);
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    private boolean begin(Request request) {
        synchronized (this) {
            if (cancelled) {
                return false;
            }
            call = client.newCall(request);
            state = b_3.STARTED;
        }
        post(new Runnable() {
            public void run() {
                callback.b();
            }
        });
        return true;
    }

    private static File renameFromHeader(File file, String disposition) {
        if (disposition == null) {
            return file;
        }
        int start = disposition.indexOf("filename=");
        if (start < 0) {
            return file;
        }
        String name = disposition.substring(start + "filename=".length()).trim();
        int end = name.indexOf(';');
        if (end >= 0) {
            name = name.substring(0, end).trim();
        }
        name = name.replace("\"", "");
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return file;
        }
        File renamed = new File(file.getParentFile(), name);
        if (renamed.exists() || !file.renameTo(renamed)) {
            return file;
        }
        return renamed;
    }

    private synchronized boolean isCancelled() {
        return cancelled;
    }

    private synchronized void setState(b_3 newState) {
        state = newState;
    }

    private void postLoading(final long total, final long current) {
        post(new Runnable() {
            public void run() {
                callback.a(total, current, false);
            }
        });
    }

    private void onCancelled() {
        setState(b_3.CANCELLED);
    }

    private void succeed(final T result) {
        setState(b_3.SUCCESS);
        post(new Runnable() {
            public void run() {
                callback.a(new com.lordador.c.d_2<T>(result));
            }
        });
    }

    private void fail(int code, final String msg, Throwable cause, final HttpRequestBase request) {
        setState(b_3.FAILURE);
        final com.lordador.b.c_2 error = new com.lordador.b.c_2(code, msg, cause);
        post(new Runnable() {
            public void run() {
                callback.a(error, msg, request);
            }
        });
    }

    private void post(final Runnable runnable) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (!isCancelled()) {
                    runnable.run();
                }
            }
        });
    }
}
