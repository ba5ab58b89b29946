package core.mvp.viewhelper;

/**
 * A list row that ItemAdapter binds to its item. Rows name their bind and release hooks in
 * several ways (bindData/bind, recycle/clear/reset/release/unbind); each default hands on to the
 * next name, so a row overrides whichever pair it has.
 */
public interface BindableView {

    default void bindData(Object data) {
        bind(data);
    }

    default void bind(Object data) {
        bindData(data);
    }

    void setTags(Object tags);

    default void recycle() {
        clear();
    }

    default void clear() {
        reset();
    }

    default void reset() {
        release();
    }

    default void release() {
        unbind();
    }

    default void unbind() {
    }
}
