/*
 * Finds servers on the local network through repeated UDP broadcast rounds on a background thread.
 * Each round opens a socket, sends "RSM" to port 19151 at the subnet broadcast address, and turns
 * every well-formed reply into a Server handed to onServerFound. Ten seconds without a reply ends
 * the round, which is reported through onScanComplete before the next round begins. start() and
 * stop() are synchronized: scanThread names the one current worker, and stop() clears it and
 * closes the live socket from a helper thread so a blocked receive returns.
 */
package com.bravetor.rsm;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

class ServerScanner {

    /**
     * Both callbacks run on the scan worker thread, not on the thread that called start().
     */
    interface ScanListener {
        void onServerFound(Server srv);
        void onScanComplete(int round);
    }

    private ScanListener listener;
    private WifiManager wifiManager;
    private volatile Thread scanThread;
    /**
     * Counted up once per round and stamped on each found Server as scanId.
     */
    private volatile int scanRound = 0;
    private volatile DatagramSocket socket = null;

    ServerScanner(Context context, ScanListener listener) {
        this.listener = listener;
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private InetAddress broadcastAddress() throws UnknownHostException {
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            // The lowest byte of the int becomes the first octet.
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }

    // True in the current worker; a worker that stop() ended or start() replaced leaves its loops.
    private boolean scanning() {
        return scanThread == Thread.currentThread();
    }

    private void scanLoop() {
        byte[] rx = new byte[1024];

        Log.d("ServerScanner", "Start listening for servers");

        while (scanning()) {
            scanRound++;
            long tNow = System.currentTimeMillis();
            // Each worker closes its own socket; the field lets stop() close it.
            DatagramSocket socket = null;
            try {
                socket = new DatagramSocket();
                this.socket = socket;
                socket.setBroadcast(true);
                // A receive that waits this long throws SocketTimeoutException, which ends the
                // round.
                socket.setSoTimeout(10000);

                InetAddress bcast;
                try {
                    bcast = broadcastAddress();
                } catch (Exception e1) {
                    //Default hardcoded broadcast address as backup plan
                    bcast = InetAddress.getByName("255.255.255.255");
                }
                DatagramPacket sendPacket = new DatagramPacket("RSM".getBytes(),3,bcast,19151);
                socket.send(sendPacket);
                DatagramPacket packet = new DatagramPacket(rx, rx.length);
                while (scanning()) {
                    socket.receive(packet);
                    String s = new String(rx, 0, packet.getLength());
                    // Reply lines are read from index 1 on: version, flags, unique id, port, OS
                    // type and name, with fewer than 7 lines skipped.
                    String[] dat = s.split("\n");
                    if (dat.length < 7) {
                        continue;
                    }
                    Server srv = new Server();
                    // A non-numeric version, flags or port drops the reply, while a bad OS type
                    // falls back to 1024.
                    try {
                        srv.version = Integer.parseInt(dat[1]);
                        srv.flags = Integer.parseInt(dat[2]);
                        srv.port = Integer.parseInt(dat[4]);
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    srv.uniqueId = dat[3];
                    try {
                        srv.osType = Integer.parseInt(dat[5]);
                    } catch (Exception e) {
                        srv.osType = 1024;
                    }
                    srv.name = dat[6];
                    srv.online = true;
                    // The sender's address from the datagram, not a field in the reply.
                    srv.ip = packet.getAddress().getHostAddress();
                    // The round's start time, shared by every server found in that round.
                    srv.lastSeen = tNow;
                    srv.scanId = scanRound;
                    listener.onServerFound(srv);
                }
                // Stopped while listening: leave without closing or reporting the round
                continue;
            } catch (SocketException e) {
                // Failures to create, send or receive end the round here, and it is still closed
                // and reported below.
                Log.e("ServerScanner", "Error scanning for servers");
                e.printStackTrace();
            }
            catch (SocketTimeoutException e) {
                // No more answers in this round
            }
            catch (IOException e) {
                Log.e("ServerScanner", "IO Error scanning for servers");
                e.printStackTrace();
            }
            // Still null if the DatagramSocket constructor threw.
            if (socket != null) {
                socket.close();
            }
            listener.onScanComplete(scanRound);
        }
        Log.d("ServerScanner", "End listening for servers");
    }

    synchronized void start() {
        // A second start() while a worker is current does nothing; after stop() clears the field a
        // new worker starts even if the old one is still finishing.
        if (scanThread != null) {
            return;
        }
        scanThread = new Thread() {
            @Override
            public void run() {
                scanLoop();
            }
        };
        scanThread.start();
    }

    synchronized void stop() {
        // Both are read under the lock, so the helper thread acts on the worker and socket current
        // at this call.
        final Thread oldWorker = scanThread;
        final DatagramSocket oldSocket = socket;
        // Cleared before closing, so the old worker leaves its loop once the close breaks receive.
        scanThread = null;
        // The close and the join run off the caller's thread, so stop() returns at once.
        new Thread() {
            @Override
            public void run() {
        if (oldSocket != null) {
            oldSocket.close();
            if(oldWorker != null && oldWorker.getState() != Thread.State.TERMINATED)
            {
                try {
                    // Waits for the old worker to leave scanLoop; only this helper thread blocks.
                    oldWorker.join();
                } catch (InterruptedException e) {
                    Log.e("ServerScanner", "", e);
                }
                }
            }
        }
        }.start();
    }

}
