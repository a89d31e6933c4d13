/*
 * Help page for adding a smart plug that reuses the add-failure layout's views with their close
 * icon hidden. It shows the WIFINotShow string as an underlined title and, only when the
 * "position" extra is 2, swaps in a second plug picture and message.
 */
package com.tortera.smarthome.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.util.LogUtil;

//添加设备-- 智能插座
public class SmartPlugHelpActivity extends BaseActivity {

    private int position;
    private TextView msgView, helpTitleView;
    private ImageView iconView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_plug_help;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // Defaults to 1; only 2 changes the icon and message, and any other value keeps the
        // layout's own.
        position = intent.getIntExtra("position", 1);
        LogUtil.logDebug("aaaaa SmartPlugHelpActivity", "position = " + position);
        Button closeBtn = (Button) findViewById(R.id.btn_smartPlugHelp_close);
        closeBtn.setTypeface(APP.getLightTypeface(this));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only finishes this page.
                finish();
            }
        });
        findViewById(R.id.iv_dialogAddFail_close).setVisibility(View.GONE);
        iconView = (ImageView) findViewById(R.id.iv_dialogAddFail_icon1);
        msgView = (TextView) findViewById(R.id.tv_dialogAddFail_msg2);
        helpTitleView = (TextView) findViewById(R.id.tv_dialogAddFail_title);
        // Size 20 is in scaled pixels, TextView's default unit; setFlags replaces the paint's
        // whole flag set with the underline flag alone.
        helpTitleView.setTextSize(20);
        helpTitleView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected void initData() {
        setLeftImageVisible(true);
        String msg = getResources().getString(R.string.WIFINotShow);
        String msg1 = getResources().getString(R.string.E_WIFINotShow1);
        helpTitleView.setText(msg);
        if (position == 2) {
            iconView.setImageResource(R.drawable.e_plug3);
            msgView.setText(msg1);
        }
    }
}
