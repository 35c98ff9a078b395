package com.garranix.common.tools;

import android.widget.AbsListView;

/**
 * 这是一个适配器的监听，主要是扩展了onBottomWhenScrollIdle和onTopWhenScrollIdle两个方法，在idle和到达顶或底的情况
 * 下被触发
 */
public interface OnAdapterScrollListener extends AbsListView.OnScrollListener {

	/**
	 * 当自动“翻页”时到达底部的情况
	 * @param view
	 */
	public void onBottomWhenScrollIdle(AbsListView view);
	
	/**
	 * 当自动“翻页”时到达顶部的情况
	 * @param view
	 */
	public void onTopWhenScrollIdle(AbsListView view);
	
}
