package app.device2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import app.discovery.Device2;
import app.discovery.Endpoint;
import datastore.DatabaseManager;
import datastore.TableBinding;
import persistence.DatabaseSession;
import platform.DatabaseRegistry;
import platform.HashServicesTable;
import transport2.ConnectionClickListener;
import transport2.HashUtil;
import transport2.Logger;
import transport2.PeriodicTask;
import transport2.ThreadPools;
import util.ViewFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TException;

/**
 * Store of known devices and their known services.
 *
 * <p>When new services are reported from discovery, they're stored here so other components can
 * request them later.
 */
public final class DiscoveryStore {

  /**
   * 1000 * 60 * 60 * 12 = 43,200,000 ms, which is 12 hours. This is used for both the first delay
   * and the repeat delay.
   */
  private static final long PURGE_TIME_PERIOD_IN_MILLISECONDS = 1000 * 60 * 60 * 12;

  public final static class ServiceComparator implements Comparator<Endpoint> {

    @Override
    public final int compare(final Endpoint a, final Endpoint b) {
      // Orders by id only, which gives computeHash a stable order regardless of report order.
      return a.sid.compareTo(b.sid);
    }
  }

  public static ServiceComparator serviceOrder = new ServiceComparator();

  public final HashMap<String, DeviceServicesRecord> cache =
      new HashMap<String, DeviceServicesRecord>(300);

  public DiscoveryStore() {
    // The local device is seeded with no endpoint so lookups for its uuid always find an entry.
    cache.put(ConnectionClickListener.getLocalUuid(),
        new DeviceServicesRecord((Endpoint) null, ConnectionClickListener.getLocalDevice()));

    final PurgeTask task = new PurgeTask(this);

    final long initialDelay = PURGE_TIME_PERIOD_IN_MILLISECONDS;
    final long period = PURGE_TIME_PERIOD_IN_MILLISECONDS;
    ThreadPools.scheduler.scheduleWithFixedDelay(new PeriodicTask(initialDelay, period, task,
        "WHISPERLINK_MAIN_THREAD_TASK_TIME_TO_RUN_", "DiscoveryStore_purge"),
        initialDelay, period, TimeUnit.MILLISECONDS);
  }

  public final synchronized void addService(final Endpoint service, final Device2 device) {
    final String uuid = device.uuid;

    if (ViewFinder.isEmpty(service.sid)) {
      Logger.warn("DiscoveryStore", "Empty service id from " + uuid + " is not supported", null);
      return;
    }

    // Later services from a known uuid are added to the existing record. The device passed with
    // them is ignored.
    if (cache.containsKey(uuid)) {
      cache.get(uuid).putConnection(service);
    } else {
      DeviceServicesRecord entry = new DeviceServicesRecord(service, device);
      cache.put(uuid, entry);
    }
  }

  public final synchronized Device2 getDevice(final String uuid, final boolean enabledOnly) {
    if (ViewFinder.isEmpty(uuid)) {
      return null;
    }

    /* Return our local device */
    if (uuid.equals(ConnectionClickListener.getLocalUuid())) {
      final Device2 d = ConnectionClickListener.getLocalDevice();
      return d;
    }

    final DeviceServicesRecord sr = getEntry(uuid);
    if (sr == null) {
      return null;
    }

    // With enabledOnly, a known device with no enabled service looks the same as an unknown one.
    if (enabledOnly && !sr.hasEnabledService()) {
      /* Hide devices without an enabled service */
      return null;
    }

    return sr.getRecordIfEnabled(enabledOnly);
  }

  public final synchronized Device2 getDeviceFromEntry(
      final Map.Entry<String, DeviceServicesRecord> entry) {
    if (entry == null) {
      return null;
    }

    final String uuid = entry.getKey();
    final DeviceServicesRecord sr = entry.getValue();

    if (ViewFinder.isEmpty(uuid) || (sr == null)) {
      return null;
    }

    /* Return our local device */
    if (ConnectionClickListener.getLocalUuid().equals(uuid)) {
      final Device2 d = ConnectionClickListener.getLocalDevice();
      return d;
    }

    if (!sr.hasEnabledService()) {
      /* Hide devices without an enabled service */
      return null;
    }
    return sr.getRecordIfEnabled(true);
  }

  public final synchronized DeviceServicesRecord getEntry(final String uuid) {
    return cache.get(uuid);
  }

  public final synchronized Endpoint getService(final String uuid, final String id) {
    final DeviceServicesRecord e = getEntry(uuid);
    Endpoint r;

    if (e != null && e.hasEnabledService()) {
      // The record's own lock guards its entries map separately from the store lock.
      synchronized (e) {
        r = (Endpoint) e.entries.get(id);
      }
    } else {
      r = null;
    }
    return r;
  }

  public final synchronized ArrayList<Endpoint> getLocalServices() {
    return getEntry(ConnectionClickListener.getLocalUuid()).getRoutableConnections();
  }

  public final synchronized List<Endpoint> getServices(final String uuid) {
    final DeviceServicesRecord val = getEntry(uuid);
    return val == null ? Collections.<Endpoint>emptyList() : val.getAllConnections();
  }

  private final static String SERVICE_GROUP_NAME = "hashservices";

  /**
   * Save the list of services to the provider.
   *
   * @param deviceId     device ID
   * @param services     A list of service endpoints
   */
  public static void saveHash(final String deviceId, List<Endpoint> services) {
    // This only logs. Execution still continues with null or empty services.
    if (services == null || services.isEmpty()) {
      Logger.warn("DiscoveryStore", "services is in valid, don't save to database", null);
    }
    // Save the services and update hash if it's not already here
    String hash = computeHash(services);
    if (ViewFinder.isEmpty(hash)) {
      final String message = "services are not empty, but snapshot hash is empty";
      Logger.error("DiscoveryStore", message, null);
    } else {
      final String message = String.format(
          "Adding hash %s for services from device %s", hash, deviceId);
      Logger.info("DiscoveryStore", message, null);

      final DatabaseManager dbmgr = DatabaseRegistry.current();
      long retval = -1L;
      if (dbmgr != null) {
        final TableBinding hashServicesTable = dbmgr.tableFor(HashServicesTable.class);
        final DatabaseSession session = hashServicesTable.session();
        if (session == null) {
          Logger.info("DiscoveryStore", "hash service provider doesn't exist", null);
        } else {
          byte[] servicesPayload = null;
          boolean serialized = false;

          try {
            servicesPayload = HashUtil.serialize(services);
            serialized = true;
          } catch (TException e) {
            Logger.error("AndroidHashServicesProvider", "Failed to serialize services", e);
          }

          if (serialized) {
            final SQLiteDatabase database = session.database;

            if (database == null || ViewFinder.isEmpty(hash) || servicesPayload == null) {
              Logger.error("AndroidHashServicesProvider",
                  "Fail to add one entry, invalid arguments", null);
            } else {
              ContentValues values = new ContentValues();
              values.put("hash", hash);
              values.put("services", servicesPayload);

              // CONFLICT_FAIL makes a duplicate hash throw SQLiteConstraintException. That case is
              // recorded as -2 so it is not logged as a failure.
              try {
                retval = database.insertWithOnConflict(SERVICE_GROUP_NAME, null, values,
                    SQLiteDatabase.CONFLICT_FAIL);
              } catch (SQLiteFullException e) {
                Logger.error("AndroidHashServicesProvider",
                    "Database is full, drop all the tables and recreate again", null);
                // When storage is full, the table is dropped and recreated and the insert is
                // retried once. A second failure is not caught here.
                database.execSQL("DROP TABLE IF EXISTS " + SERVICE_GROUP_NAME);
                session.onCreate(database);
                retval = database.insertWithOnConflict(SERVICE_GROUP_NAME, null, values,
                    SQLiteDatabase.CONFLICT_FAIL);
              } catch (SQLiteConstraintException e) {
                final String msg = "Insertion conflict hit, ignore. hash=" + hash;
                Logger.debug("AndroidHashServicesProvider", msg, null);
                retval = -2L;
              } catch (Exception e) {
                Logger.error("AndroidHashServicesProvider", "Unknown SQLite database exception", e);
              }
            }
          }
        }
      }

      // -1 means no insert succeeded. This includes a missing database manager, a missing session
      // or a failed serialization.
      if (retval == -1) {
        Logger.error("DiscoveryStore", "Fail to save hash services pair into database", null);
      }
    }
  }

  /**
   * Remove a service from a cached device.
   *
   * @param uuid UUID of the device to remove the service from
   * @param id   ID of the service to remove
   * @return {@code true} if the service was removed, else {@code false}
   */
  public final synchronized boolean removeService(final String uuid, final String id) {

    final  DeviceServicesRecord entry = getEntry(uuid);
    if (entry == null) {
      return false;
    }

    synchronized (entry) {
      if (entry.entries.containsKey(id)) {
        entry.entries.remove(id);

        return true;
      }
    }
    return false;
  }

  /**
   * Filter out services that are not visible from the given device.
   *
   * @param device   device whose scope is used for filtering
   * @param services list of services
   * @return filtered {@link ArrayList} of endpoints, or {@code null} if no list was given
   */

  public static ArrayList<Endpoint> filterServices(final Device2 device,
                                                   final List<Endpoint> services) {
    if (services == null) {
      return null;
    }
    final int ttl = ConnectionClickListener.computeScope(device, ConnectionClickListener.getLocalDevice());
    final ArrayList<Endpoint> eps = new ArrayList<Endpoint>();
    for (final Endpoint i : services) {
      if (ConnectionClickListener.isVisible(i, ttl)) {
        eps.add(i);
      }
    }
    return eps;
  }

  /**
   * Given a list of routes, compute the hash value of the list.
   *
   * <p>Sort the list, then send its string form to digest(). At most the first 10 characters of
   * the digest are used as the hash.
   *
   * @param services a list of endpoints
   * @return {@link String} representing the hash of the routes
   */
  public static String computeHash(List<Endpoint> services) {
    if (services == null || services.isEmpty()) {
      // Cut as any other, so a record name that carries it fits an mDNS label (63 bytes).
      return HashUtil.digest("").substring(0, 10);
    }
    // Sorts the caller's list in place. The list must be mutable, and its order changes for the
    // caller.
    Collections.sort(services, serviceOrder);
    final String h = HashUtil.digest(services.toString());
    final int len = h.length();
    // The digest is truncated to 10 characters. Shorter digests are kept whole.
    return h.substring(0, (len > 10) ? 10 : len);
  }
}
