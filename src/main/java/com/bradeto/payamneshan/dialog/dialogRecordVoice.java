/*
 * Records up to maxDurationSec seconds of microphone audio into an AAC/MPEG-4 file in the app
 * cache and lets the user play it back. On OK it copies the file to a folder on external storage
 * and hands the new path to RecordListener. A single recStatus value (stop, recording or play)
 * drives both round buttons, and each handler swaps the icons to match. One Timer, started in
 * onCreateView, ticks every second. The enableTimer flag set by the handlers decides whether a
 * tick advances the time label, and at the limit the tick ends the recording through a callback on
 * the UI thread.
 */
package com.bradeto.payamneshan.dialog;

import Service.fontFace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.bradeto.payamneshan.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class dialogRecordVoice extends DialogFragment {

    public interface RecordListener {
        void onSuccess(String path);
    }

    /**
     * OK calls this with the saved path; only the one-argument constructor supplies it.
     */
    private final RecordListener listener;

    @SuppressLint("ValidFragment")
    public dialogRecordVoice(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * With this constructor listener stays null, and the OK handler calls it without a check; a
     * dialog the system restores closes at once.
     */
    public dialogRecordVoice() {
        this.listener = null;
    }

    /**
     * mActivity and mContext are captured in onCreateView: timer ticks use mActivity to reach the
     * UI thread, and getFileName uses mContext for the cache directory.
     */
    Activity mActivity;
    Context mContext;
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    /**
     * Empty until the first recording starts, which is how the play button knows there is nothing
     * to play yet; each new recording replaces it, so only the latest take is played or saved.
     */
    private String filepath = "";
    /**
     * A fresh random UUID for each recording, naming both the cache file and its stored copy.
     */
    private String fileid = "";
    private TextView lblRecordTime;

    private enum recordStatus {recording, stop, play}

    /**
     * Changed only by the click handlers, the playback completion listener and the timer callback.
     */
    private                    recordStatus recStatus   = recordStatus.stop;
    private                    Timer        timer       = new Timer();
    private                    boolean      enableTimer = false;
    /**
     * Seconds elapsed in the current recording or playback; reset to 0 whenever either starts.
     */
    private                    int          counter     = 0;
    /**
     * Used twice: as milliseconds for MediaRecorder.setMaxDuration (60 * 1000 = 60000) and as the
     * tick count at which the timer callback stops recording.
     */
    private                    int          maxDurationSec = 60;

    private interface startTimerCallback {
        void onComplete();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_record_voice, container, false);
        mContext = v.getContext();
        mActivity = getActivity();

        Button btnOk = (Button) v.findViewById(R.id.btnOk);
        final ImageView btnRecordStop = (ImageView) v.findViewById(R.id.btnRecordStop);
        final ImageView btnPlay = (ImageView) v.findViewById(R.id.btnPlay);
        final ImageView imgRecordIcon = (ImageView) v.findViewById(R.id.imgRecordIcon);
        final ImageView iconPlay = (ImageView) v.findViewById(R.id.iconPlay);
        final ImageView iconRecordStop = (ImageView) v.findViewById(R.id.iconRecordStop);
        lblRecordTime = (TextView) v.findViewById(R.id.lblRecordTime);
        // The callback acts only while recording; if a playback reaches the limit it does nothing,
        // and the label stays at the limit.
        startTimer(new startTimerCallback() {
            @Override
            public void onComplete() {
                if (recStatus == recordStatus.recording) {

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRecorder.stop();
                            mRecorder.release();
                            mRecorder = null;
                            iconRecordStop.setImageDrawable(
                                    new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_brightness_1)
                                            .color(Color.RED));
                            iconPlay.setImageDrawable(
                                    new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_play_arrow)
                                            .color(Color.BLACK));
                            recStatus = recordStatus.stop;
                            enableTimer = false;
                        }
                    });
                }
            }
        });

        fontFace.instance.setFont(btnOk);
        fontFace.instance.setFont(lblRecordTime);
        imgRecordIcon.setImageDrawable(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_mic)
                .colorRes(R.color.colorPrimary));
        iconPlay.setImageDrawable(
                new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_play_arrow)
                        .color(Color.GRAY));
        iconRecordStop.setImageDrawable(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_brightness_1)
                .color(Color.RED));

        // One white oval, 70 by 70 pixels, drawn in both buttons; the icons come from the separate
        // iconPlay and iconRecordStop views.
        ShapeDrawable        drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(Color.parseColor("#FFFFFF"));
        drawable.getPaint().setAntiAlias(true);
        drawable.setIntrinsicHeight(70);
        drawable.setIntrinsicWidth(70);
        btnRecordStop.setImageDrawable(drawable);
        btnPlay.setImageDrawable(drawable);
        btnRecordStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recStatus == recordStatus.recording) {
                    mRecorder.stop();
                    mRecorder.release();
                    mRecorder = null;
                    iconRecordStop.setImageDrawable(
                            new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_brightness_1)
                                    .color(Color.RED));
                    iconPlay.setImageDrawable(
                            new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_play_arrow)
                                    .color(Color.BLACK));
                    recStatus = recordStatus.stop;
                    enableTimer = false;
                } else {
                    // Recording while playing releases the player first; the earlier take's cache
                    // file is left in place and the new take gets a new name.
                    if (recStatus == recordStatus.play) {
                        mPlayer.release();
                        mPlayer = null;
                    }
                    fileid = UUID.randomUUID().toString();
                    // Gives, for example, <cache dir>/<uuid>.mp4.
                    filepath = getFileName(fileid, true);
                    mRecorder = new MediaRecorder();
                    // MediaRecorder needs the source set before the output format and the encoder
                    // after it, all before prepare.
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    mRecorder.setOutputFile(filepath);
                    mRecorder.setMaxDuration(maxDurationSec * 1000);
                    try {
                        mRecorder.prepare();
                    }
                    catch (IOException e) {
                        Toast.makeText(
                                getActivity(),
                                "1003 : Error can't record voice",
                                Toast.LENGTH_LONG
                        ).show();
                        // The recorder is released and the handler returns before recStatus, the
                        // icons or the timer change.
                        mRecorder.release();
                        mRecorder = null;
                        return;
                    }
                    mRecorder.start();
                    iconRecordStop.setImageDrawable(
                            new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_stop)
                                    .color(Color.BLACK));
                    iconPlay.setImageDrawable(
                            new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_play_arrow)
                                    .color(Color.GRAY));
                    recStatus = recordStatus.recording;
                    enableTimer = true;
                    // With counter at 0, the next tick shows 00:01.
                    counter = 0;
                }
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play reacts only in stop or play; pressing it during a recording does nothing.
                if (recStatus == recordStatus.stop) {
                    if (!filepath.isEmpty()) {
                        mPlayer = new MediaPlayer();
                        try {
                            mPlayer.setDataSource(filepath);
                            mPlayer.prepare();
                            mPlayer.start();
                            // On natural completion the state returns to stop and the player is
                            // released; the next play creates a new one.
                            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                    mPlayer = null;
                                    recStatus = recordStatus.stop;
                                    iconPlay.setImageDrawable(
                                            new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_play_arrow)
                                                    .color(Color.BLACK));
                                    enableTimer = false;
                                }
                            });
                            recStatus = recordStatus.play;
                            iconPlay.setImageDrawable(
                                    new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_pause)
                                            .color(Color.BLACK));
                            enableTimer = true;
                            counter = 0;
                        } catch (IOException e) {
                            Toast.makeText(getActivity(), "1002 : Error can't play voice", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                } else if (recStatus == recordStatus.play) {
                    // A second press ends playback by releasing the player rather than pausing it,
                    // so the next press starts from the beginning.
                    mPlayer.release();
                    mPlayer = null;
                    recStatus = recordStatus.stop;
                    iconPlay.setImageDrawable(
                            new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_play_arrow)
                                    .color(Color.BLACK));
                    enableTimer = false;
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialogRecordVoice.this.getDialog().dismiss();
                    // A recording still running is finished first, so all of it is kept.
                    if (recStatus == recordStatus.recording)
                        mRecorder.stop();
                    // Uses the current fileid, so the stored copy keeps the same name as the cache
                    // file; if nothing was recorded, fileid and filepath are both empty, and the
                    // copy fails and is told.
                    String path = getFileName(fileid, false);
                    // The cache file is copied, not moved, so the cache copy stays behind.
                    copyFile(new File(filepath), new File(path));
                    listener.onSuccess(path);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(mActivity, "1009 : Can't save file to your memory", Toast.LENGTH_LONG).show();
                }
            }
        });

        return v;
    }

    /**
     * Formats seconds as mm:ss with two-digit padding: 75 gives 1 minute and 15 seconds, "01:15";
     * 5 gives "00:05"; 600 gives "10:00". Minutes are not capped, so 6000 gives "100:00".
     */
    private String getTimeDuration(int counter) {
        int min = (counter / 60);
        int sec = (counter % 60);
        String result;
        if (min < 10)
            result = "0" + min + ":";
        else
            result = min + ":";
        if (sec < 10)
            result += "0" + sec;
        else
            result += sec;
        return result;
    }

    // Ticks once per second; while enabled it updates the time label and fires the callback at maxDurationSec
    private void startTimer(final startTimerCallback callback) {
        try {
            // The first tick comes after 1 ms and then one every 1000 ms, on the Timer's own
            // thread, which is why label and callback work is posted to the UI thread. While
            // counter is below the limit, each tick raises it by one before showing it. Once it
            // reaches maxDurationSec the tick calls the callback instead.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (enableTimer) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (counter >= maxDurationSec) {
                                    callback.onComplete();
                                } else {
                                    fontFace.instance.setFont(lblRecordTime, getTimeDuration(++counter));
                                }
                            }
                        });
                    }
                }
            }, 1, 1000);
        } catch (Exception ex) {

        }
    }

    /**
     * With isCache false the result is <external storage>/payamneshan/voice/<fileid>.mp4, and the
     * folder is created first if it is missing; the mkdirs result is not checked.
     */
    private String getFileName(String fileid, boolean isCache) {
        String path;
        if (isCache) {
            path = mContext.getCacheDir().getAbsolutePath();
        } else
        {
            path = Environment.getExternalStorageDirectory().toString() + "/payamneshan/voice";
            File f = new File(path);
            if (!f.exists())
                f.mkdirs();
        }
        return path + "/" + fileid + ".mp4";
    }

    /**
     * Copies the whole file in one channel transfer; an existing file at dst is overwritten, since
     * FileOutputStream truncates it.
     */
    void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel  = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try
        {
            // The transfer starts at offset 0 and asks for the source's full size.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        finally
        {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * The timer, the recorder and the player go with the dialog, however it is closed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timer.cancel ends the repeating task, so ticks stop touching the view after the fragment
        // is gone.
        timer.cancel();
        if (mRecorder != null)
            mRecorder.release();
        if (mPlayer != null)
            mPlayer.release();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is created by the base class; only the title feature is changed here.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Restored by the system, it has lost its listener and what it was given: it closes.
        if (savedInstanceState != null) dismiss();
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


}
