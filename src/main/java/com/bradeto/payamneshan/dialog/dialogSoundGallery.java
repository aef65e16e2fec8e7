/*
 * Gives two ways to choose a sound: an audio file picked on the device or an address typed into a
 * second dialog. A device pick is started from this fragment, so the result comes back to its
 * onActivityResult. There it is turned into a Uri and a path, the dialog closes, and SelectSound
 * is called. A typed address closes this dialog and goes to SearchSound. As with the colour
 * picker, a copy recreated by the system has no listener and closes itself.
 */
package com.bradeto.payamneshan.dialog;

import Service.Utility;
import Service.fontFace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.bradeto.payamneshan.R;

/**
 * Two sound sources: an audio file on the device, handed on with its path, or a typed address.
 */
public class dialogSoundGallery extends DialogFragment {

    /**
     * Matches the picker's result in onActivityResult to the request this dialog started.
     */
    public static final int REQUEST_CODE_PICK_SOUND = 1003;

    public interface SoundGalleryListener {
        void SelectSound(Uri uri, String path);
        void SearchSound(String url);
    }

    /**
     * This is null when the no-argument constructor is used.
     */
    private final SoundGalleryListener listener;

    @SuppressLint("ValidFragment")
    public dialogSoundGallery(SoundGalleryListener listener) {
        this.listener = listener;
    }

    public dialogSoundGallery() {
        this.listener = null;
    }

    /**
     * Only a successful result for this request code is handled. A cancelled pick leaves the
     * dialog open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK_SOUND && resultCode == Activity.RESULT_OK) {
            // On RESULT_OK the returned Intent is assumed to be non-null and to carry the chosen
            // content Uri.
            Uri uri = data.getData();
            // The listener gets both the content Uri and whatever path Utility derives from it.
            String path = Utility.getRealPathFromURI(getActivity(), uri);
            getDialog().dismiss();
            listener.SelectSound(uri, path);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sound_gallery, container, false);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.my_toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        fontFace.instance.setFont(mTitle, getString(R.string.abc_select_sound));

        ImageView imgFromDevice = (ImageView) v.findViewById(R.id.imgFromDevice);
        ImageView imgFromUrl = (ImageView) v.findViewById(R.id.imgFromUrl);
        imgFromDevice.setImageDrawable(new IconicsDrawable(v.getContext(), GoogleMaterial.Icon.gmd_library_music)
                .colorRes(R.color.primary).paddingDp(4));
        imgFromUrl.setImageDrawable(new IconicsDrawable(v.getContext(), GoogleMaterial.Icon.gmd_insert_link)
                .colorRes(R.color.primary).paddingDp(4));
        fontFace.instance.setFont((TextView) v.findViewById(R.id.txtFromDevice));
        fontFace.instance.setFont((TextView) v.findViewById(R.id.txtFromUrl));

        LinearLayout btnSelectFromDevice = (LinearLayout) v.findViewById(R.id.btnSelectFromDevice);
        btnSelectFromDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickSound = new Intent(Intent.ACTION_GET_CONTENT);
                pickSound.setType("audio/*");
                // This is started from the fragment rather than the activity, so the result
                // reaches this fragment's onActivityResult.
                startActivityForResult(pickSound, REQUEST_CODE_PICK_SOUND);
            }
        });

        LinearLayout btnSelectFromUrl = (LinearLayout) v.findViewById(R.id.btnSelectFromUrl);
        btnSelectFromUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSoundUrl dialog = new dialogSoundUrl(new dialogSoundUrl.selectSoundClickListener() {
                    @Override
                    public void selectSound(String url) {
                        // When the address dialog reports a url, this dialog closes and the url
                        // goes on to SearchSound.
                        getDialog().dismiss();
                        listener.SearchSound(url);
                    }
                });
                dialog.show(getFragmentManager(), "tag");
            }
        });
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Restored by the system, it has lost its listener and what it was given: it closes.
        if (savedInstanceState != null) dismiss();
        // This runs here because requestFeature must come before the dialog is given its content.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
