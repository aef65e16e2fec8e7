/*
 * Edits one message string and its colour. Text, mode and colour come from the arguments bundle
 * under msg, mode and color. A mode of msg1 or msg2 picks the hint, and any other value keeps the
 * layout's hint. OK closes the dialog and sends the text through changeMessage. The colour row
 * opens a dialogColorPicker; its choice is shown in the swatch and passed on at once through
 * selectMessageColor, without waiting for OK.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradeto.payamneshan.R;

public class dialogEditMsg extends DialogFragment {

    private final EditMsgClickListener listener;
    /**
     * Holds the current colour, so a picker opened again starts from the last choice instead of
     * the argument's value.
     */
    private int colorMessage;

    @SuppressLint("ValidFragment")
    public dialogEditMsg(EditMsgClickListener listener) {
        this.listener = listener;
    }

    public dialogEditMsg(){
        this.listener = null;
    }


    /**
     * changeMessage fires only on OK. selectMessageColor fires on every colour pick, even if the
     * dialog is then closed without pressing OK.
     */
    public interface EditMsgClickListener{
        void changeMessage(String message);
        void selectMessageColor(int color);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle args = getArguments();
        String message = args.getString("msg");
        String mode = args.getString("mode");
        // getInt returns 0 when the key is missing, which shows as a fully transparent swatch.
        colorMessage = args.getInt("color");
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_edit_msg, container, false);
        final EditText txtMessage_msg = (EditText) v.findViewById(R.id.txtMessage_msg);

        txtMessage_msg.setText(message);
        // The two checks are independent. Calling equals on the literal means a null mode matches
        // neither check, so the layout's hint stays.
        if("msg1".equals(mode)){
            txtMessage_msg.setHint(R.string.abc_enter_message_here);
        }
        if("msg2".equals(mode)){
            txtMessage_msg.setHint(R.string.abc_enter_name_here);
        }

        Button btnOk_msg = (Button) v.findViewById(R.id.btnOk_msg);

        fontFace.instance.setFont(btnOk_msg);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.my_toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        fontFace.instance.setFont(mTitle, getString(R.string.abc_edit_message));

        btnOk_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog closes before the text is read; the EditText keeps its content for
                // the call below.
                getDialog().dismiss();
                listener.changeMessage(txtMessage_msg.getText().toString());

            }
        });

        LinearLayout btnSelectMessageColor =(LinearLayout) v.findViewById(R.id.btnSelectMessageColor);
        final ImageView imgMessageColor = (ImageView) v.findViewById(R.id.imgMessageColor);
        TextView txtMessageColor = (TextView) v.findViewById(R.id.txtMessageColor);

        imgMessageColor.setBackgroundColor(colorMessage);

        fontFace.instance.setFont(txtMessageColor);

        btnSelectMessageColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogColorPicker dialog = new dialogColorPicker(colorMessage, new dialogColorPicker.ColorPickerListener() {
                    @Override
                    public void selectColor(int color) {

                        // Stored so that the next picker opened from this dialog starts on this
                        // colour.
                        colorMessage = color;

                        imgMessageColor.setBackgroundColor(color);
                        listener.selectMessageColor(color);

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
