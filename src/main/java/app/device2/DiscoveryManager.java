/*
 * Reconciles device and service reports from discovery explorers against a cache of device
 * snapshots, and tells the listener what changed. A report enters through addDiscovery and is
 * skipped if its explorer type is queued in pendingServiceIds. Otherwise it goes through
 * ServiceMerger.mergeAll and mergeDevice, which use DeviceMerge to diff services, merge device
 * fields and fold in the explorer's route. Each changed device yields a MergeResult whose null
 * fields mean nothing of that kind changed, and an unchanged device yields nothing.
 * processRemovals and sanitizeDevices edit the cached snapshots in place, and code that takes both
 * merger locks takes mergeLock before devicesLock.
 */
package app.device2;

import app.discovery.DeviceServices;
import app.discovery.Device2;
import app.discovery.Endpoint;
import app.discovery.ExtendedInfo;
import app.discovery.Route;
import transport2.ConnectionClickListener;
import transport2.Logger;
import util.ViewFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DiscoveryManager {

  public final ServiceMerger merger = new ServiceMerger();
  /**
   * Explorer types, also used as route keys, whose reports addDiscovery drops and whose routes
   * processRemovals strips from cached devices.
   */
  public ArrayList<String> pendingServiceIds = new ArrayList<String>();
  /**
   * Serializes addDiscovery calls; the merger's own locks are taken inside it.
   */
  public final Object lock = new Object();
  public final EndpointDiscoveryService listener;

  public String lastUuid = null;

  public DiscoveryManager(EndpointDiscoveryService listener) {
    this.listener = listener;
  }

  /**
   * Merge a discovery result unless its explorer type is pending removal
   *
   * @param explorer The explorer that discovered the services in the report
   * @param device The DeviceServices that contains the device and its services that has been discovered
   */
  public final void addDiscovery(final Explorer explorer, final DeviceServices device) {
    // The merger works on batches, so the single report is wrapped in a one-element list.
    ArrayList<DeviceServices> reportToCommit = new ArrayList<DeviceServices>();

    reportToCommit.add(device);
    synchronized (lock) {
      String type = explorer.getExplorerType();
      // Reports from an explorer type queued for removal are dropped without being merged.
      if (!pendingServiceIds.contains(type)) {
        final ArrayList<MergeResult> changes = merger.mergeAll(explorer, reportToCommit);
        // mergeAll leaves out devices with no change, so the listener is called only when at least
        // one device changed.
        if (!changes.isEmpty()) {
          listener.updateAllFilters(changes);
        }
      }
    }
  }

  /** Removes the routes listed in the pending queue from every cached device */
  public final void processRemovals() {
    if (!pendingServiceIds.isEmpty()) {
      final ArrayList<MergeResult> changes = new ArrayList<MergeResult>();

      // Same lock order as mergeDevice and sanitizeDevices: mergeLock first, then devicesLock.
      synchronized (merger.mergeLock) {
        synchronized (merger.devicesLock) {
          for (ServiceMerger.DeviceSnapshot snapshot : merger.devices.values()) {
            MergeResult mr = new MergeResult();

            // Each queued explorer type is used as a route key; a device gets a result only if at
            // least one of its routes was actually removed.
            for (String svcId : pendingServiceIds) {
              if (snapshot.device.routes.remove(svcId) != null) {
                /* Route was originally on this device. Delete it from map */
                MergeResult.addRoute(mr, svcId);
              }
            }

            if (mr.routesChanged != null) {
              // The result carries a copy of the device after the removal, together with its
              // current cached services.
              mr.device = ServiceMerger.toDevice(snapshot);
              changes.add(mr);
            }
          }
        }
      }

      // The listener is called only after both locks have been released.
      if (!changes.isEmpty()) {
        listener.updateAllFilters(changes);
      }
    }
  }

  /**
   * This implements the service merge logic.
   *
   * For each device from every Explorer, we compare the service metadata against our copy, if any,
   * to see if any services need to be added or removed. Once all services are reconciled we
   * check if the device name and account had changed.
   */
  public static final class ServiceMerger {

    /**
     * Cache keyed by device uuid; each snapshot holds the merged device and the visible services
     * from that device's latest report.
     */
    public HashMap<String, DeviceSnapshot> devices = new HashMap<String, DeviceSnapshot>();
    /**
     * Guards writes to devices, while mergeLock guards the whole read-merge-write sequence.
     */
    public final Object devicesLock = new Object();
    public final Object mergeLock = new Object();

    public static final class DeviceSnapshot {

      public Device2 device;
      public Map<String, Endpoint> services;

      public DeviceSnapshot(Device2 device, HashMap<String, Endpoint> services) {
        this.device = device;
        this.services = services;
      }
    }

    public final ArrayList<DeviceServices> findDevicesWithService(String serviceId) {
      ArrayList<DeviceServices> result = new ArrayList<DeviceServices>();

      synchronized (mergeLock) {
        // Collects, for each cached device that offers serviceId, a copy of the device paired with
        // just that one endpoint; the list is empty if no device offers it.
        for (DeviceSnapshot snapshot : devices.values()) {
          if (snapshot.services.containsKey(serviceId)) {
            ArrayList<Endpoint> found = new ArrayList<Endpoint>(1);
            found.add(snapshot.services.get(serviceId));
            DeviceServices dr = new DeviceServices(new Device2(snapshot.device), found);
            result.add(dr);
          }
        }
        return result;
      }
    }

    /**
     * The device is copied, but the endpoint objects are shared with the snapshot, and the
     * endpoints list stays null when the snapshot has no services.
     */
    public static DeviceServices toDevice(DeviceSnapshot ds) {
      DeviceServices d = new DeviceServices();

      d.device = new Device2(ds.device);

      for (Endpoint s : ds.services.values()) {
        if (d.endpoints == null) {
          d.endpoints = new ArrayList<Endpoint>();
        }
        d.endpoints.add(s);
      }

      return d;
    }

    /** Merge a single device into the device map */
    public final MergeResult mergeDevice(
        Explorer explorer, Device2 device, List<Endpoint> endpoints) {
      MergeResult dr = new MergeResult();

      // Scope of the reported device relative to the local one; only endpoints visible at that
      // scope are kept, keyed by sid, so a repeated sid keeps the last endpoint.
      int ttl = ConnectionClickListener.computeScope(device, ConnectionClickListener.getLocalDevice());
      HashMap<String, Endpoint> services = new HashMap<String, Endpoint>();

      for (Endpoint r : endpoints) {
        if (ConnectionClickListener.isVisible(r, ttl)) {
          services.put(r.sid, r);
        }
      }

      Device2 newDevice = new Device2();

      synchronized (mergeLock) {
        DeviceSnapshot snapshot = devices.get(device.uuid);
        // First sighting: every visible service counts as found, the device counts as changed, and
        // only the reporting explorer's route is added.
        if (snapshot == null) {
          DeviceMerge.diffServices(null, services, dr);
          dr.deviceChanged = true;
          DeviceMerge.copyDevice(device, newDevice);
          Route route = device.routes.get(explorer.getExplorerType());
          MergeResult.addRoute(dr, explorer.getExplorerType());

          // The route is copied before it is edited, so the reported device's own route object is
          // not altered.
          Route nRoute = new Route(route);
          if (explorer.getExplorerType().equals("inet")) {
            // we don't want this copied to new device because we may have lost it on the old device
            nRoute.uri = "";
            nRoute.hardwareAddr = null;
          }
          newDevice.putRoute(nRoute, explorer.getExplorerType());
        } else {
          // Known device: services are diffed against the cached set, then the cached fields are
          // merged with the reported ones into newDevice.
          DeviceMerge.diffServices(snapshot.services, services, dr);
          dr.deviceChanged = DeviceMerge.mergeDevices(snapshot.device, device, newDevice);
          // Cached routes carry over, except the cloud route, which is dropped and reported as
          // changed when the merged device has no account hint.
          Iterator<Map.Entry<String, Route>> iterator = snapshot.device.routes.entrySet().iterator();
          while (iterator.hasNext()) {
            Map.Entry<String, Route> entry = iterator.next();
            if (newDevice.accountHint == null && entry.getKey().equals("cloud")) {
              MergeResult.addRoute(dr, "cloud");
            } else {
              String key = entry.getKey();
              newDevice.putRoute(entry.getValue(), key);
            }
          }
          // The reporting explorer's route is then updated or added, and it is recorded only when
          // something actually changed.
          if (DeviceMerge.mergeService(newDevice, device, explorer.getExplorerType())) {
            MergeResult.addRoute(dr, explorer.getExplorerType());
          }
        }

        // Any change stores a new snapshot whose services are only those in this report, which is
        // why a service missing from the report shows up in svcLost.
        if (dr.svcFound != null
            || dr.svcLost != null
            || dr.deviceChanged
            || dr.routesChanged != null
            || dr.svcChanged != null) {
          DeviceSnapshot temp = new DeviceSnapshot(newDevice, services);
          dr.device = toDevice(temp);

          synchronized (devicesLock) {
            devices.put(newDevice.uuid, temp);
          }

          Logger.debug(
              "DiscoveryManager2",
              "merge() " + explorer.getExplorerId() + " " + dr.toString(),
              null);
        } else {
          Logger.debug(
              "DiscoveryManager2",
              "merge() " + explorer.getExplorerId() + " noChanges uuid=" + device.uuid,
              null);
          // Null tells mergeAll to leave this device out of the changes.
          dr = null; // nothing to report back
        }
      }

      return dr;
    }

    /** Merge all the devices' services from the report into the device map */
    public final ArrayList<MergeResult> mergeAll(
        Explorer explorer, ArrayList<DeviceServices> deviceServices) {
      ArrayList<MergeResult> changes = new ArrayList<MergeResult>();

      // Holding mergeLock across the whole batch keeps other merges from interleaving with it;
      // mergeDevice takes the same lock again, which Java monitors allow.
      synchronized (mergeLock) {
        for (DeviceServices r : deviceServices) {
          final MergeResult dr = mergeDevice(explorer, r.device, r.endpoints);
          if (dr != null) {
            changes.add(dr);
          }
        }
      }

      return changes;
    }

    /**
     * Sanitize the cached devices before exporting their information. This removes the cloud
     * route and the serial number of the device, if present.
     *
     * @return A list of a MergeResult for each device currently cached.
     */
    public final ArrayList<MergeResult> sanitizeDevices() {
      synchronized (mergeLock) {
        synchronized (devicesLock) {
          ArrayList<MergeResult> r = new ArrayList<MergeResult>(devices.size());

          for (DeviceSnapshot snapshot : devices.values()) {
            MergeResult mr = new MergeResult();

            // Every cached device is reported as changed, whether or not anything was removed from
            // it.
            mr.deviceChanged = true;
            // The snapshot itself is edited, so the cloud route and the serial stay gone from the
            // cache as well as from the export.
            Route route = snapshot.device.routes.remove("cloud");
            if (route != null) {
              MergeResult.addRoute(mr, "cloud");
            }
            if (snapshot.device.exInfo != null && snapshot.device.exInfo.capabilities != null &&
                snapshot.device.exInfo.capabilities.extras != null) {
              snapshot.device.exInfo.capabilities.extras.remove("tcommDeviceSerial");
            }

            mr.device = toDevice(snapshot);
            r.add(mr);
          }


          return r;
        }
      }
    }
  }

  /**
   * Merge two devices.
   *
   * <p>This includes merging extended information and the information of a single route.
   */
  public static final class DeviceMerge {

    /**
     * Copies the identity fields; dst.exInfo is never left null and gets an empty ExtendedInfo
     * when src has none.
     */
    public static void copyDevice(Device2 src, Device2 dst) {
      dst.uuid = src.uuid;
      dst.friendlyName = src.friendlyName;
      dst.accountHint = src.accountHint;
      dst.familyHint = src.familyHint;
      dst.cdsId = src.cdsId;

      dst.setDeviceType(src.deviceType);
      dst.setExtProtocolVersion(src.extProtocolVersion);

      if (src.exInfo != null) {
        dst.exInfo = new ExtendedInfo(src.exInfo);
      } else {
        dst.exInfo = new ExtendedInfo();
      }
    }

    /**
     * Sets svcFound to keys only in newServices, svcLost to keys only in oldServices, and
     * svcChanged to keys in both whose access level, version or appData differ. For example, old
     * {a,b} and new {b,c} with b's version bumped give found {c}, lost {a} and changed {b}. A null
     * oldServices makes every service found, and each map is set on mr only when it is non-empty.
     */
    public static void diffServices(
        Map<String, Endpoint> oldServices, HashMap<String, Endpoint> newServices, MergeResult mr) {
      HashMap<String, Endpoint> servicesLost = new HashMap<String, Endpoint>();
      HashMap<String, Endpoint> servicesFound = new HashMap<String, Endpoint>();
      HashMap<String, Endpoint> servicesChanged = new HashMap<String, Endpoint>();

      /* Compute services that are reported as lost */
      if (oldServices != null) {
        servicesLost.putAll(oldServices);
      }

      /* Compute services that are reported as new */
      servicesFound.putAll(newServices);
      if (oldServices != null) {
        for (String key : oldServices.keySet()) {
          servicesFound.remove(key);
        }
      }

      /* Compute services that had their metadata changed */
      for (Map.Entry<String, Endpoint> i : newServices.entrySet()) {
        // Removing the shared keys here is what leaves servicesLost holding only the keys that
        // exist in the old set alone.
        Endpoint oldService = servicesLost.remove(i.getKey());
        if (oldService == null) {
          continue; /* New service is not in the "old" set */
        }
        Endpoint r = i.getValue();

        // access level and version are compared with != so they are reference or primitive comparisons,
        // not equals().
        if (r.accessLevel != oldService.accessLevel
            || r.version != oldService.version
            || !ViewFinder.isEqual(r.appData, oldService.appData)) {
          final String l = "service changed; old=%s new=%s";
          Logger.debug("DiscoveryManager2", String.format(l, oldService, r), null);
          servicesChanged.put(i.getKey(), i.getValue());
        }
      }

      if (!servicesFound.isEmpty()) {
        mr.svcFound = servicesFound;
      }
      if (!servicesLost.isEmpty()) {
        mr.svcLost = servicesLost;
      }
      if (!servicesChanged.isEmpty()) {
        mr.svcChanged = servicesChanged;
      }
    }

    /**
     * True only when b is not empty and differs from a, so an empty incoming value never replaces
     * a cached one; isChanged("TV", "") is false and isChanged("TV", "Den") is true.
     */
    public static boolean isChanged(final String a, final String b) {
      return (!ViewFinder.isEmpty(b) && !ViewFinder.isEqual(a, b));
    }

    /**
     * nd0 is the cached device, nd1 the reported one, and md receives the result. Each field is
     * read from devs at index 0 or 1, and changes has bit 0 set once any field comes from nd1;
     * that bit is the return value.
     */
    public static boolean mergeDevices(Device2 nd0, Device2 nd1, final Device2 md) {
      int changes = 0;

      final Device2[] devs = {nd0, nd1};
      // The uuid always comes from nd1 and is not counted as a change.
      md.uuid = nd1.uuid;

      int friendlyNameIdx = 0;
      if (isChanged(nd0.friendlyName, nd1.friendlyName)) {
        friendlyNameIdx = 1;
        changes |= 1;
      }
      md.friendlyName = devs[friendlyNameIdx].friendlyName;

      int accountHintIdx = 0;
      // Unlike the other names, the account hint follows nd1 whenever the two differ, even to an
      // empty value, which is what lets mergeDevice drop the cloud route.
      if (!ViewFinder.isEqual(nd0.accountHint, nd1.accountHint)) {
        accountHintIdx = 1;
        changes |= 1;
      }
      md.accountHint = devs[accountHintIdx].accountHint;

      int familyHintIdx = 0;
      if (isChanged(nd0.familyHint, nd1.familyHint)) {
        familyHintIdx = 1;
        changes |= 1;
      }
      md.familyHint = devs[familyHintIdx].familyHint;

      int cdsIdIdx = 0;
      if (isChanged(nd0.cdsId, nd1.cdsId)) {
        cdsIdIdx = 1;
        changes |= 1;
      }
      md.cdsId = devs[cdsIdIdx].cdsId;

      final int nd0Type = nd0.deviceType;
      final int nd1Type = nd1.deviceType;
      // A zero type from nd1 keeps nd0's type. For example, nd0 at 5 and nd1 at 0 give index 0 and
      // type 5, while nd1 at 7 gives index 1 and counts as a change; because the index is 0 or 1,
      // OR-ing it sets only bit 0.
      int typeIdx = (nd1Type != 0 && nd0Type != nd1Type) ? 1 : 0;
      md.setDeviceType(devs[typeIdx].deviceType);
      changes |= typeIdx;

      final int nd0EpVersion = nd0.extProtocolVersion;
      final int nd1EpVersion = nd1.extProtocolVersion;
      // Same rule as for deviceType: a zero version from nd1 keeps nd0's version.
      int epVersionIdx = (nd1EpVersion != 0 && nd0EpVersion != nd1EpVersion) ? 1 : 0;
      md.setExtProtocolVersion(devs[epVersionIdx].extProtocolVersion);
      changes |= epVersionIdx;

      // Starts from nd0's extended info and overwrites a field only where nd1 has a non-empty,
      // different value.
      md.exInfo = new ExtendedInfo(nd0.exInfo);

      if (nd1.exInfo != null) {
        if (isChanged(md.exInfo.deviceClassMajor, nd1.exInfo.deviceClassMajor)) {
          md.exInfo.deviceClassMajor = nd1.exInfo.deviceClassMajor;
          changes |= 1;
        }
        if (isChanged(md.exInfo.deviceClassMinor, nd1.exInfo.deviceClassMinor)) {
          md.exInfo.deviceClassMinor = nd1.exInfo.deviceClassMinor;
          changes |= 1;
        }
        if (isChanged(md.exInfo.manufacturer, nd1.exInfo.manufacturer)) {
          md.exInfo.manufacturer = nd1.exInfo.manufacturer;
          changes |= 1;
        }
        if (isChanged(md.exInfo.model, nd1.exInfo.model)) {
          md.exInfo.model = nd1.exInfo.model;
          changes |= 1;
        }
        if (isChanged(md.exInfo.osMajor, nd1.exInfo.osMajor)) {
          md.exInfo.osMajor = nd1.exInfo.osMajor;
          changes |= 1;
        }
        if (isChanged(md.exInfo.osMinor, nd1.exInfo.osMinor)) {
          md.exInfo.osMinor = nd1.exInfo.osMinor;
          changes |= 1;
        }

        Map<String, String> newCapabilities =
            (nd1.exInfo.capabilities == null) ? null : nd1.exInfo.capabilities.extras;
        if (newCapabilities != null && !newCapabilities.isEmpty()) {
          Map<String, String> oldCapabilities =
              (md.exInfo.capabilities == null || md.exInfo.capabilities.extras == null) ?
                  null : md.exInfo.capabilities.extras;

          // nd1's capabilities object is assigned rather than copied, so md shares it with the
          // reported device.
          if (oldCapabilities == null || oldCapabilities.isEmpty()) {
            // We got new capabilities, but didn't have any to begin with
            md.exInfo.capabilities = nd1.exInfo.capabilities;
            changes |= 1;
          } else {
            // Merge the new capabilities into the ones we already had
            int mergeWasPerformed = 0;
            // Keys present only in the cached capabilities are kept, and keys from nd1 whose
            // values are empty are skipped.
            for (String key : newCapabilities.keySet()) {
              final String oldValue = oldCapabilities.get(key);
              final String newValue = newCapabilities.get(key);
              if (isChanged(oldValue, newValue)) {
                if (md.exInfo.capabilities.extras == null) {
                  md.exInfo.capabilities.extras = new HashMap<String, String>();
                }
                md.exInfo.capabilities.extras.put(key, newValue);
                mergeWasPerformed |= 1;
                changes |= 1;
              }
            }

            changes |= mergeWasPerformed;
          }
        }
      }

      return (changes & 1) != 0;
    }

    /**
     * nd0 is the device being built and nd1 the reported one. An existing route of this type is
     * updated in place and the method reports whether anything changed; a missing route is copied
     * in from nd1 and always counts as a change.
     */
    public static boolean mergeService(
        Device2 nd0, final Device2 nd1, final String routeType) {

      if (nd0.routes != null && nd0.routes.containsKey(routeType)) {
        Route serviceRecord = nd0.routes.get(routeType);
        Route r = nd1.routes.get(routeType);

        boolean updated = false;
        // A null address in the report keeps the cached address, while the ports are always taken
        // as reported.
        if (r.ipv4 != null) {
          if (!r.ipv4.equals(serviceRecord.ipv4)) {
            serviceRecord.ipv4 = r.ipv4;
            updated = true;
          }
        }
        if (r.ipv6 != null) {
          if (!r.ipv6.equals(serviceRecord.ipv6)) {
            serviceRecord.ipv6 = r.ipv6;
            updated = true;
          }
        }
        if (r.unsecurePort != serviceRecord.unsecurePort) {
          serviceRecord.setUnsecurePort(r.unsecurePort);
          updated = true;
        }
        if (r.securePort != serviceRecord.securePort) {
          serviceRecord.setSecurePort(r.securePort);
          updated = true;
        }
        return updated;
      } else {
        Route nRoute = new Route(nd1.routes.get(routeType));
        if (routeType.equals("inet")) {
          // we don't want this copied to new device because we may have lost it on the old device
          nRoute.uri = "";
          nRoute.hardwareAddr = null;
        }
        nd0.putRoute(nRoute, routeType);
        return true;
      }
    }
  }

  /**
   * Describes one device's change; each collection stays null when nothing of that kind changed,
   * so callers test for null rather than for empty.
   */
  public final static class MergeResult {
    public Map<String, Endpoint> svcFound = null;
    public Map<String, Endpoint> svcLost = null;
    public Map<String, Endpoint> svcChanged = null;
    public ArrayList<String> routesChanged = null;
    public boolean deviceChanged;
    public DeviceServices device;

    /**
     * Creates the list on first use, so routesChanged is non-null exactly when at least one route
     * has been added.
     */
    public static void addRoute(MergeResult mr, String route) {
      if (mr.routesChanged == null) {
        mr.routesChanged = new ArrayList<String>();
      }
      mr.routesChanged.add(route);
    }

    @Override
    public final String toString() {
      // Assumes device is non-null. A null endpoint list is printed as empty.
      StringBuffer buffer = new StringBuffer("MergeResult");
      buffer.append(" uuid=").append(device.device.uuid);
      buffer.append(" acct=").append(device.device.accountHint);
      buffer.append(" deviceChanged=").append(deviceChanged);
      buffer.append(" routesChanged=");
      buffer.append(routesChanged == null ? Collections.emptyList() : routesChanged);
      buffer.append(" svcFound=");
      buffer.append(svcFound == null ? Collections.emptyMap().keySet() : svcFound.keySet());
      buffer.append(" svcLost=");
      buffer.append(svcLost == null ? Collections.emptyMap().keySet() : svcLost.keySet());
      buffer.append(" svcs=[");
      List<Endpoint> eps =
          device.endpoints == null ? Collections.<Endpoint>emptyList() : device.endpoints;
      // The list is abbreviated when svcFound has as many entries as the device has endpoints; a
      // new device with 3 visible services has 3 of each and prints <same_as_found>.
      if ((svcFound == null ? Collections.emptyMap() : svcFound).size() ==
          eps.size()) {
        buffer.append("<same_as_found>]");
      } else {
        for (Endpoint r : eps) {
          buffer.append(r.sid).append(" ");
        }
        buffer.append("]");
      }
      buffer.append(" svcChanged=");
      buffer.append(svcChanged == null ? Collections.emptyMap().keySet() : svcChanged.keySet());
      return buffer.toString();
    }
  }
}
