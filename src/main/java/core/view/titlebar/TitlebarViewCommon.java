/*
 * A title bar with a back icon, a search icon and a text title in the middle container. The super
 * constructor has already inflated the base layout, so initTitle can add the title view.
 */
package core.view.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.vshare.market.R;

public class TitlebarViewCommon extends TitlebarView {
    public TextView titleText;

    public TitlebarViewCommon(Context context) {
        super(context);
        initTitle();
    }

    public TitlebarViewCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTitle();
    }

    private void initTitle() {
        setLeftImg(R.drawable.back_onclick);
        setRightImg(R.drawable.titlebar_search);
        // The title is inflated without attaching it, then added to the middle container so it
        // fills it.
        titleText = (TextView) LayoutInflater.from(getContext()).inflate(
                R.layout.titlebar_common_title_view, this, false)
                .findViewById(R.id.titlebar_common_title_view_title);
        setMidContainerView(titleText);
    }

    /**
     * 设置titlebar上的标题
     * 
     * @param titleResId
     */
    public void setTitle(int titleResId) {
        titleText.setText(titleResId);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * These two methods restore the default icons that initTitle set.
     */
    public void initBackButton() {
        setLeftImg(R.drawable.back_onclick);
    }

    public void initMenuButton() {
        setRightImg(R.drawable.titlebar_search);
    }

}
