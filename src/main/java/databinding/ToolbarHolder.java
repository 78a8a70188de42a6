/*
 * Holds a screen's root layout, title view, image view and toolbar as untyped fields, so readers
 * must cast them back to those types.
 */
package databinding;

import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentalin.app.ui.utils.FentaLinTextView;
import com.fentalin.app.ui.utils.FentaLinToolBar;

public final class ToolbarHolder {

    public Object titleView;

    public Object imageView;

    public Object toolbar;

    public Object layout;

    public ToolbarHolder(
            ConstraintLayout rootLayout,
            FentaLinTextView titleView,
            ImageView imageView,
            FentaLinToolBar toolbar)
    {
        this.layout = rootLayout;
        this.titleView = titleView;
        this.imageView = imageView;
        this.toolbar = toolbar;

    }
}
