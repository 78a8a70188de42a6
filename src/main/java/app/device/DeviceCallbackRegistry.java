package app.device;

import app.discovery.DeviceCallback;
import app.discovery.DiscoveryProtocol;
import app.discovery.Endpoint;

import transport2.ConnectionClickListener;
import transport2.Logger;

import util.ViewFinder;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class holds the callbacks for device updates
 */
public final class DeviceCallbackRegistry {
    /**
     * Maps each supported callback interface to a set of callbacks, or null until one is added.
     */
    public final HashMap callbacks;

    public DeviceCallbackRegistry(Class[] supportedTypes) {
        callbacks = new HashMap();

        // For each supported interface put null callbacks
        if (supportedTypes.length == 0)  return;
        for (int i = 0; i < supportedTypes.length; i++) {
            callbacks.put(supportedTypes[i], null);
        }
    }

    /**
     * Add a copy of a device callback.
     *
     * @param callbackInterface - the call-back interface.
     * @param deviceCallback    - the call-back object.
     */
    public synchronized void addCallback(Class callbackInterface, DeviceCallback deviceCallback) {
        Logger.info("DeviceCallbackRegistry", "Adding callback, type="
                + callbackInterface.getName() + ", callback=" + ConnectionClickListener.describeCallback(deviceCallback), null);
        // Only interfaces passed to the constructor are accepted; others are dropped with a debug
        // log.
        if (!isSupported(callbackInterface, deviceCallback)) {
            Logger.debug("DeviceCallbackRegistry", "Invalid input parameters, skip addDeviceCallback", null);
            return;
        }

        Set set = (Set) callbacks.get(callbackInterface);

        if (set == null) {
            set = new HashSet();
            callbacks.put(callbackInterface, set);
        }

        // A copy is stored, so later changes to the caller's object do not reach the registry.
        set.add(new DeviceCallback(deviceCallback));
    }

    // Checks that the callback interface is supported by this registry.
    public boolean isSupported(Class callbackInterface, DeviceCallback deviceCallback) {
        if (!callbacks.containsKey(callbackInterface)) {
            Logger.debug("DeviceCallbackRegistry", "Input callback interface is not supported, callbackInterface="
                            + callbackInterface + ", deviceCallback=" + ConnectionClickListener.describeCallback(deviceCallback),
                    null
            );
            return false;
        }
        return true;
    }

    /**
     * Only DiscoveryProtocol callbacks are returned; other registered interfaces are never read
     * here.
     */
    public Set getCallbacks() {
        synchronized (this) {
            if (callbacks.containsKey(DiscoveryProtocol.class)) {
                Set set = (Set) callbacks.get(DiscoveryProtocol.class);

                if (null == set || set.isEmpty()) {
                    return Collections.emptySet();
                }

                Logger.debug("DeviceCallbackRegistry", "Interface=" + DiscoveryProtocol.class.getName() + " has callbacks=" + set.size(), null);

                // A copy, so callers can iterate without holding the lock while callbacks are
                // added or removed.
                return new HashSet(set);
            }
        }

        return Collections.emptySet();
    }

    /**
     * Remove device callbacks without a service, without a service id, or whose service id contains the given id
     *
     * @param deviceFrugalId the id to match; when empty, only callbacks without a service id are removed
     */
    public synchronized void removeCallbacks(final String deviceFrugalId) {
        // Synchronized, so addCallback cannot change the sets during this iteration.
        Iterator callbackInterfaces = callbacks.entrySet().iterator();
        // enumerate supported interfaces in hash registry
        while (callbackInterfaces.hasNext()) {
            Map.Entry callbackSet = (Map.Entry) callbackInterfaces.next();
            Class callbackInterface = (Class) callbackSet.getKey();
            Set callbacksItr = (Set) callbackSet.getValue();
            if (callbacksItr == null) {
                continue;
            }

            // enumerate callbacks for the specific interface
            Iterator callbackItr = callbacksItr.iterator();
            // traverse the list and remove any callbacks that match the provided deviceFrugalId
            while (callbackItr.hasNext()) {
                DeviceCallback deviceCallback = (DeviceCallback) callbackItr.next();
                Endpoint callbackService = deviceCallback.callbackService;

                // if null then remove it..
                if (callbackService == null) {
                    Logger.info("DeviceCallbackRegistry", "Removing device callback, callbackInterface="
                            + (callbackInterface == null ? "null" : callbackInterface.getName())
                            + ", deviceCallback=" + ConnectionClickListener.describeCallback(deviceCallback), null);
                    // Removal goes through the iterator to avoid concurrent modification errors.
                    callbackItr.remove();
                    continue;
                }

                String frugalId = callbackService.sid;
                // Callbacks with a service id are kept unless deviceFrugalId is non-empty and a
                // substring of it, so id "ab" removes sids "ab" and "xaby".
                if (!ViewFinder.isEmpty(frugalId) && (ViewFinder.isEmpty(deviceFrugalId) || !frugalId.contains(deviceFrugalId))) {
                    continue;
                }

                // remove the callback
                Logger.info("DeviceCallbackRegistry", "Removing device callback, callbackInterface="
                        + (callbackInterface == null ? "null" : callbackInterface.getName())
                        + ", deviceCallback=" + ConnectionClickListener.describeCallback(deviceCallback), null);
                callbackItr.remove();
            }
        }
    }

}
