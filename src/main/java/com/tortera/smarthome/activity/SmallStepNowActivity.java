/*
 * Full-screen intro page whose go button opens PowwowEarthHourActivity and closes itself, and
 * whose back icon just closes it.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortera.smarthome.R;

public class SmallStepNowActivity extends Activity implements View.OnClickListener {

    private TextView titleView;
    private Button goButton;
    private Activity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_small_step_now);
        activity = this;

        initView();
    }

    private void initView() {
        goButton = (Button) findViewById(R.id.btn_smallStepNow_go);
        goButton.setOnClickListener(this);
        findViewById(R.id.iv_smallStepNow_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_smallStepNow_title);
        titleView.setText(getResources().getString(R.string.SmallStepNoew));

        // Title and button share the app's light typeface from APP.
        titleView.setTypeface(APP.getLightTypeface(activity));
        goButton.setTypeface(APP.getLightTypeface(activity));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_smallStepNow_go:
                goToPowwowEarthHourActivity();
                break;
            case R.id.iv_smallStepNow_back:
                activity.finish();
                break;
        }
    }

    private void goToPowwowEarthHourActivity() {
        startActivity(new Intent(activity, PowwowEarthHourActivity.class));
        // Finishing here removes this page from the back stack, so going back from
        // PowwowEarthHourActivity skips it.
        finish();
    }
}
