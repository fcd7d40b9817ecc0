/*
 * Pushes each result the remote side sends into its RemoteManager's resultSubject, where
 * subscribers filter by key.
 */
package cn.uc.android.library.easyipc;

class CallbackBinder extends IpcCallback.IpcCallbackStub {

    final RemoteManager owner;

    CallbackBinder(RemoteManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(IpcArgs result) {
        owner.resultSubject.onNext(result);
    }

}
