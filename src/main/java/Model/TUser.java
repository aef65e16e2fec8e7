package Model;

import Service.DatabaseHandler;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public class TUser {
    public final static String TABLE_NAME="TUser";
    public static final String COlUMN_EMAIL = "email";
    public static final String COlUMN_NAME = "name";
    public static final String COlUMN_PICTUREURI = "pictureUri";
    public static final String COlUMN_ACTIVE = "active";

    public final static String[] COLUMNS=new String[]{COlUMN_EMAIL,COlUMN_NAME
            ,COlUMN_PICTUREURI,COlUMN_ACTIVE};

    private static DatabaseHandler context;
    public String email;
    public String name;
    public String pictureUri;
    public boolean active;

    public TUser(DatabaseHandler context_) {
        this.context=context_;
    }

    public TUser() {
    }

    public TUser(String _email, String _name, String _pictureUri, boolean _active) {
        this.email=_email;
        this.name=_name;
        this.pictureUri=_pictureUri;
        this.active=_active;
    }

    public String getSqlCreate (){
		  String sql= "CREATE TABLE " + TUser.TABLE_NAME + " ( "
			  + TUser.COlUMN_EMAIL + " TEXT PRIMARY KEY, "
			  + TUser.COlUMN_NAME + " TEXT, "
			  + TUser.COlUMN_PICTUREURI + " TEXT, "
			  + TUser.COlUMN_ACTIVE + " INTEGER "
		   + " )";
		   return sql;
	  }

    public  void insert(TUser item){
		  //1. get reference to writable DB
		  SQLiteDatabase db = this.context.getWritableDatabase();

		  //2. create ContentValues to add key "column"/value
		  ContentValues values = new ContentValues();
		  values.put(COlUMN_EMAIL, item.email);
		  values.put(COlUMN_NAME, item.name);
		  values.put(COlUMN_PICTUREURI, item.pictureUri);
		  // active is stored as 1 or 0 and read back by comparing the text to "1".
		  values.put(COlUMN_ACTIVE, item.active?1:0);

		  db.insert(TABLE_NAME, //table
				null, //nullColumnHack
				values); // key/value -> keys = column names/ values = column values

		  //3. close
		  db.close();

	  }

    public TUser select(String email) {

        // 1. get reference to readable DB
        SQLiteDatabase db = this.context.getReadableDatabase();

        // 2. build query
        Cursor cursor = db.query(TUser.TABLE_NAME,
                COLUMNS,
                " email = ?",
                new String[]{String.valueOf(email)},
                null, null, null, null);

        // 3. if we got results get the first one
        TUser item = null;
        if (cursor != null && cursor.moveToFirst()) {

        // 4. build user object
            item = new TUser();
            item.email = cursor.getString(0);
            item.name = cursor.getString(1);
            item.pictureUri = cursor.getString(2);
            item.active = "1".equals(cursor.getString(3));
        }
        cursor.close();

        // 5. return user, or null when the email is not present
        return item;
    }

	public List<TUser> selectAll() {
		SQLiteDatabase db = this.context.getReadableDatabase();
		List<TUser> result = new LinkedList<TUser>();

		// 2. build query
		String query = "SELECT  * FROM " + TABLE_NAME;

		// 3. go over each row, build user and add it to list
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				TUser item = new TUser();
				item.email = cursor.getString(0);
				item.name = cursor.getString(1);
				item.pictureUri = cursor.getString(2);
				item.active = "1".equals(cursor.getString(3));
				result.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return result;
	}

    /**
     * Returns the number of rows changed, 0 when the email is not present; email itself is the
     * match key and is never changed.
     */
    public int update(TUser item) {
        // 1. get reference to writable DB
        SQLiteDatabase db = this.context.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put(COlUMN_NAME, item.name);
        values.put(COlUMN_PICTUREURI, item.pictureUri);
        values.put(COlUMN_ACTIVE, item.active?1:0);

        // 3. updating row
        int i = db.update(TABLE_NAME, //table
                values, // column/value
                COlUMN_EMAIL + " = ?", // selections
                new String[]{String.valueOf(item.email)}); //selection args

        // 4. close
        db.close();

        return i;

    }

    // Deleting single user
    public void delete(String email) {

        // 1. get reference to writable DB
        SQLiteDatabase db = this.context.getWritableDatabase();

        // 2. delete
        db.delete(TABLE_NAME,
                COlUMN_EMAIL + " = ?",
                new String[]{String.valueOf(email)});

        //3. close
        db.close();
    }
}
