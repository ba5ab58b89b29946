/*
 * A section header for search results that shows a coloured title next to a matching small icon.
 * bind picks the icon, colour and text from the item's jump_css, and create attaches one click
 * listener to the whole header.
 */
package core.viewV2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.BindableView;

public class SearchResultCategoryView extends FrameLayout implements BindableView {
    private ImageView icon;
    private TextView title;

    public SearchResultCategoryView(Context context) {
        super(context);
        initViews(context);
    }

    public static SearchResultCategoryView create(Context context, OnClickListener listener) {
        SearchResultCategoryView view = new SearchResultCategoryView(context);
        view.setOnClickListener(listener);
        return view;
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.item_search_result_category_title, this);
        icon = (ImageView) layout.findViewById(R.id.title_pic);
        title = (TextView) layout.findViewById(R.id.title_txt);
        // inflate with a root returns that root, so the layout is this view itself. These params
        // make the header fill the width and wrap its content height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);

    }


    @Override
    public void bind(Object item) {
        VSCommonItem commonItem = (VSCommonItem) item;
        Drawable drawableicon = null;
        int color = 0;
        String name = null;
        // 310 marks the apps section, whose title is formatted with the item's count. 311 and 312
        // use fixed ringtone and wallpaper titles.
        if (commonItem.jump_css == 310) {
            color = Color.parseColor("#7acd23");
            drawableicon = getResources().getDrawable(R.drawable.ic_apps_mini);
            name = String.format(getResources().getString(R.string.search_result_apptitle), commonItem.count);

        }
        if (commonItem.jump_css == 311) {
            color = Color.parseColor("#fc8f4c");
            drawableicon = getResources().getDrawable(R.drawable.ic_ringtone_mini);
            name = getResources().getString(R.string.search_result_ringtonetitle);
        }
        if (commonItem.jump_css == 312) {
            color = Color.parseColor("#dd64ff");
            drawableicon = getResources().getDrawable(R.drawable.ic_wall_paper_mini);
            name = getResources().getString(R.string.search_result_wallpapertitle);
        }

        // For any other jump_css the icon and title are set to null and the colour to 0, which is
        // fully transparent.
        icon.setImageDrawable(drawableicon);


        title.setText(name);
        title.setTextColor(color);



    }


    @Override
    public void unbind() {
    }

    /**
     * No tags are kept; clicks reach the listener from create with this view as the argument.
     */
    @Override
    public void setTags(Object tag) {
    }
}
