/*
 * Adapter for the related-routes list: each row shows a route's cover, title, duration, departure
 * time and price. Rows use the holder pattern, so recycled rows skip the findViewById lookups.
 */
package com.garranix.activity.line;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.base.LZQBaseAdapter;
import com.garranix.domain.Line_detail_Item;

import java.util.List;

/**
 * 相似路线(领队路线)适配器
 *
 */
public class Line_detail_similar_route_Adapter extends LZQBaseAdapter<Line_detail_Item.Rel_routes, ListView> {

	public Line_detail_similar_route_Adapter(Context ct, List<Line_detail_Item.Rel_routes> lists) {
		super(ct, lists);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row, so one is inflated and its views are cached in
		// a holder stored as the tag; otherwise the tag gives back that cached holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(ct, R.layout.line_detaile_similar_route_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.line_detaile_similar_route_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.line_detaile_similar_route_item_title);
			holder.day = (TextView) convertView.findViewById(R.id.line_detaile_similar_route_item_day);
			holder.start_time = (TextView) convertView.findViewById(R.id.line_detaile_similar_route_item_start_time);
			holder.price = (TextView) convertView.findViewById(R.id.line_item_tx_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Line_detail_Item.Rel_routes route = lists.get(position);
		// The cover is loaded asynchronously through MyApplication's shared image loader, display
		// options and listener, with the text "&w=300&h=200" appended to the cover string as it
		// stands.
		MyApplication.getInstance().imageLoader.displayImage(route.cover + "&w=300&h=200", holder.image,
				MyApplication.getInstance().options, MyApplication.getInstance().animateFirstListener);
		holder.title.setText(route.title);
		// A duration of 3 shows as "3天", and the departure time gets "出发" appended, so a time
		// "08:00" reads "08:00出发".
		holder.day.setText(route.duration + "天");
		holder.start_time.setText(route.departure_time + "出发");
		holder.price.setText(route.price);
		return convertView;
	}

	/**
	 * Caches one row's views so getView looks them up only when the row is first inflated.
	 */
	class ViewHolder {
		ImageView image;
		TextView title, day, start_time, price;
	}
}
