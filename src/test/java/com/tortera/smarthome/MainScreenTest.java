package com.tortera.smarthome;

import android.content.Intent;
import android.widget.EditText;

import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in lands on the main screen, whose first tab lists the user's plugs from the server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void signInLandsOnTabOne() throws Exception {
        // An account that exists on the server, signed out on this device.
        StandIns.signIn("main@example.com");
        APP.saveToken(RuntimeEnvironment.getApplication(), "");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_email)).setText("main@example.com");
        ((EditText) login.findViewById(R.id.et_login_psw)).setText("secret1");
        login.findViewById(R.id.btn_login_login).performClick();
        StandIns.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ThreeActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<ThreeActivity> main = Robolectric.buildActivity(ThreeActivity.class, next).setup();
        StandIns.waitFor(() -> main.get().getSupportFragmentManager().getFragments().size() >= 5);
        assertTrue(main.get().getSupportFragmentManager().getFragments().get(1).isVisible());
    }
}
