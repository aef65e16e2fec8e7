/*
 * Asks for a sound URL in a dialog and passes the typed text to selectSoundClickListener.
 * onCreateView sets the toolbar title and fonts and wires two buttons: OK dismisses and then
 * reports the text, and Help opens a help page in another app via ACTION_VIEW. The listener comes
 * only through the constructor, so onCreateDialog closes any instance recreated from saved state.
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

public class dialogSoundUrl  extends DialogFragment {


    public interface selectSoundClickListener {
        void selectSound(String url);
    }

    /**
     * Set once by a constructor. OK calls it after dismissing, so any dialog the user can confirm
     * needs a non-null listener.
     */
    private final  selectSoundClickListener listener;

    @SuppressLint("ValidFragment")
    public dialogSoundUrl(selectSoundClickListener _soundClickListener){
        this.listener = _soundClickListener;
    }

    /**
     * No-argument constructor leaves listener null; a dialog the system restores closes at once,
     * before OK can be pressed.
     */
    public dialogSoundUrl(){
        listener=null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_sound_url, container, false);


        final EditText txtURL =(EditText)v.findViewById(R.id.txtURL);



        Toolbar toolbar = (Toolbar)v.findViewById(R.id.my_toolbar);
        TextView mTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        fontFace.instance.setFont(mTitle,"آدرس صدا را وارد کنید");

        Button btnOk =(Button)v.findViewById(R.id.btnOk);
        fontFace.instance.setFont(btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                // The text goes out exactly as typed, with no trimming or check, so an empty field
                // yields an empty string.
                listener.selectSound(txtURL.getText().toString());
            }
        });
        Button btnHelp =(Button)v.findViewById(R.id.btnHelp);
        fontFace.instance.setFont(btnHelp);
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help page with ACTION_VIEW; whatever app handles the URL resolves it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://dl.help-site.example/help_sound.html"));
                startActivity(i);
            }
        });

        return v;

    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Restored by the system, it has lost its listener and what it was given: it closes.
        if (savedInstanceState != null) dismiss();
        // Requested on the new dialog before its content is set, as window features must be.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
