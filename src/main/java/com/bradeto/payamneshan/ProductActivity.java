/*
 * Shows a products page as HTML in a JavaScript-enabled WebView. It uses the copy cached in
 * MyPreferences, or the bundled asset when nothing is cached. After display, a background thread
 * compares a remote control version with the stored one. If they differ, it downloads the new
 * HTML, caches it with the new version and reloads the WebView on the UI thread.
 */
package com.bradeto.payamneshan;

import Service.MyPreferences;
import Service.WebServiseUtility;
import Service.fontFace;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.IOException;
import java.io.InputStream;

public class ProductActivity extends AppCompatActivity {

    /**
     * Preference keys for the cached version string and the cached HTML. Together they form the
     * page cache.
     */
    private static final String updateCtlKey = "product_update_key";
    private static final String updateHtmlKey = "product_update";
    /**
     * Used while no version is stored. For example, on first run the stored value is empty and
     * becomes "1"; if the remote control file also says "1", the two match, nothing is downloaded
     * and the bundled asset stays on screen.
     */
    private static final String updateDefaultVersion = "1";
    private static final String updateCtlURL = "https://files.example/product/ctlUpdate.json";
    private static final String updateHtmlURL = "https://files.example/product/index.json";
    private static final String updateOfflineURL = "product/index.html";
    private WebView webview;
    private Toolbar mToolbar;
    private TextView mTitle;
    private Activity mActivity;

    private String getCurrentVersion(){
        String version = MyPreferences.get(updateCtlKey);
        if (version.isEmpty())
            version = updateDefaultVersion;

        return version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        mActivity = this;


        //تنظیم نوار عنوان
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Get the ActionBar here to configure the way it behaves.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        //تنظیم فونت فارسی
        fontFace.instance.setFont(mTitle, getString(R.string.abc_our_product));
        //تنظیم آیکون منو
        getSupportActionBar()
                .setHomeAsUpIndicator(
                        new IconicsDrawable(this, GoogleMaterial.Icon.gmd_arrow_back).sizeDp(17).color(Color.WHITE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);


        webview = (WebView) findViewById(R.id.webView);
        WebSettings webViewSetting = webview.getSettings();
        webViewSetting.setJavaScriptEnabled(true);
        String html = MyPreferences.get(updateHtmlKey);

        // An empty cache means no update has been saved yet, so the bundled page is shown.
        if (html.isEmpty())
            html = readTextFromAssets(updateOfflineURL);
        initWebView(html);
        // Called after the first load, so the page is visible at once and an update replaces it
        // later.
        checkUpdate();
    }

    /**
     * Returns an empty string when the asset cannot be opened. It sizes the buffer with
     * available() and decodes the bytes with the platform default charset.
     */
    public static String readTextFromAssets(String path) {
        Context mContext = NenoApp.getContext();
        String tContents = "";
        try {
            InputStream stream = mContext.getAssets().open(path);
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            tContents = new String(buffer);
        } catch (IOException e) {
        }

        return tContents;
    }

    private void initWebView(String html){
        // The asset base URL lets relative links and images in the HTML resolve against the app's
        // asset folder.
        webview.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "");
    }

    private void checkUpdate(){
        new Thread(new Runnable() {
            public void run() {
                try {
                    String version = WebServiseUtility.readTxtUrl_String(updateCtlURL);
                    // Any difference, including a lower remote version, triggers a download. If a
                    // download throws, the catch below leaves both stored values unchanged.
                    if (!getCurrentVersion().equals(version)) {
                        final String newHtmlFile = WebServiseUtility.readTxtUrl_String(updateHtmlURL);
                        // HTML is saved before the version. If the version write never happens,
                        // the next check sees a mismatch and downloads again.
                        MyPreferences.set(updateHtmlKey, newHtmlFile);
                        MyPreferences.set(updateCtlKey, version);
                        // The WebView may only be touched on the UI thread.
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                initWebView(newHtmlFile);
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the Back button.
                onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
