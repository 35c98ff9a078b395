/*
 * Shows a paged list of stories inside a pull-to-refresh scroll view. initData loads page 1. Each
 * successful main load replaces or extends arrayList, advances page, and at once fetches the next
 * page as a probe whose status only turns load-more on or off. Pull-to-refresh resets page to 1
 * and replaces the list, while load-more appends. Tapping an item fetches that story, with the
 * login token when present, and opens Gewai_detail_Activity with the raw response. The back button
 * toggles the sliding menu and the search area opens a search dialog.
 */
package com.garranix.activity.gewai;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.base.BaseFragment;
import com.garranix.activity.base.SearchUtils;
import com.garranix.common.tools.AnimateFirstDisplayListener;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.NetUtils;
import com.garranix.domain.GewaiItem;
import com.garranix.third.view.pullrefreshview.PullRefreshScrollView;
import com.garranix.view.ListViewForScrollView;

import java.util.ArrayList;

public class GewaiFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Guards setView so the list view is placed into the scroll view once, on the first successful
	 * load.
	 */
	private boolean isFirstLoadListView = true;
	private PullRefreshScrollView gewai_pullfreshScrollview;
	private ListViewForScrollView gewai_listview;
	private MyApplication application;
	/**
	 * Backs both the adapter and onItemClick; list positions index straight into it.
	 */
	private ArrayList<GewaiItem.GewaiData> arrayList = new ArrayList<GewaiItem.GewaiData>();
	private Gewai_Adapter adapter;
	/**
	 * Next page number to request; refresh resets it to 1 and each main load advances it by one.
	 */
	private int page = 1;

	@Override
	public View initView(LayoutInflater inflater) {
		application = (MyApplication) getActivity().getApplication();
		View view = inflater.inflate(R.layout.gewai, null);
		RelativeLayout gewai_search = (RelativeLayout) view.findViewById(R.id.gewai_search);
		gewai_search.setOnClickListener(this);
		gewai_pullfreshScrollview = (PullRefreshScrollView) view.findViewById(R.id.gewai_pullfreshScrollview);
		// Inflated on its own and not attached until data arrives, when processData hands it to
		// the scroll view.
		gewai_listview = (ListViewForScrollView) inflater.inflate(R.layout.gewai_listview, null);
		// Load-more stays off until a probe of the following page reports data.
		gewai_pullfreshScrollview.setCanLoadMore(false);
		gewai_pullfreshScrollview.setCanRefresh(true);
		gewai_pullfreshScrollview.setScrollAutoLoadMore(false);

		ImageView gewai_back = (ImageView) view.findViewById(R.id.gewai_back);
		gewai_back.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The dialog is closed by either callback of the request started next.
		DialogUtils.progressDialog(ct);
		getGewaiCategoryData(true, false);

		gewai_pullfreshScrollview.setPullRefreshListener(new PullRefreshScrollView.PullRefreshListener() {

			@Override
			public void onRefresh() {
				page = 1;
				Log.i("sss", NetUtils.isConnected(ct) + "");
				if (NetUtils.isConnected(ct)) {
					getGewaiCategoryData(true, false);
				} else {
					Toast.makeText(ct, "网络未连接", Toast.LENGTH_SHORT).show();
					gewai_pullfreshScrollview.onRefreshComplete(CommonUtil.getStringDate());
				}
			}

			@Override
			public void onLoadMore() {
				Toast.makeText(getActivity(), "加载更多", Toast.LENGTH_SHORT).show();
				Log.i("sss", "xxxxxxxx" + page);
				if (NetUtils.isConnected(ct)) {
					getGewaiCategoryData(false, false);
				} else {
					Toast.makeText(ct, "网络未连接", Toast.LENGTH_SHORT).show();
					gewai_pullfreshScrollview.onLoadMoreComplete();
				}
			}
		});
	}

	/**
	 * isRefresh makes a successful load replace the list instead of appending; getIsHasMoreData
	 * marks the request as a probe that only toggles load-more. Both flags pass unchanged to
	 * processData.
	 */
	private void getGewaiCategoryData(final boolean isRefresh, final boolean getIsHasMoreData) {
		LZQHttpUtils.loadData(ct, HttpRequest.HttpMethod.GET, "https://api.travelhub.example//stories?page=" + page, null,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("response--" + responseInfo.result);
						processData(responseInfo.result, isRefresh, false, getIsHasMoreData);
						DialogUtils.progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getActivity(), "网络不给力呀！", Toast.LENGTH_SHORT).show();
						// Stops the pull-to-refresh indicator so the view is not left spinning
						// after an error.
						gewai_pullfreshScrollview.onRefreshComplete(CommonUtil.getStringDate());
						DialogUtils.progressDialog.dismiss();
					}
				});

	}

	/**
	 * A probe response never touches the list; a main response changes it only when status is 1
	 * and data is non-null, otherwise nothing here runs.
	 */
	protected void processData(String result, boolean isRefresh, boolean isReadCache, boolean getIsHasMoreData) {

		GewaiItem mGewaiItem = GsonUtils.jsonTobean(result, GewaiItem.class);
		if (getIsHasMoreData) {
			// Status 0 for the probed page means there is no next page, so loading more is
			// switched off; any other status switches it on.
			if (mGewaiItem.status == 0) {
				gewai_pullfreshScrollview.setCanLoadMore(false);
				gewai_pullfreshScrollview.setScrollAutoLoadMore(false);
			} else {
				gewai_pullfreshScrollview.setCanLoadMore(true);
				gewai_pullfreshScrollview.setScrollAutoLoadMore(true);
			}
		} else {

			if (mGewaiItem.status == 1) {
				if (mGewaiItem.data != null) {
					if (isRefresh) {
						arrayList.clear();
						arrayList.addAll(mGewaiItem.data);
					} else {
						arrayList.addAll(mGewaiItem.data);
					}

					// Created once; later loads only notify, since the adapter reads arrayList
					// directly rather than holding its own copy.
					if (adapter == null) {
						adapter = new Gewai_Adapter(ct);
						gewai_listview.setAdapter(adapter);

					} else {
						adapter.notifyDataSetChanged();
					}

					if (isFirstLoadListView) {
						gewai_pullfreshScrollview.setView(gewai_listview);
						isFirstLoadListView = false;
					}

					// 预取下一页以判断是否还有更多数据
					if (!isReadCache) {
						// page is advanced only here, so the probe and the next load-more fetch
						// the same page. After page 1 loads, page becomes 2 and the probe asks for
						// page 2. onLoadMore later fetches page 2 again to append it, then probes
						// page 3.
						page++;
						getGewaiCategoryData(false, true);
					}
					// Both completions are signalled because this path serves a refresh and a
					// load-more alike.
					gewai_pullfreshScrollview.onLoadMoreComplete();
					gewai_pullfreshScrollview.onRefreshComplete(CommonUtil.getStringDate());
					gewai_listview.setOnItemClickListener(this);
				}
			}
		}
	}

	class Gewai_Adapter extends BaseAdapter {
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private Context ct;
		DisplayImageOptions options;

		public Gewai_Adapter(Context ct) {
			this.ct = ct;
			// Images are cached on disk only and decoded as RGB_565, which uses two bytes per
			// pixel instead of four for ARGB_8888.
			options = new DisplayImageOptions.Builder().cacheInMemory(false) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片以如何的编码方式显示
					.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
					.build();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses the recycled row when there is one, inflating only for new rows.
			if (convertView == null) {
				convertView = View.inflate(ct, R.layout.gewai_item, null);
			}

			ImageView gewai_listview_image = (ImageView) convertView.findViewById(R.id.gewai_listview_image);
			TextView gewai_listview_text = (TextView) convertView.findViewById(R.id.gewai_listview_text);

			GewaiItem.GewaiData story = arrayList.get(position);
			// The size parameters are joined with "&", so story_cover is expected to carry a query
			// string already.
			imageLoader.displayImage(story.story_cover + "&w=640&h=280", gewai_listview_image, options,
					animateFirstListener);
			gewai_listview_text.setText(story.story_title);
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
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (this.getView() != null) {
			// Keeps the root view's visibility in step with the menu visibility flag, hiding it as
			// GONE whenever that flag is false.
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DialogUtils.progressDialog(getActivity());
		String story_id = arrayList.get(position).story_id;
		// Stays empty when no one is logged in, so the request then carries only the story id.
		String url = "";
		if (application.getLogin() != null) {
			url += "?token_id=" + application.getLogin().access_token.token_id + "&token="
					+ application.getLogin().access_token.token;
		}
		// Logs the URL without the token suffix.
		Log.i("sss", "https://api.travelhub.example//stories/" + story_id);
		LZQHttpUtils.loadData(ct, HttpRequest.HttpMethod.GET, "https://api.travelhub.example//stories/" + story_id + url,
				null, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("response--" + responseInfo.result);
						// Opens the detail screen with the raw JSON under "result" without
						// checking its status.
						Intent intent = new Intent(ct, Gewai_detail_Activity.class);
						intent.putExtra("result", responseInfo.result);
						startActivity(intent);
						DialogUtils.progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getActivity(), "网络不给力呀！", Toast.LENGTH_SHORT).show();
						DialogUtils.progressDialog.dismiss();
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gewai_back:
			// sm is the sliding menu taken from MainActivity in BaseFragment.onCreate.
			sm.toggle();
			break;
		case R.id.gewai_search:
			new SearchUtils(ct, 4).line_search_dialog(null, 4);

			break;

		default:
			break;
		}
	}
}
