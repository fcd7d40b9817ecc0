/*
 * Registers the app with MiPushClient and then installs DebugLogger as the push logger; a null
 * context returns before either step.
 */
package io.belnetia.xiaomipush;

import android.content.Context;

import app.crypto.XorDecoder;

import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

public class PushInitializer {
	private static final String LOG_TAG = XorDecoder.decode(new byte[]{}, "");

	public static void initialize(Context context) {
		if (context == null) {
			return;
		}
		// Both registration arguments are produced by XorDecoder at call time.
		MiPushClient.registerPush(context, XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""));
		Logger.setLogger(context, new DebugLogger());
	}
}
