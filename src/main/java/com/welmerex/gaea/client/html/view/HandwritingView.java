package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.event.ClosePageRequest;
import com.welmerex.gaea.client.core.event.FileResultEvent;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.HandwritingActivity;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.StyleAttributes;

/**
 * A handwriting field: a click opens the handwriting screen on it, and the picture written there
 * is shown in the field and submitted as its value. In mode "line" the pen draws lines of the
 * line width and the colour is an index into the palette; otherwise it writes at the font size
 * with the colour value.
 */
public class HandwritingView extends PageView {

	/** The field the handwriting screen is open on, or null. */
	static HandwritingView editing;

	private int mode = ViewStyleSizes.writeMode;
	private int color;
	private int lineWidth = ViewStyleSizes.defaultLineWidth;

	public HandwritingView(DomNode node) {
		super(node);
		flags |= 1;
		if (attributes != null) {
			if (attributes.getString(663, "").equalsIgnoreCase("line")) {
				mode = ViewStyleSizes.lineMode;
			}
			lineWidth = attributes.getInt(332, lineWidth);
			// a handsign's popup gives its pen colour as a decimal int, 0 when it has none (black)
			color = attributes.getInt(333, 0);
			if (color == 0 && mode != ViewStyleSizes.lineMode) {
				color = 0xFF000000;
			}
		}
	}

	public int getMode() {
		return mode;
	}

	public int getColor() {
		return color;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	@Override
	public int getFontSize() {
		return fontSize > 0 ? fontSize : ViewStyleSizes.defaultFontSize;
	}

	@Override
	public int getDimension(int axis, int defaultValue) {
		return super.getDimension(axis, axis == 1 ? getDefaultHeight(false) * 3 : defaultValue);
	}

	/** Opens the handwriting screen on this field. */
	@Override
	public boolean handleClickEvent() {
		if (disabled || readOnly) {
			return false;
		}
		HtmlPage p = getPage();
		Activity activity = GaeaManager.getTopActivity();
		if (p == null || activity == null || p.elementsByKey == null) {
			return false;
		}
		Intent intent = new Intent(activity, HandwritingActivity.class);
		Bundle extras = new Bundle();
		p.elementsByKey.put(Integer.valueOf(viewId), this);
		extras.putInt("viewid", viewId);
		// where the picture is saved: the folder and name the markup gives (a handsign's popup)
		extras.putString("path", attributes != null ? attributes.getString(StyleAttributes.getId("path"), "") : "");
		extras.putString("filename", attributes != null ? attributes.getString(357, "") : "");
		intent.putExtras(extras);
		editing = this;
		// the request code is the view id, by which the result comes back to this view
		activity.startActivityForResult(intent, viewId);
		return true;
	}

	/**
	 * The picture written on the screen: it becomes the value, and in a handsign's popup it goes
	 * to that handsign and the popup closes.
	 */
	@Override
	public boolean handleEvent(AppPaths event, Context context) {
		if (event instanceof FileResultEvent && ((FileResultEvent) event).success) {
			value = ((FileResultEvent) event).path;
			HtmlPage p = getPage();
			if (p.parentView instanceof HandSignView) {
				((HandSignView) p.parentView).handleEvent(event, context);
				ClosePageRequest close = new ClosePageRequest();
				close.page = p;
				EventDispatcher.getInstance().postEvent((short) 0, close, context);
			}
		}
		repaint();
		return true;
	}

	@Override
	public void paint(Canvas2 canvas, Rect2 rect, Context context, DrawContext dc) {
		canvas.drawRect(rect, 0xFF9E9E9E, 0, 1.0, Paint.Style.STROKE);
		String path = getValue();
		Drawable d = path != null && path.length() > 0 ? DrawableLoader.getInstance().load(path, HtmlPage.getCounter()) : null;
		if (d != null) {
			canvas.drawDrawable(d, canvas.getPaint(), rect, this);
		}
	}

	@Override
	public void release() {
		if (editing == this) {
			editing = null;
		}
		super.release();
	}
}
