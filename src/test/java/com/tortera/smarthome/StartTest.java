/*
 * Checks which screen the launcher WelcomeActivity opens after its splash. launch builds the
 * activity, confirms the logo view exists, advances the main looper's clock by one second and
 * returns the next started intent. A stored token should lead to ThreeActivity rather than
 * LoginActivity.
 */
package com.tortera.smarthome;

import android.content.Intent;
import android.widget.ImageView;

import com.tortera.smarthome.activity.LoginActivity;
import com.tortera.smarthome.activity.WelcomeActivity;
import com.tortera.smarthome.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The launcher shows its splash, then goes to the login screen or, with a token, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    private Intent launch() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        ImageView logo = (ImageView) controller.get().findViewById(R.id.imageView2);
        assertNotNull(logo);
        // If nothing was started by the end of this second, getNextStartedActivity gives null and
        // the tests then fail on getComponent.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void withoutTokenOpensLogin() {
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void withTokenOpensMainScreen() {
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putString("token", "abc");
        assertEquals(ThreeActivity.class.getName(), launch().getComponent().getClassName());
    }
}
