package network;

import app.main.StoreResourceTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Reads an alert's current status from the server.
 */
public final class StatusFetcher {
    /**
     * Returns the status text of the alert with this id; throws IOException with the reply when
     * the server does not answer 200.
     */
    public static String fetchStatus(int id) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(StoreResourceTask.serverUrl + "/alerts/" + id + "/status").openConnection();
        int code = connection.getResponseCode();
        InputStream in = code == 200 ? connection.getInputStream() : connection.getErrorStream();
        String reply = "";
        if (in != null) {
            try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                reply = scanner.hasNext() ? scanner.next().trim() : "";
            }
        }
        if (code != 200) {
            throw new IOException("HTTP " + code + ": " + reply);
        }
        return reply;
    }
}
