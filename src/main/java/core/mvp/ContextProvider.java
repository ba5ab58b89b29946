package core.mvp;

import android.content.Context;

/**
 * 通过此ContextProvider获取Context
 */
public interface ContextProvider {
    /**
     * @return ApplicationContext
     */
    Context getApplicationContext();

    /**
     * @return 当前的ActivityContext
     */
    Context getActivityContext();
}
