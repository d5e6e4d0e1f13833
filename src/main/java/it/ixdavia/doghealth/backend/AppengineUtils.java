/*
 * Fetches data from an HTTP backend with GET requests and turns the JSON replies into response
 * objects. The base URL comes from the system property doghealth.backend.url, falling back to
 * GAE_URL. request() returns the body as one string, and each public method builds a query, logs
 * the reply, parses it, and returns null if anything throws.
 */
package it.ixdavia.doghealth.backend;

import android.util.Log;

import it.ixdavia.doghealth.object.PlaceResponse;
import it.ixdavia.doghealth.object.PromoResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppengineUtils {
    private static final String LOG_TAG = "AppengineUtils";
    private static final String GAE_URL = "https://backend.example";
    private static final int GAE_TIMEOUT_MS = 30_000;

    /**
     * Reads the whole response line by line; readLine drops line breaks, so lines are joined with
     * no separator. On an IOException the text read so far is returned, which is an empty string
     * if the connection failed, and the parser then receives that.
     */
    private static String request(String url) {
        StringBuffer sb = new StringBuffer("");
        try {
            URL u = new URL(url);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.setDoInput(true);
            // Both timeouts are 30 seconds, so a stalled backend can block the calling thread for
            // up to that long in each phase.
            c.setConnectTimeout(GAE_TIMEOUT_MS);
            c.setReadTimeout(GAE_TIMEOUT_MS);
            c.connect();
            InputStream inputStream = c.getInputStream();

            try (BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream))) {
                String line;
                while ((line = rd.readLine()) != null)
                    sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    public static PlaceResponse getVeterinari(double lat, double lon, int radius) {
        PlaceResponse result = null;
        try {
            // The "&" is glued onto each value so the URL reads, for example,
            // latitude=45.5&longitude=9.2&radius=500; lat + "" uses Double.toString.
            String latstr = (lat + "") + "&";
            String lonstr = (lon + "") + "&";
            String s = request(System.getProperty("doghealth.backend.url", GAE_URL) + "/place?servletAction=placeList&latitude=" + latstr + "longitude=" + lonstr + "radius=" + radius);
            Log.d(LOG_TAG, "GetPlace response:" + s);
            result = PlaceResponse.constructFromJson(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static PlaceResponse getDettaglioPlace(String placeId) {
        PlaceResponse result = null;
        try {
            String s = request(System.getProperty("doghealth.backend.url", GAE_URL) + "/place?servletAction=placeDetail&id=" + placeId);
            Log.d(LOG_TAG, "GetPlace response:" + s);
            result = PlaceResponse.constructFromJson(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static PromoResponse checkPromoCode(String code) {
        PromoResponse result = null;
        try {
            String s = request(System.getProperty("doghealth.backend.url", GAE_URL) + "/utils?servletAction=checkPromo&code=" + code);
            Log.d(LOG_TAG, "GetPlace response:" + s);
            result = PromoResponse.constructFromJson(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
