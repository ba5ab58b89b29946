package core.mvp;

import android.content.Context;

/**
 * P层
 */

public interface Presenter<ViewProvidedOps> {

    /**
     * 创建时调用
     */
    void onCreate(Context context);

    /**
     * 恢复时调用
     */
    void onResume();

    /**
     * 设置presenter持有的view对象
     */
    void attachView(ViewProvidedOps view);

    /**
     * 释放V层
     */
    void detachView();

}
