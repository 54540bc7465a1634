package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The slider of the handwriting screen: it sets the line width (line mode) or the font size
 * (text mode) of the sizes, between their smallest and largest value.
 */
public class PaintSliderView extends View {

	private ViewStyleSizes sizes;
	private HandwritingView writingView;
	private int mode = ViewStyleSizes.writeMode;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PaintSliderView(Context context) {
		super(context);
	}

	public PaintSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInfoConstants(ViewStyleSizes sizes) {
		this.sizes = sizes;
		invalidate();
	}

	public void setMode(int mode) {
		this.mode = mode;
		invalidate();
	}

	public void setWritingView(HandwritingView view) {
		this.writingView = view;
	}

	private int min() {
		return mode == ViewStyleSizes.lineMode ? 1 : ViewStyleSizes.minFontSize;
	}

	private int max() {
		return mode == ViewStyleSizes.lineMode ? ViewStyleSizes.defaultLineWidth * 10 : ViewStyleSizes.maxFontSize;
	}

	private int value() {
		if (sizes == null) {
			return min();
		}
		return mode == ViewStyleSizes.lineMode ? sizes.getLineWidth() : sizes.getFontSize();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (sizes == null || getWidth() <= 0) {
			return false;
		}
		float share = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
		int v = min() + Math.round(share * (max() - min()));
		if (mode == ViewStyleSizes.lineMode) {
			sizes.setLineWidth(v);
		} else {
			sizes.setFontSize(v);
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = getHeight();
		int w = getWidth();
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(Math.max(h / 8f, 2f));
		canvas.drawLine(0, h / 2f, w, h / 2f, paint);
		float share = max() > min() ? (value() - min()) / (float) (max() - min()) : 0f;
		paint.setColor(writingView != null && writingView.getMode() != mode ? Color.GRAY : Color.DKGRAY);
		canvas.drawCircle(share * w, h / 2f, h / 3f, paint);
	}
}
