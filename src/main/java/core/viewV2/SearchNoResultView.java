/*
 * A full-size empty-search placeholder that inflates its layout and puts the no-result drawable
 * above the label text. create only calls the constructor.
 */
package core.viewV2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vshare.market.R;

public class SearchNoResultView extends FrameLayout {
    private TextView label;

    public SearchNoResultView(Context context) {
        super(context);
        init(context);
    }

    public static SearchNoResultView create(Context context) {
        SearchNoResultView view = new SearchNoResultView(context);
        return view;
    }

    private void init(Context context) {
        // Asks to fill the parent in both directions.
        ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_search_no_result_view, this);
        label = (TextView) findViewById(R.id.search_no_result_imageview);
        Drawable drawable = getResources().getDrawable(R.drawable.search_no_result);
        // setCompoundDrawables needs explicit bounds, so the drawable is sized to its minimum
        // width and height before it is placed above the text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        label.setCompoundDrawables(null, drawable, null, null);
    }
}
