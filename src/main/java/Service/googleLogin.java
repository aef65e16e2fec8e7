/*
 * Runs Google account sign-in for an activity. The account picker supplies an email, and a
 * background thread fetches an OAuth token for it. The token is used to download the user's
 * profile, whose fields are stored in TProperty before the main screen opens. The host activity
 * must pass its onActivityResult calls to the static onActivityResult here, which resumes
 * getUsername after the picker or after a recoverable auth prompt. A successful login sets
 * SIGIN_MODE to "2", the value checkLoginWithGoogle tests. GCM_register then gets a push
 * registration id and sends the profile to Spreadsheets on its own thread.
 */
package Service;

import Model.GlobalValue;
import Model.TProperty;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bradeto.payamneshan.R;
import com.bradeto.payamneshan.actAlert;
import com.bradeto.payamneshan.actMain;
import com.bradeto.payamneshan.dialog.dialogLoading;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class googleLogin {

    /**
     * Request codes given to startActivityForResult. onActivityResult matches on them to tell a
     * picker result from a return after the user resolved an auth error.
     */
    public final static int REQUEST_CODE_PICK_ACCOUNT = 2000;
    public final static int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 2002;

    /**
     * Returns true only when SIGIN_MODE is already "2". Otherwise it returns false at once and
     * shows a dialog whose positive button starts sign-in. The result does not wait for the
     * dialog, so the caller gets false even if the user then signs in.
     */
    public static boolean checkLoginWithGoogle(Activity mActivity) {
        // Each call creates a fresh instance, and googleLogin declares no instance fields, so
        // nothing carries over between calls.
        final googleLogin mngGoogle = new googleLogin();
        boolean loggedIn = true;

        //بررسی ورود یا عدم ورودواگر وارد نشده باشد پیام مناسب نمایش داده شود
        if (!TProperty.get(TProperty.PROPERTY.SIGIN_MODE).equals("2")) {
            loggedIn = false;
            AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
            alertDialog.setTitle("کارت پستال موزیکال");
            alertDialog.setMessage("برای استفاده از این بخش نیاز است با اکانت گوگل وارد شوید");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "وارد می شوم ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Passing an empty email makes getUsername open the account picker instead of
                    // requesting a token.
                    mngGoogle.getUsername(mActivity, "");
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "خیر", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            alertDialog.show();
        }

        return loggedIn;
    }

    /**
     * Results with other request codes, or with a non-OK result code such as a cancelled picker,
     * are ignored, so nothing further happens.
     */
    public static void onActivityResult(Activity mActivity, int requestCode, int resultCode, Intent data) {
        final googleLogin mngGoogle = new googleLogin();

        if (requestCode == REQUEST_CODE_PICK_ACCOUNT && resultCode == Activity.RESULT_OK) {
            // The picker returns the chosen account name, which is then used as the email for the
            // token request and stored as USER_EMAIL.
            String mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            mngGoogle.getUsername(mActivity, mEmail);
        }

        if (requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR &&
                resultCode == Activity.RESULT_OK) {
            // The email is not carried back from the recovery screen, so sign-in restarts from the
            // account picker.
            mngGoogle.getUsername(mActivity, "");
        }

    }

    /**
     * Returns an empty string instead of throwing when the key is missing or not readable as a
     * string. Optional profile fields therefore end up stored as empty strings, and an empty id
     * signals failure to the caller.
     */
    private String JsonGetString(JSONObject json, String name) {
        String value = "";
        try {
            value = json.getString(name);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Attempts to retrieve the username.
     * If the account is not yet known, invoke the picker. Once the account is known,
     * fetch the auth token on a background thread and load the user's profile with it.
     */
    public void getUsername(final Activity mActivity, final String mEmail) {

        // A null or empty email goes to the picker. The picker's result comes back through
        // onActivityResult, which calls this method again with the chosen account.
        if (mEmail != null && !mEmail.isEmpty()) {
            // On an offline device only a toast is shown: no thread starts and nothing is stored.
            if ((WebServiseUtility.isDeviceOnline(mActivity))) {

                //اضافه کردن لودینگ برای شروع فرایند ورود به برنامه
                final dialogLoading dialog = new dialogLoading(R.string.abc_loading);
                // Shown before the worker starts. The worker dismisses it on success, on a null
                // token and in both catch blocks.
                dialog.show(mActivity.getFragmentManager(), "tag");

                // Token and HTTP calls block, so they run off the UI thread, and error dialogs are
                // posted back with runOnUiThread.
                new Thread(new Runnable() {
                    public void run() {
                        try {


                            //گرفتن کد از سرویس گوگل برای دست یابی به اطلاعات کاربری
                            String token = fetchToken(mEmail, mActivity);

                            // A null token means either a recovery intent was launched or a
                            // GoogleAuthException was already reported. In both cases only the
                            // loading dialog is closed here.
                            if (token != null) {
                                // Get information about the user after the token granted
                                String JsonResult = WebServiseUtility.GET("https://www.googleapis.com/oauth2/v2/userinfo?access_token=" + token);
                                // A response that is not a JSON object throws JSONException here,
                                // which takes the generic error path with its retry dialog.
                                JSONObject jsonObj = new JSONObject(JsonResult);

                                String id = JsonGetString(jsonObj, "id");

                                // An empty id means the profile call failed: the raw response goes
                                // to the error path below, which logs it and nothing is stored.
                                if (id.equals("")) {
                                    //ذخیره اطلاعات داده خطا در گوگل شیت اپلیکیشن
                                    throw new JSONException(JsonResult);
                                }

                                // Missing fields come back as empty strings from JsonGetString, so
                                // a sparse profile still signs in as long as id is present.
                                String name = JsonGetString(jsonObj, "name");
                                String picture = JsonGetString(jsonObj, "picture");
                                String gender = JsonGetString(jsonObj, "gender");
                                String link = JsonGetString(jsonObj, "link");

                                //ثبت اطلاعات کاربر
                                TProperty.set(TProperty.PROPERTY.USER_EMAIL, mEmail);
                                TProperty.set(TProperty.PROPERTY.USER_NAME, name);
                                TProperty.set(TProperty.PROPERTY.USER_PICTURE_URL, picture);
                                TProperty.set(TProperty.PROPERTY.USER_GENDER, gender);
                                TProperty.set(TProperty.PROPERTY.USER_ID, id);
                                TProperty.set(TProperty.PROPERTY.USER_LINK, link);
                                // SIGIN_MODE "2" is the flag checkLoginWithGoogle reads, so it is
                                // set only after the profile values above.
                                TProperty.set(TProperty.PROPERTY.SIGIN_MODE, "2");


                                //ثبت اطلاعات کاربر در گوگل شیت
                                googleLogin.this.GCM_register(mActivity, name, mEmail, gender, picture);

                                //بستن پنجره لود بعد از اتمام مراحل ورود به برنامه
                                dialog.dismiss();

                                // The login activity is finished before the main activity is
                                // started, so Back from the main screen does not return here.
                                mActivity.finish();
                                //ارجاع به صفحه اصلی برنامه
                                Intent intent_main = new Intent(mActivity.getApplicationContext(), actMain.class);
                                mActivity.startActivity(intent_main);

                            } else {
                                dialog.dismiss();
                            }
                        } catch (final ActivityNotFoundException e) {

                            // Reached when a component needed for the token request cannot be
                            // started. The dialog offers to open the Play services store page.
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {

                                    AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                                    alertDialog.setTitle(mActivity.getString(R.string.abc_google_service));
                                    alertDialog.setMessage("Error 131: \n" + mActivity.getString(R.string.abc_google_service_msg));
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mActivity.getString(R.string.abc_download), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=com.google.android.gms"));
                                            mActivity.startActivity(intent);
                                        }
                                    });
                                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mActivity.getString(R.string.abc_no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    alertDialog.show();
                                }
                            });
                            //بستن پنجره لود بعد از رخ دادن خطا در گرفتن اطلاعات
                            dialog.dismiss();

                        } catch (final Exception ex) {

                            // Any other failure ends here: an IOException from the token or
                            // profile request, or the JSONException raised for an empty id or
                            // unparsable response.
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {

                                    AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                                    alertDialog.setTitle(mActivity.getString(R.string.abc_error_login));
                                    alertDialog.setMessage("Error 121: \n" + mActivity.getString(R.string.abc_error_logging_google_account));
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mActivity.getString(R.string.abc_help), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(mActivity, actAlert.class);
                                            intent.putExtra("mode", "login_help");

                                            mActivity.startActivity(intent);

                                        }
                                    });
                                    // Try again restarts from the account picker because an empty
                                    // email is passed.
                                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mActivity.getString(R.string.abc_try_again), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            getUsername(mActivity, "");
                                        }
                                    });
                                    // Switch account opens the picker directly, so the user can
                                    // choose a different Google account.
                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, mActivity.getString(R.string.abc_switch_account), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            pickUserAccount(mActivity);
                                        }
                                    });
                                    alertDialog.show();
                                }
                            });
                            //بستن پنجره لود بعد از رخ دادن خطا در گرفتن اطلاعات
                            dialog.dismiss();
                            // The toast repeats the dialog's message, so the error is shown even
                            // if the dialog is dismissed quickly.
                            ToastMsg.showInThread(mActivity, "Error 121: " + mActivity.getString(R.string.abc_error_logging_google_account));

                            //ذخیره اطلاعات داده خطا در گوگل شیت اپلیکیشن
                            Spreadsheets.saveUserInfo(ex.getMessage(), mEmail, "", "", Utility.getDeviceName(), "");
                        }
                    }
                }).start();


            } else {
                // Nothing is retried automatically, so the user has to start sign-in again once
                // back online.
                ToastMsg.show(mActivity, mActivity.getString(R.string.abc_error_internet_connection));

            }
        } else {

            // Reached with no email, and the flow resumes through onActivityResult with
            // REQUEST_CODE_PICK_ACCOUNT.
            pickUserAccount(mActivity);
        }
    }

    /**
     * Fire-and-forget on a new thread. It gets a GCM registration id when Play services is usable
     * and then uploads the profile with it. If Play services is not usable, the upload still runs
     * with an empty reg_id.
     */
    public void GCM_register(final Activity mActivity, final String name, final String mEmail, final String gender, final String picture) {
        new Thread(new Runnable() {
            public void run() {
                String reg_id = "";
                try {
                    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
                    if (resultCode == ConnectionResult.SUCCESS) {
                        GoogleCloudMessaging gcmObj = GoogleCloudMessaging.getInstance(mActivity);
                        // register blocks on the network. If it throws IOException, both storing
                        // the id and the spreadsheet upload are skipped silently.
                        reg_id = gcmObj.register("YOUR_GCM_SENDER_ID");
                        TProperty.set(TProperty.PROPERTY.GCM_REG_ID, reg_id);
                    }

                    //ثبت اطلاعات کاربر در گوگل شیت مالتی کارت
                    Spreadsheets.saveUserInfo(name, mEmail, gender, picture, Utility.getDeviceName(), reg_id);

                } catch (IOException ex) {
                }
            }
        }).start();
    }

    /**
     * Get a authentication token if one is not available.
     * If the error is not recoverable then it displays the error message on parent activity.
     */
    protected String fetchToken(String mEmail, Activity activity) throws IOException {
        try {
            // Blocking call, which getUsername runs on its worker thread rather than the UI
            // thread. An IOException passes up to the caller's generic error path.
            return GoogleAuthUtil.getToken(activity, mEmail, GlobalValue.SCOPE);
        } catch (UserRecoverableAuthException userAuthEx) {
            // Start the user recoverable action using the intent returned by
            // getIntent()
            activity.startActivityForResult(userAuthEx.getIntent(), REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
            // Null tells getUsername only to close its loading dialog. The recovery screen's
            // result returns through onActivityResult with REQUEST_CODE_RECOVER_FROM_AUTH_ERROR.
            return null;
        } catch (GoogleAuthException fatalException) {
            // A non-recoverable auth error is reported by toast and, like the recovery case,
            // yields null.
            ToastMsg.showInThread(activity, "Error 122: login failed");

        }
        return null;
    }

    /**
     * Opens the Google account picker; if Google Play services is missing,
     * offers to download it.
     */
    private void pickUserAccount(final Activity mActivity) {
        try {

            // Only accounts of type com.google are offered by the picker.
            String[] accountTypes = new String[]{"com.google"};
            Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                    accountTypes, false, null, null, null, null);
            mActivity.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);

        } catch (final ActivityNotFoundException eNotFound) {


            // When already on the UI thread, runOnUiThread runs this block immediately.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {

                    AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                    alertDialog.setTitle(mActivity.getString(R.string.abc_google_service));
                    alertDialog.setMessage("Error 131: \n" + mActivity.getString(R.string.abc_google_service_msg));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mActivity.getString(R.string.abc_download), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.google.android.gms"));
                            mActivity.startActivity(intent);
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mActivity.getString(R.string.abc_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                }
            });


        }
    }

}
