/*
 * Callback that accepts or rejects a server certificate chain during a TLS handshake.
 */
package app.monitor;

import java.security.cert.X509Certificate;

public interface TrustChecker {

    void checkServerTrusted(X509Certificate[] chain, String authType);

}
