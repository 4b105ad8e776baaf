/*
 * A node in the sensor hierarchy, holding raw lists of children and links; its update does
 * nothing.
 */
package app.monitor;

import java.util.ArrayList;

public class SensorNode extends SensorBase {

    public ArrayList children = new ArrayList();
    public ArrayList links = new ArrayList();

    public SensorNode(String path, int id, String name, int type, String parentPath, RemoteConnection connection) {
        super(path, id, name, type, parentPath, connection);
    }

    @Override
    public void update() {
    }
}
