/*
 * Sends records as form-encoded POSTs to form endpoints: user info, sounds, message info, contacts
 * and bug reports. Each public method URL-encodes its fields into entry.N=value pairs and hands
 * the URL and body to saveSpreadSheet. That method posts on a new background thread, ignoring the
 * response and any error. Callers return at once and get no result, and separate submissions may
 * arrive in any order.
 */
package Service;

import Model.GlobalValue;

import java.net.URLEncoder;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Spreadsheets {
    /**
     * The default language and app version from GlobalValue are sent with the caller's fields.
     */
    public static void saveUserInfo(String name, String email, String gender,String picture, String phone_model,String reg_id){
        String url = "https://docs.google.com/forms/d/YOUR_USER_INFO_FORM_ID/formResponse";
        // Every string argument must be non-null. URLEncoder.encode throws on null, and this
        // happens on the caller's thread before any request starts.
        String data = "entry.1707729578=" + URLEncoder.encode(name)
                + "&entry.2095754434=" + URLEncoder.encode(email)
                + "&entry.1973267782=" + URLEncoder.encode(gender)
                + "&entry.1163524013=" + URLEncoder.encode(picture)
                + "&entry.1000220122=" + URLEncoder.encode(phone_model)
                + "&entry.1475423967=" + URLEncoder.encode(GlobalValue.DEFAULT_LANG())
                + "&entry.901200837="+  URLEncoder.encode(GlobalValue.appVersion())
                + "&entry.380892273=" + URLEncoder.encode(reg_id);
        saveSpreadSheet(url,data);
    }

    public static void saveSound(String src, String title, String email){
        // Field values are encoded in a different order from the parameter list: email first, then
        // title, then src.
        String url = "https://docs.google.com/forms/d/YOUR_SOUND_FORM_ID/formResponse";
        String data = "entry.58893764=" + URLEncoder.encode(email)
                + "&entry.133766379=" + URLEncoder.encode(title)
                + "&entry.600368124=" + URLEncoder.encode(src);
        saveSpreadSheet(url,data);
    }
    public static void saveMessageInfo(String message_url,String email, String picture,String background_image, boolean isVoice, String link){
        String url = "https://docs.google.com/forms/d/YOUR_MESSAGE_INFO_FORM_ID/formResponse";
        // isVoice is sent as the digit 1 or 0 without encoding, since digits need none.
        String data = "entry.1654327418=" + URLEncoder.encode(message_url)
                + "&entry.196743320=" + URLEncoder.encode(email)
                + "&entry.691158368=" + URLEncoder.encode(picture)
                + "&entry.22209913=" + URLEncoder.encode(background_image)
                + "&entry.1542766010=" + URLEncoder.encode(GlobalValue.DEFAULT_LANG())
                + "&entry.2456394="+  URLEncoder.encode(GlobalValue.appVersion())
                + "&entry.72006580=" + URLEncoder.encode(link)
                + "&entry.190395675=" + (isVoice ? 1 : 0);
        saveSpreadSheet(url,data);
    }
    public static void saveContact( String user_name, String email, String picture, String regId, String mode, String body, String user_url){
        String url = "https://docs.google.com/forms/d/YOUR_CONTACT_FORM_ID/formResponse";
        // regId is sent second, ahead of email, whatever the parameter order.
        String data = "entry.956211223=" + URLEncoder.encode(user_name)
                + "&entry.962405644=" + URLEncoder.encode (regId)
                + "&entry.216347170=" + URLEncoder.encode(email)
                + "&entry.1499837537=" + URLEncoder.encode(picture)
                + "&entry.939806109=" + URLEncoder.encode(mode)
                + "&entry.207312919="+   URLEncoder.encode(body)
                + "&entry.1425711650="+   URLEncoder.encode(user_url) ;
        saveSpreadSheet(url,data);
    }
    public static void saveBugs(String message,String email,String device,String _package,String regid){
        String url = "https://docs.google.com/forms/d/YOUR_BUG_REPORT_FORM_ID/formResponse";
        // The first field always carries the fixed text "report bug", whatever the caller passes.
        String data = "entry.1215839669=" + URLEncoder.encode("report bug")
                + "&entry.611544986=" + URLEncoder.encode(message)
                + "&entry.1100466220="+  URLEncoder.encode(email)
                + "&entry.350227112="+  URLEncoder.encode(device)
                + "&entry.1234161824="+  URLEncoder.encode(GlobalValue.appVersion())
                + "&entry.36567512="+  URLEncoder.encode(_package)
                + "&entry.507648012=" + URLEncoder.encode(regid );
        saveSpreadSheet(url,data);
    }

    private static void saveSpreadSheet(String url,String data){
        // A fresh thread per submission means no pooling or queueing; many calls in a row open
        // many concurrent requests.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try  {
                    HttpParams myParams = new BasicHttpParams();
                    // Ten-second limits on both connecting and waiting for data; a timeout lands
                    // in the silent catch.
                    HttpConnectionParams.setConnectionTimeout(myParams, 10000);
                    HttpConnectionParams.setSoTimeout(myParams, 10000);
                    DefaultHttpClient httpClient= new DefaultHttpClient(myParams );
                    HttpContext localContext = new BasicHttpContext();

                    // Only sets how cookies in the response are parsed; the response itself is
                    // never read.
                    httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);

                    final HttpPost httpPost = new HttpPost(url);
                    httpPost.setHeader("User-Agent", "SET YOUR USER AGENT STRING HERE");
                    httpPost.setHeader("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*;q=0.5");
                    httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

                    // The body is sent as UTF-8 text, and the Content-Type header set above
                    // declares it form-encoded.
                    httpPost.setEntity(new StringEntity(data, "UTF-8"));

                    httpClient.execute(httpPost,localContext);
                    // Shutting down the connection manager releases the client's connections once
                    // the post returns.
                    httpClient.getConnectionManager().shutdown();
                } catch(Exception ex){}

            }
        });
        t.start();
    }
}
