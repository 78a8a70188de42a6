/*
 * Walks the shortcuts XML and checks each intent element in three ways. It must target
 * SplashScreen. Its action must be a string resource whose text contains that resource's own
 * numeric id. The ids, in document order, must equal the numbers HomeActivity compares against.
 */
package com.fentalin.firetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

/** The app shortcuts reach HomeActivity's numeric action checks only while aapt keeps the pinned string ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShortcutsTest {
    /**
     * Namespace under which the targetClass and action attributes are read.
     */
    static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @Test
    public void eachShortcutActionCarriesTheIdHomeActivityMatches() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<Integer> ids = new ArrayList<>();
        XmlResourceParser parser = res.getXml(R.xml.shortcuts);
        for (int e = parser.next(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
            // Only intent start tags are checked; shortcut elements, text and end tags are
            // skipped.
            if (e != XmlPullParser.START_TAG || !parser.getName().equals("intent")) continue;
            assertEquals("com.fentalin.app.ui.splash.SplashScreen", parser.getAttributeValue(ANDROID, "targetClass"));
            // Reads the action as a resource reference. A literal string gives the default 0, and
            // getString(0) then throws instead of passing.
            int id = parser.getAttributeResourceValue(ANDROID, "action", 0);
            assertTrue(res.getString(id).contains(String.valueOf(id)));
            ids.add(id);
        }
        // share, FAQ, diagnostic, other apps: the numbers HomeActivity.onCreate looks for
        assertEquals(Arrays.asList(2131952252, 2131951850, 2131952132, 2131951828), ids);
    }
}
