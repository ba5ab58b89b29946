/*
 * Minimal publisher control: start it, set a zoom value, read an integer state.
 */
package com.taldelor.live.publisher;

public interface PublisherControl {
	void start();
	void setZoom(float v);
	int getState();
}
