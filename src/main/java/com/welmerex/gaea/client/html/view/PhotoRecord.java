package com.welmerex.gaea.client.html.view;

/**
 * What is kept of a picture taken for upload: its key (from name and size), the subfolder it
 * was saved in and its description.
 */
public class PhotoRecord {

	public String key = "";
	public String subdir = "";
	public String desc = "";
}
