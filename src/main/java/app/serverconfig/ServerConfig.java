/*
 * Reads one server's record from the RemoteSystemMonitor preferences, keyed by an index suffix.
 * The constructor parses the stored XML text into a DOM document. The getters then answer host,
 * port, OS, id and name from the root element's attributes, so construction must succeed before
 * any of them is called.
 */
package app.serverconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ServerConfig extends Thread {

    private SharedPreferences prefs = null;
    private Document document = null;
    DocumentBuilder builder = null;
    String serverDataKey = "";
    String serverNameKey = "";
    String osNameKey = "";
    String serverName = "";

    ServerConfig(String serverIndex, Context context) throws IOException, SAXException {
        prefs = context.getSharedPreferences("RemoteSystemMonitor", Context.MODE_PRIVATE);

        // Index "3" gives the keys serverData3, serverName3 and osName3; the serverData value is
        // the text that gets parsed.
        serverDataKey = "serverData" + serverIndex;
        serverNameKey = "serverName" + serverIndex;
        osNameKey = "osName" + serverIndex;


        String serverData = prefs.getString(serverDataKey, "");

        serverName = prefs.getString(serverNameKey, "");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            Log.e("ServerConfigV2", "Error creating document builder for server config load", e);
            e.printStackTrace();
        }
        // A missing data entry yields an empty string, which is not a well-formed document, so
        // parse throws SAXException out of the constructor.
        document = builder.parse(new ByteArrayInputStream(serverData.getBytes()));
    }

    String getHost() {
        String ip = document.getDocumentElement().getAttribute("ip");
        String[] parts = ip.split(":");
        return parts[0];
    }

    public String getOs() {
        Element root = document.getDocumentElement();
        if (root.hasAttribute("os")) {
            return root.getAttribute("os");
        } else {
            return "";
        }
    }

    int getPort() {
        String ip = document.getDocumentElement().getAttribute("ip");
        String[] parts = ip.split(":");
        return (parts.length > 1 ? Integer.parseInt(parts[1]) : 19150);
    }

    String getServerId() {
        Element root = document.getDocumentElement();
        if (root.hasAttribute("serverid")) {
            return root.getAttribute("serverid");
        } else {
            return "";
        }
    }

    String getConfigName() {
        return document.getDocumentElement().getAttribute("name");
    }
    
}
