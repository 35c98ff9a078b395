/*
 * Shows the user's saved routes, clips and stories under three tabs, each with its own
 * pull-to-refresh list, page counter, data list, adapter and empty-state panel. A tab click, or
 * the "type" extra at start via performClick, hides the other tabs' views and, on that tab's first
 * click, fetches page 1 from the follows endpoint with a matching related_type. Each response goes
 * through the matching process method, which replaces or appends items, creates the adapter once
 * and afterwards only notifies it, and decides from the server total whether more pages exist.
 * Pull-down reloads page 1 and scrolling to the bottom loads the next page, rolling the page back
 * if that request fails. Tapping a route or story fetches its detail and opens the detail screen
 * with the raw JSON.
 */
package com.garranix.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.gewai.Gewai_detail_Activity;
import com.garranix.activity.line.Line_detail_Activity;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.NetUtils;
import com.garranix.domain.Line_detail_Item;
import com.garranix.domain.MyCollect_Gewai_Item;
import com.garranix.domain.MyCollect_Line_Item;
import com.garranix.domain.MyCollect_Screenage_Item;
import com.garranix.view.MyGridView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏页面
 */
public class MyCollectActivity extends Activity implements View.OnClickListener {

	/**
	 * Tab labels; the selected one is coloured white and the other two orange by onClick.
	 */
	private TextView my_mycollect_top_line;//收藏的线路
	private TextView my_mycollect_top_screenage;//收藏的纪录片
	private TextView my_mycollect_top_gewai;//收藏的格外故事
	
	/**
	 * Its background is swapped between top1, top2 and top3 to mark the selected tab.
	 */
	private LinearLayout my_mycollect_top_ll; //顶部标签栏背景
	/**
	 * Each tab click hides the other two lists; the selected list is shown or hidden by the no_*
	 * flag or by the response status.
	 */
	private PullToRefreshListView my_mycollect_line_pullToRefreshListView;//线路
	private PullToRefreshListView my_mycollect_screenage_pullToRefreshListView;//纪录片
	private PullToRefreshListView my_mycollect_gewai_pullToRefreshListView;//格外故事
	
	private MyGridView view_screenage;
	
	/**
	 * Created on the first response that carries data, then only notified on later pages.
	 */
	private MyCollect_line_Adapter adapter_line;
	private MyCollect_screenage_Adapter adapter_screenage;
	private MyCollect_gewai_Adapter adapter_gewai;
	
	/**
	 * Shown when a response has a status other than 1, or on a later tab click while the matching
	 * no_* flag is still true.
	 */
	private LinearLayout my_collect_ll_no_result_line;//没有收藏的线路
	private LinearLayout my_collect_ll_no_result_screenage;//没有收藏的纪录片
	private LinearLayout my_collect_ll_no_result_gewai;//没有收藏的格外故事
	
	
	private MyApplication application;

    /**
     * Start true and are set false only by a response with status 1; nothing sets them back to
     * true, so a tab that once had results keeps showing its list on later clicks.
     */
    boolean no_line = true;
    boolean no_screenage = true;
    boolean no_gewai = true;
    //数据集合
	private List<MyCollect_Line_Item.MyCollect_Line> arrayList_line = new ArrayList<MyCollect_Line_Item.MyCollect_Line>();
	private List<MyCollect_Screenage_Item.MyCollect_Screenage> arrayList_screenage = new ArrayList<MyCollect_Screenage_Item.MyCollect_Screenage>();
	private List<MyCollect_Gewai_Item.MyCollect_Gewai> arrayList_gewai = new ArrayList<MyCollect_Gewai_Item.MyCollect_Gewai>();

	private boolean isFirstLoad_line = true;
	private boolean isFirstLoad_screenage = true;
	private boolean isFirstLoad_gewai = true;
	
	/**
	 * Pages start at 1; pull-down resets to 1, scroll-loading increments before the request, and a
	 * failed load-more decrements again.
	 */
	private int page_line = 1;
	private int page_screenage = 1;
	private int page_gewai = 1;
	//标示是否是第一次点击，是的话开启进度条，否则不开启
	private boolean isFirstClick_line = true;
	/**
	 * Cleared only inside onSuccess, so if a tab's first fetch fails, the next click on that tab
	 * shows the progress dialog and fetches again.
	 */
	private boolean isFirstClick_screenage = true;
	private boolean isFirstClick_gewai = true;
    /**
     * Rows of up to two clips for the clip adapter; cleared and rebuilt from arrayList_screenage
     * on every clip response, keeping the same list object the adapter holds.
     */
    private ArrayList<ArrayList<MyCollect_Screenage_Item.MyCollect_Screenage>> convertList=new ArrayList<ArrayList<MyCollect_Screenage_Item.MyCollect_Screenage>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect);
		Intent intent=getIntent();
		application = (MyApplication) getApplication();
		// initView must run first because initViewData attaches listeners to the views it looks
		// up.
		initView();
		initViewData();
		// With a missing or unknown "type", no tab is clicked here, so nothing loads until the
		// user taps a tab.
		if ("screenage".equals(intent.getStringExtra("type"))){
			//直接跳转到纪录片类别
			my_mycollect_top_screenage.performClick();
		}else if ("gewai".equals(intent.getStringExtra("type"))){
			//直接跳转到格外故事类别
			my_mycollect_top_gewai.performClick();
		}else if ("line".equals(intent.getStringExtra("type"))){
			//直接跳转到线路类别
			my_mycollect_top_line.performClick();
		}
	}

	/**
	 * Wires refresh and load-more listeners for all three lists, plus item-click handlers for the
	 * route and story lists.
	 */
	private void initViewData() {
		//设置上拉加载下拉刷新监听器
		//线路
		my_mycollect_line_pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			// Pull-down when online resets to page 1 and asks for a refresh, so the process method
			// clears the list before adding.
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (NetUtils.isConnected(MyCollectActivity.this)) {
					//网络加载数据第一页
					page_line = 1;
					getLineCategoryData(true);
				} else {
					Toast.makeText(MyCollectActivity.this, "网络不给力呀！",Toast.LENGTH_SHORT).show();
					// Offline, the header is closed at once and the label set, since no request
					// will complete it.
					my_mycollect_line_pullToRefreshListView.setLastUpdatedLabel(CommonUtil.getStringDate());
					my_mycollect_line_pullToRefreshListView.onPullDownRefreshComplete();
				}
			}
			
			// Called by scroll-to-bottom loading; the page is advanced before the request and
			// getLineCategoryData rolls it back on failure.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetUtils.isConnected(MyCollectActivity.this)) {
					//将页数加+1
					page_line++;
					getLineCategoryData(false);
				} else {
					Toast.makeText(MyCollectActivity.this, "网络不给力呀！",Toast.LENGTH_SHORT).show();
					// The page was not advanced on this path, so only the footer needs closing.
					my_mycollect_line_pullToRefreshListView.onPullUpRefreshComplete();
				}
			}
		});
      //纪录片
		my_mycollect_screenage_pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (NetUtils.isConnected(MyCollectActivity.this)) {
					//网络加载数据第一页
					page_screenage = 1;
					getScreenageCategoryData(true);
				} else {
					Toast.makeText(MyCollectActivity.this, "网络不给力呀！",Toast.LENGTH_SHORT).show();
					my_mycollect_screenage_pullToRefreshListView.setLastUpdatedLabel(CommonUtil.getStringDate());
					my_mycollect_screenage_pullToRefreshListView.onPullDownRefreshComplete();
				}
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetUtils.isConnected(MyCollectActivity.this)) {
					//将页数加+1
					page_screenage++;
					getScreenageCategoryData(false);
				} else {
					Toast.makeText(MyCollectActivity.this, "网络不给力呀！",Toast.LENGTH_SHORT).show();
					my_mycollect_screenage_pullToRefreshListView.onPullUpRefreshComplete();
				}
			}
		});
      //格外故事
		my_mycollect_gewai_pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (NetUtils.isConnected(MyCollectActivity.this)) {
					//网络加载数据第一页
					page_gewai = 1;
					getGewaiCategoryData(true);
				} else {
					Toast.makeText(MyCollectActivity.this, "网络不给力呀！",Toast.LENGTH_SHORT).show();
					my_mycollect_gewai_pullToRefreshListView.setLastUpdatedLabel(CommonUtil.getStringDate());
					my_mycollect_gewai_pullToRefreshListView.onPullDownRefreshComplete();
				}
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetUtils.isConnected(MyCollectActivity.this)) {
					//将页数加+1
					page_gewai++;
					getGewaiCategoryData(false);
				} else {
					Toast.makeText(MyCollectActivity.this, "网络不给力呀！",Toast.LENGTH_SHORT).show();
					my_mycollect_gewai_pullToRefreshListView.onPullUpRefreshComplete();
				}
			}
		});
		
		// Opens a saved route: position indexes arrayList_line, and the route id is requested with
		// the login token appended as a query when logged in.
		my_mycollect_line_pullToRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				DialogUtils.progressDialog(MyCollectActivity.this);
				String rid=arrayList_line.get(position).id;
				String url;
				if(application.getLogin()==null){
					url=rid;
				}else{
					url=rid+"?token_id="+application.getLogin().access_token.token_id+"&token="+application.getLogin().access_token.token;
				}
				LZQHttpUtils.loadData(MyCollectActivity.this, HttpRequest.HttpMethod.GET, "https://api.roadtrip.example//routes/"+url,null,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Line_detail_Item line_detail_Item=GsonUtils.jsonTobean(responseInfo.result, Line_detail_Item.class);
						// Status 1 opens the detail screen with the whole JSON string; status 0
						// shows an empty-data toast; any other status only closes the dialog.
						if(line_detail_Item.status==1){
							Intent intent=new Intent(MyCollectActivity.this,Line_detail_Activity.class);
							intent.putExtra("result", responseInfo.result);
							startActivity(intent);
						}else if(line_detail_Item.status==0){
							Toast.makeText(MyCollectActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
						}
						// Runs after either branch so the dialog opened on click is always closed
						// on success.
						DialogUtils.progressDialog.dismiss();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MyCollectActivity.this, "网络不给力呀！",Toast.LENGTH_SHORT).show();
						DialogUtils.progressDialog.dismiss();
					}
				});
			}
		});
		
		// The clicked row view is final so the success callback can read that row's thumbnail.
		my_mycollect_gewai_pullToRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				DialogUtils.progressDialog(MyCollectActivity.this);
				String story_id = arrayList_gewai.get(position).id;
				// Stays empty when not logged in, so the URL is only the story id.
				String url="";
				if(application.getLogin()!=null){
					url="?token_id="+application.getLogin().access_token.token_id+"&token="+application.getLogin().access_token.token;
				}
				LZQHttpUtils.loadData(MyCollectActivity.this,
						HttpRequest.HttpMethod.GET, "https://api.roadtrip.example//stories/"
						+ story_id+url , null,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Intent intent = new Intent(MyCollectActivity.this, Gewai_detail_Activity.class);
								intent.putExtra("result", responseInfo.result);
								
								// The row thumbnail is captured from its drawing cache and
								// compressed as JPEG at quality 10 of 100, giving a small byte
								// array to send as the "bitmap" extra next to the JSON.
								ImageView img_view = (ImageView) view.findViewById(R.id.gewai_listview_image);
								img_view.buildDrawingCache();
								Bitmap bmp = img_view.getDrawingCache();
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								bmp.compress(Bitmap.CompressFormat.JPEG, 10, baos);
								byte[] bitmapByte =  baos.toByteArray();
								intent.putExtra("bitmap", bitmapByte);
								
								startActivity(intent);
								DialogUtils.progressDialog.dismiss();
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(MyCollectActivity.this,
										"网络不给力呀！", Toast.LENGTH_SHORT).show();
								DialogUtils.progressDialog.dismiss();
							}
						});
			}
			
		});
	}

	/**
	 * Looks up the tab bar, empty panels and three lists, and sets every list to load more by
	 * scrolling to the bottom rather than by pulling up.
	 */
	private void initView() {
		my_collect_ll_no_result_line = (LinearLayout) findViewById(R.id.my_collect_ll_no_result_line);
		my_collect_ll_no_result_screenage = (LinearLayout) findViewById(R.id.my_collect_ll_no_result_screenage);
		my_collect_ll_no_result_gewai = (LinearLayout) findViewById(R.id.my_collect_ll_no_result_gewai);
		
		//头部
		ImageView my_mycollect_top_back = (ImageView) findViewById(R.id.my_mycollect_top_back);
		my_mycollect_top_ll = (LinearLayout) findViewById(R.id.my_mycollect_top_ll);
		my_mycollect_top_line = (TextView) findViewById(R.id.my_mycollect_top_line);
		my_mycollect_top_screenage = (TextView) findViewById(R.id.my_mycollect_top_screenage);
		my_mycollect_top_gewai = (TextView) findViewById(R.id.my_mycollect_top_gewai);
		
		//设置点击监听器
		my_mycollect_top_back.setOnClickListener(this);
		my_mycollect_top_line.setOnClickListener(this);
		my_mycollect_top_screenage.setOnClickListener(this);
		my_mycollect_top_gewai.setOnClickListener(this);
		
		//下拉刷新控件
		my_mycollect_line_pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.my_mycollect_line_pullToRefreshSV);
		my_mycollect_screenage_pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.my_mycollect_screenage_pullToRefreshSV);
		my_mycollect_gewai_pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.my_mycollect_gewai_pullToRefreshSV);
		
		//线路收藏
		my_mycollect_line_pullToRefreshListView.getRefreshableView().setVerticalScrollBarEnabled(false);
		my_mycollect_line_pullToRefreshListView.getRefreshableView().setHorizontalScrollBarEnabled(false);
		my_mycollect_line_pullToRefreshListView.getRefreshableView().setDivider(null);
		// 关闭上拉加载，开启滚动到底部自动加载
		my_mycollect_line_pullToRefreshListView.setPullLoadEnabled(false);
		my_mycollect_line_pullToRefreshListView.setScrollLoadEnabled(true);
		
		//纪录片收藏
		view_screenage = (MyGridView) View.inflate(this,R.layout.screenage_gridview, null);
		my_mycollect_screenage_pullToRefreshListView.getRefreshableView().setVerticalScrollBarEnabled(false);
		my_mycollect_screenage_pullToRefreshListView.getRefreshableView().setHorizontalScrollBarEnabled(false);
		my_mycollect_screenage_pullToRefreshListView.getRefreshableView().setDivider(null);
		// 关闭上拉加载，开启滚动到底部自动加载
		my_mycollect_screenage_pullToRefreshListView.setPullLoadEnabled(false);
		my_mycollect_screenage_pullToRefreshListView.setScrollLoadEnabled(true);
				
		//格外故事
		my_mycollect_gewai_pullToRefreshListView.getRefreshableView().setVerticalScrollBarEnabled(false);
		my_mycollect_gewai_pullToRefreshListView.getRefreshableView().setHorizontalScrollBarEnabled(false);
		my_mycollect_gewai_pullToRefreshListView.getRefreshableView().setDivider(null);
		// 关闭上拉加载，开启滚动到底部自动加载
		my_mycollect_gewai_pullToRefreshListView.setPullLoadEnabled(false);
		my_mycollect_gewai_pullToRefreshListView.setScrollLoadEnabled(true);
	}


	/**
	 * Back finishes the screen; each tab case hides the other two panels and lists, recolours
	 * labels, swaps the bar background, then either fetches (first click) or shows the list or
	 * empty panel from the no_* flag.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.my_mycollect_top_back:
			finish();
			break;
			
		//线路
		case R.id.my_mycollect_top_line:
			my_collect_ll_no_result_screenage.setVisibility(View.GONE);
			my_collect_ll_no_result_gewai.setVisibility(View.GONE);
			my_mycollect_top_ll.setBackgroundResource(R.drawable.top1);
			my_mycollect_top_line.setTextColor(Color.parseColor("#ffffffff"));
			my_mycollect_top_screenage.setTextColor(Color.parseColor("#ffff5f09"));
			my_mycollect_top_gewai.setTextColor(Color.parseColor("#ffff5f09"));
			my_mycollect_screenage_pullToRefreshListView.setVisibility(View.GONE);
			my_mycollect_gewai_pullToRefreshListView.setVisibility(View.GONE);
			//如果是第一次点击,显示进度条，网络加载数据
			if (isFirstClick_line) {		
				DialogUtils.progressDialog(MyCollectActivity.this);
				getLineCategoryData(true);				
			}else{
				// A first fetch that succeeded with a status other than 1 leaves no_line true, so
				// later clicks show the empty panel without asking again.
				if (no_line) {
					my_collect_ll_no_result_line.setVisibility(View.VISIBLE);
					my_mycollect_line_pullToRefreshListView.setVisibility(View.GONE);
				}else{
					my_collect_ll_no_result_line.setVisibility(View.GONE);
					my_mycollect_line_pullToRefreshListView.setVisibility(View.VISIBLE);
				}				
			}
			break;
			
			
		//纪录片
		case R.id.my_mycollect_top_screenage:
			my_collect_ll_no_result_line.setVisibility(View.GONE);
			my_collect_ll_no_result_gewai.setVisibility(View.GONE);
			my_mycollect_top_ll.setBackgroundResource(R.drawable.top2);
			my_mycollect_top_line.setTextColor(Color.parseColor("#ffff5f09"));
			my_mycollect_top_screenage.setTextColor(Color.parseColor("#ffffffff"));
			my_mycollect_top_gewai.setTextColor(Color.parseColor("#ffff5f09"));
			my_mycollect_line_pullToRefreshListView.setVisibility(View.GONE);
			my_mycollect_gewai_pullToRefreshListView.setVisibility(View.GONE);
			//如果是第一次点击显示进度条，然后网络加载数据
			if (isFirstClick_screenage) {
				DialogUtils.progressDialog(MyCollectActivity.this);
				getScreenageCategoryData(true);
			}else{
				if (no_screenage) {
					my_collect_ll_no_result_screenage.setVisibility(View.VISIBLE);
					my_mycollect_screenage_pullToRefreshListView.setVisibility(View.GONE);
				}else{
					my_collect_ll_no_result_screenage.setVisibility(View.GONE);
					my_mycollect_screenage_pullToRefreshListView.setVisibility(View.VISIBLE);
				}
			}
			break;
			
		//格外故事
		case R.id.my_mycollect_top_gewai:
			my_collect_ll_no_result_screenage.setVisibility(View.GONE);
			my_collect_ll_no_result_line.setVisibility(View.GONE);
			my_mycollect_top_ll.setBackgroundResource(R.drawable.top3);
			my_mycollect_top_line.setTextColor(Color.parseColor("#ffff5f09"));
			my_mycollect_top_screenage.setTextColor(Color.parseColor("#ffff5f09"));
			my_mycollect_top_gewai.setTextColor(Color.parseColor("#ffffffff"));
			my_mycollect_line_pullToRefreshListView.setVisibility(View.GONE);
			my_mycollect_screenage_pullToRefreshListView.setVisibility(View.GONE);
			//如果是第一次点击显示进度条，然后网络加载数据
			if (isFirstClick_gewai) {
				DialogUtils.progressDialog(MyCollectActivity.this);
				getGewaiCategoryData(true);
			}else{
				if (no_gewai) {
					my_collect_ll_no_result_gewai.setVisibility(View.VISIBLE);
					my_mycollect_gewai_pullToRefreshListView.setVisibility(View.GONE);
				}else{
					my_collect_ll_no_result_gewai.setVisibility(View.GONE);
					my_mycollect_gewai_pullToRefreshListView.setVisibility(View.VISIBLE);
				}
			}
			
			
			break;
		default:
			break;
		}
	}
	
	//获得某个类别的所有内容(线路收藏)
	private void getLineCategoryData(final boolean isRefresh) {
		LZQHttpUtils.loadData(MyCollectActivity.this, HttpRequest.HttpMethod.GET,
				"https://api.roadtrip.example//platform/follows"
						+ "?token_id="
						+ application.getLogin().access_token.token_id
						+ "&token=" + application.getLogin().access_token.token
						+ "&related_type=route"+ "&page=" + page_line, null,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						//解析数据并加载到适配器
						processLineData(responseInfo.result, isRefresh);
						DialogUtils.progressDialog.dismiss();
						// Cleared after processing so later tab clicks use the held state instead
						// of fetching.
						isFirstClick_line = false;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Only load-more rolls back; a refresh already set the page to 1. E.g.
						// page_line 2, scroll makes it 3, failure returns it to 2, so the next
						// scroll asks for page 3 again.
						if (!isRefresh) {
							page_line--;// 加载更多失败，页码退回
						}
						Toast.makeText(MyCollectActivity.this, "网络不给力呀！",
								Toast.LENGTH_SHORT).show();
						// Both header and footer are completed because either a pull-down or a
						// load-more may have started this request.
						my_mycollect_line_pullToRefreshListView
								.setLastUpdatedLabel(CommonUtil.getStringDate());
						my_mycollect_line_pullToRefreshListView
								.onPullDownRefreshComplete();
						my_mycollect_line_pullToRefreshListView
								.onPullUpRefreshComplete();
						DialogUtils.progressDialog.dismiss();
					}
				});
	}

	/**
	 * Parses a route page; status 1 hides the empty panel and shows the list, otherwise the empty
	 * panel replaces the list. When data is null the existing rows stay as they are.
	 */
	private void processLineData(String result, boolean isRefresh) {
		MyCollect_Line_Item myCollect_Line_Item = GsonUtils.jsonTobean(result,MyCollect_Line_Item.class);
		if (myCollect_Line_Item.status==1) {
			no_line = false;
			my_collect_ll_no_result_line.setVisibility(View.GONE);
			my_mycollect_line_pullToRefreshListView.setVisibility(View.VISIBLE);
			if (myCollect_Line_Item.data != null) {
				// 判断是否是刷新数据,是则先清空list,再添加数据
				if (isRefresh) {
					arrayList_line.clear();
					arrayList_line.addAll(myCollect_Line_Item.data);
				} else {
					// 不是刷新添加数据则直接添加数据
					arrayList_line.addAll(myCollect_Line_Item.data);
				}
				// 初始化adatper
				if (adapter_line == null) {
					adapter_line = new MyCollect_line_Adapter(this,arrayList_line);
					my_mycollect_line_pullToRefreshListView.getRefreshableView().setAdapter(adapter_line);
				} else {// 更新数据
					adapter_line.notifyDataSetChanged();
				}
				my_mycollect_line_pullToRefreshListView.setLastUpdatedLabel(CommonUtil.getStringDate());
				my_mycollect_line_pullToRefreshListView.onPullDownRefreshComplete();
				my_mycollect_line_pullToRefreshListView.onPullUpRefreshComplete();
				// 判断是否还有更多数据
				if (arrayList_line.size() < myCollect_Line_Item.total) {
					my_mycollect_line_pullToRefreshListView.setHasMoreData(true);
				} else {
					my_mycollect_line_pullToRefreshListView.setHasMoreData(false);
				}
				
			}
		} else {
			// no_line is left unchanged here.
			my_collect_ll_no_result_line.setVisibility(View.VISIBLE);
			my_mycollect_line_pullToRefreshListView.setVisibility(View.GONE);
		}
	}
	
	//获得某个类别的所有内容(纪录片收藏)
	private void getScreenageCategoryData(final boolean isRefresh) {
		LZQHttpUtils.loadData(MyCollectActivity.this, HttpRequest.HttpMethod.GET,
				"https://api.roadtrip.example//platform/follows"
						+ "?token_id="
						+ application.getLogin().access_token.token_id
						+ "&token=" + application.getLogin().access_token.token
						+ "&related_type=clip"+ "&page=" + page_screenage, null,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								LogUtils.d("response--"+responseInfo.result);
								//解析数据并加载到适配器
								processScreenageData(responseInfo.result, isRefresh);
								DialogUtils.progressDialog.dismiss();
								isFirstClick_screenage = false;
								DialogUtils.progressDialog.dismiss();
							}
							
							@Override
							public void onFailure(HttpException error, String msg) {
								if (!isRefresh) {
									page_screenage--;// 加载更多失败，页码退回
								}
								Toast.makeText(MyCollectActivity.this, "网络不给力呀！",
										Toast.LENGTH_SHORT).show();
								my_mycollect_screenage_pullToRefreshListView
								.setLastUpdatedLabel(CommonUtil.getStringDate());
								my_mycollect_screenage_pullToRefreshListView
								.onPullDownRefreshComplete();
								my_mycollect_screenage_pullToRefreshListView
								.onPullUpRefreshComplete();
								DialogUtils.progressDialog.dismiss();
							}
						});
	}
	/**
	 * Same flow as processLineData, except the adapter shows the items grouped into rows of two.
	 */
	private void processScreenageData(String result, boolean isRefresh) {
		MyCollect_Screenage_Item myCollect_Screenage_Item = GsonUtils.jsonTobean(result,MyCollect_Screenage_Item.class);
		if (myCollect_Screenage_Item.status==1) {
			no_screenage = false;
			my_collect_ll_no_result_screenage.setVisibility(View.GONE);
			my_mycollect_screenage_pullToRefreshListView.setVisibility(View.VISIBLE);
			if (myCollect_Screenage_Item.data != null) {
				// 判断是否是刷新数据,是则先清空list,再添加数据
				if (isRefresh) {
					arrayList_screenage.clear();
					arrayList_screenage.addAll(myCollect_Screenage_Item.data);
				} else {
					// 不是刷新添加数据则直接添加数据
					arrayList_screenage.addAll(myCollect_Screenage_Item.data);
				}
				
				
				 // Rebuilt from the whole accumulated list, so pairs stay aligned across pages:
				 // page one [a,b,c] gives [a,b],[c]; adding d gives [a,b],[c,d].
				 convertList.clear();
				 convertList.addAll(getConvertList(arrayList_screenage));
				
				
				// 初始化adatper
				if (adapter_screenage == null) {
					adapter_screenage = new MyCollect_screenage_Adapter(this,convertList);
					my_mycollect_screenage_pullToRefreshListView.getRefreshableView().setAdapter(adapter_screenage);
				} else {// 更新数据
					adapter_screenage.notifyDataSetChanged();
				}
				my_mycollect_screenage_pullToRefreshListView.setLastUpdatedLabel(CommonUtil.getStringDate());
				my_mycollect_screenage_pullToRefreshListView.onPullDownRefreshComplete();
				my_mycollect_screenage_pullToRefreshListView.onPullUpRefreshComplete();
				// 判断是否还有更多数据
				if (arrayList_screenage.size() < myCollect_Screenage_Item.total) {
					my_mycollect_screenage_pullToRefreshListView.setHasMoreData(true);
				} else {
					my_mycollect_screenage_pullToRefreshListView.setHasMoreData(false);
				}
				
			}
		} else {
			my_collect_ll_no_result_screenage.setVisibility(View.VISIBLE);
			my_mycollect_screenage_pullToRefreshListView.setVisibility(View.GONE);
		}
	}

    /**
     * 将纪录片收藏条目每2个一组，条目数为奇数时最后一个单独一组
     */
    public static ArrayList<ArrayList<MyCollect_Screenage_Item.MyCollect_Screenage>> getConvertList(List<MyCollect_Screenage_Item.MyCollect_Screenage> source) {
        // temp collects the current pair and wrap collects finished pairs.
        ArrayList<MyCollect_Screenage_Item.MyCollect_Screenage> temp=new ArrayList<MyCollect_Screenage_Item.MyCollect_Screenage>();
        ArrayList<ArrayList<MyCollect_Screenage_Item.MyCollect_Screenage>> wrap=new ArrayList<ArrayList<MyCollect_Screenage_Item.MyCollect_Screenage>>();
        // Index parity decides: an even index starts a pair and emits it only if it is the last
        // item; an odd index completes and emits it. Five items give [0,1],[2,3],[4]; one item
        // gives [[0]]; an empty source gives an empty result.
        for (int i = 0; i<source.size();i++){
            switch (i){
                case 0:
                    temp.add(source.get(i));
                    if(i==source.size()-1){
                        wrap.add(temp);
                    }
                    break;
                case 1:
                    temp.add(source.get(i));
                    wrap.add(temp);
                    // A fresh list after emitting so the emitted row is not changed by later
                    // items.
                    temp=new ArrayList<MyCollect_Screenage_Item.MyCollect_Screenage>();
                    break;
                default:
                    if(i%2==0){
                        temp.add(source.get(i));
                        if(i==source.size()-1){
                            wrap.add(temp);
                        }
                    }else{
                        temp.add(source.get(i));
                        wrap.add(temp);
                        temp=new ArrayList<MyCollect_Screenage_Item.MyCollect_Screenage>();
                    }
                    break;
            }
        }
        return wrap;
    }

	//获得某个类别的所有内容(格外故事收藏)
	private void getGewaiCategoryData(final boolean isRefresh) {
		LZQHttpUtils.loadData(MyCollectActivity.this, HttpRequest.HttpMethod.GET,
				"https://api.roadtrip.example//platform/follows"
						+ "?token_id="
						+ application.getLogin().access_token.token_id
						+ "&token=" + application.getLogin().access_token.token
						+ "&related_type=story"+ "&page=" + page_gewai, null,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("response--"+responseInfo.result);
						//解析数据并加载到适配器
						processGewaiData(responseInfo.result, isRefresh);
						DialogUtils.progressDialog.dismiss();
						isFirstClick_gewai = false;
						DialogUtils.progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (!isRefresh) {
							page_gewai--;// 加载更多失败，页码退回
						}
						Toast.makeText(MyCollectActivity.this, "网络不给力呀！",
								Toast.LENGTH_SHORT).show();
						my_mycollect_gewai_pullToRefreshListView
								.setLastUpdatedLabel(CommonUtil.getStringDate());
						my_mycollect_gewai_pullToRefreshListView
								.onPullDownRefreshComplete();
						my_mycollect_gewai_pullToRefreshListView
								.onPullUpRefreshComplete();
						DialogUtils.progressDialog.dismiss();
					}
				});
	}
	/**
	 * Same flow as processLineData for stories, using arrayList_gewai directly as the adapter's
	 * data.
	 */
	private void processGewaiData(String result, boolean isRefresh) {
		MyCollect_Gewai_Item myCollect_Gewai_Item = GsonUtils.jsonTobean(result,MyCollect_Gewai_Item.class);
		if (myCollect_Gewai_Item.status==1) {
			no_gewai = false;
			my_collect_ll_no_result_gewai.setVisibility(View.GONE);
			my_mycollect_gewai_pullToRefreshListView.setVisibility(View.VISIBLE);
			if (myCollect_Gewai_Item.data != null) {
				// 判断是否是刷新数据,是则先清空list,再添加数据
				if (isRefresh) {
					arrayList_gewai.clear();
					arrayList_gewai.addAll(myCollect_Gewai_Item.data);
				} else {
					// 不是刷新添加数据则直接添加数据
					arrayList_gewai.addAll(myCollect_Gewai_Item.data);
				}
				// 初始化adatper
				if (adapter_gewai == null) {
					adapter_gewai = new MyCollect_gewai_Adapter(this,arrayList_gewai);
					my_mycollect_gewai_pullToRefreshListView.getRefreshableView().setAdapter(adapter_gewai);
				} else {// 更新数据
					adapter_gewai.notifyDataSetChanged();
				}
				my_mycollect_gewai_pullToRefreshListView.setLastUpdatedLabel(CommonUtil.getStringDate());
				my_mycollect_gewai_pullToRefreshListView.onPullDownRefreshComplete();
				my_mycollect_gewai_pullToRefreshListView.onPullUpRefreshComplete();
				// 判断是否还有更多数据
				if (arrayList_gewai.size() < myCollect_Gewai_Item.total) {
					my_mycollect_gewai_pullToRefreshListView.setHasMoreData(true);
				} else {
					my_mycollect_gewai_pullToRefreshListView.setHasMoreData(false);
				}
				
			}
		} else {
			my_collect_ll_no_result_gewai.setVisibility(View.VISIBLE);
			my_mycollect_gewai_pullToRefreshListView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name is a fixed prefix plus the simple class name, the text after the last dot;
		// onPause builds the same string so start and end match.
		MobclickAgent.onPageStart("我的收藏页面："+getClass().getName().substring(getClass().getName().lastIndexOf(".")+1,getClass().getName().length()));
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Must use the same page name as onResume for the analytics page session to pair up.
		MobclickAgent.onPageEnd("我的收藏页面："+getClass().getName().substring(getClass().getName().lastIndexOf(".")+1,getClass().getName().length()));
		MobclickAgent.onPause(this);
	}
}
