/*
 * ImageView subclass that only adds the two-argument constructor used when inflating from XML; it
 * behaves as a plain ImageView.
 */
package com.garranix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 
 * 描述: 可拖动查看的图片.
 */
public class DragImageView extends ImageView {

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
