/*
 * Stand-in for the pull-to-refresh library com.lee.pullrefresh.ui, which no registry
 * serves: a ListView that refreshes when pulled down and, with scroll load enabled and
 * more data to come, loads more (OnRefreshListener.onPullUpToRefresh) when a scroll stops
 * at the list's end. The loading footer is added as a non-selectable footer view, so it
 * is no list position.
 */
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garranix.R;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {

	private View mFooter;
	private TextView mFooterHint;
	private View mFooterProgress;
	private OnScrollListener mScrollListener;
	private boolean mHasMoreData = true;
	private boolean mPullLoading = false;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		super.setScrollLoadEnabled(scrollLoadEnabled);
		if (scrollLoadEnabled && mFooter == null) {
			mFooter = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_load_footer, mRefreshableView, false);
			mFooterHint = (TextView) mFooter.findViewById(R.id.pull_to_load_footer_hint_textview);
			mFooterProgress = mFooter.findViewById(R.id.pull_to_load_footer_progressbar);
			mRefreshableView.addFooterView(mFooter, null, false);
			showFooter();
		} else if (!scrollLoadEnabled && mFooter != null) {
			mRefreshableView.removeFooterView(mFooter);
			mFooter = null;
		}
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		showFooter();
	}

	public boolean hasMoreData() {
		return mHasMoreData;
	}

	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onPullUpRefreshComplete() {
		mPullLoading = false;
		showFooter();
	}

	private void showFooter() {
		if (mFooter == null) {
			return;
		}
		mFooterProgress.setVisibility(mPullLoading ? View.VISIBLE : View.GONE);
		mFooterHint.setText(mPullLoading ? R.string.pull_to_refresh_header_hint_loading
				: mHasMoreData ? R.string.pull_to_refresh_header_hint_normal2 : R.string.pull_to_refresh_no_more_data);
	}

	@Override
	protected boolean isReadyForPullDown() {
		Adapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
			return true;
		}
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
	}

	private boolean isReadyForPullUp() {
		Adapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return false;
		}
		return mRefreshableView.getLastVisiblePosition() >= adapter.getCount() - 1 - (mFooter == null ? 0 : 1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isScrollLoadEnabled() && mHasMoreData && !mPullLoading && !isPullRefreshing()
				&& (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) && isReadyForPullUp()) {
			mPullLoading = true;
			showFooter();
			if (mRefreshListener != null) {
				mRefreshListener.onPullUpToRefresh(this);
			}
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
