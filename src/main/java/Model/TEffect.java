/*
 * Maps effects to a SQLite table with the same pattern as the category table. A static
 * DatabaseHandler, shared by all instances and set by the DatabaseHandler constructor, must be set
 * before any database call. Each method opens and closes the database itself. Rows are added one
 * at a time through ContentValues or in bulk as SQL generated from a JSON array, and are read back
 * per language.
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

/* 
 * Effects, stored in sqlite
 */

public class TEffect {
    public static final String TABLE_NAME = "TEffect";
    /**
     * Unlike the category table, id is stored as text and order is the third column.
     */
    public static final String COlUMN_ID = "c01";
    public static final String COlUMN_TITLE = "c02";
    public static final String COlUMN_ORDER = "c03";
    public static final String COlUMN_COLOR = "c04";
    public static final String COlUMN_LANG = "c05";

    public String id;
    public String title;
    public Integer order;
    public String color;
    public String lang;
    private static DatabaseHandler context;

    public TEffect(String _id, String _title, Integer _order, String _color, String _lang) {
        id = _id;
        title = _title;
        order = _order;
        color = _color;
        lang = _lang;
    }

    public TEffect(DatabaseHandler context_) {
        context = context_;
    }

    public TEffect() {

    }

    public String getSqlCreate() {
        return "CREATE TABLE " + TABLE_NAME + " ( " + COlUMN_ID + " TEXT , " + COlUMN_TITLE + " TEXT, "
                + COlUMN_ORDER + " INTEGER," + COlUMN_COLOR + " TEXT," + COlUMN_LANG + " TEXT )";
    }

    /**
     * Returns, without executing, the SQL generated from the bundled effect JSON path in COLUMNS
     * order.
     */
    public String initSql() {
        String effectSQL = "json/effect.json";
        effectSQL = Utility.convertJSON_SQL(effectSQL, COLUMNS, TABLE_NAME);
        return effectSQL;
    }

    public void insert(TEffect eff) {
        SQLiteDatabase sqdb = context.getWritableDatabase();

        /** Create a new map of values, where column names are the keys **/
        ContentValues values = new ContentValues();
        values.put(TEffect.COlUMN_ID, eff.id);
        values.put(TEffect.COlUMN_TITLE, eff.title);
        values.put(TEffect.COlUMN_ORDER, eff.order);
        values.put(TEffect.COlUMN_COLOR, eff.color);
        values.put(TEffect.COlUMN_LANG, eff.lang);

        // insert
        sqdb.insert(TEffect.TABLE_NAME, // table
                null, // nullcolumnHack
                values); // key/value -> keys = column names/ values = column
                         // values
        DatabaseHandler.closeDB(null, sqdb);
    }

    /**
     * Returns the rows for one language, highest order first. Columns are read by position, so the
     * indices must follow the creation order: id, title, order, color, lang. A NULL order makes
     * Integer.parseInt throw.
     */
    public List<TEffect> selectAll(String lang) {
        SQLiteDatabase sqdb = context.getReadableDatabase();
        List<TEffect> lst = new LinkedList<TEffect>();
        String sql =
                "SELECT  * FROM " + TABLE_NAME + " WHERE " + COlUMN_LANG + "=? ORDER BY " + COlUMN_ORDER
                        + " DESC";
        Cursor cursor = sqdb.rawQuery(sql, new String[] { String.valueOf(lang) });

        if (cursor.moveToFirst()) {
            do {
                TEffect per = new TEffect();
                per.id = cursor.getString(0);
                per.title = cursor.getString(1);
                per.order = Integer.parseInt(cursor.getString(2));
                per.color = cursor.getString(3);
                per.lang = cursor.getString(4);
                lst.add(per);
            } while (cursor.moveToNext());
        }
        DatabaseHandler.closeDB(cursor, sqdb);
        return lst;
    }

    /**
     * Used only by instance methods, so it is already initialised when they run despite being
     * declared below them.
     */
    public static final String[] COLUMNS = { COlUMN_ID, COlUMN_TITLE, COlUMN_ORDER, COlUMN_COLOR, COlUMN_LANG };

    /**
     * Executes one statement for the whole array. Rows are appended to existing ones since the
     * table has no key, so call deleteAll first to replace them.
     */
    public void insert(JSONArray json) {
        String defaultEffect = Utility.convertJSON_SQL(json, COLUMNS, TABLE_NAME);
        SQLiteDatabase sqdb = context.getWritableDatabase();
        sqdb.execSQL(defaultEffect);
        DatabaseHandler.closeDB(null, sqdb);
    }

    /**
     * Removes every effect row, in all languages.
     */
    public void deleteAll() {
        SQLiteDatabase sqdb = context.getWritableDatabase();
        sqdb.execSQL("DELETE FROM " + TEffect.TABLE_NAME);
        DatabaseHandler.closeDB(null, sqdb);
    }
}
