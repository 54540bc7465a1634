package com.welmerex.gaea.client.html.view;

/**
 * A pen colour offered by a signature view: a swatch of the colour in the colour bar.
 */
public class ColorItem extends ControlItem {

	public final SignatureView owner;
	public int color;

	public ColorItem(SignatureView owner) {
		this.owner = owner;
	}
}
