/*
 * Lets the user create or edit a review made of two star ratings and two texts, then submit it.
 * The caller names itself in the "class" extra. From an order screen only a title and route id
 * arrive, and submitting creates the review with POST. From the comment list an existing review
 * arrives and is updated with PUT, and the result Intent tells the caller whether that entry
 * changed. Tapping the detail area fetches the route and opens its detail page. Page visits are
 * reported to MobclickAgent in onResume and onPause.
 */
package com.garranix.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.line.Line_detail_Activity;
import com.garranix.activity.login.LoginActivity;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.domain.Line_detail_Item;
import com.garranix.domain.MyComment_line;
import com.garranix.domain.StatusItem;

public class MyComment_detail_Activity extends Activity implements View.OnClickListener {

	private TextView my_mycomment_listview_detail_title;
	private RatingBar my_mycomment_listview_detail_line_start;
	private EditText my_mycomment_listview_detail_line_et;
	private RatingBar my_mycomment_listview_detail_leader_start;
	private EditText my_mycomment_listview_detail_leader_et;
	/**
	 * r1, r2, content1 and content2 hold the form values as they were read at submit time.
	 */
	int r1;
	int r2;
	String content1;
	String content2;
	private LinearLayout my_mycomment_listview_detail_detail_ll;
	private MyApplication application;
	private MyComment_line  list;
	/**
	 * Caller tag taken from the "class" extra. Only "MyOrderActivity" and "MyCommentActivity" are
	 * handled, and list is set only for the second.
	 */
	private String class_Type;
	/**
	 * Route id from the order path. It is used both for the route lookup and as the rid body field
	 * of the POST.
	 */
	private String id;
	/**
	 * Index of the review in the caller's list. It goes back unchanged in the result Intent.
	 */
	private int position;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_comment_listview_detail);
		application=(MyApplication) getApplication();
		// The views are bound before the extras are applied, because the branches below write into
		// them.
		initView();
		Intent intent = getIntent();
		class_Type = intent.getStringExtra("class");
		id = intent.getStringExtra("id");
		if("MyOrderActivity".equals(class_Type)){
			my_mycomment_listview_detail_title.setText(intent.getStringExtra("title"));
		}else if("MyCommentActivity".equals(class_Type)){
			 list=intent.getParcelableExtra("comment");
			 position = intent.getIntExtra("position", 0);
			// The stored ratings are numeric strings: "4" gives 4.0 stars, while null or
			// non-numeric text makes parseFloat throw.
			my_mycomment_listview_detail_line_start.setRating(Float.parseFloat(list.review_rate1));
			my_mycomment_listview_detail_leader_start.setRating(Float.parseFloat(list.review_rate2));
			my_mycomment_listview_detail_line_et.setText(list.review_content1);
			my_mycomment_listview_detail_leader_et.setText(list.review_content2);
			my_mycomment_listview_detail_title.setText(list.route_title);
		}
		
	}
	private void initView() {
		ImageView my_mycomment_listview_detail_top_back = (ImageView) findViewById(R.id.my_mycomment_listview_detail_top_back);
		my_mycomment_listview_detail_detail_ll = (LinearLayout) findViewById(R.id.my_mycomment_listview_detail_detail_ll);
		my_mycomment_listview_detail_detail_ll.setOnClickListener(this);
		my_mycomment_listview_detail_title = (TextView) findViewById(R.id.my_mycomment_listview_detail_title);
		my_mycomment_listview_detail_line_start = (RatingBar) findViewById(R.id.my_mycomment_listview_detail_line_start);
		my_mycomment_listview_detail_line_et = (EditText) findViewById(R.id.my_mycomment_listview_detail_line_et);
		my_mycomment_listview_detail_leader_start = (RatingBar) findViewById(R.id.my_mycomment_listview_detail_leader_start);
		my_mycomment_listview_detail_leader_et = (EditText) findViewById(R.id.my_mycomment_listview_detail_leader_et);
		TextView my_mycomment_listview_detail_ok = (TextView) findViewById(R.id.my_mycomment_listview_detail_ok);
		
		my_mycomment_listview_detail_top_back.setOnClickListener(this);
		my_mycomment_listview_detail_ok.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_mycomment_listview_detail_top_back:
			finish();
			break;
		case R.id.my_mycomment_listview_detail_detail_ll:
			DialogUtils.progressDialog(MyComment_detail_Activity.this);
			// rid stays empty when class_Type matches neither path.
			String rid ="";
			if("MyOrderActivity".equals(class_Type)){
				rid = id;
			}else if("MyCommentActivity".equals(class_Type)){
				rid = list.rid;
			}
			String url;
			// Without a login the route is fetched with no credentials. Otherwise token_id and
			// token are sent as query parameters.
			if(application.getLogin()==null)
			{
				url = rid;
			}else{
				url =rid+ "?token_id=" + application.getLogin().access_token.token_id + "&token="
						+ application.getLogin().access_token.token;
			}
			Log.i("sss", "https://api.roadtrip.example//routes/"+rid);// 不把token写进日志
			LZQHttpUtils.loadData(MyComment_detail_Activity.this, HttpRequest.HttpMethod.GET,"https://api.roadtrip.example//routes/"+url, null, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.d("response--" + responseInfo.result);
	
					Line_detail_Item line_detail_Item =GsonUtils.jsonTobean(responseInfo.result,Line_detail_Item.class);
					// Status 1 opens the route detail with the raw JSON. Status 0 shows a toast
					// saying the data is empty. Any other status only closes the dialog.
					if (line_detail_Item.status==1) {
						Intent intent = new Intent(MyComment_detail_Activity.this, Line_detail_Activity.class);
						intent.putExtra("result", responseInfo.result);
						startActivity(intent);
					}else if (line_detail_Item.status==0) {
						Toast.makeText(MyComment_detail_Activity.this, "数据为空", Toast.LENGTH_SHORT).show();
					}
					DialogUtils.progressDialog.dismiss();
				}
	
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(MyComment_detail_Activity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
					DialogUtils.progressDialog.dismiss();
				}
			});
			break;
		case R.id.my_mycomment_listview_detail_ok:
			// Submitting needs a login. Without one the login screen opens and nothing is sent.
			if (application.getLogin() == null) {
				startActivity(new Intent(this, LoginActivity.class));
				break;
			}
			HttpRequest.HttpMethod httpMethod = null;
			// getRating returns a float and the cast truncates it, so 3.5 stars is sent as 3.
			r1 = (int) my_mycomment_listview_detail_line_start.getRating();
			r2 = (int) my_mycomment_listview_detail_leader_start.getRating();
			content1 = my_mycomment_listview_detail_line_et.getText().toString();
			content2 = my_mycomment_listview_detail_leader_et.getText().toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("token_id", application.getLogin().access_token.token_id);
			params.addBodyParameter("token", application.getLogin().access_token.token);
			params.addBodyParameter("rate1", r1+"");
			params.addBodyParameter("rate2", r2+"");
			params.addBodyParameter("content1", content1);
			params.addBodyParameter("content2", content2);
			// When editing, the result is set before the request is sent. The failure callbacks
			// reset it to 0, so an edit that was not saved leaves the caller's list as it was.
			if("MyCommentActivity".equals(class_Type)){
				httpMethod = HttpRequest.HttpMethod.PUT; 
				 params.addBodyParameter("itemid", list.review_id);
				 Intent intent =new Intent();
				// The edit counts as unchanged only if both texts and both ratings match the
				// originals as strings. The ratings compare the stored value with r1+"", so a
				// stored "4" matches a rating of 4 but "4.0" does not.
				if(content1.equals(list.review_content1)&&content2.equals(list.review_content2)
						&&list.review_rate1.equals(r1+"")&&list.review_rate2.equals(r2+"")){
					setResult(0, intent);
				}else{
					 // The replacement keeps pubtime, review_id, rid and route_title from the
					 // original and takes the new texts and ratings.
					 MyComment_line myLine = new MyComment_line(list.pubtime,my_mycomment_listview_detail_line_et.getText().toString(),my_mycomment_listview_detail_leader_et.getText().toString(),
							 list.review_id, r1+"",  
							 r2+"",list.rid,list.route_title);
					 intent.putExtra("comment", myLine);
					 intent.putExtra("position", position);
					setResult(1, intent);
				}
				
			}else if("MyOrderActivity".equals(class_Type)){
				// A new review from an order sends the route id in place of a review id.
				httpMethod = HttpRequest.HttpMethod.POST; 
				params.addBodyParameter("rid", id);
			}
			DialogUtils.progressDialog(MyComment_detail_Activity.this);
			// Both paths call the same reviews endpoint; they differ only in the method and the id
			// field.
			LZQHttpUtils.loadData(MyComment_detail_Activity.this, httpMethod, "https://api.roadtrip.example//platform/reviews", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							StatusItem statusItem = GsonUtils.jsonTobean(responseInfo.result, StatusItem.class);
							// On status 1 the activity finishes and returns the result set above.
							// For a new review none was set, so the default result applies.
							if (statusItem.status == 1) {
								Toast.makeText(MyComment_detail_Activity.this, "评价成功！", Toast.LENGTH_LONG).show();
								DialogUtils.progressDialog.dismiss();
								finish();
							} else {
								setResult(0);// 没有保存，列表不变
								Toast.makeText(MyComment_detail_Activity.this, "评价失败，请稍后重试！", Toast.LENGTH_LONG).show();
								DialogUtils.progressDialog.dismiss();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							setResult(0);// 没有保存，列表不变
							Toast.makeText(MyComment_detail_Activity.this, "网络不给力呀！", Toast.LENGTH_LONG).show();
							DialogUtils.progressDialog.dismiss();
						}

					});
			break;
		}
	}
	/**
	 * Starts the analytics page and session. The page label ends with the simple class name, the
	 * text after the last dot, so "a.b.MyComment_detail_Activity" gives
	 * "MyComment_detail_Activity".
	 */
	protected void onResume() {
		super.onResume();
		// 设置page的tag
		MobclickAgent.onPageStart("我的点评详情页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
		MobclickAgent.onResume(this);
	}

	/**
	 * Ends the page with a label built the same way as in onResume, then pauses the session.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的点评详情页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
		MobclickAgent.onPause(this);
	}
}
