/*
 * A horizontal tab bar bound to a ViewPager. setViewPager must come after the metric, text size,
 * colour and expand setters, because it reads them once while building one TextView per page;
 * later changes affect no existing tab. It registers itself as the pager's page listener, forwards
 * every event to the listener set here, and records the scroll position and offset that onDraw
 * uses to slide the indicator between tabs.
 */
package app.theme.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of page titles over a ViewPager with an indicator under the current one. A tap on a title
 * shows its page, and the pager's page changes are passed on to the listener set here.
 */
public class PagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {

	private final Paint indicatorPaint = new Paint();
	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	private ColorStateList textColor;
	private int paddingLeft;
	private int paddingRight;
	private int indicatorHeight;
	private int textSize;
	private boolean shouldExpand;
	private int scrollPosition;
	private float scrollOffset;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A LinearLayout with no background skips onDraw by default; this turns drawing on so that
		// the indicator appears.
		setWillNotDraw(false);
	}

	public void setTabMetrics(int paddingLeft, int paddingRight, int indicatorHeight) {
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.indicatorHeight = indicatorHeight;
	}

	public void setTextSize(int px) {
		textSize = px;
	}

	public void setTextColorStateList(int resId) {
		textColor = getResources().getColorStateList(resId);
	}

	public void setIndicatorColor(int color) {
		indicatorPaint.setColor(color);
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		// Replaces any listener already on the pager, which is why page events are relayed to the
		// listener given to setOnPageChangeListener.
		pager.setOnPageChangeListener(this);
		removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			if (textColor != null) {
				tab.setTextColor(textColor);
			}
			tab.setPadding(paddingLeft, 0, paddingRight, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// With shouldExpand each tab gets zero width and weight 1, so the tabs share the width
			// equally; otherwise each tab is as wide as its text plus padding.
			addView(tab, shouldExpand ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Marks the current page's tab as selected and places the indicator, so that the first
		// draw already shows the current tab.
		onPageSelected(pager.getCurrentItem());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		scrollPosition = position;
		scrollOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			// The selected state drives the ColorStateList, so the current tab takes its selected
			// colour.
			getChildAt(i).setSelected(i == position);
		}
		scrollPosition = position;
		scrollOffset = 0;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = getChildAt(scrollPosition);
		// When there is no tab at that position, for example before setViewPager or with an empty
		// adapter, nothing is drawn.
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = getChildAt(scrollPosition + 1);
		// Blends toward the next tab by the scroll fraction. For example, offset 0.25 from a tab
		// at 0..100 toward one at 100..220 gives 25..130.
		if (next != null && scrollOffset > 0) {
			left += (next.getLeft() - left) * scrollOffset;
			right += (next.getRight() - right) * scrollOffset;
		}
		// The indicator is indicatorHeight px tall and flush with the bottom edge.
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}
}
