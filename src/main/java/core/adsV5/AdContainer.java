/*
 * Provides a centred, white-backed list row that shows a single ad view fetched from AdManager2
 * and hides itself when no ad is available. Instances come only from the factory method, which
 * also sets the layout margins, and each bind call refills the row.
 */
package core.adsV5;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.vshare.market.R;

import core.mvp.viewhelper.BindableView;

import ad.sdk.AdManager2;

public class AdContainer extends LinearLayout implements BindableView {
    private static final String TAG = AdContainer.class.getSimpleName();

    private AdContainer(Context context) {
        this(context, null);
    }

    private AdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static AdContainer create(Context context) {
        AdContainer view = new AdContainer(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Side margins come from the 10dp dimension and the top margin from the 5dp one, with no
        // bottom margin.
        int padding = (int) context.getResources().getDimension(R.dimen.margin_10dp);
        int paddingTop = (int) context.getResources().getDimension(R.dimen.margin_5dp);
        params.setMargins(padding, paddingTop, padding, 0);
        view.setLayoutParams(params);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(R.color.common_white);
        return view;
    }

    @Override
    public void bind(Object item) {
        // Made visible first so a row hidden by an earlier bind can reappear, and old ad views are
        // cleared before asking AdManager2 for a view with the fixed argument 1.
        setVisibility(VISIBLE);
        this.removeAllViews();
        View adView = AdManager2.getInstance().getAdView(getContext().getApplicationContext(), 1);
        if (adView == null) {
            setVisibility(GONE);
        } else {
            addView(adView);
        }
    }

    @Override
    public void recycle() {

    }

    @Override
    public void setTags(Object tags) {

    }
}
