package app.main;

import android.content.SharedPreferences;

import json.JsonHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

/**
 * Stored history records; each is kept as one preference string under the key "History" followed
 * by its id.
 */
public final class HistoryStore extends AlertRecord {


    /**
     * Orders records by date then time, both parsed with the pattern dd-MM-yyyy HH:mm:ss. If
     * either value fails to parse, the pair compares as equal (0).
     */
    public static final class DateComparator implements Comparator {
        @Override
        public int compare(Object o, Object o2) {
            HistoryStore historyStore = (HistoryStore) o;
            HistoryStore historyStore2 = (HistoryStore) o2;
            int i = 0;
            try {
                i = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(historyStore.date + " " + historyStore.time).compareTo(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(historyStore2.date + " " + historyStore2.time));
                return i;
            } catch (ParseException e) {
                return i;
            }
        }
    }

    /**
     * Must be assigned before loadHistory or saveHistory runs.
     */
    public static SharedPreferences prefs;
    public static HistoryStore loadHistory(int id) {
        JsonHelper gson = new JsonHelper();
        Iterator it = HistoryStore.prefs.getAll().entrySet().iterator();
        HistoryStore model = null;
        // The entry is read once per stored preference; the result stays null when nothing is stored
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            model = gson.fromJson(HistoryStore.prefs.getString("History" + id, ""));
        }
        return model;
    }

    /**
     * A record with an existing id replaces the earlier string. commit writes synchronously.
     */
    public static void saveHistory(AlertRecord model) {
        SharedPreferences.Editor edit = HistoryStore.prefs.edit();
        String jSON = new JsonHelper().toJson(model);
        edit.putString("History" + model.id, jSON);
        edit.commit();

    }

}
