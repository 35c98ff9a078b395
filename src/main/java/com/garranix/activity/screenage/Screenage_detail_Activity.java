package com.garranix.activity.screenage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.garranix.BaseActivity;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.login.LoginActivity;
import com.garranix.activity.my.MyCollectActivity;
import com.garranix.common.tools.AnimateFirstDisplayListener;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.TimeTool;
import com.garranix.domain.CommonlyComments;
import com.garranix.domain.FollowItem;
import com.garranix.domain.Screenage_detail_Item;
import com.garranix.domain.StatusItem;
import com.garranix.third.view.pullrefreshview.PullRefreshScrollView;
import com.garranix.view.ListViewForScrollView;
import com.garranix.common.tools.Common;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * 影像详情页面
 *
 */
public class Screenage_detail_Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared loader instance used only for the related-clip thumbnails in processData.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreate before any image is requested: disk cache on, memory cache off, RGB_565
     * pixels.
     */
    DisplayImageOptions options;//显示图片的设置
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Progress is a scaled value, not milliseconds: mHandler sets it to current*max/duration, and
     * surfaceSeekBar converts it back the same way.
     */
    private SeekBar screenage_detail_seetBar;//进度条
    private ImageView screenage_detail_start;//开始\停止按钮
    private SurfaceView screenage_detail_surface;
    private MediaPlayer mediaPlayer;
    /**
     * Resume point in milliseconds. surfaceDestroyed stores it while the clip is playing,
     * surfaceCreated tests it, and the MEDIATHREAD handler copies it into PreparedListener and
     * then clears it to 0.
     */
    private int position;
    /**
     * Created once in initView and started in surfaceCreated only on the fresh-start path; it
     * re-posts itself to mHandler every second while flag is true.
     */
    private upDateSeekBar update;
    /**
     * Built in processData from the clip's uuid; the MEDIATHREAD handler sets it as data source
     * only when it is neither null nor empty.
     */
    private String path;//视频地址
    private TextView screenage_detail_currentTime;//当前时间
    private TextView screenage_detail_totalTime;//视频总时间
    private LinearLayout screenage_detail_control;//控制布局
    private LinearLayout screenage_detail_top_ll;//影像顶部
    private ImageView screenage_detail_quanping;//全屏
    private ImageView screenage_detail_xiaoping;//还原小屏
    private LinearLayout screenage_detail_horizontalScrollView_ll;//缩略图布局
    private HorizontalScrollView screenage_detail_horizontalScrollView;//缩略图布局
    private TextView screenage_detail_scrollView_title;//影像标题
    private TextView screenage_detail_scrollView_hits;//影像点击量
    private TextView screenage_detail_scrollView_intro;//影像描述
    private ListViewForScrollView screenage_detail_scrollView_comments_lv;//评论列表
    private ImageView screenage_detail_top_ll_back;//返回按钮
    private ImageView screenage_detail_top_ll_collect;//右上角收藏按钮
    private ImageView screenage_detail_top_ll_collect2;//右上角收藏按钮，已经收藏
    private ImageView screenage_detail_top_ll_share;//右上角分享按钮
    private TextView screenage_detail_scrollView_total_comments;//评论总数
    private TextView screenage_detail_top_ll_title;//标题
    private EditText screenage_detail_edittext;//评论输入框
    /**
     * Clip parsed from the intent's responseInfo extra. Its data.id feeds comment posting, follow,
     * unfollow, comment paging and the receiver's refetch, so all of those expect data to be
     * non-null.
     */
    private Screenage_detail_Item mScreenage_detail_Item;//数据
    /**
     * Filled only by ScreenageDetailCollectReceiver; once non-null, onConfigurationChanged takes
     * is_followed from it instead of from mScreenage_detail_Item.
     */
    private Screenage_detail_Item mScreenage_detail_Item2;//收藏数据
    private ScrollView screenage_detail_scrollView;//外层
    private PullRefreshScrollView screenage_detail_scrollView_comments_lv_sv;//包含listview的ScrollView
    /**
     * Comment page to request next: set to 1 on refresh and after a posted comment, incremented by
     * one on each load-more.
     */
    private int page = 1;
    private ImageView screenage_detail_top_loading;//加载动画
    /**
     * Decoded in onCreate from the intent's bitmap bytes and handed as the thumbnail to
     * share_to_weixin and share_to_weixin_friend.
     */
    private Bitmap bitmap_cover;//封面图
    private RelativeLayout line_detaile_cover_collect_rl;//收藏成功提示
    private TextView line_detaile_cover_collect_rl_tv1;//收藏成功
    private RelativeLayout screenage_detail_top_loading_ll;
    private RelativeLayout screenage_detail_top_loading_ll_ll;
    private TextView screenage_detail_top_loading_text;
    /**
     * Keeps the progress loop alive: mHandler sets it false once mediaPlayer is null and true
     * whenever the player is playing; while paused it keeps its last value.
     */
    private boolean flag = true;
    /**
     * Set false when the first playback starts in surfaceCreated and back to true when onDestroy
     * releases the player.
     */
    private Boolean iStart = true;
    /**
     * True after a pause-button press or a completed clip; the start button resumes playback only
     * while it is true, then sets it false.
     */
    private Boolean pause = true;
    /**
     * 返回按钮语句判断
     */
    private boolean back_flag = true;
    private MyApplication application;
    private ScreenageDetailCollectReceiver receiveBroadCast;
    /**
     * Makes initView add the two inflated content views to the pull-refresh container only once
     * per activity instance.
     */
    private boolean isFirstLoadListView = true;

    /**
     * 开始准备播放的消息
     */
    private static final int MEDIATHREAD = 17;

    /**
     * Runs on the main thread and reacts only to messages whose arg1 is MEDIATHREAD; mediaThread
     * posts them from a worker thread so player setup happens here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case MEDIATHREAD:
                    try {
                        // Returns the player to the idle state, which setDataSource requires,
                        // including after surfaceDestroyed has stopped it.
                        mediaPlayer.reset();
                        if (!"".equals(path) && path != null) {
                            mediaPlayer.setDataSource(path);
                        }
                        // Binds video output to the current surface; this runs after
                        // surfaceCreated, so the holder's surface exists.
                        mediaPlayer.setDisplay(screenage_detail_surface.getHolder());
                        // Preparation finishes later through a callback on this same main looper,
                        // so the listeners registered on the next lines are in place before it can
                        // fire.
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnBufferingUpdateListener(new BufferingUpdate());
                        mediaPlayer.setOnErrorListener(new ErrorListener());
                        // The listener captures the resume point by value here, so clearing the
                        // field on the next line does not lose it.
                        mediaPlayer.setOnPreparedListener(new PreparedListener(position));
                        position = 0;// 续播位置已交给准备监听，此时才清零
                    } catch (Exception e) {
                    }
                    break;
            }
        }

    };

    /**
     * Progress handler: each message refreshes the current-time label and seek bar from the
     * player, and the null check lets the loop end after onDestroy.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (mediaPlayer == null) {
                flag = false;
            } else if (mediaPlayer.isPlaying()) {
                flag = true;
                // This local shadows the resume-point field; the field is not changed here.
                int position = mediaPlayer.getCurrentPosition();
                int mMax = mediaPlayer.getDuration();
                String currentTime = TimeTool.getVideoTime(position);
                screenage_detail_currentTime.setText(currentTime);
                int sMax = screenage_detail_seetBar.getMax();
                // Example: at 30000 ms of a 120000 ms clip with a bar maximum of 100, progress
                // becomes 30000*100/120000 = 25; multiplying before dividing keeps integer
                // precision.
                screenage_detail_seetBar.setProgress((position * sMax) / mMax);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which comes further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is visible, for uninterrupted
        // playback.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        application = (MyApplication) getApplication();
        //收藏按钮点击广播
        receiveBroadCast = new ScreenageDetailCollectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garranix.ScreenageDetailCollectReceiver");
        // Only senders holding Common.BROADCAST_PERMISSION can reach the receiver; onDestroy
        // unregisters it.
        registerReceiver(receiveBroadCast, filter, Common.BROADCAST_PERMISSION, null);
        // 显示图片的配置
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565) // 降低内存的使用
                .build();
        // The layout must be set before the loading view is looked up and animated on the next
        // lines.
        setContentView(R.layout.screenage_detail);
        screenage_detail_top_loading = (ImageView) findViewById(R.id.screenage_detail_top_loading);
        startAniForLoading();
        // 初始化界面
        initView();
        //从列表点击进来
        Intent intent = getIntent();
        String responseInfo = intent.getStringExtra("responseInfo");
        // The launcher must supply these bytes; the related-clip click below sends a JPEG of the
        // tapped thumbnail compressed at quality 10.
        byte[] bis = intent.getByteArrayExtra("bitmap");
        bitmap_cover = BitmapFactory.decodeByteArray(bis, 0, bis.length);
        //解析数据并显示
        processData(responseInfo);
        // Only installs the editor listener; nothing is sent until the user presses the send
        // action.
        comment_Send();
    }


    /**
     * 评论发送
     */
    private void comment_Send() {

        // Reacts only to the keyboard's send action; every other action falls through to the
        // return false below.
        screenage_detail_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // Without a login the screen opens LoginActivity and keeps the typed text for
                    // a later try.
                    if (application.getLogin() == null) {
                        Intent intent = new Intent(Screenage_detail_Activity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("token_id", application.getLogin().access_token.token_id);
                        params.addBodyParameter("token", application.getLogin().access_token.token);
                        params.addBodyParameter("related_type", "clip");
                        // Comments are tied to the clip by its id with related_type clip, the same
                        // pair getScreenageCommentCategory queries by.
                        params.addBodyParameter("related_id", mScreenage_detail_Item.data.id);
                        params.addBodyParameter("content", screenage_detail_edittext.getText().toString());
                        LZQHttpUtils.loadData(Screenage_detail_Activity.this, HttpRequest.HttpMethod.POST, "https://api.roadtrip.example//platform/comments", params,
                                new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        StatusItem statusItem = GsonUtils.jsonTobean(responseInfo.result, StatusItem.class);
                                        // Status 1 means accepted; any other value shows the
                                        // failure toast and leaves the input text in place.
                                        if (statusItem.status == 1) {
                                            //显示progressDialog
                                            DialogUtils.progressDialog(Screenage_detail_Activity.this);

                                            Toast.makeText(Screenage_detail_Activity.this, "评论成功", Toast.LENGTH_SHORT).show();
                                            // Resetting to page 1 and calling with isRefresh true
                                            // clears the list and reloads the first page, so the
                                            // new comment shows in the server's order.
                                            page = 1;
                                            getScreenageCommentCategory(true);
                                            screenage_detail_edittext.setText("");
                                        } else {
                                            Toast.makeText(Screenage_detail_Activity.this, "评论失败", Toast.LENGTH_SHORT).show();
                                        }
                                        DialogUtils.progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        DialogUtils.progressDialog.dismiss();
                                        Toast.makeText(Screenage_detail_Activity.this, "评论失败，请稍后重试！", Toast.LENGTH_LONG).show();
                                    }
                                });
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * 解析数据并显示
     *
     * @param result
     */
    protected void processData(String result) {

        // Only status 1 updates the screen; other statuses leave every view as the layout set it.
        mScreenage_detail_Item = GsonUtils.jsonTobean(result, Screenage_detail_Item.class);
        if (mScreenage_detail_Item.status == 1) {

            if (mScreenage_detail_Item.data != null) {
                screenage_detail_top_ll_title.setText(mScreenage_detail_Item.data.title);
                // is_followed 0 shows the follow icon and 1 shows the followed icon; any other
                // value leaves both icons as they were.
                if (mScreenage_detail_Item.is_followed == 0) {
                    screenage_detail_top_ll_collect2.setVisibility(View.GONE);
                    screenage_detail_top_ll_collect.setVisibility(View.VISIBLE);
                } else if (1 == mScreenage_detail_Item.is_followed) {
                    screenage_detail_top_ll_collect2.setVisibility(View.VISIBLE);
                    screenage_detail_top_ll_collect.setVisibility(View.GONE);
                }
                // Playback URL is the fixed stream endpoint plus the clip's uuid; the share
                // handlers build the same URL.
                path = "http://v.asdtv.com/uc/video/getMp4?vid=" + mScreenage_detail_Item.data.uuid;
                screenage_detail_surface.getHolder().setKeepScreenOn(true);
                // Playback starts from this callback once the surface exists, not directly here.
                screenage_detail_surface.getHolder().addCallback(new surfaceCallBack());
                screenage_detail_surface.setOnClickListener(this);
                screenage_detail_scrollView_title.setText(mScreenage_detail_Item.data.title);
                screenage_detail_scrollView_hits.setText(mScreenage_detail_Item.data.hits);
                screenage_detail_scrollView_intro.setText("视频描述："+mScreenage_detail_Item.data.intro);
            }
            //根据返回数据是否有评论解析数据
            if (mScreenage_detail_Item.comments != null) {

                // The first comment page comes embedded in the clip response and is appended to
                // the shared list.
                comments.addAll(mScreenage_detail_Item.comments);
                // Example: 10 comments loaded against comments_total 25 keeps load-more on; at 25
                // of 25 it is turned off.
                if (comments.size() < mScreenage_detail_Item.comments_total) {

                    screenage_detail_scrollView_comments_lv_sv.setCanLoadMore(true);
                    screenage_detail_scrollView_comments_lv_sv.setScrollAutoLoadMore(true);
                } else {

                    screenage_detail_scrollView_comments_lv_sv.setCanLoadMore(false);
                    screenage_detail_scrollView_comments_lv_sv.setScrollAutoLoadMore(false);
                }
                screenage_detail_scrollView_comments_lv_sv.setCanRefresh(true);
                // The adapter wraps the shared comments list, so later changes only need
                // notifyDataSetChanged.
                if (adapter == null) {
                    adapter = new Screenage_detail_comment_Adapter(Screenage_detail_Activity.this, comments, application);
                    screenage_detail_scrollView_comments_lv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Refresh restarts from page 1 and replaces the list; load-more asks for the next
                // page and appends it.
                screenage_detail_scrollView_comments_lv_sv.setPullRefreshListener(new PullRefreshScrollView.PullRefreshListener() {
                    @Override
                    public void onRefresh() {
                        page = 1;
                        getScreenageCommentCategory(true);
                    }

                    @Override
                    public void onLoadMore() {
                        page++;
                        getScreenageCommentCategory(false);
                    }
                });
                screenage_detail_scrollView_comments_lv_sv.setCanRefresh(true);
                // Closes any pending load-more or refresh indicator and stamps the refresh label
                // with the current date string.
                screenage_detail_scrollView_comments_lv_sv.onLoadMoreComplete();
                screenage_detail_scrollView_comments_lv_sv.onRefreshComplete(CommonUtil.getStringDate());

            }
            //显示相关影像
            if (mScreenage_detail_Item.rel_clips != null) {
                // Each related clip becomes a 90 by 70 dp thumbnail with a 10 dp right margin,
                // appended to the horizontal strip in response order.
                for (final Screenage_detail_Item.ScreenageDetail_Rel_clips clip : mScreenage_detail_Item.rel_clips) {
                    ImageView imageView = new ImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(CommonUtil.dip2px(this, 90), CommonUtil.dip2px(this, 70));
                    ll.setMargins(0, 0, CommonUtil.dip2px(this, 10), 0);
                    imageView.setLayoutParams(ll);
                    // Size parameters are appended to the cover URL, so the cover is expected to
                    // already carry a query string.
                    imageLoader.displayImage(clip.cover + "&w=200&h=200", imageView, options, animateFirstListener);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            DialogUtils.progressDialog(Screenage_detail_Activity.this);
                            // Fetches the tapped clip's detail; on status 1 it opens a new detail
                            // screen with that response and finishes this one, so the screens do
                            // not stack.
                            LZQHttpUtils.loadData(Screenage_detail_Activity.this, HttpRequest.HttpMethod.GET, "https://api.roadtrip.example//clips/" + clip.id, null,
                                    new RequestCallBack<String>() {
                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                            LogUtils.d("response--" + responseInfo.result);

                                            Screenage_detail_Item mData_Item = GsonUtils.jsonTobean(responseInfo.result,
                                                    Screenage_detail_Item.class);
                                            if (mData_Item.status == 1) {
                                                Intent intent = new Intent(Screenage_detail_Activity.this, Screenage_detail_Activity.class);
                                                intent.putExtra("responseInfo", responseInfo.result);
                                                // The tapped thumbnail's drawing cache becomes the
                                                // next screen's cover, compressed as JPEG at quality
                                                // 10 to keep the intent extra small.
                                                v.buildDrawingCache();
                                                Bitmap bmp = v.getDrawingCache();
                                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                bmp.compress(Bitmap.CompressFormat.JPEG, 10, baos);
                                                byte[] bitmapByte = baos.toByteArray();
                                                intent.putExtra("bitmap", bitmapByte);
                                                startActivity(intent);
                                                Screenage_detail_Activity.this.finish();
                                            }
                                            // The progress dialog is dismissed whatever the
                                            // status; only a status other than 1 leaves the user
                                            // on this screen with no message.
                                            DialogUtils.progressDialog.dismiss();

                                        }

                                        @Override
                                        public void onFailure(HttpException error, String msg) {
                                            Toast.makeText(Screenage_detail_Activity.this, "加载数据失败！" + msg, Toast.LENGTH_SHORT)
                                                    .show();
                                            DialogUtils.progressDialog.dismiss();
                                        }
                                    });
                        }
                    });
                    screenage_detail_horizontalScrollView_ll.addView(imageView);
                }
            } else {
                //没有关联影像，隐藏
                screenage_detail_horizontalScrollView.setVisibility(View.GONE);
            }
            // Shows the total even when comments is null, as long as the status was 1.
            screenage_detail_scrollView_total_comments.setText(mScreenage_detail_Item.comments_total + "");
        }
    }

    /**
     * 初始化参数
     */
    private void initView() {

        // The player is created here, before any surface exists; it gets its display and source
        // later in the MEDIATHREAD handler.
        update = new upDateSeekBar();
        //初始化mediaPlayer
        mediaPlayer = new MediaPlayer();
        // The header view and the comment list are inflated separately and added to the
        // pull-refresh container below in that order, header first.
        View screenage_detail_content = View.inflate(this, R.layout.screenage_detail_content, null);
        screenage_detail_horizontalScrollView_ll = (LinearLayout) screenage_detail_content
                .findViewById(R.id.screenage_detail_horizontalScrollView_ll);
        screenage_detail_horizontalScrollView = (HorizontalScrollView) screenage_detail_content
                .findViewById(R.id.screenage_detail_horizontalScrollView);
        screenage_detail_scrollView_title = (TextView) screenage_detail_content.findViewById(R.id.screenage_detail_scrollView_title);
        screenage_detail_scrollView_hits = (TextView) screenage_detail_content.findViewById(R.id.screenage_detail_scrollView_hits);
        screenage_detail_scrollView_intro = (TextView) screenage_detail_content.findViewById(R.id.screenage_detail_scrollView_intro);
        View screenage_detail_content_listview2 = View.inflate(this, R.layout.screenage_detail_content_listview, null);
        screenage_detail_scrollView_comments_lv = (ListViewForScrollView) screenage_detail_content_listview2
                .findViewById(R.id.screenage_detail_scrollView_comments_lv);
        screenage_detail_top_ll = (LinearLayout) findViewById(R.id.screenage_detail_top_ll);
        screenage_detail_seetBar = (SeekBar) findViewById(R.id.screenage_detail_seetBar);
        screenage_detail_start = (ImageView) findViewById(R.id.screenage_detail_start);
        screenage_detail_start.setOnClickListener(this);
        screenage_detail_surface = (SurfaceView) findViewById(R.id.screenage_detail_surface);
        screenage_detail_control = (LinearLayout) findViewById(R.id.screenage_detail_control);
        screenage_detail_quanping = (ImageView) findViewById(R.id.screenage_detail_quanping);
        screenage_detail_xiaoping = (ImageView) findViewById(R.id.screenage_detail_xiaoping);
        screenage_detail_quanping.setOnClickListener(this);
        screenage_detail_xiaoping.setOnClickListener(this);
        screenage_detail_currentTime = (TextView) findViewById(R.id.screenage_detail_currentTime);
        screenage_detail_totalTime = (TextView) findViewById(R.id.screenage_detail_totalTime);
        screenage_detail_top_loading_text = (TextView) findViewById(R.id.screenage_detail_top_loading_text);
        screenage_detail_scrollView = (ScrollView) findViewById(R.id.screenage_detail_scrollView);
        screenage_detail_edittext = (EditText) findViewById(R.id.screenage_detail_edittext);
        screenage_detail_top_ll_back = (ImageView) findViewById(R.id.screenage_detail_top_ll_back);
        screenage_detail_top_ll_back.setOnClickListener(this);
        screenage_detail_top_ll_collect = (ImageView) findViewById(R.id.screenage_detail_top_ll_collect);
        screenage_detail_top_ll_collect.setOnClickListener(this);
        screenage_detail_top_ll_share = (ImageView) findViewById(R.id.screenage_detail_top_ll_share);
        screenage_detail_top_ll_share.setOnClickListener(this);
        screenage_detail_top_loading_ll = (RelativeLayout) findViewById(R.id.screenage_detail_top_loading_ll);
        screenage_detail_top_loading_ll_ll = (RelativeLayout) findViewById(R.id.screenage_detail_top_loading_ll_ll);
        screenage_detail_top_loading_ll.setOnClickListener(this);
        screenage_detail_top_ll_collect2 = (ImageView) findViewById(R.id.screenage_detail_top_ll_collect2);
        screenage_detail_top_ll_collect2.setOnClickListener(this);
        line_detaile_cover_collect_rl = (RelativeLayout) findViewById(R.id.line_detaile_cover_collect_rl);
        line_detaile_cover_collect_rl.setOnClickListener(this);
        line_detaile_cover_collect_rl_tv1 = (TextView) findViewById(R.id.line_detaile_cover_collect_rl_tv1);
        screenage_detail_top_ll_title = (TextView) findViewById(R.id.screenage_detail_top_ll_title);
        screenage_detail_scrollView_total_comments = (TextView) screenage_detail_content
                .findViewById(R.id.screenage_detail_scrollView_total_comments);
        screenage_detail_scrollView_comments_lv_sv = (PullRefreshScrollView) findViewById(R.id.screenage_detail_scrollView_comments_lv_sv);
        screenage_detail_scrollView_comments_lv.setEnabled(false);
        if (isFirstLoadListView == true) {
            screenage_detail_scrollView_comments_lv_sv.setView(screenage_detail_content);
            screenage_detail_scrollView_comments_lv_sv.setView(screenage_detail_content_listview2);
            isFirstLoadListView = false;
        }
        // Load-more starts enabled; processData and processCommentData switch it by comparing
        // loaded comments against the total.
        screenage_detail_scrollView_comments_lv_sv.setCanLoadMore(true);
        screenage_detail_scrollView_comments_lv_sv.setScrollAutoLoadMore(true);

    }

    /**
     * 新建一个线程用于控制影像的播放
     *
     * @param position
     */
    private void play(int position) {
        // The thread only posts MEDIATHREAD to handler, so all player calls run on the main
        // thread, and the resume point is read there from the position field.
        mediaThread mediathread = new mediaThread();
        new Thread(mediathread).start();
    }

    /* (非 Javadoc)
     *
     * @see android.app.Activity#onDestroy() */
    @Override
    protected void onDestroy() {
        // Stopping, releasing and nulling the player also ends the progress loop, because mHandler
        // sets flag false when it sees null.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            iStart = true;
        }
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiveBroadCast);
        super.onDestroy();
    }

    // 屏幕方向改变时切换全屏和非全屏布局
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Full-screen is requested first for both orientations; the portrait branch clears it
        // again through full(false).
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            // Prefers the follow state refetched by the receiver, since the original item does not
            // reflect later follow changes.
            if (mScreenage_detail_Item2 != null) {
                if (mScreenage_detail_Item2.is_followed == 0) {
                    screenage_detail_top_ll_collect.setVisibility(View.INVISIBLE);
                } else if (1 == mScreenage_detail_Item2.is_followed) {
                    screenage_detail_top_ll_collect2.setVisibility(View.INVISIBLE);
                }
                screenage_detail_top_ll_collect2.setVisibility(View.INVISIBLE);
            } else {
                if (mScreenage_detail_Item.is_followed == 0) {
                    screenage_detail_top_ll_collect.setVisibility(View.INVISIBLE);
                } else if (1 == mScreenage_detail_Item.is_followed) {
                    screenage_detail_top_ll_collect2.setVisibility(View.INVISIBLE);
                }
                screenage_detail_top_ll_collect.setVisibility(View.INVISIBLE);
            }
            screenage_detail_top_ll_share.setVisibility(View.INVISIBLE);
            // Both bars start hidden; tapping the surface or the loading overlay toggles them.
            screenage_detail_control.setVisibility(View.GONE);
            screenage_detail_top_ll.setVisibility(View.GONE);
            screenage_detail_quanping.setVisibility(View.GONE);
            screenage_detail_xiaoping.setVisibility(View.VISIBLE);
            // In landscape the surface takes the display's full pixel size, and setFixedSize makes
            // the buffer match it.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mSurfaceViewWidth = dm.widthPixels;
            int mSurfaceViewHeight = dm.heightPixels;

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.width = mSurfaceViewWidth;
            lp.height = mSurfaceViewHeight;
            screenage_detail_surface.setLayoutParams(lp);
            screenage_detail_surface.getHolder().setFixedSize(mSurfaceViewWidth, mSurfaceViewHeight);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
            // Portrait gives the player the full display width and a fixed 220 dp height, and
            // restores the share button and follow icon.
            full(false);// 非全屏

            if (mScreenage_detail_Item2 != null) {
                if (mScreenage_detail_Item2.is_followed == 0) {
                    screenage_detail_top_ll_collect.setVisibility(View.VISIBLE);
                } else if (1 == mScreenage_detail_Item2.is_followed) {
                    screenage_detail_top_ll_collect2.setVisibility(View.VISIBLE);
                }
            } else {
                if (mScreenage_detail_Item.is_followed == 0) {
                    screenage_detail_top_ll_collect.setVisibility(View.VISIBLE);
                } else if (1 == mScreenage_detail_Item.is_followed) {
                    screenage_detail_top_ll_collect2.setVisibility(View.VISIBLE);
                }
            }
            screenage_detail_top_ll_share.setVisibility(View.VISIBLE);
            screenage_detail_control.setVisibility(View.GONE);
            screenage_detail_top_ll.setVisibility(View.GONE);
            screenage_detail_xiaoping.setVisibility(View.GONE);
            screenage_detail_quanping.setVisibility(View.VISIBLE);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mSurfaceViewWidth = dm.widthPixels;
            int mSurfaceViewHeight = dm.heightPixels;

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.width = mSurfaceViewWidth;
            lp.height = CommonUtil.dip2px(this, 220);
            screenage_detail_surface.setLayoutParams(lp);
            screenage_detail_surface.getHolder().setFixedSize(lp.width, lp.height);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * true adds the full-screen and no-limits window flags; false clears both.
     */
    private void full(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Back while the comment area is hidden, meaning full-screen mode, restores the portrait
     * layout; otherwise it finishes. It returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 重写系统的onKeyDown事件，在keyCode获取键值，如果是返回键的话，return值设为false
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (screenage_detail_scrollView_comments_lv_sv.getVisibility() == View.GONE) {
                screenage_detail_scrollView_comments_lv_sv.setVisibility(View.VISIBLE);
                screenage_detail_edittext.setVisibility(View.VISIBLE);
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                back_flag = true;
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * 开始加载动画
     */
    public void startAniForLoading() {
        // The same animation is restarted by BufferingUpdate whenever buffering resumes after
        // stopAniForLoading.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        screenage_detail_top_loading.startAnimation(animation);
    }

    /**
     * 停止加载动画
     */
    public void stopAniForLoading() {
        // After clearAnimation the view's getAnimation returns null, which BufferingUpdate checks
        // before starting it again.
        screenage_detail_top_loading.clearAnimation();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.line_detaile_cover_collect_rl:
                //收藏成功提示布局，点击进入我的收藏界面
                Intent intent2 = new Intent(this, MyCollectActivity.class);
                intent2.putExtra("type", "screenage");
                startActivity(intent2);
                break;

            // The control bar and top bar are always shown or hidden together.
            case R.id.screenage_detail_surface:
                //点击显示或者隐藏头部尾部
                if (screenage_detail_control.getVisibility() == View.VISIBLE) {
                    screenage_detail_control.setVisibility(View.GONE);
                    screenage_detail_top_ll.setVisibility(View.GONE);
                } else {
                    screenage_detail_control.setVisibility(View.VISIBLE);
                    screenage_detail_top_ll.setVisibility(View.VISIBLE);
                }
                break;
            // A tap hides both bars first. If playing, it pauses; if not, it starts only when
            // pause is true, so a tap before preparation finishes does not call start.
            case R.id.screenage_detail_start:
                //开始暂停按钮
                screenage_detail_control.setVisibility(View.GONE);
                screenage_detail_top_ll.setVisibility(View.GONE);
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    screenage_detail_start.setImageResource(R.drawable.play);
                    pause = true;
                } else {
                    if (pause) {
                        screenage_detail_start.setImageResource(R.drawable.pause);
                        mediaPlayer.start();
                        pause = false;
                    }

                }
                break;
            // Only the comment area and input are hidden and landscape is requested here;
            // onConfigurationChanged then resizes the surface and swaps the buttons.
            case R.id.screenage_detail_quanping:
                //全屏按钮
                screenage_detail_scrollView_comments_lv_sv.setVisibility(View.GONE);
                screenage_detail_edittext.setVisibility(View.GONE);
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                }
                back_flag = false;

                break;
            // Restores the comment area and requests portrait but leaves back_flag as it is.
            case R.id.screenage_detail_xiaoping:
                //退出全屏按钮
                screenage_detail_scrollView_comments_lv_sv.setVisibility(View.VISIBLE);
                screenage_detail_edittext.setVisibility(View.VISIBLE);
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            // back_flag true finishes the screen; false undoes full-screen mode just as the back
            // key does.
            case R.id.screenage_detail_top_ll_back:
                //左上角返回按钮
                if (back_flag) {
                    finish();
                } else {
                    screenage_detail_scrollView_comments_lv_sv.setVisibility(View.VISIBLE);
                    screenage_detail_edittext.setVisibility(View.VISIBLE);
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    back_flag = true;
                }
                break;
            // Following needs a login; on status 1 the icons swap to the followed state and a
            // confirmation strip shows for 3000 ms.
            case R.id.screenage_detail_top_ll_collect:
                //收藏
                if (application.getLogin() == null) {
                    Intent login_intent = new Intent(this, LoginActivity.class);
                    startActivity(login_intent);
                } else {
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("token_id", application.getLogin().access_token.token_id);
                    params.addBodyParameter("token", application.getLogin().access_token.token);
                    params.addBodyParameter("related_type", "clip");
                    params.addBodyParameter("related_id", mScreenage_detail_Item.data.id);
                    DialogUtils.progressDialog(this);
                    LZQHttpUtils.loadData(this, HttpRequest.HttpMethod.POST, "https://api.roadtrip.example//platform/follows", params, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.i("sss", responseInfo.result);
                            FollowItem followItem = GsonUtils.jsonTobean(responseInfo.result, FollowItem.class);
                            if (followItem.status == 1) {
                                screenage_detail_top_ll_collect.setVisibility(View.GONE);
                                screenage_detail_top_ll_collect2.setVisibility(View.VISIBLE);
                                line_detaile_cover_collect_rl_tv1.setText("收藏成功");
                                line_detaile_cover_collect_rl.setVisibility(View.VISIBLE);
                                // A one-shot Handler on the main looper hides the confirmation
                                // strip 3 seconds later; tapping the strip meanwhile opens
                                // MyCollectActivity.
                                new Handler() {

                                    @Override
                                    public void handleMessage(Message msg) {
                                        line_detaile_cover_collect_rl.setVisibility(View.GONE);
                                    }

                                }.sendEmptyMessageDelayed(0, 3000);

                            } else {
                                Toast.makeText(Screenage_detail_Activity.this, "收藏失败，请稍后重试!", Toast.LENGTH_LONG).show();
                            }
                            DialogUtils.progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Toast.makeText(Screenage_detail_Activity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
                            DialogUtils.progressDialog.dismiss();
                        }
                    });
                }
                break;
            // Unfollowing sends the clip id as follow_id with cate clip instead of the
            // related_type and related_id keys used to follow.
            case R.id.screenage_detail_top_ll_collect2:
                //取消收藏
                if (application.getLogin() == null) {
                    Intent login_intent = new Intent(this, LoginActivity.class);
                    startActivity(login_intent);
                    // Leaves the switch early so no request is built without a login.
                    break;
                }
                RequestParams params = new RequestParams();
                params.addBodyParameter("token_id", application.getLogin().access_token.token_id);
                params.addBodyParameter("token", application.getLogin().access_token.token);
                params.addBodyParameter("cate", "clip");
                params.addBodyParameter("follow_id", mScreenage_detail_Item.data.id);
                DialogUtils.progressDialog(this);
                LZQHttpUtils.loadData(this, HttpRequest.HttpMethod.POST, "https://api.roadtrip.example//platform/follows_delete", params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i("sss", responseInfo.result);
                        FollowItem followItem = GsonUtils.jsonTobean(responseInfo.result, FollowItem.class);
                        if (followItem.status == 1) {
                            screenage_detail_top_ll_collect.setVisibility(View.VISIBLE);
                            screenage_detail_top_ll_collect2.setVisibility(View.GONE);
                            line_detaile_cover_collect_rl_tv1.setText("取消收藏成功");
                            line_detaile_cover_collect_rl.setVisibility(View.VISIBLE);
                            new Handler() {

                                @Override
                                public void handleMessage(Message msg) {
                                    line_detaile_cover_collect_rl.setVisibility(View.GONE);
                                }

                            }.sendEmptyMessageDelayed(0, 3000);
                        } else {
                            Toast.makeText(Screenage_detail_Activity.this, "取消收藏失败，请稍后重试!", Toast.LENGTH_LONG).show();
                        }
                        DialogUtils.progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(Screenage_detail_Activity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
                        DialogUtils.progressDialog.dismiss();
                    }
                });

                break;
            case R.id.screenage_detail_top_ll_share:
                //分享到其他平台
                share();
                break;
            // The loading overlay toggles the bars like a surface tap, since it covers the surface
            // while loading.
            case R.id.screenage_detail_top_loading_ll:
                if (screenage_detail_control.getVisibility() == View.VISIBLE) {
                    screenage_detail_control.setVisibility(View.GONE);
                    screenage_detail_top_ll.setVisibility(View.GONE);
                } else {
                    screenage_detail_control.setVisibility(View.VISIBLE);
                    screenage_detail_top_ll.setVisibility(View.VISIBLE);
                }
                break;

        }
    }

    /**
     * 分享到其他平台
     */
    public void share() {
        // The dialog is shown before its window content is replaced, then pinned to the bottom
        // with the sheet animation style.
        final Dialog shareDialog = new AlertDialog.Builder(this).create();
        shareDialog.show();
        final View mDialogView = View.inflate(this, R.layout.share, null);
        Window window = shareDialog.getWindow();
        // 设置显示动画
        window.setContentView(mDialogView);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = shareDialog.getWindow().getAttributes();
        // 设置宽度
        lp.width = display.getWidth();
        shareDialog.getWindow().setAttributes(lp);

        LinearLayout share_weixin = (LinearLayout) mDialogView.findViewById(R.id.share_weixin);
        LinearLayout share_weixin_friend = (LinearLayout) mDialogView.findViewById(R.id.share_weixin_friend);
        LinearLayout share_qq = (LinearLayout) mDialogView.findViewById(R.id.share_qq);
        LinearLayout share_qq_space = (LinearLayout) mDialogView.findViewById(R.id.share_qq_space);
        LinearLayout share_weibo = (LinearLayout) mDialogView.findViewById(R.id.share_weibo);
        TextView share_cancel = (TextView) mDialogView.findViewById(R.id.share_cancel);

        // 微信好友
        share_weixin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Every share target uses the same fixed headline and the stream URL built from
                // the clip's uuid; they differ in where the title goes and in the image, sent as
                // bitmap_cover, as a sized cover URL or as an empty URL.
                String s_text = mScreenage_detail_Item.data.title;
                String s_title = "推荐#自驾中国#精彩自驾影像";
                String s_url = "http://v.asdtv.com/uc/video/getMp4?vid=" + mScreenage_detail_Item.data.uuid;
                share_to_weixin(s_text, s_title, bitmap_cover, s_url);
                shareDialog.dismiss();
            }
        });

        // 微信朋友圈
        share_weixin_friend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // For this target the title carries both the headline and the clip title, and the
                // text is empty.
                String s_text = "";
                String s_title = "推荐#自驾中国#精彩自驾影像 " + mScreenage_detail_Item.data.title;
                String s_url = "http://v.asdtv.com/uc/video/getMp4?vid=" + mScreenage_detail_Item.data.uuid;
                share_to_weixin_friend(s_text, s_title, bitmap_cover, s_url);
                shareDialog.dismiss();
            }
        });

        // qq好友
        share_qq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String s_text = mScreenage_detail_Item.data.title;
                String s_title = "推荐#自驾中国#精彩自驾影像";
                String s_url = "http://v.asdtv.com/uc/video/getMp4?vid=" + mScreenage_detail_Item.data.uuid;
                String img_url = "";
                share_to_qq(s_text, s_title, s_url, img_url);
                shareDialog.dismiss();
            }
        });

        // QQ空间
        share_qq_space.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String s_text = mScreenage_detail_Item.data.title;
                String s_title = "推荐#自驾中国#精彩自驾影像";
                String s_title_url = "http://v.asdtv.com/uc/video/getMp4?vid=" + mScreenage_detail_Item.data.uuid;
                // The cover is requested at 50 by 50 for this target and at 200 by 200 for
                // share_to_sina.
                String image_url = mScreenage_detail_Item.data.cover + "&w=50&h=50";
                share_to_zone(s_text, s_title, s_title_url, image_url);
                shareDialog.dismiss();
            }
        });

        // 微博
        share_weibo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String s_title_url = "http://v.asdtv.com/uc/video/getMp4?vid=" + mScreenage_detail_Item.data.uuid;
                // share_to_sina gets a single text with headline, title and stream URL joined,
                // plus the cover URL.
                String s_text = "推荐#自驾中国#精彩自驾影像" + mScreenage_detail_Item.data.title + " " + s_title_url;
                String image_url = mScreenage_detail_Item.data.cover + "&w=200&h=200";
                share_to_sina(s_text, image_url);
                shareDialog.dismiss();
            }
        });

        // 取消
        share_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                shareDialog.dismiss();
            }
        });
    }

    /**
     * Created lazily by whichever of processData or processCommentData first has comments, then
     * only notified.
     */
    private Screenage_detail_comment_Adapter adapter;
    /**
     * Shared list owned by this activity and wrapped by the adapter; processCommentData clears it
     * on refresh and appends on load-more.
     */
    private ArrayList<CommonlyComments.Comment> comments = new ArrayList<CommonlyComments.Comment>();

    /**
     * 获取影像评论列表
     *
     * @param isRefresh
     */
    public void getScreenageCommentCategory(final boolean isRefresh) {
        // Requests the current page of the clip's comments; the caller sets page before calling.
        LZQHttpUtils.loadData(Screenage_detail_Activity.this, HttpRequest.HttpMethod.GET,
                "https://api.roadtrip.example//platform/comments?page=" + page + "&related_type=clip&related_id=" + mScreenage_detail_Item.data.id, null,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d("response--" + responseInfo.result);
                        // Parses and applies the page, then dismisses the progress dialog the
                        // posting path shows.
                        processCommentData(responseInfo.result, isRefresh);
                        DialogUtils.progressDialog.dismiss();

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(Screenage_detail_Activity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
                        // On failure only the refresh indicator is closed; the list and page value
                        // are left unchanged.
                        screenage_detail_scrollView_comments_lv_sv.onRefreshComplete(CommonUtil.getStringDate());
                        DialogUtils.progressDialog.dismiss();
                    }
                });
    }

    /**
     * 评论解析
     *
     * @param result
     */
    public void processCommentData(String result, boolean isRefresh) {
        // Applies a comment page: refresh replaces the list, load-more appends to it, then
        // load-more is switched by comparing the list size with total.
        CommonlyComments commonlyComments = GsonUtils.jsonTobean(result, CommonlyComments.class);

        if (commonlyComments.status == 1) {
            if (commonlyComments.data != null) {
                if (isRefresh) {
                    comments.clear();
                    comments.addAll(commonlyComments.data);
                } else {
                    comments.addAll(commonlyComments.data);
                }
                // Example: after page 2 with 20 comments loaded and total 20, load-more and
                // auto-load are turned off.
                if (comments.size() < commonlyComments.total) {
                    screenage_detail_scrollView_comments_lv_sv.setCanLoadMore(true);
                    screenage_detail_scrollView_comments_lv_sv.setScrollAutoLoadMore(true);
                } else {
                    screenage_detail_scrollView_comments_lv_sv.setCanLoadMore(false);
                    screenage_detail_scrollView_comments_lv_sv.setScrollAutoLoadMore(false);
                }
                if (adapter == null) {
                    adapter = new Screenage_detail_comment_Adapter(Screenage_detail_Activity.this, comments, application);
                    screenage_detail_scrollView_comments_lv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                screenage_detail_scrollView_comments_lv_sv.onLoadMoreComplete();
                screenage_detail_scrollView_comments_lv_sv.onRefreshComplete(CommonUtil.getStringDate());

            }
            // The total label updates on every status-1 response, even when data is null.
            screenage_detail_scrollView_total_comments.setText(commonlyComments.total + "");

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The page name is the label plus the simple class name, taken after the last dot, so this
        // class reports as Screenage_detail_Activity.
        MobclickAgent.onPageStart("影像详情页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Ends the page with the same name used in onResume so the analytics agent can pair the
        // two.
        MobclickAgent.onPageEnd("影像详情页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
        MobclickAgent.onPause(this);
    }

    /**
     * 视频播放的线程
     */
    private class mediaThread implements Runnable {

        @Override
        public void run() {
            // The tag travels in arg1, which is the field handler switches on.
            Message msgMessage = new Message();
            msgMessage.arg1 = MEDIATHREAD;
            handler.sendMessage(msgMessage);
        }

    }

    /**
     * SurfaceView的回调
     */
    private final class surfaceCallBack implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // With a saved resume point, playback restarts and the loading overlay is hidden;
            // otherwise it starts fresh, shows the pause icon and starts the progress loop.
            if (position > 0) {
                play(position);
                screenage_detail_top_loading.setVisibility(View.GONE);
                stopAniForLoading();
            } else {
                play(0);
                screenage_detail_start.setImageResource(R.drawable.pause);
                iStart = false;
                new Thread(update).start();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only a playing clip records its point and stops; a paused one leaves position
            // unchanged.
            if (mediaPlayer.isPlaying()) {
                //记录播放点
                position = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
                screenage_detail_top_loading.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * SeekBar的拖动事件
     */
    private final class surfaceSeekBar implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * 停止拖动时按进度换算出播放位置，再用seekTo跳转
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Example: progress 50 on a bar maximum of 100 with a 200000 ms clip gives
            // 50*200000/100 = 100000 ms.
            int value = screenage_detail_seetBar.getProgress() * mediaPlayer.getDuration() / screenage_detail_seetBar.getMax();
            mediaPlayer.seekTo(value);
        }
    }

    /**
     * 更新进度条的线程
     */
    class upDateSeekBar implements Runnable {

        @Override
        public void run() {
            // Sends a refresh message, then re-posts itself one second later while flag is true;
            // after the first run the loop runs on mHandler's main thread.
            mHandler.sendMessage(Message.obtain());
            if (flag) {
                mHandler.postDelayed(update, 1000);
            }
        }
    }

    /**
     * MediaPlayer的缓冲监听事件，显示当前缓冲百分比和加载动画
     */
    private final class BufferingUpdate implements MediaPlayer.OnBufferingUpdateListener {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Below 100 the overlay shows the raw percent and keeps the animation running; at 100
            // the overlay and animation are removed.
            if (percent != 100) {

                screenage_detail_top_loading_ll_ll.setVisibility(View.VISIBLE);
                screenage_detail_top_loading_text.setText(percent + "");
                screenage_detail_top_loading.setVisibility(View.VISIBLE);
                // Avoids restarting an animation that is already running on each buffering update.
                if (screenage_detail_top_loading.getAnimation() == null) {
                    startAniForLoading();
                }

            } else {
                screenage_detail_top_loading_ll_ll.setVisibility(View.GONE);
                screenage_detail_top_loading.setVisibility(View.GONE);
                stopAniForLoading();
            }
        }
    }

    /**
     * MediaPlayer的错误监听
     */
    private final class ErrorListener implements MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Toast.makeText(Screenage_detail_Activity.this, "出错拉", Toast.LENGTH_SHORT).show();
            // Returning false means the error is not handled here, so MediaPlayer goes on to call
            // the completion listener.
            return false;
        }
    }

    /**
     * MediaPlayer的初始化监听
     */
    private final class PreparedListener implements MediaPlayer.OnPreparedListener {
        /**
         * Resume point captured when setup was posted, independent of the activity field.
         */
        private int position;

        public PreparedListener(int position) {
            this.position = position;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mediaPlayer != null) {
                int mMax = mediaPlayer.getDuration();
                String totalTime = TimeTool.getVideoTime(mMax);
                screenage_detail_totalTime.setText(totalTime);
            }
            // The seek listener is attached only after preparation, so drags before that do not
            // seek.
            screenage_detail_seetBar.setOnSeekBarChangeListener(new surfaceSeekBar());
            // On completion the clip rewinds to 0, resets the bar, pauses and sets pause true, so
            // the start button can replay it.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    screenage_detail_start.setImageResource(R.drawable.play);
                    pause = true;
                    mediaPlayer.seekTo(0);
                    screenage_detail_seetBar.setProgress(0);
                    mediaPlayer.pause();
                }
            });
            screenage_detail_top_loading.setVisibility(View.GONE);
            stopAniForLoading();
            // Playback starts first and then jumps to the resume point; a position of 0 starts
            // from the beginning.
            mediaPlayer.start();
            if (position > 0) {
                mediaPlayer.seekTo(position);
            }
        }
    }

    /**
     * Refetches the clip with the login token and stores it in mScreenage_detail_Item2 to refresh
     * the follow icons; it reads the login directly, so a login must exist when the broadcast
     * arrives.
     */
    public class ScreenageDetailCollectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            DialogUtils.progressDialog(Screenage_detail_Activity.this);
            String url = mScreenage_detail_Item.data.id + "?token_id=" + application.getLogin().access_token.token_id + "&token="
                    + application.getLogin().access_token.token;
            String path = "https://api.roadtrip.example//clips/" + url;
            LZQHttpUtils.loadData(Screenage_detail_Activity.this, HttpRequest.HttpMethod.GET, path, null, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtils.d("response--" + responseInfo.result);
                    // Stored even when the status is not 1, so onConfigurationChanged may read
                    // is_followed from a failed response.
                    mScreenage_detail_Item2 = GsonUtils.jsonTobean(responseInfo.result, Screenage_detail_Item.class);
                    if (mScreenage_detail_Item2.status == 1) {
                        if (mScreenage_detail_Item2.is_followed == 0) {
                            screenage_detail_top_ll_collect2.setVisibility(View.GONE);
                            screenage_detail_top_ll_collect.setVisibility(View.VISIBLE);
                        } else if (1 == mScreenage_detail_Item2.is_followed) {
                            screenage_detail_top_ll_collect2.setVisibility(View.VISIBLE);
                            screenage_detail_top_ll_collect.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(Screenage_detail_Activity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                    }
                    DialogUtils.progressDialog.dismiss();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Toast.makeText(Screenage_detail_Activity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
                    DialogUtils.progressDialog.dismiss();
                }
            });
        }
    }
}
