// Stand-in for the Play services settings reader (the Gservices client, not served): the context whose resolver is queried.
package settings;

import android.content.Context;

public final class SettingsReader {
    public final Context context;

    public SettingsReader(Context context) {
        this.context = context;
    }
}
