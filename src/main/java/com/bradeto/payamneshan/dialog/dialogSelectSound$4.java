package com.bradeto.payamneshan.dialog;

import Service.DatabaseHandler;
import Service.ToastMsg;
import Service.WebServiseUtility;

import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import com.bradeto.payamneshan.R;

/**
 * Click handler for the add button; keeps the fragment, database and views so later callbacks can
 * refresh the grid.
 */
class dialogSelectSound$4 implements View.OnClickListener {
    final dialogSelectSound fragment;
    final DatabaseHandler db;
    final Spinner drdCategory;
    final GridView gridview;

    dialogSelectSound$4(dialogSelectSound fragment, DatabaseHandler db, Spinner drdCategory, GridView gridview) {
        this.fragment = fragment;
        this.db = db;
        this.drdCategory = drdCategory;
        this.gridview = gridview;
    }

    // Opens the sound gallery only when the device is online
    @Override
    public void onClick(View v) {
        if (!WebServiseUtility.isDeviceOnline(fragment.mContext)) {
            ToastMsg.show(fragment.mContext,fragment.getString(R.string.abc_error_internet_connection));
        }else {
            // The gallery callback receives this handler to reach the same fragment and views.
            dialogSoundGallery actionbarDialog = new dialogSoundGallery(new dialogSelectSound$4$1(this));
            actionbarDialog.show(fragment.getFragmentManager(), "tag");
        }
    }
}
