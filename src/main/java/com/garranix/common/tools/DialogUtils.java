/*
 * Keeps one shared loading dialog: progressDialog(ct) dismisses any dialog still open, then builds
 * a cancelable dialog from the loading layout with an animated image and shows it.
 */
package com.garranix.common.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.garranix.R;

/**
 * 
 * 描述: 加载对话框.
 */
public class DialogUtils {

	/** 当前的加载对话框; 未显示时 dismiss 也不出错 */
	public static final LoadingDialog progressDialog = new LoadingDialog();

	public static void progressDialog(Context ct) {
		progressDialog.show(ct);
	}

	public static class LoadingDialog {
		private Dialog dialog;

		void show(Context ct) {
			// Dismissing first means an earlier dialog is never left open and unreferenced when a
			// new one appears.
			dismiss();
			dialog = new Dialog(ct, R.style.add_dialog);
			dialog.setContentView(R.layout.loading_progress);
			dialog.setCancelable(true);
			ImageView img = (ImageView) dialog.findViewById(R.id.loading_img);
			img.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.loading_animation));
			dialog.show();
		}

		public boolean isShowing() {
			return dialog != null && dialog.isShowing();
		}

		public void dismiss() {
			if (isShowing()) {
				dialog.dismiss();
			}
			// The reference is cleared even when the dialog was not showing, so isShowing stays
			// false until the next show.
			dialog = null;
		}
	}
}
