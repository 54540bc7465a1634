/*
 * Stand-in for the Baidu map SDK's BusLineResult type: MKSearchListener names it, but this stand-in runs
 * no such search, so it carries nothing.
 */
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
