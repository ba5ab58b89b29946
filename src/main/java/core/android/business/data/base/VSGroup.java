/*
 * Enumerates four data groups: app, game, music and picture.
 */
package core.android.business.data.base;

/**
 * 数据分组
 */
public enum VSGroup {
    GROUP_APP,
    GROUP_GAME,
    GROUP_MUSIC,
    GROUP_PIC;
}
