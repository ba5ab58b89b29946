/*
 * A horizontally paged gift picker: one wide GridView inside a PageScrollView, with a dot for each
 * page. setData sizes the grid so that each page holds four columns by two rows of cells, each a
 * quarter of the screen wide. mapIndex converts the grid's row-major positions into page-ordered
 * item indices, which the adapter and click listener both use. Item indices wrap around the gift
 * list modulo its size.
 */
package com.taldelor.vshow.view.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldelor.vshow.ResourceIds;
import com.taldelor.vshow.entity.Gift;
import com.taldelor.vshow.manager.ImageLoaderManager;
import com.taldelor.vshow.view.PageScrollView;

import java.util.ArrayList;
import java.util.List;

public class GiftSendLayout extends RelativeLayout {

	private final int itemsPerPage = 8;
	private final int columnsPerRow = 4;
	private int columns;
	/**
	 * Static, so every instance shares the array, and each setData call replaces it.
	 */
	static ImageView[] dots;
	private Bitmap dotNormal;
	private Bitmap dotSelect;
	private List<Gift> gifts;
	private GridView grid;
	private int selectedIndex = -1;
	private PageScrollView pager;
	private int cellWidth;
	private LinearLayout dotsLayout;

	public GiftSendLayout(Context context) {
		this(context, null);
	}

	public GiftSendLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		dotNormal = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableRes.ll_page_dot_normal);
		dotSelect = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableRes.ll_page_dot_select);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(ResourceIds.Layout.ll_layout_gift_send, this, true);
		pager = (PageScrollView) findViewById(ResourceIds.Id2.gift_layout);
		grid = (GridView) findViewById(ResourceIds.Id2.gift_item_grid);
		dotsLayout = (LinearLayout) findViewById(ResourceIds.Id2.gift_dots_layout);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// For example, a 1080 px wide screen gives 270 px cells.
		cellWidth = dm.widthPixels / columnsPerRow;

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				view.setSelected(true);
				// Stores the page-ordered item index, not the grid position.
				selectedIndex = mapIndex(position);
			}
		});
	}

	public void setData(List<Gift> gifts) {
		this.gifts = new ArrayList<Gift>(gifts);

		// Each gift counts twenty times; ceiling division by 8 per page, so 3 gifts give 60 items
		// and (60+7)/8 = 8 pages.
		int totalPageCount = (this.gifts.size() * 20 + (itemsPerPage-1)) / itemsPerPage;
		pager.setMaxPage(totalPageCount);

		// Full pages contribute four columns each, and the leftover is capped at four columns
		// because a page has two rows. With 60 items: 7 full pages and 4 left, so 7*4+4 = 32
		// columns.
		int fullPageColumnCount = this.gifts.size() * 20 / itemsPerPage;
		int lastPageColumnCount = Math.min(this.gifts.size() * 20 - fullPageColumnCount * itemsPerPage, columnsPerRow);
		this.columns = fullPageColumnCount * columnsPerRow + lastPageColumnCount;

		// The grid spans every page side by side, for example 270*4*8 = 8640 px.
		int gridWidth = cellWidth * columnsPerRow * totalPageCount;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		grid.setLayoutParams(params);
		grid.setColumnWidth(cellWidth);
		grid.setStretchMode(GridView.NO_STRETCH);

		grid.setNumColumns(columns);
		dotsLayout.removeAllViews();
		// An empty list gives zero pages and no dots.
		dots = new ImageView[totalPageCount];
		for (int i = 0; i < totalPageCount; i++) {
			dots[i] = new ImageView(getContext());
			LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// Margins are raw pixels, not density-scaled.
			dotParams.setMargins(11, 14, 11, 14);
			dots[i].setImageBitmap(dotNormal);
			dotsLayout.addView(dots[i], dotParams);
		}
		if (totalPageCount > 0) {
			dots[0].setImageBitmap(dotSelect);
		}
		// The listener reads the static dots array, so it sees whatever the latest setData stored
		// there.
		pager.setPageChangedListener(new PageScrollView.PageChangedListener() {
			@Override
			public void onPageChanged(int page) {
				for (int i = 0; i < dots.length; i++) {
					dots[i].setImageBitmap(dotNormal);
				}
				// page must be within 0 to totalPageCount-1; an empty list has no dot to select.
				if (dots.length > 0) {
					dots[page].setImageBitmap(dotSelect);
				}
			}
		});

		grid.setAdapter(new GiftAdapter());
	}

	/**
	 * Create a map between real index and view index.
	 */
	private int mapIndex(int i) {
		// Example with 32 columns: position 37 gives column 5, row 1 and page 1, so 5%4 + 1*4 +
		// 1*8 = 13.
		final int lcol = i % columns;
		final int lrow = i / columns;
		final int page = lcol / columnsPerRow;

		return lcol % columnsPerRow + lrow * columnsPerRow + page * itemsPerPage;
	}

	private final class ViewHolder {
		public ImageView icon;
		public TextView priceText;
		public TextView expText;
	}

	final class GiftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Only the first five grid positions are ever shown, and none for an empty list.
			return gifts.isEmpty() ? 0 : 5;
		}

		@Override
		public Object getItem(int arg0) {
			// Indexes by raw position modulo the list size, without mapIndex.
			int index = arg0 % gifts.size();
			return gifts.get(index);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int index = mapIndex(position);
			// Wraps the mapped index into the list: index 13 with 3 gifts selects gift 1.
			Gift gift = gifts.get(index % gifts.size());
			// A new view caches its children in a holder tag, so recycled views skip the lookups.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(ResourceIds.Layout.ll_item_gift, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(ResourceIds.Id2.gift_icon_iv);
				holder.priceText = (TextView) convertView.findViewById(ResourceIds.Id2.gift_price_text);
				holder.expText = (TextView) convertView.findViewById(ResourceIds.Id2.gift_exp_text);

				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			ImageLoader.getInstance().displayImage(gift.avatar, holder.icon, ImageLoaderManager.getInstance().getGiftDisplayOptions());
			holder.priceText.setText(String.valueOf(gift.vcoin));
			holder.expText.setText(getContext().getString(ResourceIds.StringRes2.ll_exp,
					String.valueOf(gift.senderExp)));

			// A row height equal to the cell width makes each cell square.
			convertView.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					cellWidth));

			return convertView;
		}

	}
}
