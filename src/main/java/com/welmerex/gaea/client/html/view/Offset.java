/*
 * Mutable pair of integer x and y coordinates with public fields.
 */
package com.welmerex.gaea.client.html.view;

/**
 * @ClassName: Offset 
 * @Description:表示坐标 
 *
 */
public class Offset {
	public int x;
	public int y;
	
	public Offset(){
		
	}
	
	public Offset(int x2,int y2){
		this.x=x2;
		this.y=y2;
	}
}
