/*
 * Draws a level badge: the background image comes from the range that contains the level, and a
 * centred white single-line TextView on top shows the number. Every constructor runs setup, which
 * reads the level and style attributes, picks the normal or small table and text size, adds the
 * text view, then calls setLevel. The initialized flag makes setup run its body only once.
 */
package com.taldelor.vshow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taldelor.vshow.R;

public class LevelView extends FrameLayout {

	/**
	 * An inclusive level range from minLevel to maxLevel, paired with the drawable shown for it.
	 */
	private static class Level {
		private int minLevel;
		private int maxLevel;
		private int iconRes;

		public Level(int minLevel, int maxLevel, int iconRes) {
			this.minLevel = minLevel;
			this.maxLevel = maxLevel;
			this.iconRes = iconRes;
		}

		public int getMinLevel() {
			return minLevel;
		}

		public int getMaxLevel() {
			return maxLevel;
		}

		public int getIconRes() {
			return iconRes;
		}

		static class LevelBuilder {
			private int minLevel;
			private int maxLevel;
			private int iconRes;

			static LevelBuilder create() {
				return new LevelBuilder();
			}

			LevelBuilder setMinLevel(int minLevel) {
				this.minLevel = minLevel;
				return this;
			}

			LevelBuilder setMaxLevel(int maxLevel) {
				this.maxLevel = maxLevel;
				return this;
			}

			LevelBuilder setIconRes(int iconRes) {
				this.iconRes = iconRes;
				return this;
			}

			Level build() {
				return new Level(minLevel, maxLevel, iconRes);
			}
		}
	}

	/**
	 * findIconRes checks these ranges in array order. They are contiguous from 1 upward, and the
	 * last one is open-ended up to Integer.MAX_VALUE.
	 */
	private static final Level[] normalLevels = {
			Level.LevelBuilder.create().setMinLevel( 1).setMaxLevel(19).setIconRes(R.mipmap.ll_level_1).build(),
			Level.LevelBuilder.create().setMinLevel(20).setMaxLevel(29).setIconRes(R.mipmap.ll_level_2).build(),
			Level.LevelBuilder.create().setMinLevel(30).setMaxLevel(39).setIconRes(R.mipmap.ll_level_3).build(),
			Level.LevelBuilder.create().setMinLevel(40).setMaxLevel(49).setIconRes(R.mipmap.ll_level_4).build(),
			Level.LevelBuilder.create().setMinLevel(50).setMaxLevel(Integer.MAX_VALUE).setIconRes(R.mipmap.ll_level_5).build()
	};
	private static final Level[] smallLevels = {
			Level.LevelBuilder.create().setMinLevel( 1).setMaxLevel(19).setIconRes(R.mipmap.ll_level_1_small).build(),
			Level.LevelBuilder.create().setMinLevel(20).setMaxLevel(29).setIconRes(R.mipmap.ll_level_2_small).build(),
			Level.LevelBuilder.create().setMinLevel(30).setMaxLevel(39).setIconRes(R.mipmap.ll_level_3_small).build(),
			Level.LevelBuilder.create().setMinLevel(40).setMaxLevel(49).setIconRes(R.mipmap.ll_level_4_small).build(),
			Level.LevelBuilder.create().setMinLevel(50).setMaxLevel(Integer.MAX_VALUE).setIconRes(R.mipmap.ll_level_5_small).build()
	};

	private enum LevelStyle {
		Normal,
		Small,
	}

	private boolean initialized = false;

	private int level = 1;
	private LevelStyle style = LevelStyle.Normal;
	private Level[] levels = normalLevels;
	private TextView levelText;

	public LevelView(Context context) {
		super(context);
		setup(null);
	}

	public LevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(attrs);
	}

	public LevelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(attrs);
	}

	private void setup(AttributeSet attrs) {
		int textSize = 12;
		if (!initialized) {
			initialized = true;
			if (attrs != null) {
				TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LevelView);
				level = a.getInt(R.styleable.LevelView_level, 1);
				// The style attribute is an index into LevelStyle, 0 for Normal and 1 for Small;
				// the default of 0 keeps the normal table.
				style = LevelStyle.values()[a.getInt(R.styleable.LevelView_style, 0)];
				a.recycle();
			}
			switch (style) {
				case Normal:
					levels = normalLevels;
					textSize = 12;
					break;
				case Small:
					levels = smallLevels;
					textSize = 7;
					break;
			}
			levelText = new TextView(getContext());
			levelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			levelText.setGravity(Gravity.CENTER);
			levelText.setTextColor(Color.WHITE);
			levelText.setLines(1);
			levelText.setEllipsize(TextUtils.TruncateAt.END);
			LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT
			);
			params.gravity = Gravity.CENTER;
			addView(levelText, params);

			setLevel(level);
		}
	}

	/**
	 * Stores the level, then updates both the background and the text. It must run after setup,
	 * since levelText is created there.
	 */
	public void setLevel(int level) {
		this.level = level;
		setBackgroundResource(findIconRes(level));
		levelText.setText(String.valueOf(level));
	}

	/**
	 * Returns the icon of the first range that contains the level; for example, 25 falls in 20–29
	 * and gives the second icon. A level of 0 or below matches nothing and falls back to the
	 * normal first icon, even when the small table is active.
	 */
	private int findIconRes(int level) {
		for (Level levelInfo : levels) {
			if (level >= levelInfo.getMinLevel() && level <= levelInfo.getMaxLevel()) {
				return levelInfo.getIconRes();
			}
		}
		return R.mipmap.ll_level_1;
	}
}
