package app.monitor;

public class LongSensor extends Sensor {

    public long value;

    public LongSensor(String path, int id, String name, int type, String parentPath, RemoteConnection connection) {
        super(path, id, name, type, parentPath, connection);
    }

    @Override
    public void updateLong(long value, long tick) {
        this.value = value;
        record(tick);
    }

    @Override
    protected double current() {
        return value;
    }

    public long getMinimum() {
        return (long) minimum;
    }

    public long getMaximum() {
        return (long) maximum;
    }
}
