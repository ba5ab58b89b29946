/*
 * Builds a pooled android.os.Message carrying the given what code and the DownloadItem as obj.
 */
package core.feature.download.manager;

import android.os.Message;

import core.feature.download.item.DownloadItem;

public class MessageFactory {

	public static Message obtain(int what, DownloadItem obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		return msg;
	}
}
