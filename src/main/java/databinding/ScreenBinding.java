/*
 * Holds the views of a form screen: inputs, a results list, a spinner, a progress container and a
 * toolbar. bind looks up each view under a root view and fails with a NullPointerException that
 * names the first id not found.
 */
package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalin.app.ui.utils.FentaLinTextView;
import com.fentalin.app.ui.utils.FentaLinToolBar;
import com.fentalin.firetv.R;

import util.ViewFinder;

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
        // The FrameLayout parameter named loadingProgressBar is stored as progressContainer.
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

    /** Binds fragment_diagnostic (its views as the layout's comment maps them); throws naming the first missing view. */
    public static ScreenBinding bind(View rootView) {
        // The ids follow the constructor's parameter order after the root, so views[i] fills the
        // i-th parameter. For example, R.id.email_input at index 3 becomes filterInput, and
        // R.id.progress_layout at index 7 becomes progressContainer.
        int[] ids = {R.id.description_input, R.id.reasons_list, R.id.thank_you_layout, R.id.email_input, R.id.submit_button,
                R.id.top_toolbar, R.id.tv_brand_spinner, R.id.progress_layout, R.id.name_input};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewFinder.findChildView(rootView, ids[i]);
            // Lookup stops at the first missing id, so later ids are never checked.
            if (views[i] == null) {
                throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ids[i]));
            }
        }
        // The root must be a ConstraintLayout and each found view must have its cast type, or a
        // ClassCastException is thrown.
        return new ScreenBinding((ConstraintLayout) rootView, (EditText) views[0], (RecyclerView) views[1], (ConstraintLayout) views[2],
                (EditText) views[3], (FentaLinTextView) views[4], (FentaLinToolBar) views[5], (Spinner) views[6],
                (FrameLayout) views[7], (EditText) views[8]);
    }
}
