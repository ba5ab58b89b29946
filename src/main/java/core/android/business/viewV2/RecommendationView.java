/*
 * Lays out recommendation children in rows: one row of four square image views and two rows of
 * three text views, built from rowTypes, plus an optional label in a band under the last row.
 * initView reads the gap unit, label flag and label height from styled attributes and then builds
 * the children. onMeasure sizes each row from the width minus horizontal gaps and stores each
 * row's height and gaps in its RecommendationRowType, and layoutChildren reads those values to
 * stack the rows. bindData fills the children from a two-dimensional SearchRecommendation array,
 * using each child's id to pick its entry. Layout needs a measure pass first, because rowHeight
 * and heightGap are only set during measuring.
 */
package core.android.business.viewV2;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import core.android.business.ColorRes;
import core.android.business.LayoutRes;
import core.android.business.StringRes;
import core.android.business.StyleableRes;
import core.android.business.data.SearchRecommendation;
import core.android.business.mvp.viewhelper.ViewHelper;
import core.android.business.view.VSImageView;

public class RecommendationView extends ViewGroup implements ViewHelper{
	
	/**
	 * addChildViews compares these simple class names with a row type's name, and measure and
	 * layout compare them with each child's runtime class name.
	 */
	private static final String textViewClassName = RecommendationTextView.class.getSimpleName();
	private static final String imageViewClassName = VSImageView.class.getSimpleName();
	
	/**
	 * imageRow is 0 and textRow is 1. A child id is the row times 10 plus a counter per kind, so
	 * images get ids 0 to 3 and text views get 10 upward.
	 */
	private int imageRow =  0;
	private int textRow =  imageRow+1;

	
	/**
	 * Data from bindData: row imageRow feeds the pictures and row textRow feeds the titles.
	 */
	SearchRecommendation[][] recommendations; 
	
	/**
	 * With textRow at 1 this is 20, outside the default child ids 0-3 and 10-15. Measure, layout,
	 * bindData and getChangeRecommend use it to single out the label.
	 */
	private int changeLabelId = (textRow+1)*10;
	
	private boolean showChangeLabel;
	
	private int bottomLabelHeight;
	
	private LayoutInflater inflater;
	
	/**
	 * These are gap multipliers indexed by row number and scaled by gapUnit. With gapUnit at its
	 * 32 px default, the image row's horizontal gap is 64 px and each text row's is 50 px, and the
	 * vertical gaps after the rows are 32, 38 and 32 px.
	 */
	private float[] widthGaps = new float[]{2,1.5625f,1.5625f,0f};
	private float[] heightGaps = new float[]{1,1.1875f,1f};
	private float gapUnit;
	
	private RecommendationRowType[] rowTypes;
	private OnClickListener itemClickListener = new RecommendationItemClickListener(this);
	
	private Context context;
	
	public RecommendationView(Context context) {
		super(context);
		initView(context, null,0,0);
	}

	public RecommendationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs,0,0);
	}

	public RecommendationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs,defStyleAttr,0);
	}

	public RecommendationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context, attrs,defStyleAttr,defStyleRes);
	}

	private void initView(Context context,AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		setClipChildren(false);
		setClipToPadding(false);
		this.context = context;
		inflater = LayoutInflater.from(context);
		// All attributes are read before addChildViews, because showChangeLabel decides whether
		// the label child is added.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.RecommendationView, defStyleAttr, defStyleRes);
		gapUnit = a.getDimension(StyleableRes.RecommendationView_gaps_base,32f);
		showChangeLabel = a.getBoolean(StyleableRes.RecommendationView_setlabel_inbottom, true);
		// Both bases are gapUnit. Without the attribute the band is 78 px high.
		bottomLabelHeight = (int) a.getFraction(StyleableRes.RecommendationView_bottomlab_height, (int)gapUnit, (int)gapUnit, 78);
		// Row 0 holds four image views, and rows 1 and 2 hold three text views each, with the same
		// class name.
		rowTypes = new RecommendationRowType[]{
				new RecommendationRowType(0,4,imageViewClassName),
				new RecommendationRowType(1,3,textViewClassName),
				new RecommendationRowType(2,3,textViewClassName)
		};

	
		addChildViews();
		a.recycle();
	}
	/**
	 * Inflates count children per row type, in order. The text counter runs across both text rows,
	 * so the second text row gets ids 13 to 15. A type name that matches neither class adds no
	 * child. The label is added last, and bindData relies on that when it skips the final child.
	 */
	private void addChildViews(){
		
		int textRowChildIndex = 0;
		int imageRowChildIndex = 0;
		View child = null;
		for (RecommendationRowType type: rowTypes) {
			String typeName = type.getTypeName();
			for (int i = 0; i < type.count; i++) {
				child = null;
				if (textViewClassName.equalsIgnoreCase(typeName)) {
					child = inflater.inflate(LayoutRes.recmd_dation_child_textview,
							this, false);
					child.setId(textRow * 10 + textRowChildIndex);
					textRowChildIndex++;
				} else if (imageViewClassName.equalsIgnoreCase(typeName)) {
					child = inflater.inflate(LayoutRes.recmd_dation_child_imageview,
							this, false);
					child.setId(imageRow * 10 + imageRowChildIndex);
					imageRowChildIndex++;
				}
				if (child != null) {
					addView(child);
				}

			}

		}
		if(showChangeLabel){
			TextView label = new TextView(context);
			label.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			label.setId(changeLabelId);
			label.setText(context.getResources().getString(StringRes.change_recommendations));
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			label.setTextColor(ContextCompat.getColor(context, ColorRes.search_text_bgcolor));
			label.setGravity(Gravity.NO_GRAVITY);
			addView(label);
		}
	}
	
	/**
	 * The height sums the first child of each row, the label band and every row's heightGap.
	 * resetRowCounters starts each type.index at -1, so the first measured child of a row reaches
	 * 0.
	 */
	@Override
	protected void onMeasure(int wSpec, int hSpec) {
		
		int wPadding = getPaddingLeft()+getPaddingRight();
		int hPadding = getPaddingBottom()+getPaddingTop();
		
		int maxHeight = hPadding;
		// The own layout params are cast to MarginLayoutParams, so the parent must supply that
		// kind.
		MarginLayoutParams selfLp = (MarginLayoutParams) getLayoutParams();
		
		View child = null;
		LayoutParams childLp = null;
		String typeName = null;
		int childCount = getChildCount();
		resetRowCounters();
		int childSpecWidth ,childSpecHeight;
		for (int i = 0; i < childCount; i++) {
			child = getChildAt(i);
			childLp = child.getLayoutParams();
			
			if(child.getVisibility() == View.GONE){
				continue;
			}
			typeName = child.getClass().getSimpleName();
			if(child.getId() != changeLabelId){
				
				int typeIndex = indexOfRowType(typeName);
				if(typeIndex >= 0){
					RecommendationRowType type = rowTypes[typeIndex];
					// Image children get the width spec as their height spec, which makes them
					// square. Text children take their height from hSpec with no padding deducted.
					childSpecWidth =  makeChildWidthSpec(wSpec, selfLp, childLp.width, type.getRow());
					childSpecHeight = 
							type.getTypeName().equalsIgnoreCase(imageViewClassName)? childSpecWidth: getChildMeasureSpec(hSpec,0,childLp.height);
					type.index++;
					child.measure(childSpecWidth, childSpecHeight);
					// Only the first visible child of a row records the row's sizes and adds its
					// height, so every child in the row is treated as that tall.
					if(type.index == 0){
						int h = child.getMeasuredHeight();
						float heightGap = 0,widthGap = 0;
						// An index past the end of either gaps array lands in the catch and leaves
						// both gaps at zero for this row.
						try{
							heightGap = heightGaps[type.getRow()];
							widthGap = widthGaps[type.getRow()];
						}catch (Exception e){
							heightGap = 0;
						}
						type.heightGap = (int) (heightGap * gapUnit);
						type.widthGap = (int) (widthGap * gapUnit);
						type.rowHeight = h;
						type.childWidth = child.getMeasuredWidth();
						maxHeight += child.getMeasuredHeight();
					}
				}
			}else{
				// The label is measured against the padded width, but the height it reserves is
				// bottomLabelHeight, whatever its own height.
				int childWidthSpec = getChildMeasureSpec(wSpec, wPadding, childLp.width);
				int childHeightSpec= getChildMeasureSpec(hSpec, 0, childLp.height);
				maxHeight += bottomLabelHeight;
				child.measure(childWidthSpec, childHeightSpec);
			}
		}
		
		// Row gaps are added here, on top of the row heights already added for each first child.
		for (RecommendationRowType type : rowTypes) {
			maxHeight +=type.heightGap; 
		}
		int finalHeight = maxHeight;
		int finalWidth = 0;
		int selfWidth = selfLp.width;
		// A fixed layout width overrides wSpec. MATCH_PARENT and WRAP_CONTENT are negative, so
		// they fall through to the spec size.
		if(selfWidth >=0){
			//指定宽度
			finalWidth = selfWidth + finalWidth;
			wSpec = MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY);
		}
		finalWidth = MeasureSpec.getSize(wSpec);
		setMeasuredDimension(finalWidth, finalHeight);
		
	}

	/**
	 * Computes a width only when childWidth is negative and keeps a fixed width as it is. The
	 * width minus padding and count-1 gaps is split evenly: 1080 px with no padding, four images
	 * and a 64 px gap gives (1080 - 192)/4 = 222. rowIndex also indexes rowTypes, so each type's
	 * row must equal its position.
	 */
	private int makeChildWidthSpec(int parentWidthSpec, MarginLayoutParams parentLayoutParams,
			int childWidth,int rowIndex){
		int parentWidth = MeasureSpec.getSize(parentWidthSpec);
		RecommendationRowType type = rowTypes[rowIndex];
		int childCount = type.getCount();
		int gap = (int) (getGap(rowIndex,false) * gapUnit);
		if(childWidth < 0){
			if(parentLayoutParams.width >= 0){
				childWidth = (parentLayoutParams.width- getPaddingLeft()-getPaddingRight()-(gap)*(childCount-1))/childCount;
			}else{
				childWidth = (parentWidth -gap*(childCount-1)
						- getPaddingRight()-getPaddingLeft());
				childWidth = childWidth/childCount;
			}
		}
		
		return MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
	}
	/**
	 * The bounds go to layoutChildren, which uses the left and right edges to right-align the
	 * label.
	 */
	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
		layoutChildren(arg1,arg2,arg3,arg4);
	}

	/**
	 * Returns the first row type whose isFull is false and whose name matches, or -1. Both text
	 * rows share a name, so the row a text child gets depends on the earlier row's isFull.
	 */
	private int indexOfRowType(String name ){
		RecommendationRowType type;
		for (int i = 0; i < rowTypes.length; i++) {
			type = rowTypes[i];
			if(!type.isFull()){
				if(type.getTypeName().equalsIgnoreCase(name)){
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * childTop holds the horizontal coordinate and childLeft the vertical one, in the order passed
	 * to child.layout. Counters are reset so that row matching repeats the sequence from
	 * onMeasure.
	 */
	private void layoutChildren(int arg1, int arg2, int arg3, int arg4){
		int childLeft = getPaddingTop();
		int childTop = getPaddingLeft();
		
		int childCount = getChildCount();
		View child;
		String typeName;
		resetRowCounters();
		
		for (int i = 0; i < childCount; i++) {
			child = getChildAt(i);
			if(child.getVisibility() == View.GONE){
				continue;
			}
			int childW = child.getMeasuredWidth();
			int childH = child.getMeasuredHeight();
			if(child.getId() != changeLabelId){
				typeName = child.getClass().getSimpleName();
				int typeIndex = indexOfRowType(typeName);
				if(typeIndex >= 0){
					RecommendationRowType type = rowTypes[typeIndex];
					type.index ++;
					// The horizontal position is the left padding plus the row type's child offset
					// and gap offset.
					childTop = getPaddingLeft()+ type.getChildOffset()+type.getGapOffset();
					int top = 0;
					// Sums every earlier row's height and the gap after each, so the child's top
					// is placed below that total.
					for (int j = type.row - 1; j >= 0; j--) {
						top += rowTypes[j].rowHeight ;
						int rowGap = 0;
						try{
							rowGap = rowTypes[j].heightGap;
						}catch(Exception e){
							
						}
						top += rowGap;
					}
					// With 222 px square images and a 32 px gap, row 1 starts 254 px below the top
					// padding. Row 2 adds row 1's height and 38 px more.
					childLeft = getPaddingTop()+ top;
				}
				
			}else{
				// The label band starts after every row and its gap, matching the height onMeasure
				// reserved. The label is centred vertically in that band.
				int totalHeight = 0;
				for (RecommendationRowType type : rowTypes) {
					totalHeight +=  type.heightGap + type.rowHeight;
				}
				childLeft = totalHeight +(bottomLabelHeight - childH)/2;
				childLeft = childLeft + getPaddingTop();
				// Right-aligns the label one pixel inside the right padding. If the label is wider
				// than the space, it is pinned to the left padding.
				childTop = arg3-arg1-getPaddingRight()-childW-1;
				if(childTop < getPaddingLeft()){
					childTop = getPaddingLeft();
				}
			}
			child.layout(childTop, childLeft, childTop+childW, childLeft+childH);
		}
	}
	
	/**
	 * Returns 0 when the index is outside the chosen array.
	 */
	private float getGap(int i,boolean vertical){
		float gap = 0f;
		try{
			gap = vertical ? heightGaps[i]: widthGaps[i];
		}catch (Exception e){
			
		}
		return gap;
	}
	
	/**
	 * Every row's index is set to -1 before a pass, so the first child of each row counts from 0.
	 */
	private void resetRowCounters(){
		for (RecommendationRowType type : rowTypes) {
			type.index = -1;
		}
	}

	@Override
	public void release() {

	}

	/**
	 * Returns null when showChangeLabel was false.
	 */
	public View getChangeRecommend(){
		View childView = null;
		for (int i = 0; i <getChildCount(); i++) {
			childView = getChildAt(i);
			if(childView.getId() == changeLabelId){
				return  childView;
			}
		}
		return null;
	}

	/**
	 * The view stays GONE when item is null, is not a SearchRecommendation[][], or has only null
	 * or empty rows.
	 */
	@Override
	public void bindData(Object item) {
		
		setVisibility(View.GONE);
		
		if(item ==null || !(item instanceof SearchRecommendation[][])){
			return;
		}
		
		recommendations = (SearchRecommendation[][]) item;
		
		boolean empty = true;
		
		for (SearchRecommendation[] r: recommendations) {
			if(r != null && r.length > 0){
				empty = false;
				break;
			}
		}
		if(empty){
			return;
		}
		setVisibility(View.VISIBLE);
		View childView ;
		// The last child is excluded when the label exists, because addChildViews adds the label
		// after all row children.
		int count = showChangeLabel ? getChildCount() - 1 : getChildCount();
		boolean needReLayout = false;
		for (int i = 0; i < count; i++) {
			childView = getChildAt(i);
			childView.setOnClickListener(itemClickListener);
			int id = childView.getId();
			if(childView instanceof VSImageView){
				VSImageView imageView = (VSImageView) childView;
				try{
					// id%10 is the child's slot, so image id 2 reads recommendations[0][2].
					String url = recommendations[imageRow][id%10].picture ;
					imageView.loadUrl(url);
					childView.setVisibility(View.VISIBLE);
				}catch (Exception e){
					// Any failure, such as a short data row or a null entry, hides only this child
					// and asks for a new layout.
					childView.setVisibility(View.GONE);
					needReLayout = true;
				}
			}else if(childView instanceof TextView){
				// Every TextView child is cast to RecommendationTextView, so text children must be
				// that class.
				RecommendationTextView textView = (RecommendationTextView ) childView;
				
				try{
					// Text ids start at 10, so id 14 reads recommendations[1][4]. The second text
					// row reads entries 3 to 5 of the same data row.
					SearchRecommendation r = recommendations[textRow][id%10] ;
					textView.setSelected(r.mHighLight);
					textView.setText(r.title);
					childView.setVisibility(View.VISIBLE);
				}catch (Exception e){
					childView.setVisibility(View.GONE);
					needReLayout = true;
				}
				
			}
		}
		if(needReLayout){
			requestLayout();
		}
		
	}

	@Override
	public void setTags(Object tag) {
		
	}
	
	/**
	 * Null or empty arrays are ignored. Otherwise all children are rebuilt; ids still come from
	 * imageRow and textRow, so one text counter spans every text row.
	 */
	public void setEachRowCountAndType(RecommendationRowType[] types){
		if(types != null && types.length > 0){
			removeAllViews();
			rowTypes = types;
			addChildViews();
			requestLayout();
		}
	}
	
	/**
	 * For the rows the array lacks, onMeasure records zero horizontal and vertical gaps.
	 */
	public void setWidthGaps(float[] gaps){
		widthGaps = gaps;
		requestLayout();
	}
	
	/**
	 * Missing rows get zero gaps in onMeasure, and layout stacks the rows using those recorded
	 * values.
	 */
	public void setHeightGaps(float[] gaps){
		heightGaps = gaps;
		requestLayout();
	}
	
}
