/*
 * Shows a modal dialog in one of two layouts chosen by isSingleType: a single-button message, or a
 * title, a message and two buttons. The constructors only store texts and listeners. onCreate
 * inflates the matching layout and fills its views, then initDialog stops outside touches and the
 * back key from cancelling and sets the window to nine tenths of the screen width. Every button
 * goes through onClick, which calls the listener that fits the layout, or just dismisses when no
 * listener was given.
 */
package com.garranix.common.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garranix.R;

public class MyDialog extends Dialog implements android.view.View.OnClickListener {
	/**
	 * Set at construction and read in onCreate; false selects the two-button layout, and the
	 * context-only constructor leaves it false.
	 */
	private boolean isSingleType;
	Context context;
	private String title, content, leftBtnText, rightBtnText, btnText;
	private DialogClickListener listener;
	private DialogClickListener2 listener2;
	private TextView dialog_base_titile, dialog_base_content, dialog_base_cancel,
			dialog_base_ok, dialog_base11_ok, dialog_base11_content;

	public MyDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyDialog(Context context, int theme, boolean isSingleType, String title, String content, String leftBtnText, String rightBtnText, DialogClickListener listener) {
		super(context, theme);
		this.isSingleType = isSingleType;
		this.context = context;
		this.title = title;
		this.content = content;
		this.leftBtnText = leftBtnText;
		this.rightBtnText = rightBtnText;
		this.listener = listener;
	}

	public MyDialog(Context context, int theme, boolean isSingleType, String content, String btnText, DialogClickListener2 listener2) {
		super(context, theme);
		this.content = content;
		this.isSingleType = isSingleType;
		this.btnText = btnText;
		this.content = content;
		this.listener2 = listener2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isSingleType) {
			setContentView(R.layout.dialog_base11);
			dialog_base11_content = (TextView) findViewById(R.id.dialog_base11_content);
			dialog_base11_ok = (TextView) findViewById(R.id.dialog_base11_ok);
			dialog_base11_ok.setOnClickListener(this);
			dialog_base11_content.setText(content);

			dialog_base11_ok.setOnClickListener(this);
			// When btnText is empty, the label from the layout is kept.
			if (!"".equals(btnText)) {
				dialog_base11_ok.setText(btnText);
			}

		} else {
			setContentView(R.layout.dialog_base);
			dialog_base_titile = (TextView) findViewById(R.id.dialog_base_titile);
			dialog_base_content = (TextView) findViewById(R.id.dialog_base_content);
			dialog_base_cancel = (TextView) findViewById(R.id.dialog_base_cancel);
			dialog_base_ok = (TextView) findViewById(R.id.dialog_base_ok);

			dialog_base_cancel.setOnClickListener(this);
			dialog_base_ok.setOnClickListener(this);
			// Must run after the four views above are found, since it writes to them.
			initView();
		}
		initDialog(context);
	}

	private void initDialog(Context context) {
		setCanceledOnTouchOutside(false);

		setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// 如果key等于返回键,则不取消对话框
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					// Returning true consumes a back press that has no repeat, so the dialog stays
					// open; any other key falls through to default handling.
					return true;
				} else {
					return false;
				}
			}
		});
		// 设置宽度为屏幕的0.9倍,高度为自动
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度

		// For a display 1080 px wide, 1080 * 0.9 = 972 px; the height stays as the layout sets it.
		lp.width = (int) (d.getWidth() * 0.9f);
		window.setAttributes(lp);
	}

	// 设置 Dialog 显示组件
	private void initView() {
		// An empty title hides the title view entirely rather than leaving a blank line; empty
		// button texts likewise keep the layout's labels.
		if ("".equals(title)) {
			dialog_base_titile.setVisibility(View.GONE);
		} else {
			dialog_base_titile.setText(title);
		}

		dialog_base_content.setText(content);

		if (!"".equals(leftBtnText)) {
			dialog_base_cancel.setText(leftBtnText);
		}

		if (!"".equals(rightBtnText)) {
			dialog_base_ok.setText(rightBtnText);
		}
	}

	@Override
	public void onClick(View v) {
		// The context-only constructor leaves both listeners null, so each button then just closes
		// the dialog.
		if (listener == null && listener2 == null) {// 只传context构造时没有监听, 按钮只关闭对话框
			dismiss();
			return;
		}
		// The two-button ids go to listener and the single-button id goes to listener2; the called
		// listener decides whether to dismiss.
		switch (v.getId()) {
			case R.id.dialog_base_cancel:
				listener.onLeftBtnClick(this);
				break;
			case R.id.dialog_base_ok:
				listener.onRightBtnClick(this);
				break;
			// 单按钮
			case R.id.dialog_base11_ok:
				listener2.onClick(this);
				break;
			default:
				break;
		}
	}

	public interface DialogClickListener {
		void onLeftBtnClick(Dialog dialog);

		void onRightBtnClick(Dialog dialog);
	}

	public interface DialogClickListener2 {
		void onClick(Dialog dialog);
	}
}
