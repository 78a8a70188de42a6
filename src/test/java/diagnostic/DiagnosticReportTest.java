/*
 * Drives DiagnosticFragment inside a plain AppCompatActivity. One test leaves the name empty and
 * expects the name field's error with the thank-you view still hidden. The other fills every field
 * and waits for LogHost to receive one report carrying the logged line, the user's details and the
 * description. Setup order matters: the host starts and its address goes into a system property,
 * the media provider is registered, and only then is Logger2 built and a line logged.
 */
package diagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalin.firetv.R;
import com.fentalin.stubs.LogHost;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import analytics2.Logger2;

/** The support report: its field checks, then the gzipped log and report reaching the log host (a loopback stand-in). */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticReportTest {
    /** The platform's MediaStore, where Logger2 keeps its log file (Robolectric has none): files in the cache folder. */
    public static class MediaStoreFiles extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Nothing is stored: the returned URI is the collection URI with the display name
         * appended, so openFile can turn its last segment back into a file name.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the cache-folder file named by the URI, with the mode string turned into
            // descriptor flags. A write mode such as "w" creates the file if it is absent.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
        }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "text/plain"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private LogHost host;
    private AppCompatActivity activity;
    private DiagnosticFragment fragment;

    @Before
    public void openTheReportScreen() throws Exception {
        // Port 0 lets the host take any free port, and address() then reports where it listens.
        host = new LogHost(0);
        host.start();
        System.setProperty(Logger2.LOG_HOST_SETTING, host.address());
        // Registered under "media", MediaStore's authority, so MediaStore URIs the logger uses
        // resolve to this provider.
        Robolectric.setupContentProvider(MediaStoreFiles.class, "media");
        Logger2.instance = new Logger2(RuntimeEnvironment.getApplication());
        Logger2.log("Test", "the line the report carries");

        // as HomeActivity's diagnostic shortcut adds it
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The home layout supplies the container view the fragment is added to.
        activity.setContentView(R.layout.activity_home);
        fragment = new DiagnosticFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "DiagnosticFragment")
                .addToBackStack("DiagnosticFragment").commit();
        // commit() only schedules the transaction; idling the main looper runs it, so the
        // fragment's views exist before a test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopHost() {
        host.stop();
        System.clearProperty(Logger2.LOG_HOST_SETTING);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void submit() {
        activity.findViewById(R.id.submit_button).performClick();
        // Runs what the click posted, so the field error or the thank-you view is in place before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anEmptyNameStopsTheReportWithItsError() {
        RecyclerView reasons = activity.findViewById(R.id.reasons_list);
        // Picks the first reason so that the empty name is the only thing missing.
        reasons.findViewHolderForAdapterPosition(0).itemView.performClick();
        type(R.id.email_input, "user@example.com");
        type(R.id.description_input, "no picture");
        submit();

        EditText name = activity.findViewById(R.id.name_input);
        // The error is compared as text against the string resource the fragment sets on the name
        // field.
        assertEquals(activity.getString(R.string.please_enter_your_name), name.getError().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.thank_you_layout).getVisibility());
    }

    @Test
    public void theReportReachesTheLogHostWithTheLog() throws Exception {
        RecyclerView reasons = activity.findViewById(R.id.reasons_list);
        // The first row is the reason whose text, unable_to_find_tv, appears under the problem
        // list in the report.
        reasons.findViewHolderForAdapterPosition(0).itemView.performClick();
        type(R.id.name_input, "Ann");
        type(R.id.email_input, "user@example.com");
        type(R.id.description_input, "no picture");
        submit();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.thank_you_layout).getVisibility());

        // The upload finishes away from the test thread, so the test waits up to 10000 for one
        // report to arrive before reading it.
        List<LogHost.Report> reports = host.awaitReports(1, 10000);
        assertEquals(1, reports.size());
        String text = reports.get(0).text;
        assertTrue(text, text.contains("D/Test: the line the report carries"));
        assertTrue(text, text.contains("User name: Ann\nemail: user@example.com\nproblem list:\n"
                + activity.getString(R.string.unable_to_find_tv)));
        // The description closes the report, right after its banner line.
        assertTrue(text, text.endsWith("***** User description: *****\nno picture"));
        // Only the end of the report's email field is checked against the typed address.
        assertTrue(reports.get(0).email.endsWith("user@example.com"));
    }
}
