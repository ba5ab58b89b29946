/*
 * Makes a FrameLayout square by measuring its height with the width's measure spec.
 */
package com.taldelor.vshow.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 长宽比为1:1的FrameLayout
 * <br/><br/>
 */
public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: an EXACTLY width of 300 px also measures the height as exactly 300 px, whatever
        // height the parent offered.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
