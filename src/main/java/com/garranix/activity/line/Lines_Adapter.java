/*
 * Binds route summaries to list rows (cover, guide avatar, price, title, duration in days and
 * departure time) and makes the guide avatar open that guide's profile. On a tap it shows a
 * progress dialog, requests the guide by the row's fk_uid, adding the logged-in user's token when
 * there is one, and starts Leader_detail_Activity with the raw JSON on status 1 or shows a toast
 * otherwise. Rows are recycled through a holder kept in the view tag.
 */
package com.garranix.activity.line;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.base.LZQBaseAdapter;
import com.garranix.activity.leader.Leader_detail_Activity;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.domain.Leader_detail_Item;
import com.garranix.domain.LineItem;
import com.garranix.domain.LoginItem;

import java.util.List;

/**
 * 路线适配器
 *
 */
public class Lines_Adapter extends LZQBaseAdapter<LineItem.Line, ListView> {

	/**
	 * The login argument is not kept; getView reads the current login from the application
	 * instance each time a row is bound.
	 */
	public Lines_Adapter(Context ct, List<LineItem.Line> arrayList,LoginItem.Login login) {
		super(ct, arrayList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when none is offered; its views are found once and cached in
		// the holder stored as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(ct, R.layout.line_item, null);
			holder.line_item_im_show = (ImageView) convertView.findViewById(R.id.line_item_im_show);
			holder.line_item_im_head = (ImageView) convertView.findViewById(R.id.line_item_im_head);
			holder.line_item_tx_price = (TextView) convertView.findViewById(R.id.line_item_tx_price);
			holder.line_item_tx_price2 = (TextView) convertView.findViewById(R.id.line_item_tx_price2);
			holder.line_item_tx_descrption = (TextView) convertView.findViewById(R.id.line_item_tx_descrption);
			holder.line_item_tx_countTime = (TextView) convertView.findViewById(R.id.line_item_tx_countTime);
			holder.line_item_tx_startTime = (TextView) convertView.findViewById(R.id.line_item_tx_startTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LineItem.Line line = lists.get(position);
		// The cover request appends width 640 and height 280 to the cover address.
		MyApplication.getInstance().imageLoader.displayImage(line.route_cover + "&w=640&h=280",
				holder.line_item_im_show, MyApplication.getInstance().options, MyApplication.getInstance().animateFirstListener);
		// Avatars containing "http:" are loaded as given; others get width and height of 160
		// appended.
		if (line.avator.contains("http:")) {
			MyApplication.getInstance().imageLoader.displayImage(line.avator, holder.line_item_im_head, MyApplication.getInstance().options2, MyApplication.getInstance().animateFirstListener);
		} else {
			MyApplication.getInstance().imageLoader.displayImage(line.avator+ "&w=160&h=160", holder.line_item_im_head, MyApplication.getInstance().options2, MyApplication.getInstance().animateFirstListener);
		}
		holder.line_item_tx_price.setText(line.route_price);
		holder.line_item_tx_descrption.setText(line.route_title);
		// Units are added in the UI: duration 3 shows as "3天", and the departure time is followed
		// by "出发".
		holder.line_item_tx_countTime.setText(line.route_duration + "天");
		holder.line_item_tx_startTime.setText( line.departure_time + "出发");

		// The query is read at bind time: with no login it stays empty, otherwise it becomes
		// ?token_id=…&token=…, e.g. user 42, token_id 7 and token abc give
		// /users/guides/42?token_id=7&token=abc.
		String param_token = "" , token_id="";
		if (MyApplication.getInstance().getLogin() == null) {
			param_token = "";
		} else {
			token_id = MyApplication.getInstance().getLogin().access_token.token_id;
			String token = MyApplication.getInstance().getLogin().access_token.token;
			param_token = "?"+"token_id="+token_id+"&token="+token;
		}
		// Final so the click listener captures the address built for this row's line at bind time.
		final String url = "/users/guides/" + line.fk_uid + param_token;
		holder.line_item_im_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown before the request, and both callbacks dismiss it through
				// the shared DialogUtils.progressDialog field.
				DialogUtils.progressDialog(ct);
				LZQHttpUtils.loadData(ct, HttpRequest.HttpMethod.GET, "https://api.travel-app.example/" + url, null, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Leader_detail_Item leader_detail_Item = GsonUtils.jsonTobean(responseInfo.result,Leader_detail_Item.class);
						// On status 1 the unparsed response text is passed under "result"; any
						// other status keeps the user on this list with a toast.
						if (leader_detail_Item.status == 1) {
							Intent intent = new Intent(ct,Leader_detail_Activity.class);
							intent.putExtra("result",responseInfo.result);
							ct.startActivity(intent);
						} else {
							Toast.makeText(ct, "数据解析为空", Toast.LENGTH_LONG).show();
						}
						DialogUtils.progressDialog.dismiss();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ct, "网络不给力呀！", Toast.LENGTH_SHORT).show();
						DialogUtils.progressDialog.dismiss();
					}
				});
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public ImageView line_item_im_show;
		public ImageView line_item_im_head;
		public TextView line_item_tx_price;
		public TextView line_item_tx_price2;
		public TextView line_item_tx_descrption;
		public TextView line_item_tx_countTime;
		public TextView line_item_tx_startTime;
	}
}
