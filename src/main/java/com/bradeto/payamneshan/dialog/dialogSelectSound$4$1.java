package com.bradeto.payamneshan.dialog;

import Service.DatabaseHandler;

import android.net.Uri;
import android.widget.GridView;
import android.widget.Spinner;

import com.bradeto.payamneshan.R;

/**
 * Gallery callback: SelectSound uploads the picked file, SearchSound stores a found URL directly.
 */
class dialogSelectSound$4$1 implements dialogSoundGallery.SoundGalleryListener {
    final DatabaseHandler db;
    final Spinner drdCategory;
    final GridView gridview;
    final dialogSelectSound fragment;

    dialogSelectSound$4$1(dialogSelectSound$4 clickListener) {
        fragment = clickListener.fragment;
        db = clickListener.db;
        drdCategory = clickListener.drdCategory;
        gridview = clickListener.gridview;
    }

    @Override
    public void SelectSound(Uri uri, String url)
    {
        // The loading dialog here is cancellable, and cancelling aborts the FTP connection
        // attempt.
        final dialogLoading dialogLoad = new dialogLoading(R.string.abc_loading, true);
        dialogLoad.show(fragment.getFragmentManager(), "tag");
        dialogLoad.setOnCancel(new dialogLoading.listener() {
            @Override
            public void onCancel() {
                try {
                    fragment.client.abortCurrentConnectionAttempt();
                } catch (Exception e) {
                }
            }
        });
        // The upload runs off the UI thread.
        new Thread(new dialogSelectSound$4$1$2(this, url, dialogLoad)).start();
    }

    @Override
    public void SearchSound(final String url) {
        // This loading dialog is created without the cancel flag and has no abort hook.
        final dialogLoading dialogLoad = new dialogLoading(R.string.abc_loading);
        dialogLoad.show(fragment.getFragmentManager(), "tag");
        new Thread(new dialogSelectSound$4$1$3(this, url, dialogLoad)).start();
    }

}
