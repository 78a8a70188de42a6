// Stand-in for Play services measurement's list of registered flags (private in play-services-measurement-impl).
package app.registry;

import java.util.ArrayList;
import java.util.List;

public final class t2_2 {
    public static final List a_5 = new ArrayList();
}
