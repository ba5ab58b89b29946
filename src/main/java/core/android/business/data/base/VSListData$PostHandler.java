package core.android.business.data.base;

/**
 * 处理创建的 VSListData 实例的 handler
 *
 */
public interface VSListData$PostHandler {
    /**
     * 对 VSListData 的实例进行处理。
     *
     * @param data
     */
    void onPostHandle(VSListData<?> data);
}
