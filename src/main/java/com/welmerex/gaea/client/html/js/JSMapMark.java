package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.activity.MapMarkerInfo;

/**
 * A mark on the map as script sees it: where it is and what it shows. setMarkInfo binds the
 * marker it stands for.
 */
public class JSMapMark extends JSBaseObject {

	private static final long serialVersionUID = -7253095006440981574L;

	public MapMarkerInfo markInfo_;

	public JSMapMark() {
	}

	@Override
	public String getClassName() {
		return "MapMark";
	}

	public void setMarkInfo(MapMarkerInfo info) {
		markInfo_ = info;
	}

	public String jsGet_city() {
		return markInfo_.city;
	}

	public String jsGet_keyword() {
		return markInfo_.keyword;
	}

	public double jsGet_latitude() {
		return markInfo_.latitude;
	}

	public double jsGet_longitude() {
		return markInfo_.longitude;
	}

	public String jsGet_objName() {
		return "mapmark";
	}

	public String jsGet_title() {
		return markInfo_.title;
	}
}
