/*
 * Stores picture category rows (id, title, order, language) in the TPictureCategory table and
 * reads them back for one language. getSqlCreate and initSql return SQL strings for the caller to
 * run. insert, selectAll and deleteAll open and close connections from the static DatabaseHandler
 * set by the one-argument constructor. toString returns the title, so an object shows its title
 * wherever its string form is used.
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

public class TPictureCategory {

    private static DatabaseHandler context;

    public Integer id;
    public String title;
    public Integer order;
    public String lang;


    //----------------------------------------------------------------------------------------//

    public static final String TABLE_NAME = "TPictureCategory";
    public static final String COlUMN_ID = "c01";
    public static final String COlUMN_TITLE = "c02";
    public static final String COlUMN_ORDER = "c03";
    public static final String COlUMN_LANG = "c04";

    /**
     * Public and in CREATE TABLE order; selectAll reads the columns by the same positions 0 to 3.
     */
    public static final String[] COLUMNS = {COlUMN_ID,COlUMN_TITLE,COlUMN_ORDER,COlUMN_LANG};

    //----------------------------------------------------------------------------------------//

    public TPictureCategory(DatabaseHandler _context){
        this.context = _context;
    }

    public TPictureCategory(){}

    @Override
    public String toString() {
        return this.title;
    }

    public TPictureCategory(Integer _id,String _title,Integer _order,String _lang){
        this.id = _id;
        this.title = _title;
        this.order = _order;
        this.lang = _lang;
    }

    public String getSqlCreate(){
        return "CREATE TABLE " + TABLE_NAME +" ( "+ COlUMN_ID+" INTEGER , "+ COlUMN_TITLE+" TEXT, "+ COlUMN_ORDER+" INTEGER,"+ COlUMN_LANG+" TEXT )";
    }

    /**
     * Only builds the insert SQL from the asset and returns it; nothing is written until the
     * caller runs it.
     */
    public String initSql(){
        String sql = Utility.convertJSON_SQL("json/category_picture.json",COLUMNS,TABLE_NAME);
        return sql;
    }

    public void insert(TPictureCategory _item){

        SQLiteDatabase db = this.context.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COlUMN_ID,_item.id);
        values.put(COlUMN_TITLE,_item.title);
        values.put(COlUMN_ORDER,_item.order);
        values.put(COlUMN_LANG,_item.lang);
        db.insert(TABLE_NAME, null, values);
        DatabaseHandler.closeDB(null, db);

    }

    /**
     * Categories of one language, highest order first. The id and order cells must hold numbers
     * for Integer.parseInt, and an empty list comes back when no row matches.
     */
    public List<TPictureCategory> selectAll(String _lang){

        SQLiteDatabase db = context.getReadableDatabase();
        List<TPictureCategory> result = new LinkedList<>();
        String query = "SELECT  * FROM " + TABLE_NAME + " WHERE "+ COlUMN_LANG +"='"+_lang+"' ORDER BY "+ COlUMN_ORDER+" DESC";
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            do{
                TPictureCategory item = new TPictureCategory();
                item.id = Integer.parseInt(cursor.getString(0));
                item.title = cursor.getString(1);
                item.order = Integer.parseInt(cursor.getString(2));
                item.lang = cursor.getString(3);
                result.add(item);
            }while (cursor.moveToNext());
        }
        DatabaseHandler.closeDB(cursor, db);
        return result;

    }

    /**
     * Adds the array's rows without deleting any. The table has no unique key, so sending the same
     * ids again adds more rows; calling deleteAll first gives a full replace.
     */
    public void insert(JSONArray json){

        String sql = Utility.convertJSON_SQL(json,COLUMNS,TABLE_NAME);

        SQLiteDatabase db = context.getWritableDatabase();
        db.execSQL(sql);
        DatabaseHandler.closeDB(null, db);

    }

    /**
     * Empties the table with no condition and closes the connection.
     */
    public void deleteAll(){

        SQLiteDatabase db = context.getWritableDatabase();

        String sql = "DELETE FROM "+TABLE_NAME;
        db.execSQL(sql);
        DatabaseHandler.closeDB(null, db);

    }

}
