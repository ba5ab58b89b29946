package core.android.business.data.base;

/**
 * VSListData 的生成器
 *
 */
public class VSListData$Builder {

    /**
     * 存放 T 的 Class
     */
    protected Class<?> mItemType;

    /**
     * 处理 VSListData 的 handler
     */
    protected VSListData$PostHandler mHandler;

    /**
     * 设置 Item 的Class
     *
     * @param itemType
     * @return
     */
    public VSListData$Builder setItemClass(Class<?> itemType) {
        mItemType = itemType;
        return this;
    }

    /**
     * 设置 VSListData 的处理 Handler
     *
     * @param handler
     * @return
     */
    public VSListData$Builder setPostHandler(VSListData$PostHandler handler) {
        mHandler = handler;
        return this;
    }

    /**
     * 创建 清单数据的实例
     *
     * @return
     */
    public <T extends VSListData<?>> T build() {
        // The unchecked cast succeeds here but fails at the caller with ClassCastException if T is
        // not a VSListData.
        VSListData<?> data = new VSListData<>(this);
        return (T) data;
    }
}
