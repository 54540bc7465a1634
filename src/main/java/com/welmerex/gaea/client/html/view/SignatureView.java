/*
 * A signature-capture view built on ImagePreview. In NORMAL mode it mostly defers to the inherited
 * image preview, and reloadPage switches it to SIGNING mode. In SIGNING mode the user draws with
 * the pen onto an offscreen ARGB bitmap laid over the image, and a bar of six tool buttons sits
 * below it. Touch down, move and pointer events are shifted into the view's own space by
 * subtracting bounds. A down press marks the button under the finger with state 4, and a later tap
 * acts only on a button still in that state. The pen-size and colour panels share colorPanelRect
 * and are laid out in canvas space, so their hit tests add ScreenSize to view coordinates. Submit
 * writes the bitmap to a temporary PNG and dispatches an upload request for it.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.FormRequest;
import com.welmerex.gaea.client.core.event.MoveEvent;
import com.welmerex.gaea.client.core.event.PageRequest;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.UploadRequest;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.ColorConst;
import com.welmerex.gaea.client.common.Point3;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.util.BitmapUtil;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class SignatureView extends ImagePreview {
	/**
	 * Empty until the first submit; saveSignature then sets it to the resolved temporary PNG path
	 * that is uploaded.
	 */
	public String signaturePath = "";
	/**
	 * Created lazily by readParams at imageSize, drawn at imageRect, and recycled in release. The
	 * first SIGNING draw sets it to null, so it is created again at the current image size.
	 */
	public Bitmap signatureBitmap;
	public Canvas signatureCanvas;
	public Canvas2 graphics;
	/**
	 * Its colour is set from penColor on every call to drawStrokeTo, so changing penColor takes
	 * effect from the next stamp.
	 */
	Paint penPaint =new Paint();
	/**
	 * The previous stroke point in the bitmap's space, meaning view coordinates minus the
	 * imageRect origin. onTouchDown sets it to the touch point before the first stamp.
	 */
	private float lastX;
	private float lastY;

	/**
	 * Drawing is allowed only while this is true. The edit button toggles it, and delete, submit
	 * and cancel clear it.
	 */
	private boolean buttonsOpen;

	/**
	 * Shared by the pen-size and colour panels. Whichever layout method ran last decides its size
	 * and position, and both panels are drawn into it.
	 */
	private Rect2 colorPanelRect = new Rect2();
	private Rect2 penSizeBarRect = new Rect2();
	/**
	 * Holds a copy of the pen-size button's bounds, taken in sendClosePageRequest. It anchors the
	 * panel's left edge and the pointer triangle.
	 */
	private Rect2 penSizeTrackRect = new Rect2();
	private Rect2 penSizeSliderRect = new Rect2();
	/**
	 * Holds six ControlItems in the order edit, pen size, colour, delete, submit, cancel. A
	 * button's index is the action code passed to removeLoadingPage.
	 */
	private ArrayList toolButtons = new ArrayList();
	private Rect2 penSizeHandleRect = new Rect2();
	private Point3 dragStartPoint = new Point3(0, 0);
	/**
	 * Index of the button drawn with its selected icon; -1 selects none.
	 */
	private int selectedButton = -1;
	/**
	 * Used as the radius passed to drawCircle. After a drag it ranges from 1, with the slider
	 * centre on the bar's left end, to maxPenSize + 1 = 16 at the right end.
	 */
	private int penSize = 2;
	private int penColor = ColorConst.DEFAULT_PEN;
	private Point3 penHandleStart=new Point3();
	private Point3 penHandleEnd=new Point3();
	private Point3 penHandleMid=new Point3();
	private boolean penSizePanelShown;
	private boolean colorPanelShown;
	/**
	 * Slider x in canvas space once the slider has been dragged.
	 */
	private int penSizeSliderX = 0;
	/**
	 * Cleared on every SIGNING touch down and set only when that touch lands on the slider, so a
	 * drag never carries over from an earlier touch.
	 */
	private boolean draggingPenSize;
	private int maxPenSize;
	/**
	 * Index into colorItems of the swatch marked as selected.
	 */
	private int selectedColorIndex;
	private ArrayList colorItems;
	private Drawable penColorIcon;
	/**
	 * Set by saveSignature and cleared by the next stroke. While it is set, the delete button
	 * leaves the bitmap unchanged.
	 */
	private boolean signatureSaving=false;
	public SignatureView(DomNode node) {
		super(node);

		displayMode = ViewState.NORMAL;
		buttonsOpen = false;
		singlePage  = true;
		imageLoaded = false;
		selectedButton = -1;
		penSizePanelShown = false;
		colorPanelShown = false;
		penSizeSliderX = 0;
		draggingPenSize = false;
		// -1 marks the slider as never dragged, so layoutPenSizePanel places it from penSize.
		penSizeSliderX = -1;
		maxPenSize = 15;
		showPageButtons = false;
		
		this.colorItems = new ArrayList();

		// Ten swatches in display order. layoutColorPanel puts five in a row, so they fill two
		// rows.
		ColorItem ci = new ColorItem(this);
		ci.color = Color.rgb(255,17,119);
		colorItems.add(ci);

		ci = new ColorItem(this);
		ci.color = Color.rgb(254, 0, 0);
		colorItems.add(ci);

		ci = new ColorItem(this);
		ci.color = Color.rgb(255, 151, 0);
		colorItems.add(ci);

		ci = new ColorItem(this);
		ci.color = Color.rgb(255, 255, 1);
		colorItems.add(ci);

		ci = new ColorItem(this);
		ci.color = Color.rgb(35, 221, 34);
		colorItems.add(ci);

		ci = new ColorItem(this);
		ci.color = Color.rgb(16, 221, 204);
		colorItems.add(ci);

		ci = new ColorItem(this);
		ci.color = Color.rgb(101, 169, 254);
		colorItems.add(ci);

		ci = new ColorItem(this);
		ci.color = Color.rgb(103, 102, 204);
		colorItems.add(ci);

		ci = new ColorItem(this);
		ci.color = Color.rgb(136, 136, 136);
		colorItems.add(ci);

		ci = new ColorItem(this);
		ci.color = Color.rgb(0, 0, 0);
		colorItems.add(ci);
		

		// Picks the swatch equal to the default pen colour. If none matched, the index would stay
		// at its default 0.
		for (int i = 0; i < colorItems.size(); i++) {
			if (((ColorItem) colorItems.get(i)).color == penColor) {
				selectedColorIndex = i;
			}
		}

		penColorIcon = DrawableLoader.getInstance().load(
				SystemImage.SYSTEM_IMAGE_HANDSIGN_SELECTED_PENCOLOR,
				HtmlPage.getCounter());

		// When attribute 204 equals "signpreview", ignoring case, showPageButtons is set.
		// reloadPage, readParams and the cancel button then do nothing.
		String action = this.getAttributes().getString(204,
				"");
		if (action.equalsIgnoreCase("signpreview")) {
			showPageButtons = true;
		} 
		
	}

	/**
	 * Rebuilds the six tool buttons in the view's space. They are spread evenly across viewRect's
	 * width starting at x = 0 and centred vertically in viewRect. With a width of 1080 and dp(40)
	 * = 120, the spacing is (1080 - 720) / 7 = 51, so the buttons start at 51, 222, 393 and so on.
	 * The list is cleared first, so a later init does not add a second set.
	 */
	private void sendClosePageRequest() {
		if (toolButtons != null) {
			toolButtons.clear();
		}

		int buttonSize = StringUtil.dp(40);
		int spacing = (viewRect.width - buttonSize * 6) / 7;
		// A view narrower than six buttons gives negative spacing. It is held at 0, and the
		// buttons then touch and may run past the right edge.
		if (spacing <= 0) {
			spacing = 0;
		}

		int x = spacing;
		int y = viewRect.y + (viewRect.height - buttonSize) / 2;

		for (int i = 0; i < 6; i++) {
			ControlItem item = new ControlItem();
			item.bounds.x = x;
			item.bounds.y = y;
			item.bounds.width = buttonSize;
			item.bounds.height = buttonSize;

			x += buttonSize + spacing;

			switch (i) {
			case 0:
				item.icon = DrawableLoader.getInstance().load(SystemImage.SYSTEM_IMAGE_SIGNATURE_EDIT, HtmlPage.getCounter());
				item.selectedIcon = DrawableLoader.getInstance().load(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_EDIT_SELECTED, HtmlPage.getCounter());
				break;
			case 1:
				item.icon = DrawableLoader.getInstance().load(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_PENSIZE, HtmlPage.getCounter());
				item.selectedIcon = DrawableLoader.getInstance().load(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_PENSIZE_SELECTED, HtmlPage.getCounter());

				// Keeps the pen-size button's bounds so the panel and its pointer triangle can
				// line up with the button.
				penSizeTrackRect.set(item.bounds);
				break;
			case 2:
				item.icon = DrawableLoader.getInstance().load(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_PENCOLOR, HtmlPage.getCounter());
				item.selectedIcon = DrawableLoader.getInstance().load(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_PENCOLOR_SELECTED, HtmlPage.getCounter());
				break;
			case 3:
				item.icon = DrawableLoader.getInstance().load(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_DELETE, HtmlPage.getCounter());
				item.selectedIcon = DrawableLoader.getInstance().load(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_DELETE_SELECTED, HtmlPage.getCounter());
				break;
			case 4:
				item.icon = DrawableLoader.getInstance().load(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_SUBMIT, HtmlPage.getCounter());
				item.selectedIcon = DrawableLoader.getInstance().load(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_SUBMIT_SELECTED, HtmlPage.getCounter());
				break;
			case 5:
				item.icon = DrawableLoader.getInstance().load(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_CANCEL, HtmlPage.getCounter());
				item.selectedIcon = DrawableLoader.getInstance().load(
						SystemImage.SYSTEM_IMAGE_SIGNATURE_CANCEL_SELECTED, HtmlPage.getCounter());
				break;
			default:
				break;
			}

			toolButtons.add(item);
		}
	}

	/**
	 * The next draw takes the SIGNING branch, which builds the bitmap and the tool bar.
	 */
	private void startSigning() {
		this.displayMode = ViewState.SIGNING;
		refreshLayout();
	}

	/**
	 * Lays out the pen-size panel in canvas space inside colorPanelRect and hides the colour
	 * panel. The panel is 222 + 3 × 20 + 16 = 298 dp wide and 56 dp tall. It is centred on the
	 * screen rect, or moved left so it starts no further right than the pen-size button.
	 */
	private void layoutPenSizePanel() {
		penSizePanelShown = true;
		colorPanelShown = false;

		int width = StringUtil.dp(222) + StringUtil.dp(20) * 3
				+ StringUtil.dp(16);
		int height = StringUtil.dp(20) * 2 + StringUtil.dp(16);
		int handleHeight = StringUtil.dp(7);

		colorPanelRect.width = width;
		colorPanelRect.height = height;
		colorPanelRect.x = ScreenSize.x + (ScreenSize.width - width) / 2;

		if (colorPanelRect.x > ScreenSize.x + this.penSizeTrackRect.x) {
			colorPanelRect.x = ScreenSize.x + this.penSizeTrackRect.x;
		}

		// the panel sits just above the tool bar, leaving room for the pointer triangle
		colorPanelRect.y = ScreenSize.y + viewRect.y - colorPanelRect.height
				- handleHeight;

		// The bar is 222 dp wide, starts 20 dp inside the panel and is centred vertically in it.
		penSizeBarRect.x = colorPanelRect.x + StringUtil.dp(20);
		penSizeBarRect.height = StringUtil.dp(8);
		penSizeBarRect.y = colorPanelRect.y + (height - penSizeBarRect.height)
				/ 2;
		penSizeBarRect.width = StringUtil.dp(222);

		// The slider is a 16 dp square centred vertically on the bar.
		penSizeSliderRect.width = StringUtil.dp(16);
		penSizeSliderRect.height = penSizeSliderRect.width;
		penSizeSliderRect.y = penSizeBarRect.y + penSizeBarRect.height / 2
				- penSizeSliderRect.height / 2;

		// -1 means the slider has never been dragged, so its position comes from penSize. With the
		// defaults that is 2/15 of the bar width, about 29 of 222 dp, past the bar's left edge.
		if (this.penSizeSliderX == -1) {
			double pageFactor = ((double) penSize / (double) maxPenSize);
			int pageX = (int) (pageFactor * (double) penSizeBarRect.width
					+ penSizeBarRect.x);

			penSizeSliderRect.x = pageX - penSizeSliderRect.width / 2;
		} else {
			penSizeSliderRect.x = penSizeSliderX;
		}
		// Only the right end is clamped here; handleDrag also keeps the slider from passing the
		// bar's left end.
		if (penSizeSliderRect.x > penSizeBarRect.x + penSizeBarRect.width
				- penSizeSliderRect.width / 2) {
			penSizeSliderRect.x = penSizeBarRect.x + penSizeBarRect.width
					- penSizeSliderRect.width / 2;
		}

		penSizeHandleRect.x = colorPanelRect.x + colorPanelRect.width
				- StringUtil.dp(34);
		penSizeHandleRect.y = colorPanelRect.y + (height) / 2;

		// Triangle base is handleHeight + 6dp wide, centred on the pen-size button, with the apex
		// handleHeight below the base, the panel's bottom; like the panel it lies in the canvas's
		// space, the button from the view's corner.
		penHandleStart.x = ScreenSize.x + penSizeTrackRect.x + penSizeTrackRect.width / 2
				- handleHeight / 2 - StringUtil.dp(3);
		penHandleStart.y = colorPanelRect.bottom();

		penHandleEnd.x = ScreenSize.x + penSizeTrackRect.x + penSizeTrackRect.width / 2
				+ handleHeight / 2 + StringUtil.dp(3);
		penHandleEnd.y = colorPanelRect.bottom();

		penHandleMid.x = ScreenSize.x + penSizeTrackRect.x + penSizeTrackRect.width / 2;
		penHandleMid.y = colorPanelRect.bottom() + handleHeight;
	}

	/**
	 * Lays out the colour panel directly above the view's top in canvas space and hides the
	 * pen-size panel. At the default spacing it is 5 × 32 + 6 × 26 = 316 dp wide. If that exceeds
	 * the screen rect, the panel takes the full width and the spacing shrinks to share what is
	 * left. With ten colours the height is 3 × 26 + 2 × 32 + 7 = 149 dp.
	 */
	private void layoutColorPanel() {
		colorPanelShown = true;
		penSizePanelShown = false;

		Size colorSize = new Size();
		colorSize.width = StringUtil.dp(32);
		colorSize.height = colorSize.width;

		int verticalSpacing = StringUtil.dp(26);
		int horizontalSpacing = StringUtil.dp(26);
		int width = colorSize.width * 5 + horizontalSpacing * 6;
		int height;

		if (width > ScreenSize.width) {
			horizontalSpacing = (ScreenSize.width - colorSize.width * 5) / 6;
			width = ScreenSize.width;
		}

		// five colors per row
		int rowCount = (colorItems.size() - 1) / 5 + 1;
		height = (rowCount + 1) * verticalSpacing
				+ colorSize.height * rowCount + StringUtil.dp(7);
		colorPanelRect.width = width;
		colorPanelRect.height = height;
		colorPanelRect.x = ScreenSize.x + (ScreenSize.width - width) / 2;
		colorPanelRect.y = ScreenSize.y + viewRect.y - colorPanelRect.height;

		int left = horizontalSpacing + colorPanelRect.x;
		int top = verticalSpacing + colorPanelRect.y;

		for (int i = 0; i < colorItems.size(); i++) {
			ColorItem ci = (ColorItem) colorItems.get(i);
			ci.bounds.x = left;
			ci.bounds.y = top;
			ci.bounds.width = colorSize.width;
			ci.bounds.height = colorSize.height;

			left += colorSize.width + horizontalSpacing;

			// Starts a new row once the next swatch would reach the panel's right edge. With 26 dp
			// spacing, the fifth swatch's right edge would be at 290 dp, which fits. The sixth
			// would reach 348 dp, at or past 316, so it wraps to the next row.
			if (left + colorSize.width >= colorPanelRect.x
					+ colorPanelRect.width) {
				left = horizontalSpacing + colorPanelRect.x;
				top += colorSize.height + verticalSpacing;
			}
		}
	}

	/**
	 * State 6 clears the pressed mark, so after a tap a button responds again only once a new
	 * touch down marks it with state 4.
	 */
	private void resetToolStates() {
		for (int i = 0; i < toolButtons.size(); i++) {
			ControlItem item = (ControlItem) toolButtons.get(i);
			item.state = 6;
		}
	}

	private void saveSignature() {
		signatureSaving = true;
		signaturePath = StringUtil.resolvePath("sys:data/tmp/"
				+ "signature.png");
		if (signatureBitmap != null) {
			try {
				// A failed save is printed and nothing is uploaded; the upload is still dispatched
				// when there is no bitmap.
				BitmapUtil.saveBitmap(signatureBitmap, signaturePath, imageSize.width, imageSize.height, 100);				
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

		UploadRequest req = new UploadRequest();
		req.pageId = getPage().pageId;
		// The page index is sent as the decimal text of currentPage.
		req.pageIndex = "" + this.currentPage;
		req.appId = getApp();
		req.sessionKey = "";
		req.filename = "signature.png";
		req.multipart = true;

		FormRequest form = new FormRequest();

		File usr_icon = new File(signaturePath);

		StringBuffer buff = new StringBuffer();
		buff.append("@signature").append(".filename");
		form.params.put(buff.toString(), "signature.png");

		buff.delete(0, buff.length());
		buff.append("@signature").append(".data="
				+ usr_icon.length());

		form.params.put(buff.toString(), signaturePath);

		req.form = form;
		EventDispatcher.getInstance().dispatch(1,
				req, GaeaManager.getAppContext());

	}

	private void hideColorPanel() {
		colorPanelShown = false;
	}

	private void hidePenSizePanel() {
		penSizePanelShown = false;
	}

	/**
	 * Filled after the signature in the SIGNING draw, so the tool bar strip covers any strokes
	 * under it.
	 */
	protected void drawBackground(Canvas2 graphics, Rect2 rect) {
		graphics.fillRoundRect(viewRect, ColorConst.BACKGROUND, 0, 0,
				Paint.Style.FILL);
	}

	/**
	 * Draws a translucent dark panel with alpha 178, then each swatch. The selected swatch gets
	 * the pen-colour icon in a 16 dp square at its bottom-right corner.
	 */
	private void drawColorPanel(Canvas2 graphics, Rect2 rect) {
		if (colorPanelShown) {
			int penSizeBackcolor = Color.argb(178, 64, 64, 64);

			graphics.fillRoundRect(colorPanelRect, penSizeBackcolor, 4, 0,
					Paint.Style.FILL);

			for (int i = 0; i < colorItems.size(); i++) {
				ColorItem ci = (ColorItem) colorItems.get(i);
				graphics.fillRoundRect(ci.bounds, ci.color, 4, 0,
						Paint.Style.FILL);

				if (selectedColorIndex == i) {
					// mark the selected color in its bottom-right corner
					Rect2 bounds = new Rect2();
					bounds.width = StringUtil.dp(16);
					bounds.height = bounds.width;
					bounds.x = ci.bounds.x + ci.bounds.width - bounds.width;
					bounds.y = ci.bounds.y + ci.bounds.height - bounds.height;
					graphics.drawDrawable(penColorIcon, graphics.getCanvas(),
							bounds, this);
				}
			}
		}
	}

	/**
	 * Draws the panel, the bar, the slider, a dot sized by the pen and the triangle pointing down
	 * to the pen-size button.
	 */
	private void drawPenSizePanel(Canvas2 graphics, Rect2 rect) {
		if (penSizePanelShown) {
			int penSizeBackcolor = Color.argb(178, 64, 64, 64);

			graphics.fillRoundRect(colorPanelRect, penSizeBackcolor, 4, 0,
					Paint.Style.FILL);
			graphics.fillRoundRect(penSizeBarRect, ColorConst.BACKGROUND, 4, 0,
					Paint.Style.FILL);
			graphics.fillRect(-1, penSizeSliderRect.x, penSizeSliderRect.y,
					penSizeSliderRect.width(), penSizeSliderRect.height());

			// preview dot showing the current pen size
			penSizeHandleRect.width = penSize;
			penSizeHandleRect.height = penSizeHandleRect.width;
			// The dot is centred horizontally in the strip from 222 dp to the panel's right edge,
			// and vertically on the slider. With penSize 2, x = panel.x + 222 dp + (76 dp - 2) /
			// 2.
			penSizeHandleRect.x = colorPanelRect.x + penSizeBarRect.width()
					+ (colorPanelRect.width() - penSizeBarRect.width() - penSize)
					/ 2;
			penSizeHandleRect.y = penSizeSliderRect.y
					- (penSizeHandleRect.height - penSizeSliderRect.height) / 2;
			graphics.fillCircle(penSizeHandleRect, Color.WHITE, 0, Color.WHITE);

			graphics.fillTriangle(penHandleStart, penHandleEnd, penHandleMid,
					penSizeBackcolor, Paint.Style.FILL);
		}
	}

	/**
	 * Uses the selected icon for selectedButton and the plain icon for the others.
	 */
	private void drawToolButtons(Canvas2 graphics, Rect2 rect) {
		for (int i = 0; i < toolButtons.size(); i++) {
			ControlItem item = (ControlItem) toolButtons.get(i);
			if (i == selectedButton) {
				drawImage(graphics, item.selectedIcon, item.bounds);
			} else {
				drawImage(graphics, item.icon, item.bounds);
			}
		}
	}

	/**
	 * Runs the action for the tool button at the given index, keeping selectedButton and the panel
	 * flags in step.
	 */
	private void removeLoadingPage(int loadingId) {

		switch (loadingId) {
		case 0: // edit
			// Toggles drawing. Closing while edit is selected deselects it, and every other case
			// selects edit. readParams then creates the bitmap if there is none yet.
			buttonsOpen = buttonsOpen ? false : true;
			if (buttonsOpen == false && selectedButton == 0) {
				selectedButton = -1;
			} else {
				selectedButton = loadingId;
			}

			colorPanelShown = false;
			penSizePanelShown = false;
			readParams();
			break;
		case 1: // pen size
			if (this.penSizePanelShown) {
				selectedButton = -1;
				hidePenSizePanel();
			} else {
				layoutPenSizePanel();
				selectedButton = loadingId;
			}
			break;
		case 2: // pen color
			if (colorPanelShown) {
				hideColorPanel();
				selectedButton = -1;
			} else {
				selectedButton = loadingId;
				layoutColorPanel();
			}
			break;
		case 3: // delete
			// The clear is skipped right after a submit, until the next stroke clears
			// signatureSaving.
			if (signatureCanvas != null) {
				if(!this.signatureSaving){
					signatureCanvas.drawColor(Color.TRANSPARENT,
							PorterDuff.Mode.CLEAR);
				}
			}
			imageLoaded = false;
			selectedButton = loadingId;
			buttonsOpen = false;
			break;
		case 4: // submit
			colorPanelShown = false;
			penSizePanelShown = false;

			// Selected only while saving. The view then returns to NORMAL mode with nothing
			// selected and the panels closed.
			selectedButton = loadingId;
			saveSignature();
			buttonsOpen = false;

			this.selectedButton = -1;
			displayMode = ViewState.NORMAL;
			colorPanelShown = false;
			penSizePanelShown = false;
			buttonsOpen = false;
			break;
		case 5: // cancel
			// Ignored in sign-preview mode. Otherwise it erases the strokes and returns to NORMAL
			// mode.
			if(!showPageButtons){
				if (signatureCanvas != null) {
					signatureCanvas.drawColor(Color.TRANSPARENT,
							PorterDuff.Mode.CLEAR);
				}
				buttonsOpen = false;
				imageLoaded = false;
				selectedButton = -1;
				displayMode = ViewState.NORMAL;
				colorPanelShown = false;
				penSizePanelShown = false;
			}

			break;
		default:
			break;
		}
	}

	private void handleTap(int x, int y) {

		// A swatch tap returns early, so buttons under the panel get no tap. The panel rects
		// include the ScreenSize offset, as in onTouchDown; the tap is in the view's space.
		if (colorPanelShown) {
			for (int i = 0; i < colorItems.size(); i++) {
				ColorItem ci = (ColorItem) colorItems.get(i);

				// Swatch bounds include the ScreenSize offset, so the tap point is shifted to
				// match.
				if (ci.bounds.contains(ScreenSize.x + x, ScreenSize.y + y)) {
					selectedColorIndex = i;
					penColor = ci.color;
					repaint();
					return;
				}
			}
		}

		boolean hasResponse = false;

		// Only a button marked with state 4 by onTouchDown responds. A tap that lands on a button
		// pressed elsewhere does nothing.
		for (int i = 0; i < toolButtons.size(); i++) {
			ControlItem item = (ControlItem) toolButtons.get(i);
			if (item.bounds.contains(x, y)) {
				if (item.state == 4) {
					removeLoadingPage(i);
					hasResponse = true;
				}
			}
		}

		// A tap that hits no pressed button closes the colour panel. The pen-size panel closes
		// only if the tap lands outside colorPanelRect. Either way, edit is selected again and
		// drawing is turned back on.
		if (!hasResponse) {
			if (colorPanelShown || penSizePanelShown) {
				colorPanelShown = false;
				if (!colorPanelRect.contains(ScreenSize.x + x, ScreenSize.y + y)) {
					if (penSizePanelShown) {
						penSizePanelShown = false;
					}
				}
				selectedButton = 0;
				buttonsOpen = true;// reopen buttons
			}
		}

		// Each tap clears every button's pressed state and repaints.
		resetToolStates();
		if(buttonsOpen==true){		
			repaint();
		}else{
			repaint();
		}
	}

	private void handleDrag(int x, int y) {
		if (penSizePanelShown) {
			if (draggingPenSize) {
				// Moves the slider by the change in x since the previous move, then clamps its
				// centre to the bar's ends.
				int dx = x - dragStartPoint.x;
				dragStartPoint.x = x;

				penSizeSliderRect.x += dx;

				if (penSizeSliderRect.x < penSizeBarRect.x
						- penSizeSliderRect.width / 2) {
					penSizeSliderRect.x = penSizeBarRect.x
							- penSizeSliderRect.width / 2;
				}

				if (penSizeSliderRect.x > penSizeBarRect.x
						+ penSizeBarRect.width - penSizeSliderRect.width / 2) {
					penSizeSliderRect.x = penSizeBarRect.x
							+ penSizeBarRect.width - penSizeSliderRect.width
							/ 2;
				}
				penSizeSliderX = penSizeSliderRect.x;

				// Pen size is the slider centre x on the bar divided by the bar width, scaled to
				// maxPenSize, plus one. A centre of 111 on a 222-wide bar gives (int)7.5 + 1 = 8.
				int pageX = penSizeSliderRect.x + penSizeSliderRect.width / 2 - penSizeBarRect.x;
				double pageFactor = (double) pageX / (double) penSizeBarRect.width;
				penSize = ((int) (pageFactor * maxPenSize) + 1);

				repaint();
			}
		} else if (colorPanelShown) {

		} else {
			// Strokes are drawn only while drawing is on and a touch down is active. A move over a
			// pressed button draws nothing.
			if (buttonsOpen && this.pressed) {
				boolean buttonPressed = false;
				for (int i = 0; i < toolButtons.size(); i++) {
					ControlItem item = (ControlItem) toolButtons.get(i);
					if (item.bounds.contains(x, y)) {
						if (item.state == 4) {
							buttonPressed = true;
						}
					}
				}
				if (buttonPressed == true) {

				} else {
					if (signatureCanvas != null) {
						// Converts the point into the bitmap's space by subtracting the image
						// origin.
						drawStrokeTo(x - imageRect.x, y - imageRect.y, signatureCanvas);
					}
					repaint();
				}

			} else {
				MoveEvent mevt = new MoveEvent();
				mevt.x = x;
				mevt.y = y;
				// With drawing off in SIGNING mode, moves go to the inherited move handling.
				super.onTouchMove(mevt);
			}
		}
	}

	// stamps pen-sized circles along the segment from the previous point to (x, y)
	public void drawStrokeTo(float x, float y, Canvas canvas) {
		// Any stroke clears signatureSaving, so delete can erase again, and sets imageLoaded.
		this.signatureSaving = false;
		this.imageLoaded = true;

		penPaint.setColor(this.penColor);
		float dx = x - lastX;
		float dy = y - lastY;

		// A zero-length move, such as the first stamp of a touch, leaves a single dot.
		if (dx == 0 && dy == 0) {
			canvas.drawCircle(x, y, this.penSize, penPaint);
		} else {
			// When |dy| ≤ |dx| it steps one unit along x and scales y by the slope. For dx = 10
			// and dy = 3, circles go at x offsets 0 to 9 with y offsets of 0.3 per step. A
			// negative dx counts up to 0, so dx = -4 stamps at offsets -4 to -1. The new point
			// itself is stamped by the next call, which starts there.
			if (dx != 0 && dy / dx >= -1 && dy / dx <= 1) {
				float slope = dy / dx;
				for (float i = 0; i < dx; i++) {
					canvas.drawCircle(lastX + i, lastY + (i * slope),
							this.penSize, penPaint);
				}
				for (; dx < 0; dx++) {
					canvas.drawCircle(lastX + dx, lastY + (dx * slope),
							this.penSize, penPaint);
				}
			} else if (dy != 0 && dx / dy >= -1 && dx / dy <= 1) {
				float slope = dx / dy;
				for (float i = 0; i < dy; i++) {
					canvas.drawCircle(lastX + i * slope, lastY + i,
							this.penSize, penPaint);
				}
				for (; dy < 0; dy++) {
					canvas.drawCircle(lastX + (dy * slope), lastY + dy,
							this.penSize, penPaint);
				}
			}
		}
		
		lastX = x;
		lastY = y;
	}

	@Override
	public void loadPage(int page,String text) {
		// Sends a synchronous page request only when the page has a non-empty id, then registers
		// this view as the active preview.
		if ((getPage().pageId != null) && (getPage().pageId.length() > 0)) {
			HtmlPage pg = getPage();

			PageRequest req = new PageRequest();
			req.pageId = pg.pageId;
			req.viewId = viewId;
			req.appId = pg.appId;
			req.sessionKey = pg.sessionKey;
			req.content = pageToString(page);
			req.value = text;
			req.async = false;

			if ((pg.charset != null) && (pg.charset.length() > 0)) {
				req.charset = pg.charset;
			}

			EventDispatcher.getInstance().dispatch(
					1, req,
					GaeaManager.getAppContext());

			PreviewManager.getInstance().activeView = this;
		}
	}

	@Override
	public void draw(Canvas2 graphics, Rect2 rect, Context context,DrawContext drawContext) {
		// ScreenSize takes the rect of each frame, so the panel layouts and hit tests use the last
		// drawn position.
		ScreenSize.set(rect);

		if (this.displayMode == ViewState.NORMAL) {
			prepareDraw();

			// On the first draw, sets up the offscreen surfaces, builds the tool buttons and fits
			// the image.
			if (!initialized) {
				init(graphics, rect, context);
				lastImageRect.set(rect);
				sendClosePageRequest();
				fitImage();
				initialized = true;
			}

			if ((pageStarted == false)
					&& (imageUrl != null) && (imageUrl.length() > 0)) {
				pageStarted = true;
				loadImage(rect, context);
			}
	
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			if ((imageUrl != null) && (this.imageUrl.length() > 0)) {
				// After a stroke or a load, the image is drawn at imageSize from imageRect's
				// origin. Otherwise it is drawn into imageRect.
				if (this.imageLoaded) {
					Rect2 r = new Rect2(imageRect.x, imageRect.y,
							imageSize.width, imageSize.height);
					drawContent(drawer, r);
				} else {
					drawContent(drawer, imageRect);
				}
				drawLoadingText();
				drawCloseButton();
			} else {

				// With no image URL, a resource message is drawn centred in the image rect.
				CellMetrics metrics = ResUtil.metricsFactory.createMetrics(
						8, StringUtil
								.scale(1.0d, getZoom()));

				String text = ResUtil
						.getString(
								"exmobi_res_msg_nowdoalp",
								GaeaManager
										.getAppContext());

				drawer.drawText(text, textColor, imageRect, 50, 50,
						metrics, -1);
			}

			drawControls();	
			// The screen rect is filled with the background and the offscreen bitmap is drawn over
			// it before the signature.
			graphics.fillRect(rect, ColorConst.BACKGROUND, 0, 0, Paint.Style.FILL);
			graphics.drawRegion(bitmap, rect);

			// the signature and the tool bar lie from the view's corner, as the image in bitmap
			graphics.getCanvas().save();
			graphics.getCanvas().translate(rect.x, rect.y);
			if (signatureBitmap != null) {
				graphics.drawBitmap(signatureBitmap, imageRect);
			}
			graphics.getCanvas().restore();
		} else {
			// The first SIGNING draw drops the old signature bitmap so readParams makes a new one
			// at the current image size. It also resets the scale to 1.
			if (!initialized) {
				this.signatureBitmap = null;//reset signature bitmap
				init(graphics, rect, context);
				lastImageRect.set(rect);
				sendClosePageRequest();
				fitImage();
				readParams();
				this.scale=1.0f;
				initialized = true;
			}

			if ((pageStarted == false)
					&& (imageUrl != null) && (imageUrl.length() > 0)) {
				pageStarted = true;
				loadImage(rect, context);
			}

			// The offscreen image is redrawn only when drawContext.fullRedraw is false.
			if(drawContext.fullRedraw==false){
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				Rect2 r = new Rect2(imageRect.x, imageRect.y,
						imageSize.width, imageSize.height);
				drawContent(drawer, r);
			}
			graphics.drawRegion(bitmap, rect);

			graphics.getCanvas().save();
			graphics.getCanvas().translate(rect.x, rect.y);
			if (signatureBitmap != null) {
				graphics.drawBitmap(signatureBitmap, imageRect);
			}

			// Tool bar and buttons are drawn over the signature in the view's space. The panels
			// are drawn after restore because their rects already include the ScreenSize offset.
			drawBackground(graphics, rect);
			drawToolButtons(graphics, rect);
			graphics.getCanvas().restore();
			drawPenSizePanel(graphics, rect);
			drawColorPanel(graphics, rect);
		}

	}

	@Override
	public boolean onPointerEvent(PointerEvent event) {
		boolean handled = true;
		// the tool bar and the buttons lie in the view's own space, its bitmap drawn at bounds
		int x = event.x - bounds.x, y = event.y - bounds.y;
		// handleToolbarClick gets the first chance at the event. In SIGNING mode the event is
		// always reported as handled.
		if (handleToolbarClick(x, y) == false) {
			if (this.displayMode == ViewState.NORMAL) {
				handled = super.onPointerEvent(event);
			} else {
				handleTap(x, y);

				// Clears the press so later moves draw nothing until the next touch down.
				pressed = false;
				moved = false;
				swipeDirection = -1;
			}
		}
		return handled;
	}

	@Override
	public boolean onTouchMove(MoveEvent event) {
		if (displayMode == ViewState.NORMAL) {
			return super.onTouchMove(event);
		} else {
			// In SIGNING mode every move is consumed after being shifted into the view's space.
			handleDrag(event.x - bounds.x, event.y - bounds.y);
		}
		return true;
	}

	@Override
	public boolean onTouchDown(TouchDownEvent event) {
		if (displayMode == ViewState.NORMAL) {
			return super.onTouchDown(event);
		} else {
			// the touch in the view's own space, as the tool buttons and the signature lie
			event.x -= bounds.x;
			event.y -= bounds.y;
			pressed = true;
			moved = false;
			draggingPenSize = false;

			downPoint.x = event.x;
			downPoint.y = event.y;
			lastPoint.x = event.x;
			lastPoint.y = event.y;

			if ((displayRect.x <= 0) && (scale > minScale)) {
				swipeDirection = 2;
				pinchStartPoint.x = event.x;
				pinchStartPoint.y = event.y;
			} else {
				if ((displayRect.x + displayRect.width) <= imageSize.width) {
					swipeDirection = 1;
					pinchStartPoint.x = event.x;
					pinchStartPoint.y = event.y;
				}
			}

			// Marks every button under the touch as pressed with state 4. handleTap later acts
			// only on those, and resetToolStates clears the marks.
			for (int i = 0; i < toolButtons.size(); i++) {
				ControlItem item = (ControlItem) toolButtons.get(i);
				if (item.bounds.contains(event.x, event.y)) {

					item.state = 4;
				}
			}

			// A slider drag starts only when the touch lands on the slider, compared in canvas
			// space.
			if (penSizePanelShown) {
				if (penSizeSliderRect.contains(ScreenSize.x + event.x,
						ScreenSize.y + event.y)) {
					draggingPenSize = true;
					dragStartPoint.x = event.x;
					dragStartPoint.y = event.y;
				}
			} else if (colorPanelShown) {
				if (colorPanelRect.contains(event.x + ScreenSize.x,
						event.y + ScreenSize.y)) {
				}
			} else if (buttonsOpen) {
				boolean isPointerDown = false;
				for (int i = 0; i < toolButtons.size(); i++) {
					ControlItem item = (ControlItem) toolButtons.get(i);
					if (item.bounds.contains(event.x, event.y)) {
						if (item.state == 4) {
							isPointerDown = true;
						}
					}
				}
				// A touch on a pressed button does not start a stroke.
				if (isPointerDown == true) {
					return true;
				}

				// Setting the last point to the touch point makes drawStrokeTo see no movement, so
				// a tap leaves one dot.
				lastX = event.x - imageRect.x;
				lastY = event.y - imageRect.y;

				if (signatureCanvas != null) {
					drawStrokeTo(lastX, lastY, signatureCanvas);
				}

				repaint();
			}
		}

		return true;
	}

	@Override
	public void drawControls() {
		// The background and control items are drawn only while the inherited dragging flag is
		// set. A "current/count" page label is added when both values are known.
		if (dragging) {
			drawImage(drawer, backgroundImage, viewRect);

			for (int i = 0; i < controlItems.size(); i++) {
				ControlItem item = (ControlItem) controlItems.get(i);
				if (item.icon != null) {
					drawImage(drawer, item.icon, item.bounds);
				}

				if ((item.showCount == true) && (currentPage != -1)
						&& (pageCount != -1)) {
					StringBuffer buff = new StringBuffer();
					buff.append(currentPage).append('/').append(pageCount);

					CellMetrics metrics = ResUtil.metricsFactory
							.createMetrics(8,
									StringUtil.scale(1.0d, getZoom()));

					drawer.drawText(buff.toString(), ColorConst.TEXT,
							item.bounds, 50, 50,
									metrics, -1);
				}
			}
		}
	}

	@Override
	public void updateImageRect() {
		// In SIGNING mode the image rect keeps its place. imageLoaded is cleared in both modes.
		if (displayMode == ViewState.NORMAL) {
			super.updateImageRect();
		}

		imageLoaded = false;
	}

	@Override
	public void reloadPage() {
		// Starts signing only from NORMAL mode and never in sign-preview mode.
		if (showPageButtons == false) {
			if (displayMode == ViewState.NORMAL) {
				startSigning();
			}
		}
	}

	/**
	 * Creates the signature bitmap, its Canvas and a Canvas2 wrapper once, at imageSize. After an
	 * OutOfMemoryError it calls System.gc and tries once more. A second failure is printed, and
	 * the fields keep their earlier values.
	 */
	public void readParams() {
		try {
			if (showPageButtons == false) {
				if (this.signatureBitmap == null) {
					signatureBitmap = Bitmap.createBitmap(imageSize.width,
							imageSize.height, Bitmap.Config.ARGB_8888);
					signatureCanvas = new Canvas(signatureBitmap);
					graphics = new Canvas2(GaeaManager.getAppContext(),
							imageSize.width, imageSize.height, signatureCanvas);
				}
			}
		} catch (OutOfMemoryError oom) {
			System.gc();
			try {
				signatureBitmap = Bitmap.createBitmap(imageSize.width,
						imageSize.height, Bitmap.Config.ARGB_8888);
				signatureCanvas = new Canvas(signatureBitmap);
				graphics = new Canvas2(GaeaManager.getAppContext(),
						imageSize.width, imageSize.height, signatureCanvas);
			} catch (OutOfMemoryError ome) {
				ome.printStackTrace();
			}
		}
	}
	
	@Override
	public void onLoadStart(){
		// Erases any strokes when a load starts.
		if (signatureCanvas != null) {
			signatureCanvas.drawColor(Color.TRANSPARENT,
					PorterDuff.Mode.CLEAR);
		}
	}
	
	@Override
	public void release(){
		super.release();
		if(this.signatureBitmap!=null&&this.signatureBitmap.isRecycled() == false){
			signatureBitmap.recycle();
			signatureBitmap=null;
		}
		signatureCanvas = null;
		graphics = null;
		colorPanelRect = null;
		penSizeBarRect = null;
		penSizeTrackRect = null;
		dragStartPoint = null;
		penSizeHandleRect = null;
		penColorIcon = null;
		penSizeSliderRect = null;
		if(toolButtons!=null&&toolButtons.size()>0){
			Iterator iter = toolButtons.iterator();
			while(iter.hasNext()){
				ControlItem temp = (ControlItem)iter.next();
				if(temp!=null){
					temp.release();
				}
			}
			toolButtons.clear();
			toolButtons = null;
		}
		if(colorItems!=null&&colorItems.size()>0){
			colorItems.clear();
		}
		colorItems = null;
	}
}
