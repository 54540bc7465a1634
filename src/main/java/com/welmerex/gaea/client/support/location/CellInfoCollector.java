/*
 * Reads the phone's current serving cell from the telephony service and turns it into a list of
 * CellInfo records for a location lookup. A single shared instance keeps the list and the last
 * parsed codes in fields. Each call clears and refills that same list and returns the same object,
 * so a list a caller kept from an earlier call changes too. On GSM the serving cell comes first,
 * followed by one entry per neighbouring cell that reuses its codes. On CDMA the list holds one
 * entry that also carries the base station's coordinates.
 */
package com.welmerex.gaea.client.support.location;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.util.LogUtil;
import com.welmerex.gaea.client.util.location.CellInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 基站信息搜集类
 * 
 */
public class CellInfoCollector {

    private static CellInfoCollector instance = new CellInfoCollector();
    private TelephonyManager telephonyManager;
    private GsmCellLocation gsmCellLocation;
    private CdmaCellLocation cdmaCellLocation;
    private int lac;
    private String mobileNetworkCode;
    private String mobileCountryCode;
    /**
     * Raw list reused by every call; collectCells returns this object itself.
     */
    private ArrayList cells = new ArrayList();

    public static synchronized CellInfoCollector getInstance() {
        return instance;
    }

    public ArrayList collectCells(Context context) {
        // The list is cleared even on the paths that then return null or leave it empty.
        cells.clear();
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // For this one device model no update request is made, and the location read below is
        // whatever the telephony service already holds.
        if (!"eg968b".equalsIgnoreCase(AppConfig.getDeviceInfo().getDeviceModel())) {
            CellLocation.requestLocationUpdate();
        }
        CellInfo celler = new CellInfo();
        CellLocation loc = telephonyManager.getCellLocation();

        // With no cell location this returns null rather than an empty list, so callers must check
        // for both.
        if (loc == null) {
            return null;
        }

        if (loc instanceof GsmCellLocation) {
            gsmCellLocation = (GsmCellLocation) loc;
            lac = gsmCellLocation.getLac();
            // The operator string is split by position, so "12345" gives country code "123" and
            // network code "45". A shorter string (no operator yet) leaves the codes empty.
            String networkOperator = telephonyManager.getNetworkOperator();
            // A null operator string would throw here; only length is checked.
            mobileCountryCode = networkOperator.length() >= 3 ? networkOperator
                    .substring(0, 3) : "";
            mobileNetworkCode = networkOperator.length() >= 5 ? networkOperator
                    .substring(3, 5) : "";

            celler.cellId = gsmCellLocation.getCid();
            celler.mobileCountryCode = mobileCountryCode;
            celler.mobileNetworkCode = mobileNetworkCode;
            celler.locationAreaCode = lac;
            celler.radioType = "gsm";
            cells.add(celler);
            LogUtil.logInfo(celler.toString());

            // Neighbour entries carry only their own cell id, with the serving cell's area and
            // operator codes, and no radio type; a null neighbour list adds nothing.
            List infos = telephonyManager.getNeighboringCellInfo();
            int len = infos == null ? 0 : infos.size();
            for (int i = 0; i < len; i++) {
                CellInfo tcell = new CellInfo();
                tcell.cellId = ((NeighboringCellInfo) infos.get(i)).getCid();
                tcell.mobileCountryCode = mobileCountryCode;
                tcell.mobileNetworkCode = mobileNetworkCode;
                tcell.locationAreaCode = lac;
                cells.add(tcell);
            }
            return cells;
        } else if (loc instanceof CdmaCellLocation) {
            cdmaCellLocation = (CdmaCellLocation) loc;
            int netId = cdmaCellLocation.getSystemId();
            int baseStationId = cdmaCellLocation.getBaseStationId();
            int networkId = cdmaCellLocation.getNetworkId();
            CellInfo gsmcell = new CellInfo();
            gsmcell.cellId = baseStationId;
            gsmcell.locationAreaCode = networkId;
            // The CDMA country code is fixed, the network code is the system id as a decimal
            // string, and the network id fills the location area slot.
            mobileCountryCode = "460";
            gsmcell.mobileCountryCode = mobileCountryCode;
            gsmcell.mobileNetworkCode = netId + "";
            gsmcell.radioType = "cdma";
            // Raw coordinates are divided by 14400, so a raw latitude of 576000 gives 40.0; the
            // raw integers are also stored unchanged.
            gsmcell.latitude = cdmaCellLocation.getBaseStationLatitude() * 1.0 / 14400;
            gsmcell.longitude = cdmaCellLocation.getBaseStationLongitude() * 1.0 / 14400;
            gsmcell.setRawLocation(cdmaCellLocation.getBaseStationLatitude(),
                    cdmaCellLocation.getBaseStationLongitude());
            cells.add(gsmcell);
            return cells;
        }
        // Any other location type leaves the list empty.
        return cells;
    }
}
