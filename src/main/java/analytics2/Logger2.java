/*
 * Writes timestamped debug lines to a text file in the shared Documents folder, which MediaStore
 * creates when an instance is built. The constructor also gathers device and app details into
 * deviceInfo and builds uploadUrl for posting the report. Static log and info write only after an
 * instance has been assigned to the static field and its outputStream opened. Before that, or
 * after file creation fails, entries are dropped with no logcat line either.
 */
package analytics2;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public final class Logger2 {
    public static Logger2 instance;

    public final int versionCode;
    public final String appVersion;
    public String deviceModel;
    public String appName;

    public FileOutputStream outputStream;
    public Uri fileUri;
    public String fileName;
    public ContentResolver resolver;
    public int sdkVersion;
    public String deviceInfo;
    public String uploadUrl;

    /** The system property that names the log host (host:port) the diagnostic report is posted to. */
    public static final String LOG_HOST_SETTING = "log.host";

    public Logger2(Context context) {
        deviceModel = Build.MANUFACTURER;
        deviceModel = Build.MODEL;
        String product = Build.PRODUCT;
        sdkVersion = Build.VERSION.SDK_INT;
        appName = "Mirror for Fire TV";
        appVersion = "2.18";
        versionCode = 237;

        String email = appName.replace(' ', '-');
        // The host comes from the log.host system property, with a fallback. The app name, with
        // spaces turned into hyphens, fills both the id and the email query values.
        uploadUrl = "http://" + System.getProperty(LOG_HOST_SETTING, "logger.example:4242") + "/log.php?id=" + email + "&email=" + email + "-";

        // nanoTime modulo 10000 keeps the last four digits, so 987654321 gives ourlog_4321.txt,
        // and names can repeat across runs.
        fileName = "ourlog_" + System.nanoTime() % 10000 + ".txt";
        Uri collection = MediaStore.Files.getContentUri("external_primary");
        String destinationUri = Environment.DIRECTORY_DOCUMENTS;
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, destinationUri);
        resolver = context.getContentResolver();
        ContentProviderClient contentProviderClient = resolver.acquireContentProviderClient(collection);
        // When no provider client is available, or insert returns null, fileUri or outputStream
        // stays null and every later log call writes nothing.
        if (contentProviderClient != null) {
            try {
                fileUri = resolver.insert(collection, contentValues);
                if (fileUri != null) {
                    outputStream = (FileOutputStream) resolver.openOutputStream(fileUri, "w");
                    Log.d("Logger", "file outputStream " + fileName + " open is" + (outputStream == null ? " fail" : " success"));
                } else {
                    Log.w("Logger", "uri null");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        deviceInfo = "";
        deviceInfo = deviceInfo + "\n\n" + "Product: " + appName + "\n";
        deviceInfo = deviceInfo + "System name: Android\n";
        deviceInfo = deviceInfo + "System version: " + sdkVersion + "\n";
        deviceInfo = deviceInfo + "Device model: " + deviceModel + "\n";
        deviceInfo = deviceInfo + "Device name: " + deviceModel + "\n";
        deviceInfo = deviceInfo + "Version name:" + appVersion + "\n";
        deviceInfo = deviceInfo + "Version number:" + versionCode + "\n";
    }

    public static void log(final String TAG, final String event) {
        if (instance != null) {
            if (instance.outputStream != null) {
                Log.d(TAG, event);
                // Each entry is the date, a space, D/TAG: event and a newline. A failed write
                // prints the stack trace and loses only that entry.
                String logEntry = Calendar.getInstance().getTime().toString()
                        + " " + "D" + "/" + TAG + ": " + event;
                logEntry = logEntry + "\n";
                try {
                    instance.outputStream.write(logEntry.getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Info-level entries go to the same log. */
    public static void info(final String TAG, final String event) {
        // Gives the same output as log, including the D level marker.
        log(TAG, event);
    }
}
