/*
 * Static helpers used across the app's screens. They read a JSON array from the app's assets and
 * turn it into one multi-row SQL INSERT, check connectivity, run a delayed callback on the UI
 * thread, fetch and cache the public IP, and resolve content URIs to file paths. They also show
 * the terms, version and rating dialogs, switch the locale, format the current time with ASCII
 * digits, and build intents for links and store pages. Most methods act on an Activity or Context
 * passed in, while readLocalJSON and getAccount use the application context from NenoApp. The only
 * field is the cached IP string, which getCurrentIP fills from a background thread and hands back
 * directly once it is set.
 */
package Service;

import Model.GlobalValue;
import Model.TProperty;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.bradeto.payamneshan.NenoApp;
import com.bradeto.payamneshan.R;
import com.bradeto.payamneshan.actAlert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility
    {
        /**
         * Cache of the public IP. The empty string means not fetched yet or the last fetch gave
         * nothing, so a failed lookup is retried on the next getCurrentIP call. It is written from
         * the lookup thread and read from whichever thread calls getCurrentIP.
         */
        private static String myIp = "";

        /**
         * Receives the IP from getCurrentIP, possibly on a background thread, and gets "" when the
         * lookup produced nothing.
         */
        public interface getCurrentIpListener
            {
                public void callback(String mIP);
            }


        /**
         * Returns null on a read or parse failure, and the file's top level must be a JSON array,
         * since an object fails the JSONArray parse. The String overload of convertJSON_SQL turns
         * that null into "".
         */
        public static JSONArray readLocalJSON(String fileName)
            {
                try
                    {
                        StringBuilder buf = new StringBuilder();
                        // fileName is a path relative to the assets folder, opened through the
                        // application context so no Activity is needed.
                        InputStream json = NenoApp.getContext().getAssets().open(fileName);

                        BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
                        String str;
                        // Lines are joined without their line breaks; valid JSON stays valid
                        // because raw newlines may only appear between tokens.
                        while ((str = in.readLine()) != null)
                            {
                                buf.append(str);
                            }
                        in.close();

                        String strJSON = buf.toString();
                        JSONArray jsonArray = new JSONArray(strJSON);
                        return jsonArray;

                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                return null;
            }

        /**
         * Checks only the active network, so true means a link is up, not that a given server is
         * reachable; a null active network gives false.
         */
        public static boolean isDeviceOnline(Context context)
            {
                ConnectivityManager connMgr = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                return (networkInfo != null && networkInfo.isConnected());
            }

        public interface IDelayTime
            {
                public void callback();
            }

        /**
         * Runs the callback once on the UI thread after delay milliseconds; each call creates its
         * own Timer thread, which ends once the callback is posted.
         */
        public static void delayTime(int delay, final Activity mActivity, final IDelayTime callback)
            {
                final Timer timerSequence = new Timer();
                TimerTask timerTaskSequence = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        mActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.callback();
                            }
                        });
                        // Cancelling from inside the task stops the Timer's own thread once the UI
                        // post is queued; otherwise each call would leave an idle non-daemon
                        // thread behind.
                        timerSequence.cancel();
                    }

                };
                // delay is in milliseconds; Timer.schedule throws IllegalArgumentException for a
                // negative value, and 0 runs the task as soon as the timer thread picks it up.
                timerSequence.schedule(timerTaskSequence, delay);
            }

        /**
         * With a cached IP the listener runs at once on the caller's thread; otherwise a new
         * thread sends an HTTP GET to a public IP-echo service and calls the listener from that
         * thread, so UI work in the callback needs runOnUiThread. Calls made before the first
         * lookup completes each start their own request.
         */
        public static void getCurrentIP(final getCurrentIpListener listener)
            {
                if (!myIp.equals(""))
                    {
                        listener.callback(myIp);
                    } else
                    {
                        Thread thread = new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                    {

                                        HttpClient httpclient = new DefaultHttpClient();
                                        HttpGet httpget = new HttpGet("http://checkip.amazonaws.com/");
                                        HttpResponse response = httpclient.execute(httpget);

                                        HttpEntity entity = response.getEntity();
                                        if (entity != null)
                                            {

                                                long len = entity.getContentLength();
                                                // The body is read only when the server states a
                                                // length below 1024 bytes; a reply without a stated
                                                // length (-1) or a larger one leaves myIp as "",
                                                // which the listener then receives.
                                                if (len != -1 && len < 1024)
                                                    {
                                                        // Newlines are stripped so the cached value is the
                                                        // address text alone.
                                                        myIp = EntityUtils.toString(entity).replace("\n", "");
                                                    }

                                            }
                                        httpclient.getConnectionManager().shutdown();

                                        listener.callback(myIp);

                                    } catch (Exception e)
                                    {
                                        // A network or parse failure still reaches the listener,
                                        // with whatever myIp holds at that point, usually "".
                                        listener.callback(myIp);
                                    }
                            }
                        });

                        thread.start();
                    }
            }

        /**
         * Reads the DATA column of the first row; falls back to the URI path when the resolver
         * returns no cursor, no row or no DATA column.
         */
        public static String getRealPathFromURI(Activity mActivity, Uri contentURI)
            {
                // A null projection returns every column, so DATA is found whenever the provider
                // exposes it.
                Cursor cursor = mActivity.getContentResolver().query(contentURI, null, null, null, null);
                String result;
                if (cursor == null)
                    {
                        result = contentURI.getPath();
                    } else
                    {
                        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        result = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : contentURI.getPath();
                        // getString has already copied the value, so result stays valid after the
                        // cursor is closed.
                        cursor.close();
                    }
                return result;
            }

        /**
         * The dialog cannot be cancelled by back or outside taps, and its single button only
         * dismisses it.
         */
        public static void showDialogTermOfUse(Activity activity)
            {
                AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        .setTitle("شرایط استفاده")
                        .setMessage("🔹کارت پستال موزیکال قابل مشاهده برای کسانی است که لینک آن را داشته باشند.\n" +
                                "🔹از بارگذاری تصاویر مستهجن، خلاف شئونات اخلاقی و ملی، توهين آميز به مقامات سياسی و اقليت‌های قومی و مذهبی جداً خودداری نمایید.\n" +
                                "🔹از بارگذاری تصاویر شخصی و خانوادگی که انتشار آن باعث ناراحتی شما می‌شود، خودداری نمایید.\n" +
                                "🔹تصاویر بارگذاری شده در حساب کاربری گوگل درایو خودتان ذخیره خواهد شد. می‌توانید وارد گوگل درایو شده و تصویر را حذف نمایید.\n" +
                                "🔹مسئولیت محتوای کارت پستال برعهده‌ی ایجادکننده‌ی آن است و اپلیکیشن کارت پستال موزیکال مسئولیتی نسبت به آن ندارد.\n" +
                                "🔹همچنین در صورت ارسال تذکر از سوی مقامات قضایی کارت پستال حذف و ip ایجادکننده برای مقامات قضایی ارسال خواهد شد.\n" +
                                "🔹دانلود این اپلیکیشن خارج از مارکت‌های معتبر آندروید، مجاز نبوده و مورد رضایت صاحب اثر نمی‌باشد.")
                        .setCancelable(false)
                        .setPositiveButton("قبول دارم", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                                {

                                }
                        }).show();
                // Fonts are applied after show() because the dialog's button and message views
                // exist only then. The cast to Button selects the Button overload of setFont,
                // which catches nothing, so this try block absorbs any failure there.
                try
                    {
                        fontFace.instance.setFont((Button)alertDialog.findViewById(android.R.id.button1));
                        fontFace.instance.setFont((TextView)alertDialog.findViewById(android.R.id.message));
                    } catch (Exception ex)
                    {
                    }

            }

        /**
         * Builds one INSERT with a tuple per array element, every value written as a quoted string
         * literal. Example: COLUMNS {"id","name"}, TABLE_NAME "T", array
         * [{"id":1,"name":"O'k"},{"id":2}] gives INSERT INTO T (id,name)
         * VALUES('1','O''k'),('2',''). An empty array leaves the text ending in VALUES with no
         * tuples, and an element that is not an object triggers the JSONException path.
         */
        public static String convertJSON_SQL(JSONArray json, String[] COLUMNS, String TABLE_NAME)
            {
                final int COLUMN_LENGTH = COLUMNS.length;
                String sql = "INSERT INTO " + TABLE_NAME + " (" + TextUtils.join(",", COLUMNS) + ") VALUES";

                List<String> arrSqlItem = new LinkedList<>();
                try
                    {

                        for (int i = 0; i < json.length(); ++i)
                            {
                                JSONObject item = json.getJSONObject(i);
                                String[] column_value = new String[COLUMN_LENGTH];

                                for (int c = 0; c <= COLUMN_LENGTH - 1; c++)
                                    {

                                        // Keys of the item that are not in COLUMNS are ignored;
                                        // only the listed columns are written, in COLUMNS order.
                                        if (item.has(COLUMNS[c]))
                                            {
                                                // single quotes are doubled so the value stays inside its SQL literal
                                                column_value[c] = "'" + item.getString(COLUMNS[c]).replace("'", "''") + "'";
                                            } else
                                            {
                                                // A missing key becomes an empty string literal
                                                // rather than NULL, so the column receives ''
                                                // whatever its declared default.
                                                column_value[c] = "''";
                                            }
                                    }

                                String valuesSQL = "(" + TextUtils.join(",", column_value) + ")";
                                arrSqlItem.add(valuesSQL);
                            }

                        // Tuples follow VALUES directly with no space, which SQL accepts.
                        sql += TextUtils.join(",", arrSqlItem);

                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        // The partly built text is discarded so a caller never gets a
                        // half-finished statement.
                        sql = "";
                    }
                return sql;
            }

        /**
         * Returns "" when the asset cannot be read or parsed, the same value the array overload
         * gives on a JSONException, so callers only need to test for "".
         */
        public static String convertJSON_SQL(String FILENAME, String[] COLUMNS, String TABLE_NAME)
            {
                JSONArray json = readLocalJSON(FILENAME);
                return (json == null ? "" : convertJSON_SQL(json, COLUMNS, TABLE_NAME));
            }

        /**
         * Sets the JVM default locale, which getCurrentDate's SimpleDateFormat then uses, and the
         * base context's resource configuration, so strings looked up afterwards come from the
         * matching language resources. Views already showing text keep it until they are reloaded.
         */
        public static void changeLanguage(Activity activity, String lang)
            {
                Locale locale = new Locale(lang);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                activity.getBaseContext().getResources().updateConfiguration(config,
                        activity.getBaseContext().getResources().getDisplayMetrics());
            }

        /**
         * SimpleDateFormat follows the default locale, which changeLanguage may set to one that
         * prints non-ASCII digits, so the result goes through arabicToDecimal. Note the hyphen,
         * not a colon, between hour and minute.
         */
        public static String getCurrentDate()
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm");
                Date date = new Date();
                return arabicToDecimal(dateFormat.format(date));
            }

        /**
         * Branches on the market the build is configured for. The rate_it preference is set to "1"
         * whether or not the market app opened, so it records that the prompt was offered, not
         * that a rating was given. The other branch has no try block, so ActivityNotFoundException
         * reaches the caller when nothing can open the store URL.
         */
        public static void showRateItDialog(Activity mActivity)
            {

                if (GlobalValue.APP_MARKET == GlobalValue.market_mode.cafebazaar)
                    {

                        try
                            {
                                Intent intent = new Intent(Intent.ACTION_EDIT);
                                intent.setData(Uri.parse("bazaar://details?id=" + mActivity.getPackageName()));
                                // setPackage restricts the intent to the market app; when that app
                                // is absent, startActivity throws and the catch below shows a
                                // toast instead.
                                intent.setPackage("com.farsitel.bazaar");
                                mActivity.startActivity(intent);
                            } catch (Exception e)
                            {
                                ToastMsg.show(mActivity, mActivity.getString(R.string.abc_cafe_bazar_no_install));
                            }

                        //قابلیت امتیاز دهی
                        MyPreferences.set("rate_it", "1");
                    } else
                    {
                        Intent in = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + mActivity.getPackageName()));
                        mActivity.startActivity(in);
                    }

            }

        /**
         * Compares the stored APP_VERSION property, parsed as an int, with the built-in
         * GlobalValue.APP_VERSION. Example: a property of "12" against a built-in 10 opens
         * actAlert in app_version mode, finishes the calling activity and returns true, so the
         * caller should stop its own setup; "10" returns false. A null or non-numeric property
         * makes parseInt throw NumberFormatException.
         */
        public static boolean checkAppVersion(Activity activity)
            {
                //بررسی ورژن برنامه
                if (Integer.parseInt(TProperty.get(TProperty.PROPERTY.APP_VERSION)) > GlobalValue.APP_VERSION)
                    {
                        Intent intentDownload = new Intent(activity, actAlert.class);
                        intentDownload.putExtra("mode", "app_version");
                        activity.startActivity(intentDownload);
                        activity.finish();
                        return true;
                    }
                return false;
            }

        /**
         * Unlike checkAppVersion, the calling activity stays open: the positive button starts
         * actAlert in original mode on top of it, and the negative one only dismisses.
         */
        public static void showDialogPay(final Activity mActivity)
            {
                AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                alertDialog.setTitle(mActivity.getString(R.string.abc_orginal_version));

                alertDialog.setMessage(mActivity.getString(R.string.abc_orginal_version_featur_available));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.abc_download), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                        {
                            Intent intentDownload = new Intent(mActivity, actAlert.class);
                            intentDownload.putExtra("mode", "original");
                            mActivity.startActivity(intentDownload);
                        }
                });

                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getApplicationContext().getString(R.string.abc_no), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                        {
                        }
                });

                alertDialog.show();
            }

        /**
         * Maps the Unicode Arabic-Indic (U+0660 to U+0669) and Extended Arabic-Indic (U+06F0 to
         * U+06F9) digit blocks to ASCII '0' to '9' by subtracting each block's distance from '0'.
         * Every other char is copied unchanged, so the length stays the same.
         */
        private static String arabicToDecimal(String number)
            {
                char[] chars = new char[number.length()];
                for (int i = 0; i < number.length(); i++)
                    {
                        char ch = number.charAt(i);
                        // Example: U+06F5 minus (0x06F0 - 0x30) gives 0x35, which is '5'.
                        if (ch >= 0x0660 && ch <= 0x0669)
                            ch -= 0x0660 - '0';
                        else if (ch >= 0x06f0 && ch <= 0x06F9)
                            ch -= 0x06f0 - '0';
                        chars[i] = ch;
                    }
                return new String(chars);
            }

        /**
         * Drops the maker when the model already starts with it, so the name is not doubled.
         * Example: maker "acme" with model "acme X1" gives "Acme X1", and model "Z2" gives "Acme
         * Z2". startsWith is case-sensitive, so model "ACME Z2" gives "Acme ACME Z2". Any
         * exception yields "".
         */
        public static String getDeviceName()
            {
                String phoneName = "";

                try
                    {

                        String manufacturer = Build.MANUFACTURER;
                        String model = Build.MODEL;
                        if (model.startsWith(manufacturer))
                            {
                                phoneName = capitalize(model);
                            } else
                            {
                                phoneName = capitalize(manufacturer) + " " + model;
                            }

                    } catch (Exception ex)
                    {
                    }

                return phoneName;
            }

        /**
         * Only the first char is upper-cased and the rest is kept as is, so "xY" becomes "XY";
         * null or "" gives "".
         */
        private static String capitalize(String s)
            {
                if (s == null || s.length() == 0)
                    {
                        return "";
                    }
                char first = s.charAt(0);
                if (Character.isUpperCase(first))
                    {
                        return s;
                    } else
                    {
                        return Character.toUpperCase(first) + s.substring(1);
                    }
            }

        /**
         * uri is used as a package name. getPackageInfo throws NameNotFoundException when no
         * installed package has it, which becomes false; the returned info itself is not used.
         */
        public static boolean appInstalledOrNot(Context mContext, String uri)
            {
                PackageManager pm = mContext.getPackageManager();
                boolean app_installed = false;
                try
                    {
                        pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
                        app_installed = true;
                    } catch (PackageManager.NameNotFoundException e)
                    {
                        app_installed = false;
                    }
                return app_installed;
            }

        /**
         * Never returns null. A link containing the market host opens in the market app when that
         * app is installed; otherwise it, like any other link, goes to the default ACTION_VIEW
         * handler. Every path sets FLAG_ACTIVITY_NEW_TASK so the intent can be started from a
         * non-Activity context.
         */
        public static Intent getLinkIntent(Context mContext, String link)
            {
                Intent browserIntent = null;
                if (link.contains("cafebazaar"))
                    {
                        if (appInstalledOrNot(mContext, "com.farsitel.bazaar"))
                            {
                                // Strips the http or https app-page prefix to leave the package
                                // id, so a link ending in /app/com.example.x yields com.example.x.
                                // A link in any other form passes through unchanged and may not
                                // name a package.
                                String packageName = link.replace("http://cafebazaar.ir/app/", "").replace("https://cafebazaar.ir/app/", "");
                                browserIntent = new Intent(Intent.ACTION_VIEW);
                                browserIntent.setData(Uri.parse("bazaar://details?id=" + packageName));
                                browserIntent.setPackage("com.farsitel.bazaar");
                                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            } else
                            {
                                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }

                    } else
                    {
                        browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                return browserIntent;
            }
        
        /**
         * Returns the name of the first Google-type account the AccountManager lists, or "" when
         * there is none or the lookup throws.
         */
        public static String getAccount()
            {
                String account="";
                try
                {
                
                    Context mContext = NenoApp.getContext();
                    Account[] list = AccountManager.get(mContext).getAccountsByType("com.google");
                    if (list.length>0)
                    {
                        account = list[0].name;
                    }
                    
                } catch (Exception ex)
                {
                }
            
                return account;
            }
    }
