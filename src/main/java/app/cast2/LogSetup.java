/*
 * Loading the class fixes VERSION at zero and obtains its named logger.
 */
package app.cast2;

import java.util.logging.Logger;

public final class LogSetup {
    public static final int VERSION;

    static {
        VERSION = 0;
        Logger.getLogger(LogSetup.class.getName());
    }
}
