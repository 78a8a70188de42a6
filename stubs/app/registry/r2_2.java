// Stand-in for Play services measurement's flag supplier interface (play-services-measurement-impl is not served).
package app.registry;

public interface r2_2 {
    Object zza();
}
