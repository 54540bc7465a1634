/*
 * Plain holder of a kind number and a path; the copy constructor keeps defaults when given null.
 */
package com.welmerex.gaea.client.html.view;

/**
 * 
 *  HandSignView数据结构
 */
public class HandSignInfo
{
	public HandSignInfo( )
	{
	}
	
	public HandSignInfo(HandSignInfo o)
	{
		if(o != null){
			kind = o.kind;
			path = o.path;
		}
	}

	public int kind;

	public String path;	
}
