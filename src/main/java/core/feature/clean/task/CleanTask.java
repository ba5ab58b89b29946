/*
 * Base thread for the scan and clean tasks, holding the shared cancel and pause flags and the
 * callback delivery. Workers call waitIfPaused at chosen points to block while paused and check
 * cancelled themselves, while pause, resumeTask and cancel are called from other threads. Each
 * notification is posted to the given handler and delivered only if a listener is still set when
 * it runs, so with a null handler nothing is reported.
 */
package core.feature.clean.task;

import android.content.Context;
import android.os.Handler;

import core.feature.clean.callback.ResultCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CleanTask extends Thread {
    protected final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final AtomicBoolean paused = new AtomicBoolean(false);
    private final Object pauseLock = new Object();
    protected Context context = null;
    protected ResultCallback listener = null;
    protected Handler handler = null;
    protected int progress = 0;

    public CleanTask(Context context, Handler handler, ResultCallback listener) {
        this.context = context;
        this.listener = listener;
        this.handler = handler;

        // Only the context is required. Handler and listener may be null, in which case
        // notifications are dropped.
        if (this.context == null) {
            throw new IllegalArgumentException("mContext == null");
        }
    }

    public void cancel() {
        cancel(false);
    }

    public void pause() {
        paused.set(true);
    }

    public void resumeTask() {
        paused.set(false);
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    // Blocks while paused; returns true if interrupted while waiting
    protected boolean waitIfPaused() {
        if (paused.get()) {
            synchronized (pauseLock) {
                // Checked again under the lock so a resumeTask() that lands between the first check
                // and the wait is not missed.
                if (paused.get()) {
                    try {
                        // This is a single wait, not a loop, so any notifyAll returns from it. An
                        // interrupt makes it return true so that callers can abort.
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void cancel(boolean interrupt) {
        // Clearing the listener first makes posts already queued on the handler do nothing.
        // resumeTask then wakes a waiter blocked in waitIfPaused, and interrupt also breaks sleeps
        // and latch waits in subclasses.
        listener = null;
        cancelled.set(true);
        resumeTask();
        if (interrupt) {
            interrupt();
        }
    }

    @Override
    public void run() {

    }

    protected void notifyStarted() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onStart();
                }
            });
        }
    }

    /**
     * The int array is handed as is to onCounts. A call with a single int selects the overload
     * below instead, which reports to onProgress.
     */
    protected void publishProgress(final int... counts) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onCounts(counts);
                }
            });
        }
    }

    protected void publishProgress(final int progress) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onProgress(progress);
                }
            });
        }
    }

    protected void publishResult(final Object... result) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onData(result);
                }
            });
        }
    }

    public boolean isPaused() {
        return paused.get();
    }
}
