/*
 * A fixed-height bar of five controls (first, previous, a page counter that opens a page list,
 * next, last) that moves between numbered pages of one request by dispatching open-link requests.
 * The constructor reads the page count, current page, request id and modes from node attributes.
 * The first draw builds the items and an offscreen bitmap; every draw clears that bitmap, paints
 * the icons and the "current/total" label, and copies the result out. Taps and the centre key run
 * an item's action by its index. Arrow keys move a highlight kept in each item's state, where 5
 * marks the highlighted item and 6 a plain one.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.core.event.ClosePageRequest;
import com.welmerex.gaea.client.core.event.DragEvent;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.event.KeyInputEvent;
import com.welmerex.gaea.client.core.event.OpenLinkRequest;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.PreviewNextEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.ColorConst;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.common.Size;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class PageSwitchBar extends PageView {

	public Drawable menuBarBackground;

	/**
	 * Holds ControlItem entries added by layoutItems in order 0 to 4; an item's index is the
	 * action id passed to dispatchAction. The list is empty until the first draw and null after
	 * release.
	 */
	public ArrayList items = new ArrayList();

	/**
	 * Only the size is copied from the first draw rect; x is never set here.
	 */
	public Rect2 pageRect = new Rect2();

	/**
	 * 1-based page number, or -1 when the attribute is absent.
	 */
	public int currentPage;

	/**
	 * Total number of pages, or -1 when unknown.
	 */
	public int pageCount;

	public String requestId;

	public String switchMode;

	public String displayMode;

	public String styleType;

	/**
	 * Offscreen bitmap, canvas and renderer, created on the first draw at the size of that rect;
	 * items are painted here and the bitmap is then copied to the caller's renderer.
	 */
	Bitmap buffer;

	Canvas canvas;

	Canvas2 renderer;

	public PageSwitchBar(DomNode node) {
		super(node);
		flags |= 1;

		items.clear();
		currentPage = -1;
		pageCount = -1;

		StyleAttributes sa = getAttributes();
		pageCount = sa.getInt(249, -1);
		currentPage = sa.getInt(250, -1);

		requestId = sa.getString(288, "");
		switchMode = sa.getString(
				602, "");

		displayMode = sa.getString(204, "");
		styleType = sa.getString(603, "");
		// display mode "3" preloads the neighbouring pages
		if (displayMode
				.equalsIgnoreCase("3")) {
			// Neighbours are opened only within 1 to pageCount; for example, page 1 of 5 opens
			// only page 2.
			if ((currentPage - 1) >= 1) {
				showPage(currentPage - 1, false);
			}

			if ((currentPage + 1) <= pageCount) {
				showPage(currentPage + 1, false);
			}
		}

	}

	private void drawItemIcon(Canvas2 renderer,
			Drawable drawable, Rect2 destRect) {
		if (drawable != null && destRect != null) {
			renderer.drawDrawable(drawable, renderer.getPaint(), destRect,
					this);
		}
	}

	/**
	 * Used as the measured height of the bar.
	 */
	public static int getToolbarHeight() {
		return StringUtil.dipToPx(48);
	}

	@Override
	public int measure(int wOrH, Context context) {
		int result = 0;
		// 0 returns the client width and 1 the toolbar height, each also stored in layoutWidth or
		// layoutHeight; any other value returns 0.
		switch (wOrH) {
		case 0:
			layoutWidth = StringUtil.getClientWidth();
			result = layoutWidth;
			break;
		case 1:
			layoutHeight = getToolbarHeight();
			result = layoutHeight;
			break;
		}
		return result;
	}

	/**
	 * Maps an item index to its action: 0 first, 1 previous, 2 page list, 3 next, 4 last, 5
	 * reload. layoutItems creates only indices 0 to 4, so 5 is reached only by a direct call.
	 */
	public void dispatchAction(int actionId) {
		switch (actionId) {
		case 0:
			goFirstPage();
			break;
		case 1:
			goPrevPage();
			break;
		case 2:
			showPageList();
			break;
		case 3:
			goNextPage();
			break;
		case 4:
			goLastPage();
			break;
		case 5:
			reloadCurrentPage();
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing without a requestId. Otherwise it sends an OpenLinkRequest for the same
	 * request, labelled with the page number and with caching off. Display mode "3" opens with
	 * type "3". Mode "0" opens with type "0", unless forceOpenNewPage is set and switchMode is
	 * "1": then a ClosePageRequest is dispatched first and the request is sent with type "1" and
	 * closeCurrent set. Any other mode opens with type "1".
	 */
	public void showPage(int pageNum, boolean forceOpenNewPage) {
		if (requestId == null || requestId.length() <= 0) {
			return;
		}

		String openType = "1";
		HtmlPage page = getPage();

		OpenLinkRequest opr = new OpenLinkRequest();
		opr.requestId = requestId;
		opr.appId = page.appId;
		opr.sessionKey = page.sessionKey;
		opr.pageLabel = buildPageLabel(pageNum);
		if (displayMode.equalsIgnoreCase("3")) {
			openType = "3";
		} else if (displayMode
				.equalsIgnoreCase("0")) {
			openType = "0";
			if (forceOpenNewPage && switchMode.equalsIgnoreCase("1")) {
				openType = "1";
				opr.closeCurrent = true;
				ClosePageRequest closeevt = new ClosePageRequest();
				EventDispatcher.getInstance().dispatch(0, closeevt,
						GaeaManager.getAppContext());
			}
		}
		opr.openType = openType;
		// The page's request parameters are carried over only when they are non-empty.
		if (page.requestParam != null
				&& page.requestParam.length() > 0) {
			opr.requestParam = page.requestParam;
		}

		opr.useCache = false;

		EventDispatcher.getInstance().dispatch(1, opr,
				GaeaManager.getAppContext());
	}

	/**
	 * Called once from the first draw; it appends to items without clearing them. The centre item
	 * (index 2) is 80x36 dp and flagged isCenter, and the others are 36x36 dp. The leftover width
	 * is split into six equal gaps, and the items are centred vertically. Example at density 1
	 * with a 360x48 rect: the items total 4*36+80 = 224, the gap is (360-224)/6 = 22, x runs 22,
	 * 80, 138, 240, 298, and y is pageRect.y plus 6.
	 */
	public void layoutItems(Canvas2 renderer,
			Rect2 r, Context context) {
		pageRect.width = r.width;
		pageRect.height = r.height;

		Size maxSize = new Size();
		Size childMaxSize = new Size();
		Size sideSize = new Size();
		Size childSideSize = new Size();
		Size middleSize = new Size();
		maxSize.width = r.width;
		maxSize.height = StringUtil.dipToPx(48);
		childMaxSize.width = r.width;
		childMaxSize.height = StringUtil.dipToPx(36);
		sideSize.width = StringUtil.dipToPx(48);
		sideSize.height = sideSize.width;
		childSideSize.width = StringUtil.dipToPx(36);
		childSideSize.height = childSideSize.width;
		middleSize.width = StringUtil.dipToPx(80);
		middleSize.height = StringUtil.dipToPx(36);

		menuBarBackground = DrawableLoader.getInstance().loadImage(
				SystemImage.SYSTEM_IMAGE_PREVIEW_MENUBARBG,
				HtmlPage.getCounter());
		// ARGB_8888 keeps an alpha channel, so cleared areas stay transparent when the bitmap is
		// drawn over the page.
		buffer = Bitmap.createBitmap(r.width, r.height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(buffer);
		this.renderer = new Canvas2(
				context, r.width, r.height, canvas);

		int totalWidth = 0;
		ControlItem item = null;
		for (int ii = 0; ii < 5; ++ii) {
			item = new ControlItem();
			if (ii == 2) {
				item.bounds.width = middleSize.width;
				item.bounds.height = middleSize.height;
				item.isCenter = true;
			} else {
				item.bounds.width = childSideSize.width;
				item.bounds.height = childSideSize.height;
			}
			totalWidth += item.bounds.width;
			items.add(item);
		}

		// five items leave six equal gaps
		int sp = (pageRect.width - totalWidth) / 6;
		int yPadding = (pageRect.height - childSideSize.height) / 2;
		int x = sp;
		int y = pageRect.y + yPadding;
		for (int ii = 0; ii < items.size(); ++ii) {
			ControlItem eachItem = (ControlItem) items.get(ii);
			eachItem.bounds.x = x;
			eachItem.bounds.y = y;
			x += (eachItem.bounds.width + sp);
			loadItemIcon(eachItem, ii, context);
		}
	}

	@Override
	public void draw(Canvas2 renderer, Rect2 r, Context context, DrawContext dc) {
		if (!drawInitialized) {
			layoutItems(renderer, r, context);
			drawInitialized = true;
		}

		// CLEAR wipes the whole buffer to transparent, so the previous frame's label does not
		// remain.
		canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

		ControlItem eachItem = null;
		for (int ii = 0; ii < items.size(); ++ii) {
			eachItem = (ControlItem) items.get(ii);
			if (eachItem.icon != null) {
				drawItemIcon(this.renderer, eachItem.icon, eachItem.bounds);
			}

			// The centre item shows "current/total", for example "3/7", only when both numbers are
			// known.
			if (eachItem.isCenter && currentPage != -1 && pageCount != -1) {
				StringBuffer sb = new StringBuffer();
				sb.append(currentPage);
				sb.append('/').append(pageCount);
				CellMetrics pageCellMetrics = ResUtil.fontFactory.getFont(8,
						StringUtil.scaleFontSize(1.0, getZoom()));
				this.renderer.drawText(sb.toString(), ColorConst.textColor, eachItem.bounds, 50,
						50, pageCellMetrics, -1);
			}
		}
		// The parameter renderer here is the caller's target, not the this.renderer field used to
		// paint the buffer.
		renderer.drawBitmap(buffer, r);
	}

	/**
	 * Right and down move the highlight forward and left moves it back. Up clears all highlights
	 * and fires event 19, and centre runs the highlighted item's action. Every key, handled or
	 * not, is reported as consumed and causes a repaint.
	 */
	@Override
	public boolean onKeyEvent(KeyInputEvent evt, Context context) {
		keyProcessing = true;
		keyDispatching = true;
		if (evt.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			handleNextEvent(context);
		} else if (evt.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			handleSwitchEvent(context);
		} else if (evt.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			handlePrevEvent(context);
		} else if (evt.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			moveSelectionForward();
		} else if (evt.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			handleSelectEvent(context);
		}

		keyProcessing = false;
		keyDispatching = false;
		repaint();

		return true;
	}

	/**
	 * Index 2 gets no icon because draw writes the page counter there.
	 */
	public void loadItemIcon(ControlItem ctrlItem, int number, Context context) {
		switch (number) {
		case 0:
			ctrlItem.icon = DrawableLoader.getInstance().loadImage(
					SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_FIRST, HtmlPage.getCounter());
			break;
		case 1:
			ctrlItem.icon = DrawableLoader.getInstance().loadImage(
					SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_PREV, HtmlPage.getCounter());
			break;
		case 2:
			break;
		case 3:
			ctrlItem.icon = DrawableLoader.getInstance().loadImage(
					SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_NEXT, HtmlPage.getCounter());
			break;
		case 4:
			ctrlItem.icon = DrawableLoader.getInstance().loadImage(
					SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_LAST, HtmlPage.getCounter());
			break;
		case 5:
			ctrlItem.icon = DrawableLoader.getInstance().loadImage(
					SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_TOTEXT, HtmlPage.getCounter());
			break;
		}
	}

	public boolean handleSwitchEvent(Context context) {
		resetItemStates();
		fireEvent(19, context);
		return true;
	}

	@Override
	public boolean onPointerEvent(PointerEvent te) {
		// A tap clears all highlights, then runs the action of the item under the point. Taps
		// between items do nothing. The items lie in the bar's own coordinates, the touch in the
		// canvas's.
		resetItemStates();
		selectItemAt(te.x - bounds.x, te.y - bounds.y);
		return true;
	}

	/**
	 * Marks the first non-centre item under the drag point with state 4, without clearing the
	 * others; coordinates are made relative to the bar, as for taps.
	 */
	@Override
	public boolean onDrag(DragEvent drag) {
		ControlItem eachItem = null;
		for (int ii = 0; ii < items.size(); ++ii) {
			eachItem = (ControlItem) items.get(ii);
			if (!eachItem.isCenter
					&& eachItem.bounds.contains(drag.x - bounds.x, drag.y - bounds.y)) {
				eachItem.state = 4;
				break;
			}
		}
		repaint();
		return true;
	}

	/**
	 * Numbers below 1 become "1"; for example, 0 or -1 yields "1" and 7 yields "7".
	 */
	public String buildPageLabel(int pageNum) {
		if (pageNum <= 0) {
			pageNum = 1;
		}
		return pageNum + "";
	}

	/**
	 * Expects coordinates relative to the bar and runs only the first matching item's action.
	 */
	public void selectItemAt(int clickX, int clickY) {
		for (int ii = 0; ii < items.size(); ++ii) {
			ControlItem eachItem = (ControlItem) items.get(ii);
			if (eachItem.bounds.contains(clickX, clickY)) {
				dispatchAction(ii);
				break;
			}
		}
	}

	public boolean handlePrevEvent(Context context) {
		moveSelectionBackward();
		return true;
	}

	public boolean handleNextEvent(Context context) {
		moveSelectionForward();
		return true;
	}

	public void reloadCurrentPage() {
		// Reopens the current page only in switch mode "1", with forceOpenNewPage set, so in
		// display mode "0" the current page is closed first.
		if (switchMode != null && switchMode.equalsIgnoreCase("1")) {
			showPage(currentPage, true);
		}
	}

	public boolean handleSelectEvent(Context context) {
		selectCurrentItem();
		return true;
	}

	public void goNextPage() {
		// Stops at the last page, so 7 of 7 does nothing. currentPage is advanced before showPage,
		// so the label uses the new number.
		if (pageCount > currentPage && pageCount > 0) {
			currentPage = currentPage + 1;
			showPage(currentPage, false);
		}
	}

	@Override
	public boolean handleEvent(AppPaths e, Context context) {
		switch (e.getType()) {
		case PreviewNextEvent.TYPE:
			PreviewNextEvent next = (PreviewNextEvent) e;
			// The event carries a zero-based index, so index 2 moves to page 3 if that page is
			// within pageCount; false is returned in every case.
			int page = next.pageIndex + 1;
			if (page <= pageCount) {
				currentPage = page;
				showPage(currentPage, false);
			}
			break;
		default:
			break;
		}
		return false;
	}

	public void goPrevPage() {
		if (currentPage > 1) {
			currentPage = currentPage - 1;
			showPage(currentPage, false);
		}
	}

	public void goLastPage() {
		// Skipped when the count is unknown or the last page is already shown.
		if (pageCount > 0 && currentPage != pageCount) {
			currentPage = pageCount;
			showPage(currentPage, false);
		}
	}

	public void goFirstPage() {
		// Needs at least two pages; with one page or an unknown count, nothing happens.
		if (pageCount > 1 && currentPage != 1) {
			currentPage = 1;
			showPage(currentPage, false);
		}
	}

	@Override
	public void release() {
		// Recycles the bitmap only if it is still live, so a second release skips it; items is
		// null afterwards.
		if (buffer != null && !buffer.isRecycled()) {
			buffer.recycle();
			buffer = null;
			canvas = null;
			renderer = null;
		}
		menuBarBackground = null;
		if (items != null) {
			items.clear();
			items = null;
		}
	}

	/**
	 * Builds a small HTML page holding a popup title and an option list, with one item per page
	 * and the current page marked selected. It dispatches that page as popup content with this bar
	 * as its source.
	 */
	public void showPageList() {

		Rect2 rect = new Rect2();
		rect.x = 0;
		rect.y = 0;
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");

		sb.append("<head><title show=\"false\" /></head>\r\n");
		sb
				.append("<header style=\"background-color:transparent\">\r\n")
				.append("<poppagetitlebar>")
				.append(
						ResUtil.getString("exmobi_pleaseselect", GaeaManager
								.getAppContext())).append("</poppagetitlebar>")
				.append("</header>\r\n");

		sb.append("<body style=\"background-color:transparent;margin:0;padding:0\" >");

		sb.append("<option>");
		// Switch mode "3" uses the page's named pages when there are any. Row values are
		// zero-based, and each caption is the pageNames entry whose key parses to i+1, so every
		// key must be numeric.
		if (switchMode.equalsIgnoreCase("3")) {
			HtmlPage htmlPage = getPage();
			if (htmlPage.pageNames != null
					&& htmlPage.pageNames.size() > 0) {
				for (int i = 0; i < htmlPage.pageNames
						.size(); i++) {
					sb.append("<item ");
					sb.append(" value=\"").append(i).append("\" ");
					if (currentPage == (i + 1)) {
						sb.append(" selected=\"").append("true").append(
								"\" ");
					}
					String pagename = "";
					// A linear search over the map for each row; a row with no matching key gets
					// an empty caption.
					for (Iterator it = htmlPage.pageNames
							.entrySet().iterator(); it.hasNext();) {
						Map.Entry entry = (Map.Entry) it.next();
						String key = (String) entry.getKey();
						String val = (String) entry.getValue();
						if (java.lang.Integer.parseInt(key) == (i + 1)) {
							pagename = val;
							break;
						}
					}
					sb.append(" caption=\"").append(pagename).append("\"");
					sb.append(" />");
				}
			} else if (pageCount > 1) {
				for (int i = 1; i <= pageCount; i++) {
					sb.append("<item ");
					sb.append(" value=\"").append(i).append("\" ");
					sb
							.append(
									" caption=\""
											+ ResUtil
													.getString(
															"exmobi_previewtext_switch",
															GaeaManager
																	.getAppContext()))
							.append(i).append(
									ResUtil.getString("exmobi_previewtext_page",
											GaeaManager.getAppContext())
											+ "\"");
					if (currentPage == i) {
						sb.append(" selected=\"").append("true").append(
								"\"");
					}
					sb.append(" />");
				}
			}
		} else {
			// Other switch modes always list 1 to pageCount, so a count of -1 or 0 gives an empty
			// list.
			for (int i = 1; i <= pageCount; i++) {
				sb.append("<item ");
				sb.append(" value=\"").append(i).append("\" ");
				sb
						.append(
								" caption=\""
										+ ResUtil
												.getString(
														"exmobi_previewtext_switch",
														GaeaManager
																.getAppContext()))
						.append(i).append(
								ResUtil.getString("exmobi_previewtext_page",
										GaeaManager.getAppContext())
										+ "\"");
				if (currentPage == i) {
					sb.append(" selected=\"").append("true").append(
							"\"");
				}
				sb.append(" />");
			}
		}

		sb.append("</option>").append("</body>").append("</html>");
		OpenPageRequest opr = new OpenPageRequest();
		opr.content = sb.toString();
		opr.isUrl = false;
		opr.openType = 1;
		opr.popup = true;
		// Caps the row count passed on at 4: 10 pages pass 4, and 3 pages pass 3.
		int count4pop = pageCount >= 4 ? 4 : pageCount;
		StringUtil.computePopupRect(opr.rect, count4pop, -1, false, null);
		opr.source = this;
		opr.openType = 1;
		EventDispatcher.getInstance().dispatch(0, opr,
				GaeaManager.getAppContext());
	}

	/**
	 * Setting every item to 6 also removes the state 5 highlight used by the arrow keys.
	 */
	public void resetItemStates() {
		for (int ii = 0; ii < items.size(); ++ii) {
			ControlItem eachItem = (ControlItem) items.get(ii);
			eachItem.state = 6;
		}
	}

	/**
	 * Runs the action of the first item in state 5; nothing happens when no item is highlighted.
	 */
	public void selectCurrentItem() {
		for (int ii = 0; ii < items.size(); ++ii) {
			ControlItem eachItem = (ControlItem) items.get(ii);
			if (eachItem.state == 5) {
				dispatchAction(ii);
				break;
			}
		}
	}

	/**
	 * Moves state 5 to the next item. At the last item the highlight stays where it is and no
	 * repaint is requested.
	 */
	public void moveSelectionForward() {
		int nextIndex = -1;
		for (int ii = 0; ii < items.size(); ++ii) {
			ControlItem eachItem = (ControlItem) items.get(ii);
			if (eachItem.state == 5) {
				nextIndex = ii + 1;
				if (nextIndex < items.size()) {
					eachItem.state = 6;
					ControlItem nextItem = (ControlItem) items.get(nextIndex);
					nextItem.state = 5;
					repaint();
				}
				return;
			}
		}

		// starts with item 0 by default
		((ControlItem) items.get(0)).state = 5;
		repaint();
	}

	/**
	 * Mirrors moveSelectionForward: at item 0 the highlight stays, and with no highlight it starts
	 * at the last item.
	 */
	public void moveSelectionBackward() {
		int prevIndex = -1;
		for (int ii = 0; ii < items.size(); ++ii) {
			ControlItem eachItem = (ControlItem) items.get(ii);
			if (eachItem.state == 5) {
				prevIndex = ii - 1;
				if (prevIndex >= 0) {
					eachItem.state = 6;
					ControlItem prevItem = (ControlItem) items.get(prevIndex);
					prevItem.state = 5;
					repaint();
				}
				return;
			}
		}

		int lastIndex = items.size() - 1;
		((ControlItem) items.get(lastIndex)).state = 5;
		repaint();
	}

}
