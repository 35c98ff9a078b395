/*
 * Stand-in for the pull-to-refresh library com.lee.pullrefresh.ui, which no registry
 * serves: a vertical LinearLayout holding a header and the refreshable view. Pulling the
 * view down past the header's height while it is at its top starts a refresh, which
 * calls OnRefreshListener.onPullDownToRefresh; onPullDownRefreshComplete ends it.
 */
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garranix.R;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final T mRefreshableView;
	protected OnRefreshListener<T> mRefreshListener;
	private final View mHeader;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private final int mTouchSlop;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	private boolean mPullRefreshing = false;
	private boolean mPulling = false;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mHeaderHint = (TextView) mHeader.findViewById(R.id.pull_to_refresh_header_hint_textview);
		mHeaderTime = (TextView) mHeader.findViewById(R.id.pull_to_refresh_header_time);
		mHeader.setVisibility(View.GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** The refreshable view is at its top, so a pull down refreshes. */
	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	/**
	 * This stub only stores the flag, which nothing reads except isPullLoadEnabled, so there is no
	 * pull-up loading, unlike the library, which loads from a footer.
	 */
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public boolean isPullLoadEnabled() {
		return mPullLoadEnabled;
	}

	/**
	 * Only stored in this stub; the library also loads more when the list scrolls to its end.
	 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	public boolean isPullRefreshing() {
		return mPullRefreshing;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		if (mHeaderTime != null) {
			mHeaderTime.setText(label);
		}
	}

	public void onPullDownRefreshComplete() {
		mPullRefreshing = false;
		mPulling = false;
		mHeader.setVisibility(View.GONE);
	}

	/**
	 * Empty in this stub, which never starts a pull-up load; the library resets its footer loading
	 * state here.
	 */
	public void onPullUpRefreshComplete() {
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mPullRefreshEnabled || mPullRefreshing) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			mPulling = ev.getY() - mDownY > mTouchSlop && isReadyForPullDown();
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			return false;
		}
		float pulled = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mHeader.setVisibility(View.VISIBLE);
			mHeaderHint.setText(pulled > headerHeight() ? R.string.pull_to_refresh_header_hint_ready
					: R.string.pull_to_refresh_header_hint_normal);
			return true;
		case MotionEvent.ACTION_UP:
			if (pulled > headerHeight()) {
				mPullRefreshing = true;
				mHeaderHint.setText(R.string.pull_to_refresh_header_hint_loading);
				if (mRefreshListener != null) {
					mRefreshListener.onPullDownToRefresh(this);
				}
			} else {
				onPullDownRefreshComplete();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			onPullDownRefreshComplete();
			return true;
		}
		return true;
	}

	private int headerHeight() {
		return Math.max(mHeader.getHeight(), (int) (60 * getResources().getDisplayMetrics().density));
	}
}
