/*
 * Sets the texts and loading drawable of a PullToRefreshListView's header and footer for one of
 * three states. INIT sets both ends, and so does NORMAL for the footer, while NO_MORE empties the
 * footer drawable and shows the "no more" label for every footer text.
 */
package com.mitezo.utils;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitezo.serviceprovider.R;

/**
 * pullview的布局文字控制
 */
public class ListLoadingTextController {

	/**
	 * INIT sets labels for both ends, NORMAL restores the footer's loading look, and NO_MORE marks
	 * the footer as having nothing left.
	 */
	public enum STATE {
		PULL_STATE_INIT, PULL_STATE_NORMAL, PULL_STATE_NO_MORE
	};

	/**
	 * After a failed page: ends the list's refresh and returns the page to ask for next, the failed
	 * one again (never below the first).
	 */
	public static int pageAfterFailure(PullToRefreshListView list, int page) {
		list.onRefreshComplete();
		// Page 3 gives 2; pages 1 and 0 come back unchanged.
		return page > 1 ? page - 1 : page;
	}

	private PullToRefreshListView mList;
	/**
	 * Starts as null, so the first setPullState call always applies.
	 */
	private STATE mCurrentPullState = null;
	private Resources mResource = null;

	public ListLoadingTextController(PullToRefreshListView list, Resources resource) {
		this.mList = list;
		this.mResource = resource;
	}

	public void setPullState(STATE state) {
		// Repeating the current state changes nothing, so this can be called after every load.
		if (state == mCurrentPullState)
			return;

		// The typeface applies to the proxy for both header and footer on every state change.
		mList.getLoadingLayoutProxy().setTextTypeface(Typeface.MONOSPACE);

		mCurrentPullState = state;
		ILoadingLayout headerloading_layout = mList.getLoadingLayoutProxy(true, false);
		ILoadingLayout footerloading_layout = mList.getLoadingLayoutProxy(false, true);
		// One drawable instance is shared by the header and the footer.
		Drawable loading_drawable = mResource.getDrawable(R.drawable.loading);


		// INIT matches neither later branch, so it leaves the footer as set here.
		if (state == STATE.PULL_STATE_INIT) {
			headerloading_layout.setLoadingDrawable(loading_drawable);
			footerloading_layout.setLoadingDrawable(loading_drawable);

			headerloading_layout.setPullLabel("使劲向下拉");
			headerloading_layout.setRefreshingLabel("正在刷新...");
			headerloading_layout.setReleaseLabel("松手就行了");

			footerloading_layout.setPullLabel("使劲向上拉");
			footerloading_layout.setRefreshingLabel("正在加载更多...");
			footerloading_layout.setReleaseLabel("松手就行了");
		}

		if (state == STATE.PULL_STATE_NO_MORE) {
			// A null drawable hides the footer's loading image while there is no more to load.
			footerloading_layout.setLoadingDrawable(null);
			footerloading_layout.setPullLabel("没有了哦");
			footerloading_layout.setRefreshingLabel("没有了哦");
			footerloading_layout.setReleaseLabel("没有了哦");
		} else if (state == STATE.PULL_STATE_NORMAL) {
			footerloading_layout.setLoadingDrawable(loading_drawable);
			footerloading_layout.setPullLabel("使劲向上拉");
			footerloading_layout.setRefreshingLabel("正在加载更多...");
			footerloading_layout.setReleaseLabel("松手就行了");
		}
	}

}
