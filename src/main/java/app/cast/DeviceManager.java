/*
 * Keeps the registry of discovered UPnP renderers and tracks which one is selected. Discovery
 * hands each remote device to addUpnpDevice or handleDialDevice. These filter the device, replace
 * any stale or lower-priority entry with the same UDN or friendly name, and file it into the lists
 * by alias. loadAliases later files entries whose alias was empty. setCurrentDevice chooses the
 * renderer that play and updateTransportState act on, and the static is*Current checks read the
 * singleton's selection. Changes are announced through BillingManager.notifyDevicesChanged and
 * notifyStateChanged.
 */
package app.cast;

import devices.ModelNames;
import analytics2.BillingManager;
import analytics2.FirebaseEventLogger;
import analytics2.Logger2;
import logging.DebugLog;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.types.UDN;
import org.jupnp.support.model.TransportState;
import org.json.JSONObject;

/**
 * Tracks discovered renderers in three lists: allDevices holds every accepted renderer,
 * activeDevices only those whose alias is in supportedAliases, and unmatchedDevices those with a
 * known display name but an unsupported alias. removeDevice and the list additions in
 * addUpnpDevice take the lock; the other list updates are unsynchronized.
 */
public final class DeviceManager {
    /**
     * Created lazily by getInstance. The static is*Current and isCurrentReady checks read this
     * field directly and return false while it is null.
     */
    public static DeviceManager instance;
    public JSONObject config;
    /**
     * Stored by loadAliases just before it calls resolveAlias on entries lacking an alias.
     */
    public JSONObject aliasMap;
    /**
     * Aliases that isAliasSupported accepts, compared case-insensitively. This must be set before
     * isAliasSupported runs, because that loop dereferences it; getInstance sets it.
     */
    public String[] supportedAliases;
    /**
     * The lists are raw, so every reader casts entries to RemoteRenderer.
     */
    public ArrayList allDevices = new ArrayList<>();
    public ArrayList activeDevices = new ArrayList<>();
    public ArrayList unmatchedDevices = new ArrayList<>();
    /**
     * Guards only the structural updates named in the class comment. Readers such as
     * findDeviceByName iterate without it.
     */
    public final Object lock = new Object();
    /**
     * Last state seen by updateTransportState. It is null until the first poll and is reset to
     * STOPPED when the selection is cleared.
     */
    public TransportState transportState = null;
    /**
     * Target of play and of the static state checks. addUpnpDevice swaps it for the new entry when
     * a same-named fling, DIAL or plain entry is retired.
     */
    public RemoteRenderer currentDevice = null;
    /**
     * A selection waiting for its renderer. addUpnpDevice promotes a newly active entry with the
     * same friendly name only while currentDevice is null. Any non-null setCurrentDevice call
     * clears this field.
     */
    public RemoteRenderer pendingDevice = null;

    public DeviceManager() {
        Logger2.log("DeviceManager", "DeviceManager started");
    }

    /**
     * Tests case-insensitively whether aliasToCompare is in getAliasesFor(deviceName). An unknown
     * deviceName yields an empty array and so false. A null deviceName makes the string switch
     * throw NullPointerException.
     */
    public static boolean isAliasOf(String deviceName, String aliasToCompare) {
        for (String alias : getAliasesFor(deviceName)) {
            if (alias.equalsIgnoreCase(aliasToCompare)) return true;
        }
        return false;
    }

    /**
     * Returns the first display name that claims the alias, or null when the alias is null or no
     * check accepts it. Callers treat non-null as "known but maybe unsupported". An alias listed
     * under several display names, such as CAST, resolves to whichever check comes first.
     */
    public static String mapToDisplayName(String alias) {
        if (alias == null) return null;
        // Aliases of the group that getInstance uses as its default supported set are matched
        // first, case-insensitively.
        if (isAliasOf("Mirror for Fire TV", alias)) return "Mirror for Fire TV";

        // These exact lists use case-sensitive List.contains. Some aliases here, such as
        // SamsungTVNative_Manual or OONCMAFLG, appear in no getAliasesFor list, so only these
        // lists recognise them.
        if (Arrays.asList("SamsungTVNative", "SamsungTVNative_Manual", "SamsungTV", "OONSamsung").contains(alias)) return "Screen Mirroring Samsung TV";
        if (Arrays.asList("LGTVNative", "LGDLNATV", "OONCMAFLG", "OONTSLG").contains(alias)) return "Mirror for LG TV";
        if (Arrays.asList("CASTGoogle", "CAST").contains(alias)) return "Mirror for Chromecast";
        if (Arrays.asList("ROKU", "ROKU_Manual", "OONRoku").contains(alias)) return "Roku Screen Mirroring + Cast";
        if (Arrays.asList("SonyTV").contains(alias)) return "Mirror for Sony TV";
        if (Arrays.asList("PhilipsTV").contains(alias)) return "Mirror for Philips TV";
        if (Arrays.asList("FireTV", "FireTVFling", "FireTVOON", "OONTS", "FIRETVDIAL").contains(alias)) return "Mirror for Fire TV";
        if (Arrays.asList("PanasonicTV").contains(alias)) return "Mirror for Panasonic TV";
        if (Arrays.asList("HisenseTV").contains(alias)) return "Mirror for Hisense TV";
        if (Arrays.asList("TCLTV").contains(alias)) return "Mirror for TCL TV";

        // Fallback for aliases that differ only in case or appear only in the shared getAliasesFor
        // lists. For example, "cast" fails every exact list but is found by the isAliasOf check
        // whose list contains "CAST".
        if (isAliasOf("Mirror for Fire TV", alias)) return "Mirror for Fire TV";
        if (isAliasOf("Screen Mirroring Samsung TV", alias)) return "Screen Mirroring Samsung TV";
        if (isAliasOf("Mirror for Fire TV", alias)) return "Mirror for Fire TV";
        if (isAliasOf("Mirror for LG TV", alias)) return "Mirror for LG TV";
        if (isAliasOf("Mirror for Chromecast", alias)) return "Mirror for Chromecast";
        if (isAliasOf("Roku Screen Mirroring + Cast", alias)) return "Roku Screen Mirroring + Cast";
        if (isAliasOf("Mirror for Sony TV", alias)) return "Mirror for Sony TV";
        if (isAliasOf("Mirror for Hisense TV", alias)) return "Mirror for Hisense TV";
        if (isAliasOf("Mirror for Philips TV", alias)) return "Mirror for Philips TV";
        if (isAliasOf("Mirror for TCL TV", alias)) return "Mirror for TCL TV";
        if (isAliasOf("Mirror for Panasonic TV", alias)) return "Mirror for Panasonic TV";

        return null;
    }

    /**
     * Lazy, unsynchronized singleton. The default supported set is the five aliases of one display
     * name, so addUpnpDevice files only those renderers into activeDevices until supportedAliases
     * is replaced.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
            instance.supportedAliases = getAliasesFor("Mirror for Fire TV");
        }
        return instance;
    }

    // Returns the first key of the object that, read as a regular expression, matches the whole string.
    public static String findMatchingPattern(String str, JSONObject patterns) {
        // Returns null when either argument is null or no key matches. Keys are visited in
        // JSONObject iteration order, so with overlapping patterns the result depends on that
        // order. Each key is compiled on every call, and a key that is not a valid regex throws
        // PatternSyntaxException.
        if (patterns != null && str != null) {
            Iterator<String> keys = patterns.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // matches() needs the whole string: the key "AFT.*" accepts "AFTMM", but the key
                // "AFT" does not.
                if (Pattern.compile(key).matcher(str).matches()) {
                    return key;
                }
            }
        }
        return null;
    }

    /**
     * Follows device, then identity, then UDN, and returns null at the first missing link, so
     * callers get either the identifier string or null rather than an exception.
     */
    public static String getUdnString(RemoteDevice remoteDevice) {
        if (remoteDevice == null) return null;
        DeviceIdentity identity = remoteDevice.getIdentity();
        if (identity == null) return null;
        UDN udn = identity.getUdn();
        if (udn == null) return null;
        return udn.getIdentifierString();
    }

    /**
     * A switch on a String compares with equals, so the display name must match exactly and must
     * not be null, or NullPointerException is thrown. Unknown names yield an empty array. A fresh
     * array is built on each call. The lists overlap; for example, CAST appears under six display
     * names.
     */
    public static String[] getAliasesFor(String alias) {
        switch (alias) {
            case "Mirror for LG TV": return new String[]{"LGTVNative", "LGDLNATV"};
            case "Screen Mirroring Samsung TV": return new String[]{"SamsungTV", "SamsungTVNative"};
            case "Mirror for Chromecast": return new String[]{"CASTGoogle", "CAST"};
            case "Roku Screen Mirroring + Cast": return new String[]{"ROKU", "ROKU_Manual", "OONRoku"};
            case "Mirror for Fire TV": return new String[]{"FireTV", "FireTVFling", "FireTVOON", "OONTS", "FIRETVDIAL"};
            case "Mirror for Sony TV": return new String[]{"CAST", "SonyTV", "IPIMediaRenderer", "ToshibaTV", "TCLTV"};
            case "Mirror for Philips TV": return new String[]{"CAST", "PhilipsTV", "ROKU", "SharpTV", "ToshibaTV", "TCLTV", "IPIMediaRenderer"};
            case "Mirror for Panasonic TV": return new String[]{"CAST", "PanasonicTV", "IPIMediaRenderer", "SharpTV", "ToshibaTV", "TCLTV"};
            case "Mirror for Hisense TV": return new String[]{"HisenseTV", "CAST", "CASTGoogle", "ROKU", "SharpTV", "TCLTV"};
            case "Mirror for TCL TV": return new String[]{"TCLTV", "CAST", "CASTGoogle", "ROKU", "PanasonicTV", "SharpTV"};
            default: return new String[0];
        }
    }

    /**
     * Admits a UPnP MediaRenderer that has a UDN, an AVTransport service and a model name, then
     * settles conflicts with existing entries before filing it. Returns true only after the device
     * has been added to allDevices, and false on every rejection.
     */
    public final boolean addUpnpDevice(RemoteDevice remoteDevice) {
        if (remoteDevice == null) {
            Logger2.log("DeviceManager", "addUPNPDevice remoteDevice null ");
            return false;
        } else if (remoteDevice.getType() == null) {
            Logger2.log("DeviceManager", "addUPNPDevice remoteDevice getType null");
            return false;
        } else if (!remoteDevice.getType().getType().equalsIgnoreCase("MediaRenderer")) {
            Logger2.log("DeviceManager", "addUPNPDevice not TYPE_MEDIARENDERER");
            return false;
        } else {
            String deviceId = getUdnString(remoteDevice);
            if (deviceId == null) {
                Logger2.log("DeviceManager", "addUPNPDevice udnString null");
                return false;
            }
            // The AVTransport check runs before the UDN cleanup, so a device rejected for lacking
            // that service leaves existing entries untouched.
            RemoteRenderer newDevice = new RemoteRenderer(remoteDevice);
            if (newDevice.avTransportService == null) {
                Logger2.log("DeviceManager", "addUPNPDevice newDevice does not have AvTransportService");
                return false;
            }
            ArrayList toBeRemoved = new ArrayList();
            // Any active entry with the same UDN is dropped first from every list, so a rediscovered renderer
            // replaces its stale entry instead of duplicating it. The two passes avoid modifying
            // the list while iterating it.
            String currentDeviceId = getUdnString(remoteDevice);
            if (currentDeviceId != null) {
                Iterator it = this.activeDevices.iterator();
                while (it.hasNext()) {
                    RemoteRenderer remoteRenderer = (RemoteRenderer) it.next();
                    // getUdnString on a stored entry may return null. equalsIgnoreCase(null) is
                    // false, so such entries are kept.
                    if (currentDeviceId.equalsIgnoreCase(getUdnString(remoteRenderer.device))) {
                        toBeRemoved.add(remoteRenderer);
                    }
                }
                Iterator it2 = toBeRemoved.iterator();
                while (it2.hasNext()) {
                    RemoteRenderer staleDevice = (RemoteRenderer) it2.next();
                    this.activeDevices.remove(staleDevice);
                    this.allDevices.remove(staleDevice);
                    this.unmatchedDevices.remove(staleDevice);
                }
            }
            // The entries with the same UDN are already removed by this point, so a device
            // rejected here for a missing model name still leaves the lists without them.
            String modelName = newDevice.modelName;
            if (modelName == null) {
                Logger2.log("DeviceManager", "does not have a model Name");
                return false;
            }
            String friendlyName = newDevice.friendlyName;
            // Searched only in activeDevices, case-insensitively. An entry present only in
            // allDevices or unmatchedDevices is therefore not treated as a name conflict.
            RemoteRenderer deviceWithName = findDeviceByName(friendlyName);
            // Every model other than this one hard-coded name goes through priority resolution.
            // This model instead takes launch data from a same-named entry and may retire that
            // entry.
            if (!modelName.equalsIgnoreCase("FentaLin FireTV DLNA DMR")) {
                boolean modelNameMatchesAnyOf = false;
                String[] otherFireTvModels = ModelNames.FIRE_TV_MODEL_NAMES;
                // Only the first four model names are compared.
                for (int index = 0; index < 4; index++) {
                    if (modelName.equalsIgnoreCase(otherFireTvModels[index])) {
                        modelNameMatchesAnyOf = true;
                        break;
                    }
                }
                // A model matching one of the compared names is refused outright, before any name
                // conflict is considered.
                if (modelNameMatchesAnyOf) {
                    Logger2.log("DeviceManager", "got a different firetv, modelName is =" + modelName);
                    return false;
                } else if (deviceWithName != null) {
                    // An incoming LGDLNATV renderer is attached as dlnaRenderer to a same-named
                    // ConnectSdkRenderer. This runs before the duplicate check, so the link stays
                    // in place even when the new device is then rejected.
                    if ((deviceWithName instanceof ConnectSdkRenderer) && newDevice.alias != null && newDevice.alias.equalsIgnoreCase("LGDLNATV")) {
                        Logger2.log("DeviceManager", "setting dlnaRenderer");
                        DebugLog.appendAndLog(new StringBuilder("setDlnaRenderer"), newDevice.friendlyName, "ConnectSDKRenderer");
                        ((ConnectSdkRenderer) deviceWithName).dlnaRenderer = newDevice;
                    }
                    // isDuplicateOf decides priority. If it returns true, the existing entry stays
                    // and the new one is rejected. Otherwise removeDevice drops the existing
                    // entry, clearing the selection through BillingManager if that entry was
                    // current.
                    if (deviceWithName.isDuplicateOf(newDevice)) {
                        DebugLog.appendAndLog(new StringBuilder("already has a higher priority device ").append(deviceWithName.friendlyName).append(". cur device alias= "), newDevice.alias, "DeviceManager");
                        return false;
                    }
                    Logger2.log("DeviceManager", new StringBuilder("already has a lower priority device ").append(deviceWithName.friendlyName).append("removing that shit").toString());
                    removeDevice(deviceWithName);
                }
            } else {
                // Logs an analytics event with code 12, using the friendly name as both the bundle
                // key and its value.
                Bundle bundle = new Bundle();
                bundle.putString(friendlyName, friendlyName);
                FirebaseEventLogger.logEvent(bundle, 12);
                if (deviceWithName != null) {
                    // The alias is dereferenced without a null check, so a same-named active entry
                    // reaching here must carry an alias.
                    String deviceAlias = deviceWithName.alias;
                    boolean isFlingDevice = deviceAlias.equalsIgnoreCase("FireTVFling");
                    boolean isDIALDevice = deviceAlias.equalsIgnoreCase("FIRETVDIAL");
                    boolean isFireTVDevice = deviceAlias.equalsIgnoreCase("FireTV");
                    // Each flag copies what the earlier entry of that kind holds. A fling entry
                    // gives its install service and a DIAL entry gives its app URL. A plain entry
                    // gives both, each only when it is non-null.
                    if (isFlingDevice) {
                        Logger2.log("DeviceManager", "addUPNPDevice prev device fling " + friendlyName);
                        newDevice.installService = deviceWithName.installService;
                    }
                    if (isDIALDevice) {
                        Logger2.log("DeviceManager", "addUPNPDevice prev device dial " + friendlyName);
                        // fetchAppUrl is tried first when the URL is missing. The copy still
                        // happens if the URL stays null.
                        if (deviceWithName.appUrl == null) {
                            deviceWithName.fetchAppUrl();
                        }
                        newDevice.appUrl = deviceWithName.appUrl;
                    }
                    if (isFireTVDevice) {
                        Logger2.log("DeviceManager", "addUPNPDevice prev device fireTV" + friendlyName);
                        if (deviceWithName.appUrl == null) {
                            deviceWithName.fetchAppUrl();
                        }
                        if (deviceWithName.appUrl != null) {
                            newDevice.appUrl = deviceWithName.appUrl;
                        }
                        if (deviceWithName.installService != null) {
                            newDevice.installService = deviceWithName.installService;
                        }
                    }
                    // Only these three aliases retire the old entry. The selection moves to the
                    // new device when the names match, and the old entry leaves activeDevices. It
                    // leaves allDevices only for the plain alias, so fling and DIAL entries stay
                    // in allDevices.
                    if (isFlingDevice || isDIALDevice || isFireTVDevice) {
                        if (this.currentDevice != null && this.currentDevice.friendlyName.equalsIgnoreCase(deviceWithName.friendlyName)) {
                            this.currentDevice = newDevice;
                        }
                        this.activeDevices.remove(deviceWithName);
                        if (isFireTVDevice) {
                            this.allDevices.remove(deviceWithName);
                        }
                        if (isFlingDevice) {
                            newDevice.installService = deviceWithName.installService;
                        }
                    }
                }
            }
            synchronized (lock) {
                this.allDevices.add(newDevice);
            }
            String alias = newDevice.alias;
            // Supported aliases go to activeDevices, and known but unsupported ones
            // (mapToDisplayName non-null) go to unmatchedDevices. Any other alias stays only in
            // allDevices, where loadAliases can file it later if the alias was empty.
            if (isAliasSupported(alias)) {
                synchronized (lock) {
                    this.activeDevices.add(newDevice);
                }
                Logger2.log("DeviceManager", "adding device " + newDevice.friendlyName + " with alias " + alias);
                // Completes a deferred selection only if nothing is selected yet and the friendly
                // names match case-insensitively. setCurrentDevice then clears pendingDevice.
                if (this.currentDevice == null && this.pendingDevice != null && newDevice.friendlyName.equalsIgnoreCase(this.pendingDevice.friendlyName)) {
                    setCurrentDevice(newDevice);
                }
            } else if (mapToDisplayName(alias) != null) {
                synchronized (lock) {
                    this.unmatchedDevices.add(newDevice);
                }
            }
            StringBuilder c = new StringBuilder("successfully added RemoteDevice with udn ").append(deviceId).append(" device name ");
            c.append(newDevice.friendlyName);
            c.append(" device type ");
            c.append(remoteDevice.getType().getType());
            c.append(" modelName ");
            c.append(modelName);
            c.append(" friendlyName = ");
            c.append(newDevice.friendlyName);
            c.append(" host = ");
            c.append(newDevice.host);
            Logger2.log("DeviceManager", c.toString());
            // Listeners are notified once per successful add, after all list updates.
            BillingManager.notifyDevicesChanged();
            return true;
        }
    }

    /**
     * Linear scan of activeDevices without the lock. Returns the first entry whose friendly name
     * matches case-insensitively, or null. A null str matches nothing. Stored entries must have a
     * non-null friendlyName.
     */
    public final RemoteRenderer findDeviceByName(String str) {
        Iterator it = this.activeDevices.iterator();
        while (it.hasNext()) {
            RemoteRenderer remoteRenderer = (RemoteRenderer) it.next();
            if (remoteRenderer.friendlyName.equalsIgnoreCase(str)) {
                return remoteRenderer;
            }
        }
        return null;
    }

    /**
     * Reads the shared instance, so it reports false until getInstance has run.
     */
    public static boolean isCurrentReady() {
        DeviceManager deviceManager = instance;
        if (deviceManager == null || deviceManager.currentDevice == null) {
            return false;
        }
        return instance.currentDevice.ready;
    }

    /**
     * Accepts only devices of type "dial" whose model name contains AFT in any case. remoteDevice
     * and its type must be non-null. Returns false when a detail is missing or does not match, and
     * true once the device is recognised, whether or not a list changed.
     */
    public final boolean handleDialDevice(RemoteDevice remoteDevice) {
        if (!remoteDevice.getType().getType().equalsIgnoreCase("dial")) {
            return false;
        }
        DeviceDetails details = remoteDevice.getDetails();
        if (details == null) {
            return false;
        }
        ModelDetails modelDetails = details.getModelDetails();
        if (modelDetails == null) {
            return false;
        }
        String modelName = modelDetails.getModelName();
        if (modelName == null) {
            return false;
        }
        if (!modelName.toUpperCase().contains("AFT")) {
            return false;
        }
        String friendlyName = details.getFriendlyName();
        Logger2.log("DeviceManager", "got fireTVDIAL " + friendlyName);
        RemoteRenderer deviceWithName = findDeviceByName(friendlyName);
        // Three cases, by same-named active entry. With none, the DIAL wrapper is added to both
        // lists without consulting isAliasSupported. A fling entry is swapped for the DIAL
        // wrapper, which keeps its install service. Any other entry is kept unchanged.
        if (deviceWithName == null) {
            Logger2.log("DeviceManager", "fling or dlna not found yet");
            RemoteRenderer newDevice = new RemoteRenderer(remoteDevice);
            this.activeDevices.add(newDevice);
            this.allDevices.add(newDevice);
            BillingManager.notifyDevicesChanged();
        } else if (deviceWithName.modelName.equalsIgnoreCase("amazonFling")) {
            Logger2.log("DeviceManager", "already has fling now got dial" + friendlyName);
            RemoteRenderer newDevice2 = new RemoteRenderer(remoteDevice);
            newDevice2.installService = deviceWithName.installService;
            this.allDevices.remove(deviceWithName);
            this.activeDevices.remove(deviceWithName);
            this.allDevices.add(newDevice2);
            this.activeDevices.add(newDevice2);
            BillingManager.notifyDevicesChanged();
        } else {
            Logger2.log("DeviceManager", "already got the media renderer for " + friendlyName);
        }
        return true;
    }

    /**
     * True only for the alias HisenseTV, compared ignoring case.
     */
    public static boolean isHisenseCurrent() {
        DeviceManager deviceManager = instance;
        if (deviceManager == null || deviceManager.currentDevice == null || deviceManager.currentDevice.alias == null || !deviceManager.currentDevice.alias.equalsIgnoreCase("HisenseTV")) {
            return false;
        }
        return true;
    }

    /**
     * Substring test on the upper-cased alias. It is true for LGTVNative and LGDLNATV, and also
     * for OONCMAFLG and OONTSLG, because each contains LG.
     */
    public static boolean isLgCurrent() {
        DeviceManager deviceManager = instance;
        if (deviceManager == null || deviceManager.currentDevice == null || deviceManager.currentDevice.alias == null) {
            return false;
        }
        return deviceManager.currentDevice.alias.toUpperCase().contains("LG");
    }

    /**
     * Exact case-insensitive match on PanasonicTV.
     */
    public static boolean isPanasonicCurrent() {
        DeviceManager deviceManager = instance;
        if (deviceManager == null || deviceManager.currentDevice == null || deviceManager.currentDevice.alias == null) {
            return false;
        }
        return deviceManager.currentDevice.alias.equalsIgnoreCase("PanasonicTV");
    }

    /**
     * Exact case-insensitive match on PhilipsTV.
     */
    public static boolean isPhilipsCurrent() {
        DeviceManager deviceManager = instance;
        if (deviceManager == null || deviceManager.currentDevice == null || deviceManager.currentDevice.alias == null || !deviceManager.currentDevice.alias.equalsIgnoreCase("PhilipsTV")) {
            return false;
        }
        return true;
    }

    /**
     * Substring test on the upper-cased alias, so ROKU, ROKU_Manual and OONRoku all count.
     */
    public static boolean isRokuCurrent() {
        DeviceManager deviceManager = instance;
        if (deviceManager == null || deviceManager.currentDevice == null || deviceManager.currentDevice.alias == null) {
            return false;
        }
        return deviceManager.currentDevice.alias.toUpperCase().contains("ROKU");
    }

    /**
     * Exact case-insensitive match on TCLTV. Unlike the substring checks, an alias merely
     * containing TCL is rejected.
     */
    public static boolean isTclCurrent() {
        DeviceManager deviceManager = instance;
        if (deviceManager == null || deviceManager.currentDevice == null || deviceManager.currentDevice.alias == null || !deviceManager.currentDevice.alias.equalsIgnoreCase("TCLTV")) {
            return false;
        }
        return true;
    }

    /**
     * A null alias returns false. supportedAliases must already be set, as getInstance does,
     * because the loop dereferences it.
     */
    public final boolean isAliasSupported(String str) {
        if (str != null) {
            for (String equalsIgnoreCase : this.supportedAliases) {
                if (equalsIgnoreCase.equalsIgnoreCase(str)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Delegates to playUri on the current renderer. With no selection, the request is only logged
     * and dropped.
     */
    public final void play(String str) {
        Logger2.log("DeviceManager", " play " + str);
        if (this.currentDevice != null) {
            this.currentDevice.playUri(str);
        } else {
            Logger2.log("DeviceManager", " no current device");
        }
    }

    /**
     * Removes every entry that isSameDevice reports as matching, from all three lists, under the lock.
     * If the removed device is the current one, the selection is cleared through BillingManager.
     */
    public final void removeDevice(RemoteRenderer remoteRenderer) {
        if (remoteRenderer != null) {
            synchronized (lock) {
                // Matches are collected first and removed in a second pass, so no list changes
                // while it is being iterated. For unmatchedDevices, removeIf does both steps in
                // one call.
                ArrayList toBeRemoved = new ArrayList();
                Iterator it = this.allDevices.iterator();
                while (it.hasNext()) {
                    RemoteRenderer remoteRenderer2 = (RemoteRenderer) it.next();
                    if (remoteRenderer2.isSameDevice(remoteRenderer)) {
                        toBeRemoved.add(remoteRenderer2);
                    }
                }
                Iterator it2 = toBeRemoved.iterator();
                while (it2.hasNext()) {
                    this.allDevices.remove((RemoteRenderer) it2.next());
                }
                toBeRemoved.clear();
                Iterator it3 = this.activeDevices.iterator();
                while (it3.hasNext()) {
                    RemoteRenderer remoteRenderer3 = (RemoteRenderer) it3.next();
                    if (remoteRenderer3.isSameDevice(remoteRenderer)) {
                        toBeRemoved.add(remoteRenderer3);
                    }
                }
                Iterator it4 = toBeRemoved.iterator();
                while (it4.hasNext()) {
                    this.activeDevices.remove((RemoteRenderer) it4.next());
                }
                this.unmatchedDevices.removeIf(other -> ((RemoteRenderer) other).isSameDevice(remoteRenderer));
            }
            // Runs after the lock is released. The selection is cleared through BillingManager,
            // and currentDevice itself is not assigned here.
            if (this.currentDevice != null && this.currentDevice.isSameDevice(remoteRenderer)) {
                Logger2.log("DeviceManager", "remove device");
                BillingManager.setCurrentRenderer(null);
            }
            BillingManager.notifyDevicesChanged();
        }
    }

    /**
     * Stores the alias map, then re-files entries of allDevices that have a null or empty alias
     * and a model name. resolveAlias runs on each, and the result is filed as in addUpnpDevice.
     * Entries that already carry an alias are skipped, and the list additions run without the
     * lock.
     */
    public final void loadAliases(JSONObject jSONObject) {
        this.aliasMap = jSONObject;
        Iterator it = this.allDevices.iterator();
        while (it.hasNext()) {
            RemoteRenderer remoteRenderer = (RemoteRenderer) it.next();
            if ((remoteRenderer.alias == null || remoteRenderer.alias.equalsIgnoreCase("")) && remoteRenderer.modelName != null) {
                remoteRenderer.resolveAlias();
                if (isAliasSupported(remoteRenderer.alias)) {
                    this.activeDevices.add(remoteRenderer);
                } else if (mapToDisplayName(remoteRenderer.alias) != null) {
                    this.unmatchedDevices.add(remoteRenderer);
                }
            }
        }
    }

    /**
     * null clears the selection, resets transportState to STOPPED and notifies state listeners.
     * Otherwise, unless the same device is already current, an active entry becomes current and is
     * pushed to BillingManager when that holder differs. An entry not in activeDevices is matched
     * by friendly name in allDevices, and the stored entry is assigned without pushing it. If no
     * name matches, currentDevice stays unchanged.
     */
    public final void setCurrentDevice(RemoteRenderer remoteRenderer) {
        if (remoteRenderer == null) {
            Logger2.log("DeviceManager", "unsetting the cur device");
            this.currentDevice = null;
            this.transportState = TransportState.STOPPED;
            BillingManager.notifyStateChanged();
            return;
        }
        // Cleared even when the call goes on to change nothing.
        this.pendingDevice = null;
        if (this.currentDevice == null || !this.currentDevice.isSameDevice(remoteRenderer)) {
            String str2 = this.currentDevice == null ? " current device null" : new StringBuilder(" current device ").append(this.currentDevice.friendlyName).append(" alias ").append(this.currentDevice.alias).toString();
            DebugLog.appendAndLog(new StringBuilder("setting as cur device ").append(remoteRenderer.friendlyName).append(" alias = ").append(remoteRenderer.alias), str2, "DeviceManager");
            // contains uses equals, so the renderer passed in, or one equal to it, must be in
            // activeDevices.
            if (this.activeDevices.contains(remoteRenderer)) {
                this.currentDevice = remoteRenderer;
                Logger2.log("DeviceManager", "setting currentDevice Successfull");
                if (!remoteRenderer.isSameDevice(BillingManager.currentRenderer.getValue())) {
                    BillingManager.setCurrentRenderer(remoteRenderer);
                    return;
                }
                return;
            }
            Iterator it = this.allDevices.iterator();
            while (it.hasNext()) {
                RemoteRenderer remoteRenderer2 = (RemoteRenderer) it.next();
                if (remoteRenderer2.friendlyName.equalsIgnoreCase(remoteRenderer.friendlyName)) {
                    this.currentDevice = remoteRenderer2;
                    return;
                }
            }
        }
    }

    /**
     * Polls the current renderer and maps its state string. Enum names in any case are tried
     * first, so "Paused_Playback" becomes PAUSED_PLAYBACK. "buffering" is handled next, and
     * valueOrCustomOf covers anything else. Listeners are notified only when the mapped value
     * differs, ignoring case, from the last one.
     */
    public final void updateTransportState() {
        if (this.currentDevice != null) {
            String currentTransportState = this.currentDevice.getTransportState();
            TransportState newState;
            try {
                newState = TransportState.valueOf(currentTransportState.toUpperCase());
            } catch (IllegalArgumentException unused) {
                // buffering keeps PLAYING if that was the last state and otherwise reports
                // TRANSITIONING. For example, with a last state of PLAYING, "buffering" maps to
                // PLAYING again, so no notification fires. With no last state, it maps to
                // TRANSITIONING.
                if (currentTransportState.equalsIgnoreCase("buffering")) {
                    newState = this.transportState != null ? this.transportState != TransportState.PLAYING ? TransportState.TRANSITIONING : TransportState.PLAYING : TransportState.TRANSITIONING;
                } else {
                    newState = TransportState.valueOrCustomOf(currentTransportState);
                }
            }
            if (this.transportState == null || !newState.getValue().equalsIgnoreCase(this.transportState.getValue())) {
                this.transportState = newState;
                Logger2.log("DeviceManager", "newState " + newState);
                BillingManager.notifyStateChanged();
            }
        }
    }
}
