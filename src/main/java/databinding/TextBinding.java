package databinding;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentalin.app.ui.utils.FentaLinTextView;

/**
 * Holds one text view; the root is not stored.
 */
public final class TextBinding {

    public final FentaLinTextView textView;

    public TextBinding(ConstraintLayout root, FentaLinTextView textView) {
        this.textView = textView;
    }
}
