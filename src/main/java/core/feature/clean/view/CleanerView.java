/*
 * Animated view for the cleaner screen, driven by RenderView's frame loop: queued actions run
 * first, then the ring emitter, the wave while it is visible and, unless paused, the current
 * CleanState renderer advance, and the renderer draws over a white background. setState and both
 * setProgress methods do not act at once but queue a runnable under a lock, which runs at the
 * start of the next rendered frame, so they only take effect while rendering is on. applyState
 * builds a renderer for each CleanStage, copies the labels, memory size and progress listener into
 * it and lays it out with the geometry from layoutContent. The height is always forced to the
 * width times ratio.
 */
package core.feature.clean.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.vshare.market.Attrs;
import com.vshare.market.R;

import core.feature.clean.animation.CircleEmitter;
import core.feature.clean.animation.CircleParticle;
import core.feature.clean.wave.WaveAnimation;
import core.feature.clean.state.CleanState;
import core.feature.clean.state.CleanState.CleanStage;
import core.feature.clean.state.CleanState.ProgressListener;
import core.feature.clean.state.CleanedState;
import core.feature.clean.state.CleaningState;
import core.feature.clean.state.DefaultState;
import core.feature.clean.state.ExcellentState;
import core.feature.clean.state.ResultState;
import core.feature.clean.state.ScannedState;
import core.feature.clean.state.ScanningState;

import java.util.ArrayList;
import java.util.List;

public class CleanerView extends RenderView {

    /**
     * Geometry and labels are public so the state renderers, which are constructed with this view,
     * can read them; layoutContent refreshes the geometry on every layout.
     */
    public final Point center = new Point();
    public CleanState stateRenderer = null;
    public CircleEmitter ringView = null;
    public int width = 0;
    public int height = 0;
    public int radius = 0;
    public float offsetX = 0f;
    public float offsetY = 0f;
    public float ringScale = 0f;
    public float ringWidth = 0f;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public String cleaningText = null;
    public String totalText = null;
    public String doneText = null;
    public String excellentText = null;
    
    /**
     * Runnables waiting for the next frame; guarded by lock so queueAction and the frame loop may
     * run on different threads.
     */
    private final List<Runnable> pendingActions = new ArrayList<Runnable>();
    private final Object lock = new Object();

    /**
     * Height-to-width ratio of about 0.69: a 1000-pixel-wide view gets a height of 694.
     */
    private float ratio = 0.6944444f;
    private WaveAnimation waveView = null;
    private String scanningText = null;
    private long memSize = 0;
    private boolean paused = false;
    private boolean waveVisible = false;
    private OnStateChangeListener stateListener = null;
    private ProgressListener progressListener = null;
    
    public CleanerView(Context context) {
        this(context, null);
    }

    public CleanerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CleanerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        setState(CleanStage.STATE_SCANNING);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // With no attributes the default offsets and labels are set directly.
        if (context == null) return;
        
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        if (attrs == null) {
            offsetX = 10 * density;
            offsetY = 10 * density;
            ringScale = 1f;
            ringWidth = 1f;
            cleaningText = "Cleaning";
            scanningText = "Scanning";
            totalText = "Total";
            doneText = "All Cleaned";
            excellentText = "Excellent";
            return;
        }
        TypedArray ta = context.getResources().obtainAttributes(attrs, Attrs.Styleables.cleaner);
        // Indexes 9 and 10 are read as dimensions defaulting to 10dp, 0 to 3 as floats defaulting
        // to 1, and 4 to 8 as strings; each missing label then falls back to its English default
        // below.
        offsetX = ta.getDimension(9, 10 * density);
        offsetY = ta.getDimension(10, 10 * density);
        ringScale = ta.getFloat(3, 1f);
        ringWidth = ta.getFloat(2, 1f);
        scaleX = ta.getFloat(1, 1f);
        scaleY = ta.getFloat(0, 1f);
        
        cleaningText = ta.getString(4);
        scanningText = ta.getString(5);
        totalText = ta.getString(6);
        doneText = ta.getString(7);
        excellentText = ta.getString(8);
        
        if (cleaningText == null) cleaningText = "Cleaning";
        if (scanningText == null) scanningText = "Scanning";
        if (totalText == null) totalText = "Total";
        if (doneText == null) doneText = "All Cleaned";
        if (excellentText == null) excellentText = "Excellent";
        
        ta.recycle();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        final int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        // Only an EXACTLY width is kept; any other width mode falls back to the full screen width,
        // and the height spec is always EXACTLY (int)(width * ratio), whatever the parent allows.
        final int width = (modeWidth == MeasureSpec.EXACTLY) ? MeasureSpec.getSize(widthMeasureSpec) : getResources().getDisplayMetrics().widthPixels;
        final int widthSpecNew = (modeWidth == MeasureSpec.EXACTLY) ? widthMeasureSpec : MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

        final int heightSpecNew = MeasureSpec.makeMeasureSpec((int) (width * ratio), MeasureSpec.EXACTLY);
        super.onMeasure(widthSpecNew, heightSpecNew);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutContent(right - left, bottom - top);
    }

    private void layoutContent(int w, int h) {
        this.width = w;
        this.height = h;
        // Radius is half of 58% of the height and the centre sits at 47% of the height: for 1000
        // by 694, radius = (int)(402.52) >> 1 = 201 and the centre is (500, 326).
        this.radius = (int) (h * 0.58f) >> 1;
        this.center.x = w >> 1;
        this.center.y = (int) (h * 0.47f);

        // The ring and wave are rebuilt from the new size before the current renderer is laid out
        // again, so all of them use the same centre and radius.
        configureRing();
        configureWave();

        if (stateRenderer != null) {
            stateRenderer.layout(w, h, center.x, center.y, radius);
        }
    }

    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
    }

    protected void queueAction(Runnable action) {
        if (action != null) {
            synchronized (lock) {
                pendingActions.add(action);
            }
        }
    }
    
    @Override
    protected void onUpdate(float secondsPerFrame) {
        List<Runnable> actions;
        synchronized (lock) {
            // The actions are copied out and run after the lock is released, so an action that
            // calls queueAction again queues it for the next frame.
            actions = new ArrayList<Runnable>(pendingActions);
            pendingActions.clear();
        }
        for (Runnable action : actions) {
            if (action != null) action.run();
        }
    }
    
    @Override
    protected void onAnimate(float secondsPerFrame) {
        updateRing(secondsPerFrame);
        if (waveVisible) updateWave(secondsPerFrame);
        // Pausing freezes only the state renderer; the ring and wave keep advancing and queued
        // actions still run in onUpdate.
        if (!paused) updateStateView(secondsPerFrame);
    }

    private void updateStateView(float secondPerFrame) {
        if (stateRenderer != null) {
            stateRenderer.update(secondPerFrame);
        }
    }

    public void updateRing(float secondPerFrame) {
        if (ringView != null) {
            ringView.advance(secondPerFrame);
        }
    }

    public void updateWave(float secondPerFrame) {
        if (waveView != null) {
            waveView.update(secondPerFrame);
        }
    }

    @Override
    protected void onDrawContent(Canvas canvas) {
        drawBackground(canvas, Color.WHITE);
        drawState(canvas);
    }

    private void drawState(Canvas canvas) {
        if (stateRenderer != null) {
            stateRenderer.draw(canvas);
        }
    }

    public void drawWave(Canvas canvas) {
        if (waveView != null) {
            waveView.draw(canvas);
        }
    }
    
    private void configureRing() {
        CircleParticle.CircleParticleBuilder builder = new CircleParticle.CircleParticleBuilder();
        // scale is 1 at the default ratio and grows with a taller ratio, scaling the ring strokes
        // and inset: offsetX of 20 pixels with radius 201 gives a start radius of 181.
        float scale = ratio / 0.6944444f;
        builder.setPosition(center);
        builder.setLifetime(ringWidth);
        builder.setColor(Color.WHITE);
        builder.setStartSize(scaleX);
        builder.setEndSize(0f);
        builder.setStartStroke(offsetX * scale);
        builder.setEndStroke(offsetY * scale);
        builder.setStartRadius(radius - offsetX * scale);
        builder.setEndRadius(radius * scaleY);

        // An existing emitter is kept and only takes the new builder, so a relayout does not
        // replace it; its speed is set again either way.
        if (ringView == null) {
            ringView = new CircleEmitter(builder);
        } else {
            ringView.setBuilder(builder);
        }
        ringView.speed = ringScale;
    }

    private void configureWave() {
        if (waveView == null) waveView = new WaveAnimation();
        waveView.setSize(width, height);
        // The wave offset is 90% of the height, 624 for a 694-pixel view, and the wave starts
        // fully transparent.
        waveView.setOffset((int) (height * 0.9f));
        waveView.setAlpha(0);
    }

    /**
     * Rebuilds the ring from the current geometry before starting it, so it picks up any layout
     * change since the last configure.
     */
    public void restartAnimation() {
        configureRing();
        if (ringView != null) ringView.start();
    }

    public void stopAnimation() {
        if (ringView != null) ringView.stop();
    }

    public void setState(final CleanStage stage) {
        if (stage == null) return;
        queueAction(new Runnable() {
            
            @Override
            public void run() {
                // The renderer is only replaced when the stage differs from the current one, so
                // repeating a stage keeps its progress and animation.
                if (stateRenderer == null) {
                    applyState(stage);
                } else if (stateRenderer.stage != stage) {
                    applyState(stage);
                }
            }
        });
    }
    
    private void applyState(CleanStage stage) {
        int lastProgress = 0;
        
        if (stage == CleanStage.STATE_SCANNING) {
            ScanningState state = new ScanningState(this);
            state.setLabel(scanningText);
            state.setText(scanningText);
            stateRenderer = state;
            hideWave();
        } else if (stage == CleanStage.STATE_SCANNED) {
            ScannedState state = new ScannedState(this);
            state.setLabel(totalText);
            stateRenderer = state;
            hideWave();
        } else if (stage == CleanStage.STATE_CLEANING) {
            CleaningState state = new CleaningState(this);
            state.setLabel(cleaningText);
            stateRenderer = state;
            hideWave();
        } else if (stage == CleanStage.STATE_CLEANED) {
            stateRenderer = new CleanedState(this);
            stateRenderer.setLabel(doneText);
            stateRenderer.setTargetProgress(100);
            stateRenderer.setProgress(0);
            showWave();
            setWaveAlpha(0);
        } else if (stage == CleanStage.STATE_EXCELLENCT) {
            // Carrying the previous renderer's progress lets the excellent stage continue from
            // where it stood; every other stage starts its renderer fresh, and the cleaned stage
            // starts at 0.
            if (stateRenderer != null) {
                lastProgress = stateRenderer.getProgress();
            }
            stateRenderer = new ExcellentState(this);
            stateRenderer.setLabel(excellentText);
            stateRenderer.setTargetProgress(100);
            stateRenderer.setProgress(lastProgress);
            showWave();
        } else {
            stateRenderer = new DefaultState(this);
            stateRenderer.setLabel(cleaningText);
            hideWave();
        }
        
        // Each new renderer gets the latest memory size and progress listener and is laid out at
        // once, because layoutContent only reaches the renderer present at layout time; before the
        // first layout the width, height and radius are still 0.
        stateRenderer.setTotalSize(memSize);
        if (progressListener != null) stateRenderer.setListener(progressListener);
        stateRenderer.layout(width, height, center.x, center.y, radius);
        
        // Called from inside the frame loop, after the new renderer is in place.
        if (stateListener != null) {
            stateListener.onStateChanged(stage);
        }
    }

    /**
     * Applied on the next frame: the first argument becomes the renderer's target progress and the
     * second its current progress.
     */
    public void setProgress(final int progress, final int maxProgress) {
        queueAction(new Runnable() {
            @Override
            public void run() {
                if (stateRenderer != null) {
                    stateRenderer.setTargetProgress(progress);
                    stateRenderer.setProgress(maxProgress);
                }
            }
        });
    }

    public void setMemSize(long s) {
        memSize = s;
        // While paused the size is only stored; the next applyState copies it into the new
        // renderer.
        if (stateRenderer != null && !isPaused()) {
            stateRenderer.setTotalSize(s);
        }
    }

    public void showWave() {
        waveVisible = true;
    }

    public void hideWave() {
        waveVisible = false;
    }

    private void setWaveAlpha(int alpha) {
        if (waveView != null) {
            waveView.setAlpha(alpha);
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener l) {
        stateListener = l;
    }

    public int getProgress() {
        return (stateRenderer != null) ? stateRenderer.getProgress() : 0;
    }
    
    public void setProgress(final int progress) {
        queueAction(new Runnable() {
            @Override
            public void run() {
                if (stateRenderer != null) {
                    stateRenderer.setTargetProgress(progress);
                }
            }
        });
    }

    public void setProgressListener(ProgressListener l) {
        // The progress listener is attached to the current renderer and to each renderer created
        // by a later setState.
        progressListener = l;
        if (stateRenderer != null) {
            stateRenderer.setListener(l);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public float getRatio() {
        return ratio;
    }
    
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setPause() {
        // Unlike setState this runs at once on the calling thread, creates a ResultState only when
        // no renderer exists, and just relabels the renderer and stops the ring without changing
        // the stage.
        if(stateRenderer == null)
        {
            stateRenderer = new ResultState(this);
        }
        stateRenderer.setLabel(getContext().getString(R.string.download_status_pause));
        stopAnimation();
    }

    public void setConiueScanning() {
        if(stateRenderer == null)
        {
            stateRenderer = new ResultState(this);
        }
        stateRenderer.setLabel(getContext().getString(R.string.cleaner_scanning));
        restartAnimation();
    }

    public void setConiueCleanning() {
        if(stateRenderer == null)
        {
            stateRenderer = new ResultState(this);
        }
        stateRenderer.setLabel(getContext().getString(R.string.cleaner_cleaning));
        restartAnimation();
    }

    public interface OnStateChangeListener {
        void onStateChanged(CleanStage state);
    }

    public int getProgressColor() {
        // White is returned until a renderer exists, that is before the first queued stage is
        // applied or one of the pause and continue methods creates one.
        return (stateRenderer != null) ? stateRenderer.getStartColor() : Color.WHITE;
    }

    public int getBackgroundColor() {
        return (stateRenderer != null) ? stateRenderer.getEndColor() : Color.WHITE;
    }
}
