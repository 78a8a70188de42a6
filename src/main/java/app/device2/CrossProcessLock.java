/*
 * Bundles several behaviours behind one class whose two Object fields, resource and secondary, are
 * cast according to how the instance was built. From create, they hold a FileChannel and an
 * exclusive FileLock on a fixed file in the app's files directory, and release2 frees both. From
 * the no-argument constructor, resource maps each SearchFilter to a list of DeviceCallbacks, and
 * secondary is a second SearchFilter-keyed map that is pruned when a key loses its last callback.
 * As a ValueSource, get with type 1 reads one setting through the shared SettingsCache and queries
 * a ContentResolver on a miss; any other type builds a ComponentHolder.
 */
package app.device2;

import settings.SettingsCache;
import settings.SettingsObserver;
import settings.SettingsReader;

import app.discovery.DeviceCallback;

import transport2.ConnectionClickListener;
import transport2.Logger;

import components.Component;
import components.ComponentHolder;

import events.Event;

import app.filter.SearchFilter;

import inject.LazyValue;
import inject.LazyValues;
import inject.ListenerRegistry;
import inject.ValueSource;

import listeners.EventListener;
import listeners.ListenerHandle;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CrossProcessLock implements ValueSource, EventListener {

    /**
     * Selects the branch in get: 1 reads a setting, and any other value builds a ComponentHolder.
     * Each method casts resource and secondary to its own expected classes, so an instance suits
     * only the methods that match how it was built.
     */
    public final int type;
    public Object resource;
    public Object secondary;

    public CrossProcessLock(Object resource, Object secondary, int type) {
        this.type = type;
        this.resource = resource;
        this.secondary = secondary;
    }

    /**
     * Treats resource as a ListenerRegistry and secondary as the handle to drop. The removal holds
     * the registry's own lock object, so it is ordered with other code that synchronizes on that
     * object.
     */
    @Override
    public final void onEvent(Event event) {
        ListenerRegistry mapHolder = (ListenerRegistry)resource;
        ListenerHandle key = (ListenerHandle)secondary;
        synchronized (mapHolder.lock) {
            mapHolder.listeners.remove(key);
        }
    }

    /**
     * Creates a new instance of the lock. If there was an exception when trying to acquire the lock,
     * this method will return {@code null}.
     */
    public static CrossProcessLock create(Context applicationContext) {
        FileLock sharedLock = null;
        FileChannel channel = null;
        try {
            File lockFile = new File(applicationContext.getFilesDir(), "generatefid.lock");
            // The fixed name under the app's files directory makes every process of the app
            // contend for one file. Mode rw creates the file if it is absent and gives the
            // writable channel that an exclusive lock needs.
            channel = new RandomAccessFile(lockFile, "rw").getChannel();

            // This will block until the lock can be acquired.
            sharedLock = channel.lock();
            return new CrossProcessLock(channel, sharedLock, 4);
        } catch (IOException | OverlappingFileLockException | Error error) {
            Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", error);
            if (sharedLock != null) {
                try {
                    sharedLock.release();
                } catch (IOException ignored) {
                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Releases the lock.
     */
    public final void release2() {
        // The lock is released before its channel is closed. An IOException from either step is
        // logged and not rethrown.
        try {
            ((FileLock)secondary).release();
            ((FileChannel)resource).close();
        } catch (IOException ex) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", ex);
        }
    }

    public CrossProcessLock() {
        super();
        type = 0;
        resource = new ConcurrentHashMap();
        secondary = new ConcurrentHashMap();
    }

    /**
     * Runs under resource's monitor, as removeCallback and removeFilter do, so two threads adding
     * under a new key share one list and neither replaces the other's. A callback already present
     * is skipped. CopyOnWriteArrayList lets getFilter's callers iterate without the monitor.
     */
    public final void addFilter(SearchFilter key, DeviceCallback filter) {
        Logger.info("DiscoveryFilterRegistry", String.format("addFilter: %s, %s", key, ConnectionClickListener.describeCallback(filter)), null);
        synchronized (resource) {
            List foundFilters = (List)(((ConcurrentMap<SearchFilter, List>)resource).get(key));
            if (foundFilters == null) {
                Logger.debug("DiscoveryFilterRegistry", String.format("addFilter: creating new list for %s", key), null);
                foundFilters = new CopyOnWriteArrayList();
                ((ConcurrentMap<SearchFilter, List>) resource).put(key, foundFilters);
            }
            if (!foundFilters.contains(filter)) {
                foundFilters.add(filter);
            }
            Logger.debug("DiscoveryFilterRegistry", String.format("addFilter: %s, adding %s, has %d", key, ConnectionClickListener.describeCallback(filter), foundFilters.size()), null);
        }
    }

    /**
     * Reads without the monitor and returns the live list, so later adds and removes show through.
     * A key with no list gets an immutable empty list.
     */
    public final List getFilter(SearchFilter key) {
        ConcurrentMap<SearchFilter, List> concurrentMap = (ConcurrentMap<SearchFilter, List>)resource;
        List list = (List)concurrentMap.get(key);
        if (null == list) return Collections.emptyList();
        return list;
    }

    /**
     * Returns true when the key has no callbacks left, either because it had no list or because
     * this removal emptied the list and dropped the key. Example: with [a, b], removing a returns
     * false; removing b then deletes the key and returns true.
     */
    public final boolean removeCallback(SearchFilter key, final DeviceCallback filter) {
        ConcurrentMap<SearchFilter, List<DeviceCallback>> map1 = (ConcurrentMap<SearchFilter, List<DeviceCallback>>)resource;
        synchronized (map1) {
            List<DeviceCallback> filterList = (List<DeviceCallback>)map1.get(key);
            if (filterList == null) return true;
            filterList.remove(filter);
            Logger.debug("DiscoveryFilterRegistry",
                    String.format("removeCallback: %s, removing %s, has %d", key, ConnectionClickListener.describeCallback(filter), filterList.size()),
                    null);
            if (filterList.isEmpty()) {
                map1.remove(key);
                Logger.debug("DiscoveryFilterRegistry",
                        String.format("removeCallback, removed entry: %s", key),
                        null);
                return true;
            }
            return false;
        }
    }


    /**
     * removeCallback re-enters this same monitor. The key's entry in secondary is therefore
     * dropped only once its last callback is gone, and no addFilter can run in between.
     */
    public final void removeFilter(SearchFilter key, DeviceCallback filter) {
        Logger.info("DiscoveryFilterRegistry", String.format("removeFilter: %s, %s", key, ConnectionClickListener.describeCallback(filter)), null);
        final ConcurrentMap<SearchFilter, List<DeviceCallback>> map2 = (ConcurrentMap<SearchFilter, List<DeviceCallback>>)resource;
        synchronized (map2) {
            if (removeCallback(key, filter)) {
                final ConcurrentMap discoveredDevicesMap = (ConcurrentMap)secondary;
                discoveredDevicesMap.remove(key);
            }
        }
    }

    @Override
    public final Object get() {
        switch (type) {
            case 1: {
                final SettingsReader reader = (SettingsReader)resource;
                final String settingKey = (String)secondary;
                final Context context = reader.context;
                final ContentResolver contentResolver = context.getContentResolver();
                String result;
                Object version;
                // All SettingsCache state is touched under its class monitor, while the provider
                // query below runs outside it. The saved version lets the later writes detect an
                // invalidation that happened meanwhile.
                synchronized (SettingsCache.class) {
                    result = null;
                    // The first call creates the string cache and registers a SettingsObserver on
                    // contentUri with descendants included. Later calls read and clear the
                    // invalidated flag. If it was set, all five caches are emptied and
                    // cacheVersion is replaced.
                    if (SettingsCache.stringCache == null) {
                        SettingsCache.invalidated.set(false);
                        SettingsCache.stringCache = new HashMap<String, String>(16, 1.0f);
                        SettingsCache.cacheVersion = new Object();
                        final SettingsObserver observer = new SettingsObserver();
                        contentResolver.registerContentObserver(SettingsCache.contentUri, true, observer);
                    } else if (SettingsCache.invalidated.getAndSet(false)) {
                        SettingsCache.stringCache.clear();
                        SettingsCache.secondCache.clear();
                        SettingsCache.thirdCache.clear();
                        SettingsCache.fourthCache.clear();
                        SettingsCache.fifthCache.clear();
                        SettingsCache.cacheVersion = new Object();
                    }
                    // Query results are cached only while cacheVersion is still this same object,
                    // so a value read before an invalidation is not stored after it.
                    version = SettingsCache.cacheVersion;
                    // A key cached with a null value is a remembered miss and returns null without
                    // querying.
                    if (SettingsCache.stringCache.containsKey(settingKey)) {
                        final String cached = (String)SettingsCache.stringCache.get(settingKey);
                        if (cached != null) {
                            result = cached;
                        }
                        return result;
                    }
                    final int length = SettingsCache.entryArray.length;
                }
                final Cursor query = contentResolver.query(SettingsCache.contentUri, (String[])null, (String)null, new String[] { settingKey }, (String)null);
                if (query != null) {
                    String string;
                    try {
                        // A cursor with no rows caches the key as null if the generation is
                        // unchanged, then returns null. The finally block still closes the cursor.
                        if (!query.moveToFirst()) {
                            synchronized (SettingsCache.class) {
                                if (version == SettingsCache.cacheVersion) {
                                    SettingsCache.stringCache.put(settingKey, null);
                                }
                            }
                            return result;
                        }
                        string = query.getString(1);
                    }
                    finally {
                        query.close();
                    }
                    if (string != null && string.equals(null)) {
                        string = null;
                    }
                    synchronized (SettingsCache.class) {
                        if (version == SettingsCache.cacheVersion) {
                            SettingsCache.stringCache.put(settingKey, string);
                        }
                        if (string != null) {
                            result = string;
                        }
                    }
                }
                return result;
            }
            // Every type other than 1 lands here. resource must be a ValueSource whose value is a
            // Component. secondary is passed to LazyValues.lazy rather than read here.
            default: {
                final Object component = ((ValueSource)(this.resource)).get();
                final LazyValue lazyValue = LazyValues.lazy((ValueSource)this.secondary);
                return new ComponentHolder((Component)component, lazyValue);
            }
        }
    }
}
