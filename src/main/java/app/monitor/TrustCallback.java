/*
 * Passes the socket's certificate check to the listener; when checkTrust refuses, it clears the
 * connection's channel, which ConnectThread checks after connect returns.
 */
package app.monitor;

import java.security.cert.X509Certificate;

class TrustCallback implements TrustChecker {
    final ConnectThread connectThread;

    TrustCallback(ConnectThread connectThread) {
        this.connectThread = connectThread;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType) {
        if (!this.connectThread.connection.listener.checkTrust(this.connectThread.connection, certificates, authType)) {
            this.connectThread.connection.channel = null;
        }

    }
}
