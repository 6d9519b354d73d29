package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stands for the police back end, which is not here: an in-memory HTTP server on localhost that
 * stores alerts (ids counting up from 1, status "NEW"), answers their status, and serves wilaya and
 * commune names in French ("fr") or Arabic ("ar") from the class-path file /server/wilayas.tsv.
 */
public final class StandInServer {
    public static final int DEFAULT_PORT = 8089;

    private static final Pattern STATUS = Pattern.compile("/alerts/(\\d{1,9})/status");
    private static final Pattern COMMUNES = Pattern.compile("/wilayas/(\\d{1,9})/communes");

    private final HttpServer http;
    /** Rows of wilayas.tsv by code: French name, Arabic name, French communes, Arabic communes. */
    private final Map<Integer, String[]> wilayas = new TreeMap<>();
    private final List<JsonObject> alerts = new ArrayList<>();
    private final List<String> statuses = new ArrayList<>();

    private StandInServer(int port) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("/server/wilayas.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.startsWith("#")) {
                    String[] cells = line.split("\t");
                    wilayas.put(Integer.parseInt(cells[0]), Arrays.copyOfRange(cells, 1, 5));
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on localhost; port 0 takes any free port. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Test hook: changes the status of the kept alert with this id. */
    public synchronized void setStatus(int id, String status) {
        statuses.set(id - 1, status);
    }

    /** Test hook: the kept alert bodies in id order. */
    public synchronized List<JsonObject> alerts() {
        return new ArrayList<>(alerts);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int lang = "lang=ar".equals(exchange.getRequestURI().getQuery()) ? 1 : 0;
        Matcher status = STATUS.matcher(path);
        Matcher communes = COMMUNES.matcher(path);
        int id = status.matches() ? Integer.parseInt(status.group(1))
                : communes.matches() ? Integer.parseInt(communes.group(1)) : 0;
        if (path.equals("/alerts") && exchange.getRequestMethod().equals("POST")) {
            JsonElement body;
            try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                body = JsonParser.parseReader(reader);
            } catch (JsonParseException e) {
                body = null;
            }
            JsonElement type = body != null && body.isJsonObject() ? body.getAsJsonObject().get("attachmentType") : null;
            if (type != null && type.isJsonPrimitive() && type.getAsJsonPrimitive().isString()) {
                alerts.add(body.getAsJsonObject());
                statuses.add("NEW");
                send(exchange, 200, String.valueOf(alerts.size()));
            } else {
                send(exchange, 400, "not an alert");
            }
        } else if (status.matches() && id >= 1 && id <= statuses.size()) {
            send(exchange, 200, statuses.get(id - 1));
        } else if (path.equals("/wilayas")) {
            send(exchange, 200, new Gson().toJson(wilayas.values().stream().map(row -> row[lang]).collect(Collectors.toList())));
        } else if (communes.matches() && wilayas.containsKey(id)) {
            send(exchange, 200, new Gson().toJson(wilayas.get(id)[2 + lang].split(",")));
        } else {
            send(exchange, 404, "not found");
        }
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
