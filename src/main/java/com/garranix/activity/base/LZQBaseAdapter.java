/*
 * Base list adapter over a caller-supplied List: count, item and id come straight from it, with
 * the position used as the id, and subclasses supply getView.
 */
package com.garranix.activity.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 
 * 描述: 列表适配器的基类, T 为数据类型, Q 为所属的列表控件.
 */
public abstract class LZQBaseAdapter<T, Q> extends BaseAdapter {

	public Context ct;
	public List<T> lists;

	public LZQBaseAdapter(Context ct, List<T> lists) {
		this.ct = ct;
		// The list is kept by reference, so changes to it show after notifyDataSetChanged.
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
