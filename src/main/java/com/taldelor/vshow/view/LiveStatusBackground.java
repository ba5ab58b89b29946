/*
 * A rounded-rectangle drawable filled with a four-color diagonal gradient that slides sideways for
 * as long as it is animating. Each resize makes the shader factory build a new gradient and post a
 * start of the animation. A TimeAnimator then shifts the gradient's local matrix on every frame.
 * Visibility changes restart or stop that animator, and the animator, shader, width and matrix
 * fields are shared among these steps.
 */
package com.taldelor.vshow.view;

import android.animation.TimeAnimator;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;

import com.taldelor.vshow.LiveSDK;

public class LiveStatusBackground extends PaintDrawable {
    /**
     * The colors are spread evenly along the gradient because the positions array stays null.
     */
    private static final int[] GRADIENT_COLORS = new int[]{
        0xFF00AEF8,
        0xFF6D4DFF,
        0xFFFABA1C,
        0xFFF40099
    };
    private TimeAnimator animator;
    private Shader shader;
    private int width;
    /**
     * Created once and never reset, so each frame's translation adds to the previous total.
     */
    private Matrix matrix;
    private int[] colors;
    private float[] positions;

    public LiveStatusBackground() {
        super();
        initialize();
    }

    private void initialize() {
        matrix = new Matrix();
        colors = GRADIENT_COLORS;
        positions = null;
        setShape(new RectShape());
        setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                LiveStatusBackground.this.width = width;
                // Runs from bottom-left to top-right; MIRROR tiling repeats reversed copies past
                // both ends, so no edge appears however far the matrix is shifted.
                shader = new LinearGradient(0, height, width, 0, colors, positions, Shader.TileMode.MIRROR);
                // The Handler binds to the calling thread's Looper, and posting defers the start
                // until the resize has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        startAnimation();
                    }
                });
                return shader;
            }
        });

        float scale = LiveSDK.getInstance().getResources().getDisplayMetrics().scaledDensity;
        // A 20 sp-style radius: with a scaledDensity of 2 the corners get 40 px.
        setCornerRadius(scale * 20f);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // changed is true only when the visibility actually flipped; a restart request restarts
        // the animation even when nothing flipped.
        boolean changed = super.setVisible(visible, restart);
        if (visible) {
            if (restart) {
                stopAnimation();
                startAnimation();
            }
            if (changed) {
                startAnimation();
            }
        } else {
            if (changed) {
                stopAnimation();
            }
        }
        return changed;
    }

    private void shiftGradient() {
        // Moves one percent of the width per frame, for example 3 px when the width is 300, so
        // speed follows the frame rate rather than the elapsed time.
        matrix.postTranslate(.01f * width, 0);
        shader.setLocalMatrix(matrix);

        invalidateSelf();
    }

    private void startAnimation() {
        // Ending any current animator first keeps at most one running.
        stopAnimation();

        animator = new TimeAnimator();
        animator.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                shiftGradient();
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.end();
            animator = null;
        }
    }
}
