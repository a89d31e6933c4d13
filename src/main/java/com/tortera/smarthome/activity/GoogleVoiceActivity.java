/*
 * Shows a voice-control pairing help screen whose title comes from the "name" extra and whose body
 * depends on the "position" extra and the device language. initView reads both extras and binds
 * the views. It also applies the light typeface to the three message views. initData then sets the
 * title size from the screen width. It picks one of two message strings and one of four image
 * pairs.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.util.CommonUtils;

/**语音开关说明*/
public class GoogleVoiceActivity extends BaseActivity {
    private Activity activity;
    /**
     * Defaults to 0 and is overwritten from the "position" extra. A missing extra therefore
     * selects the first branch in initData.
     */
    private int position = 0;
    private String name;
    private TextView messageView1;
    private TextView messageView2;
    private TextView messageView3;
    private ImageView imageView1;
    private ImageView imageView2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_google_voice;
    }

    @Override
    protected void initView() {
        activity = this;
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        name = intent.getStringExtra("name");
        messageView1 = findViewById(R.id.tv_googleVoice_msg1);
        messageView1.setTypeface(APP.getLightTypeface(activity));
        messageView2 = findViewById(R.id.tv_googleVoice_msg2);
        messageView2.setTypeface(APP.getLightTypeface(activity));
        messageView3 = findViewById(R.id.tv_googleVoice_msg3);
        messageView3.setTypeface(APP.getLightTypeface(activity));
        imageView1 = findViewById(R.id.iv_googleVoice_image1);
        imageView2 = findViewById(R.id.iv_googleVoice_image2);
    }

    @Override
    protected void initData() {
        setLeftImageVisible(true);
        int widthPixels = APP.getDisplayMetrics(activity).widthPixels;
        // Integer division of the screen width, for example 1080 / 25 = 43. So the title grows
        // with the screen rather than using a fixed size.
        setTitleTextSize(widthPixels / 25);
        setBaseTitle(name);
        // Only 0 selects the AfterPairing text; any other value selects AfterPairingGoogle. Within
        // each branch, CommonUtils.isJapanese swaps in a separate pair of drawables.
        if (position == 0) {
            messageView1.setText(activity.getResources().getString(R.string.AfterPairing));
            // For position 0, a Japanese locale shows amazon_alexa1/2 and other locales show
            // google_voice3/4.
            if (CommonUtils.isJapanese(activity)) {
                imageView1.setImageResource(R.drawable.amazon_alexa1);
                imageView2.setImageResource(R.drawable.amazon_alexa2);
            } else {
                imageView1.setImageResource(R.drawable.google_voice3);
                imageView2.setImageResource(R.drawable.google_voice4);
            }

        } else {
            messageView1.setText(activity.getResources().getString(R.string.AfterPairingGoogle));
            if (CommonUtils.isJapanese(activity)) {
                imageView1.setImageResource(R.drawable.google1);
                imageView2.setImageResource(R.drawable.google2);
            } else {
                imageView1.setImageResource(R.drawable.google_voice1);
                imageView2.setImageResource(R.drawable.google_voice2);
            }

        }
    }

}
