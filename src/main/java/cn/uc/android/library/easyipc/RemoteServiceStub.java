/*
 * Binder-side stub that hands each incoming call to a RemoteService and routes locally dispatched
 * messages back to the registered client callback.
 */
package cn.uc.android.library.easyipc;

class RemoteServiceStub extends IpcRemoteCall.IpcRemoteCallStub {

	final RemoteService service;

	RemoteServiceStub(RemoteService service) {
		this.service = service;
	}

	@Override
	public IpcArgs invoke(IpcMethod sign) {
		return service.dispatch(sign);
	}

	@Override
	public void callOneway(IpcMethod sign) {
		service.dispatch(sign);
	}

	@Override
	public void registerCallback(IpcCallback callback) {

		// Each registration replaces the dispatcher's single remote listener, so only the latest
		// callback receives messages.
		LocalMessageDispatcher.getInstance().setRemoteListener(callback::onResult);
	}
}
