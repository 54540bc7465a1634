package com.welmerex.gaea.client.view;

import android.util.Log;

import com.welmerex.gaea.client.common.ViewSpec;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.style.CssParser;
import com.welmerex.gaea.client.html.style.CssStyle;
import com.welmerex.gaea.client.html.view.AnimatedImage;
import com.welmerex.gaea.client.html.view.AnimationMenuView;
import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.html.view.BodyView;
import com.welmerex.gaea.client.html.view.BrowserPageView;
import com.welmerex.gaea.client.html.view.CheckBoxView;
import com.welmerex.gaea.client.html.view.ColumnChartView;
import com.welmerex.gaea.client.html.view.ContainerElement;
import com.welmerex.gaea.client.html.view.GaodeMapView;
import com.welmerex.gaea.client.html.view.GradientLine;
import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.html.view.HiddenField;
import com.welmerex.gaea.client.html.view.ImageElement;
import com.welmerex.gaea.client.html.view.ImagePreview;
import com.welmerex.gaea.client.html.view.MenuBarView;
import com.welmerex.gaea.client.html.view.MenuView;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.PageSwitchBar;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.PhotoUploadView;
import com.welmerex.gaea.client.html.view.PushChannelRegistrar;
import com.welmerex.gaea.client.html.view.ScrollContainer;
import com.welmerex.gaea.client.html.view.SelectView;
import com.welmerex.gaea.client.html.view.SignatureView;
import com.welmerex.gaea.client.html.view.SwitchView;
import com.welmerex.gaea.client.html.view.TabItem;
import com.welmerex.gaea.client.html.view.TabbarView;
import com.welmerex.gaea.client.html.view.TextElement;
import com.welmerex.gaea.client.html.view.DownloadView;
import com.welmerex.gaea.client.html.view.TextFieldView;
import com.welmerex.gaea.client.html.view.TimeInputView;
import com.welmerex.gaea.client.html.view.TitleBar;
import com.welmerex.gaea.client.html.view.ToastView;
import com.welmerex.gaea.client.html.view.TreeView;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.util.HashMap;

/**
 * Makes the page views and finds their styles.
 * 
 * create builds the view of a DOM node by its tag (and, for input, by its type); text is a
 * TextElement, and a tag with no view of its own is a container. The style of a
 * kind of view comes from its app's style sheet, apps/&lt;appId&gt;/style.css under the client's
 * root: the rule "&lt;id&gt;.&lt;class&gt;" for a style class, else the rule "&lt;id&gt;" for the
 * kind, where id is the view's type (or 705 alert, 706 toast, 709 page).
 */
public class ViewFactory {

	private static ViewFactory instance;

	private final ViewSpec systemViewSpec = new ViewSpec();
	private final ViewSpec appViewSpec = new ViewSpec();

	/** The parsed style sheet of each app. */
	private final HashMap<String, CssParser> sheets = new HashMap<String, CssParser>();

	/** The start page and orientation each registered app was opened with. */
	private final HashMap<String, Object[]> apps = new HashMap<String, Object[]>();

	private ViewFactory() {
	}

	public static synchronized ViewFactory getInstance() {
		if (instance == null) {
			instance = new ViewFactory();
		}
		return instance;
	}

	/**
	 * The view of a node, or null for a node that shows nothing (head, script, style, ...).
	 */
	public static PageView create(DomNode node) {
		switch (node.getTagType()) {
		case 1:
		case 2:
		case 36:
		case 37:
		case 54:
		case 55:
		case 87:
		case 88:
		case 89:
			return null;
		case 3:
			return new BodyView(node);
		case 69: return new com.welmerex.gaea.client.html.view.FormField(node);
		case 18:
			return new ScrollContainer(node);
		case 19:
			return new TabbarView(node);
		case 16:
			return new MenuBarView(node);
		case 35:
			return new TitleBar(node);
		case 43:
			return new GradientLine(node);
		case 44:
			return new ImageElement(node);
		case 47:
			return new MenuView(node);
		case 49:
			return new ToastView(node, null);
		case 50:
			return new SwitchView(node);
		case 51:
			return new BaiduMapView(node);
		case 52:
			return new GaodeMapView(node);
		case 53:
			return new ColumnChartView(node);
		case 58:
			return new HandSignView(node);
		case 59:
			return new SignatureView(node);
		case 60:
			return new ImagePreview(node);
		case 61:
			return new PageSwitchBar(node);
		case 62:
			return new PhotoUploadView(node);
		case 63:
			return new AnimatedImage(node);
		case 64:
			return new NativeComponentView(node);
		case 65:
			return new PushChannelRegistrar(node);
		case 68:
			return new AnimationMenuView(node);
		case 76:
			return new SelectView(node);
		case 77:
			return new com.welmerex.gaea.client.html.view.OptionView(node);
		case 100:
			// an input is element type 51, by which the push form finds its channel boxes
			PageView input = createInput(node);
			input.elementType = 51;
			return input;
		case 101:
			return new DownloadView(node);
		case 103:
			return new BrowserPageView(node);
		case 127:
			return new TabItem(node);
		case 129:
			return new com.welmerex.gaea.client.html.view.PhotoItemView(node);
		case 134:
			return new com.welmerex.gaea.client.html.view.DomTree(node);
		case 135:
			return new com.welmerex.gaea.client.html.view.HandwritingView(node);
		case 45:
			return new TextElement(node);
		default:
			// a tag the tag table does not list by id
			if ("tree".equalsIgnoreCase(node.name)) {
				return new TreeView(node);
			}
			return new ContainerElement(node);
		}
	}

	private static PageView createInput(DomNode node) {
		String type = node.getAttributes().getString(204, "text").toLowerCase();
		if (type.equals("checkbox") || type.equals("radio")) {
			return new CheckBoxView(node);
		}
		if (type.equals("hidden")) {
			return new HiddenField(node);
		}
		if (type.equals("time")) {
			return new TimeInputView(node);
		}
		return new TextFieldView(node);
	}

	public ViewSpec getSystemViewSpec() {
		return systemViewSpec;
	}

	public ViewSpec getAppViewSpec() {
		return appViewSpec;
	}

	/**
	 * Notes an app that opened a window; its style sheet is read again on the next look-up.
	 */
	public synchronized void registerApp(String appId, String startPage, ViewSpec spec, int orientation) {
		if (appId == null) {
			return;
		}
		apps.put(appId, new Object[] { startPage, spec, Integer.valueOf(orientation) });
		sheets.remove(appId);
	}

	/**
	 * The style of kind id and style class className in the app, or null when its sheet has none.
	 */
	public synchronized StyleConfig findStyle(int id, String appId, String className) {
		CssParser sheet = getSheet(appId);
		CssStyle style = null;
		if (className != null && className.length() > 0) {
			style = sheet.getStyle(id + "." + className);
		}
		if (style == null) {
			style = sheet.getStyle(String.valueOf(id));
		}
		return style == null ? null : new StyleConfig(style);
	}

	public StyleConfig getStyle(int id, String appId, String className) {
		return findStyle(id, appId, className);
	}

	public StyleConfig getStyleConfig(int id, String appId, String className) {
		return findStyle(id, appId, className);
	}

	public StyleConfig getView(int id, String appId, String className) {
		return findStyle(id, appId, className);
	}

	/**
	 * As findStyle, but an empty style when the sheet has none.
	 */
	public StyleConfig createView(int id, String appId, String className) {
		StyleConfig config = findStyle(id, appId, className);
		return config != null ? config : new StyleConfig(new CssStyle());
	}

	/** The kind of a view that its style is looked up by: its type. */
	public int getStyleId(PageView view) {
		return view.getViewType();
	}

	public int getControlIndex(PageView view) {
		return getStyleId(view);
	}

	public int getGroupId(PageView view) {
		return getStyleId(view);
	}

	public int getViewId(PageView view) {
		return getStyleId(view);
	}

	/**
	 * The page a view of kind id and style class className shows: the src of its style, under the
	 * app's folder unless it is a full address. "" when the style names none.
	 */
	public String buildUrl(int id, String appId, String className) {
		StyleConfig config = findStyle(id, appId, className);
		String src = config == null ? null : config.style.getProperty("src");
		if (src == null || src.length() == 0) {
			return "";
		}
		if (src.indexOf(':') > 0) {
			return src;
		}
		return getAppFolder(appId) + src;
	}

	private CssParser getSheet(String appId) {
		String key = appId == null ? "" : appId;
		CssParser sheet = sheets.get(key);
		if (sheet == null) {
			sheet = new CssParser();
			if (appId != null && appId.length() > 0) {
				File file = new File(getAppFolder(appId) + "style.css");
				if (file.exists()) {
					StringBuffer content = new StringBuffer();
					FileUtil.readTextInto(file.getAbsolutePath(), content);
					sheet.parse(content.toString(), false);
				} else {
					Log.d("ViewFactory", "no style sheet for " + appId);
				}
			}
			sheets.put(key, sheet);
		}
		return sheet;
	}

	private static String getAppFolder(String appId) {
		return AppConfig.getRootPath() + "apps/" + appId.toLowerCase() + "/";
	}
}
