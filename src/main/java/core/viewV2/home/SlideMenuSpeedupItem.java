/*
 * Shows an image beside two stacked label-and-progress-bar pairs, with every position worked out
 * from the inherited width and height. measureContent fixes the icon and bar sizes, measures both
 * labels at natural size and clamps the height to a minimum. It then splits the leftover vertical
 * space into verticalGap, and onMeasure forces each child to the stored sizes. updateSize creates
 * the rects and layoutContent fills them from top to bottom, each placed relative to the one
 * above. onLayout then applies them, so the three must run in that order.
 */
package core.viewV2.home;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vshare.market.R;

import core.view.AutoSizeView;

public class SlideMenuSpeedupItem extends AutoSizeView {
	private ImageView iconView;
	private TextView ramTxtView;
	private TextView storageTxtView;
	private ProgressBar ramBarView;
	private ProgressBar storageBarView;

	private int iconWidth;
	private int iconHeight;
	private int ramTxtWidth;
	private int ramTxtHeight;
	private int ramBarWidth;
	private int ramBarHeight;
	private int storageTxtWidth;
	private int storageTxtHeight;
	private int storageBarWidth;
	private int storageBarHeight;

	private int verticalGap;
	private int sideMargin;
	
	Rect iconRect;
	Rect ramTxtRect;
	Rect ramBarRect;
	Rect storageTxtRect;
	Rect storageBarRect;

public SlideMenuSpeedupItem(Context context) {    
        super(context);
        initView(context, null);
    }
    
	public SlideMenuSpeedupItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }
	
	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view =  mInflater.inflate(R.layout.navigation_bottom, this);
		iconView = (ImageView)view.findViewById(R.id.speedup_img);
		ramTxtView = (TextView)view.findViewById(R.id.ram_txt);
		ramBarView = (ProgressBar)view.findViewById(R.id.ram_progress);
		storageTxtView = (TextView)view.findViewById(R.id.storge_txt);
		storageBarView = (ProgressBar)view.findViewById(R.id.storge_progress);
	}

	@Override
	public void measureContent() {
		
	    // Example: width 1000 gives a 200x200 icon and sideMargin 60.
	    iconWidth = (int) (width*0.2);
	    iconHeight = iconWidth;
	    sideMargin = (int) (iconWidth*0.3);

	    ramBarWidth = (int) (width*0.45);
	    // Both bars are 45% of the inherited width, 450 in the example, and as tall as the 10dp
	    // dimension.
	    ramBarHeight = (int) getResources().getDimension(R.dimen.margin_10dp);
	    storageBarWidth = ramBarWidth;
	    storageBarHeight = ramBarHeight;


		// A zero height spec is UNSPECIFIED, so each label takes its natural size. The width is
		// capped by measuredWidth before the reassignment below.
		ramTxtView.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST), MeasureSpec.getSize(0));
		ramTxtWidth = ramTxtView.getMeasuredWidth();
		ramTxtHeight = ramTxtView.getMeasuredHeight();
		
		storageTxtView.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST), MeasureSpec.getSize(0));
		storageTxtWidth = storageTxtView.getMeasuredWidth();
		storageTxtHeight = storageTxtView.getMeasuredHeight();

		// Example: 200 + 450 + 3*60 = 830.
		measuredWidth = iconWidth + storageBarWidth + sideMargin*3;
		measuredHeight = (int)(height * 0.25);
		int dimen = (int) getResources().getDimension(R.dimen.layout_150dp);
		// The height is a quarter of the inherited height, but never less than the 150dp dimension
		// in pixels.
		measuredHeight = (measuredHeight >= dimen) ? measuredHeight : dimen;
        // verticalGap is a third of the height not taken by the two labels and two bars. Example:
        // height 300, label 40 and bar 30 give 300 - 140 = 160, so verticalGap is 53.
        int itemSum = 2*ramTxtHeight + 2*ramBarHeight;
	    int interval = measuredHeight - itemSum;
		verticalGap = interval/3;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		iconView.measure(MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY), 
						  MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY));
		ramTxtView.measure(MeasureSpec.makeMeasureSpec(ramTxtWidth, MeasureSpec.EXACTLY), 
				  MeasureSpec.makeMeasureSpec(ramTxtHeight, MeasureSpec.EXACTLY));
		ramBarView.measure(MeasureSpec.makeMeasureSpec(ramBarWidth, MeasureSpec.EXACTLY), 
							 MeasureSpec.makeMeasureSpec(ramBarHeight, MeasureSpec.EXACTLY));
		storageTxtView.measure(MeasureSpec.makeMeasureSpec(storageTxtWidth, MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec(storageTxtHeight, MeasureSpec.EXACTLY));
		storageBarView.measure(MeasureSpec.makeMeasureSpec(storageBarWidth, MeasureSpec.EXACTLY), 
				         MeasureSpec.makeMeasureSpec(storageBarHeight, MeasureSpec.EXACTLY));
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	public void updateSize(){
		iconRect = new Rect();
		ramTxtRect = new Rect();
		ramBarRect = new Rect();
		storageTxtRect = new Rect();
		storageBarRect = new Rect();
	}
	
	
	@Override
	public void layoutContent(boolean changed, int left, int top, int right, int bottom){
		// The icon is centred vertically one side margin in from the left. The label-and-bar
		// column starts one more side margin past its right edge (60 + 200 + 60 = 320).
		iconRect.left = sideMargin;
		iconRect.top = (measuredHeight - iconHeight)/2;
		iconRect.bottom = iconRect.top+iconHeight;
		iconRect.right = iconRect.left+iconWidth;
		
		ramTxtRect.left = iconRect.right + sideMargin;
		// Trace with gap 53: the RAM label spans 53 to 93 and its bar 98 to 128. The storage label
		// spans 154 to 194 and its bar 199 to 229.
		ramTxtRect.top = verticalGap;
		ramTxtRect.bottom = ramTxtRect.top+ramTxtHeight;
		ramTxtRect.right = ramTxtRect.left+ramTxtWidth;
		
		ramBarRect.left = ramTxtRect.left;
		// Each bar sits a tenth of a gap under its label. The second pair starts half a gap below
		// the first bar.
		ramBarRect.top = ramTxtRect.bottom+verticalGap/10;
		ramBarRect.bottom = ramBarRect.top+ramBarHeight;
		ramBarRect.right = ramBarRect.left+ramBarWidth;
		
		storageTxtRect.left = ramBarRect.left;
		storageTxtRect.top = ramBarRect.bottom + verticalGap/2;
		storageTxtRect.bottom = storageTxtRect.top+storageTxtHeight;
		storageTxtRect.right = storageTxtRect.left+storageTxtWidth;
		
		storageBarRect.left = storageTxtRect.left;
		storageBarRect.top = storageTxtRect.bottom+verticalGap/10;
		storageBarRect.bottom = storageBarRect.top+storageBarHeight;
		storageBarRect.right = storageBarRect.left+storageBarWidth;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		iconView.layout(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);
		ramTxtView.layout(ramTxtRect.left, ramTxtRect.top, ramTxtRect.right, ramTxtRect.bottom);
		ramBarView.layout(ramBarRect.left, ramBarRect.top, ramBarRect.right, ramBarRect.bottom);
		storageTxtView.layout(storageTxtRect.left, storageTxtRect.top, storageTxtRect.right, storageTxtRect.bottom);
		storageBarView.layout(storageBarRect.left, storageBarRect.top, storageBarRect.right, storageBarRect.bottom);
	}
	
	/**
	 * The accessors return the child views themselves, so callers set the image, label text and
	 * progress values on them directly.
	 */
	public ImageView getSpeedupImg(){
		return iconView;
	}
	
	public TextView getRamTxt(){
		return ramTxtView;
	}

	public ProgressBar getRamBar(){
		return ramBarView;
	}

	public TextView getStorageTxt(){
		return storageTxtView;
	}

	public ProgressBar getStorageBar(){
		return storageBarView;
	}
}
