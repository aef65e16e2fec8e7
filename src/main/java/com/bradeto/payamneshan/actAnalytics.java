/*
 * Shows click analytics for one shortened link, read from the Google URL Shortener API, as a total
 * and three charts: referrers, countries and platforms. onCreate reads the "url" extra, binds
 * views and, when online, calls getAnalyticsData. That method checks the login, then on a
 * background thread gets a token through fetchToken and stores the reply's "analytics" object in
 * AllJSON_Data. show_chart picks one time window from that object and redraws all charts on the UI
 * thread. Period buttons redraw only once loadedData is set, and share buttons send a chart image
 * through a chooser.
 */
package com.bradeto.payamneshan;

import Model.GlobalValue;
import Model.TProperty;

import Service.DatabaseHandler;
import Service.ImageUtility;
import Service.ToastMsg;
import Service.Utility;
import Service.WebServiseUtility;
import Service.fontFace;
import Service.googleLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class actAnalytics extends AppCompatActivity {



    //region Definition
    public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 2002;

    DatabaseHandler db;
    Context mContext;

    TextView txtTotalClickCount;
    TextView btnAllTime, btnMonth, btnWeek, btnDay, btnTwoHours;

    Toolbar mActionBarToolbar;

    /**
     * The reply's "analytics" object, holding one object per time window under the keys from
     * getJsonKeyAnalytics; null until a fetch succeeds.
     */
    JSONObject AllJSON_Data;

    /**
     * Set on the fetch thread after AllJSON_Data; while false, a period button press is ignored
     * entirely.
     */
    boolean loadedData = false;

    PieChart chartReferrers;
    HorizontalBarChart chartCountries;
    BarChart chartPlatform;


    //endregion

    //region Base
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analytics);

        mContext = getApplicationContext();
        db = new DatabaseHandler(this);


        String lang = TProperty.get(TProperty.PROPERTY.LANGUAGE);
        Utility.changeLanguage(this, lang);

        Bundle extras = getIntent().getExtras();
        // The short link whose analytics are requested; the caller must supply it in the "url"
        // extra.
        final String short_url = extras.getString("url");


        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setHomeAsUpIndicator(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_arrow_back).sizeDp(17).color(Color.WHITE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        // The built-in title is hidden, and the title text goes in the toolbar_title view instead,
        // where it gets the app font.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView mTitle = (TextView) mActionBarToolbar.findViewById(R.id.toolbar_title);
        fontFace.instance.setFont(mTitle,getString(R.string.abc_analytics));

        btnAllTime = (TextView) findViewById(R.id.btnAllTime);
        btnMonth = (TextView) findViewById(R.id.btnMonth);
        btnWeek = (TextView) findViewById(R.id.btnWeek);
        btnDay = (TextView) findViewById(R.id.btnDay);
        btnTwoHours = (TextView) findViewById(R.id.btnTwoHours);

        LinearLayout btnShareReferrers = (LinearLayout) findViewById(R.id.btnShareReferrers);
        LinearLayout btnShareCountries = (LinearLayout) findViewById(R.id.btnShareCountries);
        LinearLayout btnSharePlatform = (LinearLayout) findViewById(R.id.btnSharePlatform);

        TextView txtTotalClick = (TextView) findViewById(R.id.txtTotalClick);
        txtTotalClickCount = (TextView) findViewById(R.id.txtTotalClickCount);
        TextView txtReferrers = (TextView) findViewById(R.id.txtReferrers);
        TextView txtCountries = (TextView) findViewById(R.id.txtCountries);
        TextView txtPlatform = (TextView) findViewById(R.id.txtPlatform);

        ImageView imgShareReferrers = (ImageView) findViewById(R.id.imgShareReferrers);
        ImageView imgShareCountries = (ImageView) findViewById(R.id.imgShareCountries);
        ImageView imgSharePlatform = (ImageView) findViewById(R.id.imgSharePlatform);


        fontFace.instance.setFont(btnAllTime);
        fontFace.instance.setFont(btnMonth);
        fontFace.instance.setFont(btnWeek);
        fontFace.instance.setFont(btnDay);
        fontFace.instance.setFont(btnTwoHours);
        fontFace.instance.setFont(txtTotalClick);
        fontFace.instance.setFont(txtReferrers);
        fontFace.instance.setFont(txtCountries);
        fontFace.instance.setFont(txtPlatform);

        imgShareReferrers.setImageDrawable(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_share));
        imgShareCountries.setImageDrawable(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_share));
        imgSharePlatform.setImageDrawable(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_share));


        // chart
        chartReferrers = (PieChart) findViewById(R.id.chartReferrers);
        chartCountries = (HorizontalBarChart) findViewById(R.id.chartCountries);
        chartPlatform = (BarChart) findViewById(R.id.chartPlatform);





        // Offline, only a toast appears: no fetch runs, loadedData stays false and the period
        // buttons do nothing.
        if (WebServiseUtility.isDeviceOnline(mContext)) {
            getAnalyticsData(short_url , this);
        } else {
            ToastMsg.show(mContext, getString(R.string.abc_error_internet_connection));
        }

        // Each period button passes itself and its window to btnChangeTimeCharts, which recolors
        // the labels and redraws.
        btnAllTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnChangeTimeCharts(btnAllTime,AnalyticsTime.ALL_TIME);
            }
        });
        btnMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnChangeTimeCharts(btnMonth,AnalyticsTime.MONTH);
            }
        });
        btnWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnChangeTimeCharts(btnWeek,AnalyticsTime.WEEK);
            }
        });
        btnDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnChangeTimeCharts(btnDay,AnalyticsTime.DAY);
            }
        });
        btnTwoHours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnChangeTimeCharts(btnTwoHours,AnalyticsTime.TWO_HOURS);
            }
        });

        // Each share button sends the chart drawn for the window shown at that moment.
        btnShareReferrers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnShareCharts(chartReferrers);
            }
        });
        btnShareCountries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnShareCharts(chartCountries);
            }
        });
        btnSharePlatform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnShareCharts(chartPlatform);
            }
        });

    }

    /**
     * Renders the chart's current drawing to a bitmap, turns it into a Uri with
     * ImageUtility.getImageUri and offers it as a PNG through the system chooser.
     */
    private void btnShareCharts(Chart chart){
        Uri bmpUri = ImageUtility.getImageUri(mContext , chart.getChartBitmap());

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_STREAM, bmpUri);
        share.setType("image/png");

        startActivity(Intent.createChooser(share, getString(R.string.abc_app_name)));
    }
    /**
     * Resets all five period labels to black and colors the pressed one with the primary color,
     * then redraws; before data is loaded, even the highlight is skipped.
     */
    private void btnChangeTimeCharts(TextView btn, AnalyticsTime analyticsTime){
        if(loadedData) {

            btnAllTime.setTextColor(Color.BLACK);
            btnMonth.setTextColor(Color.BLACK);
            btnWeek.setTextColor(Color.BLACK);
            btnDay.setTextColor(Color.BLACK);
            btnTwoHours.setTextColor(Color.BLACK);
            btn.setTextColor(getResources().getColor(R.color.colorPrimary));

            // This already runs on the UI thread, so the runOnUiThread call inside show_chart runs
            // its work at once.
            show_chart(this , analyticsTime);
        }
    }
    //endregion

    //region Events

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to googleLogin, including the one for
        // REQUEST_CODE_RECOVER_FROM_AUTH_ERROR.
        googleLogin.onActivityResult(this, requestCode, resultCode, data);
    }


    //endregion

    //region Services
    private void getAnalyticsData(final String short_url ,final Activity activity){
        // When the login check fails, the method returns without an overlay or a fetch.
        if(googleLogin.checkLoginWithGoogle(this)){



            final ImageView imgOverlay = (ImageView) findViewById(R.id.imgOverlay);
            final RelativeLayout frameContainer = (RelativeLayout) findViewById(R.id.frameContainer);
            final ProgressWheel progressOverlay = (ProgressWheel) findViewById(R.id.progressOverlay);
            // The overlay and progress wheel show and the chart container hides until a reply
            // arrives; if the token or request fails they stay that way and only a toast appears.
            imgOverlay.setVisibility(View.VISIBLE);
            progressOverlay.setVisibility(View.VISIBLE);
            frameContainer.setVisibility(View.GONE);


            // The token and network calls block, so they run on this thread; views are touched
            // only through runOnUiThread or ToastMsg.showInThread.
            new Thread(new Runnable() {
                public void run() {
                    try {

                        String email = TProperty.get(TProperty.PROPERTY.USER_EMAIL);
                        // fetchToken returns null after starting the grant screen or after an auth
                        // error, and the thread then ends with toast 131.
                        String token = fetchToken(actAnalytics.this,email);

                        if (token != null) {
                            // The token travels in the query string as access_token, and
                            // fields=analytics limits the reply to the analytics object read
                            // below.
                            String result = WebServiseUtility.GET("https://www.googleapis.com/urlshortener/v1/url?shortUrl=" + short_url + "&projection=FULL&fields=analytics"  + "&access_token=" + token);
                            // WebServiseUtility.GET reports failure as the literal string "error",
                            // which is told with a toast, as the other failures are.
                            if (!"error".equals(result)) {
                                // Hiding the overlay is posted before the reply is parsed, so a
                                // malformed reply leaves an empty container visible and ends in
                                // toast 132.
                                activity.runOnUiThread(new Runnable(){
                                    public void run(){
                                        imgOverlay.setVisibility(View.GONE);
                                        progressOverlay.setVisibility(View.GONE);
                                        frameContainer.setVisibility(View.VISIBLE);
                                    };});

                                JSONObject jsonObj = new JSONObject(result);
                                AllJSON_Data = jsonObj.getJSONObject("analytics");
                                loadedData = true;

                                // The first drawing uses the all-time window without recoloring
                                // any period label.
                                show_chart(activity , AnalyticsTime.ALL_TIME);
                            } else {
                                ToastMsg.showInThread(activity, "error 133");
                            }
                        }else{
                            ToastMsg.showInThread(activity, "error 131");
                        }

                    } catch (Exception e) {
                        // Any exception on this thread ends here, including an IOException from
                        // fetchToken or a JSON parse error.
                        ToastMsg.showInThread(activity, "error 132");
                    }
                }
            }).start();
        }
    }
    /**
     * Looks up the time-window object before posting, so a missing key or a null AllJSON_Data is
     * caught by the outer handler and only printed. The posted Runnable then rebuilds the total
     * and all three charts from that object.
     */
    private void show_chart(final Activity activity , final AnalyticsTime analyticsTime){

        try {
            final JSONObject json = AllJSON_Data.getJSONObject(getJsonKeyAnalytics(analyticsTime));

            activity.runOnUiThread(new Runnable(){
                public void run() {

                    try {
                        // The click total is shown as the raw string from the reply.
                        txtTotalClickCount.setText(json.getString("shortUrlClicks"));

                        ArrayList<Integer> colors = new ArrayList<Integer>();


                        // All three charts share this one palette list.
                        for (int c : ColorTemplate.COLORFUL_COLORS) colors.add(c);


                        //PieChart
                        JSONArray referrers = json.getJSONArray("referrers");
                        ArrayList<Entry> yVals_ref = new ArrayList<Entry>();
                        ArrayList<String> xVals_ref = new ArrayList<String>();

                        // Each item gives an "id" label and a string "count" parsed to int, and
                        // the loop index becomes the x position, so labels and entries pair by
                        // index. For [{id:"a",count:"7"},{id:"b",count:"2"}] the entries are (7,0)
                        // and (2,1) with labels a, b.
                        for(int i=0 ; i<=referrers.length()-1 ; i++){
                            JSONObject item = (JSONObject) referrers.get(i);
                            yVals_ref.add(new Entry(Integer.parseInt(item.getString("count")), i));
                            xVals_ref.add(item.getString("id"));
                        }


                        PieDataSet dataSet_ref = new PieDataSet(yVals_ref, "");
                        dataSet_ref.setSliceSpace(3f);
                        dataSet_ref.setSelectionShift(5f);
                        dataSet_ref.setColors(colors);


                        PieData data_ref = new PieData(xVals_ref, dataSet_ref);
                        data_ref.setValueTextSize(11f);
                        data_ref.setValueTextColor(Color.WHITE);

                        chartReferrers.setDescription("");
                        chartReferrers.setData(data_ref);
                        // Clearing highlights drops any selection left from the previous window
                        // before the new data draws.
                        chartReferrers.highlightValues(null);
                        chartReferrers.invalidate();
                        // Every redraw, including each period switch, replays the 1500 ms vertical
                        // animation.
                        chartReferrers.animateY(1500);


                        //HorizontalBar
                        JSONArray countries = json.getJSONArray("countries");
                        ArrayList<BarEntry> yVals_con = new ArrayList<BarEntry>();
                        ArrayList<String> xVals_con = new ArrayList<String>();

                        // Same pairing as the referrers loop: the loop index is the bar's x
                        // position and "id" its label.
                        for(int i=0 ; i<=countries.length()-1 ; i++){
                            JSONObject item = (JSONObject) countries.get(i);
                            yVals_con.add(new BarEntry(Integer.parseInt(item.getString("count")), i));
                            xVals_con.add(item.getString("id"));
                        }


                        BarDataSet dataSet_con = new BarDataSet(yVals_con, "");
                        // The gap between bars is 35 percent of each bar's slot.
                        dataSet_con.setBarSpacePercent(35f);
                        dataSet_con.setColors(colors);

                        // BarData takes a list of data sets, so the single set is wrapped in one.
                        ArrayList<BarDataSet> dataSets_con = new ArrayList<BarDataSet>();
                        dataSets_con.add(dataSet_con);

                        BarData data_con = new BarData(xVals_con, dataSets_con);
                        data_con.setValueTextSize(10f);

                        chartCountries.setDescription("");
                        chartCountries.setData(data_con);
                        chartCountries.highlightValues(null);
                        chartCountries.invalidate();
                        chartCountries.animateY(1500);



                        //Bar
                        JSONArray platforms = json.getJSONArray("platforms");
                        ArrayList<BarEntry> yVals_plat = new ArrayList<BarEntry>();
                        ArrayList<String> xVals_plat = new ArrayList<String>();

                        // Same parsing as the two loops above, for the platform bars.
                        for(int i=0 ; i<=platforms.length()-1 ; i++){
                            JSONObject item = (JSONObject) platforms.get(i);
                            yVals_plat.add(new BarEntry(Integer.parseInt(item.getString("count")), i));
                            xVals_plat.add(item.getString("id"));
                        }


                        BarDataSet dataSet_plat = new BarDataSet(yVals_plat, "");
                        dataSet_plat.setBarSpacePercent(35f);
                        dataSet_plat.setColors(colors);

                        ArrayList<BarDataSet> dataSets_plat = new ArrayList<BarDataSet>();
                        dataSets_plat.add(dataSet_plat);

                        BarData data_plat = new BarData(xVals_plat, dataSets_plat);
                        data_plat.setValueTextSize(10f);

                        chartPlatform.setDescription("");
                        chartPlatform.setData(data_plat);
                        chartPlatform.highlightValues(null);
                        chartPlatform.invalidate();
                        chartPlatform.animateY(1500);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                };});


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps each period to the key of its object under "analytics"; WEEK gives "week", and the
     * default case gives "allTime".
     */
    private String getJsonKeyAnalytics(AnalyticsTime analyticsTime){
        String key = "";
        switch (analyticsTime) {
            case ALL_TIME:
                key = "allTime";
                break;
            case MONTH:
                key = "month";
                break;
            case WEEK:
                key = "week";
                break;
            case DAY:
                key = "day";
                break;
            case TWO_HOURS:
                key = "twoHours";
                break;
            default:
                key = "allTime";
        }
        return  key;
    }
    //endregion

    //region Other
    public enum AnalyticsTime {
        /**
         * The five windows the period buttons select, each mapped to a JSON key by
         * getJsonKeyAnalytics.
         */
        ALL_TIME(1),MONTH(2),WEEK(3),DAY(4),TWO_HOURS(5);
        AnalyticsTime(int analyticsTime) {

        }
    }
    /**
     * Gets an access token for the given email and GlobalValue.SCOPE; getToken blocks, so callers
     * run this off the UI thread. If the user must first grant access, the grant screen opens with
     * REQUEST_CODE_RECOVER_FROM_AUTH_ERROR and null is returned. Other auth errors show a toast
     * and return null. IOException passes to the caller.
     */
    protected String fetchToken(Activity activity ,String  mEmail) throws IOException {
        try {
            return GoogleAuthUtil.getToken(activity, mEmail, GlobalValue.SCOPE);
        } catch (UserRecoverableAuthException userAuthEx) {
            activity.startActivityForResult(userAuthEx.getIntent(), REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
        } catch (GoogleAuthException e) {
            ToastMsg.showInThread(activity, "1010 : google Authorize problem");
        }
        return null;

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow arrives as android.R.id.home and acts like the back key.
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    //endregion

}
