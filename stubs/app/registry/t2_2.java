// Stand-in for Play services measurement's list of registered flags (play-services-measurement-impl is not served).
package app.registry;

import java.util.ArrayList;
import java.util.List;

public final class t2_2 {
    public static final List a_5 = new ArrayList();
}
