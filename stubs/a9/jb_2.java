// Stand-in for a Play services measurement flag set (play-services-measurement-impl has it only under another name).
package a9;

public interface jb_2 {
    Object zzb();
}
