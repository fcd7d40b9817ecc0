package io.belnetia.xiaomipush;

import android.util.Log;

import app.crypto.XorDecoder;

import b.f.a.a.c.a_2;

final class DebugLogger implements a_2 {
	@Override
	public void a(String s,Throwable e) {
		Log.d(XorDecoder.decode(new byte[]{}, "") , s, e);
	}

	@Override
	public void a(String s) {
		Log.d(XorDecoder.decode(new byte[]{}, "") , s);
	}
}
