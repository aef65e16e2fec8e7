/*
 * Maps sound rows between the TSound SQLite table and TSound objects, whose fields mirror the nine
 * columns c01 to c09. getSqlCreate and initSql build and seed the table. insert, selectAll,
 * selectById and update then read and write it through the DatabaseHandler kept in the static
 * context field. Column position matters: setProperty reads columns by index, so the order in
 * getSqlCreate, COLUMNS and setProperty must stay the same.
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

public class TSound {

    /**
     * Each mode is stored in c02 as its number. getValue(int) turns a stored number back into a
     * mode and gives null for a number that has no mode.
     */
    public enum sound_mode {
        // حالت فایلِ کانالِ کاربر
        usersound(0),
        uservoice(1),
        // حالت لینکِ مستقیمِ فایل
        direct_link(2),
        // حالت فایلِ ذخیره شده در پیامُ نِشان
        payamneshan(3),

        // حالت فایلِ ذخیره شده در صدایب
        sedayab(4)
        ,
        freemusicarchive(5)
        ,
        soundfox(6)

        ;

        private final int value;
        sound_mode (int newValue) { value = newValue; }
        public int getValue() { return value; }
        private static final Map<Integer,sound_mode> _map = new HashMap<Integer,sound_mode>();
        static {
            for (sound_mode prop : sound_mode.values())
                _map.put(prop.value, prop);
        }public static sound_mode getValue(int prop) { return _map.get(prop); }
    }

    public final static String TABLE_NAME="TSound";
    public static final String COlUMN_ID = "c01";
    public static final String COlUMN_MODE = "c02";
    public static final String COlUMN_URL = "c03";
    public static final String COlUMN_TITLE = "c04";
    public static final String COlUMN_ARTIST = "c05";
    public static final String COlUMN_THUMB = "c06";
    public static final String COlUMN_ORDER = "c07";
    public static final String COlUMN_LANG = "c08";
    public static final String COlUMN_CAT_ID = "c09";

    /**
     * Column order passed to Utility.convertJSON_SQL when seeding and updating; it follows the
     * table's column order.
     */
    String[] COLUMNS=new String[]{COlUMN_ID,COlUMN_MODE,COlUMN_URL,COlUMN_TITLE
                    ,COlUMN_ARTIST,COlUMN_THUMB,COlUMN_ORDER,COlUMN_LANG,COlUMN_CAT_ID};
    /**
     * This field is static, so each constructor call with a handler replaces it for every TSound
     * object. That includes the objects built with the no-argument constructor that setProperty
     * returns.
     */
    private static DatabaseHandler context;

    public String id;
    public TSound.sound_mode mode;
    public String url;
    public String title;
    public String artist;
    public String thumb;
    public Integer order;
    public String lang;
    public Integer cat_id;

    public TSound() {}
    public TSound(DatabaseHandler context_) {
        this.context=context_;
    }
    public TSound(String _id, sound_mode _mode, String _url, String _title, String _artist, String _thumb, Integer _order, String _lang, Integer _cat_id) {
        this.id=_id;
        this.mode=_mode;
        this.url=_url;
        this.title=_title;
        this.artist=_artist;
        this.thumb=_thumb;
        this.order=_order;
        this.lang=_lang;
        this.cat_id=_cat_id;
    }

    /**
     * c01 has no key or unique constraint, so the table itself allows duplicate ids; update
     * removes matching ids before inserting.
     */
    public String getSqlCreate( ){
        String sql= "CREATE TABLE " + TSound.TABLE_NAME + " ( "
                + TSound.COlUMN_ID + " INTEGER , "
                + TSound.COlUMN_MODE + " INTEGER, "
                + TSound.COlUMN_URL + " TEXT, "
                + TSound.COlUMN_TITLE + " TEXT, "
                + TSound.COlUMN_ARTIST + " TEXT, "
                + TSound.COlUMN_THUMB + " TEXT, "
                + TSound.COlUMN_ORDER + " INTEGER,"
                + TSound.COlUMN_LANG + " TEXT,"
                + TSound.COlUMN_CAT_ID + " INTEGER "
                + " )";
        return  sql;
    }
    /**
     * Runs one generated statement per seed file, in the listed order, on the database passed in
     * rather than the one from context.
     */
    public void initSql(SQLiteDatabase db){
        String sql= Utility.convertJSON_SQL("json/tsound_1.json",COLUMNS,this.TABLE_NAME);
        db.execSQL(sql);

        sql= Utility.convertJSON_SQL("json/tsound_2.json",COLUMNS,this.TABLE_NAME);
        db.execSQL(sql);

        sql= Utility.convertJSON_SQL("json/tsound_3.json",COLUMNS,this.TABLE_NAME);
        db.execSQL(sql);

        sql= Utility.convertJSON_SQL("json/tsound_4.json",COLUMNS,this.TABLE_NAME);
        db.execSQL(sql);

        sql= Utility.convertJSON_SQL("json/tsound_6.json",COLUMNS,this.TABLE_NAME);
        db.execSQL(sql);

        sql= Utility.convertJSON_SQL("json/tsound_7.json",COLUMNS,this.TABLE_NAME);
        db.execSQL(sql);


        sql= Utility.convertJSON_SQL("json/tsound_8.json",COLUMNS,this.TABLE_NAME);
        db.execSQL(sql);

        sql= Utility.convertJSON_SQL("json/tsound_9.json",COLUMNS,this.TABLE_NAME);
        db.execSQL(sql);


        sql= Utility.convertJSON_SQL("json/tsound_10.json",COLUMNS,this.TABLE_NAME);
        db.execSQL(sql);


        sql= Utility.convertJSON_SQL("json/tsound_11.json",COLUMNS,this.TABLE_NAME);
        db.execSQL(sql);



    }

    public  void insert(TSound item){
        SQLiteDatabase db = this.context.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(COlUMN_ID, item.id);
        // mode must be set, since getValue is called on it.
        values.put(COlUMN_MODE,item.mode.getValue());
        values.put(COlUMN_URL, item.url);
        values.put(COlUMN_TITLE, item.title);
        values.put(COlUMN_ARTIST, item.artist);
        values.put(COlUMN_THUMB, item.thumb);
        values.put(COlUMN_ORDER, item.order);
        values.put(COlUMN_LANG, item.lang);
        values.put(COlUMN_CAT_ID, item.cat_id);
        db.insert(TABLE_NAME, null, values);
        DatabaseHandler.closeDB(null,db);

    }

    public List<TSound> selectAll(Integer cat_id, String lang) {
        SQLiteDatabase db = this.context.getReadableDatabase();
        List<TSound> result = new LinkedList<TSound>();

        // 2. build query
        String query = "SELECT  * FROM " + TABLE_NAME + " WHERE c09="+cat_id.toString()+" AND c08=? ORDER BY c01 DESC";

        // 3. go over each row and add it to list
        Cursor cursor = db.rawQuery(query, new String[]{lang});
        if (cursor.moveToFirst()) {
            do {
                result.add(setProperty(cursor));
            } while (cursor.moveToNext());
        }
        DatabaseHandler.closeDB(cursor,db);

        return result;
    }

    public TSound selectById(String Id) {
        SQLiteDatabase db = this.context.getReadableDatabase();

        // 2. build query
        String query = "SELECT  * FROM " + TABLE_NAME + " WHERE c01=?";

        // 3. read the first row, or null when no row matches
        Cursor cursor = db.rawQuery(query, new String[]{Id});
        // moveToFirst is false when no row matches, so the method returns null instead of reading
        // an empty cursor.
        TSound result = cursor.moveToFirst() ? setProperty(cursor) : null;
        cursor.close();
        DatabaseHandler.closeDB(cursor,db);
        return result;
    }

    /**
     * Builds a detached TSound from the current row by index 0 to 8. c02, c07 and c09 go through
     * Integer.parseInt, so a null or non-numeric value there throws NumberFormatException. A c02
     * number with no sound_mode leaves mode null.
     */
    private TSound setProperty(Cursor cursor) {
        TSound item = new  TSound();
        item.id = cursor.getString(0);
        item.mode = sound_mode.getValue(Integer.parseInt(cursor.getString(1)));
        item.url = cursor.getString(2);
        item.title = cursor.getString(3);
        item.artist = cursor.getString(4);
        item.thumb = cursor.getString(5);
        item.order = Integer.parseInt(cursor.getString(6));
        item.lang = cursor.getString(7);
        item.cat_id = Integer.parseInt(cursor.getString(8));
        return item;
    }

    /**
     * Replaces rows by id. Every object in the array must have a c01 key, or
     * getJSONObject/getString throws JSONException before anything is deleted. For two objects
     * with c01 "5" and "7", the first statement is DELETE FROM TSound WHERE c01 IN (?,?) with
     * arguments 5 and 7. The insert built from the same array then runs, so resent rows replace
     * the old ones rather than being added twice.
     */
    public void update(JSONArray json) throws JSONException {
        SQLiteDatabase db = this.context.getWritableDatabase();
        List<String> arrSqlItem=new LinkedList<String>();
        List<String> arrSqlArg=new LinkedList<String>();
        String sql="DELETE FROM "+ TABLE_NAME +" WHERE c01 IN ";
        JSONObject item;
        for (int i=0;i <=json.length()-1;i++){
            item=json.getJSONObject(i);
            arrSqlItem.add("?");
            arrSqlArg.add(item.getString(COlUMN_ID));
        }

        sql=sql+"("+ TextUtils.join(",", arrSqlItem)+")";
        db.execSQL(sql, arrSqlArg.toArray());

        sql= Utility.convertJSON_SQL(json,COLUMNS,TABLE_NAME);
        db.execSQL(sql);
        DatabaseHandler.closeDB(null,db);
    }
}
