/*
 * Presents two tappable rows, each opening a guide screen with a "position" extra of 1 and a
 * localized title taken from string resources. initView wires both rows to this activity's onClick
 * and sets fonts, and initData fills in texts, images and the title; BaseActivity calls them in
 * that order.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortera.smarthome.R;

public class AssistantActivity extends BaseActivity implements View.OnClickListener {

    private ImageView alexaImage, learnImage;
    private TextView alexaText, learnText;
    private String alexaName,googleName;

    private Activity  activity;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_alexa;
    }

    @Override
    protected void initView() {
        activity=this;
        findViewById(R.id.ll_alexa_one).setOnClickListener(this);
        findViewById(R.id.ll_alexa_two).setOnClickListener(this);
        alexaImage = (ImageView) findViewById(R.id.iv_alexa_alexa);
        learnImage = (ImageView) findViewById(R.id.iv_alexa_learn);
        alexaText = (TextView) findViewById(R.id.tv_alexa_alexaText);
        alexaText.setTypeface(APP.getLightTypeface(activity));
        alexaText.setMaxLines(2);
        learnText = (TextView) findViewById(R.id.tv_alexa_learnText);
        learnText.setTypeface(APP.getLightTypeface(activity));
        learnText.setMaxLines(2);

    }

    @Override
    protected void initData() {
        setTitleTextSize(APP.getDisplayMetrics(activity).widthPixels/22);
        // The field named alexaName holds the ConnectGoogle string, which becomes the title of the
        // AmazonActivity screen opened by the first row.
        alexaName=activity.getResources().getString(R.string.ConnectGoogle);
        googleName=activity.getResources().getString(R.string.GoogleVoice);
        alexaText.setText(getResources().getString(R.string.AddSmartHomeControl1));
        learnText.setText(getResources().getString(R.string.LearnGoogle1));
        // Images are squares sized from the screen width, a quarter and a third of it, e.g. 270 px
        // and 360 px on a 1080 px wide screen.
        setViewSizeByRatio(alexaImage, 4.0f);
        setViewSizeByRatio(learnImage, 3.0f);
        alexaImage.setImageResource(R.drawable.home_google298);
        learnImage.setImageResource(R.drawable.assistant);
        setBaseTitle(getResources().getString(R.string.GoogleAssistantIntegration));
        setLeftImageVisible(true);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Clicks from any other view fall through with no action.
        switch (v.getId()) {
            case R.id.ll_alexa_one:
                intent = new Intent(activity, AmazonActivity.class);
                // Position 1 makes AmazonActivity use its second image and text set: eight pages,
                // with the last page's main line underlined.
                intent.putExtra("position", 1);
                intent.putExtra("name",alexaName);
                startActivity(intent);
                break;
            case R.id.ll_alexa_two:
                intent = new Intent(activity, GoogleVoiceActivity.class);
                intent.putExtra("position", 1);
                intent.putExtra("name",googleName);
                startActivity(intent);
                break;
        }
    }
}
