/*
 * Shows fixed help text for a light whose Wi-Fi network does not appear. Every text comes from
 * string resources, placed into the dialog-style views once the layout is bound. The close button
 * only finishes the screen.
 */
package com.tortera.smarthome.activity;

import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortera.smarthome.R;

public class LightHelpActivity extends BaseActivity {

    private TextView waitSecondsText;
    private TextView titleText;
    private TextView msg1Text;
    private TextView msg2Text;
    private TextView msg3Text;
    private TextView msg4Text;
    private TextView msg5Text;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_light_help;
    }

    @Override
    protected void initView() {
        Button leftText=(Button)findViewById(R.id.btn_smartPlugHelp_close);
        leftText.setTypeface(APP.getLightTypeface(this));
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText=(TextView)findViewById(R.id.tv_dialogAddFail_title);
        titleText.setTextSize(20);
        // Sets the paint flags to the underline flag, so the title is drawn underlined.
        titleText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        msg1Text=(TextView)findViewById(R.id.tv_dialogAddFail_msg1);
        msg2Text=(TextView)findViewById(R.id.tv_dialogAddFail_msg2);
        msg3Text=(TextView)findViewById(R.id.tv_dialogAddFail_msg3);
        msg4Text=(TextView)findViewById(R.id.tv_dialogAddFail_msg4);
        waitSecondsText=(TextView)findViewById(R.id.tv_dialogAddFail_msg5);
        msg5Text=(TextView)findViewById(R.id.tv_dialogAddFail_msg6);

        // This layout has two icons; only the first is visible here.
        findViewById(R.id.iv_dialogAddFail_icon1).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_dialogAddFail_icon2).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        setLeftImageVisible(true);
        String title= getResources().getString(R.string.WIFINotShow);
        String msg1= getResources().getString(R.string.ResetLight);
        String msg2= getResources().getString(R.string.LightWIFINotShow1);
        String msg3= getResources().getString(R.string.LightWIFINotShow2);
        getResources().getString(R.string.LightWIFINotShow3);
        getResources().getString(R.string.ResetLightSuccess);
        String msg5= getResources().getString(R.string.LightWIFINotShow4);
        String msg6= getResources().getString(R.string.LightWIFINotShow5);
        String waitSeconds=getResources().getString(R.string.WaitSeconds);
        titleText.setText(title);
        msg1Text.setText(msg1);
        msg2Text.setText(msg2);
        msg3Text.setText(msg3);
        // The view names are shifted against the strings: the fifth message goes to msg4Text, the
        // sixth view shows the next string, and the fifth view shows the wait notice.
        msg4Text.setText(msg5);
        msg5Text.setText(msg6);
        waitSecondsText.setText(waitSeconds);
    }
}
