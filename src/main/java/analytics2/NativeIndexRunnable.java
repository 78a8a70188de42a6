package analytics2;

import com.fentalin.abtvandroidmirrortotvsdk.NativeWrapper;

/**
 * Stores an index and, when run, passes index minus one to NativeWrapper.i, so 3 passes 2.
 */
public final class NativeIndexRunnable implements Runnable  {
    public final int index;
    @Override
    public final void run() {
        NativeWrapper.i(index - 1);
    }
    public NativeIndexRunnable(int index){
        this.index = index;
    }
}
