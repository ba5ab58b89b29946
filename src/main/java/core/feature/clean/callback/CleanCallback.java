package core.feature.clean.callback;

/**
 * Callbacks for a clean task, from onStart to one of onFinish, onCancel or onError.
 */
public interface CleanCallback {
	/**
	 * called before task start
	 */
	void onStart();

	/**
	 * called while package cleaned
	 */
	void onPackageCleaned(String packageName);
	
	/**
	 * called while progress updated
	 */
	void onProgress(int progress);
	
	/**
	 * Reports a current value together with its maximum.
	 */
	void onRange(int percent, int maximum);
	
	/**
	 * called while per item cleaned
	 */
	void onItemCleaned(int count, long cleanedSize, long totalSize);
	
	void onFinish();
	
	void onCancel();
	
	/**
	 * 出现异常
	 */
	void onError();
}
