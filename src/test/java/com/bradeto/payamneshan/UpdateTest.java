/*
 * Runs the app's content update through updateApp.checkUpdate and checks the database and
 * preferences afterwards. The server's four lists are all at version 2 and it sends three update
 * rows. A list is replaced only when the device's stored version is lower. A newer main version
 * removes every row except the user's own and reloads all update rows. When offline, the callback
 * reports false and nothing changes. Each test reads the database through db() and MyPreferences
 * directly, so the checks see what was stored, not values cached in memory.
 */
package com.bradeto.payamneshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.GlobalValue;
import Model.TItem;
import Model.TPicture;
import Model.TProperty;
import Model.TUpdate;

import Service.DatabaseHandler;
import Service.MyPreferences;
import Service.updateApp;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** The content update against the stand-in's configuration_15.json (lists at version 2, three update rows). */
public class UpdateTest extends AppTestSupport {

    /**
     * The callback may run on another thread after checkUpdate returns. A one-element array lets
     * the anonymous class write the result, and null means it has not been called yet. waitFor
     * polls until it is set, and the unboxed value is returned.
     */
    private static boolean checkUpdate() throws Exception {
        final Boolean[] result = new Boolean[1];
        updateApp.checkUpdate(RuntimeEnvironment.getApplication(), new updateApp.onUpdateCallback() {
            public void update(boolean isSuccess) {
                result[0] = isSuccess;
            }
        });
        waitFor(new Condition() {
            public boolean done() {
                return result[0] != null;
            }
        });
        return result[0];
    }

    /**
     * This helper and the one below run a single-value query on the readable database, so a test
     * can check table contents without going through the model classes.
     */
    private static long count(String sql) {
        return DatabaseUtils.longForQuery(db().getReadableDatabase(), sql, null);
    }

    private static String one(String sql) {
        return DatabaseUtils.stringForQuery(db().getReadableDatabase(), sql, null);
    }

    @Test
    public void newerListsAndUpdateRowsAreLoadedAndTheirVersionsStored() throws Exception {
        // This is read before the update to prove that the first tab comes from the seeded
        // categories. The same call after the update must return the server's colour.
        assertEquals("4caf50", GlobalValue.getCatIdByTabPosition(0, db()).color);
        assertTrue(checkUpdate());
        // the tabs show the new categories, not those read before the update
        assertEquals("00897b", GlobalValue.getCatIdByTabPosition(0, db()).color);

        // the four lists are the server's now, at its versions
        assertEquals(1, count("SELECT COUNT(*) FROM TCategory WHERE c01=108"));
        assertEquals(0, count("SELECT COUNT(*) FROM TCategory WHERE c01=103"));
        // each id keeps the seeded title, so the tabs keep their names; the birthday card is under birthday
        String[][] seeded = {{"22", "\u062a\u0628\u0631\u06cc\u06a9"}, {"1", "\u062a\u0648\u0644\u062f"}, {"105", "Friendship"}, {"107", "Congratulations"}};
        for (String[] category : seeded)
            assertEquals(category[1], one("SELECT c02 FROM TCategory WHERE c01=" + category[0]));
        // After the update, the seeded birthday card points at category 1.
        assertEquals(1, (int) db().TItems.selectById("7f3c2a10-1b2d-4e5f-9a01-000000000102").cat_id);
        assertEquals("4", one("SELECT c03 FROM TPictureCategory WHERE c01=1 AND c04='fa'"));
        assertEquals("\u0634\u0627\u062f", one("SELECT c02 FROM TSoundCategory WHERE c01=2 AND c04='fa'"));
        assertEquals("ffca28", one("SELECT c04 FROM TEffect WHERE c01='firework' AND c05='fa'"));
        // The enum name is the assertion message, so a failure names the list whose version was
        // not stored as "2".
        for (TProperty.PROPERTY p : new TProperty.PROPERTY[]{TProperty.PROPERTY.CATEGORY_VERSION,
                TProperty.PROPERTY.PICTURE_CATEGORY_VERSION, TProperty.PROPERTY.SOUND_CATEGORY_VERSION,
                TProperty.PROPERTY.EFFECT_VERSION})
            assertEquals(p.name(), "2", TProperty.get(p));

        // the update rows' batches and their versions
        assertEquals("\u0639\u0634\u0642 \u0628\u0647\u0627\u0631\u06cc", db().TItems.selectById("7f3c2a10-1b2d-4e5f-9a01-000000000101").title);
        assertEquals(1, count("SELECT COUNT(*) FROM TSound WHERE c01=1201"));
        assertEquals(1, count("SELECT COUNT(*) FROM TPicture WHERE c01=1401"));
        DatabaseHandler db = db();
        // TUpdates.get takes an update id and a mode and returns the version stored for that row.
        // Row 1 of items is at 2, and rows 12 and 14 are at 1.
        assertEquals(2, (int) db.TUpdates.get(1, TUpdate.update_mode.item));
        assertEquals(1, (int) db.TUpdates.get(12, TUpdate.update_mode.sound));
        assertEquals(1, (int) db.TUpdates.get(14, TUpdate.update_mode.picture));

        // stored, not only defaulted
        assertEquals("15", MyPreferences.get("property__" + TProperty.PROPERTY.APP_VERSION.getValue()));
        assertEquals("3,22,1,2,14", MyPreferences.get("property__" + TProperty.PROPERTY.CATEGORY_TAB_FA.getValue()));
        assertEquals("101,102,105,107", MyPreferences.get("property__" + TProperty.PROPERTY.CATEGORY_TAB_EN.getValue()));
    }

    @Test
    public void listNotNewerIsLeftAloneAndNewerMainVersionKeepsOnlyTheUsersOwn() throws Exception {
        // The category version is set to 5, above the server's 2, so the category list must be
        // left alone. The main version is set to 0, below the server's 1, so the wipe must happen.
        TProperty.set(TProperty.PROPERTY.CATEGORY_VERSION, "5");
        TProperty.set(TProperty.PROPERTY.MAIN_VERSION, "0");
        String own = UUID.randomUUID().toString();
        // A user item and a user picture share one random id. They are the only rows that must
        // survive the main-version reload.
        TItem item = GlobalValue.DEFAULT_MESSAGE_ITEM("fa");
        item.id = own;
        item.cat_id = TItem.static_cat.userItems.getValue();
        db().TItems.insert(item);
        db().TPictures.insert(new TPicture(own, TPicture.picture_mode.userpic, "drive-id", "/sdcard/p.jpg", "000000", "ffffff", 0, 0, ""));

        assertTrue(checkUpdate());

        // not newer: the device's categories and version stay
        assertEquals("5", TProperty.get(TProperty.PROPERTY.CATEGORY_VERSION));
        assertEquals(1, count("SELECT COUNT(*) FROM TCategory WHERE c01=103"));
        assertEquals(0, count("SELECT COUNT(*) FROM TCategory WHERE c01=108"));

        // newer main version: only the user's own rows survive, every update row reloads
        assertEquals("1", TProperty.get(TProperty.PROPERTY.MAIN_VERSION));
        assertEquals(1, count("SELECT COUNT(*) FROM TItem WHERE c01='" + own + "'"));
        assertEquals(1, count("SELECT COUNT(*) FROM TPicture WHERE c01='" + own + "'"));
        // These seeded rows are not the user's own, so they must be gone after the reload.
        assertEquals(0, count("SELECT COUNT(*) FROM TItem WHERE c01='fa-22-1'"));
        assertEquals(0, count("SELECT COUNT(*) FROM TPicture WHERE c01=1 AND c08=1"));
        // Row 6 is expected to have no version after the reload, while row 1 is reloaded to 2 and
        // its item is back in TItem.
        assertEquals(0, (int) db().TUpdates.get(6, TUpdate.update_mode.item));
        assertEquals(2, (int) db().TUpdates.get(1, TUpdate.update_mode.item));
        assertEquals(1, count("SELECT COUNT(*) FROM TItem WHERE c01='7f3c2a10-1b2d-4e5f-9a01-000000000101'"));
    }

    @Test
    public void offlineCallsBackFalseAndChangesNothing() throws Exception {
        // With no active network info, the update treats the device as offline.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        assertFalse(checkUpdate());

        // Nothing is written while offline: neither version reaches preferences, and the seeded
        // category and update row 1 at version 1 stay as they were.
        assertEquals("", MyPreferences.get("property__" + TProperty.PROPERTY.CATEGORY_VERSION.getValue()));
        assertEquals("", MyPreferences.get("property__" + TProperty.PROPERTY.APP_VERSION.getValue()));
        assertEquals(1, count("SELECT COUNT(*) FROM TCategory WHERE c01=103"));
        assertEquals(1, (int) db().TUpdates.get(1, TUpdate.update_mode.item));
    }
}
