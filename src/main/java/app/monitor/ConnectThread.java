/*
 * Runs one server session on a background thread and reconnects until a stop is requested. Each
 * pass opens a SecureSocket, checks the protocol version and answers a salted password challenge.
 * It then loops: read one length-prefixed packet, hand it to PacketTask on the main thread and
 * block until it is parsed, then send updates, any new interval, queued packets and the next value
 * request. Any failure closes the connection, reports a retry to the listener and sleeps three
 * seconds before the next pass.
 */
package app.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bravetor.rsm.AppTools;

import java.io.EOFException;

import javax.net.ssl.SSLHandshakeException;

class ConnectThread extends Thread {
    final RemoteConnection connection;
    final Context context;

    ConnectThread(RemoteConnection connection, Context context) {
        this.connection = connection;
        this.context = context;
    }

    @Override
    public void run() {
        // Counts failed passes in a row; it goes back to 0 once a server passes the version check,
        // so a drop after a working session is reported as retry 1.
        int retries = 0;

        try {
            do {
                boolean handshakeFailed = false;
                boolean tooManyConnections = false;

                // Checked at the top of each pass, so a disconnect made during the three-second
                // sleep ends the thread without reconnecting.
                if (this.connection.stopRequested) {
                    return;
                }

                this.connection.idCounter = 1;
                this.connection.tick = 0L;
                // A new session knows none of the wanted values, so they are listed again.
                this.connection.needsFlush = true;
                this.connection.state = RemoteConnection.ConnectionState.CONNECTING;
                this.connection.channel = new SecureSocket(new TrustCallback(this));

                try {
                    String ip = this.connection.getSettings().ip.startsWith("#") ? this.connection.getSettings().ip.substring(1) :
                            this.connection.getSettings().ip;
                    this.connection.channel.connect(ip, this.connection.getSettings().port);
                    // The trust callback drops the channel when the certificate was rejected.
                    if (this.connection.channel == null) {
                        this.connection.closeConnection();
                        this.connection.listener.onConnectionState(this.connection, true);
                        return;
                    }

                    this.connection.output = this.connection.channel.getOutputStream();
                    this.connection.input = this.connection.channel.getInputStream();
                    // Versions 308 through 311 are accepted; any other is reported with 311 as the
                    // expected version, and the thread ends without a retry.
                    int version = AppTools.readIntLittleEndian(this.connection.input);

                    if (version > 311 || version < 308) {
                        Log.d("Computer", "API Version " + version + " not supported, expected version is: " + 311 + " and compatible with " + 308);
                        this.connection.listener.onVersionMismatch(this.connection, 311, version);
                        this.connection.closeConnection();
                        return;
                    }

                    // The salt arrives before the challenge, and it is passed to setUniqueId
                    // before the challenge is read.
                    String salt = AppTools.readLengthPrefixedString(this.connection.input);
                    this.connection.getSettings().setUniqueId(this.context, salt);
                    String challenge = AppTools.readLengthPrefixedString(this.connection.input);
                    this.connection.state = RemoteConnection.ConnectionState.CONNECTED;
                    this.connection.listener.onConnected(this.connection);
                    retries = 0;

                    // A stored password is tried first and the listener is asked only when none is
                    // saved; a null answer closes the connection and ends the thread.
                    String password = this.connection.getSettings().getPassword();
                    if (password == null) {
                        password = this.connection.listener.requestPassword(this.connection);
                    }

                    if (password == null) {
                        this.connection.closeConnection();
                        return;
                    }

                    String digest = this.connection.computeDigest(password, salt, challenge);
                    AppTools.writeLengthPrefixedString(this.connection.output, digest);

                    // A reply of 1 asks for the password again with a new challenge.
                    int reply;
                    for (reply = AppTools.readIntLittleEndian(this.connection.input); reply == 1; reply = AppTools.readIntLittleEndian(this.connection.input)) {
                        String newChallenge = AppTools.readLengthPrefixedString(this.connection.input);
                        // Each retry asks the listener rather than reusing the stored password,
                        // and hashes the first salt with the new challenge.
                        String newPassword = this.connection.listener.requestPassword(this.connection);
                        if (newPassword == null) {
                            this.connection.closeConnection();
                            return;
                        }

                        String retryDigest = this.connection.computeDigest(newPassword, salt, newChallenge);
                        AppTools.writeLengthPrefixedString(this.connection.output, retryDigest);
                    }

                    // Reply 15 only flags the pass so that onRetry gets a negative count; the
                    // session still goes on to request values.
                    if (reply == 15) {
                        tooManyConnections = true;
                        Log.e("Computer", "Too much connections.");
                    }

                    this.connection.requestValues();
                    this.connection.sendInterval(this.connection.interval);
                    // The receive array only grows, so it can be longer than the current packet;
                    // PacketTask is given packetLength so it stops there.
                    byte[] packet = new byte[0];

                    while (true) {
                        int packetLength = AppTools.readIntLittleEndian(this.connection.input);
                        if (packet.length < packetLength) {
                            packet = new byte[packetLength];
                        }

                        int offset = 0;

                        // read can return fewer bytes than asked, so it repeats until the packet
                        // is complete; end of stream throws EOFException, which leads to a
                        // reconnect.
                        while (offset < packetLength) {
                            int read = this.connection.input.read(packet, offset, packetLength - offset);
                            if (read < 0) {
                                throw new EOFException();
                            }
                            offset += read;
                        }

                        this.connection.buffer.setData(packet);
                        Object lock = new Object();
                        // The lock is held while posting, so PacketTask cannot reach notify until
                        // this thread is in wait, which releases the lock; the socket thread stays
                        // parked until parsing and its listener callbacks are done.
                        synchronized (lock) {
                            (new Handler(Looper.getMainLooper())).post(new PacketTask(this, packetLength, lock));

                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Replies go out only after parsing, in this order: value updates and the
                        // wanted-id list, a changed interval, queued packets, then the next value
                        // request.
                        this.connection.sendUpdates();
                        if (this.connection.resendRequested) {
                            this.connection.resendRequested = false;
                            this.connection.sendInterval(this.connection.interval);
                        }

                        this.connection.sendPackets();
                        this.connection.requestValues();
                    }
                } catch (SSLHandshakeException e) {
                    handshakeFailed = true;
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Every failed pass ends up here; after a stop request the listener gets
                // onConnectionState with rejected false and the thread reference is cleared
                // instead of retrying.
                this.connection.closeConnection();
                if (this.connection.stopRequested) {
                    this.connection.listener.onConnectionState(this.connection, false);
                    this.connection.thread = null;
                    return;
                }

                ++retries;
                // A negative count marks a pass whose login reply was 15; for example, the third
                // failed pass in a row is reported as -3.
                this.connection.listener.onRetry(this.connection, tooManyConnections ? -retries : retries, handshakeFailed);

                try {
                    // If closeConnection interrupts this sleep after a stop request, the loop
                    // continues and the check at its top ends the thread.
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (true);
        } catch (Exception e) {
            e.printStackTrace();
            this.connection.thread = null;
        }
    }
}
