/*
 * Shows the user's stored profile picture in a dialog and asks a yes-or-no question, then returns
 * the answer through ShowProfileChangeListener. onCreateView reads the picture URL from TProperty
 * and loads it with Picasso into a Target that rounds the bitmap. It also wires the Yes and No
 * buttons; each one dismisses the dialog first and then reports true or false. The listener comes
 * only through the constructor, so onCreateDialog closes any instance the system recreates from
 * saved state.
 */
package com.bradeto.payamneshan.dialog;

import Model.TProperty;

import Service.DatabaseHandler;
import Service.ImageUtility;
import Service.fontFace;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradeto.payamneshan.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class dialogShowProfile extends DialogFragment {
    /**
     * Set once by a constructor. Yes and No call it after dismissing, so any dialog the user can
     * answer needs a non-null listener.
     */
    private final ShowProfileChangeListener listener;
    /**
     * Picasso holds its Target weakly, so the dialog keeps it until the picture has come.
     */
    private Target profileTarget;

    /**
     * No-argument constructor leaves listener null; a dialog the system restores closes at once,
     * before Yes or No can be tapped.
     */
    public dialogShowProfile() {
        listener = null;
    }


    @SuppressLint("ValidFragment")
    public dialogShowProfile(ShowProfileChangeListener listener) {
        this.listener = listener;

    }

    /**
     * Receives true when Yes is tapped and false for No. It is called from the button click
     * handlers on the UI thread, after the dialog has been dismissed.
     */
    public interface ShowProfileChangeListener {
        void change(boolean accepted);
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_show_profile, container, false);
        Context mContext =getActivity();
        final ImageView img_showprofile =(ImageView)v.findViewById(R.id.img_showprofile);

        DatabaseHandler db = new DatabaseHandler(mContext);

        String userPic =  TProperty.get(TProperty.PROPERTY.USER_PICTURE_URL) ;
        // Only a non-empty stored URL starts a load; otherwise the image view keeps whatever the
        // layout gives it.
        if(!userPic.isEmpty() && userPic !="") {
            // The loaded bitmap is rounded here before it is shown.
            Picasso.with(mContext).load(userPic).into(profileTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Bitmap newBitmap = ImageUtility.getRoundedShape(bitmap);
                    img_showprofile.setImageBitmap(newBitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }

        TextView  txtQuestion_showprofile  =(TextView)v.findViewById(R.id.txtQuestion_showprofile);
        Button btnYes =(Button)v.findViewById(R.id.btnYes);
        Button btnNo =(Button)v.findViewById(R.id.btnNo);
        // The app's shared font goes on both buttons and the question text; the toolbar title gets
        // the font together with its string resource text.
        fontFace.instance.setFont(btnYes);
        fontFace.instance.setFont(btnNo);
        fontFace.instance.setFont(txtQuestion_showprofile);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.my_toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        fontFace.instance.setFont(mTitle, getString(R.string.abc_show_profile));

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is notified, so whatever the
                // listener does next happens with this dialog already closing.
                getDialog().dismiss();
                listener.change(true);
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                listener.change(false);
            }
        });

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Restored by the system, it has lost its listener and what it was given: it closes.
        if (savedInstanceState != null) dismiss();
        // Window features must be requested before the dialog's content is set, so this is done
        // here on the freshly created dialog and not in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

}
