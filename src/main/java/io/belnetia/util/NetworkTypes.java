/*
 * Classifies the device's active network under one of six label constants. getNetworkType gets the
 * ConnectivityManager and returns the unknown label when no network is connected and the Wi-Fi
 * label for Wi-Fi. For mobile connections it maps the telephony subtype onto 2G, 3G or 4G groups,
 * with separate outcomes for unknown and unlisted subtypes.
 */
package io.belnetia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import app.crypto.XorDecoder;

public final class NetworkTypes {

    /**
     * Each label is decoded once at class load, and getNetworkType returns these same instances.
     */
    public static final String NETWORK_2G =
            XorDecoder.decode(new byte[] {}, "");
    public static final String NETWORK_3G =
            XorDecoder.decode(new byte[] {}, "");
    public static final String NETWORK_4G =
            XorDecoder.decode(new byte[] {}, "");
    public static final String NETWORK_WIFI =
            XorDecoder.decode(new byte[] {}, "");
    public static final String NETWORK_MOBILE =
            XorDecoder.decode(new byte[] {}, "");
    public static final String NETWORK_UNKNOWN =
            XorDecoder.decode(new byte[] {}, "");

    public static String getNetworkType(Context context) {
        // The system service is looked up by a decoded name and cast to ConnectivityManager.
        final ConnectivityManager cm =
                (ConnectivityManager)
                        context.getSystemService(
                                XorDecoder.decode(new byte[] {}, ""));
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // A null result means there is no active network; a network that exists but is not
        // connected gets the same unknown label.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return NETWORK_UNKNOWN;
        }

        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        } else if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_MOBILE;
        }

        // The subtype is a TelephonyManager network type; for example NETWORK_TYPE_HSPA returns
        // the 3G label and NETWORK_TYPE_LTE the 4G label.
        switch (networkInfo.getSubtype()) {
            // A mobile connection whose subtype is unknown still gets the generic mobile label,
            // not the unknown one.
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NETWORK_MOBILE;

            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return NETWORK_2G;

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_3G;

            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;

            // Any subtype not listed above falls back to the unknown label.
            default:
                {
                    return NETWORK_UNKNOWN;
                }
        }
    }
}
