/*
 * Checks three library pieces on their own. ProgressHttpEntityWrapper must report progress once
 * per write as a percentage of the body written. The download button of Utility.showDialogPay must
 * open actAlert in "original" mode, and the TUsers store must round-trip insert, select, update
 * and delete by email.
 */
package com.bradeto.payamneshan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Model.TUser;

import Service.ProgressHttpEntityWrapper;
import Service.Utility;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.apache.http.entity.InputStreamEntity;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LibraryTest extends AppTestSupport {

    @Test
    public void uploadProgressIsReportedOncePerWriteAsPercentUpTo100() throws Exception {
        byte[] body = new byte[10000];
        // A fixed seed of 7 gives the same 10 000-byte body on every run.
        new Random(7).nextBytes(body);
        final List<Float> reported = new ArrayList<Float>();
        final List<Integer> writtenAfterEachWrite = new ArrayList<Integer>();
        // Records the total size after each write(byte[], int, int) call, so that each progress
        // report can be matched to exactly one write.
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override
            public synchronized void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                writtenAfterEachWrite.add(size());
            }
        };

        new ProgressHttpEntityWrapper(new InputStreamEntity(new ByteArrayInputStream(body), body.length),
                new ProgressHttpEntityWrapper.ProgressCallback() {
                    public void progress(float progress) {
                        reported.add(progress);
                    }
                }).writeTo(out);

        assertArrayEquals(body, out.toByteArray());
        // More than one write is needed, or the per-write reporting would not be tested.
        assertTrue("written in several parts", writtenAfterEachWrite.size() > 1);
        assertEquals(writtenAfterEachWrite.size(), reported.size());
        for (int i = 0; i < reported.size(); i++)
            assertEquals(writtenAfterEachWrite.get(i) * 100f / body.length, reported.get(i), 0.01f);
        assertEquals(100f, reported.get(reported.size() - 1), 0.001f);
    }

    @Test
    public void payDialogDownloadButtonOpensTheOriginalVersionAlert() throws Exception {
        // actAlert in login_help mode serves only as a live screen to host the dialog.
        actAlert screen = start(actAlert.class, new Intent().putExtra("mode", "login_help"));
        Utility.showDialogPay(screen);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is the download button, labelled with abc_download.
        assertEquals(screen.getString(R.string.abc_download), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Pressing it starts actAlert again with the mode extra "original".
        Intent next = nextStarted(screen);
        assertEquals(actAlert.class.getName(), next.getComponent().getClassName());
        assertEquals("original", next.getStringExtra("mode"));
    }

    @Test
    public void userStoreInsertsSelectsUpdatesAndDeletes() throws Exception {
        TUser store = db().TUsers;
        store.insert(new TUser("ana@example.com", "Ana", "http://pic/ana", true));
        store.insert(new TUser("bob@example.com", "Bob", "", false));

        TUser ana = store.select("ana@example.com");
        assertEquals("Ana", ana.name);
        assertEquals("http://pic/ana", ana.pictureUri);
        assertTrue(ana.active);

        // update returns the number of rows changed: 1 for a stored email, 0 for an unknown one,
        // which is not inserted.
        assertEquals(1, store.update(new TUser("ana@example.com", "Ana B", "http://pic/ana2", false)));
        assertEquals(0, store.update(new TUser("nobody@example.com", "X", "", true)));
        ana = store.select("ana@example.com");
        assertEquals("Ana B", ana.name);
        assertEquals("http://pic/ana2", ana.pictureUri);
        assertFalse(ana.active);
        // Both rows remain after the updates.
        assertEquals(2, store.selectAll().size());

        // delete removes by email, leaving only the first user.
        store.delete("bob@example.com");
        List<TUser> all = store.selectAll();
        assertEquals(1, all.size());
        assertEquals("ana@example.com", all.get(0).email);
    }
}
