/*
 * Captures one cell reading from a GSM, LTE or WCDMA platform cell record as plain integers, with
 * a check that the identifiers are usable. Each typed constructor copies identity and signal
 * fields, while the no-argument constructor leaves everything zero, which isValid rejects.
 */
package com.nornera.android.location.private_;

import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;

public class MobileNetworkInfo
{
    /**
     * 1 for GSM, 2 for LTE and 3 for WCDMA, as set by the constructors; 0 when built empty.
     */
    private int networkType;

    /**
     * CID for GSM and WCDMA, CI for LTE.
     */
    private int cellId;

    /**
     * LAC for GSM and WCDMA, TAC for LTE.
     */
    private int areaCode;

    /**
     * Signal in dBm, taken from the record's signal strength object.
     */
    private int signalStrength;

    private int mcc;

    private int mnc;

    public MobileNetworkInfo()
    {
    }

    public MobileNetworkInfo(CellInfoGsm cellInfoGsm)
    {
        CellIdentityGsm cellIdentity = cellInfoGsm.getCellIdentity();
        CellSignalStrengthGsm signalStrength = cellInfoGsm.getCellSignalStrength();

        this.networkType = 1;
        this.cellId = cellIdentity.getCid();
        this.areaCode = cellIdentity.getLac();
        this.signalStrength = signalStrength.getDbm();
        this.mcc = cellIdentity.getMcc();
        this.mnc = cellIdentity.getMnc();
    }

    public MobileNetworkInfo(CellInfoLte cellInfoLte)
    {
        CellIdentityLte cellIdentity = cellInfoLte.getCellIdentity();
        CellSignalStrengthLte signalStrength = cellInfoLte.getCellSignalStrength();

        this.networkType = 2;
        this.cellId = cellIdentity.getCi();
        this.areaCode = cellIdentity.getTac();
        this.signalStrength = signalStrength.getDbm();
        this.mcc = cellIdentity.getMcc();
        this.mnc = cellIdentity.getMnc();
    }

    public MobileNetworkInfo(CellInfoWcdma cellInfoWcdma)
    {
        CellIdentityWcdma cellIdentity = cellInfoWcdma.getCellIdentity();
        CellSignalStrengthWcdma signalStrength = cellInfoWcdma.getCellSignalStrength();

        this.networkType = 3;
        this.cellId = cellIdentity.getCid();
        this.areaCode = cellIdentity.getLac();
        this.signalStrength = signalStrength.getDbm();
        this.mcc = cellIdentity.getMcc();
        this.mnc = cellIdentity.getMnc();
    }

    public int getNetworkType()
    {
        return networkType;
    }

    public int getCellId()
    {
        return cellId;
    }

    public int getAreaCode()
    {
        return areaCode;
    }

    public int getSignalStrength()
    {
        return signalStrength;
    }

    public int getMcc()
    {
        return mcc;
    }

    public int getMnc()
    {
        return mnc;
    }

    /**
     * Integer.MAX_VALUE and 0 mean an id the platform did not report, so such cells are rejected;
     * mcc must fall in 1..999 and mnc in 0..999.
     */
    public boolean isValid()
    {
        // For example, a cell with cellId 0 is rejected, mcc 0 fails while mnc 0 passes, and mcc
        // 1000 fails the upper bound.
        return (cellId != Integer.MAX_VALUE && cellId != 0) &&
                (areaCode != Integer.MAX_VALUE && areaCode != 0) &&
                (mcc > 0 && mcc <= 999 && mnc >= 0 && mnc <= 999);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        MobileNetworkInfo that = (MobileNetworkInfo) o;

        // Signal strength takes part, so two readings of the same cell at different dBm are not
        // equal.
        return cellId == that.cellId &&
                areaCode == that.areaCode &&
                signalStrength == that.signalStrength &&
                mnc == that.mnc &&
                mcc == that.mcc &&
                networkType == that.networkType;
    }

    @Override
    public int hashCode()
    {
        // Combines the same six fields that equals compares, each step multiplying by 31.
        int result = networkType;
        result = 31 * result + cellId;
        result = 31 * result + areaCode;
        result = 31 * result + signalStrength;
        result = 31 * result + mnc;
        result = 31 * result + mcc;
        return result;
    }

    @Override
    public String toString()
    {
        return "MobileNetworkInfo{"
                + "networkType='" + networkType + "'"
                + ", cellId='" + cellId + "'"
                + ", areaCode='" + areaCode + "'"
                + ", signalStrength=" + signalStrength
                + ", mnc=" + mnc
                + ", mnn=" + mcc + "}";
    }
}
