package com.taldelor.vshow.util;

import com.taldelor.vshow.entity.UserDetail;
import com.taldelor.vshow.manager.ImageLoaderManager;
import com.taldelor.vshow.view.CustomAvatarView;

/** Loads a user's avatar with its broadcaster badge. */
public final class AvatarHelper {
    private AvatarHelper() {
    }

    /** Badge: 2 for an excellent broadcaster, 1 for a certified one, else none. */
    public static void loadAvatar(CustomAvatarView view, String avatar, int isAuth, int isExcellentAuth) {
        int type = isExcellentAuth == 1 ? 2 : isAuth == 1 ? 1 : 0;
        view.displayAvatar(avatar, type, ImageLoaderManager.getInstance().getDisplayOptions(), null);
    }

    public static String formatUserInfo(UserDetail detail) {
        return NicknameFormatter.format(detail.nickname, detail.vshowId);
    }
}
