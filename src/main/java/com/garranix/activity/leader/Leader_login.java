/*
 * Shows a static screen titled "申请领队" whose top image closes it.
 */
package com.garranix.activity.leader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garranix.R;

public class Leader_login extends Activity implements OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leader_apply_login);
        ImageView top_image = (ImageView) findViewById(R.id.top_image);
        TextView top_title = (TextView) findViewById(R.id.top_title);
        top_image.setOnClickListener(this);
        top_title.setText("申请领队");
    }

    /**
     * The top image is the only view wired to this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_image:
                finish();
                break;
        }
    }
}
