package com.fentalin.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The started service HomeActivity keeps running (ensureNotificationService) so the app's
 * process stays up while mirroring notifications are posted from the background.
 */
public final class NotificationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
