package app.main;

/**
 * Receives the server's reply to a send on the main thread: the new alert id as text, or any other
 * text when the send failed.
 */
public interface ResultCallback {
    void onResult(String result);
}
