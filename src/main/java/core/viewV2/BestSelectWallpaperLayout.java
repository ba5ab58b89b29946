/*
 * Stacks a section title above a horizontal wallpaper strip and sends one click listener to the
 * title's more control and to the strip.
 */
package core.viewV2;

import android.content.Context;
import android.view.View;

import hugo.weaving.DebugLog;

public class BestSelectWallpaperLayout extends StackViewGroup {
    private BestSelectAppsTitle titleView;
    private WallpaperScrollView wallpaperView;

    @DebugLog
    public BestSelectWallpaperLayout(Context context, View.OnClickListener onClickListener) {
        // Depends on createChildren having assigned both fields before super returns. Adding
        // initializers to them would null them again after super().
        super(context);
        titleView.more.setOnClickListener(onClickListener);
        wallpaperView.setOnClickListener(onClickListener);
    }

    @DebugLog
    public static BestSelectWallpaperLayout create(Context context, View.OnClickListener onClickListener) {
        return new BestSelectWallpaperLayout(context, onClickListener);
    }


    @Override
    protected View[] createChildren(Context context) {
        titleView = new BestSelectAppsTitle(context);
        wallpaperView = new WallpaperScrollView(context);

        return new View[]{
                titleView,
                wallpaperView,
        };
    }

}
