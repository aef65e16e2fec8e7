/*
 * Fetches text over HTTP. GET returns an Apache client response body or a fixed failure string.
 * ReadTxtUrl_String opens a URL stream and turns it into one string through
 * convertInputStreamToString.
 */
package Service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Web helpers; isDeviceOnline is Utility's, inherited.
 */
public class WebServiseUtility extends Utility {

    /**
     * Returns the response body, or "error" when the request fails.
     */
    public static String GET(String url) {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(new HttpGet(url));
            // The body is decoded as UTF-8 whatever the server declares.
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            return "error";
        }
    }

    /**
     * Throws when the URL cannot be read.
     */
    public static String readTxtUrl_String(String url) throws IOException {
        // A malformed URL also surfaces here, as MalformedURLException, which is an IOException.
        return convertInputStreamToString(new URL(url).openStream());
    }

    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder result = new StringBuilder();
        String line;
        // ReadLine drops line terminators, so the lines are joined with no separator. That does no
        // harm to the JSON the callers parse.
        while ((line = bufferedReader.readLine()) != null)
            result.append(line);
        // The stream passed in is closed here, so the caller must not reuse it.
        inputStream.close();
        return result.toString();
    }
}
