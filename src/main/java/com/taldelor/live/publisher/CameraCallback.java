/*
 * Receives camera preview frames, along with changes to preview size, rotation and scale, and a
 * stop notice.
 */
package com.taldelor.live.publisher;

import android.hardware.Camera;

public interface CameraCallback {
	void onPreviewFrame(byte[] data, Camera camera);
	void onPreviewSizeChanged(int width, int height, int rotation);
	void onPreviewScaleChanged(int width, int height, float scaleX, float scaleY);
	void stop();
}
