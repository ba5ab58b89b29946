/*
 * Shows one wallpaper or ringtone entry as a square image with a name, inflated from a layout into
 * this frame. create attaches the click listener, and setTags stores the bound item under tag_info
 * for that listener to read.
 */
package core.viewV2;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.BindableView;
import core.view.VSImageView;

public class WallpaperRingtoneView extends FrameLayout implements BindableView{

    public TextView title;
    public VSImageView image;

    public WallpaperRingtoneView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_category_wallpaper_ringtone, this);

        title = (TextView) findViewById(R.id.wallpaer_ringtone_name);
        image = (VSImageView)findViewById(R.id.wallpaer_ringtone_image);

        // A ratio of 1 keeps the image square.
        image.setRatio(1f);
    }

    public static WallpaperRingtoneView create(Context context, OnClickListener itemClickListener){
        WallpaperRingtoneView view = new WallpaperRingtoneView(context);
        view.setOnClickListener(itemClickListener);
        return view;
    }

    @Override
    public void bindData(Object obj) {
        // Casts without a check, so callers must pass a VSCommonItem; the image comes from its
        // picture field.
        VSCommonItem item = (VSCommonItem)obj;

        title.setText(item.title);
        image.setImageUrl(item.picture);

    }

    @Override
    public void reset() {

    }

    @Override
    public void setTags(Object obj) {
        // The tag goes on this view itself, the one that create attaches the click listener to.
        setTag(R.id.tag_info, obj);
    }
}
