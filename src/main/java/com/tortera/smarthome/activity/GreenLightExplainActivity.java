/*
 * Shows a static explanation screen with an underlined black title and two message texts taken
 * from the layout. For a Japanese locale only, the two message texts get a size scaled to the
 * screen width.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.util.CommonUtils;

public class GreenLightExplainActivity extends BaseActivity {
    private Activity activity;
    private TextView greenLightTitleView;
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
        greenLightTitleView = findViewById(R.id.tv_greenLight_title);
        messageView1 = findViewById(R.id.tv_greenLight_msg1);
        messageView2 = findViewById(R.id.tv_greenLight_msg2);
        // Only for a Japanese locale, both messages are sized to width / 28, for example 1080 / 28
        // = 38, through setTextSizePx. Other locales keep the size set in the layout.
        if (CommonUtils.isJapanese(activity)) {
            CommonUtils.setTextSizePx(messageView1, widthPixels / 28);
            CommonUtils.setTextSizePx(messageView2, widthPixels / 28);
        }
    }

    @Override
    protected void initData() {
        // The base title is set empty because the screen's own title view, styled in the following
        // lines, carries the heading.
        setBaseTitle("");
        setLeftImageVisible(true);
        greenLightTitleView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        greenLightTitleView.setTextColor(Color.BLACK);
        greenLightTitleView.setTypeface(APP.getLightTypeface(activity));
    }

}
