// Stand-in for a Play services measurement flag set (play-services-measurement-impl is not served).
package a9;

public interface sb_2 {
    Object zzb();
}
