/*
 * UPnP SetAVTransportURI action for one renderer, with a retry budget. A failure logs the renderer
 * name and response details and, while retries remain, calls setTransportUri again with the count
 * lowered by one and the stored URI. A success logs and, if play was requested, starts Play with
 * 20 retries and clears the request.
 */
package app.cast;

import analytics2.Logger2;
import logging.DebugLog;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.support.avtransport.callback.SetAVTransportURI;

public final class SetUriCallback extends SetAVTransportURI {
    public final RemoteRenderer renderer;
    public final int retryCount;
    public final String uri;

    /**
     * The parent receives the URI sent now; retryUri is what setTransportUri gets on a retry.
     */
    public SetUriCallback(RemoteRenderer remoteRenderer, RemoteService remoteService, String transportUri, String metadata, int retries, String retryUri) {
        super(remoteService, transportUri, metadata);
        renderer = remoteRenderer;
        retryCount = retries;
        uri = retryUri;
    }

    @Override
    public void failure(ActionInvocation actionInvocation, UpnpResponse upnpResponse, String defaultMsg) {
        StringBuilder sb = new StringBuilder();
        sb.append(renderer.device.getDetails().getFriendlyName());
        sb.append(" SetAVTransportURI failed UpnpResponse ");
        sb.append(upnpResponse != null ? upnpResponse.getResponseDetails() : null);
        sb.append(" defaultMsg ");
        DebugLog.error(sb, defaultMsg, "KRenderer");

        // At 0 the failure is only logged, and playRequested stays set.
        if (retryCount > 0) {
            renderer.setTransportUri(retryCount - 1, uri);
        }
    }

    @Override
    public void success(ActionInvocation actionInvocation) {
        super.success(actionInvocation);

        Logger2.info("KRenderer", renderer.device.getDetails().getFriendlyName() + " SetAVTransportURI success");

        // The flag is cleared once play is issued, so one successful set starts at most one Play
        // chain.
        if (renderer.playRequested) {
            RemoteRenderer.play(renderer, 20);
            renderer.playRequested = false;
        }
    }
}
