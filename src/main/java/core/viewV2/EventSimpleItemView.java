/*
 * Shows a simple event row: a formatted description and a picture loaded with Glide. Clicks go to
 * the listener passed to create, which is attached to the whole view.
 */
package core.viewV2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.BindableView;

public class EventSimpleItemView extends FrameLayout implements BindableView {
    private TextView descriptionText;
    private ImageView pictureView;

    public EventSimpleItemView(Context context, View.OnClickListener listener) {
        super(context);
        initView(context, listener);
    }

    private void initView(Context context, View.OnClickListener listener) {
        // Full width with wrap-content height, so the row is as tall as the inflated layout.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LayoutInflater.from(context).inflate(R.layout.event_item_layout, this);
        descriptionText = (TextView) findViewById(R.id.event_description);
        pictureView = (ImageView) findViewById(R.id.event_image);
    }

    public static EventSimpleItemView create(Context context, View.OnClickListener listener) {
        EventSimpleItemView view = new EventSimpleItemView(context, listener);
        // The listener is attached to the whole row here, so a click anywhere on it reaches the
        // listener.
        view.setOnClickListener(listener);
        return view;
    }

    @Override
    public void bindData(Object obj) {
        VSCommonItem item = (VSCommonItem) obj;
        if (item != null) {

            // An empty description or picture keeps the previous content. A null item changes
            // nothing.
            if (!TextUtils.isEmpty(item.description))
                descriptionText.setText(getContext().getString(R.string.event_description, item.description));

            if (!TextUtils.isEmpty(item.picture)) {
                Context ctx = getContext();
                Glide.with(ctx).load(item.picture).into(pictureView);
            }
        }
    }

    @Override
    public void clear() {
        // Removes the item stored by setTags under tag_info.
        setTag(R.id.tag_info, null);
    }

    @Override
    public void setTags(Object o) {
        VSCommonItem item = (VSCommonItem) o;
        setTag(R.id.tag_info, item);
    }
}
