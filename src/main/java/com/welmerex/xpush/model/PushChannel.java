package com.welmerex.xpush.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A push channel an app subscribes to, with the extra parameters sent with the subscription (one
 * single-entry map per parameter).
 */
public class PushChannel {

	public String name;

	public ArrayList<LinkedHashMap<String, String>> params = new ArrayList<LinkedHashMap<String, String>>();
}
