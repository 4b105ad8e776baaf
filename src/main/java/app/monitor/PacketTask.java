/*
 * Parses one received packet on the main thread, then wakes the socket thread that is waiting on
 * the shared lock. The packet is a run of blocks, each made of an int header and a body whose size
 * the matching RemoteConnection reader returns. Header 3 carries values, 5 and 7 add node and
 * value definitions, and 6 and 8 remove them.
 */
package app.monitor;

import android.util.Log;

class PacketTask implements Runnable {
    final ConnectThread connectThread;
    final int length;
    final Object lock;

    PacketTask(ConnectThread connectThread, int length, Object lock) {
        this.connectThread = connectThread;
        this.length = length;
        this.lock = lock;
    }

    @Override
    public void run() {
        try {
            int offset = 0;
            boolean valuesReceived = false;

            // offset counts the bytes consumed, including each 4-byte header, and parsing stops at
            // the packet length even though the buffer's array may be longer.
            while (offset < this.length) {
                int header = this.connectThread.connection.buffer.readInt();
                offset += 4;
                switch (header) {
                    case 3:
                        // Each values block advances the tick by one, and readValues stamps every
                        // update with that tick.
                        this.connectThread.connection.tick++;
                        int read = this.connectThread.connection.readValues(this.connectThread.connection.buffer, this.connectThread.connection.tick);
                        // The rest of the packet is dropped when readValues cannot read on.
                        offset = read < 0 ? this.length : offset + read;
                        valuesReceived = true;
                        break;
                    case 5:
                        offset += this.connectThread.connection.readDefinitions(this.connectThread.context, this.connectThread.connection.buffer, this.connectThread.connection.nodesById, this.connectThread.connection.nodesByPath, this.connectThread.connection.receivedNodes, true);
                        this.connectThread.connection.listener.onNodesReceived(this.connectThread.connection, this.connectThread.connection.receivedNodes);
                        // The node list is cleared once the listener has seen it, while the
                        // received-values list is kept until sendUpdates writes it out and clears
                        // it.
                        this.connectThread.connection.receivedNodes.clear();
                        break;
                    case 6:
                        offset += this.connectThread.connection.readRemovals(this.connectThread.connection.buffer, this.connectThread.connection.nodesById, this.connectThread.connection.nodesByPath, true);
                        break;
                    case 7:
                        offset += this.connectThread.connection.readDefinitions(this.connectThread.context, this.connectThread.connection.buffer, this.connectThread.connection.valuesById, this.connectThread.connection.valuesByPath, this.connectThread.connection.receivedValues, false);
                        this.connectThread.connection.listener.onValuesReceived(this.connectThread.connection, this.connectThread.connection.receivedValues);
                        break;
                    case 8:
                        offset += this.connectThread.connection.readRemovals(this.connectThread.connection.buffer, this.connectThread.connection.valuesById, this.connectThread.connection.valuesByPath, false);
                        break;
                    default:
                        Log.e("Computer", "Unknown header: " + header);
                        break;
                }
            }

            // onUpdateRequired fires at most once per packet, and only if a values block was read.
            if (valuesReceived) {
                this.connectThread.connection.listener.onUpdateRequired(this.connectThread.connection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // notify also runs after a caught exception, so the socket thread is not left waiting on a
        // parse that failed.
        synchronized (this.lock) {
            this.lock.notify();
        }
    }
}
