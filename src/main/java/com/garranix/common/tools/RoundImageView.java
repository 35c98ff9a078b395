package com.garranix.common.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garranix.R;

/**
 * 
 * 描述: 圆形头像, 可带内外两圈边框.
 */
public class RoundImageView extends ImageView {

	private int mBorderThickness = 0;
	private int mBorderInsideColor = 0;
	private int mBorderOutsideColor = 0;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		mBorderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Non-bitmap drawables and views with no size yet fall back to normal ImageView drawing.
		if (!(drawable instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap == null) {
			return;
		}
		int diameter = Math.min(getWidth(), getHeight());
		// A color of 0 means no ring. Each ring that is present takes mBorderThickness off the
		// radius.
		int borders = (mBorderInsideColor != 0 ? 1 : 0) + (mBorderOutsideColor != 0 ? 1 : 0);
		// Example: 100x100 view, thickness 4, both colors gives radius 50 - 8 = 42. The inner ring
		// is stroked at 44 (covering 42–46) and the outer at 48 (covering 46–50).
		int radius = diameter / 2 - borders * mBorderThickness;
		Bitmap round = RoundBitmap.toRoundBitmap(Bitmap.createScaledBitmap(bitmap, radius * 2, radius * 2, true));
		canvas.drawBitmap(round, getWidth() / 2f - radius, getHeight() / 2f - radius, null);
		drawBorder(canvas, radius + mBorderThickness / 2f, mBorderInsideColor);
		// With only the outer color, the outer ring sits at radius + thickness / 2, right against
		// the image.
		drawBorder(canvas, radius + mBorderThickness * (mBorderInsideColor != 0 ? 1.5f : 0.5f), mBorderOutsideColor);
	}

	private void drawBorder(Canvas canvas, float radius, int color) {
		// A stroke width of 0 would still draw a hairline, so a zero thickness must return here.
		if (color == 0 || mBorderThickness == 0) {
			return;
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(mBorderThickness);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}
