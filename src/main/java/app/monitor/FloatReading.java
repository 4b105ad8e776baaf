package app.monitor;

public class FloatReading extends Sensor {

    public float value;

    public FloatReading(String path, int id, String name, int type, String parentPath, RemoteConnection connection) {
        super(path, id, name, type, parentPath, connection);
    }

    @Override
    public void updateFloat(float value, long tick) {
        this.value = value;
        record(tick);
    }

    @Override
    protected double current() {
        return value;
    }

    public float getMinimum() {
        return (float) minimum;
    }

    public float getMaximum() {
        return (float) maximum;
    }
}
