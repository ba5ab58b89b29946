/*
 * Drives a single AudioPlayer from a list UI and keeps the tapped item's state in step with
 * playback. play pauses or resumes the current source, or switches to a new one, and logs
 * statistics events as it goes. The player's callbacks then write state codes 0 to 3 onto the
 * source and refresh the affected row. A player that is still preparing is never released
 * directly; it is flagged to release itself once prepared.
 */
package core.feature.audio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.BaseAdapter;

import core.feature.stats.StatEventStore;

public class PlaybackUiNotifier implements PlaybackListener {
    private final String tag = getClass().getSimpleName();

    private Context context = null;
    private AudioPlayer.PlaybackSource source = null;
    private AudioPlayer player = null;
    private BaseAdapter listAdapter = null;
    private RecyclerView.Adapter<?> recyclerAdapter = null;
    /**
     * When the stored position equals this -1, the whole adapter is refreshed instead of a single
     * row.
     */
    public final int index = -1;
    private int position = 0;

    public PlaybackUiNotifier(Context context, RecyclerView.Adapter<?> adapter) {
        this.context = context;
        this.recyclerAdapter = adapter;

        if (this.context == null) throw new IllegalStateException("context must not be null1");
        if (this.recyclerAdapter == null) throw new IllegalStateException("adapter must not be null1");
    }

    /**
     * Dispatches on the current source: none yet, the same object again (compared by reference),
     * or a different one. position is stored first so every later row refresh targets the newly
     * tapped item.
     */
    public void play(AudioPlayer.PlaybackSource source, int position) {
        this.position = position;

        // There is no source after stop, completion or an error. Any leftover player is released
        // now, or flagged for release if still preparing, and a fresh player is built.
        if (this.source == null) {
            if (player != null) {
                if (player.isPreparing()) {
                    player.setReleaseWhenPrepared(true);
                } else {
                    player.release();
                }
            }
            this.source = source;
            player = new AudioPlayer();
            player.setListener(this);
            player.prepare(this.source.getUrl());
            // Event code E7 is logged on every start or resume, and E8 on a pause.
            StatEventStore.logEvent(context, this.source.getName(), "E7", this.source.getId());

        } else if (this.source == source) {
            // State 3 (paused) resumes and state 2 (playing) pauses; a tap while the state is 0 or
            // 1 does nothing.
            if (this.source.getState() == 3) {
                StatEventStore.logEvent(context, this.source.getName(), "E7", this.source.getId());
                player.start();

            } else if (this.source.getState() == 2) {
                StatEventStore.logEvent(context, this.source.getName(), "E8", this.source.getId());
                player.pause();
            }

        } else if (this.source != source) { // New source
            // The old source is marked stopped first. A player that is still preparing is left to
            // release itself and is replaced; otherwise the existing player is reused, because
            // prepare resets it to the new URL.
            this.source.setState(0);
            this.source = source;

            if (player.isPreparing()) {
                player.setReleaseWhenPrepared(true);
                player = new AudioPlayer();
                player.setListener(this);
            }
            StatEventStore.logEvent(context, this.source.getName(), "E7", this.source.getId());
            player.prepare(this.source.getUrl());

            if (this.recyclerAdapter != null) {
                if (this.position != index) {
                    recyclerAdapter.notifyItemChanged(this.position);
                } else {
                    recyclerAdapter.notifyDataSetChanged();
                }
            }
            if (this.listAdapter != null) listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when no player exists. Otherwise the reference is dropped in both branches, so
     * a deferred release completes on its own once preparation ends.
     */
    public void stop() {
        if (player != null) {
            if (player.isPreparing()) {
                player.setReleaseWhenPrepared(true);
            } else {
                player.release();
            }

            if (source != null) {
                source.setState(0);
                source = null;
            }
            player = null;

            if (recyclerAdapter != null) {
                if (position != index) {
                    recyclerAdapter.notifyItemChanged(position);
                } else {
                    recyclerAdapter.notifyDataSetChanged();
                }
            }
            if (listAdapter != null) listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Load failure, completion and play errors all reset the source to 0 and clear it, so the next
     * play call goes through the first branch.
     */
    @Override
    public void onLoadFailed(String url) {
        if (source != null) {
            source.setState(0);
            source = null;

            if (recyclerAdapter != null) {
                if (position != index) {
                    recyclerAdapter.notifyItemChanged(position);
                } else {
                    recyclerAdapter.notifyDataSetChanged();
                }
            }
            if (listAdapter != null) listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called right after preparation is queued, so state 1 marks the loading phase.
     */
    @Override
    public void onPrepared(String url) {
        if (source != null) {
            source.setState(1);

            if (recyclerAdapter != null) {
                if (position != index) {
                    recyclerAdapter.notifyItemChanged(position);
                } else {
                    recyclerAdapter.notifyDataSetChanged();
                }
            }
            if (listAdapter != null) listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStarted(String url) {
        if (source != null) {
            source.setState(2);

            if (recyclerAdapter != null) {
                if (position != index) {
                    recyclerAdapter.notifyItemChanged(position);
                } else {
                    recyclerAdapter.notifyDataSetChanged();
                }
            }
            if (listAdapter != null) listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPaused(String url) {
        if (source != null) {
            source.setState(3);

            if (recyclerAdapter != null) {
                if (position != index) {
                    recyclerAdapter.notifyItemChanged(position);
                } else {
                    recyclerAdapter.notifyDataSetChanged();
                }
            }
            if (listAdapter != null) listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCompleted(String url) {
        if (source != null) {
            source.setState(0);
            source = null;

            if (recyclerAdapter != null) {
                if (position != index) {
                    recyclerAdapter.notifyItemChanged(position);
                } else {
                    recyclerAdapter.notifyDataSetChanged();
                }
            }
            if (listAdapter != null) listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayError(String url) {
        if (source != null) {
            source.setState(0);
            source = null;
            if (recyclerAdapter != null) {
                if (position != index) {
                    recyclerAdapter.notifyItemChanged(position);
                } else {
                    recyclerAdapter.notifyDataSetChanged();
                }
            }
            if (listAdapter != null) listAdapter.notifyDataSetChanged();
        }
    }
}
