/*
 * Draws the animated cleaner display, made of a state renderer, an expanding ripple and a wave
 * that can be switched on, all sized from the view's layout. Changes requested through setState
 * and setProgress are queued under taskLock and run in onPreUpdate. onUpdate then advances the
 * ripple, the wave and the renderer, and onRender draws the renderer. changeState swaps in a new
 * renderer object for each state and hands it the current text, memory size and dimensions.
 * onMeasure always forces the height to width times ratio.
 */
package core.android.business.feature.clean.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;

import core.android.business.StringRes;
import core.android.business.StyleableRes;
import core.android.business.feature.clean.effect.ripple.RippleAnimator;
import core.android.business.feature.clean.effect.ripple.RippleConfig;
import core.android.business.feature.clean.effect.wave.WaveRenderer;
import core.android.business.feature.clean.state.CleanState;
import core.android.business.feature.clean.state.CleanStateRenderer;
import core.android.business.feature.clean.state.CleanedState;
import core.android.business.feature.clean.state.CleaningState;
import core.android.business.feature.clean.state.ExcellentState;
import core.android.business.feature.clean.state.IdleState;
import core.android.business.feature.clean.state.PausedState;
import core.android.business.feature.clean.state.ProgressListener;
import core.android.business.feature.clean.state.ScannedState;
import core.android.business.feature.clean.state.ScanningState;

import java.util.ArrayList;
import java.util.List;

public class CleanerView extends RenderView {
    /**
     * The flag decide whether wave is enabled
     */
    private boolean waveEnabled = false;

    /**
     * The height/width ratio.
     */
    private float ratio = 0.6944444F;

    /**
     * The state renderer
     */
    public CleanStateRenderer renderer = null;

    /**
     * The animator of ripple
     */
    public RippleAnimator rippleAnimator = null;

    /**
     * The renderer of wave
     */
    private WaveRenderer waveRenderer = null;

    /**
     * The tasks queue
     */
    private final List<Runnable> pendingTasks = new ArrayList<Runnable>();

    /**
     * The lock object
     */
    private final Object taskLock = new Object();

    /**
     * The width of this view
     */
    public int width = 0;

    /**
     * The height of this view
     */
    public int height = 0;

    /**
     * The radius of ripple
     */
    public int radius = 0;

    /**
     * The center of one circle
     */
    public final Point center = new Point();

    /**
     * The minimum width of ripple stroke
     */
    public float minRippleStrokeWidth = 0;

    /**
     * The maximum width of ripple stroke
     */
    public float maxRippleStrokeWidth = 0;

    /**
     * The fire rate of ripple
     */
    public float fireRate = 0;

    /**
     * The life time of ripple
     */
    public float lifeTime = 0;

    /**
     * The alpha of ripple
     */
    public float alpha = 1.0f;

    /**
     * The radius multiplier of ripple
     */
    public float radiusMultiplier = 1.0f;

    /**
     * Whether this renderer is paused
     */
    private boolean paused = false;

    /**
     * The memory size shown by the renderer
     */
    private long memSize = 0;

    /**
     * Texts for each state are read from attributes with English fallbacks, and they stay null
     * when the view is built without attributes.
     */
    private String scanningText = null;
    public String cleaningText = null;
    public String totalText = null;
    public String trashCleanedText = null;
    public String excellentText = null;

    /**
     * The listener when state is changed
     */
    private StateChangeListener stateChangeListener = null;

    public CleanerView(Context context) {
        this(context, null);
    }

    public CleanerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CleanerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // setState only queues the scanning change, so renderer stays null until the first
        // onPreUpdate runs that task.
        initAttributes(context, attrs);
    }

    /**
     * The size of this view changed
     *
     * @param w width
     * @param h height
     */
    private void updateLayout(int w, int h) {
        width = w;
        height = h;
        // Radius is half of 58% of the height, and the centre sits at mid-width and 47% down: with
        // h = 500 and w = 720 the radius is 145 and the centre is (360, 235).
        radius = (int) (h * 0.58f) >> 1;
        center.x = w >> 1;
        center.y = (int) (h * 0.47f);

        // Ripple and wave are rebuilt on every layout because both depend on radius, centre and
        // size.
        updateRippleAnimator();
        updateWaveRenderer();
        if (renderer != null) {
            renderer.setDimensions(width, height, center.x, center.y,
                    radius);
        }

    }

    /**
     * Reads attributes and enters the scanning state.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        setState(CleanState.STATE_SCANNING);
    }

    /**
     * read attributes from specific resource.
     *
     * @param context context
     * @param attrs   attrs
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Without a context or attrs nothing is read: stroke widths, fire rate and life time keep
        // their 0 defaults and all texts stay null.
        if (context != null && attrs != null) {
            float scale = context.getResources().getDisplayMetrics().density;
            TypedArray a = context.getResources().obtainAttributes(attrs,
                    StyleableRes.cleaner);

            // Stroke widths default to 10 dp converted to pixels by the display density, so at
            // density 3 the default is 30 px.
            minRippleStrokeWidth = a
                    .getDimension(StyleableRes.cleaner_minRippleStrokeWidth, 10 * scale);
            maxRippleStrokeWidth = a
                    .getDimension(StyleableRes.cleaner_maxRippleStrokeWidth, 10 * scale);

            fireRate = a.getFloat(StyleableRes.cleaner_fireRate, 1.0f);
            lifeTime = a.getFloat(StyleableRes.cleaner_lifeTime, 1.0f);
            alpha = a.getFloat(StyleableRes.cleaner_alpha, 1.0f);
            radiusMultiplier = a
                    .getFloat(StyleableRes.cleaner_radiusMultiplier, 1.0f);

            cleaningText = a
                    .getString(StyleableRes.cleaner_cleaningText);

            scanningText = a
                    .getString(StyleableRes.cleaner_scanningText);

            totalText = a
                    .getString(StyleableRes.cleaner_totalText);

            trashCleanedText = a
                    .getString(StyleableRes.cleaner_trashCleanedText);

            excellentText = a
                    .getString(StyleableRes.cleaner_excellentText);

            if (cleaningText == null)
                cleaningText = "Cleaning";
            if (scanningText == null)
                scanningText = "Scanning";
            if (totalText == null)
                totalText = "Total";
            if (trashCleanedText == null)
                trashCleanedText = "All Cleaned";
            if (excellentText == null)
                excellentText = "Excellent";
            // recycle releases the TypedArray and must come after the last read from it.
            a.recycle();
        }
    }

    /**
     * Change the state of renderer to corresponding state.
     *
     * @param state the new state
     */
    private void changeState(CleanState state) {
        if (state == CleanState.STATE_SCANNING) {
            // The scanning renderer shows the same text as both main text and sub text.
            ScanningState scanningState = new ScanningState(this);
            scanningState.setText(scanningText);
            scanningState.setSubText(scanningText);
            renderer = scanningState;
            disableWave();
        } else if (state == CleanState.STATE_SCANNED) {
            renderer = new ScannedState(this);
            renderer.setText(totalText);
            disableWave();
        } else if (state == CleanState.STATE_CLEANING) {
            renderer = new CleaningState(this);
            renderer.setText(cleaningText);
            disableWave();
        } else if (state == CleanState.STATE_CLEANED) {
            // The cleaned state animates from 0 toward 100 and switches the wave on with alpha 0.
            renderer = new CleanedState(this);
            renderer.setText(trashCleanedText);
            renderer.setTargetProgress(100);
            renderer.setProgress(0);
            enableWave();
            setWaveAlpha(0);
        } else if (state == CleanState.STATE_EXCELLENCT) {
            // Excellent continues from the previous renderer's progress instead of restarting from
            // 0.
            int progress = 0;
            if (renderer != null) {
                progress = renderer.getProgress();
            }
            renderer = new ExcellentState(this);
            renderer.setText(excellentText);
            renderer.setTargetProgress(100);
            renderer.setProgress(progress);
            enableWave();
        } else {
            renderer = new IdleState(this);
            renderer.setText(cleaningText);
            disableWave();
        }

        // Each new renderer is a fresh object, so it gets the stored memory size and the current
        // dimensions here; before the first layout these are all 0.
        renderer.setMemSize(memSize);

        renderer.setDimensions(width, height, center.x, center.y, radius);

        // The listener is told only after the new renderer is fully set up.
        if (stateChangeListener != null) {
            stateChangeListener.onStateChanged(state);
        }
    }

    /**
     * Draw the renderer.
     *
     * @param canvas canvas
     */
    private void drawRenderer(Canvas canvas) {
        if (renderer != null) {
            renderer.draw(canvas);
        }
    }

    private void updateRenderer(float deltaTime) {
        if (renderer != null) {
            renderer.update(deltaTime);
        }
    }

    public void updateWave(float deltaTime) {
        if (waveRenderer != null) {
            waveRenderer.update(deltaTime);
        }
    }

    public void drawWave(Canvas canvas) {
        if (waveRenderer != null) {
            waveRenderer.draw(canvas);
        }
    }

    /**
     * The ripple config is rebuilt from the current fields first, so changes to radius, ratio or
     * ripple settings apply to the restarted ripple.
     */
    public void restartRipple() {
        updateRippleAnimator();
        if (rippleAnimator != null) {
            rippleAnimator.start();
        }
    }

    public void updateRipple(float deltaTime) {
        if (rippleAnimator != null) {
            rippleAnimator.update(deltaTime);
        }
    }

    public void stopRipple() {
        if (rippleAnimator != null) {
            rippleAnimator.stop();
        }
    }

    private void updateRippleAnimator() {
        RippleConfig config = new RippleConfig();
        // s rescales stroke widths against the default ratio: it is 1 at 0.6944444 and 0.5 at half
        // that. With radius 145, a minimum stroke of 30 and s = 1, the ripple spans radius 115 to
        // 145 times radiusMultiplier.
        float s = ratio / 0.6944444F;

        config.setCenter(center);
        config.setLifeTime(lifeTime);
        config.setColor(Color.WHITE);
        config.setAlpha(alpha);
        config.setMinAlpha(0);

        config.setMinStrokeWidth(minRippleStrokeWidth * s);
        config.setMaxStrokeWidth(maxRippleStrokeWidth * s);
        config.setMinRadius(radius - minRippleStrokeWidth * s);
        config.setMaxRadius(radius * radiusMultiplier);

        // The animator is created once and reconfigured after that; fireRate is not part of the
        // config built here, so it is assigned on the animator each time.
        if (rippleAnimator == null) {
            rippleAnimator = new RippleAnimator(config);
        } else {
            rippleAnimator.setConfig(config);
        }

        rippleAnimator.fireRate = fireRate;
    }

    private void updateWaveRenderer() {
        if (waveRenderer == null) {
            waveRenderer = new WaveRenderer();
        }

        // Wave height is 90% of the view height, and alpha resets to 0 on each layout.
        waveRenderer.setSize(width, height);
        waveRenderer.setWaveHeight((int) (height * 0.9f));
        waveRenderer.setAlpha(0);
    }

    private void setWaveAlpha(int a) {
        if (waveRenderer != null) {
            waveRenderer.setAlpha(a);
        }
    }

    public void enableWave() {
        waveEnabled = true;
    }

    public void disableWave() {
        waveEnabled = false;
    }

    /**
     * A null state is ignored; otherwise the change takes effect at the next onPreUpdate, not at
     * once.
     */
    public void setState(CleanState state) {
        if (state != null) {
            postTask(new StateChangeTask(this, state));
        }
    }

    /**
     * Progress is queued as well, so it is applied after any state change posted before it.
     */
    public void setProgress(int value) {
        postTask(new ProgressTask(this, value));
    }

    public int getProgress() {
        return renderer != null ? renderer.getProgress() : 0;
    }

    public int getProgressColor() {
        return renderer != null ? renderer.getProgressColor() : Color.WHITE;
    }

    public int getBackgroundColor() {
        return renderer != null ? renderer.getBackgroundColor() : Color.WHITE;
    }

    /**
     * pause and resume only flip a flag that onUpdate and setMemSize read.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * The new ratio takes effect at the next measure pass and ripple rebuild; this setter requests
     * neither.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * Null tasks are dropped; the lock lets other threads post while onPreUpdate drains the list.
     */
    protected void postTask(Runnable task) {
        if (task != null) {
            synchronized (taskLock) {
                pendingTasks.add(task);
            }
        }
    }

    @Override
    protected void onPreUpdate(float deltaTime) {
        // Tasks run in posting order while taskLock is held, so postTask from another thread waits
        // until they finish. A task must not call postTask itself, because adding to the list
        // during this loop breaks the iteration.
        synchronized (taskLock) {
            for (Runnable task : pendingTasks) {
                if (task != null) {
                    task.run();
                }
            }
            pendingTasks.clear();
        }
    }

    @Override
    protected void onUpdate(float deltaTime) {
        // The ripple always advances, the wave only when enabled, and the renderer only while not
        // paused.
        updateRipple(deltaTime);
        if (waveEnabled) {
            updateWave(deltaTime);
        }

        if (!paused) {
            updateRenderer(deltaTime);
        }
    }

    @Override
    protected void onRender(Canvas canvas) {
        // onRender clears the canvas to white and then draws only the renderer; drawWave is public
        // and is not called from here.
        clearCanvas(canvas, Color.WHITE);
        drawRenderer(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Dimensions come from the bounds, so every layout pass recomputes radius and centre.
        updateLayout(right - left, bottom - top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // A width that is not exact falls back to the full screen width, and the height is then
        // forced to width times ratio: 720 × 0.6944444 truncates to 499.
        if (widthMode != MeasureSpec.EXACTLY) {
            width = getResources().getDisplayMetrics().widthPixels;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                (int) (width * ratio), MeasureSpec.EXACTLY));
    }

    public void setMemSize(long memSize) {
        this.memSize = memSize;
        // The size is always stored, so a later state change passes it on; while paused the
        // current renderer is not updated.
        if (renderer != null && !isPaused()) {
            renderer.setMemSize(memSize);
        }
    }

    public void showScanning() {
        // Without a renderer, a PausedState fallback is created; it gets dimensions only at the
        // next layout and a memory size only on a later setMemSize.
        if (renderer == null) {
            renderer = new PausedState(this);
        }

        // This text comes from string resources, not from the scanningText attribute.
        renderer.setText(getContext().getString(StringRes.cleaner_scanning));

        restartRipple();
    }

    public void showCleaning() {
        if (renderer == null) {
            renderer = new PausedState(this);
        }
        renderer.setText(getContext().getString(StringRes.cleaner_cleaning));

        restartRipple();
    }

    public void showPaused() {
        if (renderer == null) {
            renderer = new PausedState(this);
        }

        renderer.setText(getContext().getString(StringRes.download_status_pause));

        // Unlike showScanning and showCleaning, this stops the ripple instead of restarting it.
        stopRipple();
    }

    public void setOnStateChangeListener(StateChangeListener listener) {
        stateChangeListener = listener;
    }

    /**
     * Only the current renderer gets the listener, and the view keeps no copy of it: with no
     * renderer the call does nothing, and a renderer created by a later state change won't get it
     * from here.
     */
    public void setProgressListener(ProgressListener listener) {
        if (renderer != null) {
            renderer.setProgressListener(listener);
        }
    }
}
