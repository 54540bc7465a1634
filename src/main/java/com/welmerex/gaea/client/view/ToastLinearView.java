package com.welmerex.gaea.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The frame of a toast (layout exmobi_toast_view): a rounded box filled with the toast's colour
 * and edged with its border, around the text.
 */
public class ToastLinearView extends LinearLayout {

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private float borderWidth;
	private boolean styled;

	public ToastLinearView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public ToastLinearView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/**
	 * fillColor and strokeColor colour the box and its edge; the corners are rounded by the
	 * padding.
	 */
	public void setAttribute(int fillColor, double widthRatio, double borderWidth, double padding, int strokeColor) {
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(fillColor);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(strokeColor);
		strokePaint.setStrokeWidth((float) borderWidth);
		this.borderWidth = (float) borderWidth;
		this.radius = (float) Math.max(padding, 4);
		styled = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (styled) {
			float half = borderWidth / 2;
			RectF box = new RectF(half, half, getWidth() - half, getHeight() - half);
			canvas.drawRoundRect(box, radius, radius, fillPaint);
			if (borderWidth > 0) {
				canvas.drawRoundRect(box, radius, radius, strokePaint);
			}
		}
		super.onDraw(canvas);
	}
}
