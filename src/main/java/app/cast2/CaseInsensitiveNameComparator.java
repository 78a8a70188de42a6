package app.cast2;

import app.routing.Router;

import java.util.Comparator;

public final class CaseInsensitiveNameComparator implements Comparator {
    public static final CaseInsensitiveNameComparator INSTANCE = new CaseInsensitiveNameComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        return (((Router.Callback) obj).name).compareToIgnoreCase(((Router.Callback) obj2).name);
    }
}
