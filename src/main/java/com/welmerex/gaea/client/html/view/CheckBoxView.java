/*
 * Draws an HTML checkbox or radio input as a square box holding one of four state images, with its
 * value text to the right. The constructor reads the app style and the node's attributes. layoutAt
 * sizes the box and the text, and draw positions them through layoutText and loads the images on
 * its first call. A touch goes first through onTouchDown, which sets pressed, then through
 * onPointerEvent, which flips checked and follows the link. The setters and the touch path call
 * syncChecked after changing checked, because collectForm reads attribute 221 rather than the
 * field, and for a radio the sync also unchecks the others of its name.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.ui.TextStyle;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.PageLink;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.html.view.state.StateItem;
import com.welmerex.gaea.client.html.view.state.StateStore;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.StyleConfig;
import com.welmerex.gaea.client.view.ViewFactory;

import java.util.ArrayList;

public class CheckBoxView extends PageView{

	/**
	 * Per-item checked flags used when useStates is on: draw looks them up by stateKey and
	 * onPointerEvent toggles them by clickKey, and an entry found there overrides the checked
	 * field.
	 */
	public StateStore states;
	
	/**
	 * Read from attribute 204; "radio" makes refreshImages pick the radio built-in images and
	 * makes syncChecked uncheck the other radios.
	 */
	private String inputType;
	/**
	 * The text that is drawn beside the box and measured in layoutAt (attribute 233), not the text
	 * field, which holds attribute 201.
	 */
	private String value;
	
	
	private int gap;
	/**
	 * Rectangle of the value text: layoutAt fills its width and height, and layoutText fills its x
	 * and y.
	 */
	private Rect2 textLayout;

	/**
	 * Rectangle of the square box that holds the state image: layoutAt sets its side, and
	 * layoutText sets its position.
	 */
	private Rect2 textBounds;
	private int padding;


	/**
	 * Checked state as read from the attributes at construction; reset returns to it.
	 */
	private boolean defaultChecked;

	/**
	 * Set it through setChecked or setProperty so that attribute 221 and the sibling radios
	 * follow; draw reads the field directly.
	 */
	public boolean checked;
	
	private ImageInfo normalImage;	//正常图片
	private ImageInfo disabledImage;//不可用图片
	private ImageInfo selectedImage;//选中图片
	private ImageInfo selectedDisabledImage;//选中不可用图片
	
	private String normalImageName;
	private String disabledImageName;
	private String selectedImageName;
	private String selectedDisabledImageName;
	

	/**
	 * Link opened by toggleChecked after a toggle; the empty string means none.
	 */
	public String href;

	public String target;
	
	/**
	 * Font metrics chosen in layoutAt, used there to measure the value and in draw to paint it;
	 * null until the first layout.
	 */
	private CellMetrics metrics;
	
	private int textSize;
	private int textColor;
	private int backgroundColor;
	private int borderColor;
	private int disabledColor;
	private String tipText;
 	
 	
 	/**
	 * 文本风格
	 */
	private TextStyle textStyle;

	public CheckBoxView(DomNode node) {
		super(node);
		this.flags |= 1;
		rect = new Rect2();
		textLayout = new Rect2();
		textBounds = new Rect2();

		checked = false;

		href = "";
		target = "_blank";
		size = new Size(-1, -1);
		textStyle = new TextStyle();

		//文本与图片的间隔
		this.gap = StringUtil.dipToPx(8);
		// The built-in images chosen in initImages are always the checkbox ones; refreshImages,
		// which runs on the first draw after loadAttributes has set inputType, picks the radio
		// ones for a radio.
		initImages();
		
		loadAttributes();

	}
	
	/**
	 * The style config (empty when the app's sheet has no rule) gives the defaults: border, text
	 * size and the four images, which refreshImages loads on the first draw.
	 */
	private void initImages(){
		// Global defaults, kept when no style config is found.
		backgroundColor=ResUtil.inputBackground;
		borderColor=ResUtil.borderColor;
		textColor=ResUtil.textColor;
		disabledColor=ResUtil.disabledColor;
		HtmlPage page = this.getPage();
		// The view's style id together with the element's attribute 203 selects the app style
		// entry; a null result keeps the defaults above and leaves the four images null until
		// refreshImages creates them.
		int style_id = ViewFactory.getInstance().getStyleId(this);
		String style = this.getAttributes().getString(203, "");
		StyleConfig sc = ViewFactory.getInstance().createView(style_id, page.appId,
				style);
		if (sc != null) {
			borderWidth=sc.style.getBorderWidth(StringUtil.dipToPx(4));
			backgroundColor=sc.style.getBackgroundColor(backgroundColor, true);
			borderColor=sc.style.getBorderColor(borderColor, false);
			textSize = sc.style.getFontSize(StringUtil.scaledSize(1.0, getScale()), getScale());
			textColor = sc.style.getColor(textColor, false);
			padding=sc.style.getPadding(padding);
			//图片名称
			parseImageNames(sc.style.getBackgroundImage());
			normalImage=new ImageInfo();
			// refreshImages later reads this ImageInfo's useDefault and loaded flags to decide
			// which path, if any, to load a drawable from.
			StringUtil.loadImage(normalImageName, normalImage,
					this, SystemImage.SYSTEM_IMAGE_CHECKBOX_NORMAL);
			disabledImage=new ImageInfo();
			StringUtil.loadImage(disabledImageName, disabledImage,
					this, SystemImage.SYSTEM_IMAGE_CHECKBOX_NORMAL_DIS);
			selectedImage=new ImageInfo();
			StringUtil.loadImage(selectedImageName, selectedImage,
					this, SystemImage.SYSTEM_IMAGE_CHECKBOX_SELECTED);
			selectedDisabledImage=new ImageInfo();
			StringUtil.loadImage(selectedDisabledImageName, selectedDisabledImage,
					this, SystemImage.SYSTEM_IMAGE_CHECKBOX_SELECTED_DIS);
		}
	}


	/**
	 * 
	 * @Title: refreshImages
	 * @Description:重新获取图片的逻辑
	 */
	private void refreshImages(){
		//背景颜色，边框颜色和宽度
		borderWidth=styleAttrs.getBorderWidth(borderWidth);
		// Like the border width above, each value falls back to what initImages set, so the
		// element's own style takes priority over the app style.
		backgroundColor=styleAttrs.getBackgroundColor(backgroundColor, true);
		borderColor=styleAttrs.getBorderColor(borderColor, false);
		textColor = styleAttrs.getColor(textColor, false);
		padding=styleAttrs.getPadding(padding);
		//图片名称
		DrawableLoader dService = GaeaManager.viewManager;
		// Names given by the element's background image overwrite those from the app style; a name
		// it does not give keeps its earlier value.
		parseImageNames(styleAttrs.getBackgroundImage());
		// Created here when initImages found no style config.
		if(normalImage==null){
			normalImage=new ImageInfo();
		}
		// stateImage swaps in the radio built-in image when the input is a radio.
		StringUtil.loadImage(normalImageName, normalImage,
				this, stateImage(SystemImage.SYSTEM_IMAGE_CHECKBOX_NORMAL));
		// A built-in image loads from defaultPath; a named image loads from path only when it is
		// not already marked loaded, so a loaded image is not fetched again.
		if (normalImage.useDefault) {
			normalImage.drawable = dService.loadDrawable(
					normalImage.defaultPath,
					HtmlPage.getCounter());
		} else if (!normalImage.loaded) {
			normalImage.drawable = dService.loadDrawable(
					normalImage.path,
					HtmlPage.getCounter());
		}
		if(disabledImage==null){
			disabledImage=new ImageInfo();
		}
		// The remaining three images go through the same steps.
		StringUtil.loadImage(disabledImageName, disabledImage,
				this, stateImage(SystemImage.SYSTEM_IMAGE_CHECKBOX_NORMAL_DIS));
		if (disabledImage.useDefault) {
			disabledImage.drawable = dService.loadDrawable(
					disabledImage.defaultPath,
					HtmlPage.getCounter());
		} else if (!disabledImage.loaded) {
			disabledImage.drawable = dService.loadDrawable(
					disabledImage.path,
					HtmlPage.getCounter());
		}
		if(selectedImage==null){
			selectedImage=new ImageInfo();
		}
		StringUtil.loadImage(selectedImageName, selectedImage,
				this, stateImage(SystemImage.SYSTEM_IMAGE_CHECKBOX_SELECTED));
		if (selectedImage.useDefault) {
			selectedImage.drawable = dService.loadDrawable(
					selectedImage.defaultPath,
					HtmlPage.getCounter());
		} else if (!selectedImage.loaded) {
			selectedImage.drawable = dService.loadDrawable(
					selectedImage.path,
					HtmlPage.getCounter());
		}
		if(selectedDisabledImage==null){
			selectedDisabledImage=new ImageInfo();
		}
		StringUtil.loadImage(selectedDisabledImageName, selectedDisabledImage,
				this, stateImage(SystemImage.SYSTEM_IMAGE_CHECKBOX_SELECTED_DIS));
		if (selectedDisabledImage.useDefault) {
			selectedDisabledImage.drawable = dService.loadDrawable(
					selectedDisabledImage.defaultPath,
					HtmlPage.getCounter());
		} else if (!selectedDisabledImage.loaded) {
			selectedDisabledImage.drawable = dService.loadDrawable(
					selectedDisabledImage.path,
					HtmlPage.getCounter());
		}
		
	}


	/** The built-in image of a state: a radio input's is the radio's, round where the box's is square. */
	private SystemImage stateImage(SystemImage boxImage) {
		if ("radio".equalsIgnoreCase(inputType)) {
			// Builds the constant name, e.g. SYSTEM_IMAGE_CHECKBOX_SELECTED becomes
			// SYSTEM_IMAGE_RADIO_SELECTED; Enum.valueOf throws IllegalArgumentException if no such
			// constant exists.
			return SystemImage.valueOf(boxImage.name().replace("CHECKBOX", "RADIO"));
		}
		return boxImage;
	}

	/**
	 * 计算图片与文本占据区域
	 * @param bounds
	 *            绘制区域
	 */
	private void layoutText(Rect2 bounds,Canvas2 g) {
		// The box goes to the top-left of bounds; its size comes from layoutAt, so layoutAt must
		// run first.
		textBounds.x = bounds.x;
		textBounds.y = bounds.y;

		// The text starts gap pixels to the right of the box.
		textLayout.x = textBounds.x + textBounds.width + gap;
		
		int val = textLayout.height;
		// The shorter of the box and the text is centred on the other: with a 64 px box and 40 px
		// of text, the text moves 12 px down; with 80 px of text, the text stays at the top and
		// the box moves 8 px down.
		if (textBounds.height >= val) {
			textLayout.y = textBounds.y
					+ Math
							.max((textBounds.height - val) / 2, 0);
		} else {

			textLayout.y = bounds.y;
			textBounds.y = textBounds.y
					+ (val - textBounds.height) / 2;

		}

	}
	
	
	/**
	 * 
	 * @Title: parseImageNames
	 * @Description:解析checkbox可用，不可用，以及选中中，不可用的图片
	 * @param backgroundImage
	 */
	private void parseImageNames(String backgroundImage) {
		// A null or empty string leaves all four names as they were.
		if (backgroundImage != null && backgroundImage.length() > 0) {
			String imageNames[] = null;
			// The order is normal, selected, disabled, selected-disabled; a comma at index 0 does
			// not count as a list, so the whole string becomes the normal name.
			if (backgroundImage.indexOf(",") > 0) {
				// split drops trailing empty strings, so "a.png," yields one name; five or more
				// names set none of the four.
				imageNames = backgroundImage.split(",");
				switch (imageNames.length) {
					case 1 :
						normalImageName = imageNames[0];
						break;
					case 2 :
						normalImageName = imageNames[0];
						selectedImageName = imageNames[1];
						break;
					case 3 :
						normalImageName = imageNames[0];
						selectedImageName = imageNames[1];
						disabledImageName = imageNames[2];
						break;
					case 4 :
						normalImageName = imageNames[0];
						selectedImageName = imageNames[1];
						disabledImageName = imageNames[2];
						selectedDisabledImageName = imageNames[3];
						break;
					default :
						break;
				}
			}
			else {
				normalImageName=backgroundImage;
			}
		}

	}

	private void loadAttributes() {
		StyleAttributes attrs = getAttributes();

		// The attribute ids are fixed numbers shared with collectForm, setDisabled, setValue,
		// setText and openLink, which read or write the same entries.
		if (attrs != null) {
			text = attrs.getString(201, "on");
			value = attrs.getString(233, "");
			tagName = attrs.getString(200, "checkbox");
			inputType = attrs.getString(204, "checkbox");
			tipText = attrs.getString(228, "");
			checked = getBoolAttr(attrs, 221, true, false);
			disabled = attrs.getBoolean(222, false);
			readOnly = attrs.getBoolean(215, false);

			// Captured after checked has been read, so that reset can return to it.
			this.defaultChecked = this.checked;
			// The tab index comes from the style, not the attributes, and defaults to 0.
			this.tabIndex = styleAttrs.getTabIndex(0);
			this.target = attrs.getString(234, "_blank");
			this.href = attrs.getString(219, "");
			this.ignoreDisabled = attrs.getBoolean(767, false);
		}
	}

	/**
	 * 切换当前选中状态
	 */
	private void toggleChecked() {
		// A disabled or read-only box ignores both the toggle and the link.
		if (!disabled && !readOnly) {
			checked = !checked;
			syncChecked();

			// After the toggle, a non-empty href is resolved and handed to the page, with pageLink
			// cleared first; the page's hostContext must be an Activity here, or the cast throws
			// ClassCastException.
			if (this.href != null && !"".equals(this.href)) {
				HtmlPage page = getPage();

				String url = resolveUrl(href, "");
				PageLink link = StringUtil.createLink(this.target,
						url, page.appId);
				if (link != null) {
					// 清空上次url
					page.pageLink = null;
					page.handleUrl(link, null, false, (Activity) (page.hostContext));
				}
			}
		}
	}

	@Override
	public int getSize(int axis, Context context) {
		int result = 0;
		// Axis 0 gives the width and axis 1 the height, both from the last layoutAt; any other
		// axis gives 0.
		switch (axis) {
			case 0 : {
				result = width;
				break;
			}
			case 1 : {
				result = height;
				break;
			}
		}
		return result;

	}

	@Override
	public void layoutAt(int maxWidth, int boxX, int boxY, int parentHeight, Context context) {
		// The element's font size, falling back to the current textSize.
		textSize = styleAttrs.getFontSize(textSize, getScale());
		// Combines the style and weight flags into the font key used with textSize to fetch cached
		// metrics.
		int fontHeight=styleAttrs.getFontStyle()|
			styleAttrs.getFontWeight(-1);
		metrics = ResUtil.fontCache.getFont(fontHeight, textSize);
		
		// The box is square, with a side equal to the parent's height, or 32 dp when that is 0 or
		// less; in that case the 32 dp side also stands in for parentHeight in the final height.
		if (parentHeight > 0) {
			textBounds.width = parentHeight;
		}
		// 启用默认高度
		else {
			textBounds.width = StringUtil.dipToPx(32);
			parentHeight = textBounds.width;
		}

		textBounds.height = textBounds.width;

		// 计算文本可用宽度
		int valueWidth = maxWidth - gap - textBounds.width;
		if ((valueWidth > 0) && (value != null && value.length() > 0)) {

			// The height is measured against valueWidth; the width is the text's full width,
			// clamped to valueWidth below.
			Canvas2 g = GaeaManager.getCanvasDrawer();

			// 计算文本高度
			textLayout.height = g.measureTextHeight(metrics,
					value, valueWidth, -1, textStyle);

			// 计算文本宽度
			textLayout.width = g.measureTextWidth(metrics, value);
		} else {
			textLayout.width = 0;
			textLayout.height = 0;
		}

		width=textBounds.width;
		// With 120 free, text measuring 150 is cut to 120; a negative valueWidth is copied here as
		// well, and draw then treats the text as absent.
		if (textLayout.width > valueWidth) {
			textLayout.width = valueWidth;
		}

		// Continuing the example, width = 64 + 16 + 120 = 200; with a value but a valueWidth of 0
		// or less, box + gap + valueWidth comes to exactly maxWidth.
		if (value != null && value.length() > 0) {
			this.width += gap + textLayout.width;
		}

		if (this.width > maxWidth) {
			this.width = maxWidth;
		}

		// When the box is at least one font line tall, half the difference is added to the text
		// height; for example, a 64 px box and a 24 px line add 20.
		if (textBounds.height >= StringUtil.getFontHeight(metrics)) {
			textLayout.height += Math.max(
					(textBounds.height - StringUtil.getFontHeight(metrics)) / 2, 0);
		}

		// The height is the taller of the box row and the text.
		height = Math.max(parentHeight, textLayout.height);
		
	}

	@Override
	public void draw(Canvas2 g, Rect2 drawRect, Context context,
			DrawContext dc) {
		// Images and element style load only on the first draw; styleApplied stops later draws
		// from reloading them.
		if(!this.styleApplied){
			refreshImages();
			this.styleApplied=true;
		}
		rect.set(drawRect);
		
		// Positions the box and the text inside drawRect; the image rectangle is copied from the
		// box only after this.
		layoutText(drawRect,g);
		
		Rect2 selectRect = new Rect2(textBounds);

		//画背景
		int bgClr=backgroundColor;
		int bdrClr=borderColor;
		// A disabled or read-only box uses the disabled fill and the global border color, unless
		// ignoreDisabled (attribute 767) is set.
		if(!ignoreDisabled && (disabled|| readOnly)){
			bgClr=disabledColor;
			bdrClr=ResUtil.borderColor;
		}
		
		g.drawBox(textBounds, bgClr, bdrClr, this.borderWidth,
				padding+1, false, -1.0);
		//将图片的区域按padding缩小
		selectRect.inset(-StringUtil.scalePadding(padding)-1);
		
		// In state mode, the item under stateKey decides checked and overwrites the field without
		// calling syncChecked.
		if(useStates && states!=null && states.get(stateKey+"")!=null){
			checked=states.get(stateKey+"").checked;
		}

		// 不可用状态
		if (!ignoreDisabled && (disabled|| readOnly)) {
			if (checked) {
				if(this.selectedDisabledImage.drawable!=null){
					g.drawImage(this.selectedDisabledImage.drawable, g.getPaint(), selectRect,
							this);
				}
			} else {
				if(disabledImage.drawable!=null){
					g.drawImage(disabledImage.drawable, g.getPaint(), selectRect, this);
				}
			}
		}

		else if (checked) {
			// Each image is drawn only if its drawable loaded; otherwise the box stays empty of an
			// image.
			if(selectedImage.drawable!=null){
				g.drawImage(selectedImage.drawable, g.getPaint(), selectRect, this);
			}
		} else {
			if(normalImage.drawable!=null){
				g.drawImage(normalImage.drawable, g.getPaint(), selectRect, this);
			}
		}

		// 绘制文本
		if ((this.textLayout.width > 0) && (value != null && value.length() > 0)) {
			int txtClr = this.textColor;
			
			if (!ignoreDisabled && (disabled|| readOnly)){
				txtClr = ResUtil.disabledTextColor;
			}

			g.drawText(value, txtClr, this.textLayout, 0,
					50, metrics, -1, textStyle);

		}
		

	}
	
	@Override
	public void onAddedTo(PageView pv, Context context) {
		super.onAddedTo(pv, context);
		initAttached();
	}

	/**
	 * 设置按钮显示文本
	 * 
	 * @param text
	 */
	public void setText(String text) {
		// In state mode only the drawn value changes, with no refresh; otherwise the text field
		// and attribute 201 change, while draw shows value, not text.
		if(useStates){
			this.value=text;
		}else{
			this.text=text;
			getAttributes().set(201, this.text);
			if(attached){
				refresh();
			}
		}
	}

	/**
	 * 设置当前选中状态
	 * 
	 * @param check
	 *            选中状态
	 */
	public void setChecked(boolean check) {
		// Ignored when the box is disabled or read-only, the same as a tap.
		if(!disabled && !readOnly){
			this.checked = check;
			syncChecked();
			if(attached){
				refresh();
			}
		}
	}

	/**
	 * 获取表单数据
	 * 
	 * @param context
	 *            表单数据容器
	 */
	@Override
	public boolean collectForm(FormData context) {
		StyleAttributes attrs = getAttributes();
		
		//如果是disabled 不发送
		if(!attrs.getBoolean(222, false)){
			String id = attrs.getString(200, "");
			//支持ispush
			if(id.equalsIgnoreCase("ispush")){
				String value = String.valueOf(getBoolAttr(attrs, 221,true, false));
				context.add(id, value);	
			}else  if(id.equalsIgnoreCase("push_channel")){//支持push_channel
				String value = attrs.getString(201, "");
				String value2 = String.valueOf(getBoolAttr(attrs, 221, true, false));
				if(value2.equals("true")){
					context.add(id, value);
				}else{
					context.add("unpush_channel", value);
				}
			}else{
				if (getBoolAttr(attrs, 221, true, false)) {
					id = attrs.getString(200, "");
					String value = attrs.getString(201, "");
					if (id.trim().length() > 0) {
						context.add(id, value);
					}
				}
			}
		}
		return true;
	
	}

	@Override
	public boolean onPointerEvent(PointerEvent event) {
		// the release ends the touch the box kept
		touchTracking=false;
		// Disabled or read-only: the event is consumed with no change.
		if((disabled|| readOnly)){
			return true;
		}
		//认为按钮抬起动作
		if(pressed && !isOutside(event.x, event.y)){
			endPress();	
			pressed=false;
			//如果已经处于忙状态，则不想后继事件进行处理
			if (isBusy()) {
				return false;
			}
			// State mode toggles the item under clickKey instead of checked and opens its mapped
			// action URL, if any; an empty URL counts as none, and a missing item returns false.
			if(useStates && states!=null){
				StateItem dh=states.get(clickKey+"");
				if(dh!=null){
					dh.checked=!dh.checked;
					refresh();
					if (stateActions != null) {
						String url = (String) stateActions.get(clickKey + "");// 获得该节点对应的action
						if (url != null && url.length() <= 0)
							url = null;
						if (url != null) {// 不为空执行跳转
							HtmlPage p = this.getPage();
							url = this.expandUrl(url);
							if (url != null) {
								p.handleUrl(new PageLink(url, this.target, p.appId),
										this, false, p.hostContext);
							}
						}
					}
					// Records the tap position and the box size in clickRect.
					clickRect.x = event.rawX;
					clickRect.y = event.rawY;
					clickRect.width = rect.width;
					clickRect.height = rect.height;
					return true;
				}
				return false;
			}
			
			//按钮选中逻辑
			if(!this.checked){
				this.checked=true;
			}else{
				this.checked=false;
			}
			syncChecked();
			refresh();
			
			
			
			clickRect.x=event.rawX;
			clickRect.y=event.rawY;
			clickRect.width=rect.width;
			clickRect.height=rect.height;
			
			openLink();
		}else{
			// released off the box: the press ends without a click
			endPress();
		}
		
		return true;
	}

	@Override
	public boolean onTouchDown(TouchDownEvent event) {
		if(disabled|| readOnly){
			return true;
		}
		// Sets pressed so the following pointer event can complete the click, and keeps the touch
		// (its moves and release come here wherever the finger goes).
		pressed=true;
		touchTracking=true;
		beginPress();
		return true;
	}

	@Override
	public String getTagName() {
		return this.tagName;
	}

	@Override
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
		// Stored as "true" or "false" in attribute 222, which collectForm reads to leave the box
		// out of the form.
		getAttributes().set(222, String. valueOf(disabled));
		if(attached){
			this.refresh();
		}
		
	}
	
	@Override
	public boolean onClick(int mx, Context context) {
		// Only opens the link; checked is not changed here.
		openLink();
		return true;
	}
	
	/**
	 * 将控件当前值重设为初始值
	 */
	@Override
	public void reset() {
		this.checked = defaultChecked;
		syncChecked();
	}

	/**
	 * 设置控件当前值
	 * 
	 * @param newValue
	 */
	public void setValue(String newValue) {
		this.value = newValue;
		// Also stored in attribute 233, where loadAttributes reads the value.
		getAttributes().set(233, this.value);
		if(attached){
			this.invalidateWith(null, true, true);
		}
	}

	/**
	 * 根据字符串设置当前选中状态
	 * 
	 * @param stringValue
	 */
	@Override
	public void setProperty(String stringValue) {
		// Any string other than "true", in any letter case, unchecks the box.
		if (stringValue.equalsIgnoreCase("true")) {
			checked = true;
		} else {
			checked = false;
		}
		syncChecked();
	}

	/**
	 * 返回控件的提示字符串
	 * 
	 * @return 当前控件的提示字符串
	 */
	@Override
	public String getTip() {
		return tipText;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}
	/**
	 * 触发按钮单击事件
	 */
	public void performClick(){
		toggleChecked();
	}
	
	/*
	 * 打开超文本的链接
	 */
	public void openLink(){
		// Reads the href fresh from attribute 219 and the target from 234 (empty by default); URLs
		// that isJsUrl accepts are not opened.
		if (!this.disabled) {
			String url;
			HtmlPage page = getPage();
			StyleAttributes attrs = getAttributes();
			url = attrs.getString(219,
					"");
			if (url.length() > 0) {
				url = resolveUrl(url, "");
				if (isJsUrl(url) == false) {

					PageLink link = new PageLink(url, attrs.getString(234, ""), page.appId);
					page.handleUrl(link, this, false,
							GaeaManager.getAppContext());
					
				}
			}
			
		}
	}

	
	/**
	 * 判断当前控件是否处于选中状态
	 * 
	 * @return true：选中状态；false：未选中状态
	 */
	public boolean isChecked() {
		return checked;
	}
	
	/**
	 * 获取控件的类型
	 * 
	 * @return 控件类型
	 */
	@Override
	public String getTypeName() {
		return this.inputType;
	}

	@Override
	public String getDefaultType() {
		return "checkbox";
	}

	/**
	 * 返回控件的值
	 * 
	 * @return 控件的值
	 */
	@Override
	public String getValueString() {
		return ((checked) ? "true" : "false");
	}

	@Override
	public void onUnload() {
		super.onUnload();
	}

	@Override
	public void release() {
		super.release();
		if (selectedImage != null) {
			selectedImage.release();
			selectedImage = null;
		}
		if (normalImage != null) {
			normalImage.release();
			normalImage = null;
		}
		if (disabledImage != null) {
			disabledImage.release();
			disabledImage = null;
		}
		if (selectedDisabledImage != null) {
			selectedDisabledImage.release();
			selectedDisabledImage = null;
		}
		if (states != null) {
			states = null;
		}
	}

	/**
	 * 返回控件的可用状态
	 * 
	 * @return true：控件不可用；false：控件可用
	 */
	@Override
	public boolean isDisabled() {
		return this.disabled;
	}

	/**
	 * 返回控制的显示类型
	 * 
	 * @return 控制类型
	 */
	public String getInputType() {
		return inputType;
	}

	/**
	 * 返回当前显示值
	 * 
	 * @return 当前显示值
	 */
	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}

	/**
	 * 同步checked属性到getAttribute问题
	 */
	public void syncChecked() {
		// Attribute 221 is set to "true" when checked and removed otherwise, which is what
		// collectForm reads. A radio checked unchecks the other radios of its name in its form
		// (or page, outside a form).
		if (checked) {
			getAttributes().set(221, "true");
			if ("radio".equalsIgnoreCase(inputType)) {
				PageView form = this;
				while (form.getParent() != null && !(form instanceof FormField)) {
					form = form.getParent();
				}
				ArrayList<PageView> radios = new ArrayList<PageView>();
				form.findByName(name, radios);
				// Each other radio is unchecked and synced; because it is now unchecked, its sync
				// only removes attribute 221, so the recursion stops after one level.
				for (PageView radio : radios) {
					if (radio != this && radio instanceof CheckBoxView && "radio".equalsIgnoreCase(((CheckBoxView) radio).inputType)) {
						((CheckBoxView) radio).checked = false;
						((CheckBoxView) radio).syncChecked();
					}
				}
			}
		} else {
			getAttributes().remove(221);
		}
	}
	

}
