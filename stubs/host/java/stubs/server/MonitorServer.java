/*
 * Stand-in for the monitoring server the app talks to, which cannot be had: it serves real
 * readings of the Linux machine it runs on (/proc, /sys, file stores, an optional `smartctl -A`
 * output file), answers the UDP discovery probe and speaks the TLS protocol the app's client implies.
 * Only the JDK is used; the self-signed certificate is made with keytool at the first start.
 *   java stubs/host/java/stubs/server/MonitorServer.java PORT PASSWORD [smart-file]
 *   tests: MonitorServer s = MonitorServer.start(0, "pw"); s.port(); s.version = 300; s.stop();
 *
 * Ints, longs and floats are little-endian; a string is an int byte count and UTF-8 bytes.
 * UDP 19151: "RSM" is answered "RSM\n<version>\n0\n<salt>\n<tcp port>\n1024\n<hostname>"
 *   (version, flags, uniqueId = salt, port, OS type 1024 = not Windows, name).
 * TLS: the server sends version, salt, challenge; the client the digest
 *   sha512hex(sha512hex(salt + password) + challenge); reply 0 accepted, 1 + a new challenge
 *   wrong, 15 too many connections (then closed). Then frames: int length, commands (int header, data).
 * Client: 3 send values; 4 n x (id, value path) the ids it gave; 11 n x id wanted; 12 interval ms;
 *   13 process count; 14 process order (0/1 name, 2/3 CPU, 4/5 memory; even ascending).
 * Server, a frame per 3, not before the interval: 8 gone values and 6 gone nodes (n x path),
 *   5 new nodes and 7 new values (n x (path, name, parent path, type)), 3 n x (id, value) for the
 *   wanted ids, each value as the client reads its type. Top-level nodes have the parent "".
 *
 * Node type and path  card or row (rows go by their parent)  values under it: name (sensor type)
 *   1024 /os           ManufacturerHardwareView  name 100, version 101, uptime 15 (s)
 *   2    /cpu/0        CpuPanel                  load/0 "CPU Total", load/N "CPU Core #N" 3 (%);
 *                                                clock/N "CPU Core #N" 1 (MHz)
 *   3    /ram          MemoryPanel               load/0 RAM, load/1 swap 3 (%); data/0..3 RAM total,
 *                                                RAM available, swap total, swap free 11 (bytes)
 *   102  /nic          NetworkPanel              NAME/received, NAME/sent 11 (bytes)
 *   7    /nic/NAME     NetworkRow                down 2001, up 2002 (bytes/s)
 *   110  /drive        DrivePanel
 *   114  /drive/MOUNT  DriveRow (/ written _)    format 101, total 11, free 11, percent 104 (used)
 *   6    /hdd/DEV      plain card                read, written 11 (bytes)
 *   112  /hdd/DEV/io   HddIoPanel                readspeed, writespeed, totalspeed 103 (bytes/s);
 *                                                readpercent, writepercent, totalpercent 202 (% busy)
 *   111  /smart        HddSmartPanel             status 108
 *   115  /smart/ID     HddSmartItem              value 105, worst 106, raw 107, status 108, threshold 109
 *   113  /process      ProcessListPanel
 *   121  /process/RANK ProcessRow                name 300, memory 301 (bytes), cpu 302 (% of machine)
 */
package stubs.server;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.ByteOrder.LITTLE_ENDIAN;
import static java.nio.charset.StandardCharsets.UTF_8;

public class MonitorServer {
    public static final int DISCOVERY_PORT = 19151;
    private static final int MAX_CLIENTS = 8;
    private static final List<String> PSEUDO_STORES = Arrays.asList("proc", "sysfs", "tmpfs", "devtmpfs", "devpts",
            "cgroup", "cgroup2", "mqueue", "squashfs", "ramfs", "nsfs");
    private static SSLContext tls;

    /** The protocol version told by discovery and on connect; a test may change it. */
    public volatile int version = 311;
    /** A file of `smartctl -A` output, read at every sample, or null. */
    public volatile String smartFile;

    private final String password;
    public final String hostname;
    private final String salt;
    private final ServerSocket server;
    private DatagramSocket discovery;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final AtomicInteger clients = new AtomicInteger();
    private volatile boolean stopped;

    private MonitorServer(int port, String password) throws Exception {
        this.password = password;
        String host = firstLine("/proc/sys/kernel/hostname");
        hostname = host.isEmpty() ? "localhost" : host;
        server = selfSigned(hostname).getServerSocketFactory().createServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(port));
        // The salt is also the server's id in the app's list, so it is kept for a host and port.
        salt = sha512("salt:" + hostname + ":" + port()).substring(0, 32);
    }

    public static MonitorServer start(int port, String password) throws Exception {
        MonitorServer s = new MonitorServer(port, password);
        daemon(s::accept);
        try {
            s.discovery = new DatagramSocket(null);
            s.discovery.setReuseAddress(true);
            s.discovery.bind(new InetSocketAddress(DISCOVERY_PORT));
            daemon(s::answerProbes);
        } catch (IOException e) {
            System.err.println("No discovery: " + e);
        }
        return s;
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Closes the listening sockets and drops every connection. */
    public void stop() {
        stopped = true;
        closeQuietly(server);
        closeQuietly(discovery);
        sockets.forEach(MonitorServer::closeQuietly);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java MonitorServer.java PORT PASSWORD [smart-file]");
            System.exit(2);
        }
        MonitorServer s = start(Integer.parseInt(args[0]), args[1]);
        s.smartFile = args.length > 2 ? args[2] : null;
        System.out.println("Monitor server " + s.hostname + " on TLS port " + s.port() + ", discovery on UDP " + DISCOVERY_PORT);
        Thread.currentThread().join();
    }

    private void answerProbes() {
        byte[] buffer = new byte[64];
        while (!stopped) {
            try {
                DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
                discovery.receive(probe);
                if (new String(buffer, 0, probe.getLength(), UTF_8).equals("RSM")) {
                    byte[] reply = ("RSM\n" + version + "\n0\n" + salt + "\n" + port() + "\n1024\n" + hostname).getBytes(UTF_8);
                    discovery.send(new DatagramPacket(reply, reply.length, probe.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed by stop(), or the reply could not be sent
            }
        }
    }

    private void accept() {
        while (!stopped) {
            try {
                Socket socket = server.accept();
                int count = clients.incrementAndGet();
                sockets.add(socket);
                if (count > 2 * MAX_CLIENTS) {
                    forget(socket);
                    continue;
                }
                daemon(() -> {
                    try {
                        serve(socket, count > MAX_CLIENTS);
                    } catch (IOException | RuntimeException e) {
                        // the client left, or sent what this server does not understand
                    } finally {
                        forget(socket);
                    }
                });
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void forget(Socket socket) {
        closeQuietly(socket);
        sockets.remove(socket);
        clients.decrementAndGet();
    }

    private void serve(Socket socket, boolean full) throws IOException {
        socket.setSoTimeout(120_000);
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = new BufferedOutputStream(socket.getOutputStream());
        String challenge = randomHex();
        writeInt(out, version);
        writeString(out, salt);
        writeString(out, challenge);
        out.flush();
        for (int tries = 1; !MessageDigest.isEqual(readString(in).getBytes(UTF_8), digest(challenge).getBytes(UTF_8)); tries++) {
            if (tries == 10) {
                return;
            }
            challenge = randomHex();
            writeInt(out, 1);
            writeString(out, challenge);
            out.flush();
        }
        writeInt(out, full ? 15 : 0);
        out.flush();
        if (!full) {
            new Session(smartFile).run(in, out);
        }
    }

    private String digest(String challenge) {
        return sha512(sha512(salt + password) + challenge);
    }

    /** A node (value null) or a value of the machine's tree. */
    private static final class Item {
        final String path, name, parent;
        final int type;
        final Object value;

        Item(String path, String name, String parent, int type, Object value) {
            this.path = path;
            this.name = name;
            this.parent = parent;
            this.type = type;
            this.value = value;
        }
    }

    /** One connection: what it was told and asked for, and the counters its rates come from. */
    private static final class Session {
        final Map<String, Item> nodes = new LinkedHashMap<>(), values = new LinkedHashMap<>();
        final Map<String, Item> sentNodes = new LinkedHashMap<>(), sentValues = new LinkedHashMap<>();
        final Map<Integer, String> pathsById = new HashMap<>();
        final List<Integer> wanted = new ArrayList<>();
        final Map<String, long[]> counters = new HashMap<>();
        Map<String, Long> processTicks = new HashMap<>();
        final String smartFile;
        int interval = 1000, processCount = 10, sortMode;
        long lastSent, lastSample, cpuTicks;
        double seconds;

        Session(String smartFile) {
            this.smartFile = smartFile;
        }

        void run(InputStream in, OutputStream out) throws IOException {
            while (true) {
                int length = readInt(in);
                if (length < 0 || length > 1 << 20) {
                    throw new IOException("frame length " + length);
                }
                ByteBuffer frame = ByteBuffer.wrap(readFully(in, length)).order(LITTLE_ENDIAN);
                boolean requested = false;
                while (frame.remaining() >= 4) {
                    int header = frame.getInt();
                    if (header == 3) {
                        requested = true;
                    } else if (header == 4) {
                        for (int n = frame.getInt(); n > 0; n--) {
                            int id = frame.getInt();
                            String path = getString(frame);
                            if (sentValues.containsKey(path)) {
                                pathsById.put(id, path);
                            }
                        }
                    } else if (header == 11) {
                        wanted.clear();
                        for (int n = frame.getInt(); n > 0; n--) {
                            wanted.add(frame.getInt());
                        }
                    } else if (header == 12) {
                        interval = Math.max(100, Math.min(30_000, frame.getInt())); // the app times out at 40 s
                    } else if (header == 13) {
                        processCount = Math.max(0, Math.min(100, frame.getInt()));
                    } else if (header == 14) {
                        sortMode = Math.max(0, Math.min(5, frame.getInt()));
                    } else {
                        break; // unknown: the rest of the frame cannot be read
                    }
                }
                if (requested) {
                    try {
                        Thread.sleep(Math.max(0, lastSent + interval - System.currentTimeMillis()));
                    } catch (InterruptedException e) {
                        return;
                    }
                    lastSent = System.currentTimeMillis();
                    ByteArrayOutputStream packet = answer();
                    writeInt(out, packet.size());
                    packet.writeTo(out);
                    out.flush();
                }
            }
        }

        ByteArrayOutputStream answer() throws IOException {
            sample();
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            List<String> goneValues = new ArrayList<>(sentValues.keySet());
            goneValues.removeAll(values.keySet());
            List<String> goneNodes = new ArrayList<>(sentNodes.keySet());
            goneNodes.removeAll(nodes.keySet());
            Collections.reverse(goneNodes); // children before their parents
            writeRemovals(o, 8, goneValues, sentValues);
            writeRemovals(o, 6, goneNodes, sentNodes);
            pathsById.values().retainAll(sentValues.keySet());
            wanted.retainAll(pathsById.keySet());
            writeDefinitions(o, 5, nodes, sentNodes);
            writeDefinitions(o, 7, values, sentValues);
            writeInt(o, 3);
            writeInt(o, wanted.size());
            for (int id : wanted) {
                Item item = values.get(pathsById.get(id));
                writeInt(o, id);
                writeValue(o, item.type, item.value);
            }
            return o;
        }

        static void writeRemovals(OutputStream o, int header, List<String> paths, Map<String, Item> sent) throws IOException {
            if (!paths.isEmpty()) {
                writeInt(o, header);
                writeInt(o, paths.size());
                for (String path : paths) {
                    writeString(o, path);
                    sent.remove(path);
                }
            }
        }

        static void writeDefinitions(OutputStream o, int header, Map<String, Item> now, Map<String, Item> sent) throws IOException {
            List<Item> added = new ArrayList<>(now.values());
            added.removeIf(item -> sent.containsKey(item.path));
            if (!added.isEmpty()) {
                writeInt(o, header);
                writeInt(o, added.size());
                for (Item item : added) {
                    writeString(o, item.path);
                    writeString(o, item.name);
                    writeString(o, item.parent);
                    writeInt(o, item.type);
                    sent.put(item.path, item);
                }
            }
        }

        /** Writes the value as RemoteConnection.readValues reads its type. */
        static void writeValue(OutputStream o, int type, Object value) throws IOException {
            switch (type) {
                case 11: case 12: case 13: case 201: case 203: case 301: case 400:
                    writeInt(o, (int) ((Number) value).longValue());
                    writeInt(o, (int) (((Number) value).longValue() >>> 32));
                    break;
                case 100: case 101: case 108: case 300:
                    writeString(o, (String) value);
                    break;
                case 103: case 105: case 106: case 107: case 109: case 200: case 204: case 500: case 2001: case 2002:
                    writeInt(o, ((Number) value).intValue());
                    break;
                default:
                    writeInt(o, Float.floatToIntBits(((Number) value).floatValue()));
            }
        }

        void sample() {
            nodes.clear();
            values.clear();
            long now = System.nanoTime();
            seconds = lastSample == 0 ? 0 : (now - lastSample) / 1e9;
            lastSample = now;
            // Each part stands alone: one this machine cannot give is left out.
            for (Runnable part : Arrays.<Runnable>asList(this::os, this::cpu, this::memory, this::network,
                    this::drives, this::disks, this::processes, this::smart)) {
                try {
                    part.run();
                } catch (RuntimeException e) {
                    // left out
                }
            }
        }

        void node(String path, String name, String parent, int type) {
            nodes.put(path, new Item(path, name, parent, type, null));
        }

        void value(String parent, String key, String name, int type, Object value) {
            values.put(parent + "/" + key, new Item(parent + "/" + key, name, parent, type, value));
        }

        /** The counters' growth since the previous sample under the key, zeros the first time. */
        long[] delta(String key, long... now) {
            long[] before = counters.put(key, now);
            long[] d = new long[now.length];
            for (int i = 0; before != null && i < now.length; i++) {
                d[i] = Math.max(0, now[i] - before[i]);
            }
            return d;
        }

        int rate(long growth) {
            return seconds > 0 ? (int) Math.min(Integer.MAX_VALUE, growth / seconds) : 0;
        }

        static float percent(double part, double whole) {
            return whole > 0 ? (float) Math.min(100, 100 * part / whole) : 0;
        }

        void os() {
            String name = System.getProperty("os.name");
            for (String line : lines("/etc/os-release")) {
                name = line.startsWith("PRETTY_NAME=") ? line.substring(12).replace("\"", "") : name;
            }
            node("/os", name, "", 1024);
            value("/os", "name", "Operating System", 100, name);
            value("/os", "version", "Kernel", 101, System.getProperty("os.name") + " " + System.getProperty("os.version"));
            value("/os", "uptime", "Uptime", 15, Float.parseFloat(firstLine("/proc/uptime").split(" ")[0]));
        }

        void cpu() {
            String model = "CPU";
            Map<Integer, Float> clocks = new HashMap<>();
            int processor = -1;
            for (String line : lines("/proc/cpuinfo")) {
                if (line.startsWith("processor")) {
                    processor = Integer.parseInt(after(line));
                } else if (line.startsWith("cpu MHz")) {
                    clocks.put(processor, Float.parseFloat(after(line)));
                } else if (line.startsWith("model name")) {
                    model = after(line);
                }
            }
            node("/cpu/0", model, "", 2);
            for (String line : lines("/proc/stat")) {
                String[] f = line.split("\\s+");
                if (!f[0].startsWith("cpu")) {
                    continue;
                }
                long busy = 0, all = 0; // of user nice system idle iowait irq softirq steal
                for (int i = 1; i < f.length && i <= 8; i++) {
                    busy += i == 4 || i == 5 ? 0 : Long.parseLong(f[i]);
                    all += Long.parseLong(f[i]);
                }
                long[] d = delta(f[0], busy, all);
                int core = f[0].equals("cpu") ? 0 : Integer.parseInt(f[0].substring(3)) + 1;
                cpuTicks = core == 0 ? d[1] : cpuTicks;
                String name = core == 0 ? "CPU Total" : "CPU Core #" + core;
                if (clocks.containsKey(core - 1)) { // a core's clock before its load, as the type codes go
                    value("/cpu/0", "clock/" + core, name, 1, clocks.get(core - 1));
                }
                value("/cpu/0", "load/" + core, name, 3, percent(d[0], d[1]));
            }
        }

        void memory() {
            Map<String, Long> m = new HashMap<>();
            for (String line : lines("/proc/meminfo")) {
                String[] f = line.split("[:\\s]+");
                m.put(f[0], Long.parseLong(f[1]) * 1024);
            }
            long total = m.get("MemTotal"), available = m.getOrDefault("MemAvailable", m.get("MemFree"));
            long swap = m.getOrDefault("SwapTotal", 0L), swapFree = m.getOrDefault("SwapFree", 0L);
            node("/ram", "Memory", "", 3);
            value("/ram", "load/0", "Memory", 3, percent(total - available, total));
            value("/ram", "load/1", "Swap", 3, percent(swap - swapFree, swap));
            value("/ram", "data/0", "Memory Total", 11, total);
            value("/ram", "data/1", "Memory Available", 11, available);
            value("/ram", "data/2", "Swap Total", 11, swap);
            value("/ram", "data/3", "Swap Free", 11, swapFree);
        }

        void network() {
            node("/nic", "Network", "", 102);
            for (String line : lines("/proc/net/dev")) {
                String[] f = line.trim().split("[:\\s]+"); // name, 8 received counters, 8 sent
                if (line.contains(":")) {
                    long received = Long.parseLong(f[1]), sent = Long.parseLong(f[9]);
                    long[] d = delta("nic " + f[0], received, sent);
                    node("/nic/" + f[0], f[0], "/nic", 7);
                    value("/nic/" + f[0], "down", "Download", 2001, rate(d[0]));
                    value("/nic/" + f[0], "up", "Upload", 2002, rate(d[1]));
                    value("/nic", f[0] + "/received", f[0] + " Received", 11, received);
                    value("/nic", f[0] + "/sent", f[0] + " Sent", 11, sent);
                }
            }
        }

        void drives() {
            node("/drive", "Drives", "", 110);
            Set<String> seen = new HashSet<>();
            for (FileStore store : FileSystems.getDefault().getFileStores()) {
                try {
                    long total = store.getTotalSpace(), free = store.getUsableSpace();
                    long used = total - store.getUnallocatedSpace();
                    String text = store.toString(); // "mount point (device)"
                    if (total > 0 && !PSEUDO_STORES.contains(store.type()) && seen.add(store.name())) {
                        String path = "/drive/" + text.substring(0, text.lastIndexOf(" (")).replace('/', '_');
                        node(path, text, "/drive", 114);
                        value(path, "format", "Format", 101, store.type());
                        value(path, "total", "Total", 11, total);
                        value(path, "free", "Free", 11, free);
                        value(path, "percent", "Used", 104, percent(used, used + free));
                    }
                } catch (IOException e) {
                    // an unreadable store is left out
                }
            }
        }

        void disks() {
            for (String line : lines("/proc/diskstats")) {
                String[] f = line.trim().split("\\s+");
                String dev = f[2], path = "/hdd/" + dev, io = path + "/io";
                if (dev.matches("(loop|ram|zram).*") || !Files.isDirectory(Paths.get("/sys/block", dev))) {
                    continue; // partitions and memory-backed devices
                }
                long read = Long.parseLong(f[5]) * 512, written = Long.parseLong(f[9]) * 512;
                // ms reading, ms writing, ms doing I/O
                long[] d = delta(dev, read, written, Long.parseLong(f[6]), Long.parseLong(f[10]), Long.parseLong(f[12]));
                String model = firstLine("/sys/block/" + dev + "/device/model");
                node(path, model.isEmpty() ? dev : model + " (" + dev + ")", "", 6);
                node(io, "Disk I/O", path, 112);
                value(path, "read", "Data Read", 11, read);
                value(path, "written", "Data Written", 11, written);
                value(io, "readspeed", "Read Rate", 103, rate(d[0]));
                value(io, "writespeed", "Write Rate", 103, rate(d[1]));
                value(io, "totalspeed", "Total Rate", 103, rate(d[0] + d[1]));
                value(io, "readpercent", "Read Activity", 202, percent(d[2], seconds * 1000));
                value(io, "writepercent", "Write Activity", 202, percent(d[3], seconds * 1000));
                value(io, "totalpercent", "Total Activity", 202, percent(d[4], seconds * 1000));
            }
        }

        void processes() {
            node("/process", "Processes", "", 113);
            List<Object[]> list = new ArrayList<>(); // name, cpu %, memory bytes
            Map<String, Long> ticks = new HashMap<>();
            try (DirectoryStream<Path> dir = Files.newDirectoryStream(Paths.get("/proc"), "[0-9]*")) {
                for (Path pid : dir) {
                    try {
                        // "pid (name) state ..."; the name may hold spaces and brackets
                        String stat = new String(Files.readAllBytes(pid.resolve("stat")), UTF_8);
                        String[] f = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
                        String key = pid.getFileName() + " " + f[19]; // pid and start time
                        long t = Long.parseLong(f[11]) + Long.parseLong(f[12]); // user and system ticks
                        ticks.put(key, t);
                        long memory = 0;
                        for (String line : Files.readAllLines(pid.resolve("status"), UTF_8)) {
                            memory = line.startsWith("VmRSS:") ? Long.parseLong(line.replaceAll("\\D", "")) * 1024 : memory;
                        }
                        list.add(new Object[] {stat.substring(stat.indexOf('(') + 1, stat.lastIndexOf(')')),
                                percent(t - processTicks.getOrDefault(key, t), cpuTicks), memory});
                    } catch (IOException | RuntimeException e) {
                        // the process has ended
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            processTicks = ticks;
            Comparator<Object[]> order = Comparator.comparing(p -> p[0].toString().toLowerCase());
            if (sortMode > 1) {
                order = Comparator.comparingDouble(p -> ((Number) p[sortMode / 2]).doubleValue());
            }
            list.sort(sortMode % 2 == 1 ? order.reversed() : order);
            for (int rank = 1; rank <= Math.min(processCount, list.size()); rank++) {
                Object[] p = list.get(rank - 1);
                String path = "/process/" + rank;
                node(path, (String) p[0], "/process", 121);
                value(path, "name", "Name", 300, p[0]);
                value(path, "memory", "Memory", 301, p[2]);
                value(path, "cpu", "CPU", 302, p[1]);
            }
        }

        /** The attribute table of `smartctl -A`: ID# NAME FLAG VALUE WORST THRESH TYPE UPDATED WHEN_FAILED RAW. */
        void smart() {
            String model = "SMART", health = null;
            List<String[]> rows = null;
            for (String line : smartFile == null ? Collections.<String>emptyList() : lines(smartFile)) {
                String[] f = line.trim().split("\\s+");
                if (line.startsWith("Device Model:") || line.startsWith("Model Number:")) {
                    model = after(line);
                } else if (line.contains("overall-health")) {
                    health = after(line);
                } else if (f[0].equals("ID#")) {
                    rows = new ArrayList<>();
                } else if (rows != null && f.length >= 10 && f[0].matches("\\d+")) {
                    rows.add(f);
                }
            }
            if (rows == null) {
                return;
            }
            boolean failing = false;
            node("/smart", model, "", 111);
            for (String[] f : rows) {
                String path = "/smart/" + f[0], status = f[8].equals("-") ? "OK" : f[8], raw = f[9].replaceAll("\\D.*", "");
                failing |= !status.equals("OK");
                node(path, f[1].replace('_', ' '), "/smart", 115);
                value(path, "value", "Value", 105, Integer.parseInt(f[3]));
                value(path, "worst", "Worst", 106, Integer.parseInt(f[4]));
                value(path, "threshold", "Threshold", 109, Integer.parseInt(f[5]));
                value(path, "raw", "Raw", 107, raw.isEmpty() ? 0 : (int) Math.min(Integer.MAX_VALUE, Long.parseLong(raw)));
                value(path, "status", "Status", 108, status);
            }
            value("/smart", "status", "Status", 108, health != null ? health : failing ? "FAILING" : "OK");
        }
    }

    private static synchronized SSLContext selfSigned(String host) throws Exception {
        if (tls == null) {
            Path dir = Files.createTempDirectory("monitor-server");
            Path store = dir.resolve("server.p12");
            String pass = randomHex();
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "server", "-keyalg", "EC", "-keysize", "256", "-dname", "CN=" + host,
                    "-validity", "3650", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", pass,
                    "-keypass", pass).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
                p.destroy();
                throw new IOException("keytool could not make the certificate");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, pass.toCharArray());
            }
            Files.delete(store);
            Files.delete(dir);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass.toCharArray());
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
        }
        return tls;
    }

    private static void daemon(Runnable task) {
        Thread t = new Thread(task, "monitor-server");
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(AutoCloseable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            // already closed
        }
    }

    static List<String> lines(String file) {
        try {
            return Files.readAllLines(Paths.get(file), UTF_8);
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    static String firstLine(String file) {
        List<String> l = lines(file);
        return l.isEmpty() ? "" : l.get(0).trim();
    }

    /** The text after the first colon: "cpu MHz : 2400.000" gives "2400.000". */
    static String after(String line) {
        return line.substring(line.indexOf(':') + 1).trim();
    }

    static String sha512(String text) {
        try {
            return String.format("%0128x", new BigInteger(1, MessageDigest.getInstance("SHA-512").digest(text.getBytes(UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex() {
        return new BigInteger(128, new SecureRandom()).toString(16);
    }

    static void writeInt(OutputStream o, int v) throws IOException {
        o.write(ByteBuffer.allocate(4).order(LITTLE_ENDIAN).putInt(v).array());
    }

    static void writeString(OutputStream o, String s) throws IOException {
        byte[] b = s.getBytes(UTF_8);
        writeInt(o, b.length);
        o.write(b);
    }

    static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = in.readNBytes(n);
        if (b.length < n) {
            throw new EOFException();
        }
        return b;
    }

    static int readInt(InputStream in) throws IOException {
        return ByteBuffer.wrap(readFully(in, 4)).order(LITTLE_ENDIAN).getInt();
    }

    static String readString(InputStream in) throws IOException {
        int n = readInt(in);
        if (n < 0 || n > 4096) {
            throw new IOException("string length " + n);
        }
        return new String(readFully(in, n), UTF_8);
    }

    static String getString(ByteBuffer b) {
        int n = b.getInt();
        if (n < 0 || n > b.remaining()) {
            throw new IllegalArgumentException("string length " + n);
        }
        byte[] s = new byte[n];
        b.get(s);
        return new String(s, UTF_8);
    }
}
