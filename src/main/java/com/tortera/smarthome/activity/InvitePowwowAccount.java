package com.tortera.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import com.alibaba.fastjson.JSONObject;
import com.tortera.smarthome.R;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.listener.PermissionHandler;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.Md5Util;
import com.tortera.smarthome.util.PrefsHelper;

import java.io.IOException;

public class InvitePowwowAccount extends BaseActivity{

    private Button loginButton;
    private ImageView logoImage;
    private EditText emailInput;
    private EditText passwordInput;
    private CheckBox showPasswordCheckBox;
    private Activity activity24;
    private String logTag="aaaaa InvitePowwowAccount";
    private String token;
    private String okText;
    private String errorText;
    private String checkInternetText;
    private String failedText;
    private String successText;
    private String submitText;
    private String inviteTitle;
    private String newAccountText;
    private String nameOrPasswordErrorText;
    private AlertDialog progressDialog;
    private String encryptedPassword;
    private String invitedPeopleText;
    private String bindingFailedText;
    private String fbAccountAlreadyText;
    private String expiredText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_powwow;
    }

    @Override
    protected void initView() {
        activity24=InvitePowwowAccount.this;
        token=APP.getUserToken(activity24);
        okText=activity24.getResources().getString(R.string.OK);
        errorText =activity24.getResources().getString(R.string.Error);
        checkInternetText =activity24.getResources().getString(R.string.CheckInternet);
        failedText =activity24.getResources().getString(R.string.Failed);
        successText =activity24.getResources().getString(R.string.Success);
        submitText=activity24.getResources().getString(R.string.Submit);
        inviteTitle =activity24.getResources().getString(R.string.Invite);
        newAccountText=activity24.getResources().getString(R.string.NewAccount);
        nameOrPasswordErrorText =activity24.getResources().getString(R.string.NameOrPswErr);
        invitedPeopleText=activity24.getResources().getString(R.string.InvitedPeople);
        bindingFailedText =activity24.getResources().getString(R.string.AccountBindingFaild);
        fbAccountAlreadyText=activity24.getResources().getString(R.string.FBAccountAlready);
        expiredText =activity24.getResources().getString(R.string.Expired);
        logoImage=(ImageView)findViewById(R.id.iv_login_p);
        setViewSizeByRatio(logoImage,3);
        emailInput=(EditText)findViewById(R.id.et_login_email);
        loginButton=(Button)findViewById(R.id.btn_login_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    login();
            }
        });
        showPasswordCheckBox=(CheckBox)findViewById(R.id.cb_login_psw);
        passwordInput=(EditText)findViewById(R.id.et_login_psw);
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.getText().toString().length());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.getText().toString().length());
                }
            }
        });

    }

    @Override
    protected void initData() {
        loginButton.setText(submitText);
        setLeftImageVisible(true);
        setBaseTitle(inviteTitle);
        setRightTextVisible(true);
        setRightText(newAccountText);
        setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity24, InviteNewAccount.class);
                startActivity(intent);
                finish();
            }});
    }

    private void login() {
        CommonUtils.hideKeyboard(activity24);
        String email = emailInput.getText().toString();
        if(!CommonUtils.isValidEmail(email)){
            CommonUtils.showShortToast(activity24,getResources().getString(R.string.EmailFormatErr));
            return;
        }
        final String psw = passwordInput.getText().toString();
        if (psw == null || psw.length() == 0) {
            passwordInput.setText("");
            CommonUtils.showShortToast(activity24,getResources().getString(R.string.EnterYourPW));
            return;
        }
        encryptedPassword = Md5Util.md5(psw);
        LogUtil.logDebug(logTag, email);
        dialogView();
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("email", email)
                .add("pwd", encryptedPassword)
                .add("deviceModel","Android");
        HttpUtils.request(activity24, NetworkUtilsCode.FACEBOOK_BINDACCOUNT, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeDialogView();
                CommonUtils.showShortToast(activity24,checkInternetText);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeDialogView();
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity24,errorText);
                    return;
                }
                String res = response.body().string();
                LogUtil.logDebug(logTag+ " reg", "" + res);
                if(res==null){
                    CommonUtils.showShortToast(activity24,errorText);
                    return;
                }
                try{
                    JSONObject jp = JSONObject.parseObject(res);
                    int code = jp.getIntValue("code");
                    switch (code){
                        case 200:
                            JSONObject jp2 = jp.getJSONObject("data");
                            if(jp2!=null){
                                String token=jp2.getString("token");
                                APP.saveToken(activity24,token);
                                int bindState=1;
                                PrefsHelper prefsHelper = PrefsHelper.getInstance(activity24);
                                prefsHelper.putInt("bindState", bindState);
                                showCallbackDialog(invitedPeopleText, okText, new PermissionHandler() {
                                    @Override
                                    public void permission() {

                                    }

                                    @Override
                                    public void cancel() {
                                        activity24.finish();
                                    }
                                });
                            }
                            break;
                        case 203:
                            showCallbackDialog(fbAccountAlreadyText, okText, null);
                            break;
                        case 201:
                            showCallbackDialog(expiredText,okText, new PermissionHandler() {
                                @Override
                                public void permission() {

                                }

                                @Override
                                public void cancel() {
                                    APP.loginAgain(activity24);
                                    activity24.finish();
                                }
                            });
                            break;
                        default:
                            CommonUtils.showShortToast(activity24,bindingFailedText);
                            break;
                    }
                }catch (Exception e){
                    CommonUtils.showShortToast(activity24,errorText);
                }
            }
        });
    }

    private void closeDialogView() {
        if(activity24!=null&&!activity24.isDestroyed()){
            activity24.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    private void dialogView() {
        if(activity24!=null&&!activity24.isDestroyed()){
            activity24.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view=View.inflate(activity24,R.layout.item_progress,null);
                    progressDialog =DialogUtil.showCustomDialog(activity24,view);
                }
            });
        }
    }
    private void showCallbackDialog(String title, String okText, PermissionHandler permissionListener){
        if(activity24!=null&&!activity24.isDestroyed()){
            activity24.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.showDialogWithListener(activity24,title, okText, permissionListener);
                }
            });
        }
    }
}
