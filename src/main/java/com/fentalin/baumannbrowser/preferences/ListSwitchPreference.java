/*
 * List preference for XML use whose constructor queries its own styleable attributes; otherwise
 * its behavior is that of androidx ListPreference.
 */
package com.fentalin.baumannbrowser.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.fentalin.firetv.R;
import androidx.preference.ListPreference;

public class ListSwitchPreference extends ListPreference {
    public ListSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A null attribute set skips the lookup entirely.
        if (null != attrs) {
            // The styled values are read but not kept.
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ListSwitchPreference, 0, 0);
            ta.getString(0);
            ta.getBoolean(1, false);
            // After recycle the TypedArray belongs to the framework again and must not be touched.
            ta.recycle();
        }
    }
}
