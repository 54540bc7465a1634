package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.style.CssStyle;

/**
 * An item of a menu or an option of a select view: its text and value, the link it opens and
 * how, its images for the normal, clicked and current states and where it is drawn.
 */
public class MenuItem2 {

	public String id = "";
	public String nodeName = "";
	public int index;
	public String title = "";
	public String text = "";
	public String caption = "";
	public String value = "";
	public String url = "";
	public String actionUrl = "";
	public String onclick = "";
	public String method = "get";
	public String target = "_blank";
	public String src = "";
	public String refSrc = "";
	public String selfSubmit = "";
	public String className = "";
	public boolean checked;
	public boolean selected;
	public boolean current;
	public boolean pressed;
	public boolean disabled;
	public boolean hidden;
	public ImageInfo image = new ImageInfo();
	public ImageInfo clickImage = new ImageInfo();
	public ImageInfo currentImage = new ImageInfo();
	public CssStyle style = new CssStyle();
	public Rect2 bounds = new Rect2();
	public Rect2 iconRect = new Rect2();
	public Rect2 textRect = new Rect2();
	/** Width of the caption, measured once; -1 until then. */
	public int textWidth = -1;
	/** The corners of the item that are rounded. */
	public ResizeHandle corner;
	public DomNode node;
	public PageView owner;

	public void release() {
		image.release();
		clickImage.release();
		currentImage.release();
		node = null;
		owner = null;
	}
}
