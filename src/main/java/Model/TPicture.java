/*
 * Stores picture entries in the TPicture SQLite table, where picture_mode gives each entry's
 * numeric source type. getSqlCreate creates the table, and initSql seeds it from bundled JSON
 * assets on a database the caller supplies. Later changes come from update with a JSON array, from
 * single inserts, or from raw SQL through execSQL, and selectAll reads rows back by category and
 * language. All data methods use the static DatabaseHandler set by the one-argument constructor.
 */
package Model;

import Service.DatabaseHandler;
import Service.Utility;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TPicture {

    /**
     * Shared by all instances, so the objects built in selectAll with the no-argument constructor
     * still reach the database through it.
     */
    private static DatabaseHandler context;

    //------------------------------------------------------//
    public enum picture_mode
    {
        /**
         * These numbers are stored in c02, and TItem compares its img_mode with gifmambo, so
         * changing a value changes what existing rows mean.
         */
        userpic(0),
        direct_link(1),
        wallpapersdb(2),
        payamneshan(3),
        postcards_org(4),
        gifmambo(5);

        /**
         * Returns null for a stored number that has no constant, and selectAll would then put that
         * null in mode.
         */
        public static picture_mode getValue(int prop) {
            return _map.get(prop);
        }

        private final int value;
        private static final Map<Integer, picture_mode> _map = new HashMap<>();

        picture_mode(int _value) {
            value = _value;
        }

        public int getValue() {
            return value;
        }

        static {
            for (picture_mode item : values()) {
                _map.put(item.value, item);
            }
        }
    }
    //------------------------------------------------------//

    public String id;
    public picture_mode mode;
    public String picture;
    public String thumb;
    public String color;
    public String fore_color;
    public Integer order;
    public Integer cat_id;
    public String lang;

    public static final String TABLE_NAME = "TPicture";
    public static final String COlUMN_ID = "c01";
    public static final String COlUMN_MODE = "c02";
    public static final String COlUMN_PICTURE = "c03";
    public static final String COlUMN_THUMB = "c04";
    public static final String COlUMN_COLOR = "c05";
    public static final String COlUMN_FORE_COLOR = "c06";
    public static final String COlUMN_ORDER = "c07";
    public static final String COlUMN_CAT_ID = "c08";
    public static final String COlUMN_LANG = "c09";



    /**
     * Column list passed to Utility.convertJSON_SQL; it follows the CREATE TABLE order.
     */
    String[] COLUMNS = {COlUMN_ID,COlUMN_MODE,COlUMN_PICTURE, COlUMN_THUMB, COlUMN_COLOR,
            COlUMN_FORE_COLOR,COlUMN_ORDER,COlUMN_CAT_ID,COlUMN_LANG};

    public TPicture(){}

    public TPicture(DatabaseHandler _context){
        this.context = _context;
    }

    public TPicture(String _id, picture_mode _mode, String _picture, String _thumb,
                    String _color,String _fore_color,Integer _order,Integer _cat_id, String _lang){

        this.id = _id;
        this.mode = _mode;
        this.picture = _picture;
        this.thumb = _thumb;
        this.color = _color;
        this.fore_color = _fore_color;
        this.order = _order;
        this.cat_id = _cat_id;
        this.lang = _lang;

    }

    /**
     * Declares the id column INTEGER, while the class keeps the id as a String. There is no unique
     * constraint, so update deletes by id before it reinserts.
     */
    public String getSqlCreate(){
        return "CREATE TABLE " + TABLE_NAME + " ( "+ COlUMN_ID +" INTEGER , "+ COlUMN_MODE +" INTEGER, "+
                COlUMN_PICTURE +" TEXT, "+ COlUMN_THUMB +" TEXT, "+ COlUMN_COLOR +" TEXT, "+
                COlUMN_FORE_COLOR +" TEXT, "+ COlUMN_ORDER +" INTEGER,"+ COlUMN_CAT_ID +" INTEGER,"+ COlUMN_LANG +" TEXT )";
    }

    /**
     * Seeds the table from thirteen JSON assets in numbered order on the caller's database,
     * without opening or closing it; an exception in any file stops the files after it.
     */
    public void initSql(SQLiteDatabase _db){

        String sql = Utility.convertJSON_SQL("json/tpicture_1.json",COLUMNS,TABLE_NAME);
        _db.execSQL(sql);

        sql = Utility.convertJSON_SQL("json/tpicture_2.json",COLUMNS,TABLE_NAME);
        _db.execSQL(sql);

        sql = Utility.convertJSON_SQL("json/tpicture_3.json",COLUMNS,TABLE_NAME);
        _db.execSQL(sql);

        sql = Utility.convertJSON_SQL("json/tpicture_4.json",COLUMNS,TABLE_NAME);
        _db.execSQL(sql);

        sql = Utility.convertJSON_SQL("json/tpicture_5.json",COLUMNS,TABLE_NAME);
        _db.execSQL(sql);

        sql = Utility.convertJSON_SQL("json/tpicture_6.json",COLUMNS,TABLE_NAME);
        _db.execSQL(sql);

        sql = Utility.convertJSON_SQL("json/tpicture_7.json",COLUMNS,TABLE_NAME);
        _db.execSQL(sql);

        sql = Utility.convertJSON_SQL("json/tpicture_8.json",COLUMNS,TABLE_NAME);
        _db.execSQL(sql);

        sql = Utility.convertJSON_SQL("json/tpicture_9.json",COLUMNS,TABLE_NAME);
        _db.execSQL(sql);

        sql = Utility.convertJSON_SQL("json/tpicture_10.json",COLUMNS,TABLE_NAME);
        _db.execSQL(sql);

        sql = Utility.convertJSON_SQL("json/tpicture_11.json",COLUMNS,TABLE_NAME);
        _db.execSQL(sql);

        sql = Utility.convertJSON_SQL("json/tpicture_12.json",COLUMNS,TABLE_NAME);
        _db.execSQL(sql);

        sql = Utility.convertJSON_SQL("json/tpicture_13.json",COLUMNS,TABLE_NAME);
        _db.execSQL(sql);

    }

    /**
     * Only returns the statement. When run, it keeps the rows whose cat_id equals userpic's value
     * 0 and removes all others.
     */
    public String deleteUnlessUserPic() {

        String sql = "DELETE FROM " + TABLE_NAME + " WHERE "+ COlUMN_CAT_ID+"!=" + picture_mode.userpic.getValue() ;
        return sql;

    }

    /**
     * Runs SQL supplied by the caller, such as the string from deleteUnlessUserPic, on a writable
     * connection that stays open.
     */
    public void execSQL(String _sql){

        SQLiteDatabase db = context.getWritableDatabase();
        db.execSQL(_sql);

    }

    /**
     * mode must be non-null, because its number is read with getValue().
     */
    public void insert(TPicture _item){

        SQLiteDatabase db = context.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COlUMN_ID, _item.id);
        values.put(COlUMN_MODE, _item.mode.getValue());
        values.put(COlUMN_PICTURE, _item.picture);
        values.put(COlUMN_THUMB, _item.thumb);
        values.put(COlUMN_COLOR, _item.color);
        values.put(COlUMN_FORE_COLOR, _item.fore_color);
        values.put(COlUMN_ORDER, _item.order);
        values.put(COlUMN_CAT_ID, _item.cat_id);
        values.put(COlUMN_LANG, _item.lang);

        db.insert(TABLE_NAME, null, values);

        DatabaseHandler.closeDB(null, db);

    }

    /**
     * Pictures of one category whose lang is _lang or empty, with the largest id first. _cat_id
     * must be non-null because toString is called on it.
     */
    public List<TPicture> selectAll(Integer _cat_id,String _lang) {

        SQLiteDatabase db = this.context.getReadableDatabase();

        List<TPicture> result = new LinkedList<>();

        String query = "SELECT  * FROM " + TABLE_NAME + " WHERE "+ COlUMN_CAT_ID+"=" +
                _cat_id.toString() + " AND ("+ COlUMN_LANG +"='"+ _lang+"' OR "+ COlUMN_LANG +"='') ORDER BY " + COlUMN_ID + " DESC";

        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            do{
                TPicture item = new TPicture();
                // Columns are read by positions 0 to 8, which relies on SELECT * returning the
                // CREATE TABLE order. The mode, order and cat_id cells must hold numbers for
                // Integer.parseInt.
                item.id = cursor.getString(0);
                item.mode = picture_mode.getValue(Integer.parseInt(cursor.getString(1)));
                item.picture = cursor.getString(2);
                item.thumb = cursor.getString(3);
                item.color = cursor.getString(4);
                item.fore_color = cursor.getString(5);
                item.order = Integer.parseInt(cursor.getString(6));
                item.cat_id = Integer.parseInt(cursor.getString(7));
                item.lang = cursor.getString(8);
                result.add(item);

            }while (cursor.moveToNext());
        }

        DatabaseHandler.closeDB(cursor, db);

        return result;

    }

    /**
     * Same replace-by-id routine as TItem.update: one DELETE with a ? per object, bound to the c01
     * values, then an insert of the whole array.
     */
    public void update(JSONArray json) throws JSONException{

        SQLiteDatabase db = this.context.getWritableDatabase();

        //*************************** Delete Item ************************************//

        List<String> arrSqlItem = new LinkedList<String>();
        List<String> arrIds = new LinkedList<String>();
        String sql = "DELETE FROM "+TABLE_NAME+" WHERE "+ COlUMN_ID + " IN ";
        for (int i = 0;i <= json.length()-1;i++){

            JSONObject json_obj = json.getJSONObject(i);
            arrSqlItem.add("?");
            arrIds.add(json_obj.getString(COlUMN_ID));

        }
        sql = sql + "(" + TextUtils.join(",", arrSqlItem) + ")";
        db.execSQL(sql, arrIds.toArray());

        //***************************************************************************//


        //*************************** Insert new item ********************************//

        sql = Utility.convertJSON_SQL(json,COLUMNS,TABLE_NAME);
        db.execSQL(sql);
        DatabaseHandler.closeDB(null, db);

        //***************************************************************************//

    }

}
