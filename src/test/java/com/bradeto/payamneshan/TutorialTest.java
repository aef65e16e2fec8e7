/*
 * Checks the two-step tutorial that the create screen starts when its picture dialog first opens.
 * It reads the steps from the intent extras and then runs the tutorial activity itself. The test
 * steps through with the got-it button, and tutorialIntent gets the same intent again for the skip
 * case. A second opening of the dialog must start nothing.
 */
package com.bradeto.payamneshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bradeto.payamneshan.dialog.dialogSelectPicture;
import com.bradeto.tutorialview.TutorialActivity;
import com.bradeto.tutorialview.object.Tutorial;
import com.bradeto.tutorialview.object.TutorialIntentBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** The first-run tutorial of the picture dialog on the create screen. */
public class TutorialTest extends AppTestSupport {

    /**
     * These are the exact titles expected for the two steps. The second title ends in a space, so
     * a trimmed title would fail the equality checks.
     */
    private static final String ADD_PICTURE = "\u0627\u0641\u0632\u0648\u062f\u0646 \u0639\u06a9\u0633";
    private static final String CHOOSE_CATEGORY = "\u0627\u0646\u062a\u062e\u0627\u0628 \u062f\u0633\u062a\u0647\u200c\u0628\u0646\u062f\u06cc ";

    /** Opens the picture dialog as the user does, by tapping the card's picture. */
    private static dialogSelectPicture openPictureDialog(actCreate create) throws Exception {
        create.findViewById(R.id.imgBackground_create).performClick();
        return shown(create, dialogSelectPicture.class);
    }

    /**
     * This repeats the first half of the main test in a fresh create screen, so
     * skipClosesTheTutorialAtOnce can build the tutorial from a real intent.
     */
    private static Intent tutorialIntent() throws Exception {
        actCreate create = start(actCreate.class);
        openPictureDialog(create);
        Intent next = nextStarted(create);
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(TutorialActivity tutorial, int id) {
        return ((TextView) tutorial.findViewById(id)).getText().toString();
    }

    private static String title(TutorialActivity tutorial) {
        return text(tutorial, R.id.tutorial_info_text_title);
    }

    @Test
    public void pictureDialogShowsTheTwoStepTutorialOnce() throws Exception {
        actCreate create = start(actCreate.class);
        dialogSelectPicture dialog = openPictureDialog(create);
        Intent next = nextStarted(create);
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // The list holds Tutorial parcelables from another package, so the extras must be read
        // with that class's loader or unmarshalling fails.
        next.setExtrasClassLoader(Tutorial.class.getClassLoader());
        ArrayList<Tutorial> steps = next.getParcelableArrayListExtra(TutorialIntentBuilder.EXTRA_WALK_THROUGH_LIST);
        assertEquals(2, steps.size());
        assertEquals(ADD_PICTURE, steps.get(0).getTitle());
        assertEquals(CHOOSE_CATEGORY, steps.get(1).getTitle());

        // got it leads to the second step, and after it the tutorial closes
        final TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
        assertEquals(ADD_PICTURE, title(tutorial));
        assertEquals(tutorial.getString(R.string.abc_next), text(tutorial, R.id.got_it_button_view_text));
        tutorial.findViewById(R.id.got_it_button_view).performClick();
        // The title changes after the click returns, not inside it, so it is polled rather than
        // read at once.
        waitFor(new Condition() {
            public boolean done() {
                return CHOOSE_CATEGORY.equals(title(tutorial));
            }
        });
        // At this point the tutorial has moved to the second step but is still open, and the
        // button now reads as the end label.
        assertFalse(tutorial.isFinishing());
        assertEquals(tutorial.getString(R.string.abc_end), text(tutorial, R.id.got_it_button_view_text));
        assertEquals("no skip on the last step", View.GONE, tutorial.findViewById(R.id.skip_button_view).getVisibility());
        tutorial.findViewById(R.id.got_it_button_view).performClick();
        waitFor(new Condition() {
            public boolean done() {
                return tutorial.isFinishing();
            }
        });

        // a second time the dialog starts nothing
        dialog.dismiss();
        idle();
        openPictureDialog(create);
        Thread.sleep(800);
        idle();
        idle();
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    @Test
    public void skipClosesTheTutorialAtOnce() throws Exception {
        // Skip is checked right after the click with no wait, which requires the tutorial to
        // finish synchronously.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent()).setup().get();
        assertEquals(tutorial.getString(R.string.abc_skip), text(tutorial, R.id.skip_button_view));
        tutorial.findViewById(R.id.skip_button_view).performClick();
        assertTrue(tutorial.isFinishing());
    }
}
