/*
 * Ring modes, each carrying a fixed integer code from 0 to 3 in value.
 */
package com.welmerex.gaea.client.html.activity;

public enum RingMode {
	
	Mute(0),
	Ring(1),
	Vibrate(2),
	RingAndVibrate(3);
	
	final int value;
	RingMode(int v){
		value = v;
	}
}
