/*
 * Collects an order for one route: it shows the route's departure groups as selectable chips,
 * price packages with per-package counters, a seat counter and a picked passenger list. The
 * package counters drive the adult and child totals that are passed to the passenger picker; the
 * picker's result fills the passenger list. On submit, the selected group, remark, seat count and
 * a package-grouped passenger JSON are POSTed. A success response opens the payment screen, and
 * that screen's result can close this one. Shared state (str_group, returnLists, the bottom_total
 * counters) lives in activity fields written by click handlers and adapters.
 */
package com.garranix.activity.line;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.base.LZQBaseAdapter;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.domain.Line_detail_Item;
import com.garranix.domain.Line_detail_Item.ZJDates;
import com.garranix.domain.Line_detail_Item.ZJPrice;
import com.garranix.domain.Line_detail_order_create_json;
import com.garranix.domain.Line_detail_order_passenger_item;
import com.garranix.domain.PayStatus;
import com.garranix.domain.ZJPostPrice;
import com.garranix.view.FlowLayoutForTextViewAutoLineFeed;
import com.garranix.view.ListViewForScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Every statically laid-out clickable view registers this activity as its listener, so all those
 * taps are routed through the single switch in onClick.
 */
public class Line_detail_order_Activity extends Activity implements
		OnClickListener {
	private TextView line_detaile_order_title, line_detaile_order_time,
			line_detaile_order_self_price, line_detaile_order_childrens_price,
			line_detaile_order_sharing_price,
			line_detail_order_bottom_number_total_person_number,
			line_detail_order_bottom_number_total_prices,
			line_detail_order_empty_money, line_detail_order_empty_number,
			normal_number;

	private TextView line_detaile_order_apply_information_explain_tv,
			line_detaile_order_empty_explain_tv;

	private ImageView line_detail_order_add_passenger;

	/**
	 * Held in a field so row remove handlers can call notifyDataSetChanged on the adapter that is
	 * currently attached to the list.
	 */
	private Line_detail_order_Adapter adapter;

	/**
	 * Both lists arrive as serializable intent extras; initData iterates them without a null
	 * check, so the starting intent must carry custom_dates and custom_price.
	 */
	private List<Line_detail_Item.ZJDates> arr_custom_dates;
	private List<ZJPrice> arr_custom_price;

	private ListViewForScrollView line_detail_order_listview;

	private EditText line_detail_order_empty_remark;

	/**
	 * Stays null until the picker first returns result code 1; submit refuses to proceed while it
	 * is null.
	 */
	private ArrayList<Line_detail_order_passenger_item> returnLists;

	private FlowLayoutForTextViewAutoLineFeed line_detaile_order_group;

	private String route_title, departure_time, rid,route_time;
	private String self_price, childrens_price, sharing_price;
	private String route_price_seat;

	private TextView line_detail_order_children_number;
	private TextView line_detail_order_family_number;
	private TextView line_detail_order_nomal_number;
	private TextView line_detail_order_nomal_price;
	private TextView line_detail_order_children_price;
	private TextView line_detail_order_family_price;

	private TextView children_number;

	private TextView family_number;

	private ListViewForScrollView price_lv;

	private TextView passenger_textview;
	private TextView passenger_textview2;
	private MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or the platform rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_detail_order);
		application = (MyApplication) getApplication();
		// Views must be looked up before initData writes the route text and chips into them.
		initView();
		Intent intent = getIntent();
		route_title = intent.getStringExtra("route_title");
		departure_time = intent.getStringExtra("departure_time");
		rid = intent.getStringExtra("rid");
		route_time = intent.getStringExtra("route_time");
		self_price = intent.getStringExtra("self_price");
		childrens_price = intent.getStringExtra("childrens_price");
		sharing_price = intent.getStringExtra("sharing_price");
		route_price_seat = intent.getStringExtra("route_price_seat");
		arr_custom_dates = (List<ZJDates>) intent
				.getSerializableExtra("custom_dates");
		arr_custom_price = (List<ZJPrice>) intent
				.getSerializableExtra("custom_price");

		initData();
	}

	/**
	 * Holds the tagged group_id of the selected date chip; the empty string means nothing chosen,
	 * and submit checks for exactly that.
	 */
	private String str_group = "";
	private int str_normal_price = 3000;
	private int str_children_price = 2000;
	private int str_family_price = 7000;
	private int intro_str_normal_number = 1;
	private int intro_str_children_number = 1;
	private int intro_str_family_normal_number = 2;
	private int intro_str_family_children_number = 1;
	private int int_normal_numer = 0;
	private int int_children_numer = 0;
	private int int_family_numer = 0;

	private void initData() {

		line_detaile_order_title.setText(route_title);
		line_detaile_order_time.setText(route_time);
		line_detaile_order_self_price.setText("￥" + self_price);
		line_detaile_order_childrens_price.setText("￥" + childrens_price);
		line_detaile_order_sharing_price.setText("￥" + sharing_price);

		line_detail_order_empty_money.setText(route_price_seat);

		// Collects every chip so one chip's click handler can restyle all of its siblings.
		final List<TextView> group_textviews = new ArrayList<TextView>();
		for (Line_detail_Item.ZJDates dates : arr_custom_dates) {
			View label_layout = LayoutInflater.from(this).inflate(
					R.layout.label4, null);
			TextView textView = (TextView) label_layout
					.findViewById(R.id.label);
			// Any date whose group_status is not 1 is struck through and disabled, so it cannot be
			// clicked and cannot become str_group.
			if (dates.group_status != 1) {
				textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				textView.setEnabled(false);
			}
			// The tag is read back with a String cast in the click handler, so group_id has to be
			// a String or the cast fails.
			textView.setTag(dates.group_id);
			textView.setBackgroundResource(R.drawable.textview_label4);
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// With a single chip, any click selects that chip; with several, the loop
					// highlights the tapped one and resets the rest to the orange unselected
					// style, keeping the selection exclusive.
					if (group_textviews.size() == 1) {
						TextView tv = group_textviews.get(0);
						tv.setTextColor(Color.WHITE);
						tv.setBackgroundResource(R.drawable.textview_label3);
						str_group = (String) tv.getTag();
					} else {
						for (int i = 0; i < group_textviews.size(); i++) {
							TextView tv = group_textviews.get(i);
							if (tv.equals(v)) {
								tv.setTextColor(Color.WHITE);
								tv.setBackgroundResource(R.drawable.textview_label3);
								str_group = (String) tv.getTag();
							} else {
								tv.setTextColor(Color.parseColor("#ff5f09"));
								tv.setBackgroundResource(R.drawable.textview_label4);
							}
						}
					}
				}
			});
			textView.setText(dates.group_go_time);
			group_textviews.add(textView);
			// The inflated wrapper layout is what is added to the flow layout, not the bare
			// TextView found inside it.
			line_detaile_order_group.addView(label_layout);
		}

		// Package rows render from the same ZJPrice objects that submit later reads, so the number
		// each row writes is what drives passenger allocation.
		Price_Adapter price_adapter = new Price_Adapter(this, arr_custom_price);
		price_lv.setAdapter(price_adapter);

	}

	private void initView() {
		line_detaile_order_title = (TextView) findViewById(R.id.line_detaile_order_title);
		line_detaile_order_time = (TextView) findViewById(R.id.line_detaile_order_time);
		line_detaile_order_self_price = (TextView) findViewById(R.id.line_detaile_order_self_price);
		line_detaile_order_childrens_price = (TextView) findViewById(R.id.line_detaile_order_childrens_price);
		line_detaile_order_sharing_price = (TextView) findViewById(R.id.line_detaile_order_sharing_price);

		TextView line_detail_order_bottom_contract_note = (TextView) findViewById(R.id.line_detail_order_bottom_contract_note);
		// Sets the paint flags to underline only, which also replaces any flags already on that
		// paint.
		line_detail_order_bottom_contract_note.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG); // 下划线
		line_detail_order_add_passenger = (ImageView) findViewById(R.id.line_detail_order_add_passenger);
		line_detail_order_listview = (ListViewForScrollView) findViewById(R.id.line_detail_order_listview);
		TextView line_detail_order_empty_cut = (TextView) findViewById(R.id.line_detail_order_empty_cut);
		line_detail_order_empty_number = (TextView) findViewById(R.id.line_detail_order_empty_number);
		TextView line_detail_order_empty_add = (TextView) findViewById(R.id.line_detail_order_empty_add);
		line_detail_order_bottom_number_total_person_number = (TextView) findViewById(R.id.line_detail_order_bottom_number_total_person_number);
		line_detail_order_bottom_number_total_prices = (TextView) findViewById(R.id.line_detail_order_bottom_number_total_prices);
		TextView line_detail_order_bottom_submit = (TextView) findViewById(R.id.line_detail_order_bottom_submit);
		line_detail_order_empty_money = (TextView) findViewById(R.id.line_detail_order_empty_money);

		line_detail_order_empty_remark = (EditText) findViewById(R.id.line_detail_order_empty_remark);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		ImageView top_image = (ImageView) findViewById(R.id.top_image);

		ImageView line_detaile_order_apply_information_explain = (ImageView) findViewById(R.id.line_detaile_order_apply_information_explain);
		line_detaile_order_apply_information_explain_tv = (TextView) findViewById(R.id.line_detaile_order_apply_information_explain_tv);

		ImageView line_detaile_order_empty_explain = (ImageView) findViewById(R.id.line_detaile_order_empty_explain);
		line_detaile_order_empty_explain_tv = (TextView) findViewById(R.id.line_detaile_order_empty_explain_tv);

		LinearLayout line_detail_order_content_ll = (LinearLayout) findViewById(R.id.line_detail_order_content_ll);
		ScrollView line_detail_order_sv = (ScrollView) findViewById(R.id.line_detail_order_sv);

		top_title.setText("订单填写");
		line_detaile_order_apply_information_explain.setOnClickListener(this);
		line_detail_order_sv.setOnClickListener(this);
		line_detaile_order_empty_explain.setOnClickListener(this);
		line_detail_order_content_ll.setOnClickListener(this);
		top_image.setOnClickListener(this);
		line_detail_order_add_passenger.setOnClickListener(this);
		line_detail_order_empty_cut.setOnClickListener(this);
		line_detail_order_empty_add.setOnClickListener(this);
		line_detail_order_bottom_submit.setOnClickListener(this);
		line_detail_order_bottom_contract_note.setOnClickListener(this);

		line_detaile_order_group = (FlowLayoutForTextViewAutoLineFeed) findViewById(R.id.line_detaile_order_group);

		passenger_textview = (TextView) findViewById(R.id.passenger_textview);
		passenger_textview2 = (TextView) findViewById(R.id.passenger_textview2);

		price_lv = (ListViewForScrollView) findViewById(R.id.price_lv);

	}

	@Override
	public void onClick(View v) {
		// Most cases first hide both explanation texts, so at most one explanation is visible and
		// any other tap dismisses it.
		switch (v.getId()) {
		case R.id.top_image:
			// 返回事件
			line_detaile_order_apply_information_explain_tv
					.setVisibility(View.GONE);
			line_detaile_order_empty_explain_tv.setVisibility(View.GONE);
			finish();
			break;
		// Shows one explanation and hides the other, so the two never overlap.
		case R.id.line_detaile_order_apply_information_explain:

			line_detaile_order_apply_information_explain_tv
					.setVisibility(View.VISIBLE);
			line_detaile_order_empty_explain_tv.setVisibility(View.GONE);
			break;
		case R.id.line_detaile_order_empty_explain:

			line_detaile_order_apply_information_explain_tv
					.setVisibility(View.GONE);
			line_detaile_order_empty_explain_tv.setVisibility(View.VISIBLE);

			break;
		// Taps on the scroll view or content container act only as a dismiss for open
		// explanations.
		case R.id.line_detail_order_sv:
			line_detaile_order_apply_information_explain_tv
					.setVisibility(View.GONE);
			line_detaile_order_empty_explain_tv.setVisibility(View.GONE);
			break;
		case R.id.line_detail_order_add_passenger:
			line_detaile_order_apply_information_explain_tv
					.setVisibility(View.GONE);
			line_detaile_order_empty_explain_tv.setVisibility(View.GONE);
			// The picker receives the adult and child totals accumulated by the package counters;
			// request code 1, and its result code 1 is handled in onActivityResult.
			Intent intent = new Intent(this,
					Line_detail_order_commonly_used_passenger_Activity.class);
			intent.putExtra("need_normal", bottom_total_adult_number);
			intent.putExtra("need_children", bottom_total_child_number);

			startActivityForResult(intent, 1);
			break;
		case R.id.line_detail_order_content_ll:
			line_detaile_order_apply_information_explain_tv
					.setVisibility(View.GONE);
			line_detaile_order_empty_explain_tv.setVisibility(View.GONE);
			break;
		case R.id.line_detail_order_bottom_contract_note:
			Intent intent_note = new Intent(this,
					Line_detail_order_bottom_contract_note_Activity.class);
			startActivity(intent_note);
			break;
		case R.id.line_detail_order_empty_cut:
			line_detaile_order_apply_information_explain_tv
					.setVisibility(View.GONE);
			line_detaile_order_empty_explain_tv.setVisibility(View.GONE);
			// 点空位的减号回调
			int number2 = Integer.valueOf(line_detail_order_empty_number
					.getText().toString());

			// The seat count is parsed from the label text and never drops below 0; for example 1
			// becomes 0, and a further tap leaves 0.
			if (number2 != 0) {
				--number2;
				line_detail_order_empty_number.setText(number2 + "");
			}
			break;
		case R.id.line_detail_order_empty_add:
			line_detaile_order_apply_information_explain_tv
					.setVisibility(View.GONE);
			line_detaile_order_empty_explain_tv.setVisibility(View.GONE);
			// 点空位的加号回调
			int number = Integer.valueOf(line_detail_order_empty_number
					.getText().toString());

			// No upper bound is applied to the seat count.
			number++;
			line_detail_order_empty_number.setText(number + "");
			break;
		case R.id.line_detail_order_bottom_submit:
			line_detaile_order_apply_information_explain_tv
					.setVisibility(View.GONE);
			line_detaile_order_empty_explain_tv.setVisibility(View.GONE);
			// Validation order: a date group first, then at least one passenger result; each
			// failure shows a toast and leaves the switch.
			if (str_group.equals("")) {
				Toast.makeText(this, "请选择一个团期。", Toast.LENGTH_SHORT).show();
				break;
			}
			if (returnLists == null) {
				Toast.makeText(this, "请至少选择一位游客信息", Toast.LENGTH_SHORT)
						.show();
				break;
			}

			
			
			// One record per picked passenger; is_pooling is "1" only when the passenger's price
			// declaration equals the carpool literal, and "0" for every other value.
			List<Line_detail_order_create_json> lists = new ArrayList<Line_detail_order_create_json>();
			for (Line_detail_order_passenger_item passenger : returnLists) {
				String is_pooling="0";
				if ("拼车".equals(passenger.my_price_declare)) {
					is_pooling = "1";
				} else if ("自备车辆".equals(passenger.my_price_declare)) {
					is_pooling = "0";
				}
				// Passes a fixed "IDC" literal as the second argument alongside the passenger's id
				// number, adult flag, pooling flag, phone and name.
				Line_detail_order_create_json order_create = new Line_detail_order_create_json(
						 passenger.apl_id_no,"IDC",passenger.is_adult,
						is_pooling, passenger.apl_phone,
						 passenger.apl_name);
				lists.add(order_create);
			}
		 

			Gson gson = new Gson();
			// The progress dialog opens before the request; both callbacks dismiss it.
			DialogUtils.progressDialog(this);
			RequestParams params = new RequestParams();

			// 按价格套餐分组的游客列表，作为 apply_list 提交
			ArrayList price_array=new ArrayList<>();
			
			// Each package gets adult_total*number slots, filled from is_kid "1" records, then
			// child_total*number slots filled from is_kid "0" records. Example: adult_total 2,
			// child_total 1, number 2 gives 4 slots of the first kind and 2 of the second. Each
			// slot takes the first remaining record whose hasAdd is true, then clears hasAdd, so a
			// record lands in at most one slot across all packages. Earlier packages claim records
			// first, and a slot with no eligible record stays empty.
			for (ZJPrice price : arr_custom_price) {
				ArrayList array=new ArrayList<>();
				for (int i = 0; i < price.adult_total*price.number; i++) {

					for(Line_detail_order_create_json apls:lists){
						if(apls.is_kid.equals("1")&&apls.hasAdd){
							apls.setHasAdd(false);
							ZJPostPrice p_price=new ZJPostPrice();
							p_price.setPrice_id(price.price_id);
							p_price.setGuest_name(apls.name);
							p_price.setGuest_tel(apls.mobile);
							p_price.setId_no(apls.card_no);
							p_price.setGuest_type(apls.is_kid);
							array.add(p_price);
							break;// 每个名额只放一位游客
						}
					}
					
				}
				
				for (int i = 0; i < price.child_total*price.number; i++) {

					for(Line_detail_order_create_json apls:lists){
						if(apls.is_kid.equals("0")&&apls.hasAdd){
							apls.setHasAdd(false);
							ZJPostPrice p_price=new ZJPostPrice();
							p_price.setPrice_id(price.price_id);
							p_price.setGuest_name(apls.name);
							p_price.setGuest_tel(apls.mobile);
							p_price.setId_no(apls.card_no);
							p_price.setGuest_type(apls.is_kid);
							array.add(p_price);
							break;// 每个名额只放一位游客
						}
					}
					
				}
				// One inner list per package, even when empty, appended in arr_custom_price order,
				// so apply_list is an array of arrays that matches the package list index by
				// index.
				price_array.add(array);
			}
			
			
			String json=gson.toJson(price_array);
			
			// Credentials come from the application's login object, so getLogin() must already
			// hold an access token when submit is tapped.
			params.addBodyParameter("token_id", application.getLogin().access_token.token_id);
			params.addBodyParameter("token", application.getLogin().access_token.token);
			params.addBodyParameter("order_note", line_detail_order_empty_remark
					 .getText().toString());
			// order_seats is sent as the counter label's text, starting from whatever value the
			// layout first gave it.
			params.addBodyParameter("order_seats",
					line_detail_order_empty_number.getText().toString());
			params.addBodyParameter("apply_list",json );
			params.addBodyParameter("route_id", rid);
			params.addBodyParameter("group_id", str_group);
			
			LZQHttpUtils.loadData(this, HttpRequest.HttpMethod.POST,
					"https://api.roadtrip.example//orders", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(Line_detail_order_Activity.this,
									"网络不给力呀！", Toast.LENGTH_SHORT).show();
							DialogUtils.progressDialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							// Status 1 opens payment with the passengers, seats, remark, displayed
							// total and the returned order number and id; -2 and every other
							// status only show a failure toast.
							PayStatus item = GsonUtils.jsonTobean(
									responseInfo.result, PayStatus.class);
							if (item.status == 1) {
								Intent intents = new Intent(
										Line_detail_order_Activity.this,
										Line_detail_order_pay_Activity.class);
								intents.putParcelableArrayListExtra(
										"returnLists", returnLists);
								intents.putExtra(
										"empty_number",
										line_detail_order_empty_number
												.getText().toString());
								intents.putExtra(
										"empty_money",
										line_detail_order_empty_money.getText()
												.toString());
								intents.putExtra(
										"remark",
										line_detail_order_empty_remark
												.getText().toString());
								intents.putExtra(
										"sum_price",
										line_detail_order_bottom_number_total_prices
												.getText().toString());
								intents.putExtra("route_title", route_title);
								intents.putExtra("data", item.data.order_no);
								intents.putExtra("order_id", item.data.order_id);
								// Request code 2; if payment returns result code 2,
								// onActivityResult finishes this activity as well.
								startActivityForResult(intents, 2);
							} else if (item.status == -2) {
								Toast.makeText(Line_detail_order_Activity.this,
										"生成订单失败，该团期不能报名！", Toast.LENGTH_SHORT)
										.show();

							} else {
								Toast.makeText(Line_detail_order_Activity.this,
										"生成订单失败，请稍后再试！", Toast.LENGTH_SHORT)
										.show();
							}
							// Runs after every status branch, so the dialog closes even when the
							// order was rejected.
							DialogUtils.progressDialog.dismiss();
						}
					});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Dispatch uses the result code, not the request code: 1 carries a passenger list, 2 means
		// close.
		switch (resultCode) {
		case 1:
			ArrayList<Line_detail_order_passenger_item> lists = data
					.getExtras().getParcelableArrayList("lists");
			// Only passengers with check == 1 are kept, and returnLists is rebuilt from scratch,
			// so each pick replaces the previous selection instead of adding to it.
			if (lists != null) {
				returnLists = new ArrayList<Line_detail_order_passenger_item>();
				for (Line_detail_order_passenger_item passenger : lists) {
					if (passenger.check == 1) {
						returnLists.add(passenger);
					}
				}
				if (returnLists != null) {

					line_detail_order_listview.setVisibility(View.VISIBLE);
					// A fresh adapter is created per result, and it becomes the one that row
					// remove handlers refresh.
					adapter = new Line_detail_order_Adapter(this, returnLists);
					line_detail_order_listview.setAdapter(adapter);
				}
			}
			break;
		case 2:
			finish();

			break;
		default:
			break;
		}
	}

	/**
	 * Renders one picked passenger per row and writes each passenger's my_price as it renders.
	 */
	class Line_detail_order_Adapter extends
			LZQBaseAdapter<Line_detail_order_passenger_item, ListView> {

		public Line_detail_order_Adapter(Context ct,
				List<Line_detail_order_passenger_item> arrayList) {
			super(ct, arrayList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only the inflated layout is reused; every child view is looked up again on each
			// call.
			if (convertView == null) {
				convertView = View.inflate(ct,
						R.layout.line_detail_order_listview_item, null);
			}
			final ImageView line_detail_order_listview_remove = (ImageView) convertView
					.findViewById(R.id.line_detail_order_listview_remove);
			TextView line_detail_order_listview_name = (TextView) convertView
					.findViewById(R.id.line_detail_order_listview_name);
			TextView line_detail_order_listview_tel_number = (TextView) convertView
					.findViewById(R.id.line_detail_order_listview_tel_number);
			TextView line_detail_order_listview_id_number = (TextView) convertView
					.findViewById(R.id.line_detail_order_listview_id_number);
			TextView line_detail_order_listview_price = (TextView) convertView
					.findViewById(R.id.line_detail_order_listview_price);
			ImageView line_detail_order_listview_together = (ImageView) convertView
					.findViewById(R.id.line_detail_order_listview_together);
			Line_detail_order_passenger_item passenger = lists.get(position);
			String sex = "";
			// Gender "0" and "1" map to the two labels; any other value leaves the label blank,
			// and is_adult is handled the same way for the age group.
			if ("0".equals(passenger.apl_gender)) {
				sex = "女";
			} else if ("1".equals(passenger.apl_gender)) {
				sex = "男";
			}
			String age_group = "";
			if ("0".equals(passenger.is_adult)) {
				age_group = "儿童";
			} else if ("1".equals(passenger.is_adult)) {
				age_group = "成人";
			}
			line_detail_order_listview_name.setText(passenger.apl_name + "(" + sex
					+ " " + age_group + ")");
			line_detail_order_listview_tel_number.setText(passenger.apl_phone);
			line_detail_order_listview_id_number.setText(passenger.apl_id_no);
			// my_price is assigned during rendering from the child or adult price string;
			// updateDateforBottom parses this field, so it holds a value only for passengers whose
			// row has been drawn.
			if ("0".equals(passenger.is_adult)) {
				// 儿童
				line_detail_order_listview_price.setText(childrens_price);
				passenger.my_price = childrens_price;
			} else if ("1".equals(passenger.is_adult)) {
				line_detail_order_listview_price.setText(self_price);
				passenger.my_price = self_price;
			}

			line_detail_order_listview_remove
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Removes the item at this row's position from the adapter's list,
							// then refreshes through the activity's adapter field.
							lists.remove(position);

							Line_detail_order_Activity.this.adapter
									.notifyDataSetChanged();
						}
					});

			return convertView;
		}

	}

	/**
	 * Shows the passenger count and the sum of each passenger's my_price, parsed as a float.
	 * Example: "3000" and "2000.5" give 5000.5, and ".00" formats it as "5000.50", while an empty
	 * list gives ".00". A null or non-numeric my_price makes Float.parseFloat throw.
	 */
	public void updateDateforBottom() {

		line_detail_order_bottom_number_total_person_number
				.setText(returnLists.size() + "");
		Float sum_float = 0f;
		for (Line_detail_order_passenger_item passenger : returnLists) {
			sum_float = sum_float + Float.parseFloat(passenger.my_price);
		}
		DecimalFormat decimalFormat = new DecimalFormat(".00");
		line_detail_order_bottom_number_total_prices.setText(decimalFormat
				.format(sum_float));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name is the class name after its last dot, prefixed with the page label;
		// onPageStart here is paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("路线订单页面："
				+ getClass()
						.getName()
						.substring(
								getClass().getName().lastIndexOf(".") + 1,
								getClass().getName().length()));
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("路线订单页面："
				+ getClass()
						.getName()
						.substring(
								getClass().getName().lastIndexOf(".") + 1,
								getClass().getName().length()));
		MobclickAgent.onPause(this);
	}

	/**
	 * Running totals that only the package row plus and minus handlers change; they feed the
	 * passenger picker extras and the summary in add_passenger_Visible.
	 */
	int bottom_total_number = 0;
	int bottom_total_adult_number = 0;
	int bottom_total_child_number = 0;
	double bottom_total_price=0;
	/**
	 * Refreshes the passenger header and bottom summary from the running totals. At zero it hides
	 * the add-passenger button and shows "0" for both count and price. Otherwise it names only the
	 * nonzero kinds; for example 2 adults and 1 child give "3" with "(2成人,1儿童)". The price is the
	 * double's default text, e.g. 3000.0.
	 */
	private void add_passenger_Visible() {
		if (bottom_total_number == 0) {
			line_detail_order_add_passenger.setVisibility(View.GONE);
			passenger_textview.setText("0");
			passenger_textview2.setText(" 名游客信息");
			line_detail_order_bottom_number_total_person_number
					.setText(bottom_total_number + "");

			line_detail_order_bottom_number_total_prices
			.setText(bottom_total_number + "");
			
		} else {
			line_detail_order_add_passenger.setVisibility(View.VISIBLE);
			passenger_textview.setText(bottom_total_number + "");
			if (bottom_total_child_number == 0) {
				passenger_textview2.setText(" 名游客信息("
						+ bottom_total_adult_number + "成人)");
			} else {
				if (bottom_total_adult_number == 0) {
					passenger_textview2.setText(" 名游客信息("
							+ bottom_total_child_number + "儿童)");
				} else {
					passenger_textview2.setText(" 名游客信息("
							+ bottom_total_adult_number + "成人,"
							+ bottom_total_child_number + "儿童)");
				}

			}
			line_detail_order_bottom_number_total_person_number
					.setText(bottom_total_number + "");
			line_detail_order_bottom_number_total_prices
			.setText(bottom_total_price + "");
		}
	}

	/**
	 * Renders one price package per row with a counter whose taps change both the package's number
	 * and the activity's running totals.
	 */
	private class Price_Adapter extends
			LZQBaseAdapter<Line_detail_Item.ZJPrice, ListView> {

		private Context ct;

		public Price_Adapter(Context ct,
				List<Line_detail_Item.ZJPrice> lists) {
			super(ct, lists);
			this.ct = ct;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ct).inflate(
						R.layout.line_detail_order_price_lv_item, null);
			}
			TextView price_title = (TextView) convertView
					.findViewById(R.id.price_title);
			TextView total = (TextView) convertView.findViewById(R.id.total);
			TextView number_cut = (TextView) convertView
					.findViewById(R.id.number_cut);
			final TextView number = (TextView) convertView
					.findViewById(R.id.number);
			TextView number_plus = (TextView) convertView
					.findViewById(R.id.number_plus);

			final ZJPrice zjPrice = lists.get(position);

			price_title.setText(zjPrice.price_title);

			// Lists only the nonzero kinds; adult_total 2 and child_total 1 give "2成人1儿童", and
			// both zero give an empty label.
			String str_total = "";
			if (zjPrice.adult_total != 0) {
				str_total += zjPrice.adult_total + "成人";
			}

			if (zjPrice.child_total != 0) {
				str_total += zjPrice.child_total + "儿童";
			}
			total.setText(str_total);

			number_cut.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The current count is read from the label, not from zjPrice.number. A
					// decrement happens only above 0 and subtracts one package's adults, children
					// and price_value from the totals, so going from 2 to 1 on a 2-adult package
					// lowers the adult total by 2.
					int temp_number = Integer.valueOf(number.getText()
							.toString());
					if (temp_number != 0) {
						--temp_number;
						number.setText(String.valueOf(temp_number));

						zjPrice.number = temp_number;
						
						bottom_total_adult_number-=zjPrice.adult_total;
						bottom_total_child_number-=zjPrice.child_total;
						bottom_total_number = bottom_total_number
								- zjPrice.adult_total - zjPrice.child_total;
						bottom_total_price=bottom_total_price-zjPrice.price_value;
						add_passenger_Visible();
					}
				}
			});

			number_plus.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// An increment has no upper bound and adds one package's adult_total,
					// child_total and price_value to the totals before the summary is refreshed.
					int temp_number = Integer.valueOf(number.getText()
							.toString());

					temp_number++;

					number.setText(String.valueOf(temp_number));

					zjPrice.number = temp_number;
					bottom_total_adult_number+=zjPrice.adult_total;
					bottom_total_child_number+=zjPrice.child_total;
					bottom_total_number = bottom_total_number
							+ zjPrice.adult_total + zjPrice.child_total;
					bottom_total_price=bottom_total_price+zjPrice.price_value;
					add_passenger_Visible();

				}
			});

			return convertView;
		}

	}

}
