/*
 * Maps categories to a SQLite table and back. Every instance shares one static DatabaseHandler set
 * by the DatabaseHandler constructor, so that constructor must run before any insert, select or
 * delete, even on objects made with the other constructors. Each database method opens a database
 * from that handler and closes it through DatabaseHandler.closeDB before returning.
 * selectActiveCat builds on selectAll and filters the rows by the comma-separated tab list stored
 * in TProperty.
 */
package Model;

import Service.DatabaseHandler;
import Service.Utility;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

/* Categories, stored in sqlite
 */

public class TCategory {
    public static final String TABLE_NAME = "TCategory";
    public static final String COlUMN_ID = "c01";
    public static final String COlUMN_TITLE = "c02";
    public static final String COlUMN_COLOR = "c03";
    public static final String COlUMN_lANG = "c04";
    public static final String COlUMN_PICTURE= "c05";
    public static final String COlUMN_ORDER = "c06";
    /**
     * Lists the columns in the table's creation order; the JSON conversion uses this order, and
     * selectAll's reads by cursor index depend on it.
     */
    public static final String[] COLUMNS = { COlUMN_ID, COlUMN_TITLE, COlUMN_COLOR, COlUMN_lANG, COlUMN_PICTURE,
            COlUMN_ORDER };

    public Integer id;
    public String title;
    public String color;
    public String lang;
    public String picture;
    public Integer order;
    /**
     * Static, so the last handler passed to the constructor is used by every instance.
     */
    private static DatabaseHandler context;

    public TCategory(Integer _id, String _title, String _color, String _lang, String _picture, Integer _order) {
        id = _id;
        title = _title;
        color = _color;
        lang = _lang;
        picture = _picture;
        order = _order;
    }

    public TCategory(DatabaseHandler context_) {
        context = context_;
    }

    public TCategory() {

    }

    public String getSqlCreate() {
        return "CREATE TABLE " + TABLE_NAME + " ( " + COlUMN_ID + " INTEGER , " + COlUMN_TITLE + " TEXT, "
                + COlUMN_COLOR + " TEXT, " + COlUMN_lANG + " TEXT, " + COlUMN_PICTURE + " TEXT, " + COlUMN_ORDER
                + " INTEGER )";
    }

    /**
     * Converts the whole array into one SQL statement and executes it. The table has no key, so
     * existing rows stay and matching ids are duplicated unless deleteAll runs first.
     */
    public void insert(JSONArray json) {
        String defaultCat = Utility.convertJSON_SQL(json, COLUMNS, TABLE_NAME);
        SQLiteDatabase sqdb = context.getWritableDatabase();
        sqdb.execSQL(defaultCat);
        DatabaseHandler.closeDB(null, sqdb);
    }

    public void deleteAll() {
        SQLiteDatabase sqdb = context.getWritableDatabase();
        sqdb.execSQL("DELETE FROM " + TCategory.TABLE_NAME);
        DatabaseHandler.closeDB(null, sqdb);
    }

    /**
     * Only returns the SQL generated from the bundled category JSON path; nothing is executed
     * here.
     */
    public String initSql() {
        String categorySQL = "json/category.json";
        categorySQL = Utility.convertJSON_SQL(categorySQL, COLUMNS, TABLE_NAME);

        return categorySQL;
    }

    public void insert(TCategory cat) {
        SQLiteDatabase sqdb = context.getWritableDatabase();

        /** Create a new map of values, where column names are the keys **/
        ContentValues values = new ContentValues();
        values.put(TCategory.COlUMN_ID, cat.id);
        values.put(TCategory.COlUMN_TITLE, cat.title);
        values.put(TCategory.COlUMN_COLOR, cat.color);
        values.put(TCategory.COlUMN_lANG, cat.lang);
        values.put(TCategory.COlUMN_PICTURE, cat.picture);
        values.put(TCategory.COlUMN_ORDER, cat.order);

        // insert
        sqdb.insert(TCategory.TABLE_NAME, // table
                null, // nullcolumnHack
                values); // key/value -> keys = column names/ values = column
                         // values
        DatabaseHandler.closeDB(null, sqdb);
    }

    /**
     * Returns the rows for one language, highest order first. id and order are declared INTEGER
     * but are parsed from their string form, so a NULL in either column makes Integer.parseInt
     * throw.
     */
    public List<TCategory> selectAll(String lang) {
        SQLiteDatabase sqdb = context.getReadableDatabase();
        List<TCategory> lst = new LinkedList<TCategory>();
        String sql =
                "SELECT  * FROM " + TABLE_NAME + " WHERE " + COlUMN_lANG + "=? ORDER BY " + COlUMN_ORDER
                        + " DESC";
        Cursor cursor = sqdb.rawQuery(sql, new String[] { String.valueOf(lang) });

        if (cursor.moveToFirst()) {
            do {
                TCategory per = new TCategory();
                per.id = Integer.parseInt(cursor.getString(0));
                per.title = cursor.getString(1);
                per.color = cursor.getString(2);
                per.lang = cursor.getString(3);
                per.picture = cursor.getString(4);
                per.order = Integer.parseInt(cursor.getString(5));
                lst.add(per);
            } while (cursor.moveToNext());
        }
        DatabaseHandler.closeDB(cursor, sqdb);
        return lst;
    }

    /**
     * Reads rows for the stored LANGUAGE property, while lang only picks which tab property
     * supplies the ids ("fa" uses the fa list, anything else the en list). The result follows the
     * tab list order, not the order column: "3,1,4" gives categories 3, 1, 4. Ids with no row are
     * skipped, a repeated id adds the same object twice, and a non-numeric entry throws
     * NumberFormatException.
     */
    public List<TCategory> selectActiveCat(String lang) {
        List<TCategory> lstAllCats = selectAll(TProperty.get(TProperty.PROPERTY.LANGUAGE));

        List<TCategory> lstCats = new LinkedList<TCategory>();

        TProperty.PROPERTY prop = TProperty.PROPERTY.CATEGORY_TAB_EN;
        if (lang.equals("fa")) {
            prop = TProperty.PROPERTY.CATEGORY_TAB_FA;
        }
        String tabStr = TProperty.get(prop);
        String[] tabIndex = tabStr.split(",");

        for (int i = 0; i <= tabIndex.length - 1; i++) {
            Integer cat_id = Integer.parseInt(tabIndex[i]);
            for (TCategory item : lstAllCats) {
                if (cat_id.equals(item.id)) {
                    lstCats.add(item);
                    break;
                }
            }
        }

        return lstCats;
    }

}
