/*
 * Single-method interface for screens that can reload their content on request.
 */
package core.mvp.base;

/**
 * 可刷新界面接口
 */

public interface Refreshable {
    void refresh();
}
