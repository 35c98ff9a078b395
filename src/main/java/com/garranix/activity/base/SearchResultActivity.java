/*
 * Shows search results for a keyword in one of four categories chosen by the integer "type" extra:
 * routes (1), guides (2), clips (3) and stories (4). onCreate maps the type to an API path,
 * initView styles the pull-to-refresh list for it, and getCategoryData fetches one page and hands
 * the JSON to the matching process method. That method fills a per-type list and binds or
 * refreshes that type's adapter. Routes and guides decide whether more pages exist by comparing
 * the accumulated count with the reported total, while clips and stories fetch the next page as a
 * probe and read its status. Tapping an item fetches its detail JSON and opens the matching detail
 * activity.
 */
package com.garranix.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.gewai.Gewai_detail_Activity;
import com.garranix.activity.leader.Leader_detail_Activity;
import com.garranix.activity.line.Line_detail_Activity;
import com.garranix.activity.line.Lines_Adapter;
import com.garranix.activity.screenage.Screenage_detail_Activity;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.NetUtils;
import com.garranix.domain.GewaiItem;
import com.garranix.domain.LeaderItem;
import com.garranix.domain.Leader_detail_Item;
import com.garranix.domain.LineItem;
import com.garranix.domain.Line_detail_Item;
import com.garranix.domain.ScreenageItem;
import com.garranix.domain.Screenage_detail_Item;
import com.garranix.view.MyGridView;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 该类用于显示点击搜索按钮后的结果:他有四种情况
 * 1.搜索路线
 * 2.搜索向导
 * 3.搜索屏形
 * 4.搜索游记
 * 
 * @see 利用type传递的值来判断 
 */
public class SearchResultActivity extends Activity implements OnClickListener, OnItemClickListener {
	/**
	 * Shared by all four categories; each process method installs its own adapter on the inner
	 * ListView.
	 */
	private PullToRefreshListView pullToRefresh_ListView;
	/**
	 * 1-based page number sent with every list request. Pull-down resets it to 1. Routes and
	 * guides advance it on pull-up, while clips and stories advance it right after a successful
	 * data load.
	 */
	private int page = 1;
	/** 路线 */
	private List<LineItem.Line> line_data_arrayList = new ArrayList<LineItem.Line>();
	/**领袖*/
	private List<LeaderItem.Leader> leader_data_arrayList = new ArrayList<LeaderItem.Leader>();
	/**格外*/
	private List<GewaiItem.GewaiData> gewai_data_arrayList = new ArrayList<GewaiItem.GewaiData>();
	/** 屏形*/
	private List<ScreenageItem.ScreenageData> screenage_data_arrayList = new ArrayList<ScreenageItem.ScreenageData>();
	private LinearLayout search_result_no_result;
	private MyGridView screenage_gridview;
	private Lines_Adapter adapter;
	private Leader_Adapter adapter_leader;
	private Gewai_Adapter adapter_gewai;
	private Screenage_Adapter adapter_screenage;
	private MyApplication application;
	private String keyword;
	/**
	 * Category chosen by the caller, or -1 when the extra is absent. In that case no type branch
	 * in this class matches and url stays empty.
	 */
	private int type;
	private TextView top_title;
	private String url;
	private boolean isFirstLoadListView = true;
	
	/**
	 * Clip results regrouped into rows of one or two items for Screenage_Adapter, rebuilt from
	 * screenage_data_arrayList on every data load.
	 */
	private ArrayList<ArrayList<ScreenageItem.ScreenageData>> convertList = new ArrayList<ArrayList<ScreenageItem.ScreenageData>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);

		application = (MyApplication) getApplication();
		Intent intent = getIntent();
		keyword = intent.getStringExtra("keyword");
		type = intent.getIntExtra("type", -1);

		// Only the API path segment is kept here; getCategoryData wraps host, page and search
		// query around it.
		url = "";

		if (type == 1) {
			url = "routes";
		}else if (type == 2) {
			url = "users/guides";
		}else if (type == 3) {
			url = "clips";
		}else if (type == 4) {
			url = "stories";
		}
		// initView reads type to choose divider and padding, so type must be set first. initData
		// then starts the first request, which needs the list view found in initView.
		initView();
		initData();
	}

	private void initData() {
		// Shown once here and dismissed by whichever callback of the first request runs.
		DialogUtils.progressDialog(this);
		getCategoryData(true,false);
		pullToRefresh_ListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
				// A pull-down starts over from page 1, and isRefresh=true makes the process
				// methods clear the old results instead of appending.
				page = 1;
				if (NetUtils.isConnected(SearchResultActivity.this)) {
					getCategoryData(true,false);
				} else {
					Toast.makeText(SearchResultActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
					// Without a network no request is made, so the refresh indicator is closed
					// here directly.
					pullToRefresh_ListView.setLastUpdatedLabel(CommonUtil.getStringDate());
					pullToRefresh_ListView.onPullDownRefreshComplete();
				}
			}
			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
				if (NetUtils.isConnected(SearchResultActivity.this)) {
					// 屏形、画中画两个分类的页码在处理数据时递增
					if (type != 4 && type != 3) {
						page++;
					}
					// Appends the next page. For clips and stories the page number already points
					// past the last loaded page, because the process method advanced it.
					getCategoryData(false,false);
				}else{
					Toast.makeText(SearchResultActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
					pullToRefresh_ListView.onPullUpRefreshComplete();
				}
			}
		});
		// Row taps on the inner ListView go to onItemClick; clip cells are handled by listeners
		// set inside Screenage_Adapter instead.
		pullToRefresh_ListView.getRefreshableView().setOnItemClickListener(this);
	}
	public void initView(){
		ImageView top_image = (ImageView) findViewById(R.id.top_image);
		top_title = (TextView) findViewById(R.id.top_title);
		top_image.setOnClickListener(this);
		
		pullToRefresh_ListView = (PullToRefreshListView) findViewById(R.id.search_result_pullRefreshListViewView);
		pullToRefresh_ListView.getRefreshableView().setVerticalScrollBarEnabled(false);
		pullToRefresh_ListView.getRefreshableView().setHorizontalScrollBarEnabled(false);
		// Further pages are loaded by scrolling to the end of the list rather than by an explicit
		// pull-up gesture.
		pullToRefresh_ListView.setPullLoadEnabled(false);
		pullToRefresh_ListView.setScrollLoadEnabled(true);
		
		search_result_no_result = (LinearLayout) findViewById(R.id.search_result_no_result);
		screenage_gridview = (MyGridView) View.inflate(this, R.layout.screenage_gridview, null);
		
		// 如果是线路显示，去掉listview的分割线
		if (type == 1) {
			pullToRefresh_ListView.getRefreshableView().setDivider(null);
		}
		
		// 如果是画中画显示
		if (type == 4) {
			pullToRefresh_ListView.getRefreshableView().setDivider(null);
			// Stories get 5dp padding on every side plus a 5dp top margin on the whole
			// pull-to-refresh view.
			pullToRefresh_ListView.setPadding(CommonUtil.dip2px(this, 5), CommonUtil.dip2px(this, 5),CommonUtil.dip2px(this, 5), CommonUtil.dip2px(this, 5));
			LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.setMargins(0, CommonUtil.dip2px(this, 5), 0, 0);
			pullToRefresh_ListView.setLayoutParams(params);
		}
		// 如果是屏形，去掉listview的分割线
		if (type == 3) {
			pullToRefresh_ListView.getRefreshableView().setDivider(null);
			// Clips get side and top padding but no bottom padding.
			pullToRefresh_ListView.setPadding(CommonUtil.dip2px(this, 5), CommonUtil.dip2px(this, 10),CommonUtil.dip2px(this, 5), 0);
		}
		
		// The searched keyword doubles as the screen title.
		top_title.setText(keyword);
	}
	
	/**
	 * isRefresh tells the process method to replace rather than append. getIsHasMoreData marks a
	 * probe request whose only effect is to set the list's has-more flag; only clips and stories
	 * send one.
	 */
	private void getCategoryData(final boolean isRefresh,final boolean getIsHasMoreData) {
		String key = "";
		try {
			key = URLEncoder.encode(keyword, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Example: keyword "a b" encodes to "a+b", so page 2 of routes requests
		// ".../routes?page=2&search=a+b".
		Log.i("sss", "https://api.travel-app.example//"+url+"?page="+page+"&search="+key);
		LZQHttpUtils.loadData(this, HttpMethod.GET, "https://api.travel-app.example//" + url + "?page=" + page+"&search="+key, null, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Dispatch on type; for any other value the response is ignored, but the dialog is
				// still dismissed.
				if (type == 1) {
					processLineData(responseInfo.result,isRefresh);
				}else if (type == 2) {
					//领队
					processLeaderData(responseInfo.result,isRefresh);
				}else if (type == 3) {
					processScreenageData(responseInfo.result,isRefresh,getIsHasMoreData);
				}else if (type == 4) {
					processGewaiData(responseInfo.result,isRefresh,getIsHasMoreData);
				}
				DialogUtils.progressDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Both refresh indicators are closed because the failed request may have come from
				// either a pull-down or a pull-up.
				Toast.makeText(SearchResultActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
				pullToRefresh_ListView.setLastUpdatedLabel(CommonUtil.getStringDate());
				pullToRefresh_ListView.onPullDownRefreshComplete();
				pullToRefresh_ListView.onPullUpRefreshComplete();
				DialogUtils.progressDialog.dismiss();
			}
		});
	}
	protected void processLineData(String result,boolean isRefresh) {
		LineItem lineItem = GsonUtils.jsonTobean(result, LineItem.class);
		// Status 1 means results were returned. Any other status hides the list and shows the
		// no-result view, including on a later page.
		if (lineItem.status == 1) {
			if (lineItem.data != null) {
				if (isRefresh) {
					line_data_arrayList.clear();
					line_data_arrayList.addAll(lineItem.data);
				}else {
					line_data_arrayList.addAll(lineItem.data);
				}
				// The adapter is created on the first successful load; later loads change the same
				// list and only notify it.
				if (adapter == null) {
					adapter = new Lines_Adapter(this, line_data_arrayList, application.getLogin());
					pullToRefresh_ListView.getRefreshableView().setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				pullToRefresh_ListView.setLastUpdatedLabel(CommonUtil.getStringDate());
				pullToRefresh_ListView.onPullDownRefreshComplete();
				pullToRefresh_ListView.onPullUpRefreshComplete();
				
				// Example: total 25 with pages of 10 gives sizes 10, 20 and 25, so scrolling stops
				// after the third page because 25 is not less than 25.
				if (line_data_arrayList.size() < lineItem.total) {
					pullToRefresh_ListView.setHasMoreData(true);
				}else {
					pullToRefresh_ListView.setHasMoreData(false);
				}
			}
		} else{
			pullToRefresh_ListView.setVisibility(View.GONE);
			search_result_no_result.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Same flow as processLineData, applied to guides: replace or append, bind or notify, then
	 * compare the accumulated size with total.
	 */
	protected void processLeaderData(String result,boolean isRefresh) {
		LeaderItem leaderItem = GsonUtils.jsonTobean(result, LeaderItem.class);
		if (leaderItem.status == 1) {
			if (leaderItem.data != null) {
				if (isRefresh) {
					leader_data_arrayList.clear();
					leader_data_arrayList.addAll(leaderItem.data);
				}else {
					leader_data_arrayList.addAll(leaderItem.data);
				}
				
				if (adapter_leader == null) {
					adapter_leader = new Leader_Adapter(this, leader_data_arrayList);
					pullToRefresh_ListView.getRefreshableView().setAdapter(adapter_leader);
				} else {
					adapter_leader.notifyDataSetChanged();
				}
				pullToRefresh_ListView.setLastUpdatedLabel(CommonUtil.getStringDate());
				pullToRefresh_ListView.onPullDownRefreshComplete();
				pullToRefresh_ListView.onPullUpRefreshComplete();
				if (leader_data_arrayList.size() < leaderItem.total) {
					pullToRefresh_ListView.setHasMoreData(true);
				}else {
					pullToRefresh_ListView.setHasMoreData(false);
				}
			}
		} else {
			pullToRefresh_ListView.setVisibility(View.GONE);
			search_result_no_result.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Runs in two modes. In data mode it stores the page, regroups it into pairs, advances page
	 * and probes the next page. In probe mode (getIsHasMoreData) it only reads the probe's status:
	 * 0 ends scrolling, and any other status keeps it on.
	 */
	protected void processScreenageData(String result,boolean isRefresh,boolean getIsHasMoreData) {
		ScreenageItem mScreenageItem = GsonUtils.jsonTobean(result, ScreenageItem.class);
		if (getIsHasMoreData) {
			if (mScreenageItem.status == 0) {
				pullToRefresh_ListView.setHasMoreData(false);
			}else {
				pullToRefresh_ListView.setHasMoreData(true);
			}
		}else {
			if (mScreenageItem.status == 1) {
				if (mScreenageItem.data != null) {
					if (isRefresh) {
						screenage_data_arrayList.clear();
						screenage_data_arrayList.addAll(mScreenageItem.data);
					}else {
						screenage_data_arrayList.addAll(mScreenageItem.data);
					}
					// 将原集合转换成新的集合其中每一项集合只包含两个屏形坐标
					convertList = getConvertList(screenage_data_arrayList);
					if (adapter_screenage == null) {
						adapter_screenage = new Screenage_Adapter(this);
						pullToRefresh_ListView.getRefreshableView().setAdapter(adapter_screenage);
					} else {
						adapter_screenage.notifyDataSetChanged();
					}
					// This is why onPullUpToRefresh skips its own increment for clips. Example:
					// after page 1 loads, page becomes 2 and page 2 is requested as a probe; the
					// next pull-up then requests page 2 again as data, so each page is fetched
					// twice.
					page++;
					getCategoryData(false,true);
					pullToRefresh_ListView.setLastUpdatedLabel(CommonUtil.getStringDate());
					pullToRefresh_ListView.onPullDownRefreshComplete();
					pullToRefresh_ListView.onPullUpRefreshComplete();
				}
			} else {
				pullToRefresh_ListView.setVisibility(View.GONE);
				search_result_no_result.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Story counterpart of processScreenageData, without the pair regrouping; the same
	 * data-then-probe sequence applies.
	 */
	protected void processGewaiData(String result,boolean isRefresh,boolean getIsHasMoreData) {
		GewaiItem mGewaiItem = GsonUtils.jsonTobean(result, GewaiItem.class);
		if (getIsHasMoreData) {
			if (mGewaiItem.status == 0) {
				pullToRefresh_ListView.setHasMoreData(false);
			}else {
				pullToRefresh_ListView.setHasMoreData(true);
			}
		}else {
			if (mGewaiItem.status == 1) {
				if (mGewaiItem.data != null) {
					if (isRefresh) {
						gewai_data_arrayList.clear();
						gewai_data_arrayList.addAll(mGewaiItem.data);
					}else {
						gewai_data_arrayList.addAll(mGewaiItem.data);
					}
					if (adapter_gewai == null) {
						adapter_gewai = new Gewai_Adapter(this);
						pullToRefresh_ListView.getRefreshableView().setAdapter(adapter_gewai);
					} else {
						adapter_gewai.notifyDataSetChanged();
					}
					pullToRefresh_ListView.setLastUpdatedLabel(CommonUtil.getStringDate());
					pullToRefresh_ListView.onPullDownRefreshComplete();
					pullToRefresh_ListView.onPullUpRefreshComplete();
					// As for clips, page moves to the next page, and that page is fetched once as
					// a probe to set the has-more flag.
					page++;
					getCategoryData(false,true);
				}
			} else {
				pullToRefresh_ListView.setVisibility(View.GONE);
				search_result_no_result.setVisibility(View.VISIBLE);
			}
		}
			
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image:
			// The top image acts as a back button.
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 查看详情，点击不同显示不同详情页
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clip rows hold two clips each and handle their own taps, so a row position cannot serve
		// as a clip index.
		if (type == 3) {
			return ;
		}
		DialogUtils.progressDialog(this);
		MyApplication application = (MyApplication) getApplication();
		String param_token;
		// Logged-in users get their token pair appended as the query string; anonymous users get
		// no query at all.
		if (application.getLogin() == null) {
			param_token = "";
		}else {
			param_token = "?token_id=" +application.getLogin().access_token.token_id+"&token="+application.getLogin().access_token.token;
		}
		String url=null;
		if (type==1) {
			// position is used directly as an index into the current type's list, so it must match
			// the adapter's order.
			url = "https://api.travel-app.example//routes/" + line_data_arrayList.get(position).rid+param_token;
		}else if (type == 2) {
			url = "https://api.travel-app.example//users/guides/" + leader_data_arrayList.get(position).uid+param_token;
		}else if (type == 3) {
			return;
		}else if (type == 4) {
			url = "https://api.travel-app.example//stories/" + gewai_data_arrayList.get(position).story_id+param_token;
		}
		
		// The dialog shown above is dismissed in both callbacks.
		LZQHttpUtils.loadData(this, HttpMethod.GET, url, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("response--" + responseInfo.result);
				Log.i("sss", responseInfo.result);
				// Routes open only on status 1, with a toast on status 0. Guides show a toast on
				// any status other than 1.
				if (type == 1) {
					Line_detail_Item line_detail_Item = GsonUtils.jsonTobean(responseInfo.result, Line_detail_Item.class);
					if (line_detail_Item.status == 1) {
						Intent intent = new Intent(SearchResultActivity.this, Line_detail_Activity.class);
						intent.putExtra("result", responseInfo.result);
						startActivity(intent);
					}else if (line_detail_Item.status == 0) {
						Toast.makeText(SearchResultActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
					}
				}else if (type == 2) {
					Leader_detail_Item leader_detail_Item = GsonUtils.jsonTobean(responseInfo.result, Leader_detail_Item.class);
					if(leader_detail_Item.status==1){
						Intent intent = new Intent(SearchResultActivity.this, Leader_detail_Activity.class);
						intent.putExtra("result", responseInfo.result);
						startActivity(intent);
					}else{
						Toast.makeText(SearchResultActivity.this, "数据解析为空", Toast.LENGTH_LONG).show();
					}
				}else if (type == 3) {
				}else if (type == 4) {
					// Stories open without a status check. The JSON goes under "result" and the
					// row's cover image under "bitmap".
					Intent intent = new Intent(SearchResultActivity.this, Gewai_detail_Activity.class);
					intent.putExtra("result", responseInfo.result);
					//获取imageview里的图片的字节数组
					ImageView img_view = (ImageView) view.findViewById(R.id.gewai_listview_image);
					// view is the tapped row, captured by this callback; its drawing cache
					// supplies the bitmap that is compressed to a quality-10 JPEG.
					img_view.buildDrawingCache();
					Bitmap bmp = img_view.getDrawingCache();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.JPEG, 10, baos);//10指的是压缩的质量
					byte[] bitmapByte = baos.toByteArray();
					intent.putExtra("bitmap", bitmapByte);
					
					startActivity(intent);
				}
				DialogUtils.progressDialog.dismiss();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(SearchResultActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
				DialogUtils.progressDialog.dismiss();
			}
		});
	}
	
	// 领队适配器
	class Leader_Adapter extends LZQBaseAdapter<LeaderItem.Leader, ListView>{

		/**
		 * Binds guide rows; the ct and lists fields used in getView are inherited from
		 * LZQBaseAdapter.
		 */
		public Leader_Adapter(Context ct, List<com.garranix.domain.LeaderItem.Leader> lists) {
			super(ct, lists);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a layout is inflated only when no old view is offered, and every
			// field is rebound below.
			if (convertView==null) {
				convertView = View.inflate(ct, R.layout.leader_all_leader_list_item, null);
			}
			ImageView head = (ImageView) convertView.findViewById(R.id.leader_all_leader_list_item_head);
			TextView name=(TextView) convertView.findViewById(R.id.leader_all_leader_list_item_name);
			TextView home=(TextView) convertView.findViewById(R.id.leader_all_leader_list_item_home);
			TextView type=(TextView) convertView.findViewById(R.id.leader_all_leader_list_item_type);
			TextView content=(TextView) convertView.findViewById(R.id.leader_all_leader_list_item_content);
			ImageView add=(ImageView) convertView.findViewById(R.id.leader_all_leader_list_item_add);
			
			LeaderItem.Leader list=lists.get(position);
			// Requests a 160x160 variant by appending w and h parameters to the avatar URL.
			MyApplication.getInstance().imageLoader.displayImage(list.avator + "&w=160&h=160", head, MyApplication.getInstance().options2,MyApplication.getInstance().animateFirstListener);
			name.setText(list.nickname);
			home.setText(list.actual_locate);
			// guide_role codes a, b and c map to three labels; any other value, including null,
			// falls back to the certified-guide label.
			if ("a".equals(list.guide_role)) {
				type.setText("创意领队");
			}else if("b".equals(list.guide_role)){
				type.setText("才艺领队");
			}else if("c".equals(list.guide_role)){
				type.setText("保障领队");
			}else{
				type.setText("认证领队");
			}
			content.setText(list.intro);
			//搜索列表无添加按钮
			add.setVisibility(View.INVISIBLE);        
			
			return convertView;
		}
	}
	
	// 格外adapter
	class Gewai_Adapter extends BaseAdapter{
		private Context ct;
		
		public Gewai_Adapter(Context ct) {
			this.ct = ct;
		}
		
		@Override
		public int getCount() {
			// Reads the outer gewai_data_arrayList directly, so notifyDataSetChanged picks up
			// every replace or append.
			return gewai_data_arrayList.size();
		}
		@Override
		public Object getItem(int position) {
			return gewai_data_arrayList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView==null) {
				convertView = View.inflate(ct, R.layout.gewai_item, null);
			}
			ImageView gewai_listview_image = (ImageView) convertView.findViewById(R.id.gewai_listview_image);
			TextView gewai_listview_text = (TextView) convertView.findViewById(R.id.gewai_listview_text);
			
			GewaiItem.GewaiData list = gewai_data_arrayList.get(position);
			MyApplication.getInstance().imageLoader.displayImage(list.story_cover + "&w=640&h=280", gewai_listview_image, MyApplication.getInstance().options4,MyApplication.getInstance().animateFirstListener);
			gewai_listview_text.setText(list.story_title);
			
			return convertView;
		}
	}
	
	// 屏形adapter
	class Screenage_Adapter extends BaseAdapter {
		private Context ct;
		
		public Screenage_Adapter(Context ct) {
			this.ct = ct;
		}
		
		@Override   
		public int getCount() {
			// One row per pair, so 5 clips give 3 rows. convertList is read on every call, so
			// replacing it in processScreenageData takes effect on the next notify.
			return convertList.size();
		}
		@Override
		public Object getItem(int position) {
			return convertList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their old cells, so both sides are rebound or hidden below.
			if (convertView == null) {
				convertView = View.inflate(ct, R.layout.screenage_item2, null);
			}
			
			LinearLayout screenage_lv_ll_left = (LinearLayout) convertView.findViewById(R.id.screenage_lv_ll_left);
			ImageView screenage_lv_left_image = (ImageView) convertView.findViewById(R.id.screenage_lv_left_image);
			TextView screenage_lv_left_tv = (TextView) convertView.findViewById(R.id.screenage_lv_left_tv);
			
			LinearLayout screenage_lv_ll_right = (LinearLayout) convertView.findViewById(R.id.screenage_lv_ll_right);
			ImageView screenage_lv_right_image = (ImageView) convertView.findViewById(R.id.screenage_lv_right_image);
			TextView screenage_lv_right_tv = (TextView) convertView.findViewById(R.id.screenage_lv_right_tv);
			
			final ArrayList<ScreenageItem.ScreenageData> arrayList2 = convertList.get(position);
			
			// Every pair from getConvertList has a first element, so the left cell is bound for
			// each non-null one. Its listener is replaced on every bind, so a recycled row opens
			// the current clip.
			if (arrayList2.get(0) != null) {
				MyApplication.getInstance().imageLoader.displayImage(arrayList2.get(0).cover + "&w=320&h=320", screenage_lv_left_image,MyApplication.getInstance().options,MyApplication.getInstance().animateFirstListener);
				screenage_lv_left_tv.setText(arrayList2.get(0).title);
				screenage_lv_ll_left.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						DialogUtils.progressDialog(ct);
						// The clip id becomes the path after "clips/", followed by the token query
						// when logged in.
						String url = arrayList2.get(0).id;
						if (application.getLogin()!=null) {
							url+="?token_id="+application.getLogin().access_token.token_id+"&token="+application.getLogin().access_token.token;
						}
						LZQHttpUtils.loadData(SearchResultActivity.this, HttpMethod.GET, "https://api.travel-app.example//clips/" + url, null, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								LogUtils.d("response--" + responseInfo.result);
								Screenage_detail_Item mScreenage_detail_Item = GsonUtils.jsonTobean(responseInfo.result, Screenage_detail_Item.class);
								if (mScreenage_detail_Item.status == 1) {
									Intent intent = new Intent(SearchResultActivity.this, Screenage_detail_Activity.class);
									// The JSON goes under "responseInfo", not under "result" as
									// for the other detail screens, together with the left
									// thumbnail as a quality-10 JPEG byte array.
									intent.putExtra("responseInfo", responseInfo.result);
									//获取imageview里的图片的字节数组
									ImageView img_view = (ImageView) v.findViewById(R.id.screenage_lv_left_image);
									img_view.buildDrawingCache();
									Bitmap bmp = img_view.getDrawingCache();
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									bmp.compress(Bitmap.CompressFormat.JPEG, 10, baos);//10指的是压缩的质量
									byte[] bitmapByte = baos.toByteArray();
									intent.putExtra("bitmap", bitmapByte);
									
									startActivity(intent);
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
			}
			// The right cell is filled and shown only when the pair has a second item.
			if (arrayList2.size() == 2 && arrayList2.get(1) != null) {
				MyApplication.getInstance().imageLoader.displayImage(arrayList2.get(1).cover + "&w=320&h=320", screenage_lv_right_image,MyApplication.getInstance().options,MyApplication.getInstance().animateFirstListener);
				screenage_lv_right_tv.setText(arrayList2.get(1).title);
				screenage_lv_ll_right.setVisibility(View.VISIBLE);
				screenage_lv_ll_right.setClickable(true);
				screenage_lv_ll_right.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View  v) {
						DialogUtils.progressDialog(ct);
						String url = arrayList2.get(1).id;
						if (application.getLogin()!=null) {
							url+="?token_id="+application.getLogin().access_token.token_id+"&token="+application.getLogin().access_token.token;
						}
						LZQHttpUtils.loadData(SearchResultActivity.this, HttpMethod.GET, "https://api.travel-app.example//clips/"+url, null, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								LogUtils.d("response--"+responseInfo.result);
								Screenage_detail_Item mScreenage_detail_Item = GsonUtils.jsonTobean(responseInfo.result, Screenage_detail_Item.class);
								if (mScreenage_detail_Item.status==1) {
									Intent intent=new Intent(SearchResultActivity.this, Screenage_detail_Activity.class);
									intent.putExtra("responseInfo", responseInfo.result);
									//获取imageview里的图片的字节数组
									ImageView img_view = (ImageView) v.findViewById(R.id.screenage_lv_right_image);
									img_view.buildDrawingCache();
									Bitmap bmp = img_view.getDrawingCache();
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									bmp.compress(Bitmap.CompressFormat.JPEG, 10, baos);//10指的是压缩的质量
									byte[] bitmapByte = baos.toByteArray();
									intent.putExtra("bitmap", bitmapByte);
									
									startActivity(intent);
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
			} else {
				// A single trailing clip leaves the right cell invisible and unclickable, which
				// also overrides any state a recycled row carried from a full pair.
				screenage_lv_ll_right.setVisibility(View.INVISIBLE);
				screenage_lv_ll_right.setClickable(false);
			}
			return convertView;
		}
	}
	/**
	 *	将之前的屏形集合转换为只包含两个坐标的新的集合
	 */
	public static ArrayList<ArrayList<ScreenageItem.ScreenageData>> getConvertList(List<ScreenageItem.ScreenageData> source){
		// Groups source into consecutive pairs. Example with 5 items: i=0 starts temp, i=1
		// completes [0,1], i=2 starts a new temp, i=3 completes [2,3], and i=4 is even and last,
		// so [4] is added alone. Empty input returns an empty list.
		ArrayList<ScreenageItem.ScreenageData> temp = new ArrayList<ScreenageItem.ScreenageData>();
		ArrayList<ArrayList<ScreenageItem.ScreenageData>> wrap = new ArrayList<ArrayList<ScreenageItem.ScreenageData>>();
		for (int i = 0; i < source.size(); i++) {
			// Cases 0 and 1 follow the same even/odd rule as the default branch. An even index
			// opens a pair and wraps it only when it is the last element; an odd index closes the
			// pair and starts a new temp.
			switch(i){
			case 0:
				temp.add(source.get(i));
				if (i==source.size()-1) {
					wrap.add(temp);
				}
				break;
			case 1:
				temp.add(source.get(i));
				wrap.add(temp);
				temp = new ArrayList<ScreenageItem.ScreenageData>();
				break;
			default :
				if (i%2==0){
					temp.add(source.get(i));
					if (i==source.size()-1) {
						wrap.add(temp);
					}
					break;
				}else{
					temp.add(source.get(i));
					wrap.add(temp);
					temp = new ArrayList<ScreenageItem.ScreenageData>();
					break;
				}
			} 
		}
		// Each inner list holds one or two items, and only the last one can hold a single item.
		return wrap;
	}
}
