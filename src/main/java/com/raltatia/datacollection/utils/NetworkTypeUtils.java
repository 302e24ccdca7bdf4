/*
 * Turns TelephonyManager and ServiceState integer constants into labels and categories that the
 * collected records can use. getNetworkTypeName and getPhoneTypeName give display strings.
 * getGeneration groups network types into generations, with an overload that also takes the
 * service state into account. getStrengthType picks the signal-strength family to read. Each
 * switch has a default, so any constant it does not list, including newer ones, yields UNKNOWN or
 * NONE instead of failing.
 */
package com.raltatia.datacollection.utils;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

/**
 * Names and generations of the telephony network and phone types.
 */
public class NetworkTypeUtils {

    /**
     * THREE_POINT5_G sets the HSPA family apart from plain 3G types. UNKNOWN covers unlisted types
     * and phones that are out of service.
     */
    public enum Generation {
        TWO_G, THREE_G, THREE_POINT5_G, FOUR_G, UNKNOWN
    }

    /**
     * Which kind of signal strength a network type reports.
     */
    public enum StrengthType {
        CDMA, EVDO, GSM, LTE, WCDMA, UNKNOWN
    }

    /**
     * The radio technology of a cell.
     */
    public enum CellInfoType {
        GSM, WCDMA, CDMA, LTE, UNKNOWN
    }

    /**
     * Each NETWORK_TYPE_ constant maps to a short label. NETWORK_TYPE_UNKNOWN and any value not
     * listed give "UNKNOWN".
     */
    public static String getNetworkTypeName(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0: return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A: return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_1xRTT: return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
            case TelephonyManager.NETWORK_TYPE_IDEN: return "IDEN";
            case TelephonyManager.NETWORK_TYPE_EVDO_B: return "EVDO_B";
            case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
            case TelephonyManager.NETWORK_TYPE_EHRPD: return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP: return "HSPAP";
            case TelephonyManager.NETWORK_TYPE_GSM: return "GSM";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA: return "TD_SCDMA";
            case TelephonyManager.NETWORK_TYPE_IWLAN: return "IWLAN";
            case TelephonyManager.NETWORK_TYPE_NR: return "NR";
            default: return "UNKNOWN";
        }
    }

    /**
     * PHONE_TYPE_NONE and any value not listed give "NONE".
     */
    public static String getPhoneTypeName(int phoneType) {
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_GSM: return "GSM";
            case TelephonyManager.PHONE_TYPE_CDMA: return "CDMA";
            case TelephonyManager.PHONE_TYPE_SIP: return "SIP";
            default: return "NONE";
        }
    }

    /**
     * For example, HSPAP gives THREE_POINT5_G, EHRPD gives THREE_G and IWLAN gives FOUR_G. NR has
     * a name above but no case here, so it falls to UNKNOWN, like any type not listed.
     */
    public static Generation getGeneration(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return Generation.TWO_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return Generation.THREE_G;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return Generation.THREE_POINT5_G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return Generation.FOUR_G;
            default:
                return Generation.UNKNOWN;
        }
    }

    /**
     * The generation of the network while the phone is in service; UNKNOWN otherwise.
     */
    public static Generation getGeneration(int networkType, int serviceState) {
        // LTE with STATE_OUT_OF_SERVICE or STATE_POWER_OFF gives UNKNOWN, even though LTE alone
        // maps to FOUR_G.
        return serviceState == ServiceState.STATE_IN_SERVICE ? getGeneration(networkType) : Generation.UNKNOWN;
    }

    /**
     * The groups differ from getGeneration's: UMTS and TD_SCDMA join the HSPA types under WCDMA,
     * and EHRPD counts as EVDO. IDEN, IWLAN and NR have no case and give UNKNOWN.
     */
    public static StrengthType getStrengthType(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return StrengthType.GSM;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return StrengthType.CDMA;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return StrengthType.EVDO;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return StrengthType.WCDMA;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return StrengthType.LTE;
            default:
                return StrengthType.UNKNOWN;
        }
    }
}
