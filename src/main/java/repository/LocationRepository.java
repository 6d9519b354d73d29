package repository;

import app.main.StoreResourceTask;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Loads wilaya and commune names, in French ("fr") or Arabic ("ar"), from the server.
 */
public final class LocationRepository {
    /** The names of the wilayas in code order (the first has code 1). */
    public static List<String> loadWilayas(String lang) throws IOException {
        return get("/wilayas?lang=" + lang);
    }

    /** The names of the communes of the wilaya with this code. */
    public static List<String> loadCommunes(int wilayaId, String lang) throws IOException {
        return get("/wilayas/" + wilayaId + "/communes?lang=" + lang);
    }

    /** GETs a JSON array of strings; any answer other than 200 throws. */
    private static List<String> get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(StoreResourceTask.serverUrl + path).openConnection();
        int code = connection.getResponseCode();
        if (code != 200) {
            throw new IOException("HTTP " + code + " for " + path);
        }
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return Arrays.asList(new Gson().fromJson(reader, String[].class));
        }
    }
}
