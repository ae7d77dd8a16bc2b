// Stand-in for the experiment designer that an experiment preview connects to over WebSocket: it
// records every message the device sends (its drawables, then its screenshots) and answers the
// first screenshot with the view edits of stubs/data/designer.json (a view id written {id:name}
// is the app's id of that name).
package stubs;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class DesignerServer extends WebSocketServer {
    private final String edits;
    private final List<String> received = new ArrayList<>();

    public DesignerServer(int port) throws Exception {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        setReuseAddr(true);
        edits = StandInServer.withAppIds(StandInServer.readData("designer.json"));
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket connection, String message) {
        boolean firstScreenshot;
        synchronized (received) {
            received.add(message);
            firstScreenshot = message.contains("\"views\"") && screenshots() == 1;
        }
        if (firstScreenshot) {
            connection.send(edits);
        }
    }

    private int screenshots() {
        int count = 0;
        for (String message : received) {
            if (message.contains("\"views\"")) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onError(WebSocket connection, Exception e) {
    }

    @Override
    public void onStart() {
    }

    /** The messages that arrived, oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }
}
