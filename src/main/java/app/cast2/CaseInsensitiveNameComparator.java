/*
 * Orders MediaRouter route infos by name, ignoring case, through the shared INSTANCE; any other
 * argument type throws ClassCastException.
 */
package app.cast2;

import androidx.mediarouter.media.MediaRouter;

import java.util.Comparator;

public final class CaseInsensitiveNameComparator implements Comparator {
    public static final CaseInsensitiveNameComparator INSTANCE = new CaseInsensitiveNameComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        return ((MediaRouter.RouteInfo) obj).getName().compareToIgnoreCase(((MediaRouter.RouteInfo) obj2).getName());
    }
}
