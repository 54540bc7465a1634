package com.welmerex.gaea.client.html.activity;

/**
 * One marker of a map view: where it is, what its popup shows, and for a marker still to be found,
 * what to look up. The Baidu view names the text name/detail/remark/iconPath, the AMap view
 * title/navIcon/navData/icon.
 */
public class MapMarkerInfo
{
	public String id = "";
	public String name = "";
	public String title = "";
	public String city = "";
	public String address = "";
	public String keyword = "";
	public String description = "";
	public String iconPath = "";
	public String icon = "";
	public String navIcon = "";
	public String navData = "";
	public String detail = "";
	public String remark = "";
	/** The line group the marker belongs to; null for none. */
	public String group;
	/**
	 * -1 marks an unset coordinate.
	 */
	public double latitude = -1;
	public double longitude = -1;
	public boolean visible = true;
	/** What a queued marker waits for; markers read from the page are looked up by name and city. */
	public SearchType searchType = SearchType.Search_Mark;
}
