package com.garranix.activity.my;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.base.BaseFragment;
import com.garranix.activity.base.ImageViewActivity;
import com.garranix.activity.login.LoginActivity;
import com.garranix.activity.settings.Setting_help_and_clause_Activity;
import com.garranix.common.tools.AnimateFirstDisplayListener;
import com.garranix.common.tools.Common;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.domain.MyLineItem;
import com.garranix.domain.MyOrderItem;

/**
 * 我的---Fragment
 * 
 */
public class MyFragment extends BaseFragment implements
		View.OnClickListener {

	private ImageView leader_apply_head;
	private TextView leader_apply_top_name;
	protected static final int SUCCESS = 0;
	private View circle_my;// 小红点
	private View circle_my_message;// 小红点
	private Intent intent_image;
	private MyHeadImageBroadCast myHeadImageBroadCast;
	private MyHeadImageOutBroadCast myHeadImageOutBroadCast;
	private Circle_Visible_My_BroadcastReceiver circle_Visible_My_BroadcastReceiver;
	private Circle_Gone_My_BroadcastReceiver circle_Gone_My_BroadcastReceiver;
	
	class MyHeadImageBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 显示图片的配置
			if(MyApplication.getInstance().getLogin().userinfo.avator!=null &&
					!"".equals(MyApplication.getInstance().getLogin().userinfo.avator)){
				// Avatars containing "http:" are used as given. Any other value gets a fixed
				// 160x160 size appended, e.g. "a?id=5" becomes "a?id=5&w=160&h=160". This reads
				// getLogin() without a null check, so the action is only expected while a login
				// exists.
				if(MyApplication.getInstance().getLogin().userinfo.avator.contains("http:")){
					MyApplication.getInstance().imageLoader.displayImage(MyApplication.getInstance().getLogin().userinfo.avator,
							leader_apply_head, MyApplication.getInstance().options2,new AnimateFirstDisplayListener());
				}else{
					MyApplication.getInstance().imageLoader.displayImage(MyApplication.getInstance().getLogin().userinfo.avator+"&w="+160+"&h="+160,
							leader_apply_head, MyApplication.getInstance().options2,new AnimateFirstDisplayListener());
				}
			}else{
				MyApplication.getInstance().imageLoader.displayImage(MyApplication.getInstance().getLogin().userinfo.avator+"&w="+160+"&h="+160,
						leader_apply_head, MyApplication.getInstance().options2,new AnimateFirstDisplayListener());
			}
			leader_apply_top_name.setText("你好  "+MyApplication.getInstance().getLogin().userinfo.nickname);
		}

	}
	/**
	 * Restores the logged-out header: default avatar and the login prompt text.
	 */
	class MyHeadImageOutBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 显示默认头像
			leader_apply_head.setImageResource(R.drawable.user_default2);
			leader_apply_top_name.setText("点击登录 开启创意之旅");
		}

	}
	/**
	 * Both red dots always change together. onResume recomputes them from the database and
	 * message_list.
	 */
	class Circle_Visible_My_BroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			circle_my.setVisibility(View.VISIBLE);
			circle_my_message.setVisibility(View.VISIBLE);
		}
	}

	class Circle_Gone_My_BroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			circle_my.setVisibility(View.GONE);
			circle_my_message.setVisibility(View.GONE);

		}
	}
	@Override
	public void onAttach(Activity activity) {

		
		myHeadImageBroadCast = new MyHeadImageBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.garranix.MyHeadImageBroadCast");
		// Only senders holding Common.BROADCAST_PERMISSION can reach this receiver. The action
		// string must match the sender's exactly.
		activity.registerReceiver(myHeadImageBroadCast, intentFilter, Common.BROADCAST_PERMISSION, null);
		
		myHeadImageOutBroadCast = new MyHeadImageOutBroadCast();
		// This receiver goes through LocalBroadcastManager, not the activity, so it only hears
		// in-process broadcasts. It must also be unregistered through LocalBroadcastManager.
		LocalBroadcastManager instance2 = LocalBroadcastManager.getInstance(ct);
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("com.garranix.MyHeadImageOutBroadCast");
		instance2.registerReceiver(myHeadImageOutBroadCast, intentFilter2);
		
		circle_Visible_My_BroadcastReceiver = new Circle_Visible_My_BroadcastReceiver();
		IntentFilter intentFilter5 = new IntentFilter();
		// The action keeps the spelling "BraoadReceiver", and senders must use that same spelling
		// or the red dots never change.
		intentFilter5.addAction("com.garranix.Circle_Visible_My_BraoadReceiver");
		activity.registerReceiver(circle_Visible_My_BroadcastReceiver, intentFilter5, Common.BROADCAST_PERMISSION, null);

		circle_Gone_My_BroadcastReceiver = new Circle_Gone_My_BroadcastReceiver();
		IntentFilter intentFilter6 = new IntentFilter();
		intentFilter6.addAction("com.garranix.Circle_Gone_My_BraoadReceiver");
		activity.registerReceiver(circle_Gone_My_BroadcastReceiver, intentFilter6, Common.BROADCAST_PERMISSION, null);

		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		Activity activity = getActivity();
		// Each receiver is unregistered the same way it was registered in onAttach. Mixing the two
		// managers would leave a receiver registered.
		if (activity != null) {
			activity.unregisterReceiver(myHeadImageBroadCast);
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(myHeadImageOutBroadCast);
			activity.unregisterReceiver(circle_Visible_My_BroadcastReceiver);
			activity.unregisterReceiver(circle_Gone_My_BroadcastReceiver);
		}
		super.onDestroy();
	}
	
	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.my, null);
		circle_my=view.findViewById(R.id.circle_my);
		circle_my_message=view.findViewById(R.id.circle_my_message);
		ImageView my_back = (ImageView) view.findViewById(R.id.my_back);
		my_back.setOnClickListener(this);
		LinearLayout my_myorder_dhm = (LinearLayout) view.findViewById(R.id.my_myorder_dhm);
		LinearLayout my_myorder_qb = (LinearLayout) view.findViewById(R.id.my_myorder_qb);
		LinearLayout my_myorder_ll = (LinearLayout) view.findViewById(R.id.my_myorder_ll);
		LinearLayout my_myline_ll = (LinearLayout) view.findViewById(R.id.my_myline_ll);
		LinearLayout my_mycollect_ll = (LinearLayout) view.findViewById(R.id.my_mycollect_ll);
		LinearLayout my_mycomment_ll = (LinearLayout) view.findViewById(R.id.my_mycomment_ll);
		LinearLayout my_mytouristinfomana_ll = (LinearLayout) view.findViewById(R.id.my_mytouristinfomana_ll);
		leader_apply_head = (ImageView) view.findViewById(R.id.leader_apply_head);
		leader_apply_top_name = (TextView) view.findViewById(R.id.leader_apply_top_name);
		LinearLayout my_mydata_ll = (LinearLayout) view.findViewById(R.id.my_mydata_ll);
		LinearLayout my_mymessage_ll = (LinearLayout) view.findViewById(R.id.my_mymessage_ll);
		my_mydata_ll.setOnClickListener(this);
		my_mymessage_ll.setOnClickListener(this);
		my_myorder_dhm.setOnClickListener(this);
		my_myorder_qb.setOnClickListener(this);
		
		// The header is filled only when logged in. Otherwise the layout's defaults stay until one
		// of the head-image broadcasts arrives.
		if(MyApplication.getInstance().getLogin()!=null){
			
			//显示图片的配置
			if(MyApplication.getInstance().getLogin().userinfo.avator!=null &&
					!"".equals(MyApplication.getInstance().getLogin().userinfo.avator)){
				if(MyApplication.getInstance().getLogin().userinfo.avator.contains("http:")){
					MyApplication.getInstance().imageLoader.displayImage(MyApplication.getInstance().getLogin().userinfo.avator,
							leader_apply_head, MyApplication.getInstance().options2,new AnimateFirstDisplayListener());
				}else{
					MyApplication.getInstance().imageLoader.displayImage(MyApplication.getInstance().getLogin().userinfo.avator+"&w="+160+"&h="+160,
							leader_apply_head, MyApplication.getInstance().options2,new AnimateFirstDisplayListener());
				}
			}else{
				MyApplication.getInstance().imageLoader.displayImage(MyApplication.getInstance().getLogin().userinfo.avator+"&w="+160+"&h="+160,
						leader_apply_head, MyApplication.getInstance().options2,new AnimateFirstDisplayListener());
			}
			leader_apply_top_name.setText("你好  "+MyApplication.getInstance().getLogin().userinfo.nickname);
		}
		my_myorder_ll.setOnClickListener(this);
		my_myline_ll.setOnClickListener(this);
		my_mycollect_ll.setOnClickListener(this);
		my_mytouristinfomana_ll.setOnClickListener(this);
		my_mycomment_ll.setOnClickListener(this);
		leader_apply_head.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData(Bundle bundle) { 
	}

	/**
	 * Hides the root view while this fragment is not the visible menu page. getView() is null
	 * before initView has run, hence the check.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (this.getView() != null) {
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 我的兑换码
		case R.id.my_myorder_dhm:
			if (MyApplication.getInstance().getLogin() == null) {
				Intent intent_login = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent_login);
			}else{
				// Every entry except the message list requires a login. Without one, the click
				// opens LoginActivity instead.
				String token=MyApplication.getInstance().getLogin().access_token.token;
				String token_id=MyApplication.getInstance().getLogin().access_token.token_id;

				String url2="app/index.html#&minecode.html?c=011&ctype=3";
				// Here the token is appended as "&token=", because url2 ends with "ctype=3".
				String url=Common.zj_h5_page(url2)+"&token="+token+
						"&token_id="+token_id;
				Intent intent = new Intent(ct, Setting_help_and_clause_Activity.class);
				intent.putExtra("type", "my_dhm");
				intent.putExtra("url", url);
				intent.putExtra("title", "我的兑换码");
				startActivity(intent);
			}
			break;
			// 我的钱包
			case R.id.my_myorder_qb:
				if (MyApplication.getInstance().getLogin() == null) {
					Intent intent_login = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent_login);
				}else{
					String token=MyApplication.getInstance().getLogin().access_token.token;
					String token_id=MyApplication.getInstance().getLogin().access_token.token_id;
					// url2 ends with "&", so the token is appended without one of its own. Both H5
					// pages are opened with type "my_dhm".
					String url2="app/index.html#&minewallet.html?c=011&";
					String url=Common.zj_h5_page(url2)+"token="+token+
							"&token_id="+token_id;
					Intent intent = new Intent(ct, Setting_help_and_clause_Activity.class);
					intent.putExtra("type", "my_dhm");
					intent.putExtra("url", url);
					intent.putExtra("title", "我的钱包");
					startActivity(intent);
				}
				break;
			// 我的订单
		case R.id.my_myorder_ll:
			if (MyApplication.getInstance().getLogin() == null) {
				Intent intent_login = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent_login);
			}else{
				// 弹出进度条
				DialogUtils.progressDialog(ct);
				getMyOrderCategoryData();
			}
			break;
		// 我的行程
		case R.id.my_myline_ll:
			if (MyApplication.getInstance().getLogin() == null) {
				Intent intent_login = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent_login);
			}else{
				// 弹出进度条
				DialogUtils.progressDialog(ct);
				getMyLineCategoryData();
			}
			break;
		// 我的收藏
		case R.id.my_mycollect_ll:
			if (MyApplication.getInstance().getLogin() == null) {
				Intent intent_login = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent_login);
			}else{
				Intent intent = new Intent(ct, MyCollectActivity.class);
				intent.putExtra("type", "line");
				startActivity(intent);
			}
			break;
			// 我的点评
		case R.id.my_mycomment_ll:
			if (MyApplication.getInstance().getLogin() == null) {
				Intent intent_login = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent_login);
			}else{
				Intent intent = new Intent(ct, MyCommentActivity.class);
				startActivity(intent);
			}
			break;
		// 我的旅客信息管理
		case R.id.my_mytouristinfomana_ll:
			if (MyApplication.getInstance().getLogin() == null) {
				Intent intent_login = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent_login);
			}else{
				Intent intent = new Intent(getActivity(), MyPassengerActivity.class);
				startActivity(intent);
			}
			break;
		// 消息通知
		case R.id.my_mymessage_ll:
			// The message list is the one entry open without a login.
			Intent intent4= new Intent(getActivity(),MyMessageActivity.class);
			startActivity(intent4);
			break;
		// 个人资料
		case R.id.my_mydata_ll:
			if (MyApplication.getInstance().getLogin() == null) {
				Intent intent_login = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent_login);
			}else{
				Intent intent3 = new Intent(getActivity(), MySelfActivity.class);
				startActivity(intent3);
			}
			break;
		// 返回
		case R.id.my_back:
			sm.toggle();
			break;
		case R.id.leader_apply_head:
			if (MyApplication.getInstance().getLogin() == null) {
				Intent intent_login = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent_login);
			}else{
				intent_image = new Intent(ct,ImageViewActivity.class);
				intent_image.putExtra("image_url",""+MyApplication.getInstance().getLogin().userinfo.avator);
				startActivity(intent_image);
			}
			break;
		}
	}

	//显示我的行程列表
	private void getMyLineCategoryData() {
		String token_id=MyApplication.getInstance().getLogin().access_token.token_id;
		String token=MyApplication.getInstance().getLogin().access_token.token;
		String params = "token_id="+token_id+"&"+"token="+token;

		LZQHttpUtils.loadData(ct, HttpRequest.HttpMethod.GET, "https://api.travel-app.example//users/pub_routes?"
				+ params, null,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						LogUtils.d("response--" + response.result);
						Log.i("sss",response.result);
						MyLineItem myLineItem = GsonUtils.jsonTobean(response.result, MyLineItem.class);
						// A null bean means the body could not be parsed. A null activity means
						// the fragment left its activity before the reply arrived, and starting an
						// activity then would fail.
						if (myLineItem == null || getActivity() == null) {// 没有可用的回复，或已离开本页
							DialogUtils.progressDialog.dismiss();
							return;
						}
						// -9 means the login timed out. 1 passes the raw JSON on to
						// MyLineActivity. 0 opens it with no "result" extra, so it must cope with
						// that. Any other status only closes the dialog.
						if (myLineItem.status == -9){
							Toast.makeText(getActivity(),"登录超时",Toast.LENGTH_SHORT).show();
						}else if(myLineItem.status == 1){
							Intent intent = new Intent(ct, MyLineActivity.class);
							intent.putExtra("result", response.result);
							startActivity(intent);
						}else if(myLineItem.status == 0){
							Intent intent = new Intent(ct, MyLineActivity.class);
							startActivity(intent);
						}
						DialogUtils.progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ct,"网络不给力呀！",Toast.LENGTH_SHORT).show();
						DialogUtils.progressDialog.dismiss();
					}
				});

	}

	//显示我的订单列表
	private void getMyOrderCategoryData() {
		String token_id=MyApplication.getInstance().getLogin().access_token.token_id;
		String token=MyApplication.getInstance().getLogin().access_token.token;
		// Only the first page of orders is requested here. Later pages are left to
		// MyOrderActivity.
		String params = "token_id="+token_id+"&"+"token="+token+"&page="+1;
		LZQHttpUtils.loadData(ct, HttpRequest.HttpMethod.GET, "https://api.travel-app.example//orders?"
				+ params, null,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						LogUtils.d("response--" + response.result);
						Log.i("sss","https://api.travel-app.example//orders?"+"page="+1);
						Log.i("sss",response.result);
						MyOrderItem myOrderItem = GsonUtils.jsonTobean(response.result, MyOrderItem.class);
						if (myOrderItem == null || getActivity() == null) {// 没有可用的回复，或已离开本页
							DialogUtils.progressDialog.dismiss();
							return;
						}
						// Same status handling as the route list: -9 timeout, 1 with the raw JSON,
						// 0 without it.
						if (myOrderItem.status == -9){
							Toast.makeText(getActivity(),"登录超时",Toast.LENGTH_SHORT).show();
						}else if(myOrderItem.status == 1){
							Intent intent = new Intent(ct, MyOrderActivity.class);
							intent.putExtra("result", response.result);
							startActivity(intent);
						}else if(myOrderItem.status == 0){
							Intent intent = new Intent(ct, MyOrderActivity.class);
							startActivity(intent);
						}
						DialogUtils.progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ct,"网络不给力呀！",Toast.LENGTH_SHORT).show();
						DialogUtils.progressDialog.dismiss();
					}
				});

	}
	public void onResume(){
		//获取数据库里面未读的信息数量
		int count_inform=0;
		// Column index 5 is read positionally, so it depends on the column order queryAll returns.
		// A row counts as unread when that column is exactly "0".
		Cursor c=dbManager.queryAll();
		while(c.moveToNext()){
			String msg_isRead = c.getString(5);
			if("0".equals(msg_isRead)){
				count_inform++;
			}
		}
		// The cursor is closed after the full scan so it is not leaked on each resume.
		c.close();
		// The dots show if there are pending in-memory messages or unread stored ones, and hide
		// only when both are zero.
		if(MyApplication.getInstance().message_list.size()==0&&count_inform==0){
			circle_my.setVisibility(View.GONE);
			circle_my_message.setVisibility(View.GONE);
		}else{
			circle_my.setVisibility(View.VISIBLE);
			circle_my_message.setVisibility(View.VISIBLE);
		}
		super.onResume();
		// The page name is the simple class name, e.g. "com.garranix.activity.my.MyFragment" gives
		// "MyFragment". onPause must build the identical string, or the start and end events won't
		// pair.
		MobclickAgent.onPageStart("我的列表页面："+getClass().getName().substring(getClass().getName().lastIndexOf(".")+1, getClass().getName().length())); //统计页面
	}
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("我的列表页面："+getClass().getName().substring(getClass().getName().lastIndexOf(".")+1, getClass().getName().length())); //统计页面
	}
	
}
