package com.welmerex.gaea.client.html.view;

import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.html.style.CssStyle;

import java.util.ArrayList;

/**
 * A cell of a menu bar: its text, link and icons for the normal, clicked and current states,
 * the page it is bound to, its tip and its submenu cells.
 */
public class MenuCell {

	public String id = "";
	public String name = "";
	public String text = "";
	public String href = "";
	public short target;
	public String bindPage = "";
	public BlockView blockView;
	public String iconUrl = "";
	public String clickIconUrl = "";
	public String currentIconUrl = "";
	public ImageInfo icon = new ImageInfo();
	public ImageInfo clickIcon = new ImageInfo();
	public ImageInfo currentIcon = new ImageInfo();
	public ImageInfo normalImage = new ImageInfo();
	public ImageInfo clickImage = new ImageInfo();
	public ImageInfo currentImage = new ImageInfo();
	/** The cell's inline style, and the style it is drawn with. */
	public String style = "";
	public CssStyle styleParams = new CssStyle();
	public boolean selected;
	public boolean pressed;
	public boolean active;
	public boolean showTip;
	public Tip tip = new Tip();
	public ArrayList children = new ArrayList();
	public Rect2 cellRect = new Rect2();
	public Rect2 iconRect = new Rect2();
	public Rect2 textRect = new Rect2();
	/** Width of the text, measured once; -1 until then. */
	public int textWidth = -1;
	/** The corners of the cell that are rounded. */
	public ResizeHandle edge;

	/** Selects submenu cell index and clears the others. */
	public void clickChild(int index) {
		for (int i = 0; i < children.size(); i++) {
			MenuCell child = (MenuCell) children.get(i);
			child.selected = i == index;
			child.pressed = false;
		}
	}

	/** Shows submenu cell index pressed. */
	public void pressChild(int index) {
		for (int i = 0; i < children.size(); i++) {
			((MenuCell) children.get(i)).pressed = i == index;
		}
	}

	/**
	 * The tip of a cell: a short text in a rounded badge near the cell's icon.
	 */
	public static class Tip {
		public String tipText = "";

		public void setTipText(String text) {
			this.tipText = text != null ? text : "";
		}

		/** The size of the badge in the scroller's tip font. */
		public Size measure(MenuScroller scroller) {
			Canvas2 measurer = GaeaManager.getCanvasDrawer();
			int h = scroller.font().lineHeight;
			int w = measurer != null ? measurer.measureText(scroller.font(), tipText) : tipText.length() * h / 2;
			return new Size(Math.max(w + h / 2, h), h);
		}

		public void draw(Canvas2 canvas, Rect2 rect, Tip tip, MenuScroller scroller) {
			canvas.drawRect(rect, scroller.tipColor, rect.height / 2, -1.0, Paint.Style.FILL);
			canvas.drawText(tip.tipText, scroller.tipTextColor, rect, 50, 50, scroller.font(), 1);
		}
	}
}
