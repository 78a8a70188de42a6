/*
 * Keeps a view's visibility and enabled state in step with the session's remote media client. The
 * view starts disabled. On connection and on each media status update, it is shown and enabled
 * only when a client exists, zzt returns true and no ad is playing; otherwise it takes the
 * configured visibility and is disabled. Sending a request or ending the session disables it at
 * once.
 */
package app.cast2;

import android.view.View;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;

public final class PlayButtonController extends UIController {
    public final View view;
    public final int visibility;

    public PlayButtonController(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
        view.setEnabled(false);
    }

    public final void updateButtonState() {
        RemoteMediaClient client = this.getRemoteMediaClient();
        if (client != null && client.zzt() && !client.isPlayingAd()) {
            this.view.setVisibility(0);
            this.view.setEnabled(true);
        } else {
            this.view.setVisibility(this.visibility);
            this.view.setEnabled(false);
        }

    }

    @Override
    public final void onMediaStatusUpdated() {
        this.updateButtonState();
    }

    @Override
    public final void onSendingRemoteMediaRequest() {
        this.view.setEnabled(false);
    }

    @Override
    public final void onSessionConnected(CastSession session) {
        super.onSessionConnected(session);
        this.updateButtonState();
    }

    @Override
    public final void onSessionEnded() {
        this.view.setEnabled(false);
        super.onSessionEnded();
    }
}
