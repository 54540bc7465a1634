/*
 * Reads the serving cell from TelephonyManager and returns it as CellInfo entries in one list that
 * the singleton reuses across calls. For GSM the list holds the serving cell plus one entry per
 * neighbouring cell. For CDMA it holds only the base station, with its reported coordinates.
 * Operator codes and the area code are kept in fields, so they carry over from one call to the
 * next.
 */
package com.welmerex.xloc.location;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.welmerex.gaea.client.util.location.CellInfo;

import java.util.ArrayList;
import java.util.List;

/** 收集基站信息*/
public class CellInfoCollector
{
    private static CellInfoCollector instance = new CellInfoCollector();
    private TelephonyManager telephony = null;
    private int lac = 0;
    private String mcc;
    private String mnc;
    private GsmCellLocation gsmLocation = null;
    private CdmaCellLocation cdmaLocation = null;
    /**
     * Returned to callers directly, so a later call clears and refills the very list an earlier
     * caller holds.
     */
    private ArrayList cells = new ArrayList();

    public synchronized static CellInfoCollector getInstance()
    {
        return instance;
    }

    public ArrayList collectCells(Context context)
    {
        this.telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null)
        {
            return null;
        }
        // Asks the platform to refresh the cell location before it is read below.
        CellLocation.requestLocationUpdate();

        CellInfo cur = new CellInfo();

        CellLocation location = telephony.getCellLocation();
        // Returns null when telephony or the cell location is unavailable, so callers must handle
        // null as well as a list.
        if (location == null)
        {
            return null;
        }
        if (location instanceof GsmCellLocation)
        {
            /** GSM 类型网络*/
            this.gsmLocation = (GsmCellLocation) location;
            this.lac = this.gsmLocation.getLac();
            String operator = "";
            if (this.telephony != null)
            {
                //获取网络运营商代码
                operator = this.telephony.getNetworkOperator();
            }
            if (operator != null)
            {
                // The operator string is MCC followed by MNC, so "12345" gives mcc "123" and mnc
                // "45". A shorter string leaves the previous call's value in place.
                if (operator.length() >= 3)
                {
                    this.mcc = operator.substring(0, 3);
                }
                if (operator.length() >= 5)
                {
                    this.mnc = operator.substring(3, 5);
                }
            }
            cur.cellId = this.gsmLocation.getCid();
            cur.mobileCountryCode = this.mcc;
            cur.mobileNetworkCode = this.mnc;
            cur.locationAreaCode = this.lac;
            cur.radioType = "gsm";

            this.cells.clear();
            this.cells.add(cur);
            /** 获取邻近基站信息*/
            List neigCells = telephony.getNeighboringCellInfo();
            // Neighbour entries reuse the serving cell's country, network and area codes and leave
            // radioType unset.
            int size = (neigCells == null) ? 0 : neigCells.size();
            for (int i = 0; i < size; i++)
            {
                CellInfo nci = new CellInfo();
                nci.cellId = ((NeighboringCellInfo) neigCells.get(i)).getCid();
                nci.mobileCountryCode = this.mcc;
                nci.mobileNetworkCode = this.mnc;
                nci.locationAreaCode = this.lac;
                cells.add(nci);
            }
            return cells;
        }
        else if (location instanceof CdmaCellLocation)
        {
            /** 电信 类型网络*/
            this.cdmaLocation = (CdmaCellLocation) location;
            int sid = this.cdmaLocation.getSystemId();
            int bid = this.cdmaLocation.getBaseStationId();
            int nid = cdmaLocation.getNetworkId();
            // A negative base station id is taken as no valid CDMA cell, and null is returned.
            if (bid < 0)
            {
                return null;
            }
            cur.cellId = bid;
            // For CDMA the network id fills the area-code slot, and the system id, set below,
            // fills the network-code slot.
            cur.locationAreaCode = nid;

            String operator1 = "";
            if (this.telephony != null)
            {
                operator1 = this.telephony.getNetworkOperator();
            }
            if ((operator1 != null) && (operator1.length() >= 3))
            {
                this.mcc = operator1.substring(0, 3);
            }

            // Whatever the operator string gave, the country code stored for CDMA is this fixed
            // value.
            this.mcc = "460";
            cur.mobileCountryCode = this.mcc;
            cur.mobileNetworkCode = String.valueOf(sid);
            cur.radioType = "cdma";
            cur.setRawLocation(this.cdmaLocation.getBaseStationLatitude(), this.cdmaLocation.getBaseStationLongitude());
            this.cells.clear();
            this.cells.add(cur);

            return cells;
        }
        else
        {
            // For other location types the list is returned untouched, still holding the previous
            // call's entries.
            return cells;
        }
    }
}
