package com.tortera.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;

import b.ac;
import b.f;
import b.q;

import com.a.a.e_2;
import com.tortera.smarthome.R;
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
    private String token,mac,name,deviceMac;
    private int position,position2,imageId;
    private String resetMessage,yesText,noText,errorText,failedText,successText;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; requesting a window feature after
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_configured);
        Intent intent=getIntent();
        deviceMac=intent.getStringExtra("deviceMac");
        mac=intent.getStringExtra("mac");
        name=intent.getStringExtra("name");
        // Both positions default to -1 when the extra is missing, so no branch in the reset dialog
        // matches and no request is sent.
        position=intent.getIntExtra("position",-1);
        position2=intent.getIntExtra("position2",-1);
        // imageId is read only for position2 == 2, the one path that sends it; on other paths it
        // stays 0.
        if (position2==2){
            name=intent.getStringExtra("name");
            imageId=intent.getIntExtra("imageId",-1);
        }
        initView();
    }

    private void initView(){
        activity=ConfiguredActivity.this;
        token= APP.getToken(activity);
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

    private void resetDeviceDialog(){
        // The reset request is sent from cancel(); permission() is left empty, so that dialog
        // outcome does nothing.
        DialogUtil.showDialogWithTitle(activity, resetMessage, noText, yesText, new PermissionHandler() {
            @Override
            public void permission(){}
            @Override
            public void cancel() {
                // position2 is checked before position, so a position2 of 2 or 3 decides the
                // request whatever position holds.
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
     * Re-adds a Wi-Fi device with ReAdding "1" and sends position as groupNum. Only a reply code
     * of 200 leaves the flow. A transport failure shows failedText. A missing body, unparsable
     * JSON or any other code shows errorText.
     */
    private void addWifiDevice(){
        q.a_2 builder = new q.a_2()
                .a("token", token)
                .a("mac", mac)
                .a("groupNum", position + "")
                .a("ReAdding", "1");
        HttpUtils.request(activity, "https://api.example/subset/AddWifiDevice", builder, new f() {
            @Override
            public void a(b.e call, IOException e) {
                CommonUtils.showShortToast(activity, failedText);
            }
            @Override
            public void a(b.e call, ac response){
                // A null response or body is treated like a server error rather than a transport
                // failure.
                if (response == null || response.e()==null){
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                String result=response.e().d();
                LogUtil.logDebug("aaaaa DeviceAddPointingActivity reg",""+result);
                if (result==null){
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                try {
                    int code = e_2.parseObject(result).getIntValue("code");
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
     * Same request and reply handling as addWifiDevice, but without groupNum.
     */
    private void addWifiPlug(){
        q.a_2 builder = new q.a_2()
                .a("token", token)
                .a("mac", mac)
                .a("ReAdding", "1");
        HttpUtils.request(activity, "https://api.example/plug/addWifiPlug", builder, new f() {
            @Override
            public void a(b.e call, IOException e) {
                CommonUtils.showShortToast(activity, failedText);
            }
            @Override
            public void a(b.e call, ac response){
                if (response == null|| response.e()==null){
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                String result=response.e().d();
                LogUtil.logDebug("aaaaa DeviceAddPointingActivity reg",""+result);
                if (result==null){
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                try {
                    int code = e_2.parseObject(result).getIntValue("code");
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
     * index goes out as the imageId field. Unlike the other requests, a success here shows
     * successText before leaving the flow.
     */
    private void bindWifiDevice(String name, int index){
        q.a_2 builder = new q.a_2()
                .a("token", token)
                .a("mac", mac)
                .a("name", name)
                .a("imageId", index + "")
                .a("ReAdding", "1");
        HttpUtils.request(activity, "https://api.example/subset/bindWifiDevice", builder, new f() {
            @Override
            public void a(b.e call, IOException e) {
                CommonUtils.showShortToast(activity, failedText);
            }
            @Override
            public void a(b.e call, ac response){
                if (response == null|| response.e()==null){
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                String result=response.e().d();
                LogUtil.logDebug("aaaaa DeviceAddPointingActivity reg",""+result);
                if (result==null){
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                try {
                    int code = e_2.parseObject(result).getIntValue("code");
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
     * mac is sent as serialNum here, and deviceMac is sent as mac.
     */
    private void bindNewDevice(){
        q.a_2 builder = new q.a_2()
                .a("token", token)
                .a("serialNum", mac)
                .a("name", name)
                .a("ReAdding", "1")
                .a("mac", deviceMac);
        HttpUtils.request(activity, "https://api.example/user/bindNewDevice", builder, new f() {
            @Override
            public void a(b.e call, IOException e) {
                CommonUtils.showShortToast(activity, failedText);
            }
            @Override
            public void a(b.e call, ac response){
                if (response == null|| response.e()==null){
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                String result=response.e().d();
                LogUtil.logDebug("aaaaa DeviceAddPointingActivity reg",""+result);
                if (result==null){
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                try {
                    int code = e_2.parseObject(result).getIntValue("code");
                    if (code==200){
                        // finish() only schedules teardown, so the success toast shown after
                        // exitConfig still appears.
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
     * Closes the whole add-device flow and reports RESULT_OK to whichever activity started this
     * one.
     */
    private void exitConfig(){
        APP.exitAddDeviceActivity();
        setResult(RESULT_OK);
        finish();
    }
}
