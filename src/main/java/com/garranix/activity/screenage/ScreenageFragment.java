package com.garranix.activity.screenage;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.base.BaseFragment;
import com.garranix.activity.base.SearchUtils;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.NetUtils;
import com.garranix.domain.ScreenageItem;
import com.garranix.domain.Screenage_detail_Item;
import com.garranix.domain.Screenage_filter_Item;
import com.garranix.domain.Screenage_filter_Item.Screenage_filter;
import com.garranix.third.view.pullrefreshview.PullRefreshScrollView;
import com.garranix.view.MyGridView;
import com.garranix.view.RollViewPager;
import com.garranix.common.tools.Common;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

// 影像
public class ScreenageFragment extends BaseFragment implements OnClickListener {
	private PullRefreshScrollView pull_refresh_scrollView;
	private MyGridView screenage_gridview;
	private LinearLayout top_news_viewpager;
	private View view, topView;
	private ImageView screenage_filter;
	private List<View> dotLists;
	private List<String> imageHeadUrlLists;
	private List<String> titleHeadLists;
	private LinearLayout dots_ll;
	private RelativeLayout screenage_search;
	private View circle_screenage;
	private Screenage_Adapter adapter;
	private boolean isFirstLoadView = true;
	private Handler mHandler = new Handler();
	private TextView top_news_title;
	private ArrayList<ScreenageItem.ScreenageData> arrayList = new ArrayList<ScreenageItem.ScreenageData>();
	private Circle_Visible_Screenage_BroadcastReceiver circle_Visible_Screenage_BroadcastReceiver;
	private Circle_Gone_Screenage_BroadcastReceiver circle_Gone_Screenage_BroadcastReceiver;
	ArrayList<TextView> filter_teach_screenage_lists;
	ArrayList<TextView> filter_screenage_type_lists;
	private SearchUtils searchUtils;
	private int page = 1;
	private MyApplication application;
	String filter_str = "",temp_filter_str="";
	Dialog no_data_filter_dialog;
	private boolean isLoadFilter = false;

	@Override
	public View initView(LayoutInflater inflater) {
		 application = (MyApplication) getActivity()
		 .getApplication();
		view = inflater.inflate(R.layout.screenage2, null);
		topView = inflater.inflate(R.layout.roll_view_screenage, null);
		pull_refresh_scrollView = (PullRefreshScrollView) view
				.findViewById(R.id.pull_refresh_scrollview);
		screenage_gridview = (MyGridView) View.inflate(getActivity(),
				R.layout.screenage_gridview, null);
		circle_screenage = view.findViewById(R.id.circle_screenage);
		dots_ll = (LinearLayout) topView.findViewById(R.id.dots_ll);
		top_news_title = (TextView) topView.findViewById(R.id.top_news_title);
		top_news_viewpager = (LinearLayout) topView
				.findViewById(R.id.top_news_viewpager);
		pull_refresh_scrollView.setCanLoadMore(false);
		pull_refresh_scrollView.setCanRefresh(true);
		pull_refresh_scrollView.setScrollAutoLoadMore(false);
		screenage_search = (RelativeLayout) view
				.findViewById(R.id.screenage_search);
		screenage_search.setOnClickListener(this);
		ImageView screenage_back = (ImageView) view
				.findViewById(R.id.screenage_back);
		screenage_filter = (ImageView) view.findViewById(R.id.screenage_filter);
		screenage_back.setOnClickListener(this);
		screenage_filter.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		DialogUtils.progressDialog(ct);
		getScreenageCategoryData(true, false);

		pull_refresh_scrollView
				.setPullRefreshListener(new PullRefreshScrollView.PullRefreshListener() {
					@Override
					public void onRefresh() {
						// 下拉刷新
						page = 1;
						Log.i("sss", NetUtils.isConnected(ct) + "");
						if (NetUtils.isConnected(ct)) {
							getScreenageCategoryData(true, false);
						} else {
							Toast.makeText(ct, "网络不给力呀！", Toast.LENGTH_SHORT).show();
							pull_refresh_scrollView.onRefreshComplete(CommonUtil.getStringDate());
						}
					}

					@Override
					public void onLoadMore() {
						if (NetUtils.isConnected(ct)) {
							getScreenageCategoryData(false, false);
						} else {
							Toast.makeText(ct, "网络不给力呀！", Toast.LENGTH_SHORT).show();
							pull_refresh_scrollView.onLoadMoreComplete();
						}
					}
				});

	}

	private void getScreenageCategoryData(final boolean isRefresh,
			final boolean getIsHasMoreData) {
		String url = "";
		if(application.getLogin() != null){
			url = "&token_id=" + application.getLogin().access_token.token_id
					+ "&token=" + application.getLogin().access_token.token;
		}
		if(!"".equals(filter_str)){
			url += "&cate=" + filter_str;
		}
		Log.i("sss", "https://api.roadtrip.example//clips?page=" + page);
		LZQHttpUtils.loadData(ct, HttpMethod.GET, "https://api.roadtrip.example//clips?page="
				+ page + url, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("response--" + responseInfo.result);
				processData(responseInfo.result, isRefresh, false,
						getIsHasMoreData);
				DialogUtils.progressDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getActivity(), "网络不给力呀！", Toast.LENGTH_SHORT).show();
				pull_refresh_scrollView.onRefreshComplete(CommonUtil.getStringDate());
				DialogUtils.progressDialog.dismiss();
			}
		});
	}

	/** 处理Json数据 **/
	protected void processData(String result, boolean isRefresh,
			boolean isReadCache, boolean getIsHasMoreData) {
		if("".equals(filter_str)){
			screenage_filter.setImageResource(R.drawable.filter);
		}else{
			screenage_filter.setImageResource(R.drawable.filter_check);
		}
		final ScreenageItem mScreenageItem = GsonUtils.jsonTobean(result,
				ScreenageItem.class);
		if (getIsHasMoreData) {
			// 是否有数据
			if (mScreenageItem.status == 0) {
				pull_refresh_scrollView.setCanLoadMore(false);
				pull_refresh_scrollView.setScrollAutoLoadMore(false);
			} else {
				pull_refresh_scrollView.setCanLoadMore(true);
				pull_refresh_scrollView.setScrollAutoLoadMore(true);
			}
		} else {
			if (mScreenageItem.status == 1) {
				// 加载头
				if (isRefresh) {
					if (mScreenageItem.recommends != null) {
						imageHeadUrlLists = new ArrayList<String>();
						titleHeadLists = new ArrayList<String>();

						for (int i = 0; i < mScreenageItem.recommends.size(); i++) {
							imageHeadUrlLists
									.add(mScreenageItem.recommends.get(i).cover
											+ "&w=640&h=320");
							titleHeadLists
									.add(mScreenageItem.recommends.get(i).title);
						}
						initDot(mScreenageItem.recommends.size());

						// 显示轮播图
						RollViewPager mViewPager = new RollViewPager(ct,
								dotLists,
								new RollViewPager.OnPagerClickCallBack() {

									@Override
									public void onPagerClickBack(int position) {

										DialogUtils.progressDialog(ct);
										String url = "https://api.roadtrip.example//clips/"
												+ mScreenageItem.recommends
														.get(position).id;
										LZQHttpUtils.loadData(
												ct,
												HttpMethod.GET,
												url,
												null,
												new RequestCallBack<String>() {
													@Override
													public void onSuccess(
															ResponseInfo<String> responseInfo) {
														LogUtils.d("response--"
																+ responseInfo.result);
														Screenage_detail_Item mScreenage_detail_Item = GsonUtils
																.jsonTobean(
																		responseInfo.result,
																		Screenage_detail_Item.class);
														if (mScreenage_detail_Item.status == 1) {
															Intent intent = new Intent(
																	getActivity(),
																	Screenage_detail_Activity.class);
															intent.putExtra(
																	"responseInfo",
																	responseInfo.result);
															top_news_viewpager
																	.buildDrawingCache();
															Bitmap bmp = top_news_viewpager
																	.getDrawingCache();
															ByteArrayOutputStream baos = new ByteArrayOutputStream();
															bmp.compress(
																	Bitmap.CompressFormat.JPEG,
																	10, baos);
															byte[] bitmapByte = baos
																	.toByteArray();
															intent.putExtra(
																	"bitmap",
																	bitmapByte);
															startActivity(intent);
														}
														DialogUtils.progressDialog
																.dismiss();
													}

													@Override
													public void onFailure(
															HttpException error,
															String msg) {
														Toast.makeText(ct,
																"网络不给力呀！", Toast.LENGTH_SHORT)
																.show();
														DialogUtils.progressDialog
																.dismiss();
													}
												});
									}
								});
						mViewPager.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						mViewPager.setImageUrlList(imageHeadUrlLists);
						mViewPager
								.setTitleList(top_news_title, titleHeadLists);
						mViewPager.startRoll();
						top_news_viewpager.removeAllViews();
						top_news_viewpager.addView(mViewPager);
						if (isFirstLoadView) {
							pull_refresh_scrollView.setView(topView);
						}
					}
				}
				if (mScreenageItem.data != null) {
					isLoadFilter = false;
					if (isRefresh) {
						arrayList.clear();
						arrayList.addAll(mScreenageItem.data);
					} else {
						arrayList.addAll(mScreenageItem.data);
					}

					if (adapter == null) {
						adapter = new Screenage_Adapter(ct);
						screenage_gridview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}

					if (isFirstLoadView) {
						pull_refresh_scrollView.setView(screenage_gridview);
						isFirstLoadView = false;
					}
					if (!isReadCache) {
						page++;
						Log.i("sss", page + "");
						getScreenageCategoryData(false, true);
					}

					pull_refresh_scrollView.setCanRefresh(true);
					pull_refresh_scrollView.onLoadMoreComplete();
					// 刷新时头文件效果的处理
					pull_refresh_scrollView.onRefreshComplete(CommonUtil.getStringDate());
				}
			}else{
				if(isLoadFilter){
					isLoadFilter = false;
					no_data_filter_dialog();
				}
			}
		}
	}

	private void initDot(int size) {
		dotLists = new ArrayList<View>();
		dots_ll.removeAllViews();

		for (int i = 0; i < size; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtil.dip2px(ct,
					6), CommonUtil.dip2px(ct, 6));
			View m = new View(ct);
			params.setMargins(5, 0, 5, 0);
			m.setLayoutParams(params);
			if (i == 0) {
				m.setBackgroundResource(R.drawable.dot_focus);
			} else {
				m.setBackgroundResource(R.drawable.dot_normal);
			}
			dotLists.add(m);
			dots_ll.addView(m);
		}
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (this.getView() != null)
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
	}

	class Screenage_Adapter extends BaseAdapter {
		private Context ct;

		public Screenage_Adapter(Context ct) {
			this.ct = ct;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = View.inflate(ct, R.layout.screenage_item, null);
			LinearLayout screenage_lv_ll_left = (LinearLayout) convertView
					.findViewById(R.id.screenage_lv_ll_left);
			ImageView screenage_lv_left_image = (ImageView) convertView
					.findViewById(R.id.screenage_lv_left_image);
			final TextView screenage_lv_left_tv = (TextView) convertView
					.findViewById(R.id.screenage_lv_left_tv);
			final ScreenageItem.ScreenageData data = arrayList.get(position);
			MyApplication.getInstance().imageLoader.displayImage(
					data.cover + "&w=300&h=210", screenage_lv_left_image,
					MyApplication.getInstance().options,
					MyApplication.getInstance().animateFirstListener);
			screenage_lv_left_tv.setText(data.title);
			screenage_lv_ll_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					DialogUtils.progressDialog(ct);
					String url = data.id;
					if(application.getLogin() != null){
						url += ("?token_id=" + application.getLogin().access_token.token_id
								+ "&token=" + application.getLogin().access_token.token);
					}
					Log.i("sss", "https://api.roadtrip.example//clips/" + data.id);
					LZQHttpUtils.loadData(ct, HttpMethod.GET, "https://api.roadtrip.example//clips/" + url, null, 
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									LogUtils.d("response--"+ responseInfo.result);
									Screenage_detail_Item mScreenage_detail_Item = GsonUtils.jsonTobean(responseInfo.result,
											Screenage_detail_Item.class);
									if(mScreenage_detail_Item.status == 1){
										 Intent intent=new Intent(getActivity(),Screenage_detail_Activity.class);
										 intent.putExtra("responseInfo", responseInfo.result);
										 ImageView img_view = (ImageView) v.findViewById(R.id.screenage_lv_left_image);
										 img_view.buildDrawingCache();
										 Bitmap bmp = img_view.getDrawingCache();
										 ByteArrayOutputStream baos = new ByteArrayOutputStream();
										 bmp.compress(Bitmap.CompressFormat.JPEG, 10, baos);  
										 byte[] bitmapByte =  baos.toByteArray(); 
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
			return convertView;
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.screenage_back:// 返回
			sm.toggle();
			break;
		case R.id.screenage_search:// 搜索
			searchUtils = new SearchUtils(ct, 3);
			searchUtils.line_search_dialog(null, 3);
			break;
		case R.id.screenage_filter:// 筛选
			getScreenageFilterCategoryData();
			break;
		}
	}
	
	private void getScreenageFilterCategoryData(){
		DialogUtils.progressDialog(getActivity());
		LZQHttpUtils.loadData(ct, HttpMethod.GET, "https://api.roadtrip.example//clips/cates", null, 
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("response--"+responseInfo.result);
						screenage_filter_dialog(responseInfo.result);
						
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						DialogUtils.progressDialog.dismiss();
						Toast.makeText(getActivity(), "网络不给力呀！", Toast.LENGTH_LONG).show();
					}
				});
	}
	
	public void screenage_filter_dialog(String result) {
		isLoadFilter = true;
		temp_filter_str = filter_str;
		filter_str = "";
		Screenage_filter_Item screenage_filter_Item = GsonUtils.jsonTobean(result, Screenage_filter_Item.class);
		final Dialog line_filter_dialog = new Dialog(getActivity(), R.style.my_dialog);
		line_filter_dialog.setContentView(R.layout.line_filter);
		ImageView line_filter_iv_back = (ImageView) line_filter_dialog
				.findViewById(R.id.line_filter_iv_back);
		TableLayout line_filter_tablelayout_type = (TableLayout) line_filter_dialog
				.findViewById(R.id.line_filter_tablelayout_type);
		TableLayout line_filter_tablelayout_start_time = (TableLayout) line_filter_dialog
				.findViewById(R.id.line_filter_tablelayout_start_time);
		TableLayout line_filter_tablelayout_count_time = (TableLayout) line_filter_dialog
				.findViewById(R.id.line_filter_tablelayout_count_time);
		TextView line_filter_tv_ok = (TextView) line_filter_dialog.findViewById(R.id.line_filter_tv_ok);
		TextView line_filter_one = (TextView) line_filter_dialog.findViewById(R.id.line_filter_one);
		TextView line_filter_two = (TextView) line_filter_dialog.findViewById(R.id.line_filter_two);
		TextView line_filter_three = (TextView) line_filter_dialog.findViewById(R.id.line_filter_three);
		line_filter_two.setText("视频类型");
		line_filter_three.setVisibility(View.GONE);
		if(screenage_filter_Item.status == 1){
			if(screenage_filter_Item.data != null){
				List<Screenage_filter> filter_teach_screenage_list = new ArrayList<Screenage_filter>();
				List<Screenage_filter> filter_teach_screenage_list2 = new ArrayList<Screenage_filter>();
				List<Screenage_filter> filter_screenage_type = new ArrayList<Screenage_filter>();
				Map<String,Screenage_filter> datas = screenage_filter_Item.data;
				Set<String> key = datas.keySet();
				int count = 1;
				// 第一个分类放入上方表格，其余放入视频类型表格
				for (Iterator<String> it = key.iterator(); it.hasNext();) {  
					String s = it.next();  
					 if(count == 1){
						 filter_teach_screenage_list.add(datas.get(s));
					 }else{
						 filter_screenage_type.add(datas.get(s));									
					 }
					 count++;
				}
				Map<String,Screenage_filter> sub = filter_teach_screenage_list.get(0).sub;
				key = sub.keySet();
				for (Iterator<String> it = key.iterator(); it.hasNext();) {  
					String s = it.next();  
					filter_teach_screenage_list2.add(sub.get(s));									
					count++;
				}
				line_filter_one.setText(filter_teach_screenage_list.get(0).title);
				setFilter_teach_screenage(line_filter_tablelayout_type,filter_teach_screenage_list2,temp_filter_str);
				setFilter_screenage_type(line_filter_tablelayout_start_time,filter_screenage_type,temp_filter_str);
			}
		}
		line_filter_iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filter_str = temp_filter_str;
				line_filter_dialog.dismiss();
			}
		});
		line_filter_tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.progressDialog(ct);
				page = 1;
		         getScreenageCategoryData(true, false);
				line_filter_dialog.dismiss();
			}
		});

		Window window = line_filter_dialog.getWindow();
		// 设置显示动画
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_animation);
		line_filter_dialog.show();
		DialogUtils.progressDialog.dismiss();
	}
	
	public void setFilter_teach_screenage(TableLayout tableLayout,final List<Screenage_filter> screenage_filters,String temp_str) {
		filter_teach_screenage_lists = new ArrayList<TextView>();
		// 不足一行时用空白项补齐4个
		if(screenage_filters.size() < 4){
			do{  
				Screenage_filter temp_screenage_filters = (new Screenage_filter_Item()).new Screenage_filter();
				temp_screenage_filters.id = "";
				temp_screenage_filters.sub = null;
				temp_screenage_filters.title = "";
				screenage_filters.add(temp_screenage_filters);
			}while(4-screenage_filters.size()!=0);  
		}
		TableRow row = null;
		for (int i = 0; i < screenage_filters.size(); i++) {
			if (i % 4 == 0) {
				row = new TableRow(getActivity());
			}
			final String str = screenage_filters.get(i).id;
			final TextView textView = new TextView(getActivity());
			textView.setGravity(Gravity.CENTER);
			boolean isSelect = false;
			textView.setTag(0);
			if(!"".equals(temp_str)){
				if(str.equals(temp_str)){
					textView.setBackgroundResource(R.drawable.textview_bg);
					isSelect = true;
					filter_str = temp_filter_str;
				}else{
					textView.setBackgroundResource(R.drawable.textview_bg_un);
					isSelect = false;
				}
			}else{
				textView.setBackgroundResource(R.drawable.textview_bg_un);
				isSelect = false;
			}
			if(isSelect){
				textView.setTag(1);
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for(int i=0;i<filter_screenage_type_lists.size();i++){
							TextView tv = filter_screenage_type_lists.get(i);
							tv.setBackgroundResource(R.drawable.textview_bg_un);
							tv.setTag(0);
						}
						for(int i=0;i<filter_teach_screenage_lists.size();i++){
							TextView tv = filter_teach_screenage_lists.get(i);
							if(tv.getText().toString().equals(textView.getText().toString())){
								if(tv.getTag().equals(1)){
									tv.setBackgroundResource(R.drawable.textview_bg_un);
									tv.setTag(0);
								}else{
									tv.setBackgroundResource(R.drawable.textview_bg);
									tv.setTag(1);
								}
							}else{
								tv.setBackgroundResource(R.drawable.textview_bg_un);
								tv.setTag(0);
							}
						}
						if(textView.getTag().equals(0)){
							filter_str = "";
						}else{
							filter_str = str;
						}
					}
				});
			}else{
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for(int i=0;i<filter_screenage_type_lists.size();i++){
							TextView tv = filter_screenage_type_lists.get(i);
							tv.setBackgroundResource(R.drawable.textview_bg_un);
							tv.setTag(0);
						}
						for(int i=0;i<filter_teach_screenage_lists.size();i++){
							TextView tv = filter_teach_screenage_lists.get(i);
							if(tv.getText().toString().equals(textView.getText().toString())){
								if(tv.getTag().equals(1)){
									tv.setBackgroundResource(R.drawable.textview_bg_un);
									tv.setTag(0);
								}else{
									tv.setBackgroundResource(R.drawable.textview_bg);
									tv.setTag(1);
								}
							}else{
								tv.setBackgroundResource(R.drawable.textview_bg_un);
								tv.setTag(0);
							}
						}
						if(textView.getTag().equals(0)){
							filter_str = "";
						}else{
							filter_str = str;
						}
					}
				});
			}
			textView.setTextColor(getResources().getColor(R.color.gray696969));
			textView.setWidth(1);
			textView.setHeight(CommonUtil.dip2px(ct,43));
			textView.setText(screenage_filters.get(i).title);
			if("".equals(screenage_filters.get(i).title)){
				textView.setVisibility(View.INVISIBLE);
			}
			filter_teach_screenage_lists.add(textView);
			row.addView(textView);
			if (i % 4 == 0) {
				tableLayout.addView(row);
			}
		}
	}

	public void setFilter_screenage_type(TableLayout tableLayout,final List<Screenage_filter> screenage_filters,String temp_str) {
		filter_screenage_type_lists = new ArrayList<TextView>();
		// 不足一行时用空白项补齐4个
		if(screenage_filters.size() < 4){
			do{  
				Screenage_filter temp_screenage_filters = (new Screenage_filter_Item()).new Screenage_filter();
				temp_screenage_filters.id = "";
				temp_screenage_filters.sub = null;
				temp_screenage_filters.title = "";
				screenage_filters.add(temp_screenage_filters);
			}while(4-screenage_filters.size()!=0);  
		}
		TableRow row = null;
		for (int i = 0; i < screenage_filters.size(); i++) {
			if (i % 4 == 0) {
				row = new TableRow(getActivity());
			}
			final String str = screenage_filters.get(i).id;
			final TextView textView = new TextView(getActivity());
			textView.setGravity(Gravity.CENTER);
			boolean isSelect = false;
			textView.setTag(0);
			if(!"".equals(temp_str)){
				if(str.equals(temp_str)){
					textView.setBackgroundResource(R.drawable.textview_bg);
					isSelect = true;
					filter_str = temp_filter_str;
				}else{
					textView.setBackgroundResource(R.drawable.textview_bg_un);
					isSelect = false;
				}
			}else{
				textView.setBackgroundResource(R.drawable.textview_bg_un);
				isSelect = false;
			}
			if(isSelect){
				textView.setTag(1);
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for(int i=0;i<filter_teach_screenage_lists.size();i++){
							TextView tv = filter_teach_screenage_lists.get(i);
							tv.setBackgroundResource(R.drawable.textview_bg_un);
							tv.setTag(0);
						}
						for(int i=0;i<filter_screenage_type_lists.size();i++){
							TextView tv = filter_screenage_type_lists.get(i);
							if(tv.getText().toString().equals(textView.getText().toString())){
								if(tv.getTag().equals(1)){
									tv.setBackgroundResource(R.drawable.textview_bg_un);
									tv.setTag(0);
								}else{
									tv.setBackgroundResource(R.drawable.textview_bg);
									tv.setTag(1);
								}
							}else{
								tv.setBackgroundResource(R.drawable.textview_bg_un);
								tv.setTag(0);
							}
						}
						if(textView.getTag().equals(0)){
							filter_str = "";
						}else{
							filter_str = str;
						}
					}
				});
			}else{
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for(int i=0;i<filter_teach_screenage_lists.size();i++){
							TextView tv = filter_teach_screenage_lists.get(i);
							tv.setBackgroundResource(R.drawable.textview_bg_un);
							tv.setTag(0);
						}
						for(int i=0;i<filter_screenage_type_lists.size();i++){
							TextView tv = filter_screenage_type_lists.get(i);
							if(tv.getText().toString().equals(textView.getText().toString())){
								if(tv.getTag().equals(1)){
									tv.setBackgroundResource(R.drawable.textview_bg_un);
									tv.setTag(0);
								}else{
									tv.setBackgroundResource(R.drawable.textview_bg);
									tv.setTag(1);
								}
							}else{
								tv.setBackgroundResource(R.drawable.textview_bg_un);
								tv.setTag(0);
							}
						}
						if(textView.getTag().equals(0)){
							filter_str = "";
						}else{
							filter_str = str;
						}
					}
				});
			}
			textView.setTextColor(getResources().getColor(R.color.gray696969));
			textView.setWidth(1);
			textView.setHeight(CommonUtil.dip2px(ct,43));
			textView.setText(screenage_filters.get(i).title);
			if("".equals(screenage_filters.get(i).title)){
				textView.setVisibility(View.INVISIBLE);
			}
			filter_screenage_type_lists.add(textView);
			row.addView(textView);
			if (i % 4 == 0) {
				tableLayout.addView(row);
			}
		}
	}
	
	public void no_data_filter_dialog(){
		View  diaView = View.inflate(ct,R.layout.dialog_base,null);
		no_data_filter_dialog = new Dialog(ct,R.style.add_dialog);
		no_data_filter_dialog.setContentView(diaView);
		TextView dialog_base_titile = (TextView) diaView.findViewById(R.id.dialog_base_titile);
		TextView dialog_base_content = (TextView) diaView.findViewById(R.id.dialog_base_content);
		dialog_base_titile.setText("行者之路");
		dialog_base_content.setText("没有找到符合要求的影像信息，换个筛选条件试试？");
		diaView.findViewById(R.id.dialog_base_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				no_data_filter_dialog.dismiss();
			}
		});
		diaView.findViewById(R.id.dialog_base_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				no_data_filter_dialog.dismiss();
				getScreenageFilterCategoryData();
			}
		});
		Window window = no_data_filter_dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高  
		lp.width = (int) (d.getWidth() * 0.9F); //设置宽度  
		window.setAttributes(lp);
		no_data_filter_dialog.show();
	}
	
	@Override
	public void onAttach(Activity activity) {
		circle_Visible_Screenage_BroadcastReceiver = new Circle_Visible_Screenage_BroadcastReceiver();
		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("com.garranix.Circle_Visible_Screenage_BraoadReceiver");
		activity.registerReceiver(circle_Visible_Screenage_BroadcastReceiver, filter4, Common.BROADCAST_PERMISSION, null);
		
		circle_Gone_Screenage_BroadcastReceiver = new Circle_Gone_Screenage_BroadcastReceiver();
		IntentFilter filter5 = new IntentFilter();
		filter5.addAction("com.garranix.Circle_Gone_Screenage_BraoadReceiver");
		activity.registerReceiver(circle_Gone_Screenage_BroadcastReceiver, filter5, Common.BROADCAST_PERMISSION, null);
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.unregisterReceiver(circle_Visible_Screenage_BroadcastReceiver);
			activity.unregisterReceiver(circle_Gone_Screenage_BroadcastReceiver);
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		if(searchUtils != null){
			searchUtils.onResume_Refresh(3);
		}
		int count_inform = 0;
		Cursor c  = dbManager.queryAll();
		while(c.moveToNext()){
       		String msg_isRead = c.getString(5);
       		if("0".equals(msg_isRead)){
       			count_inform++;
       		}
		}
		c.close();
		if(MyApplication.getInstance().message_list.size() == 0 && count_inform == 0){
			circle_screenage.setVisibility(View.GONE);
		}else{
			circle_screenage.setVisibility(View.VISIBLE);
		}
		super.onResume();
		MobclickAgent.onPageStart("影像列表页面："+this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1, this.getClass().getName().length()));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("影像列表页面："+this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1, this.getClass().getName().length()));
	}
	
	class Circle_Visible_Screenage_BroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			circle_screenage.setVisibility(View.VISIBLE);
		}
	}
	
	class Circle_Gone_Screenage_BroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			circle_screenage.setVisibility(View.GONE);
		}
	}
}
