package com.welmerex.gaea.client.html;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.view.AnimatedImage;
import com.welmerex.gaea.client.html.view.AnimationMenuView;
import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.BodyView;
import com.welmerex.gaea.client.html.view.BrowserPageView;
import com.welmerex.gaea.client.html.view.CheckBoxView;
import com.welmerex.gaea.client.html.view.ColumnChartView;
import com.welmerex.gaea.client.html.view.ContainerElement;
import com.welmerex.gaea.client.html.view.ControlComponentView;
import com.welmerex.gaea.client.html.view.FormField;
import com.welmerex.gaea.client.html.view.GaodeMapView;
import com.welmerex.gaea.client.html.view.GradientLine;
import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.html.view.HiddenField;
import com.welmerex.gaea.client.html.view.ImageElement;
import com.welmerex.gaea.client.html.view.ImagePreview;
import com.welmerex.gaea.client.html.view.MenuBarView;
import com.welmerex.gaea.client.html.view.MenuView;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.PageLayout;
import com.welmerex.gaea.client.html.view.PageSwitchBar;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.PhotoItemView;
import com.welmerex.gaea.client.html.view.PhotoUploadView;
import com.welmerex.gaea.client.html.view.PushChannelRegistrar;
import com.welmerex.gaea.client.html.view.RefreshElement;
import com.welmerex.gaea.client.html.view.ScrollContainer;
import com.welmerex.gaea.client.html.view.SelectView;
import com.welmerex.gaea.client.html.view.SignatureView;
import com.welmerex.gaea.client.html.view.StyledLineView;
import com.welmerex.gaea.client.html.view.SwitchView;
import com.welmerex.gaea.client.html.view.TabItem;
import com.welmerex.gaea.client.html.view.TabbarView;
import com.welmerex.gaea.client.html.view.TextArea;
import com.welmerex.gaea.client.html.view.TextFieldView;
import com.welmerex.gaea.client.html.view.TimeInputView;
import com.welmerex.gaea.client.html.view.TitleBar;
import com.welmerex.gaea.client.html.view.ToastView;

/**
 * Makes the view of a document node by its tag id (see TagIds); inputs by their type (attribute
 * 204). Nodes that show nothing themselves (head and what is in it, the panes of a two-level
 * page, the parts a chart or a select reads, unknown tags) give null, and their callers leave
 * them out.
 */
public class ElementBuilder {

	public static PageView build(DomNode node) {
		if (node == null) {
			return null;
		}
		switch (node.getTagType()) {
		case 0:
		case 1:
			return new ContainerElement(node);
		case 3:
			return new BodyView(node);
		case 4: case 6: case 7: case 8: case 9: case 10: case 11: case 12: case 13: case 14: case 15:
		case 17: case 24: case 25: case 26: case 27: case 28: case 29: case 30: case 31: case 33:
		case 34: case 38: case 39: case 40: case 41: case 42:
			return new BlockView(node);
		case 5:
			return new FormField(node);
		case 18:
			return new ScrollContainer(node);
		case 19:
			return new TabbarView(node);
		case 20:
			return new MenuBarView(node);
		case 32:
			return new PageLayout(node);
		case 35:
			return new TitleBar(node);
		case 43:
			return new GradientLine(node);
		case 44:
			return new ImageElement(node);
		case 45:
			return new StyledLineView(node);
		case 46:
			return new ControlComponentView(node);
		case 47:
			return new MenuView(node);
		case 49:
			return new ToastView(node, GaeaManager.getAppContext());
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
		case 100:
			return buildInput(node);
		case 101:
			return new TextArea(node);
		case 103:
			return new BrowserPageView(node);
		case 127:
			return new TabItem(node);
		case 129:
			return new PhotoItemView(node);
		case 134:
			return new RefreshElement(node);
		default:
			return null;
		}
	}

	private static PageView buildInput(DomNode node) {
		String type = node.getAttributes().getString(204, "text").toLowerCase();
		if (type.equals("checkbox") || type.equals("radio")) {
			return new CheckBoxView(node);
		}
		if (type.equals("hidden")) {
			return new HiddenField(node);
		}
		if (type.equals("button") || type.equals("submit") || type.equals("reset")) {
			return new ControlComponentView(node);
		}
		if (type.equals("date") || type.equals("time") || type.equals("datetime")) {
			return new TimeInputView(node);
		}
		return new TextFieldView(node);
	}
}
