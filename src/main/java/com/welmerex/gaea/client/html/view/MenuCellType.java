package com.welmerex.gaea.client.html.view;

/**
 * How a menu cell renders: text only, image only, or text with image.
 */
enum MenuCellType {
	
	//	 text
	MENUCELLTYPE_TEXT,
	//	 image
	MENUCELLTYPE_IMAGE,
	//	 text+ image
	MENUCELLTYPE_MIX;	
}
