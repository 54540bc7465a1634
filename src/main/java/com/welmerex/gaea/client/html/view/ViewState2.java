/*
 * Plain holder for one view's display state: mode, cell style, text, data and an enabled flag, all
 * public and mutable.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.ElementMode;

public class ViewState2 {
	
	public int mode = ElementMode.DEFAULT;
	public CellMetrics style = null;
	// 文本
	public String text = null;
	public ViewData data = null;
	
	public boolean enabled = false;
	
}
