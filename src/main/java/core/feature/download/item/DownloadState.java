/*
 * For example, encode(0.5f, 3) gives 50<<4|3 = 803, getState(803) is 3, getStep(803) is 50, and
 * withState(803, 5) keeps the upper bits, giving 805.
 */
package core.feature.download.item;

import core.global.Logger;

// 低4位为状态，其余位为进度
public class DownloadState {

	public static int getState(int progress) {
		return progress & 15;
	}

	public static int getStep(int progress) {
		return progress >> 4;
	}


	public static int encode(float progress, int state) {
		return (int) (progress * 100) << 4 | state;
	}

	public static int withState(int progress, int state) {
		Logger.log("DownloadState", "Old Value:->" + progress + "| Old State:->" + state);
		return progress >> 4 << 4 | state;
	}

}
