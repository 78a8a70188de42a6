/*
 * Opens and creates a single-table SQLite store in the file knownDeviceData.db, holding one
 * authdata blob per uuid key. The open handle and an initialized flag are static fields, so every
 * instance shares them. The database field is usable only after open has succeeded.
 */
package app.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.apache.thrift.transport.TIOStreamTransport;

import transport2.Logger;

import java.io.ByteArrayOutputStream;

/**
 * This class provides database operations for the implementation of the AuthDataStorageProvider
 */
public final class DeviceAuthDatabase extends SQLiteOpenHelper
{
	/**
	 * Replaced on each successful open; stays null until the first one.
	 */
	public static SQLiteDatabase database = null;
	public static boolean initialized = false;

	static
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		new TIOStreamTransport(stream);
	}

	public DeviceAuthDatabase(Context context)
	{
		super(context, "knownDeviceData.db", null, 1);
		// Resets the shared flag, so it reads false until this instance's open succeeds, even if
		// another instance opened earlier.
		initialized = false;
	}

	// attempts to open the database. If the database doesn't already exist, it creates a new one
	public synchronized void open() 
	{
		try
		{
			if (database != null) {
				// Closes the helper's cached handle before a new one is fetched.
				this.close();
			}

			database = this.getWritableDatabase();
			// Caps the file at 10 * 1024 * 1024 = 10,485,760 bytes.
			database.setMaximumSize(10 * 1024 * 1024);
			initialized = true;
		}
		catch (Exception ex)
		{
			// Failures are only logged, so initialized keeps its prior value and callers must
			// check it.
			Logger.error("AuthDataStorageProviderImpl", "Error occured attempting to open databse", ex);
		}
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		String CreateStatement = "CREATE TABLE deviceAuthRecords(" +
				" uuid TEXT PRIMARY KEY," +
				"authdata BLOB" +
				" )";

		db.execSQL(CreateStatement);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any version change discards every stored record, because the table is dropped and
		// recreated empty with the same schema.
		String dropStatement = "DROP TABLE IF EXISTS deviceAuthRecords";
		db.execSQL(dropStatement);

		String createStatement = "CREATE TABLE deviceAuthRecords(" +
				" uuid TEXT PRIMARY KEY," +
				"authdata BLOB" +
				" )";
		db.execSQL(createStatement);
	}
}
