/*
 * Empty view whose width is made exactly 30/1045 of the width it is offered, with the height spec
 * passed on unchanged; 1080 px yields 31 px.
 */
package core.viewV2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

//hack android search history item spaces
public class SearchHistorySpace extends View {

    public SearchHistorySpace(Context context) {
        super(context);
    }

    public SearchHistorySpace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 30 / 1045, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
