/*
 * Downloads this package's store page on a worker thread, cuts the version text out of the HTML,
 * and in onPostExecute compares it with the installed versionName before calling the listener. The
 * worker returns null for any failure, and the main-thread step turns null, a missing package or
 * an unparsable version into false. The only shared state is the context and listener captured at
 * construction.
 */
package com.dalnetor.Utills;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalnetor.Interfaces.WSCallerVersionListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the app's store page and tells the listener, on the main thread, whether the store's
 * version is newer than the installed versionName. Any error counts as "not newer".
 */
public class GooglePlayStoreAppVersionNameLoader extends AsyncTask<String, Void, String> {

    private Context context;
    private WSCallerVersionListener listener;

    public GooglePlayStoreAppVersionNameLoader(Context context, WSCallerVersionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            // The package name is appended as-is, so PlayStoreUrl must already end with whatever
            // precedes the app id.
            connection = (HttpURLConnection) new URL(ApiConstants.PlayStoreUrl + context.getPackageName()).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder page = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                page.append(line).append('\n');
            }
            reader.close();
            // The version is the text of the element marked itemprop="softwareVersion".
            int mark = page.indexOf("itemprop=\"softwareVersion\"");
            // A page without the marker gives null, which onPostExecute reports as not newer.
            if (mark < 0) {
                return null;
            }
            // Takes the text after the first '>' following the marker, up to the next '<': for
            // `itemprop="softwareVersion"> 2.1.0 </div>` this yields "2.1.0" once trimmed. If no
            // '>' exists, indexOf gives -1 and start becomes 0, which the next check rejects.
            int start = page.indexOf(">", mark) + 1;
            int end = page.indexOf("<", start);
            if (start <= 0 || end < 0) {
                return null;
            }
            return page.substring(start, end).trim();
        } catch (Exception e) {
            Log.e("VersionLoader", String.valueOf(e));
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String storeVersion) {
        // Stays false unless a comparison succeeds and finds the store version strictly greater.
        boolean newer = false;
        try {
            if (storeVersion != null) {
                String installed = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName;
                // Equal versions give 0 and count as not newer; a NumberFormatException from
                // compareVersions is caught below.
                newer = compareVersions(storeVersion, installed) > 0;
            }
        } catch (Exception e) {
            Log.e("VersionLoader", String.valueOf(e));
        }
        // Called on every path, including failures, so the caller always gets an answer.
        listener.onGetResponse(newer);
    }

    /**
     * Compares dot-separated numbers part by part; a missing part counts as 0. A part that is not
     * a number throws NumberFormatException.
     */
    private int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // Runs to the longer length: "1.2" against "1.2.0" compares 1=1, 2=2, 0=0 and returns 0;
        // "1.10" against "1.9" compares 10 with 9 numerically and returns 1.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int nb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (na != nb) {
                return na < nb ? -1 : 1;
            }
        }
        return 0;
    }
}
