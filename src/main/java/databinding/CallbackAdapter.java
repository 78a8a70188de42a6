/*
 * Adapts one stored source object to several callback interfaces: logging events, recovering app
 * set ID lookups, running actions, supplying the package name, pruning stored files and creating a
 * LocalStore. Each method casts source to the type its role needs. An instance therefore works
 * only through the interface that matches the object it was built with, and any other call fails
 * with a ClassCastException.
 */
package databinding;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;

import app.registry.EventLog;
import app.registry.EventLogger;
import app.registry.EventService;
import app.registry.LogEventTask;

import appset.AppSetClient;

import callbacks.OkClickListener;

import di.InstanceFactory;

import inject.ValueProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import listeners.ResultCallback;

import media.Action;
import media.ActionCallback;
import media.Owner;

import storage.ContextProvider;
import storage.DismissListener;
import storage.LocalStore;

import tasks.TaskContinuation;
import tasks.TaskResult;
import tasks.TaskResults;

public final class CallbackAdapter implements ResultCallback, TaskContinuation, EventLogger, OkClickListener, InstanceFactory, ActionCallback {

    public final Object source;

    @Override
    public void logEvent(String str, Bundle bundle) {
        // A null or empty name is never posted. The error is recorded only when the service has an
        // EventLog.
        if (TextUtils.isEmpty(str)) {
            EventLog eventLog = ((EventService) source).log;
            if (eventLog != null) {
                eventLog.records().errors.log("_err", "AppId not known when logging event");
                return;
            }
            return;
        }

        ((EventService) source).scheduler().post(new LogEventTask(this, str, bundle));
    }

    @Override
    public void accept(Object message) {
        ((Action) message).run();
    }

    @Override
    public Object then(TaskResult task) {
        AppSetClient client = (AppSetClient) source;
        // Successful or cancelled tasks pass through unchanged, and so do failures that are not
        // caused by an ApiException.
        if (task.hasSucceeded() || task.wasCancelled()) {
            return task;
        }
        Exception error = task.getError();
        if (!(error instanceof ApiException)) {
            return task;
        }

        int statusCode = ((ApiException) error).a.k;
        // These four status codes retry through the client's fallback, for example code 17 returns
        // client.fallback.requestId(). Codes 43000 and 15 become failed tasks with readable
        // messages, and any other code returns the original task.
        if (statusCode == 43001 || statusCode == 43002 || statusCode == 43003 || statusCode == 17) {
            return client.fallback.requestId();
        } else if (statusCode == 43000) {
            return TaskResults.failed(new Exception("Failed to get app set ID due to an internal error. Please try again later."));
        } else if (statusCode == 15) {
            return TaskResults.failed(new Exception("The operation to get app set ID timed out. Please try again later."));
        }

        return task;
    }

    @Override
    public Object get() {
        String packageName = ((Context) ((ValueProvider) source).get()).getPackageName();
        // A null package name throws here instead of being returned to the caller.
        if (packageName == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }

        return packageName;
    }

    @Override
    public void onSuccess(Object o) {
        DismissListener dismissListener = (DismissListener) source;
        List<String> ids = (List<String>) o;

        // Example: with current version 3, a file missing from ids whose stored version is 2 is
        // deleted, while one with version 3 is kept. Any file named in ids is kept whatever its
        // version.
        final int currentGeneration = dismissListener.versions.current();

        // Delete files that are not in the given name list and whose version differs from the current one
        for (File file : (ArrayList<File>) dismissListener.files()) {
            if (!ids.contains(file.getName())) {

                final int crashGeneration = DismissListener.readVersion(file, true);

                if (crashGeneration != currentGeneration) {
                    DismissListener.delete(file);
                }
            }
        }
    }

    /**
     * Creates a new {@link LocalStore} for the provider's context.
     */
    @Override
    public Object create() {
        Context activity = ((ContextProvider) this.source).context();
        return new LocalStore(activity);
    }

    public CallbackAdapter(Owner inAdapter, Object inChild, long inId) {
        this.source = inChild;
    }

    public CallbackAdapter(Object inAdapter) {
        this.source = inAdapter;
    }
}
