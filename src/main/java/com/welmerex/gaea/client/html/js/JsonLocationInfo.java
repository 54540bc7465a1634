package com.welmerex.gaea.client.html.js;

import java.util.List;

/**
 * The locations a location task uploads at once, with who they belong to: the subscriber, the
 * tenant, the user (tenant and user id joined) and the location app.
 */
public class JsonLocationInfo {

	public String subid;
	public String tenantId;
	public String userId;
	public String appId;
	public String locType;
	public List locations;

	public JsonLocationInfo() {
	}
}
