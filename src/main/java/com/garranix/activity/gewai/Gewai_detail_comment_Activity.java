/*
 * Shows a paged list of comments on one story and lets a logged-in user post a new comment from
 * the edit box. onCreate parses the "result" extra into mGewai_detail_Item, whose data.story_id
 * keys both the GET request for comments and the POST that creates one. getCategoryData fetches
 * the current page, and processCommentData either replaces or extends the shared comments list
 * behind the adapter and switches load-more on or off against the server's total. The page field
 * is shared state: refresh sets it to 1, and load-more increments it before requesting. A
 * successful post resets to page 1 and reloads.
 */
package com.garranix.activity.gewai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.login.LoginActivity;
import com.garranix.activity.screenage.Screenage_detail_comment_Adapter;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.domain.CommonlyComments;
import com.garranix.domain.CommonlyComments.Comment;
import com.garranix.domain.Gewai_detail_Item;
import com.garranix.domain.StatusItem;
import com.garranix.third.view.pullrefreshview.PullRefreshScrollView;
import com.garranix.third.view.pullrefreshview.PullRefreshScrollView.PullRefreshListener;
import com.garranix.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 格外详情评论页面
 */
public class Gewai_detail_comment_Activity extends Activity implements
		OnClickListener {

	/**
	 * Inner list that lives inside the pull-refresh scroll view; its adapter is set once, on the
	 * first successful load.
	 */
	private ListViewForScrollView gewai_detail_comment_listView2;
	private PullRefreshScrollView gewai_detail_comment_PullRefreshScrollView;
	/**
	 * Inflated container for the list, handed to the scroll view as its scrollable content.
	 */
	private View gewai_detail_comment_listview;
	private Screenage_detail_comment_Adapter adapter;
	/**
	 * Backing list shared with the adapter; it is only changed in place (clear/addAll), so
	 * notifyDataSetChanged is enough to redraw.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	/**
	 * Guards setView so the content view is attached to the scroll view only once.
	 */
	private boolean isFirstLoadView = true;
	/**
	 * Page number sent in the next GET; 1-based.
	 */
	private int page = 1;
	/**
	 * Story detail from the intent; its data.story_id is required before any request is built.
	 */
	private Gewai_detail_Item mGewai_detail_Item;
	private EditText gewai_detail_comment_edittext;
	/**
	 * Login state holder; a null getLogin() means the user is not logged in.
	 */
	private MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this stays first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gewai_detail_comment);
		application = (MyApplication) getApplication();
		Intent intent = getIntent();
		//获得携带的数据
		String result = intent.getStringExtra("result");
		//设置返回按钮的点击时间
		ImageView top_image = (ImageView) findViewById(R.id.top_image);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("评论");
		top_image.setOnClickListener(this);
		//评论的编辑框
		gewai_detail_comment_edittext = (EditText) findViewById(R.id.gewai_detail_comment_edittext);
		//评论的列表展示
		gewai_detail_comment_listview = View.inflate(this, R.layout.gewai_detail_comment_listview, null);
		gewai_detail_comment_listView2 = (ListViewForScrollView) gewai_detail_comment_listview.findViewById(R.id.gewai_detail_comment_listView);
		//最外面的
		gewai_detail_comment_PullRefreshScrollView = (PullRefreshScrollView) findViewById(R.id.gewai_detail_comment_PullRefreshScrollView);
		//填充的View
		if (isFirstLoadView) {
			gewai_detail_comment_PullRefreshScrollView
					.setView(gewai_detail_comment_listview);
			isFirstLoadView = false;
		}
		//解析json数据
		mGewai_detail_Item = GsonUtils.jsonTobean(result,
				Gewai_detail_Item.class);
		// Must run after the JSON is parsed, because the URL reads story_id; true means the
		// response replaces the list.
		getCategoryData(true);
		initData();
	}

	/**
	 * 页面数据
	 */
	private void initData() {
		gewai_detail_comment_PullRefreshScrollView
				.setPullRefreshListener(new PullRefreshListener() {

					@Override
					public void onRefresh() {
						// Going back to page 1 makes the response replace the list, not append to
						// it.
						page = 1;
						getCategoryData(true);
					}
					
					@Override
					public void onLoadMore() {
						// Incremented before the request, e.g. after page 2 has loaded, this asks
						// for page 3 and appends it.
						page++;
						getCategoryData(false);
					}
				});
		//编辑框的回车实现
		gewai_detail_comment_edittext
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the keyboard's send action posts; any other action falls through to
						// return false.
						if (actionId == EditorInfo.IME_ACTION_SEND) {
							// Without a login the login screen opens and the typed text stays in
							// the box.
							if (application.getLogin() == null) {
								Intent intent = new Intent(
										Gewai_detail_comment_Activity.this,
										LoginActivity.class);
								startActivity(intent);
							}else {
								// POST body: token pair from the login, related_type "story", the
								// story id and the raw typed text.
								RequestParams params = new RequestParams();
								params.addBodyParameter("token_id", application.getLogin().access_token.token_id);
								params.addBodyParameter("token", application.getLogin().access_token.token);
								params.addBodyParameter("related_type", "story");
								params.addBodyParameter("related_id", mGewai_detail_Item.data.story_id);
								params.addBodyParameter("content", gewai_detail_comment_edittext.getText().toString());
								LZQHttpUtils.loadData(Gewai_detail_comment_Activity.this, HttpMethod.POST, "https://api.app.example//platform/comments", params, new RequestCallBack<String>() {

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										StatusItem mItem = GsonUtils.jsonTobean(responseInfo.result, StatusItem.class);
										// Status 1 means posted: back to page 1, show progress and
										// reload so the new comment appears, then clear the box.
										if (mItem.status == 1) {
											Toast.makeText(Gewai_detail_comment_Activity.this, "评论成功", Toast.LENGTH_SHORT).show();
											page = 1;
											DialogUtils.progressDialog(Gewai_detail_comment_Activity.this);
											getCategoryData(true);
											gewai_detail_comment_edittext.setText("");
										}else {
											Toast.makeText(Gewai_detail_comment_Activity.this, "评论失败", Toast.LENGTH_SHORT).show();
										}
										DialogUtils.progressDialog.dismiss();
									}
									
									@Override
									public void onFailure(HttpException error,
											String msg) {
										DialogUtils.progressDialog.dismiss();
										Toast.makeText(Gewai_detail_comment_Activity.this, "评论失败，请稍后重试！", Toast.LENGTH_LONG).show();
									}
								});
							}
						}
						// Returning false leaves the action unconsumed, so default editor handling
						// still runs.
						return false;
					}
				});
	}

	/**
	 * 解析数据
	 */
	protected void processData(String result, boolean isRefresh) {
		mGewai_detail_Item = GsonUtils.jsonTobean(result,
				Gewai_detail_Item.class);
		if (mGewai_detail_Item.status == 1&&mGewai_detail_Item.comments!=null) {
			if (isRefresh) {
				comments.clear();
				comments.addAll(mGewai_detail_Item.comments);
			}else {
				comments.addAll(mGewai_detail_Item.comments);
			}
			if (comments.size()<mGewai_detail_Item.comments_total) {
				gewai_detail_comment_PullRefreshScrollView.setCanLoadMore(true);
				gewai_detail_comment_PullRefreshScrollView.setScrollAutoLoadMore(true);
			}else {
				gewai_detail_comment_PullRefreshScrollView.setCanLoadMore(false);
				gewai_detail_comment_PullRefreshScrollView.setScrollAutoLoadMore(false);
			}
			gewai_detail_comment_PullRefreshScrollView.setCanRefresh(false);
			if (adapter==null) {
				adapter = new Screenage_detail_comment_Adapter(
						this, comments, application);
				gewai_detail_comment_listView2.setAdapter(adapter);
			}else {
				adapter.notifyDataSetChanged();
			}
			gewai_detail_comment_PullRefreshScrollView.setCanRefresh(true);
			gewai_detail_comment_PullRefreshScrollView.onLoadMoreComplete();
			gewai_detail_comment_PullRefreshScrollView.onRefreshComplete(CommonUtil.getStringDate());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取评论数据
	 */
	public void getCategoryData(final boolean isRefresh) {
		// E.g. page 2 builds "...comments?page=2&related_type=story&related_id=" followed by the
		// story id.
		String url = "https://api.app.example//platform/comments"+"?page="+page+"&related_type=story&related_id="+mGewai_detail_Item.data.story_id;
		LZQHttpUtils.loadData(this, HttpMethod.GET, url, null, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				processCommentData(responseInfo.result, isRefresh);
				DialogUtils.progressDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(Gewai_detail_comment_Activity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
				// On failure the list is untouched; only the refresh indicator is stopped, with
				// the current time as its label.
				gewai_detail_comment_PullRefreshScrollView.onRefreshComplete(CommonUtil.getStringDate());
				DialogUtils.progressDialog.dismiss();
			}
		});
	}
	//解析评论的方法
	public void processCommentData(String result, boolean isRefresh) {
		// Response holds status, the page of comments in data, and the overall count in total.
		CommonlyComments commonlyComments=GsonUtils.jsonTobean(result, CommonlyComments.class);
		// Anything other than status 1 with a non-null list leaves the list and indicators as they
		// were.
		if (commonlyComments.status==1&&commonlyComments.data!=null) {
			if (isRefresh) {
				comments.clear();
				comments.addAll(commonlyComments.data);
			}else {
				comments.addAll(commonlyComments.data);
			}
			// E.g. total 25 with 10 per page: 10 and 20 keep load-more on; after the third page 25
			// < 25 fails and it turns off.
			if (comments.size()<commonlyComments.total) {
				gewai_detail_comment_PullRefreshScrollView.setCanLoadMore(true);
				gewai_detail_comment_PullRefreshScrollView.setScrollAutoLoadMore(true);
			}else {
				gewai_detail_comment_PullRefreshScrollView.setCanLoadMore(false);
				gewai_detail_comment_PullRefreshScrollView.setScrollAutoLoadMore(false);
			}
			// First successful load creates the adapter over the shared list; later loads only
			// notify it.
			if (adapter==null) {
				adapter = new Screenage_detail_comment_Adapter(
						this, comments, application);
				gewai_detail_comment_listView2.setAdapter(adapter);
			}else {
				adapter.notifyDataSetChanged();
			}
			// Both completion calls are made because this one method serves refresh and load-more
			// alike.
			gewai_detail_comment_PullRefreshScrollView.onLoadMoreComplete();
			gewai_detail_comment_PullRefreshScrollView.onRefreshComplete(CommonUtil.getStringDate());
		}
	}

	protected void onResume() {
		super.onResume();
		// Page name is the label plus the class's simple name (text after the last dot); onPause
		// ends the same name.
		MobclickAgent.onPageStart("格外详情评价页面："+ getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		// Same name string as onPageStart, so the start and end pair up.
		MobclickAgent.onPageEnd("格外详情评价页面："+ getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
		MobclickAgent.onPause(this);
	};
}
