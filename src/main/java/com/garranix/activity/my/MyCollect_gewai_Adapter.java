/*
 * Binds each collected item to a row of the gewai_item layout. A row is inflated only when no
 * recycled view is passed in. The item at the given position is read from the inherited lists, its
 * cover is loaded through the application's shared image loader with size parameters, and its
 * title is shown.
 */
package com.garranix.activity.my;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.base.LZQBaseAdapter;
import com.garranix.domain.MyCollect_Gewai_Item;

import java.util.List;

public class MyCollect_gewai_Adapter extends LZQBaseAdapter<MyCollect_Gewai_Item.MyCollect_Gewai, ListView> {
	
	public MyCollect_gewai_Adapter(Context ct,List<MyCollect_Gewai_Item.MyCollect_Gewai> arrayList) {
		super(ct, arrayList);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so the views are looked up again on every call.
		if (convertView == null) {
			convertView = View.inflate(ct, R.layout.gewai_item, null);
		}
		ImageView gewai_listview_image = (ImageView) convertView.findViewById(R.id.gewai_listview_image);
		ImageView gewai_listview_collect = (ImageView) convertView.findViewById(R.id.gewai_listview_collect);
		
		TextView gewai_listview_text = (TextView) convertView.findViewById(R.id.gewai_listview_text);
		
		MyCollect_Gewai_Item.MyCollect_Gewai list = lists.get(position);
		// The size is added as extra query parameters, so a cover of "x?id=7" is requested as
		// "x?id=7&w=640&h=280".
		MyApplication.getInstance().imageLoader.displayImage(list.cover + "&w=640&h=280",
				gewai_listview_image, MyApplication.getInstance().options4,
				MyApplication.getInstance().animateFirstListener);
		gewai_listview_text.setText(list.title);
		return convertView;
	}
}
