/*
 * UPnP AVTransport Play action for one renderer, with a retry budget. On failure it logs the
 * renderer name and response details, then reissues play with one fewer retry while the count is
 * above zero. On success it logs and starts polling transport info.
 */
package app.cast;

import analytics2.Logger2;
import logging.DebugLog;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.support.avtransport.callback.Play;

public final class PlayCallback extends Play {
    public final RemoteRenderer renderer;
    public final int retryCount;

    public PlayCallback(RemoteRenderer remoteRenderer, RemoteService remoteService, int retryCount) {
        super(remoteService);
        renderer = remoteRenderer;
        this.retryCount = retryCount;
    }

    @Override
    public void failure(ActionInvocation actionInvocation, UpnpResponse upnpResponse, String defaultMsg) {
        StringBuilder sb = new StringBuilder();
        sb.append(renderer.device.getDetails().getFriendlyName());
        sb.append(" play failed UpnpResponse ");
        // A null response appends the text null.
        sb.append(upnpResponse != null ? upnpResponse.getResponseDetails() : null);
        sb.append(" defaultMsg ");
        DebugLog.error(sb, defaultMsg, "KRenderer");
         
        // At 0 the chain ends after the log, and the caller is not told.
        if (retryCount > 0) {
            RemoteRenderer.play(renderer, retryCount - 1);
        }
    }

    @Override
    public void success(ActionInvocation actionInvocation) {
        super.success(actionInvocation);

        Logger2.info("KRenderer", this.renderer.device.getDetails().getFriendlyName() + " play success");
        renderer.pollTransportInfo();
    }
}
