package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.util.location.CellInfo;

/**
 * The cell the phone is in: cell id, area code, country and network code. All read "" until
 * setCellIdInfo gives the cell.
 */
public class JSCellIdInfo extends JSBaseObject {

	private static final long serialVersionUID = -6155962300874357226L;

	private String cellId = "";
	private String lac = "";
	private String mcc = "";
	private String mnc = "";

	public JSCellIdInfo() {
	}

	@Override
	public String getClassName() {
		return "CellIdInfo";
	}

	public void setCellIdInfo(CellInfo info) {
		cellId = "" + info.cellId;
		lac = "" + info.locationAreaCode;
		mcc = "" + info.mobileCountryCode;
		mnc = "" + info.mobileNetworkCode;
	}

	public String jsGet_cellid() {
		return cellId;
	}

	public String jsGet_lac() {
		return lac;
	}

	public String jsGet_mcc() {
		return mcc;
	}

	public String jsGet_mnc() {
		return mnc;
	}

	public String jsGet_objName() {
		return "cellidinfo";
	}
}
