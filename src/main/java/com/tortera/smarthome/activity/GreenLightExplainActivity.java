package com.tortera.smarthome.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.util.CommonUtils;

public class GreenLightExplainActivity extends BaseActivity {
    private Activity activity;
    private TextView titleView3;
    private TextView messageView1;
    private TextView messageView2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_green_light;
    }

    @Override
    protected void initView() {
        activity = this;
        int widthPixels = APP.getDisplayMetrics(activity).widthPixels;
        titleView3 = findViewById(R.id.tv_greenLight_title);
        messageView1 = findViewById(R.id.tv_greenLight_msg1);
        messageView2 = findViewById(R.id.tv_greenLight_msg2);
        if (CommonUtils.isJapanese(activity)) {
            CommonUtils.setTextSizePx(messageView1, widthPixels / 28);
            CommonUtils.setTextSizePx(messageView2, widthPixels / 28);
        }
    }

    @Override
    protected void initData() {
        setBaseTitle("");
        setLeftImageVisible(true);
        titleView3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        titleView3.setTextColor(Color.BLACK);
        titleView3.setTypeface(APP.getLightTypeface(activity));
    }

}
