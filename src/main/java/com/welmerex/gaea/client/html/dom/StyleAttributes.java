package com.welmerex.gaea.client.html.dom;

import android.graphics.Color;

import java.util.HashMap;

/**
 * The attributes of one node, keyed by attribute id. Values stay the text the markup gave; each
 * getter converts on every call and returns the caller's default when the id is missing or its
 * value does not convert. The several getter names the views use all read the same map.
 */
public class StyleAttributes extends HashMap<Integer, String> {

	private static final HashMap ids = new HashMap();
	private static final HashMap names = new HashMap();
	/** Names that are not in the table get ids from here on, in the order they are met. */
	private static int nextId = 1000;

	static {
		String[] table = {
				"198", "placeholder", "200", "name", "201", "value", "203", "class", "204", "type",
				"205", "height", "206", "color", "207", "minwidth", "208", "minheight", "209", "border",
				"215", "readonly", "216", "href", "219", "onclick", "221", "checked", "222", "disabled",
				"223", "autoscroll", "224", "method", "228", "id", "232", "selected", "233", "caption",
				"234", "target", "237", "displaymode", "238", "style", "239", "title", "249", "pagecount",
				"250", "currentpage", "251", "text", "253", "src", "258", "icon", "265", "imageurl",
				"267", "savepath", "279", "clickicon", "287", "image", "288", "url", "303", "direction",
				"311", "active", "317", "onload", "325", "position", "332", "pensize", "333", "pencolor",
				"334", "loadingsrc", "335", "defaulttext", "336", "width", "337", "landx", "338", "landy",
				"339", "portx", "340", "porty", "357", "filename", "407", "errorsrc", "500", "layoutclass",
				"501", "colorclass", "502", "showtitle", "505", "backgroundcolor", "506", "backgroundimg",
				"507", "namecolor", "508", "labelcolor", "510", "popcolor", "511", "showtitlex",
				"512", "showtitley", "513", "proparea", "514", "xstyle", "515", "showaxisy",
				"516", "columngap", "517", "columnlabelformat", "518", "showline", "519", "columncolors",
				"520", "ispreview", "521", "columnwidth", "522", "popbackcolor", "523", "columnspace",
				"524", "linecolor", "525", "columnlabeldirection", "530", "onstart", "531", "onstop",
				"540", "ondestroy", "557", "cache", "600", "ystyle", "602", "switchmode", "603", "styletype",
				"609", "gradient", "610", "display", "635", "onresize", "640", "cacheimage", "641", "scrollbar",
				"650", "ontop", "653", "onmenu", "654", "onback", "655", "onbottom", "658", "offtext",
				"659", "ontext", "663", "mode", "665", "currenticon", "666", "layout", "680", "istip",
				"681", "tiptext", "712", "loadonshow", "713", "refresh", "714", "bindpage", "715", "lefteffect",
				"716", "righteffect", "718", "rotate", "726", "proxy", "731", "subdir", "732", "callback",
				"733", "maptype", "734", "zoom", "735", "longitude", "736", "latitude", "737", "description",
				"738", "center", "739", "apikey", "740", "oncomplete", "752", "lefttext", "753", "righttext",
				"763", "address", "767", "hidden", "769", "compress", "770", "multiple", "773", "navicon",
				"774", "navdata", "775", "printable" };
		for (int i = 0; i < table.length; i += 2) {
			Integer id = Integer.valueOf(table[i]);
			ids.put(table[i + 1], id);
			names.put(id, table[i + 1]);
		}
	}

	/**
	 * The id of an attribute name, in any case. A name first met here gets the next free id, so
	 * that every attribute of the markup is kept.
	 */
	public static synchronized int getId(String name) {
		name = name.toLowerCase();
		Integer id = (Integer) ids.get(name);
		if (id == null) {
			id = Integer.valueOf(nextId++);
			ids.put(name, id);
			names.put(id, name);
		}
		return id.intValue();
	}

	/**
	 * The attribute name of an id, or null for an id no name has.
	 */
	public static synchronized String getName(int id) {
		return (String) names.get(Integer.valueOf(id));
	}

	public String getString(int id, String defaultValue) {
		String value = get(Integer.valueOf(id));
		return value != null ? value : defaultValue;
	}

	public String get(int id, String defaultValue) {
		return getString(id, defaultValue);
	}

	public String getAttr(int id, String defaultValue) {
		return getString(id, defaultValue);
	}

	public String getAttribute(int id, String defaultValue) {
		return getString(id, defaultValue);
	}

	public String attribute(int id, String defaultValue) {
		return getString(id, defaultValue);
	}

	public String getStyle(int id, String defaultValue) {
		return getString(id, defaultValue);
	}

	/**
	 * "true" and "false" in any case; any other value gives the default.
	 */
	public boolean getBoolean(int id, boolean defaultValue) {
		String value = getString(id, "").trim();
		if (value.equalsIgnoreCase("true")) {
			return true;
		}
		if (value.equalsIgnoreCase("false")) {
			return false;
		}
		return defaultValue;
	}

	public boolean get(int id, boolean defaultValue) {
		return getBoolean(id, defaultValue);
	}

	public boolean getBool(int id, boolean defaultValue) {
		return getBoolean(id, defaultValue);
	}

	public int getInt(int id, int defaultValue) {
		try {
			return Integer.parseInt(getString(id, "").trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * A "#rrggbb", "#aarrggbb" or "0x" colour, or a colour name. "transparent" gives 0 only when
	 * withAlpha is set, otherwise the default, as for the style sheets' colours.
	 */
	public int getColor(int id, int defaultColor, boolean withAlpha) {
		String value = getString(id, "").trim();
		if (value.equalsIgnoreCase("transparent")) {
			return withAlpha ? 0 : defaultColor;
		}
		if (value.length() == 0) {
			return defaultColor;
		}
		try {
			return Color.parseColor(value.replace("0x", "#"));
		} catch (IllegalArgumentException e) {
			return defaultColor;
		}
	}

	public void set(int id, String value) {
		put(Integer.valueOf(id), value);
	}

	public void setAttribute(int id, String value) {
		set(id, value);
	}

	/**
	 * The attributes keyed by their names, as readers by name (a native component's element and
	 * its children) take them.
	 */
	public HashMap<String, String> byName() {
		HashMap<String, String> named = new HashMap<String, String>();
		for (Integer id : keySet()) {
			named.put(getName(id.intValue()), get(id));
		}
		return named;
	}
}
