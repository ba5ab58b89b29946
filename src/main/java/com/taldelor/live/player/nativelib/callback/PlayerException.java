/*
 * A Throwable that puts a native player error code in its message, for example "TaldelorLivePlayer
 * error -3".
 */
package com.taldelor.live.player.nativelib.callback;

public final class PlayerException extends Throwable {
	public PlayerException(int err) {
		super(String.format("TaldelorLivePlayer error %d", err));
	}
}
