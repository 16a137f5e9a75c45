/*
 * The constructor turns each coin's history pairs of days-ago and price into absolute millisecond
 * times counted back from the moment of loading, and the range filters later compare those times
 * against the current clock. start must run before getServerUrl, getSocketUrl or any trade, since
 * the servers are created there. Every request passes through handle, which routes GET paths to
 * get and POST bodies to post; both are synchronized on the instance that owns the coin, history,
 * user and event maps. Any RuntimeException while answering becomes {"success":false} with status
 * 200, while a path that matches no route yields 404 with no body.
 */
package io.norveRo.backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's back end (www.norvero.io) and its socket.io price feed, which can't be
 * reached from here. It keeps the coins and their price histories of stubs/coins.json, the users
 * with their three altfolios, and the alerts, and computes every answer from that state:
 * GET /front, GET /history/{range}/{SYMBOL}, GET /altfolio/{range}/{uuid}/{altfolioN},
 * POST /user, POST /event, and POST /trade, which broadcasts "trades" on the feed.
 * Both listen on free ports of 127.0.0.1; main() runs it alone.
 */
public class Backend {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final Map<String, Long> RANGES = new HashMap<String, Long>();

    static {
        RANGES.put("1day", DAY);
        RANGES.put("7day", 7 * DAY);
        RANGES.put("30day", 30 * DAY);
        RANGES.put("90day", 90 * DAY);
        RANGES.put("180day", 180 * DAY);
        RANGES.put("365day", 365 * DAY);
        RANGES.put("all", Long.MAX_VALUE);
    }

    private final Map<String, JsonObject> coins = new LinkedHashMap<String, JsonObject>();
    /** Per symbol, its [time in ms, price] points, oldest first. */
    private final Map<String, List<double[]>> histories = new HashMap<String, List<double[]>>();
    /** Per uuid, per altfolio, the amount held of each symbol. */
    private final Map<String, Map<String, Map<String, Double>>> users = new HashMap<String, Map<String, Map<String, Double>>>();
    private final List<JsonObject> events = new ArrayList<JsonObject>();
    private HttpServer http;
    private SocketIOServer feed;

    public Backend(Path data) throws IOException {
        long now = System.currentTimeMillis();
        for (JsonElement element : JsonParser.parseString(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonArray()) {
            JsonObject coin = element.getAsJsonObject();
            List<double[]> points = new ArrayList<double[]>();
            for (JsonElement point : coin.remove("history").getAsJsonArray()) {
                JsonArray pair = point.getAsJsonArray();
                points.add(new double[]{now - pair.get(0).getAsDouble() * DAY, pair.get(1).getAsDouble()});
            }
            histories.put(coin.get("short").getAsString(), points);
            coins.put(coin.get("short").getAsString(), coin);
        }
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", freePort()), 0);
        http.createContext("/", this::handle);
        http.start();
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(freePort());
        feed = new SocketIOServer(config);
        feed.start();
    }

    public synchronized void stop() {
        http.stop(0);
        feed.stop();
    }

    public String getServerUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String getSocketUrl() {
        return "http://127.0.0.1:" + feed.getConfiguration().getPort();
    }

    /** The alerts it accepted, as they were sent. */
    public synchronized List<JsonObject> getEvents() {
        return new ArrayList<JsonObject>(events);
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        JsonElement answer;
        try {
            if (exchange.getRequestMethod().equals("GET")) {
                answer = get(path);
            } else {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                answer = post(path[0], JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject());
            }
        } catch (RuntimeException e) {
            answer = success(false);
        }
        byte[] bytes = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonElement get(String[] path) {
        if (path.length == 1 && path[0].equals("front")) {
            JsonArray front = new JsonArray();
            for (JsonObject coin : coins.values()) {
                front.add(coin.deepCopy());
            }
            return front;
        }
        if (path.length == 3 && path[0].equals("history") && RANGES.containsKey(path[1]) && histories.containsKey(path[2])) {
            JsonArray prices = new JsonArray();
            for (double[] point : histories.get(path[2])) {
                if (inRange(point[0], path[1])) {
                    prices.add(pair(point[0], point[1]));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("price", prices);
            return answer;
        }
        if (path.length == 4 && path[0].equals("altfolio") && RANGES.containsKey(path[1])
                && users.containsKey(path[2]) && users.get(path[2]).containsKey(path[3])) {
            return altfolioHistory(users.get(path[2]).get(path[3]), path[1]);
        }
        return null;
    }

    /** The altfolio's value at each time a coin it holds has a price in the range, over 100000000. */
    private JsonObject altfolioHistory(Map<String, Double> held, String range) {
        List<Double> times = new ArrayList<Double>();
        for (String symbol : held.keySet()) {
            for (double[] point : histories.get(symbol)) {
                if (inRange(point[0], range) && !times.contains(point[0])) {
                    times.add(point[0]);
                }
            }
        }
        times.sort(null);
        JsonArray data = new JsonArray();
        for (double time : times) {
            double value = 0;
            for (Map.Entry<String, Double> holding : held.entrySet()) {
                value += holding.getValue() * priceAt(holding.getKey(), time);
            }
            data.add(pair(value / 100000000d, time));
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    /** The last price at or before time, or the first one when time is before them all. */
    private double priceAt(String symbol, double time) {
        List<double[]> points = histories.get(symbol);
        double price = points.get(0)[1];
        for (double[] point : points) {
            if (point[0] <= time) {
                price = point[1];
            }
        }
        return price;
    }

    private static boolean inRange(double time, String range) {
        return System.currentTimeMillis() - time <= RANGES.get(range);
    }

    private static JsonArray pair(double first, double second) {
        JsonArray pair = new JsonArray();
        pair.add(first);
        pair.add(second);
        return pair;
    }

    private static JsonObject success(boolean success) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        return answer;
    }

    private synchronized JsonElement post(String path, JsonObject body) {
        switch (path) {
            case "user":
                return success(user(body));
            case "event":
                return success(event(body));
            case "trade":
                return success(trade(body));
            default:
                return null;
        }
    }

    private boolean user(JsonObject body) {
        String uuid = body.get("uuid").getAsString();
        String type = body.get("type").getAsString();
        if (type.equals("create")) {
            Map<String, Map<String, Double>> altfolios = new LinkedHashMap<String, Map<String, Double>>();
            for (String altfolio : body.getAsJsonObject("altfolios").keySet()) {
                altfolios.put(altfolio, new LinkedHashMap<String, Double>());
            }
            users.putIfAbsent(uuid, altfolios);
            return true;
        }
        Map<String, Double> altfolio = users.containsKey(uuid) ? users.get(uuid).get(body.get("altfolio").getAsString()) : null;
        String symbol = body.get("param").getAsString();
        if (altfolio == null || !coins.containsKey(symbol)) {
            return false;
        }
        if (type.equals("update")) {
            altfolio.put(symbol, Double.parseDouble(body.get("value").getAsString()));
            return true;
        }
        if (type.equals("delete")) {
            return altfolio.remove(symbol) != null;
        }
        return false;
    }

    private boolean event(JsonObject body) {
        String type = body.get("type").getAsString();
        if (!users.containsKey(body.get("uuid").getAsString()) || !body.has("eventId")) {
            return false;
        }
        if (type.equals("coinReminder") || type.equals("coinEvent")) {
            if (!coins.containsKey(body.get("coin").getAsString())) {
                return false;
            }
        } else if (type.equals("altfolioReminder") || type.equals("altfolioEvent")) {
            String altfolio = body.get("altfolioId").getAsString();
            if (!altfolio.equals("0") && !users.get(body.get("uuid").getAsString()).containsKey(altfolio)) {
                return false;
            }
        } else {
            return false;
        }
        if (type.endsWith("Reminder")) {
            body.get("time").getAsLong();
            if (!Arrays.asList("daily", "weekly", "monthly").contains(body.get("interval").getAsString())) {
                return false;
            }
        } else if (Double.parseDouble(body.get("high").getAsString()) < Double.parseDouble(body.get("low").getAsString())) {
            return false;
        }
        events.add(body);
        return true;
    }

    private boolean trade(JsonObject body) {
        String symbol = body.get("coin").getAsString();
        JsonObject coin = coins.get(symbol);
        if (coin == null) {
            return false;
        }
        String price = body.get("price").getAsString();
        histories.get(symbol).add(new double[]{System.currentTimeMillis(), Double.parseDouble(price)});
        coin.addProperty("price", price);
        Map<String, Object> msg = new LinkedHashMap<String, Object>();
        msg.put("short", symbol);
        msg.put("price", price);
        if (body.has("perc")) {
            coin.addProperty("perc", body.get("perc").getAsString());
            msg.put("perc", body.get("perc").getAsString());
        }
        Map<String, Object> message = new LinkedHashMap<String, Object>();
        message.put("coin", symbol);
        message.put("msg", msg);
        feed.getBroadcastOperations().sendEvent("trades", Map.of("message", message));
        return true;
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(Paths.get(args.length > 0 ? args[0] : "stubs/coins.json"));
        backend.start();
        System.out.println("back end " + backend.getServerUrl() + ", price feed " + backend.getSocketUrl());
    }
}
