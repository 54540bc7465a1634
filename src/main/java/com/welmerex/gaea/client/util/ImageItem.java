/*
 * Holds one image entry's name, url, icon, description and list index; only url can be read back
 * through the methods given.
 */
package com.welmerex.gaea.client.util;

import android.graphics.drawable.Drawable;

public class ImageItem {

	private String name;

	private String url;

	private Drawable icon;

	private String description;

	private int index;

	public String getUrl() {
		return url;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
