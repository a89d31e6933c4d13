/*
 * Lets the user preview a light group's cool and warm split and its overall brightness, then
 * returns the two channel values to the caller when leaving. The intent's pct1 and pct2 set the
 * starting state: their sum is the brightness, and pct2's share of it is the cool percentage.
 * Dragging on lightAdjustView changes the split, and the thumb seek bar changes the brightness
 * held in progress. On back, the split is applied to that brightness to give the new pct1 and pct2
 * passed to setResult.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.view.LightAdjustView;
import com.tortera.smarthome.view.RoundSeekBar2;
import com.tortera.smarthome.view.TextThumbSeekbar;

import java.text.DecimalFormat;

public class LightsGroupActivity extends BaseActivity {
    private Activity activity;
    private RoundSeekBar2 roundSeekBar;
    private SeekBar brightnessSeekBar;
    private TextThumbSeekbar thumbSeekBar;
    /**
     * Brightness, first set from the intent sum and then by the thumb seek bar; onBackPressed
     * splits it between the two channels.
     */
    private int progress;
    /**
     * Cool share in percent, shown on the round seek bar; the warm share is 100 minus this value.
     */
    private float percent = 0;
    private float pct1, pct2;
    private TextView coolText, warmText, pctText;
    private View iconLayout;
    private EditText nameEdit;
    private ImageView iconImage;
    private String coolLabel, warmLabel, lightsLabel, groupLabel, effectLabel;
    private LightAdjustView lightAdjustView;
    private Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_light_adjust;
    }

    @Override
    protected void initView() {
        activity = this;
        Intent intent26 = getIntent();
        pct1 = intent26.getFloatExtra("pct1", 0);
        pct2 = intent26.getFloatExtra("pct2", 0);
        LogUtil.logDebug("aaaaa  LightsGroupActivity", "pct1= " + pct1);
        LogUtil.logDebug("aaaaa  LightsGroupActivity", "pct2= " + pct2);
        coolLabel = activity.getResources().getString(R.string.Cool);
        warmLabel = activity.getResources().getString(R.string.Warm);
        lightsLabel = activity.getResources().getString(R.string.Lights);
        groupLabel = activity.getResources().getString(R.string.LightsGroup);
        effectLabel = activity.getResources().getString(R.string.PreYourLightEffect);
        int warmColor = activity.getResources().getColor(R.color.warm_light);
        int coolColor = activity.getResources().getColor(R.color.cole_light);

        lightAdjustView = findViewById(R.id.lightAdjView1);
        lightAdjustView.setOnTouchMoveListener(new LightAdjustView.OnTouchMoveListener() {
            @Override
            public void onTouchMove(float x, float y, int height) {
                // Vertical touch position as a share of the view height: y 150 in a height of 600
                // gives 25, so cool reads 25.0% and warm reads 75.0%.
                percent = y / height * 100f;
                updateProgressTexts(percent, 100f - percent);
            }
        });


        iconImage = findViewById(R.id.iv_lightAdjust_Icon);
        iconImage.setVisibility(View.INVISIBLE);
        nameEdit = findViewById(R.id.et_lightAdjust_name);
        nameEdit.setVisibility(View.GONE);
        brightnessSeekBar = findViewById(R.id.sk_lightAdjust_seek);
        thumbSeekBar = findViewById(R.id.thseekbar_lightAdjust_seek);
        coolText = findViewById(R.id.tv_lightAdjust_cool);
        warmText = findViewById(R.id.tv_lightAdjust_warm);
        pctText = findViewById(R.id.tv_lightAdjust_pct);

        iconLayout = findViewById(R.id.rl_lightAdjust_Icon);
        iconLayout.setVisibility(View.GONE);

        View view = findViewById(R.id.v_lightAdjust_view);
        view.setVisibility(View.GONE);
        roundSeekBar = findViewById(R.id.roundSeekBar2);
        roundSeekBar.setMsg1Color(coolColor);
        roundSeekBar.setMsg2Color(warmColor);
        // Worked example: pct1 30 and pct2 10 give pct 40 and percent 25, so cool shows 25.0%,
        // warm 75.0% and brightness 40. A zero sum shows both shares as 0.0% and avoids dividing
        // by zero.
        float pct = pct1 + pct2;
        if (pct != 0) {
            percent = pct2 / pct * 100;
            updateProgressTexts(percent, 100 - percent);
        } else {
            updateProgressTexts(0, 0);
        }
        updatePctText((int) (pct1 + pct2));

        // Moves the touch view to the starting share after one second; onDestroy removes pending
        // callbacks so this cannot run after the activity is gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lightAdjustView.setCy(percent);
            }
        }, 1000);

        brightnessSeekBar.setProgress((int) pct);
        progress = (int) pct;
        thumbSeekBar.setProgress((int) pct);
    }

    @Override
    protected void initData() {

        setLeftImageVisible(true);
        setBaseTitle(effectLabel);
        thumbSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LightsGroupActivity.this.progress = progress;
                updatePctText(LightsGroupActivity.this.progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        roundSeekBar.setOnArcClickListener(new RoundSeekBar2.OnArcClickListener() {
            @Override
            public void onArcClick(int position, int state) {
                LogUtil.logDebug("aaaaa  LightsGroupActivity", "progress: " + position);
            }
        });

        setOnBackPressedListener(new BackPressedListener() {
            @Override
            public void onBackPressed() {
                LogUtil.logDebug("aaaaa  LightsGroupActivity", "roundSeekBar2.getProgress(): " + roundSeekBar.getProgress());
                // This listener divides by the thumb seek bar's maximum, while onBackPressed below
                // divides by the round seek bar's maximum.
                float pct2 = roundSeekBar.getProgress() * progress * 1.0f / thumbSeekBar.getMax();
                float pct1 = progress - pct2;
                sendResultPercent(pct1, pct2);
            }
        });
    }


    private void sendResultPercent(float pct1, float pct2) {
        LogUtil.logDebug("aaaaa  LightsGroupActivity", "pct1= " + pct1);
        LogUtil.logDebug("aaaaa  LightsGroupActivity", "pct2= " + pct2);
        Intent intent = new Intent();
        intent.putExtra("pct1", pct1);
        intent.putExtra("pct2", pct2);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // Applies the cool share to the brightness: round progress 25, progress 40 and a maximum
        // of 100 give pct2 10 and pct1 30, the values from the initView example. setResult runs
        // before super so the result is in place when the activity finishes.
        float pct2 = roundSeekBar.getProgress() * progress * 1.0f / roundSeekBar.getMaximum();
        float pct1 = progress - pct2;
        sendResultPercent(pct1, pct2);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The parameters are in the order cool, then warm. The round seek bar shows the cool value
     * truncated to an int, and both labels use one decimal place, so 25 prints as 25.0.
     */
    private void updateProgressTexts(final float pct2, final float pct1) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                roundSeekBar.setProgress((int) pct2);
                DecimalFormat df = new DecimalFormat("##0.0");
                coolText.setText(coolLabel + ": " + df.format(pct2) + "%");// 冷光：  这里的Cool在Cool后面不要加空格有中文时中文后面也不要加空格
                warmText.setText(warmLabel + ": " + df.format(pct1) + "%");// 暖光：
            }
        });
    }

    private void updatePctText(final int pct) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pctText.setText(lightsLabel + ": " + pct + "%");// Lights
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
