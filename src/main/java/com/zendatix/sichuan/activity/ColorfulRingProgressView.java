/*
 * Draws a progress ring in two passes over one shared paint. onSizeChanged fits a square oval into
 * the padded area and builds the gradient for it; setPercent clamps its value and redraws. The
 * colour setters rebuild the gradient, so one called before the first layout builds it on an empty
 * oval until onSizeChanged builds it again.
 */
package com.zendatix.sichuan.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring with a grey track and an arc from the top, clockwise, over percent of the circle; the
 * arc shades from the start colour to the end colour.
 */
public class ColorfulRingProgressView extends View {

	private float percent = 0;
	private int fgColorStart = Color.parseColor("#5f83f8");
	private int fgColorEnd = Color.parseColor("#94ecff");
	private int bgColor = Color.parseColor("#E6E6E6");
	private float strokeWidth;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private Shader shader;

	public ColorfulRingProgressView(Context context) {
		super(context);
		init();
	}

	public ColorfulRingProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ColorfulRingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setPercent(float percent) {
		// Clamps to 0..100, so 150 draws a full ring and -5 draws no arc.
		this.percent = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	public void setFgColorStart(int fgColorStart) {
		this.fgColorStart = fgColorStart;
		updateShader();
		invalidate();
	}

	public void setFgColorEnd(int fgColorEnd) {
		this.fgColorEnd = fgColorEnd;
		updateShader();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
		// Centres the largest square and insets it by half the stroke so the stroke stays inside
		// the view. For example w=200, h=120, no padding and a 30 px stroke: size=120,
		// left=40+15=55, top=15, and the oval spans 55..145 by 15..105.
		float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2 + strokeWidth / 2;
		float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2 + strokeWidth / 2;
		oval.set(left, top, left + size - strokeWidth, top + size - strokeWidth);
		updateShader();
	}

	private void updateShader() {
		// The gradient runs top to bottom of the oval, not along the arc, so the colour at a point
		// depends on its height, not on the progress.
		shader = new LinearGradient(oval.left, oval.top, oval.left, oval.bottom,
				fgColorStart, fgColorEnd, Shader.TileMode.CLAMP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStrokeWidth(strokeWidth);
		// Clears the shader so the track draws in plain grey, since the same paint carries the
		// gradient for the arc.
		paint.setShader(null);
		paint.setColor(bgColor);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setShader(shader);
		// The sweep is 360*percent/100, so 25 gives a 90° arc ending at the right.
		canvas.drawArc(oval, -90, 360 * percent / 100, false, paint);
	}
}
