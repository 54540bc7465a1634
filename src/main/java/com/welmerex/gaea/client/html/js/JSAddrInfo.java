package com.welmerex.gaea.client.html.js;

/**
 * An address found by a map search, as the search callback gets it. The coordinates are kept as
 * the text of the degrees.
 */
public class JSAddrInfo extends JSBaseObject {

	private static final long serialVersionUID = 3418006317213925921L;

	public String name;
	public String address;
	public String city;
	public String latitude;
	public String longitude;

	public JSAddrInfo() {
	}

	@Override
	public String getClassName() {
		return "AddrInfo";
	}

	public String jsGet_address() {
		return address;
	}

	public String jsGet_city() {
		return city;
	}

	public String jsGet_latitude() {
		return latitude;
	}

	public String jsGet_longitude() {
		return longitude;
	}

	public String jsGet_name() {
		return name;
	}

	public String jsGet_objName() {
		return "addrinfo";
	}
}
