// Stand-in for the news API that the app's ServiceOperations calls: it serves headlines, news,
// category news, comments, photo and video galleries, writers and articles from
// stubs/data/news.json, pages them by offset (24 a page), filters them by category and writer,
// and keeps the comments that yorum_ekle sends so that yorumlar returns them. It also serves the
// pictures the data names and the video pages.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class NewsApiServer extends StandInServer {
    public static final int PAGE = 24;

    private final JsonObject data;
    private final JsonArray comments;

    public NewsApiServer(int port) throws IOException {
        super(port);
        data = new Gson().fromJson(dataFile("news.json"), JsonObject.class);
        comments = data.getAsJsonArray("comments");
    }

    /** One of the served lists of stubs/data/news.json, for a test that serves fewer items. */
    public JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    @Override
    protected Answer route(String path, Map<String, String> params, String body) throws Exception {
        int offset = params.containsKey("pagination") ? Integer.parseInt(params.get("pagination")) : 0;
        switch (path) {
            case "manset":
                return json(data.get("manset"));
            case "haber":
                return json(page(data.getAsJsonArray("news"), null, null, offset));
            case "yan_haberler":
                return json(page(data.getAsJsonArray("news"), "news_cat_id", params.get("news_cat_id"), offset));
            case "yorumlar":
                synchronized (comments) {
                    return json(page(comments, "item_id", params.get("item_id"), offset));
                }
            case "yorum_ekle":
                return addComment(params);
            case "galeri":
                return json(page(data.getAsJsonArray("galleries"), "type", "8", offset));
            case "videos":
                return json(page(data.getAsJsonArray("galleries"), "type", "9", offset));
            case "yazarlar":
                return json(data.get("writers"));
            case "makale":
                return json(page(data.getAsJsonArray("articles"), null, null, offset));
            case "yazar_makale":
                return json(page(data.getAsJsonArray("articles"), "article_cat", params.get("article_cat"), offset));
            default:
                if (path.startsWith("img/")) {
                    return image(path);
                }
                if (path.startsWith("video/")) {
                    String page = "<html><body style=\"margin:0;background:#000\"><video controls autoplay width=\"100%\" src=\""
                            + baseUrl + "media/" + path.substring(6) + ".mp4\"></video></body></html>";
                    return new Answer(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                }
                return null;
        }
    }

    /** The items whose field equals value (all when field is null), from offset on, one page. */
    private static JsonArray page(JsonArray items, String field, String value, int offset) {
        JsonArray matching = new JsonArray();
        for (JsonElement item : items) {
            JsonObject object = item.getAsJsonObject();
            if (field == null || (object.has(field) && object.get(field).getAsString().equals(value))) {
                matching.add(object);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < matching.size() && i < offset + PAGE; i++) {
            page.add(matching.get(i));
        }
        return page;
    }

    private Answer addComment(Map<String, String> params) {
        String message = params.get("message");
        if (params.get("item_id") == null || message == null || message.trim().isEmpty()) {
            return new Answer(400, "application/json", "{\"status\":false}".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("item_id", params.get("item_id"));
        comment.addProperty("item_type", params.get("item_type"));
        comment.addProperty("status", true);
        comment.addProperty("comment_name", params.get("name"));
        comment.addProperty("comment_message", message);
        comment.addProperty("comment_ip", params.get("ip"));
        comment.addProperty("comment_datestamp", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()));
        synchronized (comments) {
            JsonArray newestFirst = new JsonArray();
            newestFirst.add(comment);
            newestFirst.addAll(comments);
            while (comments.size() > 0) {
                comments.remove(0);
            }
            comments.addAll(newestFirst);
        }
        return json(comment);
    }

    private static Answer json(JsonElement element) {
        return Answer.json(element.toString());
    }
}
