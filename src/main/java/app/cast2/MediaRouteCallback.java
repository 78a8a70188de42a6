package app.cast2;

import r1.MediaConnector;

public final class MediaRouteCallback extends MediaConnector.Callback {
    public final RouteChooserDialog dialog;

    public MediaRouteCallback(RouteChooserDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public final void onRouteAdded(MediaConnector connector, MediaConnector.Route route) {

        this.dialog.refreshRoutes();
    }

    @Override
    public final void onRouteChanged(MediaConnector connector, MediaConnector.Route route) {

        this.dialog.refreshRoutes();
    }

    @Override
    public final void onRouteRemoved(MediaConnector connector, MediaConnector.Route route) {

        this.dialog.refreshRoutes();
    }

    @Override
    public final void onRouteSelected(MediaConnector connector, MediaConnector.Route route, int reason) {
        RouteChooserDialog dialog = this.dialog;
        dialog.selectedRoute = route;
        dialog.dismiss();
    }
}
