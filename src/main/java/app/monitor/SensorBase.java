package app.monitor;

/**
 * An item of a server's hardware tree: a node or a sensor. id is the number the client gives the
 * item on the wire; path is "/" + server id + the server's own path, unique across servers.
 */
public abstract class SensorBase {

    public final String path;
    public final int id;
    public final String name;
    public final int type;
    public final String parentPath;
    public final RemoteConnection connection;

    public SensorBase(String path, int id, String name, int type, String parentPath, RemoteConnection connection) {
        this.path = path;
        this.id = id;
        this.name = name;
        this.type = type;
        this.parentPath = parentPath;
        this.connection = connection;
    }

    public abstract void update();

    public void reset() {
    }
}
