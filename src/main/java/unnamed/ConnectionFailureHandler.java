/*
 * Reports a failed service connection by setting a RuntimeException on the error callback while
 * holding the connection holder's lock. The details in the failure result are not passed on.
 */
package unnamed;

/**
 * Handles connection failures.
 */
public final class ConnectionFailureHandler implements ServiceConnector.ConnectionFailureListener {
    public final ConnectionHolder client;
    public final ErrorCallback taskSource;

    public ConnectionFailureHandler(ConnectionHolder holder, ErrorCallback errorCallback) {
        this.client = holder;
        this.taskSource = errorCallback;
    }

    @Override
    public final void onConnectionFailed(ConnectionResultInfo result) {
        // The lock is taken from the holder, so the exception is set under that holder's monitor.
        Object lock = ConnectionHolder.getLock(this.client);
        synchronized (lock) {
            this.taskSource.setException(new RuntimeException("Connection failed."));
        }
    }
}
