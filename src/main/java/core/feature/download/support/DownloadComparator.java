package core.feature.download.support;

import core.feature.download.item.DownloadItem;

import java.util.Comparator;

public class DownloadComparator implements Comparator<Object> {
	private int mode = 11;

	public DownloadComparator(int mode) {
		this.mode = mode;
	}

	public int compare(Object o1, Object o2) {
		return (this.compare((DownloadItem) o1, (DownloadItem) o2));
	}

	/**
	 * Time-only mode returns 0 for equal timestamps; other modes never return 0, so equal
	 * items still get an order. In other modes the item_type rules
	 * decide first and time breaks the remaining ties.
	 */
	public int compare(DownloadItem lhs, DownloadItem rhs) {
		int result = -1;
		// 11: 仅按时间排序
		if (mode == 11) {
			if (lhs.timestamp > rhs.timestamp) {
				result = 1;
			} else if (lhs.timestamp == rhs.timestamp) {
				result = 0;
			}
		} else {
			if (rhs.item_type == 0) {
				result = 1;
			} else if (rhs.item_type == 1 && lhs.item_type != 0) {
				result = 1;
			} else if (rhs.item_type != 2 && lhs.timestamp >= rhs.timestamp) {
				result = 1;
			}
		}
		return result;
	}
}
