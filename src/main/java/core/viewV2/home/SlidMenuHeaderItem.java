/*
 * Lays out a header row with two square images stacked in the same place at the left, a name field
 * and its container beside them, and a small image with a checkbox under it at the right.
 * measureContent works out every child size from the inherited width and height and keeps them in
 * fields. onMeasure then forces each child to exactly those sizes. updateSize creates the Rect
 * fields, layoutContent fills them, and onLayout places the children from them, so the three must
 * run in that order.
 */
package core.viewV2.home;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.vshare.market.R;

import core.view.AutoSizeView;

public class SlidMenuHeaderItem extends AutoSizeView {
	private ImageView headerSrcView;
	private ImageView headerImgView;
	private EditText userNameEdit;
    private View userNameViewContainer;
	private ImageView panView;
	private CheckBox checkBox;	

	private int headerSrcWidth;
	private int headerSrcHeight;
	private int headerImgWidth;
	private int headerImgHeight;
	private int userNameWidth;
    private int userNameHeight;
	private int userNameViewWidth;
    private int userNameViewHeight;
	private int panWidth;
	private int panHeight;	
	private int checkBoxWidth;
	private int checkBoxHeight;	

	private int itemGap;
	private int sideMargin;
	
	/**
	 * Child bounds in this view's own coordinates. They stay null until updateSize creates them.
	 */
	Rect headerSrcRect;
	Rect headerImgRect;
	Rect userNameRect;
	Rect panRect;
	Rect checkBoxRect;

public SlidMenuHeaderItem(Context context) {    
        super(context);
        initView(context, null);
    }
    
	public SlidMenuHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }
	
	/**
	 * Inflating with this view as parent makes the layout's views its children, which are then
	 * found by id. attrs is passed in but not read.
	 */
	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view =  mInflater.inflate(R.layout.navigation_header, this);
		headerSrcView = (ImageView)view.findViewById(R.id.user_head_pic_src);
		headerImgView = (ImageView)view.findViewById(R.id.user_head_pic);
		userNameEdit = (EditText)view.findViewById(R.id.user_name);
        userNameViewContainer = view.findViewById(R.id.user_name_view);
		panView = (ImageView)view.findViewById(R.id.user_pan);
		checkBox = (CheckBox)view.findViewById(R.id.visible_cbox);

        // The padding is truncated to whole pixels. It sits inside the exact checkbox size set in
        // onMeasure, so it shrinks the drawable area instead of enlarging the box.
        int padding = (int) getResources().getDimension(R.dimen.padding_10dp);
        checkBox.setPadding(padding, padding, padding, padding);

	}

	@Override
	public void measureContent() {
		
		// Both images are square at a fifth of the inherited width, and the side margin is 30% of
		// that. Example: width 1000 gives images of 200x200 and sideMargin 60.
		headerSrcWidth = (int)(width*0.2);
		headerImgWidth = headerSrcWidth;
		headerSrcHeight = headerSrcWidth;
		headerImgHeight = headerSrcWidth;
		sideMargin = (int)(headerSrcWidth*0.3);

        // getSize(0) is 0, which as a spec means UNSPECIFIED, so the field takes its natural
        // height. The width limit uses measuredWidth as it stands before it is reassigned below.
        userNameEdit.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST), MeasureSpec.getSize(0));

        // The field and its container get one shared size: the width is 30% of the inherited width
        // and the height is the field's natural height.
        userNameViewWidth = userNameWidth = (int)(width*0.3);
        userNameViewHeight = userNameHeight = userNameEdit.getMeasuredHeight();

		// The right-hand image is a square as tall as one line of the name field.
		panWidth = userNameHeight;
		panHeight = userNameHeight;

        int space = sideMargin;
        // Example: panWidth 50 and space 60 give checkBoxWidth 25 + 30 = 55. panHeight 50 gives
        // checkBoxHeight 12 + 30 = 42, since each integer division truncates.
        checkBoxWidth = panWidth/2 + space/2;
        checkBoxHeight = panHeight/4 + space/2;


		// Example: 200 + 300 + 50 + 4*60 = 790.
		measuredWidth = headerImgWidth + userNameWidth + panWidth + sideMargin*4;
		// The height is 18% of the inherited height, but never less than the 120dp dimension in
		// pixels.
		measuredHeight = (int)(height * 0.18);
		int dimen = (int) getResources().getDimension(R.dimen.layout_120dp);
		measuredHeight = (measuredHeight >= dimen) ? measuredHeight : dimen;

		// itemGap is a quarter of the width left over after the four items. Example: 790 - (200 +
		// 300 + 50 + 55) = 185, so itemGap is 46.
		int itemSum = headerImgWidth + userNameWidth + panWidth + checkBoxWidth;
		int interval = measuredWidth - itemSum;
		itemGap = interval/4;
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is measured at the exact sizes from measureContent. setMeasuredDimension
		// comes last, so these fields are what the view reports.
		headerSrcView.measure(MeasureSpec.makeMeasureSpec(headerSrcWidth, MeasureSpec.EXACTLY), 
						  MeasureSpec.makeMeasureSpec(headerSrcHeight, MeasureSpec.EXACTLY));
		headerImgView.measure(MeasureSpec.makeMeasureSpec(headerImgWidth, MeasureSpec.EXACTLY), 
				  MeasureSpec.makeMeasureSpec(headerImgHeight, MeasureSpec.EXACTLY));
		userNameEdit.measure(MeasureSpec.makeMeasureSpec(userNameWidth, MeasureSpec.EXACTLY), 
							 MeasureSpec.makeMeasureSpec(userNameHeight, MeasureSpec.EXACTLY));
        userNameViewContainer.measure(MeasureSpec.makeMeasureSpec(userNameViewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(userNameViewHeight, MeasureSpec.EXACTLY));
		panView.measure(MeasureSpec.makeMeasureSpec(panWidth, MeasureSpec.EXACTLY), 
						MeasureSpec.makeMeasureSpec(panHeight, MeasureSpec.EXACTLY));
		checkBox.measure(MeasureSpec.makeMeasureSpec(checkBoxWidth, MeasureSpec.EXACTLY), 
				         MeasureSpec.makeMeasureSpec(checkBoxHeight, MeasureSpec.EXACTLY));

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	public void updateSize(){
		headerSrcRect = new Rect();
		headerImgRect = new Rect();
		userNameRect = new Rect();
		panRect = new Rect();
		checkBoxRect = new Rect();
	}
	
	
	@Override
	public void layoutContent(boolean changed, int left, int top, int right, int bottom){

		// Both images share one rect, centred vertically. Example: height 180 with image height
		// 200 gives top -10.
		headerSrcRect.left = sideMargin;
		headerImgRect.left = sideMargin;
		headerSrcRect.top = (measuredHeight - headerSrcHeight)/2;
		headerImgRect.top = (measuredHeight - headerSrcHeight)/2;
		headerSrcRect.bottom = headerSrcRect.top+headerSrcHeight;
		headerImgRect.bottom = headerImgRect.top+headerImgHeight;
		headerSrcRect.right = headerSrcRect.left+headerSrcWidth;
		headerImgRect.right = headerImgRect.left+headerImgWidth;
		
		// The name starts one itemGap past the images. Example: 60 + 200 + 46 = 306.
		userNameRect.left = headerImgRect.right + itemGap;
		userNameRect.top = (measuredHeight - userNameHeight)/2;
		userNameRect.bottom = userNameRect.top+userNameHeight;
		userNameRect.right = userNameRect.left+userNameWidth;
		
		// The image is right-aligned with a 20dp inset and its top level with the name field's
		// top.
		panRect.left = measuredWidth - panWidth - (int) getResources().getDimension(R.dimen.margin_20dp);
		panRect.top = userNameRect.top;
		panRect.bottom = panRect.top+panHeight;
		panRect.right = panRect.left+panWidth;
		
		// The checkbox uses the same 20dp right inset and sits two itemGaps below the image.
		checkBoxRect.left = measuredWidth - checkBoxWidth - (int) getResources().getDimension(R.dimen.margin_20dp);
		checkBoxRect.top = panRect.bottom + itemGap*2;
		checkBoxRect.bottom = checkBoxRect.top+checkBoxHeight;
		checkBoxRect.right = checkBoxRect.left+checkBoxWidth;

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		headerSrcView.layout(headerSrcRect.left, headerSrcRect.top, headerSrcRect.right, headerSrcRect.bottom);
		headerImgView.layout(headerImgRect.left, headerImgRect.top, headerImgRect.right, headerImgRect.bottom);
		userNameEdit.layout(userNameRect.left, userNameRect.top, userNameRect.right, userNameRect.bottom);
        // The container is laid out in the name field's rect, matching the shared size from
        // measureContent.
        userNameViewContainer.layout(userNameRect.left, userNameRect.top, userNameRect.right, userNameRect.bottom);
		panView.layout(panRect.left, panRect.top, panRect.right, panRect.bottom);
		checkBox.layout(checkBoxRect.left, checkBoxRect.top, checkBoxRect.right, checkBoxRect.bottom);
	}
	
	
	/**
	 * The accessors return the child views themselves, so callers set images, text and check state
	 * on them directly.
	 */
	public ImageView getHeaderImgSrc(){
		return headerSrcView;
	}
	
	public ImageView getHeaderImg(){
		return headerImgView;
	}

	public EditText getUserName(){
		return userNameEdit;
	}

    public View getUserNameView(){
        return userNameViewContainer;
    }


	public ImageView getPanView(){
		return panView;
	}

	public CheckBox getCheckBox(){
		return checkBox;
	}

}
