package com.taldelor.vshow.util;

import com.taldelor.vshow.entity.BaseUser;
import com.taldelor.vshow.view.CustomAvatarView;

/** Binds a list user's avatar. */
public final class AvatarBinder {
    private AvatarBinder() {
    }

    public static void bind(CustomAvatarView view, BaseUser user) {
        AvatarHelper.loadAvatar(view, user.avatar, user.isAuth, user.isExcellentAuth);
    }
}
