package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.html.style.CssStyle;

/**
 * The scrolling and tip settings of a menu bar: how far its cells are scrolled and the font and
 * colours the tips of its cells are drawn in. bind takes those from the bar's style.
 */
public class MenuScroller {

	/** The binder every view shares; it keeps nothing of its own. */
	public static final MenuScroller binder = new MenuScroller();

	public PageView owner;
	public int offset;
	public CellMetrics tipFont;
	public int tipColor = 0xFFE53935;
	public int tipTextColor = 0xFFFFFFFF;

	/** Sets the tip font and colours of target from style, for owner's cells. */
	public void bind(CssStyle style, MenuScroller target, PageView owner) {
		target.owner = owner;
		int size = owner.getFontSize();
		if (style != null) {
			target.tipColor = style.getBackgroundColor(target.tipColor, true);
			target.tipTextColor = style.getColor(target.tipTextColor, false);
		}
		target.tipFont = new CellMetrics(8, Math.max(size * 3 / 4, 1));
	}

	public CellMetrics font() {
		if (tipFont == null) {
			tipFont = new CellMetrics(8, owner != null ? Math.max(owner.getFontSize() * 3 / 4, 1) : 12);
		}
		return tipFont;
	}
}
