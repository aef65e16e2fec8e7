/*
 * Drives voice recording in actCreate: the voice button opens dialogSelectVoice, and its add
 * button opens dialogRecordVoice. There btnRecordStop starts recording, a second tap stops it, and
 * OK finishes. Right after the record tap, startRecording writes chosen bytes to the shadow
 * recorder's output path. Those bytes can then be followed to the file kept under
 * payamneshan/voice and to the Drive copy read through StandIn. listed waits for the grid to hold
 * one voice with no loading showing, and then the tests check the database row, the file and the
 * Drive metadata.
 */
package com.bradeto.payamneshan.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import Model.TSound;

import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.bradeto.payamneshan.AppTestSupport;
import com.bradeto.payamneshan.R;
import com.bradeto.payamneshan.actCreate;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.StandIn;

/** Recording a voice, which is kept on the device, uploaded to Drive, shared, and listed. */
public class VoiceTest extends AppTestSupport {

    @Test
    public void aRecordedVoiceIsUploadedSharedStoredAndListed() throws Exception {
        signIn("voice.maker@example.com");
        actCreate create = start(actCreate.class);
        dialogSelectVoice voices = openVoices(create);
        dialogRecordVoice record = openRecorder(create, voices);
        View buttons = record.getView();

        // A random UUID makes the bytes unique to this run, so matching them locally and on Drive
        // ties both copies to this recording.
        byte[] voice = ("voice " + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
        // The output path is taken here so the kept file's name can be compared with it at the
        // end.
        String recording = shadowOf(startRecording(record, voice)).getOutputPath();
        buttons.findViewById(R.id.btnRecordStop).performClick(); // stop
        buttons.findViewById(R.id.btnOk).performClick();

        GridView grid = listed(create, voices);
        List<TSound> stored = db().TSounds.selectAll(0, "fa");
        assertEquals(1, stored.size());
        TSound sound = stored.get(0);
        assertEquals(sound.id, ((TSound) grid.getAdapter().getItem(0)).id);
        assertEquals(TSound.sound_mode.uservoice, sound.mode);
        File kept = new File(sound.url);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "payamneshan/voice/" + new File(recording).getName()), kept);
        assertArrayEquals(voice, Files.readAllBytes(kept.toPath()));
        // The sound's id also serves as the Drive file id for StandIn's lookups; the upload must
        // be shared with anyone, typed video/mp4, and owned by the signed-in account.
        Map<String, String> drive = StandIn.driveInfo(sound.id);
        assertEquals("anyone", drive.get("shared"));
        assertEquals("video/mp4", drive.get("mimeType"));
        assertEquals("voice.maker@example.com", drive.get("owner"));
        assertArrayEquals(voice, StandIn.driveBytes(sound.id));
    }

    @Test
    public void okWithNothingRecordedIsToldAndOkWhileRecordingKeepsItAndFreesTheMicrophone() throws Exception {
        signIn("voice.turner@example.com");
        actCreate create = start(actCreate.class);
        dialogSelectVoice voices = openVoices(create);
        openRecorder(create, voices).getView().findViewById(R.id.btnOk).performClick();
        // OK before any recording gives this error toast with code 1009, and the rest of the test
        // opens a fresh recorder.
        assertEquals("1009 : Can't save file to your memory", ShadowToast.getTextOfLatestToast());

        dialogRecordVoice record = openRecorder(create, voices);
        byte[] voice = ("voice " + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
        MediaRecorder recorder = startRecording(record, voice);
        record.getView().findViewById(R.id.btnOk).performClick(); // while recording

        listed(create, voices);
        // OK pressed mid-recording must leave the recorder released and still keep the bytes
        // written so far.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertArrayEquals(voice, Files.readAllBytes(new File(db().TSounds.selectAll(0, "fa").get(0).url).toPath()));
    }

    private static dialogSelectVoice openVoices(actCreate create) throws Exception {
        create.findViewById(R.id.btnVoice_create).performClick();
        return shown(create, dialogSelectVoice.class);
    }

    private static dialogRecordVoice openRecorder(actCreate create, dialogSelectVoice voices) throws Exception {
        voices.getView().findViewById(R.id.btnAdd_voice).performClick();
        return shown(create, dialogRecordVoice.class);
    }

    /** Taps record, and writes down what the microphone takes; gives the recorder. */
    private static MediaRecorder startRecording(dialogRecordVoice record, byte[] voice) throws Exception {
        record.getView().findViewById(R.id.btnRecordStop).performClick();
        // mRecorder is read by reflection after the tap; renaming that field in dialogRecordVoice
        // breaks startRecording.
        Field field = dialogRecordVoice.class.getDeclaredField("mRecorder");
        field.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) field.get(record);
        Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), voice);
        return recorder;
    }

    /** The voice list once it shows one voice and its upload is done. */
    private static GridView listed(final actCreate create, dialogSelectVoice voices) throws Exception {
        final GridView grid = (GridView) voices.getView().findViewById(R.id.gridview_voice);
        waitFor(new Condition() {
            public boolean done() {
                // Both conditions are polled together: exactly one item in the grid, and no
                // loading reported for actCreate.
                return grid.getAdapter().getCount() == 1 && !loading(create);
            }
        });
        return grid;
    }
}
