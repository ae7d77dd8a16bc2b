// Stand-in for the sponsor host that ServiceOperationsVitrinova calls (an ad service, not rebuilt
// here): advertisement-slider and advertisement-popup answer the one sponsored item of
// stubs/data/sponsor.json to any device code, and the pictures it names.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

public class SponsorServer extends StandInServer {
    private final JsonObject data;

    public SponsorServer(int port) throws IOException {
        super(port);
        data = new Gson().fromJson(dataFile("sponsor.json"), JsonObject.class);
    }

    /** One of the answers of stubs/data/sponsor.json, for a test that serves it changed. */
    public JsonObject item(String name) {
        return data.getAsJsonObject(name);
    }

    @Override
    protected Answer route(String path, Map<String, String> params, String body) throws IOException {
        if (path.startsWith("img/")) {
            return image(path);
        }
        if (!params.containsKey("code")) {
            return null;
        }
        switch (path) {
            case "advertisement-slider":
                return Answer.json(data.get("slider").toString());
            case "advertisement-popup":
                return Answer.json(data.get("popup").toString());
            default:
                return null;
        }
    }
}
