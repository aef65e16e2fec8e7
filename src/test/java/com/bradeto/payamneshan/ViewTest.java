/*
 * Opens actView on a stored card and checks what it shows and what its buttons start. A card given
 * a link shows its texts and colours and loads both images. Share, open, edit and analytics each
 * start an intent that carries the link or the id, and favorite toggles the stored flag. The
 * seeded gallery card has no link, so only edit and favorite stay visible.
 */
package com.bradeto.payamneshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Model.TItem;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** actView: the stored card and what can be done with it. */
public class ViewTest extends AppTestSupport {

    @Test
    public void aSavedCardIsShownWithItsActions() throws Exception {
        // The test copies a seeded card under a new id and gives it a link, so the link actions
        // appear without changing the seeded row.
        TItem card = db().TItems.selectById("fa-3-1");
        card.id = UUID.randomUUID().toString();
        card.url = "https://shortlinks.example/v" + card.id.substring(0, 8);
        db().TItems.insert(card);
        // actView finds its card by the "id" string extra.
        final actView a = start(actView.class, new Intent().putExtra("id", card.id));

        TextView msg1 = (TextView) a.findViewById(R.id.txtMsg1_view);
        // The expected texts go through shaped, the same transform the assertions elsewhere use
        // for on-screen text. Colours are stored as hex without "#".
        assertEquals(shaped(card.msg1), msg1.getText().toString());
        assertEquals(shaped(card.msg2), ((TextView) a.findViewById(R.id.txtMsg2_view)).getText().toString());
        assertEquals(Color.parseColor("#" + card.forecolor), msg1.getCurrentTextColor());
        assertEquals(Color.parseColor("#" + card.bgcolor), ((ColorDrawable) a.findViewById(R.id.frameContainer_view).getBackground()).getColor());
        // Both images load after the screen starts, so the test polls until both drawables are
        // set.
        waitFor(new Condition() {
            public boolean done() {
                return ((ImageView) a.findViewById(R.id.imgBackground_view)).getDrawable() != null
                        && ((ImageView) a.findViewById(R.id.imgEffect_view)).getDrawable() != null;
            }
        });

        // Share wraps an ACTION_SEND intent in a chooser, and the inner intent carries the link as
        // its text.
        Intent chooser = press(a, R.id.btnShare_view);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(card.url, share.getStringExtra(Intent.EXTRA_TEXT));
        Intent open = press(a, R.id.btnOpen_view);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(card.url), open.getData());
        Intent edit = press(a, R.id.btnEdit_view);
        assertEquals(actCreate.class.getName(), edit.getComponent().getClassName());
        assertEquals(card.id, edit.getStringExtra("id"));
        Intent analytics = press(a, R.id.btnAnalytics_view);
        assertEquals(actAnalytics.class.getName(), analytics.getComponent().getClassName());
        assertEquals(card.url, analytics.getStringExtra("url"));

        // Each click flips the stored favorite flag: the first sets it and shows the toast, and
        // the second clears it.
        a.findViewById(R.id.btnFavorite_view).performClick();
        assertTrue(db().TItems.selectById(card.id).favorite);
        assertEquals(a.getString(R.string.abc_added_to_favorites), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btnFavorite_view).performClick();
        assertFalse(db().TItems.selectById(card.id).favorite);
    }

    @Test
    public void aGalleryCardWithoutShortLinkHidesTheLinkActions() throws Exception {
        actView a = start(actView.class, new Intent().putExtra("id", "fa-3-1"));
        assertEquals(shaped(db().TItems.selectById("fa-3-1").msg1), ((TextView) a.findViewById(R.id.txtMsg1_view)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.btnShare_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btnOpen_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btnAnalytics_view).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnEdit_view).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnFavorite_view).getVisibility());
    }

    /**
     * Clicks a button and returns the next intent the activity started, by way of nextStarted.
     */
    private static Intent press(actView a, int button) throws Exception {
        a.findViewById(button).performClick();
        return nextStarted(a);
    }
}
