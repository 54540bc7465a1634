package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.view.HandImage;
import com.welmerex.gaea.client.html.view.ViewStyleSizes;
import com.welmerex.gaea.client.util.StringUtil;

/**
 * The handwriting screen's editing: the pen mode chosen in the title bar (writeMode writes
 * text, lineMode draws lines), kept by the writing surface, the pen size set on the slider, and
 * wiping the page.
 */
class HandwritingHelper {
	final HandwritingActivity owner;

	HandwritingHelper(HandwritingActivity owner) {
		this.owner = owner;
	}

	static HandwritingHelper of(HandwritingActivity owner) {
		if (owner.handHelper == null) {
			owner.handHelper = new HandwritingHelper(owner);
		}
		return owner.handHelper;
	}

	/**
	 * The writing surface and the slider follow the mode, and the button of the chosen mode shows
	 * pressed.
	 */
	void selectMode(int mode) {
		owner.handImage.setMode(mode);
		owner.paintSlider.setMode(mode);
		boolean small = mode == ViewStyleSizes.writeMode;
		owner.handWriteButton.setBackgroundResource(StringUtil.getResourceId(owner,
				small ? "R.drawable.exmobi_titlebar_ok_click" : "R.drawable.exmobi_titlebar_ok"));
		owner.handWriteButtonAlt.setBackgroundResource(StringUtil.getResourceId(owner,
				small ? "R.drawable.exmobi_titlebar_ok" : "R.drawable.exmobi_titlebar_ok_click"));
	}

	/**
	 * fraction is the slider position, 0 at its left end and 1 at its right: a line from 1 to 20
	 * dp wide, or text from 14 to 32 dp high.
	 */
	void setPenSize(float fraction) {
		fraction = Math.max(0f, Math.min(1f, fraction));
		if (owner.handImage.getMode() == ViewStyleSizes.lineMode) {
			owner.infoConstants.setLineWidth(StringUtil.dpToPx(1 + (int) (19 * fraction)));
		} else {
			owner.infoConstants.setFontSize(StringUtil.dpToPx(14 + (int) (18 * fraction)));
		}
		owner.paintSlider.invalidate();
	}

	/**
	 * A fresh writing surface, the size of the first one, replaces what has been written; the pen
	 * keeps its colour and mode.
	 */
	void clear() {
		LinearLayout area = (LinearLayout) owner.findViewById(StringUtil.getResourceId(owner, "R.id.exmobi_handwriting_scrollview"));
		int width = AppConfig.getDisplayConfig().screenWidth;
		int height = AppConfig.getDisplayConfig().screenHeight - StringUtil.dpToPx(96);
		int mode = owner.handImage.getMode();
		area.removeView((View) owner.handImage);
		owner.handImage = new HandImage(owner, new Rect2(0, 0, width, height), owner.infoConstants,
				owner.getIntent().getIntExtra("viewid", 0));
		owner.handImage.setColor(owner.colorAdapter.getSelectedColor());
		owner.handImage.setMode(mode);
		area.addView(owner.handImage, new LinearLayout.LayoutParams(width, height));
	}
}
