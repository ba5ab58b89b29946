/*
 * Inflates a share panel and sends a click on any direct child of the share button group to the
 * share listener as an integer type. Each button's tag must be a String holding an integer, and it
 * is parsed on every click.
 */
package com.taldelor.vshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taldelor.vshow.ResourceIds;

public class ShareLayout extends LinearLayout {
    public ShareLayout(Context context) {
        this(context, null);
    }

    /**
     * This may be null, in which case clicks are ignored.
     */
    private ShareListener shareListener;

    public ShareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceIds.Layout.ll_layout_share, this, true);
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    // Example: a tag of "2" calls startShare(2). A missing or non-numeric tag
                    // makes Integer.parseInt throw NumberFormatException.
                    shareListener.startShare(Integer.parseInt((String) v.getTag()));
                }
            }
        };
        ViewGroup shareButtons = (ViewGroup) findViewById(ResourceIds.Id2.share_btns);
        for (int i = 0; i < shareButtons.getChildCount(); i++) {
            View button = shareButtons.getChildAt(i);
            button.setOnClickListener(clickListener);
        }
    }

    public void setShareListener(ShareListener listener) {
        shareListener = listener;
    }

    public interface ShareListener {
        public void startShare(int type);
    }
}
