/*
 * Handles bind and unbind events for a RemoteManager and updates its connection state under the
 * manager's lock. On connect it installs the remote interface, registers the result callback,
 * wakes waiters and replays pending calls. On disconnect it clears that state, unbinds, and
 * rebinds when auto reconnect is on.
 */
package cn.uc.android.library.easyipc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.uc.android.library.easylog.Logger;

class RemoteConnection implements ServiceConnection {

    final RemoteManager owner;

    RemoteConnection(RemoteManager owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.info("Remote service connected: %s", name);

        synchronized (owner.lock) {
            owner.remote = IpcRemoteCall.IpcRemoteCallStub.asInterface(service);
            owner.binding = false;

            owner.registerCallback();

            // Waiters are woken here, but they cannot continue until this block releases the lock.
            // Queued calls are therefore sent before any woken caller runs.
            owner.lock.notifyAll();

            owner.flushPending();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.info("Remote service disconnected: %s", name);

        synchronized (owner.lock) {
            owner.remote = null;
            owner.connection = null;

            owner.binding = false;

            owner.lock.notifyAll();

            try {
                owner.context.unbindService(this);
            } catch (Exception ignored) {
            }

            // reconnect to service if auto reconnect enabled
            if (owner.reconnect) {
                owner.ensureBound();
            }

        }
    }

}
