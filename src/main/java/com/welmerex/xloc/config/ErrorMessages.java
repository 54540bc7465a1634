/*
 * Holds four localized error strings in static fields so that code without a Context can read
 * them; loadMessages fills them once from the app's string resources, and clientType and serverTag
 * are fixed strings.
 */
package com.welmerex.xloc.config;

import android.content.Context;

import com.welmerex.gaea.client.util.StringUtil;

public class ErrorMessages
{
	public static String timeoutMessage;
	
	public static String exceptionMessage;
	
	public static String serverErrorMessage;
	
	public static String unknownServerMessage;
	
	public static String clientType = "androidgc";
	
	public static String serverTag = "ngcs";
	
	/**
	 * Each string is found by resource name through StringUtil. An exception at any step is
	 * swallowed and stops the remaining assignments, so the fields after the failing one keep
	 * their previous values, which start as null.
	 */
	public static void loadMessages(Context context)
	{
		try
		{
			timeoutMessage = context.getString(StringUtil.getResourceId(context, "R.string.exmobi_error_socket_timeout"));
			
			exceptionMessage = context.getString(StringUtil.getResourceId(context, "R.string.exmobi_error_socket_except"));
			
			serverErrorMessage = context.getString(StringUtil.getResourceId(context, "R.string.exmobi_error_socket_server_error"));
		
			unknownServerMessage = context.getString(StringUtil.getResourceId(context, "R.string.exmobi_error_unknown_server"));
		
		}
		catch (Exception e)
		{
		}
	}
}
