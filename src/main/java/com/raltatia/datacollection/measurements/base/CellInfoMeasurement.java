/*
 * Reads the list of visible cells and copies the registered cell's identity and signal for each
 * radio type (LTE, CDMA, GSM, WCDMA) into a result. perform measures the cached default
 * TelephonyManager into the instance field. performForSims measures each supplied manager into a
 * static map that all instances share, and getResult falls back to that map when perform has left
 * no result. Both paths go through fillCellInfo, which needs location permission and API 17 or
 * higher. It drops LTE, GSM and WCDMA cells that CellInfoMeasurementResult.isOtherOperator flags
 * against the SIM's MCC/MNC. Below API 24 it keeps the first match per radio type; on 24 and
 * above, later matches overwrite earlier ones.
 */
package com.raltatia.datacollection.measurements.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.MultiSimMeasurement;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;
import com.raltatia.datacollection.utils.MultiSimUtils;
import com.raltatia.datacollection.utils.PermissionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CellInfoMeasurement extends AbstractFinishListenable implements SingleMeasurement, MultiSimMeasurement {

    private static final String TAG = CellInfoMeasurement.class.getSimpleName();
    /**
     * Set only by perform, so it stays null when just performForSims has run.
     */
    private CellInfoMeasurementResult result;
    private static TelephonyManager telephonyManager;
    /**
     * Shared across all instances, keyed by TelephonyManager object, and emptied at the start of
     * each performForSims.
     */
    private static Map<TelephonyManager, Saveable> telephonyResults = new HashMap<TelephonyManager, Saveable>();

    public CellInfoMeasurement() {

    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        // The constructor argument is evaluated first, and getTelephonyManager assigns the static
        // field, so the field read by fillCellInfo on the next line is non-null.
        result = new CellInfoMeasurementResult(getTelephonyManager());
        // A value above 16 means API 17 or higher, matching the @TargetApi(17) on fillCellInfo. On
        // older devices the result keeps its default cell fields.
        if (Build.VERSION.SDK_INT > 16) {
            fillCellInfo(telephonyManager, result);
        }
    }

    @TargetApi(17)
    private static boolean fillCellInfo(TelephonyManager telephonyManager, CellInfoMeasurementResult result) {
        // True whenever the cell list is non-empty, even if no cell matched a branch below;
        // neither caller shown uses the return value.
        boolean activeCellFound = false;
        // Without location permission nothing is filled and the method returns false.
        if (PermissionUtils.hasLocationPermission()) {
            List<CellInfo> cellInfos = null;

            //because getAllCellInfo() can potentially throw SecurityException we need to wrap it
            try {
                cellInfos = telephonyManager.getAllCellInfo();
            } catch (SecurityException se) {
            }

            // If getAllCellInfo threw, cellInfos is still null here, so no cell is reported and
            // the loop is skipped.
            activeCellFound = cellInfos != null && cellInfos.size() > 0;

            if (cellInfos != null && cellInfos.size() > 0) {
                // These stay -1 below API 24 or when no SubscriptionInfo is found, and are passed
                // as they are to isOtherOperator.
                int simMcc = -1;
                int simMnc = -1;
                if (Build.VERSION.SDK_INT >= 24) {
                    SubscriptionInfo simInfo = MultiSimUtils.getSubscriptionInfo(result.telephonyManager);
                    if (simInfo != null) {
                        simMcc = simInfo.getMcc();
                        simMnc = simInfo.getMnc();
                    }
                }

                for (CellInfo info : cellInfos) {
                    // Set for every entry, including unregistered or filtered ones, so it marks
                    // only that a non-empty list was read.
                    result.ciPopulated = true;
                    // Only registered cells are taken; neighbouring cells that are not registered
                    // fall through every branch.
                    if (info instanceof CellInfoLte && info.isRegistered()) {
                        CellIdentityLte cellIdentity = ((CellInfoLte) info).getCellIdentity();

                        if (CellInfoMeasurementResult.isOtherOperator(simMcc, simMnc, cellIdentity.getMcc(), cellIdentity.getMnc())) {
                            continue;
                        }

                        // hasLteSignal is set only after the operator check, so a filtered cell
                        // never blocks a later one. For example, with registered LTE cells A then
                        // B, API 23 keeps A's values, while API 26 ends with B's.
                        if (result.hasLteSignal && Build.VERSION.SDK_INT < 24) {
                            // only override the first values on 24+
                            continue;
                        }
                        result.hasLteSignal = true;
                        result.lteCi = cellIdentity.getCi();
                        result.ltePci = cellIdentity.getPci();
                        result.lteTac = cellIdentity.getTac();
                        result.lteMnc = cellIdentity.getMnc();
                        result.lteMcc = cellIdentity.getMcc();

                        if (Build.VERSION.SDK_INT >= 24) {
                            // requires API level 24
                            result.lteEarfcn = cellIdentity.getEarfcn();
                        }

                        CellSignalStrengthLte cellSignalStrength = ((CellInfoLte) info).getCellSignalStrength();
                        result.csLteAsu = cellSignalStrength.getAsuLevel();
                        result.csLteDbm = cellSignalStrength.getDbm();
                        result.csLteLevel = cellSignalStrength.getLevel();
                        result.csLteTimingAdvance = cellSignalStrength.getTimingAdvance();
                    } else if (info instanceof CellInfoCdma && info.isRegistered()) {
                        // No operator check is made here; CellIdentityCdma offers no MCC/MNC to
                        // compare.
                        if (result.hasCdmaSignal && Build.VERSION.SDK_INT < 24) {
                            // only override the first values on 24+
                            continue;
                        }
                        result.hasCdmaSignal = true;
                        CellIdentityCdma cellIdentity = ((CellInfoCdma) info).getCellIdentity();
                        result.cdmaBaseStationId = cellIdentity.getBasestationId();
                        result.cdmaSystemId = cellIdentity.getSystemId();
                        result.cdmaNetworkId = cellIdentity.getNetworkId();
                        result.cdmaBaseStationLat = cellIdentity.getLatitude();
                        result.cdmaBaseStationLng = cellIdentity.getLongitude();

                        CellSignalStrengthCdma cellSignalStrength = ((CellInfoCdma) info).getCellSignalStrength();
                        result.csCdmaAsu = cellSignalStrength.getAsuLevel();
                        result.csCdmaDbm = cellSignalStrength.getCdmaDbm();
                        result.csCdmaEcio = cellSignalStrength.getCdmaEcio();
                        result.csCdmaLevel = cellSignalStrength.getCdmaLevel();
                        result.csEvdoDbm = cellSignalStrength.getEvdoDbm();
                        result.csEvdoEcio = cellSignalStrength.getEvdoEcio();
                        result.csEvdoLevel = cellSignalStrength.getEvdoLevel();
                        result.csEvdoSnr = cellSignalStrength.getEvdoSnr();
                    } else if (info instanceof CellInfoGsm && info.isRegistered()) {
                        CellIdentityGsm cellIdentity = ((CellInfoGsm) info).getCellIdentity();
                        if (CellInfoMeasurementResult.isOtherOperator(simMcc, simMnc, cellIdentity.getMcc(), cellIdentity.getMnc())) {
                            continue;
                        }

                        if (result.hasGsmSignal && Build.VERSION.SDK_INT < 24) {
                            // only override the first values on 24+
                            continue;
                        }
                        result.hasGsmSignal = true;
                        result.gsmCid = cellIdentity.getCid();
                        result.gsmLac = cellIdentity.getLac();
                        result.gsmMcc = cellIdentity.getMcc();
                        result.gsmMnc = cellIdentity.getMnc();

                        if (Build.VERSION.SDK_INT >= 24) {
                            // requires API level 24
                            result.gsmArfcn = cellIdentity.getArfcn();
                            result.gsmBsic = cellIdentity.getBsic();
                        }

                        CellSignalStrengthGsm cellSignalStrength = ((CellInfoGsm) info).getCellSignalStrength();
                        result.csGsmAsu = cellSignalStrength.getAsuLevel();
                        result.csGsmDbm = cellSignalStrength.getDbm();
                        result.csGsmLevel = cellSignalStrength.getLevel();
                    } else if (Build.VERSION.SDK_INT > 17 && info instanceof CellInfoWcdma && info.isRegistered()) {
                        CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) info;
                        CellIdentityWcdma cellIdentity = cellInfoWcdma.getCellIdentity();
                        if (CellInfoMeasurementResult.isOtherOperator(simMcc, simMnc, cellIdentity.getMcc(), cellIdentity.getMnc())) {
                            continue;
                        }

                        if (result.hasWcdmaSignal && Build.VERSION.SDK_INT < 24) {
                            // only override the first values on 24+
                            continue;
                        }

                        result.hasWcdmaSignal = true;
                        result.wcdmaCid = cellIdentity.getCid();
                        result.wcdmaLac = cellIdentity.getLac();
                        result.wcdmaMcc = cellIdentity.getMcc();
                        result.wcdmaMnc = cellIdentity.getMnc();
                        result.wcdmaPsc = cellIdentity.getPsc();

                        if (Build.VERSION.SDK_INT >= 24) {
                            // requires API level 24
                            result.wcdmaUarfcn = cellIdentity.getUarfcn();
                        }

                        CellSignalStrengthWcdma cellSignalStrength = cellInfoWcdma.getCellSignalStrength();
                        result.csWcdmaAsu = cellSignalStrength.getAsuLevel();
                        result.csWcdmaDbm = cellSignalStrength.getDbm();
                        result.csWcdmaLevel = cellSignalStrength.getLevel();
                    }
                }
            }
        }
        return activeCellFound;
    }

    private static TelephonyManager getTelephonyManager() {
        // Looked up once and cached statically, which requires RaltaTiaNdcSdk.applicationContext
        // to be set before the first measurement.
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) RaltaTiaNdcSdk.applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    @Override
    public final Saveable getResult() {
        // Falls back to the multi-SIM entry for the cached default manager. get returns null if
        // performForSims was given other manager objects. Once the fallback sets the result, it
        // stays until the next perform replaces it.
        if (result == null && (telephonyResults != null && !telephonyResults.isEmpty())) {
            result = (CellInfoMeasurementResult) telephonyResults.get(getTelephonyManager());
        }
        notifyFinished();
        return result;
    }


    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.CURRENT_CELL_LOC;
    }

    @Override
    public final int getInterval() {
        // 0 because all the work happens synchronously inside perform or performForSims, so there
        // is nothing to wait for.
        return 0;
    }

    @Override
    public final void performForSims(MeasurementInstruction instruction, List<TelephonyManager> telephonyManagers) {
        // Cleared first so that a manager missing from this call does not keep an entry from an
        // earlier run.
        telephonyResults.clear();
        for (TelephonyManager telephonyManager : telephonyManagers) {
            // This local shadows the instance field, so performForSims leaves the field from
            // perform untouched.
            CellInfoMeasurementResult result = new CellInfoMeasurementResult(telephonyManager);
            if (Build.VERSION.SDK_INT > 16) {
                fillCellInfo(telephonyManager, result);
            }
            telephonyResults.put(telephonyManager, result);
        }
    }

    @Override
    public final Map<TelephonyManager, Saveable> getSimResults() {
        // Returns the static map itself, so a caller's view is emptied and refilled by the next
        // performForSims.
        notifyFinished();
        return telephonyResults;
    }
}
