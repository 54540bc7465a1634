package com.welmerex.gaea.client.view;

/**
 * One saved element value: the page and the key it was saved under, the element's name, its
 * value and the kind of value.
 */
public class ViewRecord {

	public String pageId;
	public String key;
	public String elementName;
	public String value;
	public String valueType;

	public ViewRecord() {
	}
}
