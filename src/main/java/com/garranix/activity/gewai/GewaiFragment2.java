package com.garranix.activity.gewai;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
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
import com.garranix.domain.GewaiItem;
import com.garranix.view.ListViewForScrollView;
import com.garranix.common.tools.Common;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * 格外页面2
 */
public class GewaiFragment2 extends BaseFragment implements View.OnClickListener {
    private View circle_gewai;//红点
    private SearchUtils searchUtils;//搜索工具


    private PullToRefreshListView gewai_pullfresh_listView;//下拉刷新
    private ListViewForScrollView gewai_listview;
    private boolean isFirstLoadListView = true;//标记是否是第一次加载listview

    private Circle_Visible_Gewai_BroadcastReceiver circle_Visible_Gewai_BroadcastReceiver;//接收所要显示出来的
    private Circle_Gone_Gewai_BroadcastReceiver circle_Gone_Gewai_BroadcastReceiver;

    private ArrayList<GewaiItem.GewaiData> arrayList = new ArrayList<GewaiItem.GewaiData>();//数据
    private Gewai_Adapter adapter;//适配器
    private MyApplication application;
    private int page = 1;

    public GewaiFragment2() {
    }

    @Override
    public View initView(LayoutInflater inflater) {
        application = (MyApplication) getActivity().getApplication();
        // 布局适配
        View view = inflater.inflate(R.layout.gewai2, null);
        circle_gewai = view.findViewById(R.id.circle_gewai);

        RelativeLayout gewai_search = (RelativeLayout) view.findViewById(R.id.gewai_search);
        gewai_search.setOnClickListener(this);

        gewai_pullfresh_listView = (PullToRefreshListView) view.findViewById(R.id.gewai_pullfresh_listView);
        gewai_pullfresh_listView.getRefreshableView().setDivider(null);
        gewai_pullfresh_listView.getRefreshableView().setVerticalScrollBarEnabled(false);
        gewai_pullfresh_listView.getRefreshableView().setHorizontalScrollBarEnabled(false);

        gewai_listview = (ListViewForScrollView) inflater.inflate(R.layout.gewai_listview, null);
        gewai_pullfresh_listView.setPullLoadEnabled(false);
        gewai_pullfresh_listView.setScrollLoadEnabled(true);
        ImageView gewai_back = (ImageView) view.findViewById(R.id.gewai_back);
        gewai_back.setOnClickListener(this);

        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        DialogUtils.progressDialog(ct);
        getGewaiCategoryData(true, false);
        gewai_pullfresh_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                if (NetUtils.isConnected(ct)) {// 网络畅通时执行

                    getGewaiCategoryData(true, false);
                } else {// 网络不畅通时执行
                    Toast.makeText(ct, "网络不给力呀！", Toast.LENGTH_SHORT).show();
                    gewai_pullfresh_listView.setLastUpdatedLabel(CommonUtil.getStringDate());
                    gewai_pullfresh_listView.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetUtils.isConnected(ct)) {// 网络畅通时执行

                    getGewaiCategoryData(false, false);
                } else {// 网络不畅通时执行
                    Toast.makeText(ct, "网络不给力呀！", Toast.LENGTH_SHORT).show();
                    gewai_pullfresh_listView.onPullUpRefreshComplete();
                }
            }

        });

        gewai_pullfresh_listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                DialogUtils.progressDialog(getActivity());
                final String story_id = arrayList.get(position).story_id;
                String url = "";
                if (application.getLogin() != null) {
                    url = "?token_id=" + application.getLogin().access_token.token_id + "&token=" + application.getLogin().access_token.token;
                }
                Log.i("sss", "https://api.travelapp.example//stories/" + story_id);
                LZQHttpUtils.loadData(ct, HttpRequest.HttpMethod.GET, "https://api.travelapp.example//stories/" + story_id + url, null, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Intent intent = new Intent(ct, Gewai_detail_Activity.class);
                        intent.putExtra("result", responseInfo.result);
                        ImageView img_view = (ImageView) view.findViewById(R.id.gewai_listview_image);
                        img_view.buildDrawingCache();
                        Bitmap bmp = img_view.getDrawingCache();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 10, baos);//压缩质量越小，越模糊
                        byte[] bitmapByte = baos.toByteArray();
                        intent.putExtra("bitmap", bitmapByte);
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
        });
    }

    private void getGewaiCategoryData(final boolean isRefresh, final boolean getIsHasMoreData) {


        LZQHttpUtils.loadData(ct, HttpRequest.HttpMethod.GET, "https://api.travelapp.example//stories?page=" + page,
                null, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseInfo) {
                        LogUtils.d("response--" + responseInfo.result);
                        processData(responseInfo.result, isRefresh, false, getIsHasMoreData);
                        DialogUtils.progressDialog.dismiss();

                    }

                    @Override
                    public void onFailure(HttpException error,
                                          String msg) {
                        Toast.makeText(getActivity(), "网络不给力呀！", Toast.LENGTH_SHORT).show();
                        gewai_pullfresh_listView.setLastUpdatedLabel(CommonUtil.getStringDate());
                        gewai_pullfresh_listView.onPullDownRefreshComplete();
                        gewai_pullfresh_listView.onPullUpRefreshComplete();
                        DialogUtils.progressDialog.dismiss();
                    }
                });
    }

    protected void processData(String result, boolean isRefresh, boolean isReadCache, boolean getIsHasMoreData) {
        GewaiItem mGewaiItem = GsonUtils.jsonTobean(result, GewaiItem.class);
        if (getIsHasMoreData) {
            if (mGewaiItem.status == 0) {
                gewai_pullfresh_listView.setHasMoreData(false);
            } else {
                gewai_pullfresh_listView.setHasMoreData(true);
            }
        } else if (mGewaiItem.status == 1 && mGewaiItem.data != null) {
            if (isRefresh) {
                arrayList.clear();
                arrayList.addAll(mGewaiItem.data);
            } else {
                arrayList.addAll(mGewaiItem.data);
            }

            if (adapter == null) {
                adapter = new Gewai_Adapter(ct);
                gewai_pullfresh_listView.getRefreshableView().setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            //请求下一页，判断是否还有更多数据
            if (!isReadCache) {
                page++;
                getGewaiCategoryData(false, true);
            }

            gewai_pullfresh_listView.setOnScrollListener(new PauseOnScrollListener(MyApplication.getInstance().imageLoader, false, true));
            gewai_pullfresh_listView.setLastUpdatedLabel(CommonUtil.getStringDate());
            gewai_pullfresh_listView.onPullDownRefreshComplete();
            gewai_pullfresh_listView.onPullUpRefreshComplete();
        }
    }

    // 切换界面时显示或隐藏页面
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (this.getView() != null)
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gewai_back:
                sm.toggle();
                break;
            case R.id.gewai_search:
                searchUtils = new SearchUtils(ct, 4);
                searchUtils.line_search_dialog(null, 4);
                break;
            default:
                break;

        }
    }

    @Override
    public void onAttach(Activity activity) {
        circle_Visible_Gewai_BroadcastReceiver = new Circle_Visible_Gewai_BroadcastReceiver();
        IntentFilter filter4 = new IntentFilter();
        filter4.addAction("com.garranix.Circle_Visible_Gewai_BraoadReceiver");
        activity.registerReceiver(circle_Visible_Gewai_BroadcastReceiver, filter4, Common.BROADCAST_PERMISSION, null);

        circle_Gone_Gewai_BroadcastReceiver = new Circle_Gone_Gewai_BroadcastReceiver();
        IntentFilter filter5 = new IntentFilter();
        filter5.addAction("com.garranix.Circle_Gone_Gewai_BraoadReceiver");
        activity.registerReceiver(circle_Gone_Gewai_BroadcastReceiver, filter5, Common.BROADCAST_PERMISSION, null);
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.unregisterReceiver(circle_Visible_Gewai_BroadcastReceiver);
            activity.unregisterReceiver(circle_Gone_Gewai_BroadcastReceiver);
        }
        super.onDestroy();
    }

    class Circle_Gone_Gewai_BroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            circle_gewai.setVisibility(View.GONE);
        }
    }

    class Circle_Visible_Gewai_BroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            circle_gewai.setVisibility(View.VISIBLE);
        }
    }

    //格外页面列表适配器
    class Gewai_Adapter extends BaseAdapter {
        private Context ct;

        public Gewai_Adapter(Context ct) {
            this.ct = ct;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View root = convertView;
            if (root == null) {
                root = View.inflate(ct, R.layout.gewai_item, null);
            }
            ImageView gewai_listview_image = (ImageView) root.findViewById(R.id.gewai_listview_image);
            TextView gewai_listview_text = (TextView) root.findViewById(R.id.gewai_listview_text);
            GewaiItem.GewaiData story = arrayList.get(position);
            MyApplication.getInstance().imageLoader.displayImage(story.story_cover + "&w=640&h=280", gewai_listview_image, MyApplication.getInstance().options4, MyApplication.getInstance().animateFirstListener);
            gewai_listview_text.setText(story.story_title);

            return root;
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
    public void onResume() {
        if (searchUtils != null) {
            searchUtils.onResume_Refresh(4);
        }

        int count_inform = 0;
        Cursor c = dbManager.queryAll();
        while (c.moveToNext()) {
            String msg_isRead = c.getString(5);
            if ("0".equals(msg_isRead)) {
                count_inform++;
            }
        }
        c.close();
        if (MyApplication.getInstance().message_list.size() == 0 && count_inform == 0) {
            circle_gewai.setVisibility(View.GONE);
        } else {
            circle_gewai.setVisibility(View.VISIBLE);
        }
        super.onResume();
        MobclickAgent.onPageStart("格外列表页面：" + getClass().getName().
                substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("格外列表页面：" + getClass().getName().
                substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
    }

}
