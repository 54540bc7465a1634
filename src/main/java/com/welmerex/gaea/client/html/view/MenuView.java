/*
 * Renders a menu element as a tappable cell of text, image or both, and on release either pops up
 * a list of its child items or follows its own link. The constructor reads the element's
 * attributes. loadItems must then run to set any explicit width and height and to collect the
 * child items, because getSize falls back to computeSize while those stay zero. draw records the
 * last rectangle it painted, which onTouchEvent later passes to showMenu, and picks its layout by
 * displayMode. onTap arms pressedDown, and onTouchEvent acts on the release that follows.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.ColorConst;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.PageLink;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.ArrayList;

public class MenuView extends PageView {

	/**
	 * Orange stroke drawn around the whole cell, only in the text-and-image mode and only while
	 * the view is focused.
	 */
	private static final int FOCUS_COLOR = Color.rgb(255, 110, 02);

	private String text;
	private String title;
	private String imageUrl;
	private String url;
	private int displayMode; // 显示方式 0：铺满整幅图片，1：固定尺寸图标，其他：图片和文字
	/**
	 * Only tested for being above zero; any positive value draws a borderColor stroke around the
	 * cell in the text-and-image mode.
	 */
	private int borderWidth;
	/**
	 * Where the text sits relative to the image: top, left, right or center, with any other value
	 * handled as bottom, which is also the default.
	 */
	private String position;
	private String target;
	private int defaultIndex = 0;
	/**
	 * Set between tap and release only in display modes 0 and 1, where it selects the second image
	 * of the pipe-separated pair.
	 */
	public boolean pressed = false;
	/**
	 * Reused on every draw to hold the target rectangle for stretched bitmaps.
	 */
	private Rect bounds = new Rect();
	/**
	 * Copy of the last rectangle passed to draw; its left edge and bottom are handed to showMenu
	 * on release.
	 */
	private Rect2 rect = new Rect2();
	/**
	 * Created lazily; in the text-and-image mode it keeps the drawable, which is fetched again on
	 * each draw until one is found.
	 */
	private ImageInfo imageInfo;
	public int minWidth = StringUtil.scaleX(20);
	public int minHeight = StringUtil.scaleY(20);
	/**
	 * Unscaled floor for heights once an explicit width is set; the floor in effect is the larger
	 * of this and minHeight.
	 */
	private static final int DEFAULTSIZE = 30;
	/**
	 * MenuItem2 entries built from the child nodes in loadItems, in child order.
	 */
	private ArrayList items = new ArrayList();
	/**
	 * Icon size used only by display mode 1.
	 */
	public int itemWidth = StringUtil.scaleX(45);// 图标宽度
	public int itemHeight = StringUtil.scaleY(45);// 图标高度
	/**
	 * Zero means no explicit size, so getSize measures the content instead; loadItems clamps
	 * negative style values to zero.
	 */
	private int menuWidth = 0;
	private int menuHeight = 0;

	public MenuView(DomNode node) {
		super(node);
		viewFlags |= 1;
		loadAttributes();
	}

	/**
	 * Measures the content along axial 0 for width or 1 for height, choosing a formula by which of
	 * text and imageUrl are non-empty. Height floors grow once menuWidth is set, so the result
	 * depends on whether loadItems has run.
	 */
	private int computeSize(int axial) {
		int size = 0;
		Canvas2 canvas = GaeaManager.getCanvasDrawer();
		CellMetrics metrics = new CellMetrics(8,
				StringUtil.scaleFont(1.0, getZoom()));
		if (this.text.length() > 0 && this.imageUrl.length() > 0) {
			int valueLen = canvas.measureText(metrics, this.text);
			int imageWidth = 0;
			int imageHeight = 0;
			// Text width gets 12 scaled units of padding.
			int textWidth = valueLen + StringUtil.scaleX(12);
			Drawable d = GaeaManager.viewManager.getDrawable(
					resolveUrl(this.imageUrl), HtmlPage.getCounter());
			// A missing drawable leaves the image at 0 by 0, so only the text and the floors
			// count.
			if (d != null) {
				imageWidth = d.getIntrinsicWidth();
				imageHeight = d.getIntrinsicHeight();
			}
			// Side-by-side layouts add the widths: text measuring 60 with scaleX(12) at 12 and a
			// 40-wide image gives 60 + 12 + 40 = 112.
			if (position.equals("left") || position.equals("right")) {
				if (axial == 0) {
					size = textWidth + imageWidth; // 宽度：图片宽度+文字宽度
				} else {
					// Height is the larger of image height and minHeight; with menuWidth set the
					// floor rises to max(30, minHeight), so a 20-high image with minHeight 20
					// gives 30.
					if (this.menuWidth == 0) {
						// 未设置宽度
						if (imageHeight >= minHeight) {
							size = imageHeight; // 高度：取最小高度与图片高度的最大值
						} else {
							size = minHeight;
						}
					} else {
						if (imageHeight >= (DEFAULTSIZE > minHeight ? DEFAULTSIZE
								: minHeight)) {
							size = imageHeight;
						} else {
							size = (DEFAULTSIZE > minHeight ? DEFAULTSIZE
									: minHeight);
						}
					}
				}
			} else {
				// Stacked and centered layouts share one width rule: the wider of text and image.
				if (axial == 0) {
					if (textWidth > imageWidth) {
						size = textWidth;
					} else {
						size = imageWidth; // 宽度：取文字宽度与图片宽度的最大值
					}
				} else {
					// Center lays the text over the image, so the height is the image height
					// raised to the same floors as the side layouts.
					if (position.equals("center")) {
						if (this.menuWidth == 0) {
							if (imageHeight <= minHeight) {
								size = minHeight;
							} else {
								size = imageHeight;
							}
						} else {
							if ((DEFAULTSIZE > minHeight ? DEFAULTSIZE
									: minHeight) > imageHeight) {
								size = (DEFAULTSIZE > minHeight ? DEFAULTSIZE
										: minHeight);
							} else {
								size = imageHeight;
							}
						}
					} else {
						// 文字在上或者图片在上
						if (this.menuWidth == 0) {
							// 未设置宽度
							size = imageHeight + minHeight; // 高度：图片高度+最小高度
						} else {
							// Top and bottom stack the two parts, so a text row is added to the
							// image height: a 40-high image gives 40 + minHeight, or 40 + max(30,
							// minHeight) once a width is set.
							size = imageHeight
									+ (DEFAULTSIZE > minHeight ? DEFAULTSIZE
											: minHeight);
						}
					}
				}
			}
		} else if (this.text.length() > 0 && this.imageUrl.length() == 0) {
			// 只显示文字
			if (axial == 0) {
				// Text alone is its measured width plus 10 scaled units; its height uses the same
				// floors as above.
				size = StringUtil.scaleX(10) + canvas.measureText(metrics, this.text);
			} else {
				if (this.menuWidth == 0) {
					size = minHeight;
				} else {
					if (DEFAULTSIZE > minHeight)
						size = DEFAULTSIZE;
					else
						size = minHeight;
				}
			}
		} else if (this.text.length() == 0 && this.imageUrl.length() > 0) {
			// 只显示图片
			if (imageInfo == null) {
				imageInfo = new ImageInfo();
			}
			// The path is resolved and measured again on every call, replacing whatever the cached
			// info held.
			imageInfo.path = resolveUrl(this.imageUrl);
			if (imageInfo.path != null) {
				imageInfo.measure();
				size =axial == 0? imageInfo.width:imageInfo.height;
			}
			// Zero means nothing was measured or the path resolved to null, so the minimum for
			// that axis is used.
			if (axial == 0) {
				if (size == 0) {
					size = minWidth;
				}
			} else {
				if (size == 0) {
					size = minHeight;
				}
			}
		} else {
			// With neither text nor image, both axes return minWidth, height included.
			size = minWidth;
		}
		return size;
	}

	/**
	 * Reads the element's attributes by numeric key with defaults, then calls initStyle. Without
	 * attributes the string fields stay null. The default displayMode of -1 selects the
	 * text-and-image branch of draw, and target defaults to _blank.
	 */
	private void loadAttributes() {
		StyleAttributes attrs = getAttributes();
		if (attrs != null) {
			tagName = attrs.getString(
					200, "menu");
			borderWidth = attrs.getInt(209, 0); // 加载border-width属性
			text = attrs.getString(233, "");
			title = attrs.getString(238, "");
			disabled = attrs.getBoolean(222, false);
			imageUrl = attrs.getString(258, "");
			url = attrs.getString(219, "");
			displayMode = attrs
					.getInt(237, -1);
			position = attrs.getString(
					325,
					"bottom");
			target = attrs.getString(234,
					"_blank");
		}
		initStyle();
	}

	/**
	 * Returns the explicit size from loadItems when it is positive, else computeSize; an axial
	 * other than 0 or 1 gives 0.
	 */
	@Override
	public int getSize(int axial, Context context) {
		int size = 0;
		if (0 == axial) {
			if (this.menuWidth > 0) {
				size = this.menuWidth;
			} else {
				size = computeSize(0);
			}
		} else if (1 == axial) {
			if (this.menuHeight > 0) {
				size = this.menuHeight;
			} else {
				size = computeSize(1);
			}
		}

		return size;
	}

	/**
	 * Paints by displayMode. Modes 0 and 1 treat imageUrl as two paths split at a pipe and use the
	 * part after the pipe while focused or pressed.
	 */
	@Override
	public void draw(Canvas2 canvas, Rect2 rect, Context context,
			DrawContext drawContext) {
		displayRect.set(rect);
		this.rect.set(rect);
		int index = -1;
		switch (displayMode) {
		case 0: {
			index = this.imageUrl.indexOf("|");
			// Without a pipe there is no active image, so nothing is drawn while focused or
			// pressed.
			if (focused || pressed) {
				if (index != -1) {
					Bitmap bitmap = null;
					bitmap = FileUtil.loadBitmap(
							resolveUrl(this.imageUrl.substring(index + 1)), context);
					// Each bitmap is loaded from file on every draw and recycled right after
					// drawing, so none is kept between frames.
					if (bitmap != null) {
						bounds.set(rect.x, rect.y, rect.x + rect.width,
								rect.y + rect.height);
						canvas.drawBitmap(bitmap, null, bounds);
						bitmap.recycle();
					}
				}
			} else {
				// The normal state uses the text before the pipe, or the whole string when there
				// is none, stretched to fill the rect.
				Bitmap bitmap = null;
				String url = this.imageUrl;
				if (index != -1) {
					url = this.imageUrl.substring(0, index);
				}
				url = resolveUrl(url);
				bitmap = FileUtil.loadBitmap(url,
						context);
				if (bitmap != null) {
					bounds.set(rect.x, rect.y, rect.x + rect.width,
							rect.y + rect.height);
					canvas.drawBitmap(bitmap, null, bounds);
					bitmap.recycle();
				}
			}
			break;
		}
		case 1: {
			index = this.imageUrl.indexOf("|");
			// Mode 1 draws nothing unless imageUrl holds a pipe-separated pair.
			if (index != -1) {
				if (focused || pressed) {
					Bitmap bitmap = null;
					bitmap = FileUtil.loadBitmap(resolveUrl(this.imageUrl
							.substring(index + 1)), context);

					if (bitmap != null) {
						Rect2 imgRect = new Rect2();
						// The icon sits 4 by 2 scaled units in from the top-left corner at the
						// fixed itemWidth by itemHeight size, whatever the rect size.
						imgRect.x = rect.x
								+ StringUtil.scaleX(4);
						imgRect.y = rect.y
								+ StringUtil.scaleY(2);
						imgRect.width = this.itemWidth;
						imgRect.height = this.itemHeight;

						canvas.drawImage(bitmap, imgRect);
						bitmap.recycle();
					}

				} else {
					Bitmap bitmap = null;
					String url = this.imageUrl.substring(0, index);
					url = resolveUrl(url);
					bitmap = FileUtil.loadBitmap(url,
							context);
					if (bitmap != null) {
						Rect2 imgRect = new Rect2();
						imgRect.x = rect.x
								+ StringUtil.scaleX(4);
						imgRect.y = rect.y
								+ StringUtil.scaleY(2);
						imgRect.width = this.itemWidth;
						imgRect.height = this.itemHeight;

						canvas.drawImage(bitmap, imgRect);
						bitmap.recycle();
					}
				}
			}

			break;
		}

		default: {

			// textRect starts as the whole rect and is narrowed below once the image size is
			// known.
			Rect2 imageRect = new Rect2();
			Rect2 textRect = new Rect2(rect);

			if (borderWidth > 0)
				canvas.drawRect(rect, ColorConst.borderColor, 1, 1, Paint.Style.STROKE);
			// draw image
			if (this.imageUrl.length() > 0) {
				// The image is resolved and fetched only while no drawable is cached; once found,
				// it is reused on later draws.
				if (this.imageInfo == null || this.imageInfo.drawable == null) {
					this.imageInfo = new ImageInfo();
					this.imageInfo.path = resolveUrl(this.imageUrl);
					this.imageInfo.drawable = GaeaManager.viewManager
							.getDrawable(this.imageInfo.path,
									HtmlPage.getCounter());
					if (imageInfo.drawable != null) {
						this.imageInfo.measure();
						imageRect.width = this.imageInfo.width;
						imageRect.height = this.imageInfo.height;
					}
				} else {
					imageRect.width = this.imageInfo.width;
					imageRect.height = this.imageInfo.height;
				}

				int imgWidth = imageRect.width;
				int imgHeight = imageRect.height;

				// Centered by default: a 40 by 40 image in a 100 by 80 rect lands at offset (30,
				// 20).
				imageRect.x = rect.x + (rect.width - imgWidth) / 2;
				imageRect.y = rect.y + (rect.height - imgHeight) / 2;

				if (this.text != null && this.text.length() > 0) {
					// Each position splits rect into an image part and a text part by taking the
					// image size off one axis.
					if (this.position.equals("top")) {
						// 在上方
						textRect.x = rect.x;
						textRect.y = rect.y;
						textRect.width = rect.width;
						textRect.height = rect.height - imgHeight;

						imageRect.x = rect.x + ((rect.width - imgWidth) / 2);
						imageRect.y = textRect.bottom();
					} else if (this.position.equals("left")) {
						// 在左方
						textRect.x = rect.x;
						textRect.y = rect.y;
						textRect.width = rect.width - imgWidth;
						textRect.height = rect.height;

						imageRect.x = textRect.right();
					} else if (this.position.equals("right")) {
						// 在右方
						imageRect.x = rect.x;

						textRect.x = imageRect.right();
						textRect.y = rect.y;
						textRect.width = rect.width - imgWidth;
						textRect.height = rect.height;
					} else if (this.position.equals("center")) {
						// 置中
						textRect.x = rect.x;
						textRect.y = rect.y;
						textRect.width = rect.width;
						textRect.height = rect.height;
					} else {
						// 默认值在下方，同position="bottom"
						imageRect.x = rect.x + ((rect.width - imgWidth) / 2);
						imageRect.y = rect.y;

						textRect.x = rect.x;
						textRect.y = imageRect.bottom();
						textRect.width = rect.width;
						textRect.height = rect.height - imgHeight;
					}
				} else {
					// With no text, the image is stretched over the whole rect, overriding the
					// measured size.
					imageRect.x = rect.x;
					imageRect.y = rect.y;
					imageRect.width = rect.width;
					imageRect.height = rect.height;
				}

				// draw image
				if (this.imageInfo.drawable != null) {
					canvas.drawDrawable(this.imageInfo.drawable,
							canvas.getPaint(), imageRect, this);
				}
			}
			// The focus border is drawn after the image so that it sits on top.
			if (focused) {
				// draw border
				canvas.drawRect(rect, FOCUS_COLOR, 1, 1, Paint.Style.STROKE);
			}

			// draw text
			if (this.text != null && this.text.length() > 0) {
				CellMetrics metrics = new CellMetrics(
						8, StringUtil.scaleFont(1.0,
								getZoom()));
				int valueWidth = canvas.measureText(metrics, this.text);

				// Text wider than textRect is drawn clipped; otherwise it is drawn whole and
				// greyed when disabled.
				if (textRect.width < valueWidth) {
					// 当前宽度无法完整显示文字
					canvas.drawClippedText(
							this.text,
							style.getColor(ResUtil.textColor,
									false), textRect, 50,
							50, metrics, -1, null);
				} else {
					canvas.drawText(
							this.text,
							disabled ? style.getColor(
									0xff888888, false)
									: style.getColor(
											ResUtil.textColor,
											false), textRect, 50,
							50, metrics, -1);
				}
			}
			break;
		}
		}
	}

	/**
	 * Runs the base loading first, then reads an explicit width (relative to the view width) and
	 * height from style, treating negative results as unset, and builds one MenuItem2 per child
	 * node.
	 */
	@Override
	public void loadItems(PageView parent, Context context) {
		super.loadItems(parent, context);
		this.menuWidth = style.getWidth(
				AppConfig.getInstance().getViewWidth(), -1);
		if (this.menuWidth < 0) {
			this.menuWidth = 0;
		}
		this.menuHeight = style.getHeight(0, -1);
		if (this.menuHeight < 0) {
			this.menuHeight = 0;
		}
		if (domNode != null) {
			int size = domNode.getChildCount();
			for (int i = 0; i < size; i++) {
				MenuItem2 mi = new MenuItem2();
				DomNode li = domNode.getChild(i);
				mi.title = li.attrs
						.getString(238, "");
				mi.value = li.attrs.getString(201, "");
				mi.url = li.attrs.getString(219, "");
				mi.method = li.attrs.getString(224,
						"get"); // 给提交方法赋默认值
				mi.target = li.attrs.getString(234,
						"_blank");
				mi.text = li.attrs.getString(233, "");
				mi.checked = li.attrs.getInt(232, 0) > 0;
				mi.nodeName = li.attrs.getString(228, "");
				mi.disabled = li.attrs
						.getBoolean(222, false);
				// 子项是否隐藏
				mi.hidden = li.attrs.getString(
						610, "block")
						.equalsIgnoreCase("none");
				mi.actionUrl = li.attrs
						.getString(287, "");
				mi.selfSubmit = li.attrs.getString(
						357, "");

				// When the item has no text of its own, it takes the value of a first child of
				// node type 45.
				if (mi.text.length() == 0) {
					DomNode el = li.getChild(0);
					if (el != null && el.getType() == 45)
						mi.text = el.attrs.getString(
								201, "");

				}
				// initMenuItem sees each item before it joins the list.
				initMenuItem(mi, li);
				this.items.add(mi);
				// If several items are checked, the last one becomes defaultIndex.
				if (mi.checked)
					defaultIndex = i;
			}
		}

	}

	/**
	 * Acts only on a release after onTap. A release outside the view or a moved gesture clears the
	 * press and returns false; otherwise a menu with items pops up, or the link opens without items.
	 */
	@Override
	public boolean onTouchEvent(PointerEvent event) {
		if (pressedDown) {
			// Only modes 0 and 1 show a pressed image, so only they need a repaint to restore the
			// normal one.
			if (displayMode == 0
					|| displayMode == 1) {
				pressed = false;
				repaint();
			}
			pressedDown = false;
			if (!isOutside(event.x, event.y) && !isMoved()) {
				// A disabled menu still consumes the release by returning true, but does nothing.
				if (!disabled) {
					if (this.items.size() > 0)
						showMenu(rect.x, rect.bottom());
					else
						openLink();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTap(TouchDownEvent event) {

		// A tap is always consumed; when enabled, it resets focus, focuses this view and arms
		// pressedDown for onTouchEvent.
		if (!disabled) {
			resetFocus();
			setFocused(true);
			pressedDown = true;
			if (displayMode == 0
					|| displayMode == 1) {
				pressed = true;
				repaint();
			}

		}
		return true;
	}

	/**
	 * Pops up the items as an HTML page built from the whole list. The visible count leaves out
	 * hidden items, and nothing opens when none remain.
	 */
	public void showMenu(int x1, int y1) {
		int count = items.size();
		String html = buildMenuHtml(items);
		for (int i = 0; i < items.size(); i++) {
			if (((MenuItem2) items.get(i)).hidden) {
				count--;
			}
		}
		if (count <= 0) {
			return;
		}
		final OpenPageRequest backpageinfo = new OpenPageRequest();
		backpageinfo.useContent = true;
		backpageinfo.content = html; // 以字符串设置html内容
		backpageinfo.cacheable = false;
		backpageinfo.isPopup = true;
		backpageinfo.openType = 1;
		// The popup frame is laid out for the visible item count.
		StringUtil.layoutMenuFrame(backpageinfo.rect, count, -1, false,
				null);

		backpageinfo.sourceView = this;
		HtmlPage ownerPage = getPage();
		backpageinfo.startParams = ownerPage.baseUrl;
		backpageinfo.appId = ownerPage.appId;
		backpageinfo.itemCount = count;
		backpageinfo.pageKind = 5;
		EventDispatcher.getInstance().sendEvent(
				(short) 0, backpageinfo,
				GaeaManager.getAppContext());

	}

	/**
	 * Opens the link for any control value, whether or not the menu has items.
	 */
	@Override
	public boolean onClick(int control, Context context) {
		openLink();
		return true;
	}

	/**
	 * Does nothing without a url; otherwise resolves it against the page and hands the page a link
	 * with the configured target.
	 */
	public void openLink() {
		if (url == null || url.length() == 0) {
			return;
		}
		String fullUrl = resolveUrl(url);
		PageLink link = StringUtil.createLink(
				this.target, fullUrl, getPage().appId);
		getPage().handleUrl(link, this, false,
				GaeaManager.appContext);
	}

	@Override
	public void release() {

		// The list is dropped only when it held items; an empty list stays in place.
		if (!items.isEmpty()) {
			items.clear();
			items = null;
		}

	}
}
