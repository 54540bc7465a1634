package com.welmerex.gaea.client.html.dom;

import java.util.HashMap;

/**
 * The tag ids of the page markup. A node's tagType is the id of its tag name; the views read the
 * same numbers as their type (3 body, 14 header, 15 footer, 35 title bar, ...). Names are kept in
 * lower case; a tag that is not listed gets UNKNOWN.
 */
public class TagIds {

	/** Tag of a name that is not in the table. */
	public static final int UNKNOWN = -1;
	/** Text between tags; its text is the node's attribute 201. */
	public static final int TEXT = 45;

	private static final String[] names = new String[140];
	private static final HashMap ids = new HashMap();

	static {
		add(0, "htmlgroup");
		add(1, "html");
		add(2, "head");
		add(3, "body");
		add(4, "div");
		add(69, "form");
		add(6, "table");
		add(7, "ul");
		add(8, "ol");
		add(9, "li");
		add(10, "p");
		add(11, "span");
		add(12, "a");
		add(13, "center");
		add(14, "header");
		add(15, "footer");
		add(16, "menubar");
		add(17, "fieldset");
		add(18, "scroll");
		add(19, "tabbar");
		add(20, "br");
		add(21, "main");
		add(22, "left");
		add(23, "right");
		add(24, "page");
		add(25, "dl");
		add(26, "tr");
		add(27, "td");
		add(28, "th");
		add(29, "thead");
		add(30, "tbody");
		add(31, "tfoot");
		add(32, "layout");
		add(33, "dt");
		add(34, "dd");
		add(35, "titlebar");
		add(36, "title");
		add(37, "meta");
		add(38, "font");
		add(39, "b");
		add(40, "i");
		add(41, "u");
		add(42, "label");
		add(43, "hr");
		add(44, "img");
		add(TEXT, "#text");
		add(46, "button");
		add(47, "menu");
		add(48, "item");
		add(49, "toast");
		add(50, "switch");
		add(51, "map");
		add(52, "gaodemap");
		add(53, "columnchart");
		ids.put("report", Integer.valueOf(53));
		add(54, "source");
		add(55, "data");
		add(56, "biconfig");
		add(57, "color");
		add(58, "handsign");
		add(59, "signature");
		add(60, "imagepreview");
		add(61, "pageswitch");
		add(62, "photoupload");
		add(63, "gif");
		add(64, "object");
		add(65, "push");
		add(66, "filebrowserselect");
		add(67, "filebrowseritem");
		add(68, "animationmenu");
		add(76, "select");
		add(77, "option");
		add(87, "script");
		add(88, "style");
		add(89, "link");
		add(100, "input");
		add(101, "textarea");
		add(103, "browser");
		add(127, "tab");
		add(129, "photoitem");
		add(134, "refresh");
		add(135, "myhandsignview");
	}

	private static void add(int id, String name) {
		names[id] = name;
		ids.put(name, Integer.valueOf(id));
	}

	/**
	 * The name of a tag id, or "" for an id that has none.
	 */
	public static String getTagName(int id) {
		if (id < 0 || id >= names.length || names[id] == null) {
			return "";
		}
		return names[id];
	}

	/**
	 * The id of a tag name, in any case; UNKNOWN when the name is not listed.
	 */
	public static int getTagId(String name) {
		Integer id = (Integer) ids.get(name.toLowerCase());
		return id != null ? id.intValue() : UNKNOWN;
	}
}
