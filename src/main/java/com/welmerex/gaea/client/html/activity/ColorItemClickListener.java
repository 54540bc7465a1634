package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A colour tapped in the palette becomes the pen colour, and the palette closes.
 */
final class ColorItemClickListener implements AdapterView.OnItemClickListener {
	final HandwritingActivity owner;

	ColorItemClickListener(HandwritingActivity owner) {
		this.owner = owner;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		owner.colorAdapter.setSelectedColor(owner.colorAdapter.valueAt(position));
		owner.handImage.setColor(owner.colorAdapter.colors[position]);
		owner.hideControls();
	}
}
