// Stand-in for the Insider SDK's backend: session start answers the in-apps, experiments,
// analytics switch and apps list of stubs/data/insider.json (a view id written {id:name} is the
// app's id of that name); geofences come from the same file. Session stops, error reports,
// geofence events, social-proof views and the analytics (Countly) requests are recorded, and
// GET received?path=... reads them back. Social proof answers how many devices the recorded
// views of that in-app came from.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InsiderBackendServer extends StandInServer {
    private final JsonObject data;
    private final Map<String, List<JsonObject>> received = new HashMap<>();

    public InsiderBackendServer(int port) throws IOException, ReflectiveOperationException {
        super(port);
        data = new Gson().fromJson(withAppIds(dataFile("insider.json")), JsonObject.class);
    }

    @Override
    protected Answer route(String path, Map<String, String> params, String body) {
        JsonObject request = body.startsWith("{") ? new Gson().fromJson(body, JsonObject.class) : new Gson().toJsonTree(params).getAsJsonObject();
        switch (path) {
            case "session/start":
                record(path, request);
                return Answer.json(data.get("start").toString());
            case "geofences":
                record(path, request);
                JsonObject geofences = new JsonObject();
                geofences.add("geofences", data.get("geofences"));
                return Answer.json(geofences.toString());
            case "social/view":
                return Answer.json("{\"text\":\"" + viewers(request) + " kişi bu içeriği görüntüledi\"}");
            case "session/stop":
            case "error":
            case "geofences/notify":
            case "analytics/i":
                record(path, request);
                return Answer.json("{\"result\":\"Success\"}");
            case "received":
                JsonArray list = new JsonArray();
                for (JsonObject item : received(params.get("path"))) {
                    list.add(item);
                }
                return Answer.json(list.toString());
            default:
                return null;
        }
    }

    private synchronized void record(String path, JsonObject request) {
        if (!received.containsKey(path)) {
            received.put(path, new ArrayList<JsonObject>());
        }
        received.get(path).add(request);
    }

    /** Records this view and counts the devices that viewed the same in-app. */
    private synchronized int viewers(JsonObject request) {
        record("social/view", request);
        Set<String> devices = new HashSet<>();
        for (JsonObject view : received.get("social/view")) {
            if (String.valueOf(view.get("inapp_id")).equals(String.valueOf(request.get("inapp_id")))) {
                devices.add(String.valueOf(view.get("udid")));
            }
        }
        return devices.size();
    }

    /** What arrived at the path, oldest first. */
    public synchronized List<JsonObject> received(String path) {
        return received.containsKey(path) ? new ArrayList<>(received.get(path)) : new ArrayList<JsonObject>();
    }

    public synchronized void clear() {
        received.clear();
    }
}
