/*
 * Sends the push SDK's log calls to Android debug logging under a tag computed by XorDecoder, and
 * passes any throwable along.
 */
package io.belnetia.xiaomipush;

import android.util.Log;

import app.crypto.XorDecoder;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

final class DebugLogger implements LoggerInterface {
	@Override
	public void log(String s,Throwable e) {
		Log.d(XorDecoder.decode(new byte[]{}, "") , s, e);
	}

	@Override
	public void log(String s) {
		Log.d(XorDecoder.decode(new byte[]{}, "") , s);
	}
}
