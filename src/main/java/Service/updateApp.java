/*
 * CheckUpdate runs update on a new thread when the device is online. The configuration JSON is
 * read from GlobalValue.CONFIGURATION_URL. Update compares each version in it with the value
 * stored in TProperty, downloads the matching JSON array for each newer one, and rewrites the
 * database tables. Each stored version is written only after its table has been rewritten. The
 * outcome reaches the caller through onUpdateCallback on that worker thread, so any UI work must
 * be posted to the main thread.
 */
package Service;

import Model.GlobalValue;
import Model.TProperty;
import Model.TUpdate;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Brings the local content up to the server's configuration: a list whose version is newer
 * replaces that list, a newer update row reloads its items, sounds or pictures, and a newer main
 * version clears all but the user's own items and pictures so every row loads anew.
 */
public class updateApp {

    public interface onUpdateCallback {
        void update(boolean isSuccess);
    }

    /**
     * Runs on a worker thread and calls back there, with false when offline or on any failure.
     */
    public static void checkUpdate(final Context context, final onUpdateCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                boolean isSuccess = false;
                try {
                    if (Utility.isDeviceOnline(context)) {
                        // Any exception from download, parsing or the database ends the run here
                        // with isSuccess still false.
                        update(new DatabaseHandler(context), new JSONObject(WebServiseUtility.readTxtUrl_String(GlobalValue.CONFIGURATION_URL)));
                        isSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Called exactly once per checkUpdate, whether the update succeeded, failed or was
                // skipped.
                callback.update(isSuccess);
            }
        }).start();
    }

    private static void update(DatabaseHandler db, JSONObject config) throws Exception {
        // These three values are stored before any version check, so they persist even if a later
        // step throws.
        TProperty.set(TProperty.PROPERTY.APP_VERSION, config.getString("APP_VERSION"));
        TProperty.set(TProperty.PROPERTY.CATEGORY_TAB_FA, config.getString("CATEGORY_TAB_FA"));
        TProperty.set(TProperty.PROPERTY.CATEGORY_TAB_EN, config.getString("CATEGORY_TAB_EN"));

        // This runs before the update rows are read. Clearing TUpdates here means the loop below
        // compares against the emptied table in the same pass.
        if (isNewer(config, TProperty.PROPERTY.MAIN_VERSION)) {
            db.TPictures.execSQL(db.TItems.deleteUnlessUserItem());
            db.TPictures.execSQL(db.TPictures.deleteUnlessUserPic());
            db.TUpdates.deleteAll();
            setVersion(config, TProperty.PROPERTY.MAIN_VERSION);
        }
        if (isNewer(config, TProperty.PROPERTY.CATEGORY_VERSION)) {
            // Each list is downloaded before its table is cleared, so a failed download leaves the
            // old rows. Its version is set only after the insert, so a failure is retried next
            // time.
            JSONArray json = readJSON(GlobalValue.CATEGORY_URL);
            db.TCategories.deleteAll();
            db.TCategories.insert(json);
            setVersion(config, TProperty.PROPERTY.CATEGORY_VERSION);
        }
        if (isNewer(config, TProperty.PROPERTY.PICTURE_CATEGORY_VERSION)) {
            JSONArray json = readJSON(GlobalValue.PICTURE_CATEGORY_URL);
            db.TPictureCategories.deleteAll();
            db.TPictureCategories.insert(json);
            setVersion(config, TProperty.PROPERTY.PICTURE_CATEGORY_VERSION);
        }
        if (isNewer(config, TProperty.PROPERTY.SOUND_CATEGORY_VERSION)) {
            JSONArray json = readJSON(GlobalValue.SOUND_CATEGORY_URL);
            db.TSoundCategories.deleteAll();
            db.TSoundCategories.insert(json);
            setVersion(config, TProperty.PROPERTY.SOUND_CATEGORY_VERSION);
        }
        if (isNewer(config, TProperty.PROPERTY.EFFECT_VERSION)) {
            JSONArray json = readJSON(GlobalValue.EFFECT_URL);
            db.TEffects.deleteAll();
            db.TEffects.insert(json);
            setVersion(config, TProperty.PROPERTY.EFFECT_VERSION);
        }

        // Each row names an id, a version and a mode, which are compared with the version stored
        // in TUpdates for that id and mode.
        JSONArray rows = config.getJSONArray("update");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            TUpdate item = new TUpdate(row.getInt(TUpdate.COlUMN_ID), row.getInt(TUpdate.COlUMN_VERSION),
                    TUpdate.update_mode.getValue(row.getInt(TUpdate.COlUMN_MODE)));
            // Example: a row with version 3 against a stored 2 fetches ITEMS_URL(id, mode); a
            // stored 3 skips it.
            if (item.version > db.TUpdates.get(item.id, item.mode)) {
                JSONArray json = readJSON(GlobalValue.ITEMS_URL(item.id, item.mode));
                // An empty array changes no rows, but the version is still recorded at set below,
                // so it is not fetched again.
                if (json.length() > 0) {
                    if (item.mode == TUpdate.update_mode.item) {
                        db.TItems.update(json);
                    } else if (item.mode == TUpdate.update_mode.sound) {
                        db.TSounds.update(json);
                    } else {
                        // Any mode other than item and sound is treated as pictures.
                        db.TPictures.update(json);
                    }
                }
                db.TUpdates.set(item);
            }
        }
    }

    private static boolean isNewer(JSONObject config, TProperty.PROPERTY version) throws Exception {
        // The config key is the enum constant's name, such as "MAIN_VERSION". A stored value that
        // is not an integer throws NumberFormatException, which fails the whole update.
        return config.getInt(version.name()) > Integer.parseInt(TProperty.get(version));
    }

    private static void setVersion(JSONObject config, TProperty.PROPERTY version) throws Exception {
        TProperty.set(version, config.getString(version.name()));
    }

    private static JSONArray readJSON(String url) throws Exception {
        return new JSONArray(WebServiseUtility.readTxtUrl_String(url));
    }
}
