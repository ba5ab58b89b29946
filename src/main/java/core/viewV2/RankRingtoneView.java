/*
 * A ranked ringtone row that shows a title, an info line and a download button, and uses its icon
 * as a play-state indicator. The constructor wires row clicks to an ItemAdapter.ItemListener, and
 * create adds a separate listener for the download button. bind fills the text and, for items that
 * are PlaybackSource, chooses a loading frame animation, a spinning play icon or a still one.
 * unbind and every media-state update stop any running animation first.
 */
package core.viewV2;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.audio.AudioPlayer.PlaybackSource;
import core.mvp.base.ItemAdapter;
import core.mvp.viewhelper.BindableView;
import core.view.downloadbtn.CircleDownloadBtn;

public class RankRingtoneView extends FrameLayout implements BindableView {
    public TextView title;
    public ImageView icon;
    public TextView info;
    public CircleDownloadBtn downloadBtn;
    private final String simpleName = getClass().getSimpleName();

    /**
     * One linear interpolator is shared by every rotation this row starts, so each spin runs at a
     * constant speed.
     */
    private LinearInterpolator interpolator = new LinearInterpolator();


    public RankRingtoneView(Context context, ItemAdapter.ItemListener listener) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_rank_ringtone, this);
        title = (TextView) findViewById(R.id.titleTextView);
        icon = (ImageView) findViewById(R.id.iconVSImageView);
        info = (TextView) findViewById(R.id.infoTextView);
        downloadBtn = (CircleDownloadBtn) findViewById(R.id.download_item_id);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row's own tag_info is read here, while setTags tags only the download
                // button. A missing tag or one of the wrong type throws inside the try, and the
                // click is dropped.
                try {
                    VSCommonItem item = (VSCommonItem) v.getTag(R.id.tag_info);
                    if (listener != null) {
                        listener.onItemClick(v, item.adapter_position, item.adapter_sub_position);
                    }
                } catch (Exception noPos) {
                }
            }
        });
    }

    public static RankRingtoneView create(Context context, OnClickListener listener, ItemAdapter.ItemListener itemListener) {
        RankRingtoneView view = new RankRingtoneView(context, itemListener);
        view.downloadBtn.setOnClickListener(listener);
        return view;
    }

    @Override
    public void bind(Object item) {
        VSCommonItem commonItem = (VSCommonItem) item;
        title.setText(commonItem.title);
        info.setText(commonItem.extra_value + " | " + commonItem.size);

        // Playback state is only applied to items that implement PlaybackSource; other items keep
        // whatever icon and animation the row last had.
        if (item instanceof PlaybackSource) {
            setupMediaState((PlaybackSource) item);
        }

        downloadBtn.updateState(commonItem.downloadState);

    }

    private void setupMediaState(PlaybackSource item) {
        int mediaState = item.getState();
        // Stopping first keeps a recycled row from carrying the previous item's spin or frame
        // animation into the new state.
        stopAnimation();
        // 1: loading, 2: playing
        if (mediaState == 1) {
            icon.setImageResource(R.anim.ringtone_load_anim);
            // Setting this animation resource makes the ImageView hold an AnimationDrawable, which
            // has to be started by hand.
            AnimationDrawable loadingAnim = (AnimationDrawable) icon.getDrawable();
            loadingAnim.start();
        } else if (mediaState == 2) {
            icon.setImageResource(R.drawable.ringtone_play);
            // In the playing state the icon spins one full turn every 2000 ms.
            startRotation(icon, 2000L);
        } else {
            // Any state other than 1 or 2 shows the still play icon with no animation.
            icon.setImageResource(R.drawable.ringtone_play);
        }

    }

    private void startRotation(ImageView view, long duration) {
        if (view != null) {
            // Pivots of 0.5 relative to self rotate the icon about its own centre, and the
            // rotation repeats until stopAnimation cancels it.
            RotateAnimation anim = new RotateAnimation(0.0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setInterpolator(interpolator);
            anim.setDuration(duration);
            anim.setRepeatCount(Animation.INFINITE);
            view.startAnimation(anim);
        }
    }

    @Override
    public void unbind() {
        stopAnimation();
    }

    /**
     * Clears both kinds of animation this row can start: the view rotation and the frame animation
     * held as the drawable.
     */
    private void stopAnimation() {
        Animation anim = icon.getAnimation();
        if (anim != null) {
            anim.cancel();
        }

        Drawable curTransDraw = icon.getDrawable();
        if (curTransDraw != null && curTransDraw instanceof AnimationDrawable) {
            ((AnimationDrawable) curTransDraw).stop();
        }
    }

    @Override
    public void setTags(Object tag) {
        // Only the download button gets the tag, so the click listener set on it in create can
        // find the item.
        downloadBtn.setTag(R.id.tag_info, tag);
    }
}
