/*
 * A dialog fragment lets the user pick a sound by category and hands the chosen TSound to a
 * SelectSoundClickListener. Categories come from DatabaseHandler for the current language, with a
 * "my sound" entry of id -1 put first. Picking a category rebuilds a grid adapter whose first card
 * is always a "no sound" item. The add button opens a sound gallery when online: a picked file is
 * uploaded by FTP on a worker thread, and a link is stored as is. Both paths insert a TSound under
 * category -1, then refresh the grid on the UI thread. The FTP client is kept in a shared field so
 * cancelling can abort a connection attempt.
 */
package com.bradeto.payamneshan.dialog;

import Model.GlobalValue;
import Model.TProperty;
import Model.TSound;
import Model.TSoundCategory;

import Service.AppTutorialSequence;
import Service.DatabaseHandler;
import Service.MyPreferences;
import Service.Spreadsheets;
import Service.ToastMsg;
import Service.Utility;
import Service.WebServiseUtility;
import Service.fontFace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.bradeto.payamneshan.R;
import com.squareup.picasso.Picasso;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class dialogSelectSound extends DialogFragment {
    /**
     * Receives the chosen sound; null when the no-arg constructor was used.
     */
    private final SelectSoundClickListener listener;
    /**
     * Category id the spinner preselects; the "no sound" card also takes it as its cat_id.
     */
    private final int default_cat;
    /**
     * Set in onCreateView and read later by the background tasks and the FTP listener, which reach
     * the fragment only through these fields.
     */
    Context mContext;
    Activity mActivity;
    /**
     * No-arg constructor leaves listener null; a dialog the system restores closes at once, before
     * a sound card can be tapped.
     */
    public dialogSelectSound() {
        this.listener=null;
        default_cat=0;
    }
    /**
     * If no category has id default_cat, the spinner falls back to position 0, the "my sound"
     * entry.
     */
    @SuppressLint("ValidFragment")
    public dialogSelectSound(int default_cat,SelectSoundClickListener listener) {
        this.listener = listener;
        this.default_cat=default_cat;
    }

    /**
     * The "no sound" card reaches this with empty id, url and thumb, so implementations must
     * accept it.
     */
    public interface SelectSoundClickListener {
        void selectSound(TSound item);
    }


    /**
     * Written by UploadSoundTask on its worker thread, then read by onCancel, the loading dialog's
     * cancel handler and the transfer listener; it stays null until an upload starts.
     */
    FTPClient client;

    /**
     * Builds the category spinner and sound grid, preselects default_cat, wires the add button and
     * schedules the first-run tutorials.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_select_sound, container, false);
        mContext=v.getContext();
        mActivity=getActivity();
        // A one-element array lets the anonymous callbacks set and read the flag; it becomes true
        // only after the automatic first-run spinner click.
        final boolean[] ctlClickCat=new boolean[]{false};
        final ImageView  btnAdd_sound=(ImageView)v.findViewById(R.id.btnAdd_sound);
        // One handler serves the category query here and is passed on, so later inserts go through
        // it.
        final DatabaseHandler db=new DatabaseHandler(mContext);
        final List<TSoundCategory> cats=db.TSoundCategories.selectAll(TProperty.get(TProperty.PROPERTY.LANGUAGE));
        // Index 0 is the pseudo category -1, the same id user sounds are inserted under; the
        // "position 0" checks in the upload and link tasks rely on this.
        cats.add(0,new TSoundCategory(-1,mContext.getString(R.string.abc_my_sound),0,""));
        // Styles the spinner text: size 17 closed, 15 in the dropdown, primary colour, and the
        // app's typeface.
        ArrayAdapter<TSoundCategory> adapter = new ArrayAdapter<TSoundCategory>(mContext, android.R.layout.simple_spinner_dropdown_item, cats) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(17);
                ((TextView) v).setTextColor(getResources().getColor(R.color.colorPrimary));
                if (position<=cats.size()) {
                    ((TextView) v).setTypeface(fontFace.instance.getFontTypeface());
                }
                return v;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(15);
                ((TextView) v).setTextColor(getResources().getColor(R.color.colorPrimary));
                if (position<=cats.size()) {
                    ((TextView) v).setTypeface(fontFace.instance.getFontTypeface());
                }
                return v;
            }
        };

        final Spinner drdCategory_sound=(Spinner)v.findViewById(R.id.drdCategory_sound);
        final GridView gridview_sound = (GridView) v.findViewById(R.id.gridview_sound);
        // Spinner also reports its first selection after layout, so this handler fills the grid
        // initially as well as on every later change.
        drdCategory_sound.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TSoundCategory item= (TSoundCategory) drdCategory_sound.getSelectedItem();
                // A new adapter on each selection reloads that category's sounds from the
                // database.
                gridview_sound.setAdapter(new gridViewAdaptor(mContext, item.id));
                // The second tutorial only runs when the selection followed the automatic
                // first-run spinner click, and the dialog is still open.
                if (ctlClickCat[0]) {
                    // Waits 500 ms before showing the tutorial; isAdded() inside skips it once the
                    // fragment has been detached.
                    Utility.delayTime(500,mActivity,new Utility.IDelayTime() {
                        @Override
                        public void callback() {
                            if (!isAdded()) return;
                            AppTutorialSequence tutSeq = new AppTutorialSequence("selectSound3", mActivity);
                            tutSeq.add(
                                    tutSeq.createTutorial(btnAdd_sound,"افزودن صدا ", "", getString(R.string.abc_next), getString(R.string.abc_skip), 1, 3),
                                    tutSeq.createTutorial(drdCategory_sound,"انتخاب دسته‌بندی ", "", getString(R.string.abc_end), "", 1, 3)
                            ).show();
                        }
                    });
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        drdCategory_sound.setAdapter(adapter);
        // Example: default_cat 5 with category ids [-1, 2, 5] gives position 2; with no match the
        // position stays 0.
        int selectPosition=0;
        for (int i=0; i<=cats.size()-1; i++) {
            if (cats.get(i).id == default_cat) {
                selectPosition=i;
                break;
            }
        }
        drdCategory_sound.setSelection(selectPosition);
        // An empty preference value means the category tutorial has never run; setting "1" first
        // keeps it from showing again, even when the dialog is closed before it could.
        if (MyPreferences.get("learn_select_sound_category3").equals("")) {
            MyPreferences.set("learn_select_sound_category3", "1");
            Utility.delayTime(500,mActivity,new Utility.IDelayTime() {
                @Override
                public void callback() {
                    if (!isAdded()) return;
                    // Opens the dropdown for the user; the flag set next makes their following
                    // pick show the second tutorial.
                    drdCategory_sound.performClick();
                    ctlClickCat[0]=true;
                }
            });
        }


        // Tints the add icon to the primary colour.
        btnAdd_sound.setImageDrawable(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_add_circle).color(getResources().getColor(R.color.colorPrimary)));
        // The listener gets the fragment, database, spinner and grid so the later asynchronous
        // steps can refresh these same views.
        btnAdd_sound.setOnClickListener(new AddSoundClickListener(this, db, drdCategory_sound, gridview_sound));


        return v;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Feature requests must come before the content view, which DialogFragment sets after this
        // method returns.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Restored by the system, it has lost its listener and what it was given: it closes.
        if (savedInstanceState != null) dismiss();
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Cancelling the dialog aborts an FTP connection attempt if an upload has begun; exceptions
     * are ignored because the client may already be connected or closed.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        try {
            if (client != null)
                client.abortCurrentConnectionAttempt();
        } catch (Exception e) {
        }
    }

    /**
     * Lists one category's sounds in the current language, with a "no sound" item put first, so
     * getCount is at least 1.
     */
    final class gridViewAdaptor extends BaseAdapter {
        LayoutInflater mInflater;
        List<TSound> mItems ;
        public gridViewAdaptor(Context context,Integer cat_id) {
            this.mInflater=LayoutInflater.from(context);
            DatabaseHandler db=new DatabaseHandler(context);
            mItems=db.TSounds.selectAll(cat_id, TProperty.get(TProperty.PROPERTY.LANGUAGE));

            // Empty strings make getView pick the placeholder image and leave the artist blank.
            TSound noSound=new TSound();
            noSound.id="";
            noSound.title=context.getString(R.string.abc_no_sound);
            noSound.thumb="";
            noSound.artist="";
            noSound.url="";
            noSound.cat_id=default_cat;
            noSound.mode= TSound.sound_mode.direct_link;
            mItems.add(0,noSound);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }
        @Override
        public TSound getItem(int i)
        {
            return mItems.get(i);
        }
        @Override
        public long getItemId(int i)
        {
            // Every item reports id 0; nothing here looks items up by id.
            return 0;
        }
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View v=view;
            // Caches child views as tags keyed by their own ids, so a recycled card skips
            // findViewById.
            if(v==null) {
                v = mInflater.inflate(R.layout.recycler_view_card_sound, viewGroup, false);
                v.setTag(R.id.img_sound, v.findViewById(R.id.img_sound));
                v.setTag(R.id.imgPlay_sound, v.findViewById(R.id.imgPlay_sound));
                v.setTag(R.id.lblTitle_sound, v.findViewById(R.id.lblTitle_sound));
                v.setTag(R.id.lblArtist_sound, v.findViewById(R.id.lblArtist_sound));
                v.setTag(R.id.frame_sound, v.findViewById(R.id.frame_sound));
                v.setTag(R.id.txtSelect, v.findViewById(R.id.txtSelect));
            }
            ImageView img_sound = (ImageView)  v.getTag( R.id.img_sound );
            ImageView imgPlay_sound = (ImageView)  v.getTag( R.id.imgPlay_sound );
            TextView lblTitle_sound = (TextView)  v.getTag( R.id.lblTitle_sound );
            TextView lblArtist_sound = (TextView)  v.getTag( R.id.lblArtist_sound );
            FrameLayout frame_sound=(FrameLayout)v.getTag(R.id.frame_sound);
            TextView txtSelect=(TextView)v.getTag(R.id.txtSelect);
            final TSound item=getItem(i);
            // Empty thumb shows the placeholder; otherwise GlobalValue builds the address from
            // mode and thumb, falling back to the placeholder on load error.
            if (item.thumb.isEmpty()) {
                Picasso.with(viewGroup.getContext()).load(R.drawable.no_image_sound).into(img_sound);
            }else {
                Picasso.with(viewGroup.getContext()).load(GlobalValue.getModeSoundThumbStr(item.mode,item.thumb)).error(R.drawable.no_image_sound).into(img_sound);
            }
            fontFace.instance.setFont(lblTitle_sound,item.title);
            fontFace.instance.setFont(lblArtist_sound,item.artist);
            fontFace.instance.setFont(txtSelect,getActivity().getString(R.string.abc_select));
            // Position 0 is the "no sound" card and has nothing to preview; the else branch hides
            // the button again on recycled views.
            if(i!=0) {
                imgPlay_sound.setVisibility(View.VISIBLE);
                imgPlay_sound.setImageDrawable(new IconicsDrawable(v.getContext(), GoogleMaterial.Icon.gmd_play_circle_outline).sizeDp(25).color(Color.BLACK).alpha(100));
                imgPlay_sound.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a preview; choosing inside it passes on the sound the preview
                        // returns and closes this dialog, but only when a listener is set.
                        dialogSoundPlay dialog=dialogSoundPlay.newInstance(item.id,"",item.cat_id,false);
                        dialog.setListener(new dialogSoundPlay.listener() {
                            @Override
                            public void select(TSound item) {
                                if(listener!=null) {
                                    listener.selectSound(item);
                                    dialogSelectSound.this.dismiss();
                                }
                            }
                        });
                        dialog.show(getFragmentManager(), "");
                    }
                });

            }else {
                imgPlay_sound.setVisibility(View.GONE);
            }
            // Tapping a card, the "no sound" one included, selects it at once and closes the
            // dialog.
            frame_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.selectSound(item);

                    dialogSelectSound.this.getDialog().dismiss();
                }
            });
            return v;
        }
    }

    /**
     * Static nested class keeps explicit references to the fragment and views it needs, rather
     * than an implicit outer instance.
     */
    static class AddSoundClickListener implements View.OnClickListener {
        final dialogSelectSound fragment;
        final DatabaseHandler db;
        final Spinner drdCategory;
        final GridView gridview;

        AddSoundClickListener(dialogSelectSound fragment, DatabaseHandler db, Spinner drdCategory, GridView gridview) {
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
                // Gallery results go to an AddSoundGalleryListener that copies this listener's
                // references.
                dialogSoundGallery actionbarDialog = new dialogSoundGallery(new AddSoundGalleryListener(this));
                actionbarDialog.show(fragment.getFragmentManager(), "tag");
            }
        }
    }

    /**
     * Routes a gallery result: a local file is uploaded, a searched link is stored directly.
     */
    static class AddSoundGalleryListener implements dialogSoundGallery.SoundGalleryListener {
        final DatabaseHandler db;
        final Spinner drdCategory;
        final GridView gridview;
        final dialogSelectSound fragment;

        AddSoundGalleryListener(AddSoundClickListener clickListener) {
            fragment = clickListener.fragment;
            db = clickListener.db;
            drdCategory = clickListener.drdCategory;
            gridview = clickListener.gridview;
        }

        @Override
        public void SelectSound(Uri uri, String path)
        {
            // The loading dialog is made cancellable; cancel aborts the FTP connect through
            // fragment.client, and the try also covers the moment before the worker has created
            // it.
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
            // Network work runs on a plain thread; results come back to the UI through
            // runOnUiThread.
            new Thread(new UploadSoundTask(this, path, dialogLoad)).start();
        }

        @Override
        public void SearchSound(final String url) {
            final dialogLoading dialogLoad = new dialogLoading(R.string.abc_loading);
            dialogLoad.show(fragment.getFragmentManager(), "tag");
            // The link is saved on a worker thread, as the upload is, with the loading dialog
            // shown meanwhile.
            new Thread(new SaveSoundLinkTask(this, url, dialogLoad)).start();
        }

    }

    /**
     * Uploads the picked sound file by FTP into this month's folder; the transfer listener stores the
     * sound when it completes.
     */
    static class UploadSoundTask implements Runnable {
        final AddSoundGalleryListener gallery;
        final String path;
        final dialogLoading dialogLoad;

        UploadSoundTask(AddSoundGalleryListener gallery, String path, dialogLoading dialogLoad) {
            this.gallery = gallery;
            this.path = path;
            this.dialogLoad = dialogLoad;
        }

        @Override
        public void run() {
            try {
                File file = new File(path);
                String intMonth = String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
                FTPClient client = new FTPClient();
                // The client is published before connecting, so a cancel during connect can reach
                // it.
                gallery.fragment.client = client;
                client.connect(GlobalValue.FTP_HOST);
                client.login(GlobalValue.FTP_USER, GlobalValue.FTP_PASS);
                client.changeDirectory(GlobalValue.FTP_FOLDER + "uploads/sound/" + intMonth);
                // upload blocks this thread until the transfer ends; the listener's callbacks run
                // before it returns.
                client.upload(file, new UploadSoundListener(this, intMonth, file.getName()));
            } catch (Exception e) {
                // Any connect, login, directory or upload exception lands here: a toast, and the
                // loading dialog closes.
                ToastMsg.showInThread(gallery.fragment.mActivity, "1019 : Upload sound error");
                dialogLoad.dismiss();
            }
        }
    }

    /**
     * Receives ftp4j transfer events for one upload; only completion changes data or views.
     */
    static class UploadSoundListener implements FTPDataTransferListener {
        final UploadSoundTask owner;
        final String filename;
        final String intMonth;

        UploadSoundListener(UploadSoundTask owner, String intMonth, String filename) {
            this.owner = owner;
            this.intMonth = intMonth;
            this.filename = filename;
        }

        public void aborted()
        {
            // Only a toast is shown here; the loading dialog stays open.
            ToastMsg.showInThread(owner.gallery.fragment.mActivity, "Aborted");
        }

        // Registers the uploaded file as a user sound and refreshes the list
        public void completed()
        {
            // Example: month "3" and file "song.mp3" give "uploads/sound/3/song.mp3", stored as
            // the sound's url in uservoice mode under category -1.
            String src = "uploads/sound/" + intMonth + "/" + filename;
            owner.gallery.db.TSounds.insert(new TSound(UUID.randomUUID().toString(), TSound.sound_mode.uservoice, src, filename, "user", "", 0, TProperty.get(TProperty.PROPERTY.LANGUAGE), -1));
            String userEmail = TProperty.get(TProperty.PROPERTY.USER_EMAIL);
            // Runs on the upload thread, after the local insert.
            Spreadsheets.saveSound(src, filename, userEmail);
            // View changes must run on the UI thread.
            owner.gallery.fragment.mActivity.runOnUiThread(new Runnable(){

                public void run()
                {
                    // Moving the spinner to 0 triggers onItemSelected, which rebuilds the grid;
                    // when it is already 0 no event fires, so the grid is rebuilt here.
                    if (owner.gallery.drdCategory.getSelectedItemPosition() != 0)
                    {
                        owner.gallery.drdCategory.setSelection(0);
                    } else
                    {
                        owner.gallery.gridview.setAdapter(owner.gallery.fragment.new gridViewAdaptor(owner.gallery.fragment.mContext, -1));
                    }
                    owner.dialogLoad.dismiss();
                }
            });
            try {
                // disconnect(true) ends the session with a QUIT command; failures are only logged.
                owner.gallery.fragment.client.disconnect(true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        public void failed()
        {
            // Like aborted, only a toast; the loading dialog is not closed here.
            ToastMsg.showInThread(owner.gallery.fragment.mActivity, "Failed");
        }

        public void started()
        {
        }

        public void transferred(int i)
        {
        }
    }

    /**
     * Stores a remote link as a direct_link sound without any network transfer.
     */
    static class SaveSoundLinkTask implements Runnable {
        final AddSoundGalleryListener gallery;
        final String url;
        final dialogLoading dialogLoad;

        SaveSoundLinkTask(AddSoundGalleryListener gallery, String url, dialogLoading dialogLoad) {
            this.gallery = gallery;
            this.url = url;
            this.dialogLoad = dialogLoad;
        }

        @Override
        public void run() {
            try {
                String filename = url.substring(1 + url.lastIndexOf("/"));
                String id = UUID.randomUUID().toString();
                // Random UUID keeps ids unique; order 0, under the "my sound" category -1.
                TSound tsound = new TSound(id, TSound.sound_mode.direct_link, url, filename, "user", "", 0, TProperty.get(TProperty.PROPERTY.LANGUAGE), -1);
                gallery.db.TSounds.insert(tsound);
                gallery.fragment.mActivity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        // Same refresh rule as after an upload: reselect "my sound" or rebuild its
                        // grid directly.
                        if (gallery.drdCategory.getSelectedItemPosition() != 0) {
                            gallery.drdCategory.setSelection(0);
                        } else {
                            gallery.gridview.setAdapter(gallery.fragment.new gridViewAdaptor(gallery.fragment.mContext, -1));
                        }
                        dialogLoad.dismiss();
                    }

                });
            } catch (Exception e) {
                // A failed insert only closes the loading dialog, with no message.
                dialogLoad.dismiss();
            }
        }
    }
}
