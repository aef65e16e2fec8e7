/*
 * Opens the SQLite database "pnDataBase" and owns one helper object per table, each given this
 * handler. onCreate creates every table and seeds most of them. onUpgrade drops all nine tables
 * and runs the same creation path, so raising the version discards stored rows, user rows
 * included. Upgrade failures are reported through Spreadsheets instead of being thrown.
 */
package Service;

import Model.TCategory;
import Model.TEffect;
import Model.TItem;
import Model.TPicture;
import Model.TPictureCategory;
import Model.TSound;
import Model.TSoundCategory;
import Model.TUpdate;
import Model.TUser;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {

	// All Static variables

	// Database Version
	private static final int DATABASE_VERSION = 62;

	// Database Name
	private static final String DATABASE_NAME = "pnDataBase";

	/**
	 * These helpers are built during field initialisation with a reference to this handler, before
	 * the constructor body runs.
	 */
	public TUpdate TUpdates =new TUpdate(this);
	public TItem TItems =new TItem(this);
	public TCategory TCategories =new TCategory(this);
	public TPictureCategory TPictureCategories =new TPictureCategory(this);
	public TPicture TPictures =new TPicture(this);
	public TEffect TEffects =new TEffect(this);
	public TSoundCategory TSoundCategories =new TSoundCategory(this);
	public TSound TSounds =new TSound(this);
	public TUser TUsers =new TUser(this);

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		create_database(db,true);
	}
	/**
	 * Items and pictures are seeded by passing db to their initSql, presumably to run several
	 * statements. The other seeded tables return one statement that is executed here, right after
	 * their own CREATE.
	 */
	private void create_database(SQLiteDatabase db,boolean isFirst){
        db.execSQL(TItems.getSqlCreate());
        db.execSQL(TPictures.getSqlCreate());
        TItems.initSql(db);
        TPictures.initSql(db);
        db.execSQL(TUpdates.getSqlCreate());
        db.execSQL(TUpdates.initSql());
        db.execSQL(TCategories.getSqlCreate());
        db.execSQL(TCategories.initSql());
        db.execSQL(TEffects.getSqlCreate());
        db.execSQL(TEffects.initSql());
        db.execSQL(TPictureCategories.getSqlCreate());
        db.execSQL(TPictureCategories.initSql());
        db.execSQL(TSoundCategories.getSqlCreate());
        db.execSQL(TSoundCategories.initSql());
        db.execSQL(TSounds.getSqlCreate());
        TSounds.initSql(db);
        // The users table is created empty, with no seed step.
        db.execSQL(TUsers.getSqlCreate());
    }
	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		try {
            // IF EXISTS lets the drops succeed even if a table was never created at an older
            // version.
            db.execSQL("DROP TABLE IF EXISTS " + TUpdate.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TCategory.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TEffect.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TPictureCategory.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TSoundCategory.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TSound.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TPicture.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TItem.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TUser.TABLE_NAME);

            // Create tables again
            create_database(db,false);


        } catch (Exception ex) {
            // The exception message travels in the name field, with "update error" in the email
            // field. Because it is swallowed, SQLiteOpenHelper treats the upgrade as finished and
            // records the new version.
            Spreadsheets.saveUserInfo(ex.getMessage(), "update error","","", Utility.getDeviceName(), "");
        }
    }
	
	public static void closeDB(Cursor cursor, SQLiteDatabase db) {
		if (cursor != null && !cursor.isClosed()) {
		}
		if (db != null && db.isOpen()) {
		}
	}
}
