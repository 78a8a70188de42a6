// Stand-in for Google Play services' Cast media-route provider: publishes each stand-in CastReceiver it is given to
// MediaRouter as a remote-playback route whose extras carry the CastDevice; selecting the route starts a Cast session.
package com.fentalin.stubs;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.framework.CastContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Kept as one instance per MediaRouter: getInstance reuses the provider already added, and each
 * publish appends the receiver and rebuilds the whole descriptor, one route per receiver keyed by
 * its device id; a route id that matches no receiver gets no controller.
 */
public final class CastRouteProvider extends MediaRouteProvider {
    private final List<CastReceiver> receivers = new ArrayList<>();

    private CastRouteProvider(Context context) { super(context); }

    /** The provider MediaRouter holds, added to it the first time it is asked for. */
    public static CastRouteProvider getInstance(Context context) {
        MediaRouter router = MediaRouter.getInstance(context);
        for (MediaRouter.ProviderInfo p : router.getProviders()) {
            if (p.getProviderInstance() instanceof CastRouteProvider) return (CastRouteProvider) p.getProviderInstance();
        }
        CastRouteProvider provider = new CastRouteProvider(context.getApplicationContext());
        router.addProvider(provider);
        return provider;
    }

    public void publish(CastReceiver receiver) {
        receivers.add(receiver);
        MediaRouteProviderDescriptor.Builder routes = new MediaRouteProviderDescriptor.Builder();
        for (CastReceiver r : receivers) {
            IntentFilter filter = new IntentFilter();
            filter.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
            Bundle extras = new Bundle();
            r.device.putInBundle(extras);
            routes.addRoute(new MediaRouteDescriptor.Builder(r.device.getDeviceId(), r.device.getFriendlyName())
                    .addControlFilter(filter).setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                    .setExtras(extras).setEnabled(true).build());
        }
        setDescriptor(routes.build());
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        for (final CastReceiver r : receivers) {
            if (r.device.getDeviceId().equals(routeId)) {
                return new RouteController() {
                    @Override
                    public void onSelect() {
                        CastContext.getSharedInstance(getContext()).getSessionManager().startSession(r);
                    }

                    @Override
                    public void onUnselect(int reason) {
                        CastContext.getSharedInstance(getContext()).getSessionManager().endCurrentSession(true);
                    }
                };
            }
        }
        return null;
    }
}
