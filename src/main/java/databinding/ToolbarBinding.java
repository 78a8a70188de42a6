/*
 * Inflates the app toolbar layout into a parent and collects its title, back button, back icon,
 * cast, forum and upgrade views. inflate fails with a NullPointerException that names the first
 * required view it cannot find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.fentalin.app.ui.utils.FentaLinTextView;
import com.fentalin.firetv.R;

import util.ViewFinder;

public final class ToolbarBinding {

    public final FentaLinTextView titleView;

    public final FrameLayout backButton;

    public final ImageView backButtonIcon;

    public final ImageView castButton;

    public final ImageView forumButton;

    public final LinearLayout upgradeLayout;

    public ToolbarBinding(FentaLinTextView appBarTitle, FrameLayout backButton, ImageView backButtonImage, ImageView castButton, ImageView forum, LinearLayout upgradeLayout) {
        this.titleView = appBarTitle;
        this.backButton = backButton;
        this.backButtonIcon = backButtonImage;
        this.castButton = castButton;
        this.forumButton = forum;
        this.upgradeLayout = upgradeLayout;
    }

    public static ToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // The view is inflated without attaching, then added to the parent explicitly. It
        // therefore stays in the parent even when a later lookup throws.
        final View view = inflater.inflate(R.layout.toolbar_fentalin, parent, false);
        parent.addView(view);

        // id is set before each lookup, so a failure still names that view. For example, a missing
        // cast button leaves id at R.id.btnCast for the message.
        int id = R.id.appBarTitle;

        FentaLinTextView appBarTitle = (FentaLinTextView) ViewFinder.findChildView(view, R.id.appBarTitle);
        if (appBarTitle != null) {
            id = R.id.back_button;
            FrameLayout backButton = (FrameLayout) ViewFinder.findChildView(view, R.id.back_button);
            if (backButton != null) {
                id = R.id.back_button_image;
                ImageView backButtonImage = (ImageView) ViewFinder.findChildView(view, R.id.back_button_image);
                if (backButtonImage != null) {
                    id = R.id.btnCast;
                    ImageView btnCast = (ImageView) ViewFinder.findChildView(view, R.id.btnCast);
                    if (btnCast != null) {
                        id = R.id.forum;
                        ImageView forum = (ImageView) ViewFinder.findChildView(view, R.id.forum);
                        if (forum != null) {
                            // The inflated root must be a Toolbar, or this cast throws a
                            // ClassCastException.
                            Toolbar toolbar = (Toolbar) view;
                            id = R.id.topContainer;
                            LinearLayout topContainer = (LinearLayout) ViewFinder.findChildView(view, R.id.topContainer);
                            // topContainer must exist for the binding to succeed, even though the
                            // binding does not keep it.
                            if (topContainer != null) {
                                id = R.id.upgradeLayout;
                                LinearLayout upgradeLayout = (LinearLayout) ViewFinder.findChildView(view, R.id.upgradeLayout);
                                // A binding is returned only when every lookup succeeds. Every
                                // other path falls through to the throw.
                                if (upgradeLayout != null)
                                return new ToolbarBinding(appBarTitle, backButton, backButtonImage, btnCast, forum, upgradeLayout);
                            }
                        }
                    }
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
