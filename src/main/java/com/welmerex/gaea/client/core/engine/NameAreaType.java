package com.welmerex.gaea.client.core.engine;

/**
 * Settings of a chart: its kind, where its data comes from and in which form, where the legend
 * and the names sit, how the axes and the labels are drawn.
 */
public enum NameAreaType {
	RT_COLUMNCHART,
	RT_XML, RT_CSV, RT_ELMENT, RT_ERROR,
	RT_USELOCALDATA, RT_USEHTTPDATA, RT_USEDATAERROR,
	RT_PROPAREA_TOP, RT_PROPAREA_BOTTOM, RT_PROPAREA_RIGHT, RT_PROPAREA_HIDDEN,
	RT_NAMEAREA_HIDDEN,
	RT_XSTYLE_LABEL, RT_XSTYLE_EXCEL,
	RT_YSTYLE_NORMAL, RT_YSTYLE_ORIGINAL,
	RT_LABELFORMAT_NULL, RT_LABELFORMAT_VALUE
}
