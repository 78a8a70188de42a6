package app.cast;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import analytics2.BillingManager;
import analytics2.Logger2;
import logging.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Watches the media router for cast routes and turns each new cast device into a renderer for the
 * device manager.
 */
public class CastDiscoveryManager {
    public MediaRouter mediaRouter;
    public ArrayList<CastDevice> devices;
    public MediaRouterCallback callback;
    public class MediaRouterCallback extends MediaRouter.Callback {
        /**
         * Called when the provider is added to the media router.
         *
         * @param router The media router reporting the event.
         */
        public void onProviderAdded( MediaRouter router, MediaRouter.ProviderInfo provider) {
            Log.d("CastDiscoverymanager", "onProviderAdded "+provider);
            super.onProviderAdded(router,provider);
        }

        /**
         * Called when the provider is removed from the media router.
         *
         * @param router The media router reporting the event.
         */
        public void onProviderRemoved( MediaRouter router, MediaRouter.ProviderInfo provider) {
            Log.d("CastDiscoverymanager", "onProviderRemoved "+provider);
            super.onProviderRemoved(router,provider);
        }

        /**
         * Called when the provider is changed.
         *
         * @param router The media router reporting the event.
         */
        public void onProviderChanged( MediaRouter router, MediaRouter.ProviderInfo provider) {
            Log.d("CastDiscoverymanager", "onProviderChanged "+provider);
            super.onProviderChanged(router,provider);
        }

        /**
         * Called when the supplied route becomes available for use.
         *
         * @param router The media router reporting the event.
         * @param route The route that was added.
         */
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d("CastDiscoverymanager", "onRouteAdded "+route);
            Bundle extras = route.getExtras();
            // Routes without cast device extras give null here and are ignored; a changed route
            // goes through the same path as an added one.
            CastDevice device = CastDevice.getFromBundle(extras);
            if(device!= null) {
                Log.d("CastDiscoverymanager", " castname" + device.getFriendlyName());
                // Goes through the static instance rather than the enclosing object, so it needs
                // that field to be set.
                instance.addCastDevice(device,router,route);
            }
            super.onRouteAdded(router,route);
        }

        /**
         * Called when the properties of the route have changed.
         *
         * @param router The media router reporting the event.
         * @param route The route that changed.
         */
        public void onRouteChanged( MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d("CastDiscoverymanager", "onRouteChanged "+route);
            Bundle extras = route.getExtras();
            CastDevice device = CastDevice.getFromBundle(extras);
            if(device!= null) {
                Log.d("CastDiscoverymanager", " castname" + device.getFriendlyName());
                instance.addCastDevice(device,router,route);
            }
            super.onRouteChanged(router,route);
        }

        /**
         * Called when the presentation for the supplied route changes.
         *
         * @param router The media router reporting the event.
         * @param route The route whose presentation display changed.
         */
        public void onRoutePresentationDisplayChanged( MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d("CastDiscoverymanager", "onRoutePresentationDisplayChanged "+route);
            super.onRoutePresentationDisplayChanged(router,route);
        }

        /**
         * Called when the supplied route becomes unavailable and cannot be used.
         *
         * @param router The media router reporting the event.
         * @param route The route that was removed.
         */
        public void onRouteRemoved( MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d("CastDiscoverymanager", "onRouteRemoved "+route);
            super.onRouteRemoved(router,route);
        }

        /**
         * Called when the supplied route becomes selected as the active route.
         *
         * @param router The media router reporting the event.
         * @param route The newly selected route.
         */
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d("CastDiscoverymanager", "onRouteSelected "+route);
            super.onRouteSelected(router,route);
        }

        /**
         * Called when the supplied route becomes unselected.
         *
         * @param router The media router reporting the event.
         * @param route The previously selected route.
         */
        public void onRouteUnselected( MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d("CastDiscoverymanager", "onRouteUnselected "+route);
            super.onRouteUnselected(router,route);
        }

        /**
         * Called when the supplied route's volume has changed.
         *
         * @param router The media router reporting the event.
         * @param route The route with altered volume.
         */
        public void onRouteVolumeChanged( MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d("CastDiscoverymanager", "onRouteVolumeChanged "+route);
            super.onRouteVolumeChanged(router,route);
        }

        /**
         * Called when the supplied route is selected for the given reason.
         *
         * @param router The media router reporting the event.
         * @param route The newly selected route.
         * @param reason The reason for why this route was selected.
         */
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
            Log.d("CastDiscoverymanager", "onRouteSelected "+route);
            super.onRouteSelected(router,route,reason);
        }

        /**
         * Called when the supplied route becomes unselected for the given reason.
         *
         * @param router The media router reporting the event.
         * @param route The previously selected route.
         * @param reason The reason for why this route was unselected.
         */
        public void onRouteUnselected( MediaRouter router, MediaRouter.RouteInfo route, int reason) {
            Log.d("CastDiscoverymanager", "onRouteUnselected "+route);
            super.onRouteUnselected(router,route,reason);
        }

        /**
         * Called when a route is selected together with a second route.
         *
         * @param router The media router reporting the event.
         */
        public void onRouteSelected( MediaRouter router, MediaRouter.RouteInfo oldRoute, int reason,
                                     MediaRouter.RouteInfo newRoute) {
            Log.d("CastDiscoverymanager", "onRouteSelected "+oldRoute);
            super.onRouteSelected(router,oldRoute,reason,newRoute);
        }
        public MediaRouterCallback() {
            Log.d("CastDiscoverymanager", "MyMediaRouterCallback");

        }


    }
    public static CastDiscoveryManager instance;

    /**
     * The Context parameter hides the static instance field inside this constructor.
     */
    public CastDiscoveryManager(Context instance) {
        Log.d("CastDiscoverymanager", "CastDiscoverymanager");
        devices = new ArrayList<>();
        mediaRouter = MediaRouter.getInstance(instance);
        callback = new MediaRouterCallback();
        MediaRouteSelector.Builder builder = new MediaRouteSelector.Builder();
        builder.addControlCategory("android.media.intent.category.LIVE_AUDIO");
        builder.addControlCategory("android.media.intent.category.REMOTE_PLAYBACK");
        MediaRouteSelector request = builder.build();

        // Flag value 1 is passed as the callback flags for this selector of live audio and remote
        // playback routes.
        mediaRouter.addCallback(request, callback, 1);
    }



    /**
     * Adds a cast device once and settles a name clash with an existing renderer by priority, so
     * only one renderer per physical device is kept.
     */
    public void addCastDevice( CastDevice cd, MediaRouter connector, MediaRouter.RouteInfo route)
    {
        Iterator it = devices.iterator();
        // A device already seen is dropped here, which is why onRouteChanged can call this again
        // without adding duplicates.
        while (it.hasNext()) {
            CastDevice device = (CastDevice)it.next();
            if (cd.isSameDevice(device)) {
                return;
            }
        }
        // The device is recorded before the clash check, so a device that loses on priority is
        // never offered again.
        devices.add(cd);

        DeviceManager deviceManager = DeviceManager.getInstance();
        Logger2.log("DeviceManager", "adding cast device " + cd.getFriendlyName());
        RemoteRenderer newDevice = new CastRenderer(cd, connector, route);
        RemoteRenderer otherDevice = deviceManager.findDeviceByName(newDevice.friendlyName);
        boolean add = true;
        if (otherDevice != null) {
            boolean sameDevice;
            // Two renderers count as the same device if the names match and the address or device
            // id matches, both ignoring case.
            if (!newDevice.friendlyName.equalsIgnoreCase(otherDevice.friendlyName)) {
                sameDevice = false;
            } else if (newDevice.host != null && otherDevice.host != null
                    && newDevice.host.equalsIgnoreCase(otherDevice.host)) {
                sameDevice = true;
            } else if (newDevice.deviceSerial != null && otherDevice.deviceSerial != null
                    && newDevice.deviceSerial.equalsIgnoreCase(otherDevice.deviceSerial)) {
                sameDevice = true;
            } else {
                // same name and both aliases belong to the same app
                sameDevice = "Mirror for Fire TV".equalsIgnoreCase(DeviceManager.mapToDisplayName(newDevice.alias))
                        && "Mirror for Fire TV".equalsIgnoreCase(DeviceManager.mapToDisplayName(otherDevice.alias));
            }
            if (!sameDevice) {
                Logger2.log("DeviceManager", "different devices named " + newDevice.friendlyName + ": alias " + newDevice.alias
                        + " host " + newDevice.host + ", alias " + otherDevice.alias + " host " + otherDevice.host);
            } else if (otherDevice.isDuplicateOf(newDevice)) {
                DebugLog.log(new StringBuilder("already has a higher priority device otherDevice name=")
                        .append(otherDevice.friendlyName).append(", alias=").append(otherDevice.alias)
                        .append(", newDevice name=").append(newDevice.friendlyName).append(", alias="),
                        newDevice.alias, "DeviceManager");
                add = false;
            } else {
                if (newDevice instanceof ConnectSdkRenderer) {
                    String alias = otherDevice.alias;
                    // An LG DLNA renderer that is being replaced is kept inside the new ConnectSDK
                    // renderer rather than lost.
                    if (alias != null && "LGDLNATV".equalsIgnoreCase(alias)
                            && !(otherDevice instanceof ConnectSdkRenderer)) {
                        ConnectSdkRenderer connectSdkRenderer = (ConnectSdkRenderer) newDevice;
                        DebugLog.log(new StringBuilder("setDlnaRenderer"), otherDevice.friendlyName, "ConnectSDKRenderer");
                        connectSdkRenderer.dlnaRenderer = otherDevice;
                    }
                }
                Logger2.log("DeviceManager", "already has a lower priority device removing that shit");
                deviceManager.removeDevice(otherDevice);
            }
        }
        // A kept renderer always goes into allRenderers, and then into supported or other
        // renderers depending on its alias; with an unknown alias it is only logged.
        if (add) {
            deviceManager.allDevices.add(newDevice);
            DebugLog.log(new StringBuilder("renderer device is new ").append(newDevice.friendlyName).append(" alias"),
                    newDevice.alias, "DeviceManager");
            if (deviceManager.isAliasSupported(newDevice.alias)) {
                deviceManager.activeDevices.add(newDevice);
                BillingManager.notifyDevicesChanged();
            } else if (DeviceManager.mapToDisplayName(newDevice.alias) != null) {
                deviceManager.unmatchedDevices.add(newDevice);
                BillingManager.notifyDevicesChanged();
            } else {
                Logger2.log("DeviceManager", "renderer " + newDevice.friendlyName + " with alias'" + newDevice.alias
                        + "' does not have a valid alias");
            }
        }
    }





}
