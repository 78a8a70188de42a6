/*
 * Edit-text preference for XML use whose constructor looks up its own styleable attributes in the
 * theme; past that lookup it acts as the plain androidx EditTextPreference.
 */
package com.fentalin.baumannbrowser.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.fentalin.firetv.R;
import androidx.preference.EditTextPreference;

public class EditTextSwitchPreference extends EditTextPreference {
    public EditTextSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When built without attributes, the theme lookup is skipped.
        if (null != attrs) {
            // The styled values are read but not kept.
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EditTextSwitchPreference, 0, 0);
            ta.getString(0);
            ta.getBoolean(1, false);
            // recycle hands the TypedArray back to the framework, so it must not be read after
            // this.
            ta.recycle();
        }
    }
}
