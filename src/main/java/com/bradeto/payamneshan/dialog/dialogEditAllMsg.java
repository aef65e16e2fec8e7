/*
 * Edits two message strings and a text-shadow flag in one dialog, and returns all three through
 * EditAllMsgClickListener when OK is pressed. The starting values come from the arguments bundle
 * under msg1, msg2 and text_shadow, so the caller must set the arguments before showing it.
 * Closing the dialog any other way returns nothing.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.bradeto.payamneshan.R;

public class dialogEditAllMsg extends DialogFragment {


    /**
     * Null when built with the no-argument constructor, but a dialog the system restores closes at
     * once; the OK handler calls it unchecked.
     */
    private final EditAllMsgClickListener listener;

    /**
     * Lint's ValidFragment check is silenced because the listener is passed through the
     * constructor.
     */
    @SuppressLint("ValidFragment")
    public dialogEditAllMsg(EditAllMsgClickListener listener) {
        this.listener = listener;
    }

    public dialogEditAllMsg(){
        this.listener = null;
    }


    /**
     * Receives the edited first text, the edited second text and the shadow box's state, in that
     * order.
     */
    public interface EditAllMsgClickListener{
        void change(String msg1, String msg2,boolean text_shadow);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle args = getArguments();
        final String message1 = args.getString("msg1");
        final String message2 = args.getString("msg2");
        // The flag is stored as a string. parseBoolean gives true only for "true" in any letter
        // case, so a missing key or any other text starts the box unchecked.
        boolean text_shadow = Boolean.parseBoolean(args.getString("text_shadow"));

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_edit_all_msg, container, false);
        final TextView txtMessage_msg1 = (TextView) v.findViewById(R.id.txtMessage_msg1);
        final TextView txtMessage_msg2 = (TextView) v.findViewById(R.id.txtMessage_msg2);
        final CheckBox chkTextShadow =(CheckBox) v.findViewById(R.id.chkTextShadow);
        Button btnOk_msg = (Button) v.findViewById(R.id.btnOk_msg);

        txtMessage_msg1.setText(message1);
        txtMessage_msg2.setText(message2);
        chkTextShadow.setChecked(text_shadow);

        // The hints are set in code: the first field asks for a message, the second for a name.
        txtMessage_msg1.setHint(R.string.abc_enter_message_here);
        txtMessage_msg2.setHint(R.string.abc_enter_name_here);

        fontFace.instance.setFont(btnOk_msg);
        fontFace.instance.setFont(chkTextShadow);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.my_toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        fontFace.instance.setFont(mTitle, getString(R.string.abc_edit_message));

        btnOk_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog closes first; the text views keep their content for the reads that
                // follow in the listener call.
                getDialog().dismiss();
                listener.change(txtMessage_msg1.getText().toString(),txtMessage_msg2.getText().toString(),chkTextShadow.isChecked());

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
