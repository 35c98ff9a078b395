/*
 * Runs the app's main screen: a left sliding menu whose rows choose a content fragment shown in
 * the sliding_home frame, a header with the user's avatar and nickname, and a dot that flags
 * unread items. onCreate registers four broadcast receivers, which onDestroy unregisters, wires
 * the menu rows to onClick, then clicks the home row once so a page shows at start. onClick turns
 * a row into an index, restyles the menu through setMenuSelectStyle and has the pager adapter
 * build or reuse the fragment cached in a field. Payment results come in through onActivityResult
 * and reach the play and home fragments, and a second back press within two seconds ends the
 * process.
 */
package com.garranix.activity.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.gewai.GewaiFragment2;
import com.garranix.activity.leader.LeaderFragment2;
import com.garranix.activity.line.LineFragment2;
import com.garranix.activity.login.LoginActivity;
import com.garranix.activity.my.MyFragment;
import com.garranix.activity.play.HomePageFragment;
import com.garranix.activity.play.PlayFragment;
import com.garranix.activity.screenage.ScreenageFragment2;
import com.garranix.activity.settings.SettingsFragment;
import com.garranix.common.tools.AnimateFirstDisplayListener;
import com.garranix.db.DbManager;
import com.garranix.common.tools.Common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener {

    /**
     * Sliding menu from the base class; toggled after every page switch.
     */
    private SlidingMenu sm;
    // 侧边栏linearlayout
    private LinearLayout menu_rl_line, menu_rl_leader, menu_rl_my, menu_rl_screenage, menu_rl_gewai, menu_rl_settings,
            menu_rl_homepage;
    private ImageView menu_rl_line_icon, menu_rl_leader_icon, menu_rl_my_icon, menu_rl_screenage_icon,
            menu_rl_gewai_icon, menu_rl_settings_icon, menu_rl_homepage_icon;
    private TextView  menu_rl_line_text, menu_rl_leader_text, menu_rl_my_text, menu_rl_screenage_text,
            menu_rl_gewai_text, menu_rl_settings_text, menu_rl_homepage_text;
    private ImageView menu_rl_line_go, menu_rl_leader_go, menu_rl_my_go, menu_rl_screenage_go, menu_rl_gewai_go,
            menu_rl_settings_go, menu_rl_homepage_go;
    /**
     * Unread-message dot; onResume and the two Circle receivers set its visibility, and whichever
     * runs last wins.
     */
    private View circle_sm_my;
    private FrameLayout layout_content;
    private Fragment fragmentMain;
    /**
     * Selected menu position, 0 to 6, read by onClick after its switch; a logged-out tap on the
     * user header leaves it unchanged, so the current page is shown again.
     */
    private int index = 0;
    private ImageView menu_head;
    private TextView menu_name;
    private boolean isFirstClickLeader = true;
    /**
     * Fragment caches filled lazily by the adapter's getItem; login, logout and payment callbacks
     * only reach the play and home ones, and only once they exist.
     */
    private PlayFragment playFragment;
    HomePageFragment homepageFragment;
    LineFragment2 lineFragment2;
    LeaderFragment2 leaderFragment2;
    MyFragment myFragment;
    ScreenageFragment2 screenageFragment;
    GewaiFragment2 gewaiFragment2;
    SettingsFragment settingsFragment;
    private DbManager dbManager;
    private LoginOutBroadCast loginOutBroadCast;
    private Circle_Gone_BroadcastReceiver circle_Gone_BroadcastReceiver;
    private Circle_Visible_BroadcastReceiver circle_Visible_BroadcastReceiver;
    private LoginSuccessStatusBroadCast loginSuccessStatusBroadCast;

    /**
     * Each receiver is unregistered the same way it was registered in onCreate: the logout one
     * through LocalBroadcastManager, the rest through the context. Unregistering through the wrong
     * one throws IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
        unregisterReceiver(loginSuccessStatusBroadCast);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginOutBroadCast);
        unregisterReceiver(circle_Visible_BroadcastReceiver);
        unregisterReceiver(circle_Gone_BroadcastReceiver);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    /**
     * Window and analytics settings come before super.onCreate and setContentView, because
     * requestWindowFeature must be called before any content is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ShareSDK.initSDK(this);
        // 是否加密传输
        MobclickAgent.enableEncrypt(true);
        // 关闭自动采集页面
        MobclickAgent.openActivityDurationTrack(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dbManager = new DbManager(this);
        loginSuccessStatusBroadCast = new LoginSuccessStatusBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garranix.LoginSuccessStatusBroadCast");
        // Registered with Common.BROADCAST_PERMISSION, so only senders holding that permission
        // reach this receiver.
        registerReceiver(loginSuccessStatusBroadCast, filter, Common.BROADCAST_PERMISSION, null);
        loginOutBroadCast = new LoginOutBroadCast();
        // Logout is delivered in-process only, so a sender must use LocalBroadcastManager too; a
        // plain sendBroadcast will not reach it.
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.garranix.LoginOutBroadCast");
        mLocalBroadcastManager.registerReceiver(loginOutBroadCast, filter2);
        circle_Visible_BroadcastReceiver = new Circle_Visible_BroadcastReceiver();
        IntentFilter filter3 = new IntentFilter();
        // Action strings must match the senders' strings exactly, spelling included, or the
        // receiver never fires.
        filter3.addAction("com.garranix.Circle_Visible_BraoadReceiver");
        registerReceiver(circle_Visible_BroadcastReceiver, filter3, Common.BROADCAST_PERMISSION, null);
        circle_Gone_BroadcastReceiver = new Circle_Gone_BroadcastReceiver();
        IntentFilter filter4 = new IntentFilter();
        filter4.addAction("com.garranix.Circle_Gone_BraoadReceiver");
        registerReceiver(circle_Gone_BroadcastReceiver, filter4, Common.BROADCAST_PERMISSION, null);
        // The menu layout sits behind and the home frame sits above; layout_content is found in
        // the home layout set here.
        setBehindContentView(R.layout.sliding_menu);
        setContentView(R.layout.sliding_home);
        sm = getSlidingMenu();
        sm.setMode(SlidingMenu.LEFT);
        // The behind offset is how much of the content stays visible while the menu is open.
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        // Full-screen touch mode lets a swipe anywhere on the content open the menu.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        layout_content = (FrameLayout) findViewById(R.id.sliding_home);

        menu_rl_homepage = (LinearLayout) findViewById(R.id.menu_rl_homepage);
        menu_rl_homepage_icon = (ImageView) findViewById(R.id.menu_rl_homepage_icon);
        menu_rl_homepage_text = (TextView) findViewById(R.id.menu_rl_homepage_text);
        menu_rl_homepage_go = (ImageView) findViewById(R.id.menu_rl_homepage_go);

        menu_rl_line = (LinearLayout) findViewById(R.id.menu_rl_line);
        menu_rl_leader = (LinearLayout) findViewById(R.id.menu_rl_leader);
        menu_rl_my = (LinearLayout) findViewById(R.id.menu_rl_my);
        menu_rl_screenage = (LinearLayout) findViewById(R.id.menu_rl_screenage);
        menu_rl_gewai = (LinearLayout) findViewById(R.id.menu_rl_gewai);
        menu_rl_settings = (LinearLayout) findViewById(R.id.menu_rl_settings);

        LinearLayout menu_user = (LinearLayout) findViewById(R.id.menu_user);
        menu_head = (ImageView) findViewById(R.id.menu_head);
        menu_name = (TextView) findViewById(R.id.menu_name);

        menu_rl_line_icon = (ImageView) findViewById(R.id.menu_rl_line_icon);
        menu_rl_line_text = (TextView) findViewById(R.id.menu_rl_line_text);
        menu_rl_line_go = (ImageView) findViewById(R.id.menu_rl_line_go);

        menu_rl_leader_icon = (ImageView) findViewById(R.id.menu_rl_leader_icon);
        menu_rl_leader_text = (TextView) findViewById(R.id.menu_rl_leader_text);
        menu_rl_leader_go = (ImageView) findViewById(R.id.menu_rl_leader_go);

        menu_rl_my_icon = (ImageView) findViewById(R.id.menu_rl_my_icon);
        menu_rl_my_text = (TextView) findViewById(R.id.menu_rl_my_text);
        menu_rl_my_go = (ImageView) findViewById(R.id.menu_rl_my_go);

        menu_rl_screenage_icon = (ImageView) findViewById(R.id.menu_rl_screenage_icon);
        menu_rl_screenage_text = (TextView) findViewById(R.id.menu_rl_screenage_text);
        menu_rl_screenage_go = (ImageView) findViewById(R.id.menu_rl_screenage_go);

        menu_rl_gewai_icon = (ImageView) findViewById(R.id.menu_rl_gewai_icon);
        menu_rl_gewai_text = (TextView) findViewById(R.id.menu_rl_gewai_text);
        menu_rl_gewai_go = (ImageView) findViewById(R.id.menu_rl_gewai_go);

        menu_rl_settings_icon = (ImageView) findViewById(R.id.menu_rl_settings_icon);
        menu_rl_settings_text = (TextView) findViewById(R.id.menu_rl_settings_text);
        menu_rl_settings_go = (ImageView) findViewById(R.id.menu_rl_settings_go);
        // All menu rows and the user header route to this activity's onClick.
        menu_rl_homepage.setOnClickListener(this);
        menu_rl_line.setOnClickListener(this);
        menu_rl_leader.setOnClickListener(this);
        menu_rl_my.setOnClickListener(this);
        menu_rl_screenage.setOnClickListener(this);
        menu_rl_gewai.setOnClickListener(this);
        menu_rl_settings.setOnClickListener(this);
        menu_user.setOnClickListener(this);
        circle_sm_my = findViewById(R.id.circle_sm_my);
        // Runs onClick for the home row: index 0, home styling, the home fragment attached, and
        // the menu toggled as after every click.
        menu_rl_homepage.performClick();
        // Fills the header only when a login is stored; otherwise the layout's defaults stay.
        if (MyApplication.getInstance().getLogin() != null) {
            if (MyApplication.getInstance().getLogin().userinfo.avator != null
                    && !"".equals(MyApplication.getInstance().getLogin().userinfo.avator)) {
                // An avatar containing "http:" is loaded as-is; any other value gets the w=160 and
                // h=160 parameters appended, e.g. "a?id=1" becomes "a?id=1&w=160&h=160".
                if (MyApplication.getInstance().getLogin().userinfo.avator.contains("http:")) {
                    MyApplication.getInstance().imageLoader.displayImage(
                            MyApplication.getInstance().getLogin().userinfo.avator, menu_head,
                            MyApplication.getInstance().options2, new AnimateFirstDisplayListener());
                } else {
                    MyApplication.getInstance().imageLoader.displayImage(
                            MyApplication.getInstance().getLogin().userinfo.avator + "&w=160&h=160", menu_head,
                            MyApplication.getInstance().options2, new AnimateFirstDisplayListener());
                }
            } else {
                // With a null avatar, string concatenation gives "null&w=160&h=160", and that
                // string goes to the loader.
                MyApplication.getInstance().imageLoader.displayImage(
                        MyApplication.getInstance().getLogin().userinfo.avator + "&w=160&h=160", menu_head,
                        MyApplication.getInstance().options2, new AnimateFirstDisplayListener());
            }
            menu_name.setText(MyApplication.getInstance().getLogin().userinfo.nickname);
        }
    }

    /**
     * Every branch but the logged-in header tap falls through to the shared code below, which
     * shows the fragment for index and toggles the menu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.menu_user:
            // Logged out opens the login screen and then re-shows the current page; logged in
            // delegates to the "my" row and returns, so the shared code below runs once, inside
            // that nested click.
            if (MyApplication.getInstance().getLogin() == null) {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            } else {
                menu_rl_my.performClick();
                return;
            }
            break;
        case R.id.menu_rl_homepage:
            index = 0;
            setMenuSelectStyle(index);
            break;
        case R.id.menu_rl_line:
            index = 1;
            setMenuSelectStyle(index);
            break;
        case R.id.menu_rl_leader:
            index = 2;
            setMenuSelectStyle(index);
            break;
        case R.id.menu_rl_my:
            index = 3;
            setMenuSelectStyle(index);
            break;
        case R.id.menu_rl_screenage:
            index = 4;
            setMenuSelectStyle(index);
            break;
        case R.id.menu_rl_gewai:
            index = 5;
            setMenuSelectStyle(index);
            break;
        case R.id.menu_rl_settings:
            index = 6;
            setMenuSelectStyle(index);
            break;
        }
        // instantiateItem returns the fragment already added for this position or calls getItem
        // for a new one, setPrimaryItem marks it current, and finishUpdate commits the pending
        // fragment transaction. E.g. the settings row gives index 6, so getItem(6) returns
        // settingsFragment.
        fragmentMain = (Fragment) fragments.instantiateItem(layout_content, index);
        fragments.setPrimaryItem(layout_content, 0, fragmentMain);
        fragments.finishUpdate(layout_content);
        // Toggle flips the menu, so a tap made from the open menu closes it.
        sm.toggle();
    }

    /**
     * Replaces the content directly, bypassing the adapter's cache and the menu styling, then
     * toggles the menu.
     */
    public void switchFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.sliding_home, fragment).commit();
        sm.toggle();
    }

    /**
     * Looks the fragment up by the tag "line" and overwrites the cached field with the result,
     * which is null when no fragment carries that tag.
     */
    public LineFragment2 getLineFragment() {
        lineFragment2 = (LineFragment2) getSupportFragmentManager().findFragmentByTag("line");
        return lineFragment2;
    }

    /**
     * onClick drives this adapter by hand over layout_content to add and reuse one fragment per
     * position.
     */
    FragmentStatePagerAdapter fragments = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
            case 0:
                if (homepageFragment == null) {
                    homepageFragment = new HomePageFragment();
                }
                fragment = homepageFragment;
                break;
            case 1:
                if (playFragment == null) {
                    playFragment = new PlayFragment();
                }
                fragment = playFragment;
                break;
            case 2:
                if (lineFragment2 == null) {
                    lineFragment2 = new LineFragment2();
                }
                fragment = lineFragment2;
                break;
            case 3:
                if (myFragment == null) {
                    myFragment = new MyFragment();
                }
                fragment = myFragment;
                break;
            case 4:
                if (screenageFragment == null) {
                    screenageFragment = new ScreenageFragment2();
                }
                fragment = screenageFragment;
                break;
            case 5:
                if (gewaiFragment2 == null) {
                    gewaiFragment2 = new GewaiFragment2();
                }
                fragment = gewaiFragment2;
                break;
            case 6:
                if (settingsFragment == null) {
                    settingsFragment = new SettingsFragment();
                }
                fragment = settingsFragment;
                break;
            }
            return fragment;
        }
    };

    /**
     * Static, so shared by every instance; true only between a first back press and the delayed
     * reset message.
     */
    private static boolean isExit = false;

    /**
     * The delayed message from exit clears the flag, ending the double-press window.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * The back key never reaches super, so the default finish does not happen; exit decides
     * instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * The first press shows a toast and schedules a reset 2000 ms later; a second press before the
     * reset finishes the activity, reports to analytics and kills the process. Presses at 0 ms and
     * 1500 ms exit, while presses at 0 ms and 2500 ms only show the toast twice.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "双击退出", Toast.LENGTH_SHORT).show();
            // 利用handler延迟发送更改状态信息
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            this.finish();
            MobclickAgent.onKillProcess(this);
            System.exit(0);
        }
    }

    /**
     * All seven rows are reset to the unselected look (#272727 background, #8e8e8e text, _1
     * drawables) before one is highlighted. The reset must come first or the previous selection
     * stays lit, and a type outside 0 to 6 leaves every row unselected.
     */
    public void setMenuSelectStyle(int type) {
        menu_rl_homepage.setBackgroundColor(Color.parseColor("#272727"));
        menu_rl_homepage_icon.setImageResource(R.drawable.menu_homepage_1);
        menu_rl_homepage_text.setTextColor(Color.parseColor("#8e8e8e"));
        menu_rl_homepage_go.setImageResource(R.drawable.menu_go_1);

        menu_rl_line.setBackgroundColor(Color.parseColor("#272727"));
        menu_rl_line_icon.setImageResource(R.drawable.menu_play_1);
        menu_rl_line_text.setTextColor(Color.parseColor("#8e8e8e"));
        menu_rl_line_go.setImageResource(R.drawable.menu_go_1);

        menu_rl_leader.setBackgroundColor(Color.parseColor("#272727"));
        menu_rl_leader_icon.setImageResource(R.drawable.menu_line_icon_1);
        menu_rl_leader_text.setTextColor(Color.parseColor("#8e8e8e"));
        menu_rl_leader_go.setImageResource(R.drawable.menu_go_1);

        menu_rl_my.setBackgroundColor(Color.parseColor("#272727"));
        menu_rl_my_icon.setImageResource(R.drawable.menu_my_icon_1);
        menu_rl_my_text.setTextColor(Color.parseColor("#8e8e8e"));
        menu_rl_my_go.setImageResource(R.drawable.menu_go_1);

        menu_rl_screenage.setBackgroundColor(Color.parseColor("#272727"));
        menu_rl_screenage_icon.setImageResource(R.drawable.menu_screenage_icon_1);
        menu_rl_screenage_text.setTextColor(Color.parseColor("#8e8e8e"));
        menu_rl_screenage_go.setImageResource(R.drawable.menu_go_1);

        menu_rl_gewai.setBackgroundColor(Color.parseColor("#272727"));
        menu_rl_gewai_icon.setImageResource(R.drawable.menu_gewai_icon_1);
        menu_rl_gewai_text.setTextColor(Color.parseColor("#8e8e8e"));
        menu_rl_gewai_go.setImageResource(R.drawable.menu_go_1);

        menu_rl_settings.setBackgroundColor(Color.parseColor("#272727"));
        menu_rl_settings_icon.setImageResource(R.drawable.menu_setting_icon_1);
        menu_rl_settings_text.setTextColor(Color.parseColor("#8e8e8e"));
        menu_rl_settings_go.setImageResource(R.drawable.menu_go_1);

        // The row is highlighted with #1e1e1e, white text and _2 drawables; indices follow the
        // same mapping as onClick.
        if (type == 0) {
            menu_rl_homepage.setBackgroundColor(Color.parseColor("#1e1e1e"));
            menu_rl_homepage_icon.setImageResource(R.drawable.menu_homepage_2);
            menu_rl_homepage_text.setTextColor(Color.parseColor("#ffffff"));
            menu_rl_homepage_go.setImageResource(R.drawable.menu_go_2);
        } else if (type == 1) {
            menu_rl_line.setBackgroundColor(Color.parseColor("#1e1e1e"));
            menu_rl_line_icon.setImageResource(R.drawable.menu_play_2);
            menu_rl_line_text.setTextColor(Color.parseColor("#ffffff"));
            menu_rl_line_go.setImageResource(R.drawable.menu_go_2);
        } else if (type == 2) {
            menu_rl_leader.setBackgroundColor(Color.parseColor("#1e1e1e"));
            menu_rl_leader_icon.setImageResource(R.drawable.menu_line_icon_2);
            menu_rl_leader_text.setTextColor(Color.parseColor("#ffffff"));
            menu_rl_leader_go.setImageResource(R.drawable.menu_go_2);
        } else if (type == 3) {
            menu_rl_my.setBackgroundColor(Color.parseColor("#1e1e1e"));
            menu_rl_my_icon.setImageResource(R.drawable.menu_my_icon_2);
            menu_rl_my_text.setTextColor(Color.parseColor("#ffffff"));
            menu_rl_my_go.setImageResource(R.drawable.menu_go_2);
        } else if (type == 4) {
            menu_rl_screenage.setBackgroundColor(Color.parseColor("#1e1e1e"));
            menu_rl_screenage_icon.setImageResource(R.drawable.menu_screenage_icon_2);
            menu_rl_screenage_text.setTextColor(Color.parseColor("#ffffff"));
            menu_rl_screenage_go.setImageResource(R.drawable.menu_go_2);
        } else if (type == 5) {
            menu_rl_gewai.setBackgroundColor(Color.parseColor("#1e1e1e"));
            menu_rl_gewai_icon.setImageResource(R.drawable.menu_gewai_icon_2);
            menu_rl_gewai_text.setTextColor(Color.parseColor("#ffffff"));
            menu_rl_gewai_go.setImageResource(R.drawable.menu_go_2);
        } else if (type == 6) {
            menu_rl_settings.setBackgroundColor(Color.parseColor("#1e1e1e"));
            menu_rl_settings_icon.setImageResource(R.drawable.menu_setting_icon_2);
            menu_rl_settings_text.setTextColor(Color.parseColor("#ffffff"));
            menu_rl_settings_go.setImageResource(R.drawable.menu_go_2);
        }
    }

    /**
     * Analytics pause pairs with the resume call in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Counts rows of the local store whose cursor column 5 holds "0" and shows the dot if that
     * count or the application's message_list is non-zero. E.g. two such rows and an empty list
     * give count_inform 2, so the dot shows.
     */
    @Override
    protected void onResume() {
        int count_inform = 0;
        Cursor c = dbManager.queryAll();
        while (c.moveToNext()) {
            // Column index 5 is taken as the read flag, so this depends on the column order
            // queryAll returns.
            String msg_isRead = c.getString(5);
            if ("0".equals(msg_isRead)) {
                count_inform++;
            }
        }
        // The cursor is closed after the full scan so it does not leak on each resume.
        c.close();
        // The dot is refreshed on every resume, because items may have changed while another
        // screen was in front.
        if (MyApplication.getInstance().message_list.size() == 0 && count_inform == 0) {
            circle_sm_my.setVisibility(View.GONE);
        } else {
            circle_sm_my.setVisibility(View.VISIBLE);
        }

        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Joins the title with msg1 and msg2 on new lines and skips empty parts, e.g. ("A", "", "B")
     * gives "A\nB". Both messages must be non-null, because length() is called on them.
     */
    public void showMsg(String title, String msg1, String msg2) {
        String str = title;
        if (msg1.length() != 0)
            str += "\n" + msg1;
        if (msg2.length() != 0)
            str += "\n" + msg2;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(str);
        builder.setTitle("提示");
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    /**
     * Payment results are read for any requestCode. On RESULT_OK the pay_result extra picks the
     * branch, and values other than the four listed do nothing. data and its extras must be
     * non-null here, or getExtras or getString throws.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * 支付结果pay_result：
         * 成功：success， 失败：fail， 取消：cancel， 插件未安装：invalid
         */
        if (resultCode == Activity.RESULT_OK) {
            String result = data.getExtras().getString("pay_result");
            String cardInfo = data.getExtras().getString("error_msg");
            String signMsg = data.getExtras().getString("extra_msg");
            if (result.equals("cancel")) {
                showMsg("用户中途取消支付。", "", "");
            } else if (result.equals("success")) {
                pay_h5_Success();
            } else if (result.equals("fail")) {
                showMsg("支付失败，请稍候再试。", "", "");
            } else if (result.equals("invalid")) {
                showDownloadMsg("银联支付插件尚未安装，是否现在安装。", "", "");
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            showMsg("用户中途取消支付。", "", "");
        }
    }

    /**
     * Only fragments that exist and still hold a non-empty h5_order_no are told of the success;
     * h5_order_no must be non-null, since equals is called on it.
     */
    public void pay_h5_Success() {
        if (playFragment != null) {
            if (!playFragment.h5_order_no.equals("")) {
                playFragment.pay_success();
            }
        }
        if (homepageFragment != null) {
            if (!homepageFragment.h5_order_no.equals("")) {
                homepageFragment.pay_success();
            }
        }
    }

    /**
     * Builds the text like showMsg. Cancel just dismisses, and the install button copies a bundled
     * asset into the cache dir as an apk and opens the installer for it.
     */
    public void showDownloadMsg(String title, String msg1, String msg2) {
        String str = title;
        if (msg1.length() != 0)
            str += "\n" + msg1;
        if (msg2.length() != 0)
            str += "\n" + msg2;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(str);
        builder.setTitle("提示");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("立刻安装", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AssetManager am = getAssets();
                try {
                    // If the asset is missing, open throws IOException, which is caught below, so
                    // nothing is written or installed.
                    InputStream inputStream = am.open("UPPayPluginEx1.mp3");
                    if (inputStream != null) {
                        // 放在本应用自己的目录中, 别的应用改不了; 安装程序只需读取
                        String path1 = getCacheDir().getPath();
                        File directory = new File(path1);
                        if (!directory.exists()) {
                            directory.mkdir();
                        }
                        String path = path1 + "/UPPayPluginExPro.apk";
                        File file = new File(path);
                        // 创建空文件
                        file.createNewFile();
                        // Readable by all users, so the installer, which runs outside this app,
                        // can read the file from the app's cache.
                        file.setReadable(true, false);
                        // 调用自定义方法 讲asset当中的数据写入到file当中去
                        writeStreamToFile(inputStream, file);
                        installApk(path);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.create().show();
    }

    // 将输入流当中的数据 写入到文件当中
    private void writeStreamToFile(InputStream inputStream, File file) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buff)) != -1) {
                fileOutputStream.write(buff, 0, len);
            }
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 安装apk
    private void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(path);
        Uri data = Uri.fromFile(file);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        startActivity(intent);

    }

    /**
     * On logout, resets the header to the default image and the login prompt, and tells the play
     * and home fragments if they exist.
     */
    class LoginOutBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            menu_head.setImageResource(R.drawable.user_default2);
            menu_name.setText("点击登录开启\n创意之旅");
            if (playFragment != null) {
                playFragment.logoutSuccess();
            }
            if (homepageFragment != null) {
                homepageFragment.logoutSuccess();
            }
        }
    }

    /**
     * Repeats onCreate's avatar handling, then notifies the play and home fragments. getLogin must
     * be non-null when this broadcast arrives, or the first line throws.
     */
    class LoginSuccessStatusBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MyApplication.getInstance().getLogin().userinfo.avator != null
                    && !"".equals(MyApplication.getInstance().getLogin().userinfo.avator)) {
                if (MyApplication.getInstance().getLogin().userinfo.avator.contains("http:")) {
                    MyApplication.getInstance().imageLoader.displayImage(
                            MyApplication.getInstance().getLogin().userinfo.avator, menu_head,
                            MyApplication.getInstance().options2, new AnimateFirstDisplayListener());
                } else {
                    MyApplication.getInstance().imageLoader.displayImage(
                            MyApplication.getInstance().getLogin().userinfo.avator + "&w=160&h=160", menu_head,
                            MyApplication.getInstance().options2, new AnimateFirstDisplayListener());
                }
            } else {
                MyApplication.getInstance().imageLoader.displayImage(
                        MyApplication.getInstance().getLogin().userinfo.avator + "&w=160&h=160", menu_head,
                        MyApplication.getInstance().options2, new AnimateFirstDisplayListener());
            }
            menu_name.setText(MyApplication.getInstance().getLogin().userinfo.nickname);
            if (playFragment != null) {
                playFragment.loginSuccess();
            }
            if (homepageFragment != null) {
                homepageFragment.loginSuccess();
            }
        }
    }

    /**
     * Shows the unread dot when a sender reports new items.
     */
    class Circle_Visible_BroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            circle_sm_my.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the unread dot; onResume may show it again from its own count.
     */
    class Circle_Gone_BroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            circle_sm_my.setVisibility(View.GONE);
        }
    }
}
