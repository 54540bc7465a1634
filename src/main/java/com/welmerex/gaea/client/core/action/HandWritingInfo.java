package com.welmerex.gaea.client.core.action;

/**
 * A saved handwriting image: its folder and file under data/handwriting, its type and the time
 * it was last changed.
 */
public class HandWritingInfo {
	public String folderName;
	public String fileName;
	public String type;
	public String updateTime;
}
