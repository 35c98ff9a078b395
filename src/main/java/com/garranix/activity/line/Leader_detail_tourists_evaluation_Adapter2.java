/*
 * Shows each review as a list row with a remote avatar, nickname, publish time, star rating and
 * review text. Rows use the view-holder pattern: the widgets are looked up once when a row is
 * inflated, stored in the row's tag, and reused when the list recycles that row. Avatars go
 * through the shared ImageLoader with one set of display options built in the constructor.
 */
package com.garranix.activity.line;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garranix.R;
import com.garranix.activity.base.LZQBaseAdapter;
import com.garranix.common.tools.AnimateFirstDisplayListener;
import com.garranix.domain.Line_detail_Item;

import java.util.List;

public class Leader_detail_tourists_evaluation_Adapter2 extends LZQBaseAdapter<Line_detail_Item.Reviews, ListView> {
	 protected ImageLoader imageLoader = ImageLoader.getInstance();
     private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
     DisplayImageOptions options;

	public Leader_detail_tourists_evaluation_Adapter2(Context ct, List<Line_detail_Item.Reviews> arrayList) {
		super(ct, arrayList);
    	// Avatars are cached on disk only, never in memory, so scrolling back re-reads them from
    	// disk. Decoding honours EXIF orientation, downsamples by an integer factor, and uses
    	// RGB_565 at 2 bytes per pixel instead of 4.
    	options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a fresh row, so it is inflated and its holder is attached. A
		// recycled row already carries its holder in the tag.
		if(convertView ==null){
			holder = new ViewHolder();			
			convertView = View.inflate(ct, R.layout.line_detaile_tourists_evaluation_item2, null);
			holder.image = (ImageView) convertView.findViewById(R.id.line_detaile_tourists_evaluation_image2);
			holder.name = (TextView) convertView.findViewById(R.id.line_detaile_tourists_evaluation_name2);
			holder.time = (TextView) convertView.findViewById(R.id.line_detaile_tourists_evaluation_time2);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.line_detaile_tourists_evaluation_start2);
			holder.content = (TextView) convertView.findViewById(R.id.line_detaile_tourists_evaluation_content2);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		Line_detail_Item.Reviews review = lists.get(position);
		// The size suffix starts with '&', so it is joined onto whatever query string the avatar
		// value already holds.
		imageLoader.displayImage(review.avator+"&w=200&h=200", holder.image, options, animateFirstListener);
		holder.name.setText(review.nickname);
		holder.time.setText(review.pubtime);
		// review_rate2 must be a numeric string, for example "4.5" gives 4.5 stars. A null or
		// non-numeric value makes parseFloat throw while the row is being bound.
		holder.ratingBar.setRating(Float.parseFloat(review.review_rate2));
		holder.content.setText(review.review_content2);
		return convertView;
	}
	
	static class ViewHolder{
		ImageView image;
		TextView name;
		TextView time;
		RatingBar ratingBar;
		TextView content;
	}
}
