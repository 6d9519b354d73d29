package json;

import app.main.HistoryStore;

import com.google.gson.Gson;

/**
 * Turns history records into JSON and back, with Gson.
 */
public final class JsonHelper {
    private final Gson gson = new Gson();

    public String toJson(Object record) {
        return gson.toJson(record);
    }

    /**
     * Gives a HistoryStore, which callers use as an AlertRecord; an empty text gives null.
     */
    public HistoryStore fromJson(String json) {
        return gson.fromJson(json, HistoryStore.class);
    }
}
