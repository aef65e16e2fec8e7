/*
 * Shows a dialog in which the user types a picture address. OK closes the dialog and passes the
 * typed text, unchecked, to the selectPictureClickListener given at construction. Help opens a
 * help page in an outside app. The listener lives only in this fragment instance, so
 * onCreateDialog closes any copy the system rebuilds from saved state, and the window title is
 * removed so that the layout's own toolbar is the only header.
 */
package com.bradeto.payamneshan.dialog;

import Service.fontFace;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradeto.payamneshan.R;

public class dialogPictureUrl extends DialogFragment {

    public interface selectPictureClickListener {
        void selectPicture(String url);
    }

    /**
     * Set once by a constructor; the OK handler passes it whatever text is in the box, an empty
     * string included.
     */
    private final selectPictureClickListener listener;

    @SuppressLint("ValidFragment")
    public dialogPictureUrl(selectPictureClickListener listener) {
        this.listener = listener;
    }

    /**
     * No-argument form leaves listener null; a dialog the system restores closes at once, before OK
     * can be pressed.
     */
    public dialogPictureUrl() {
        this.listener = null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sound_url, container, false);
        final EditText txtURL = (EditText) v.findViewById(R.id.txtURL);
        Toolbar myToolbar = (Toolbar) v.findViewById(R.id.my_toolbar);

        // The header text is set on the toolbar's own title view, not through the dialog window,
        // because the window's title bar is removed in onCreateDialog.
        TextView mTitle = (TextView) myToolbar.findViewById(R.id.toolbar_title);
        fontFace.instance.setFont(mTitle, "آدرس تصویر را وارد کنید");
        txtURL.setHint("http://www.site.com/pic.jpg");

        Button btnOk = (Button) v.findViewById(R.id.btnOk);
        fontFace.instance.setFont(btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so anything the listener opens
                // appears after this dialog has started closing.
                dialogPictureUrl.this.getDialog().dismiss();
                listener.selectPicture(txtURL.getText().toString());
            }
        });

        Button btnHelp = (Button) v.findViewById(R.id.btnHelp);
        fontFace.instance.setFont(btnHelp);
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with an http address is handled by whatever app accepts web links;
                // startActivity throws ActivityNotFoundException if none does.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://dl.helpsite.example/help_picture.html"));
                startActivity(i);
            }
        });

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Restored by the system, it has lost its listener and what it was given: it closes.
        if (savedInstanceState != null) dismiss();
        // requestFeature has to run before the window gets its content; it is called here, before
        // the view from onCreateView is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
