/*
 * Decides whether the device's carrier name contains any of several decoded substrings. The
 * network operator name is read first, and the SIM operator name is used only when that is empty.
 * The chosen name is lowercased before matching, and the result is false when no name can be read.
 */
package io.belnetia.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.crypto.XorDecoder;

public class CarrierChecker {
    public static boolean isCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(XorDecoder.decode(new byte[]{}, ""));
        String carrier = manager.getNetworkOperatorName();
        // An empty or null network operator name falls back to the SIM operator, so the SIM name
        // is checked only when the network name is missing.
        if (TextUtils.isEmpty(carrier)) {
            carrier = manager.getSimOperatorName();
        }
        if (!TextUtils.isEmpty(carrier)) {
            // Lowercasing makes the substring checks below case-insensitive only if the decoded
            // substrings are themselves lowercase.
            carrier = carrier.toLowerCase();
            return carrier.contains(XorDecoder.decode(new byte[]{}, "")) || carrier.contains(XorDecoder.decode(new byte[]{}, "")) || carrier.contains(XorDecoder.decode(new byte[]{}, "")) || carrier.contains(XorDecoder.decode(new byte[]{}, "")) || carrier.contains(XorDecoder.decode(new byte[]{}, ""));
        }
        return false;
    }
}
