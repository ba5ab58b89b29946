/*
 * Pages a ListAdapter across several GridView pages inside a right-to-left-capable ViewPager.
 * setGridAdapter slices the adapter into consecutive windows and wraps each window in a
 * BaseAdapter that forwards to the source with an offset. It then hands the grids to a private
 * PagerAdapter. Item clicks are mapped back to whole-adapter positions before they reach the
 * ItemClickListener. A GridConfig, set before or after the adapter, is applied to the grids.
 */
package com.taldelor.vshow.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.booking.rtlviewpager.RtlViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A view-pager which is wrapped with grid views internal
 */
public class GridViewPager extends RtlViewPager {

	public static interface ItemClickListener {
		void onItemClick(ViewGroup parent, View view, int position);
	}

	/**
	 * Layout values that applyConfig copies onto each page grid; build copies every builder field
	 * into a new instance.
	 */
	public static class GridConfig {
		private int numColumns;
		private int horizontalSpacing;
		private int verticalSpacing;
		private int paddingStart;
		private int paddingEnd;
		private int paddingTop;
		private int paddingBottom;

		public static class GridConfigBuilder {
			private int numColumns;
			private int horizontalSpacing;
			private int verticalSpacing;
			private int paddingStart;
			private int paddingEnd;
			private int paddingTop;
			private int paddingBottom;

			public GridConfigBuilder setNumColumns(int numColumns) {
				this.numColumns = numColumns;
				return this;
			}

			public GridConfig build() {
				GridConfig config = new GridConfig();
				config.numColumns = numColumns;
				config.horizontalSpacing = horizontalSpacing;
				config.verticalSpacing = verticalSpacing;
				config.paddingStart = paddingStart;
				config.paddingTop = paddingTop;
				config.paddingEnd = paddingEnd;
				config.paddingBottom = paddingBottom;
				return config;
			}
		}
	}

	private GridConfig config;
	private ItemClickListener itemClickListener;

	private List<GridView> gridViews = new ArrayList<>();

	/**
	 * Serves prebuilt views: instantiateItem adds the list's view and returns that same view as
	 * the page key, which is why isViewFromObject compares by identity and destroyItem removes the
	 * view at that index.
	 */
	private static class GridPagerAdapter extends PagerAdapter {

		private List<? extends View> items;

		public GridPagerAdapter(List<? extends View> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = items.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(items.get(position));
		}
	}

	public GridViewPager(Context context) {
		super(context);
	}

	public GridViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Left empty so an adapter passed in from outside is ignored; setGridAdapter calls
	 * super.setAdapter directly.
	 */
	@Override
	public void setAdapter(@Nullable PagerAdapter adapter) {}

	public void setOnItemClickListener(final ItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setGridAdapter(final ListAdapter adapter, final int numColumns) {
		if (adapter == null) {
			super.setAdapter(null);
		} else {
			// numColumns is the number of items per page. For example, 10 items with numColumns 4
			// give (9 / 4) + 1 = 3 pages, holding 4, 4 and 2 items at offsets 0, 4 and 8.
			final int pageCount = (adapter.getCount() - 1) / numColumns + 1;
			gridViews = new ArrayList<>();
			for (int i = 0; i < pageCount; i++) {
				final int offset = i * numColumns;
				final int count = Math.min(numColumns, adapter.getCount() - offset);
				GridView gridView = new GridView(getContext());
				applyConfig(gridView);
				gridView.setAdapter(new BaseAdapter() {
					@Override
					public int getCount() {
						return count;
					}

					@Override
					public Object getItem(int position) {
						return adapter.getItem(offset + position);
					}

					@Override
					public long getItemId(int position) {
						return position;
					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						return adapter.getView(offset + position, convertView, parent);
					}
				});
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (itemClickListener != null) {
							// offset + position turns the page-local index into the source
							// adapter's index, so in the example above the third cell of the
							// second page reports 6.
							itemClickListener.onItemClick(parent, view, offset + position);
						}
					}
				});
				gridViews.add(gridView);
			}
			super.setAdapter(new GridPagerAdapter(gridViews));
		}
	}

	/**
	 * Grids that already exist get the new values at once, and later setGridAdapter calls apply
	 * the stored config to the new grids, so the two calls may come in either order. A null config
	 * leaves the grids unchanged.
	 */
	public void setConfiguration(GridConfig config) {
		this.config = config;
		for (GridView view : gridViews) {
			applyConfig(view);
		}
	}

	private void applyConfig(GridView view) {
		if (config != null) {
			view.setNumColumns(config.numColumns);
			view.setHorizontalSpacing(config.horizontalSpacing);
			view.setVerticalSpacing(config.verticalSpacing);
			view.setPaddingRelative(
					config.paddingStart,
					config.paddingTop,
					config.paddingEnd,
					config.paddingBottom
			);
		}
	}
}
