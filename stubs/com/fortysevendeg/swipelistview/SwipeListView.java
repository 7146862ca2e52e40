/*
 * Stand-in for the swipe list library's SwipeListView (com.fortysevendeg.swipelistview), which no
 * registry serves. A small working replacement written from its callers (ContentFragment,
 * ContentBaseFragment): a ListView whose rows slide their front view to the left on a horizontal
 * swipe to reveal the back view under it (the row's buttons), with setOffsetLeft (how much of the
 * front stays in view when a row is open), closeOpenedItems, and a BaseSwipeListViewListener told
 * when the last row comes into view.
 *
 * A row's front view is its descendant with android:tag="front", else, when the row is a
 * ViewGroup with two or more children, its last child (drawn on top, e.g. in a FrameLayout); its
 * back view is the descendant tagged "back", else the first child. The back view is kept
 * invisible while its row is closed. Header and footer rows do not swipe. At most one row is
 * open; touching another row or starting to scroll closes it.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

public class SwipeListView extends ListView {

    private static final String TAG_FRONT = "front";
    private static final String TAG_BACK = "back";

    private BaseSwipeListViewListener mSwipeListener;
    private float mOffsetLeft;
    private int mTouchSlop;

    private float mDownX;
    private float mDownY;
    private View mDownFront;
    private View mDownBack;
    private boolean mSwiping;
    private boolean mScrolling;
    private float mStartTranslation;

    private View mOpenedFront;
    private View mOpenedBack;

    /** The row count at which onLastListItem was last called, so it is called once per count. */
    private int mLastItemCount = -1;

    public SwipeListView(Context context) {
        super(context);
        init();
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    closeOpenedItems();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (mLastItemCount != totalItemCount) {
                        mLastItemCount = totalItemCount;
                        if (mSwipeListener != null) {
                            mSwipeListener.onLastListItem();
                        }
                    }
                } else {
                    mLastItemCount = -1;
                }
            }
        });
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        mSwipeListener = listener;
    }

    /**
     * @param offsetLeft the width in pixels of the front view that stays in view, at the left,
     *                   when a row is open
     */
    public void setOffsetLeft(float offsetLeft) {
        mOffsetLeft = offsetLeft;
    }

    /** Slides the open row, if any, back over its back view. */
    public void closeOpenedItems() {
        if (mOpenedFront != null) {
            close(mOpenedFront, mOpenedBack);
            mOpenedFront = null;
            mOpenedBack = null;
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Rows are recycled: every row but the open or moving one is shown closed.
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            View front = findFront(row);
            if (front == null || front == mOpenedFront || (mSwiping && front == mDownFront)) {
                continue;
            }
            front.animate().cancel();
            front.setTranslationX(0);
            View back = findBack(row);
            if (back != null) {
                back.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (action == MotionEvent.ACTION_MOVE && !mSwiping && shouldStartSwipe(ev)) {
            // A row's child (e.g. a check box) had the touch: take it over for the swipe.
            beginSwipe();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mSwiping && shouldStartSwipe(ev)) {
                    beginSwipe();
                    // The list itself stops treating the touch as a tap or a press.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    moveSwipe(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    endSwipe();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        mScrolling = false;
        mDownFront = null;
        mDownBack = null;
        int position = pointToPosition((int) mDownX, (int) mDownY);
        if (position != INVALID_POSITION && position >= getHeaderViewsCount()
                && position < getCount() - getFooterViewsCount()) {
            View row = getChildAt(position - getFirstVisiblePosition());
            mDownFront = findFront(row);
            mDownBack = findBack(row);
        }
        if (mOpenedFront != null && mOpenedFront != mDownFront) {
            closeOpenedItems();
        }
    }

    private boolean shouldStartSwipe(MotionEvent ev) {
        if (mDownFront == null || mScrolling) {
            return false;
        }
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        if (dy > mTouchSlop && dy > dx) {
            mScrolling = true;
            return false;
        }
        return dx > mTouchSlop && dx > dy;
    }

    private void beginSwipe() {
        mSwiping = true;
        mDownFront.animate().cancel();
        mStartTranslation = mDownFront.getTranslationX();
        if (mDownBack != null) {
            mDownBack.setVisibility(VISIBLE);
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void moveSwipe(MotionEvent ev) {
        float translation = mStartTranslation + ev.getX() - mDownX;
        translation = Math.max(-openDistance(mDownFront), Math.min(0, translation));
        mDownFront.setTranslationX(translation);
    }

    private void endSwipe() {
        mSwiping = false;
        if (-mDownFront.getTranslationX() > openDistance(mDownFront) / 2) {
            open(mDownFront, mDownBack);
        } else {
            if (mDownFront == mOpenedFront) {
                mOpenedFront = null;
                mOpenedBack = null;
            }
            close(mDownFront, mDownBack);
        }
    }

    private float openDistance(View front) {
        return Math.max(0, front.getWidth() - mOffsetLeft);
    }

    private void open(View front, View back) {
        if (mOpenedFront != null && mOpenedFront != front) {
            closeOpenedItems();
        }
        mOpenedFront = front;
        mOpenedBack = back;
        if (back != null) {
            back.setVisibility(VISIBLE);
        }
        front.animate().translationX(-openDistance(front)).setDuration(150);
    }

    private void close(final View front, final View back) {
        front.animate().translationX(0).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (back != null && front.getTranslationX() == 0 && front != mOpenedFront) {
                    back.setVisibility(INVISIBLE);
                }
            }
        });
    }

    private static View findFront(View row) {
        View front = row.findViewWithTag(TAG_FRONT);
        if (front == null && row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            ViewGroup group = (ViewGroup) row;
            front = group.getChildAt(group.getChildCount() - 1);
        }
        return front;
    }

    private static View findBack(View row) {
        View back = row.findViewWithTag(TAG_BACK);
        if (back == null && row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            back = ((ViewGroup) row).getChildAt(0);
        }
        return back;
    }
}
