/*
 * Lets a signed-in user bind an existing account by email and password. It validates the form,
 * sends an MD5 digest of the password with the stored session token to the account-binding
 * endpoint, and branches on the reply's "code". On 200 it saves the returned token and a bind flag
 * and then shows a dialog. On 203 or 201 it shows a message dialog, and any other code shows a
 * toast. The dialog helpers post their work to the UI thread, so the network callback can call
 * them directly, and they do nothing once the activity is destroyed.
 */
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
    private Activity activity;
    private String logTag="aaaaa InvitePowwowAccount";
    /**
     * Read once in initView, so the bind request carries the token that was stored when the screen
     * opened.
     */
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
    /**
     * Created by dialogView and dismissed by closeDialogView, which covers every exit path of the
     * request.
     */
    private AlertDialog progressDialog;
    /**
     * MD5 digest of the typed password; the plain password itself is never sent.
     */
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
        // Kept so that the anonymous listeners and network callbacks can reach the activity and
        // its resources.
        activity=InvitePowwowAccount.this;
        token=APP.getUserToken(activity);
        okText=activity.getResources().getString(R.string.OK);
        errorText =activity.getResources().getString(R.string.Error);
        checkInternetText =activity.getResources().getString(R.string.CheckInternet);
        failedText =activity.getResources().getString(R.string.Failed);
        successText =activity.getResources().getString(R.string.Success);
        submitText=activity.getResources().getString(R.string.Submit);
        inviteTitle =activity.getResources().getString(R.string.Invite);
        newAccountText=activity.getResources().getString(R.string.NewAccount);
        nameOrPasswordErrorText =activity.getResources().getString(R.string.NameOrPswErr);
        invitedPeopleText=activity.getResources().getString(R.string.InvitedPeople);
        bindingFailedText =activity.getResources().getString(R.string.AccountBindingFaild);
        fbAccountAlreadyText=activity.getResources().getString(R.string.FBAccountAlready);
        expiredText =activity.getResources().getString(R.string.Expired);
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
                // Both branches move the cursor to the end of the text, so toggling the visibility
                // keeps the caret after the last character.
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
        // The title bar's right text switches to the new-account invite screen and finishes this
        // one, so going back skips this form.
        setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, InviteNewAccount.class);
                startActivity(intent);
                finish();
            }});
    }

    /**
     * Stops at the first invalid field with a toast, and no request is sent in that case. Only a
     * well-formed email and a non-empty password reach the network call.
     */
    private void login() {
        CommonUtils.hideKeyboard(activity);
        String email = emailInput.getText().toString();
        if(!CommonUtils.isValidEmail(email)){
            CommonUtils.showShortToast(activity,getResources().getString(R.string.EmailFormatErr));
            return;
        }
        final String psw = passwordInput.getText().toString();
        if (psw == null || psw.length() == 0) {
            passwordInput.setText("");
            CommonUtils.showShortToast(activity,getResources().getString(R.string.EnterYourPW));
            return;
        }
        // Only the digest is stored and posted; the raw password stays a local variable.
        encryptedPassword = Md5Util.md5(psw);
        LogUtil.logDebug(logTag, email);
        // The progress dialog is shown before the request goes out, and each branch of both
        // callbacks dismisses it first.
        dialogView();
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("email", email)
                .add("pwd", encryptedPassword)
                .add("deviceModel","Android");
        // Posts token, email, password digest and a fixed device model of "Android". The reply is
        // handled asynchronously in the callback below.
        HttpUtils.request(activity, NetworkUtilsCode.FACEBOOK_BINDACCOUNT, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeDialogView();
                CommonUtils.showShortToast(activity,checkInternetText);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeDialogView();
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity,errorText);
                    return;
                }
                // string() consumes the whole body, so the response can be read only once; the
                // result is logged and parsed from this copy.
                String res = response.body().string();
                LogUtil.logDebug(logTag+ " reg", "" + res);
                if(res==null){
                    CommonUtils.showShortToast(activity,errorText);
                    return;
                }
                try{
                    JSONObject jp = JSONObject.parseObject(res);
                    // getIntValue yields 0 when "code" is absent, and that reply falls into the
                    // default branch with the binding-failed toast.
                    int code = jp.getIntValue("code");
                    switch (code){
                        case 200:
                            JSONObject jp2 = jp.getJSONObject("data");
                            // If a 200 reply has no "data" object, nothing is saved and no dialog
                            // or toast appears; the progress dialog has already closed.
                            if(jp2!=null){
                                // This local shadows the field. The new token is only persisted
                                // through APP.saveToken, and the field keeps the old value.
                                String token=jp2.getString("token");
                                APP.saveToken(activity,token);
                                int bindState=1;
                                PrefsHelper prefsHelper = PrefsHelper.getInstance(activity);
                                // bindState 1 is stored in preferences to record that the account
                                // is now bound.
                                prefsHelper.putInt("bindState", bindState);
                                // permission() is left empty, so only the dialog's cancel path
                                // closes this screen.
                                showCallbackDialog(invitedPeopleText, okText, new PermissionHandler() {
                                    @Override
                                    public void permission() {

                                    }

                                    @Override
                                    public void cancel() {
                                        activity.finish();
                                    }
                                });
                            }
                            break;
                        case 203:
                            // A null listener means the dialog just closes and the user stays on
                            // the form.
                            showCallbackDialog(fbAccountAlreadyText, okText, null);
                            break;
                        case 201:
                            showCallbackDialog(expiredText,okText, new PermissionHandler() {
                                @Override
                                public void permission() {

                                }

                                @Override
                                public void cancel() {
                                    // Triggers the app's re-login flow before closing this screen.
                                    APP.loginAgain(activity);
                                    activity.finish();
                                }
                            });
                            break;
                        default:
                            CommonUtils.showShortToast(activity,bindingFailedText);
                            break;
                    }
                }catch (Exception e){
                    // Malformed JSON, or a "data" field that is not an object, ends here with the
                    // generic error toast.
                    CommonUtils.showShortToast(activity,errorText);
                }
            }
        });
    }

    private void closeDialogView() {
        // Both the guard and the isShowing check make repeated or late calls harmless.
        if(activity!=null&&!activity.isDestroyed()){
            activity.runOnUiThread(new Runnable() {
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
        if(activity!=null&&!activity.isDestroyed()){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view=View.inflate(activity,R.layout.item_progress,null);
                    progressDialog =DialogUtil.showCustomDialog(activity,view);
                }
            });
        }
    }
    /**
     * The listener may be null, as in the 203 branch. The title and button text pass straight
     * through to DialogUtil on the UI thread.
     */
    private void showCallbackDialog(String title, String okText, PermissionHandler permissionListener){
        if(activity!=null&&!activity.isDestroyed()){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.showDialogWithListener(activity,title, okText, permissionListener);
                }
            });
        }
    }
}
