/*
 * Keeps a combined list of apps from a server and from local storage, and installs, updates and
 * removes those apps. Server responses are parsed into ConnParams items and merged with locally
 * loaded apps, matching appId without regard to case. Each app gets an AppStatus from a version
 * comparison, the list is sorted by status, and it is rendered as markup that fills a template
 * sent through EventDispatcher. Setup and update requests go out through dispatcher module 2.
 * onSetupResult and onUpdateResult then unpack a full package or apply a diff.xml-driven
 * incremental update, and report through eventHandler or through runnables posted to
 * StringUtil.handler. appList, installedApps and lastCommand are static, so every instance shares
 * them.
 */
package com.welmerex.gaea.client.apps;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.Manager;
import com.welmerex.gaea.client.config.SysConfig;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.core.action.AlertInfo;
import com.welmerex.gaea.client.core.action.BaseView;
import com.welmerex.gaea.client.core.action.ConnRequest;
import com.welmerex.gaea.client.core.action.DisplayMode;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.net.http.HttpRequest;
import com.welmerex.gaea.client.core.event.OpenDataRequest;
import com.welmerex.gaea.client.core.message.OpenUrlRequest;
import com.welmerex.gaea.client.core.model.ResultEvent;
import com.welmerex.gaea.client.core.action.TransferState;
import com.welmerex.gaea.client.core.factory.CoreFactory;
import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.data.AppStatus;
import com.welmerex.gaea.client.common.ConnParams;
import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.common.xml.ConfigNode;
import com.welmerex.gaea.client.common.xml.XmlParser;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.js.JSAppManager;
import com.welmerex.gaea.client.html.view.PageHost;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.ViewManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.Function;

/**
 * All list and command state is static and shared by every instance. Only eventHandler and the two
 * boolean flags belong to one instance.
 */
public class SrvManager
{
	/**
	 * deleteAppFiles resets this to false. It becomes true only when the app directory existed and
	 * deleteDir was called, whatever deleteDir returned.
	 */
	public static boolean dirRemoved;
	/**
	 * Starts false in the static block. startAppAction reads it right after starting its
	 * background thread.
	 */
	static boolean taskSucceeded;
	
	/**
	 * Results go to this handler as a ResultEvent only while it is non-null and ViewManager still
	 * contains it. handleSetupRequest casts it to JSAppManager, so any handler registered here
	 * must be of that type.
	 */
	public BaseView eventHandler;
	/**
	 * handleAppListResponse passes this context when it parses server entries. It is not assigned
	 * in this file.
	 */
	public static Context appContext;	
	/**
	 * Holds locally loaded apps plus any server entries merged in. buildAppListHtml replaces this
	 * field with a new sorted list, so a reference taken before that call no longer follows it.
	 */
	public static ArrayList appList;
	/**
	 * Filled by handleAppListResponse with entries parsed from the server response. Each entry has
	 * serverVersion set and version cleared.
	 */
	public static ArrayList installedApps;
	
	public boolean loadingFlag = false;
	public boolean shownFlag = false;
	/**
	 * Stored by deleteAppFiles. It is not read in this file.
	 */
	public static Function callbackFunction;
	/**
	 * Set to CMD_SETUP or CMD_UPDATE before a request is sent, and to CMD_SETUPFAILED when an
	 * install fails. onUpdateResult uses it to pick its message.
	 */
	public static AppCommand lastCommand;
	
	static 
	{
		taskSucceeded = false;
	}

	/**
	 * Creates the shared lists only if they do not exist yet. Static methods such as
	 * buildAppListHtml and syncAppInfo read installedApps without a null check, so an instance
	 * must be constructed before they run.
	 */
	public SrvManager()
	{
		if(appList == null)
		{
			appList = new ArrayList();
		}
		
		if(installedApps == null)
		{
			installedApps = new ArrayList();
		}
	}

	/**
	 * Parsing is left to StringUtil.parseAppConfig, using the global application context rather
	 * than a caller's context.
	 */
	public static ConnParams toAppItem(ConfigNode x_node)
	{
		Context kontext = GaeaManager.getAppContext();
		ConnParams item = null;

		item = StringUtil.parseAppConfig(x_node, kontext);
		return item;
	}
	
	/**
	 * Merges installedApps into appList, sets a status on each entry, reorders appList by status,
	 * and returns body markup with one appitem and one hidden popup menu per app. Example: local
	 * "Mail" at version 1.0 and a server entry "mail" at 1.2 match, because the comparison ignores
	 * case. A positive compareVersion(serverVersion, version) result marks the local entry
	 * NEEDUPDATE and copies "1.2" into its serverVersion.
	 */
	public static String buildAppListHtml(Context context)
	{
		int i, j;		
		boolean find = false;
			
		// Merge the server list into the local list and set each app's status
		for(i=0;i<installedApps.size();i++)
		{
			ConnParams sitem;
			ConnParams litem;
			
			sitem = (ConnParams) installedApps.get(i);
			
			find = false;			
			// The inner loop does not break, so every local entry with the same id is updated, not
			// just the first one.
			for(j=0;j<appList.size();j++)
			{				
				litem = (ConnParams) appList.get(j);
				if( litem!=null && sitem.appId.equalsIgnoreCase(litem.appId) )
				{					
					int versionRes = StringUtil.compareVersion(sitem.serverVersion, litem.version);
					if (versionRes>0)
					{
						litem.status = AppStatus.NEEDUPDATE;
						litem.serverVersion = sitem.serverVersion;
						find = true;													
					}
					else if (versionRes<0)
					{
						litem.status = AppStatus.HIGHVERSION;
						litem.serverVersion = sitem.serverVersion;
						find = true;						
					}
					else
					{
						litem.status = AppStatus.SETUPED;
						litem.serverVersion = sitem.serverVersion;
						find = true;						
					}					
				}
			}
			
			// A server app with no local match is added as-is and keeps whatever status the parser
			// gave it.
			if( !find )
			{
				appList.add(sitem);				
			}			
		}		
				
		
		// Server entries appended above are checked here too, but they always match themselves.
		// Only apps missing from the server list become LOCALSETUPED, with an empty serverVersion.
		for(i=0;i<appList.size();i++)
		{
			ConnParams litem;
			ConnParams sitem;
			
			litem = (ConnParams) appList.get(i);		
			
			find = false;				
			for(j=0;j<installedApps.size();j++)
			{				
				sitem = (ConnParams) installedApps.get(j);
								
				if( litem!=null && sitem.appId.equalsIgnoreCase(litem.appId) )
				{
					find = true;
					break;
				}
			}			
					
			if( !find && litem!=null )
			{
				litem.status = AppStatus.LOCALSETUPED;
				litem.serverVersion = "";			
			}		
		}
		
		// Order: installed, local only, newer local version, update available, not installed
		ArrayList sortList = new ArrayList();
		// The five passes keep only entries whose status is one of the five listed. Null entries
		// and entries with any other status drop out of appList at the reassignment below.
		for(i=0;i<appList.size();i++)
		{
			ConnParams item = (ConnParams)appList.get(i);
			if( item!=null && item.status == AppStatus.SETUPED )
			{
				sortList.add(item);
			}	
		}
		
		for(i=0;i<appList.size();i++)
		{
			ConnParams item = (ConnParams)appList.get(i);
			if( item!=null && item.status == AppStatus.LOCALSETUPED )
			{
				sortList.add(item);
			}			
		}
		
		for(i=0;i<appList.size();i++)
		{
			ConnParams item = (ConnParams)appList.get(i);
			if( item!=null && item.status == AppStatus.HIGHVERSION )
			{
				sortList.add(item);
			}			
		}
		
		for(i=0;i<appList.size();i++)
		{
			ConnParams item = (ConnParams)appList.get(i);
			if( item!=null && item.status == AppStatus.NEEDUPDATE )
			{
				sortList.add(item);
			}			
		}
		
		for(i=0;i<appList.size();i++)
		{
			ConnParams item = (ConnParams)appList.get(i);
			if( item!=null && item.status == AppStatus.NOTSETUP )
			{
				sortList.add(item);
			}	
		}

		appList = sortList;		
		StringBuffer sb = new StringBuffer();
		// The margin and popup height are scaled by StringUtil.scale, so the layout follows the
		// screen density.
		int mt = StringUtil.scale(5);
		int lh = StringUtil.scale(55);
		sb.append("<body style=\"background-image:url(sys:res\\img\\center_desktopview.png);margin:0\">");
		for(i=0;i<appList.size();i++)
		{
			ConnParams item = (ConnParams)appList.get(i);
			// A missing or zero-length icon file is replaced by a built-in resource path. This
			// rewrites the item itself, so later renders also use the default.
			String iconfilename = item.iconPath;
			File file = new File(iconfilename);
			if (!file.exists() || file.length()<=0)
			{		
				item.iconPath = "sys:res\\img\\default_desktopview.png";
			}
			
			iconfilename = item.smallIconPath;
			file = new File(iconfilename);
			if (!file.exists() || file.length()<=0)
			{		
				item.smallIconPath = "sys:res\\img\\default_s_desktopview.png";
			}
			
			// The list index serves both as the popup div id and as the popMenu argument, which
			// pairs each appitem with the div written right after it.
			String id = String.valueOf(i);
			
			sb.append("<appitem appid=\"").append(item.appId).append("\" ");
			sb.append("href=\"javascript:popMenu('").append(id).append("');\" />\r\n");			
			
			sb.append("<div name=\"popmenu\" style=\"background-image:url(sys:res\\img\\popbg_applistview.png);display:none;text-valign:middle");
			sb.append(";height:").append(lh).append("\" ");
			sb.append("id=\"").append(id).append("\" >\r\n");

			// Each status writes three cells of one third width each: an action, remove and info.
			// For an app that is not set up, the remove cell is a disabled image with no href.
			if (item.status == AppStatus.NOTSETUP)
			{				
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(mt).append(" 0 0 0");
				sb.append("\">\r\n");
				sb.append("<img src=\"sys:res\\img\\setup_applistview.png\" style=\"width:80%\" ");
				// The setup link carries the appId and the serverVersion joined by a fixed
				// separator, so one link names both the app and the target version.
				sb.append("href=\"script:srvmng.setup?id=").append(item.appId).append(".@%#*").append(item.serverVersion).append("\" ");
				sb.append("/>");
				sb.append("</div>");
				
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(mt).append(" 0 0 0");
				sb.append("\">\r\n");				
				sb.append("<img src=\"sys:res\\img\\remove_d_applistview.png\" style=\"width:80%\" ");
				sb.append("/>");
				sb.append("</div>");
				
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(mt).append(" 0 0 0");
				sb.append("\">\r\n");
				sb.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.open?id=").append(item.appId).append("\" ");
				sb.append("/>");
				sb.append("</div>");
			}
			else if(item.status == AppStatus.NEEDUPDATE)
			{
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(mt).append(" 0 0 0");
				sb.append("\">\r\n");
				sb.append("<img src=\"sys:res\\img\\undate_applistview.png\" style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.setup?id=").append(item.appId).append(".@%#*").append(item.serverVersion).append("\" ");
				sb.append("/>");
				sb.append("</div>");
				
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(mt).append(" 0 0 0");
				sb.append("\">\r\n");
				sb.append("<img src=\"sys:res\\img\\remove_applistview.png\" style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.remove?id=").append(item.appId).append("\" ");
				sb.append("/>");
				sb.append("</div>");
				
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(mt).append(" 0 0 0");
				sb.append("\">\r\n");
				sb.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.open?id=").append(item.appId).append("\" ");
				sb.append("/>");
				sb.append("</div>");
			}
			else if(item.status == AppStatus.HIGHVERSION)
			{
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(mt).append(" 0 0 0");
				sb.append("\">\r\n");
				sb.append("<img src=\"sys:res\\img\\sync_applistview.png\" style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.setup?id=").append(item.appId).append(".@%#*").append(item.serverVersion).append("\" ");
				sb.append("/>");
				sb.append("</div>");
				
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(mt).append(" 0 0 0");
				sb.append("\">\r\n");
				sb.append("<img src=\"sys:res\\img\\remove_applistview.png\" style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.remove?id=").append(item.appId).append("\" ");
				sb.append("/>");
				sb.append("</div>");
				
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(mt).append(" 0 0 0");
				sb.append("\">\r\n");
				sb.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.open?id=").append(item.appId).append("\" ");
				sb.append("/>");
				sb.append("</div>");
			}
			else if(item.status == AppStatus.LOCALSETUPED || item.status == AppStatus.SETUPED)
			{		
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(mt).append(" 0 0 0");
				sb.append("\">\r\n");
				sb.append("<img src=\"sys:res\\img\\setuped_applistview.png\" style=\"width:80%\" ");
				sb.append("/>");
				sb.append("</div>");
				
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(mt).append(" 0 0 0");
				sb.append("\">\r\n");
				sb.append("<img src=\"sys:res\\img\\remove_applistview.png\" style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.remove?id=").append(item.appId).append("\" ");
				sb.append("/>");
				sb.append("</div>");
				
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:").append(mt).append(" 0 0 0");
				sb.append("\">\r\n");
				sb.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.open?id=").append(item.appId).append("\" ");
				sb.append("/>");
				sb.append("</div>");
			}
			
			sb.append("</div>\r\n");
		}
		sb.append("</body>\r\n");
		
		return sb.toString();
	}
	
	/**
	 * Copies size and serverData from the first installedApps entry with the same appId into each
	 * appList entry. Entries with no server match keep their old values. installedApps must be
	 * non-null when appList is.
	 */
	public static void syncAppInfo()
	{	
		if( appList!=null )
		{
			for (int i=0;i<appList.size();i++)
			{
				ConnParams item = (ConnParams)appList.get(i);
				for (int j=0;j<installedApps.size();j++)
				{
					ConnParams item_1 = (ConnParams)installedApps.get(j);
					if( item_1!=null && item!=null && item.appId.equalsIgnoreCase(item_1.appId) )
					{
						item.size = item_1.size;
						item.serverData = item_1.serverData;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Asks the home app for the server app list. Unless loadingStyle is set, an empty host or a
	 * port of zero or less shows an alert with a gosetting link instead and sends nothing.
	 */
	public static void openHomePage(OpenUrlRequest request, Context x_context)
	{
		String host;
		int port;
		
		SysConfig sysConfig = AppConfig.getSysConfig();
		
		host = sysConfig.host;
		port = sysConfig.port;
		
		if(AppConfig.getRuntimeConfig().loadingStyle == false && (host.length() <= 0 || port<=0 ) )
		{
            String tipDlgMsg = ResUtil.getString("exmobi_res_msg_setipport", x_context);
            String tipTitle = ResUtil.getString("exmobi_res_msg_tip", x_context);
            AlertInfo info = new AlertInfo(AlertType.ALERT_INFO, tipTitle, tipDlgMsg, "script:gosetting", "", null);
            EventDispatcher.getInstance().getModule(0).aSend(0, info, x_context);
            return;
		}
			
		// The page manager is marked busy only when it is not already pending and the current
		// context is not WelcomActivity.
		PageManager pageMG = (PageManager)EventDispatcher.getInstance().getModule(0);
		if(!pageMG.isPending())
		{
			if(!(GaeaManager.appContext instanceof WelcomActivity)){
				pageMG.markBusy();
			}
		}
		
		HttpRequest req;
		
		String tgtAppId = "home_exmobi@welmerex";
		
		req = new HttpRequest(tgtAppId, 5);
		if( req.params == null )
		{
			req.params = new FormData();
		}
		// Action "1" is sent here. The setup and update commands send "2" with an appid and
		// version.
		req.params.put("action", "1");
		EventDispatcher.getInstance().getModule(2).aSend(3, req, x_context);
	
	}
	
	
	/**
	 * Sends the install request for one app as a native package, passing x_packageid as nativeurl.
	 */
	public static void sendSetupCommand(String x_appId,String x_version,String x_packageid)
	{
		HttpRequest req;
		
		String tgtAppId = "home_exmobi@welmerex";
		
		req = new HttpRequest(tgtAppId, 5);
		if( req.params == null )
		{
			req.params = new FormData();
		}
		
		// Set before the request goes out, so the result handlers see CMD_SETUP when they choose a
		// message.
		lastCommand = AppCommand.CMD_SETUP;

		req.params.put("action", "2");
		
		req.params.put("appid", x_appId);
		
		req.params.put("version", x_version);
		
		req.params.put("native", "1");

		req.params.put("nativeurl", x_packageid);
		// With incremental updates on, gettype "1" plus the manifest path is sent when the app
		// already has a MANIFEST.data, and "0" otherwise. With them off, no gettype is sent at
		// all.
		if (AppConfig.getRuntimeConfig().incrementalUpdate)
		{
			String manifestpath = StringUtil.getAppPath(x_appId, "MANIFEST.data");
			File f = new File(manifestpath);
			if( f.exists() )
			{
				req.params.put("gettype", "1");
				req.params.put("manifes.data.path", manifestpath);
			}
			else
			{
				req.params.put("gettype", "0");
			}
		}
			
		EventDispatcher.getInstance().getModule(2).aSend(3, req, GaeaManager.getAppContext());
	
	}
	
	/**
	 * Builds the same action "2" request as sendSetupCommand without the native fields. x_native
	 * travels on the request as nativeApp.
	 */
	public static void sendUpdateCommand(String x_appId,String x_version,boolean x_native)
	{
		HttpRequest req;
		
		String tgtAppId = "home_exmobi@welmerex";
		
		req = new HttpRequest(tgtAppId, 5);
		if( req.params == null )
		{
			req.params = new FormData();
		}
		
		lastCommand = AppCommand.CMD_UPDATE;

		req.params.put("action", "2");
		
		req.params.put("appid", x_appId);
		
		req.params.put("version", x_version);

		if (AppConfig.getRuntimeConfig().incrementalUpdate)
		{
			String manifestpath = StringUtil.getAppPath(x_appId, "MANIFEST.data");
			File f = new File(manifestpath);
			if( f.exists() )
			{
				req.params.put("gettype", "1");
				req.params.put("manifes.data.path", manifestpath);
			}
			else
			{
				req.params.put("gettype", "0");
			}
		}
		
		req.nativeApp = x_native;
			
		EventDispatcher.getInstance().getModule(2).aSend(3, req, GaeaManager.getAppContext());
	
	}
	
	/**
	 * Puts the root view into a connecting state, then starts UninstallAppWithCallbackThread if
	 * Manager knows the app. An unknown appId returns false without starting a thread.
	 */
	public static boolean startAppAction(String x_appId,String x_target, Context x_context, Function x_callback, boolean x_dialog)
	{
		PageManager pageMG = (PageManager)EventDispatcher.getInstance().getModule(0);
		
		// The root view is reconfigured and its progress dismissed before updateState, so the
		// state shown matches the new display mode.
		if( pageMG.rootView!=null )
		{
			PageHost pageHost = pageMG.rootView;
			pageHost.dismissProgress();
			pageMG.viewMode = DisplayMode.ShowNcView;
			pageHost.state = -99999;
			pageHost.cancelable = false;
			pageHost.visible = true;
			pageHost.displayMode = DisplayMode.showRemoveApp;
			pageHost.updateState(0,0,TransferState.ConnectServer,x_context);
		}
		
		boolean ret = false;

		if( Manager.getInstance().findApp(x_appId)==null )
		{
			ret = false;
		}
		else
		{
			UninstallAppWithCallbackThread task = new UninstallAppWithCallbackThread(x_appId, x_callback, x_dialog, x_context);
			task.start();
			
			// the thread runs on its own; this is the flag as it stands now
			ret = taskSucceeded;
		}

		return ret;
	}
	
	/**
	 * Deletes apps/<id>/ under the root directory and, when x_delDb is set, data/db/<id>.db3. For
	 * example, root ".../gaea/" and id "mail" give ".../gaea/apps/mail/". The result is true
	 * whatever the deletes did.
	 */
	public static boolean deleteAppFiles(String x_appId,boolean x_delDb, Function x_callback)
	{
		boolean ret = false;
		String desBaseDir;
		
		dirRemoved = false;
		callbackFunction = x_callback;

		// The root directory is joined to "apps" directly, so getRootDir must end with a separator
		// for these paths to work.
		desBaseDir = AppConfig.getRootDir() + "apps";
		
		String desDir = desBaseDir + "/" + x_appId + "/";
		File desDirFile;
		desDirFile = new File(desDir);
		
		if( desDirFile.isDirectory() )
		{
			FileUtil.deleteDir(desDirFile);
			dirRemoved = true;
		}
		
		if (x_delDb)
		{
			String dbPath = AppConfig.getRootDir() + "data"+"/db"+"/"+x_appId+".db3";
			FileUtil.deleteFile(dbPath);
		}
		
		ret = true;		
		
		return ret;
	}
	
	/**
	 * Merges server list_2 into local list_1 in place and always returns true. Example: local [A
	 * 1.0] and server [A 1.0, B 2.0] give A the status SETUPED. B is appended and, because it
	 * matches itself later, gets localOnly false. The sort then puts A before B, or drops B if its
	 * status is none of the five.
	 */
	public static boolean mergeAppLists(ArrayList list_1, ArrayList list_2)
	{
		boolean ret = false;
		int i, j;
		
		boolean find = false;

		// size and serverData are copied before the status pass. None of these loops check for
		// null entries, so both lists must be free of nulls.
		for(i=0;i<list_1.size();i++)
		{
			ConnParams app_1;
			app_1 = (ConnParams)list_1.get(i);
			for(j=0;j<list_2.size();j++)
			{				
				ConnParams app_2;
				app_2 = (ConnParams)list_2.get(j);

				if( app_1.appId.equalsIgnoreCase(app_2.appId) )
				{	
					app_1.size = app_2.size;
					app_1.serverData = app_2.serverData;
					break;
				}
			}
		}
		
		for(i=0;i<list_2.size();i++)
		{
			ConnParams app_2;
			app_2 = (ConnParams)list_2.get(i);
			
			find = false;
			for(j=0;j<list_1.size();j++)
			{				
				ConnParams app_1;
				app_1 = (ConnParams)list_1.get(j);

				if( app_2.appId.equalsIgnoreCase(app_1.appId) )
				{					
					int versionRes = StringUtil.compareVersion(app_2.serverVersion, app_1.version);
					if (versionRes>0)
					{
						app_1.status = AppStatus.NEEDUPDATE;
						app_1.serverVersion = app_2.serverVersion;
						find = true;													
					}
					else if (versionRes<0)
					{
						app_1.status = AppStatus.HIGHVERSION;
						app_1.serverVersion = app_2.serverVersion;
						find = true;						
					}
					else
					{
						app_1.status = AppStatus.SETUPED;
						app_1.serverVersion = app_2.serverVersion;
						find = true;						
					}
				}
			}
			
			if( !find )
			{
				list_1.add(app_2);				
			}
			
		}		
				
		
		for(i=0;i<list_1.size();i++)
		{
			ConnParams app_1;
			app_1 = (ConnParams)list_1.get(i);
			
			find = false;
			for(j=0;j<list_2.size();j++)
			{				
				ConnParams app_2;
				app_2 = (ConnParams)list_2.get(j);

				if( app_2.appId.equalsIgnoreCase(app_1.appId) )
				{
					find = true;
					break;
				}
			}			
		
			// localOnly is set only here. Apps found on the server are cleared back to false, so
			// stale flags from an earlier merge do not survive.
			if( !find )
			{
				app_1.status = AppStatus.LOCALSETUPED;
				app_1.serverVersion = "";
				app_1.localOnly = true;
			}
			else
			{
				app_1.localOnly = false;
			}
		}
			
		// Order: installed, local only, newer local version, update available, not installed
		ArrayList sortList = new ArrayList();
		for(i=0;i<list_1.size();i++)
		{
			ConnParams item = (ConnParams)list_1.get(i);
			if( item.status == AppStatus.SETUPED )
			{
				sortList.add(item);
			}	
		}
		
		for(i=0;i<list_1.size();i++)
		{
			ConnParams item = (ConnParams)list_1.get(i);
			if( item.status == AppStatus.LOCALSETUPED )
			{
				sortList.add(item);
			}			
		}
		
		for(i=0;i<list_1.size();i++)
		{
			ConnParams item = (ConnParams)list_1.get(i);
			if( item.status == AppStatus.HIGHVERSION )
			{
				sortList.add(item);
			}			
		}
		
		for(i=0;i<list_1.size();i++)
		{
			ConnParams item = (ConnParams)list_1.get(i);
			if( item.status == AppStatus.NEEDUPDATE )
			{
				sortList.add(item);
			}			
		}
		
		for(i=0;i<list_1.size();i++)
		{
			ConnParams item = (ConnParams)list_1.get(i);
			if( item.status == AppStatus.NOTSETUP )
			{
				sortList.add(item);
			}	
		}

		// Clearing and refilling keeps the caller's list object, unlike buildAppListHtml, which
		// replaces the static field.
		list_1.clear();
		list_1.addAll(sortList);
			
		ret = true;
		
		return ret;
	}
	
	/**
	 * Returns false for empty data, unparseable XML, or a root named "fault" or "html" in any
	 * case; both lists are cleared first either way. Results reach the caller only through
	 * non-null lists: a null item_list is replaced by a local one, and serverList must not be
	 * null.
	 */
	public static boolean parseAppList(ArrayList item_list, ArrayList serverList, String data, StringBuffer info)
	{
		boolean ret = false;
		
		ConfigNode x_node = null;
		
		if(item_list == null)
		{
			item_list = new ArrayList();
		}
		item_list.clear();
		serverList.clear();
		
		if(data == null || data.length() <= 0)
		{
			return ret;
		}
		
		x_node = XmlParser.parse(data);
		
		if(x_node != null)
		{
			String faultstr = x_node.getName();
			
			if( "fault".equalsIgnoreCase(faultstr) || "html".equalsIgnoreCase(faultstr) )
			{
				ret = false;
			}
			else
			{
				if( info!=null )
				{
					// On success the root element's name is appended to info.
					info.append(faultstr);
				}

				ArrayList appNodes;
					
				appNodes = x_node.getChildren("app");
		
				for(int i = 0; i < appNodes.size(); i++)
				{					
					ConfigNode sNode = null;
					
					sNode = (ConfigNode)appNodes.get(i);
				
					if( sNode!=null )
					{					
						ConnParams item=null;
						item = StringUtil.parseAppConfig(sNode,GaeaManager.getAppContext());
					
						// The server's version moves into serverVersion and version is emptied, so
						// the later merge compares the server version with the local one.
						item.serverVersion = item.version;
						item.version = "";
						item.size = sNode.getAttribute("size");

						// Entries with an empty appId, or with the home app's id, are left out of
						// the server list.
						if( item.appId.length()>0 && !item.appId.equalsIgnoreCase(AppConfig.homeAppId) )
						{								
							serverList.add(item);							
						}
					}
				}				
				
				// Local apps are loaded only after the server list parsed successfully. The merge
				// then sorts item_list in place.
				StringUtil.loadLocalApps(item_list);			
				
				mergeAppLists(item_list, serverList);
				
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Builds a LOCALSETUPED item from config.xml in each subdirectory of the apps root, creating
	 * that root if absent. Directories whose path ends in ".", unreadable or empty configs, and
	 * apps with an empty id or the home app's id are skipped.
	 */
	public static ArrayList scanLocalApps()
	{
		ArrayList item_list = new ArrayList(0);
		
		String rootdir;
		String config;
		
		rootdir = AppConfig.getRootDir() + "apps";
		File rootFile = new File(rootdir);
		if(!rootFile.exists())
		{
			rootFile.mkdirs();
		}
		
		File [] files = rootFile.listFiles();
		
		for(File f:files)
		{
			if(f.isDirectory())
			{
				String dirname = f.getPath();
				if(dirname.endsWith("."))
				{
					continue;
				}
				config = dirname + "/config.xml";
				
				config = FileUtil.readText(config, (Context) null);
				if(config != null&& config.length()>0)
				{
					ConfigNode x_node = null;
					x_node = XmlParser.parse(config);
					if(x_node != null)
					{
						ConnParams item = null;
						item = toAppItem(x_node);
						
						// The node is released once the item is built. Only the ConnParams object
						// is kept.
						x_node.release();
						
						item.status = AppStatus.LOCALSETUPED;
						item.serverVersion = "";

						if( item!=null && !(item.appId.length()<=0 || item.appId.equals("home_exmobi@welmerex")) )
						{
							item_list.add(item);
						}
					}
				}
					
			}
		}
		
		return item_list;
	  
	}
	
	/**
	 * Rebuilds appList from local storage, copies in the server data already held, and renders the
	 * list into srvmng.uixml, or srvmng_en.uixml when the locale is exactly "EN".
	 */
	public static void showAppList(Context x_context)
	{
		appList.clear();
		
		StringUtil.loadLocalApps(appList);
		
		syncAppInfo();		
		String innerHtml = buildAppListHtml(x_context);
		
		OpenDataRequest oReq;

		HashMap dataContent = new HashMap();
		dataContent.put("appsinfo", innerHtml);
		String sysConfig = AppConfig.getSysConfig().locale;
		
		String indexResDir = "sys";
		String indexResFN = "srvmng.uixml";
		
		if (sysConfig.equals("EN"))
		{
			indexResFN = "srvmng_en.uixml";
		}
		
		String desDir = StringUtil.getPath(indexResDir,indexResFN);

		// The template is filled before the size check, so an empty list still costs one template
		// read.
		String fromData = FileUtil.fillTemplate(desDir, dataContent, x_context);
		
		// By this point buildAppListHtml has replaced appList with the sorted list. A zero size
		// means nothing survived the status filter.
		if (appList.size()==0)
		{
			AlertInfo info = new AlertInfo(AlertType.ALERT_INFO,ResUtil.getString("EXMOBI_RES_MSG_TIP", x_context),ResUtil.getString("exmobi_RES_MSG_APPLISTNO", x_context),"","",null);		
			EventDispatcher.getInstance().getModule(2).aSend(0, info, x_context);
		}
		else
		{
			oReq = new OpenDataRequest();
			oReq.content = fromData;
			oReq.openMode = 0;
			oReq.useCache = false;						
				
			oReq.callType = 21;	
			
			EventDispatcher.getInstance().getModule(2).aSend(0, oReq, x_context);
	
		}
		
	}
	
	/**
	 * Rebuilds installedApps from a server response and reloads local apps into appList. A missing
	 * or unparseable response leaves installedApps empty but still syncs and publishes it. A
	 * "fault" or "html" root is treated as an empty list.
	 */
	public void handleAppListResponse(ConnRequest req)
	{
		ConfigNode x_node = null;
		String data;		
		
		installedApps.clear();		
		appList.clear();
		
		StringUtil.loadLocalApps(appList);
		
		if( req.responseData!=null )
		{
			// new String(byte[]) decodes with the platform default charset.
			data = new String(req.responseData);
			x_node = XmlParser.parse(data);
			
		}

		if(x_node != null)
		{
			String faultstr = x_node.getName();
			
			boolean isFault = false;
			if( "fault".equalsIgnoreCase(faultstr) || "html".equalsIgnoreCase(faultstr) )
			{
				isFault = true;
			}
			
			ArrayList apps = x_node.getChildren("app");
			// If the root has no app child list, the method returns before syncAppInfo and
			// setServerApps. Both lists then stay as cleared and reloaded above.
			if(apps == null){
				return;
			}if(isFault){
				apps.clear();
			}
			
			for(int m=0;m<apps.size();m++)
			{
				ConfigNode node = (ConfigNode)apps.get(m);
				if( node!=null )
				{					
					ConnParams item = StringUtil.parseAppConfig(node,appContext);
		
					item.serverVersion = item.version;
					item.version = "";
					item.size = node.getAttribute("size");
					if(AppConfig.getRuntimeConfig().loadingStyle == true){
						item.loadingStyle = true;
					}
					// Only empty ids are skipped here. Unlike parseAppList, the home app is not
					// filtered out.
					if( item.appId.length()>0 )
					{				
						installedApps.add(item);
					}
				}
			}
		}
		
		syncAppInfo();		
		// The server list is handed to Manager before the root view is refreshed, so the refresh
		// sees the new data.
		Manager.getInstance().setServerApps(installedApps);
		
		PageManager pageMG = (PageManager)EventDispatcher.getInstance().getModule(0);
		
		if( pageMG.rootView!=null )
		{
			pageMG.rootView.refresh();
		}

	}
	
	/**
	 * Copies the appid parameter onto the request, optionally posts a progress runnable, and
	 * starts SetupThread. The posted runnable and the thread run separately, so neither can rely
	 * on the other having started.
	 */
	public void handleSetupRequest(ConnRequest x_req, Context x_context)
	{
		String appId ;
		
		appId = x_req.requestParams.getValue("appid");

		if( appId!=null && appId.length()>0 )
		{
			x_req.appId = appId;
		}
		
		boolean showProgress = true;
		// Progress is hidden only when a registered eventHandler says so. Without a registered
		// handler, progress is shown whenever a root view exists.
		if( eventHandler!=null && ViewManager.getInstance().contains(eventHandler))
		{
			if(!((JSAppManager)eventHandler).isShowSetupAppProgress){
				showProgress = false;
			}
		}
		Activity context = GaeaManager.getTopActivity();
		
		// When no top activity exists, x_context is cast to Activity, so callers must pass an
		// Activity then.
		if(context == null){
			context = (Activity) x_context;
		}
		PageManager pageMG = (PageManager)EventDispatcher.getInstance().getModule(0);
		if( pageMG.rootView!=null && showProgress)
		{
			StringUtil.handler.post(new ShowSetupRunnable(this, pageMG, x_req, context));
		}
		Thread thread = new SetupThread(this, x_req, context, pageMG);
		thread.start();
	}

	/**
	 * Installs a downloaded setup package into the native app area. A full package is unzipped
	 * into nativeapps/<lowercased id>, while a diff is applied in native mode. On failure,
	 * lastCommand becomes CMD_SETUPFAILED and that folder is deleted.
	 */
	public void onSetupResult(SrvManager manager, Context context, String appid, boolean isDiff, String packagefile){
		boolean ret;
		if (isDiff)
		{
			ret = applyDiffUpdate(appid,true,packagefile);
		}
		else
		{
			ret = installPackage(appid.toLowerCase(), "",true,packagefile);
		}
		
		if( !ret )
		{
			lastCommand = AppCommand.CMD_SETUPFAILED;
			FileUtil.deleteDir(new File(StringUtil.getPath("nativeapps", appid.toLowerCase())));
		}
		
		PageManager pageMG = (PageManager)EventDispatcher.getInstance().getModule(0);
			
		if( pageMG.rootView!=null )
		{
			pageMG.rootView.dismissProgress();
		}
		// With loadingStyle on, the app's config.xml is read and written back with loadingStyle
		// set, whether or not the install succeeded.
		if(AppConfig.getRuntimeConfig().loadingStyle == true){
			String configName = StringUtil.getAppPath(appid, "config.xml");
			ConnParams p = StringUtil.readAppConfig(configName, GaeaManager.appContext);
			if(p != null){
				p.loadingStyle = true;
				FileUtil.writeText(configName, p.toXml());
			}
			
		}
		String tgtAppId = appid;
		if( ret )
		{
			CoreFactory.getInstance(context).appInstalled(tgtAppId);
		}
		// A registered handler receives a ResultEvent with type 100 and the install result.
		// Otherwise a DownloadSuccessRunnable is posted to the UI handler.
		if( manager.eventHandler!=null && ViewManager.getInstance().contains(manager.eventHandler))
		{
			ResultEvent revent = new ResultEvent();
			if (!ret){
				revent.success = false;
			}
			else{
				revent.success = true;
				
			}
			
			revent.eventType = 100;
			manager.eventHandler.handleEvent(revent,context);
		}
		else
		{
			StringUtil.handler.post(new DownloadSuccessRunnable(this, context));
		}
		
	
	}

	/**
	 * Works like onSetupResult for the non-native area. A full package goes to apps/<lowercased
	 * id>, and a failure deletes the directory through deleteAppDir. isNative is only passed on to
	 * the result task.
	 */
	public void onUpdateResult (SrvManager manager, Context context, String appid, boolean isDiff, boolean isNative, String packagefile){
		boolean ret;
		if (isDiff)
		{
			ret = applyDiffUpdate(appid,false,packagefile);
		}
		else
		{
			ret = installPackage(appid.toLowerCase(), "",false,packagefile);
		}
		
		if( !ret )
		{
			lastCommand = AppCommand.CMD_SETUPFAILED;
			deleteAppDir(appid);
		}
		
		PageManager pageMG = (PageManager)EventDispatcher.getInstance().getModule(0);
			
		if( pageMG.rootView!=null )
		{
			pageMG.rootView.dismissProgress();
		}
		if(AppConfig.getRuntimeConfig().loadingStyle == true){
			String configName = StringUtil.getAppPath(appid, "config.xml");
			ConnParams p = StringUtil.readAppConfig(configName, GaeaManager.appContext);
			if(p != null){
				p.loadingStyle = true;
				FileUtil.writeText(configName, p.toXml());
			}
			
		}
		String tgtAppId = appid;
		if( ret )
		{
			CoreFactory.getInstance(context).appInstalled(tgtAppId);
		}
		if( manager.eventHandler!=null && ViewManager.getInstance().contains(manager.eventHandler))
		{
			ResultEvent revent = new ResultEvent();
			if (!ret){
				revent.success = false;
			}
			else{
				revent.success = true;
				
			}
			
			revent.eventType = 100;
			manager.eventHandler.handleEvent(revent,context);
		}
		else
		{
			// The message follows lastCommand, which the failure branch above may have just
			// changed. Any other value leaves the message empty.
			String s = "";
			if( lastCommand == AppCommand.CMD_UPDATE )
			{
				s = ResUtil.getString("exmobi_RES_MSG_UPDASUCC",context);		
			}		
			else if( lastCommand == AppCommand.CMD_SETUP )
			{		
				s = ResUtil.getString("exmobi_RES_MSG_INSTASUCC",context);	
			}
			else if( lastCommand == AppCommand.CMD_REMOVE )
			{		
				s = ResUtil.getString("exmobi_RES_MSG_UNINSTASUCC",context);	
			}
			else if( lastCommand == AppCommand.CMD_SETUPFAILED )
			{		
				s = ResUtil.getString("exmobi_RES_MSG_INSTALLFAIL",context);	
			}

			// Both runnables go to the same handler in this order, and an Android Handler runs
			// posts in order, so the result is shown before cleanup.
			Runnable r_1 = new ShowUpdateResultTask(this,context,appid,s,isNative);
			StringUtil.handler.post(r_1);
			
			Runnable r_2 = new CleanupRunnable(this);
			StringUtil.handler.post(r_2);
			
		}
		
	}
	
	/**
	 * Starts UninstallAppThread for the given app and returns at once. The outcome arrives on that
	 * thread.
	 */
	public void setupAppAsync(String app, Context x_context)
	{			
		Thread uninstallThread = new UninstallAppThread(this, app, x_context);
		uninstallThread.start();
	}
	
	/**
	 * The id is lowercased to match the directory name used by installPackage.
	 */
	public boolean removeApp(String app)
	{		
		return deleteAppDir(app.toLowerCase());
	}
	
		
	/**
	 * Unzips the package into apps/<appId>, or nativeapps/<appId> when type is true. An empty data
	 * argument means tmp/appinfo.dat. A non-zero unzip result returns false and leaves the package
	 * in place. After a successful unzip the package is deleted, and a failed delete is only
	 * logged.
	 */
	public boolean installPackage(String appId, String name, boolean type, String data)
	{
		boolean ret = true;
		String desDir;
		
		desDir = StringUtil.getPath("apps", appId);

		if( type )
		{
			desDir = StringUtil.getPath("nativeapps", appId);
		}
	
		if(data == null || data .length() <= 0)
		{
			data = StringUtil.getPath("tmp","appinfo.dat");
		}
		
		int mergeRs = FileUtil.unzip(data,desDir+"/");
		if( mergeRs!=0 )
		{
			ret = false;
		}
		else
		{
			File delFile;
			delFile = new File(data);
		
			if( delFile.exists() )
			{
				boolean del_ret = delFile.delete();
				if( !del_ret )
				{
					Log.e("SrvManager",
							"setupService(): Can NOT delete file = " + data);
				}
			}
			
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Unpacks a diff package into a temporary folder, then applies each add or delete listed in
	 * its diff.xml to the installed app. For id "mail" the folder is getPath("tmp", "tmpmail/"),
	 * and diff.xml is read from inside it. Source files are resolved under "data/tmp/tmpmail"
	 * through getPath. It returns false when diff.xml is missing or any step fails.
	 */
	public boolean applyDiffUpdate(String x_appId, boolean x_isNative, String filename)
	{
		StringBuffer desDir = new StringBuffer();
		desDir.append("tmp").append(x_appId).append("/");
		String desDirFile = StringUtil.getPath("tmp",desDir.toString());
		String desDiffDataFile = StringUtil.getPath("tmp",desDir.append("/diff.xml").toString());
		
		StringBuffer appSrcDir = new StringBuffer();
		appSrcDir.append("data/tmp/tmp").append(x_appId);
		
		File dirF = new File(desDirFile);
		boolean ret = false;
		String fn;
		
		// A folder left from an earlier run is removed first, so old files cannot be copied as
		// part of this diff.
		if(dirF.exists())
		{
			FileUtil.deleteDir(dirF);
		}
		
		// the unpack result is not checked; a missing diff.xml fails below
		FileUtil.unzip(filename, desDirFile);
		
		ConfigNode diffNode = XmlParser.parseFile(desDiffDataFile, GaeaManager.getAppContext());
		
		if( diffNode!=null )
		{			
			ret = true;
			String appManifestPath = StringUtil.getAppPath(x_appId, "MANIFEST.data");
			if (x_isNative)
				appManifestPath = StringUtil.getNativeAppPath(x_appId, "MANIFEST.data");
			// Each base directory is taken as the parent folder of its MANIFEST.data path. Every
			// entry's path must stay inside these folders.
			File appBaseDir = new File(appManifestPath).getAbsoluteFile().getParentFile();
			File srcBaseDir = new File(StringUtil.getPath(appSrcDir.toString(), "MANIFEST.data")).getAbsoluteFile().getParentFile();
			// each child of diff.xml names a file or folder to add or delete
			for(int i=0;i<diffNode.children.size();i++)
			{
				ConfigNode sNode = diffNode.children.get(i);
				String operateType = sNode.getName();
				String fileType = sNode.getAttribute("filetype");
				boolean isDir = false;
				// The filetype attribute "dir", in any case, selects a folder copy. Any other
				// value copies a single file.
				if (fileType.equalsIgnoreCase("dir"))
				{
					isDir = true;
				}
				
				String relativePath = sNode.getText();
				
				// Only "add" is matched by name. Every other element name is handled as a delete.
				if (operateType.equalsIgnoreCase("add"))
				{
					String srcPath = StringUtil.getPath(appSrcDir.toString(), relativePath).replaceAll("//", "/");
					File fileObj = new File(srcPath);

					String desPath = StringUtil.getAppPath(x_appId, relativePath);
					
					if (x_isNative)
						desPath = StringUtil.getNativeAppPath(x_appId, relativePath);
					
					desPath = desPath.replaceAll("//", "/");
					
					// An entry that resolves outside its base folder fails the whole update and
					// stops the loop. Entries already applied stay applied.
					if (!isInsideDir(srcBaseDir, srcPath) || !isInsideDir(appBaseDir, desPath))
					{
						ret = false;
						break;
					}
					
					File fileObj_1 = new File(desPath);
					// An existing target is deleted first, so the copy replaces it instead of
					// merging into it. If that delete fails, the update stops.
					if (fileObj_1.exists())
					{
						ret = FileUtil.deleteDir(fileObj_1);
						if (!ret)
							break;
					}
					
					// A missing source file is skipped without changing ret.
					if( fileObj.exists() )
					{
						if (isDir)
						{
							FileUtil.copyDir(srcPath, desPath, GaeaManager.getAppContext());
						}
						else
						{
							FileUtil.copyFile(srcPath, desPath);
						}
					}
				}
				else 
				{
					String desPath = StringUtil.getAppPath(x_appId, relativePath);
					
					if (x_isNative)
						desPath = StringUtil.getNativeAppPath(x_appId, relativePath);
					
					desPath = desPath.replaceAll("//", "/");	
					if (!isInsideDir(appBaseDir, desPath))
					{
						ret = false;
						break;
					}
					File fileObj = new File(desPath);
					
					// A target that does not exist leaves ret unchanged, so deleting an absent
					// file counts as success.
					if (fileObj.exists())
						ret = FileUtil.deleteDir(fileObj);
					
					if (!ret)
						break;
				} 
			}
			
			// The new manifest is copied after the loop even when the loop stopped with ret false.
			String manifestFileSrc = StringUtil.getPath(appSrcDir.toString(), "MANIFEST.data");
			String manifestFileDes = StringUtil.getAppPath(x_appId, "MANIFEST.data");
			
			if (x_isNative)
				manifestFileDes = StringUtil.getNativeAppPath(x_appId, "MANIFEST.data");				
			
			File fileObj = new File(manifestFileSrc);
			if (fileObj.exists())
			{			
				FileUtil.copyFile(manifestFileSrc,manifestFileDes);
			}
		}

		// The temporary folder is removed on every path, including when diff.xml could not be
		// parsed.
		fn = desDirFile;

		File fFile = new File(fn);
		if( fFile.exists() )
		{
			FileUtil.deleteDir(fFile);
		}
		
		return ret;
	}
	
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. Base /a/app accepts
	 * /a/app/x, but rejects /a/app/../b (which becomes /a/b) and /a/appx, because the base must be
	 * followed by a separator. Any IOException counts as outside.
	 */
	private static boolean isInsideDir(File baseDir, String path)
	{
		try
		{
			String base = baseDir.getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Deletes the app directory and reports the result, either as a type 101 ResultEvent to a
	 * registered handler or as an alert shown only on failure. CoreFactory.appRemoved is called in
	 * both branches, even when the delete failed.
	 */
	public void onRemoveResult(final String appid, final Context x_context)
	{		
		boolean ret = removeApp(appid);
		
		if( eventHandler!=null && ViewManager.getInstance().contains(eventHandler))
		{
			ResultEvent revent = new ResultEvent();
			revent.success = ret;
			revent.eventType = 101;
			CoreFactory.getInstance(x_context).appRemoved(appid);
			eventHandler.handleEvent(revent, x_context);
		}
		else
		{
			if( !ret )
			{		
				String msg = ResUtil.getString("exmobi_RES_MSG_UNINSTAFAIL", x_context);
				
		         String tip = ResUtil.getString("EXMOBI_RES_MSG_TIP", x_context);

		        AlertInfo aInfo = new AlertInfo(AlertType.ALERT_INFO, tip, msg, "", "", null);
                EventDispatcher.getInstance().dispatch(0, aInfo, x_context);
			}
			
			CoreFactory.getInstance(x_context).appRemoved(appid);
			
		}
	}
	
	/**
	 * Success means deleteDir reported true or the directory no longer exists, so an app with no
	 * directory counts as removed.
	 */
	public boolean deleteAppDir(String appId)
	{
		boolean ret = true;
		String desdir;
		
		desdir = StringUtil.getPath("apps", appId);

		File desdirF = new File(desdir);			
		ret = FileUtil.deleteDir(desdirF) || !desdirF.exists();
		
		return ret;
	}
	
	
	/**
	 * Builds an info page for each appList entry whose id matches, ignoring case, and opens it
	 * with openMode 1. Each row of id, client version, server version and size appears only when
	 * its value is non-empty.
	 */
	public void showAppInfo(String id)
	{
		if( id!=null && id.length()>0 )
		{
			
			for(int i=0;i<appList.size();i++)
			{
				ConnParams item = (ConnParams)appList.get(i);	
				if( item!=null && item.appId.equalsIgnoreCase(id) )
				{
					HashMap dataContent = new HashMap();
					StringBuffer infostr = new StringBuffer();
					
					int fh = StringUtil.scale(50);
					int lh = StringUtil.scale(25);
					
					infostr.append("<body style=\"background-image:url(sys:res\\img\\desktopview\\center_desktopview.png)\">");
					
					infostr.append("<div style=\"text-align:center\" >\r\n");
					infostr.append("<div style=\"background-image:url(sys:res\\img\\applistview\\appinfobgheader_applistview.png);");
					infostr.append("width:90%;height:10\" />");
					infostr.append("<div style=\"background-image:url(sys:res\\img\\applistview\\appinfobg_applistview.png);");
					infostr.append("width:90%;");
					infostr.append("\" >\r\n");

					String iconfilename = item.mainIconPath;
					File file = new File(iconfilename);
					// Falls back to the default main icon when the path is empty or the file is
					// missing or zero-length, and writes the fallback into the item.
					if (!file.exists() || iconfilename.length()<=0 || file.length()<=0)
					{		
						item.mainIconPath = "sys:res\\img\\defaultmain_desktopview.png";
					}					
					
					infostr.append("<div style=\"width:90%;");
					int imgMt = 0;
					int mt = 0;
					int ml = 10;
					infostr.append("margin:").append(imgMt).append(" 0 0 ").append(ml).append("; ");
					infostr.append("\">\r\n");
					infostr.append("<img src=\"").append(item.mainIconPath).append("\" ");
					infostr.append("style=\"");
					infostr.append("width:80%;");
					infostr.append("height:");
					infostr.append(fh);
					infostr.append("\" />\r\n");
					infostr.append("</div>\r\n");
					
					String temp;
					StringBuffer str = new StringBuffer();
					str.append(item.name).append("  ").append(item.version);
					
					infostr.append("<div style=\"width:90%;");
					infostr.append("margin:").append(mt).append(" 0 0 ").append(ml).append("; ");
					infostr.append("\">\r\n");
					infostr.append("<div style=\"width:100%;");
					infostr.append("height:").append(lh);
					infostr.append("\">\r\n");	
					temp = "<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">"+str.delete(0, str.length()).append(ResUtil.getString("exmobi_res_msg_appid", GaeaManager.getAppContext())+":"+item.appId).append("</font>\r\n");;
					infostr.append(temp);
					infostr.append("</div>\r\n");	
					
					if( item.version!=null && item.version.length()>0 )
					{
						str.delete(0, str.length());
						temp = "<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">"+str.append(ResUtil.getString("exmobi_res_msg_versionclient", GaeaManager.getAppContext())+":"+item.version).append("</font>\r\n");
						
						infostr.append("<div style=\"width:100%;");
						infostr.append("height:").append(lh);
						infostr.append("\">\r\n");
						infostr.append(temp);
						infostr.append("</div>\r\n");
					}
					
					if( item.serverVersion!=null && item.serverVersion.length()>0 )
					{
						str.delete(0, str.length());
						temp = "<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">"+str.append(ResUtil.getString("exmobi_res_msg_versionserver", GaeaManager.getAppContext())+":"+item.serverVersion).append("</font>\r\n");
						
						infostr.append("<div style=\"width:100%;");
						infostr.append("height:").append(lh);
						infostr.append("\">\r\n");
						infostr.append(temp);
						infostr.append("</div>\r\n");
					}
					
					if( item.size!=null && item.size.length()>0 )
					{
						str.delete(0, str.length());
						temp = "<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">"+str.append(ResUtil.getString("exmobi_res_msg_size", GaeaManager.getAppContext())+":"+item.size).append("</font>\r\n");
						
						infostr.append("<div style=\"width:100%;");
						infostr.append("height:").append(lh);
						infostr.append("\">\r\n");
						infostr.append(temp);
						infostr.append("</div>\r\n");
					}
					
					str.delete(0, str.length());
					str.append(ResUtil.getString("exmobi_res_msg_status", GaeaManager.getAppContext())+":");
					// A status outside these five leaves only the "status:" label in the row.
					if (item.status == AppStatus.SETUPED)
					{
						str.append(ResUtil.getString("exmobi_res_msg_setuped", GaeaManager.getAppContext()));
					}
					else if (item.status == AppStatus.NOTSETUP)
					{
						str.append(ResUtil.getString("exmobi_res_msg_notsetup", GaeaManager.getAppContext()));
					}
					else if (item.status == AppStatus.NEEDUPDATE)
					{
						str.append(ResUtil.getString("exmobi_res_inter_needupdate", GaeaManager.getAppContext()));
					}
					else if (item.status == AppStatus.LOCALSETUPED)
					{
						str.append(ResUtil.getString("exmobi_res_msg_localsetup", GaeaManager.getAppContext()));
					}
					else if (item.status == AppStatus.HIGHVERSION)
					{
						str.append(ResUtil.getString("exmobi_res_msg_hightversion", GaeaManager.getAppContext()));
					}

					infostr.append("<div style=\"width:100%;");
					infostr.append("height:").append(lh);
					infostr.append("\">\r\n");
					infostr.append("<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">").append(str).append("</font>\r\n");;
					infostr.append("</div>\r\n");
					
					str.delete(0, str.length());
					str.append(item.description);
					infostr.append("<div style=\"width:100%;");
					infostr.append("\">\r\n");
					infostr.append("<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">").append(str).append("</font>\r\n");;
					infostr.append("</div>\r\n");
					infostr.append("</div>\r\n");
					
					infostr.append("<div style=\"width:90%;");
					infostr.append("margin:").append(mt).append(" 0 0 ").append(ml).append("; ");
					infostr.append("\">\r\n");
					// The action buttons match the list popup. Installed and local-only apps get a
					// single remove button at 40% width, while update and higher-version apps get
					// two half-width cells.
					if( item.status == AppStatus.SETUPED )
					{

						infostr.append("<div style=\"width:100%;text-align:center\" >");
						infostr.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:40%\" ");
						infostr.append("href=\"script:srvmng.remove?id=").append(item.appId).append("\" ");
						infostr.append("/>");
						infostr.append("</div>");	
					}
					else if( item.status == AppStatus.NOTSETUP )
					{
						infostr.append("<div style=\"width:100%;text-align:center\" >");
						infostr.append("<img src=\"sys:res\\img\\applistview\\setup_applistview.png\" style=\"width:40%\" ");
						infostr.append("href=\"script:srvmng.setup?id=").append(item.appId).append(".@%#*").append(item.serverVersion).append("\" ");
						infostr.append("/>");	
						infostr.append("</div>");					
					}
					else if( item.status == AppStatus.NEEDUPDATE )
					{
						infostr.append("<div style=\"width:50%;text-align:center\" >");
						infostr.append("<img src=\"sys:res\\img\\applistview\\undate_applistview.png\" style=\"width:80%\" ");
						infostr.append("href=\"script:srvmng.setup?id=").append(item.appId).append(".@%#*").append(item.serverVersion).append("\" ");
						infostr.append("/>");	
						infostr.append("</div>");
						
						infostr.append("<div style=\"width:50%;text-align:center\" >");
						infostr.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:80%\" ");
						infostr.append("href=\"script:srvmng.remove?id=").append(item.appId).append("\" ");
						infostr.append("/>");	
						infostr.append("</div>");			
					}
					else if( item.status == AppStatus.LOCALSETUPED )
					{
						infostr.append("<div style=\"width:100%;text-align:center\" >");
						infostr.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:40%\" ");
						infostr.append("href=\"script:srvmng.remove?id=").append(item.appId).append("\" ");
						infostr.append("/>");	
						infostr.append("</div>");	
					}
					else if( item.status == AppStatus.HIGHVERSION )
					{
						infostr.append("<div style=\"width:50%;text-align:center\" >");
						infostr.append("<img src=\"sys:res\\img\\applistview\\sync_applistview.png\" style=\"width:80%\" ");
						infostr.append("href=\"script:srvmng.setup?id=").append(item.appId).append(".@%#*").append(item.serverVersion).append("\" ");
						infostr.append("/>");	
						infostr.append("</div>");	

						infostr.append("<div style=\"width:50%;text-align:center\" >");
						infostr.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:80%\" ");
						infostr.append("href=\"script:srvmng.remove?id=").append(item.appId).append("\" ");
						infostr.append("/>");	
						infostr.append("</div>");	
					}
					infostr.append("</div>");
					infostr.append("</div>\r\n");
					infostr.append("<div style=\"background-image:url(sys:res\\img\\applistview\\appinfobgfooter_applistview.png);");
					infostr.append("width:90%;height:10\" />");
					infostr.append("<br/>");
					infostr.append("</body>\r\n");
					
					String sysConfig = AppConfig.getSysConfig().locale;
					
					String indexResDir = StringUtil.getPath("sys", "appinfo.uixml");
					
					if (!sysConfig.equals("EN"))
					{
						indexResDir = "sys";
						String indexResFN = "appinfo.uixml";
						
						indexResDir = StringUtil.getPath(indexResDir,indexResFN);
					}
					
					dataContent.put("appinfo", infostr.toString());
					
					String fromData = FileUtil.fillTemplate(indexResDir, dataContent, GaeaManager.getAppContext());
					
					OpenDataRequest oReq;
					oReq = new OpenDataRequest();
					oReq.content = fromData;
					oReq.openMode = 1;
					oReq.useCache = false;						
						
					oReq.callType = 22;	
					
					EventDispatcher.getInstance().getModule(2).aSend(0, oReq, GaeaManager.getAppContext());

				}
			}
		}
	}
	
	
}
