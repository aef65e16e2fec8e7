/*
 * Robolectric tests of the two lists actMyItem shows in gridview_my_item: favourites, and the
 * user's own messages. One test marks a gallery card as a favourite from the main screen, opens
 * favourites through the drawer, and reads the grid. The other inserts two user cards straight
 * into the database and opens them from the New tab. It checks their order and the reuse of the
 * effect icon, then deletes one through the confirm dialog. The grid and card helpers read the
 * adapter, so assertions see the data behind the rows and not only the rows laid out.
 */
package com.bradeto.payamneshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Model.GlobalValue;
import Model.TItem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;

public class MyItemTest extends AppTestSupport {

    private static GridView grid(actMyItem screen) {
        return (GridView) screen.findViewById(R.id.gridview_my_item);
    }

    private static TItem card(GridView grid, int position) {
        // This reads the adapter's item for a position, so it works whether or not that row has
        // been laid out.
        return (TItem) grid.getAdapter().getItem(position);
    }

    @Test
    public void heartOnAGalleryCardMakesItAFavourite() throws Exception {
        signedOut();
        actMain main = start(actMain.class);
        // the New tab shows first; its newest Persian card is fa-14-1
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);

        // findViewById returns the first matching heart button in the pager's view tree, which
        // here is on the card the assertions below name.
        pager.findViewById(R.id.btnFavoritesGallery).performClick();

        assertEquals(main.getString(R.string.abc_added_to_favorites), ShadowToast.getTextOfLatestToast());
        assertTrue(db().TItems.selectById("fa-14-1").favorite);
        MainTest.clickDrawer(main, 1002);
        // actMyItem is started with the intent the drawer entry sent, so it gets whatever extras
        // select the favourites list.
        actMyItem favourites = start(actMyItem.class, nextStarted(main));
        assertEquals(1, grid(favourites).getAdapter().getCount());
        assertEquals("fa-14-1", card(grid(favourites), 0).id);

        // a second tap takes it back out
        pager.findViewById(R.id.btnFavoritesGallery).performClick();
        assertEquals(main.getString(R.string.abc_removed_from_favorites), ShadowToast.getTextOfLatestToast());
        assertFalse(db().TItems.selectById("fa-14-1").favorite);
    }

    /**
     * This builds a user card from the default Persian message item. It overrides the effect,
     * moves the card to the userItems category, sets the text, and inserts it. The date uses the
     * same yyyy-MM-dd HH-mm form as Utility.getCurrentDate. The test tells cards apart by id, so
     * it relies on each call giving a distinct id.
     */
    private static TItem userCard(String message, String date, String effect) {
        TItem item = GlobalValue.DEFAULT_MESSAGE_ITEM("fa");
        item.effect = effect;
        item.cat_id = TItem.static_cat.userItems.getValue();
        item.msg1 = message;
        item.msg2 = "";
        item.date = date;
        db().TItems.insert(item);
        return item;
    }

    @Test
    public void myMessagesListsTheUsersCardsAndDeletesOne() throws Exception {
        String tag = UUID.randomUUID().toString();
        // The future dates place these cards ahead of any others. Because 01-02 is later than
        // 01-01, the newer card comes first in the newest-first list.
        TItem newer = userCard("newer " + tag, "2030-01-02 10-00", "");
        TItem older = userCard("older " + tag, "2030-01-01 10-00", "heart");
        signedOut();
        actMain main = start(actMain.class);
        // the New tab's "my messages" button
        main.findViewById(R.id.btn2).performClick();
        actMyItem mine = start(actMyItem.class, nextStarted(main));
        GridView grid = grid(mine);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(newer.id, card(grid, 0).id);
        // An empty msg2 leaves a trailing newline after msg1 in the detail label.
        assertEquals(shaped("newer " + tag + "\n"), ((TextView) grid.getChildAt(0).findViewById(R.id.txtDetail)).getText().toString());
        // a row hidden for a card without an effect shows the effect of the card it is reused for
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.imgEffectGallery).getVisibility());
        // If the adapter only ever hid the icon and never showed it again, the reused row would
        // stay INVISIBLE here.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, row, grid).findViewById(R.id.imgEffectGallery).getVisibility());

        // This presses the close icon on row 0, the newer card.
        grid.getChildAt(0).findViewById(R.id.imgClose).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The yes answer sits on the negative button, so the test presses BUTTON_NEGATIVE.
        // Swapping the dialog's button roles breaks the deletion.
        assertEquals(mine.getString(R.string.abc_yes), ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle lets the deletion and the list refresh run before the checks.
        idle();

        // The deletion shows in both the grid and the database: only the older card is left in
        // each, and the deleted toast is shown.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(older.id, card(grid, 0).id);
        List<TItem> stored = db().TItems.selectByCatId(TItem.static_cat.userItems.getValue(), "fa");
        assertEquals(1, stored.size());
        assertEquals(older.id, stored.get(0).id);
        assertEquals(mine.getString(R.string.abc_deleted), ShadowToast.getTextOfLatestToast());
    }
}
