/*
 * Abstract handler with two fixed integers, code and level; each subclass acts on a
 * SupportSQLiteDatabase in handle.
 */
package app.base;

import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class Dispatcher {

	public final int code;
	public final int level;
	
	public Dispatcher(int code, int level) {
		this.code = code;
		this.level = level;
	}
	
	public abstract void handle(SupportSQLiteDatabase request);
	
}
