/*
 * Shows a four-page swipeable introduction with a row of dot indicators that follows the current
 * page. The last page shows an enter button in place of the close button, and either button opens
 * WelcomeActivity and finishes this screen. onResume and onPause report page start and end to the
 * analytics agent under the class's short name.
 */
package com.garranix.activity.activity;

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
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.garranix.R;
import com.garranix.common.tools.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements OnClickListener {

	private ViewPager view_pager;
	private ImageView guide_close;
	private LinearLayout guide_dots_ll;
	private List<View> dotLists;
	private TextView guide_in;
	/**
	 * Updated by the page listener to the selected page index, which is 0 to 3 for the four pages.
	 */
	private int currentIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide);
		view_pager = (ViewPager) findViewById(R.id.guide_view_pager);
		guide_close = (ImageView) findViewById(R.id.guide_close);
		guide_in = (TextView) findViewById(R.id.guide_in);
		guide_dots_ll = (LinearLayout) findViewById(R.id.guide_dots_ll);
		guide_close.setOnClickListener(this);
		guide_in.setOnClickListener(this);
		// The dot count must match the four pages added below. onPageSelected indexes dotLists by
		// page position, so fewer dots than pages would throw on the last pages.
		initDot(4);
		
		
		List<View> lists = new ArrayList<View>();
		ImageView iv = new ImageView(this);
		iv.setBackgroundResource(R.drawable.guide_1);
		lists.add(iv);
		ImageView iv2 = new ImageView(this);
		iv2.setBackgroundResource(R.drawable.guide_2);
		lists.add(iv2);
		ImageView iv3 = new ImageView(this);
		iv3.setBackgroundResource(R.drawable.guide_3);
		lists.add(iv3);
		ImageView iv4 = new ImageView(this);
		iv4.setBackgroundResource(R.drawable.guide_4);
		lists.add(iv4);
		ViewPagerAdapter myAdapter = new ViewPagerAdapter(lists);
		view_pager.setAdapter(myAdapter);
		view_pager.setOnPageChangeListener(new OnPageChangeListener() {
			// Tracks the dot highlighted last; it starts at 0 because initDot highlights dot 0.
			int oldPosition = 0;

			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				// Position 3 is the last of the four pages, the only one that shows the enter
				// button.
				if (position == 3) {
					guide_in.setVisibility(View.VISIBLE);
					guide_close.setVisibility(View.GONE);
				} else {
					guide_in.setVisibility(View.GONE);
					guide_close.setVisibility(View.VISIBLE);
				}
				if (dotLists != null) {
					// The new dot is highlighted before the old one is reset.
					dotLists.get(position).setBackgroundResource(
							R.drawable.guide_point_focus);
					dotLists.get(oldPosition).setBackgroundResource(
							R.drawable.guide_point_normal);
				}
				// currentIndex equals position here, so this records the dot just highlighted for
				// the next page change.
				oldPosition = currentIndex;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	/**
	 * Clears the container and adds count dots, each 10 dp square with 10 px left and right
	 * margins. Only dot 0 starts highlighted.
	 */
	private void initDot(int count) {
		dotLists = new ArrayList<View>();
		guide_dots_ll.removeAllViews();
		for (int i = 0; i < count; i++) {
			LayoutParams params = new LinearLayout.LayoutParams(CommonUtil.dip2px(this,10), CommonUtil.dip2px(this,10));
			View view = new View(this);
			params.setMargins(10, 0, 10, 0);
			view.setLayoutParams(params);
			if (i == 0) {
				view.setBackgroundResource(R.drawable.guide_point_focus);
			} else {
				view.setBackgroundResource(R.drawable.guide_point_normal);
			}
			dotLists.add(view);
			guide_dots_ll.addView(view);
		}
	}

	/**
	 * Keeps one view per page and reuses it. instantiateItem adds that view and returns it as the
	 * page key, and isViewFromObject matches by identity, so the key and view must be the same
	 * object.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		private List<View> pages;

		public ViewPagerAdapter(List<View> lists) {
			this.pages = lists;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}


	@Override
	public void onClick(View v) {

		// Both buttons take the same path: open WelcomeActivity and finish, so Back does not
		// return to the guide.
		switch (v.getId()) {
		case R.id.guide_close:
			Intent intent = new Intent(this, WelcomeActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.guide_in:
			Intent intent2 = new Intent(this, WelcomeActivity.class);
			startActivity(intent2);
			finish();
			break;

		default:
			break;
		}

	}
	protected void onResume() {
		super.onResume();
		// The page name is the simple class name taken after the last dot, so the full name
		// com.garranix.activity.activity.GuideActivity becomes GuideActivity, prefixed with a
		// fixed label.
		MobclickAgent.onPageStart("引导页面："+this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1,
				this.getClass().getName().length()));
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		// Builds the same name as onResume so the analytics start and end calls pair up.
		MobclickAgent.onPageEnd("引导页面："+this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1,
				this.getClass().getName().length()));
		MobclickAgent.onPause(this);
	}

}
