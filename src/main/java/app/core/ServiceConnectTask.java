/*
 * On release, holds the service lock while it registers the listener, posts an event to the
 * listener's handler, counts the connection and attaches the parent request.
 */
package app.core;

public final class ServiceConnectTask extends Releasable{
	public final ConnectionListener connectionListener;
	public final Releasable parentConnection;
	public final ServiceConnection2 service;

	public ServiceConnectTask(ServiceConnection2 serviceConnection, ConnectionListener listener, ConnectionListener requestListener, ServiceRequest parent){
		super(listener);
		connectionListener = requestListener;
		parentConnection = parent;
		service = serviceConnection;
	}

	@Override
	public final void release(){
		synchronized (service.lock){
			ServiceConnection2 serviceConnection = service;
			ConnectionListener listener = connectionListener;
			serviceConnection.connections.add(listener);
			listener.handler.post(new EventLogger(17, serviceConnection, listener));
			// getAndIncrement returns the old count, so every call after the first logs a warning,
			// and the count still rises.
			if (service.connectCount.getAndIncrement() > 0)
				service.logger.warn("Already connected to the service.");
			ServiceConnection2.attachParent(service, parentConnection);
		}
	}
}
