/*
 * Base for the app's fragments. It creates an M per onCreate, exposed under three names. It
 * inflates and injects the layout with xUtils only once, caching the root view across later
 * onCreateView calls. It offers lazy-load hooks driven by visibility hints. On first creation the
 * order is onOnlyOnceInit, then mPrepared set, then lazyLoad; the onCreateView() hook runs on
 * every creation.
 */
package com.mitezo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitezo.entity.M;

import org.xutils.x;

public class BaseFragment extends Fragment {
    protected M mModel;
    protected M m, mApp; // the same M as mModel, under the names most fragments use

    protected View mRootView;

    /**
     * True once this class has inflated and injected the view itself, so onViewCreated does not
     * inject again.
     */
    private boolean injected = false;
    protected boolean mPrepared = false;
    protected boolean mHasLoadOnce = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModel = m = mApp = new M(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached root view is returned on later calls, so injection and onOnlyOnceInit happen
        // once per fragment instance.
        if (mRootView == null) {
            injected = true;
            mRootView = x.view().inject(this, inflater, container);
            onOnlyOnceInit();
            mPrepared = true;
            lazyLoad();
        }
        onCreateView();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injects into getView() only when the view was not built by this class's onCreateView.
        if (!injected) {
            x.view().inject(this, getView());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mPrepared) {
                onVisiable();
            }
            // Called whether or not the view is ready; lazyLoad itself skips until mPrepared, and
            // onCreateView calls it again once prepared.
            lazyLoad();
        } else {
            if (mPrepared) {
                onInvisiable();
            }
        }
    }

    /**
     * Runs lazyLoadEveryTime on each prepared call, and lazyLoadOnce only the first time.
     */
    private void lazyLoad() {
        if (mPrepared) {
            lazyLoadEveryTime();
            if (!mHasLoadOnce) {
                lazyLoadOnce();
                mHasLoadOnce = true;
            }
        }
    }

    protected void onOnlyOnceInit() {

    }

    protected void onCreateView() {

    }

    protected void lazyLoadOnce() {

    }

    protected void lazyLoadEveryTime() {

    }

    protected void onVisiable() {

    }

    protected void onInvisiable() {

    }
}
