/*
 * Holds the client state for one monitored server and encodes and decodes its protocol.
 * ConnectThread drives the session through this class: computeDigest for login, read methods that
 * turn packet blocks into SensorNode and Sensor objects kept in id and path tables, and send
 * methods that write length-prefixed little-endian frames. App calls that register values, queue
 * packets or change the interval set fields that the socket thread acts on after its next packet,
 * while connect and disconnect start the thread and close the socket.
 */
package app.monitor;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.common.hash.Hashing;
import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.Server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class RemoteConnection
{
    private final Server settings;
    /**
     * The id and path tables of each kind hold the same objects; paths carry a '/' plus server id
     * prefix, and ids come from nextId.
     */
    final Hashtable<Integer, SensorBase> nodesById = new Hashtable<>();
    final Hashtable<Integer, SensorBase> valuesById = new Hashtable<>();
    final Hashtable<String, SensorBase> nodesByPath = new Hashtable<>();
    final Hashtable<String, SensorBase> valuesByPath = new Hashtable<>();
    /**
     * Ids sent to the server as the wanted list; keying by id keeps each sensor in the list once.
     */
    private final Hashtable<Integer, Sensor> registeredValues = new Hashtable<>();
    /**
     * Guarded by its own monitor so that queuePacket and sendPackets, which runs on the socket
     * thread, do not change it at the same time.
     */
    private final ArrayList<byte[]> pendingPackets = new ArrayList<>();
    /**
     * Value definitions from header-7 blocks, kept until sendUpdates writes them back with their
     * encoded values.
     */
    final ArrayList<Sensor> receivedValues = new ArrayList<>();
    final ArrayList<SensorNode> receivedNodes = new ArrayList<>();
    private final SensorNode root;
    final Listener listener;
    int idCounter;
    long tick;
    /**
     * Set when the wanted-id list changes or a session starts; sendUpdates then writes the full
     * list and clears the flag.
     */
    boolean needsFlush;
    final BufferStream buffer;
    boolean stopRequested;
    int interval;
    boolean resendRequested;
    Thread thread;
    ConnectionState state;
    SecureSocket channel;
    OutputStream output;
    InputStream input;
    /**
     * One-element array that readString fills with a length; readValues reuses it for every string
     * it reads.
     */
    private int[] readLength;

    public RemoteConnection(Server settings, Listener listener) {
        // The root has an empty path and type -1; entries whose parent path is only the server
        // prefix are attached to it.
        this.root = new SensorNode("", 0, "root", -1, "", this);
        this.idCounter = 1;
        this.tick = 0L;
        this.needsFlush = false;
        this.buffer = new BufferStream();
        this.stopRequested = false;
        this.interval = 1000;
        this.resendRequested = false;
        this.state = ConnectionState.DISCONNECTED;
        this.readLength = new int[]{0};
        this.listener = listener;
        this.settings = settings;
    }

    // Returns the number of bytes consumed from the buffer.
    int readDefinitions(Context context, BufferStream data, Hashtable<Integer, SensorBase> byId, Hashtable<String, SensorBase> byPath, ArrayList list, boolean nodes) {
        int size = 4;
        int count = data.readInt();
        int[] length = new int[]{0};

        for (int index = 0; index < count; ++index) {
            String path = "/" + this.settings.id + data.readString(length);
            size += length[0];
            String name = data.readString(length);
            size += length[0];
            String parentPath = "/" + this.settings.id + data.readString(length);
            size += length[0];
            int type = data.readInt();
            size += 4;
            // A path that is already known reuses the existing object and id, so repeating a
            // definition only refreshes its parent link.
            SensorBase item = byPath.get(path);
            if (item == null) {
                if (nodes) {
                    // Node types 1024 to 1028 are passed to settings.setOsType before the node is
                    // created.
                    switch (type) {
                        case 1024:
                        case 1025:
                        case 1026:
                        case 1027:
                        case 1028:
                            this.settings.setOsType(context, type);
                            break;
                        default:
                            break;
                    }
                    item = new SensorNode(path, this.nextId(), name, type, parentPath, this);
                } else {
                    // These type groups must match those in readValues, which uses a sensor's type
                    // to decide how many bytes its value takes; any type not listed becomes a
                    // FloatReading.
                    switch (type) {
                        case 11:
                        case 12:
                        case 13:
                        case 201:
                        case 203:
                        case 301:
                        case 400:
                            item = new LongSensor(path, this.nextId(), name, type, parentPath, this);
                            break;
                        case 100:
                        case 101:
                        case 108:
                        case 300:
                            item = new StringSensor(path, this.nextId(), name, type, parentPath, this);
                            break;
                        case 103:
                        case 105:
                        case 106:
                        case 107:
                        case 109:
                        case 200:
                        case 204:
                        case 500:
                        case 2001:
                        case 2002:
                            item = new IntReading(path, this.nextId(), name, type, parentPath, this);
                            break;
                        default:
                            item = new FloatReading(path, this.nextId(), name, type, parentPath, this);
                    }
                }
            }

            byPath.put(path, item);
            byId.put(item.id, item);
            list.add(item);
            SensorNode parent;
            // A parent path that is only '/' plus the server id marks a top-level entry: for id 42
            // the path '/42' has length 3, which equals '42'.length() + 1, so the root is used.
            if (parentPath.length() == Long.toString(this.settings.id).length() + 1) {
                parent = this.root;
            } else {
                // Parents are looked up among nodes only, so an entry whose parent node is not yet
                // defined is logged and left out of the tree, though it stays in the tables and
                // the list.
                parent = (SensorNode) this.nodesByPath.get(parentPath);
            }

            if (parent != null) {
                if (nodes) {
                    ArrayList children = parent.children;
                    // An older entry with the same path is removed first, so a redefinition
                    // replaces the child or link rather than duplicating it.
                    for (int childIndex = 0; childIndex < children.size(); childIndex++) {
                        SensorNode child = (SensorNode) children.get(childIndex);
                        if (child.path.equals(item.path)) {
                            parent.children.remove(child);
                            break;
                        }
                    }
                    parent.children.add((SensorNode) item);
                } else {
                    ArrayList links = parent.links;
                    for (int linkIndex = 0; linkIndex < links.size(); linkIndex++) {
                        Sensor link = (Sensor) links.get(linkIndex);
                        if (link.path.equals(item.path)) {
                            parent.links.remove(link);
                            break;
                        }
                    }
                    parent.links.add((Sensor) item);
                }
            } else {
                Log.e("Computer", "Parent hardware " + parentPath + " not found.");
            }
        }

        return size;
    }

    /**
     * Two SHA-512 rounds, each as lowercase hex: first over the salt followed by the password,
     * then over that hex followed by the challenge.
     */
    String computeDigest(String password, String salt, String challenge) {
        String digest = Hashing.sha512().hashBytes((salt + password).getBytes()).toString().toLowerCase();
        digest = Hashing.sha512().hashBytes((digest + challenge).getBytes()).toString().toLowerCase();
        return digest;
    }

    private int nextId() {
        return this.idCounter++;
    }

    void closeConnection() {
        if (this.output != null) {
            try {
                this.output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (this.input != null) {
            try {
                this.input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (this.channel != null) {
            try {
                this.channel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.channel = null;
        }

        // After a stop request the connect thread is interrupted, which cuts short its retry
        // sleep, and the reference is dropped so that connect can start again.
        if (this.stopRequested && this.thread != null) {
            this.thread.interrupt();
            this.thread = null;
        }

        this.state = ConnectionState.DISCONNECTED;
    }

    // Returns the number of bytes consumed from the buffer, or -1 at an id missing from valuesById:
    // a value's width comes from its sensor's type, so nothing after that id can be read.
    int readValues(BufferStream data, long time) {
        // size starts at 4 for the count; a long entry adds 12 (4 for the id, 8 for the value), an
        // int or float entry adds 8, and a string entry adds 4 plus what readString reports. One
        // long and one float give 4 + 12 + 8 = 24.
        int count = data.readInt();
        int size = 4;

        for (int index = 0; index < count; index++) {
            int id = data.readInt();
            Sensor sensor = (Sensor) this.valuesById.get(id);
            if (sensor == null) {
                size = -1;
                break;
            }

            switch (sensor.type) {
                case 11:
                case 12:
                case 13:
                case 201:
                case 203:
                case 301:
                case 400:
                    long longValue = data.readLong();
                    size += 12;
                    sensor.updateLong(longValue, time);
                    break;
                case 100:
                case 101:
                case 108:
                case 300:
                    String text = data.readString(this.readLength);
                    size += 4 + this.readLength[0];
                    sensor.updateString(text, time);
                    break;
                case 103:
                case 105:
                case 106:
                case 107:
                case 109:
                case 200:
                case 204:
                case 500:
                case 2001:
                case 2002:
                    int intValue = data.readInt();
                    size += 8;
                    sensor.updateInt(intValue, time);
                    break;
                default:
                    float floatValue = data.readFloat();
                    size += 8;
                    sensor.updateFloat(floatValue, time);
            }
        }

        // Every known value then gets repeatLast with the same tick, including the ones just
        // updated; this also runs when the loop stopped at an unknown id.
        for (SensorBase value : this.valuesById.values()) {
            ((Sensor) value).repeatLast(time);
        }

        return size;
    }

    /**
     * needsFlush is set only when the id was registered, so unregistering twice sends nothing new.
     */
    private void removeValue(int id) {
        Sensor removed = this.registeredValues.remove(id);
        if (removed != null) {
            this.needsFlush = true;
        }

    }

    // Returns the number of bytes consumed from the buffer.
    int readRemovals(BufferStream data, Hashtable<Integer, SensorBase> byId, Hashtable<String, SensorBase> byPath, boolean nodes) {
        int size = 4;
        int count = data.readInt();
        int[] length = new int[]{0};

        for (int index = 0; index < count; ++index) {
            String path = "/" + this.settings.id + data.readString(length);
            size += length[0];
            // The listener is told of each path even when the path was not in the table; known
            // entries are dropped from both tables and reset.
            SensorBase item = byPath.remove(path);
            if (item != null) {
                byId.remove(item.id);
                item.reset();
            }

            if (nodes) {
                this.listener.onNodeRemoved(this, path);
            } else {
                this.listener.onValueRemoved(this, path);
            }
        }

        return size;
    }

    void sendInterval(int interval) throws IOException {
        // Frame layout: a byte count of what follows, here 8 for two ints, then command 12 and the
        // interval.
        AppTools.writeIntLittleEndian(this.output, 8);
        AppTools.writeIntLittleEndian(this.output, 12);
        AppTools.writeIntLittleEndian(this.output, interval);
        this.output.flush();
    }

    void sendUpdates() throws IOException {
        // size must equal the bytes written after it. The id list costs 8 plus 4 per id, and the
        // value block costs 8 plus, for each value, 8 and the UTF-8 length of its encoded text.
        // With 2 registered ids and one value encoded as '12', that is 16 + 8 + 8 + 2 = 34.
        int size = 0;
        if (this.needsFlush) {
            size = 4 * this.registeredValues.size() + 8;
        }

        if (this.receivedValues.size() != 0) {
            size += 8;
            Iterator<Sensor> sizeIterator = this.receivedValues.iterator();

            while (sizeIterator.hasNext()) {
                Sensor value = sizeIterator.next();
                size += 8;
                size += AppTools.utf8ByteLength(value.encodeValue());
            }
        }

        // Nothing is written when neither part has content; when both do, the value block precedes
        // the id list in one frame.
        if (size != 0) {
            AppTools.writeIntLittleEndian(this.output, size);
            if (this.receivedValues.size() != 0) {
                AppTools.writeIntLittleEndian(this.output, 4);
                AppTools.writeIntLittleEndian(this.output, this.receivedValues.size());
                Iterator<Sensor> valueIterator = this.receivedValues.iterator();

                while (valueIterator.hasNext()) {
                    Sensor value = valueIterator.next();
                    AppTools.writeIntLittleEndian(this.output, value.id);
                    AppTools.writeLengthPrefixedString(this.output, value.encodeValue());
                }

                this.receivedValues.clear();
            }

            if (this.needsFlush) {
                this.needsFlush = false;
                AppTools.writeIntLittleEndian(this.output, 11);
                AppTools.writeIntLittleEndian(this.output, this.registeredValues.size());
                Iterator<Sensor> registeredIterator = this.registeredValues.values().iterator();

                while (registeredIterator.hasNext()) {
                    Sensor value = registeredIterator.next();
                    AppTools.writeIntLittleEndian(this.output, value.id);
                }
            }

            this.output.flush();
        }
    }

    void sendPackets() throws IOException {
        synchronized (this.pendingPackets) {
            try {
                if (this.pendingPackets.size() != 0) {
                    int total = 0;

                    for (Iterator<byte[]> sizeIterator = this.pendingPackets.iterator(); sizeIterator.hasNext(); total += sizeIterator.next().length) {
                    }

                    // All queued packets go out as one frame whose length is the sum of their
                    // sizes; the queue is cleared in finally, so packets are lost if a write
                    // fails.
                    AppTools.writeIntLittleEndian(this.output, total);
                    Iterator<byte[]> packetIterator = this.pendingPackets.iterator();

                    while (packetIterator.hasNext()) {
                        byte[] packet = packetIterator.next();
                        this.output.write(packet);
                    }

                    this.output.flush();
                }
            } finally {
                this.pendingPackets.clear();
            }

        }
    }

    void requestValues() throws IOException {
        // A four-byte frame holding only command 3, sent once after login and again after every
        // parsed packet.
        AppTools.writeIntLittleEndian(this.output, 4);
        AppTools.writeIntLittleEndian(this.output, 3);
        this.output.flush();
    }

    public void registerValue(Sensor sensor) {
        if (!this.registeredValues.containsKey(sensor.id)) {
            this.registeredValues.put(sensor.id, sensor);
            this.needsFlush = true;
        }

    }

    public void queuePacket(byte[] packet) {
        synchronized (this.pendingPackets) {
            this.pendingPackets.add(packet);
        }

    }

    public boolean connect(Context context) {
        // Starts a session only when neither a socket nor a connect thread exists; otherwise it
        // returns false.
        if (this.channel == null && this.thread == null) {
            this.stopRequested = false;
            this.state = ConnectionState.CONNECTING;
            this.thread = new ConnectThread(this, context);
            this.thread.start();
            return true;
        } else {
            return false;
        }
    }

    public void disconnect() {
        this.stopRequested = true;
        // On the main thread the close runs on a new thread, which keeps a possibly blocking
        // socket shutdown off the UI thread; stopRequested is set first so the connect thread ends
        // instead of retrying.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            (new Thread() {
                @Override
                public void run() {
                    RemoteConnection.this.closeConnection();
                }
            }).start();
        } else {
            this.closeConnection();
        }
    }

    public Server getSettings() {
        return this.settings;
    }

    public SensorNode getRoot() {
        return this.root;
    }

    public void unregisterValue(Sensor sensor) {
        this.removeValue(sensor.id);
    }

    public ConnectionState getState() {
        return this.state;
    }

    public void setInterval(int interval) {
        // The connect thread sends the new interval after the next packet it parses.
        this.interval = interval;
        this.resendRequested = true;
    }

    @Override
    public String toString() {
        return this.settings.name;
    }

    /**
     * requestPassword, checkTrust, onConnected, onVersionMismatch, onRetry and onConnectionState
     * are called from the connect thread. The received, removed and update callbacks run on the
     * main thread inside PacketTask.
     */
    public interface Listener {
        String requestPassword(RemoteConnection connection);

        boolean checkTrust(RemoteConnection connection, X509Certificate[] certificates, String authType);

        void onConnected(RemoteConnection connection);

        void onVersionMismatch(RemoteConnection connection, int expectedVersion, int version);

        /**
         * attempt is negative after a login reply of 15; handshakeFailed is true when the TLS
         * handshake threw.
         */
        void onRetry(RemoteConnection connection, int attempt, boolean handshakeFailed);

        void onValuesReceived(RemoteConnection connection, List<Sensor> values);

        void onNodesReceived(RemoteConnection connection, List<SensorNode> nodes);

        void onValueRemoved(RemoteConnection connection, String path);

        void onUpdateRequired(RemoteConnection connection);

        /**
         * rejected is true after the trust check refused the certificate, and false after a
         * requested stop.
         */
        void onConnectionState(RemoteConnection connection, boolean rejected);

        void onNodeRemoved(RemoteConnection connection, String path);
    }

    public enum ConnectionState {
        DISCONNECTED,
        CONNECTED,
        CONNECTING
    }
}
