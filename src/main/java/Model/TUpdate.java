/*
 * Tracks a version number per (id, mode) pair in the TUpdate table. initSql seeds every listed
 * pair at version 1, and set inserts or updates one pair. get reads versions by pair or by mode
 * from the AllUpdate list, which initAllUpdateList fills from the database only when it is empty.
 */
package Model;

import Service.DatabaseHandler;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TUpdate {

    /**
     * Each mode is stored in c03 as its number. getValue(int) maps a stored number back and gives
     * null for an unknown one.
     */
    public enum update_mode {
        item(0),
        sound(1),
        picture(2)
        ;

        private final int value;
        private static final Map<Integer,update_mode> _map = new HashMap<Integer,update_mode>();
        static {
            // This block must stay after the _map declaration. Static initializers run in text
            // order, so if it were placed earlier, initMap would find _map still null.
            initMap();
        }
        private static void initMap(){
            for (update_mode prop : update_mode.values())
                _map.put(prop.value, prop);
        }
        update_mode (int newValue) { value = newValue; }
        public int getValue() { return value; }

        public static update_mode getValue(int prop) { return _map.get(prop); }
    }

    public final static String TABLE_NAME="TUpdate";
    public static final String COlUMN_ID = "c01";
    public static final String COlUMN_VERSION = "c02";
    public static final String COlUMN_MODE = "c03";

    public final static String[] COLUMNS=new String[]{COlUMN_ID,COlUMN_VERSION,COlUMN_MODE};

    private static DatabaseHandler context;
    /**
     * Static cache shared by all instances; it is filled lazily from the table and cleared by set
     * and deleteAll so the next read reloads.
     */
    private static List<TUpdate> AllUpdate = new LinkedList<TUpdate>();

    public Integer id = null ;
    public Integer version =null;
    public TUpdate.update_mode mode =null;


    public TUpdate(DatabaseHandler context_) {
        this.context=context_;
    }

    public TUpdate() {
    }

    public TUpdate(Integer _id, Integer _version, TUpdate.update_mode _mode) {
        this.id = _id;
        this.version=_version;
        this.mode=_mode;
    }
	
	  /**
	   * There is no key. set keeps one row per id and mode pair by checking before it inserts, but
	   * initSql does not check.
	   */
	  public String getSqlCreate (){
		  String sql= "CREATE TABLE " + TUpdate.TABLE_NAME + " ( "
				  + TUpdate.COlUMN_ID + " INTEGER , "
                  + TUpdate.COlUMN_VERSION + " INTEGER, "
				  + TUpdate.COlUMN_MODE +  " INTEGER "
		   + " )";
		   return sql;
	  }

    /**
     * Builds one multi-row INSERT rather than executing it. Each value is quoted, so
     * TUpdate(6,1,item) becomes ('6','1','0'), which SQLite stores as integers because of the
     * INTEGER column affinity.
     */
    public String initSql(){
        String sql = "INSERT INTO "+TABLE_NAME+" ("+TextUtils.join(",",COLUMNS)+") VALUES";
        List<String> arrSqlItem=new LinkedList<String>();

        List<TUpdate> lstItem=new LinkedList<TUpdate>();
        // main
        lstItem.add(new TUpdate(1,1,update_mode.item));
        lstItem.add(new TUpdate(6,1,update_mode.item));
        lstItem.add(new TUpdate(7,1,update_mode.item));
        lstItem.add(new TUpdate(8,1,update_mode.item));
        lstItem.add(new TUpdate(9,1,update_mode.item));
        lstItem.add(new TUpdate(10,1,update_mode.item));
        lstItem.add(new TUpdate(11,1,update_mode.item));
        lstItem.add(new TUpdate(12,1,update_mode.item));

        // picture
        lstItem.add(new TUpdate(1,1,update_mode.picture));
        lstItem.add(new TUpdate(2,1,update_mode.picture));
        lstItem.add(new TUpdate(3,1,update_mode.picture));
        lstItem.add(new TUpdate(4,1,update_mode.picture));
        lstItem.add(new TUpdate(5,1,update_mode.picture));
        lstItem.add(new TUpdate(6,1,update_mode.picture));
        lstItem.add(new TUpdate(7,1,update_mode.picture));
        lstItem.add(new TUpdate(8,1,update_mode.picture));
        lstItem.add(new TUpdate(9,1,update_mode.picture));
        lstItem.add(new TUpdate(10,1,update_mode.picture));
        lstItem.add(new TUpdate(11,1,update_mode.picture));
        lstItem.add(new TUpdate(12,1,update_mode.picture));
        lstItem.add(new TUpdate(13,1,update_mode.picture));

        // sound
        lstItem.add(new TUpdate(1,1,update_mode.sound));
        lstItem.add(new TUpdate(2,1,update_mode.sound));
        lstItem.add(new TUpdate(3,1,update_mode.sound));
        lstItem.add(new TUpdate(4,1,update_mode.sound));
        lstItem.add(new TUpdate(6,1,update_mode.sound));
        lstItem.add(new TUpdate(8,1,update_mode.sound));
        lstItem.add(new TUpdate(9,1,update_mode.sound));
        lstItem.add(new TUpdate(10,1,update_mode.sound));
        lstItem.add(new TUpdate(11,1,update_mode.sound));



        for (TUpdate item:lstItem){
            arrSqlItem.add("(" + "'"+item.id+"'" + "," + "'"+item.version+"'" + "," +"'"+item.mode.getValue()+"'" +")");
        }

        return sql + TextUtils.join(",",arrSqlItem);
    }

	public void deleteAll(){
		SQLiteDatabase db = this.context.getWritableDatabase();
		String sql="DELETE FROM "+ TUpdate.TABLE_NAME;
		db.execSQL(sql);
        DatabaseHandler.closeDB(null,db);
		AllUpdate.clear();
	}

	public int set(TUpdate item){
		SQLiteDatabase db = this.context.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(COlUMN_ID, item.id);
        values.put(COlUMN_VERSION, item.version);
        values.put(COlUMN_MODE, item.mode.getValue());

        // id and mode are joined into the query text. The row count then decides between insert
        // and update, so the pair acts as the key.
        String query = "SELECT  * FROM " + TABLE_NAME + " WHERE c01=" + String.valueOf(item.id)+" AND c03="+String.valueOf(item.mode.getValue());
        Cursor cursor = db.rawQuery(query, null);
		if (cursor.getCount()==0) {
		  db.insert(TUpdate.TABLE_NAME, null, values);

		}else{
		  // update the row
		  db.update(TABLE_NAME, //table
		    values, // column/value
		    " c01= ? AND c03= ? ", // selections
		    new String[] { String.valueOf(item.id),String.valueOf(item.mode.getValue()) }); //selection args
		}
        DatabaseHandler.closeDB(cursor,db);
		AllUpdate.clear();
		// The result is 1 whether a row was inserted or updated.
		return 1;
	}

	/**
	 * Returns the version of the first cached entry with this id and mode, or 0 when none matches.
	 * After initSql seeds the table, get(6, picture) gives 1, while get(5, sound) gives 0 because
	 * no sound entry has id 5.
	 */
	public Integer get(Integer id, TUpdate.update_mode mode) {
        initAllUpdateList();
        Integer result=0;

        for (TUpdate item : this.AllUpdate) {
            if (item.id.equals(id) && item.mode==mode) {
                result = item.version;
                break;
            }
        }

        return result;
	}

    /**
     * Returns the cached objects themselves, so changing a returned item's fields changes the
     * cache until it is next cleared.
     */
    public List<TUpdate> get( TUpdate.update_mode mode) {
        initAllUpdateList();
        List<TUpdate> result = new LinkedList<TUpdate>();

        for (TUpdate item : this.AllUpdate) {
            if (item.mode==mode) {
                result.add(item);
            }
        }

        return result;
    }

    private void initAllUpdateList() {
        // Reloads only when the cache is empty, so while the table has no rows, each call queries
        // the database again.
        if (AllUpdate == null || AllUpdate.size() == 0 ) {

            SQLiteDatabase db = this.context.getReadableDatabase();

            // 2. build query
            String query = "SELECT  * FROM " + TABLE_NAME ;

            // 3. go over each row, build item and add it to list
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    TUpdate item = new TUpdate();
                    // Columns are found by name through getValue, so this read does not depend on
                    // column order. c01, c02 and c03 must be numeric and non-null for parseInt.
                    item.mode = update_mode.getValue(Integer.parseInt(getValue(cursor,COlUMN_MODE)));
                    item.id = Integer.parseInt(getValue(cursor,COlUMN_ID));
                    item.version = Integer.parseInt(getValue(cursor,COlUMN_VERSION));

                    AllUpdate.add(item);

                } while (cursor.moveToNext());
            }

            DatabaseHandler.closeDB(cursor,db);
        }
    }

    private String getValue(Cursor cursor, String COLUMN_NAME) {
       return    cursor.getString(cursor.getColumnIndex(COLUMN_NAME)) ;
    }

}
