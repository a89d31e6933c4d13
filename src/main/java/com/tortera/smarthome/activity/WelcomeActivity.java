/*
 * Shows a splash screen that sizes its image to two thirds of the screen width. After one second
 * it opens ThreeActivity when a non-empty token is stored in preferences, or LoginActivity
 * otherwise. It finishes itself in both cases, so Back does not return to it.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.ThreeActivity;
import com.tortera.smarthome.util.PrefsHelper;

public class WelcomeActivity extends Activity {
    /**
     * Delay in milliseconds before the next screen opens.
     */
    private final int splashDelay = 1000;

    private Activity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);

        activity = this;
        ImageView imageView = (ImageView)this.findViewById(R.id.imageView2);
        int width = APP.getScreenSize(activity).x;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Dividing by 1.5 gives two thirds of the width: a 1080 px wide screen yields a 720 px
        // wide image.
        layoutParams.width = (int)((double)width/1.5);
        imageView.setLayoutParams(layoutParams);

        /* Open the next screen and close this splash screen after a delay. */
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                if (isLoggedIn()) {
                    startActThree();
                } else {
                    startLoginActivity();
                }
            }
        }, splashDelay);
    }
    /**
     * A missing token and an empty token both count as logged out, which sends the user to the
     * login screen.
     */
    private boolean isLoggedIn() {
        String token = PrefsHelper.getInstance(activity).getString("token");
        return token != null && token.length() != 0;
    }

    private void startActThree() {
        Intent activityChangeIntent = new Intent(activity, ThreeActivity.class);
        startActivity(activityChangeIntent);
        finish();
    }

    private void startLoginActivity() {
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }

}
