package com.fentalin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.media.MediaRouter;

import com.fentalin.app.ui.home.HomeActivity;
import com.fentalin.app.ui.onboarding.OnBoardingActivity;
import com.fentalin.app.ui.splash.SplashScreen;
import com.fentalin.firetv.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cast.FlingPathTest;
import app.home.HomeFragment;
import faq.FaqFragment;
import preferences.AppPreferences;

/** SplashScreen's routing: onboarding on a first run, the home screen later, a shortcut to its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    /**
     * SplashScreen's cast discovery makes MediaRouter's one global router, and its Fling discovery
     * starts the WhisperLink platform: both outlive the test's application, so they end with it.
     */
    @After
    public void end() throws Exception {
        MediaRouter.resetGlobalRouter();
        FlingPathTest.stopDiscovery();
    }

    /** Launches SplashScreen with the given intent and starts what it started; returns that. */
    private static FragmentActivity start(Intent launch) throws Exception {
        // SplashScreen is expected to finish once it has started the next activity, which is then
        // built from the started intent.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<?> type = Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type.asSubclass(FragmentActivity.class), next).setup().get();
    }

    @Test
    public void firstRunReachesOnboarding() throws Exception {
        // A fresh application has no ONBOARDING flag, so the first-run path is taken. A null
        // intent launches SplashScreen plainly.
        assertEquals(OnBoardingActivity.class, start(null).getClass());
    }

    @Test
    public void laterRunReachesHomeScreen() throws Exception {
        AppPreferences.prefs.edit().putBoolean("ONBOARDING", true).commit();
        FragmentActivity home = start(null);
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }

    @Test
    public void faqShortcutReachesFaqScreen() throws Exception {
        AppPreferences.prefs.edit().putBoolean("ONBOARDING", true).commit();
        // A shortcut launch is an intent whose action is the shortcut's action string.
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication().getString(R.string.shortcut_action_faq));
        FragmentActivity home = start(shortcut);
        // HomeActivity adds the FAQ fragment in a transaction; running the pending ones makes it
        // findable by tag.
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("FAQFragment") instanceof FaqFragment);
    }
}
