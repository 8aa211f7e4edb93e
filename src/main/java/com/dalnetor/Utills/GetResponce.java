/*
 * Builds a form body from the two parallel lists on the worker thread, posts it, and returns the
 * whole reply as text. The arguments passed to execute are not read; the URL and fields come only
 * from the lists given to the constructor. Callers receive the result through the usual AsyncTask
 * result path, with "" meaning no reply could be read.
 */
package com.dalnetor.Utills;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Sends one form-encoded POST to values[0] and returns the reply body. keys[0] ("url") is not
 * sent; every other key/value pair is a form field. Any I/O error returns "".
 */
public class GetResponce extends AsyncTask<String, String, String> {

    private Context context;
    private ArrayList<String> keys;
    private ArrayList<String> values;

    public GetResponce(Context context, ArrayList<String> keys, ArrayList<String> values) {
        this.context = context;
        this.keys = keys;
        this.values = values;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            // Starts at 1 because index 0 holds the target URL. The loop stops at the shorter
            // list, so keys of size 3 with values of size 2 send only pair 1.
            for (int i = 1; i < keys.size() && i < values.size(); i++) {
                // '&' goes before every pair but the first, giving "a=1&b=2".
                if (form.length() > 0) {
                    form.append('&');
                }
                // A null value is sent as an empty field ("name=") rather than the text "null".
                String value = values.get(i) == null ? "" : values.get(i);
                form.append(URLEncoder.encode(keys.get(i), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
            // The bytes are made before connecting so their exact length can be declared for
            // streaming below.
            byte[] body = form.toString().getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(values.get(0)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length mode sends a Content-Length header and streams the body instead of
            // buffering it inside the connection.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            // An error status still carries a body, which is read from the error stream.
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream can return null when the server sent no body.
            if (in == null) {
                return "";
            }
            // All bytes are gathered before decoding, so a multi-byte UTF-8 character split across
            // two 4096-byte chunks is still decoded whole.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            in.close();
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            Log.e("GetResponce", String.valueOf(e));
            return "";
        } finally {
            // Runs on success, on the early return and after an exception alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
