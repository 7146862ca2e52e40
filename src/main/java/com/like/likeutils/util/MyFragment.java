/*
 * Fragment base that binds fields with xUtils injection and runs load hooks only while visible, as
 * ViewPager pages report through setUserVisibleHint. The root view is kept across onCreateView
 * calls, so injection and onOnlyOnceInit happen once per instance. mPrepared stops visibility
 * hints that arrive before the view exists from running the hooks; at first creation the current
 * hint is checked directly instead.
 */
package com.like.likeutils.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * Fragment基类
 */

public class MyFragment extends Fragment {
    private boolean injected = false;
    protected View mRootView;
    /**
     * 视图是否已初始化完成
     */
    protected boolean mPrepared = false;
    /**
     * 是否已经执行过lazyLoadOnce()
     */
    protected boolean mHasLoadOnce = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            // Marking injection here lets onViewCreated skip a second inject; onViewCreated
            // injects only when a subclass builds the view without this method.
            injected = true;
            mRootView = x.view().inject(this, inflater, container);
            onOnlyOnceInit();
            // 使用懒加载
            if (getUserVisibleHint()) {
                lazyLoad();
            }
            mPrepared = true;
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!injected) {
            x.view().inject(this, getView());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // 可见
            if (mPrepared) {
                // On a later visible hint, onVisiable runs before the loads; at first creation
                // while visible, only lazyLoad runs and onVisiable is not called.
                onVisiable();
                lazyLoad();
            }
        } else {
            // 不可见
            if (mPrepared) {
                onInvisiable();
            }
        }
    }

    private void lazyLoad() {
        lazyLoadEveryTime();
        if (!mHasLoadOnce) {
            lazyLoadOnce();
            mHasLoadOnce = true;
        }
    }

    /**
     * 视图初始化。懒加载的viewpager里面，只有视图初始化完成后才能执行lazyLoad，只会被调用一次。
     * 一般在这个方法里面进行一些视图操作，比如设置RecycleView等
     */
    protected void onOnlyOnceInit() {
    }


    /**
     * 第一次可见时执行，只会被调用一次。
     */
    protected void lazyLoadOnce() {
    }

    /**
     * 每次可见时都会调用
     */
    protected void lazyLoadEveryTime() {
    }

    /**
     * 每次可见时都会调用
     */
    protected void onVisiable() {
    }

    /**
     * 每次不可见时都会调用
     */
    protected void onInvisiable() {
    }
}
