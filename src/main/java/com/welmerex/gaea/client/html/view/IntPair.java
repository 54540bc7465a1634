/*
 * A mutable holder for two int values, with public fields and no behaviour of its own.
 */
package com.welmerex.gaea.client.html.view;

public class IntPair {

	public int first;
	
	public int second;
}
