/*
 * Lays out a control element that draws nothing and only takes up vertical space on the page. The
 * constructor first resolves a StyleConfig through ViewFactory to set viewIndex, then parses a
 * height from style attribute 205. A positive parsed height is kept in cssHeight and applied in
 * layoutAt, while a zero or negative one takes the style's height for viewIndex at once.
 * measureDimension only reports the stored sizes, so its width depends on whether layoutAt has
 * run.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.StyleConfig;
import com.welmerex.gaea.client.view.ViewFactory;

public class ControlComponentView extends PageView{

	/**
	 * Taken from the first value of the matched StyleConfig; stays 0 when no config is found, and
	 * picks which style height the constructor reads.
	 */
	private int viewIndex;
	private int cssHeight;
	public ControlComponentView(DomNode styledNode) {
		super(styledNode);

		
		// Must run before the height lookup below, because style.getHeight reads viewIndex.
		initView();
		StyleAttributes sa = this.getStyleAttributes();
		String heightvv = sa.getString(205, "");
		int heightValue = StringUtil.parseLength(heightvv, this.getBaseSize(), true,getFontSize(), 0);
		
		// -1 means the height is taken from the control's style
		if(heightValue <= 0){
			heightValue = -1;
		}
		
		if(heightValue == -1){
			measuredHeight = style.getHeight(0, viewIndex); 
		}else{
			cssHeight = heightValue;
		}
		
		
	}
	
	private void initView(){
		
		HtmlPage htmlPage = this.getHtmlPage();
		int index = ViewFactory.getInstance().getControlIndex(this);
		String styleName = getStyleAttributes().getString(203, "");
		StyleConfig config = ViewFactory.getInstance().getStyleConfig(index , htmlPage.appId,styleName);
		if(config != null){
			this.viewIndex =  config.values.getInt(0);
		}

		
	}
	

	@Override
	public int measureDimension(int field,Context c) {
		int ret = 0;
		// Field 1 returns the height; every other field value, including 0, returns the width.
		switch (field) {
		case 1:
			ret = this.measuredHeight; 
			break;
		default:
			ret = this.measuredWidth;
			break;

		}
		return ret;
	}

	@Override
	public void layoutAt(int left, int top, int right, int bottom, Context c) {
		// Layout sets width 0 and, when a positive CSS height was given, height cssHeight;
		// otherwise the style height set in the constructor is kept.
		measuredWidth = 0;
		if(cssHeight > 0){
			measuredHeight = cssHeight;
		}
	}

	/**
	 * Empty on purpose: the view contributes only its measured size.
	 */
	@Override
	public void drawContent(Canvas2 c, Rect2 curClipRect, Context context,
			DrawContext dc) {
		
	}

}
