/*
 * Gives the circle button the same tag-matched download listener as the progress button, with a
 * flag so the listener is added at most once per attach and detach cycle. Matching events update
 * the bound item's state and re-render through updateState. Any exception in the callback is
 * swallowed without logging.
 */
package core.view.downloadbtn;

import android.content.Context;
import android.util.AttributeSet;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.download.DownloadManager2;
import core.feature.download.support.DownloadProgressListener;

public class SearchCircleDownloadBtn extends CircleDownloadBtn {

	/**
	 * True while the listener is added to the download manager.
	 */
	private boolean registered = false;

	public SearchCircleDownloadBtn(Context context) {
		super(context);
	}

	public SearchCircleDownloadBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Guards against adding the listener twice if attach runs again before a detach.
		if (!registered) {
			DownloadManager2.getInstance().addListener(listener);
			registered = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		DownloadManager2.getInstance().removeListener(listener);
		registered = false;
	}

	private final DownloadProgressListener listener = new DownloadProgressListener() {
		@Override
		public void onProgress(String appId, int state) {
			try {
				// A missing tag, a tag of the wrong type or a null appId throws, and the empty
				// catch drops that event silently.
				VSCommonItem tag = ((VSCommonItem) SearchCircleDownloadBtn.this.getTag(R.id.tag_info));
				if (appId.equals(tag.objid)) {
					tag.downloadState = state;
					// Decodes the packed state and dispatches to CircleDownloadBtn's show methods.
					updateState(state);
				}
			} catch (Exception e) {
			}
		}
	};

}
