/*
 * Shows image URLs as pages that advance on their own every ROLL_DELAY milliseconds, wrapping back
 * to the first page, while a dot row and an optional title follow the selected page. startRoll
 * installs the adapter on its first call and posts the repeating rollTask once; after that,
 * touches and window attach and detach stop it or post it again on the shared Handler. A tap,
 * meaning a down and up that move less than the touch slop, reports the current page index to the
 * callback. The URL list may be set before or after startRoll, because the adapter reads it on
 * each call.
 */
package com.garranix.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garranix.MyApplication;
import com.garranix.R;

import java.util.List;

/**
 * 
 * 描述: 自动轮播的广告图, 圆点和标题跟随页面, 点击回调页面序号.
 */
public class RollViewPager extends ViewPager {

	/**
	 * Both the interval between automatic advances and the pause after a touch or reattach before
	 * rolling resumes.
	 */
	private static final long ROLL_DELAY = 4000;

	public interface OnPagerClickCallBack {
		void onPagerClickBack(int position);
	}

	private final List<View> dotViews;
	private final OnPagerClickCallBack onPagerClickCallBack;
	private final int touchSlop;
	private List<String> imageUrlList;
	private List<String> titleList;
	private TextView titleView;
	private float downX, downY;
	private boolean rolling = false;

	private final Handler handler = new Handler();
	/**
	 * Re-posts itself each time, so one post keeps it running until removed; with 3 images, page 2
	 * goes to (2+1)%3 = 0. With no images it only re-posts and waits.
	 */
	private final Runnable rollTask = new Runnable() {
		@Override
		public void run() {
			if (imageUrlList != null && imageUrlList.size() > 0) {
				setCurrentItem((getCurrentItem() + 1) % imageUrlList.size());
			}
			handler.postDelayed(this, ROLL_DELAY);
		}
	};

	/**
	 * dotViews may be null, which leaves the dots out. The listener keeps dots and title in step
	 * with every page change, whether it comes from a swipe or from rollTask.
	 */
	public RollViewPager(Context context, List<View> dotViews, OnPagerClickCallBack onPagerClickCallBack) {
		super(context);
		this.dotViews = dotViews;
		this.onPagerClickCallBack = onPagerClickCallBack;
		// Movement below this many pixels on both axes between down and up counts as a tap, not a
		// swipe.
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
	}

	public void setImageUrlList(List<String> imageUrlList) {
		this.imageUrlList = imageUrlList;
		// notifyDataSetChanged is needed because a ViewPager requires the adapter to be notified
		// when its count changes.
		if (getAdapter() != null) {// startRoll已设置过adapter, 数据个数变了要通知
			getAdapter().notifyDataSetChanged();
		}
	}

	public void setTitleList(TextView titleView, List<String> titleList) {
		this.titleView = titleView;
		this.titleList = titleList;
		// Fills the title for the page already shown, which matters when titles arrive after
		// paging has begun.
		showPage(getCurrentItem());
	}

	public void startRoll() {
		if (getAdapter() == null) {
			setAdapter(new RollAdapter());
		}
		// The rolling flag stops a second call from posting rollTask twice, which would advance
		// pages at double the rate.
		if (!rolling) {
			rolling = true;
			handler.postDelayed(rollTask, ROLL_DELAY);
		}
	}

	private void showPage(int position) {
		// Positions past the end of titleList leave the previous title in place; for the dots,
		// only the index equal to position gets the focus drawable, so extra dots or missing dots
		// cause no error.
		if (titleView != null && titleList != null && position < titleList.size()) {
			titleView.setText(titleList.get(position));
		}
		if (dotViews != null) {
			for (int i = 0; i < dotViews.size(); i++) {
				dotViews.get(i).setBackgroundResource(i == position ? R.drawable.dot_focus : R.drawable.dot_normal);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Stops rolling while the finger is down so the page doesn't change under it.
			handler.removeCallbacks(rollTask);
			break;
		case MotionEvent.ACTION_UP:
			// Reports a click only for a tap; the up then falls through to the cancel case so that
			// both end rolling's pause the same way.
			if (Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop
					&& onPagerClickCallBack != null) {
				onPagerClickCallBack.onPagerClickBack(getCurrentItem());
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			if (rolling) {
				// Removing before posting keeps a single pending rollTask, so the full ROLL_DELAY
				// passes after the touch ends.
				handler.removeCallbacks(rollTask);
				handler.postDelayed(rollTask, ROLL_DELAY);
			}
			break;
		}
		// The event still goes to ViewPager, so swipes page as usual.
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the timer only if startRoll has run, since detaching removes the task but
		// leaves rolling set.
		if (rolling) {// 列表滚回来时继续轮播
			handler.removeCallbacks(rollTask);
			handler.postDelayed(rollTask, ROLL_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the task stops pages advancing while the view is off-window, for instance
		// scrolled out of a recycling list.
		handler.removeCallbacks(rollTask);
		super.onDetachedFromWindow();
	}

	class RollAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Read live, so a new list passed to setImageUrlList is picked up on
			// notifyDataSetChanged.
			return imageUrlList == null ? 0 : imageUrlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a new ImageView filled by the app's image loader with its shared
			// display options; destroyItem removes it from the container again.
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			MyApplication.getInstance().imageLoader.displayImage(imageUrlList.get(position), imageView,
					MyApplication.getInstance().options);
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
