/*
 * Measures and places children in wrapping rows. onMeasure and onLayout walk the visible children
 * with the same row-breaking rule, so the two loops must stay in step or children end up outside
 * the measured size. Both spacings are converted from dp on each pass through ViewHelper.dp2px.
 */
package com.alneto.android.webshop.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in rows and starts a new row when the next child does not
 * fit into the width. A row is as high as its highest child.
 */
public class FlowLayout extends ViewGroup {
	/** gap between two children of a row and between two rows, in dp */
	private static final int HORIZONTAL_SPACING_DP = 8;
	/**
	 * The vertical gap added between two rows, in dp.
	 */
	private static final int VERTICAL_SPACING_DP = 4;

	public FlowLayout(Context context) {
		super(context);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an UNSPECIFIED width there is no limit, so every child goes into a single row.
		// Otherwise the row width is the spec size less the left and right padding.
		int maxWidth = Integer.MAX_VALUE;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		}
		int hSpacing = ViewHelper.dp2px(this, HORIZONTAL_SPACING_DP);
		int vSpacing = ViewHelper.dp2px(this, VERTICAL_SPACING_DP);
		// Children get an unbounded height so each reports its natural height. Their width is
		// measured against the parent's own spec.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		int x = 0;
		int y = 0;
		int rowHeight = 0;
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, childHeightSpec);
			int w = child.getMeasuredWidth();
			// A child wraps only when its row already holds something, so a child wider than
			// maxWidth still gets placed, alone on its row. Example at density 1: hSpacing is 8, x
			// is 250 and the child is 60 wide, so 250 + 8 + 60 = 318, which is more than a
			// maxWidth of 300 and starts a new row.
			if (x > 0 && x + hSpacing + w > maxWidth) {
				// next row
				y += rowHeight + vSpacing;
				x = 0;
				rowHeight = 0;
			}
			// Spacing goes only between neighbours, never before the first child of a row.
			if (x > 0) {
				x += hSpacing;
			}
			x += w;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			// The widest row end seen so far sets the content width, so a short last row does not
			// shrink it.
			width = Math.max(width, x);
		}
		// The height is the top of the last row plus that row's height. With no visible child both
		// are 0 and only the padding remains. resolveSize keeps the result within an EXACTLY or
		// AT_MOST spec.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Rows break against the width this view was actually given, less its horizontal padding.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int hSpacing = ViewHelper.dp2px(this, HORIZONTAL_SPACING_DP);
		int vSpacing = ViewHelper.dp2px(this, VERTICAL_SPACING_DP);

		int x = 0;
		int y = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + hSpacing + w > maxWidth) {
				y += rowHeight + vSpacing;
				x = 0;
				rowHeight = 0;
			}
			if (x > 0) {
				x += hSpacing;
			}
			// Row coordinates start inside the padding.
			int left = getPaddingLeft() + x;
			int top = getPaddingTop() + y;
			child.layout(left, top, left + w, top + h);
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
