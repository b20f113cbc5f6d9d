/*
 * Runs one HTTP GET on a background thread, reads one string field from the JSON reply, passes it
 * to an optional listener and stores it upper-cased under "countryCode" in the preferences.
 * doInBackground hands off to fetchValueFromJson, which checks the network, calls fetchUrl with a
 * 5000 ms timeout and parses the body. onPostExecute hands off to deliverResult on the main
 * thread. The URL and JSON key are fixed in the constructor, and the args given to execute are not
 * used. A null result means no network, a body that is too short or cannot be parsed, or a missing
 * key.
 */
package app.services;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebSettings;

import app.prefs.Logger;
import app.prefs.PrefsDatabase;

import com.bririlix.dateconvert.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public class LocationFetcher extends AsyncTask<String, Integer, String> {

    /** Callback interface invoked with the fetched value once available. */
    public interface ResultListener {
        void onResult(String result);
    }

    /**
     * Set once in the constructor and read later in the background step; settings is where
     * deliverResult writes the value.
     */
    private String url, jsonKey;
    private Context context;
    private PrefsDatabase settings;
    /**
     * Public so a caller can set or swap the callback after construction; deliverResult skips it
     * when null.
     */
    public ResultListener listener = null;

    public LocationFetcher(Context ctx, String apiUrl, String responseKey,
                           ResultListener callback) {
        Logger.logVerbose("AAA", "LocationFetcher");

        this.listener = callback;
        this.context = ctx;
        this.url = apiUrl;
        this.jsonKey = responseKey;
        this.settings = PrefsDatabase.getInstance(ctx);
    }

    /**
     * Perform the HTTP GET and return the response body as a String.
     * Must be called from a background thread.
     */
    private static String fetchUrl(Context ctx, String link, int timeoutMs) {
        Logger.logVerbose("AAA", "link=" + link);
        StringBuilder buffer = new StringBuilder();
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            connection = (HttpURLConnection) new URL(link).openConnection();

            connection.setRequestMethod("GET");
            connection.setRequestProperty("USER-AGENT",
                    WebSettings.getDefaultUserAgent(ctx));
            connection.setDoOutput(false);
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.connect();

            // HttpURLConnection throws from getInputStream for error statuses such as 404, so this
            // returns "" early; the finally block still disconnects.
            InputStream stream = null;
            try {
                stream = connection.getInputStream();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                return "";
            }

            reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            String line;
            int lineCount = 0;
            while ((line = reader.readLine()) != null) {
                // A newline goes only between lines, so the body has no trailing newline and any
                // \r\n endings become \n.
                if (lineCount != 0) {
                    buffer.append('\n');
                }
                buffer.append(line);
                lineCount++;
            }

        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return buffer.toString();
    }

    /**
     * Fetch the JSON response and extract the value for the configured key.
     * Returns {@code null} if the key is absent or an error occurs.
     */
    protected String fetchValueFromJson(String... args) {
        Logger.logVerbose("AAA", "LocationFetcher doInBackground");

        if (!AppUtils.isNetworkAvailable(context)) {
            return null;
        }

        try {
            String content = fetchUrl(context, url, 5000);

            // Bodies of 10 characters or fewer are treated as empty; for example "" from a failed
            // fetch or "{}" both lead to null.
            if (content != null && content.length() > 10) {
                try {
                    JSONObject json = new JSONObject(content);
                    if (json.has(jsonKey)) {
                        try {
                            return json.optString(jsonKey, null);
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }
                    }
                } catch (Exception je) {
                    je.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The listener gets the raw value, including null, before any upper-casing.
     */
    protected void deliverResult(String value) {
        if (listener != null) {
            listener.onResult(value);
        }

        Logger.logVerbose("AAA", "result=" + value);
        // Null or empty results leave any stored countryCode unchanged; "us" is stored as "US",
        // and Locale.ROOT keeps the result the same in every device locale.
        if (value != null && value.length() > 0) {
            settings.putString("countryCode", value.toUpperCase(Locale.ROOT));
        }

        super.onPostExecute(value);
    }

    protected void publishProgressValues(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected String doInBackground(String... args) {
        return fetchValueFromJson(args);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        publishProgressValues(values);
    }
}
