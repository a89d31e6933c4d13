/*
 * Lets the user start a nest rule of one of two kinds, arriving home or leaving home. initData
 * styles the two option rows, sizes their text and icons from the screen width and wires the
 * clicks. A click opens AddNestActivity with that option's label, icon and type string, then
 * closes this screen.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.util.CommonUtils;

/**
 * create nest rule，
 */
public class CreateNestRuleActivity extends BaseActivity implements View.OnClickListener {
    private Activity activity;
    /**
     * weekRepeat starts as seven '1' characters and is passed unchanged to every new rule.
     */
    private String pageTitle, arriveLabel, leaveLabel,token,weekRepeat = "1111111";
    private View arriveLayout, leaveLayout;
    private ImageView arriveIcon, leaveIcon;
    private TextView arriveText, leaveText;
    private int screenX,screenWidth;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_nest;
    }

    @Override
    protected void initView() {
        activity=CreateNestRuleActivity.this;
        arriveLayout = findViewById(R.id.ll_alexa_one);
        leaveLayout = findViewById(R.id.ll_alexa_two);
        arriveIcon = (ImageView) findViewById(R.id.iv_alexa_alexa);
        arriveText = (TextView) findViewById(R.id.tv_alexa_alexaText);
        leaveIcon = (ImageView) findViewById(R.id.iv_alexa_learn);
        leaveText = (TextView) findViewById(R.id.tv_alexa_learnText);
    }

    @Override
    protected void initData() {
        token = APP.getUserToken(activity);
        screenX = APP.getScreenSize(activity).x;
        screenWidth = APP.getDisplayMetrics(activity).widthPixels;
        pageTitle = activity.getResources().getString(R.string.Create_nest_Rule);
        arriveLabel = activity.getResources().getString(R.string.Arrive_home);
        leaveLabel = activity.getResources().getString(R.string.Leave_home);
        int itemBg=activity.getResources().getColor(R.color.item_text3);
        setLeftImageVisible(true);
        setBaseTitle(pageTitle);
        arriveLayout.setBackgroundColor(itemBg);
        leaveLayout.setBackgroundColor(itemBg);
        arriveLayout.setOnClickListener(this);
        leaveLayout.setOnClickListener(this);
        arriveText.setText(arriveLabel);
        // The text size is one twentieth of the display width in pixels, so a 1080 px wide screen
        // gives 54 px labels.
        CommonUtils.setTextSizePx(arriveText, screenWidth / 20);
        leaveText.setText(leaveLabel);
        CommonUtils.setTextSizePx(leaveText, screenWidth / 20);
        arriveIcon.setImageResource(R.drawable.arrive_home);
        leaveIcon.setImageResource(R.drawable.leave_home);
        setViewSizeByRatio(arriveIcon, 4.0F);
        setViewSizeByRatio(leaveIcon, 4.0F);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_alexa_one:
                startAddNestActivity(arriveLabel, R.drawable.arrive_home, "home");
                break;
            case R.id.ll_alexa_two:
                startAddNestActivity(leaveLabel, R.drawable.leave_home, "away");
                break;
        }
    }

    /**
     * The extras describe a brand-new rule: an empty name, nestAwayId -1, and type "home" or
     * "away" depending on the clicked row. finish() runs right after the launch, so this screen is
     * removed and Back from the next screen does not land here.
     */
    private void startAddNestActivity(String info, int imageId, String type) {
        Intent intent = new Intent();
        intent.setClass(activity, AddNestActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("name", "");
        intent.putExtra("week", weekRepeat);
        intent.putExtra("type", type);
        intent.putExtra("imageId", imageId);
        intent.putExtra("nestAwayId", -1);
        startActivity(intent);
        finish();
    }
}
