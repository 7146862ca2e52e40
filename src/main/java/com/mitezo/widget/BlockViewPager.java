/*
 * ViewPager that drops user swipes while mCanScroll is false, its initial value, because both
 * touch handlers then return false instead of delegating. When the flag is true, events go to the
 * normal ViewPager handling.
 */
package com.mitezo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

@SuppressLint("ClickableViewAccessibility")
public class BlockViewPager extends ViewPager{

    private boolean mCanScroll = false;

    public BlockViewPager(Context context) {
        super(context);
    }

    public BlockViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(mCanScroll) return super.onTouchEvent(ev);
        else return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting while blocked leaves touches to the child views.
        if(mCanScroll) return super.onInterceptTouchEvent(ev);
        else return false;
    }
}
