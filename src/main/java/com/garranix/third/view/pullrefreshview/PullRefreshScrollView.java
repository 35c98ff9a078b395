/*
 * A ScrollView whose only child is an inflated layout holding a pull-to-refresh header, a
 * caller-supplied content area and a load-more footer. The header is hidden with a negative top
 * padding equal to its measured height. While the list is at the top, dragging down shrinks that
 * negative padding, and touch events move a small state machine through pull, release and
 * refreshing states. Changes to the header padding are either set directly or animated by a
 * Scroller that computeScroll applies on each frame. A PullRefreshListener is told to refresh or
 * load more, and the caller must report completion through onRefreshComplete or onLoadMoreComplete
 * before another pull or load can start.
 */
package com.garranix.third.view.pullrefreshview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.garranix.R;
import com.garranix.common.tools.CommonUtil;

/**
 * 带下拉刷新的scrollview
 */
public class PullRefreshScrollView extends ScrollView {
    /**
     * Receives onRefresh and onLoadMore; when it is null, tryLoadMore and the automatic load on
     * release do nothing, and a refresh changes only the header.
     */
    private PullRefreshListener mListener;
    private Scroller mScroller;  //滑动控制
    private final int RELEASE_To_REFRESH = 0;  //松开刷新状态
    private final int PULL_To_REFRESH = 1;  //下拉刷新状态
    private final int REFRESHING = 2;  //正在刷新状态
    private final int DONE = 3;  //刷新完成，初始状态
    private final int LOADING = 4; //加载状态
    private final int LOADING_MORE = 5;  //加载更多状态
    /**
     * The header's top padding grows by one pixel for every two pixels the finger travels, so the
     * header shows fully only after a drag of twice its height.
     */
    private final int RATIO = 2; //下拉和滑动的比例

    /**
     * Touch moves this between DONE, PULL_To_REFRESH and RELEASE_To_REFRESH. refresh() sets
     * REFRESHING and the load-more paths set LOADING_MORE; only the completion methods set it back
     * to DONE.
     */
    private int mState = DONE;  //刷新状态
    private int mHeadContentHeight;  //下拉刷新的布局高度,-mheadContentHeight不可见

    private boolean mIsRecored;  //是否已记录起始Y坐标
    private boolean mIsRefreshable;  //是否可刷新
    /**
     * Set when the state goes from pull to release, so that a later drop back to pull plays the
     * reverse arrow rotation.
     */
    private boolean mIsBack;  //方向标记
    /**
     * Recorded only while scrollY is 0, so a pull is measured from the point where the content
     * reached the top.
     */
    private int mStartY; //按下时Y坐标
    private int mLoadMoreContentHeight;  //加载更多的布局高度
    private LinearLayout mLayout;  //整体布局

    private LinearLayout mContentLayout;  //子内容布局
    private LinearLayout mHeadView;   //刷新部分布局

    private ImageView mHeadArrowImageView; //上下箭头view

    private RotateAnimation mAnimation;  //动画控件
    private RotateAnimation mReverseAnimation;  //反向动画
    private LinearLayout mLoadMoreView;   //加载更多部分布局
    private boolean mCanLoadMore;  //是否可加载
    /**
     * Checked only when the finger is lifted at the bottom; tapping the footer loads more whatever
     * this flag says.
     */
    private boolean mScrollAutoLoadMore = true; //滑动的时候是否自动加载更多
    private final int SCROLL_DURATION = 400;  //滑动时间

    private ProgressBar mHeadprogressBar;  //刷新中的菊花
    private TextView mHeadTipsTextview;   //刷新提示文字
    private TextView mHeadLastUpdatedTextView;  //上次刷新时间

    private ProgressBar mLoadMoreProgressBar;  //加载更多的菊花
    private TextView mLoadMoreTipTextView;  //加载更多的文字提示view

    private Context context;

    public PullRefreshScrollView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public PullRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    /**
     * Inflates the combined layout, finds the header and footer views and measures both. It hides
     * the header, prepares the arrow animations and finally adds the layout as this ScrollView's
     * single child.
     */
    private void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }

        mLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.vw_xscrollview_layout, null);
        mContentLayout = (LinearLayout) mLayout.findViewById(R.id.content_layout);
        mScroller = new Scroller(context, new DecelerateInterpolator());

        mHeadView = (LinearLayout) mLayout.findViewById(R.id.header_layout);
        mHeadArrowImageView = (ImageView) mLayout.findViewById(R.id.head_arrowImageView);
        mHeadArrowImageView.setMinimumWidth(70);
        mHeadArrowImageView.setMinimumHeight(50);
        mHeadprogressBar = (ProgressBar) mLayout.findViewById(R.id.head_progressBar);
        mHeadTipsTextview = (TextView) mLayout.findViewById(R.id.head_tipsTextView);
        mHeadLastUpdatedTextView = (TextView) mLayout.findViewById(R.id.head_lastUpdatedTextView);
        // The header must be measured by hand because no layout pass has run yet, and its height
        // is needed to hide it.
        measureView(mHeadView);
        mHeadContentHeight = mHeadView.getMeasuredHeight();
        // mState is still DONE here, so this sets the top padding to minus the header height
        // without animating and the header starts out hidden.
        changeHeaderViewByState(false);
        // Both rotations pivot on the arrow's centre and keep their end angle, so the arrow stays
        // flipped until the next state change clears it.
        mAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);// 向上
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setDuration(250);
        mAnimation.setFillAfter(true);
        mReverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);// 向下
        mReverseAnimation.setInterpolator(new LinearInterpolator());
        mReverseAnimation.setDuration(200);
        mReverseAnimation.setFillAfter(true);

        mLoadMoreView = (LinearLayout) mLayout.findViewById(R.id.pull_refresh_load_more);
        // A tap on the footer is the manual load-more path. It works only from DONE with load-more
        // enabled.
        mLoadMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLoadMore();
            }
        });
        mLoadMoreProgressBar = (ProgressBar) mLayout.findViewById(R.id.progressBar);
        mLoadMoreTipTextView = (TextView) mLayout.findViewById(R.id.prompt_textView);
        measureView(mLoadMoreView);
        mLoadMoreContentHeight = mLoadMoreView.getMeasuredHeight();
        // mCanLoadMore is false at this point, so the footer starts with its 60dp top padding and
        // its spinner hidden until setCanLoadMore(true).
        changeLoadMoreViewByState();
        this.addView(mLayout);
    }

    /**
     * Replaces anything already in the content area with the given view. setView below appends
     * instead.
     */
    public void setContentView(ViewGroup contentView) {
        if (mLayout != null) {
            if (mContentLayout == null) {
                mContentLayout = (LinearLayout) mLayout.findViewById(R.id.content_layout);
            }
            if (mContentLayout.getChildCount() > 0) {
                mContentLayout.removeAllViews();
            }
            mContentLayout.addView(contentView);
        }
    }

    /**
     * Appends without clearing, so calling it repeatedly stacks views in the content LinearLayout.
     */
    public void setView(View contentView) {
        if (mLayout != null) {
            if (mContentLayout == null) {
                mContentLayout = (LinearLayout) mLayout.findViewById(R.id.content_layout);
            }
            mContentLayout.addView(contentView);
        }
    }

    /**
     * 处理下拉动作
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /**
         * 当按了一下又马上滑动时，自动停止滚动
         */
        if (this.mScroller.isFinished() == false) {
            // Stops any running header padding animation, which leaves the padding at whatever
            // value it had reached.
            this.mScroller.forceFinished(true); //强制停止滚动
        }
        // When refresh is disabled, only down and up are handled below, so the state never leaves
        // DONE by dragging, but lifting the finger at the bottom can still load more.
        if (mIsRefreshable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (getScrollY() == 0 && !mIsRecored) {
                        mIsRecored = true;
                        mStartY = (int) event.getY();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A release does nothing while a refresh or load is already running, apart
                    // from clearing the drag flags below.
                    if (mState != REFRESHING && mState != LOADING_MORE && mState != LOADING) {
                        if (mState == DONE) {
                            // Animates the header from its current padding back to hidden.
                            changeHeaderViewByState(true);
                        }

                        if (mState == PULL_To_REFRESH) {
                            mState = DONE;
                            changeHeaderViewByState(true);
                        }

                        if (mState == RELEASE_To_REFRESH) {
                            refresh();
                        }
                        if (mCanLoadMore && mScrollAutoLoadMore && mListener != null) {
                            // Exact equality means the content must be scrolled to the very last
                            // pixel. For example, with scrollY 900, a view height of 600 and a
                            // child height of 1500, it loads more.
                            if (getScrollY() + getHeight() == this.getChildAt(0).getMeasuredHeight()) {
                                mState = LOADING_MORE;
                                resetViews(false);
                                mListener.onLoadMore();
                            }
                        }
                    }

                    // Every release ends the gesture, so the next pull needs a fresh start point
                    // taken at the top.
                    mIsRecored = false;
                    mIsBack = false;

                    break;

                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) event.getY();

                    // Handles a drag that began lower down and then scrolled to the top: the start
                    // point is taken at the moment scrollY reaches 0.
                    if (!mIsRecored && getScrollY() == 0) {
                        mIsRecored = true;
                        mStartY = tempY;
                    }

                    if (mState != REFRESHING && mIsRecored && mState != LOADING_MORE && mState != LOADING) {

                        /**
                         * 如果是松开刷新
                         */
                        if (mState == RELEASE_To_REFRESH) {
                            // Pins the content at the top while the header padding, not the scroll
                            // position, follows the finger.
                            scrollTo(0, 0);
                            // Releasing would now only pull again if the header is no longer fully
                            // shown, and dragging back to or above the start point cancels the
                            // pull.
                            if (((tempY - mStartY) / RATIO < mHeadContentHeight) && (tempY - mStartY) > 0) {
                                mState = PULL_To_REFRESH;
                                changeHeaderViewByState(false);
                            } else if (tempY - mStartY <= 0) {
                                mState = DONE;
                                changeHeaderViewByState(false);
                            }
                        }
                        if (mState == PULL_To_REFRESH) {
                            scrollTo(0, 0);
                            // With a header height of 100, a drag of 200 gives 200/2 = 100, which
                            // is at least 100 and switches to release-to-refresh. A drag of 150
                            // gives 75 and stays in pull.
                            if ((tempY - mStartY) / RATIO >= mHeadContentHeight) {
                                mState = RELEASE_To_REFRESH;
                                mIsBack = true;
                                changeHeaderViewByState(false);
                            } else if (tempY - mStartY <= 0) {
                                mState = DONE;
                                changeHeaderViewByState(false);
                            }
                        }

                        // 没有刷新或没有达到可以刷新
                        if (mState == DONE) {
                            // Any downward movement past the start point begins a pull. The
                            // padding for it is set in the next block during the same event.
                            if (tempY - mStartY > 0) {
                                mState = PULL_To_REFRESH;
                                changeHeaderViewByState(false);
                            }
                        }
                        // 下拉刷新状态
                        if (mState == PULL_To_REFRESH) {
                            // For a header height of 100 and a drag of 150, the padding is -100 +
                            // 75 = -25, so the bottom 75 pixels of the header are visible.
                            this.mHeadView.setPadding(0, -1 * mHeadContentHeight + (tempY - mStartY) / RATIO, 0, 0);
                        }
                        // 松开刷新状态
                        if (mState == RELEASE_To_REFRESH) {
                            // Past the threshold the padding becomes positive. For example, a drag
                            // of 260 gives 130 - 100 = 30 pixels of space above the header.
                            this.mHeadView.setPadding(0, (tempY - mStartY) / RATIO - mHeadContentHeight, 0, 0);
                        }
                    }
                    break;
            }
        } else {
            // ACTION_CANCEL is not handled here, so a cancelled gesture keeps its recorded start
            // point until the next up event.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (getScrollY() == 0 && !mIsRecored) {
                        mIsRecored = true;
                        mStartY = (int) event.getY();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (mState != REFRESHING && mState != LOADING_MORE && mState != LOADING) {
                        if (mState == DONE) {
                            changeHeaderViewByState(true);
                        }
                        if (mState == PULL_To_REFRESH) {
                            mState = DONE;
                            changeHeaderViewByState(true);
                        }
                        if (mState == RELEASE_To_REFRESH) {
                            refresh();
                        }
                        if (mCanLoadMore && mScrollAutoLoadMore && mListener != null) {
                            if (getScrollY() + getHeight() == this.getChildAt(0).getMeasuredHeight()) {
                                mState = LOADING_MORE;
                                resetViews(false);
                                mListener.onLoadMore();
                            }
                        }
                    }
                    mIsRecored = false;
                    mIsBack = false;
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 根据不同状态改变head布局
     */
    private void changeHeaderViewByState(boolean animation) {
        // Only REFRESHING and the default states move the header. The pull and release states
        // change only the arrow and text, because onTouchEvent sets their padding itself.
        int scrollToY = 0;
        boolean needScroll = false;

        // DONE, LOADING_MORE and LOADING all fall into the default case, which hides the header.
        switch (mState) {
            case RELEASE_To_REFRESH:
                this.mHeadArrowImageView.setVisibility(View.VISIBLE);
                this.mHeadprogressBar.setVisibility(View.GONE);
                this.mHeadTipsTextview.setVisibility(View.VISIBLE);

                this.mHeadArrowImageView.clearAnimation();
                this.mHeadArrowImageView.startAnimation(mAnimation);

                this.mHeadTipsTextview.setText("松开刷新");
                break;

            case PULL_To_REFRESH:
                this.mHeadprogressBar.setVisibility(View.GONE);
                this.mHeadTipsTextview.setVisibility(View.VISIBLE);
                this.mHeadArrowImageView.clearAnimation();
                this.mHeadArrowImageView.setVisibility(View.VISIBLE);
                // 是由RELEASE_To_REFRESH状态转变来的
                if (mIsBack) {
                    mIsBack = false;
                    this.mHeadArrowImageView.clearAnimation();
                    this.mHeadArrowImageView.startAnimation(mReverseAnimation);
                    this.mHeadTipsTextview.setText("下拉刷新");
                } else {
                    this.mHeadTipsTextview.setText("下拉刷新");
                }
                break;

            case REFRESHING:
                if (animation) {
                    needScroll = true;
                    scrollToY = 0;
                } else {
                    this.mHeadView.setPadding(0, 0, 0, 0);
                }
                this.mHeadprogressBar.setVisibility(View.VISIBLE);
                this.mHeadArrowImageView.clearAnimation();
                this.mHeadArrowImageView.setVisibility(View.GONE);
                this.mHeadTipsTextview.setText("正在刷新...");
                break;

            default:
                if (animation) {
                    needScroll = true;
                    scrollToY = -1 * mHeadContentHeight;
                } else {
                    this.mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 0);
                }
                this.mHeadprogressBar.setVisibility(View.GONE);
                this.mHeadArrowImageView.clearAnimation();
                this.mHeadArrowImageView.setImageResource(R.drawable.xsearch_msg_pull_arrow_down);
                this.mHeadTipsTextview.setText("下拉刷新");
                break;
        }
        // The Scroller animates the padding value, not a scroll offset. For example, going from 30
        // to 0 for REFRESHING gives dy = -30 over 400 ms, which computeScroll writes back as
        // padding.
        if (animation && needScroll) {
            int startScroll = mHeadView.getPaddingTop();
            int dy = scrollToY - startScroll;
            mScroller.forceFinished(true);
            mScroller.startScroll(0, startScroll, 0, dy, SCROLL_DURATION);
        }
        this.mHeadView.invalidate();
    }

    /**
     * Footer counterpart of changeHeaderViewByState. While loading more it also hides the header
     * at once.
     */
    private void changeLoadMoreViewByState() {
        switch (mState) {
            case LOADING_MORE:
                this.mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 0);
                this.mLoadMoreProgressBar.setVisibility(View.VISIBLE);
                this.mLoadMoreTipTextView.setText("正在加载...");
                break;

            default:
                if (mCanLoadMore) {
                    this.mLoadMoreView.setPadding(0, 0, 0, 0);
                    this.mLoadMoreProgressBar.setVisibility(View.GONE);
                    this.mLoadMoreTipTextView.setText("上拉或点击加载更多");
                } else {
                    // With load-more disabled, the footer gets 60dp of top padding and its spinner
                    // is hidden. Its text is left as it was.
                    this.mLoadMoreView.setPadding(0, CommonUtil.dip2px(context, 60), 0, 0);
                    this.mLoadMoreProgressBar.setVisibility(View.GONE);
                }
                break;
        }
        this.mLoadMoreView.invalidate();
    }

    public void setPullRefreshListener(PullRefreshListener pullRefreshListener) {
        mListener = pullRefreshListener;
    }

    /**
     * 当刷新完成后（不论成功失败等），调用本方法，传入刷新时间
     */
    public void onRefreshComplete(String date) {
        // The time text is updated on every call, but the header returns to hidden only if a
        // refresh is running. A late call while loading more leaves that load's state alone.
        setRefreshTime(date);
        if (mState == REFRESHING) {
            mState = DONE;
            resetViews(true);
        }
    }

    public void setRefreshTime(String date) {
        // A null date keeps the previous text.
        if (null != date) {
            mHeadLastUpdatedTextView.setText(date);
        }
    }

    /**
     * 加载更多完成
     */
    public void onLoadMoreComplete() {
        // Calls made in any other state are ignored. Otherwise the footer goes back to its idle
        // text and the header animates to hidden.
        if (mState == LOADING_MORE) {
            mState = DONE;
            resetViews(true);
        }
    }

    private void onRefresh() {
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    /**
     * 测量View
     */
    private void measureView(View child) {
        // Measures the child with no parent constraints. The height uses the exact value from the
        // layout params when it is positive; otherwise it is left unspecified, so wrap-content
        // views report their natural height.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            // Views without layout params are measured as if they were match-width and
            // wrap-height.
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // 设置宽度
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;

        // 设置高度
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Refreshes the footer at once so its padding and tip match the new setting.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        this.mCanLoadMore = canLoadMore;
        changeLoadMoreViewByState();
    }

    /**
     * Takes effect from the next touch event, because onTouchEvent picks its branch each time.
     */
    public void setCanRefresh(boolean canRefresh) {
        this.mIsRefreshable = canRefresh;
    }

    /**
     * 当点击加载更多（不是定义为手指滑动到底部而是点击加载更多图标进行加载）的时候调用，主要是改变前端显示，进行一些加载动作
     */
    public void tryLoadMore() {
        // Requires DONE, so it cannot overlap a pull, a refresh or another load.
        if (mCanLoadMore && mState == DONE) {
            if (mListener != null) {
                mState = LOADING_MORE;
                resetViews(false);
                mListener.onLoadMore();
            }
        }
    }

    /**
     * The footer is updated first, then the header. For LOADING_MORE both paths hide the header,
     * and with animation the Scroller animates it from its current padding.
     */
    private void resetViews(boolean animation) {
        changeLoadMoreViewByState();
        changeHeaderViewByState(animation);
    }

    /**
     * When false, a refresh or load already running blocks this call. When true, the refresh
     * starts anyway and the listener is called again.
     */
    public void triggerRefresh(boolean ignoreState) {
        if (!ignoreState) {
            if (mState != REFRESHING && mState != LOADING_MORE && mState != LOADING) {
                refresh();
            }
        } else {
            refresh();
        }
    }

    /**
     * Sets REFRESHING before calling the listener, so a listener that calls onRefreshComplete
     * synchronously still finds the state it expects.
     */
    private void refresh() {
        mState = REFRESHING;
        changeHeaderViewByState(true);
        onRefresh();
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing. setPadding requests a new layout, which leads to
        // another draw, so the padding keeps stepping until the Scroller reports that it has
        // finished.
        if (mScroller.computeScrollOffset()) { //判断是否在滚动
            mHeadView.setPadding(0, mScroller.getCurrY(), 0, 0); //设置head的padding
        }
        super.computeScroll();
    }

    /**
     * 监听器
     */
    public interface PullRefreshListener {
        /**
         * 刷新时调用
         */
        public void onRefresh();

        /**
         * 加载更多时调用
         */
        public void onLoadMore();
    }

    //设置是否滚动到底部自动加载更多，注意，需要在手指抬起的时候才判断是否要加载更多
    public void setScrollAutoLoadMore(boolean flag) {
        // This changes only the finger-lift check in onTouchEvent. tryLoadMore still works.
        this.mScrollAutoLoadMore = flag;
    }
}
