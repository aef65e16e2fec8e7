/*
 * Shows a progress dialog whose message can change while it is open. The text is kept in mMessage
 * until onCreateView puts it into the view, so constructors and setMessage may run before the view
 * exists. ctlCancel decides whether a touch outside cancels the dialog. Any cancel, including the
 * back key, calls the listener set through setOnCancel before the default handling.
 */
package com.bradeto.payamneshan.dialog;

import Service.fontFace;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bradeto.payamneshan.NenoApp;
import com.bradeto.payamneshan.R;

public class dialogLoading extends DialogFragment {
    private TextView txtLoading_message;
    /**
     * False by default, so a touch outside leaves the dialog up unless a constructor sets this.
     */
    private boolean ctlCancel=false;
    private String mMessage;
    public interface listener{
        void onCancel();
    }
    /**
     * Optional; when it is null, a cancel runs only the default handling.
     */
    private listener onCancelListener;
    public dialogLoading() {

    }


    @SuppressLint("ValidFragment")
    public dialogLoading(int res_message) {
        // Resolved at once through the application context, so this constructor works before the
        // fragment is attached.
        this.mMessage = NenoApp.getContext().getString(res_message);
    }

    @SuppressLint("ValidFragment")
    public dialogLoading(int res_message,boolean _ctlCancel) {
        this.mMessage = NenoApp.getContext().getString(res_message);
        this.ctlCancel = _ctlCancel;
    }

    @SuppressLint("ValidFragment")
    public dialogLoading(String message) {
        this.mMessage = message;
    }

    @SuppressLint("ValidFragment")
    public dialogLoading(String message,boolean _ctlCancel) {
        this.mMessage = message;
        this.ctlCancel = _ctlCancel;
    }

    /**
     * Shown at once, so that a worker thread's dismiss cannot come before the dialog exists.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        manager.executePendingTransactions();
    }

    /**
     * Can be set before or after showing, because it is read only when a cancel happens.
     */
    public void setOnCancel(listener _listener){
        this.onCancelListener=_listener;
    }

    /**
     * Posts to the UI thread so callers on any thread can update the text. If the fragment is not
     * attached, the exception is swallowed and the text is shown when its view is made.
     */
    public void setMessage(final String message){

        mMessage = message;
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fontFace.instance.setFont(txtLoading_message,message);
                }
            });

        }catch (Exception e){
        }
    }
    public void setMessage(int res_message){

        // Resolves the resource through the application context and reuses the string version,
        // including its UI-thread posting.
        setMessage(NenoApp.getContext().getString(res_message));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_loading, container, false);
        // Kept in a field so that setMessage can update the view once it exists.
        txtLoading_message = (TextView) v.findViewById(R.id.txtLoading_message);
        fontFace.instance.setFont(txtLoading_message,mMessage);
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ctlCancel controls only touches outside the dialog; it does not change whether the back
        // key cancels.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //touch outSide :
        dialog.setCanceledOnTouchOutside(ctlCancel);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        if(this.onCancelListener!=null){
            this.onCancelListener.onCancel();
        }
        super.onCancel(dialog);
    }
}
