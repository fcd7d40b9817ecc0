/*
 * Fans each dispatched method name and argument out to two optional receivers: a local
 * MessageListener run on a background looper thread, and a RemoteListener called synchronously on
 * the caller's thread with the pair wrapped in IpcArgs. One lazily created instance holds both
 * listeners. setMessageListener creates the handler thread, so the local listener can only be
 * reached after it has run.
 */
package cn.uc.android.library.easyipc;

import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

public final class LocalMessageDispatcher {

	private static LocalMessageDispatcher instance;

	private Handler handler;

	private RemoteListener remoteListener;

	private MessageListener messageListener;

	public static LocalMessageDispatcher getInstance() {

		if (instance == null) {
			synchronized (LocalMessageDispatcher.class) {
				if (instance == null)
					instance = new LocalMessageDispatcher();
			}
		}

		return instance;
	}

	public void dispatch(final String method, final Object args) {

		if (messageListener != null) {
			try {
				handler.post(() ->  messageListener.onMessage(method, args));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Copied to a local so the null check and the call see the same listener even if another
		// thread replaces the field meanwhile.
		RemoteListener listener = remoteListener;

		if (listener != null) {
			try {
				listener.onRemoteMessage(new IpcArgs(method, args));
			} catch (DeadObjectException e) {
				e.printStackTrace();
				// A DeadObjectException means the receiving process is gone, so the listener is
				// cleared and later dispatches skip it; other RemoteExceptions keep it registered.
				remoteListener = null;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void setRemoteListener(RemoteListener listener) {
		remoteListener = listener;
	}

	public void setMessageListener(MessageListener listener) {

		if (handler == null) {
			final HandlerThread messageThread = new HandlerThread("LocalMessageDispatcher");
			messageThread.start();
			handler = new Handler(messageThread.getLooper());
		}

		messageListener = listener;
	}

	public interface RemoteListener {

		void onRemoteMessage(IpcArgs result) throws RemoteException;
	}

	public interface MessageListener {

		void onMessage(String method, Object args);
	}
}
