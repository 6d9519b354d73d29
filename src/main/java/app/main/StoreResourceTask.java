package app.main;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Sends an AlertPayload to the server as JSON and hands the reply to callback on the main thread:
 * the new alert id as text, or, when the send failed, the error reply or a description of the
 * failure.
 */
public final class StoreResourceTask extends AsyncTask<AlertPayload, Void, String> {
    /** The server address, read by StoreResourceTask, StatusFetcher and LocationRepository. */
    public static String serverUrl = "http://localhost:8089";

    /** Must be set before execute. */
    public ResultCallback callback;

    public StoreResourceTask(Context context) {
    }

    @Override
    protected String doInBackground(AlertPayload... payloads) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/alerts").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new Gson().toJson(payloads[0]).getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            InputStream in = code == 200 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return "HTTP " + code;
            }
            try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return scanner.hasNext() ? scanner.next() : "HTTP " + code;
            }
        } catch (IOException e) {
            return e.toString();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onResult(result);
    }
}
