/*
 * A horizontal scroll view that snaps to whole pages, each page as wide as the view itself.
 * Touches go through its own OnTouchListener, where a GestureDetector gets the first look. On
 * finger-up, the drag distance measured from the first move decides whether the active page moves
 * one step. The view then smooth-scrolls to activePage times the page width and notifies every
 * registered listener. If maxPage is left at 0, forward paging never happens.
 */
package com.taldelor.vshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

/**
 * 翻頁式滾動視窗<br>
 * 
 */
public class PageScrollView extends HorizontalScrollView implements
		GestureDetector.OnGestureListener, View.OnTouchListener {

	public interface PageChangedListener {
		public void onPageChanged(int index);
	}

	/**
	 * Listeners are only ever added. Each one is called whenever a touch ends, even when the page
	 * did not change.
	 */
	ArrayList<PageChangedListener> pageListeners = new ArrayList<PageChangedListener>();

	private GestureDetector gestureDetector;
	private int targetScroll = 0;
	private int maxPage = 0;
	private int activePage = 0;

	private float downX = 0.0f;
	private float lastTouchX;

	/**
	 * This stays true until the first ACTION_MOVE of a gesture, so downX records the raw x of that
	 * first move rather than of the down event.
	 */
	private boolean awaitingDown = true;
	private int pageWidth = 0;
	/**
	 * This starts true and is never changed here, so onFling returns false at once and paging is
	 * handled in onTouch.
	 */
	private boolean flingDisabled = true;

	public PageScrollView(Context context) {
		this(context, null);
	}

	public PageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(getContext(), this);
		setOnTouchListener(this);
	}

	public void setMaxPage(int max) {
		this.maxPage = max;
	}

	public int getActivePage() {
		return this.activePage;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The page width follows the latest measured width, so scroll targets stay correct after a
		// resize.
		pageWidth = getMeasuredWidth();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (flingDisabled || e1 == null || e2 == null) {
			return false;
		}

		float downX = e1.getX();
		float upX = e2.getX();
		boolean flingComplete = false;
		// A fling counts only with more than 300 px of horizontal travel and more than 300 px/s
		// horizontal speed.
		if (downX - upX > 300 && Math.abs(velocityX) > 300) {
			if (activePage < (maxPage - 1))
				activePage++;
			flingComplete = true;
		} else if (upX - downX > 300 && Math.abs(velocityX) > 300) {
			if (activePage > 0)
				activePage--;
			flingComplete = true;
		}

		targetScroll = activePage * pageWidth;
		smoothScrollTo(0, targetScroll);
		for (PageChangedListener listener : pageListeners) {
			listener.onPageChanged(activePage);
		}

		return flingComplete;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (gestureDetector.onTouchEvent(event))
			return true;
		Boolean flingComplete = gestureDetector.onTouchEvent(event);

		int x = (int) event.getRawX();

		// handle the event that occurs when the finger touches the screen.
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (awaitingDown) {
				downX = x;
				awaitingDown = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			// For a tap with no move, downX becomes the up position, so the distance is zero and
			// the page stays the same.
			if (awaitingDown)
				downX = x;
			awaitingDown = true;
			lastTouchX = x;
			flingComplete = true;
			// A drag longer than a tenth of the page width turns the page. Example: a 1080 px page
			// gives 108 px. Dragging left 150 px on page 1 with maxPage 3 moves to page 2 and
			// scrolls to 2160.
			int detectionWidth = pageWidth / 10;
			if ((downX - lastTouchX) > (detectionWidth)) {
				if (activePage < maxPage-1)
				activePage++;
			} else if ((lastTouchX - downX) > (detectionWidth)) {
				if (activePage > 0)
					activePage--;
			}
			System.out.println("horizontal : " + activePage);
			targetScroll = activePage * pageWidth;
			smoothScrollTo(targetScroll, 0);
			for (PageChangedListener listener : pageListeners) {
				listener.onPageChanged(activePage);
			}
			break;
		}

		// ACTION_UP always returns true, which consumes it before HorizontalScrollView's own touch
		// handling. Other actions return what the gesture detector reported.
		return flingComplete;
	}

	public void setPageChangedListener(PageChangedListener listener) {
		pageListeners.add(listener);
	}
}
