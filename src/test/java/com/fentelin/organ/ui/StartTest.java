package com.fentelin.organ.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.fentelin.base.TestBackend;
import com.fentelin.base.util.Preference;
import com.fentelin.organ.R;
import com.fentelin.organ.ui.user.LoginMainActivity;
import com.fentelin.organ.util.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private TestBackend backend;

    @Before
    public void setUp() {
        backend = new TestBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void firstStartShowsTheSplashThenTheLoginScreen() {
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return welcome.getSupportFragmentManager().findFragmentByTag("SplashDialog") != null
                        && !CacheManager.getInstance().getHomeAdvertisement().isEmpty();
            }
        });
        assertFalse(Preference.getInstance().isNeedGuide("splash"));
        Fragment splash = welcome.getSupportFragmentManager().findFragmentByTag("SplashDialog");
        splash.getView().findViewById(R.id.splash_in).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
