package com.tortera.smarthome;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.widget.EditText;

import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

        // A leftward swipe across the tab's list does not pull the menu out (the drawer sees the
        // gesture through its intercept, as a child holds it).
        DrawerLayout drawer = main.get().findViewById(R.id.hdl_main_drawer);
        drawer.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 300, 0));
        drawer.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 300, 0));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Turned or restored, the screen shows one tab, not the restored ones under new copies.
        main.recreate();
        StandIns.waitFor(() -> main.get().getSupportFragmentManager().getFragments().size() >= 5);
        int visible = 0;
        for (Fragment tab : main.get().getSupportFragmentManager().getFragments()) {
            visible += tab.getId() == R.id.fl_main_frame && tab.isVisible() ? 1 : 0;
        }
        assertEquals(1, visible);
    }
}
