/*
 * Builds a settings-style row with a title and either a detail text or a SwitchButton, depending
 * on ItemType. Each constructor calls setItemType once, which inflates the row layout into this
 * view and looks up the three children. The XML constructor then applies the title icon, arrow,
 * texts and detail colour from styled attributes. The setters forward straight to the child views.
 */
package com.taldelor.vshow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldelor.vshow.R;
import com.kyleduo.switchbutton.SwitchButton;

public class ListItemLayout extends RelativeLayout {

	enum ItemType {
		Default,
		Switch
	}

	private TextView titleView;
	private TextView detailView;
	private SwitchButton switchButton;
	private ItemType itemType;

	public ListItemLayout(Context context) {
		this(context, ItemType.Default);
	}

	public ListItemLayout(Context context, ItemType type) {
		super(context);
		setItemType(type);
	}

	public ListItemLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ListItemLayout, defStyle, 0);
		int typeInt = array.getInt(R.styleable.ListItemLayout_itemType, 0);
		// The itemType attribute is an index into ItemType, 0 for Default and 1 for Switch.
		setItemType(ItemType.values()[typeInt]);

		Drawable titleDrawable = array.getDrawable(R.styleable.ListItemLayout_titleDrawableLeft);
		if (titleDrawable != null) {
			titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(titleDrawable, null, null, null);
			// -1 marks the padding attribute as absent, so the layout's padding is kept unless a
			// value of 0 or more is given.
			int padding = array.getDimensionPixelOffset(R.styleable.ListItemLayout_titleDrawablePadding, -1);
			if (padding >= 0) {
				titleView.setCompoundDrawablePadding(padding);
			}
		}

		// The arrow is shown by default; false removes every compound drawable the inflated layout
		// put on the detail view.
		boolean showArrow = array.getBoolean(R.styleable.ListItemLayout_showArrow, true);
		if (!showArrow) {
			detailView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
		}

		String title = array.getString(R.styleable.ListItemLayout_itemTitle);
		titleView.setText(title);

		String detail = array.getString(R.styleable.ListItemLayout_itemDetail);
		detailView.setText(detail);
		// A colour of 0 is taken as unset, so the layout's detail colour stays.
		int detailColor = array.getColor(R.styleable.ListItemLayout_itemDetailColor, 0);
		if (detailColor != 0) {
			detailView.setTextColor(detailColor);
		}

		array.recycle();
	}

	/**
	 * Each run inflates and adds the row's children to this view again, which is why every
	 * constructor calls it exactly once.
	 */
	private void setItemType(ItemType type) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ll_item_personal_info, this, true);
		titleView = (TextView) findViewById(R.id.info_row_title);
		detailView = (TextView) findViewById(R.id.info_row_content);
		switchButton = (SwitchButton) findViewById(R.id.info_switch);

		itemType = type;
		switch (itemType) {
		case Default:
			detailView.setVisibility(VISIBLE);
			switchButton.setVisibility(GONE);
			break;
		case Switch:
			detailView.setVisibility(GONE);
			switchButton.setVisibility(VISIBLE);
			break;
		}
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitle(@StringRes int titleResId) {
		titleView.setText(titleResId);
	}

	public String getTitle() {
		return titleView.getText().toString();
	}

	public void setDetail(String detail) {
		detailView.setText(detail);
	}

	public void setDetail(@StringRes int detailResId) {
		detailView.setText(detailResId);
	}

	/**
	 * Uses SwitchButton's immediate, no-event setter, so a change made in code does not go through
	 * the checked-change listener.
	 */
	public void setChecked(boolean checked) {
		switchButton.setCheckedImmediatelyNoEvent(checked);
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		switchButton.setOnCheckedChangeListener(listener);
	}

	public ItemType getItemType() {
		return itemType;
	}
}
