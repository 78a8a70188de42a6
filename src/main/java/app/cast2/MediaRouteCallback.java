/*
 * Forwards media router events to a RouteChooserDialog. Adding, changing or removing a route
 * refreshes the dialog's route list. Selecting a route records it on the dialog and closes the
 * dialog.
 */
package app.cast2;

import androidx.mediarouter.media.MediaRouter;

public final class MediaRouteCallback extends MediaRouter.Callback {
    public final RouteChooserDialog dialog;

    public MediaRouteCallback(RouteChooserDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public final void onRouteAdded(MediaRouter connector, MediaRouter.RouteInfo route) {

        this.dialog.refreshRoutes();
    }

    @Override
    public final void onRouteChanged(MediaRouter connector, MediaRouter.RouteInfo route) {

        this.dialog.refreshRoutes();
    }

    @Override
    public final void onRouteRemoved(MediaRouter connector, MediaRouter.RouteInfo route) {

        this.dialog.refreshRoutes();
    }

    @Override
    public final void onRouteSelected(MediaRouter connector, MediaRouter.RouteInfo route, int reason) {
        RouteChooserDialog dialog = this.dialog;
        // The route is stored before dismiss, so it is already set when the dialog closes.
        dialog.selectedRoute = route;
        dialog.dismiss();
    }
}
