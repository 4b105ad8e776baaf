package app.monitor;

public class StringSensor extends Sensor {

    public String value = "";

    public StringSensor(String path, int id, String name, int type, String parentPath, RemoteConnection connection) {
        super(path, id, name, type, parentPath, connection);
    }

    @Override
    public void updateString(String value, long tick) {
        this.value = value;
        record(tick);
    }

    @Override
    protected double current() {
        return 0;
    }
}
