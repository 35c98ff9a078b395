/*
 * Shows one image full screen. onCreate reads the "image_url" extra and loads the bitmap on a
 * worker thread. It then posts the bitmap to mHandler, which hides the progress bar, displays it
 * and attaches PhotoViewAttacher for zooming. A tap on the photo or on the space around it closes
 * the activity.
 */
package com.garranix.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.view.DragImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewActivity extends Activity {
	ImageView iv_photo;
	private PhotoViewAttacher mAttacher;
	protected static final int SUCCESS = 0;
	private ProgressBar progress_image;
	private String image_url;
	private DragImageView dragImageView;
	private int state_height;
	private int window_width;
	private int window_height;
	private ViewTreeObserver viewTreeObserver;

	/**
	 * Built on the main thread during field initialization, so handleMessage runs on the UI
	 * thread, where views may be changed.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				progress_image.setVisibility(View.GONE);
				Bitmap bitmap_cover = (Bitmap) msg.obj;
				iv_photo.setImageBitmap(bitmap_cover);
				mAttacher = new PhotoViewAttacher(iv_photo);

				// 点击图片或空白处关闭
				mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float x, float y) {
						finish();
					}
				});
				mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

					@Override
					public void onViewTap(View view, float x, float y) {
						finish();

					}
				});
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image);
		image_url = getIntent().getStringExtra("image_url");
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		progress_image = (ProgressBar) findViewById(R.id.progress_image);

		new Thread() {
			public void run() {
				// loadImageSync blocks, which is why it runs on this worker thread rather than in
				// onCreate.
				Bitmap bitmap_cover = MyApplication.getInstance().imageLoader.loadImageSync(image_url);
				Message msg = Message.obtain();
				msg.what = SUCCESS;
				msg.obj = bitmap_cover;
				mHandler.sendMessage(msg);
			};
		}.start();

	}

}
