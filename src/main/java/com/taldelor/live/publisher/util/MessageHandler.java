/*
 * Callback interface that takes an android.os.Message to handle.
 */
package com.taldelor.live.publisher.util;

import android.os.Message;

public interface MessageHandler {
	void handleMessage(Message msg);
}
