package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.Timer;

/**
 * The pull-to-refresh view of a scrolling container (the refresh tag). It shows above the
 * content (position "top") or below it, tells how far it was pulled, and once released it stays
 * in its refreshing state until the page reloads or its timeout resets it.
 */
public class DomTree extends PageView {

	public ScrollContainerView owner;
	/** The container the view is bound to while attached. */
	public PageView container;
	public String position;
	public RefreshState state = RefreshState.State_None;
	/** State the view is reset to when a refresh times out. */
	public RefreshState htmlContent = RefreshState.State_None;
	public int refreshHeight;
	public String refreshUrl;
	/** Link opened when a refresh times out; null for none. */
	public String needsRedraw;
	public boolean refreshPending;
	public boolean stateReset;
	public long lastRefreshTime = -1L;
	/** Longest time a refresh may take, in ms. */
	public int timeout;
	public String pullText;
	public String releaseText;
	public String loadingText;
	private Timer timer;
	private ViewHandler ticker;

	public DomTree(DomNode node) {
		super(node);
		readConfig();
	}

	/** Reads position, link, texts and timeout of the view from its attributes. */
	public void readConfig() {
		position = "top";
		refreshUrl = null;
		needsRedraw = null;
		timeout = 10000;
		pullText = "";
		releaseText = "";
		loadingText = "";
		if (attributes != null) {
			position = attributes.getString(325, "top").trim().toLowerCase();
			String url = attributes.getString(288, "");
			refreshUrl = url.length() > 0 ? url : null;
			String onTimeout = attributes.getString(740, "");
			needsRedraw = onTimeout.length() > 0 ? onTimeout : null;
			timeout = attributes.getInt(StyleAttributes.getId("timeout"), timeout);
			pullText = attributes.getString(251, "");
			releaseText = attributes.getString(752, "");
			loadingText = attributes.getString(335, "");
		}
		refreshHeight = StringUtil.dipToPx(50);
	}

	@Override
	public void onAddedTo(PageView parent, Context context) {
		super.onAddedTo(parent, context);
		container = parent;
		if (parent instanceof ScrollContainerView) {
			owner = (ScrollContainerView) parent;
		}
	}

	@Override
	public int getDimension(int axis, int defaultValue) {
		if (axis == 1) {
			int h = style != null ? style.getHeight(0, -1) : -1;
			if (h > 0) {
				refreshHeight = h;
			}
			return 0;
		}
		return super.getDimension(axis, defaultValue);
	}

	/** Starts a refresh: the view keeps its refreshing state and repaints until it ends. */
	public void notifyRefresh() {
		state = RefreshState.State_Refresh;
		refreshPending = true;
		stateReset = false;
		lastRefreshTime = System.currentTimeMillis();
		cancelTimer();
		timer = new Timer();
		timer.schedule(new RefreshTimerTask(this), timeout);
		if (ticker == null) {
			ticker = new ViewHandler(this);
		}
		ticker.sendEmptyMessageDelayed(0, 500);
	}

	/** Ends a refresh without a reset, as when the page stops. */
	public void cancelRefresh() {
		refreshPending = false;
		cancelTimer();
		if (ticker != null) {
			ticker.removeMessages(0);
		}
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/** Scrolls the owner back over the view once its refresh ended: to the top, or a bottom view's content end. */
	public void goBackPage() {
		if (owner != null) {
			owner.pageOffset = 0;
			owner.scrollOffset = 0;
			owner.scrollY = "top".equals(position) ? 0 : owner.getMinScroll();
		}
	}

	@Override
	public void refreshView() {
		state = htmlContent;
		if (owner != null) {
			owner.repaint();
		} else {
			repaint();
		}
	}

	@Override
	public void repaint() {
		super.repaint();
		if (refreshPending && ticker != null) {
			ticker.sendEmptyMessageDelayed(0, 500);
		}
	}

	/** The text shown for the current stage of the pull: the view's own or the default one. */
	public String getStateText(Context context) {
		switch (state) {
		case State_Release:
			return releaseText.length() > 0 ? releaseText
					: ResUtil.getString("exmobi_dragrefreshview_releaseupdate", context);
		case State_Refresh:
			return loadingText.length() > 0 ? loadingText
					: ResUtil.getString("exmobi_dragrefreshview_loading", context);
		default:
			if (pullText.length() > 0) {
				return pullText;
			}
			return ResUtil.getString("top".equals(position) ? "exmobi_dragrefreshview_dropdownupdate"
					: "exmobi_dragrefreshview_dropupupdate", context);
		}
	}

	@Override
	public void drawContent(Canvas2 canvas, Rect2 rect, Context context, DrawContext dc) {
		if (font == null) {
			font = new CellMetrics(8, getFontSize());
		}
		int color = textColor != 0 ? textColor : ResUtil.textColor;
		canvas.drawText(getStateText(context), color, rect, 50, 50, font, 1);
	}

	@Override
	public void release() {
		cancelRefresh();
		container = null;
		super.release();
	}
}
