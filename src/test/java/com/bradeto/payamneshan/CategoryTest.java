/*
 * Checks how categories lead to cards. Both the drawer entry and a category card start actListItem
 * with the category id and title as extras. The list then shows that category's cards, and tapping
 * a card starts actView with the card's id. The second test checks selectActiveCat against the tab
 * property for each language.
 */
package com.bradeto.payamneshan;

import static org.junit.Assert.assertEquals;

import Model.TCategory;
import Model.TItem;
import Model.TProperty;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryTest extends AppTestSupport {

    private static void assertList(Intent intent, int id, String title) {
        assertEquals(actListItem.class.getName(), intent.getComponent().getClassName());
        // A missing id extra reads as 0, so it cannot pass for a real category.
        assertEquals(id, intent.getIntExtra("id", 0));
        assertEquals(title, intent.getStringExtra("title"));
    }

    @Test
    public void drawerEntryAndCategoryCardOpenTheCategorysCards() throws Exception {
        signedOut();
        TProperty.set(TProperty.PROPERTY.LANGUAGE, "en");
        actMain main = start(actMain.class);

        // With English chosen, the drawer entry with identifier 107 is expected to open the list
        // titled Congratulations.
        MainTest.clickDrawer(main, 107);
        Intent fromDrawer = nextStarted(main);
        assertList(fromDrawer, 107, "Congratulations");

        // Taps the tab at index 6 of the strip; the category grid it shows is read next.
        MainTest.tabStrip(main).getChildAt(6).performClick();
        idle();
        GridView categories = (GridView) main.findViewById(R.id.gridview_category);
        categories.getChildAt(0).findViewById(R.id.cardViewCategory).performClick();
        // The grid's first card is expected to be category 101, titled Love.
        assertList(nextStarted(main), 101, "Love");

        // nextStarted only records the intent, so the list is started here from the drawer's own
        // intent.
        actListItem list = start(actListItem.class, fromDrawer);
        assertEquals("Congratulations", ((TextView) list.findViewById(R.id.toolbar_title)).getText().toString());
        GridView cards = (GridView) list.findViewById(R.id.gridview_item);
        // Category 107 is expected to hold two cards in English.
        assertEquals(2, cards.getAdapter().getCount());
        TItem newest = db().TItems.selectById("en-107-1");
        // A card's detail line is its two messages joined by a newline and reshaped.
        assertEquals(shaped(newest.msg1 + "\n" + newest.msg2),
                ((TextView) cards.getChildAt(0).findViewById(R.id.txtDetail)).getText().toString());

        cards.getChildAt(0).findViewById(R.id.cardViewItem).performClick();
        Intent view = nextStarted(list);
        assertEquals(actView.class.getName(), view.getComponent().getClassName());
        assertEquals("en-107-1", view.getStringExtra("id"));
    }

    private static List<Integer> activeIds(String lang) {
        List<Integer> ids = new ArrayList<Integer>();
        for (TCategory category : db().TCategories.selectActiveCat(lang))
            ids.add(category.id);
        return ids;
    }

    @Test
    public void activeCategoriesFollowTheTabPropertyOfTheLanguage() throws Exception {
        // the property's order wins over the categories' own order; ids of no category of the
        // language are left out
        TProperty.set(TProperty.PROPERTY.CATEGORY_TAB_FA, "14,3,101,1");
        // 101 is not a Persian category, so it is dropped, and the rest keep the property's order:
        // 14, 3, 1.
        assertEquals(Arrays.asList(14, 3, 1), activeIds("fa"));

        TProperty.set(TProperty.PROPERTY.LANGUAGE, "en");
        TProperty.set(TProperty.PROPERTY.CATEGORY_TAB_EN, "107,3,101");
        // Here 3 is the id that is dropped, leaving 107, 101.
        assertEquals(Arrays.asList(107, 101), activeIds("en"));
    }
}
