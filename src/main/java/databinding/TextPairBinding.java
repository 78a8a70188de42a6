package databinding;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentalin.app.ui.utils.FentaLinTextView;

/**
 * Holds two text views; the root layout is accepted but not kept.
 */
public final class TextPairBinding {

    public final FentaLinTextView firstText;

    public final FentaLinTextView secondText;

    public TextPairBinding(ConstraintLayout root, FentaLinTextView firstText, FentaLinTextView secondText) {

        this.firstText = firstText;
        this.secondText = secondText;
    }
}
