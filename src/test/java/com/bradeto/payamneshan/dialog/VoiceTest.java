package com.bradeto.payamneshan.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import Model.TSound;

import android.app.Fragment;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.bradeto.payamneshan.JobSupport;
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
public class VoiceTest extends JobSupport {

    @Test
    public void aRecordedVoiceIsUploadedSharedStoredAndListed() throws Exception {
        signIn("voice.maker@example.com");
        final actCreate create = start(actCreate.class);
        create.findViewById(R.id.btnVoice_create).performClick();
        dialogSelectVoice voices = shown(create, dialogSelectVoice.class);
        voices.getView().findViewById(R.id.btnAdd_voice).performClick();
        dialogRecordVoice record = shown(create, dialogRecordVoice.class);
        View buttons = record.getView();

        buttons.findViewById(R.id.btnRecordStop).performClick(); // record
        Field recorder = dialogRecordVoice.class.getDeclaredField("mRecorder");
        recorder.setAccessible(true);
        String recording = shadowOf((MediaRecorder) recorder.get(record)).getOutputPath();
        byte[] voice = ("voice " + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
        Files.write(new File(recording).toPath(), voice); // what the microphone took down
        buttons.findViewById(R.id.btnRecordStop).performClick(); // stop
        buttons.findViewById(R.id.btnOk).performClick();

        final GridView grid = (GridView) voices.getView().findViewById(R.id.gridview_voice);
        waitFor(new Condition() {
            public boolean done() {
                return grid.getAdapter().getCount() == 1 && !loading(create);
            }
        });
        List<TSound> stored = db().TSounds.selectAll(0, "fa");
        assertEquals(1, stored.size());
        TSound sound = stored.get(0);
        assertEquals(sound.id, ((TSound) grid.getAdapter().getItem(0)).id);
        assertEquals(TSound.sound_mode.uservoice, sound.mode);
        File kept = new File(sound.url);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "payamneshan/voice/" + new File(recording).getName()), kept);
        assertArrayEquals(voice, Files.readAllBytes(kept.toPath()));
        Map<String, String> drive = StandIn.driveInfo(sound.id);
        assertEquals("anyone", drive.get("shared"));
        assertEquals("video/mp4", drive.get("mimeType"));
        assertEquals("voice.maker@example.com", drive.get("owner"));
        assertArrayEquals(voice, StandIn.driveBytes(sound.id));
    }

    @Test
    public void okWithNothingRecordedIsToldAndOkWhileRecordingKeepsItAndFreesTheMicrophone() throws Exception {
        signIn("voice.turner@example.com");
        final actCreate create = start(actCreate.class);
        create.findViewById(R.id.btnVoice_create).performClick();
        dialogSelectVoice voices = shown(create, dialogSelectVoice.class);
        voices.getView().findViewById(R.id.btnAdd_voice).performClick();
        shown(create, dialogRecordVoice.class).getView().findViewById(R.id.btnOk).performClick();
        assertEquals("1009 : Can't save file to your memory", ShadowToast.getTextOfLatestToast());

        voices.getView().findViewById(R.id.btnAdd_voice).performClick();
        dialogRecordVoice record = shown(create, dialogRecordVoice.class);
        record.getView().findViewById(R.id.btnRecordStop).performClick(); // record
        Field field = dialogRecordVoice.class.getDeclaredField("mRecorder");
        field.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) field.get(record);
        byte[] voice = ("voice " + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
        Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), voice);
        record.getView().findViewById(R.id.btnOk).performClick(); // while recording

        final GridView grid = (GridView) voices.getView().findViewById(R.id.gridview_voice);
        waitFor(new Condition() {
            public boolean done() {
                return grid.getAdapter().getCount() == 1 && !loading(create);
            }
        });
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertArrayEquals(voice, Files.readAllBytes(new File(db().TSounds.selectAll(0, "fa").get(0).url).toPath()));
    }

    private static boolean loading(actCreate activity) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof dialogLoading && f.isAdded())
                return true;
        }
        return false;
    }
}
