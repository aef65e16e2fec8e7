/*
 * Lets the user choose a picture from four sources and hands the choice back through a
 * CameraGalleryListener. Gallery and camera picks open only after googleLogin.checkLoginWithGoogle
 * returns true, and go out through startActivityForResult. Both come back in onActivityResult,
 * which sends the image to the Crop library for a square crop into the cache file "cropped". The
 * crop result returns to the same method and goes to SelectPicture as a Uri. Search and URL
 * choices open further dialogs, and the address they select goes to SearchPicture as a string.
 * mHighQualityImageUri carries the camera's output path from the click to the result.
 */
package com.bradeto.payamneshan.dialog;

import Service.MyPreferences;
import Service.ToastMsg;
import Service.Utility;
import Service.fontFace;
import Service.googleLogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.bradeto.payamneshan.NenoApp;
import com.bradeto.payamneshan.R;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.UUID;

public class dialogCameraGallery extends DialogFragment {

    /**
     * Each code is matched in one switch together with Crop.REQUEST_CROP, so the three values must
     * stay distinct.
     */
    public static final int REQUEST_CODE_PICK_PHOTO = 1001;
    public static final int REQUEST_CODE_CAMERA = 1002;
    /**
     * What the picker, camera and crop activities return on success.
     */
    public static final  int RESULT_OK = Activity.RESULT_OK;
    /**
     * Only the listener constructor sets this; the result and click callbacks call it without a
     * null check, since a dialog the system restores closes at once.
     */
    private CameraGalleryListener listener = null;

    /**
     * Captured in onCreateView so the click listeners and the delayed callback can pass it to the
     * login check and to the terms-of-use dialog.
     */
    Activity mActivity;
    /**
     * Set just before the camera intent is sent and read when REQUEST_CODE_CAMERA returns. The
     * camera writes to this EXTRA_OUTPUT location, so the result intent is not used for the camera
     * branch.
     */
    private Uri mHighQualityImageUri = null;

    /**
     * The listener comes through the constructor, not the arguments, which is what lint's
     * ValidFragment check warns about and why it is silenced.
     */
    @SuppressLint("ValidFragment")
    public dialogCameraGallery(CameraGalleryListener listener) {
        this.listener = listener;
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor.
     */
    public dialogCameraGallery(){
        this.listener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PICK_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The gallery returns the chosen image's content URI in the intent data.
                    Uri selectedImage = data.getData();
                    Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
                    // asSquare fixes the crop to a 1:1 ratio. Passing this fragment to start makes
                    // the crop result come back here under Crop.REQUEST_CROP.
                    Crop.of(selectedImage, destination).asSquare().start(getActivity(), this);
                }
                break;
            case REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The camera result carries no image of its own; the photo was written to the
                    // file chosen on click.
                    Uri selectedImage = mHighQualityImageUri;
                    Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
                    Crop.of(selectedImage, destination).asSquare().start(getActivity(), this);
                }
                break;
            case Crop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    Uri result = Crop.getOutput(data);
                    // Closes this dialog first, then reports the URI of the cropped file.
                    getDialog().dismiss();
                    listener.SelectPicture(result);
                }
                break;
            default:
        }
    }

    /**
     * Builds the four-option layout, applies the font and icons, and wires each option. On the
     * first opening it also schedules the terms-of-use dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity() ;

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_camera_gallery, container, false);
        final Context mContext = v.getContext();

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.my_toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        fontFace.instance.setFont(mTitle, getString(R.string.abc_select_picture));

        LinearLayout btnSelectFromGallery = (LinearLayout) v.findViewById(R.id.btnSelectFromGallery);
        LinearLayout btnSelectFromCamera = (LinearLayout) v.findViewById(R.id.btnSelectFromCamera);
        LinearLayout btnSelectFromGoogle = (LinearLayout) v.findViewById(R.id.btnSelectFromGoogle);
        LinearLayout btnSelectFromUrl = (LinearLayout) v.findViewById(R.id.btnSelectFromUrl);

        ImageView imgFromGallery = (ImageView) v.findViewById(R.id.imgFromGallery);
        ImageView imgFromCamera = (ImageView) v.findViewById(R.id.imgFromCamera);
        ImageView imgFromGoogle = (ImageView) v.findViewById(R.id.imgFromGoogle);
        ImageView imgFromUrl = (ImageView) v.findViewById(R.id.imgFromUrl);

        TextView txtFromGallery = (TextView) v.findViewById(R.id.txtFromGallery);
        TextView txtFromCamera = (TextView) v.findViewById(R.id.txtFromCamera);
        TextView txtFromGoogle = (TextView) v.findViewById(R.id.txtFromGoogle);
        TextView txtFromUrl = (TextView) v.findViewById(R.id.txtFromUrl);


        // Each source gets a Material icon in the primary colour with 4dp padding.
        IconicsDrawable idPhoto = new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_photo)
                .colorRes(R.color.primary).paddingDp(4);
        imgFromGallery.setImageDrawable(idPhoto);

        IconicsDrawable idCamera = new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_camera_alt)
                .colorRes(R.color.primary).paddingDp(4);
        imgFromCamera.setImageDrawable(idCamera);

        IconicsDrawable idWeb = new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_search)
                .colorRes(R.color.primary).paddingDp(4);
        imgFromGoogle.setImageDrawable(idWeb);

        IconicsDrawable idUrl = new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_insert_link)
                .colorRes(R.color.primary).paddingDp(4);
        imgFromUrl.setImageDrawable(idUrl);

        fontFace.instance.setFont(txtFromCamera);
        fontFace.instance.setFont(txtFromGallery);
        fontFace.instance.setFont(txtFromGoogle);
        fontFace.instance.setFont(txtFromUrl);


        btnSelectFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens only when checkLoginWithGoogle returns true; otherwise the
                // click has no effect here.
                if (googleLogin.checkLoginWithGoogle(mActivity)) {

                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, REQUEST_CODE_PICK_PHOTO);

                }

            }
        });

        btnSelectFromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (googleLogin.checkLoginWithGoogle(mActivity)) {
                /* Open Camera */
                    Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // A new file name is made for each capture, so earlier photos are not
                    // overwritten. A null result means storage was not mounted or the folder could
                    // not be created.
                    mHighQualityImageUri = generateFileUri();
                    if (mHighQualityImageUri == null) {
                        Toast.makeText(getActivity(),"1001 : Error can't create uri file",Toast.LENGTH_LONG).show();
                    } else {
                        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, mHighQualityImageUri);
                        startActivityForResult(takePicture, REQUEST_CODE_CAMERA);
                    }
                }

            }
        });

        btnSelectFromGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The search dialog is created and shown from inside a new thread that this click
                // starts.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        dialogSearchPicture dialog = new dialogSearchPicture(new dialogSearchPicture.SelectPicClickListener() {
                            @Override
                            public void selectPicture(String url) {
                                // A chosen search result closes this dialog and goes to
                                // SearchPicture as a URL string, with no crop step.
                                getDialog().dismiss();
                                listener.SearchPicture(url);
                            }
                        });
                        dialog.show(getFragmentManager(), "tag");

                    }
                }).start();


            }
        });

        btnSelectFromUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A typed URL goes to SearchPicture, the same callback that search results use.
                dialogPictureUrl dialog = new dialogPictureUrl(new dialogPictureUrl.selectPictureClickListener() {
                    @Override
                    public void selectPicture(String url) {
                        try {

                            getDialog().dismiss();
                            listener.SearchPicture(url);

                        } catch (Exception e) {

                            // Any exception from closing the dialog or from the listener is
                            // reported as a toast rather than passed on.
                            ToastMsg.showInThread(getActivity(), "Select picture error");

                        }
                    }
                });
                dialog.show(getFragmentManager(), "tag");
            }
        });


        // این برای استفاده هست تا بعد ثانیه بعد از پایان بارگذاری اطلاعات صفحه نشان دهد
        if(MyPreferences.get("TermOfUse").equals("")){
            // The key is set before the delay starts, so the emptiness check above no longer
            // matches on later openings.
            MyPreferences.set("TermOfUse","1");
            // The terms dialog appears 500 ms later instead of during view creation.
            Utility.delayTime(500, mActivity, new Utility.IDelayTime() {
                @Override
                public void callback() {

                    Utility.showDialogTermOfUse(mActivity);

                }
            });
        }

        return v;
    }

    private Uri generateFileUri() {
        File photoFile=null;
        File photoDir=null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            photoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            photoDir = new File(photoDir, NenoApp.getContext().getPackageName());
            if (photoDir != null) {
                if (!photoDir.exists()) {
                    if (!photoDir.mkdirs()) {
                        photoDir = null;
                    }
                }
            }
        }
        if (photoDir != null) {
            // Even with the leading slash, the child name resolves inside photoDir, because File
            // joins the parent and child paths.
            photoFile = new File(photoDir, "/" + UUID.randomUUID() + ".jpg");
            return Uri.fromFile(photoFile);
        }else{
            return null;
        }


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Restored by the system, it has lost its listener and what it was given: it closes.
        if (savedInstanceState != null) dismiss();
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * SelectPicture receives a cropped local image as a Uri. SearchPicture receives an address
     * string from the search or URL dialogs.
     */
    public interface CameraGalleryListener{
        void SelectPicture(Uri Picture);
        void SearchPicture(String url);
    }

}
