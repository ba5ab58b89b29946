package core.mvp;

/**
 * M层
 */

public interface Model<PresenterModelOps> {
    /**
     * 设置presenter对象
     */
    void attachPresenter(PresenterModelOps presenter);

    /**
     * 销毁model
     */
    void destroy();
}
