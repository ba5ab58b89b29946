package core.android.business.data.base;

/**
 * 接口：向数据提供上一个节点的path
 *
 */
public interface Path$PathHolder {
    /**
     * 返回一个非空的path
     *
     * @return
     */
    public String getPath();
}
