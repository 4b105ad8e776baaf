package app.monitor;

public class IntReading extends Sensor {

    public int value;

    public IntReading(String path, int id, String name, int type, String parentPath, RemoteConnection connection) {
        super(path, id, name, type, parentPath, connection);
    }

    @Override
    public void updateInt(int value, long tick) {
        this.value = value;
        record(tick);
    }

    @Override
    protected double current() {
        return value;
    }

    public int getMinimum() {
        return (int) minimum;
    }

    public int getMaximum() {
        return (int) maximum;
    }
}
