/*
 * Shows a paged list of tourist reviews for the id passed in the intent as "rid". The JSON passed
 * in the intent as "result" fills the list on creation. After that, pulling down reloads page 1
 * and replaces the list, and reaching the end of the list requests the next page and appends it.
 * Both the intent data and every network response go through processData, which fills the shared
 * review_arrayList, creates the adapter on first use, updates the title count and stops the
 * refresh indicators. initView must run before processData, because processData writes to
 * top_title and the list view.
 */
package com.garranix.activity.leader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;
import com.garranix.R;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.NetUtils;
import com.garranix.domain.Line_detail_Item;
import com.garranix.domain.ReviewsItem;

import java.util.ArrayList;
import java.util.List;

public class Leader_detail_tourists_evaluation_Activity extends Activity implements OnClickListener {
    private PullToRefreshListView review_pullfreshScrollview;
    /**
     * Backing list shared with the adapter by reference, so it is only cleared and appended in
     * place and never reassigned; otherwise notifyDataSetChanged would not reflect the new data.
     */
    private List<Line_detail_Item.Reviews> review_arrayList = new ArrayList<>();
    private Leader_detail_tourists_evaluation_Adapter2 adapter;
    /**
     * Page number sent with the next request; pull-down resets it to 1 and pull-up increments it
     * before requesting.
     */
    private int page = 1;
    private boolean isFirstLoad = true;
    private String rid;
    private TextView top_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.line_detaile_tourists_evaluation);
        initView();
        Intent intent = getIntent();
        String result = intent.getStringExtra("result");
        rid = intent.getStringExtra("rid");
        // isRefresh is false, so the intent's reviews are appended to the still-empty list.
        processData(result, false);
        initData();
    }


    private void initData() {
        review_pullfreshScrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset happens before the connectivity check, so the page goes back to 1 even
                // when offline.
                page = 1;
                if (NetUtils.isConnected(Leader_detail_tourists_evaluation_Activity.this)) {
                    getCategoryData(true);
                } else {
                    Toast.makeText(Leader_detail_tourists_evaluation_Activity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
                    review_pullfreshScrollview.setLastUpdatedLabel(CommonUtil.getStringDate());
                    review_pullfreshScrollview.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetUtils.isConnected(Leader_detail_tourists_evaluation_Activity.this)) {
                    // Incremented only when connected, so an offline pull-up does not skip a page.
                    page += 1;
                    getCategoryData(false);
                } else {
                    Toast.makeText(Leader_detail_tourists_evaluation_Activity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
                    review_pullfreshScrollview.onPullUpRefreshComplete();
                }
            }
        });
    }

    private void initView() {
        ImageView top_image = (ImageView) findViewById(R.id.top_image);
        top_title = (TextView) findViewById(R.id.top_title);

        review_pullfreshScrollview = (PullToRefreshListView) findViewById(R.id.review_pullfreshScrollview);
        // Dragging up is disabled; the next page is loaded by scrolling to the list end instead.
        review_pullfreshScrollview.setPullLoadEnabled(false);
        review_pullfreshScrollview.setScrollLoadEnabled(true);
        review_pullfreshScrollview.getRefreshableView().setVerticalScrollBarEnabled(false);
        review_pullfreshScrollview.getRefreshableView().setHorizontalScrollBarEnabled(false);
        review_pullfreshScrollview.getRefreshableView().setDivider(null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Sets 20dp side margins, converted to pixels for the current screen density.
        params.setMargins(CommonUtil.dip2px(this, 20), 0, CommonUtil.dip2px(this, 20), 0);
        review_pullfreshScrollview.setLayoutParams(params);
        top_image.setOnClickListener(this);

    }

    private void getCategoryData(final boolean isRefresh) {
        // Requests guide-category reviews for rid at the current page; the response goes to
        // processData with the refresh flag of the gesture that started it.
        LZQHttpUtils.loadData(this, HttpMethod.GET, "https://api.travelapp.example//platform/reviews/" + rid + "?cate=guide&page=" + page, null, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                processData(responseInfo.result, isRefresh);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(Leader_detail_tourists_evaluation_Activity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
                review_pullfreshScrollview.setLastUpdatedLabel(CommonUtil.getStringDate());
                review_pullfreshScrollview.onPullDownRefreshComplete();
                review_pullfreshScrollview.onPullUpRefreshComplete();
            }
        });
    }

    protected void processData(String result, boolean isRefresh) {
        // Parses the JSON; a status of 1 means the data can be used.
        ReviewsItem reviewsItem = GsonUtils.jsonTobean(result, ReviewsItem.class);
        if (reviewsItem.status == 1) {
            // The title shows the server's total count, not the number loaded so far.
            top_title.setText("游客评价(" + reviewsItem.total + ")");
            if (reviewsItem.data != null) {
                if (isRefresh) {
                    review_arrayList.clear();
                    review_arrayList.addAll(reviewsItem.data);
                } else {
                    review_arrayList.addAll(reviewsItem.data);
                }
                // The adapter is created the first time any data arrives; later batches only
                // notify it of the change.
                if (adapter == null) {
                    adapter = new Leader_detail_tourists_evaluation_Adapter2(this, review_arrayList);
                    review_pullfreshScrollview.getRefreshableView().setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                review_pullfreshScrollview.setLastUpdatedLabel(CommonUtil.getStringDate());
                review_pullfreshScrollview.onPullDownRefreshComplete();
                review_pullfreshScrollview.onPullUpRefreshComplete();
                // More data remains while fewer reviews are loaded than the total; e.g. 20 of 25
                // enables further loading, and 25 of 25 disables it.
                if (review_arrayList.size() < reviewsItem.total) {
                    review_pullfreshScrollview.setHasMoreData(true);
                } else {
                    review_pullfreshScrollview.setHasMoreData(false);
                }
            }
        } else {
            review_pullfreshScrollview.onPullDownRefreshComplete();
            review_pullfreshScrollview.onPullUpRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_image:
                finish();
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the analytics label plus the simple class name, i.e. the text after the
        // last dot.
        MobclickAgent.onPageStart(
                "领队评价页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));  //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("领队评价页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
        MobclickAgent.onPause(this);
    }
}
