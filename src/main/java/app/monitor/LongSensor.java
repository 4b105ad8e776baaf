package app.monitor;

public class LongSensor extends Sensor {

    public long value;
    private final long[] history = new long[HISTORY_SIZE];
    private long minimum;
    private long maximum;

    public LongSensor(String path, int id, String name, int type, String parentPath, RemoteConnection connection) {
        super(path, id, name, type, parentPath, connection);
    }

    @Override
    public void updateLong(long value, long tick) {
        this.value = value;
        record(tick);
    }

    @Override
    protected void keep(int slot) {
        history[slot] = value;
    }

    @Override
    public float valueAt(int index) {
        return history[slot(index)];
    }

    @Override
    public void recalculate() {
        minimum = count == 0 ? 0L : history[slot(0)];
        maximum = minimum;
        for (int i = 1; i < count; i++) {
            long v = history[slot(i)];
            if (v < minimum) minimum = v;
            if (v > maximum) maximum = v;
        }
    }

    public long getMinimum() {
        return minimum;
    }

    public long getMaximum() {
        return maximum;
    }
}
