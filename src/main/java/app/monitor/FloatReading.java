package app.monitor;

public class FloatReading extends Sensor {

    public float value;
    private final float[] history = new float[HISTORY_SIZE];
    private float minimum;
    private float maximum;

    public FloatReading(String path, int id, String name, int type, String parentPath, RemoteConnection connection) {
        super(path, id, name, type, parentPath, connection);
    }

    @Override
    public void updateFloat(float value, long tick) {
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
        minimum = count == 0 ? 0f : history[slot(0)];
        maximum = minimum;
        for (int i = 1; i < count; i++) {
            float v = history[slot(i)];
            if (v < minimum) minimum = v;
            if (v > maximum) maximum = v;
        }
    }

    public float getMinimum() {
        return minimum;
    }

    public float getMaximum() {
        return maximum;
    }
}
