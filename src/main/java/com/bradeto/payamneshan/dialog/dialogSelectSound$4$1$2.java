package com.bradeto.payamneshan.dialog;

import Model.GlobalValue;

import Service.ToastMsg;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.File;
import java.util.Calendar;

/**
 * Uploads the picked sound file by FTP into this month's folder; the transfer listener stores the
 * sound when it completes.
 */
class dialogSelectSound$4$1$2 implements Runnable {
    final dialogSelectSound$4$1 gallery;
    final String url;
    final dialogLoading dialogLoad;

    dialogSelectSound$4$1$2(dialogSelectSound$4$1 gallery, String url, dialogLoading dialogLoad) {
        this.gallery = gallery;
        this.url = url;
        this.dialogLoad = dialogLoad;
    }

    @Override
    public void run() {
        try {
            File file = new File(url);
            String intMonth = String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
            FTPClient client = new FTPClient();
            gallery.fragment.client = client;
            client.connect(GlobalValue.FTP_HOST);
            client.login(GlobalValue.FTP_USER, GlobalValue.FTP_PASS);
            client.changeDirectory(GlobalValue.FTP_FOLDER + "uploads/sound/" + intMonth);
            client.upload(file, new dialogSelectSound$4$1$2$1(this, intMonth, file.getName()));
        } catch (Exception e) {
            ToastMsg.showInThread(gallery.fragment.mActivity, "1019 : Upload sound error");
            dialogLoad.dismiss();
        }
    }
}
