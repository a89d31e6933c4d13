/*
 * Lets the user re-add a device that the server already lists as configured, or leave the
 * add-device flow. onCreate reads the device identifiers and two selector ints, position and
 * position2, from the launching Intent. initView then loads the token and the localized strings
 * and wires the two buttons. The reset dialog's cancel callback picks one of four re-adding form
 * posts based on those selectors, and each post reads the JSON code of the reply. On 200 every
 * post calls exitConfig, which closes the flow with RESULT_OK; a network failure, empty body,
 * unparsable reply or any other code only shows a toast and leaves the screen open.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;

import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.tortera.smarthome.R;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.listener.PermissionHandler;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;

import java.io.IOException;

/**
 * 设备已配置过：可重新添加设备或直接退出配置流程；
 */
public class ConfiguredActivity extends Activity implements View.OnClickListener {
    private Activity activity;
    /**
     * mac is sent as the device mac in three of the requests, but bindNewDevice sends it as
     * serialNum and fills its mac field from deviceMac instead.
     */
    private String token,mac,name,deviceMac;
    /**
     * position and position2 default to -1 when the Intent lacks them, and -1 matches no request
     * branch; imageId stays 0 unless position2 is 2.
     */
    private int position,position2,imageId;
    private String resetMessage,yesText,noText,errorText,failedText,successText;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_configured);
        Intent intent=getIntent();
        deviceMac=intent.getStringExtra("deviceMac");
        mac=intent.getStringExtra("mac");
        name=intent.getStringExtra("name");
        position=intent.getIntExtra("position",-1);
        position2=intent.getIntExtra("position2",-1);
        if (position2==2){
            name=intent.getStringExtra("name");
            imageId=intent.getIntExtra("imageId",-1);
        }
        initView();
    }

    private void initView(){
        activity=ConfiguredActivity.this;
        // The token is read once here and sent with every request, so it stays fixed for the life
        // of this screen.
        token= APP.getUserToken(activity);
        // The strings are cached up front because the network callbacks below read them to choose
        // their toast.
        resetMessage=activity.getResources().getString(R.string.ResetSure);
        yesText=activity.getResources().getString(R.string.YES);
        noText=activity.getResources().getString(R.string.NO);
        errorText=activity.getResources().getString(R.string.Error);
        failedText=activity.getResources().getString(R.string.Failed);
        successText=activity.getResources().getString(R.string.Success);
        findViewById(R.id.btn_configured_ResetDevice).setOnClickListener(this);
        findViewById(R.id.btn_configured_NoReset).setOnClickListener(this);
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.btn_configured_ResetDevice:resetDeviceDialog();break;
            case R.id.btn_configured_NoReset:exitConfig();break;
        }
    }

    /**
     * Only the cancel callback acts; permission is empty. The branches are checked in order, so
     * position2 takes precedence over position: position2 3 with position 0 posts addWifiDevice,
     * not bindNewDevice. If no branch matches, the dialog closes and no request is sent.
     */
    private void resetDeviceDialog(){
        DialogUtil.showDialogWithTitle(activity, resetMessage, noText, yesText, new PermissionHandler() {
            @Override
            public void permission(){}
            @Override
            public void cancel() {
                if (position2==2){
                    bindWifiDevice(name,imageId);
                }else if (position2==3){
                    addWifiDevice();
                }else if (position==0){
                    bindNewDevice();
                }else if (position==1){
                    addWifiPlug();
                }
            }
        });
    }

    /**
     * Re-adds a device into a group. position is sent as groupNum, so position 1 is sent as "1".
     * Every request in this class carries ReAdding=1.
     */
    private void addWifiDevice(){
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("mac", mac)
                .add("groupNum", position + "")
                .add("ReAdding", "1");
        HttpUtils.request(activity, NetworkUtilsCode.ADD_WIFI_DEVICE, builder, new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                CommonUtils.showShortToast(activity, failedText);
            }
            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // A missing body is treated as a bad reply rather than a network failure, so it
                // shows errorText and not failedText.
                if (response == null || response.body()==null){
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                // string() consumes the body, so result is the only copy of the reply text.
                String result=response.body().string();
                LogUtil.logDebug("aaaaa DeviceAddPointingActivity reg",""+result);
                if (result==null){
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                try {
                    // getIntValue yields 0 when the field is absent, so a reply with no code falls
                    // through to the error toast. Malformed JSON throws and lands in the catch.
                    int code = JSONObject.parseObject(result).getIntValue("code");
                    if (code==200){
                        exitConfig();
                    }else {
                        CommonUtils.showShortToast(activity, errorText);
                    }
                } catch (Exception e) {
                    CommonUtils.showShortToast(activity, errorText);
                }

            }
        });
    }

    /**
     * Handles the reply the same way as addWifiDevice, but the form has no groupNum, only token,
     * mac and the ReAdding flag.
     */
    private void addWifiPlug(){
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("mac", mac)
                .add("ReAdding", "1");
        HttpUtils.request(activity, NetworkUtilsCode.ADD_WIFI_PLUG, builder, new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                CommonUtils.showShortToast(activity, failedText);
            }
            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response == null|| response.body()==null){
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                String result=response.body().string();
                LogUtil.logDebug("aaaaa DeviceAddPointingActivity reg",""+result);
                if (result==null){
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                try {
                    int code = JSONObject.parseObject(result).getIntValue("code");
                    if (code==200){
                        exitConfig();
                    }else {
                        CommonUtils.showShortToast(activity, errorText);
                    }
                } catch (Exception e) {
                    CommonUtils.showShortToast(activity, errorText);
                }
            }
        });
    }

    /**
     * Posts the name and icon index taken from the Intent. The index is sent as text, so imageId 5
     * is sent as "5". On 200 it shows successText and then calls exitConfig.
     */
    private void bindWifiDevice(String name, int index){
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("mac", mac)
                .add("name", name)
                .add("imageId", index + "")
                .add("ReAdding", "1");
        HttpUtils.request(activity, NetworkUtilsCode.BIND_WIFI_DEVICE, builder, new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                CommonUtils.showShortToast(activity, failedText);
            }
            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response == null|| response.body()==null){
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                String result=response.body().string();
                LogUtil.logDebug("aaaaa DeviceAddPointingActivity reg",""+result);
                if (result==null){
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                try {
                    int code = JSONObject.parseObject(result).getIntValue("code");
                    if (code==200){
                        CommonUtils.showShortToast(activity, successText);
                        exitConfig();
                    }else {
                        CommonUtils.showShortToast(activity, errorText);
                    }
                } catch (Exception e) {
                    CommonUtils.showShortToast(activity, errorText);
                }
            }
        });
    }

    /**
     * The fields are crossed here: the Intent's mac goes out as serialNum and deviceMac goes out
     * as mac. On 200 it calls exitConfig first and shows successText afterwards.
     */
    private void bindNewDevice(){
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("serialNum", mac)
                .add("name", name)
                .add("ReAdding", "1")
                .add("mac", deviceMac);
        HttpUtils.request(activity, NetworkUtilsCode.BIND_NEW_DEVICE, builder, new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                CommonUtils.showShortToast(activity, failedText);
            }
            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response == null|| response.body()==null){
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                String result=response.body().string();
                LogUtil.logDebug("aaaaa DeviceAddPointingActivity reg",""+result);
                if (result==null){
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                try {
                    int code = JSONObject.parseObject(result).getIntValue("code");
                    if (code==200){
                        exitConfig();
                        CommonUtils.showShortToast(activity, successText);
                    }else {
                        CommonUtils.showShortToast(activity, errorText);
                    }
                } catch (Exception e) {
                    CommonUtils.showShortToast(activity, errorText);
                }
            }
        });
    }

    /**
     * Shared exit path for all four successful requests and for the no-reset button.
     * APP.exitAddDeviceActivity runs, and RESULT_OK is set before finish so the caller receives
     * it.
     */
    private void exitConfig(){
        APP.exitAddDeviceActivity();
        setResult(RESULT_OK);
        finish();
    }
}
