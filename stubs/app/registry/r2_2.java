// Stand-in for Play services measurement's flag supplier interface (package-private in play-services-measurement-impl, under another name).
package app.registry;

public interface r2_2 {
    Object zza();
}
