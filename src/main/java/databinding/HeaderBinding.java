/*
 * Holds the header screen's title, subtitle, action button and toolbar views, set once in the
 * constructor. The root layout passed to the constructor is not stored.
 */
package databinding;

import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentalin.app.ui.utils.FentaLinTextView;
import com.fentalin.app.ui.utils.FentaLinToolBar;

public final class HeaderBinding {

    public final Button actionButton;

    public final FentaLinTextView subtitleView;

    public final FentaLinToolBar toolbar;

    public final FentaLinTextView titleView;

    public HeaderBinding(ConstraintLayout root, FentaLinTextView titleView, Button actionButton, FentaLinToolBar toolbar, FentaLinTextView subtitleView) {
        this.titleView = titleView;
        this.actionButton = actionButton;
        this.toolbar = toolbar;
        this.subtitleView = subtitleView;
    }
}
