/*
 * Shows one story's detail screen from a JSON string handed in by the caller. It loads the story's
 * web page into a WebView and switches between a follow button and an unfollow button. processData
 * parses the "result" extra once into mGewai_detail_Item. The click handlers, the share dialog and
 * the broadcast receiver all read that item afterwards, so it must be filled with data before any
 * of them run. Follow and unfollow taps post the login token and story id, then swap the two
 * buttons when the reply status is 1. A broadcast re-fetches the story so the button state matches
 * the server again.
 */
package com.garranix.activity.gewai;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.garranix.BaseActivity;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.login.LoginActivity;
import com.garranix.activity.my.MyCollectActivity;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.domain.FollowItem;
import com.garranix.domain.Gewai_detail_Item;
import com.garranix.common.tools.Common;

public class Gewai_detail_Activity extends BaseActivity implements OnClickListener {
	private ImageView gewai_detail_back;
	private ImageView gewai_detail_comment;
	private ImageView gewai_detail_share;
	private WebView gewai_detail_html;
	private TextView gewai_detail_title;
	/**
	 * Raw JSON from the intent, kept unchanged so the comment screen receives exactly what this
	 * screen parsed.
	 */
	private String result;
	private String id;
	/**
	 * This and the unfollow button are set to opposite visibilities whenever is_followed is 0 or
	 * 1; any other value leaves them as the layout defines them.
	 */
	private ImageView gewai_detaile_cover_collect;
	private ImageView gewai_detaile_cover_un_collect;
	/**
	 * Banner that shows a follow or unfollow confirmation for 3000 ms; tapping it opens the
	 * collection list filtered to "gewai".
	 */
	private RelativeLayout line_detaile_cover_collect_rl;
	private TextView line_detaile_cover_collect_rl_tv1;
	/**
	 * Cover image decoded from the intent's bytes; it is passed as the picture for the two share
	 * targets that take a Bitmap.
	 */
	private Bitmap bitmap_cover;
	/**
	 * Stays null until processData runs; onClick, share and the receiver all dereference its data
	 * field.
	 */
	private Gewai_detail_Item mGewai_detail_Item;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so its lifetime matches the
	 * activity's.
	 */
	private GewaiDetailCollectReceiver receiveBroadCast;
	private MyApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gewai_detail);

		receiveBroadCast = new GewaiDetailCollectReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garranix.GewaiDetailCollectReceiver");
		// Passing Common.BROADCAST_PERMISSION means only senders holding that permission can
		// trigger a re-fetch through this action.
		this.registerReceiver(receiveBroadCast, filter, Common.BROADCAST_PERMISSION, null);
		application  = (MyApplication) getApplication();
		// Runs before processData because processData changes the visibility of the views found
		// here.
		initView();

		Intent intent = getIntent();
		result = intent.getStringExtra("result");
		byte[] bis = intent.getByteArrayExtra("bitmap");
		// The "bitmap" extra is required here, since its length is read directly.
		bitmap_cover = BitmapFactory.decodeByteArray(bis, 0, bis.length);
		processData(result);

	}

	private void initView() {
		gewai_detail_html = (WebView) findViewById(R.id.gewai_detail_html);
		gewai_detail_title = (TextView) findViewById(R.id.gewai_detail_title);
		gewai_detail_back = (ImageView) findViewById(R.id.gewai_detail_back);
		gewai_detail_comment = (ImageView) findViewById(R.id.gewai_detail_comment);
		gewai_detail_share = (ImageView) findViewById(R.id.gewai_detail_share);
		gewai_detaile_cover_collect = (ImageView) findViewById(R.id.gewai_detaile_cover_collect);
		gewai_detaile_cover_un_collect = (ImageView) findViewById(R.id.gewai_detaile_cover_un_collect);
		line_detaile_cover_collect_rl = (RelativeLayout) findViewById(R.id.line_detaile_cover_collect_rl);
		line_detaile_cover_collect_rl_tv1 = (TextView) findViewById(R.id.line_detaile_cover_collect_rl_tv1);

		gewai_detaile_cover_collect.setOnClickListener(this);
		gewai_detaile_cover_un_collect.setOnClickListener(this);
		line_detaile_cover_collect_rl.setOnClickListener(this);

		gewai_detail_back.setOnClickListener(this);
		gewai_detail_comment.setOnClickListener(this);
		gewai_detail_share.setOnClickListener(this);
	}

	/**
	 * Parses the JSON and touches the UI only when status is 1 and data is non-null; any other
	 * reply leaves the buttons and the WebView untouched.
	 */
	protected void processData(String result) {
		mGewai_detail_Item = GsonUtils.jsonTobean(result, Gewai_detail_Item.class);


		if (mGewai_detail_Item.status == 1) {
			if (mGewai_detail_Item.data != null) {
				if ( mGewai_detail_Item.data.is_followed == 0) {//还没有收藏
					gewai_detaile_cover_collect.setVisibility(View.VISIBLE);
					gewai_detaile_cover_un_collect.setVisibility(View.GONE);
				}else if (1 == mGewai_detail_Item.data.is_followed) {
					gewai_detaile_cover_collect.setVisibility(View.GONE);
					gewai_detaile_cover_un_collect.setVisibility(View.VISIBLE);
				}

				// Returning true after loadUrl keeps followed links inside this WebView instead of
				// handing them to another app.
				gewai_detail_html.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				});
				gewai_detail_html.loadUrl(mGewai_detail_Item.data.h5_page);
				gewai_detail_html.getSettings().setJavaScriptEnabled(true);

			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.line_detaile_cover_collect_rl:
			Intent intent = new Intent(Gewai_detail_Activity.this, MyCollectActivity.class);
			intent.putExtra("type", "gewai");
			startActivity(intent);
			break;
		case R.id.gewai_detaile_cover_collect:
			// Without a login no request is sent; the user is sent to the login screen and the
			// button state is unchanged.
			if (application.getLogin() == null) {
				Intent intent1 = new Intent(this, LoginActivity.class);
				startActivity(intent1);
			}else {
			RequestParams collectParams = new RequestParams();
			// Token fields come from the stored login; follow sends related_type/related_id, while
			// unfollow below sends cate/follow_id for the same story id.
			collectParams.addBodyParameter("token_id", application.getLogin().access_token.token_id);
			collectParams.addBodyParameter("token", application.getLogin().access_token.token);
			collectParams.addBodyParameter("related_type", "story");
			collectParams.addBodyParameter("related_id", mGewai_detail_Item.data.story_id);
			// The shared progress dialog is dismissed in both onSuccess and onFailure, so every
			// path that shows it also closes it.
			DialogUtils.progressDialog(Gewai_detail_Activity.this);
			LZQHttpUtils.loadData(this, HttpMethod.POST,
					"https://api.travelapp.example//platform/follows", collectParams, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					FollowItem followItem = GsonUtils.jsonTobean(responseInfo.result, FollowItem.class);
					Log.i("sss", responseInfo.result);
					// Only status 1 counts as success; any other value, including a parsed error
					// reply, shows a failure toast and keeps the buttons as they were.
					if (followItem.status == 1) {
						gewai_detaile_cover_collect.setVisibility(View.GONE);
						gewai_detaile_cover_un_collect.setVisibility(View.VISIBLE);
						//提示收藏成功
						line_detaile_cover_collect_rl_tv1.setText("收藏成功");
						line_detaile_cover_collect_rl.setVisibility(View.VISIBLE);
						// A Handler with no arguments binds to the current thread's looper and
						// hides the banner 3000 ms after this success; each success schedules its
						// own hide.
						new Handler() {
							public void handleMessage(Message msg) {
								line_detaile_cover_collect_rl.setVisibility(View.GONE);
							};
						} .sendEmptyMessageDelayed(0, 3000);
					}else {
						Toast.makeText(Gewai_detail_Activity.this, "收藏失败，请稍后重试!", Toast.LENGTH_LONG).show();
					}
					DialogUtils.progressDialog.dismiss();
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(Gewai_detail_Activity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
					DialogUtils.progressDialog.dismiss();
				}
			});
			}
			break;
		case R.id.gewai_detaile_cover_un_collect://取消收藏
			// Mirrors the follow branch: login is checked first, and on status 1 the buttons swap
			// back to the follow state.
			if (application.getLogin() == null) {
				Intent intent1 = new Intent(this, LoginActivity.class);
				startActivity(intent1);
			}else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token_id", application.getLogin().access_token.token_id);
			params.addBodyParameter("token", application.getLogin().access_token.token);
			params.addBodyParameter("cate", "story");
			params.addBodyParameter("follow_id", mGewai_detail_Item.data.story_id);
			DialogUtils.progressDialog(Gewai_detail_Activity.this);
			LZQHttpUtils.loadData(this, HttpMethod.POST, "https://api.travelapp.example//platform/follows_delete", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					FollowItem followItem = GsonUtils.jsonTobean(responseInfo.result,FollowItem.class);
					if (followItem.status==1) {
						gewai_detaile_cover_collect.setVisibility(View.VISIBLE);
						gewai_detaile_cover_un_collect.setVisibility(View.GONE);

						//提示取消收藏成功
						line_detaile_cover_collect_rl_tv1.setText("取消收藏成功");
						line_detaile_cover_collect_rl.setVisibility(View.VISIBLE);
						new Handler() {
							public void handleMessage(Message msg) {
								line_detaile_cover_collect_rl.setVisibility(View.GONE);
							};
						} .sendEmptyMessageDelayed(0, 3000);
					}else {
						Toast.makeText(Gewai_detail_Activity.this, "取消收藏失败，请稍后重试!", Toast.LENGTH_LONG).show();
					}
					DialogUtils.progressDialog.dismiss();
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(Gewai_detail_Activity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
					DialogUtils.progressDialog.dismiss();
				}

			});
			}
			break;
		case R.id.gewai_detail_back:
			finish();
			break;
		case R.id.gewai_detail_comment:
			// The comment screen receives the same raw JSON rather than the parsed item, so it
			// does its own parsing.
			Intent intent1 = new Intent(Gewai_detail_Activity.this,
					Gewai_detail_comment_Activity.class);
			intent1.putExtra("result", result);
			startActivity(intent1);

			break;
		case R.id.gewai_detail_share:
			share();

			break;

		default:
			break;
		}

	}

	/**
	 * Builds a bottom-anchored share sheet. Each target assembles its text, title, link and image
	 * from mGewai_detail_Item differently, and each target closes the dialog after handing off.
	 */
	public void share() {
		final Dialog shareDialog = new AlertDialog.Builder(this).create();
		// show() comes before setContentView so the dialog's window is already created when its
		// content is replaced with the share layout.
		shareDialog.show();
		View mDialogView = View.inflate(this, R.layout.share, null);
		Window window = shareDialog.getWindow();
		window.setContentView(mDialogView);
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = shareDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// The dialog width is set to the full display width, so the sheet spans the screen at the
		// bottom.
		p.width = d.getWidth(); // 宽度设置为屏幕
		shareDialog.getWindow().setAttributes(p); // 设置生效
		// 分享到微信
		LinearLayout share_weixin = (LinearLayout) mDialogView
				.findViewById(R.id.share_weixin);
		LinearLayout share_weixin_friend = (LinearLayout) mDialogView
				.findViewById(R.id.share_weixin_friend);
		// 分享到QQ
		LinearLayout share_qq = (LinearLayout) mDialogView
				.findViewById(R.id.share_qq);
		LinearLayout share_qq_space = (LinearLayout) mDialogView
				.findViewById(R.id.share_qq_space);
		// 分享到新浪微博
		LinearLayout share_weibo = (LinearLayout) mDialogView
				.findViewById(R.id.share_weibo);
		// 取消
		TextView share_cancel = (TextView) mDialogView
				.findViewById(R.id.share_cancel);

		share_weixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String s_text = mGewai_detail_Item.data.story_title;
				String s_title = "推荐#自驾中国#格外故事";
				String s_url = mGewai_detail_Item.data.share_page;
				// Here the story title is the body text and the fixed tag string is the title,
				// with the cover Bitmap attached.
				share_to_weixin(s_text, s_title, bitmap_cover,s_url); // 分享给微信朋友
				shareDialog.dismiss();
			}
		});

		share_weixin_friend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This target gets an empty body; the story title is instead joined to the tag
				// string, separated by a space.
				String s_text = "";
				String s_title = "推荐#自驾中国#格外故事 " + mGewai_detail_Item.data.story_title;
				String s_url = mGewai_detail_Item.data.share_page;
				share_to_weixin_friend(s_text, s_title, bitmap_cover,s_url); // 分享给微信朋友圈
				shareDialog.dismiss();
			}
		});

		share_qq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String s_text = mGewai_detail_Item.data.story_title;
				String s_title = "推荐#自驾中国#格外故事";
				String s_url = mGewai_detail_Item.data.share_page;
				// This target gets the share link but an empty image URL, not the Bitmap.
				String img_url = "";
				share_to_qq(s_text, s_title,s_url,img_url);
				shareDialog.dismiss();
			}
		});

		share_qq_space.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String s_text = mGewai_detail_Item.data.story_title;
				String s_title = "推荐#自驾中国#格外故事";
				String s_title_url = mGewai_detail_Item.data.share_page;
				// Size parameters are appended as extra query pairs, so a cover of "img?id=7" is
				// sent as "img?id=7&w=50&h=50".
				String image_url = mGewai_detail_Item.data.story_cover
						+ "&w=50&h=50";
				share_to_zone(s_text, s_title, s_title_url,image_url);
				shareDialog.dismiss();
			}
		});

		share_weibo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Everything goes into one string: tag, title, a space, then the share link; the
				// image uses 200 by 200 size parameters.
				String s_text = "推荐#自驾中国#格外故事" + mGewai_detail_Item.data.story_title + " "
						+ mGewai_detail_Item.data.share_page;
				String image_url = mGewai_detail_Item.data.story_cover
						+ "&w=200&h=200";
				share_to_sina(s_text, image_url); // 分享给新浪微博
				shareDialog.dismiss();
			}
		});

		share_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});
	}

	/**
	 * Re-fetches the current story when the broadcast arrives and updates only the follow buttons,
	 * not the web page.
	 */
	public class GewaiDetailCollectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			DialogUtils.progressDialog(Gewai_detail_Activity.this);
			// Relies on processData having filled mGewai_detail_Item.data, since the story id is
			// read from the data loaded at creation.
			String story_id = mGewai_detail_Item.data.story_id;
			String url = "";
			if (application.getLogin() != null) {
				// Query credentials are added only when logged in; for example story "42" with
				// token_id A and token B requests ".../stories/42?token_id=A&token=B", otherwise
				// ".../stories/42".
				url = "?token_id="+application.getLogin().access_token.token_id+"&token="+application.getLogin().access_token.token ;
			}
			LZQHttpUtils.loadData(Gewai_detail_Activity.this, HttpMethod.GET, "https://api.travelapp.example//stories/"+story_id+url, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("response--" + responseInfo.result);
				Gewai_detail_Item gewai_detail_Item = GsonUtils.jsonTobean(responseInfo.result, Gewai_detail_Item.class);

				if (gewai_detail_Item.status == 1) {
					if ( gewai_detail_Item.data.is_followed == 0) {//还没有收藏
						gewai_detaile_cover_collect.setVisibility(View.VISIBLE);
						gewai_detaile_cover_un_collect.setVisibility(View.GONE);
					}else if (1 == gewai_detail_Item.data.is_followed) {
						gewai_detaile_cover_collect.setVisibility(View.GONE);
						gewai_detaile_cover_un_collect.setVisibility(View.VISIBLE);
					}

				}else if (gewai_detail_Item.status == 0) {
					Toast.makeText(Gewai_detail_Activity.this, "数据为空",
							Toast.LENGTH_SHORT).show();
				}

				DialogUtils.progressDialog.dismiss();

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(Gewai_detail_Activity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
				DialogUtils.progressDialog.dismiss();
			}
		});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name is the class's simple name after the last dot, for example
		// "Gewai_detail_Activity", behind a fixed label; onPause builds the identical string so
		// the start and end events pair up.
		MobclickAgent.onPageStart("格外详情页面：" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1, this.getClass().getName().length())); 
		MobclickAgent.onResume(this);

	}
	
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy matches the registerReceiver call in onCreate.
		unregisterReceiver(receiveBroadCast);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("格外详情页面：" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1, this.getClass().getName().length())); 
		MobclickAgent.onPause(this);
	}
}
