/*
 * Holds a layout with two text views. bind finds both under the given root and fails by naming the
 * first one that is missing.
 */
package databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentalin.app.ui.utils.FentaLinTextView;
import com.fentalin.firetv.R;

import util.ViewFinder;

/**
 * Holds two text views and their root layout.
 */
public final class TextPairBinding {

    public final ConstraintLayout root;

    public final FentaLinTextView firstText;

    public final FentaLinTextView secondText;

    public TextPairBinding(ConstraintLayout root, FentaLinTextView firstText, FentaLinTextView secondText) {
        this.root = root;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    /** Binds a page inflated from its layout; throws naming the first missing view. */
    public static TextPairBinding bind(View view) {
        FentaLinTextView firstText = (FentaLinTextView) ViewFinder.findChildView(view, R.id.firstText);
        if (firstText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.firstText));
        }
        // firstText is checked first, so when both views are missing the message names firstText.
        FentaLinTextView secondText = (FentaLinTextView) ViewFinder.findChildView(view, R.id.secondText);
        if (secondText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.secondText));
        }
        // The root view itself must be a ConstraintLayout, or the cast throws a
        // ClassCastException.
        return new TextPairBinding((ConstraintLayout) view, firstText, secondText);
    }
}
