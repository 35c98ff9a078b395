/*
 * Binds each route feature to a row with a banner image and a title; tapping the image opens a
 * full image screen for that feature's source. Rows are recycled, but child views are looked up
 * again on every bind instead of being cached.
 */
package com.garranix.activity.line;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.base.ImageViewActivity;
import com.garranix.activity.base.LZQBaseAdapter;
import com.garranix.common.tools.AnimateFirstDisplayListener;
import com.garranix.domain.Line_detail_Item;

import java.util.List;

/**
 * 路线精彩介绍的适配器
 *
 */
public class Line_detail_wonderful_image_tv_Adapter extends LZQBaseAdapter<Line_detail_Item.Route_feature, ListView> {

	public Line_detail_wonderful_image_tv_Adapter(Context ct, List<Line_detail_Item.Route_feature> arrayList) {
		super(ct, arrayList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(ct, R.layout.line_detail_wonderful_image_tv_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.line_detaile_wonderful_image_tv_image);
		TextView content = (TextView) convertView.findViewById(R.id.line_detaile_wonderful_image_tv_tv);
		final Line_detail_Item.Route_feature feature = lists.get(position);
		// The banner request appends width 480 and height 180 to the source, and a new
		// AnimateFirstDisplayListener is made on each bind.
		MyApplication.getInstance().imageLoader.displayImage(feature.src + "&w=480&h=180", image, MyApplication.getInstance().options3, new AnimateFirstDisplayListener());
		content.setText(feature.title);
		
		// The listener is set again on every bind, so a recycled row opens the feature now shown
		// in it rather than the one it first held.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_image = new Intent(ct,ImageViewActivity.class);
				// The full screen gets the plain source, without the banner's size parameters.
				intent_image.putExtra("image_url", ""+feature.src);
				ct.startActivity(intent_image);
			}
		});
		return convertView;
	}
}
