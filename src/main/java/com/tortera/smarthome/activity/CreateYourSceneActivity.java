/*
 * Offers four ways to create a scene: a custom scene, or one of three presets (all off, go to
 * sleep, movie time). initData sizes the four icons to a quarter of the screen width, applies a
 * light typeface and text sizes to the titles and messages, and wires the option rows. The custom
 * row opens PickAnIconActivity and each preset opens SceneSetupActivity, all with the same request
 * code. When any of them returns RESULT_OK, this screen passes RESULT_OK on to its own caller and
 * closes.
 */
package com.tortera.smarthome.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortera.smarthome.R;

/**
 * create scene，
 */
public class CreateYourSceneActivity extends BaseActivity implements View.OnClickListener {
    private View customLayout,allOffLayout,goToSleepLayout,movieTimeLayout;
    private TextView customTitleView,allOffTitleView,goToSleepTitleView;
    private TextView movieTimeTitleView,customMsgView,allOffMsgView;
    private TextView goToSleepMsgView,movieTimeMsgView;
    private ImageView customIcon,allOffIcon,goToSleepIcon,movieTimeIcon;
    /**
     * Assigned in initData, not initView, so initData and the launch methods depend on initData
     * having run.
     */
    private CreateYourSceneActivity activity;

    private String title;
    private int iconSize;

    /**
     * One request code serves all four launches, so onActivityResult cannot tell which option
     * finished and treats them all alike.
     */
    private final int requestCode=17;

    @Override
    protected int getLayoutId() {
        return R.layout.acitivity_create_scene;
    }

    @Override
    protected void initView() {
        customLayout=findViewById(R.id.ll_createScene_custom);
        allOffLayout=findViewById(R.id.ll_createScene_allOff);
        goToSleepLayout=findViewById(R.id.ll_createScene_goToSleep);
        movieTimeLayout=findViewById(R.id.ll_createScene_movieTime);
        customTitleView=(TextView)findViewById(R.id.tv_createScene_customTitle);
        allOffTitleView=(TextView)findViewById(R.id.tv_createScene_allOffTitle);
        goToSleepTitleView=(TextView)findViewById(R.id.tv_createScene_goToSleepTitle);
        movieTimeTitleView=(TextView)findViewById(R.id.tv_createScene_movieTimeTitle);
        customMsgView=(TextView)findViewById(R.id.tv_createScene_customMsg);
        allOffMsgView=(TextView)findViewById(R.id.tv_createScene_allOffMsg);
        goToSleepMsgView=(TextView)findViewById(R.id.tv_createScene_goToSleepMsg);
        movieTimeMsgView=(TextView)findViewById(R.id.tv_createScene_movieTimeMsg);
        customIcon=(ImageView)findViewById(R.id.iv_createScene_customTitle);
        allOffIcon=(ImageView)findViewById(R.id.iv_createScene_allOffTitle);
        goToSleepIcon=(ImageView)findViewById(R.id.iv_createScene_goToSleepTitle);
        movieTimeIcon=(ImageView)findViewById(R.id.iv_createScene_movieTimeTitle);
    }

    @Override
    protected void initData() {
        activity=CreateYourSceneActivity.this;
        title=activity.getResources().getString(R.string.CreateYourScene);
        setBaseTitle(title);
        setLeftImageVisible(true);
        // Square icon side in pixels: a 1080 px wide screen gives 270 px, applied to all four
        // icons.
        iconSize= APP.getScreenSize(activity).x /4;
        ViewGroup.LayoutParams params1=customIcon.getLayoutParams();
        params1.width=iconSize;
        params1.height=iconSize;
        customIcon.setLayoutParams(params1);
        ViewGroup.LayoutParams params2=allOffIcon.getLayoutParams();
        params2.width=iconSize;
        params2.height=iconSize;
        allOffIcon.setLayoutParams(params2);
        ViewGroup.LayoutParams params3=goToSleepIcon.getLayoutParams();
        params3.width=iconSize;
        params3.height=iconSize;
        goToSleepIcon.setLayoutParams(params3);
        ViewGroup.LayoutParams params4=movieTimeIcon.getLayoutParams();
        params4.width=iconSize;
        params4.height=iconSize;
        movieTimeIcon.setLayoutParams(params4);
        customLayout.setOnClickListener(this);
        allOffLayout.setOnClickListener(this);
        goToSleepLayout.setOnClickListener(this);
        movieTimeLayout.setOnClickListener(this);
        customTitleView.setTypeface(APP.getLightTypeface(activity));
        allOffTitleView.setTypeface(APP.getLightTypeface(activity));
        goToSleepTitleView.setTypeface(APP.getLightTypeface(activity));
        movieTimeTitleView.setTypeface(APP.getLightTypeface(activity));
        customMsgView.setTypeface(APP.getLightTypeface(activity));
        allOffMsgView.setTypeface(APP.getLightTypeface(activity));
        goToSleepMsgView.setTypeface(APP.getLightTypeface(activity));
        movieTimeMsgView.setTypeface(APP.getLightTypeface(activity));
        // These sizes go to TextView.setTextSize(float), which takes scaled pixels, so they follow
        // the user's font scale.
        setMsgTextSize(14);
        setOptionTitleTextSize(16);
    }

    /**
     * Applies one size to all four message labels; setOptionTitleTextSize does the same for the
     * four titles.
     */
    public void setMsgTextSize(int textSize){
        customMsgView.setTextSize(textSize);
        allOffMsgView.setTextSize(textSize);
        goToSleepMsgView.setTextSize(textSize);
        movieTimeMsgView.setTextSize(textSize);
    }

    public void setOptionTitleTextSize(int textSize){
        customTitleView.setTextSize(textSize);
        allOffTitleView.setTextSize(textSize);
        goToSleepTitleView.setTextSize(textSize);
        movieTimeTitleView.setTextSize(textSize);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.ll_createScene_custom:startActivityToPickAnIcon();break;
            case R.id.ll_createScene_allOff:startActivityToSceneSetup_AllOff();break;
            case R.id.ll_createScene_goToSleep:startActivityToSceneSetup_goToSleep();break;
            case R.id.ll_createScene_movieTime:startActivityToSceneSetup_movieTime();break;
        }
    }

    /**
     * The name passed on is the custom title text currently shown in the layout; no addScene or
     * imageId extras are sent for the custom option.
     */
    private void startActivityToPickAnIcon(){
        Intent intent=new Intent(activity,PickAnIconActivity.class);
        intent.putExtra("name",customTitleView.getText().toString());
        startActivityForResult(intent,requestCode);
    }

    /**
     * Each preset sends its row title as name plus its own fixed addScene and imageId values. The
     * three preset methods differ only in those values and in which title view they read.
     */
    private void startActivityToSceneSetup_AllOff(){
        Intent intent=new Intent(activity,SceneSetupActivity.class);
        intent.putExtra("name",allOffTitleView.getText().toString());
        intent.putExtra("addScene",11);
        intent.putExtra("imageId",69);
        startActivityForResult(intent,requestCode);
    }

    private void startActivityToSceneSetup_goToSleep(){
        Intent intent=new Intent(activity,SceneSetupActivity.class);
        intent.putExtra("name",goToSleepTitleView.getText().toString());
        intent.putExtra("addScene",12);
        intent.putExtra("imageId",50);
        startActivityForResult(intent,requestCode);
    }

    private void startActivityToSceneSetup_movieTime(){
        Intent intent=new Intent(activity,SceneSetupActivity.class);
        intent.putExtra("name",movieTimeTitleView.getText().toString());
        intent.putExtra("addScene",13);
        intent.putExtra("imageId",51);
        startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // A result with any other request code, or a cancel, leaves this screen open; super is
        // called for every result.
        if (resultCode==RESULT_OK&&requestCode==this.requestCode){
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
