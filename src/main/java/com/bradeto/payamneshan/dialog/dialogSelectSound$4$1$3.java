package com.bradeto.payamneshan.dialog;

import Model.TProperty;
import Model.TSound;

import java.util.UUID;

/**
 * Stores a searched sound URL as a new user sound, then refreshes the list on the UI thread.
 */
class dialogSelectSound$4$1$3 implements Runnable {
    final dialogSelectSound$4$1 gallery;
    final String url;
    final dialogLoading dialogLoad;

    dialogSelectSound$4$1$3(dialogSelectSound$4$1 gallery, String url, dialogLoading dialogLoad) {
        this.gallery = gallery;
        this.url = url;
        this.dialogLoad = dialogLoad;
    }

    @Override
    public void run() {
        try {
            // File name is the text after the last "/"; with no "/" the whole URL is used.
            String filename = url.substring(1 + url.lastIndexOf("/"));
            String id = UUID.randomUUID().toString();
            // Random UUID keeps ids unique; category 0 is passed in this argument position.
            TSound tsound = new TSound(id, TSound.sound_mode.direct_link, url, filename, "user", "", Integer.valueOf(0), TProperty.get(TProperty.PROPERTY.LANGUAGE), Integer.valueOf(-1));
            gallery.db.TSounds.insert(tsound);
            gallery.fragment.mActivity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    // Changing the selection to position 0 rebuilds the grid via the listener; if
                    // it is already 0 no event fires, so the adapter is rebuilt by hand.
                    if (gallery.drdCategory.getSelectedItemPosition() != 0) {
                        gallery.drdCategory.setSelection(0);
                    } else {
                        gallery.gridview.setAdapter(gallery.fragment.new gridViewAdaptor(gallery.fragment.mContext, Integer.valueOf(-1)));
                    }
                    dialogLoad.dismiss();
                }

            });
        } catch (Exception e) {
            // Any failure just closes the loading dialog without a message.
            dialogLoad.dismiss();
        }
    }
}
