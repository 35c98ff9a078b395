/*
 * An Android screen that either adds a frequent traveller or edits an existing one. onCreate reads
 * an optional passenger and list position from the launching intent, fills the name, ID number and
 * phone fields and sets the title. Save builds a request with the login token and the field
 * values, then calls add (POST) when position is -1 or edit (PUT) otherwise. Both callbacks
 * dismiss the shared progress dialog and show the server's message; on status 1, confirming that
 * message returns the passenger to the caller with result code 1 or 2 and closes the screen.
 * onResume and onPause report page start and end to Umeng analytics.
 */
package com.garranix.activity.line;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.MyDialog;
import com.garranix.domain.Commonly_used_passenger_edit_Item;
import com.garranix.domain.Line_detail_order_passenger_add_item;
import com.garranix.domain.Line_detail_order_passenger_item;
import com.garranix.domain.LoginItem;

/**
 * 常用游客编辑界面(关闭证件类型)
 */

public class Line_detail_order_commonly_used_passenger_edit_Activity extends
	    Activity implements View.OnClickListener {
	/**
	 * Input fields bound in onCreate; they are read on save and read again after a successful
	 * edit.
	 */
	private EditText line_detail_order_passenger_edit_name;
	/**
	 * Label for the ID type, written only by id_type_dialog; save always sends the fixed type
	 * whatever this label shows.
	 */
	private TextView line_detail_order_passenger_edit_id_type2;
	private EditText line_detail_order_passenger_edit_id_number;
	private EditText line_detail_order_passenger_edit_tel_number;
	/**
	 * Passenger handed in by the caller, null when adding; after a successful edit it is updated
	 * in place and sent back.
	 */
	private Line_detail_order_passenger_item passenger;
	/**
	 * Caller's row index, defaulting to -1; -1 selects add, any other value selects edit and is
	 * returned unchanged in the result.
	 */
	private int position;
	Dialog dialog2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Window features must be requested before content is set, so this call has to come before
	    // setContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.line_detail_order_commonly_used_passenger_edit);
	    ImageView top_image = (ImageView) findViewById(R.id.top_image);
	    TextView top_title = (TextView) findViewById(R.id.top_title);
	    TextView top_save = (TextView) findViewById(R.id.top_save);

	    line_detail_order_passenger_edit_name = (EditText) findViewById(R.id.line_detail_order_passenger_edit_name);
	    line_detail_order_passenger_edit_id_type2 = (TextView) findViewById(R.id.line_detail_order_passenger_edit_id_type2);
	    line_detail_order_passenger_edit_id_number = (EditText) findViewById(R.id.line_detail_order_passenger_edit_id_number);
	    line_detail_order_passenger_edit_tel_number = (EditText) findViewById(R.id.line_detail_order_passenger_edit_tel_number);
	    // 获取传来的意图，根据意图中是否携带对象，来判断是编辑还是添加
	    Intent intent = getIntent();
	    // The title follows whether a passenger was passed, but the add or edit choice on save
	    // follows position, so a caller that sends a position must also send a passenger.
	    passenger = intent.getParcelableExtra("passenger");
	    position = intent.getIntExtra("position", -1);
	    if (passenger != null) {
		line_detail_order_passenger_edit_name.setText(passenger.apl_name);
		line_detail_order_passenger_edit_id_number
			.setText(passenger.apl_id_no);
		line_detail_order_passenger_edit_tel_number
			.setText(passenger.apl_phone);
		top_title.setText("编辑游客信息");
	    } else {
		top_title.setText("添加游客信息");
	    }
	    top_image.setOnClickListener(this);
	    top_save.setVisibility(View.VISIBLE);
	    top_save.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.top_image:
		finish();
		break;

	    case R.id.top_save:

		// Callbacks dismiss the static DialogUtils.progressDialog, so it must still refer to the
		// dialog opened here when the response arrives.
		DialogUtils.progressDialog(this);
		String name = line_detail_order_passenger_edit_name.getText()
			.toString();
		String mob = line_detail_order_passenger_edit_tel_number
			.getText().toString();
		String id_no = line_detail_order_passenger_edit_id_number
			.getText().toString();
		// The ID type sent is always this constant.
		String id_type = "IDC";

		MyApplication application = (MyApplication) getApplication();
		// A logged-in user is required; its token pair goes with every add or edit request.
		LoginItem.Login login = application.getLogin();

		String token_id = login.access_token.token_id;
		String token = login.access_token.token;
		RequestParams params = new RequestParams();
		params.addBodyParameter("token_id", token_id);
		params.addBodyParameter("token", token);
		params.addBodyParameter("name", name);
		params.addBodyParameter("id_type", id_type);
		params.addBodyParameter("id_no", id_no);
		params.addBodyParameter("mob", mob);
		if (position == -1) {// 添加
		    add(params);
		} else {// 编辑
		    // Edit identifies the record by the passenger's apl_id, which needs the passenger
		    // passed in by the caller.
		    params.addBodyParameter("itemid", passenger.apl_id);
		    edit(params);
		}
		break;
	    }
	}

	public void add(RequestParams params) {
	    // Add and edit share this URL, so the HTTP method alone tells create (POST) from update
	    // (PUT).
	    LZQHttpUtils.loadData(this, HttpRequest.HttpMethod.POST,
		    "https://api.travel-app.example//users/apls?page=", params,
		    new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			    final Line_detail_order_passenger_add_item line_detail_order_passenger_add_item = GsonUtils
				    .jsonTobean(
					    responseInfo.result,
					    Line_detail_order_passenger_add_item.class);
			    DialogUtils.progressDialog.dismiss();
			    String content;
			    // Status 1 means created; any other value shows the server's error text instead.
			    if (line_detail_order_passenger_add_item.status == 1) {
				content = "游客创建成功.";
			    } else {
				content = line_detail_order_passenger_add_item.error;
			    }
			    new MyDialog(
				    Line_detail_order_commonly_used_passenger_edit_Activity.this,
				    R.style.add_dialog, true, content, "",
				    new MyDialog.DialogClickListener2() {

					@Override
					public void onClick(Dialog dialog) {
					    dialog.dismiss();

					    // Only success closes the screen; after a failure, dismissing the message
					    // leaves the form open for another try.
					    if (line_detail_order_passenger_add_item.status == 1) {
						Intent intent = new Intent();
						intent.putExtra(
							"passenger",
							line_detail_order_passenger_add_item.new_apl);
						// Result code 1 returns the new_apl record built by the server, so the
						// caller gets the server-side id.
						setResult(1, intent);
						finish();
					    }

					}
				    }).show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			    // On a network failure the form stays open and nothing is returned to the caller.
			    Toast.makeText(
				    Line_detail_order_commonly_used_passenger_edit_Activity.this,
				    "网络不给力呀！", Toast.LENGTH_SHORT).show();
			    DialogUtils.progressDialog.dismiss();
			}
		    });
	}

	public void edit(RequestParams params) {

	    LZQHttpUtils.loadData(this, HttpRequest.HttpMethod.PUT,
		    "https://api.travel-app.example//users/apls?page=", params,
		    new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			    Log.i("sss", responseInfo.result);
			    final Commonly_used_passenger_edit_Item commonly_used_passenger_edit_Item = GsonUtils
				    .jsonTobean(
					    responseInfo.result,
					    Commonly_used_passenger_edit_Item.class);
			    DialogUtils.progressDialog.dismiss();
			    String content;
			    // Three outcomes: 1 shows a fixed success text, -1 shows the info field, and any
			    // other status, for example 0, shows the error field.
			    if (commonly_used_passenger_edit_Item.status == 1) {
				content = "更新成功";
			    } else {
				if (commonly_used_passenger_edit_Item.status == -1) {
				    content = commonly_used_passenger_edit_Item.info;
				} else {
				    content = commonly_used_passenger_edit_Item.error;
				}
			    }
			    new MyDialog(
				    Line_detail_order_commonly_used_passenger_edit_Activity.this,
				    R.style.add_dialog, true, content, "",
				    new MyDialog.DialogClickListener2() {

					@Override
					public void onClick(Dialog dialog) {
					    dialog.dismiss();

					    if (commonly_used_passenger_edit_Item.status == 1) {
						Intent intent = new Intent();
						// The returned passenger is rebuilt from the current field text, not from
						// the server response, keeping its original apl_id.
						passenger.apl_name = line_detail_order_passenger_edit_name
							.getText().toString();
						passenger.apl_id_no = line_detail_order_passenger_edit_id_number
							.getText().toString();
						passenger.apl_phone = line_detail_order_passenger_edit_tel_number
							.getText().toString();
						intent.putExtra("passenger", passenger);
						intent.putExtra("position", position);
						// Result code 2 together with position lets the caller replace the
						// matching row in its list.
						setResult(2, intent);
						finish();
					    }

					}
				    }).show();

			}

			@Override
			public void onFailure(HttpException error, String msg) {
			    Toast.makeText(
				    Line_detail_order_commonly_used_passenger_edit_Activity.this,
				    "网络不给力呀！", Toast.LENGTH_SHORT).show();
			    DialogUtils.progressDialog.dismiss();

			}
		    });

	}

	/**
	 * Creates a new bottom-anchored dialog on each call. OK copies the label of the checked radio
	 * button into the ID type view and dismisses it; the default branch leaves the dialog open
	 * when no button is checked.
	 */
	public void id_type_dialog() {
	    final Dialog id_type_dialog = new Dialog(this, R.style.my_dialog);
	    id_type_dialog
		    .setContentView(R.layout.line_detail_order_commonly_used_passenger_edit_id_type);
	    TextView cancel = (TextView) id_type_dialog
		    .findViewById(R.id.line_detail_order_passenger_edit_dialog_cancel);
	    TextView ok = (TextView) id_type_dialog
		    .findViewById(R.id.line_detail_order_passenger_edit_dialog_ok);
	    final RadioGroup radioGroup = (RadioGroup) id_type_dialog
		    .findViewById(R.id.line_detail_order_passenger_edit_dialog_radiogroup);
	    RadioButton button = (RadioButton) id_type_dialog
		    .findViewById(R.id.line_detail_order_passenger_edit_dialog_idCard);
	    RadioButton button1 = (RadioButton) id_type_dialog
		    .findViewById(R.id.line_detail_order_passenger_edit_dialog_passCard);
	    RadioButton button2 = (RadioButton) id_type_dialog
		    .findViewById(R.id.line_detail_order_passenger_edit_dialog_officersCard);
	    ok.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		    switch (radioGroup.getCheckedRadioButtonId()) {
		    case R.id.line_detail_order_passenger_edit_dialog_idCard:
			line_detail_order_passenger_edit_id_type2.setText("身份证");
			id_type_dialog.dismiss();
			break;
		    case R.id.line_detail_order_passenger_edit_dialog_passCard:
			line_detail_order_passenger_edit_id_type2.setText("护照");
			id_type_dialog.dismiss();
			break;
		    case R.id.line_detail_order_passenger_edit_dialog_officersCard:
			line_detail_order_passenger_edit_id_type2.setText("军官证");
			id_type_dialog.dismiss();
			break;

		    default:
			break;
		    }

		}
	    });
	    // ID card is preselected, so OK has a checked button unless the user clears it.
	    radioGroup
		    .check(R.id.line_detail_order_passenger_edit_dialog_idCard);
	    cancel.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    id_type_dialog.dismiss();
		}

	    });
	    Window window = id_type_dialog.getWindow();
	    // Height is in pixels and is set on the window attributes before show so the first layout
	    // uses it.
	    window.getAttributes().height = 250;
	    window.setGravity(Gravity.BOTTOM);
	    window.setWindowAnimations(R.style.dialog_animation);
	    id_type_dialog.show();

	}

	@Override
	protected void onResume() {
	    super.onResume();
	    // The page name is the class name after its last dot, e.g.
	    // "com.garranix.activity.line.Line_detail_order_commonly_used_passenger_edit_Activity"
	    // becomes "Line_detail_order_commonly_used_passenger_edit_Activity", prefixed by the
	    // screen label.
	    MobclickAgent
		    .onPageStart("路线常用旅客编辑添加页面："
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

	    // Must build exactly the same name as onPageStart so Umeng pairs the start and end of the
	    // page visit.
	    MobclickAgent
		    .onPageEnd("路线常用旅客编辑添加页面："
			    + getClass()
				    .getName()
				    .substring(
					    getClass().getName().lastIndexOf(".") + 1,
					    getClass().getName().length()));
	    MobclickAgent.onPause(this);
	}

}
