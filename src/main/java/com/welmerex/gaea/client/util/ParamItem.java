/*
 * Plain holder for a named parameter's value, enabled flag and status text, which starts at "0".
 */
package com.welmerex.gaea.client.util;

public class ParamItem {
	public String name;
	public String value;
	public boolean enabled;
	public String status="0";
}
