/*
 * Search-result row for one app, with every child placed by hand: the icon with an optional rank
 * badge, name, rating, info, intro, download button, screenshot strip and a bottom divider.
 * measureContent derives every child size from the row width and dimension resources, and
 * onMeasure applies those sizes as exact specs. updateSize creates the Rects, layoutContent fills
 * them and onLayout places the children from them, so those steps must have run in that order.
 * bind fills the children from a VSCommonItem and shows the first child of a grouped result.
 * setTags tags the row and button with that same child for the click listener passed to create.
 */
package core.viewV2;

import android.content.Context;
import android.graphics.Rect;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.BindableView;
import core.util.TextHighlighter;
import core.view.AutoSizeView;
import core.view.VSImageView;
import core.view.VSRatingBar;
import core.view.downloadbtn.CircleDownloadBtn;

import hugo.weaving.DebugLog;

public class SearchResultAppView extends AutoSizeView implements BindableView {
	private VSImageView icon;
	private TextView name;
	private TextView info;
	private VSRatingBar ratingBar;
	private TextView intro;
	private View lineView;
	private View bgView;
	private ImageView superscript;
	private CircleDownloadBtn downloadBtn;

	/**
	 * Kept so the screenshot images built in bind share the listener given at construction.
	 */
	private OnClickListener clickListener;

	private HorizontalScrollView screenShotScroll;

	private int iconWidth;
	private int iconHeight;
	private int nameWidth;
	private int nameHeight;
	private int ratingWidth;
	private int ratingHeight;
	private int buttonSize;
	private int buttonHeight;
	private int infoWidth;
	private int infoHeight;
	private int introWidth;
	private int introHeight;
	private int lineWidth;
	private int lineHeight;
	private int bgWidth;
	private int bgHeight;

	private int superscriptHeight;
	private int superscriptWidth;

	private int screenShotWidth;
	private int screenShotHeight;

	private int verticalMargin;
	private int sideMargin;
	private int smallMargin;
	private int marginTop;

	Rect iconRect;
	Rect nameRect;
	Rect infoRect;
	Rect introRect;
	Rect ratingRect;
	Rect buttonRect;
	Rect lineRect;
	Rect spareRect;
	Rect bgRect;
	Rect superscriptRect;
	Rect screenShotRect;

	/**
	 * Holds the outer item last fully bound, before any grouped item is unwrapped; bind compares
	 * against it to skip a full rebind.
	 */
	private VSCommonItem currentItem;

	public SearchResultAppView(Context context, OnClickListener listener) {
		super(context);
		clickListener = listener;
		initViews(context);
	}

	public static SearchResultAppView create(Context context, OnClickListener listener) {
		SearchResultAppView view = new SearchResultAppView(context, listener);
		view.setOnClickListener(listener);
		view.downloadBtn.setOnClickListener(listener);

		return view;
	}

	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.item_search_result_app, this);
		icon = (VSImageView) findViewById(R.id.iconVSImageView);
		downloadBtn = (CircleDownloadBtn) findViewById(R.id.download_item_id);
		name = (TextView) findViewById(R.id.titleTextView);
		ratingBar = (VSRatingBar) findViewById(R.id.llRate);
		info = (TextView) findViewById(R.id.infoTextView);
		intro = (TextView) findViewById(R.id.introduceTextView);
		lineView = findViewById(R.id.viewlines);
		bgView = findViewById(R.id.bg_rank);
		superscript = (ImageView) findViewById(R.id.superscript);
		screenShotScroll = (HorizontalScrollView) findViewById(R.id.screen_shot_scrollView);
		int margin = (int) getResources().getDimension(R.dimen.margin_10dp);
		// Only horizontal padding is set, and layoutContent computes positions from 0 without
		// reading it.
		setPadding(margin, 0, margin, 0);
	}

	@Override
	public void measureContent() {
		verticalMargin = (int) getResources().getDimension(R.dimen.margin_15dp);
		sideMargin = (int) getResources().getDimension(R.dimen.margin_18dp);
		smallMargin = (int) getResources().getDimension(R.dimen.margin_3dp);
		marginTop = (int) getResources().getDimension(R.dimen.autoview_margintop_2dp);
		// The icon is a square 13.8% of the row width: a 1000 px row gives a 138 px icon and a 69
		// px badge.
		iconWidth = (int) (width * 0.138);
		iconHeight = iconWidth;
        //superscript
		superscriptWidth = (int) (iconWidth * 0.5);
		superscriptHeight = superscriptWidth;
		buttonSize = (int) getResources().getDimension(R.dimen.action_button_size);
		buttonHeight = buttonSize;
		// The name column takes the width left after the icon, the button, four side margins and
		// twice the 10dp margin.
		nameWidth = width - iconWidth - buttonSize - 4*sideMargin-2*(int) getResources().getDimension(R.dimen.margin_10dp);
		// getSize(UNSPECIFIED) is 0, which as a spec means unspecified, so the name is limited
		// only in width and its wrapped height is kept as nameHeight.
		name.measure(MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.AT_MOST), MeasureSpec.getSize(MeasureSpec.UNSPECIFIED));
		nameHeight = name.getMeasuredHeight();
		Log.d("SearchResultAppView", "appNameH:"+nameHeight);
		ratingHeight = (int) getResources().getDimension(R.dimen.ratingbar_height);
		ratingWidth = (int) getResources().getDimension(R.dimen.ratingbar_width);
		// Both specs are 0, so the info text is measured without limits. Its width is set
		// separately to the space right of the rating bar.
		info.measure(MeasureSpec.getSize(MeasureSpec.UNSPECIFIED), MeasureSpec.getSize(MeasureSpec.UNSPECIFIED));
		infoHeight = info.getMeasuredHeight();
		infoWidth = nameWidth-ratingWidth-(int)getResources().getDimension(R.dimen.margin_10dp);
		intro.measure(MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.AT_MOST), MeasureSpec.getSize(MeasureSpec.UNSPECIFIED));
		introHeight = intro.getMeasuredHeight();
		introWidth = nameWidth;
		lineHeight = (int) getResources().getDimension(R.dimen.divdeline_height_4dp);
		lineWidth = width;
		screenShotWidth = width - marginTop * 2 - sideMargin * 2;
		screenShotHeight = (int) getResources().getDimension(R.dimen.layout_200dp);
		// Row height counts only the icon band, the screenshot strip, the divider and the margins.
		// Name, info and intro heights do not add to it, so they are laid out inside the icon
		// band.
		measuredHeight = iconHeight + verticalMargin * 2+lineHeight+screenShotHeight + smallMargin*2;
		measuredWidth = width;
		bgHeight = measuredHeight;
		bgWidth = measuredWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// After the parent's own measuring, every child is measured again with EXACTLY specs from
		// measureContent. The row then reports measuredWidth and measuredHeight.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		icon.measure(MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY));
		name.measure(MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(nameHeight,
				MeasureSpec.EXACTLY));
		info.measure(MeasureSpec.makeMeasureSpec(infoWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(infoHeight,
				MeasureSpec.EXACTLY));
		ratingBar.measure(MeasureSpec.makeMeasureSpec(ratingWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(ratingHeight, MeasureSpec.EXACTLY));
		intro.measure(MeasureSpec.makeMeasureSpec(introWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(introHeight,
				MeasureSpec.EXACTLY));
		lineView.measure(MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lineHeight,
				MeasureSpec.EXACTLY));
		downloadBtn.measure(MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
		bgView.measure(MeasureSpec.makeMeasureSpec(bgWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bgHeight,
				MeasureSpec.EXACTLY));
		superscript.measure(MeasureSpec.makeMeasureSpec(superscriptWidth,MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(superscriptHeight,MeasureSpec.EXACTLY));

		screenShotScroll.measure(MeasureSpec.makeMeasureSpec(screenShotWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(screenShotHeight, MeasureSpec.EXACTLY));
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	public void updateSize() {
		// New Rects are made on every call. layoutContent writes into them, so it fails if this
		// has not run.
		iconRect = new Rect();
		nameRect = new Rect();
		infoRect = new Rect();
		introRect = new Rect();
		ratingRect = new Rect();
		buttonRect = new Rect();
		lineRect = new Rect();
		bgRect = new Rect();
		superscriptRect = new Rect();
		screenShotRect = new Rect();
		spareRect= new Rect();
	}

	@Override
	public void layoutContent(boolean changed, int l, int t, int r, int b) {
		bgRect.left = 0;
		bgRect.right = bgRect.left + bgWidth;
		bgRect.top = 0;
		bgRect.bottom = bgRect.top + bgHeight;
		
		iconRect.left = sideMargin+(int)getResources().getDimension(R.dimen.margin_10dp);
		iconRect.right = iconRect.left + iconWidth;
		// The row height minus the divider, icon and strip leaves 2*verticalMargin +
		// 2*smallMargin, and a quarter of that is the icon top: margins of 15 and 3 px give (30 +
		// 6) / 4 = 9.
		iconRect.top = (measuredHeight-lineHeight-iconHeight-screenShotHeight)/4;
		iconRect.bottom = iconRect.top + iconHeight;
		
		//superscript
		superscriptRect.left = iconRect.right-iconWidth/5;
		// The badge overlaps the icon's top-right corner: with a 138 px icon it starts 27 px left
		// of the icon's right edge and 23 px above its top.
		superscriptRect.right = superscriptRect.left + superscriptWidth;
		superscriptRect.top =  iconRect.top-iconWidth/6;
		superscriptRect.bottom = superscriptRect.top + superscriptHeight;
		nameRect.left = iconRect.right + sideMargin;
		nameRect.right = nameRect.left + nameWidth;
		nameRect.top = iconRect.top;
		nameRect.bottom = nameRect.top + nameHeight;

	//layout of ratting bar
		
		ratingRect.left = iconRect.right + sideMargin;
		ratingRect.right = ratingRect.left + ratingWidth;
		// The rating and info tops are taken from the name's first position. They are not moved
		// when the name top is recomputed below.
		ratingRect.top = nameRect.bottom+smallMargin;
		ratingRect.bottom= ratingRect.top + ratingHeight;
	
		infoRect.left = ratingRect.right+(int) getResources().getDimension(R.dimen.margin_10dp) ;
		infoRect.right = infoRect.left + infoWidth;
		infoRect.top = nameRect.bottom+smallMargin;
		infoRect.bottom = infoRect.top + infoHeight;


       
		// Whichever of info and rating is taller sets the row height, and the shorter one is
		// centred in it with the half difference rounded up: info 40 and rating 25 put the rating
		// 8 px below the info top.
		if(infoHeight>ratingHeight)
		{
			ratingRect.top=(int) (infoRect.top+Math.ceil((infoHeight-ratingHeight) * 1.0/ 2));
			ratingRect.bottom=ratingRect.top+ratingHeight;
			// The name top is reset to half of the height left after the name, info, intro, strip,
			// divider and margins are taken away, replacing the icon-aligned top set earlier.
			nameRect.top = (measuredHeight-nameHeight-infoHeight-introHeight-smallMargin-lineHeight-marginTop-screenShotHeight-smallMargin*2)/2;
			nameRect.bottom = nameRect.top + nameHeight;

		}
		else
		{
			infoRect.top=(int) (ratingRect.top+Math.ceil((ratingHeight-infoHeight) * 1.0/ 2));
			infoRect.bottom=infoRect.top+infoHeight;
			nameRect.top = (measuredHeight-nameHeight-ratingHeight-introHeight-smallMargin-lineHeight-marginTop-screenShotHeight-smallMargin*2)/2;
			nameRect.bottom = nameRect.top + nameHeight;
		}




		introRect.left = iconRect.right +sideMargin;
		introRect.right = introRect.left + introWidth;
		// The intro sits marginTop below whichever rating position the branch above chose.
		introRect.top = ratingRect.bottom+marginTop;
		introRect.bottom = introRect.top + introHeight;


		buttonRect.left = nameRect.right + sideMargin;
		buttonRect.right = buttonRect.left + buttonSize;
		// Subtracting the strip, divider and small margins leaves the icon height plus two
		// vertical margins, so the button is centred vertically in that top band.
		buttonRect.top = (measuredHeight-lineHeight-buttonHeight-screenShotHeight-smallMargin*2)/2;
		buttonRect.bottom = buttonRect.top + buttonHeight;

		screenShotRect.left = sideMargin;
		// The strip starts one sideMargin below the icon bottom.
		screenShotRect.top = iconRect.bottom + sideMargin;
		screenShotRect.right = screenShotRect.left + screenShotWidth;
		screenShotRect.bottom = screenShotRect.top + screenShotHeight;

		lineRect.left = 0;
		lineRect.right = lineRect.left + lineWidth;
		// The divider is pinned to the bottom edge of the row.
		lineRect.bottom = measuredHeight;
		lineRect.top = lineRect.bottom - lineHeight;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Each child is placed from its Rect, which layoutContent must already have filled.
		icon.layout(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);
		name.layout(nameRect.left, nameRect.top, nameRect.right, nameRect.bottom);
		info.layout(infoRect.left, infoRect.top, infoRect.right, infoRect.bottom);
		intro.layout(introRect.left, introRect.top, introRect.right, introRect.bottom);
		ratingBar.layout(ratingRect.left,ratingRect.top, ratingRect.right, ratingRect.bottom);
		downloadBtn.layout(buttonRect.left, buttonRect.top, buttonRect.right, buttonRect.bottom);
		lineView.layout(lineRect.left, lineRect.top, lineRect.right, lineRect.bottom);
		bgView.layout(bgRect.left, bgRect.top, bgRect.right, bgRect.bottom);
		superscript.layout(superscriptRect.left,superscriptRect.top,superscriptRect.right,superscriptRect.bottom);
		screenShotScroll.layout(screenShotRect.left, screenShotRect.top, screenShotRect.right, screenShotRect.bottom);
	}

	@DebugLog
	@Override
	public void bind(Object item) {
		VSCommonItem commonItem = (VSCommonItem) item;

		// Binding the same outer object again only refreshes the download state of its shown
		// child, leaving the text, images and screenshots as they are.
		if (commonItem == currentItem) {
			if (commonItem.items != null && commonItem.items.length > 0 && commonItem.items[0] != null)
				commonItem = commonItem.items[0];
			downloadBtn.updateState(commonItem.downloadState);
		} else {

			// The outer item is stored before unwrapping, so the identity check above compares
			// outer objects.
			currentItem = commonItem;
			// A grouped result shows its first child. An empty array is left unwrapped.
			if (commonItem.items != null && commonItem.items.length > 0 && commonItem.items[0] != null)
				commonItem = commonItem.items[0];
			name.setText(commonItem.title);
			icon.setImageUrl(commonItem.icon);
			// With a total count, the info reads count, then size, and the highlighter gets the
			// count's length. Without a count only the size is shown and 0 is passed.
			if(commonItem.total_count!=null && commonItem.total_count.length()>0){
				info.setText(commonItem.total_count+" | "+ commonItem.size);
        
		       TextHighlighter.highlight(info, commonItem.total_count.length(), info.getText().toString());	
				}else {
				info.setText(commonItem.size);
				TextHighlighter.highlight(info,0,info.getText().toString());	
				}
			ratingBar.setRating(commonItem.rating);

			if (commonItem.description == null || commonItem.description.equals("")) {
				// The intro is hidden here and shown again for later items that have a description.
				intro.setVisibility(GONE);
			} else {
				intro.setVisibility(VISIBLE);
				intro.setText(Html.fromHtml(commonItem.description));
			}
			// badge_css values 11, 12 and 13 pick three rank badges, and any other value clears
			// the image.
			if (commonItem.badge_css == 11)
				superscript.setImageResource(R.drawable.rank_image_1);
			else if (commonItem.badge_css == 12)
				superscript.setImageResource(R.drawable.rank_image_2);
			else if (commonItem.badge_css == 13)
				superscript.setImageResource(R.drawable.rank_image_3);
			else
				superscript.setImageBitmap(null);

			// The old strip is always removed, so a recycled view does not keep the previous
			// item's images.
			screenShotScroll.removeAllViews();
			if (commonItem.screenShots != null && commonItem.screenShots.length > 0) {
				LinearLayout container = new LinearLayout(getContext());
				container.setOrientation(LinearLayout.HORIZONTAL);
				ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				container.setLayoutParams(layoutParams);
				// at most four screenshots are shown
				int maxItems = Math.min(4, commonItem.screenShots.length);
				for (int i = 0; i < maxItems; i++) {
					VSCommonItem screenShot = commonItem.screenShots[i];
					ImageView view = new ImageView(getContext());
					// Glide loads each picture into its own new ImageView with a cross-fade.
					Glide.with(getContext()).load(screenShot.picture).crossFade().into(view);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					params.setMargins(0, 0,
							(int) getResources().getDimension(R.dimen.margin_4dp), 0);

					view.setLayoutParams(params);
					container.addView(view, params);
					// Each screenshot carries the shown child as its tag, so the shared listener
					// can tell which app was tapped.
					view.setTag(R.id.tag_info, commonItem);
					view.setOnClickListener(clickListener);
				}
				screenShotScroll.addView(container);
			}

			downloadBtn.updateState(commonItem.downloadState);

		}
    }

	@Override
	public void unbind() {

		// Tags are cleared but currentItem is kept, so binding the same object again still takes
		// the short refresh path.
		setTag(R.id.tag_info, null);
		downloadBtn.setTag(R.id.tag_info, null);
		setTag(null);
	}

	@Override
	public void setTags(Object tag) {
		// Unwraps a grouped item the same way bind does, so the tags match the child on screen.
		// The item goes into the row's tag_info, the button's tag_info and the row's plain tag.
		VSCommonItem item = (VSCommonItem) tag;
		if (item.items != null && item.items.length > 0 && item.items[0] != null)
			item = item.items[0];
		setTag(R.id.tag_info, item);

		downloadBtn.setTag(R.id.tag_info, item);
		setTag(item);


	}

}
