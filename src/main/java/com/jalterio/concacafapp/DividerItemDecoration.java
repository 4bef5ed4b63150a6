/*
 * Reserves a gap above every row except adapter position 0 and paints the divider drawable into
 * that gap, so rows and dividers alternate. getItemOffsets and onDraw both use getDividerHeight,
 * so the space that is reserved and the space that is painted stay the same size.
 */
package com.jalterio.concacafapp;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable (at its intrinsic height, across the list's padded width) between the rows of
 * a vertical RecyclerView; nothing above the first row.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public DividerItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    private int getDividerHeight() {
        int height = mDivider.getIntrinsicHeight();
        // A drawable that reports no height of its own (0 or -1) still gets a 1 pixel line instead
        // of vanishing.
        return height > 0 ? height : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Position 0 gets no offset, which is why no divider sits above the first row.
        if (parent.getChildAdapterPosition(view) == 0) {
            return;
        }
        outRect.top = getDividerHeight();
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int dividerHeight = getDividerHeight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // This skip must match the one in getItemOffsets, or a divider would be painted over
            // the first row.
            if (parent.getChildAdapterPosition(child) == 0) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider ends at the child's top edge less its top margin, moved by its rounded
            // translationY so it follows rows while they animate; for example, top 200, margin 10,
            // translation 0 gives bottom 190, and a height of 2 gives top 188.
            int bottom = child.getTop() - params.topMargin + Math.round(child.getTranslationY());
            int top = bottom - dividerHeight;

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }
}
