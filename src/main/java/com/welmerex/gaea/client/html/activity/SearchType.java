package com.welmerex.gaea.client.html.activity;

/**
 * What a queued map search does with its answer.
 */
public enum SearchType
{
	/** A marker of the page without coordinates: geocode it and show it. */
	Search_Mark,
	/** Places matching a name in a city, handed to the poi callback. */
	Search_GetAddrResult,
	/** Places matching a name in a city, each added as a marker. */
	Search_AddMarksByName,
	/** The place of an address, handed to the geo callback. */
	Search_GetGeoResult,
	/** The place of an address, added as a marker. */
	Search_AddGeoMarkByName
}
