package app.services;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import app.prefs.AesCrypto;
import app.prefs.DataValidator;
import app.prefs.Logger;
import app.prefs.PrefsDatabase;

import com.bririlix.dateconvert.AppUtils;
import com.bririlix.dateconvert.common.UpdateChecker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PaymentClient {

    /**
     * Build a percent-encoded URL query string from a key-value map.
     * Each pair is joined with {@code &} and encoded with UTF-8.
     */
    private static String encodeParams(HashMap<String, String> params)
            throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        boolean first = true;

        // HashMap order is unspecified, so the order of pairs in the body can differ between runs.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                query.append("&");
            }

            query.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            query.append("=");
            query.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            first = false;
        }

        return query.toString();
    }

    /**
     * Serialize a map of string key-value pairs into a simple JSON object string.
     * Example output: {"device_id":"abc", "brand":"samsung"}
     */
    public static String toJsonString(HashMap<String, String> map) {
        StringBuilder json = new StringBuilder("{");

        for (String key : map.keySet()) {
            // Each pair ends with ", ", and the delete below trims the last one; a map of a=1, b=2
            // gives {"a":"1", "b":"2"} in HashMap order.
            json.append("\"" + key + "\":\"" + map.get(key) + "\", ");
        }

        // Drops the final two characters, the ", " after the last pair.
        json.delete(json.length() - 2, json.length()).append("}");
        return json.toString();
    }

    /**
     * Strip all trailing newline characters from a CharSequence.
     *
     * @param input The source sequence.
     * @return A subsequence with no trailing newlines.
     */
    public static CharSequence trimTrailingNewlines(CharSequence input) {
        // Only '\n' is removed; a '\r' stays in place.
        while (input.charAt(input.length() - 1) == '\n') {
            input = input.subSequence(0, input.length() - 1);
        }
        return input;
    }

    /**
     * Ask the payment server for the payment total of this device and SKU.
     */
    public static int checkPayment(Context ctx, String deviceId, String sku) {
        // A return of 0 covers both no payment and any failure.
        return callServer("pay_check", ctx, deviceId, sku, null);
    }

    /**
     * POST form-encoded data to the given URL and return the raw response body.
     */
    public static String postForm(String targetUrl, HashMap<String, String> params) {
        HttpURLConnection conn = null;
        BufferedReader reader = null;

        try {
            URL url = new URL(targetUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Connect and read each get 8000 ms on their own.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Write the encoded parameters to the outgoing request body
            OutputStreamWriter writer =
                    new OutputStreamWriter(conn.getOutputStream());
            // The body is percent-encoded ASCII, so the writer's default charset leaves it
            // unchanged.
            writer.write(encodeParams(params));
            writer.flush();

            // Read the server response line-by-line
            BufferedReader responseReader =
                    new BufferedReader(new InputStreamReader(conn.getInputStream()));
            reader = responseReader;
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = responseReader.readLine()) != null) {
                // Every line, the last included, gets a trailing '\n', unlike
                // LocationFetcher.fetchUrl.
                response.append(line);
                response.append("\n");
            }
            return response.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Any failure returns "", never null, which the caller's length check relies on.
        return "";
    }

    /**
     * Send an encrypted request to the payment server and parse the response.
     *
     * <p>Protocol:
     * <ol>
     *   <li>Build a plain-text JSON object with device/app metadata.</li>
     *   <li>Encrypt it using the seed stored in the preferences.</li>
     *   <li>Base64-encode the ciphertext, swap '=', '/' and '+' for '-', '_' and '.',
     *       and send it as the {@code d} POST parameter.</li>
     *   <li>The response is expected to be base64-encoded encrypted JSON.</li>
     *   <li>Decrypt, parse, and inspect {@code status} / {@code error} fields.</li>
     * </ol>
     *
     * @param tag     "pay_check" to query; "pay_save" to record a payment.
     * @param ctx     Application context.
     * @param deviceId Device identifier.
     * @param sku     Product SKU.
     * @param token   Reserve ID sent with the request.
     * @return Payment total for pay_check, 1 on pay_save success, 0 otherwise.
     */
    public static int callServer(String tag, Context ctx,
                                 String deviceId, String sku, String token) {
        // The seed and URL use encrypted keys and encrypted defaults, read through the same
        // encrypt and decrypt pair as the device IDs.
        PrefsDatabase prefs = PrefsDatabase.getInstance(ctx);

        // Seed used to encrypt/decrypt the payload
        String seed = UpdateChecker.decrypt(
                prefs.getString(UpdateChecker.encrypt("PaySeed"),
                        UpdateChecker.encrypt("YOUR_PAY_SEED_16")));

        // Server endpoint
        String serverUrl = UpdateChecker.decrypt(
                prefs.getString(UpdateChecker.encrypt("PayUrl"),
                        UpdateChecker.encrypt("https://pay-server.example/pay/index.php")));

        Logger.logVerbose("AAA", tag + " ToServer");

        // Build the JSON request payload with device/app metadata
        HashMap<String, String> params = new HashMap<>();
        // "" + value turns null into the text "null", so pay_check, which passes a null token,
        // sends reserve_id as "null".
        params.put("tag", "" + tag);
        params.put("sku", "" + sku);
        params.put("reserve_id", "" + token);
        params.put("device_id", "" + deviceId);
        params.put("brand", "" + Build.BRAND);
        params.put("model", "" + Build.MODEL);
        params.put("sdk", "" + Build.VERSION.SDK_INT);
        params.put("market", "google");
        params.put("package_name", "" + ctx.getPackageName());
        params.put("app_ver_name", "" + AppUtils.getVersionName(ctx));
        params.put("app_ver_code", "79");

        // Encrypt the JSON payload, then base64 it with '=' → '-', '/' → '_', '+' → '.'
        String jsonPayload     = toJsonString(params);
        String encryptedPayload = AesCrypto.encrypt(jsonPayload, seed);
        // A null ciphertext is sent as an empty d value instead of stopping the call. The server
        // must undo the three character swaps before Base64 decoding.
        String encodedPayload  = Base64.encodeToString(
                (encryptedPayload == null ? "" : encryptedPayload).getBytes(),
                Base64.NO_PADDING | Base64.NO_WRAP)
                .replace("=", "-").replace("/", "_").replace("+", ".");
        // String.subSequence returns a String, so the cast holds.
        encodedPayload = (String) trimTrailingNewlines(encodedPayload);

        // Send the payload as the "d" POST parameter
        HashMap<String, String> formData = new HashMap<>();
        formData.put("d", encodedPayload);

        String rawResponse = postForm(serverUrl, formData);

        // postForm returns "" on failure, so this check covers network errors too.
        if (rawResponse == null || rawResponse.length() <= 0) {
            Logger.logWarning("JSON", "Couldn't get any data from the url");
            return 0;
        }

        byte[] base64Decrypted;
        try {
            if (!DataValidator.isValidResponse(rawResponse)) {
                return 0;
            }

            // Server response is base64-encoded ciphertext
            base64Decrypted = Base64.decode(rawResponse.getBytes(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        try {
            String decryptedResponse = AesCrypto.decrypt(
                    new String(base64Decrypted, "UTF-8"), seed);

            JSONObject statusJson = new JSONObject(decryptedResponse);
            // status and error are read even on success; if either is missing, a JSONException
            // ends in the catch and 0 is returned.
            String statusCode = statusJson.getString("status");
            boolean isError   = statusJson.getBoolean("error");

            if (!isError) {
                if (tag.equals("pay_check")) {
                    // The server total is returned as it is, so a total of 0 reads the same as a
                    // failure.
                    return statusJson.getInt("total_pay");
                } else if (tag.equals("pay_save")) {
                    // pay_save maps success to 1 or 0; any other tag falls through to 0.
                    return statusJson.getBoolean("success") ? 1 : 0;
                }
            } else {
                // Map known error codes to readable messages
                String errorMessage = "";
                if (statusCode.equals("SELLER_BLOCKED")) {
                    errorMessage = "Seller is blocked";
                } else if (statusCode.equals("TRY_AGAIN")) {
                    errorMessage = "Try Again later";
                } else if (statusCode.equals("BAD_PARAMETERS")) {
                    errorMessage = "Please check the parameters";
                } else {
                    // An unknown error code returns 0 with no log line.
                    return 0;
                }
                Logger.logWarning("JSON", errorMessage);
                return 0;
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return 0;
    }
}
