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

    // Stores the current value in the history slot given.
    protected abstract void keep(int slot);

    // The history value at index, oldest first, as a float.
    public abstract float valueAt(int index);

    // Computes the minimum and maximum of the history.
    public abstract void recalculate();

    protected int slot(int index) {
        return (head - count + index + HISTORY_SIZE) % HISTORY_SIZE;
    }

    protected void record(long tick) {
        changed = true;
        lastTick = tick;
        keep(head);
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
