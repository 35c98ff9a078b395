/*
 * Shows the private-message threads linked to one route, chosen by the "rid" intent extra.
 * onCreate reads rid, initView sets up the title bar and a pull-to-refresh list, and initData
 * loads data and wires the listeners. getCategory sends a GET request carrying the logged-in
 * user's token, and processData parses the JSON into array_list_letter. It then either creates the
 * inner adapter over that list or tells the existing one to redraw. Tapping a row opens
 * Leader_chart_Activity for that sender and passes rid along.
 */
package com.garranix.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.garranix.activity.base.LZQBaseAdapter;
import com.garranix.activity.leader.Leader_chart_Activity;
import com.garranix.common.tools.AnimateFirstDisplayListener;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.TimeTool;
import com.garranix.domain.MyMessage_letter_Item;

import java.util.ArrayList;
import java.util.List;

public class MyLine_Look_Letter_Activity extends Activity implements View.OnClickListener {
    /**
     * processData clears and refills this list in place. It is handed to the adapter when the
     * adapter is first built, and later refreshes only call notifyDataSetChanged on that adapter.
     */
    private List<MyMessage_letter_Item.MyMessage_letter> array_list_letter = new ArrayList<MyMessage_letter_Item.MyMessage_letter>();
    private PullToRefreshListView my_line_look_letter_pullfresh_listView;
    private My_Message_Letter_Adapter adapter_letter;
    /**
     * Used as a path segment in the request URL and passed on as "come_in_type" when a thread is
     * opened.
     */
    private String rid;//查看路线的消息传入的rid

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires requestWindowFeature to be called before any content is set, so this
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_line_look_letter);
        // rid has to be read before initData runs, because getCategory builds its URL from it.
        rid = getIntent().getStringExtra("rid");
        // initView assigns the list view field that initData dereferences, so this order is
        // required.
        initView();
        initData();
    }

    private void initData() {
        getCategory();
        // position is used directly as an index into array_list_letter, which holds the rows in
        // the order the adapter shows them.
        my_line_look_letter_pullfresh_listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyLine_Look_Letter_Activity.this, Leader_chart_Activity.class);
                intent.putExtra("name", array_list_letter.get(position).nickname);
                intent.putExtra("id", array_list_letter.get(position).uid);
                intent.putExtra("sender_avator", array_list_letter.get(position).avator);
                intent.putExtra("come_in_type",rid);
                startActivityForResult(intent, 1);
            }
        });
        my_line_look_letter_pullfresh_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getCategory();
            }

            // Left empty because initView disables pull-up and scroll loading; only pull-down
            // reloads, and it fetches the whole list again.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    private void initView() {
        ImageView top_image = (ImageView) findViewById(R.id.top_image);
        top_image.setOnClickListener(this);
        TextView titleMenu_text = (TextView) findViewById(R.id.top_title);
        titleMenu_text.setText("私信");
        my_line_look_letter_pullfresh_listView = (PullToRefreshListView) findViewById(R.id.my_line_look_letter_pullfresh_listView);
        // The whole thread list arrives in one response, so there is no paging to trigger.
        my_line_look_letter_pullfresh_listView.setPullLoadEnabled(false);
        my_line_look_letter_pullfresh_listView.setScrollLoadEnabled(false);
    }

    public void getCategory() {
        // Builds the URL as the base path, then rid, then token_id and token from the stored login
        // as query parameters. A user must be logged in, because getLogin().access_token is
        // dereferenced with no check.
        LZQHttpUtils.loadData(MyLine_Look_Letter_Activity.this, HttpRequest.HttpMethod.GET, "https://api.roadtrip.example//uchats/from_route/" + rid + "?token_id=" + MyApplication.getInstance().getLogin().access_token.token_id + "&token=" + MyApplication.getInstance().getLogin().access_token.token, null, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d("response--" + responseInfo.result);
                Log.i("sss", responseInfo.result);
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Even on failure the refresh indicator is closed and the "last updated" label is
                // set to the current time, so a pull-down does not stay spinning.
                Toast.makeText(MyLine_Look_Letter_Activity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
                my_line_look_letter_pullfresh_listView.setLastUpdatedLabel(CommonUtil.getStringDate());
                my_line_look_letter_pullfresh_listView.onPullDownRefreshComplete();
            }
        });
    }

    private void processData(String result) {
        MyMessage_letter_Item item = GsonUtils.jsonTobean(result, MyMessage_letter_Item.class);
        // Only status 1 updates anything. Any other status, or status 1 with null data, returns
        // without calling onPullDownRefreshComplete.
        if (item.status == 1) {
            if (item.data == null) return;
            array_list_letter.clear();
            array_list_letter.addAll(item.data);
            // The adapter is created lazily on the first successful load; after that only a redraw
            // is requested.
            if (adapter_letter == null) {
                adapter_letter = new My_Message_Letter_Adapter(MyLine_Look_Letter_Activity.this, array_list_letter);
                my_line_look_letter_pullfresh_listView.getRefreshableView().setAdapter(adapter_letter);
            } else {
                adapter_letter.notifyDataSetChanged();
            }

            my_line_look_letter_pullfresh_listView.onPullDownRefreshComplete();
            //更新最后更新时间
            my_line_look_letter_pullfresh_listView.setLastUpdatedLabel(CommonUtil.getStringDate());
        }
    }


    @Override
    public void onClick(View v) {
        // The only click source registered is the top back image, which closes the activity.
        switch (v.getId()) {
            case R.id.top_image:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Strips the package from the class name for the page label. For example,
        // "com.garranix.activity.my.MyLine_Look_Letter_Activity" becomes
        // "MyLine_Look_Letter_Activity" because the substring starts just after the last dot.
        // onPause builds the same string, so each page start has a matching end.
        MobclickAgent.onPageStart("我的路线查看私信页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
        MobclickAgent.onResume(MyLine_Look_Letter_Activity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的路线查看私信页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
        MobclickAgent.onPause(MyLine_Look_Letter_Activity.this);
    }

    // 私信列表适配器
    public class My_Message_Letter_Adapter extends LZQBaseAdapter<MyMessage_letter_Item.MyMessage_letter, ListView> {

        /**
         * Passes the context and row list to LZQBaseAdapter; getView later reads them back through
         * the inherited ct and lists fields.
         */
        public My_Message_Letter_Adapter(Context ct, List<MyMessage_letter_Item.MyMessage_letter> arrayList) {
            super(ct, arrayList);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when the list view has none to recycle. The child views are
            // looked up again on every call.
            if (convertView == null) {
                convertView = View.inflate(ct, R.layout.my_message_letter_listview_item, null);
            }
            ImageView my_message_letter_lv_item_head = (ImageView) convertView.findViewById(R.id.my_message_letter_lv_item_head);
            TextView my_message_letter_lv_item_name = (TextView) convertView.findViewById(R.id.my_message_letter_lv_item_name);
            TextView my_message_letter_lv_item_time = (TextView) convertView.findViewById(R.id.my_message_letter_lv_item_time);
            TextView my_message_letter_lv_item_content = (TextView) convertView.findViewById(R.id.my_message_letter_lv_item_content);
            MyMessage_letter_Item.MyMessage_letter list = lists.get(position);

            // A non-empty avatar containing "http:" is loaded unchanged. Any other value,
            // including null or empty, gets "&w=160&h=160" appended before being handed to the
            // image loader.
            if (list.avator != null && !"".equals(list.avator)) {
                if (list.avator.contains("http:")) {
                    MyApplication.getInstance().imageLoader.displayImage(list.avator, my_message_letter_lv_item_head, MyApplication.getInstance().options2, new AnimateFirstDisplayListener());
                } else {
                    MyApplication.getInstance().imageLoader.displayImage(list.avator + "&w=160&h=160", my_message_letter_lv_item_head, MyApplication.getInstance().options2, new AnimateFirstDisplayListener());
                }
            }else {
                MyApplication.getInstance().imageLoader.displayImage(list.avator + "&w=160&h=160", my_message_letter_lv_item_head, MyApplication.getInstance().options2, new AnimateFirstDisplayListener());
            }

            my_message_letter_lv_item_name.setText(list.nickname);
            // sendtime is a numeric string; Long.parseLong throws NumberFormatException if it is
            // not, and TimeTool.transferFormat3 formats the parsed value for display.
            my_message_letter_lv_item_time.setText(TimeTool.transferFormat3(Long.parseLong(list.sendtime)));

            my_message_letter_lv_item_content.setText(list.message);

            return convertView;
        }
    }
}
