/*
 * Shows a single full-width button-like label, white 18sp text on a drawable background, and the
 * whole view reacts to the click listener given to create. bind picks the label text from the item
 * title and tags the view with the item when it is an UpdateItem. measureContent sizes the label
 * from its natural height and the width; updateSize allocates contentRect, layoutContent fills it
 * and onLayout applies it, so updateSize has to run before layoutContent.
 */
package core.viewV2;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.UpdateItem;
import core.data.base.VSCommonItem;
import core.mvp.viewhelper.BindableView;
import core.view.AutoSizeView;

import java.util.Locale;

public class UpdateItemView extends AutoSizeView implements BindableView {
    private int padding;
    private int contentWidth;
    private int contentHeight;

    private TextView buttonView;

    Rect contentRect;

    private UpdateItemView(Context context) {
        super(context);
        this.buttonView = new TextView(context);
        this.buttonView.setTextSize(18f);
        buttonView.setGravity(Gravity.CENTER);
        buttonView.setTextColor(0xffffffff);
        buttonView.setBackgroundResource(R.drawable.action_buttom_onclick);
        addView(buttonView);
        padding = (int) getResources().getDimension(R.dimen.margin_10dp);
        setPadding(padding, padding, padding, padding);
    }

    public static UpdateItemView create(Context context, View.OnClickListener listener) {
        UpdateItemView view = new UpdateItemView(context);
        view.setOnClickListener(listener);
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        buttonView.measure(
                MeasureSpec.makeMeasureSpec(this.contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(this.contentHeight, MeasureSpec.EXACTLY)
        );

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        this.buttonView.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
    }

    @Override
    public void bind(Object obj) {
        // obj must be non-null: a null passes the instanceof check into the else branch but then
        // fails on title. Anything that is not an UpdateItem clears the tag, so a reused view
        // carries no stale item.
        VSCommonItem updateItem = (VSCommonItem) obj;
        if (updateItem instanceof UpdateItem) {
            setTag(R.id.tag_info, (UpdateItem) updateItem);
        } else {
            setTag(R.id.tag_info, null);
        }
        // The title is compared lower-cased and trimmed, so " MORE " shows "More"; any other
        // title, such as 3, shows "Update All (3)", and a null title shows plain "Update All".
        if (updateItem.title != null && updateItem.title.toLowerCase(Locale.ENGLISH).trim().equals("more")) {
            buttonView.setText("More");
        } else if (updateItem.title != null) {
            buttonView.setText("Update All (" + updateItem.title + ")");

        } else {
            buttonView.setText("Update All");
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void setTags(Object obj) {
    }

    @Override
    public void measureContent() {
        this.measuredWidth = this.width;
        buttonView.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST), View.MeasureSpec.getSize(0));
        // The label is 10dp taller than its text at top and bottom, and the view adds another 10dp
        // around it: text 50 px tall with a 20 px margin gives a 90 px label in a 130 px view,
        // placed from 20 to 110.
        this.contentHeight = buttonView.getMeasuredHeight() + (int) getResources().getDimension(R.dimen.margin_10dp) * 2;
        this.measuredHeight = this.contentHeight + (int) getResources().getDimension(R.dimen.margin_10dp) * 2;
        this.contentWidth = this.measuredWidth - (int) getResources().getDimension(R.dimen.margin_10dp) * 2;
    }

    @Override
    public void updateSize() {
        contentRect = new Rect();
    }

    @Override
    public void layoutContent(boolean changed, int left, int top, int right, int bottom) {
        contentRect.left = (int) getResources().getDimension(R.dimen.margin_10dp);
        contentRect.right = contentRect.left + contentWidth;
        contentRect.top = (int) getResources().getDimension(R.dimen.margin_10dp);
        contentRect.bottom = contentRect.top + contentHeight;
    }
}
