package app.monitor;

import java.util.ArrayList;

public class SensorNode extends SensorBase {

    public ArrayList children = new ArrayList();
    public ArrayList links = new ArrayList();

    public SensorNode(String name, int type, String unit, int flags, String path, RemoteConnection rc) {
        super(name, type, unit, flags, path, rc);
    }

    @Override
    public void update() {
    }
}
