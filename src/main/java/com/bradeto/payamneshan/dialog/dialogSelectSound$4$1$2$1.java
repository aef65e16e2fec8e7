package com.bradeto.payamneshan.dialog;

import Model.TProperty;
import Model.TSound;

import Service.Spreadsheets;
import Service.ToastMsg;

import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.util.UUID;

/**
 * FTP transfer listener; on success registers the file as a user sound.
 */
class dialogSelectSound$4$1$2$1 implements FTPDataTransferListener {
    final dialogSelectSound$4$1$2 owner;
    final String filename;
    final String intMonth;

    dialogSelectSound$4$1$2$1(dialogSelectSound$4$1$2 owner, String intMonth, String filename) {
        this.owner = owner;
        this.intMonth = intMonth;
        this.filename = filename;
    }

    public void aborted()
    {
        ToastMsg.showInThread(owner.gallery.fragment.mActivity, "Aborted");
    }

    // Registers the uploaded file as a user sound and refreshes the list
    public void completed()
    {
        // Server path uploads/sound/intMonth/filename, e.g. month "5" and "a.mp3" give
        // "uploads/sound/5/a.mp3".
        String src = (new StringBuilder()).append("uploads/sound/").append(intMonth).append("/").append(filename).toString();
        owner.gallery.db.TSounds.insert(new TSound(UUID.randomUUID().toString(), TSound.sound_mode.uservoice, src, filename, "user", "", Integer.valueOf(0), TProperty.get(TProperty.PROPERTY.LANGUAGE), Integer.valueOf(-1)));
        String userEmail = TProperty.get(TProperty.PROPERTY.USER_EMAIL);
        // Records the upload with the user's email before the UI refresh.
        Spreadsheets.saveSound(src, filename, userEmail);
        owner.gallery.fragment.mActivity.runOnUiThread(new Runnable(){

            public void run()
            {
                // Setting position 0 triggers the listener's reload; when already at 0 the grid is
                // rebuilt directly.
                if (owner.gallery.drdCategory.getSelectedItemPosition() != 0)
                {
                    owner.gallery.drdCategory.setSelection(0);
                } else
                {
                    owner.gallery.gridview.setAdapter(owner.gallery.fragment.new gridViewAdaptor(owner.gallery.fragment.mContext, Integer.valueOf(-1)));
                }
                owner.dialogLoad.dismiss();
            }
        });
        try {
            // Disconnect runs after the UI refresh is posted; its errors are only printed.
            owner.gallery.fragment.client.disconnect(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void failed()
    {
        ToastMsg.showInThread(owner.gallery.fragment.mActivity, "Failed");
    }

    public void started()
    {
    }

    public void transferred(int i)
    {
    }
}
