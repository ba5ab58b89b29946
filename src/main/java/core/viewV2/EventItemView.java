/*
 * Renders one event entry with picture, title, description and an optional countdown. On tap it
 * records a stats event and dispatches to the screen chosen by the item's jump_css. Picture sizing
 * and some visibility depend on whether the hosting Context's class has the same simple name as
 * EventEvaluateDetailActivity. The item's css value (1018, 1019 or 1021) selects which children
 * are shown and which stats event is sent.
 */
package core.viewV2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.stats.EventReporter;
import core.mvp.view.business.activity.AdvertisingActivity;
import core.mvp.view.business.activity.EventEvaluateDetailActivity;
import core.mvp.viewhelper.ActivityDispatcher;
import core.mvp.viewhelper.BindableView;
import core.util.TimeFormatter;

public class EventItemView extends FrameLayout implements BindableView {

    private TextView titleText;
    private TextView descriptionText;
    private ImageView pictureView;
    private ImageView playButton;
    private TextView countdownText;
    private TextView typeText;
    private LinearLayout timeLayout;
    private FrameLayout eventLayout;

    public EventItemView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Only wraps the constructor. Click handling is installed later in bindData.
     */
    public static EventItemView create(Context context, View.OnClickListener listener) {
        EventItemView view = new EventItemView(context);
        return view;
    }

    private void initViews(Context context) {
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int padding = context.getResources().getDimensionPixelSize(R.dimen.margin_10dp);
        int padding5 = context.getResources().getDimensionPixelSize(R.dimen.margin_5dp);
        int imgHei = context.getResources().getDimensionPixelSize(R.dimen.banner_height);

        LayoutInflater.from(context).inflate(R.layout.event_common_item_layout, this);

        playButton = (ImageView) findViewById(R.id.btn_play);
        pictureView = (ImageView) findViewById(R.id.common_picture);
        countdownText = (TextView) findViewById(R.id.advertising_txt_time);
        titleText = (TextView) findViewById(R.id.title);
        descriptionText = (TextView) findViewById(R.id.description);
        eventLayout = (FrameLayout) findViewById(R.id.event_layout);
        typeText = (TextView) findViewById(R.id.txt_type);
        timeLayout = (LinearLayout) findViewById(R.id.time_layout);

        WindowManager windowManager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels, used below to scale the picture height on the detail screen.
        int screenWidth = windowManager.getDefaultDisplay().getWidth();

        // Copies the picture view's inflated margins into new FrameLayout params and forces the
        // width to MATCH_PARENT. The height and margins are then set per branch below.
        MarginLayoutParams mlp = new MarginLayoutParams(pictureView.getLayoutParams());
        LayoutParams layoutParams = new LayoutParams(mlp);
        layoutParams.width = LayoutParams.MATCH_PARENT;
        pictureView.setLayoutParams(layoutParams);

        // The hosting activity is matched by simple class name, so any Context class with that
        // simple name takes this branch.
        if (context.getClass().getSimpleName().equals(EventEvaluateDetailActivity.class.getSimpleName())) {
            // The picture height follows the screen width here. For example, 1080 px × 0.5028
            // gives 543 px. The other branch uses the fixed banner_height dimension.
            layoutParams.height = (int) (screenWidth * 0.5028f);
            layoutParams.setMargins(0, 0, 0, padding);
            setPadding(0, 0, 0, padding5);
        } else {
            setPadding(padding, padding5, padding, padding5);
            layoutParams.height = imgHei;
            layoutParams.setMargins(padding, padding, padding, 0);
        }
    }

    @Override
    public void bindData(Object obj) {
        final VSCommonItem item = (VSCommonItem) obj;
        if (item != null) {
            // An expire_time of 0 hides the countdown. Any other value is formatted and inserted
            // into the countdown string.
            if (item.expire_time != 0) {
                String time = TimeFormatter.format(item.expire_time);
                countdownText.setVisibility(View.VISIBLE);
                countdownText.setText(String.format(getContext().getResources().getString(R.string.countdown), time));
            } else
                countdownText.setVisibility(View.GONE);

            // An empty title, picture or description leaves whatever the view showed before
            // untouched.
            if (!TextUtils.isEmpty(item.title))
                titleText.setText(item.title);

            if (!TextUtils.isEmpty(item.picture)) {
                Context ctx = getContext();
                Glide.with(ctx).load(item.picture).into(pictureView);
            }

            if (!TextUtils.isEmpty(item.description))
                descriptionText.setText(getContext().getString(R.string.event_description, item.description));

            // A css value other than 1018, 1021 or 1019 changes no visibility, so earlier states
            // remain.
            if (item.css == 1018) {
                playButton.setVisibility(View.VISIBLE);
                descriptionText.setVisibility(View.GONE);
                timeLayout.setVisibility(View.VISIBLE);
                typeText.setVisibility(View.VISIBLE);
            } else if (item.css == 1021) {
                playButton.setVisibility(View.GONE);
                descriptionText.setVisibility(View.GONE);

                // For css 1021, the evaluate-detail screen shows only the picture. Elsewhere the
                // title, time and type are shown.
                if (getContext().getClass().getSimpleName().equals(EventEvaluateDetailActivity.class.getSimpleName())) {
                    titleText.setVisibility(View.GONE);
                    timeLayout.setVisibility(View.GONE);
                    typeText.setVisibility(View.GONE);
                } else {
                    titleText.setVisibility(View.VISIBLE);
                    timeLayout.setVisibility(View.VISIBLE);
                    typeText.setVisibility(View.VISIBLE);
                }
            } else if (item.css == 1019) {
                playButton.setVisibility(View.VISIBLE);
                descriptionText.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.GONE);
                typeText.setVisibility(View.GONE);
            }


            // The listener captures this bind's item, so each bindData call replaces the previous
            // listener.
            eventLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.css == 1018) {
                        EventReporter.sendEvent(view.getContext(), "EVTD01", null);
                    } else if (item.css == 1021) {
                        // For css 1021, a stats event is sent only inside an activity whose simple
                        // name matches AdvertisingActivity and only when jump_css is 507 or 505.
                        if (view.getContext().getClass().getSimpleName().equals(AdvertisingActivity.class.getSimpleName())) {
                            if (item.jump_css == 507) {
                                EventReporter.sendEvent(view.getContext(), "EPTD01", null);
                            } else if (item.jump_css == 505) {
                                EventReporter.sendEvent(view.getContext(), "ECTD01", null);
                            }
                        }
                    } else if (item.css == 1019) {
                        EventReporter.sendEvent(view.getContext(), "EVTD02", null);
                    }

                    // Dispatch runs for every css value, whether or not a stats event was sent.
                    ActivityDispatcher.dispatchAction(item.jump_css, view.getContext(), item, null);
                }
            });
        }
    }

    @Override
    public void clear() {
        // Clears the item stored under tag_info by setTags.
        setTag(R.id.tag_info, null);
    }

    @Override
    public void setTags(Object o) {
        VSCommonItem item = (VSCommonItem) o;
        setTag(R.id.tag_info, item);
    }
}
