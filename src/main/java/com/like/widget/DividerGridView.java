/*
 * Paints a divider drawable along the right and bottom edges of each visible cell after the cells
 * themselves are drawn. The constructor reads the drawable and its thickness (default 1 px) from
 * styled attributes. If either is missing or not positive, nothing extra is drawn. Each child's
 * row and column come from its adapter position, not its index among the children.
 */
package com.like.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.like.likeutils.R;

/**
 * A GridView that draws a divider between its cells: app:dgv_divider (a drawable or colour) and
 * app:dgv_dividerHeight (its thickness). Lines go between columns and between rows, not around
 * the grid.
 */
public class DividerGridView extends GridView {

    private Drawable mDivider;
    private int mDividerHeight;

    public DividerGridView(Context context) {
        this(context, null);
    }

    public DividerGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public DividerGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The array is recycled right after the two reads, as TypedArray requires.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DividerGridView, defStyleAttr, 0);
        mDivider = a.getDrawable(R.styleable.DividerGridView_dgv_divider);
        mDividerHeight = a.getDimensionPixelSize(R.styleable.DividerGridView_dgv_dividerHeight, 1);
        a.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the lines land on top of the cells.
        super.dispatchDraw(canvas);
        if (mDivider == null || mDividerHeight <= 0) {
            return;
        }
        int columns = getNumColumns();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Child 0 is the first visible item, so adding getFirstVisiblePosition gives the
            // adapter position.
            int position = getFirstVisiblePosition() + i;
            // With 3 columns, positions 2, 5 and 8 end their rows. If columns is zero or less, no
            // cell counts as last column or last row.
            boolean lastColumn = columns > 0 && (position + 1) % columns == 0;
            // The last row is the row of the last item: 10 items in 3 columns gives (10 - 1) / 3 =
            // 3, so only positions 9 and up skip the bottom line.
            boolean lastRow = columns > 0 && position / columns == (getCount() - 1) / columns;
            // No right-hand line after the last item, which has no neighbour, e.g. position 9 of
            // 10.
            if (!lastColumn && position + 1 < getCount()) {
                mDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + mDividerHeight, child.getBottom());
                mDivider.draw(canvas);
            }
            if (!lastRow) {
                // Extends by the thickness into the gap to the right, except in the last column,
                // so the crossing of the two lines is filled.
                mDivider.setBounds(child.getLeft(), child.getBottom(), child.getRight() + (lastColumn ? 0 : mDividerHeight),
                        child.getBottom() + mDividerHeight);
                mDivider.draw(canvas);
            }
        }
    }
}
