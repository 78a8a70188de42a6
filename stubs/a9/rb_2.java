// Stand-in for a Play services measurement flag holder (play-services-measurement-impl keeps its own private, under another name):
// without Play services no flag is switched on.
package a9;

import app.registry.r2_2;

public final class rb_2 {
    public static final rb_2 k = new rb_2();
    public final r2_2 a = () -> (sb_2) () -> Boolean.FALSE;
}
