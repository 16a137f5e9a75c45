/*
 * Client for the app's back end. Every public method builds a path, and for writes a JSON body,
 * then calls send, which runs one HTTP request on a new thread and posts the raw body back to the
 * main thread. Each method's Answer then parses that body, with org.json for most calls and Gson
 * for the front page and charts, and hands it to a static receiver in a fragment. Nothing is kept
 * between calls, and the server address is read from "Prefs" on every request.
 */
package io.norveRo.norveRo.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import io.norveRo.norveRo.activities.MainActivity;
import io.norveRo.norveRo.data.Alerts;
import io.norveRo.norveRo.data.AltCoin;
import io.norveRo.norveRo.data.Coins;
import io.norveRo.norveRo.fragments.AlertManager;
import io.norveRo.norveRo.fragments.Altfolio;
import io.norveRo.norveRo.fragments.CoinDetail;
import io.norveRo.norveRo.fragments.ViewCoins;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the back end named by the "serverUrl" setting in "Prefs". Each request runs off the
 * UI thread and hands its answer to its receiver on the UI thread; a failed request hands null to
 * the receivers that take null.
 */
public class HttpRequests {

    /**
     * Used only when "Prefs" has no "serverUrl" entry.
     */
    public static final String SERVER_URL = "http://www.norvero.io";

    /**
     * Called once on the main thread with the response body, or with null when the request failed.
     */
    private interface Answer {
        void receive(String body);
    }

    public void getFrontPage(final FragmentActivity activity) {
        send(activity, "/front", null, new Answer() {
            public void receive(String body) {
                JsonArray array = null;
                try {
                    // A failed request and a body that is not a JSON array both reach
                    // receiveFrontPage as null.
                    array = body == null ? null : JsonParser.parseString(body).getAsJsonArray();
                } catch (JsonParseException | IllegalStateException e) {
                    e.printStackTrace();
                }
                ViewCoins.receiveFrontPage(array, activity);
            }
        });
    }

    /**
     * Every /user call shares this path; what the back end does depends on the body, such as the
     * "type" that AltfolioAdapter's request sets.
     */
    public void createUser(final Activity activity, JsonObject json) {
        send(activity, "/user", json, new Answer() {
            public void receive(String body) {
                ViewCoins.receiveCreateUser(toJson(body), activity);
            }
        });
    }

    public void addCoin(final Context context, JsonObject json, final Coins coin) {
        send(context, "/user", json, new Answer() {
            public void receive(String body) {
                ViewCoins.receiveCreateAltCoin(toJson(body), context, coin);
            }
        });
    }

    public void updateAltCoin(final Context context, JsonObject json, final AltCoin coin, final String newValue) {
        send(context, "/user", json, new Answer() {
            public void receive(String body) {
                JSONObject answer = toJson(body);
                // Unlike the other /user calls, a null or unparsable answer is dropped here and
                // the receiver never runs.
                if (answer != null) {
                    Altfolio.receiveCreateAltCoin(answer, context, coin, newValue);
                }
            }
        });
    }

    public void deleteCoin(final Context context, JsonObject json, final AltCoin coin) {
        send(context, "/user", json, new Answer() {
            public void receive(String body) {
                Altfolio.receiveDeleteCoin(toJson(body), context, coin);
            }
        });
    }

    public void createEvent(final Activity activity, JsonObject json, final Alerts alert) {
        send(activity, "/event", json, new Answer() {
            public void receive(String body) {
                AlertManager.receiveCreateEvent(toJson(body), activity, alert);
            }
        });
    }

    /**
     * Each range method only picks the path segment: get7DayPrice with "btc" fetches
     * /history/7day/BTC.
     */
    public void getOneDayPrice(Activity activity, String symbol) {
        getPrice(activity, "1day", symbol);
    }

    public void get7DayPrice(Activity activity, String symbol) {
        getPrice(activity, "7day", symbol);
    }

    public void get30DayPrice(Activity activity, String symbol) {
        getPrice(activity, "30day", symbol);
    }

    public void get90DayPrice(Activity activity, String symbol) {
        getPrice(activity, "90day", symbol);
    }

    public void get180DayPrice(Activity activity, String symbol) {
        getPrice(activity, "180day", symbol);
    }

    public void get365DayPrice(Activity activity, String symbol) {
        getPrice(activity, "365day", symbol);
    }

    public void getAllDayPrice(Activity activity, String symbol) {
        getPrice(activity, "all", symbol);
    }

    public void getOneDayAlt(Activity activity, String altfolio) {
        getAlt(activity, "1day", altfolio);
    }

    public void get7DayAlt(Activity activity, String altfolio) {
        getAlt(activity, "7day", altfolio);
    }

    public void get30DayAlt(Activity activity, String altfolio) {
        getAlt(activity, "30day", altfolio);
    }

    public void get90DayAlt(Activity activity, String altfolio) {
        getAlt(activity, "90day", altfolio);
    }

    public void get180DayAlt(Activity activity, String altfolio) {
        getAlt(activity, "180day", altfolio);
    }

    public void get365DayAlt(Activity activity, String altfolio) {
        getAlt(activity, "365day", altfolio);
    }

    public void getAllDayAlt(Activity activity, String altfolio) {
        getAlt(activity, "all", altfolio);
    }

    private void getPrice(final Activity activity, String range, String symbol) {
        send(activity, "/history/" + range + "/" + symbol.toUpperCase(), null, new Answer() {
            public void receive(String body) {
                // Every range lands in CoinDetail.receiveOneDay, whatever range was asked for.
                CoinDetail.receiveOneDay(toJsonObject(body), activity);
            }
        });
    }

    private void getAlt(final Activity activity, String range, String altfolio) {
        // The path is /altfolio, then the range, MainActivity.uuid used unchanged, and the
        // altfolio name; every range lands in Altfolio.receiveOneDay.
        send(activity, "/altfolio/" + range + "/" + MainActivity.uuid + "/" + altfolio, null, new Answer() {
            public void receive(String body) {
                Altfolio.receiveOneDay(toJsonObject(body), activity);
            }
        });
    }

    /**
     * The org.json form, for receivers that take a JSONObject; an unparsable body becomes null.
     */
    private static JSONObject toJson(String body) {
        try {
            return body == null ? null : new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static JsonObject toJsonObject(String body) {
        try {
            // A valid body that is not an object, such as an array, throws IllegalStateException
            // and also becomes null.
            return body == null ? null : JsonParser.parseString(body).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** GET when json is null, else POST of json; answer gets the body, or null on any failure. */
    private void send(Context context, final String path, final JsonObject json, final Answer answer) {
        // Read on the calling thread at each call, so a changed setting applies from the next
        // request on.
        final String server = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).getString("serverUrl", SERVER_URL);
        // Bound to the main looper, so answers reach receivers on the UI thread whichever thread
        // called send.
        final Handler handler = new Handler(Looper.getMainLooper());
        // One new thread per request, so the answers of overlapping requests can arrive in any
        // order.
        new Thread() {
            @Override
            public void run() {
                String body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
                    // Ten seconds to connect and ten for each read; a timeout is an IOException,
                    // handled below.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    if (json != null) {
                        // Enabling output makes HttpURLConnection send a POST; without a body it
                        // sends a GET.
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        OutputStream out = connection.getOutputStream();
                        out.write(json.toString().getBytes("UTF-8"));
                        out.close();
                    }
                    // Only 200 counts: any other status, including other 2xx codes, leaves body
                    // null. getResponseCode also sends the request if it has not gone out yet.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        // Copies 4 KB at a time until read returns -1 at the end of the stream.
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            bytes.write(buffer, 0, n);
                        }
                        in.close();
                        body = bytes.toString("UTF-8");
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A final copy so the posted Runnable can capture it.
                final String answerBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After a non-200 status or an IOException the answer still runs, with
                        // null.
                        answer.receive(answerBody);
                    }
                });
            }
        }.start();
    }
}
