package app.monitor;

public class IntReading extends Sensor {

    public int value;
    private final int[] history = new int[HISTORY_SIZE];
    private int minimum;
    private int maximum;

    public IntReading(String path, int id, String name, int type, String parentPath, RemoteConnection connection) {
        super(path, id, name, type, parentPath, connection);
    }

    @Override
    public void updateInt(int value, long tick) {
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
        minimum = count == 0 ? 0 : history[slot(0)];
        maximum = minimum;
        for (int i = 1; i < count; i++) {
            int v = history[slot(i)];
            if (v < minimum) minimum = v;
            if (v > maximum) maximum = v;
        }
    }

    public int getMinimum() {
        return minimum;
    }

    public int getMaximum() {
        return maximum;
    }
}
