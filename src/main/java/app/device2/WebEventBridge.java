/*
 * One class fills several unrelated callback roles, picked by the type each constructor sets and
 * by which two objects it puts in the untyped primary and secondary slots. Type 0 holds two sets
 * that toString reports. Type 2 holds Resources and a package name for string lookup. Type 4 pairs
 * a data sink with a completion handler, and type 6 pairs a request with a session state. Methods
 * cast the slots to what their role expects, so a method called on an instance built for another
 * role throws ClassCastException.
 */
package app.device2;

import android.content.Context;
import android.content.res.Resources;

import app.bridge.BridgeLogger;
import app.bridge.BridgeUtil;
import app.core.AppComponents;
import app.util.Checks;
import app.web.AckCallback;
import app.web.CompletionHandler;
import app.web.DataSink;
import app.web.EventTarget;
import app.web.Logger;
import app.web.MessageHandler;
import app.web.NativeHandle;
import app.web.Payload;
import app.web.Request;
import app.web.ResultCallback;
import app.web.SessionState;
import app.web.ValidatorHost;
import app.web.ValidatorListener;

import com.fentalin.firetv.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WebEventBridge implements MessageHandler, ResultCallback, AckCallback, ValidatorListener {
    // Selects which of the shared callbacks' behaviours this instance runs.
    public final int type;
    /**
     * Each use casts this field, so a method works only if the constructor stored the class that
     * method expects.
     */
    public Object primary;
    public Object secondary;

    @Override
    public final boolean dispatchMessage(String payload) {
        BridgeLogger bridgeLogger = BridgeUtil.logger;
        BridgeUtil bridgeUtil = AppComponents.instance.bridgeUtil;
        // Needs a Context in primary and a String in secondary, and always reports the message as
        // handled.
        BridgeUtil.send((Context) this.primary, (String) this.secondary, payload);
        return true;
    }

    @Override
    public final void onAck(Object obj) {
        switch (this.type) {
            case 7:
                {
                    Payload payload = (Payload) obj;
                    return;
                }
            default:
                {
                    Payload payload = (Payload) obj;
                    return;
                }
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        // Type 4 passes the result to its data sink. Every other type treats secondary as session
        // state and queues primary as a request, as the type 6 constructor arranges.
        switch (this.type) {
            case 4:
                ((DataSink) this.primary).accept(obj);
                return;
            default:
                ((SessionState) this.secondary).manager.dispatcher.enqueueRequest((Request) this.primary);
                return;
        }
    }

    @Override
    public final String toString() {
        // Only type 0 gets a custom text. Right after the no-arg constructor it prints "added=[],
        // removed sid(s)=[]" because both sets start empty.
        switch (this.type) {
            case 0:
                StringBuilder sb = new StringBuilder();
                sb.append("added=");
                sb.append((Set) this.primary);
                sb.append(", removed sid(s)=");
                sb.append((Set) this.secondary);
                return sb.toString();
            default:
                return super.toString();
        }
    }

    public WebEventBridge(Object primary, Object secondary, int type) {
        this.type = type;
        this.primary = primary;
        this.secondary = secondary;
    }

    public final String getStringResource(String key) {
        // getIdentifier returns 0 when the package has no string resource with that name, and that
        // case returns null so getString is never called with an invalid id.
        int resourceId = ((Resources) this.primary).getIdentifier(key, "string", (String) this.secondary);
        if (resourceId == 0) {
            return null;
        }
        return ((Resources) this.primary).getString(resourceId);
    }

    public WebEventBridge(NativeHandle handle, String action) {
        this.type = 8;
        this.primary = handle;
        this.secondary = action;
    }

    public final void dispatchError(String message) {
        try {
            // The action field comes from secondary. The emit is skipped when primary is null, and
            // JSON errors are logged instead of thrown.
            JSONObject payload = new JSONObject().put("message", message).put("action", (String) this.secondary);
            if (((EventTarget) this.primary) != null) {
                ((EventTarget) this.primary).emit("onError", payload);
            }
        } catch (JSONException ex) {
            Logger.error("Error occurred while dispatching error event.", ex);
        }
    }

    public final void dispatchSizeChanged(int x, int y, int viewWidth, int viewHeight) {
        // Unlike dispatchError, there is no null check on primary before emitting.
        try {
            ((EventTarget) this.primary).emit("onSizeChanged", new JSONObject().put("x", x).put("y", y).put("width", viewWidth).put("height", viewHeight));
        } catch (JSONException e) {
            Logger.error("Error occurred while dispatching size change.", e);
        }
    }

    @Override
    public final void dispatchValidatorLoaded(String validatorUrl, int loadErrorCode, String loadErrorMessage, boolean isMainFrame) {
        ValidatorHost host = (ValidatorHost) this.primary;
        Map map = (Map) this.secondary;
        // Throws NullPointerException here when primary is null, before any message is built.
        host.getClass();
        Map args = new HashMap<>();
        args.put("messageType", "validatorHtmlLoaded");
        // Of the load results, only the request id from the stored map is sent back. The URL,
        // error code, message and frame flag are not included.
        args.put("id", (String) map.get("id"));
        host.channel.send(args);
    }

    @Override
    public final void onFailure(Throwable throwable) {
        // Type 4 only signals completion and drops the throwable. Other types fail the request on
        // the session's dispatcher with that throwable.
        switch (this.type) {
            case 4:
                ((CompletionHandler) this.secondary).complete();
                return;
            default:
                ((SessionState) this.secondary).manager.dispatcher.failRequest((Request) this.primary, throwable);
                return;
        }
    }

    public WebEventBridge(DataSink dataSink, CompletionHandler completionHandler) {
        this.type = 4;
        this.primary = dataSink;
        this.secondary = completionHandler;
    }

    public WebEventBridge(SessionState sessionState, Request request) {
        this.type = 6;
        // The session state goes to secondary and the request to primary, the slots onSuccess and
        // onFailure read them from.
        this.secondary = sessionState;
        this.primary = request;
    }

    public WebEventBridge(Context context) {
        this.type = 2;
        Checks.requireNonNull(context);
        Resources resources = context.getResources();
        this.primary = resources;
        // The package name comes from one of the app's own resource ids, and getStringResource
        // searches that package.
        this.secondary = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue);
    }

    public WebEventBridge() {
        // Both sets start empty, so toString shows empty brackets until something fills them.
        this.type = 0;
        this.primary = new HashSet<>();
        this.secondary = new HashSet<>();
    }
}
