/*
 * Shows a grid of stored voices for the current language, passes the tapped one to a
 * SelectVoiceClickListener, and lets the user record and add a new voice. The add button checks
 * the network and Google login and then opens dialogRecordVoice. When recording succeeds, a
 * background thread fetches an OAuth token, uploads the file to Google Drive as a multipart
 * request, grants public read permission on it, and inserts a TSound row. Progress and failures
 * come back through uploadVoiceToDrive_callback, which updates or closes a loading dialog. On
 * success the grid gets a fresh adapter on the UI thread, which rereads the database so the new
 * voice appears.
 */
package com.bradeto.payamneshan.dialog;

import Model.GlobalValue;
import Model.TProperty;
import Model.TSound;

import Service.DatabaseHandler;
import Service.ToastMsg;
import Service.Utility;
import Service.WebServiseUtility;
import Service.fontFace;
import Service.googleLogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.bradeto.payamneshan.R;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class dialogSelectVoice extends DialogFragment {
    /**
     * Sent with the consent intent in fetchToken so that the result of that activity can be
     * recognised by this code.
     */
    public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 2002;

    /**
     * Holds the listener in a field instead of the arguments bundle, so a fragment recreated by the
     * system through the no-arg constructor has a null listener, and closes.
     */
    @SuppressLint("ValidFragment")
    public dialogSelectVoice(SelectVoiceClickListener DialogListener) {
        this.listener = DialogListener;
    }

    public dialogSelectVoice() {
        this.listener = null;
    }

    /**
     * Null when built through the no-arg constructor; a dialog the system restores closes at once,
     * before a voice can be selected.
     */
    private final SelectVoiceClickListener listener;

    public interface SelectVoiceClickListener {
        void selectVoice(TSound sound);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_voice, container, false);
        final Context mContext = v.getContext();
        // Created once per view so that the upload callback can insert the new sound into the same
        // database the grid reads from.
        final DatabaseHandler db = new DatabaseHandler(mContext);

        TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        fontFace.instance.setFont(txtTitle);
        final GridView gridview_voice = (GridView) v.findViewById(R.id.gridview_voice);
        // The adapter queries the database in its constructor, so the grid shows the rows stored
        // at this moment; it is replaced later to refresh.
        gridview_voice.setAdapter(new gridViewAdaptor(mContext));

        ImageView btnAdd_voice = (ImageView) v.findViewById(R.id.btnAdd_voice);
        btnAdd_voice.setImageDrawable(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_add_circle)
                .color(getResources().getColor(R.color.colorPrimary)));

        btnAdd_voice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each check can stop the flow: offline shows a toast, and a false login check
                // ends the click silently. Only when both pass is the recorder opened.
                if (!WebServiseUtility.isDeviceOnline(mContext)) {
                    ToastMsg.show(mContext, getString(R.string.abc_error_internet_connection));
                } else if (!googleLogin.checkLoginWithGoogle(getActivity())) {
                } else {
                    // The recorder calls back with the path of the recorded file, which is read,
                    // uploaded and then stored as the sound's path.
                    dialogRecordVoice dialog = new dialogRecordVoice(new dialogRecordVoice.RecordListener() {
                        @Override
                        public void onSuccess(final String path) {
                            // Shown on the UI thread before the worker starts; every branch below
                            // dismisses it, whether it succeeds, fails or gets no token.
                            final dialogLoading dialogLoad = new dialogLoading(R.string.abc_loading);
                            dialogLoad.show(getFragmentManager(), "tag");

                            // Token fetching and the HTTP calls block, and Android rejects network
                            // work on the main thread, so they run on a plain thread.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String email = TProperty.get(TProperty.PROPERTY.USER_EMAIL);
                                        // A null token means the consent activity was launched or
                                        // authorisation failed with a toast, so the loading dialog
                                        // just closes.
                                        String token = fetchToken(getActivity(), email);
                                        if (token != null) {
                                            dialogLoad.setMessage(R.string.abc_upload_voice);
                                            uploadVoiceToDrive(token, path, new uploadVoiceToDrive_callback() {
                                                @Override
                                                public void changePermission() {
                                                    dialogLoad.setMessage(R.string.abc_change_permission);
                                                }

                                                @Override
                                                public void onSuccess(String fileId) {
                                                    // Upload callbacks run on this worker thread, not
                                                    // the UI thread.
                                                    dialogLoad.dismiss();

                                                    // The new voice is titled with the current date.
                                                    String Title = Utility.getCurrentDate();
                                                    // Stores the Drive file id and the local path,
                                                    // tagged with the user's current language so the
                                                    // grid's language filter includes it.
                                                    db.TSounds.insert(new TSound(fileId, TSound.sound_mode.uservoice, path,
                                                            Title, "user", "", 0, TProperty.get(TProperty.PROPERTY.LANGUAGE), 0));

                                                    // Views may only be changed on the UI thread; the
                                                    // new adapter rereads the database, so the inserted
                                                    // row becomes visible.
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            gridview_voice.setAdapter(new gridViewAdaptor(mContext));
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFail(int errorCode) {
                                                    dialogLoad.dismiss();
                                                    // errorCode is one of 1011–1014 from
                                                    // uploadVoiceToDrive.
                                                    ToastMsg.showInThread(getActivity(), errorCode + " : Upload voice error");
                                                }
                                            });
                                        } else {
                                            dialogLoad.dismiss();
                                        }
                                    } catch (Exception e) {
                                        // Any exception, including an IOException from fetchToken
                                        // or from the upload connection, is reported with code
                                        // 1015.
                                        ToastMsg.showInThread(getActivity(), "1015 : Upload voice error");
                                        dialogLoad.dismiss();
                                    }
                                }
                            });
                            thread.start();
                        }
                    });
                    dialog.show(getFragmentManager(), "tag");
                }

            }
        });
        return v;
    }

    /**
     * Returns the token, or null when it cannot be obtained. A recoverable error starts Google's
     * consent activity, and any other auth error shows a 1016 toast. An IOException is passed on
     * to the caller, where the worker reports it as 1015.
     */
    protected String fetchToken(Activity activity, String mEmail) throws IOException {
        try {
            return GoogleAuthUtil.getToken(activity, mEmail, GlobalValue.SCOPE);
        } catch (UserRecoverableAuthException userAuthEx) {
            activity.startActivityForResult(userAuthEx.getIntent(), REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
        } catch (GoogleAuthException e) {
            ToastMsg.showInThread(activity, "1016 : google Authorize problem");
        }
        return null;
    }

    /**
     * uploadVoiceToDrive calls changePermission between the upload and the permission request.
     * Each call ends in at most one of onSuccess or onFail; a thrown IOException reaches neither.
     */
    interface uploadVoiceToDrive_callback {
        public void changePermission();

        public void onSuccess(String fileId);

        public void onFail(int errorCode);
    }

    /**
     * Reads the whole file into memory, posts it with its metadata, reads the new file id from the
     * JSON reply, and then sets permissions.
     */
    private void uploadVoiceToDrive(String token, String filename, uploadVoiceToDrive_callback callback) throws IOException {
        File file = new File(filename);
        // The length is cast to int and used to size the buffer and the declared body length.
        int FileLength = (int) file.length();
        byte[] FileByteArray = new byte[FileLength];

        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            // A single read call fills the buffer that is later written as the media part.
            buf.read(FileByteArray, 0, FileByteArray.length);
            buf.close();
        } catch (FileNotFoundException e) {
            // Read failures report 1011 or 1012, and nothing is uploaded.
            callback.onFail(1011);
            e.printStackTrace();
            return;
        } catch (IOException e) {
            callback.onFail(1012);
            e.printStackTrace();
            return;
        }
        // The access token goes in the query string; this request has no Authorization header.
        String urlServer = "https://www.googleapis.com/upload/drive/v2/files?access_token=" + token;
        // Drive metadata: the title is the file's own name and the type is video/mp4, matching the
        // media part's header.
        String postData = "{'title' : '" + file.getName() + "', 'mimeType': 'video/mp4','description': 'Payamneshan Voice'}";
        byte[] MetaDataByteArray = postData.getBytes("UTF-8");

        // Delimits the two parts of the multipart/related body: JSON metadata first, then the
        // media bytes, then a closing delimiter.
        String boundary = "foo_bar_baz";

        URL url = new URL(urlServer);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");

        connection.setRequestProperty("Content-Type", "multipart/related; boundary=\"" + boundary + "\"");

        String headerJson = "--" + boundary + "\r\n"
                + "Content-Type: application/json; charset=UTF-8\r\n\r\n";

        String headerFile = "\r\n--" + boundary + "\r\n"
                + "Content-Type: video/mp4\r\n\r\n";

        String footer = "\r\n--" + boundary + "--\r\n";

        // All three strings are ASCII, so their char lengths equal their byte lengths and add up
        // to 127 (64 + 44 + 19). For example, 90 metadata bytes and a 10,000-byte file declare
        // 10,217.
        int header_lenght = headerJson.length() + headerFile.length() + footer.length();
        connection.setRequestProperty("Content-Length", String.valueOf(MetaDataByteArray.length + FileLength + header_lenght));

        DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
        // The write order must match the Content-Length sum: metadata header, JSON, media header,
        // file bytes, closing boundary.
        outputStream.write(headerJson.getBytes("UTF-8"), 0, headerJson.getBytes("UTF-8").length);
        outputStream.write(MetaDataByteArray, 0, MetaDataByteArray.length);
        outputStream.write(headerFile.getBytes("UTF-8"), 0, headerFile.getBytes("UTF-8").length);
        outputStream.write(FileByteArray, 0, FileByteArray.length);
        outputStream.write(footer.getBytes("UTF-8"), 0, footer.getBytes("UTF-8").length);

        // Reading the content sends the request and blocks until Drive replies with JSON
        // describing the created file.
        String result = WebServiseUtility.convertInputStreamToString((InputStream) connection.getContent());

        try {
            JSONObject jsonObj = new JSONObject(result);
            // getString throws JSONException when the key is missing, so a reply without "id" or
            // "webContentLink" ends in onFail(1013).
            String fileId = jsonObj.getString("id");
            jsonObj.getString("webContentLink");
            callback.changePermission();
            // An empty reply from the permission call is treated as failure 1014; any non-empty
            // text counts as success.
            String permissionResult = changePermission(token, fileId);
            if (permissionResult.isEmpty()) {
                callback.onFail(1014);
            } else {
                callback.onSuccess(fileId);
            }
        } catch (JSONException e) {
            callback.onFail(1013);
            e.printStackTrace();
        }
        // The stream is closed only after the reply has been handled, on every path that does not
        // throw.
        outputStream.flush();
        outputStream.close();
    }


    /**
     * Posts a reader permission for type anyone on the Drive file, using a bearer token header. It
     * returns the response body lines joined without separators, or an empty string when the body
     * is empty or an IOException occurs.
     */
    public String changePermission(String accessToken, String fileId) throws UnsupportedEncodingException {
        String result = "";
        String postData = "{'role': 'reader','type': 'anyone'}";
        StringEntity entity = new StringEntity(postData);

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost mHttpPost = new HttpPost("https://www.googleapis.com/drive/v2/files/" + fileId + "/permissions");
        mHttpPost.addHeader("Content-type", "application/json");
        mHttpPost.addHeader("Authorization", "Bearer " + accessToken);
        mHttpPost.setEntity(entity);

        try {
            HttpResponse httpResponse = httpclient.execute(mHttpPost);
            InputStream inputStream = httpResponse.getEntity().getContent();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                result += line;
            }
            inputStream.close();
            // Frees the client's connections after the body has been read.
            httpclient.getConnectionManager().shutdown();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Restored by the system, it has lost its listener and what it was given: it closes.
        if (savedInstanceState != null) dismiss();
        // requestFeature must run before the window's content is set, which is why this happens in
        // onCreateDialog rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Loads its list once, at construction, from selectAll with 0 and the current language; a
     * refresh needs a new instance.
     */
    private final class gridViewAdaptor extends BaseAdapter {
        LayoutInflater mInflater;
        List<TSound> mItems;

        public gridViewAdaptor(Context context) {
            mInflater = LayoutInflater.from(context);
            DatabaseHandler db = new DatabaseHandler(context);
            mItems = db.TSounds.selectAll(0, TProperty.get(TProperty.PROPERTY.LANGUAGE));
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public TSound getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, final ViewGroup viewGroup) {
            View v = view;
            // Only freshly inflated cells store their child views as tags keyed by each child's
            // id; recycled cells reuse the tags and skip the lookups.
            if (v == null) {
                v = mInflater.inflate(R.layout.recycler_view_card_sound, viewGroup, false);
                v.setTag(R.id.img_sound, v.findViewById(R.id.img_sound));
                v.setTag(R.id.imgPlay_sound, v.findViewById(R.id.imgPlay_sound));
                v.setTag(R.id.lblTitle_sound, v.findViewById(R.id.lblTitle_sound));
                v.setTag(R.id.lblArtist_sound, v.findViewById(R.id.lblArtist_sound));
                v.setTag(R.id.frame_sound, v.findViewById(R.id.frame_sound));
                v.setTag(R.id.txtSelect, v.findViewById(R.id.txtSelect));
            }

            final ImageView img_sound = (ImageView) v.getTag(R.id.img_sound);
            final ImageView imgPlay_sound = (ImageView) v.getTag(R.id.imgPlay_sound);
            final TextView lblTitle_sound = (TextView) v.getTag(R.id.lblTitle_sound);
            final TextView lblArtist_sound = (TextView) v.getTag(R.id.lblArtist_sound);
            final FrameLayout frame_sound = (FrameLayout) v.getTag(R.id.frame_sound);
            final TextView txtSelect = (TextView) v.getTag(R.id.txtSelect);

            final TSound item = getItem(i);
            // Every cell shows the same placeholder image, whatever the sound is.
            Picasso.with(viewGroup.getContext()).load(R.drawable.no_image_voice).into(img_sound);
            lblTitle_sound.setText(item.title);
            lblArtist_sound.setText(item.artist);
            fontFace.instance.setFont(txtSelect, getActivity().getString(R.string.abc_select));
            imgPlay_sound.setImageDrawable(new IconicsDrawable(v.getContext(), GoogleMaterial.Icon.gmd_play_circle_outline)
                    .sizeDp(25)
                    .color(Color.BLACK)
                    .alpha(100));

            // Tapping the image opens the sound's url as video/mp4 in whatever app handles
            // ACTION_VIEW.
            img_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);

                    intent.setDataAndType(Uri.parse(item.url), "video/mp4");
                    startActivity(intent);
                }
            });

            frame_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting a voice hands the TSound to the caller and closes the dialog.
                    listener.selectVoice(item);
                    getDialog().dismiss();
                }
            });
            return v;
        }
    }
}
