package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The colour palette bar of the handwriting screen.
 */
public class HandLinearLayout extends LinearLayout {

	public HandLinearLayout(Context context) {
		super(context);
	}

	public HandLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
