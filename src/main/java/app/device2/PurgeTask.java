/*
 * Periodic cleanup that the store schedules every twelve hours, which shrinks the in-memory device
 * cache and resets the stored hash table when either grows too large. The cache pass holds the
 * store's monitor, the same one its synchronized methods use. The database pass runs only after
 * that monitor has been released.
 */
package app.device2;

import android.database.Cursor;
import datastore.DatabaseManager;
import datastore.TableBinding;
import persistence.DatabaseSession;
import platform.DatabaseRegistry;
import platform.HashServicesTable;
import transport2.Logger;

import java.util.Iterator;
import java.util.Map;

public final class PurgeTask implements Runnable {

  public final DiscoveryStore store;

  public PurgeTask(DiscoveryStore store) {
    this.store = store;
  }

  @Override
  public final void run() {
    synchronized (store) {
      // Once the cache is large, drop records without an enabled service
      if (store.cache.size() > 300) {
        Iterator<Map.Entry<String, DeviceServicesRecord>> iterator =
            store.cache.entrySet().iterator();
        while (iterator.hasNext()) {
          // Removing through the iterator allows entries to be deleted while the map is walked,
          // and null values are left in place.
          final DeviceServicesRecord value = iterator.next().getValue();
          if (value != null && !value.hasEnabledService()) {
            iterator.remove();
          }
        }
      }
    }

    final DatabaseManager dbmgr = DatabaseRegistry.current();
    if (dbmgr != null) {
      final TableBinding dbSession = dbmgr.tableFor(HashServicesTable.class);
      final DatabaseSession session = dbSession.session();

      if (session != null) {
        if (session.database == null) {
          Logger.error("AndroidHashServicesProvider",
              "Need to start the hash services provider first", null);
        } else {
          Cursor cursor = null;
          session.database.beginTransaction();
          try {
            // Only the hash column is read, because just the row count is needed.
            cursor = session.database.query("hashservices",
                    new String[] { "hash" }, null, null, null, null,
                    null);

            Logger.info("AndroidHashServicesProvider",
                "count of database=" + cursor.getCount(), null);

            if (cursor.getCount() > 2000) {
              // Too many entries; reset the table through the upgrade path
              session.onUpgrade(session.database, 1, 1);
            }
            // Without this call, as when the query throws, endTransaction rolls the transaction
            // back.
            session.database.setTransactionSuccessful();
          } catch (Exception e) {
            Logger.error("AndroidHashServicesProvider",
                "Fail to commit transaction to count and purge database", e);
          } finally {
            session.database.endTransaction();
            // The cursor is still null if the query threw.
            if (cursor != null) {
              cursor.close();
            }
          }
        }
      }
    }
  }
}
