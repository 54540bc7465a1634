/*
 * Renders a bar of menu cells built from DOM child nodes, each of which can own submenu cells, and
 * opens a popup above or below the bar that lists the selected cell's submenus as a vertical list
 * or a horizontal grid. Cells come from the element's children at construction, or later from XML
 * fragments through loadMenuXml and insertMenuXml, and toXml writes them back out. drawContent
 * records the bar's absolute rectangle in contentRect, and popup layout and hit tests read it from
 * there. Touch handling is split: onPointerUp marks the pressed state, and onTouchMoveEvent
 * selects a cell, toggles the popup, or follows a cell's href or bound block.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Point3;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.MoveEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.event.NavigationEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.HtmlParser;
import com.welmerex.gaea.client.html.dom.PageLink;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.ViewFactory;
import com.welmerex.gaea.client.view.StyleConfig;

import java.util.ArrayList;

public class MenuBarView extends PageView {
	/**
	 * Font metrics that onAddedTo builds from the resolved text size. layoutCellRects,
	 * layoutCellGrid and layoutCells read its line height and measure submenu text with it, so it
	 * has to be set before the first layout.
	 */
	CellMetrics cellMetrics;

	/**
	 * Top-level MenuCell objects in display order, each holding its submenus in children. Layout
	 * and tips cover only the first 10 entries, but backgrounds, icons and hit tests walk the
	 * whole list.
	 */
	public ArrayList cells = new ArrayList();

	final int maxItems = 100;
	/**
	 * Number of submenu cells per row in the horizontal popup; setOpen and popMenu pass it to
	 * layoutCells and layoutCellGrid.
	 */
	final int pageStep = 5;
	/**
	 * Set once bindCellPages has linked cells to their pages. loadMenuXml and insertMenuXml clear
	 * it so that new cells also get bound.
	 */
	private boolean bindingsResolved = false;
	MenuCellType cellType = MenuCellType.MENUCELLTYPE_MIX;
	/**
	 * Read from the element, with a default of "mix". It controls submenu layout inside the popup
	 * (room for an icon and where the text goes), while cellType controls the bar's own cells.
	 */
	private String cellDisplayMode;
	/**
	 * Popup shape: V stacks submenus in a list sized to the widest text, and H lays them out in
	 * rows across the bar's width.
	 */
	MenuBarOrientation layoutMode = MenuBarOrientation.MENUBARLAYOUT_V;
	/**
	 * True while the popup is shown; a second tap on the same cell closes the popup only when this
	 * is set.
	 */
	public boolean opened = false;

	/**
	 * Fallback overlay drawn over the bar when no top image is usable. It is looked up from app
	 * resources the first time it is needed and then kept.
	 */
	public Drawable overlayDrawable;

	/**
	 * Popup rectangle in absolute coordinates, computed by layoutCells. It is zero-sized once
	 * popMenu or onPointerUp closes the popup, and drawPopup then draws nothing. Submenu rects are
	 * offset by its x and y for drawing and hit testing.
	 */
	Rect2 barRect = new Rect2();
	/**
	 * Box for the triangle joining the popup to the bar: 8dp wide and 5dp tall, centred on the
	 * selected cell.
	 */
	Rect2 arrowRect = new Rect2();
	/**
	 * True when the popup did not fit above the bar and was placed below it. This flips the
	 * arrow's direction and the direction of the open and close animation.
	 */
	boolean arrowBelow;

	private String backgroundImageUrl = "";
	private String startImageUrl;
	private String centerImageUrl;
	private String edgeImageUrl;
	private String endImageUrl = "";
	/**
	 * Colors are first taken from the class style config in loadViewStyle and then read again from
	 * the element's style source in applyStyles. A background color of 0 means nothing is painted
	 * for it.
	 */
	int backgroundColor;
	int normalColor;
	int clickColor;
	int currentColor;
	int backgroundClickColor;

	int backgroundCurrentColor;
	/**
	 * Decoration images for the bar. drawCellMark picks centerImage, endImage (pressed) or
	 * edgeImage (selected) for each cell, and topImage is drawn once over all cells.
	 */
	ImageInfo backgroundImage = new ImageInfo();
	ImageInfo topImage = new ImageInfo();
	ImageInfo centerImage = new ImageInfo();
	ImageInfo endImage = new ImageInfo();
	ImageInfo edgeImage = new ImageInfo();
	private int textSize;

	/**
	 * Index of the top-level cell whose popup is open, or -1. Each tap compares against it to
	 * decide between closing and reopening the popup.
	 */
	public int pressedIndex=-1;
	/**
	 * Index of the selected top-level cell as recorded by setSelected and the XML loaders; -1 when
	 * none has been recorded.
	 */
	public int selectedIndex=-1;

	/**
	 * Passed to tip measuring and drawing, and bound to the style source on the first draw, where
	 * its owner is set to this view.
	 */
	public MenuScroller scroller;

	/**
	 * Reads the class style config first and the element's own attributes second, so a recognised
	 * cell type or layout on the element overrides the config. Cells are built last, from the
	 * element's children.
	 */
	public MenuBarView(DomNode elem) {
		super(elem);
		endImageUrl = "";
		scroller = new MenuScroller();
		loadViewStyle();
		readDefaultStyle();
		loadCells();
	}

	/**
	 * Rebuilds cells from the element's DOM children: each child becomes a top-level cell and each
	 * grandchild a submenu cell. After the loop at most one top-level cell, and at most one
	 * submenu across the whole menu, keep their selected flag.
	 */
	private void loadCells() {
		cells.clear();

		int childCount = domTree.childCount();
		// Indices of the last selected top-level child and of the last selected submenu with its
		// parent. Later selections overwrite earlier ones, so if cells 1 and 3 are both marked,
		// only 3 stays selected.
		int selectedChild = -1;
		int selectedCell = -1;
		int selectedSubCell = -1;

		for (int i = 0; i < childCount; ++i) {
			DomNode node = domTree.childAt(i);
			StyleAttributes attrs = node.getAttributes();

			MenuCell cell = new MenuCell();
			cell.id = attrs.getString(228, "");
			cell.text = attrs.getString(251, "");
			cell.bindPage = attrs.getString(714, "");

			cell.href = attrs.getString(216, "");
			cell.name = attrs.getString(200, "");
			cell.target = StringUtil.parseTarget(attrs.getString(
					234, ""));
			cell.iconUrl = attrs.getString(258, "");
			// Fills the cell's ImageInfo from the URL; drawCellIcon later loads a drawable from
			// this ImageInfo's URL on every draw.
			StringUtil.loadImage(cell.iconUrl,
					cell.icon, this, null);
			cell.clickIconUrl = attrs.getString(279, "");
			StringUtil.loadImage(cell.clickIconUrl,
					cell.clickIcon, this, null);
			cell.currentIconUrl = attrs.getString(665, "");
			StringUtil.loadImage(cell.currentIconUrl,
					cell.currentIcon, this, null);
			cell.selected = attrs
					.getBoolean(232, false);

			if(cell.selected) {
				selectedChild = i;
			}

			// Only the string "true", in any letter case, turns the tip on.
			String istip=attrs.getString(680, "");
			if(istip.equalsIgnoreCase("true")){
				cell.showTip=true;
			}else{
				cell.showTip=false;
			}

			String tiptext=attrs.getString(681, "");
			cell.tip.setTipText(tiptext);

			cell.style = attrs.getString(238, "");

			// Base style and menu style are merged first, and the inline declarations are put on
			// top of them afterwards.
			cell.styleParams.merge(this.getBaseStyle());
			cell.styleParams.merge(this.getMenuStyle());
			if (cell.style.length() > 0) {
				// Splits the inline style on ';' and each item at its first ':'. Items without ':'
				// are skipped, and "a:b:c" yields field "a" with value "b:c".
				ArrayList items = StringUtil.split(cell.style, ';');
				for (int j = 0; j < items.size(); ++j) {
					String item = (String) items.get(j);
					int pos = item.indexOf(":");
					if (pos >= 0) {
						String field = item.substring(0, pos);
						String value = item.substring(pos + 1);
						cell.styleParams.put(field, value);
					}
				}
			}

			// Per-cell background images for the normal, pressed and current states, taken from
			// the merged style.
			StringUtil.loadImage(cell.styleParams.getBackgroundImage(""),
					cell.normalImage, this, null);
			StringUtil.loadImage(cell.styleParams.getClickImageUrl(),
					cell.clickImage, this, null);

			StringUtil.loadImage(
					cell.styleParams.getCurrentImageUrl(), cell.currentImage, this, null);

			// Submenu cells are built the same way as top-level cells, except that they carry no
			// tip settings.
			for (int k = 0; k < node.childCount(); ++k) {
				DomNode child = node.childAt(k);
				StyleAttributes childAttrs = child.getAttributes();
				MenuCell submenu = new MenuCell();
				submenu.selected = childAttrs.getBoolean(232,
						false);
				if(submenu.selected) {
					selectedCell = i;
					selectedSubCell = k;
				}
				submenu.id = childAttrs.getString(228, "");
				submenu.text = childAttrs.getString(251, "");
				submenu.href = childAttrs.getString(216, "");
				submenu.bindPage = childAttrs.getString(
						714, "");
				submenu.name = childAttrs.getString(200, "");
				submenu.target = StringUtil.parseTarget(childAttrs.getString(
						234, ""));

				StringUtil.loadImage(
						childAttrs.getString(258, ""),
						submenu.icon, this, null);
				StringUtil.loadImage(
						childAttrs.getString(279, ""),
						submenu.clickIcon, this, null);
				StringUtil.loadImage(
						childAttrs.getString(665, ""),
						submenu.currentIcon, this, null);

				submenu.style = childAttrs.getString(238, "");
				submenu.styleParams.merge(this.getBaseStyle());
				submenu.styleParams.merge(this.getMenuStyle());
				if (submenu.style.length() > 0) {
					ArrayList items = StringUtil.split(submenu.style,
							';');
					for (int j = 0; j < items.size(); ++j) {
						String item = (String) items.get(j);
						int pos = item.indexOf(":");
						if (pos >= 0) {
							String field = item.substring(0, pos);
							String value = item.substring(pos + 1);
							submenu.styleParams.put(field, value);
						}
					}
				}
				StringUtil.loadImage(
						submenu.styleParams.getBackgroundImage(""), submenu.normalImage,
						this, null);
				StringUtil.loadImage(
						submenu.styleParams.getClickImageUrl(), submenu.clickImage,
						this, null);
				StringUtil.loadImage(
						submenu.styleParams.getCurrentImageUrl(), submenu.currentImage,
						this, null);

				cell.children.add(submenu);
			}

			cells.add(cell);
		}

		// Keeps only the last selected top-level cell selected. Unlike loadMenuXml, this does not
		// update selectedIndex.
		if(selectedChild != -1) {
			for(int i=0;i<cells.size();++i) {
				MenuCell cell = (MenuCell) cells.get(i);
				if(i == selectedChild) {
					continue;
				} else {
					cell.selected = false;
				}
			}
		}
		
		
		// Clears the selected flag on every submenu except the one recorded last, across all
		// parents.
		if(selectedCell != -1) {
			for(int i=0;i<cells.size();++i) {
				MenuCell cell = (MenuCell)cells.get(i);
				
				if(i == selectedCell) {
					for(int j=0;j<cell.children.size();++j) {
						MenuCell sub = (MenuCell) cell.children.get(j);
						if(j != selectedSubCell) {
							sub.selected = false;
						}
					}
				} else {
					for(int j=0;j<cell.children.size();++j) {
						MenuCell sub = (MenuCell) cell.children.get(j);
						sub.selected = false;
					}
				}
			}
		}
		
	}

	/**
	 * Resolves colors and decoration images from the element's style source, passing in the
	 * current field values that loadViewStyle set, and loads drawables for the background and
	 * decoration images. drawContent runs it on the first draw and again after each XML reload.
	 */
	private void applyStyles() {
		DrawableLoader manager = GaeaManager.viewManager;
		backgroundColor = styleSource.getBackgroundColor(backgroundColor, true);
		normalColor = styleSource.getColor(normalColor, false, "menu-color");
		clickColor = styleSource.getColor(clickColor, false,"menu-click-color");
		currentColor = styleSource.getColor(currentColor, false,"menu-current-color");
		backgroundClickColor = styleSource.getColor(backgroundClickColor,
				true, "menu-background-click-color");
		backgroundCurrentColor = styleSource.getColor(
				backgroundCurrentColor, true, "menu-background-current-color");

		backgroundImageUrl = styleSource.getBackgroundImage(backgroundImageUrl);
		if (backgroundImage == null) {
			backgroundImage = new ImageInfo();
		}
		StringUtil.loadImage(backgroundImageUrl,
				backgroundImage, this, null);
		// Only a non-empty URL gets a drawable. Otherwise backgroundImage.drawable keeps its
		// earlier value, and drawContent draws it only when it is non-null.
		if (backgroundImage.url != null && backgroundImage.url.length() > 0) {
			backgroundImage.drawable = manager.load(backgroundImage.url,
					HtmlPage.getCounter());
		}

		startImageUrl = styleSource.getStartImageUrl();
		if(startImageUrl != null && startImageUrl.length() > 0) {
			StringUtil.loadImage(startImageUrl, topImage,this,null);
		}
		// topImage uses its alternate URL when flagged. When skipLoad is set and no alternate
		// applies, no drawable is loaded, and drawContent then also skips the overlay fallback.
		if (topImage.useAltUrl && topImage.altUrl!=null) {
			topImage.drawable = manager.load(topImage.altUrl,
					HtmlPage.getCounter());
		} else if(!topImage.skipLoad){
			topImage.drawable = manager.load(topImage.url,
					HtmlPage.getCounter());
		}
		
		centerImageUrl = styleSource.getCenterImageUrl();
		if (centerImage == null) {
			centerImage = new ImageInfo();
		}
		if(centerImageUrl != null && centerImageUrl.length() > 0) {
			StringUtil.loadImage(centerImageUrl, centerImage,this,null);
		}
		if (centerImage.url != null && centerImage.url.length() > 0) {
			centerImage.drawable = manager.load(centerImage.url,
					HtmlPage.getCounter());
		}
		
		endImageUrl = styleSource.getEndImageUrl();
		if (endImage == null) {
			endImage = new ImageInfo();
		}
		if(endImageUrl != null && endImageUrl.length() > 0) {
			StringUtil.loadImage(endImageUrl, endImage,this,null);
		}
		if (endImage.url != null && endImage.url.length() > 0) {
			endImage.drawable = manager.load(endImage.url,
					HtmlPage.getCounter());
		}
		
		edgeImageUrl = styleSource.getEdgeImageUrl();
		if (edgeImage == null) {
			edgeImage = new ImageInfo();
		}
		if(edgeImageUrl != null && edgeImageUrl.length() > 0) {
			StringUtil.loadImage(edgeImageUrl, edgeImage,this,null);
		}
		if (edgeImage.url != null && edgeImage.url.length() > 0) {
			edgeImage.drawable = manager.load(edgeImage.url,
					HtmlPage.getCounter());
		}
	}

	/**
	 * Links cells to the BlockView elements named by their bindPage. A cell with its own bindPage
	 * is bound directly and its submenus are not looked at; otherwise each submenu is looked up
	 * instead. A bound block gets this view as its load listener and the cell as its pending task,
	 * and taps on that cell call stepFling rather than following href.
	 */
	private void bindCellPages() {
		// layoutAt calls this on every layout; the flag keeps pages from being looked up again
		// until the cell set changes.
		if (bindingsResolved) {
			return;
		}
		bindingsResolved = true;
		for (int i = 0; i < cells.size(); ++i) {
			MenuCell cell = (MenuCell) cells.get(i);

			if (cell.bindPage != null && cell.bindPage.length() > 0) {
				PageView childView = getPage().findElement(
						cell.bindPage);
				// A missing element, or one that is not a BlockView, leaves the cell unbound, so
				// it falls back to its href.
				if (childView != null && (childView instanceof BlockView)) {
					cell.blockView = (BlockView) childView;
					cell.blockView.mLoadListener = this;
					cell.blockView.mPendingTask = cell;
				}
			} else {
				for (int j = 0; j < cell.children.size(); ++j) {
					MenuCell sub = (MenuCell) cell.children.get(j);
					PageView childView = getPage().findElement(
							sub.bindPage);
					if (childView != null && (childView instanceof BlockView)) {
						sub.blockView = (BlockView) childView;
						sub.blockView.mLoadListener = this;
						sub.blockView.mPendingTask = sub;
					}
				}
			}
		}
	}

	/**
	 * Draws tip badges for those of the first 10 cells that have showTip set, near the top-right
	 * of the icon (or of the text, in text mode), in absolute coordinates taken from origin.
	 */
	private void drawCellTips(Canvas2 canvas, Rect2 origin) {
		int  N=(cells.size()>10)?10:cells.size();
		for (int i = 0; i < N; ++i) {
			MenuCell cell = (MenuCell) cells.get(i);
			if(!cell.showTip)
				continue;
			int tipWidth;
			int tipHeight;
			Size size;
			Rect2 rectT;

			if (cellType == MenuCellType.MENUCELLTYPE_MIX) {
				size = cell.tip.measure(scroller);
				tipWidth = size.width;
				tipHeight = size.height;
				rectT = new Rect2(0, 0, tipWidth, tipHeight);

				// The tip starts 8dp left of the icon's right edge and is pulled left if it would
				// pass the cell's right edge. With dp(1)=1, a cell at x 0 width 72, an icon at x
				// 24 width 24 and a tip 40 wide: x = 40, and 40 + 40 > 72, so x becomes 32.
				rectT.x = cell.iconRect.x + cell.iconRect.width
						- StringUtil.dp(8);
				if (rectT.x + rectT.width > cell.cellRect.x
						+ cell.cellRect.width) {
					rectT.x = cell.cellRect.x + cell.cellRect.width
							- rectT.width;
				}
				rectT.x += origin.x;
				// The tip sits 2dp below the cell's top and is never placed above the bar's top
				// edge.
				rectT.y = cell.cellRect.y + StringUtil.dp(2);
				rectT.y += origin.y;
				if (rectT.y < origin.y) {
					rectT.y = origin.y;
				}

				cell.tip.draw(canvas, rectT, cell.tip, scroller);
			} else if (cellType == MenuCellType.MENUCELLTYPE_IMAGE) {
				size = cell.tip.measure(scroller);
				tipWidth = size.width;
				tipHeight = size.height;
				rectT = new Rect2(0, 0, tipWidth, tipHeight);
				rectT.x = cell.iconRect.x + cell.iconRect.width
						- StringUtil.dp(8);
				if (rectT.x + rectT.width > cell.cellRect.x
						+ cell.cellRect.width) {
					rectT.x = cell.cellRect.x + cell.cellRect.width
							- rectT.width;
				}
				rectT.x += origin.x;
				rectT.y = cell.cellRect.y + StringUtil.dp(2);
				rectT.y += origin.y;
				if (rectT.y < origin.y) {
					rectT.y = origin.y;
				}
				cell.tip.draw(canvas, rectT, cell.tip, scroller);
			} else {
				size = cell.tip.measure(scroller);
				tipWidth = size.width;
				tipHeight = size.height;
				rectT = new Rect2(0, 0, tipWidth, tipHeight);
				// Text-only cells anchor the tip to the text rectangle instead of the icon, with
				// the same 8dp offset and right-edge clamp.
				rectT.x = cell.textRect.x + cell.textRect.width
						- StringUtil.dp(8);
				if (rectT.x + rectT.width > cell.cellRect.x
						+ cell.cellRect.width) {
					rectT.x = cell.cellRect.x + cell.cellRect.width
							- rectT.width;
				}
				rectT.x += origin.x;
				rectT.y = cell.cellRect.y + StringUtil.dp(2);
				rectT.y += origin.y;
				if (rectT.y < origin.y) {
					rectT.y = origin.y;
				}
				cell.tip.draw(canvas, rectT, cell.tip, scroller);
			}
		}
	}

	// Menu cell //////////////////////////////////////////////////
	private void drawCellIcon(MenuCell cell, int index,
			Canvas2 canvas, Rect2 origin,int align) {
		// Draws one cell's background image, icon and title, with rects shifted by origin. For
		// both images the state order is pressed, then selected, then normal, and a pressed or
		// selected cell without its own image falls back to the normal one. Drawables are fetched
		// from the view manager by URL on every draw.
		Drawable d;

		Rect2 cellRect = new Rect2(cell.cellRect);
		cellRect.x += origin.x;
		cellRect.y += origin.y;
		DrawableLoader loader = GaeaManager.viewManager;
		// Background
		if (cell.pressed) {
			if (cell.clickImage != null && cell.clickImage.valid) {
				d = loader.load(cell.clickImage.getUrl(), HtmlPage.getCounter());
				if (d != null) {
					canvas.drawDrawable(d, canvas.opacity, cellRect,
							1, this);
				}
			} else if (cell.normalImage != null && cell.normalImage.valid) {
				d = loader.load(cell.normalImage.getUrl(), HtmlPage.getCounter());
				if (d != null) {
					canvas.drawDrawable(d, canvas.opacity, cellRect,
							1, this);
				}
			}
		} else if (cell.selected) {
			if (cell.currentImage != null && cell.currentImage.valid) {
				d = loader.load(cell.currentImage.getUrl(), HtmlPage.getCounter());
				if (d != null) {
					canvas.drawDrawable(d, canvas.opacity, cellRect,
							1, this);
				}
			} else if (cell.normalImage != null && cell.normalImage.valid) {
				d = loader.load(cell.normalImage.getUrl(), HtmlPage.getCounter());
				if (d != null) {
					canvas.drawDrawable(d, canvas.opacity, cellRect,
							1, this);
				}
			}
		} else if (cell.normalImage != null && cell.normalImage.valid) {
			d = loader.load(cell.normalImage.getUrl(), HtmlPage.getCounter());
			if (d != null) {
				canvas.drawDrawable(d, canvas.opacity, cellRect,
						1, this);
			}
		}

		Rect2 iconRect = new Rect2(cell.iconRect);
		iconRect.x += origin.x;
		iconRect.y += origin.y;
		// Icon
		if (cell.pressed) {
			if (cell.clickIcon != null && cell.clickIcon.valid) {
				d = loader.load(cell.clickIcon.getUrl(), HtmlPage.getCounter());
				if (d != null) {
					canvas.drawDrawable(d, canvas.opacity, iconRect,
							1, this);
				}
			} else if (cell.icon != null && cell.icon.valid) {
				d = loader.load(cell.icon.getUrl(), HtmlPage.getCounter());
				if (d != null) {
					canvas.drawDrawable(d, canvas.opacity, iconRect,
							1, this);
				}
			}
		} else if (cell.selected) {
			if (cell.currentIcon != null && cell.currentIcon.valid) {
				d = loader.load(cell.currentIcon.getUrl(), HtmlPage.getCounter());
				if (d != null) {
					canvas.drawDrawable(d, canvas.opacity, iconRect,
							1, this);
				}
			} else if (cell.icon != null && cell.icon.valid) {
				d = loader.load(cell.icon.getUrl(), HtmlPage.getCounter());
				if (d != null) {
					canvas.drawDrawable(d, canvas.opacity, iconRect,
							1, this);
				}
			}
		} else if (cell.icon != null && cell.icon.valid) {
			d = loader.load(cell.icon.getUrl(), HtmlPage.getCounter());
			if (d != null) {
				canvas.drawDrawable(d, canvas.opacity, iconRect, 1, this);
			}
		}

		// Title
		Rect2 textRect = new Rect2(cell.textRect);
		textRect.x += origin.x;
		textRect.y += origin.y;
		// The title color follows the same state order: the click color when pressed, the current
		// color when selected, otherwise the normal color.
		int textColor;
		if (cell.pressed) {
			textColor = clickColor;
		} else if (cell.selected) {
			textColor = currentColor;
		} else {
			textColor = normalColor;
		}

		// align
		int align2 = align | 0x32;
		// Callers pass 50 for bar cells and horizontal popups and 0 for the vertical popup list;
		// that value is ORed with the fixed flags above before drawing.
		canvas.drawText(cell.text,  textColor, textRect, align2, 50,
				cellMetrics, -1);
	}

	/**
	 * Applies the style config registered for this element's class attribute, if there is one. A
	 * cell type of "icon" or "text" picks image or text cells and any other value picks mixed; a
	 * layout of "vertical" picks V and any other value picks H. Image URLs found here are loaded
	 * into the ImageInfo fields that applyStyles later refreshes.
	 */
	private void loadViewStyle() {
		String className = getAttributes().getString(203, "");
		StyleConfig config = ViewFactory.getInstance().findStyle(16, getPage().appId, className);
		if (config != null) {
			backgroundColor = config.style.getBackgroundColor(0, true);
			normalColor = config.style.getColor(0, false, "menu-color");
			clickColor = config.style.getColor(0, false, "menu-click-color");
			currentColor = config.style.getColor(0, false, "menu-current-color");
			// The two background state colors get a fixed nonzero default here, so they paint
			// unless the config sets them to 0.
			backgroundClickColor = config.style.getColor(-16777216, true, "menu-background-click-color");
			backgroundCurrentColor = config.style.getColor(-16777216, true, "menu-background-current-color");
			backgroundImageUrl = config.style.getBackgroundImage("");
			if (backgroundImageUrl != null && backgroundImageUrl.length() > 0) {
				StringUtil.loadImage(backgroundImageUrl, backgroundImage, this, null);
			}
			centerImageUrl = config.style.getCenterImageUrl();
			if (centerImageUrl != null && centerImageUrl.length() > 0) {
				StringUtil.loadImage(centerImageUrl, centerImage, this, null);
			}
			endImageUrl = config.style.getEndImageUrl();
			if (endImageUrl != null && endImageUrl.length() > 0) {
				StringUtil.loadImage(endImageUrl, endImage, this, null);
			}
			edgeImageUrl = config.style.getEdgeImageUrl();
			if (edgeImageUrl != null && edgeImageUrl.length() > 0) {
				StringUtil.loadImage(edgeImageUrl, edgeImage, this, null);
			}
			startImageUrl = config.style.getStartImageUrl();
			if (startImageUrl != null && startImageUrl.length() > 0) {
				StringUtil.loadImage(startImageUrl, topImage, this, null);
			}
			String type = config.style.getMenuCellType();
			if (type != null) {
				if (type.equalsIgnoreCase("icon")) {
					cellType = MenuCellType.MENUCELLTYPE_IMAGE;
				} else if (type.equalsIgnoreCase("text")) {
					cellType = MenuCellType.MENUCELLTYPE_TEXT;
				} else {
					cellType = MenuCellType.MENUCELLTYPE_MIX;
				}
			}
			String layout = config.style.getMenuLayout();
			if (layout != null) {
				if (layout.equalsIgnoreCase("vertical")) {
					layoutMode = MenuBarOrientation.MENUBARLAYOUT_V;
				} else {
					layoutMode = MenuBarOrientation.MENUBARLAYOUT_H;
				}
			}
		}
	}

	/**
	 * Reads the element's own attributes after loadViewStyle. Cell type and layout change only for
	 * the values tested here; any other value keeps what the config chose. The layout switches to
	 * H only on the value "horzontal" as spelled here, in any letter case.
	 */
	private void readDefaultStyle() {
		readCommonAttributes();
		StyleAttributes attrs = getAttributes();
		elementId = attrs.getString(228, "");
		cellDisplayMode = attrs.getString(734, "mix");
		String type = attrs.getString(663, "");
		if (type.equalsIgnoreCase("icon")) {
			cellType = MenuCellType.MENUCELLTYPE_IMAGE;
		} else if (type.equalsIgnoreCase("text")) {
			cellType = MenuCellType.MENUCELLTYPE_TEXT;
		} else if (type.equalsIgnoreCase("mix")) {
			cellType = MenuCellType.MENUCELLTYPE_MIX;
		}
		String layout = attrs.getString(666, "");
		if (layout.equalsIgnoreCase("vertical")) {
			layoutMode = MenuBarOrientation.MENUBARLAYOUT_V;
		} else if (layout.equalsIgnoreCase("horzontal")) {
			layoutMode = MenuBarOrientation.MENUBARLAYOUT_H;
		}
	}

	/**
	 * Computes barRect and arrowRect for the selected cell's popup, and does nothing when no cell
	 * is selected or the selected cell has no submenus. It reads contentRect, so it needs an
	 * earlier drawContent. In V mode it also caches each submenu's textWidth for layoutCellGrid,
	 * so it has to run before that method.
	 */
	void layoutCells(int pageSize) {
		MenuCell cell;
		int cellCount;

		if (layoutMode == MenuBarOrientation.MENUBARLAYOUT_V) { // Popup

			cell = this.selectedCell();
			if (cell == null || cell.children.size() <= 0) {
				return;
			}

			int height = 0;
			cellCount = cell.children.size();
			// V popup: 40dp per submenu row, so 3 submenus give 120dp.
			height += cell.children.size() * StringUtil.dp(40);

			int maxw = 0;
			int width = 0;

			Canvas2 canvas = GaeaManager.getCanvasDrawer();

			// measure text
			for (int i = 0; i < cellCount; ++i) {
				MenuCell sub = (MenuCell) cell.children.get(i);
				// Text is measured only while textWidth is -1; once stored, the width is reused on
				// later openings.
				if (sub.textWidth == -1) {
					sub.textWidth = canvas.measureText(cellMetrics,
							sub.text);
				}
				maxw = sub.textWidth > maxw ? sub.textWidth : maxw;
			}

			// Mix mode reserves 28dp beside the text for the icon and gaps, and the bar then adds
			// 4dp of padding on each side. With dp(1)=1 and a widest text of 60: width is 88 and
			// barRect.width is 96.
			if(cellDisplayMode.equalsIgnoreCase("mix")){
				width = maxw + StringUtil.dp(28);
			}else{
				width = maxw ;
			}
			
			int wpad = StringUtil.dp(4);
			barRect.width = width + 2 * wpad;
			barRect.height = height;

			// The popup sits above the bar with room for the arrow, at barRect.y = contentRect.y -
			// height - 6dp. With contentRect.y 500 and height 120 at dp(1)=1, barRect.y ends at
			// 374 and the arrow box starts at 494, leaving a 1dp gap above the bar.
			barRect.y = contentRect.y - barRect.height;
			Rect2 cellRect = new Rect2(cell.cellRect);
			cellRect.x += contentRect.x;
			cellRect.y += contentRect.y;

			int cellCenterX = cellRect.x + cellRect.width / 2;
			// The popup is centred on the selected cell and then clamped to stay 2dp inside the
			// screen edges. A cell centred at x 30 with a 96-wide popup gives x -18, which is
			// clamped to 2.
			barRect.x = cellCenterX - barRect.width / 2;
			int arrowHeight = StringUtil.dp(5) + StringUtil.dp(1);

			arrowRect.x = cellCenterX - StringUtil.dp(8) / 2;
			arrowRect.y = contentRect.y - arrowHeight;
			arrowRect.width = StringUtil.dp(8);
			arrowRect.height = StringUtil.dp(5);

			barRect.y -= arrowHeight;

			if (barRect.x + barRect.width > StringUtil
					.screenWidth() - StringUtil.dp(2)) {
				barRect.x = StringUtil
						.screenWidth()
						- StringUtil.dp(2)
						- barRect.width;
			}
			if (barRect.x < StringUtil.dp(2)) {
				barRect.x = StringUtil.dp(2);
			}

			// not enough room above the bar: open the popup below it
			arrowBelow = false;
			if(barRect.y < AppConfig.get().menuTopLimit){
				// The arrow moves to 1dp below the bar's bottom edge, and the popup starts
				// directly under the arrow.
				arrowRect.y = contentRect.y
						+ contentRect.height + StringUtil.dp(1);
				barRect.y = arrowRect.y + arrowRect.height;
				arrowBelow = true;
			}
			return;
		} else {

			cell = this.selectedCell();
			if (cell == null || cell.children.size() <= 0) {
				return;
			}
			int height = 0;
			// H popup: one 50dp row per pageSize submenus, rounded up. 7 submenus with pageSize 5
			// give 6 / 5 + 1 = 2 rows, 100dp. The popup spans the bar's width minus 2dp on each
			// side and is not clamped to the screen.
			cellCount = (cell.children.size() - 1) / pageSize + 1;
			height += cellCount * StringUtil.dp(50);
			int width = 0;
			width = this.contentRect.width - StringUtil.dp(2) * 2;
			barRect.width = width;
			barRect.height = height;
			barRect.x = StringUtil.dp(2) + contentRect.x;
			barRect.y = contentRect.y - barRect.height;

			Rect2 cellRect = new Rect2(cell.cellRect);
			cellRect.x += contentRect.x;
			cellRect.y += contentRect.y;

			int cellCenterX = cellRect.x + cellRect.width / 2;

			int arrowHeight = StringUtil.dp(5) + StringUtil.dp(1);

			arrowRect.x = cellCenterX - StringUtil.dp(8) / 2;
			arrowRect.y = contentRect.y - arrowHeight;
			arrowRect.width = StringUtil.dp(8);
			arrowRect.height = StringUtil.dp(5);

			barRect.y -= arrowHeight;

			arrowBelow = false;
			if(barRect.y < AppConfig.get().menuTopLimit){
				arrowRect.y = contentRect.y
						+ contentRect.height + StringUtil.dp(1);
				barRect.y = arrowRect.y + arrowRect.height;
				arrowBelow = true;
			}

			return;
		}
	}

	@Override
	public int measureDimension(int atWhich, Context context) {
		// Axis 0 gives the width and axis 1 the height that layoutAt set; any other axis gives 0.
		switch (atWhich) {
		case 0:
			return defaultWidth;
		case 1:
			return defaultHeight;
		}
		return 0;
	}

	@Override
	public void layoutAt(int l, int t, int width, int height, Context context) {
		// The given bounds are ignored: the bar always takes the screen width and a 50dp height.
		// Page binding also happens here, once per cell set.
		this.bindCellPages();
		this.defaultWidth = StringUtil.screenWidth();
		this.defaultHeight = StringUtil.dp(50);
	}

	@Override
	public void drawContent(Canvas2 canvas, Rect2 origin,
			Context context, DrawContext dc) {
		// copy layout rect
		if (contentRect != null) {
			// contentRect holds the bar's absolute rect for this frame. layoutCells and the touch
			// handlers read it, so hit tests use wherever the bar was last drawn.
			contentRect.set(origin);
		} else {
			contentRect = new Rect2(origin);
		}
		// Styles, cell rects and scroller binding are done on the first draw, and again after
		// loadMenuXml or insertMenuXml clear stylesApplied; layoutCellRects needs the drawn
		// origin's size.
		if (!stylesApplied) {
			applyStyles();
			layoutCellRects(origin);
			styleBinder.bind(styleSource, scroller, this);
			scroller.owner = this;
			stylesApplied = true;
		}

		// background
		if (backgroundColor != 0) {
			canvas.fillRoundRect(origin, backgroundColor, 0,
					-1.0, Paint.Style.FILL);
		}
		if (backgroundImage != null && backgroundImage.drawable != null) {
			canvas.drawDrawable(backgroundImage.drawable,
					canvas.opacity, origin, 1, this);
		}

		// After the bar color and image, the layers go: cell backgrounds, top image or overlay,
		// cell marks, icons and titles, then tips, so each later pass covers the earlier ones.
		for (int i = 0; i < cells.size(); ++i) {
			MenuCell cell = (MenuCell) cells.get(i);

			drawCellBackground(cell, i, canvas, origin);

		}

		if (this.topImage != null && this.topImage.drawable != null) {
			canvas.drawDrawable(this.topImage.drawable, canvas.opacity,
					origin, 1, this);
		} else if(this.topImage ==null ||(this.topImage.drawable == null && !this.topImage.skipLoad)){
			// The resource lookup runs only while overlayDrawable is null; once found, the
			// drawable is reused on later frames.
			if(overlayDrawable == null) {
				overlayDrawable = GaeaManager.getAppContext().getResources().getDrawable(StringUtil.getResourceId(context, "R.drawable.exmobi_menubar_overlay"));
			}
			if(overlayDrawable != null) {
				canvas.drawDrawable(overlayDrawable,
						canvas.opacity, origin, 1, this);
			}
		}

		int cellCount = cells.size();
		for (int i = 0; i < cellCount; ++i) {
			MenuCell cell = (MenuCell) cells.get(i);
			drawCellMark(cell, i, canvas, origin);
		}
		for (int i = 0; i < cellCount; ++i) {
			MenuCell cell = (MenuCell) cells.get(i);
			drawCellIcon(cell, i, canvas, origin,50);
		}
		
		if(opened) {
			
		}
		
		drawCellTips(canvas, origin);
	}
	
	/**
	 * Draws the popup and its arrow from barRect and arrowRect. An empty barRect, as popMenu and
	 * onPointerUp leave it, or the lack of a selected cell, means nothing is drawn.
	 */
	public void drawPopup(Canvas2 canvas, DrawContext dc) {
		if (barRect.width <= 0 || barRect.height <= 0) {
			return;
		}

		MenuCell cell = this.selectedCell();
		if (cell == null) {
			return;
		}

		// The clip is saved here and restored at the end, so clipping to the popup and the arrow
		// does not affect later drawing; with dc.skipClip set, no clipping is done at all.
		Rect2 clip = canvas.getClip();
		if (!dc.skipClip) {
			canvas.clipTo(barRect);
		}

		// barRect serves as the origin, so the submenu rects from layoutCellGrid are relative to
		// the popup's top-left corner.
		Rect2 rectT = new Rect2(barRect);
		int wpad = StringUtil.dp(4);

		// Corner radius is 8dp, twice the 4dp padding.
		canvas.fillRoundRect(rectT, backgroundColor,
				2 * wpad, 0, Paint.Style.FILL);
		for (int j = 0; j < cell.children.size(); ++j) {
			MenuCell sub = (MenuCell) cell.children.get(j);

			drawCellBackground(sub, j, canvas, rectT);

			// Vertical lists pass 0 as the title alignment and horizontal grids pass 50, the same
			// value bar cells use.
			if (layoutMode == MenuBarOrientation.MENUBARLAYOUT_V) {
				drawCellIcon(sub, j, canvas, rectT,0);
			} else {
				drawCellIcon(sub, j, canvas, rectT,50);
			}
		}

		if (!dc.skipClip) {
			canvas.clipTo(arrowRect);
		}
		// For a popup below the bar, the triangle's base lies along the bottom of the arrow box
		// and its tip at the top centre, pointing up at the bar. For a popup above, the base is on
		// top and the tip points down at the bar.
		if(arrowBelow) {
			// draw up-arrow
			Point3 p = new Point3();
			p.x = arrowRect.x;
			p.y = arrowRect.y + arrowRect.height;
			Point3 q = new Point3();
			q.x = arrowRect.x + arrowRect.width;
			q.y = arrowRect.y + arrowRect.height;
			Point3 r = new Point3();
			r.x = arrowRect.x + arrowRect.width / 2;
			r.y = arrowRect.y;
			canvas.fillTriangle(p, q, r, backgroundColor,
					Paint.Style.FILL);
		} else {
			// draw down-arrow
			Point3 p = new Point3();
			p.x = arrowRect.x;
			p.y = arrowRect.y;
			Point3 q = new Point3();
			q.x = arrowRect.x + arrowRect.width;
			q.y = arrowRect.y;
			Point3 r = new Point3();
			r.x = arrowRect.x + arrowRect.width / 2;
			r.y = arrowRect.y + arrowRect.height;
			canvas.fillTriangle(p, q, r, backgroundColor,
					Paint.Style.FILL);
		}

		if (!dc.skipClip) {
			canvas.clipTo(clip);
		}
	}

	/**
	 * Divides the bar width evenly among the first 10 cells, gives the last of them the remainder,
	 * and places icon and text inside each cell according to cellType. Rects are relative to
	 * origin, and cells beyond the tenth keep whatever rects they had. With 360 pixels and 7
	 * cells, each gets 51 and the last gets 360 - 6 × 51 = 54.
	 */
	void layoutCellRects(Rect2 origin) {
		int cellCount = cells.size();
		// An empty list returns before the division by cellCount.
		if (cellCount > 10) {
			cellCount = 10;
		} else if (cellCount == 0) {
			return;
		}
		int width = origin.width / cellCount;
		int height = origin.height;
		int imgWidth = StringUtil.dp(24);
		int spliter = StringUtil.dp(4);
		int hpad = StringUtil.dp(2);
		int c=(cells.size()>10)?10:cells.size();
		int x = 0;
		int widthSum = 0;
		for (int i = 0; i < c; ++i) {
			MenuCell cell = (MenuCell) cells.get(i);
			cell.cellRect.x = x;
			cell.cellRect.y = 0;
			cell.cellRect.height =height;

			if (i == c-1) {
				cell.cellRect.width = origin.width - widthSum;
			} else {
				cell.cellRect.width = width;
			}
			widthSum += width;

			x += width;
			// Mix cells: a 24dp icon centred horizontally 4dp from the top, and a one-line title
			// 4dp below the icon with 2dp of side padding.
			if (cellType == MenuCellType.MENUCELLTYPE_MIX) {

				cell.iconRect.width = imgWidth;
				cell.iconRect.height = imgWidth;
				cell.iconRect.x = cell.cellRect.x
						+ (cell.cellRect.width - cell.iconRect.width) / 2;
				cell.iconRect.y = spliter;

				cell.textRect.x = cell.cellRect.x + hpad;
				cell.textRect.y = cell.iconRect.y + cell.iconRect.height
						+ spliter;
				cell.textRect.width = cell.cellRect.width - hpad * 2;
				cell.textRect.height = cellMetrics.lineHeight;
			} else if (cellType == MenuCellType.MENUCELLTYPE_IMAGE) {
				// Image cells centre the icon both ways and leave textRect untouched.
				cell.iconRect.width = imgWidth;
				cell.iconRect.height = imgWidth;
				cell.iconRect.x = cell.cellRect.x
						+ (cell.cellRect.width - cell.iconRect.width) / 2;
				cell.iconRect.y = cell.cellRect.y
						+ (cell.cellRect.height - cell.iconRect.height) / 2;

			} else {
				// Text cells centre one line of title vertically and leave iconRect as it was.
				cell.textRect.x = cell.cellRect.x + hpad;
				cell.textRect.width = cell.cellRect.width - hpad * 2;
				cell.textRect.height = cellMetrics.lineHeight;
				cell.textRect.y = cell.cellRect.y
						+ (cell.cellRect.height - cell.textRect.height) / 2;
			}
		}
	}

	/**
	 * Finds the given object by identity among top-level cells and their submenus. A top-level
	 * match selects it; a submenu match selects its parent and calls clickChild on that parent
	 * with the submenu's index. Nothing changes when the object is not in the menu.
	 */
	public void selectItem(MenuCell cell) {
		int n = cells.size();

		for (int i = 0; i < n; ++i) {
			MenuCell item = (MenuCell) cells.get(i);

			if (cell == item) {
				this.setSelected(i);
				break;
			}

			int m = item.children.size();
			for (int j = 0; j < m; ++j) {
				MenuCell child = (MenuCell) item.children.get(j);
				if (cell == child) {
					this.setSelected(i);

					item.clickChild(j);
					return;
				}
			}
		}

	}
	
	// Menu cell //////////////////////////////////////////////////
	void drawCellBackground(MenuCell cell, int index,
			Canvas2 canvas, Rect2 origin) {

		// Fills the cell's state color as a rounded rect with 8dp corners, shaped by cell.edge,
		// which layoutCellGrid sets for the popup's corner cells. Pressed takes precedence over
		// selected, and a pressed cell with no click color does not fall back to the current
		// color.
		Rect2 cellRect = new Rect2(cell.cellRect);
		cellRect.x += origin.x;
		cellRect.y += origin.y;

		// Background
		int cornerRadius = 2 * StringUtil.dp(4);
		if (cell.pressed) {
			if (backgroundClickColor != 0) {
				canvas.fillCellRect(cellRect, backgroundClickColor,
						cornerRadius, 0, Paint.Style.FILL, cell.edge);
			}
		} else if (cell.selected && backgroundCurrentColor != 0) {
			canvas.fillCellRect(cellRect, backgroundCurrentColor,
					cornerRadius, 0, Paint.Style.FILL, cell.edge);
		}
	}

	// Layout //////////////////////////////////////////////////
	@Override
	public void onAddedTo(PageView parent, Context context) {
		super.onAddedTo(parent, context);
		// Text-only cells start from a different base size than mixed or icon cells, and the style
		// source can then override either one.
		textSize = ResUtil.sizes.getSize(18);
		if (cellType == MenuCellType.MENUCELLTYPE_TEXT) {
			textSize = ResUtil.sizes.getSize(20);
		}
		textSize = styleSource.getTextSize(textSize,  this.getBaseStyle());

		// The cellType read above was already settled by the constructor, so these metrics match
		// the cell layout used later.
		cellMetrics = ResUtil.sizes.getMetrics(
				8, textSize);
	}

	/**
	 * Replaces all cells with those parsed from an XML fragment, which is wrapped in a <menubar>
	 * root before parsing. A fragment with no top-level elements leaves the menu and menuXml
	 * unchanged. The rebuild mirrors loadCells but also records selectedIndex; it then makes the
	 * next draw redo styles and layout, and rebinds pages straight away.
	 */
	public void loadMenuXml(String menuXml) {
		StringBuffer sb = new StringBuffer();
		sb.append("<menubar>");
		sb.append(menuXml);
		sb.append("</menubar>");

		HtmlParser parser = new HtmlParser(this.getPage());
		parser.parse(sb.toString());
		DomNode root = parser.getRootNode();
		if (root.childCount() <= 0) {
			return;
		}
		// Stored only after parsing has produced at least one top-level element.
		this.menuXml = menuXml;

		cells.clear();

		int childCount = root.childCount();
		int selectedChild = -1;
		int selectedCell = -1;
		int selectedSubCell = -1;

		for (int i = 0; i < childCount; ++i) {
			DomNode node = root.childAt(i);
			StyleAttributes attrs = node.getAttributes();

			MenuCell cell = new MenuCell();
			cell.id = attrs.getString(228, "");
			cell.text = attrs.getString(251, "");
			cell.bindPage = attrs.getString(714, "");
			cell.href = attrs.getString(216, "");
			cell.name = attrs.getString(200, "");
			cell.target = StringUtil.parseTarget(attrs.getString(
					234, ""));
			StringUtil.loadImage(attrs.getString(258, ""),
					cell.icon, this, null);
			StringUtil.loadImage(attrs.getString(279, ""),
					cell.clickIcon, this, null);
			StringUtil.loadImage(attrs.getString(665, ""),
					cell.currentIcon, this, null);
			cell.selected = attrs
					.getBoolean(232, false);
			if(cell.selected) {
				selectedChild = i;
			}
			String istip=attrs.getString(680, "");
			if(istip.equalsIgnoreCase("true")){
				cell.showTip=true;
			}else{
				cell.showTip=false;
			}
			String tiptext=attrs.getString(681, "");
			cell.tip.setTipText(tiptext);
			cell.style = attrs.getString(238, "");
			cell.styleParams.merge(this.getBaseStyle());
			cell.styleParams.merge(this.getMenuStyle());
			if (cell.style.length() > 0) {
				ArrayList items = StringUtil.split(cell.style, ';');
				for (int j = 0; j < items.size(); ++j) {
					String item = (String) items.get(j);
					int pos = item.indexOf(":");
					if (pos >= 0) {
						String field = item.substring(0, pos);
						String value = item.substring(pos + 1);
						cell.styleParams.put(field, value);
					}
				}
			}

			StringUtil.loadImage(cell.styleParams.getBackgroundImage(""),
					cell.normalImage, this, null);
			StringUtil.loadImage(cell.styleParams.getClickImageUrl(),
					cell.clickImage, this, null);
			StringUtil.loadImage(
					cell.styleParams.getCurrentImageUrl(), cell.currentImage, this, null);

			for (int k = 0; k < node.childCount(); ++k) {
				DomNode child = node.childAt(k);
				StyleAttributes childAttrs = child.getAttributes();
				MenuCell submenu = new MenuCell();
				submenu.selected = childAttrs.getBoolean(232,
						false);
				if(submenu.selected) {
					selectedCell = i;
					selectedSubCell = k;
				}
				submenu.id = childAttrs.getString(228, "");
				submenu.text = childAttrs.getString(251, "");
				submenu.href = childAttrs.getString(216, "");
				submenu.bindPage = childAttrs.getString(
						714, "");
				submenu.name = childAttrs.getString(200, "");
				submenu.target = StringUtil.parseTarget(childAttrs.getString(
						234, ""));
				StringUtil.loadImage(
						childAttrs.getString(258, ""),
						submenu.icon, this, null);
				
				StringUtil.loadImage(
						childAttrs.getString(279, ""),
						submenu.clickIcon, this, null);
				StringUtil.loadImage(
						childAttrs.getString(665, ""),
						submenu.currentIcon, this, null);

				submenu.style = childAttrs.getString(238, "");
				submenu.styleParams.merge(this.getBaseStyle());
				submenu.styleParams.merge(this.getMenuStyle());
				if (submenu.style.length() > 0) {
					ArrayList items = StringUtil.split(submenu.style,
							';');
					for (int j = 0; j < items.size(); ++j) {
						String item = (String) items.get(j);
						int pos = item.indexOf(":");
						if (pos >= 0) {
							String field = item.substring(0, pos);
							String value = item.substring(pos + 1);
							submenu.styleParams.put(field, value);
						}
					}
				}
				StringUtil.loadImage(
						submenu.styleParams.getBackgroundImage(""), submenu.normalImage,
						this, null);
				StringUtil.loadImage(
						submenu.styleParams.getClickImageUrl(), submenu.clickImage,
						this, null);
				StringUtil.loadImage(
						submenu.styleParams.getCurrentImageUrl(), submenu.currentImage,
						this, null);

				cell.children.add(submenu);
			}

			cells.add(cell);
		}

		if(selectedChild != -1) {
			// The surviving selection is recorded in selectedIndex. When nothing is selected,
			// selectedIndex keeps its old value even though the cells have changed.
			this.selectedIndex = selectedChild;
			for(int i=0;i<cells.size();++i) {
				MenuCell cell = (MenuCell) cells.get(i);
				if(i == selectedChild) {
					continue;
				} else {
					cell.selected = false;
				}
			}
		}
		

		
		if(selectedCell != -1) {
			for(int i=0;i<cells.size();++i) {
				MenuCell cell = (MenuCell)cells.get(i);
				
				if(i == selectedCell) {
					for(int j=0;j<cell.children.size();++j) {
						MenuCell sub = (MenuCell) cell.children.get(j);
						if(j != selectedSubCell) {
							sub.selected = false;
						}
					}
				} else {
					for(int j=0;j<cell.children.size();++j) {
						MenuCell sub = (MenuCell) cell.children.get(j);
						sub.selected = false;
					}
				}
			}
		}
		
		// Clearing both flags makes the next drawContent reapply styles and recompute cell rects,
		// and lets bindCellPages bind the new cells now.
		stylesApplied = false;
		bindingsResolved = false;
		bindCellPages();
		this.invalidateView();
	}

	// Menu event //////////////////////////////////////////////////
	void setOpen(boolean open) {
		// Closing delegates to popMenu. Opening lays out the popup, then grows it in 5 steps of
		// h/5, sleeping 20 ms after each and requesting a page redraw through switchPage; this
		// blocks the calling thread for about 100 ms.
		if (!open) {
			this.hideMenu();
			return;
		}

		this.opened = open;
		MenuCell cell = this.selectedCell();

		if (cell != null && cell.children.size() > 0) {
			Math.min(cells.size(), 10);
			layoutCells(pageStep);
			layoutCellGrid(pageStep);
		}
		updateCellStates();
		// h and t hold the laid-out size and top so that the animation can finish exactly there.
		int h = barRect.height, t = barRect.y;
		final int N = 5;
		// Integer steps can fall short: h 123 gives a step of 24 and a height of 120 after five
		// steps, so the block at the end snaps back to 123 and redraws once more.
		int step = h / N;
		// grow the popup in N steps, repainting the page after each one
		if(arrowBelow) {
			// Below the bar only the height grows, so the top edge stays next to the arrow.
			barRect.height = 0;
			for (int i = 0; i < N; ++i) {
				barRect.height += step;
				NavigationEvent evt=new NavigationEvent();
				evt.url=null;
				evt.page=this.getPage();
				GaeaManager.getInstance().switchPage(evt);
				long msDelay = 20;
				try {
					Thread.sleep(msDelay);
				} catch (InterruptedException e) {
				}
			}
		} else {
			// Above the bar the popup grows upward: y starts at the bottom edge and moves up by
			// each step, so the bottom edge stays fixed.
			barRect.y += barRect.height;
			barRect.height = 0;
			for (int i = 0; i < N; ++i) {
				barRect.height += step;
				barRect.y -= step;
				
				NavigationEvent evt=new NavigationEvent();
				evt.url=null;
				evt.page=this.getPage();
				GaeaManager.getInstance().switchPage(evt);
				long msDelay = 20;
				try {
					Thread.sleep(msDelay);
				} catch (InterruptedException e) {
				}
			}
		}
		if (barRect.height != h || barRect.y != t) {
			barRect.height = h;
			barRect.y = t;
				NavigationEvent evt=new NavigationEvent();
				evt.url=null;
				evt.page=this.getPage();
				GaeaManager.getInstance().switchPage(evt);
		}
	}

	/**
	 * Tests an absolute point against the popup rect; this gives false once popMenu or onPointerUp
	 * has emptied barRect.
	 */
	public boolean containsPoint(Point3 eventPoint) {
		return this.barRect.contains(eventPoint.x, eventPoint.y);
	}

	// Input events //////////////////////////////////////////////////
	@Override
	public boolean onTouchMoveEvent(PointerEvent evt) {
		boolean handled = false;
		// A click completes on the move event that follows onPointerUp, and only when the pointer
		// is inside the view or on the popup bar. touchPending is cleared here, so this happens
		// once per press.
		if (touchPending && (!this.isOutside(evt.x, evt.y)
				|| barRect.contains(evt.x, evt.y))) {

			touchPending = false;

			// While locked, the pending click is consumed but nothing is selected; the view is
			// redrawn and false is returned.
			if (!this.isLocked()) {

				int x = evt.x;
				int y = evt.y;
				// Each top-level cell is tested first, with the point made relative to
				// contentRect. If the tap misses that cell, its submenus are tested before moving
				// on to the next cell.
				for (int i = 0; i < this.cells.size(); ++i) {
					MenuCell cell = (MenuCell) cells.get(i);
					if (!cell.cellRect.contains(x - contentRect.x, y - contentRect.y)) {
						for (int j = 0; j < cell.children.size(); ++j) {
							MenuCell sub = (MenuCell) cell.children
									.get(j);
							Rect2 rectS = new Rect2(sub.cellRect);
							// Submenu rectangles are relative to the popup bar, so they are
							// shifted by barRect before the hit test. Top-level cells are relative
							// to the bar, drawn at contentRect.
							rectS.x += barRect.x;
							rectS.y += barRect.y;
							if (rectS.contains(x, y)) {
								// A submenu tap clears all submenu flags, lets the parent mark the
								// tapped child, closes the popup with animation and then follows
								// the submenu's block or href.
								clearCellStates();
								cell.clickChild(j);
								popMenu();
								this.getPage().popupLayer = null;
								this.onCellClick(sub);
								return true;
							}
						}
					} else {
						// A tap on a top-level cell always selects it first. A bound block then
						// takes the tap, and no popup logic runs.
						this.setSelected(i);
						if (cell.blockView != null) {
							cell.blockView.stepFling();
							clearCellStates();
							return true;
						}
						if (cell.children.size() > 0) {
							// Tapping the cell whose popup is already open closes it. In every
							// other case this cell's popup opens and this view is recorded as the
							// page's popup layer.
							if (this.getPage().popupLayer == this
									&& this.pressedIndex == i && opened) {
								popMenu();
								this.getPage().popupLayer = null;
							} else {
								this.getPage().popupLayer = this;
								this.pressedIndex = i;
								
								this.setOpen(true);
							}
						} else {
							// Cells without submenus close any open popup first, then follow their
							// block or href.
							if (this.getPage().popupLayer == this && opened) {
								popMenu();
								this.getPage().popupLayer = null;
							}
							this.invalidateView();
							this.onCellClick(cell);
						}
						break;
					}
				}
				// Returns true whenever the view is unlocked, even if the tap hit nothing.
				return true;
			}
			this.invalidateView();
		}
		return handled;
	}

	@Override
	public boolean onTouchDragEvent(MoveEvent evt) {
		return false;
	}

	@Override
	public boolean onPointerUp(TouchDownEvent evt) {
		// Records the press for onTouchMoveEvent and shows the pressed state: a submenu under the
		// point gets pressChild, and a top-level cell gets pressCell, which also clears selection
		// on every other cell. Always returns true.
		int x = evt.x;
		int y = evt.y;
		touchPending = true;
		for (int i = 0; i < cells.size(); ++i) {
			MenuCell menu = (MenuCell) cells.get(i);

			if (!menu.cellRect.contains(x - contentRect.x, y - contentRect.y)) {
				for (int j = 0; j < menu.children.size(); ++j) {
					MenuCell sub = (MenuCell) menu.children.get(j);
					Rect2 rectS = new Rect2(sub.cellRect);
					rectS.x += barRect.x;
					rectS.y += barRect.y;
					if (rectS.contains(x, y)) {
						menu.pressChild(j);
						invalidateView();
						break;
					}
				}
			} else {
				this.pressCell(i);
				// Pressing anything other than the cell whose popup is open closes the popup
				// without animation: barRect and submenu rects are emptied and the page's popup
				// layer is cleared. Pressing the open cell keeps the popup, so the following move
				// event can close it with animation.
				if (this.getPage().popupLayer != this || this.pressedIndex != i
						|| !opened) {
					barRect = new Rect2(0, 0, 0, 0);
					this.resetCellRects();
					opened = false;
					this.pressedIndex = -1;
					this.getPage().popupLayer = null;
				}
				invalidateView();
				break;
			}
		}
		return true;
	}

	/**
	 * Parses an XML fragment the same way loadMenuXml does, but inserts its cells at index in
	 * their order, or appends them when index is negative. It returns false, changing nothing,
	 * when the fragment has no top-level elements. An index above cells.size() makes ArrayList.add
	 * throw IndexOutOfBoundsException, possibly after earlier cells of the fragment have been
	 * inserted.
	 */
	public boolean insertMenuXml(String menuXml,int index) {
		StringBuffer sb = new StringBuffer();
		sb.append("<menubar>");
		sb.append(menuXml);
		sb.append("</menubar>");

		HtmlParser parser = new HtmlParser(this.getPage());
		parser.parse(sb.toString());
		DomNode root = parser.getRootNode();
		if (root.childCount() <= 0) {
			return false;
		}

		int childCount = root.childCount();
		int selectedChild = -1;
		int selectedCell = -1;
		int selectedSubCell = -1;
		// Size before insertion, used to turn fragment-local indices into list indices when
		// appending.
		int N = this.cells.size();
		for (int i = 0; i < childCount; ++i) {
			DomNode node = root.childAt(i);
			StyleAttributes attrs = node.getAttributes();

			MenuCell cell = new MenuCell();
			cell.id = attrs.getString(228, "");
			cell.text = attrs.getString(251, "");
			cell.bindPage = attrs.getString(714, "");
			cell.href = attrs.getString(216, "");
			cell.name = attrs.getString(200, "");
			cell.target = StringUtil.parseTarget(attrs.getString(
					234, ""));
			StringUtil.loadImage(attrs.getString(258, ""),
					cell.icon, this, null);
			StringUtil.loadImage(attrs.getString(279, ""),
					cell.clickIcon, this, null);
			StringUtil.loadImage(attrs.getString(665, ""),
					cell.currentIcon, this, null);
			cell.selected = attrs
					.getBoolean(232, false);
			if(cell.selected) {
				selectedChild = i;
			}
			String istip=attrs.getString(680, "");
			if(istip.equalsIgnoreCase("true")){
				cell.showTip=true;
			}else{
				cell.showTip=false;
			}
			String tiptext=attrs.getString(681, "");
			cell.tip.setTipText(tiptext);
			cell.style = attrs.getString(238, "");
			cell.styleParams.merge(this.getBaseStyle());
			cell.styleParams.merge(this.getMenuStyle());
			if (cell.style.length() > 0) {
				ArrayList items = StringUtil.split(cell.style, ';');
				for (int j = 0; j < items.size(); ++j) {
					String item = (String) items.get(j);
					int pos = item.indexOf(":");
					if (pos >= 0) {
						String field = item.substring(0, pos);
						String value = item.substring(pos + 1);
						cell.styleParams.put(field, value);
					}
				}
			}

			StringUtil.loadImage(cell.styleParams.getBackgroundImage(""),
					cell.normalImage, this, null);
			StringUtil.loadImage(cell.styleParams.getClickImageUrl(),
					cell.clickImage, this, null);
			StringUtil.loadImage(
					cell.styleParams.getCurrentImageUrl(), cell.currentImage, this, null);

			for (int k = 0; k < node.childCount(); ++k) {
				DomNode child = node.childAt(k);
				StyleAttributes childAttrs = child.getAttributes();
				MenuCell submenu = new MenuCell();
				submenu.selected = childAttrs.getBoolean(232,
						false);
				if(submenu.selected) {
					selectedCell = i;
					selectedSubCell = k;
				}
				submenu.id = childAttrs.getString(228, "");
				submenu.text = childAttrs.getString(251, "");
				submenu.href = childAttrs.getString(216, "");
				submenu.bindPage = childAttrs.getString(
						714, "");
				submenu.name = childAttrs.getString(200, "");
				submenu.target = StringUtil.parseTarget(childAttrs.getString(
						234, ""));
				StringUtil.loadImage(
						childAttrs.getString(258, ""),
						submenu.icon, this, null);
				StringUtil.loadImage(
						childAttrs.getString(279, ""),
						submenu.clickIcon, this, null);
				StringUtil.loadImage(
						childAttrs.getString(665, ""),
						submenu.currentIcon, this, null);

				submenu.style = childAttrs.getString(238, "");
				submenu.styleParams.merge(this.getBaseStyle());
				submenu.styleParams.merge(this.getMenuStyle());
				if (submenu.style.length() > 0) {
					ArrayList items = StringUtil.split(submenu.style,
							';');
					for (int j = 0; j < items.size(); ++j) {
						String item = (String) items.get(j);
						int pos = item.indexOf(":");
						if (pos >= 0) {
							String field = item.substring(0, pos);
							String value = item.substring(pos + 1);
							submenu.styleParams.put(field, value);
						}
					}
				}
				StringUtil.loadImage(
						submenu.styleParams.getBackgroundImage(""), submenu.normalImage,
						this, null);
				StringUtil.loadImage(
						submenu.styleParams.getClickImageUrl(), submenu.clickImage,
						this, null);
				StringUtil.loadImage(
						submenu.styleParams.getCurrentImageUrl(), submenu.currentImage,
						this, null);

				cell.children.add(submenu);
			}
			if (index >= 0)
				cells.add(index + i, cell);
			else
				cells.add(cell);
		}

		if(selectedChild != -1) {
			
			if(index < 0) {
				// The fragment-local index is shifted to its list position. With 4 existing cells,
				// appending a fragment whose second item is selected gives 1 + 4 = 5; inserting
				// the same fragment at 1 gives 2.
				selectedChild += N;
			} else {
				selectedChild += index;
			}
			
			this.selectedIndex = selectedChild;
			for(int i=0;i<cells.size();++i) {
				MenuCell cell = (MenuCell) cells.get(i);
				if(i == selectedChild) {
					continue;
				} else {
					cell.selected = false;
				}
			}
		} else if(index >=0 && this.selectedIndex >= index){
			// When nothing in the fragment is selected, a stored index at or after the insertion
			// point is moved by the number of inserted items.
			this.selectedIndex = this.selectedIndex + childCount;
		}
		

		
		// The parent of the selected submenu gets the same shift, and submenus of cells that were
		// already in the list also lose their selection.
		if(selectedCell != -1) {
			
			if(index < 0) {
				selectedCell += N;
			} else {
				selectedCell += index;
			}
			
			for(int i=0;i<cells.size();++i) {
				MenuCell cell = (MenuCell)cells.get(i);
				
				if(i == selectedCell) {
					for(int j=0;j<cell.children.size();++j) {
						MenuCell sub = (MenuCell) cell.children.get(j);
						if(j != selectedSubCell) {
							sub.selected = false;
						}
					}
				} else {
					for(int j=0;j<cell.children.size();++j) {
						MenuCell sub = (MenuCell) cell.children.get(j);
						sub.selected = false;
					}
				}
			}
		}
		
		// Forces restyling, relayout and rebinding, as loadMenuXml does.
		stylesApplied = false;
		bindingsResolved = false;
		bindCellPages();
		this.invalidateView();
		return true;
	}
	
	// Blocks loading //////////////////////////////////////////////////
	void onCellClick(MenuCell cell) {
		// A bound block takes priority over href. An href is resolved through getUrl and ignored
		// when isSameUrl reports it equal to the current one; otherwise the page handles it with
		// the cell's target and the page's app id.
		if (cell.blockView != null) {
			cell.blockView.stepFling();
		} else if (cell.href != null && cell.href.length() > 0) {
			String url = this.getUrl(cell.href);
			
			HtmlPage page = this.getPage();
			if (!this.isSameUrl(url)) {
				final PageLink link = new PageLink(url, cell.target,
						page.appId);
				if (link != null) {
					page.handleUrl(link, this, false,
							GaeaManager.appContext);
				}
			}
		}
	}

	void drawCellMark(MenuCell cell, int index,
			Canvas2 canvas, Rect2 origin) {

		// Draws a decoration image over the cell by state: pressed uses endImage and selected uses
		// edgeImage, each falling back to centerImage, and normal cells get centerImage. Only
		// drawables that applyStyles has loaded are used.
		Rect2 cellRect = new Rect2(cell.cellRect);
		cellRect.x += origin.x;
		cellRect.y += origin.y;

		// Background
		if (cell.pressed) {
			if (endImage != null && endImage.drawable != null) {
				canvas.drawDrawable(endImage.drawable,
						canvas.opacity, cellRect, 1, this);
			} else if (centerImage != null && centerImage.drawable != null) {
				canvas.drawDrawable(centerImage.drawable, canvas.opacity,
						cellRect, 1, this);
			}
		} else if (cell.selected) {
			if (edgeImage != null && edgeImage.drawable != null) {
				canvas.drawDrawable(edgeImage.drawable, canvas.opacity,
						cellRect, 1, this);
			} else if (centerImage != null && centerImage.drawable != null) {
				canvas.drawDrawable(centerImage.drawable, canvas.opacity,
						cellRect, 1, this);
			}
		} else if (centerImage != null && centerImage.drawable != null) {
			canvas.drawDrawable(centerImage.drawable, canvas.opacity,
					cellRect, 1, this);
		}
	}

	String buildCellAttributes(MenuCell cell) {
		// Writes the cell as XML attributes, each value XML-escaped and followed by a space. Null
		// or empty strings and false flags are left out, but target is always written, as text
		// from StringUtil.targetName.
		StringBuffer sb;
		sb = new StringBuffer();
		if (cell.id != null && cell.id.length() > 0) {
			sb.append("id").append("=\"").append(StringUtil.escapeXml(cell.id)).append("\" ");
		}
		if (cell.name != null && cell.name.length() > 0) {
			sb.append("name").append("=\"").append(StringUtil.escapeXml(cell.name)).append("\" ");
		}
		if (cell.style != null && cell.style.length() > 0) {
			sb.append("style").append("=\"").append(StringUtil.escapeXml(cell.style)).append("\" ");
		}
		if (cell.href != null && cell.href.length() > 0) {
			sb.append("href").append("=\"").append(StringUtil.escapeXml(cell.href)).append("\" ");
		}

		if (cell.text != null && cell.text.length() > 0) {
			sb.append("text").append("=\"").append(StringUtil.escapeXml(cell.text)).append("\" ");
		}
		if (cell.showTip) {
			sb.append("isshowtip").append("=\"").append("true").append("\" ");
		}
		if (cell.tip != null && cell.tip.tipText != null  && cell.tip.tipText.length()>0 ) {
			sb.append("tiptext").append("=\"").append(StringUtil.escapeXml(cell.tip.tipText)).append("\" ");
		}
		if (cell.bindPage != null && cell.bindPage.length() > 0) {
			sb.append("bindpage").append("=\"").append(StringUtil.escapeXml(cell.bindPage)).append(
					"\" ");
		}
		// Icon attributes read url directly, so each present ImageInfo needs a non-null url here.
		if (cell.icon != null && cell.icon.url.length() > 0) {
			sb.append("icon").append("=\"").append(StringUtil.escapeXml(cell.icon.url)).append("\" ");
		}
		if (cell.clickIcon != null && cell.clickIcon.url.length() > 0) {
			sb.append("clickicon").append("=\"").append(StringUtil.escapeXml(cell.clickIcon.url)).append("\" ");
		}
		if (cell.currentIcon != null && cell.currentIcon.url.length() > 0) {
			sb.append("currenticon").append("=\"").append(StringUtil.escapeXml(cell.currentIcon.url)).append("\" ");
		}
		if (cell.selected) {
			sb.append("selected").append("=\"").append("true").append("\" ");
		}

		sb.append("target").append("=\"").append(
				StringUtil.targetName(cell.target)).append("\" ");

		return sb.toString();
	}

	/**
	 * Positions the selected cell's submenus inside barRect, relative to the popup's top-left
	 * corner, and sets their edge for rounded corners. It reads barRect.width and, in V mode,
	 * textWidth, so layoutCells has to run first.
	 */
	void layoutCellGrid(int pageSize) {
		MenuCell cell;
		int cellCount;

		if (layoutMode == MenuBarOrientation.MENUBARLAYOUT_V) { // Popup

			cell = this.selectedCell();
			if (cell == null || cell.children.size() <= 0) {
				return;
			}

			int vpad = StringUtil.dp(4);
			int hpad = StringUtil.dp(8);

			int height = StringUtil.dp(40);
			int imgWidth = StringUtil.dp(24);
			cellCount = cell.children.size();
			int top = 0;
			for (int i = 0; i < cellCount; ++i) {
				MenuCell sub = (MenuCell) cell.children.get(i);

				// A single submenu gets only TOP, because the else-if skips BOTTOM for index 0;
				// middle rows keep whatever edge they already had.
				if (i == 0) {
					sub.edge = ResizeHandle.TOP;
				} else if (i == cellCount - 1) {
					sub.edge = ResizeHandle.BOTTOM;
				}

				sub.cellRect.width = barRect.width;
				sub.cellRect.height = height;
				sub.cellRect.y = top;
				sub.cellRect.x = 0;

				// Mix mode places the 24dp icon 4dp from the left and 8dp below the row top. In
				// other modes iconRect is left as it is, and the title always follows its right
				// edge plus 4dp.
				if(cellDisplayMode.equalsIgnoreCase("mix")){
				sub.iconRect.x = vpad;
				sub.iconRect.y = sub.cellRect.y + hpad;
				sub.iconRect.width = imgWidth;
				sub.iconRect.height = imgWidth;
				}
				
				sub.textRect.x = sub.iconRect.x + sub.iconRect.width
						+ vpad;
				sub.textRect.y = sub.cellRect.y;
				// Title width is the measured text width cached by layoutCells, and the title
				// spans the full 40dp row height.
				sub.textRect.width = sub.textWidth;
				sub.textRect.height = height;
				top += height;
			}
			return;
		} else {

			cell = this.selectedCell();
			if (cell == null || cell.children.size() <= 0) {
				return;
			}

			int vpad = StringUtil.dp(4);
			int height = StringUtil.dp(50);
			int imgWidth = StringUtil.dp(24);

			cellCount = cell.children.size();
			// Up to pageSize submenus share one row with equal widths, and integer division leaves
			// any spare pixels unused at the right end. A 356-wide bar with 3 submenus gives 118
			// each, with 2 pixels left over.
			if (cellCount <= pageSize) {
				int left = 0;
				for (int i = 0; i < cellCount; ++i) {
					MenuCell sub = (MenuCell) cell.children.get(i);
					if (i == 0) {
						sub.edge = ResizeHandle.LEFT;
					} else if (i == cellCount - 1) {
						sub.edge = ResizeHandle.RIGHT;
					}

					sub.cellRect.width = barRect.width
							/ cell.children.size();
					sub.cellRect.height = height;
					sub.cellRect.y = 0;
					sub.cellRect.x = left;
					
					if (cellDisplayMode.equalsIgnoreCase("mix")) {
						sub.iconRect.x = sub.cellRect.x
								+ (sub.cellRect.width - imgWidth) / 2;
						sub.iconRect.y = sub.cellRect.y + vpad;
						sub.iconRect.width = imgWidth;
						sub.iconRect.height = imgWidth;
					} else {
						// Without icons, vpad becomes the gap that centres one text line in the
						// 50dp row. It is measured from iconRect's bottom, so the text is centred
						// when iconRect is empty, as resetCellRects leaves it.
						vpad = (height - this.cellMetrics.lineHeight) / 2;
					}
					
					sub.textRect.x = sub.cellRect.x + StringUtil.dp(2);
					sub.textRect.y = sub.iconRect.y + sub.iconRect.height
							+ vpad;
					sub.textRect.width = sub.cellRect.width - StringUtil.dp(2)
							* 2;
					sub.textRect.height = this.cellMetrics.lineHeight;
					left += sub.cellRect.width;
				}
			} else {
				// More submenus than pageSize form rows of pageSize cells, and the last cell of
				// each full row takes the remainder. With barRect.width 356 and pageSize 5, cells
				// are 71 wide and every fifth is 356 - 71 × 4 = 72.
				int left = 0;
				int top = 0;
				int lastwidth = barRect.width - barRect.width / pageSize
						* (pageSize - 1);
				int sum = 0;
				for (int i = 0; i < cellCount; ++i) {
					MenuCell sub = (MenuCell) cell.children.get(i);

					// Corner edges use fixed indices: 0, 4, the first cell of the last row ((n -
					// 1) / 5 × 5), and n - 1. When the last row holds one cell, the LEFT_BOTTOM
					// test matches first, so that cell gets LEFT_BOTTOM.
					if (i == 0) {
						sub.edge = ResizeHandle.LEFT_TOP;
					} else if (i == 4) {
						sub.edge = ResizeHandle.RIGHT_TOP;
					} else if (i == (cellCount - 1) / 5 * 5) {
						sub.edge = ResizeHandle.LEFT_BOTTOM;
					} else if (i == cellCount - 1) {
						sub.edge = ResizeHandle.RIGHT_BOTTOM;
					}

					sub.cellRect.width = barRect.width / pageSize;
					if ((i + 1) % pageSize == 0) {
						sub.cellRect.width = lastwidth;
					}
					sub.cellRect.height = height;
					sub.cellRect.y = top;
					sub.cellRect.x = left;

					if (cellDisplayMode.equalsIgnoreCase("mix")) {
						sub.iconRect.x = sub.cellRect.x
								+ (sub.cellRect.width - imgWidth) / 2;
						sub.iconRect.y = sub.cellRect.y + vpad;
						sub.iconRect.width = imgWidth;
						sub.iconRect.height = imgWidth;
					} else {
						// In non-mix grids, iconRect.y follows the row top, so the title is placed
						// within the current row.
						sub.iconRect.y = sub.cellRect.y;
						vpad = (height - this.cellMetrics.lineHeight) / 2;
					}
					
					sub.textRect.x = sub.cellRect.x + StringUtil.dp(2);
					sub.textRect.y = sub.iconRect.y + sub.iconRect.height
							+ vpad;
					sub.textRect.width = sub.cellRect.width - StringUtil.dp(2)
							* 2;
					sub.textRect.height = this.cellMetrics.lineHeight;

					// wrap to the next row once the bar width is filled
					if (sum + sub.cellRect.width < barRect.width) {
						sum += sub.cellRect.width;
						left += sub.cellRect.width;
					} else {
						// Tracing 356 with widths 71, 71, 71, 71, 72: the sums run 71, 142, 213,
						// 284, then 284 + 72 is not below 356, so the next cell starts a new row
						// at left 0.
						top += height;
						sum = 0;
						left = 0;
					}
				}
			}
			return;
		}
	}

	/**
	 * Marks one cell pressed and clears both flags on all the others; the pressed cell keeps its
	 * selected flag. An out-of-range index clears every cell.
	 */
	public void pressCell(int index) {
		for (int i = 0; i < cells.size(); ++i) {
			MenuCell cell = (MenuCell) cells.get(i);
			if (i == index) {
				cell.pressed = true;
			} else {
				cell.selected = false;
				cell.pressed = false;
			}
		}
	}

	/**
	 * Makes index the only selected cell and clears every pressed flag, leaving submenu flags
	 * untouched. An out-of-range index still updates selectedIndex but leaves no cell selected.
	 */
	public void setSelected(int index) {
		this.selectedIndex = index;
		for (int i = 0; i < cells.size(); ++i) {
			MenuCell cell = (MenuCell) cells.get(i);
			if (i == index) {
				cell.selected = true;
				cell.pressed = false;
			} else {
				cell.selected = false;
				cell.pressed = false;
			}
		}
	}

	/**
	 * Selects a cell by index and activates its bound block, or just redraws when it has none;
	 * href is not followed here. An out-of-range index makes cells.get throw, and the catch
	 * absorbs that after setSelected has already deselected every cell.
	 */
	public void clickCell(int index) {
		try {
			setSelected(index);
			MenuCell cell = (MenuCell) cells.get(index);
			if (cell.blockView != null) {
				this.clearCellStates();
				cell.blockView.stepFling();
			} else {
				this.invalidateView();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Resets pressed and selected on submenus only; top-level flags are kept.
	 */
	void clearCellStates() {
		for (int i = 0; i < cells.size(); ++i) {
			MenuCell cell = (MenuCell) cells.get(i);
			for (int j = 0; j < cell.children.size(); ++j) {
				MenuCell sub = (MenuCell) cell.children.get(j);
				sub.pressed = false;
				sub.selected = false;
			}
		}
	}

	/**
	 * Gives every submenu new empty rects, so stale popup positions are not reused.
	 */
	void resetCellRects() {
		for (int i = 0; i < cells.size(); ++i) {
			MenuCell cell = (MenuCell) cells.get(i);
			for (int j = 0; j < cell.children.size(); ++j) {
				MenuCell sub = (MenuCell) cell.children.get(j);
				sub.cellRect = new Rect2(0, 0, 0, 0);
				sub.textRect = new Rect2(0, 0, 0, 0);
				sub.iconRect = new Rect2(0, 0, 0, 0);
			}
		}
	}

	/**
	 * Returns the first selected top-level cell, or null. Popup layout and drawing depend on it,
	 * so a menu with no selected cell never lays out or draws a popup.
	 */
	MenuCell selectedCell() {
		for (int i = 0; i < cells.size(); ++i) {
			MenuCell cell = (MenuCell) cells.get(i);
			if (cell.selected) {
				return cell;
			}
		}
		return null;
	}

	@Override
	public void release() {
		// After release cells is null, so any later call that walks cells throws
		// NullPointerException.
		super.release();
		cells.clear();
		cells = null;
		overlayDrawable = null;
		
		backgroundImage = null;
		topImage = null;
		centerImage = null;
		endImage = null;
		edgeImage = null;
		
	}
	
	/**
	 * Closes the popup: lays it out again, shrinks it in 5 steps of h/5 with invalidateView and a
	 * 20 ms sleep after each, then empties barRect, clears opened and pressedIndex, and zeroes
	 * every submenu rect. This blocks the calling thread for about 100 ms.
	 */
	public void popMenu() {
		MenuCell cell = this.selectedCell();

		if (cell != null && cell.children.size() > 0) {
			Math.min(cells.size(), 10);
			layoutCells(pageStep);
			layoutCellGrid(pageStep);
		}
		updateCellStates();
		int h = barRect.height, t = barRect.y;
		final int N = 5;
		int step = h / N;
		if(arrowBelow) {
			// Below the bar only the height shrinks, keeping the top edge next to the arrow.
			for (int i = 0; i < N; ++i) {
				barRect.height -= step;
				this.invalidateView();
				long msDelay = 20;
				try {
					Thread.sleep(msDelay);
				} catch (InterruptedException e) {
				}
			}
		} else {
		for (int i = 0; i < N; ++i) {
			barRect.height -= step;
			// Above the bar the popup shrinks toward its bottom edge, moving y down as the height
			// drops.
			barRect.y += step;
			
			this.invalidateView();
			long msDelay = 20;
			try {
				Thread.sleep(msDelay);
			} catch (InterruptedException e) {
			}
		}
		}
		if (barRect.height != 0 || barRect.y != t) {
			barRect.height = 0;
			this.invalidateView();
		}
		
		barRect = new Rect2(0, 0, 0, 0);
		opened = false;
		this.pressedIndex = -1;
		for (int i = 0; i < cells.size(); ++i) {
			MenuCell menucell = (MenuCell) cells.get(i);
			for (int j = 0; j < menucell.children.size(); ++j) {
				MenuCell sub = (MenuCell) menucell.children.get(j);
				sub.cellRect = new Rect2(0, 0, 0, 0);
				sub.textRect = new Rect2(0, 0, 0, 0);
				sub.iconRect = new Rect2(0, 0, 0, 0);
			}
		}
		return;
	}
	void hideMenu() {
		popMenu();
	}

	/**
	 * Marks as active only the selected top-level cell, and only when it has submenus; every other
	 * cell is cleared.
	 */
	public void updateCellStates() {
		for (int i = 0; i < cells.size(); ++i) {
			MenuCell cell = (MenuCell) cells.get(i);
			cell.active = false;
		}

		MenuCell cell = this.selectedCell();
		if (cell != null && cell.children.size() > 0) {
			cell.active = true;
		}
	}

	/**
	 * Writes cells as <menu> elements with nested tab-indented <submenu> elements, each line ended
	 * by \r\n, and no enclosing root; loadMenuXml and insertMenuXml add a <menubar> root
	 * themselves when parsing.
	 */
	public String toXml() {
		MenuCell menuCell, subMenuCell;

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cells.size(); ++i) {
			menuCell = (MenuCell) cells.get(i);
			sb.append("<menu ");
			sb.append(this.buildCellAttributes(menuCell));
			if (menuCell.children.size() > 0) {
				sb.append(">\r\n");

				for (int j = 0; j < menuCell.children.size(); ++j) {
					subMenuCell = (MenuCell) menuCell.children.get(j);
					sb.append("\t<submenu ");
					sb.append(this.buildCellAttributes(subMenuCell));
					sb.append("/>\r\n");
				}

				sb.append("</menu>");
			} else {
				sb.append("/>");
			}

			sb.append("\r\n");
		}

		return sb.toString();
	}


}
