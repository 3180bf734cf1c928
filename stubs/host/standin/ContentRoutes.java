/*
 * Stand-in for the content endpoints of the app's servers, served from
 * the data files under stubs/host/data: the home video feed (video, one page; later pages are
 * empty), video/information and video/comments/get/ (looked up by video_id), the manuals
 * (specification, by Language), app_version, apps and roms. "{base}" in a data file becomes this
 * server's base URL, so the covers, the videos (videos/*.mp4: placeholder clips of one colour, 160x90
 * H.264 at 10 fps with silent AAC, made once with ffmpeg, each of its own length), the manual PDF and
 * the firmware file it names are fetched from here too.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class ContentRoutes {
    private static String base;

    private ContentRoutes() {
    }

    /** Starts the server, registers the content routes and returns the base URL. */
    public static String register() throws IOException {
        base = AppServer.start();
        AppServer.route("video", f -> "0".equals(f.getOrDefault("page_number", "0"))
                ? reply(0, read("video.json")) : reply(0, JsonParser.parseString("{\"modules\":[]}")));
        AppServer.route("video/information", f -> {
            JsonObject video = findVideo(f.get("video_id"));
            return video == null ? reply(2, null) : reply(0, video);
        });
        AppServer.route("video/comments/get/", f -> {
            JsonObject data = new JsonObject();
            data.addProperty("video_id", Integer.parseInt(f.get("video_id")));
            JsonElement list = read("comments.json").getAsJsonObject().get(f.get("video_id"));
            data.add("comments", list == null ? new JsonArray() : list);
            return reply(0, data);
        });
        AppServer.route("specification", f -> reply(0, read("specification.json").getAsJsonObject().get(f.getOrDefault("Language", "0"))));
        for (String path : new String[]{"app_version", "apps", "roms"}) {
            AppServer.route(path, f -> read(path + ".json").toString());
        }
        return base;
    }

    private static JsonObject findVideo(String id) {
        for (JsonElement module : read("video.json").getAsJsonObject().getAsJsonArray("modules")) {
            for (JsonElement video : module.getAsJsonObject().getAsJsonArray("videos")) {
                if (video.getAsJsonObject().get("video_id").getAsString().equals(id)) {
                    return video.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonElement read(String name) {
        try {
            String text = new String(Files.readAllBytes(new File(AppServer.dataDir, name).toPath()), StandardCharsets.UTF_8);
            return JsonParser.parseString(text.replace("{base}", base));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String reply(int code, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        if (data != null) body.add("data", data);
        return body.toString();
    }
}
