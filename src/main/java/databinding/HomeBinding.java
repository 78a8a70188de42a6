/*
 * Holds the home screen's views: four text views, two recycler views, a toolbar, two side panels,
 * a content container and two constraint layouts, all set once.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalin.app.ui.utils.FentaLinTextView;
import com.fentalin.app.ui.utils.FentaLinToolBar;

public final class HomeBinding {

    public final FentaLinTextView titleView;

    public final FentaLinTextView subtitleView;

    public final FentaLinTextView footerView;

    public final FentaLinTextView emptyView;

    public final RecyclerView gridView;

    public final RecyclerView listView;

    public final FentaLinToolBar toolbar;

    public final ConstraintLayout contentLayout;

    public final FrameLayout contentContainer;

    public final LinearLayout leftPanel;

    public final LinearLayout rightPanel;

    public final ConstraintLayout bottomLayout;

    public HomeBinding(ConstraintLayout rootLayout, FentaLinTextView titleView, LinearLayout leftPanel, LinearLayout rightPanel, FentaLinTextView subtitleView, FentaLinTextView footerView, RecyclerView listView, FrameLayout content, FentaLinTextView emptyView, RecyclerView gridView, FentaLinToolBar toolbar, ConstraintLayout contentLayout, ConstraintLayout bottomLayout) {

        // The root layout argument is not kept, and the FrameLayout parameter named content is
        // stored as contentContainer. Arguments match by position, and the two RecyclerViews
        // (listView before gridView) share a type, as do the four text views. Swapped arguments
        // would therefore compile without error.
        this.titleView = titleView;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.subtitleView = subtitleView;
        this.footerView = footerView;
        this.listView = listView;
        this.contentContainer = content;
        this.emptyView = emptyView;
        this.gridView = gridView;
        this.toolbar = toolbar;
        this.contentLayout = contentLayout;
        this.bottomLayout = bottomLayout;
    }
}
