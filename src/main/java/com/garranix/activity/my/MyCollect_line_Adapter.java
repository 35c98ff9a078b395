/*
 * Fills a line_item row for one collected route. It reuses or inflates the row and looks up its
 * views. It then loads the head image and the cover through the application's shared image loader,
 * with different display options for each. Last, it writes the price, title, duration and
 * departure time.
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
import com.garranix.domain.MyCollect_Line_Item;

import java.util.List;

public class MyCollect_line_Adapter extends LZQBaseAdapter<MyCollect_Line_Item.MyCollect_Line, ListView> {
	public MyCollect_line_Adapter(Context ct,List<MyCollect_Line_Item.MyCollect_Line> arrayList ) {
		super(ct, arrayList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(ct, R.layout.line_item, null);
		}
		ImageView line_item_im_show = (ImageView) convertView.findViewById(R.id.line_item_im_show);
		ImageView line_item_im_collect = (ImageView) convertView.findViewById(R.id.line_item_im_collect);
		ImageView line_item_im_head = (ImageView) convertView.findViewById(R.id.line_item_im_head);
		TextView line_item_tx_price = (TextView) convertView.findViewById(R.id.line_item_tx_price);
		TextView line_item_tx_descrption = (TextView) convertView.findViewById(R.id.line_item_tx_descrption);
		TextView line_item_tx_countTime = (TextView) convertView.findViewById(R.id.line_item_tx_countTime);
		TextView line_item_tx_startTime = (TextView) convertView.findViewById(R.id.line_item_tx_startTime);

		MyCollect_Line_Item.MyCollect_Line list = lists.get(position);
		// avator must not be null, since contains is called on it. A value containing "http:" is
		// passed to the loader unchanged. Any other value gets the 200x200 size parameters
		// appended, so "a?id=3" becomes "a?id=3&w=200&h=200".
		if (list.avator.contains("http:")) {
			MyApplication.getInstance().imageLoader.displayImage(list.avator, line_item_im_head,
					MyApplication.getInstance().options2, MyApplication.getInstance().animateFirstListener);
		} else {
			MyApplication.getInstance().imageLoader.displayImage(list.avator + "&w=200&h=200", line_item_im_head,
					MyApplication.getInstance().options2, MyApplication.getInstance().animateFirstListener);
		}
		// The cover always gets the wide 640x280 size, whatever its form.
		MyApplication.getInstance().imageLoader.displayImage(list.cover + "&w=640&h=280", line_item_im_show,
				MyApplication.getInstance().options, MyApplication.getInstance().animateFirstListener);
		line_item_tx_price.setText(list.price);
		line_item_tx_descrption.setText(list.title);
		// Duration and departure time get Chinese suffixes meaning "days" and "departs", so a
		// duration of 5 is shown as "5天".
		line_item_tx_countTime.setText(list.duration+"天");
		line_item_tx_startTime.setText(list.departure_time+"出发");
		return convertView;
	}
}
