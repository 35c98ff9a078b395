/*
 * Introduces the guide role with a four-image pager and a row of dot indicators that tracks the
 * selected page. The logged-in user's guide_apply.audit decides which button shows: -1 or 0 show
 * the "look" button, -2 shows the "apply" button, and other values or no login leave the layout's
 * defaults. Apply opens login, the apply form or the phone screen, depending on the login and its
 * mobile number. Look opens the failure screen for audit -1 or the success screen for 0.
 */
package com.garranix.activity.leader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.login.LoginActivity;
import com.garranix.common.tools.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class Leader_why_to_be_Activity extends Activity implements OnClickListener{
    private LinearLayout leader_why_to_be_dots_ll;
    private MyApplication application;
    /**
     * Written by the page listener to hold the selected page position.
     */
    private int currentIndex = 0;
    /**
     * One dot per page, indexed by page position, filled by initDot.
     */
    List<View> dotLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leader_why_to_be_leader);

        ImageView top_image = (ImageView) findViewById(R.id.top_image);
        TextView top_title = (TextView) findViewById(R.id.top_title);
        TextView leader_why_to_be_apply = (TextView) findViewById(R.id.leader_why_to_be_apply);
        TextView leader_why_to_be_look = (TextView) findViewById(R.id.leader_why_to_be_look);
        ViewPager leader_why_to_be_vPager = (ViewPager) findViewById(R.id.leader_why_to_be_vPager);
        leader_why_to_be_dots_ll = (LinearLayout) findViewById(R.id.leader_why_to_be_dots_ll);
        final ArrayList<View> views = new ArrayList<>();
        ImageView imageView1 = new ImageView(this);
        imageView1.setBackgroundResource(R.drawable.leader_viewpager_1);
        views.add(imageView1);
        ImageView imageView2 = new ImageView(this);
        imageView2.setBackgroundResource(R.drawable.leader_viewpager_2);
        views.add(imageView2);
        ImageView imageView3 = new ImageView(this);
        imageView3.setBackgroundResource(R.drawable.leader_viewpager_3);
        views.add(imageView3);
        ImageView imageView4 = new ImageView(this);
        imageView4.setBackgroundResource(R.drawable.leader_viewpager_4);
        views.add(imageView4);
       // The count must match the four views added above, or dotLists.get(position) in the page
       // listener goes out of bounds.
       initDot(4);
        PagerAdapter mPagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its own view, so identity comparison is enough.
                return view == object;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(View container, int position,
                                    Object object) {
                ((ViewPager) container).removeView(views.get(position));
            }

            // Adds the prebuilt view for this position and returns that same view as the page key.
            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(views.get(position));
                return views.get(position);
            }
        };
        leader_why_to_be_vPager.setAdapter(mPagerAdapter);
        leader_why_to_be_vPager.setOnPageChangeListener(new OnPageChangeListener() {

            // Position of the currently highlighted dot; e.g. moving from 0 to 2 focuses dot 2,
            // resets dot 0, and stores 2.
            int oldPosition = 0;

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                if (dotLists != null) {
                    dotLists.get(position).setBackgroundResource(R.drawable.guide_point_focus);
                    dotLists.get(oldPosition).setBackgroundResource(R.drawable.guide_point_normal);
                }
                oldPosition = currentIndex;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
        top_image.setOnClickListener(this);
        top_title.setText("为何当领队？");
        leader_why_to_be_apply.setOnClickListener(this);
        leader_why_to_be_look.setOnClickListener(this);
        application = (MyApplication) getApplication();
        // With no login, neither button's visibility is changed here.
        if (application.getLogin()!=null) {
            if (application.getLogin().guide_apply.audit == -1||application.getLogin().guide_apply.audit==0) {
                leader_why_to_be_apply.setVisibility(View.GONE);
                leader_why_to_be_look.setVisibility(View.VISIBLE);
            }else if(application.getLogin().guide_apply.audit==-2){
                leader_why_to_be_apply.setVisibility(View.VISIBLE);
                leader_why_to_be_look.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_image:
                finish();
                break;
            case R.id.leader_why_to_be_apply://申领领队
                // Without a login the user is sent to LoginActivity and this screen closes.
                if(application.getLogin()==null){
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    // A non-empty mobile opens the apply form; a null or empty one opens
                    // Leader_apply_tel_Activity. The screen closes in both cases.
                    if (!"".equals(application.getLogin().userinfo.mobile)&&application.getLogin().userinfo.mobile!=null) {
                        Intent intent = new Intent(this, Leader_apply_Activity.class);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(this, Leader_apply_tel_Activity.class);
                        startActivity(intent);
                    }
                    finish();
                }
                break;
            case R.id.leader_why_to_be_look:
                // Audit -1 opens the failure screen and 0 the success screen; any other value does
                // nothing.
                if(application.getLogin().guide_apply.audit==-1){
                    Intent intent = new Intent(this, Leader_apply_approve_failure_Activity.class);
                    startActivity(intent);
                }else if(application.getLogin().guide_apply.audit==0){
                    Intent intent = new Intent(this, Leader_apply_approve_success_Activity.class);
                    startActivity(intent);
                }
                break;
        }
    }
    /**
     * Builds size dots of 10dp each, the first focused and the rest normal, after first clearing
     * any dots already there.
     */
    private void initDot(int size) {
        dotLists = new ArrayList<View>();
        // 清空显示点的LinearLayout布局
        leader_why_to_be_dots_ll.removeAllViews();
        for (int i = 0; i < size; i++) {//创建点，
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtil.dip2px(
                    this, 10), CommonUtil.dip2px(this, 10));
            View dot = new View(this);
            // These margins are raw pixels, unlike the dot size, which is in dp.
            params.setMargins(10, 0, 10, 0);
            dot.setLayoutParams(params);
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.guide_point_focus);
            } else {
                dot.setBackgroundResource(R.drawable.guide_point_normal);
            }
            dotLists.add(dot);
            leader_why_to_be_dots_ll.addView(dot);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing is reported with this label plus the simple class name and ended in onPause.
        MobclickAgent.onPageStart(
                "领队为何当领队页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));  //统计页面
        MobclickAgent.onResume(this);          		//统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("领队为何当领队页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
        MobclickAgent.onPause(this);
    }
}
