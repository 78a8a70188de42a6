package databinding;

import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalin.app.ui.utils.FentaLinTextView;
import com.fentalin.app.ui.utils.FentaLinToolBar;

/**
 * Holds the search screen views; the root layout is stored too.
 */
public final class ScreenBinding {

    public final EditText queryInput;

    public final EditText searchInput;

    public final FentaLinToolBar toolbar;

    public final FrameLayout progressContainer;

    public final Spinner sortSpinner;

    public final FentaLinTextView titleView;

    public final ConstraintLayout filterLayout;

    public final EditText filterInput;

    public final RecyclerView resultsList;

    public final ConstraintLayout rootLayout;

    /**
     * The loading progress argument is stored in the progressContainer field.
     */
    public ScreenBinding(ConstraintLayout rootLayout,
                         EditText searchInput,
                         RecyclerView resultsList,
                         ConstraintLayout filterLayout,
                         EditText filterInput,
                         FentaLinTextView titleView,
                         FentaLinToolBar toolbar,
                         Spinner sortSpinner,
                         FrameLayout loadingProgressBar,
                         EditText queryInput)
    {
        this.rootLayout = rootLayout;
        this.searchInput = searchInput;
        this.resultsList = resultsList;
        this.filterLayout = filterLayout;
        this.filterInput = filterInput;
        this.titleView = titleView;
        this.toolbar = toolbar;
        this.sortSpinner = sortSpinner;
        this.progressContainer = loadingProgressBar;
        this.queryInput = queryInput;

    }
}
