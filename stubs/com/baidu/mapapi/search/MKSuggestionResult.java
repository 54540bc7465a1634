/*
 * Stand-in for the Baidu map SDK's SuggestionResult type: MKSearchListener names it, but this stand-in runs
 * no such search, so it carries nothing.
 */
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
