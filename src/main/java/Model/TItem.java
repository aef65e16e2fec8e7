/*
 * Maps message items between the TItem SQLite table and TItem objects, and encodes an item into a
 * link whose query parameters carry its fields. Rows come in three ways: through getSqlCreate and
 * initSql when the table is set up, through JSON arrays turned into SQL by
 * Utility.convertJSON_SQL, or through ContentValues inserts. They go out through the private
 * select and setProperty pair, which turns each cursor row into a new TItem. Every data method
 * uses the static DatabaseHandler set by the one-argument constructor, so one such instance must
 * be built before any query runs, and all instances then share it.
 */
package Model;

import Service.DatabaseHandler;
import Service.Utility;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TItem {

    /**
     * Shared by all instances, so the objects that setProperty builds with the no-argument
     * constructor still reach the database through this field.
     */
    private static DatabaseHandler context;

    //---------------------------------------------------------//

    public String id;
    /**
     * Defaults to 0, the value of static_cat.userItems, so an item whose category is never set
     * counts as a user item.
     */
    public Integer cat_id = 0;
    public String date;
    public String title;
    public String detail;
    public String url;
    /**
     * Compared in ObjectToUrl with TPicture.picture_mode.gifmambo, so it holds picture_mode
     * numbers; the default 0 matches userpic.
     */
    public Integer img_mode = 0;
    public String img;
    public String bgcolor;
    public String forecolor;
    public String msg1;
    public String msg2;
    public Integer music_mode = 0;
    public String music;
    public String voice;
    public String effect;
    /**
     * Stored as 1 or 0 in an INTEGER column and read back as true only for the text "1"; favorite
     * and text_shadow follow the same rule.
     */
    public boolean show_user_profile;
    public String user_name;
    public String user_picture;
    public String user_url;
    public String lang;
    public boolean favorite;
    public boolean text_shadow;
    public String thumbs;
    public String link_mode;
    public String link;
    public String tag;

    //------------------------------------------------------//

    public enum static_cat
    {
        /**
         * Reserved category ids at or below zero. selectNew excludes all four, so only items with
         * other cat_id values count as new.
         */
        userItems(0),
        defaultItem(-1),
        popularItems(-2),
        suggestItems(-3);

        /**
         * Looks the number up in _map and returns null when no constant has it, e.g. for 5.
         */
        public static static_cat getValue(int prop) {
            return _map.get(prop);
        }

        private final int value;
        private static final Map<Integer, static_cat> _map = new HashMap<>();

        static_cat(int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }

        static {
            // Fills the lookup map once at class load; the four values are distinct, so no
            // constant overwrites another.
            for (static_cat item : values()) {
                _map.put(item.value, item);
            }
        }

    }


    //Setting columns
    public static final String TABLE_NAME = "TItem";
    /**
     * The columns have short positional names, so only these constants tie each field to its
     * column. setProperty reads by name, so the order of columns in the table does not affect
     * reads.
     */
    public static final String COlUMN_ID = "c01";
    public static final String COlUMN_CAT_ID = "c02";
    public static final String COlUMN_DATE = "c03";
    public static final String COlUMN_TITLE = "c04";
    public static final String COlUMN_DETAIL = "c05";
    public static final String COlUMN_URL = "c06";
    public static final String COlUMN_IMG_MODE = "c07";
    public static final String COlUMN_IMG = "c08";
    public static final String COlUMN_BGCOLOR = "c09";
    public static final String COlUMN_FORECOLOR = "c10";
    public static final String COlUMN_MSG1 = "c11";
    public static final String COlUMN_MSG2 = "c12";
    public static final String COlUMN_MUSIC_MODE = "c13";
    public static final String COlUMN_MUSIC = "c14";
    public static final String COlUMN_VOICE = "c15";
    public static final String COlUMN_EFFECT = "c16";
    public static final String COlUMN_SHOW_USER_PROFILE = "c17";
    public static final String COlUMN_USER_NAME = "c18";
    public static final String COlUMN_USER_PICTURE = "c19";
    public static final String COlUMN_USER_URL = "c20";
    public static final String COlUMN_LANG = "c21";
    public static final String COLUMN_FAVORITE = "c22";
    public static final String COLUMN_TEXT_SHADOW = "c23";
    public static final String COLUMN_THUMBS = "c24";
    public static final String COLUMN_LINK_MODE = "c25";
    public static final String COLUMN_LINK = "c26";
    public static final String COLUMN_TAG = "c27";
    //-----------------------------------------------------//


    String[] COLUMNS = {COlUMN_ID,COlUMN_CAT_ID,COlUMN_DATE,COlUMN_TITLE,COlUMN_DETAIL,COlUMN_URL,COlUMN_IMG_MODE,
            COlUMN_IMG,COlUMN_BGCOLOR,COlUMN_FORECOLOR,COlUMN_MSG1,COlUMN_MSG2,COlUMN_MUSIC_MODE,
            COlUMN_MUSIC,COlUMN_VOICE,COlUMN_EFFECT,COlUMN_SHOW_USER_PROFILE,COlUMN_LANG,COLUMN_FAVORITE,COLUMN_TEXT_SHADOW,COLUMN_THUMBS,COlUMN_USER_NAME,COlUMN_USER_PICTURE,
            COlUMN_USER_URL,COLUMN_LINK_MODE,COLUMN_LINK,COLUMN_TAG};



    public TItem(){}

    /**
     * Sets the shared static handler for every TItem instance, not only for this one.
     */
    public TItem(DatabaseHandler _context){
        this.context = _context;
    }

    /**
     * Builds the CREATE TABLE statement with no key or unique constraint, so several rows may
     * share an id; update therefore deletes by id before it reinserts.
     */
    public String getSqlCreate(){
        return "CREATE TABLE " + TABLE_NAME +" ( "+ COlUMN_ID+" TEXT , "+ COlUMN_CAT_ID +" INTEGER" +
                " , "+ COlUMN_DATE +" TEXT, "+ COlUMN_TITLE +" TEXT, "+ COlUMN_DETAIL +" TEXT, "+
                COlUMN_URL +" TEXT, "+ COlUMN_IMG_MODE +" INTEGER, "+ COlUMN_IMG +" TEXT, "+ COlUMN_BGCOLOR +" TEXT,"+
                COlUMN_FORECOLOR +" TEXT,"+ COlUMN_MSG1 +" TEXT,"+ COlUMN_MSG2 +" TEXT,"+ COlUMN_MUSIC_MODE +" INTEGER,"+
                COlUMN_MUSIC +" TEXT,"+ COlUMN_VOICE +" TEXT,"+ COlUMN_EFFECT +" TEXT,"+ COlUMN_SHOW_USER_PROFILE +" INTEGER,"+
                COlUMN_USER_NAME +" TEXT,"+ COlUMN_USER_PICTURE +" TEXT,"+ COlUMN_USER_URL +" TEXT,"+ COlUMN_LANG +" TEXT,"+ COLUMN_FAVORITE +" INTEGER,"+
                COLUMN_TEXT_SHADOW +" INTEGER,"+ COLUMN_THUMBS +" TEXT, "+ COLUMN_LINK_MODE +" TEXT, "+ COLUMN_LINK +" TEXT, "+ COLUMN_TAG +" TEXT )";
    }


    /**
     * Seeds a new table on the caller's open database: first the default items for "fa" and "en"
     * from GlobalValue, then the bundled JSON assets in fixed order. It neither opens nor closes
     * _db, and an exception from any step stops the steps after it.
     */
    public void initSql(SQLiteDatabase _db){

        insert(GlobalValue.DEFAULT_MESSAGE_ITEM("fa"),_db);
        insert(GlobalValue.DEFAULT_MESSAGE_ITEM("en"), _db);

        String sql = Utility.convertJSON_SQL("json/titem_1.json",COLUMNS,TABLE_NAME);
        _db.execSQL(sql);

        sql = Utility.convertJSON_SQL("json/titem_6.json",COLUMNS,TABLE_NAME);
        _db.execSQL(sql);

        sql = Utility.convertJSON_SQL("json/titem_7.json",COLUMNS,TABLE_NAME);
        _db.execSQL(sql);

        sql = Utility.convertJSON_SQL("json/titem_8.json",COLUMNS,TABLE_NAME);
        _db.execSQL(sql);

        sql = Utility.convertJSON_SQL("json/titem_9.json",COLUMNS,TABLE_NAME);
        _db.execSQL(sql);

        sql = Utility.convertJSON_SQL("json/titem_10.json",COLUMNS,TABLE_NAME);
        _db.execSQL(sql);

        sql = Utility.convertJSON_SQL("json/titem_11.json",COLUMNS,TABLE_NAME);
        _db.execSQL(sql);

        sql = Utility.convertJSON_SQL("json/titem_12.json",COLUMNS,TABLE_NAME);
        _db.execSQL(sql);

    }



    /**
     * Imports a JSON array as one generated SQL statement. Any exception, whether in building the
     * SQL or in running it, is swallowed and shows only as a false result; the connection stays
     * open.
     */
    public boolean insert(JSONArray json){
        boolean success = false;
        try{
            SQLiteDatabase db = context.getWritableDatabase();
            String sql = Utility.convertJSON_SQL(json, COLUMNS, TABLE_NAME);
            db.execSQL(sql);
            success = true;
        }
        catch (Exception ignore){ }
        return  success;
    }

    /**
     * Writes every field through ContentValues and turns the three booleans into 1 or 0. It works
     * on the database it is given, so initSql can use it on its own connection.
     */
    private void insert(TItem item,SQLiteDatabase db){

        ContentValues values = new ContentValues();
        values.put(COlUMN_ID, item.id);
        values.put(COlUMN_CAT_ID, item.cat_id);
        values.put(COlUMN_DATE, item.date);
        values.put(COlUMN_TITLE, item.title);
        values.put(COlUMN_DETAIL, item.detail);
        values.put(COlUMN_URL, item.url);
        values.put(COlUMN_IMG_MODE, item.img_mode);
        values.put(COlUMN_IMG, item.img);
        values.put(COlUMN_BGCOLOR, item.bgcolor);
        values.put(COlUMN_FORECOLOR, item.forecolor);
        values.put(COlUMN_MSG1, item.msg1);
        values.put(COlUMN_MSG2, item.msg2);
        values.put(COlUMN_MUSIC_MODE, item.music_mode);
        values.put(COlUMN_MUSIC, item.music);
        values.put(COlUMN_VOICE, item.voice);
        values.put(COlUMN_EFFECT, item.effect);
        values.put(COlUMN_SHOW_USER_PROFILE, item.show_user_profile ? 1 : 0);
        values.put(COlUMN_USER_NAME, item.user_name);
        values.put(COlUMN_USER_PICTURE, item.user_picture);
        values.put(COlUMN_USER_URL, item.user_url);
        values.put(COlUMN_LANG, item.lang);
        values.put(COLUMN_FAVORITE, item.favorite ? 1 : 0);
        values.put(COLUMN_TEXT_SHADOW, item.text_shadow ? 1 : 0);
        values.put(COLUMN_THUMBS, item.thumbs);
        values.put(COLUMN_LINK_MODE, item.link_mode);
        values.put(COLUMN_LINK, item.link);
        values.put(COLUMN_TAG, item.tag);
        db.insert(TABLE_NAME, null, values);

    }

    /**
     * Public form: opens a writable connection from the shared handler, writes the row, then
     * closes the connection.
     */
    public void insert(TItem _item) {

        SQLiteDatabase db = context.getWritableDatabase();
        insert(_item, db);
        db.close();

    }


    /**
     * Sets the flag by id with a bound parameter, e.g. true stores 1. An id that matches no row
     * changes nothing.
     */
    public void setFavorite(String _id, boolean _value) {
        SQLiteDatabase db = this.context.getWritableDatabase();
        String sql = "update "+TABLE_NAME +" set "+ COLUMN_FAVORITE+"="+ (_value ? 1 : 0 ) +" where "+ COlUMN_ID+"=?";
        db.execSQL(sql, new Object[]{String.valueOf(_id)});
    }

    /**
     * Runs a complete SQL string and turns each row into a TItem via setProperty, in cursor order.
     * It closes cursor and database, and an empty result gives an empty list, never null.
     */
    private List<TItem> select(String _query){

        SQLiteDatabase db = this.context.getReadableDatabase();
        List<TItem> results = new LinkedList<TItem>();
        Cursor cursor = db.rawQuery(_query,null);

        if(cursor.moveToFirst()){
            do{
                results.add(setProperty(cursor));
            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return results;
    }

    public List<TItem> selectAll() {

        String query = "SELECT  * FROM " + TABLE_NAME ;
        return select(query);

    }

    /**
     * Newest items of one language, with the four reserved categories 0, -1, -2 and -3 left out.
     * The date column is TEXT, so "newest" means descending string order; the list is capped at
     * GlobalValue.maxItemInTabs.
     */
    public List<TItem> selectNew(String _lang){

        String query = "SELECT  * FROM " + TABLE_NAME + " WHERE "+ COlUMN_LANG +"='"+ _lang +"' AND "+
                COlUMN_CAT_ID+"!=" + static_cat.defaultItem.getValue() +
                " AND "+COlUMN_CAT_ID+"!=" + static_cat.userItems.getValue() +
                " AND "+COlUMN_CAT_ID+"!=" + static_cat.popularItems.getValue()+
                " AND "+COlUMN_CAT_ID+"!=" + static_cat.suggestItems.getValue() +
                " ORDER BY " + COlUMN_DATE + " DESC LIMIT "+ GlobalValue.maxItemInTabs;

        return select(query);

    }

    /**
     * All items of one category and language, newest first; selectLimitByCatId below runs the same
     * query with the GlobalValue.maxItemInTabs cap added.
     */
    public List<TItem> selectByCatId(int _cat_id,String _lang){

        String query = "SELECT  * FROM " + TABLE_NAME + " WHERE "+ COlUMN_CAT_ID+"=" + _cat_id + " AND "+ COlUMN_LANG +"='"+ _lang +"' ORDER BY " + COlUMN_DATE + " DESC";

        return select(query);

    }

    public List<TItem> selectLimitByCatId(int _cat_id,String _lang){

        String query = "SELECT  * FROM " + TABLE_NAME + " WHERE "+ COlUMN_CAT_ID+"=" + _cat_id + " AND "+ COlUMN_LANG +"='"+ _lang +"' ORDER BY " +
                COlUMN_DATE + " DESC LIMIT "+ GlobalValue.maxItemInTabs;

        return select(query);

    }

    /**
     * Favorites across all languages and categories, since only the flag is filtered.
     */
    public List<TItem> selectFavorites() {

        String query = "SELECT  * FROM " + TABLE_NAME + " WHERE "+ COLUMN_FAVORITE+"=1" + " ORDER BY " +
                COlUMN_DATE + " DESC";
        return select(query);

    }

    /**
     * Returns null when no row has the id; when several rows share the id, only the first cursor
     * row is returned.
     */
    public TItem selectById(String _id) {

        SQLiteDatabase db = this.context.getReadableDatabase();
        String query = "SELECT  * FROM " + TABLE_NAME + " WHERE "+ COlUMN_ID +"=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(_id)});
        TItem result = cursor.moveToFirst() ? setProperty(cursor) : null;
        cursor.close();
        db.close();
        return result;

    }

    /**
     * Removes every row that has this id, since ids are not unique.
     */
    public void delete(String _id) {

        SQLiteDatabase db = this.context.getWritableDatabase();
        db.delete(TABLE_NAME, COlUMN_ID + " = ?", new String[]{_id});
        db.close();

    }

    /**
     * Only builds the statement for the caller to run. When run, it removes every row whose
     * category is not 0 (userItems), defaultItem rows included.
     */
    public String deleteUnlessUserItem() {

        String sql = "DELETE FROM " + TABLE_NAME + " WHERE "+ COlUMN_CAT_ID+"!=" + static_cat.userItems.getValue() ;
        return sql;

    }

    /**
     * Replaces rows by id in two steps. First, one DELETE with a placeholder per JSON object runs,
     * e.g. two objects give "IN (?,?)" bound to their c01 values. Then the whole array is inserted
     * again, so an item that is sent again is not stored twice. Every object needs a c01 key;
     * otherwise getString throws JSONException before anything is deleted.
     */
    public void update(JSONArray json) throws JSONException {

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

    /**
     * Returns the default item (cat_id -1) for the language, read from the first matching row; the
     * table is expected to hold such a row for _lang.
     */
    public TItem defaultItem(String _lang) {

        SQLiteDatabase db = this.context.getReadableDatabase();
        String query = "SELECT  * FROM " + TABLE_NAME + " WHERE "+ COlUMN_LANG +"='"+ _lang +"' AND "+ COlUMN_CAT_ID +"=" + static_cat.defaultItem.getValue();
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        TItem result = setProperty(cursor);
        DatabaseHandler.closeDB(cursor, db);
        return result;

    }

    /**
     * Builds a new TItem from the cursor's current row, reading each column by name. cat_id,
     * img_mode and music_mode go through Integer.parseInt, so those cells must hold numbers; a
     * flag is true only for the text "1".
     */
    private TItem setProperty(Cursor c){

        TItem result = new TItem();
        result.id = getValue(c,COlUMN_ID);
        result.cat_id = Integer.parseInt(getValue(c, COlUMN_CAT_ID));
        result.date = getValue(c, COlUMN_DATE);
        result.title = getValue(c, COlUMN_TITLE);
        result.detail = getValue(c, COlUMN_DETAIL);
        result.url = getValue(c, COlUMN_URL);
        result.img_mode = Integer.parseInt(getValue(c, COlUMN_IMG_MODE));
        result.img = getValue(c, COlUMN_IMG);
        result.bgcolor = getValue(c, COlUMN_BGCOLOR);
        result.forecolor = getValue(c, COlUMN_FORECOLOR);
        result.msg1 = getValue(c, COlUMN_MSG1);
        result.msg2 = getValue(c, COlUMN_MSG2);
        result.music_mode = Integer.parseInt(getValue(c, COlUMN_MUSIC_MODE));
        result.music = getValue(c, COlUMN_MUSIC);
        result.voice = getValue(c, COlUMN_VOICE);
        result.effect = getValue(c, COlUMN_EFFECT);
        result.show_user_profile = getValue(c, COlUMN_SHOW_USER_PROFILE).equals("1") ? true : false;
        result.user_name = getValue(c, COlUMN_USER_NAME);
        result.user_picture = getValue(c, COlUMN_USER_PICTURE);
        result.user_url = getValue(c, COlUMN_USER_URL);
        result.lang = getValue(c, COlUMN_LANG);
        result.favorite = getValue(c, COLUMN_FAVORITE).equals("1");
        result.text_shadow = getValue(c, COLUMN_TEXT_SHADOW).equals("1");
        result.thumbs = getValue(c,COLUMN_THUMBS);
        result.link_mode = getValue(c, COLUMN_LINK_MODE);
        result.link = getValue(c, COLUMN_LINK);
        result.tag = getValue(c, COLUMN_TAG);
        return result;

    }

    /**
     * Finds the column index by name on each call; all queries in this class use SELECT * on this
     * table, so every column is present.
     */
    private String getValue(Cursor cursor,String COLUMN_NAME) {
        return cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
    }

    //-----------------------------------------------------------------------------------//

    public static String ObjectToUrl(TItem _item,boolean _isPreview,boolean isImplicitDeepLink){

        // Encodes an item as a link whose query parameters m0 to m23 are named by list position;
        // they carry the appVersion, a preview flag and the item's fields. isImplicitDeepLink
        // chooses the base that the parameters are appended to.
        Uri.Builder uri;

        if(isImplicitDeepLink)
            uri = Uri.parse("").buildUpon();
        else
            uri = Uri.parse("dl.cardsite.example/index.html").buildUpon();

        List<String> arrProp = new LinkedList<>();
        arrProp.add(GlobalValue.appVersion());//0M
        arrProp.add(_item.id);//1M
        arrProp.add(_item.date);//2M
        arrProp.add(_isPreview ? "1" : "0");//3M
        arrProp.add(_item.img_mode.toString());//4M
        arrProp.add(_item.img);//5M
        arrProp.add(_item.bgcolor);//6M
        arrProp.add(_item.forecolor);//7M
        arrProp.add(_item.msg1);//8M
        arrProp.add(_item.msg2);//9M
        arrProp.add(_item.text_shadow ? "1" : "0");//10M
        arrProp.add(_item.music_mode.toString());//11M
        arrProp.add(_item.music);//12M
        arrProp.add(_item.voice);//13M
        arrProp.add(_item.effect);//14M
        arrProp.add(_item.show_user_profile ? "1" : "0");//15M
        arrProp.add(_item.user_name);//16M
        arrProp.add(_item.user_picture);//17M
        arrProp.add(_item.user_url);//18M
        // Slot 19 always carries "0"; keeping the slot keeps later names in place, such as m20 for
        // lang.
        arrProp.add("0"); //19M
        arrProp.add(_item.lang);//20M
        // Thumbs are sent only when img_mode equals gifmambo (5); otherwise the empty string makes
        // the loop skip m21.
        arrProp.add(_item.img_mode== TPicture.picture_mode.gifmambo.getValue() ? _item.thumbs : "");//21M
        arrProp.add(_item.link_mode);//22M
        arrProp.add(_item.link);//23M

        // Null or empty values get no parameter, but each name still comes from the list position.
        // For example, an item without msg2 has no m9, while msg1 stays m8 and text_shadow stays
        // m10.
        for (int i=0; i<=arrProp.size()-1;i++) {
            String prop = arrProp.get(i);
            if (prop != null) {
                    if (!prop.isEmpty())
                        uri.appendQueryParameter("m" + i + "", codingQueryParameter(prop));
            }
        }

        return uri.build().toString();

    }

    // Reorders the characters: all even positions first, then all odd positions
    private static String codingQueryParameter(String prop){

        // Example: "abcde" gives the even part "ace" and the odd part "bd", so the result is
        // "acebd". An empty string stays empty, and the first half, rounded up, of any result
        // holds the even positions.
        int i;
        String evenChar = "";
        String oddChar = "";
        for (i=0;i<=prop.length()-1;i++){
            if(i%2==0)
                evenChar = evenChar + prop.charAt(i);
            else
                oddChar = oddChar + prop.charAt(i);

        }
        return evenChar + oddChar;

    }
}
