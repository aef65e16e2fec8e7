/*
 * Checks the sound-player dialog, dialogSoundPlay, inside actCreate under Robolectric. Most tests
 * register each sound URL with ShadowMediaPlayer before the dialog opens. waitForPlaying then
 * polls until the dialog's private mediaPlayer field holds that URL and is playing, and the
 * toolbar shows the expected title. The steps cover pausing, Next and Previous inside one
 * category, the external player, handing a sound to the listener by OK or through the list,
 * downloading a card's default music, and the English sounds.
 */
package com.bradeto.payamneshan.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.TProperty;
import Model.TSound;
import Model.TSoundCategory;

import Service.MyPreferences;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradeto.payamneshan.AppTestSupport;
import com.bradeto.payamneshan.R;
import com.bradeto.payamneshan.actCreate;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The sound player: play and pause, next and previous through the category, select, external player, download. */
public class SoundPlayerTest extends AppTestSupport {

    /**
     * Every sound URL is this prefix plus a folder and file, such as SOUNDS + 03/Spring_Song.mp3.
     * That full string is what the player's data source and the external intent's data must equal.
     */
    private static final String SOUNDS = "http://dl.greetingapp.example/files/sound/";

    @Test
    public void itPlaysStepsThroughTheCategoryAndHandsTheChosenSoundOn() throws Exception {
        actCreate create = start(actCreate.class);
        // A one-element array lets the anonymous listener pass the selected sound out, since a
        // captured local must be effectively final.
        final TSound[] chosen = new TSound[1];
        // category 3 in Persian, newest first: 6 Friendship_Theme, 5 Spring_Song, 4 Guitar_Night
        final dialogSoundPlay player = open(create, "5", 3, new dialogSoundPlay.listener() {
            public void select(TSound item) {
                chosen[0] = item;
            }
        });
        View v = player.getView();
        waitForPlaying(player, "03/Spring_Song.mp3", "آواز بهار");
        assertEquals(View.INVISIBLE, v.findViewById(R.id.btnOk).getVisibility()); // the list button is offered instead
        v.findViewById(R.id.btnPlayPause).performClick();
        assertFalse(mediaPlayer(player).isPlaying());
        v.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(mediaPlayer(player).isPlaying());

        // Next moves toward older entries of the newest-first list: from 5, Spring_Song, it
        // reaches 4, Guitar_Night, which is the last entry, so a second Next leaves it playing.
        v.findViewById(R.id.btnNext).performClick();
        waitForPlaying(player, "01/Guitar_Night.mp3", "شب گیتار");
        v.findViewById(R.id.btnNext).performClick(); // the last one: stays
        waitForPlaying(player, "01/Guitar_Night.mp3", "شب گیتار");
        // Previous walks back up: Guitar_Night to Spring_Song, then to Friendship_Theme, the first
        // entry, id 6.
        v.findViewById(R.id.btnPrev).performClick();
        waitForPlaying(player, "03/Spring_Song.mp3", "آواز بهار");
        v.findViewById(R.id.btnPrev).performClick();
        waitForPlaying(player, "04/Friendship_Theme.mp3", "نوای دوستی");

        // After those steps the external intent carries Friendship_Theme's full URL with type
        // audio/mp3.
        v.findViewById(R.id.btnExternalPlay).performClick();
        Intent external = nextStarted(create);
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(Uri.parse(SOUNDS + "04/Friendship_Theme.mp3"), external.getData());
        assertEquals("audio/mp3", external.getType());

        // Now OK is shown; its click hands the sound on screen, id 6, to the listener, and idle()
        // lets queued work run before the dialog is checked to be gone.
        assertEquals(View.VISIBLE, v.findViewById(R.id.btnOk).getVisibility());
        v.findViewById(R.id.btnOk).performClick();
        assertEquals("6", chosen[0].id);
        idle();
        assertFalse(player.isAdded());
    }

    @Test
    public void theListButtonOpensTheCategoryAndHandsTheSoundChosenThereOn() throws Exception {
        actCreate create = start(actCreate.class);
        final TSound[] chosen = new TSound[1];
        dialogSoundPlay player = open(create, "5", 3, new dialogSoundPlay.listener() {
            public void select(TSound item) {
                chosen[0] = item;
            }
        });
        waitForPlaying(player, "03/Spring_Song.mp3", "آواز بهار");
        // the list's first-run hint (a delayed click on its spinner) was seen before
        MyPreferences.set("learn_select_sound_category3", "1");
        player.getView().findViewById(R.id.btnSoundList).performClick();
        dialogSelectSound list = shown(create, dialogSelectSound.class);
        assertFalse(player.isAdded());
        Spinner spinner = (Spinner) list.getView().findViewById(R.id.drdCategory_sound);
        assertEquals(3, (int) ((TSoundCategory) spinner.getSelectedItem()).id);
        GridView grid = (GridView) list.getView().findViewById(R.id.gridview_sound);
        assertEquals("4", ((TSound) grid.getAdapter().getItem(3)).id); // after "no sound", 6 and 5
        // Cell 3 holds id 4, and the listener set on the player receives that choice even though
        // the player is no longer added.
        grid.getChildAt(3).findViewById(R.id.frame_sound).performClick();
        assertEquals("4", chosen[0].id);
        idle();
        assertFalse(list.isAdded());
    }

    @Test
    public void theCardsDefaultMusicIsDownloadedUnderMusic() throws Exception {
        String music = "02/Naser Cheshmazar 4.mp3"; // a space in its name
        // open registers only the three category-3 files, so this one is added here: 185000 ms
        // long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SOUNDS + music), new ShadowMediaPlayer.MediaInfo(185000, 0));
        actCreate create = start(actCreate.class);
        create.findViewById(R.id.btnMusic_create).performClick();
        final dialogSoundPlay player = shown(create, dialogSoundPlay.class);
        waitForPlaying(player, music, "Naser Cheshmazar 4.mp3");
        player.getView().findViewById(R.id.btnDownload).performClick();
        final File saved = new File(Environment.getExternalStorageDirectory(), "music/Naser Cheshmazar 4.mp3");
        // The file the test server serves for that URL, found under the stubs.dir system property
        // by host and path; the saved copy must match it byte for byte.
        final File served = new File(System.getProperty("stubs.dir"), "server/www/dl.greetingapp.example/files/sound/" + music);
        // The saved file is read only after the toast naming the music folder appears.
        waitFor(new Condition() {
            public boolean done() throws Exception {
                return "در پوشه music ذخیره شد".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void inEnglishItStepsThroughTheEnglishSounds() throws Exception {
        TProperty.set(TProperty.PROPERTY.LANGUAGE, "en");
        SlowTracks tracks = slowTracks();
        actCreate create = start(actCreate.class);
        // category 3 in English, newest first: 12 Friendship Theme, 11 Spring Song, 10 Guitar Night
        dialogSoundPlay player = dialogSoundPlay.newInstance("11", "", 3, true);
        player.show(create.getFragmentManager(), "tag");
        tracks.readyAfterLayout();
        waitForPlaying(player, "03/Spring_Song.mp3", "Spring Song");
        player.getView().findViewById(R.id.btnNext).performClick();
        tracks.readyAfterLayout();
        waitForPlaying(player, "01/Guitar_Night.mp3", "Guitar Night");
    }

    // ---- helpers

    private static dialogSoundPlay open(Activity activity, String id, int category, dialogSoundPlay.listener listener) throws Exception {
        for (String sound : new String[]{"01/Guitar_Night.mp3", "03/Spring_Song.mp3", "04/Friendship_Theme.mp3"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SOUNDS + sound), new ShadowMediaPlayer.MediaInfo(185000, 0));
        dialogSoundPlay player = dialogSoundPlay.newInstance(id, "", category, true);
        player.setListener(listener);
        player.show(activity.getFragmentManager(), "tag");
        return shown(activity, dialogSoundPlay.class);
    }

    private static MediaPlayer mediaPlayer(dialogSoundPlay player) throws Exception {
        // Reflection on the private mediaPlayer field: renaming it in dialogSoundPlay makes every
        // test here fail with NoSuchFieldException.
        Field field = dialogSoundPlay.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(player);
    }

    private static void waitForPlaying(final dialogSoundPlay player, String sound, String title) throws Exception {
        final DataSource source = DataSource.toDataSource(SOUNDS + sound);
        final String shown = shaped(title);
        final TextView titleView = (TextView) player.getView().findViewById(R.id.toolbar_title);
        waitFor(new Condition() {
            public boolean done() throws Exception {
                // The field is read afresh on each poll, so the check follows whichever player
                // object the dialog holds at that moment; data source, playing state and title
                // must all agree at once.
                MediaPlayer media = mediaPlayer(player);
                return source.equals(shadowOf(media).getDataSource()) && media.isPlaying()
                        && shown.equals(titleView.getText().toString());
            }
        });
    }
}
