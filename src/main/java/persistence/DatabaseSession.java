package persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The open database of one table: "hashservices", the service lists of devices by the hash they
 * announce (hash, services as Thrift bytes).
 */
public final class DatabaseSession extends SQLiteOpenHelper {
    public SQLiteDatabase database;

    public DatabaseSession(Context context, String name) {
        super(context, name, null, 1);
    }

    /**
     * Opens the database; until then database is null.
     */
    public synchronized void start() {
        if (database == null) {
            database = getWritableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS hashservices (hash TEXT PRIMARY KEY, services BLOB)");
    }

    /**
     * The table is a cache: an upgrade (or a reset, 1 to 1) drops it and starts empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS hashservices");
        onCreate(db);
    }
}
