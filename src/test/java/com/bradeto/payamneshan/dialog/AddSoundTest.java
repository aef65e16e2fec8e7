/*
 * Adds sounds through the create screen's sound dialogs and checks the stored row, the uploaded
 * file and the grid. A device file is uploaded by FTP to a month folder and recorded in a form
 * with its name and the account. A typed URL is stored as it is and then played from that URL.
 * Every successful add switches the spinner to position 0 and shows the sound there. The tests
 * also cover a refused FTP login and a picked document with no file path, both of which end in a
 * toast with code 1019 and the loading dialog closed.
 */
package com.bradeto.payamneshan.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.TSound;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.bradeto.payamneshan.AppTestSupport;
import com.bradeto.payamneshan.CreateTest;
import com.bradeto.payamneshan.R;
import com.bradeto.payamneshan.actCreate;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.StandIn;

/** Adding a sound: a device file uploaded by FTP, or a typed URL; both land under "my sounds" (-1). */
public class AddSoundTest extends AppTestSupport {

    /**
     * Calendar.MONTH counts from 0, so one is added: in March it gives 2 + 1, which is "3". The
     * upload path is built from this value.
     */
    private static final String MONTH = String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);

    @Test
    public void aDeviceSoundIsUploadedByFtpAndShownUnderMySounds() throws Exception {
        signIn("sound.adder@example.com");
        actCreate create = start(actCreate.class);
        // Opening the drawer entry with index 4 shows the sound dialog, which starts on position
        // 1.
        CreateTest.drawer(create, 4);
        dialogSelectSound select = shown(create, dialogSelectSound.class);
        Spinner spinner = (Spinner) select.getView().findViewById(R.id.drdCategory_sound);
        assertEquals(1, spinner.getSelectedItemPosition()); // the default category, not "my sounds"

        // The random name keeps each upload's path distinct on the FTP server. The bytes contain
        // the name, so the upload check compares unique content.
        String name = "song-" + UUID.randomUUID() + ".mp3";
        byte[] bytes = ("ID3 " + name).getBytes(StandardCharsets.UTF_8);
        pickDeviceSound(create, select, name, bytes);

        // The stored url is relative. On the FTP server the file sits under public_html.
        String src = "uploads/sound/" + MONTH + "/" + name;
        waitForGridShowing(create, select, src);
        assertArrayEquals(bytes, Files.readAllBytes(StandIn.ftpFile("public_html/" + src).toPath()));
        TSound stored = find(db().TSounds.selectAll(-1, "fa"), src);
        assertEquals(name, stored.title);
        assertEquals(TSound.sound_mode.uservoice, stored.mode);
        // The form record is found by its source path. Two more entries carry the file name and
        // the signed-in account.
        Map<String, String> record = recorded("YOUR_SOUND_FORM_ID", src);
        assertEquals(name, record.get("entry.133766379"));
        assertEquals("sound.adder@example.com", record.get("entry.58893764"));
        assertEquals(0, spinner.getSelectedItemPosition());
    }

    @Test
    public void aSoundUrlIsStoredUnderMySoundsAndShownWhenTheyAreAlreadySelected() throws Exception {
        actCreate create = start(actCreate.class);
        // Here the dialog opens on -1, so the spinner is already at "my sounds" when the sound
        // arrives.
        dialogSelectSound select = new dialogSelectSound(-1, null);
        select.show(create.getFragmentManager(), "tag");
        select = shown(create, dialogSelectSound.class);
        select.getView().findViewById(R.id.btnAdd_sound).performClick();
        dialogSoundGallery gallery = shown(create, dialogSoundGallery.class);
        gallery.getView().findViewById(R.id.btnSelectFromUrl).performClick();
        dialogSoundUrl url = shown(create, dialogSoundUrl.class);
        String unique = UUID.randomUUID().toString();
        // The random query string makes the address unique. The stored title is the last path
        // segment together with that query.
        String address = "http://dl.greetingapp.example/files/sound/01/Piano_Love.mp3?" + unique;
        ((EditText) url.getView().findViewById(R.id.txtURL)).setText(address);
        url.getView().findViewById(R.id.btnOk).performClick();

        waitForGridShowing(create, select, address);
        TSound stored = find(db().TSounds.selectAll(-1, "fa"), address);
        assertEquals("Piano_Love.mp3?" + unique, stored.title);
        assertFalse(url.isAdded());
        assertFalse(gallery.isAdded());

        // it plays from the URL itself, and the external player is handed that URL
        SlowTracks tracks = slowTracks();
        GridView grid = (GridView) select.getView().findViewById(R.id.gridview_sound);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (address.equals(((TSound) grid.getAdapter().getItem(i)).url))
                grid.getChildAt(i).findViewById(R.id.imgPlay_sound).performClick();
        }
        final dialogSoundPlay player = shown(create, dialogSoundPlay.class);
        tracks.readyAfterLayout();
        waitFor(new Condition() {
            public boolean done() throws Exception {
                // mediaPlayer is a private field, so it is read by reflection on every poll until
                // the player is playing that exact data source.
                Field media = dialogSoundPlay.class.getDeclaredField("mediaPlayer");
                media.setAccessible(true);
                MediaPlayer playing = (MediaPlayer) media.get(player);
                return playing.isPlaying() && DataSource.toDataSource(address).equals(shadowOf(playing).getDataSource());
            }
        });
        player.getView().findViewById(R.id.btnExternalPlay).performClick();
        Intent external;
        // This loop skips the tutorial screens that are started in between and stops at the first
        // ACTION_VIEW intent.
        do { // past the tutorial screens
            external = shadowOf(create).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(external.getAction()));
        assertEquals(Uri.parse(address), external.getData());
    }

    @Test
    public void anFtpUploadShowsMySoundsWhenTheyAreAlreadySelected() throws Exception {
        actCreate create = start(actCreate.class);
        dialogSelectSound select = new dialogSelectSound(-1, null);
        select.show(create.getFragmentManager(), "tag");
        select = shown(create, dialogSelectSound.class);
        String name = "mine-" + UUID.randomUUID() + ".mp3";
        pickDeviceSound(create, select, name, new byte[]{1, 2, 3});
        waitForGridShowing(create, select, "uploads/sound/" + MONTH + "/" + name);
    }

    @Test
    public void aRefusedFtpLoginIsToldAndClosesTheLoading() throws Exception {
        actCreate create = start(actCreate.class);
        dialogSelectSound select = new dialogSelectSound(1, null);
        select.show(create.getFragmentManager(), "tag");
        select = shown(create, dialogSelectSound.class);
        List<FTPClient> others = new ArrayList<FTPClient>();
        boolean full = false;
        try {
            // other sessions take every login the server allows, so the app's login is refused
            while (others.size() < 200) {
                FTPClient other = new FTPClient();
                other.connect("ftp.greetingapp.example");
                others.add(other);
                try {
                    full = !other.login(StandIn.FTP_USER, StandIn.FTP_PASS);
                } catch (IOException refused) {
                    full = true;
                }
                if (full)
                    break;
            }
            assertTrue(full);
            String name = "refused-" + UUID.randomUUID() + ".mp3";
            // The main thread shows the loading dialog before the upload thread can report back,
            // as it does on a device, where the network is far slower than a frame.
            final dialogLoading loading;
            // While the main queue is locked, the upload thread cannot post its report, so the
            // loading dialog is caught before it closes.
            synchronized (Looper.getMainLooper().getQueue()) {
                pickDeviceSound(create, select, name, new byte[]{4, 5, 6});
                create.getFragmentManager().executePendingTransactions();
                loading = shownNow(create, dialogLoading.class);
            }
            waitFor(new Condition() {
                public boolean done() {
                    return !loading.isAdded();
                }
            });
            assertEquals("1019 : Upload sound error", ShadowToast.getTextOfLatestToast());
            // After the refusal nothing reaches the FTP server and no row is stored under -1.
            assertNull(StandIn.ftpFile("public_html/uploads/sound/" + MONTH + "/" + name));
            assertNull(find(db().TSounds.selectAll(-1, "fa"), "uploads/sound/" + MONTH + "/" + name));
        } finally {
            // Every extra session is disconnected even when an assertion fails, so later tests can
            // log in again.
            for (FTPClient other : others) {
                try {
                    other.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Test
    public void aPickedSoundWithNoFilePathIsToldAsAnUploadError() throws Exception {
        // The provider is registered under the authority used by the content URI below.
        Robolectric.setupContentProvider(Documents.class, "com.example.documents");
        final actCreate create = start(actCreate.class);
        dialogSelectSound select = new dialogSelectSound(1, null);
        select.show(create.getFragmentManager(), "tag");
        select = shown(create, dialogSelectSound.class);

        pickSound(create, select, Uri.parse("content://com.example.documents/document/12"));

        waitFor(new Condition() {
            public boolean done() {
                return "1019 : Upload sound error".equals(ShadowToast.getTextOfLatestToast()) && !loading(create);
            }
        });
    }

    /** A document provider: it names its documents but gives no file path (no _data column). */
    public static class Documents extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns one row with only a display name, whatever projection is asked
            // for, so no file path can be found.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{"song.mp3"});
            return cursor;
        }

        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---- helpers

    /** The add button, the device source, and the picker's answer: a file the test wrote. */
    private static void pickDeviceSound(Activity activity, dialogSelectSound select, String name, byte[] bytes) throws Exception {
        // The sound is written to the app's files directory and picked as a file URI.
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        pickSound(activity, select, Uri.fromFile(file));
    }

    private static void pickSound(Activity activity, dialogSelectSound select, Uri picked) throws Exception {
        select.getView().findViewById(R.id.btnAdd_sound).performClick();
        dialogSoundGallery gallery = shown(activity, dialogSoundGallery.class);
        gallery.getView().findViewById(R.id.btnSelectFromDevice).performClick();
        ShadowActivity.IntentForResult pick;
        do { // past the tutorial screens, which are started without a request code
            pick = shadowOf(activity).getNextStartedActivityForResult();
        } while (pick.requestCode == -1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("audio/*", pick.intent.getType());
        // The pick result is handed straight to the gallery dialog, as the picker's answer would
        // be.
        gallery.onActivityResult(dialogSoundGallery.REQUEST_CODE_PICK_SOUND, Activity.RESULT_OK,
                new Intent().setData(picked));
    }

    private static void waitForGridShowing(final Activity activity, dialogSelectSound select, final String url) throws Exception {
        final Spinner spinner = (Spinner) select.getView().findViewById(R.id.drdCategory_sound);
        final GridView grid = (GridView) select.getView().findViewById(R.id.gridview_sound);
        waitFor(new Condition() {
            public boolean done() {
                ListAdapter adapter = grid.getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    // The check returns on the first item with the url. It then passes only if the
                    // spinner is at 0 and no loading dialog shows, and otherwise it polls again.
                    if (url.equals(((TSound) adapter.getItem(i)).url))
                        return spinner.getSelectedItemPosition() == 0 && !loading(activity);
                }
                return false;
            }
        });
    }

    private static <T extends Fragment> T shownNow(Activity activity, Class<T> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded())
                return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /**
     * Returns the first sound whose url matches, or null when there is none, which the
     * refused-login test relies on.
     */
    private static TSound find(List<TSound> sounds, String url) {
        for (TSound s : sounds) {
            if (url.equals(s.url))
                return s;
        }
        return null;
    }

    /**
     * Each record's entry.600368124 holds the source path. The test fails when no record of the
     * form has it.
     */
    private static Map<String, String> recorded(String form, String src) throws Exception {
        for (Map<String, String> record : StandIn.formRecords(form)) {
            if (src.equals(record.get("entry.600368124")))
                return record;
        }
        throw new AssertionError("no record of " + src);
    }
}
