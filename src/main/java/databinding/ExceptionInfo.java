/*
 * Holds one of two things: the four views of the other-apps screen, or a captured exception with
 * its message, class name, trimmed stack trace and, recursively, its cause.
 */
package databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalin.app.ui.utils.FentaLinToolBar;
import com.google.android.material.tabs.TabLayout;

import trimming.StackTraceTrimmer;

public final class ExceptionInfo {

    public final Object message;

    public final Object className;

    public final Object stackTrace;

    public final Object cause;

    /** The other-apps screen's views (other_apps_fragment), set by the view constructor. */
    public Object name;

    public RecyclerView applistRecycleview;

    public TabLayout tabview;

    public FentaLinToolBar topToolbar;

    /**
     * The view constructor also fills the four final fields with the same views.
     */
    public ExceptionInfo(ConstraintLayout root, RecyclerView listView, TabLayout tabTextureView, FentaLinToolBar toolbar) {

        this.message = (root);
        this.className = (listView);
        this.stackTrace = tabTextureView;
        this.cause = (toolbar);
        this.name = root;
        this.applistRecycleview = listView;
        this.tabview = tabTextureView;
        this.topToolbar = toolbar;
    }

    // Captures message, class name and trimmed stack trace, following the cause chain recursively
    public ExceptionInfo(Throwable throwable, StackTraceTrimmer mixer) {
        this.message = throwable.getLocalizedMessage();
        this.className = throwable.getClass().getName();
        this.stackTrace = mixer.trim(throwable.getStackTrace());
        Throwable cause = throwable.getCause();
        // Recursion follows the cause chain. An exception wrapping one cause yields two levels,
        // and the inner level has a null cause.
        this.cause = (cause != null) ? new ExceptionInfo(cause, mixer) : null;
    }
}
