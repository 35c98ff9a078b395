/*
 * Shows a trip leader's profile screen from a JSON string passed in the launching intent's
 * "result" extra. That string is parsed once into leader_detail_Item, which every other part reads
 * and some parts replace or change. The inner adapter lays out one ListView as fixed rows (cover,
 * intro and section titles) plus one row per listed review and per related route; its title and
 * route rows fetch more data over HTTP before opening other screens. The follow and unfollow
 * buttons post to the server and flip is_followed, and a broadcast receiver re-fetches the profile
 * to resync those buttons. Leaving by the back key or the top back image returns uid and
 * is_followed to the caller with result code 1.
 */
package com.garranix.activity.leader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.base.ImageViewActivity;
import com.garranix.activity.line.Line_detail_Activity;
import com.garranix.activity.login.LoginActivity;
import com.garranix.common.tools.AnimateFirstDisplayListener;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.domain.FollowItem;
import com.garranix.domain.Leader_detail_Item;
import com.garranix.domain.Leader_route_Item;
import com.garranix.domain.Line_detail_Item;
import com.garranix.domain.ReviewsItem;
import com.garranix.common.tools.Common;

/**
 * Serves as the click listener for the back image, follow, unfollow and contact views wired in
 * initView. leader_detail_Item must be parsed before the adapter is built, because the adapter
 * reads it in its field initializers.
 */
public class Leader_detail_Activity extends Activity implements OnClickListener {

	private TextView top_title;// 标题
	private TextView top_focus;// 关注
	private TextView top_cancel_focus;// 取消关注
	private ListView leader_detail_listview;// 列表
	private TextView leader_detail_contact_leader;// 联系领队
	/**
	 * Kept as a field so the same instance registered in onCreate can be unregistered in
	 * onDestroy.
	 */
	private LeaderDetailReceiver receiveBroadCast;

	/**
	 * Raw profile JSON from the intent; only initData reads it.
	 */
	private String result;// 数据
	/**
	 * Parsed profile, replaced whole by LeaderDetailReceiver and changed in is_followed by the
	 * follow callbacks, so the back result always carries the latest follow state seen here.
	 */
	private Leader_detail_Item leader_detail_Item;
    /**
     * Used only for review avatars; the cover and route images use the application's listener
     * instead.
     */
    ImageLoadingListener animateFirstListener=new AnimateFirstDisplayListener(); //动画监听
	/**
	 * These holders live on the activity and are reassigned on every getView call. Each row's own
	 * holder is kept in its view tag, so these fields only point at the most recently bound row of
	 * their kind.
	 */
	Leader_Detail_Adapter.ViewHolder_Cover viewHolder_Cover;
	Leader_Detail_Adapter.ViewHolder_Title viewHolder_Title;
	Leader_Detail_Adapter.ViewHolder_Intro viewHolder_Intro;
	Leader_Detail_Adapter.ViewHolder_Evalution viewHolder_Evalution;
	Leader_Detail_Adapter.ViewHolder_Line viewHolder_Line;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {					
		//隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request above must precede setContentView, since window features cannot be
		// requested after content is added.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leader_detail);
		receiveBroadCast = new LeaderDetailReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garranix.LeaderDetailReceiver");
		// Only senders holding Common.BROADCAST_PERMISSION can deliver this action. onReceive runs
		// on the main thread, so it cannot run until onCreate has finished.
		registerReceiver(receiveBroadCast, filter, Common.BROADCAST_PERMISSION, null);

		// Must be a Leader_detail_Item JSON string: initData dereferences its data field without a
		// null check.
		result = getIntent().getStringExtra("result");		
		initView();
		// initView must run first so that top_title and the follow buttons exist when initData
		// sets them.
		initData();
	}

	/**
	 * 
	 * 功能 初始化view
	 */
	private void initView() {
		ImageView top_image = (ImageView) findViewById(R.id.top_image);
		top_image.setOnClickListener(this);
		top_title = (TextView) findViewById(R.id.top_title);
		top_focus = (TextView) findViewById(R.id.top_focus);
		top_focus.setOnClickListener(this);
		top_cancel_focus = (TextView) findViewById(R.id.top_cancel_focus);
		top_cancel_focus.setOnClickListener(this);
		leader_detail_listview = (ListView) findViewById(R.id.leader_detail_listview);
		leader_detail_contact_leader = (TextView) findViewById(R.id.leader_detail_contact_leader);
		leader_detail_contact_leader.setOnClickListener(this);

	}

	/**
	 * 
	 * 功能 获取当前页面需要的数据
	 */
	private void initData() {
		top_title.setText("领队详情");
		// is_followed "0" shows the follow button and "1" shows the unfollow button; any other
		// value touches neither.
		leader_detail_Item = GsonUtils.jsonTobean(result,
				Leader_detail_Item.class);
		if ("0".equals(leader_detail_Item.data.is_followed)) {
			top_focus.setVisibility(View.VISIBLE);
		} else if ("1".equals(leader_detail_Item.data.is_followed)) {
			top_cancel_focus.setVisibility(View.VISIBLE);
		}
		// Created only after parsing, because its count fields read leader_detail_Item when the
		// adapter is constructed.
		Leader_Detail_Adapter adapter=new Leader_Detail_Adapter();
		leader_detail_listview.setAdapter(adapter);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This local shadows the field of the same name.
		boolean result ;
		// The back key returns the leader's uid and current is_followed with result code 1, the
		// same payload the top back image sends. Returning true consumes the key, so the default
		// back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			String uid = leader_detail_Item.data.uid;
			String is_followed = leader_detail_Item.data.is_followed;
			intent.putExtra("uid", uid);
			intent.putExtra("is_followed", is_followed);
			setResult(1, intent);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	public void onClick(View v) {
		// The back image, follow, unfollow and contact views dispatch here through the listeners
		// set in initView.
		switch (v.getId()) {
		// 点击标题的返回按钮
		case R.id.top_image:
			// Same result payload as the back branch of onKeyDown; keep the two in step.
			Intent intent = new Intent();
			String uid = leader_detail_Item.data.uid;
			String is_followed = leader_detail_Item.data.is_followed;
			intent.putExtra("uid", uid);
			intent.putExtra("is_followed", is_followed);
			setResult(1, intent);
			finish();
			break;
		case R.id.top_focus:
			// 点击关注
			// 判断是否处于登录状态
			if (MyApplication.getInstance().getLogin() == null) {
				Intent intent1 = new Intent(Leader_detail_Activity.this,
						LoginActivity.class);
				startActivity(intent1);
			} else {
				// The body carries the login token pair plus related_type "user" and related_id
				// set to the leader's uid.
				RequestParams params = new RequestParams();
				params.addBodyParameter("token_id", MyApplication.getInstance()
						.getLogin().access_token.token_id);
				params.addBodyParameter("token", MyApplication.getInstance()
						.getLogin().access_token.token);
				params.addBodyParameter("related_type", "user");
				params.addBodyParameter("related_id",
						leader_detail_Item.data.uid);

				// Shows the shared progress dialog; both callbacks below dismiss it through
				// DialogUtils.progressDialog.
				DialogUtils.progressDialog(Leader_detail_Activity.this);
				LZQHttpUtils
						.loadData(Leader_detail_Activity.this,
								HttpMethod.POST,
								"https://api.roadtrip.example"
										+ "//platform/follows",
								params, new RequestCallBack<String>() {

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {

										FollowItem followItem = GsonUtils
												.jsonTobean(
														responseInfo.result,
														FollowItem.class);
										// Only status 1 counts as success. is_followed becomes "1"
										// so the back result reports it, and the two buttons swap.
										if (followItem.status == 1) {
											leader_detail_Item.data.is_followed = "1";
											top_focus
													.setVisibility(View.GONE);
											top_cancel_focus
													.setVisibility(View.VISIBLE);
										} else {
											Toast.makeText(
													Leader_detail_Activity.this,
													"关注失败，请稍后重试!",
													Toast.LENGTH_LONG).show();
										}
										DialogUtils.progressDialog
												.dismiss();
									}

									@Override
									public void onFailure(
											HttpException error, String msg) {
										Toast.makeText(
												Leader_detail_Activity.this,
												"网络不给力呀！",
												Toast.LENGTH_SHORT).show();
										DialogUtils.progressDialog
										.dismiss();
									}
								});

			}
			break;
		case R.id.top_cancel_focus:

			// 点击取消关注
			// 判断是否处于登录状态
			if (MyApplication.getInstance().getLogin() == null) {
				startActivity(new Intent(Leader_detail_Activity.this, LoginActivity.class));
				break;
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter("token_id", MyApplication.getInstance()
					.getLogin().access_token.token_id);
			params.addBodyParameter("token", MyApplication.getInstance()
					.getLogin().access_token.token);
			// Unfollow names its fields cate and follow_id rather than the related_type and
			// related_id used when following.
			params.addBodyParameter("cate", "user");// 关注的类型
			params.addBodyParameter("follow_id",
					leader_detail_Item.data.uid);// 关注的id

			DialogUtils.progressDialog(Leader_detail_Activity.this);
			LZQHttpUtils.loadData(Leader_detail_Activity.this,
					HttpMethod.POST,
					"https://api.roadtrip.example"
							+ "//platform/follows_delete",
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {

							FollowItem followItem = GsonUtils
									.jsonTobean(responseInfo.result,
											FollowItem.class);
							// Status 1 resets is_followed to "0" and shows the follow button
							// again; any other status only shows the network toast.
							if (followItem.status == 1) {
								leader_detail_Item.data.is_followed = "0";
								top_focus.setVisibility(View.VISIBLE);
								top_cancel_focus.setVisibility(View.GONE);
							} else {
								Toast.makeText(Leader_detail_Activity.this,
										"网络不给力呀！", Toast.LENGTH_LONG).show();
							}
							DialogUtils.progressDialog
							.dismiss();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(Leader_detail_Activity.this,
									"网络不给力呀！", Toast.LENGTH_SHORT).show();
							DialogUtils.progressDialog
							.dismiss();
						}
					});
			break;
		// Opens the image viewer with the avatar. Values containing "http:" are passed unchanged;
		// others are turned into a string by concatenation.
		case R.id.leader_detail_leader_iv_head:
			Intent intent_image=new Intent(Leader_detail_Activity.this, ImageViewActivity.class);
			if(leader_detail_Item.data.avator!=null&&leader_detail_Item.data.avator.contains("http:")){
				intent_image.putExtra("image_url",leader_detail_Item.data.avator);
			}else{
				intent_image.putExtra("image_url", ""+leader_detail_Item.data.avator);
			}
			startActivity(intent_image);
			break;
		case R.id.leader_detail_contact_leader:
			// 点击联系领队按钮

			// 判断是否处于登录状态
			if (MyApplication.getInstance().getLogin() == null) {
				Intent intent1 = new Intent(Leader_detail_Activity.this,
						LoginActivity.class);
				startActivity(intent1);
			} else {
				// Opens the chat screen with the leader's nickname, uid and avatar, plus
				// come_in_type "0"; a login is required first.
				Intent intent_talk = new Intent(Leader_detail_Activity.this,
						Leader_chart_Activity.class);
				intent_talk.putExtra("name", leader_detail_Item.data.nickname);
				intent_talk.putExtra("id", leader_detail_Item.data.uid);
				intent_talk.putExtra("sender_avator",leader_detail_Item.data.avator);
				intent_talk.putExtra("come_in_type", "0");
				startActivity(intent_talk);
			}
			break;
		}

	}
    /**
     * Rows are placed by arithmetic on E = sum_evalution and L = sum_line: 0 cover, 1 intro title,
     * 2 intro, 3 divider, 4 review title, 5 to 4+E reviews, 4+E+1 divider, 4+E+2 route title, then
     * the L route rows. With E = 2 and L = 3 that gives 12 rows: titles at 1, 4 and 8, dividers at
     * 3 and 7, reviews at 5 and 6, routes at 9 to 11.
     */
    class Leader_Detail_Adapter extends BaseAdapter{
    	/**
    	 * Type values must stay within 0 to getViewTypeCount()-1, which ListView needs in order to
    	 * recycle rows by type.
    	 */
    	final private static int VIEW_COVER=0;
    	final private static int VIEW_TITLE=1;
    	final private static int VIEW_INTRO=2;
    	final private static int VIEW_EVALUTION=3;
    	final private static int VIEW_LINE=4;
    	final private static int VIEW_DIVISION=5;
    	
    	/**
    	 * Both counts are the sizes of the delivered lists, captured once when the adapter is
    	 * built. They differ from reviews_total and rel_routes_total, which appear only as text in
    	 * the cover and titles.
    	 */
    	private  int sum_evalution=leader_detail_Item.reviews.size();
    	private  int sum_line=leader_detail_Item.rel_routes.size();
		@Override
		public int getItemViewType(int position) {
			// The tests run in this order, and every position below getCount matches exactly one
			// of them. With E = 0 the review range is empty, the divider falls at 5 and the route
			// title at 6, so the initial 0 is kept only for position 0.
			int viewType=0;
			if(position==0){
				viewType=VIEW_COVER;
			}else if(position==1||position==4||position==(4+sum_evalution+2)){
				viewType=VIEW_TITLE;
			}else if(position==3||position==(4+sum_evalution+1)){
				viewType=VIEW_DIVISION;
			}else if(position==2){
				viewType=VIEW_INTRO;
			}else if(position>=5&&position<(sum_evalution+5)){
				viewType=VIEW_EVALUTION;
			}else if(position>=(4+sum_evalution+2+1)&&position<(4+sum_evalution+2+1+sum_line)){
				viewType=VIEW_LINE;
			}
			return viewType;
		}
		@Override
		public int getViewTypeCount() {
			// Six types, one for each constant including the divider.
			return 6;
		}
		@Override
		public int getCount() {		
			// Five fixed rows before the reviews, plus a divider and the route title after them. E
			// = 2 and L = 3 give 5+2+2+3 = 12.
			return 5+sum_evalution+2+sum_line;
		}

		@Override
		public Object getItem(int position) {
			// Rows read leader_detail_Item directly, so no item object is exposed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		 
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {			
			int itemViewType=getItemViewType(position);
			// A row is inflated and given a holder tag only when no recycled view is offered.
			// Because types are reported per position, a recycled convertView already has the
			// matching layout and tag.
			if(convertView==null){
				switch (itemViewType) {
				case VIEW_COVER:
					convertView=View.inflate(Leader_detail_Activity.this, R.layout.leader_detail_cover, null);
					viewHolder_Cover=new ViewHolder_Cover();
					viewHolder_Cover.leader_detail_leader_iv_head = (ImageView) convertView
							.findViewById(R.id.leader_detail_leader_iv_head);
					viewHolder_Cover.leader_detail_leader_tv_name = (TextView) convertView
							.findViewById(R.id.leader_detail_leader_tv_name);
					viewHolder_Cover.leader_detail_leader_iv_sex = (TextView) convertView
							.findViewById(R.id.leader_detail_leader_iv_sex);
					viewHolder_Cover.leader_detail_leader_tv_type = (TextView) convertView
							.findViewById(R.id.leader_detail_leader_tv_type);
					viewHolder_Cover.leader_detail_leader_tv_fans = (TextView) convertView
							.findViewById(R.id.leader_detail_leader_tv_fans);
					viewHolder_Cover.leader_detail_leader_tv_line = (TextView) convertView
							.findViewById(R.id.leader_detail_leader_tv_line);			
					viewHolder_Cover.leader_detail_leader_tv_evaluate = (TextView) convertView
							.findViewById(R.id.leader_detail_leader_tv_evaluate);
					viewHolder_Cover.leader_detail_leader_tv_city = (TextView) convertView
							.findViewById(R.id.leader_detail_leader_tv_city);
					convertView.setTag(viewHolder_Cover);
					break;
				case VIEW_TITLE:	
					convertView=View.inflate(Leader_detail_Activity.this, R.layout.line_detail_tv_title, null);
					viewHolder_Title = new ViewHolder_Title();			
					viewHolder_Title.line_detaile_lv_title_ll = (LinearLayout) convertView
							.findViewById(R.id.line_detaile_lv_title_ll);
					viewHolder_Title.line_detaile_lv_title_iv = (ImageView) convertView
							.findViewById(R.id.line_detaile_lv_title_iv);
					viewHolder_Title.line_detaile_lv_title_go = (ImageView) convertView
							.findViewById(R.id.line_detaile_lv_title_go);
					viewHolder_Title.line_detaile_lv_title_tv = (TextView) convertView
							.findViewById(R.id.line_detaile_lv_title_tv);
					viewHolder_Title.line_detail_lv_titile_division = convertView
							.findViewById(R.id.line_detail_lv_titile_division);
					convertView.setTag(viewHolder_Title);
					break;
				case VIEW_DIVISION:
					// Divider rows have no holder and nothing to bind.
					convertView=View.inflate(Leader_detail_Activity.this, R.layout.line_detail_lv_division, null);
					break;
				case VIEW_INTRO:
					convertView=View.inflate(Leader_detail_Activity.this, R.layout.leader_detail_intro, null);
					viewHolder_Intro=new ViewHolder_Intro();
					viewHolder_Intro.leader_detail_intro_tv=(TextView) convertView.findViewById(R.id.leader_detail_intro_tv);
					convertView.setTag(viewHolder_Intro);
					break;
				case VIEW_EVALUTION:
					convertView = View
							.inflate(
									Leader_detail_Activity.this,
									R.layout.line_detaile_tourists_evaluation_item2,
									null);
					viewHolder_Evalution = new ViewHolder_Evalution();
					viewHolder_Evalution.line_detaile_tourists_evaluation_image2 = (ImageView) convertView
							.findViewById(R.id.line_detaile_tourists_evaluation_image2);
					viewHolder_Evalution.line_detaile_tourists_evaluation_name2 = (TextView) convertView
							.findViewById(R.id.line_detaile_tourists_evaluation_name2);
					viewHolder_Evalution.line_detaile_tourists_evaluation_time2 = (TextView) convertView
							.findViewById(R.id.line_detaile_tourists_evaluation_time2);
					viewHolder_Evalution.line_detaile_tourists_evaluation_start2 = (RatingBar) convertView
							.findViewById(R.id.line_detaile_tourists_evaluation_start2);
					viewHolder_Evalution.line_detaile_tourists_evaluation_content2 = (TextView) convertView
							.findViewById(R.id.line_detaile_tourists_evaluation_content2);
					viewHolder_Evalution.line_detaile_evaluation_division=convertView
							.findViewById(R.id.line_detaile_evaluation_division);
					convertView.setTag(viewHolder_Evalution);
					break;
				case VIEW_LINE:
					convertView = View
							.inflate(
									Leader_detail_Activity.this,
									R.layout.line_detaile_similar_route_item,
									null);
					viewHolder_Line = new ViewHolder_Line();

					viewHolder_Line.line_detaile_similar_route_item_image = (ImageView) convertView
							.findViewById(R.id.line_detaile_similar_route_item_image);
					viewHolder_Line.line_detaile_similar_route_item_title = (TextView) convertView
							.findViewById(R.id.line_detaile_similar_route_item_title);
					viewHolder_Line.line_detaile_similar_route_item_day = (TextView) convertView
							.findViewById(R.id.line_detaile_similar_route_item_day);
					viewHolder_Line.line_detaile_similar_route_item_start_time = (TextView) convertView
							.findViewById(R.id.line_detaile_similar_route_item_start_time);
					viewHolder_Line.line_item_tx_price = (TextView) convertView
							.findViewById(R.id.line_item_tx_price);
					viewHolder_Line.line_detaile_similar_route_item_ll = (LinearLayout) convertView
							.findViewById(R.id.line_detaile_similar_route_item_ll);
					convertView.setTag(viewHolder_Line);
					break;

				default:
					break;
				}
			}
			// Binding runs for both new and recycled rows, so every view set here is overwritten
			// on each call.
			switch (itemViewType) {
			case VIEW_COVER:
				viewHolder_Cover=(ViewHolder_Cover) convertView.getTag();
				  //领队头像		
				if(leader_detail_Item.data.avator!=null&&!"".equals(leader_detail_Item.data.avator)){
					if(leader_detail_Item.data.avator.contains("http:")){
						MyApplication.getInstance().imageLoader.displayImage(leader_detail_Item.data.avator, viewHolder_Cover.leader_detail_leader_iv_head, MyApplication.getInstance().options2, MyApplication.getInstance().animateFirstListener);				
					}else{
						MyApplication.getInstance().imageLoader.displayImage(leader_detail_Item.data.avator+"&w=160&h=160", viewHolder_Cover.leader_detail_leader_iv_head, MyApplication.getInstance().options2, MyApplication.getInstance().animateFirstListener);	
					}
				}else{
					MyApplication.getInstance().imageLoader.displayImage(leader_detail_Item.data.avator+"&w=160&h=160", viewHolder_Cover.leader_detail_leader_iv_head, MyApplication.getInstance().options2, MyApplication.getInstance().animateFirstListener);	
				}
				
				//领队名称
				viewHolder_Cover.leader_detail_leader_tv_name.setText(leader_detail_Item.data.nickname);
				//领队性别
				if("0".equals(leader_detail_Item.data.actual_gender)){
					viewHolder_Cover.leader_detail_leader_iv_sex.setText("女");
				}else if("1".equals(leader_detail_Item.data.actual_gender)){
					viewHolder_Cover.leader_detail_leader_iv_sex.setText("男");
				}
				//领队所在地
				if (!"".equals(leader_detail_Item.data.actual_locate)){
					viewHolder_Cover.leader_detail_leader_tv_city.setText(leader_detail_Item.data.actual_locate);
				}
				//领队粉丝数
				viewHolder_Cover.leader_detail_leader_tv_fans.setText(leader_detail_Item.data.total_fans);
				//领队路线总数
				viewHolder_Cover.leader_detail_leader_tv_line.setText(leader_detail_Item.rel_routes_total+"");
				//领队评价总数
				viewHolder_Cover.leader_detail_leader_tv_evaluate.setText(leader_detail_Item.reviews_total+"");
				//领队类型
				if ( "a".equals(leader_detail_Item.data.guide_role)) {
					viewHolder_Cover.leader_detail_leader_tv_type.setText("创意领队");
				} else if ("b".equals(leader_detail_Item.data.guide_role)) {
					viewHolder_Cover.leader_detail_leader_tv_type.setText("才艺领队");
				} else if ("c".equals(leader_detail_Item.data.guide_role)) {
					viewHolder_Cover.leader_detail_leader_tv_type.setText("保障领队");
				} else {
					viewHolder_Cover.leader_detail_leader_tv_type.setText("认证领队");
				}
				//点击领队头像  
				viewHolder_Cover.leader_detail_leader_iv_head.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent_image=new Intent(Leader_detail_Activity.this, ImageViewActivity.class);
						if(leader_detail_Item.data.avator!=null&&leader_detail_Item.data.avator.contains("http:")){
							intent_image.putExtra("image_url",leader_detail_Item.data.avator);
						}else{
							intent_image.putExtra("image_url", ""+leader_detail_Item.data.avator);
						}
						startActivity(intent_image);
					}
				});
				break;
			case VIEW_TITLE:
				//填充title
				viewHolder_Title=(ViewHolder_Title) convertView.getTag();
				// One title layout serves all three sections, told apart by position. The intro
				// title hides the arrow and clears any click listener left from a recycled row.
				if(position==1){
					viewHolder_Title.line_detaile_lv_title_iv
							.setImageResource(R.drawable.leader_intro);
					viewHolder_Title.line_detaile_lv_title_tv.setText("领队简介");
					viewHolder_Title.line_detaile_lv_title_go.setVisibility(View.GONE);
					viewHolder_Title.line_detaile_lv_title_ll.setOnClickListener(null);
				}else if(position==4){
					viewHolder_Title.line_detaile_lv_title_iv
							.setImageResource(R.drawable.line_evaluation);
					viewHolder_Title.line_detaile_lv_title_tv
							.setText("游客评价(" + (leader_detail_Item.reviews_total) + ")");
					// With no listed reviews, only the title's divider is hidden and no listener
					// is set. Otherwise the arrow shows, and a tap loads page 1 of this leader's
					// reviews with cate=guide.
					if(sum_evalution<=0){
						viewHolder_Title.line_detail_lv_titile_division.setVisibility(View.GONE);
					}else{
						viewHolder_Title.line_detaile_lv_title_go.setVisibility(View.VISIBLE);
						viewHolder_Title.line_detaile_lv_title_ll.setOnClickListener(new OnClickListener() {						
							@Override
							public void onClick(View v) {
								// Final so the callbacks can pass this same uid on as rid to the
								// next screen.
								final String  rid  =leader_detail_Item.data.uid;
								DialogUtils.progressDialog(Leader_detail_Activity.this);
								LZQHttpUtils
										.loadData(
												Leader_detail_Activity.this,
												HttpMethod.GET,
												"https://api.roadtrip.example"
														+ "//platform/reviews/"
														+ rid
														+ "?cate=guide"
														+ "&page=1", null,
												new RequestCallBack<String>() {

													@Override
													public void onSuccess(
															ResponseInfo<String> responseInfo) {
														Log.i("sss",
																responseInfo.result);
														ReviewsItem reviewsItem = GsonUtils
																.jsonTobean(
																		responseInfo.result,
																		ReviewsItem.class);
														// The review list opens only for status 1 with total
														// above 0, receiving the raw JSON and rid; in every
														// case the dialog is then dismissed.
														if (reviewsItem.status == 1) {
															if (reviewsItem.total > 0) {
																Intent intent = new Intent(
																		Leader_detail_Activity.this,
																		Leader_detail_tourists_evaluation_Activity.class);
																intent.putExtra(
																		"result",
																		responseInfo.result);
																intent.putExtra(
																		"rid",
																		rid);           
																startActivity(intent);
															}
														}
														DialogUtils.progressDialog
														.dismiss();
													}

													@Override
													public void onFailure(
															HttpException error,
															String msg) {
														Toast.makeText(
																Leader_detail_Activity.this,
																"网络不给力呀！",
																Toast.LENGTH_SHORT)
																.show();
														DialogUtils.progressDialog
														.dismiss();
													}
												});										
							}
						});

					}
				}else if(position==(4+sum_evalution+2)){
					viewHolder_Title.line_detaile_lv_title_iv
							.setImageResource(R.drawable.line_similar);
					viewHolder_Title.line_detaile_lv_title_tv.setText("领队路线("
							+ (leader_detail_Item.rel_routes_total) + ")");
					// Mirrors the review title. With no listed routes, only the divider is hidden;
					// otherwise a tap loads page 1 of this leader's related routes.
					if(sum_line<=0){
						viewHolder_Title.line_detail_lv_titile_division.setVisibility(View.GONE);
					}else{
						viewHolder_Title.line_detaile_lv_title_go.setVisibility(View.VISIBLE);
						viewHolder_Title.line_detaile_lv_title_ll.setOnClickListener(new OnClickListener() {						
							@Override
							public void onClick(View v) {
								final  String  uid  = leader_detail_Item.data.uid;
								   // 查看领队全部路线
								DialogUtils.progressDialog(Leader_detail_Activity.this);
								LZQHttpUtils
										.loadData(
												Leader_detail_Activity.this,
												HttpMethod.GET,
												"https://api.roadtrip.example"
														+ "//routes/rel_routes/"
														+ uid
														+ "?page=1", null,
												new RequestCallBack<String>() {

													@Override
													public void onSuccess(
															ResponseInfo<String> responseInfo) {
														Leader_route_Item leader_route_Item = GsonUtils
																.jsonTobean(
																		responseInfo.result,
																		Leader_route_Item.class);
														// Leader_Route_Activity opens only for status 1 with
														// a nonzero rel_routes_total, receiving the raw JSON
														// and the uid.
														if (leader_route_Item.status == 1) {
															if (leader_route_Item.rel_routes_total != 0) {
																Intent intent = new Intent(
																		Leader_detail_Activity.this,
																		Leader_Route_Activity.class);
																intent.putExtra(
																		"result",
																		responseInfo.result);
																intent.putExtra(
																		"uid",
																		uid);
																startActivity(intent);
															}
														}
														DialogUtils.progressDialog
														.dismiss();
													}

													@Override
													public void onFailure(
															HttpException error,
															String msg) {
														Toast.makeText(
																Leader_detail_Activity.this,
																"网络不给力呀！",
																Toast.LENGTH_SHORT)
																.show();
														DialogUtils.progressDialog
														.dismiss();
													}
												});
							
							}
						});
					}
				}
				break;
			case VIEW_DIVISION:
				//分割线
				break;
			case VIEW_INTRO:
				viewHolder_Intro=(ViewHolder_Intro) convertView.getTag();
				//领队简介内容
				if ("".equals(leader_detail_Item.data.intro)) {
					viewHolder_Intro.leader_detail_intro_tv.setText("该领队尚无简介。");
				} else {
					viewHolder_Intro.leader_detail_intro_tv.setText(leader_detail_Item.data.intro);
				}
				break;
			case VIEW_EVALUTION:
				viewHolder_Evalution=(ViewHolder_Evalution) convertView.getTag();
				//评论界面
				MyApplication.getInstance().imageLoader.displayImage(leader_detail_Item.reviews.get(position-5).avator+"&w=200&h=200", viewHolder_Evalution.line_detaile_tourists_evaluation_image2, MyApplication.getInstance().options2, animateFirstListener);
				viewHolder_Evalution.line_detaile_tourists_evaluation_name2.setText(leader_detail_Item.reviews.get(position-5).nickname);
				viewHolder_Evalution.line_detaile_tourists_evaluation_time2.setText(leader_detail_Item.reviews.get(position-5).pubtime);
				// review_rate2 must be a numeric string, since Float.parseFloat throws on anything
				// else.
				viewHolder_Evalution.line_detaile_tourists_evaluation_start2.setRating(Float.parseFloat(leader_detail_Item.reviews.get(position-5).review_rate2));
				viewHolder_Evalution.line_detaile_tourists_evaluation_content2.setText(leader_detail_Item.reviews.get(position-5).review_content2);	
				// The last review, at position 4+E, hides its bottom separator because the divider
				// row follows it.
				if(position==(4+sum_evalution)){
					viewHolder_Evalution.line_detaile_evaluation_division.setVisibility(View.GONE);
				}
				break;
			case VIEW_LINE:
				viewHolder_Line=(ViewHolder_Line) convertView.getTag();
				//相关路线
				MyApplication.getInstance().imageLoader.displayImage(leader_detail_Item.rel_routes.get(position-sum_evalution-4-3).cover+"&w=300&h=200", 
						viewHolder_Line.line_detaile_similar_route_item_image, MyApplication.getInstance().options, MyApplication.getInstance().animateFirstListener);			
				viewHolder_Line.line_detaile_similar_route_item_title
						.setText(leader_detail_Item.rel_routes
								.get(position-sum_evalution-4-3).title);
				viewHolder_Line.line_detaile_similar_route_item_day
						.setText(leader_detail_Item.rel_routes
								.get(position-sum_evalution-4-3).duration + "天");
				viewHolder_Line.line_detaile_similar_route_item_start_time
						.setText(leader_detail_Item.rel_routes
								.get(position-sum_evalution-4-3).departure_time
								+ "出发");
				viewHolder_Line.line_item_tx_price
						.setText(leader_detail_Item.rel_routes
								.get(position-sum_evalution-4-3).price);
				viewHolder_Line.line_detaile_similar_route_item_ll.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DialogUtils.progressDialog(Leader_detail_Activity.this);
						// rid becomes the path segment. When logged in, the token pair is appended
						// as a query string before the GET below.
						String rid = leader_detail_Item.rel_routes.get(position-sum_evalution-4-3).rid;
						MyApplication myApplication = (MyApplication) getApplication();
						if (myApplication.getLogin() != null) {
							rid += "?token_id="
									+ myApplication.getLogin().access_token.token_id
									+ "&token="
									+ myApplication.getLogin().access_token.token;
						}
						LZQHttpUtils.loadData(Leader_detail_Activity.this, HttpMethod.GET, "https://api.roadtrip.example"+"//routes/"+rid,null,new RequestCallBack<String>() {
							
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Line_detail_Item line_detail_Item = GsonUtils
										.jsonTobean(responseInfo.result,
										Line_detail_Item.class);
								// Status 1 opens the route detail with the raw JSON and finishes
								// this screen without calling setResult. Status 0 shows an
								// empty-data toast, and other statuses only dismiss the dialog.
								if ( line_detail_Item.status == 1) {
									Intent intent = new Intent(Leader_detail_Activity.this,
											Line_detail_Activity.class);
									intent.putExtra("result", responseInfo.result);
									startActivity(intent);
									finish();
								}else if(line_detail_Item.status==0){
									Toast.makeText(Leader_detail_Activity.this, "数据为空", Toast.LENGTH_SHORT).show();
								}
								DialogUtils.progressDialog.dismiss();
							}
							
							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(Leader_detail_Activity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
								DialogUtils.progressDialog.dismiss();
							}
						});
					}
				});
				
				break;
			
			}		
			return convertView;
		}
		
		
		/**
		 * Caches the cover row's views so recycled rows skip findViewById.
		 */
		class ViewHolder_Cover {
			ImageView leader_detail_leader_iv_head;// 领队头像
			TextView leader_detail_leader_tv_name;// 领队昵称
			TextView leader_detail_leader_iv_sex;// 领队性别
			TextView leader_detail_leader_tv_type;// 领队类型
			TextView leader_detail_leader_tv_fans;// 领队粉丝数
			TextView leader_detail_leader_tv_line;// 领队路线总数
			TextView leader_detail_leader_tv_evaluate;// 领队评论数
			TextView leader_detail_leader_tv_city;// 领队所在城市

		}
		/**
		 * Shared by the intro, review and route titles; line_detail_lv_titile_division is the
		 * separator that is hidden when a section is empty.
		 */
		class ViewHolder_Title{			
			LinearLayout line_detaile_lv_title_ll;// 标题栏
			ImageView line_detaile_lv_title_iv;// 标题图片
			ImageView line_detaile_lv_title_go;// 标题跳转
			TextView line_detaile_lv_title_tv;//标题文字
			View line_detail_lv_titile_division;
		}
		class ViewHolder_Intro{
			TextView leader_detail_intro_tv;//领队简介内容
		}
		/**
		 * line_detaile_evaluation_division is the separator under a review, hidden for the last
		 * one.
		 */
		class ViewHolder_Evalution {
			ImageView line_detaile_tourists_evaluation_image2;// 评论的人物头像
			TextView line_detaile_tourists_evaluation_name2;// 评论的名字
			TextView line_detaile_tourists_evaluation_time2;// 评论的时间
			RatingBar line_detaile_tourists_evaluation_start2;// 评论的星级
			TextView line_detaile_tourists_evaluation_content2;// 评论的内容
			View line_detaile_evaluation_division;

		}
		/**
		 * Holds one related route row; line_detaile_similar_route_item_ll is the tappable
		 * container.
		 */
		class ViewHolder_Line {
			ImageView line_detaile_similar_route_item_image;
			TextView line_detaile_similar_route_item_title;
			TextView line_detaile_similar_route_item_day;
			TextView line_detaile_similar_route_item_start_time;
			TextView line_item_tx_price;
			LinearLayout line_detaile_similar_route_item_ll;
		}
	}
	//收到广播后更新领队详情
	class LeaderDetailReceiver extends BroadcastReceiver {

		/**
		 * Any broadcast with the registered action re-fetches this leader's profile, adding the
		 * token pair as query parameters when logged in, then updates the follow buttons. The
		 * intent's extras are not read.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 构造参数
			String uid = leader_detail_Item.data.uid;
			if (MyApplication.getInstance().getLogin() != null) {
				uid += "?token_id="
						+ MyApplication.getInstance().getLogin().access_token.token_id
						+ "&token="
						+ MyApplication.getInstance().getLogin().access_token.token;
			}
			// 解析后更新关注状态
			LZQHttpUtils.loadData(Leader_detail_Activity.this, HttpMethod.GET,
					"https://api.roadtrip.example"+"//users/guides/"+uid, null,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							Log.i("sss", responseInfo.result);
							// The new parse replaces leader_detail_Item before its status is
							// checked, so later binds and the back result use it even when the
							// status is not 1.
							leader_detail_Item = GsonUtils.jsonTobean(
									responseInfo.result,
									Leader_detail_Item.class);
							if (leader_detail_Item.status == 1) {

								// Unlike initData, both buttons are set here, so the one that no
								// longer matches is hidden.
								if ("0".equals(leader_detail_Item.data.is_followed)) {
									top_focus.setVisibility(View.VISIBLE);
									top_cancel_focus.setVisibility(View.GONE);
								} else if ("1".equals(leader_detail_Item.data.is_followed)) {
									top_cancel_focus.setVisibility(View.VISIBLE);
									top_focus.setVisibility(View.GONE);
								}
							} else {
								Toast.makeText(Leader_detail_Activity.this,
										"数据解析为空", Toast.LENGTH_LONG).show();
							}
							DialogUtils.progressDialog.dismiss();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(Leader_detail_Activity.this,
									"网络不给力呀！", Toast.LENGTH_SHORT).show();
							DialogUtils.progressDialog
							.dismiss();
						}
					});

		}
	}
	protected void onResume() {
		super.onResume();
		// The page name is the class name after its last dot, so
		// com.garranix.activity.leader.Leader_detail_Activity gives Leader_detail_Activity,
		// prefixed with the screen label. onPause must build the identical string so that page
		// start and end pair up.
		MobclickAgent.onPageStart("领队详情页面："+this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1,this.getClass().getName().length()));
		MobclickAgent.onResume(this);
	};
	protected void onPause() {
		super.onPause();
		// Same name as in onResume, ending the page that onResume started.
		MobclickAgent.onPageEnd("领队详情页面："+this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1,this.getClass().getName().length()));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. Unregistering a receiver that is not registered
		// throws IllegalArgumentException, so this must run exactly once per registration.
		unregisterReceiver(receiveBroadCast);
	}

}
