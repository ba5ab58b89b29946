/*
 * Builds one row with an icon, a title, a right-hand counter text and a divider, set up from
 * styled XML attributes when it is constructed. measureContent sizes the icon and divider from the
 * inherited width and takes the title and counter sizes from their natural measurement. The row
 * height is a fixed share of the inherited height, and onMeasure forces the children to the stored
 * sizes. updateSize creates the rects, layoutContent fills them and onLayout applies them, so that
 * order is required. The last two methods change the counter after construction.
 */
package core.viewV2.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vshare.market.Attrs;
import com.vshare.market.R;

import core.view.AutoSizeView;

public class SlideMenuItem extends AutoSizeView {
	private ImageView iconView;
	private TextView titleView;
	private TextView updateNumView;
	private View dividerView;

	private int iconWidth;
	private int iconHeight;
	private int titleWidth;
	private int titleHeight;
	private int updateNumWidth;
	private int updateNumHeight;
	private int dividerWidth;
	private int dividerHeight;

	private int margin;
	
	Rect iconRect;
	Rect titleRect;
	Rect updateNumRect;
	Rect dividerRect;
	
public SlideMenuItem(Context context) {    
        super(context);
        initView(context, null);
    }
    
	public SlideMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }
	
	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view =  mInflater.inflate(R.layout.navigation_item, this);
		iconView = (ImageView)view.findViewById(R.id.nav_item_icon);
		titleView = (TextView)view.findViewById(R.id.nav_item_title);
		updateNumView = (TextView)view.findViewById(R.id.nav_item_updatenum);
		dividerView = (View)view.findViewById(R.id.nav_item_divide);
		
		// Attributes are read by index: 0 is the icon resource, 1 the title text, 2 the divider
		// mode and 3 the counter mode. Any missing attribute falls back to the default passed with
		// it.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, Attrs.Styleables.Drawerlayout_item);
		String text = typedArray.getString(1);
		int iconIndex = typedArray.getResourceId(0, -1);
		int dividerVisibility = typedArray.getInt(2, 0);
		// Divider mode 0, the default, shows the divider. Mode 1 hides it but keeps its space, and
		// any other value removes it from view.
		if(dividerVisibility == 0){
			dividerView.setVisibility(View.VISIBLE);
		}else if(dividerVisibility == 1){
			dividerView.setVisibility(View.INVISIBLE);
		}else{
			dividerView.setVisibility(View.GONE);
		}
		
		// Only counter mode 0 shows the counter. The default of 1 starts it hidden with its space
		// kept.
		int visibleUpdate = typedArray.getInt(3, 1);
		if(visibleUpdate == 0){
			updateNumView.setVisibility(View.VISIBLE);
		}else{
			updateNumView.setVisibility(View.INVISIBLE);
		}
		
		iconView.setImageResource(iconIndex);
		titleView.setText(text);
		
		// Recycling comes after the last read, since the TypedArray must not be used afterwards.
		typedArray.recycle();
		
	}

	@Override
	public void measureContent() {
		
		margin = (int) getResources().getDimension(R.dimen.margin_10dp);
	    // Example: width 1000 gives an icon of 130x104 and a divider 570 wide. The divider's
	    // thickness is the 1dp dimension.
	    iconWidth = (int) (width*0.13);
	    iconHeight = (int) (iconWidth * 0.8);
        dividerWidth = (int) (width*0.57);
        dividerHeight = (int) getResources().getDimension(R.dimen.margin_1dp);

		// A zero spec is UNSPECIFIED, so the title and counter take their natural size. The width
		// is capped by measuredWidth as it is before this method reassigns it.
		titleView.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST), MeasureSpec.getSize(0));
		titleWidth = titleView.getMeasuredWidth();
		titleHeight = titleView.getMeasuredHeight();
		
		updateNumView.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST), MeasureSpec.getSize(0));
		updateNumWidth = updateNumView.getMeasuredWidth();
		updateNumHeight = updateNumView.getMeasuredHeight();

		// Example: with margin 30, 130 + 105 + 570 = 805.
		measuredWidth = iconWidth + (int)(margin*3.5) + dividerWidth;
		// The row height is 9% of the inherited height, and no minimum is applied.
		measuredHeight = (int)(height * 0.09);

	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		iconView.measure(MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY), 
						  MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY));
		titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), 
						  MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
		updateNumView.measure(MeasureSpec.makeMeasureSpec(updateNumWidth, MeasureSpec.EXACTLY), 
				              MeasureSpec.makeMeasureSpec(updateNumHeight, MeasureSpec.EXACTLY));
		dividerView.measure(MeasureSpec.makeMeasureSpec(dividerWidth, MeasureSpec.EXACTLY), 
                            MeasureSpec.makeMeasureSpec(dividerHeight, MeasureSpec.EXACTLY));
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	public void updateSize(){
		iconRect = new Rect();
		titleRect = new Rect();
		updateNumRect = new Rect();
		dividerRect = new Rect();
		
	}
	
	
	@Override
	public void layoutContent(boolean changed, int left, int top, int right, int bottom){

		iconRect.left = margin*3;
		// The icon and title are centred in the height left above the divider. Example: (180 - 3 -
		// 104) / 2 = 36.
		iconRect.top = (measuredHeight - dividerHeight - iconHeight)/2;
		iconRect.bottom = iconRect.top+iconHeight;
		iconRect.right = iconRect.left+iconWidth;
		
		// The title starts two margins past the icon's right edge (90 + 130 + 60 = 280 with margin
		// 30), which is the same x as the divider's left edge.
		titleRect.left = iconWidth + margin*5;
		titleRect.top = (measuredHeight - dividerHeight - titleHeight)/2;
		titleRect.bottom = titleRect.top+titleHeight;
		titleRect.right = titleRect.left+titleWidth;
		
		// The counter is right-aligned with a 20dp inset and centred on the full row height,
		// divider included.
		updateNumRect.left = measuredWidth - updateNumWidth - (int) getResources().getDimension(R.dimen.margin_20dp);
		updateNumRect.top = (measuredHeight - updateNumHeight)/2;
		updateNumRect.bottom = updateNumRect.top+updateNumHeight;
		updateNumRect.right = updateNumRect.left+updateNumWidth;
		
		// The divider sits half a margin below the icon and starts two margins past it, so it
		// lines up under the title.
		dividerRect.top = iconRect.bottom + margin/2;
		dividerRect.bottom = dividerRect.top + dividerHeight;
		dividerRect.left = iconRect.right + margin*2;
		dividerRect.right = dividerRect.left + dividerWidth;
		

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		iconView.layout(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);
		titleView.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
		updateNumView.layout(updateNumRect.left, updateNumRect.top, updateNumRect.right, updateNumRect.bottom);
        dividerView.layout(dividerRect.left, dividerRect.top, dividerRect.right, dividerRect.bottom);
	}

	/**
	 * INVISIBLE keeps the counter's measured space, so the title and divider do not shift.
	 */
	public void setRedTxtIsShow(boolean  isShow){
		if(isShow){
			updateNumView.setVisibility(View.VISIBLE);
		}else{
			updateNumView.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Setting text always makes the counter visible. It keeps the size measured in measureContent
	 * until the next measure pass.
	 */
	public void setUpdateDataNum(CharSequence  text){
		updateNumView.setVisibility(View.VISIBLE);
		updateNumView.setText(text);
	}	
}
