/*
 * Converts each server record kept as indexed entries in the RemoteSystemMonitor preferences into
 * a Server object, saves it, then wipes that preferences file. Each serverName key supplies an
 * index, and ServerConfig parses the matching XML record. Its host, port, id, name and OS text
 * fill the Server, which always starts offline and without a password.
 */
package app.serverconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravetor.rsm.Server;

import java.util.Set;

public abstract class ServerConfigLoader {

    // Turns the stored per-server preference entries into saved servers, then clears those preferences.
    public static void loadAll(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("RemoteSystemMonitor", Context.MODE_PRIVATE);
        Set<String> keys = prefs.getAll().keySet();
        for (String key : keys) {
            try {
                if (key.startsWith("serverName")) {
                    // The index is the key with the prefix removed, so "serverName3" yields "3"
                    // and the record is read from serverData3.
                    String index = key.replace("serverName", "");
                    ServerConfig cfg = new ServerConfig(index, context);
                    Server server = new Server();
                    server.name = cfg.getConfigName();
                    server.online = false;
                    server.uniqueId = cfg.getServerId();
                    server.ip = cfg.getHost();
                    server.port = cfg.getPort();
                    server.hasPassword = false;
                    // The stored OS name picks the OS type; an unknown or missing OS ("") gets
                    // 1024.
                    switch(cfg.getOs()) {
                        case "2000c":
                            server.osType = 1025;
                            break;
                        case "Server 2003":
                            server.osType = 1025;
                            break;
                        case "Home Server":
                            server.osType = 1025;
                            break;
                        case "XP":
                            server.osType = 1025;
                            break;
                        case "Server 2008":
                            server.osType = 1026;
                            break;
                        case "Server 2008 R2":
                            server.osType = 1026;
                            break;
                        case "Vista":
                            server.osType = 1026;
                            break;
                        case "7":
                            server.osType = 1027;
                            break;
                        case "8":
                            server.osType = 1028;
                            break;
                        default:
                            server.osType = 1024;
                            break;
                    }
                    server.save(context.getApplicationContext());
                }
            } catch (Exception e) {
                // A record that fails to parse or convert is printed and skipped, so the remaining
                // keys are still processed.
                e.printStackTrace();
            }
        }
        // The whole file is cleared after the loop, including entries that failed to convert and
        // keys without the serverName prefix, so a later call finds nothing left to convert.
        prefs.edit().clear().commit();
    }

}
