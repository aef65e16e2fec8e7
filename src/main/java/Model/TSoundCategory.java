/*
 * Maps sound categories between the TSoundCategory SQLite table and objects with id, title, order
 * and lang, using the DatabaseHandler held in the static context field. Categories are read per
 * language, JSON arrays can be bulk-inserted, and the whole table can be cleared.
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

public class TSoundCategory {
	

    public final static String TABLE_NAME="TSoundCategory";



    public static final String COlUMN_ID = "c01";
    public static final String COlUMN_TITLE = "c02";
    public static final String COlUMN_ORDER = "c03";
    public static final String COlUMN_LANG = "c04";


    /**
     * The order must match the table columns, since selectAll reads by index 0 to 3 and
     * convertJSON_SQL uses this list.
     */
    public final static String[] COLUMNS=new String[]{COlUMN_ID,COlUMN_TITLE
            ,COlUMN_ORDER,COlUMN_LANG
    };


 private static DatabaseHandler context;

    public Integer id;
    public String title;
    public Integer order;
    public String lang;



    public TSoundCategory(DatabaseHandler context_) {
        this.context=context_;
    }
    public TSoundCategory() {
    }
    /**
     * An item's text form is just its title, which is null if title is unset.
     */
    @Override
    public String toString() {
        return title;
    }

    public TSoundCategory(Integer _id, String _title, Integer _order, String _lang) {
        this.id=_id;
        this.title=_title;
        this.order=_order;
        this.lang=_lang;
    }

    public String getSqlCreate (){
        String sql= "CREATE TABLE " + TSoundCategory.TABLE_NAME + " ( "
                + TSoundCategory.COlUMN_ID + " INTEGER , "
                + TSoundCategory.COlUMN_TITLE + " TEXT, "
                + TSoundCategory.COlUMN_ORDER + " INTEGER,"
                + TSoundCategory.COlUMN_LANG + " TEXT"
                + " )";
        return sql;
    }
    /**
     * Unlike the other table methods, this runs nothing. It only returns the insert statement
     * built from the seed file, and the caller must execute it.
     */
    public String  initSql(){
        String sql= Utility.convertJSON_SQL("json/category_sound.json",COLUMNS,this.TABLE_NAME);
        return sql;
    }

    public  void insert(TSoundCategory item){
        SQLiteDatabase db = this.context.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(COlUMN_ID, item.id);
        values.put(COlUMN_TITLE, item.title);
        values.put(COlUMN_ORDER,item.order);
        values.put(COlUMN_LANG, item.lang);


        db.insert(TABLE_NAME, null, values);
        DatabaseHandler.closeDB(null,db);
    }

    /**
     * Rows come back with the highest c03 first. id and order are parsed with Integer.parseInt, so
     * a null or non-numeric c01 or c03 throws NumberFormatException.
     */
    public List<TSoundCategory> selectAll(String lang) {
		SQLiteDatabase db = this.context.getReadableDatabase();
		List<TSoundCategory> result = new LinkedList<TSoundCategory>();

		// 2. build query
		String query = "SELECT  * FROM " + TABLE_NAME+" WHERE c04=?"+" ORDER BY c03 DESC";

		// 3. go over each row, build item and add it to list
		Cursor cursor = db.rawQuery(query, new String[]{lang});
		if (cursor.moveToFirst()) {
			do {
				TSoundCategory item = new TSoundCategory();
				item.id = Integer.parseInt(cursor.getString(0));
				item.title = cursor.getString(1);
				item.order = Integer.parseInt(cursor.getString(2));
                item.lang = cursor.getString(3);
				result.add(item);
			} while (cursor.moveToNext());
		}
        DatabaseHandler.closeDB(cursor,db);
		return result;
	}


    /**
     * Adds rows without removing existing ones. Because c01 has no unique constraint, inserting an
     * id that is already present leaves two rows with that id.
     */
    public void insert(JSONArray json){
        String sql=Utility.convertJSON_SQL(json,COLUMNS,this.TABLE_NAME);
        SQLiteDatabase db = this.context.getWritableDatabase();
        db.execSQL(sql);

        DatabaseHandler.closeDB(null,db);

    }

	/**
	 * Empties the table with no condition, leaving its structure in place.
	 */
	public void deleteAll(){
		SQLiteDatabase db = this.context.getWritableDatabase();
		String sql="DELETE FROM "+TABLE_NAME;
		db.execSQL(sql);
        DatabaseHandler.closeDB(null,db);
	}
}
