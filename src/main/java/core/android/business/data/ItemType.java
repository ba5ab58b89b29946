package core.android.business.data;

/**
 * 物品类型常量，只有这几个类型。
 *
 */
public class ItemType {

    /**
     * app(游戏)
     */
    public static final int TYPE_APP = 0;

    /**
     * 壁纸
     */
    public static final int TYPE_WALLPAPER = 1;
    /**
     * 铃声
     */
    public static final int TYPE_RINGTONE = 2;
    /**
     * 浏览器
     */
    public static final int TYPE_BROWSER = 3;
    /**
     * 无效
     */
    private static final int TYPE_NONE = -1;
}
