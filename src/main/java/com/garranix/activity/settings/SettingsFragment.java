package com.garranix.activity.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.base.BaseFragment;
import com.garranix.activity.login.LoginActivity;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.SharedPreferencesUtils;
import com.garranix.common.tools.UpdateManager;
import com.garranix.common.tools.Common;

/**
 * 设置---Fragment (侧滑菜单第7项)
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {
	private View circle_setting;// 红色小圆点
	private TextView setting_login;// 登录状态(昵称或"登录")
	private View setting_exit;// 退出登录
	private TextView setting_update_no;// 当前版本号

	// 红色小圆点广播
	private Circle_Visible_Setting_BroadcastReceiver circle_Visible_Setting_BroadcastReceiver;
	private Circle_Gone_Setting_BroadcastReceiver circle_Gone_Setting_BroadcastReceiver;
	// 登录状态广播
	private Setting_Login_Status_BroadCast setting_Login_Status_BroadCast;

	public SettingsFragment() {
	}

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.setting, null);
		circle_setting = view.findViewById(R.id.circle_setting);
		// 侧滑
		View setting_sm = view.findViewById(R.id.setting_sm);
		setting_sm.setOnClickListener(this);
		// 登录/退出登录
		setting_login = (TextView) view.findViewById(R.id.setting_login);
		setting_exit = view.findViewById(R.id.setting_exit);
		setting_login.setOnClickListener(this);
		setting_exit.setOnClickListener(this);
		// 使用帮助、服务条款、我要提意见、关于我们、检查更新
		view.findViewById(R.id.setting_help).setOnClickListener(this);
		view.findViewById(R.id.setting_clause).setOnClickListener(this);
		view.findViewById(R.id.setting_opinion).setOnClickListener(this);
		view.findViewById(R.id.setting_about).setOnClickListener(this);
		view.findViewById(R.id.setting_update).setOnClickListener(this);
		setting_update_no = (TextView) view.findViewById(R.id.setting_update_no);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// 当前版本号
		try {
			// If the version name cannot be read, the error is only logged and the text keeps its
			// layout value.
			setting_update_no.setText(getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		showLoginStatus();
	}

	/**
	 * 显示登录状态: 已登录显示昵称和"退出登录", 未登录显示"登录"
	 */
	private void showLoginStatus() {
		// Receivers are registered in onAttach, before initView runs, so a broadcast can arrive
		// while the views are still null.
		if (setting_login == null) {
			return;
		}
		// Logged in means both the login object and its userinfo are present. Either one being
		// null counts as logged out.
		if (MyApplication.getInstance().getLogin() != null
				&& MyApplication.getInstance().getLogin().userinfo != null) {
			setting_login.setText(MyApplication.getInstance().getLogin().userinfo.nickname);
			setting_exit.setVisibility(View.VISIBLE);
		} else {
			setting_login.setText("登录");
			setting_exit.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取版本号名称
	 * 
	 * @return 应用版本名
	 */
	private String getVersionName() throws Exception {
		PackageManager packageManager = getActivity().getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
		return packInfo.versionName;
	}

	// 切换界面时显示或隐藏页面
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// getView() is null before initView and after the view is destroyed. The page's view is
		// hidden whenever the fragment is not the menu-visible one.
		if (this.getView() != null) {
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 侧滑
		case R.id.setting_sm:
			sm.toggle();
			break;
		// 登录
		case R.id.setting_login:
			// Tapping the nickname while logged in does nothing. Only a logged-out user is sent to
			// LoginActivity.
			if (MyApplication.getInstance().getLogin() == null
					|| MyApplication.getInstance().getLogin().userinfo == null) {
				Intent intent_login = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent_login);
			}
			break;
		// 退出登录
		case R.id.setting_exit:
			logout();
			break;
		// 使用帮助
		case R.id.setting_help: {
			Intent intent = new Intent(getActivity(), Setting_help_and_clause_Activity.class);
			intent.putExtra("type", "help");
			startActivity(intent);
			break;
		}
		// 服务条款
		case R.id.setting_clause: {
			Intent intent = new Intent(getActivity(), Setting_help_and_clause_Activity.class);
			intent.putExtra("type", "clause");
			startActivity(intent);
			break;
		}
		// 我要提意见
		case R.id.setting_opinion: {
			Intent intent = new Intent(getActivity(), Setting_advise_Activity.class);
			startActivity(intent);
			break;
		}
		// 关于我们
		case R.id.setting_about: {
			Intent intent = new Intent(getActivity(), Setting_about_Activity.class);
			startActivity(intent);
			break;
		}
		// 检查更新
		case R.id.setting_update:
			DialogUtils.progressDialog(getActivity());
			new UpdateManager(getActivity()).checkUpdateInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * 退出登录: 清除登录信息, 通知主界面(侧滑菜单)和"我的"页面
	 */
	private void logout() {
		// Clear the in-memory login first, then overwrite the saved "login" entry, so both copies
		// agree before any receiver reacts.
		MyApplication.getInstance().setLogin(null);
		SharedPreferencesUtils.saveString(ct, "login", "");
		LocalBroadcastManager instance = LocalBroadcastManager.getInstance(getActivity());
		// These go through LocalBroadcastManager, so their receivers must be registered with it,
		// not with Context.registerReceiver like the ones in this class.
		instance.sendBroadcast(new Intent("com.garranix.LoginOutBroadCast"));
		instance.sendBroadcast(new Intent("com.garranix.MyHeadImageOutBroadCast"));
		// Refresh this page directly. Its own receiver listens for a different action and is not
		// triggered by logout.
		showLoginStatus();
	}

	@Override
	public void onAttach(Activity activity) {
		// 注册红色小圆点显示广播
		circle_Visible_Setting_BroadcastReceiver = new Circle_Visible_Setting_BroadcastReceiver();
		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("com.garranix.Circle_Visible_Setting_BraoadReceiver");
		// Only senders holding BROADCAST_PERMISSION can reach these receivers. Each action string
		// must match the sender's exactly.
		activity.registerReceiver(circle_Visible_Setting_BroadcastReceiver, filter4, Common.BROADCAST_PERMISSION, null);
		// 注册红色小圆点消失广播
		circle_Gone_Setting_BroadcastReceiver = new Circle_Gone_Setting_BroadcastReceiver();
		IntentFilter filter5 = new IntentFilter();
		filter5.addAction("com.garranix.Circle_Gone_Setting_BraoadReceiver");
		activity.registerReceiver(circle_Gone_Setting_BroadcastReceiver, filter5, Common.BROADCAST_PERMISSION, null);
		// 注册登录状态广播(LoginActivity登录成功时发送)
		setting_Login_Status_BroadCast = new Setting_Login_Status_BroadCast();
		IntentFilter filter6 = new IntentFilter();
		filter6.addAction("com.garranix.Setting_Login_Status_BroadCast");
		activity.registerReceiver(setting_Login_Status_BroadCast, filter6, Common.BROADCAST_PERMISSION, null);
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		Activity activity = getActivity();
		if (activity != null) {
			// Pairs with the three registrations in onAttach. Nothing is unregistered when there
			// is no activity.
			activity.unregisterReceiver(circle_Visible_Setting_BroadcastReceiver);
			activity.unregisterReceiver(circle_Gone_Setting_BroadcastReceiver);
			activity.unregisterReceiver(setting_Login_Status_BroadCast);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		showLoginStatus();
		// 获取数据库里面未读的信息数量
		int count_inform = 0;
		// Column 5 is read as the read flag, where "0" means unread. The index depends on the
		// column order of the queried table.
		Cursor c = dbManager.queryAll();
		while (c.moveToNext()) {
			String msg_isRead = c.getString(5);
			if ("0".equals(msg_isRead)) {
				count_inform++;
			}
		}
		c.close();
		// The red dot is hidden only when there are no in-memory messages and no unread rows.
		if (MyApplication.getInstance().message_list.size() == 0 && count_inform == 0) {
			circle_setting.setVisibility(View.GONE);
		} else {
			circle_setting.setVisibility(View.VISIBLE);
		}
		super.onResume();
		// The page name is "设置页面：" plus the simple class name, e.g. "设置页面：SettingsFragment".
		// onPause must end the page with the same string.
		MobclickAgent.onPageStart("设置页面：" + getClass().getName().substring(
				getClass().getName().lastIndexOf(".") + 1, getClass().getName().length())); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设置页面：" + getClass().getName().substring(
				getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
	}

	/** 注册-消息提示红色小圆点 **/
	// 红色小圆点广播(消失)
	class Circle_Gone_Setting_BroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Null until initView has run, see showLoginStatus.
			if (circle_setting != null) {
				circle_setting.setVisibility(View.GONE);
			}
		}
	}

	// 红色小圆点广播(出现)
	class Circle_Visible_Setting_BroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (circle_setting != null) {
				circle_setting.setVisibility(View.VISIBLE);
			}
		}
	}

	// 登录成功广播
	class Setting_Login_Status_BroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			showLoginStatus();
		}
	}
}
