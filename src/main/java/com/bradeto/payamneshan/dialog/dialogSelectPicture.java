/*
 * A dialog fragment that shows pictures from the local database in a grid, filtered by a category
 * spinner, and passes the tapped picture to a listener. Categories are read for the current
 * language, and each spinner selection rebuilds the grid adapter for that category id. If the
 * device is online, the add button opens a camera/gallery dialog. A chosen local image is saved,
 * uploaded to Google Drive on a worker thread, shared to anyone and stored with palette colours. A
 * searched URL is stored as a direct link. After either insert the grid is reloaded from the first
 * spinner position.
 */
package com.bradeto.payamneshan.dialog;

import Model.GlobalValue;
import Model.TPicture;
import Model.TPictureCategory;
import Model.TProperty;

import Service.AppTutorialSequence;
import Service.DatabaseHandler;
import Service.ImageUtility;
import Service.ToastMsg;
import Service.Utility;
import Service.WebServiseUtility;
import Service.fontFace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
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
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class dialogSelectPicture extends DialogFragment {

    /**
     * Kept as a field because the delayed tutorial callback points at it after onCreateView has
     * returned.
     */
    ImageView btnAdd_picture;
    /**
     * Both are set in onCreateView and used later by click, upload and delay callbacks.
     */
    Activity mActivity;
    Context mContext;


    /**
     * The no-argument constructor is used when the system re-creates the fragment. It leaves
     * listener null, so such a dialog closes at once.
     */
    public dialogSelectPicture() {
        this.listener=null;
        this.default_cat = 0;
    }

    /**
     * The listener and default category go through the constructor rather than through arguments,
     * so they are lost if the fragment is re-created, and it closes.
     */
    @SuppressLint("ValidFragment")
    public dialogSelectPicture(int default_cat,SelectPicClickListener listener) {
        this.listener=listener;
        this.default_cat = default_cat;
    }

    /**
     * A category id, not a spinner position; onCreateView looks it up among the loaded categories.
     */
    private final int default_cat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_select_picture, container, false);
        mContext=v.getContext();
        mActivity=getActivity();

        // Final so the upload and search callbacks can insert through the same handler after
        // onCreateView has returned.
        final DatabaseHandler db=new DatabaseHandler(mContext);
        // Only the categories for the language stored in TProperty are listed, in the order
        // selectAll returns them.
        final List<TPictureCategory> cats=db.TPictureCategories.selectAll(TProperty.get(TProperty.PROPERTY.LANGUAGE));

        // Spinner adapter that only restyles the rows: 17 sp for the closed spinner, 15 sp in the
        // drop-down, both in the primary colour with the shared app typeface.
        ArrayAdapter<TPictureCategory> adapter = new ArrayAdapter<TPictureCategory>(mContext,android.R.layout.simple_spinner_dropdown_item,cats){

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(17);
                ((TextView) v).setTextColor(getResources().getColor(R.color.colorPrimary));

                if (position<=cats.size())
                    ((TextView) v).setTypeface(fontFace.instance.getFontTypeface());
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Builds the drop-down row with getView's row resource, then applies the smaller
                // size.
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(15);
                ((TextView) v).setTextColor(getResources().getColor(R.color.colorPrimary));

                if (position<=cats.size())
                    ((TextView) v).setTypeface(fontFace.instance.getFontTypeface());
                return v;
            }
        };
        final Spinner drdCategory_picture =(Spinner) v.findViewById(R.id.drdCategory_picture);
        final GridView gridview_picture=(GridView) v.findViewById(R.id.gridview_picture);
        // Set before the adapter and selection, so the first selection also fills the grid. Every
        // selection replaces the grid adapter, which queries the database again.
        drdCategory_picture.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TPictureCategory item=(TPictureCategory)drdCategory_picture.getSelectedItem();
                // Passes the category's id, so the grid shows that category's pictures whatever
                // position it holds in the spinner.
                gridview_picture.setAdapter(new gridViewAdaptor(mContext, item.id));

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        drdCategory_picture.setAdapter(adapter);
        // Finds the position whose id equals default_cat. For ids [5, 7, 9] and default_cat 7 the
        // position is 1. For default_cat 3, or an empty list, it stays 0.
        int selectPosition=0;
        for(int i=0;i<=cats.size()-1;i++)
        {
            if (cats.get(i).id==default_cat)
            {
                selectPosition=i;
                break;
            }
        }
        drdCategory_picture.setSelection(selectPosition);

        btnAdd_picture=(ImageView) v.findViewById(R.id.btnAdd_picture);
        // Icon drawn from the Material font, tinted with the primary colour.
        btnAdd_picture.setImageDrawable(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_add_circle).color(getResources().getColor(R.color.colorPrimary)));

        btnAdd_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection only a toast is shown and no dialog opens, since both add
                // paths need the network.
                if (!WebServiseUtility.isDeviceOnline(mContext))
                    ToastMsg.show(mContext, getString(R.string.abc_error_internet_connection));
                else
                {
                    // The camera/gallery dialog reports one of two outcomes: a local image Uri
                    // (SelectPicture) or an image URL (SearchPicture).
                    dialogCameraGallery actionbarDialog = new dialogCameraGallery(new dialogCameraGallery.CameraGalleryListener() {
                        @Override
                        public void SelectPicture(Uri uri) {
                            // The loading dialog opens on the UI thread before any work starts.
                            // Each branch below, success or failure, has to dismiss it.
                            final dialogLoading dialogLoad=new dialogLoading(R.string.abc_loading);
                            dialogLoad.show(getFragmentManager(), "tag");

                            // Only the result's filename, address and bitmap are used below:
                            // address is the path that is uploaded and stored, and bitmap feeds
                            // the palette.
                            final ImageUtility.saveImageResult result = ImageUtility.saveImage("picture",uri);
                            // When this check fails, the else branch reports error 1009 and closes
                            // the loading dialog without any upload.
                            if (result.filename != "-1") {
                                // The token fetch and the HTTP calls block, so they run on a new
                                // thread. GoogleAuthUtil.getToken may not be called on the main
                                // thread.
                                new Thread(new Runnable() {
                                    public void run() {
                                        try
                                        {
                                            String email= TProperty.get(TProperty.PROPERTY.USER_EMAIL);
                                            // A null token means consent was requested or
                                            // authorization failed (fetchToken has already shown a
                                            // toast for the second case), so the loading dialog is
                                            // simply closed.
                                            String accessToken=fetchToken(getActivity(), email);
                                            if (accessToken!=null)
                                            {
                                                dialogLoad.setMessage(R.string.abc_upload_picture);
                                                // uploadBitmapToDrive calls these callbacks
                                                // synchronously, so they run on this worker thread,
                                                // not the UI thread.
                                                uploadBitmapToDrive(accessToken, result.address, new uploadBitmapToDrive_callback() {
                                                    @Override
                                                    public void changePermission() {
                                                        dialogLoad.setMessage(R.string.abc_change_permission);
                                                    }
                                                    @Override
                                                    public void onSuccess(String fileId) {
                                                        dialogLoad.setMessage(R.string.abc_extracting_palette);

                                                        // The palette comes from the saved bitmap. If no
                                                        // vibrant swatch is found the foreground falls back
                                                        // to 0x00FFFFFF; if no dark vibrant one is found the
                                                        // background falls back to 0.
                                                        Palette palette = Palette.generate(result.bitmap);
                                                        String foreColor = ImageUtility.convertIntToHex(palette.getVibrantColor(0x00FFFFFF));
                                                        String bgColor = ImageUtility.convertIntToHex(palette.getDarkVibrantColor(0x00000000));

                                                        // Stored with mode userpic, the Drive file id
                                                        // returned by the upload, and the local path.
                                                        db.TPictures.insert(new TPicture(result.filename, TPicture.picture_mode.userpic,fileId, result.address, bgColor, foreColor, 0, 0, ""));

                                                        dialogLoad.dismiss();

                                                        // Spinner and adapter changes must happen on the UI
                                                        // thread. setSelection(0) fires onItemSelected only
                                                        // when the position changes, so at position 0 the
                                                        // adapter is rebuilt directly, with category id 0.
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (drdCategory_picture.getSelectedItemPosition() != 0)
                                                                    drdCategory_picture.setSelection(0);
                                                                else
                                                                    gridview_picture.setAdapter(new gridViewAdaptor(mContext, 0));
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onFail(int error_code) {
                                                        dialogLoad.dismiss();
                                                        // Uses the thread-aware toast because this runs on
                                                        // the worker thread. The code is one of 1003, 1004,
                                                        // 1005 or 1008 from uploadBitmapToDrive.
                                                        ToastMsg.showInThread(getActivity(),error_code + " : Upload picture error");
                                                    }
                                                });
                                            }
                                            else
                                                dialogLoad.dismiss();
                                        }
                                        catch (Exception e)
                                        {
                                            // Any exception here, including IOException thrown by
                                            // fetchToken or by the upload request, ends as error
                                            // 1006.
                                            dialogLoad.dismiss();
                                            ToastMsg.showInThread(getActivity(),1006 + " : Upload picture error");
                                        }
                                    }
                                }).start();
                            }
                            else
                            {
                                ToastMsg.show(mContext, "1009 : Can't save file to your memory");
                                dialogLoad.dismiss();
                            }
                        }

                        @Override
                        public void SearchPicture(String url) {
                            // The URL is fetched only to build a palette. The picture is stored
                            // under a random UUID name with mode direct_link, and the URL is used
                            // for both link fields.
                            final String imageUrl = url;
                            final dialogLoading dialogLoad = new dialogLoading(R.string.abc_loading);
                            dialogLoad.show(getFragmentManager(), "tag");

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Bitmap bmp = ImageUtility.loadBitmap(imageUrl);
                                        Palette palette = Palette.generate(bmp);
                                        String foreColor = ImageUtility.convertIntToHex(palette.getVibrantColor(0x00FFFFFF));
                                        String bgColor = ImageUtility.convertIntToHex(palette.getDarkVibrantColor(0x00000000));

                                        db.TPictures.insert(new TPicture(UUID.randomUUID().toString(), TPicture.picture_mode.direct_link, imageUrl, imageUrl, bgColor, foreColor, 0, 0, ""));

                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (drdCategory_picture.getSelectedItemPosition() != 0)
                                                    drdCategory_picture.setSelection(0);
                                                else
                                                    gridview_picture.setAdapter(new gridViewAdaptor(mContext, 0));

                                                // Unlike the upload path, the dialog is dismissed
                                                // here on the UI thread after the grid refresh. A
                                                // failure closes it with no message.
                                                dialogLoad.dismiss();
                                            }
                                        });
                                    } catch (Exception e) {
                                        dialogLoad.dismiss();
                                    }
                                }
                            }).start();
                        }
                    });
                    actionbarDialog.show(getFragmentManager(), "tag");
                }

            }
        });

        // The tutorial waits 500 ms so that the button and the spinner are laid out before their
        // targets are measured; a dialog closed by then shows none.
        Utility.delayTime(500, mActivity, new Utility.IDelayTime() {
            @Override
            public void callback() {
                // Returns early if the fragment is no longer attached: getString and the views
                // would have no host.
                if (!isAdded()) return;
                // A two-step tutorial keyed "selectPicture": the add button first, with next and
                // skip labels, then the spinner, with an end label and no skip.
                AppTutorialSequence tutSeq=new AppTutorialSequence("selectPicture",mActivity);
                tutSeq.add(
                        tutSeq.createTutorial(btnAdd_picture,"\u0627\u0641\u0632\u0648\u062f\u0646 \u0639\u06a9\u0633", "", getString(R.string.abc_next), getString(R.string.abc_skip), 1, 3),
                        tutSeq.createTutorial(drdCategory_picture, "\u0627\u0646\u062a\u062e\u0627\u0628 \u062f\u0633\u062a\u0647\u200c\u0628\u0646\u062f\u06cc ", "", getString(R.string.abc_end), "", 1, 3)

                ).show();
            }
        });

        return v;
    }

    /**
     * Request code for the consent screen. Its result goes to the given activity, and fetchToken
     * still returns null for the current call.
     */
    public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 2002;
    /**
     * Blocking call with three outcomes: a token; null after launching the recoverable consent
     * intent; or null after a toast for other auth errors. IOException is passed to the caller.
     */
    protected String fetchToken(Activity activity, String mEmail) throws IOException {
        try {
            return GoogleAuthUtil.getToken(activity, mEmail, GlobalValue.SCOPE);
        } catch (UserRecoverableAuthException userAuthEx) {
            // Start the user recoverable action using the intent returned by
            // getIntent()
            activity.startActivityForResult(
                    userAuthEx.getIntent(),
                    REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
        } catch (GoogleAuthException e) {
            ToastMsg.showInThread(activity,"1010 : google Authorize problem");
        }
        return null;
    }

    /**
     * Progress and result hooks for uploadBitmapToDrive. changePermission fires between the upload
     * and the sharing request, and a call ends in at most one of onSuccess or onFail.
     */
    interface uploadBitmapToDrive_callback
    {
        void changePermission();
        void onSuccess(String fileId);

        void onFail(int error_code);
    }
    /**
     * Reads the whole file into memory and sends it with its JSON metadata as one
     * multipart/related upload to the Drive v2 endpoint. It then shares the new file. Errors are
     * 1003 (file not found), 1004 (read failed), 1005 (response not JSON or missing id) and 1008
     * (empty sharing response). Other IOExceptions reach the caller.
     */
    private void uploadBitmapToDrive(String token,String filename,uploadBitmapToDrive_callback callback) throws IOException {
        File file = new File(filename);
        int FileLength=(int)file.length();
        byte[] FileByteArray = new byte[FileLength];
        try
        {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            // One read call fills the buffer sized from file.length().
            buf.read(FileByteArray, 0, FileByteArray.length);
            buf.close();
        }
        catch (FileNotFoundException e1) {
            callback.onFail(1003);
            return;
        }
        catch (IOException e1) {
            callback.onFail(1004);
            return;
        }

        // This request carries the token as a query parameter; changePermission sends it in an
        // Authorization header instead.
        String urlServer="https://www.googleapis.com/upload/drive/v2/files?access_token="+token;
        // Metadata part: the title is the local file's name and the type is set to image/jpeg.
        String postData="{'title' : '"+file.getName()+"', 'mimeType': 'image/jpeg','description': 'Payamneshan picture'}";
        byte[] MetaDataByteArray =postData.getBytes("UTF-8");

        // The same string separates the parts below and is named in the Content-Type header. It
        // must not occur inside the metadata or the image bytes.
        String boundary = "foo_bar_baz";

        URL url = new URL(urlServer);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);

        connection.setRequestMethod("POST");
        // In a multipart/related upload the first part is the JSON metadata and the second is the
        // media.
        connection.setRequestProperty("Content-Type", "multipart/related; boundary=\"" + boundary + "\"");

        // Body order: the opening delimiter and JSON header, the metadata, a CRLF with the second
        // delimiter and image header, the image bytes, then the closing delimiter ending in "--".
        String headerJson="--" + boundary
                + "\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n";
        String headerFile="\r\n--" + boundary
                + "\r\nContent-Type: image/jpeg\r\n\r\n";
        String footer="\r\n--" + boundary + "--\r\n";

        // These strings are plain ASCII, so their char counts equal their UTF-8 byte counts. A
        // 100000-byte file with 90 bytes of metadata gives 100090 plus this sum.
        int header_lenght=headerJson.length()+headerFile.length()+footer.length();

        connection.setRequestProperty("Content-Length",String.valueOf(MetaDataByteArray.length + FileLength+header_lenght));

        DataOutputStream outputStream = new DataOutputStream(
                connection.getOutputStream());

        outputStream.write(headerJson.getBytes("UTF-8"), 0,headerJson.getBytes("UTF-8").length);
        outputStream.write(MetaDataByteArray, 0,MetaDataByteArray.length);
        outputStream.write(headerFile.getBytes("UTF-8"), 0,headerFile.getBytes("UTF-8").length);

        outputStream.write(FileByteArray, 0, FileByteArray.length);

        outputStream.write(footer.getBytes("UTF-8"), 0, footer.getBytes("UTF-8").length);

        // getContent sends the request and opens the response. A failed HTTP status surfaces as an
        // IOException to the caller.
        InputStream is = (InputStream) connection.getContent();

        String result=WebServiseUtility.convertInputStreamToString(is);
        try {
            JSONObject jsonObj=new JSONObject(result);
            // The id of the created Drive file, used for sharing and returned to onSuccess.
            String fileId=jsonObj.getString("id");

            callback.changePermission();
            String permisionResult=changePermission(token,fileId);
            // An empty result means changePermission caught an IOException or the server sent an
            // empty body.
            if (permisionResult.isEmpty())
                callback.onFail(1008);
            else
                callback.onSuccess(fileId);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFail(1005);
        }

        outputStream.flush();
        outputStream.close();
    }

    /**
     * Adds a permission with role reader and type anyone to the file through the Drive v2
     * permissions endpoint. It returns the response body with line breaks removed, or "" if an
     * IOException occurs; the HTTP status is not checked.
     */
    public String changePermission(String accessToken,String fileId) throws UnsupportedEncodingException
    {
        String result="";
        String postData="{'role': 'reader','type': 'anyone'}";
        // StringEntity(String) uses ISO-8859-1 by default, which makes no difference for this
        // ASCII payload. The JSON content type is set as a header below.
        StringEntity entity = new StringEntity(postData);
        HttpClient httpclient = new DefaultHttpClient();

        HttpPost mHttpPost = new HttpPost("https://www.googleapis.com/drive/v2/files/"+ fileId + "/permissions");
        mHttpPost.addHeader("Content-type", "application/json");
        mHttpPost.addHeader("Authorization", "Bearer " + accessToken);
        mHttpPost.setEntity(entity);
        try {
            HttpResponse httpResponse = httpclient.execute(mHttpPost);
            InputStream inputStream = httpResponse.getEntity().getContent();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null)
                result += line;

            inputStream.close();
            httpclient.getConnectionManager().shutdown();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }



    /**
     * Grid adapter holding one category's pictures, queried once in the constructor. A new
     * instance is made each time the category changes or a picture is added.
     */
    private final class gridViewAdaptor extends BaseAdapter{

        LayoutInflater mInflater;
        List<TPicture> mItems;

        public gridViewAdaptor(Context context,Integer cat_id)
        {
            mInflater = LayoutInflater.from(context);
            DatabaseHandler db=new DatabaseHandler(context);
            // Filtered by category id and by the current language setting.
            mItems=db.TPictures.selectAll(cat_id, TProperty.get(TProperty.PROPERTY.LANGUAGE));
        }
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public TPicture getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, final ViewGroup viewGroup) {

            View v = view;
            // Recycled cells reuse their child views, cached as tags under their own ids, so
            // findViewById runs only when a cell is inflated.
            if (v == null) {
                v = mInflater.inflate(R.layout.recycler_view_card_picture, viewGroup, false);

                v.setTag(R.id.img_thumbnail, v.findViewById(R.id.img_thumbnail));
                v.setTag(R.id.img_animate, v.findViewById(R.id.img_animate));
            }

            ImageView img_thumbnail = (ImageView) v.getTag(R.id.img_thumbnail);
            ImageView img_animate = (ImageView) v.getTag(R.id.img_animate);

            final TPicture item=getItem(i);
            // item.color is hex without a leading '#', for example "1A2B3C" becomes "#1A2B3C". A
            // malformed value makes parseColor throw IllegalArgumentException.
            img_thumbnail.setBackgroundColor(Color.parseColor("#"+item.color));

            // Pictures of mode userpic load from the local file path in thumb. Other modes load
            // from the string GlobalValue builds from the mode and thumb.
            if (item.mode== TPicture.picture_mode.userpic)
                Picasso.with(viewGroup.getContext()).load(new File(item.thumb)).into(img_thumbnail);
            else
                Picasso.with(viewGroup.getContext()).load(GlobalValue.getModePictureStr(item.mode,item.thumb)).into(img_thumbnail);

            // A case-insensitive ".gif" anywhere in thumb shows the camera overlay, so "A.GIF"
            // matches. The else branch hides it again in a recycled cell.
            if (item.thumb.toLowerCase().indexOf(".gif")!=-1)
            {
                img_animate.setVisibility(View.VISIBLE);
                img_animate.setImageDrawable(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_videocam).color(Color.WHITE));
            }
            else
            {
                img_animate.setVisibility(View.GONE);
            }

            // The click handler is replaced on every bind, so a recycled cell always reports the
            // item at its current position.
            img_thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before the listener is called, so the caller
                    // receives the picture after this dialog has closed.
                    getDialog().dismiss();
                    listener.selectPicture(item);
                }
            });


            return v;
        }
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Restored by the system, it has lost its listener and what it was given: it closes.
        if (savedInstanceState != null) dismiss();
        // The title bar must be removed before the dialog's content is set, which the fragment
        // does after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    /**
     * Assigned only by the constructors; the no-argument one leaves it null.
     */
    private final SelectPicClickListener listener;

    /**
     * Receives the picture tapped in the grid.
     */
    public interface SelectPicClickListener {

        void selectPicture(TPicture picture);
    }
}
