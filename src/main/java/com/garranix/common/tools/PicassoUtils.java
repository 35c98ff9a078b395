/*
 * Loads an image from a URL on a worker thread, crops it with RoundBitmap and shows the result in
 * an ImageView. setMyPhoto waits 500 ms, blocks on Picasso's synchronous get, applies the
 * transformation by hand and posts the bitmap to a Handler, which sets it on the view. The target
 * view is kept in a field that is read when the message arrives, so the view set most recently
 * receives the bitmap.
 */
package com.garranix.common.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.garranix.R;

public class PicassoUtils {

    private ImageView imageView;

    /**
     * Only records the target view; no load starts.
     */
    public void setImageToRoundBitmap(final Activity activity, final ImageView imageView) {
        this.imageView = imageView;

    }

    public void setImageToRoundBitmap(final Activity activity, String url, final ImageView imageView) {
        this.imageView = imageView;
        setMyPhoto(activity.getApplicationContext(), url);
    }

    private void setMyPhoto(final Context context, final String url) {

        new Thread() {
            @Override
            public void run() {
                try {
                    SystemClock.sleep(500);
                    Transformation transformation = new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap bitmap) {
                            return RoundBitmap.toRoundBitmap(bitmap);
                        }

                        @Override
                        public String key() {
                            return null;
                        }
                    };
                    RequestCreator requestCreator = Picasso.with(context).load(url).error(R.drawable.user_default3);
                    // get() blocks until the image is fetched, which is why this runs off the main
                    // thread; any failure is caught below and nothing is posted.
                    Bitmap bm = transformation.transform(requestCreator.get());
                    Message msg = handler.obtainMessage();
                    msg.obj = bm;

                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                imageView.setImageBitmap((Bitmap) msg.obj);
            }
        }
    };
}
