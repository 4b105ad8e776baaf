/*
 * Opens a TLS client socket and hands the decision to trust the server's certificate chain to a
 * TrustChecker. connect builds the TLS context, trims the enabled cipher suites by name, sets
 * 40-second connect and read timeouts and completes the handshake before returning. The stream
 * getters return null until connect has created the socket, and again after close. close shuts
 * down both directions, then closes the socket on a helper thread and waits for that thread.
 */
package app.monitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SecureSocket {

    private SSLSocket socket = null;
    private TrustChecker trustChecker;

    SecureSocket(TrustChecker trustChecker) {
        this.trustChecker = trustChecker;
    }

    /**
     * Keeps, in input order, the suites whose lower-cased names contain none of the listed
     * substrings. For example, "TLS_RSA_WITH_RC4_128_MD5" contains "md5" and is dropped, and any
     * name containing "ssl", such as a suite with an "SSL_" prefix, is dropped too. An empty input
     * gives an empty array.
     */
    public static String[] filterCipherSuites(String[] ciphers) {
        List goodCiphers = new ArrayList();
        List badCiphers = new ArrayList();

        for (String cipher : ciphers) {
            String lower = cipher.toLowerCase();

            if (lower.contains("anon") ||
                    lower.contains("export") ||
                    lower.contains("null") ||
                    lower.contains("md5") ||
                    lower.contains("_des") ||
                    lower.contains("krb5") ||
                    lower.contains("ssl") ||
                    lower.contains("empty")) {
                badCiphers.add(cipher);
            } else {
                goodCiphers.add(cipher);
            }
        }
        return (String[]) goodCiphers.toArray(new String[goodCiphers.size()]);
    }

    public void connect(String hostname, int port) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // When checkServerTrusted returns normally the handshake goes on, so only an exception
        // thrown from the TrustChecker rejects the server. Client checks do nothing.
        TrustManager trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {
                trustChecker.checkServerTrusted(x509Certificates, s);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        // Null key managers mean no client certificate is offered, and a null random source lets
        // the provider use its default.
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        SSLSocketFactory sf = sslContext.getSocketFactory();
        // The socket is created unconnected so the suites and the read timeout are set before any
        // traffic.
        socket = (SSLSocket) sf.createSocket();
        String ciphers[] = socket.getEnabledCipherSuites();
        ciphers = filterCipherSuites(ciphers);
        socket.setEnabledCipherSuites(ciphers);
        socket.setSoTimeout(40000);
        socket.connect(new InetSocketAddress(hostname, port), 40000);
        // Forcing the handshake here makes a certificate rejection surface from connect rather
        // than on the first read or write.
        socket.startHandshake();
    }

    /**
     * Each shutdown has its own try, so a failure in one still runs the other. The field is
     * cleared before closing, so a repeated close does nothing and the getters return null
     * afterwards. join makes the caller wait until the helper thread has closed the socket.
     */
    public void close() {
        if (socket != null) {
            try {
                socket.shutdownOutput();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                socket.shutdownInput();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final SSLSocket toClose = socket;
            socket = null;
            Thread close = new Thread() {
                @Override
                public void run() {
                    try {
                        if (toClose != null) {
                            toClose.close();
                        }
                    } catch (Exception ec) {
                        ec.printStackTrace();
                    }
                }
            };
            close.start();
            try {
                close.join();
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    }

    public InputStream getInputStream() throws IOException {
        if (socket == null) {
            return null;
        }
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        if (socket == null) {
            return null;
        }
        return socket.getOutputStream();
    }

    /**
     * Upper-case hex digit table indexed by a nibble value from 0 to 15.
     */
    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

}
