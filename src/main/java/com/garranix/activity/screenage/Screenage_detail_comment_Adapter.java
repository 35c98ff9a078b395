/*
 * Binds visitor comments to list rows: it reuses each recycled row view, looks up the avatar,
 * name, content and time views, and fills them from the comment at that position. Avatars are
 * loaded through the application's shared image loader and options.
 */
package com.garranix.activity.screenage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.base.LZQBaseAdapter;
import com.garranix.common.tools.AnimateFirstDisplayListener;
import com.garranix.common.tools.RoundImageView;
import com.garranix.domain.CommonlyComments;

import java.util.List;

/**
 * 景区评价适配器
 * 
 */
public class Screenage_detail_comment_Adapter extends
LZQBaseAdapter<CommonlyComments.Comment, ListView> {
private MyApplication application;


/**
 * The application is kept for its imageLoader and options fields, which are used in every getView
 * call.
 */
public Screenage_detail_comment_Adapter(Context ct,
		List<CommonlyComments.Comment> arrayList, MyApplication application) {
	super(ct, arrayList);
	this.application = application;
}


	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when there is one; otherwise it inflates a new row.
		if (convertView == null) {
			convertView = View.inflate(ct, R.layout.line_detaile_tourists_evaluation_item, null);
		}
		RoundImageView image = (RoundImageView) convertView.findViewById(R.id.line_detaile_tourists_evaluation_image);
		TextView name = (TextView) convertView.findViewById(R.id.line_detaile_tourists_evaluation_name);
		TextView content = (TextView) convertView.findViewById(R.id.line_detaile_tourists_evaluation_content);
		TextView line_detaile_tourists_evaluation_time = (TextView) convertView.findViewById(R.id.line_detaile_tourists_evaluation_time);

		CommonlyComments.Comment comment = lists.get(position);
		// An avatar containing "http:" is loaded as is. Any other value gets "&w=160&h=160"
		// appended; for example, "img?id=5" becomes "img?id=5&w=160&h=160". A value starting with
		// "https:" does not contain "http:" and therefore takes the second branch.
		if (comment.avator.contains("http:")) {
			application.imageLoader.displayImage(comment.avator,  image, application.options,new AnimateFirstDisplayListener());
		}else {
			//规定图片大小
		application.imageLoader.displayImage(comment.avator + "&w=160&h=160", image, application.options,new AnimateFirstDisplayListener());
		}
		name.setText(comment.nickname);
		content.setText(comment.comment_content);
		line_detaile_tourists_evaluation_time.setText(comment.comment_pubtime);
		return convertView;
	}


}
