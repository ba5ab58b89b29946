/*
 * Hosts a full-size TextureView, hands its SurfaceTexture to a LivePlayer as a Surface, and scales
 * the texture with a Matrix so the video fits the view according to a display mode. The player is
 * set through setLivePlayer and held weakly. Whenever a player is set or a texture becomes
 * available, attachSurface passes a new Surface to the player, provided both exist. The texture
 * listener records view size changes and keeps the first texture it receives. When the TextureView
 * destroys its surface, that kept texture is not released and is handed back once the window
 * becomes visible again. The video size, view size and mode all feed updateTransform.
 */
package com.taldelor.live.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.taldelor.live.core.utils.Logger;

import java.lang.ref.WeakReference;

/**
 * A view that renders the video of a live player
 */

public class GLPlayerSurfaceView extends RelativeLayout {
    private TextureView textureView;
    private SurfaceTexture surfaceTexture;
    private SurfaceListener surfaceListener = new SurfaceListener();

    /**
     * Held weakly, so this view alone does not keep the player reachable; it is null when no
     * player is set.
     */
    private WeakReference<LivePlayer> livePlayerRef = null;
    private int displayMode;
    private int videoWidth, videoHeight;
    private int viewWidth, viewHeight;
    private boolean needsSurface;
    /**
     * Set by the listener when the TextureView destroys its texture. onWindowVisibilityChanged
     * checks it to decide whether to restore the kept texture.
     */
    private boolean hasDestroyedSurface;

    public GLPlayerSurfaceView(Context context) {
        super(context);
        initView();
    }

    public GLPlayerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GLPlayerSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GLPlayerSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // This runs before textureView is created. It only works because every size is still zero,
        // so updateTransform returns before touching the view.
        setDisplayMode(2);
        textureView = new TextureView(getContext());
        textureView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textureView.setSurfaceTextureListener(surfaceListener);
        addView(textureView);
    }

    // Reattaches the surface when the window becomes visible again.
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Only the VISIBLE transition is handled; becoming hidden changes nothing here.
        if (visibility == View.VISIBLE) {
            // A live texture replaces the kept one and is attached straight away.
            if (textureView.isAvailable()) {
                surfaceTexture = textureView.getSurfaceTexture();
                attachSurface();
            } else if ((surfaceTexture != null && hasDestroyedSurface)) {
                // The TextureView dropped its surface; give it back the kept texture.
                textureView.setSurfaceTexture(surfaceTexture);
            } else {
                needsSurface = true;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the player's rendering stops; the player reference and kept texture stay for a
        // later reattach.
        stopRender();
    }

    /**
     * Sets the video display mode.
     *
     * @param displayMode 0, 2 or 3; any other value leaves the video unscaled.
     */
    public void setDisplayMode(int displayMode) {
        Logger.log("GLPlayerSurfaceView", "setDisplayMode " + displayMode);
        this.displayMode = displayMode;
        updateTransform();
    }

    /**
     * Gets the video display mode.
     *
     * @return The display mode.
     */
    public int getDisplayMode() {
        return displayMode;
    }

    protected void setLivePlayer(LivePlayer livePlayer) {
        // Passing the same player again does nothing. A different player, or null, first stops
        // rendering on the old player.
        if (livePlayerRef == null || livePlayerRef.get() != livePlayer) {
            stopRender();
            if (livePlayer != null) {
                livePlayerRef = new WeakReference<>(livePlayer);
                // If no texture exists yet, the attach happens later in onSurfaceTextureAvailable.
                attachSurface();
            } else {
                livePlayerRef = null;
            }
        }
    }

    protected void setVideoSize(int width, int height) {
        Logger.log("GLPlayerSurfaceView", "setVideoSize " + width + " " + height);
        videoWidth = width;
        videoHeight = height;
        updateTransform();
    }

    private void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        updateTransform();
    }

    private void updateTransform() {
        // Until every one of the four sizes is nonzero, the existing transform is left as it is.
        if (viewWidth == 0 || viewHeight == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        float scaleX = 1.0f, scaleY = 1.0f;
        // ratio is the view aspect divided by the video aspect. For a 1080x1920 view and 1280x720
        // video it is 777600/2457600, about 0.316.
        float ratio = (float) (viewWidth * videoHeight) / (viewHeight * videoWidth);
        switch (displayMode) {
            // Mode 2 crops to fill, working from the TextureView's default stretch to the view.
            // With ratio 0.316, scaleX becomes about 3.16, so the width grows to about 3413 px
            // against a 1920 px height, restoring 16:9 with the sides cut off.
            case 2:
                if (ratio > 1) {
                    scaleY = ratio;
                } else if (ratio < 1) {
                    scaleX = 1 / ratio;
                }
                break;
            // Mode 0 fits inside the view. With ratio 0.316, scaleY becomes 0.316, so the height
            // shrinks to about 607 px against a 1080 px width, showing the whole 16:9 frame with
            // bars.
            case 0:
                if (ratio > 1) {
                    scaleX = 1 / ratio;
                } else if (ratio < 1) {
                    scaleY = ratio;
                }
                break;
            // Mode 3 draws the video at its own pixel size. For the same example, scaleX is
            // 1280/1080 and scaleY is 720/1920.
            case 3:
                scaleX = (float) videoWidth / viewWidth;
                scaleY = (float) videoHeight / viewHeight;
                break;
        }
        Logger.log("GLPlayerSurfaceView", "updateTextureViewSize: scaleX " + scaleX + " scaleY " + scaleY);
        Matrix matrix = new Matrix();
        // The pivot is the view centre (integer halves), so scaling keeps the picture centred.
        matrix.setScale(scaleX, scaleY, viewWidth / 2, viewHeight / 2);
        textureView.setTransform(matrix);
    }

    private void stopRender() {
        if (livePlayerRef != null) {
            LivePlayer player = livePlayerRef.get();
            if (livePlayerRef != null && player != null) {
                player.stopRender();
            }
        }
    }

    /**
     * Both a player and a texture are required. Each call wraps the texture in a new Surface.
     */
    private void attachSurface() {
        if (livePlayerRef != null && surfaceTexture != null) {
            LivePlayer player = livePlayerRef.get();
            if (player != null) {
                player.attachSurface(new Surface(surfaceTexture));
            }
            needsSurface = false;
        }
    }

    final class SurfaceListener implements TextureView.SurfaceTextureListener {
        private GLPlayerSurfaceView view = GLPlayerSurfaceView.this;

        @Override
        public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Logger.log("GLPlayerSurfaceView", "onSurfaceTextureAvailable " + width + " " + height);
            view.setViewSize(width, height);
            // Only the first texture is recorded. Once one is kept, later callbacks reattach the
            // kept texture rather than the argument.
            if (view.surfaceTexture == null) {
                view.surfaceTexture = surface;
            }
            view.attachSurface();
        }

        @Override
        public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            Logger.log("GLPlayerSurfaceView", "onSurfaceTextureSizeChanged " + width + " " + height);
            view.setViewSize(width, height);
        }

        @Override
        public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            Logger.log("GLPlayerSurfaceView", "onSurfaceTextureDestroyed");
            // Returning false tells the TextureView not to release the texture; it returns true
            // only when none was kept.
            view.hasDestroyedSurface = true;
            // A kept texture is not released so it can be restored later.
            return view.surfaceTexture == null;
        }

        @Override
        public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    }
}
