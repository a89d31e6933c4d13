/*
 * Edits a light scene's total brightness and its split between cool and warm light, then saves it.
 * The intent supplies the scene's group number, sort index, name, image path and two percentages,
 * pct1 and pct2; their sum becomes the total, and pct1's share of it sets the starting split. A
 * vertical touch view and a round seek bar show the split, and a plain seek bar holds the total.
 * Tapping Done recomputes the two values from the round bar and the total and posts them with the
 * name. A 200 reply closes this screen together with the lights screen.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortera.smarthome.R;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.view.LightAdjustView;
import com.tortera.smarthome.view.RoundSeekBar2;
import com.tortera.smarthome.view.simple.ImageTransformation;

import java.io.IOException;
import java.text.DecimalFormat;

public class LightAdjustActivity extends BaseActivity {
    private LightAdjustView lightAdjView1;
    private ImageView iconView;
    private EditText nameText;
    private SeekBar progressSeekBar;
    private SeekBar thseekbar_lightAdjust_seek;
    private TextView coolText;
    private TextView warmText;
    private TextView pctText;
    private AlertDialog progressDialog;
    private String sceneName="";
    private String imageUrl="";
    /**
     * Both default to -1 when the intent lacks the extra, and both are posted unchanged when the
     * scene is saved.
     */
    private int groupNum;
    private int sort;
    /**
     * pct1 and pct2 are the scene's starting values from the intent; from then on, saving uses
     * values derived from progress.
     */
    private float pct1;
    private float pct2;
    private Activity activity;
    /**
     * Cool share in percent (0–100), updated by the touch view and replayed into it after a delay.
     */
    private float fCool=0;
    private RoundSeekBar2 roundSeekBar2;
    /**
     * Total brightness: set from pct1 + pct2 at start, then tracked by the plain seek bar's
     * listener, and split between the two values on save.
     */
    private int progress;
    private String token;
    private String enterNameText;
    private String successText;
    private String failedText;
    private String warmLabel;
    private String successfulText;
    private String coolLabel;
    private String lightsLabel;
    private String failureText;
    private String errorText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_light_adjust;
    }

    @Override
    protected void initView() {
        activity =LightAdjustActivity.this;
        Intent it=getIntent();
        groupNum=it.getIntExtra("groupNum",-1);
        sort=it.getIntExtra("sort",-1);
        sceneName=it.getStringExtra("name");
        imageUrl=it.getStringExtra("imageUrl");
        pct1 =it.getFloatExtra("pct1",0f);
        pct2 =it.getFloatExtra("pct2",0f);
        coolLabel =activity.getResources().getString(R.string.Cool);
        warmLabel =activity.getResources().getString(R.string.Warm);
        lightsLabel =activity.getResources().getString(R.string.Lights);

        int colorWarm=activity.getResources().getColor(R.color.warm_light);
        int colorCool=activity.getResources().getColor(R.color.cole_light);
        lightAdjView1 = (LightAdjustView) findViewById(R.id.lightAdjView1);
        lightAdjView1.setOnTouchMoveListener(new LightAdjustView.OnTouchMoveListener() {
            @Override
            public void onTouchMove(float x, float y, int h) {
                // share of the view height above the touch point, in percent
                fCool=(h - y) / h * 100f;
                updatePercentTexts(fCool, 100f - fCool);
            }
        });
        iconView = (ImageView)findViewById(R.id.iv_lightAdjust_Icon);
        nameText =(EditText)findViewById(R.id.et_lightAdjust_name);
        progressSeekBar =(SeekBar)findViewById(R.id.sk_lightAdjust_seek);
        thseekbar_lightAdjust_seek=(SeekBar)findViewById(R.id.thseekbar_lightAdjust_seek);
        coolText=(TextView) findViewById(R.id.tv_lightAdjust_cool);
        warmText=(TextView) findViewById(R.id.tv_lightAdjust_warm);
        pctText=(TextView) findViewById(R.id.tv_lightAdjust_pct);
        roundSeekBar2=(RoundSeekBar2)findViewById(R.id.roundSeekBar2);
        roundSeekBar2.setMsg1Color(colorCool);
        roundSeekBar2.setMsg2Color(colorWarm);
        // Truncated to an int. For example, pct1 30 and pct2 50 give 80.
        progress = (int) (pct1 + pct2);
        if (progress != 0) {
            // Continuing the example, fCool = 30 / 80 * 100 = 37.5. The call below shows 62.5% in
            // the cool text and on the round bar, and 37.5% in the warm text.
            fCool=pct1/progress*100f;
            updatePercentTexts(100f-fCool, fCool);
        } else {
            // With a zero total, the split is undefined, so both texts show 0.0% and fCool stays
            // 0.
            updatePercentTexts(0f,0f);
        }
        nameText.setText(sceneName);
        // Replays fCool into the touch view one second later. onDestroy removes this callback if
        // the screen closes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lightAdjView1.setCy(fCool);
            }
        }, 1000);
        thseekbar_lightAdjust_seek.setProgress(progress);
        Glide.with(activity).load(OtherCode.SMART+imageUrl)
                .transform(new ImageTransformation(activity))
                .placeholder(R.drawable.custom)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.drawable.custom)
                .into(iconView);

    }

    @Override
    protected void initData() {
        token= APP.getUserToken(activity);
        enterNameText=activity.getResources().getString(R.string.EnterName);
        successText=activity.getResources().getString(R.string.Success);
        failedText=activity.getResources().getString(R.string.Failed);
        successfulText=activity.getResources().getString(R.string.Successful);
        failureText=activity.getResources().getString(R.string.Failure);
        errorText=activity.getResources().getString(R.string.Error);
        String createText=activity.getResources().getString(R.string.Done);
        setLeftImageVisible(true);
        setRightTextVisible(true);
        setRightText(createText);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name=nameText.getText().toString();
                if(name!=null&&name.length()!=0){
                    // The round bar's share of the total becomes the second value. For example,
                    // round progress 25, maximum 100 and total 80 give 20, and the first value is
                    // 60.
                    float secondA = roundSeekBar2.getProgress() * progress / roundSeekBar2.getMaximum();
                    float firstA = progress - secondA;
                    LogUtil.logDebug("aaaaa  LightsGlobleActivity","pct1="+firstA);
                    LogUtil.logDebug("aaaaa  LightsGlobleActivity","roundSeekBar2.getProgress()="+roundSeekBar2.getProgress());
                    LogUtil.logDebug("aaaaa  LightsGlobleActivity","roundSeekBar2.getMaximum()="+roundSeekBar2.getMaximum());
                    LogUtil.logDebug("aaaaa  LightsGlobleActivity","pct2="+secondA);
                    LogUtil.logDebug("aaaaa  LightsGlobleActivity","fCool="+fCool);
                    LogUtil.logDebug("aaaaa  LightsGlobleActivity","progress="+progress);
                    dialogView();
                    // progress - firstA equals secondA, so the two posted values always add up to
                    // the current total.
                    saveScene(name,firstA,progress-firstA);
                }else{
                    // An empty name is rejected before any dialog or request.
                    CommonUtils.showShortToast(activity, enterNameText);
                }
            }
        });
        thseekbar_lightAdjust_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress1, boolean fromUser) {
                // The parameter name avoids shadowing the field; every move of the bar replaces
                // the total used on save.
                progress = progress1;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
    /**
     * Field initializers run at construction, before initView, so the delayed post there already
     * has a handler.
     */
    private Handler handler=new Handler();


    /**
     * The first argument drives both the round bar, truncated to an int, and the cool text; the
     * second drives only the warm text. Values are shown with one decimal, such as 62.5%.
     */
    private void updatePercentTexts(final float cool, final float warm){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                roundSeekBar2.setProgress((int)cool);
                DecimalFormat format = new DecimalFormat("##0.0");
                coolText.setText(coolLabel +": "+format.format(cool)+"%");
                warmText.setText(warmLabel +": "+format.format(warm)+"%");
            }
        });
    }
    /**
     * Numbers are sent as their decimal string forms. Only code 200 closes the screen, and every
     * other outcome keeps it open with the failure toast.
     */
    private void saveScene(String name,float pct1,float pct2) {
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("groupNum",""+groupNum)
                .add("name",name)
                .add("pct1",""+pct1)
                .add("pct2",""+pct2)
                .add("sort",""+sort);
        String url = NetworkUtilsCode.SET_LED_SCENE;
        HttpUtils.request(activity, url, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeDialogView();
                CommonUtils.showShortToast(activity,failureText);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeDialogView();
                if(response==null||response.body()==null){
                    CommonUtils.showShortToast(activity,failureText);
                    return;
                }
                String res = response.body().string();
                LogUtil.logDebug("aaaaa  LightsGlobleActivity reg", "" + res);
                if (res == null) {
                    CommonUtils.showShortToast(activity, failureText);
                    return;
                }
                try {
                    JSONObject parser = JSONObject.parseObject(res);
                    int code = parser.getIntValue("code");
                    if(code==200){
                        CommonUtils.showShortToast(activity, successfulText);
                        exit();
                    }else{
                        CommonUtils.showShortToast(activity, failureText);
                    }
                }catch(Exception e){
                    CommonUtils.showShortToast(activity, failureText);
                }

            }
        });
    }

    private void exit(){
        // Also closes the lights screen through the app object, so a successful save returns past
        // both screens.
        APP.exitLightsGlobleActivity();
        finish();
    }
    private void closeDialogView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void dialogView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reuses a dialog that is still showing, so repeated taps on Done do not stack
                // progress dialogs.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    View view= View.inflate(activity,R.layout.item_progress,null);
                    progressDialog =DialogUtil.showCustomDialog(activity,view);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending setCy call so it cannot touch views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
