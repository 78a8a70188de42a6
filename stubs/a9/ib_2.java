// Stand-in for a Play services measurement flag holder (play-services-measurement-impl keeps its own private, under another name):
// without Play services no flag is switched on.
package a9;

import app.registry.r2_2;

public final class ib_2 {
    public static final ib_2 k = new ib_2();
    public final r2_2 a = () -> (jb_2) () -> Boolean.FALSE;
}
