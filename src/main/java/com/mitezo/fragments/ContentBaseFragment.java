/*
 * Base class for paged content lists that load more items when the user reaches the end of the
 * list. A subclass calls init with its list view, content index and group type. Reaching the last
 * item increments mCurrentPage and calls getData, which adds the footer and asks getCotnent for
 * that page. getCotnent parses the response by content type, appends the items to mContents, and
 * calls the private showList(int). That method turns paging off when a page comes back short and
 * passes the whole accumulated list to the overridable showList(List). setSPId, setAuthId and
 * refreshData restart from page 1, and all of them need init to have run first. The
 * getKnowledges-style methods are per-type fetches that feed the same accumulator.
 */
package com.mitezo.fragments;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.Response;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.ContentBaseInfo;
import com.mitezo.entity.ContentIndex;
import com.mitezo.entity.HealthBar;
import com.mitezo.entity.HealthEdu;
import com.mitezo.entity.IContent;
import com.mitezo.entity.Knowledge;
import com.mitezo.entity.News;
import com.mitezo.entity.Notice;
import com.mitezo.entity.Service;
import com.mitezo.network.GsonConverter;
import com.mitezo.serviceprovider.R;

import java.util.ArrayList;
import java.util.List;

public class ContentBaseFragment extends BaseFragment {
	protected List<IContent> mContents;// 装载所有内容
	protected int mCurrentPage;// 当前分页的页数
	protected int mPageSize;// 每页加载的数目
	/**
	 * Tracks whether the load-more footer is attached, so add and remove are never repeated.
	 */
	protected boolean mHasFooterView = false;

	protected ContentIndex mContentIndex;

	/**
	 * True from the moment a page request starts until showList(int) handles its response; it
	 * blocks a second request for the same page.
	 */
	protected boolean mIsLoadingMore;
	/**
	 * Set once a short page arrives. It stays set until refreshData, and while set, reaching the
	 * end only removes the footer.
	 */
	protected boolean mNoMore; // 没有更多了
	/**
	 * Default filter values. They are sent with every content request until setSPId or setAuthId
	 * replaces them.
	 */
	protected int mSpId = 0;
	protected String mAuthId = "null";

	protected ListView mList;
	protected View mFooterView;

	protected int mGroupType;

	protected LayoutInflater mInflater;

	/**
	 * 初始化列表并处理上拉加载更多
	 */
	@SuppressLint("InflateParams")
	protected void init(ListView listview, ContentIndex contentIndex,
			int groupType) {
		mContents = new ArrayList<IContent>();
		mContentIndex = contentIndex;
		mGroupType = groupType;
		mList = listview;
		// Pages are counted from 1 with 15 items each. For example, a page of 15 keeps paging on,
		// while a page of 7 ends it.
		mCurrentPage = 1;
		mPageSize = 15;

		mInflater = LayoutInflater.from(m.mContext);
		mNoMore = false;
		mIsLoadingMore = false;
		mHasFooterView = false;
		// Inflated once and reused; it is only attached or detached through addFooterView and
		// removeFooterView.
		mFooterView = mInflater.inflate(R.layout.footer_load_more, null, false);

		// 只上拉加载更多的时候调用
		if (mList instanceof SwipeListView) {
			((SwipeListView) mList)
			.setSwipeListViewListener(new BaseSwipeListViewListener() {
				@Override
				public void onLastListItem() {
					super.onLastListItem();
					if (mNoMore) {
						removeFooterView();
					} else {
						if (!mIsLoadingMore) {
							// The page number is increased before getData because getCotnent reads
							// mCurrentPage when it builds the request.
							mCurrentPage++;
							// 加载更多显示
							getData();
							mIsLoadingMore = true;
						}
					}
				}
			});
		} else {
			mList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// The adapter count includes the footer once it is attached. For example,
						// 15 items plus the footer give 16, so reaching position 15 triggers the
						// next page.
						if (mList.getLastVisiblePosition() >= mList
								.getAdapter().getCount() - 1) {
							if (mNoMore) {
								removeFooterView();
							} else {
								if (!mIsLoadingMore) {
									mCurrentPage++;
									// 加载更多显示
									getData();
									mIsLoadingMore = true;
								}
							}
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});
		}
	}

	/**
	 * Changing the service-provider id discards loaded items and reloads from page 1.
	 */
	protected void setSPId(int spId) {
		mSpId = spId;
		refreshData();
	}

	/**
	 * Same restart as setSPId, for the auth id filter.
	 */
	protected void setAuthId(String authId) {
		mAuthId = authId;
		refreshData();
	}

	private void addFooterView() {
		if (!mHasFooterView) {
			mList.addFooterView(mFooterView);
			mHasFooterView = true;
		}
	}

	private void removeFooterView() {
		if (mHasFooterView) {
			mList.removeFooterView(mFooterView);
			mHasFooterView = false;
		}
	}

	// 由子类重写
	protected void showList(List<IContent> contents) {
	}

	/**
	 * Starts over at page 1 with an empty accumulated list, paging open again.
	 */
	protected void refreshData() {
		// The list and the page counter are reset and mNoMore is cleared before the request, so
		// the first page is not appended after old items.
		mCurrentPage = 1;
		mNoMore = false;
		mContents.clear();
		getData();
	}

	/**
	 * 显示列表: 如果本次加载的数目小于每页数目则显示没有更多
	 */
	private void showList(int updateSize) {
		// Recreates the accumulator if it is null, so the subclass never receives null.
		if (mContents == null) {
			mContents = new ArrayList<IContent>();
		}
		// A page smaller than mPageSize is taken as the last one. With mPageSize 15, 9 items set
		// mNoMore and drop the footer, and an empty or unparsed response (0 items) ends paging
		// too.
		if (updateSize < mPageSize) {
			mNoMore = true;
			removeFooterView();
		}
		// The subclass always receives the full accumulated list, not just the newest page.
		showList(mContents);
		mIsLoadingMore = false;
	}

	protected void getData() {
		// The footer is attached first so a loading row shows while the request runs.
		addFooterView();
		getCotnent();
	}

	protected void getCotnent() {
		// The request carries the content's English name, mSpId, mGroupType, the current page and
		// size, and mAuthId; the result is decoded by the content type of mContentIndex.
		m.mDataFetcher.getContent(m.mLoginResult.accessToken,
				mContentIndex.contentInfo.contentEngName,
				mSpId, 0, mGroupType,
				mCurrentPage, mPageSize, 0, mAuthId, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Starts empty, so an unknown type or a null result adds nothing and
						// counts as a short page.
						List<IContent> contents = new ArrayList<IContent>();
						switch (mContentIndex.contentInfo.contentType) {
						case ContentBaseInfo.TYPE_SERVICE:
							CommonResult<List<Service>> serviceResult = GsonConverter
							.toCommonResultServiceList(response);
							if (serviceResult != null
									&& serviceResult.data != null) {
								List<Service> services = serviceResult.data;
								contents = toContentList(services);
							}
							break;
						case ContentBaseInfo.TYPE_HEALTH_BAR:
							CommonResult<List<HealthBar>> barResult = GsonConverter
							.toCommonResultHealthyBarList(response);
							if (barResult != null && barResult.data != null) {
								List<HealthBar> bars = barResult.data;
								contents = toContentList(bars);
							}
							break;
						case ContentBaseInfo.TYPE_HEALTH_EDU:
							CommonResult<List<HealthEdu>> eduResult = GsonConverter
							.toCommonResultHealthyEduList(response);
							if (eduResult != null && eduResult.data !=null) {
								List<HealthEdu> edus = eduResult.data;
								contents = toContentList(edus);
							}
							break;
						case ContentBaseInfo.TYPE_KNOWLEDGE:
							CommonResult<List<Knowledge>> knowledgeResult = GsonConverter
							.toCommonResultKnowledgeList(response);
							if (knowledgeResult != null && knowledgeResult.data != null) {
								List<Knowledge> knowledges = knowledgeResult.data;
								contents = toContentList(knowledges);
							}
							break;
						case ContentBaseInfo.TYPE_NOTICE:
							CommonResult<List<Notice>> noticeResult = GsonConverter
							.toNoticeListResult(response);
							if (noticeResult != null && noticeResult.data != null) {
								List<Notice> notices = noticeResult.data;
								contents = toContentList(notices);
							}
							break;
						case ContentBaseInfo.TYPE_NEWS:
							CommonResult<List<News>> newsResult = GsonConverter
							.toCommonResultNewsList(response);
							if (newsResult != null && newsResult.data != null) {
								List<News> newses = newsResult.data;
								contents = toContentList(newses);
							}
							break;
						default:
							break;
						}
						// Appended rather than replaced, so each page extends the earlier ones
						// until refreshData clears them.
						mContents.addAll(contents);
						showList(contents.size());
					}
				}, m.mEmptyErrorListener);
	}

	/**
	 * Takes a raw list and casts each element. Every element must implement IContent, or a
	 * ClassCastException is thrown.
	 */
	private List<IContent> toContentList(List list) {
		List<IContent> contents = new ArrayList<IContent>();

		for (Object obj : list)
			contents.add((IContent) obj);
		return contents;
	}

	/**
	 * Knowledge items fetched by group type, passed as a string. Results are added to the same
	 * accumulator and go through the same short-page check.
	 */
	protected void getKnowledges() {
		m.mDataFetcher.fetchKnowledge(m.mLoginResult.accessToken, mGroupType
				+ "", mCurrentPage, mPageSize, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<Knowledge> knowledges = GsonConverter
								.toKnowledgeList(response);
						if (knowledges == null)
							knowledges = new ArrayList<Knowledge>();
						for (Knowledge knowledge : knowledges) {
							mContents.add(knowledge);
						}
						showList(knowledges.size());
					}

				}, m.mEmptyErrorListener);
	}

	/**
	 * Health education items, loaded the same way as getKnowledges.
	 */
	protected void getEdus() {
		m.mDataFetcher.fetchHealthyEdu(m.mLoginResult.accessToken, mGroupType
				+ "", mCurrentPage, mPageSize, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<HealthEdu> edus = GsonConverter
								.toHealthyEduList(response);
						if (edus == null)
							edus = new ArrayList<HealthEdu>();
						for (HealthEdu edu : edus) {
							mContents.add(edu);
						}
						showList(edus.size());
					}

				}, m.mEmptyErrorListener);
	}

	/**
	 * Health bar items, loaded the same way as getKnowledges.
	 */
	protected void getBars() {
		m.mDataFetcher.fetchHealthyBar(m.mLoginResult.accessToken, mGroupType
				+ "", mCurrentPage, mPageSize, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<HealthBar> bars = GsonConverter
								.toHealthyBarList(response);
						if (bars == null)
							bars = new ArrayList<HealthBar>();
						for (HealthBar bar : bars) {
							mContents.add(bar);
						}
						showList(bars.size());
					}

				}, m.mEmptyErrorListener);
	}

	/**
	 * Notices fetched through a result wrapper; a null data list counts as an empty page.
	 */
	protected void getNotices() {
		m.mDataFetcher.getNotice(m.mLoginResult.accessToken,
				mGroupType + "", mCurrentPage, mPageSize,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						CommonResult<List<Notice>> result = GsonConverter
								.toNoticeListResult(response);
						List<Notice> notices = result.data;
						if (notices == null)
							notices = new ArrayList<Notice>();
						for (Notice notice : notices) {
							mContents.add(notice);
						}
						showList(notices.size());
					}
				}, m.mEmptyErrorListener);
	}

	/**
	 * When the parsed result is null, nothing is appended and showList is not called for that
	 * response.
	 */
	protected void getServices() {
		m.mDataFetcher.fetchService(m.mLoginResult.accessToken, mGroupType
				+ "", mCurrentPage, mPageSize, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						CommonResult<List<Service>> result = GsonConverter
								.toCommonResultServiceList(response);
						if (result != null) {
							List<Service> services = result.data;
							if (services == null)
								services = new ArrayList<Service>();
							for (Service service : services) {
								mContents.add(service);
							}
							showList(services.size());
						}
					}

				}, m.mEmptyErrorListener);
	}

	/**
	 * Same pattern as getServices: a null result skips appending and skips showList.
	 */
	protected void getNews() {
		m.mDataFetcher.fetchNews(m.mLoginResult.accessToken, mGroupType + "",
				mCurrentPage, mPageSize, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						CommonResult<List<News>> result = GsonConverter
								.toCommonResultNewsList(response);
						if (result != null) {
							List<News> newses = result.data;
							if (newses == null)
								newses = new ArrayList<News>();
							for (News news : newses) {
								mContents.add(news);
							}
							showList(newses.size());
						}
					}

				}, m.mEmptyErrorListener);
	}
}
