package app.monitor;

/**
 * A value of the hardware tree. Each update stores the value, sets changed and appends it to a
 * bounded history for graphs; a tick without an update repeats the last value, so graphs keep
 * scrolling.
 */
public abstract class Sensor extends SensorBase {

    public static final int HISTORY_SIZE = 120;

    public boolean changed;
    public int count;
    private int head;
    private long lastTick = -1;
    private final double[] history = new double[HISTORY_SIZE];
    protected double minimum;
    protected double maximum;

    public Sensor(String path, int id, String name, int type, String parentPath, RemoteConnection connection) {
        super(path, id, name, type, parentPath, connection);
    }

    public void updateFloat(float value, long tick) {
    }

    public void updateInt(int value, long tick) {
    }

    public void updateLong(long value, long tick) {
    }

    public void updateString(String value, long tick) {
    }

    // The current value as a double, which holds every int and float, and longs up to 2^53.
    protected abstract double current();

    // The history value at index, oldest first, as a float.
    public float valueAt(int index) {
        return (float) history[slot(index)];
    }

    // Computes the minimum and maximum of the history.
    public void recalculate() {
        minimum = count == 0 ? 0 : history[slot(0)];
        maximum = minimum;
        for (int i = 1; i < count; i++) {
            double v = history[slot(i)];
            if (v < minimum) minimum = v;
            if (v > maximum) maximum = v;
        }
    }

    protected int slot(int index) {
        return (head - count + index + HISTORY_SIZE) % HISTORY_SIZE;
    }

    protected void record(long tick) {
        changed = true;
        lastTick = tick;
        history[head] = current();
        head = (head + 1) % HISTORY_SIZE;
        if (count < HISTORY_SIZE) count++;
    }

    public void repeatLast(long tick) {
        if (lastTick == tick) return;
        changed = false;
        if (count > 0) {
            record(tick);
            changed = false;
        }
    }

    @Override
    public void update() {
    }

    @Override
    public void reset() {
        count = 0;
        head = 0;
        changed = false;
    }

    // The path the server knows this value by: path without the "/" + server id prefix.
    public String encodeValue() {
        return path.substring(("/" + connection.getSettings().id).length());
    }
}
