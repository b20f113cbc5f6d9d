package com.bririlix.dateconvert.common;

import android.content.Context;
import android.os.Build;

import com.bririlix.dateconvert.AppUtils;

import app.prefs.Logger;
import app.prefs.PrefsDatabase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

abstract class RemoteStatClient {



    private static String encodeParams(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sbPost = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) first = false;
            else sbPost.append("&");
            sbPost.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            sbPost.append("=");
            sbPost.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sbPost.toString();
    }

    public static void postForm(String u, HashMap<String, String> params) {
        HttpURLConnection conn = null;
        BufferedReader rd = null;
        try {
            URL url = new URL(u);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            String data = encodeParams(params);
            wr.write(data);
            wr.flush();
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // drain the response
            while (rd.readLine() != null) {

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (conn != null)
                conn.disconnect();

        }
    }


    static void sendPushStat(Context ctx, int shown, int click, int messageId) {
        String v = UpdateChecker.decrypt(PrefsDatabase.getInstance(ctx).getString(UpdateChecker.encrypt("SendStat"), UpdateChecker.encrypt("1")));
        if (v == null || v.equals("1")) {
            Logger.logVerbose("AAA", "sendStatToServer");
            HashMap<String, String> params = new HashMap<>();
            params.put("tag", "push_stat");
            params.put("shown", String.valueOf(shown));
            params.put("click", String.valueOf(click));
            params.put("market", "google");
            params.put("brand", Build.BRAND);
            params.put("model", Build.MODEL);
            params.put("sdk", Build.VERSION.SDK_INT+"");
            params.put("message_id", messageId+"");
            params.put("package_name", ctx.getPackageName());
            params.put("app_ver", AppUtils.getVersionName(ctx));
            String postReceiverUrl = UpdateChecker.decrypt(PrefsDatabase.getInstance(ctx).getString(UpdateChecker.encrypt("StatUrl"), UpdateChecker.encrypt("https://service-host.example/remote/stat/stat.php")));
            RemoteStatClient.postForm(postReceiverUrl, params);
        } else {
            Logger.logVerbose("AAA", "don't sendStatToServer");
        }
    }
}
