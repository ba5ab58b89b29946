/*
 * Shows an app's HTML description in a text area that switches between a four-line, ellipsized
 * preview and a taller view each time its layout is tapped. The constructor inflates the layout,
 * attaches the shared toggle listener and then calls collapse(), so every new view starts
 * collapsed with a down arrow. The expanded flag records the current state so each click flips it,
 * and bindData only replaces the text.
 */
package core.viewV2;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.BindableView;

public class AppIntroduceView extends FrameLayout implements BindableView {
    private View.OnClickListener toggleListener;
    private TextView introduceText;
    private ImageView arrowIcon;
    private RelativeLayout introduceLayout;
    /**
     * Held per instance; the constructor calls collapse(), which sets it to false.
     */
    private boolean expanded = true;

    {
        // The instance initializer runs before the constructor body, so toggleListener is already
        // set when the constructor attaches it to introduceLayout.
        toggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        };
    }

    public AppIntroduceView(Context context) {
        super(context);

        // init self
        LayoutInflater.from(context).inflate(R.layout.appgame_detail_introduce, this);
        introduceText = (TextView) findViewById(R.id.appgame_introduce);
        introduceLayout = (RelativeLayout) findViewById(R.id.appgame_detail_introduce_layout);
        introduceLayout.setOnClickListener(toggleListener);
        arrowIcon = (ImageView) findViewById(R.id.more_item_id);


        // set top and bottom margins
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_1dp);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_1dp);
        setLayoutParams(params);
        // Must come after the findViewById calls, because collapse() uses introduceText and
        // arrowIcon.
        collapse();
    }

    public static AppIntroduceView create(Context context) {
        return new AppIntroduceView(context);
    }

    @Override
    public void bindData(Object o) {
        // Input that is not a VSCommonItem throws ClassCastException, and a null description
        // leaves the previously shown text in place.
        VSCommonItem item = (VSCommonItem) o;

        if (item.description != null)
            introduceText.setText(Html.fromHtml(item.description));
    }

    @Override
    public void clear() {

    }

    @Override
    public void setTags(Object o) {

    }

    private void collapse() {
        introduceText.setMaxLines(4);
        // valueOf("END") resolves to TruncateAt.END.
        introduceText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        arrowIcon.setImageResource(R.drawable.ic_arrow_down);

        expanded = false;
    }

    private void expand() {
        // Raises the line cap to 100 lines. The END ellipsize set by collapse() stays in force.
        introduceText.setMaxLines(100);
        arrowIcon.setImageResource(R.drawable.ic_arrow_up);

        expanded = true;
    }
}
