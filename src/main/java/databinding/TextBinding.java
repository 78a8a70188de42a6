package databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentalin.app.ui.utils.FentaLinTextView;
import com.fentalin.firetv.R;

import util.ViewFinder;

/**
 * Holds one text view and its root layout.
 */
public final class TextBinding {

    public final ConstraintLayout root;

    public final FentaLinTextView textView;

    public TextBinding(ConstraintLayout root, FentaLinTextView textView) {
        this.root = root;
        this.textView = textView;
    }

    /** Binds a page inflated from its layout; throws naming the first missing view. */
    public static TextBinding bind(View view) {
        FentaLinTextView textView = (FentaLinTextView) ViewFinder.findChildView(view, R.id.textView);
        if (textView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.textView));
        }
        return new TextBinding((ConstraintLayout) view, textView);
    }
}
