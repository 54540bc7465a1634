/*
 * Draws a bordered box holding a handwriting image, or hint text when none exists, with a delete
 * button at its bottom-right. A touch opens an editor: HandwritingActivity started for a result
 * keyed by the view id, or a popup page that buildHtml generates from this view's style and pen
 * settings. handleEvent stores the resulting image path in filePath and calls the page's
 * JavaScript callback; onSave and getValue2 move that file into savePath through resolveFilePath.
 * Style loads in two stages, loadStyle in the constructor and loadResources on the first onDraw,
 * which also sets the button images and pen fallbacks that buildHtml writes.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.ColorConst;
import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.FileResultEvent;
import com.welmerex.gaea.client.core.event.MoveEvent;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.HandwritingActivity;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.util.CssUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.StyleConfig;
import com.welmerex.gaea.client.view.ViewFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HandSignView extends PageView {
	public boolean enabled;
	/**
	 * Stays null until getSaveDir fills it with the element id followed by a timestamp.
	 */
	public String dirName;// 在外设路径下，保存图片时的文件夹
	public String dirPath;// dirName转化后的图片保存路径
	public int penColor;// 画笔颜色
	public String fileName;// 生成文件名称
	public String filePath;// 图片临时路径

	boolean valid;

	/**
	 * A negative value means no size was given; loadResources then takes the style's stroke width,
	 * falling back to defaultPenSize.
	 */
	public int pensize;

	/**
	 * Name of the page JavaScript function that notifyChanged calls with filePath as its only
	 * argument.
	 */
	public String jsCallback;

	private String backgroundImage;
	private int backgroundColor;
	private int borderSize;
	private int borderColor;
	private int fontSize;

	/**
	 * True after a touch-up lands on the delete button while enabled; onDraw then overlays the
	 * buttonDeleteClick image.
	 */
	private boolean deleteSelected = false;

	/**
	 * These six button image values come from the instance style's properties in loadResources;
	 * the four pop ones are copied into the popup page's style by buildHtml.
	 */
	public String popButtonOk;
	public String popButtonOkClick;
	public String popButtonDelete;
	public String popButtonDeleteClick;
	public String buttonDelete;
	public String buttonDeleteClick;
	/**
	 * Set from the named style config in loadStyle; they stay 0 when no config is found.
	 */
	public int defaultPenSize;
	public int defaultPenColor;

	/**
	 * Recomputed on every onDraw at the bottom-right of the inner content box, and hit-tested by
	 * onTouch and onTouchUp in the same coordinates.
	 */
	private Rect2 deleteRect = new Rect2();

	/**
	 * Folder for the final PNG: the resolved path attribute, or the "tmp" subdirectory chosen by
	 * openEditor.
	 */
	private String savePath;

	// 是否通过activity生成文件
	public boolean useActivity = false;

	public HandSignView(DomNode node) {
		super(node);
		viewFlags |= 0x01;
		
		this.bounds = new Rect2();
		this.pensize = -1;
		this.penColor = 0;
		this.fileName = "";
		this.filePath = "";
		this.hintText = "";
		this.valid = false;
		this.enabled = false;
		
		this.padding = new Padding(12, 8, 12, 8);
		
		// Padding must exist before loadStyle, which uses it as the fallback for each side;
		// readAttributes runs after it, and pen size and color are only completed later, in
		// loadResources.
		loadStyle();
		readAttributes();
	}

	/**
	 * The touch coordinates are not used; the editor is always placed relative to the screen.
	 */
	private void openEditor(int x, int y) {
		if (useActivity){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The view id travels both in the extras and as the request code, which identify this
			// view when the result returns.
			bundle.putInt("viewid", this.viewId);
			intent.setClass(GaeaManager.getAppContext(), HandwritingActivity.class);
			intent.putExtras(bundle);
			((Activity)GaeaManager.getAppContext()).startActivityForResult(intent, this.viewId);
		} else {
			
			// Makes sure savePath names a usable folder before it goes into the HTML: with no
			// attribute it becomes "tmp", and if the configured folder is missing and mkdirs fails
			// it falls back to "tmp".
			if(this.savePath == null){
				this.savePath = StringUtil.getSubDirectory("tmp");
			} else  {
				File dir = new File(this.savePath);
				if(!dir.exists()){
					if(!dir.mkdirs()){
						this.savePath = StringUtil.getSubDirectory("tmp");
					}
				}
			}
			
			String html = buildHtml();
	
			OpenPageRequest req = new OpenPageRequest();
			int w = AppConfig.getInstance().getScreenWidth();
			int h = AppConfig.getInstance().getScreenHeight();
	
			// 页面位置、尺寸
			req.bounds.width = (int) (0.95 * Math.min(w, h));
			req.bounds.height = req.bounds.width;
			req.bounds.x = (w - req.bounds.width) / 2;
			req.bounds.y = (h - req.bounds.height) / 2;
			req.offsetX = 0;
			req.offsetY = 0;
	
			req.content = html;
			req.rotatable = false;// 是否支持旋转
			req.fullScreen = true;// 是否全屏
			req.animated = true;// 是否支持切换动画
	
			req.openType = 1;// 1-遮罩弹出模式（压在当前页之上）
			req.anchor = this;// 遮罩弹出窗口时的锚点
	
			HtmlPage page = this.getPage();
			req.basePath = page.baseUrl;// 页面路径
			req.appId = page.appId;
			req.standaloneActionBar = true;// 是否启动独立的ActionBar线程
			req.popupType = 5;  //弹出手写
			EventDispatcher.getInstance().dispatch((short) 0, req,
					GaeaManager.getAppContext());
		}
	}
	
	/**
	 * The numeric keys select attributes from the node's table; savePath changes only when the
	 * path attribute is non-empty, otherwise it stays null until openEditor.
	 */
	private void readAttributes() {
		parseBaseAttributes();
		StyleAttributes table = getAttributes();
		this.hidden = table.getBoolean(767, false);				//是否隐藏
		this.jsCallback = table.getString(740, ""); 	//有文件产生的回调
		this.disabled =  table.getBoolean(222, false);				//是否禁用
		this.readOnly = table.getBoolean(215, false);				//是否只读
		// A result of 0 counts as unset, and loadResources then replaces it with the style's
		// stroke color.
		this.penColor = table.getColor(333, 0x00, false);	//画笔颜色
		this.hintText = table.getString(198, "");					//提示文本
		this.pensize = table.getInt(332, -1);			//画笔尺寸
		this.fileName = table.getString(357, "");			//文件名
		
		String str = table.getString(267, "");				//存储路径
		if(str != null && str.length() > 0){
			this.savePath = resolvePath(str);
		}
	}

	/**
	 * Without a matching named style, padding keeps its defaults and borderSize, backgroundColor,
	 * defaultPenSize and defaultPenColor stay 0.
	 */
	private void loadStyle() {
		StyleAttributes table = getAttributes();
		this.fontSize = StringUtil.scaleFontSize(1.0, this.getZoom());
		String styleName = table.getString(203, "");
		StyleConfig config = ViewFactory.getInstance().getStyle(68, this.getPage().appId, styleName);
		if (config != null) {
			this.padding.top = config.style.getPaddingTop(this.padding.top);
			this.padding.right = config.style.getPaddingRight(this.padding.right);
			this.padding.bottom = config.style.getPaddingBottom(this.padding.bottom);
			this.padding.left = config.style.getPaddingLeft(this.padding.left);
			this.borderSize = config.style.getBorderSize(StringUtil.scale(1));
			this.borderRadius = config.style.getBorderRadius(StringUtil.scale(4));
			this.borderColor = config.style.getBorderColor(ResUtil.borderColor, false);
			this.backgroundColor = config.style.getBackgroundColor(ColorConst.backgroundColor, false);
			this.defaultPenSize = config.style.getStrokeWidth(-1);
			this.defaultPenColor = config.style.getStrokeColor(0, false);
			this.fontColor = config.style.getColor(ResUtil.textColor, false);
			this.fontSize = (short) config.style.getFontSize(this.fontSize, this.getZoom());
		}
	}

	/**
	 * Runs once, lazily from onDraw; each getter receives the value from loadStyle as its
	 * fallback, so the instance style overrides the named style.
	 */
	private void loadResources() {
		this.borderSize = style.getBorderSize(this.borderSize);
		this.borderRadius = style.getBorderRadius(this.borderRadius);
		this.fontColor = style.getColor(this.fontColor, false);
		this.borderColor = style.getBorderColor(this.borderColor, false);
		this.backgroundColor = style.getBackgroundColor(this.backgroundColor, false);
		this.backgroundImage = style.getBackgroundImage("");
		// An empty image value still goes through resolvePath; buildHtml later writes it only when
		// the result is non-empty.
		this.backgroundImage = this.resolvePath(this.backgroundImage);

		this.popButtonOk = (String) style.properties.get("pop-button-ok");
		this.popButtonOkClick = (String) style.properties.get("pop-button-ok-click");
		this.popButtonDelete = (String) style.properties.get("pop-button-delete");
		this.popButtonDeleteClick = (String) style.properties.get("pop-button-delete-click");
		this.buttonDelete = (String) style.properties.get("button-delete");
		this.buttonDeleteClick = (String) style.properties.get("button-delete-click");

		// With no pensize attribute (still -1), the pen takes the style's stroke width or else
		// defaultPenSize.
		if (this.pensize < 0)
			this.pensize = style.getStrokeWidth(this.defaultPenSize);

		if (this.penColor == 0)
			this.penColor = style.getStrokeColor(this.defaultPenColor, false);
	}
	
	/**
	 * Width from the style, measured against the screen width; a non-positive result gives the
	 * default width.
	 */
	private int defaultWidth()
	{
		int w = style.getWidth(AppConfig.getInstance().getScreenWidth(), -1);
		if(w <= 0){
			w = StringUtil.getDefaultWidth();
		}
		return w;
	}
	
	private int defaultHeight()
	{
		// Height from the style with nothing to measure against; a non-positive result gives 104
		// scaled units.
		int h = style.getHeight(0, -1);
		if(h <= 0){
			h = StringUtil.scale(104);
		}
		return h;
	}

	/**
	 * Builds the popup page: transparent html and body, a base href set to the page's base URL so
	 * relative paths resolve, and one myhandsignview element that carries the style and pen
	 * settings.
	 */
	private String buildHtml() {
		HtmlPage page = this.getPage();
		StringBuilder stringBuilder = new StringBuilder(256);
		stringBuilder
				.append("<html style=\"background-color:transparent\" >\r\n");
		stringBuilder.append("<head>\r\n");
		stringBuilder.append("<base href=\"").append(page.baseUrl)
				.append("\" />");
		stringBuilder.append("<title show=\"false\" />\r\n");
		stringBuilder.append("</head>\r\n");

		// body
		stringBuilder
				.append("<body style=\"background-color:transparent;margin:0;padding:0\" >");

		// appearance
		stringBuilder.append("<myhandsignview ");

		// HandSignView style
		stringBuilder.append("style=\"");
		// Colors are written as decimal ints, so an opaque black 0xFF000000 appears as -16777216;
		// background color is always written, border values only when positive or non-zero.
		stringBuilder.append("background-color:").append(this.backgroundColor)
				.append(";");
		if (this.backgroundImage != null && this.backgroundImage.length() > 0) {
			stringBuilder.append("background-image:")
					.append(this.backgroundImage).append(";");
		}
		if (this.borderSize > 0) {
			stringBuilder.append("border-size:").append(this.borderSize)
					.append(";");
		}
		if (this.borderRadius > 0) {
			stringBuilder.append("border-radius:").append(this.borderRadius).append(";");
		}
		if (this.borderColor != 0) {
			stringBuilder.append("border-color:").append(this.borderColor)
					.append(";");
		}
		// buttons
		if (this.popButtonOk != null && this.popButtonOk.length() > 0) {
			stringBuilder.append("pop-button-ok:").append(this.popButtonOk)
					.append(";");
		}
		if (this.popButtonOkClick != null && this.popButtonOkClick.length() > 0) {
			stringBuilder.append("pop-button-ok-click:")
					.append(this.popButtonOkClick).append(";");
		}

		if (this.popButtonDelete != null && this.popButtonDelete.length() > 0) {
			stringBuilder.append("pop-button-delete:")
					.append(this.popButtonDelete).append(";");
		}

		if (this.popButtonDeleteClick != null
				&& this.popButtonDeleteClick.length() > 0) {
			stringBuilder.append("pop-button-delete-click:")
					.append(this.popButtonDeleteClick).append(";");
		}
		stringBuilder.append("\"");
		// handsignview attributes

		stringBuilder.append(" pencolor=\"").append(this.penColor).append("\"");

		if (this.fileName != null && this.fileName.length() > 0) {
			stringBuilder.append(" filename=\"").append(this.fileName)
					.append("\"");
		}
		// openEditor resolves savePath just before calling this method.
		stringBuilder.append(" path=\"").append(this.savePath).append("\"");
		stringBuilder.append(" pensize=\"").append(this.pensize).append("\">");
		stringBuilder.append("</myhandsignview>");
		// end.
		stringBuilder.append("</body>");
		stringBuilder.append("</html>");

		return stringBuilder.toString();
	}

	/**
	 * Image subfolder below getSaveDir, which builds and caches that folder on first use.
	 */
	public String getImageDir() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getSaveDir());
		buffer.append('/').append("image");
		return buffer.toString();
	}

	/**
	 * Clears filePath after deleting, so onDraw shows the hint text again and resolveFilePath
	 * finds no file to move.
	 */
	public void deleteFile() {
		String path = this.filePath;
		FileUtil.delete(path);
		path = getImageDir();
		FileUtil.delete(path);

		this.filePath = "";
	}

	public String getPenColorHex() {
		// Drops the alpha byte and pads to six hex digits, so 0xFFFF0000 becomes "#ff0000" and
		// 0x000000FF becomes "#0000ff".
		return String.format("#%06x", penColor & 0x00FFFFFF);
	}
	
	@Override
	public int getSize(int dimension, Context hc)
	{
		// Dimension 0 asks for width and 1 for height, and each also caches its preferred value;
		// any other dimension gets 0.
		int value = 0;
		switch (dimension)
		{
		case 0:
			preferredWidth = defaultWidth();
			value = preferredWidth;
			break;
		case 1:
			preferredHeight = defaultHeight();
			value = preferredHeight;
			break;
		}

		return value;
	}
	
	@Override
	public void initDefaults(int parentWidth, int parentHeight, int parentLeftMargin, int parentRightMargin, Context hc)
	{
		// Sets fonts and preferred sizes from fixed defaults; getSize later replaces the sizes
		// with style-aware values.
		this.fontSize = (short) style.getFontSize(this.fontSize, this.getZoom());
		font = new CellMetrics(8, this.fontSize);
		preferredWidth = StringUtil.getDefaultWidth();
		preferredHeight = StringUtil.scale(104);
	}

	@Override
	public void onDraw(Canvas2 canvas, Rect2 this_, Context hc, DrawContext dc) {
		//margin box
		bounds.set(this_);

		// Resources load here rather than in the constructor, so style, pen and button values are
		// complete only after the first draw.
		if (!resourcesLoaded) {
			loadResources();
			resourcesLoaded = true;
		}

		int bgColor = backgroundColor;
		int frColor = borderColor;

		// Disabled or read-only views paint both border and fill in the disabled color unless
		// hidden.
		if (!this.hidden && (this.disabled || this.readOnly)) {
			frColor = ResUtil.disabledColor;
			bgColor = ResUtil.disabledColor;
		}
					
		//content box = Margin box - margin - [border - border size - inner padding]		
		Rect2 content = new Rect2(this.bounds);
		// Adjusts the margin box by the border offset plus one before the border stroke and fill
		// are drawn.
		content.inset(-StringUtil.borderOffset(this.borderSize)-1);
		canvas.drawRect(content, frColor, borderRadius, borderSize, Paint.Style.STROKE);
		//draw background
		DrawableLoader drawImageLoader = DrawableLoader.getInstance();
		canvas.drawRect(content, bgColor, borderRadius, 0, Paint.Style.FILL);
				
		//inner content box
		content.x += padding.left;
		content.y += padding.top;
		content.width -= padding.left + padding.right;
		content.height -= padding.top + padding.bottom;
		
		File file = new File(this.filePath);
		// The image is drawn only when the file exists and is non-empty; otherwise hint text is
		// drawn, provided it is not blank.
		if(file.exists() && file.length() > 0){
				Drawable drawable = drawImageLoader.getDrawable(filePath,
						HtmlPage.getCounter());
				if (null != drawable) {
					// The image is drawn into the rect that StringUtil.fitRect derives from the
					// inner box and the drawable's intrinsic size.
					Rect2 bound = StringUtil.fitRect(content, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					canvas.drawImage(drawable, canvas.getCanvas(), bound, this);
				}
		} else if(this.hintText != null && this.hintText.trim().length() > 0){
			int textColor = this.fontColor;
			if (!this.hidden && (this.disabled || this.readOnly)) {
				textColor = ResUtil.disabledColor;
			}
			Rect2 bound = new Rect2(content);
			// The hint area is 53 scaled units narrower and 36 shorter, which is more than the 45
			// by 28 delete button at the bottom-right.
			bound.width -= StringUtil.scale(53);
			bound.height -= StringUtil.scale(36);
			canvas.drawText(this.hintText, textColor, bound, 0,
					0, this.font, -1);
		}

		// draw delete button
		this.deleteRect.width = StringUtil.scale(45);
		this.deleteRect.height = StringUtil.scale(28);
		// Anchored at the inner box's bottom-right; with right 400, bottom 200 and unit scale it
		// sits at x=355, y=172.
		this.deleteRect.x = content.getRight() - this.deleteRect.width;
		this.deleteRect.y = content.getBottom() - this.deleteRect.height;
		
		// The style's delete image comes first; the system image is used only when that drawable
		// cannot be loaded.
		Drawable deleteButton = drawImageLoader.getDrawable(this.buttonDelete, HtmlPage.getCounter());
		if (null != deleteButton) {
			canvas.drawImage(deleteButton, canvas.getCanvas(), this.deleteRect, this);
		} else {
			deleteButton = drawImageLoader
					.getDrawable(SystemImage.SYSTEM_HANDSIGN_DELETE, HtmlPage.getCounter());
			if (null != deleteButton) {
				canvas.drawImage(deleteButton, canvas.getCanvas(), this.deleteRect, this);
			}
		}
		
		// The pressed image is drawn on top of the normal button rather than replacing it.
		if (this.deleteSelected) {
			Drawable delButtonFocus = drawImageLoader.getDrawable(this.buttonDeleteClick,
					HtmlPage.getCounter());
			if (null != delButtonFocus) {
				canvas.drawImage(delButtonFocus, canvas.getCanvas(), this.deleteRect, this);
			}
		}
	}

	@Override
	public void onAttach(PageView this_, Context hc) {
		super.onAttach(this_, hc);
	}

	@Override
	public boolean onSave(FormData formData) {
		// Key 222 is the attribute readAttributes stores as disabled, so a disabled view adds no
		// field; the method returns true either way.
		StyleAttributes attrs = this.getAttributes();
		boolean defaultValue = false;
		boolean readonly = attrs.getBoolean(222, defaultValue);
		if (!readonly) {
			String id = attrs.getString(200, "");
			if (id.trim().length() > 0) {
				// Calling resolveFilePath here moves the temp image into savePath, and the field
				// value is that path prefixed with "tempfilepath:".
				String filePath = "tempfilepath:"
						+ this.resolveFilePath(this.getPage().nextId());
				formData.addField(id, filePath);
			}
		}

		return true;
	}

	@Override
	public boolean onTouch(PointerEvent pointerEvent) {
		// Pointer coordinates are the page's, as the containers hand them on: the space of bounds
		// and deleteRect. The delete button is tested first because it lies inside bounds.
		if (!isScrolling() && !isInScrollbar(pointerEvent.x, pointerEvent.y) && !disabled && !readOnly) {
			int x = pointerEvent.x;
			int y = pointerEvent.y;
			if (this.deleteRect.contains(x, y)) {
				// clear pic
				this.deleteFile();
				// The pressed state is cleared and a repaint requested so the button and the hint
				// update at once.
				this.deleteSelected = false;
				repaint();
			} else if (bounds.contains(x, y)) {
				openEditor(x, y);
			}
		}
		return true;
	}

	@Override
	public boolean onDispatch(MoveEvent e) {
		// Move events are not consumed here.
		return false;
	}

	@Override
	public boolean onTouchUp(TouchDownEvent pointerEvent) {
		int x = pointerEvent.x;
		int y = pointerEvent.y;
		// Clearing first means the pressed overlay shows only after a touch-up inside the delete
		// button; elsewhere it is removed.
		this.deleteSelected = false;
		if (!this.disabled && !this.readOnly && this.deleteRect.contains(x, y)) {
			focus();
			this.deleteSelected = true;
			repaint();
		}
		return true;
	}

	public void setPenColor(String colorStr) {
		// -2 is the fallback result, so a string that cannot be parsed leaves penColor unchanged.
		int color = CssUtil.parseColorValue(colorStr, -2, false);
		if (color != -2) {
			this.penColor = color;
		}
	}

	/**
	 * 
	 * 将临时文件重命名，并保存到固定目录下
	 * 
	 */
	public String resolveFilePath(int id) {
		// The target is savePath/fileName.png, or savePath/tmp followed by a 14-digit timestamp,
		// the id and .png, so id 7 ends in "7.png"; it returns the new path after a successful
		// rename, otherwise the current filePath (empty when no image exists).
		String filename = "";

		// save into sdcard
		if (savePath != null && savePath.length() > 0) {
			StringBuffer buffer = new StringBuffer();
			if(fileName.length() > 0){
				buffer.append(savePath).append("/").append(fileName);
				buffer.append(".png");
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间
				buffer.append(savePath).append("/").append("tmp").append(sdf.format(curDate));
				buffer.append(id);
				buffer.append(".png");
			}
			
			File tempFile = new File(filePath);
			
			String dstFile = buffer.toString();
			if(tempFile.exists() && tempFile.length() > 0){
				// The comparison ignores case, so a path that differs only in letter case is not
				// renamed.
				if(!dstFile.equalsIgnoreCase(filePath)){
					if(tempFile.renameTo(new File(dstFile))){
						// filePath follows the moved file so that later draws and saves use the
						// new location.
						filename   = dstFile;
						filePath = filename;
					} else {
						Log.e("HandSignView", "getValue(): rename file failed! sourse = " + filePath + " ,dest = " + dstFile);
						filename   = filePath;
					}
				} else {
					filename   = filePath;
				}
			} else {
				filename   = filePath;
			}
		} else {
			filename   = filePath;
		}

		return filename;
	}

	@Override
	public void setFilePath(String path)
	{
		// Unlike handleEvent, this neither calls the JavaScript callback nor repaints.
		this.filePath = path;
	}

	@Override
	public boolean handleEvent(AppPaths event, Context hc) {
		// Only a successful FileResultEvent changes filePath and fires the callback; every event,
		// of any type, triggers a repaint and returns true.
		if (event != null && event instanceof FileResultEvent) {
			FileResultEvent processedEvent = (FileResultEvent) event;
			if (processedEvent.success) {
				filePath = processedEvent.path;
				notifyChanged();
			}
		}

		repaint();
		return true;
	}

	@Override
	public String getValue2() {
		HtmlPage page = this.getPage();
		// Each call takes a fresh page id and may rename the image file.
		return resolveFilePath(page.nextId());
	}

	@Override
	public void release() {
		// onDraw and onTouch dereference both fields, so neither may run after release.
		this.bounds = null;
		this.deleteRect = null;
	}

	public void notifyChanged() {
		// The callback fires only when there is both a non-empty path and a non-empty function
		// name.
		if (filePath != null && filePath.length() > 0 && jsCallback != null
				&& jsCallback.length() > 0) {
			HtmlPage page = this.getPage();
			page.jsEngine.callJSFunction(jsCallback, new Object[] { filePath });
		}
	}

	public String getSaveDir() {
		// The folder is built once and cached in dirPath; later changes to dirName no longer
		// affect it.
		if (null != this.dirPath && this.dirPath.length() > 0) {
			return this.dirPath;
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append(getRootDir());
		if (null != this.dirName && this.dirName.length() > 0) {
			buffer.append('/').append(this.dirName);
		} else {
			// With no dirName, element id "sign1" gives a folder like root/sign1 followed by a
			// 14-digit timestamp, and that name is kept in dirName.
			StringBuffer sb = new StringBuffer();
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			String date = format.format(Calendar.getInstance().getTime());
			sb.append(this.getElementId()).append(date);
			this.dirName = sb.toString();
			buffer.append('/').append(this.dirName);
		}
		this.dirPath = buffer.toString();
		return this.dirPath;
	}

	public String getRootDir() {
		// The root comes from StringUtil.resolvePath applied to "sys:data/handwriting".
		String path = StringUtil.resolvePath("sys:data/handwriting");
		return path;
	}
	
}
