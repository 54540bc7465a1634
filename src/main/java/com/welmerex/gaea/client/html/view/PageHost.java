package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.core.action.DisplayMode;
import com.welmerex.gaea.client.core.action.KeyEvent2;
import com.welmerex.gaea.client.core.action.TransferState;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.html.dom.DomNode;

/**
 * The view the page manager shows instead of a page while it works: connecting, sending a form,
 * receiving data, installing or removing an app. It draws what is going on with a progress bar,
 * and tells a listener about the state of its task.
 */
public class PageHost extends ContainerElement {

	/** Told about the task of the view and called back with its results. */
	public interface PageListener {
		void update(PageInfo info);

		void onCallback(String tag, int code);
	}

	/** The state of the task shown. */
	public static class PageInfo {
		public DisplayMode displayMode;
		public TransferState stage;
		public int done;
		public int total;
		public int taskId;
		public int state;
		public boolean closed;
	}

	public PageListener pageListener;
	public DisplayMode displayMode = DisplayMode.ShowNormal;
	public TransferState stage;
	public boolean silent;
	public boolean closed;
	public boolean drawn;
	public boolean loaded;
	public boolean cancelable = true;
	public boolean menuShown;
	public int taskId;
	public int state;
	public int done;
	public int total;
	/** Whether a progress dialog of the task is shown. */
	public boolean progressShown;

	public PageHost(DomNode node) {
		super(node);
	}

	/** Shows done of total at a stage of the task. */
	public void updateProgress(int done, int total, TransferState stage, Context context) {
		this.done = done;
		this.total = total;
		this.stage = stage;
		this.progressShown = true;
		invalidate();
		notifyListener();
	}

	@Override
	public void updateView(int done, int total, TransferState stage, Context context) {
		updateProgress(done, total, stage, context);
	}

	public void updateState(int done, int total, TransferState stage, Context context) {
		updateProgress(done, total, stage, context);
	}

	public PageInfo getPageInfo() {
		PageInfo info = new PageInfo();
		info.displayMode = displayMode;
		info.stage = stage;
		info.done = done;
		info.total = total;
		info.taskId = taskId;
		info.state = state;
		info.closed = closed;
		return info;
	}

	private void notifyListener() {
		if (pageListener != null) {
			pageListener.update(getPageInfo());
		}
	}

	/** Forgets the last task. */
	public void clear() {
		done = 0;
		total = 0;
		stage = null;
		state = 0;
		taskId = 0;
		closed = false;
		progressShown = false;
	}

	public void dismissProgress() {
		progressShown = false;
		invalidate();
	}

	/** The task is over: the view closes and the page shows again. */
	public void dismiss() {
		dismissProgress();
		closed = true;
		notifyListener();
	}

	public void hideMenu() {
		if (menuShown) {
			menuShown = false;
			invalidate();
		}
	}

	/** Draws the view again over the whole screen. */
	public void invalidate() {
		drawn = false;
		GaeaManager.getInstance().renderPage(null, false);
	}

	/** Paints the task screen; without a canvas the shared screen canvas is used. */
	@Override
	public void paint(Canvas2 canvas, Rect2 rect, Context context, DrawContext dc) {
		Canvas2 c = canvas != null ? canvas : GaeaManager.getCanvasDrawer();
		if (c == null || rect == null) {
			return;
		}
		bounds.set(rect);
		c.drawRect(rect, 0xFFFFFFFF, 0, -1.0, Paint.Style.FILL);
		if (font == null) {
			font = new CellMetrics(8, getFontSize());
		}
		Rect2 line = new Rect2(rect.x, rect.y + rect.height / 2 - font.lineHeight * 2, rect.width, font.lineHeight);
		c.drawText(getStageText(context), 0xFF333333, line, 50, 50, font, 1);
		if (progressShown && total > 0) {
			int barWidth = rect.width * 2 / 3;
			Rect2 bar = new Rect2(rect.x + (rect.width - barWidth) / 2, line.y + line.height * 2, barWidth, font.lineHeight / 2 + 1);
			c.drawRect(bar, 0xFFDDDDDD, 2, -1.0, Paint.Style.FILL);
			Rect2 filled = new Rect2(bar);
			filled.width = (int) ((long) barWidth * Math.min(done, total) / total);
			c.drawRect(filled, 0xFF3A7BD5, 2, -1.0, Paint.Style.FILL);
		}
		drawn = true;
	}

	/** What the view says about the task: wait while connecting, the share loaded after that. */
	public String getStageText(Context context) {
		if (stage == null && displayMode != DisplayMode.showRemoveApp) {
			return "";
		}
		if (stage == TransferState.RevcData || stage == TransferState.BGappDataRevc) {
			String loading = ResUtil.getString("exmobi_dragrefreshview_loading", context);
			return total > 0 ? loading + " " + (int) (100L * Math.min(done, total) / total) + "%" : loading;
		}
		return ResUtil.getString("exmobi_backgroundservice_pleasewait", context);
	}

	/** The back key closes a cancelable task. */
	@Override
	public boolean onKey(KeyEvent2 event, Context context) {
		if (event.code == KeyEvent.KEYCODE_BACK && cancelable) {
			dismiss();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchDown(TouchDownEvent event) {
		hideMenu();
		return true;
	}

	@Override
	public boolean onPointer(PointerEvent event) {
		return true;
	}
}
