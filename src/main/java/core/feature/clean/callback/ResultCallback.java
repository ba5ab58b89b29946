package core.feature.clean.callback;

/**
 * Callbacks for a task that delivers result data and counts as well as progress.
 */
public interface ResultCallback {
	/**
	 * called before task start
	 */
	void onStart();

	/**
	 * Variable-length payload; receivers must know the expected order and types.
	 */
	void onData(Object... data);

	/**
	 * called while package cleaned
	 */
	void onPackageCleaned(String packageName);

	/**
	 * called while progress updated
	 */
	void onProgress(int progress);
	
	/**
	 * called while per item cleaned
	 */
	void onItemCleaned(int count, long cleanedSize, long totalSize);

	/**
	 * Several counts in one call, in an order fixed by the caller.
	 */
	void onCounts(int... count);

}
