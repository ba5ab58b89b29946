/*
 * Shows a topic card (picture, title, description and date) from a VSCommonItem, and wires a
 * collect icon that dispatches an action for the tagged item. create sets the card's click
 * listener, and setTags must be called for the tag and collect button to work.
 */
package core.viewV2;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.ActivityDispatcher;
import core.mvp.viewhelper.BindableView;
import core.view.VSImageView;

public class TopicCommonView extends FrameLayout implements BindableView {
    public TextView titleView;
    public TextView infoView;
    public TextView dateView;
    public VSImageView pictureView;
    public ImageView collectView;

    public TopicCommonView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_topic_common, this);
        pictureView = (VSImageView) findViewById(R.id.topicVSImageView);
        // A fixed width-to-height ratio is set on the picture, so its height follows its width.
        pictureView.setRatio(2.571355f);
        titleView = (TextView) findViewById(R.id.topicTitleTextView);
        infoView = (TextView) findViewById(R.id.topicInfoTextView);
        dateView = (TextView) findViewById(R.id.topicDateTextView);
        collectView= (ImageView) findViewById(R.id.collect);
        collectView.setColorFilter(getResources().getColor(R.color.theme));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Cards fill the width, wrap their content and keep a bottom margin between cards.
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_10dp);
        setLayoutParams(layoutParams);
    }

    public static TopicCommonView create(Context context, OnClickListener onClickListener, final ViewGroup vg) {
        TopicCommonView view = new TopicCommonView(context);
        view.setOnClickListener(onClickListener);
        return view;
    }

    @Override
    public void bindData(Object data) {
        VSCommonItem item = (VSCommonItem) data;
        titleView.setText(item.title);
        pictureView.setImageUrl(item.picture);
        infoView.setText(item.description);
        dateView.setText(item.create_time);
    }

    @Override
    public void clear() {

    }

    @Override
    public void setTags(final Object tag) {
        setTag(R.id.tag_info,tag);

        // The listener captures this call's tag, so each setTags call replaces it and the collect
        // icon always acts on the latest item.
        collectView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int action = 301;
                ActivityDispatcher.dispatchAction(action, v.getContext(), (VSCommonItem) tag, null);
            }
        });
    }
}
