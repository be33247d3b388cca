/*
 * Draws the theme's listDivider drawable after each child of a RecyclerView and reserves space for
 * it. getItemOffsets adds the divider's intrinsic height below each row when the orientation is
 * vertical, or its intrinsic width to the right of each column otherwise. onDraw paints the
 * drawable into that gap. Both methods go through hasDivider and compare orientation the same way,
 * so they always agree on which items get a divider. With skipLastDivider set, the adapter's last
 * item gets neither the space nor the drawing.
 */
package com.calmerex.android.support;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider between the rows of a RecyclerView: under each row of a vertical
 * list (LinearLayoutManager.VERTICAL, 1), right of each column of a horizontal one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * One-element attribute array, so index 0 of the TypedArray read in the constructor refers to
     * listDivider.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    private int orientation;
    /**
     * When true the last row (such as a list footer) gets no divider under it.
     */
    private boolean skipLastDivider;

    public DividerItemDecoration(Context context, int orientation) {
        this(context, orientation, false);
    }

    public DividerItemDecoration(Context context, int orientation, boolean skipLastDivider) {
        // The attribute is resolved from the context's theme. The TypedArray is recycled as soon
        // as the drawable has been read.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
        this.skipLastDivider = skipLastDivider;
    }

    /**
     * Returns true for every child unless skipLastDivider is set. In that case the child's adapter
     * position is compared with the adapter's count. For example, with 5 items only position 4
     * returns false. A child whose position is unknown reports -1, which never equals the last
     * index, so that child keeps its divider.
     */
    private boolean hasDivider(View child, RecyclerView parent) {
        if (!skipLastDivider) {
            return true;
        }
        int position = parent.getChildAdapterPosition(child);
        return position != parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Any orientation value other than VERTICAL takes the horizontal branch below.
        if (orientation == LinearLayoutManager.VERTICAL) {
            // The divider spans the parent's width inside its padding, not the child's own width.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (!hasDivider(child, parent)) {
                    continue;
                }
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // For example, a child whose bottom is 200 with a bottomMargin of 8 and a 2px
                // divider gets bounds from 208 to 210.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
                divider.draw(c);
            }
        } else {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (!hasDivider(child, parent)) {
                    continue;
                }
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Mirrors the vertical case: the strip starts right of the child's right margin
                // and spans the parent's padded height.
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, top, left + divider.getIntrinsicWidth(), bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // outRect is set in every branch. The skipped last item gets zero offsets, so no empty gap
        // is left where nothing is drawn.
        if (!hasDivider(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            // The space reserved here uses the same intrinsic height that onDraw uses for the
            // strip.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
