/*
 * Lets the user pick a background colour and a message colour, each through its own
 * dialogColorPicker. Both start from the values passed to the constructor and are shown as
 * swatches. Each pick updates its field, repaints its swatch and reports at once through
 * SelectColorListener. There is no confirm step, so the caller hears every change.
 */
package com.bradeto.payamneshan.dialog;

import Service.fontFace;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradeto.payamneshan.R;

public class dialogElementColor extends DialogFragment {

    private final SelectColorListener listener ;
    /**
     * Colours are ARGB ints as taken by setBackgroundColor. The field keeps the latest pick so the
     * next picker opens on it.
     */
    private int colorBackground;

    /**
     * Plays the same role for the message colour as colorBackground does for the background.
     */
    private int colorMessage;

    /**
     * ValidFragment is suppressed because both colours and the listener travel through the
     * constructor rather than the arguments.
     */
    @SuppressLint("ValidFragment")
    public dialogElementColor(int colorMessage,int colorBackground , SelectColorListener listener) {
        this.listener = listener;
        this.colorMessage = colorMessage;
        this.colorBackground = colorBackground;
    }

    /**
     * Both colours stay 0, fully transparent, and the listener stays null, which the pick callbacks
     * call unchecked; a dialog the system restores closes at once.
     */
    public dialogElementColor(){
        this.listener = null;
    }


    /**
     * Each method is called once for every selectColor call from the matching picker, and only for
     * its own colour.
     */
    public interface SelectColorListener {
        void selectBackgroundColor(int color);
        void selectMessageColor(int color);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_element_color, container, false);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.my_toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        fontFace.instance.setFont(mTitle, getString(R.string.abc_select_color));

        LinearLayout btnSelectBackgroundColor =(LinearLayout) v.findViewById(R.id.btnSelectBackgroundColor);
        LinearLayout btnSelectMessageColor =(LinearLayout) v.findViewById(R.id.btnSelectMessageColor);
        final ImageView imgBackgroundColor = (ImageView) v.findViewById(R.id.imgBackgroundColor);
        final ImageView imgMessageColor = (ImageView) v.findViewById(R.id.imgMessageColor);
        TextView txtBackgroundColor = (TextView) v.findViewById(R.id.txtBackgroundColor);
        TextView txtMessageColor = (TextView) v.findViewById(R.id.txtMessageColor);

        // Shows the starting colours before any pick; with the no-argument constructor both are 0.
        imgBackgroundColor.setBackgroundColor(colorBackground);
        imgMessageColor.setBackgroundColor(colorMessage);

        fontFace.instance.setFont(txtMessageColor);
        fontFace.instance.setFont(txtBackgroundColor);


        btnSelectBackgroundColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current value, so repeated edits start where the last
                // one ended.
                dialogColorPicker dialog = new dialogColorPicker(colorBackground, new dialogColorPicker.ColorPickerListener() {
                    @Override
                    public void selectColor(int color) {
                        // Field first, then swatch, then listener, so the swatch and the next
                        // picker match what was reported.
                        colorBackground = color;

                        imgBackgroundColor.setBackgroundColor(colorBackground);
                        listener.selectBackgroundColor(colorBackground);

                    }
                });
                dialog.show(getFragmentManager(), "tag");
            }
        });

        btnSelectMessageColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogColorPicker dialog = new dialogColorPicker(colorMessage, new dialogColorPicker.ColorPickerListener() {
                    @Override
                    public void selectColor(int color) {
                        // Same order as the background branch, applied to the message colour only.
                        colorMessage = color;

                        imgMessageColor.setBackgroundColor(colorMessage);
                        listener.selectMessageColor(colorMessage);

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
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
