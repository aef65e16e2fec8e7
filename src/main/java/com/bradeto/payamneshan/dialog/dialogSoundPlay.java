/*
 * Plays one sound from a list of TSound items in a dialog, with play/pause, previous/next, seek,
 * download, open-in-another-app and confirm controls. newInstance packs the starting item id, an
 * optional direct source, the parent id and a flag into arguments that onCreateView unpacks, and
 * the item list for that parent is loaded once from DatabaseHandler and cached. After a 500 ms
 * delay playSound picks the URL and title, and a background thread prepares and starts the shared
 * MediaPlayer. A buffering listener and a self-rescheduling updater keep the seek bar and duration
 * label in step. Confirming, or choosing from the sound list, hands the chosen TSound to the
 * listener set with setListener.
 */
package com.bradeto.payamneshan.dialog;

import Model.GlobalValue;
import Model.TProperty;
import Model.TSound;

import Service.DatabaseHandler;
import Service.ToastMsg;
import Service.Utility;
import Service.fontFace;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.bradeto.payamneshan.R;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.util.List;

public class dialogSoundPlay extends DialogFragment {

    private ImageView btnPlayPause, btnPrev, btnNext,
            btnOK, btnDownload, btnExternalPlay,
            imgThumb;
    private TextView mTitle, txtDetail;
    private MediaPlayer mediaPlayer;
    private SeekBar seekBarProgress;
    private ProgressWheel progressWheel;
    /**
     * URL of the track last asked for. playSound sets it, and the prepare thread, the
     * external-play button and download_sound read it.
     */
    private String sound_url = "";
    /**
     * playSound clears this for each new track, so the one-time start and duration read in the
     * buffering listener can run again.
     */
    private boolean isPlayed = false;
    /**
     * Bound to the looper of the thread that constructs the fragment; the progress updater posts
     * its one-second repeats through it.
     */
    private final Handler handler = new Handler();
    /**
     * Track length, set only in the buffering listener; the seek touch handler and the progress
     * updater both divide by it.
     */
    private int mediaFileLengthInMilliseconds;
    /**
     * Set only through setListener and never from the arguments, so it stays null unless the
     * caller sets it; OK and the sound list check it before use.
     */
    private listener selectListener;
    private ThinDownloadManager downloadManager;
    /**
     * Id that the download manager returned for the latest download, used when the loading dialog
     * is cancelled.
     */
    private int download_id = 0;
    private int color;
    private DatabaseHandler db;
    private String item_id , item_src ;
    private int item_parent_id;
    /**
     * Argument keys; each of the four values newInstance stores has its own key, and onCreateView
     * reads them back.
     */
    private static String ARG_ITEM_SRC = "3";
    private static String ARG_ITEM_ID = "1";
    private static String ARG_SHOW_BTN_SOUND_LIST = "4";
    private static String ARG_ITEM_PARENT_ID = "2";

    private boolean showBtnSoundList;

    /**
     * Cached result of getAllList, filled on first use and never reloaded.
     */
    private List<TSound> allItems;


    /**
     * Index into allItems of the track shown; next and previous keep it between 0 and size-1.
     */
    private int current_item_position;
    /**
     * Counts the tracks asked for, so that a track superseded while it waits is not loaded.
     */
    private volatile int playRequest = 0;
    Activity mActivity;
    Context mContext;



    /**
     * The values go into fragment arguments, which the framework keeps across re-creation, and
     * onCreateView reads them back. A non-empty soundSrc is played for the first track instead of
     * the list item's own URL.
     */
    public static dialogSoundPlay newInstance(String _item_id ,String soundSrc,int _item_parent_id, boolean showBtnSoundList) {
        dialogSoundPlay fragment = new dialogSoundPlay();
        Bundle args = new Bundle();
        args.putString(ARG_ITEM_ID, _item_id);
        args.putInt(ARG_ITEM_PARENT_ID, _item_parent_id);
        args.putString(ARG_ITEM_SRC, soundSrc);
        args.putBoolean(ARG_SHOW_BTN_SOUND_LIST, showBtnSoundList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener lives only in a field, so a recreated instance needs this call again.
     */
    public void setListener(listener _listener) {
        this.selectListener = _listener;
    }


    public interface listener {
        void select(TSound item);
    }

    @Override
    public void onDestroy() {

        // super.onDestroy() runs before the release, and any exception from stop(), e.g. for a
        // track still loading, is swallowed after the player is released.
        try {
            super.onDestroy();
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                } finally {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        } catch (Exception e) {
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mActivity = getActivity();
        // The application context, not the activity, is used for the database, Picasso, the online
        // check and the icons.
        mContext = mActivity.getApplicationContext();
        db = new DatabaseHandler(mContext);

        View v = inflater.inflate(R.layout.dialog_sound_play, container, false);

        Bundle arg = getArguments();
        item_id = arg.getString(ARG_ITEM_ID);
        item_src = arg.getString(ARG_ITEM_SRC);
        item_parent_id = arg.getInt(ARG_ITEM_PARENT_ID);
        showBtnSoundList = arg.getBoolean(ARG_SHOW_BTN_SOUND_LIST);


        RelativeLayout toolbar = (RelativeLayout) v.findViewById(R.id.toolbar);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setTextColor(Color.WHITE);
        fontFace.instance.setFont(mTitle, getString(R.string.abc_select_picture));


        btnOK = (ImageView) v.findViewById(R.id.btnOk);
        btnPlayPause = (ImageView) v.findViewById(R.id.btnPlayPause);
        btnNext = (ImageView) v.findViewById(R.id.btnNext);
        btnPrev = (ImageView) v.findViewById(R.id.btnPrev);
        btnDownload = (ImageView) v.findViewById(R.id.btnDownload);
        btnExternalPlay = (ImageView) v.findViewById(R.id.btnExternalPlay);
        imgThumb = (ImageView) v.findViewById(R.id.imgThumb);
        txtDetail = (TextView) v.findViewById(R.id.txtDetail);

        seekBarProgress = (SeekBar) v.findViewById(R.id.SeekBarTestPlay);
        progressWheel = (ProgressWheel) v.findViewById(R.id.progressWheel);

        downloadManager = new ThinDownloadManager();

        // With max 99, the touch handler maps progress p to length/100*p milliseconds. For a
        // 120000 ms track, p = 50 seeks to 60000.
        seekBarProgress.setMax(99);
        seekBarProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Seeks only while playing; a touch while paused moves the bar but not the player.
                // Returning false lets the SeekBar handle the touch as usual.
                if (mediaPlayer.isPlaying()) {
                    SeekBar sb = (SeekBar) v;

                    int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
                    mediaPlayer.seekTo(playPositionInMillisecconds);

                }
                return false;
            }
        });


        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Toggles the player and its icon. Calling the updater afterwards restarts the
                    // one-second progress loop on resume, and gives a single refresh on pause.
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        btnPlayPause.setImageResource(R.drawable.btn_pause);

                    } else {
                        mediaPlayer.pause();
                        btnPlayPause.setImageResource(R.drawable.btn_play);
                    }
                    primarySeekBarProgressUpdater();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works on the cached list; on the last item the button does nothing, so the index
                // never passes size-1.
                List<TSound> items = getAllList(item_parent_id);
                if (current_item_position < items.size() - 1) {
                    current_item_position++;
                    // An empty source makes playSound take the URL from the list item at the new
                    // position.
                    playSound(current_item_position,"");
                    btnPlayPause.setImageResource(R.drawable.btn_pause);
                    btnOK.setVisibility(View.VISIBLE);
                }
            }
        });

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current_item_position > 0) {
                    current_item_position--;
                    playSound(current_item_position,"");
                    btnPlayPause.setImageResource(R.drawable.btn_pause);
                    btnOK.setVisibility(View.VISIBLE);
                }
            }
        });

        mediaPlayer = new MediaPlayer();
        // Each update puts the buffered percent in the secondary progress. On the first update of
        // a track, if the player is not already playing, it starts playback, reads the duration
        // and shows it as mm:ss. For 125000 ms, second is 125 % 60 = 5 and minute is 2, giving
        // 02:05.
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                seekBarProgress.setSecondaryProgress(percent);
                if (!isPlayed && !mediaPlayer.isPlaying()) {
                    isPlayed = true;
                    mediaPlayer.start();

                    primarySeekBarProgressUpdater();
                    mediaFileLengthInMilliseconds = mediaPlayer.getDuration(); // gets the song length in milliseconds from URL

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressWheel.setVisibility(View.GONE);

                            long second = (mediaFileLengthInMilliseconds / 1000) % 60;
                            // Minutes are taken modulo 60, so a 61-minute track shows 01 in the
                            // minute field.
                            long minute = (mediaFileLengthInMilliseconds / (60 * 1000)) % 60;
                            fontFace.instance.setFont(txtDetail, String.format("%02d:%02d", minute, second));
                        }
                    });
                }
            }
        });


        List<TSound> items = getAllList(item_parent_id);
        // The starting index is the position of the item whose id matches the argument, or 0 when
        // none matches.
        current_item_position = findItemPositionInList(items, item_id);
        // Playback starts 500 ms later with the argument source; later tracks chosen by next or
        // previous pass an empty source.
        Utility.delayTime(500, mActivity, new Utility.IDelayTime() {
            @Override
            public void callback() {
                playSound(current_item_position,item_src);
            }
        });


        btnDownload.setImageDrawable(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_file_download).color(Color.WHITE).backgroundColor(Color.parseColor("#77000000")).paddingDp(5));

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download_sound();
            }
        });

        btnExternalPlay.setImageDrawable(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_library_music).color(Color.WHITE).backgroundColor(Color.parseColor("#77000000")).paddingDp(5));

        btnExternalPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The current sound_url is handed to another app as audio/mp3. If no app can
                    // take it, the exception is dropped and nothing happens.
                    intent.setDataAndType(Uri.parse(sound_url), "audio/mp3");
                    startActivity(intent);
                } catch (Exception ex) {
                }
            }
        });

        btnOK.setImageDrawable(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_check).color(Color.WHITE));
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reports the list item at the current index, even when the track playing came
                // from the argument source. The dialog stays open when no listener is set.
                List<TSound> items = getAllList(item_parent_id);
                if (selectListener != null) {
                    selectListener.select(items.get(current_item_position));
                    getDialog().dismiss();
                }
            }
        });


        RelativeLayout btnSoundList = (RelativeLayout) v.findViewById(R.id.btnSoundList);
        if (showBtnSoundList) {
            final ImageView imgSoundList = (ImageView) v.findViewById(R.id.imgSoundList);
            final TextView txtSoundList = (TextView) v.findViewById(R.id.txtSoundList);
            fontFace.instance.setFont(txtSoundList, "لیست صداها");
            imgSoundList.setImageDrawable(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_format_list_bulleted).color(Color.WHITE));
            btnSoundList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This dialog closes first; the list dialog then passes its choice straight to
                    // the same selectListener, if one was set.
                    dismiss();

                    dialogSelectSound dialog = new dialogSelectSound(item_parent_id, new dialogSelectSound.SelectSoundClickListener() {
                        @Override
                        public void selectSound(TSound item) {

                            if (selectListener != null) {
                                selectListener.select(item);
                            }

                        }
                    });
                    dialog.show(getFragmentManager(), "tag");

                }
            });


        } else {
            // Without the list button, OK is shown from the start so the current track can be
            // confirmed.
            btnSoundList.setVisibility(View.GONE);
            btnOK.setVisibility(View.VISIBLE);
        }


        return v;

    }




    /**
     * Scans the list and returns the index of the first item whose id equals id. An empty list or
     * no match gives 0, so the first item is used.
     */
    public int findItemPositionInList(List<TSound> list, String id) {
        int position = 0;
        for (int j = 0; j <= list.size() - 1; j++) {

            TSound item = list.get(j);
            if (item.id.equals(id)) {
                position = j;
                break;
            }
        }
        return position;
    }

    /**
     * The parameter matters only on the first call; later calls return the cached list whatever id
     * they pass. The language filter is read from TProperty at that first call.
     */
    private List<TSound> getAllList(int item_parent_id) {
        if (allItems == null) {
            allItems = db.TSounds.selectAll(item_parent_id, TProperty.get(TProperty.PROPERTY.LANGUAGE));
        }
        return allItems;
    }


    /**
     * position is used only when soundSrc is empty. A non-empty soundSrc is played as it is,
     * titled with its text after the last slash, so a/b/c.mp3 gives c.mp3. With no slash the title
     * is the whole string, since lastIndexOf returns -1 and +1 gives 0.
     */
    private void playSound(int position , String soundSrc) {


        String title, thumb = "";

        if (soundSrc.equals("")){
            List<TSound> items = getAllList(item_parent_id);
            TSound item = items.get(position);
            // Only list items with a non-empty thumb get one; a direct source always shows the
            // placeholder image.
            if (!item.thumb.equals("")) {
                thumb = GlobalValue.getModeSoundThumbStr(item.mode, item.thumb);
            }
            title = item.title;
            sound_url = GlobalValue.getModeSoundStr(item.mode, item.url);
        }else {
            title = soundSrc.substring(soundSrc.lastIndexOf("/") + 1);
            sound_url = soundSrc;
        }

        if (thumb.isEmpty()) {
            Picasso.with(mContext).load(R.drawable.no_image_sound).into(imgThumb);
        } else {
            Picasso.with(mContext).load(thumb)
                    .error(R.drawable.no_image_sound)
                    .into(imgThumb);
        }
        fontFace.instance.setFont(mTitle, title);

        // Reset before loading, so the bars and the wheel show a fresh start and the one-time
        // block in the buffering listener can fire for this track.
        isPlayed = false;
        seekBarProgress.setProgress(0);
        seekBarProgress.setSecondaryProgress(0);
        progressWheel.setVisibility(View.VISIBLE);
        // When offline, no thread starts and the progress wheel stays visible; only a toast is
        // shown.
        if (!Utility.isDeviceOnline(mContext)) {
            ToastMsg.showInThread(mActivity, "no internet access");
        } else {
            // prepare() blocks, so it runs on a background thread; reset() first drops the
            // previous track's source. One thread at a time uses the player, and only for the
            // track asked for last.
            final int request = ++playRequest;
            new Thread(new Runnable() {
                public void run() {
                    synchronized (dialogSoundPlay.this) {
                        try {
                            // A stale request returns before touching the player. The check sits
                            // inside the lock, so a thread that waited behind another one compares
                            // against the newest number.
                            if (request != playRequest)
                                return;
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(sound_url);
                            mediaPlayer.prepare();
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressWheel.setVisibility(View.GONE);
                                }
                            });
                            mediaPlayer.start();
                            primarySeekBarProgressUpdater();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }

    }

    /**
     * Sets the bar to the current position as a percentage of mediaFileLengthInMilliseconds; 30000
     * of 120000 ms gives 25. It reschedules itself after 1000 ms only while playing, so after a
     * pause or stop the loop ends until something calls it again. Any exception is swallowed.
     */
    private void primarySeekBarProgressUpdater() {
        try {
            seekBarProgress.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100)); // This math construction give a percentage of "was playing"/"song length"
            if (mediaPlayer.isPlaying()) {
                Runnable notification = new Runnable() {
                    public void run() {
                        primarySeekBarProgressUpdater();
                    }
                };
                handler.postDelayed(notification, 1000);
            }
        } catch (Exception e) {
        }
    }




    /**
     * Saves the current sound_url under a music folder on external storage, named by its text
     * after the last slash, and creates the folder if needed. A cancellable loading dialog shows
     * progress and is dismissed on completion, failure or cancel.
     */
    private void download_sound() {

        String folderPath = Environment.getExternalStorageDirectory().toString() + "/music";
        String fileName = sound_url.substring(sound_url.lastIndexOf('/') + 1);

        File file = new File(folderPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        Uri downloadUri = Uri.parse(sound_url);
        Uri destinationUri = Uri.parse(folderPath + "/" + fileName);


        final dialogLoading dialogLoad = new dialogLoading(getString(R.string.abc_loading), true);
        dialogLoad.show(getFragmentManager(), "tag");
        dialogLoad.setOnCancel(new dialogLoading.listener() {
            @Override
            public void onCancel() {
                // Cancels by download_id, which holds the id that add returns below.
                downloadManager.cancel(download_id);
                dialogLoad.dismiss();
            }
        });

        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)

                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        ToastMsg.showInThread(mActivity, "در پوشه music ذخیره شد");
                        dialogLoad.dismiss();
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        ToastMsg.showInThread(mActivity, "Download fail");
                        dialogLoad.dismiss();
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                        // progress is the percentage the download manager reports, shown as for
                        // example 42%.
                        dialogLoad.setMessage(progress + "%");
                    }
                });

        download_id = downloadManager.add(downloadRequest);

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not dismissed on restore; a tap outside the dialog cancels it.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }
}
