/*
 * Row view for one cleaning category: it inflates item_clean_option into itself and switches the
 * right-hand slot between a spinning loading icon, a size text, a tick and a waiting label. Each
 * show method sets the visibility of all three slot views, so they can be called in any order.
 * Every show method except showLoading stops the rotation first.
 */
package core.feature.clean.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vshare.market.R;

public class CleanItemView extends FrameLayout {
    
    private final LinearInterpolator rotateInterpolator = new LinearInterpolator();
    private int tintColor = Color.GRAY;
    private TextView nameText = null;
    private TextView memText = null;
    private ImageView iconView = null;
    private ImageView tickView = null;
    private ImageView loadingView = null;
    
    public CleanItemView(Context context) {
        this(context, null);
    }
    
    public CleanItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public CleanItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Views are bound right after inflation, so every setter below needs the layout to contain
        // all five ids; an id the layout lacks leaves its field null.
        inflateLayout(context);
        bindViews();
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_clean_option, this);
    }

    private void bindViews() {
        nameText = (TextView) findViewById(R.id.itemName);
        memText = (TextView) findViewById(R.id.memTextView);
        iconView = (ImageView) findViewById(R.id.iconImageView);
        tickView = (ImageView) findViewById(R.id.tickImageView);
        loadingView = (ImageView) findViewById(R.id.loadingImageView);
    }
    
    public void setItemName(String name) {
        // Concatenating with an empty string shows a null name as the text null rather than
        // passing null to setText.
        nameText.setText(""+name);
    }
    
    public void showMemText(String memory) {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
        
        memText.setVisibility(View.VISIBLE);
        tickView.setVisibility(View.GONE);
        
        memText.setText(""+memory);
    }

    /**
     * 显示加载进度条转圈动画
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        
        memText.setVisibility(View.GONE);
        tickView.setVisibility(View.GONE);
        
        startRotation();
    }
    
    public void showTick() {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
        
        memText.setVisibility(View.GONE);
        
        tickView.setVisibility(View.VISIBLE);
    }

    public void showWaiting() {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);

        memText.setVisibility(View.VISIBLE);
        tickView.setVisibility(View.GONE);

        memText.setText(R.string.download_waiting);
        // The size is in scaled pixels, and showMemText does not set a size, so a later size text
        // keeps 12.
        memText.setTextSize(12);
    }
    
    private void startRotation( ){
        // One full turn per second around the icon's own centre, repeated until clearAnimation;
        // the linear interpolator keeps the speed constant.
        RotateAnimation r = new RotateAnimation(0f, 360f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        r.setInterpolator(rotateInterpolator );
        r.setDuration( 1000 );
        r.setRepeatCount(RotateAnimation.INFINITE);
        loadingView.startAnimation( r);
    }
    
    public void setColor(int color) {
        this.tintColor = color;
        nameText.setTextColor(tintColor);
        
        // Only the name text takes the given colour; the loading drawable gets the fixed tint
        // through SRC_ATOP, and getDrawable must return a drawable here.
        loadingView.getDrawable().setColorFilter(0xFF00A1EC, PorterDuff.Mode.SRC_ATOP);
    }
    
    public void setIconRes(int resId) {
        iconView.setImageResource(resId);
    }

}
