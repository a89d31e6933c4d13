/*
 * Lets the user change their account password, using BaseActivity's hooks for the layout, views
 * and data. Each of the three password fields has a checkbox that switches it between visible and
 * masked text. The update button checks lengths and that the new and confirm fields match, then
 * MD5-hashes the old and new passwords. The hashes are posted with the user token to RESET_PWD
 * while a progress overlay blocks input, and the screen closes on code 200.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.tortera.smarthome.R;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.Md5Util;

import java.io.IOException;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox currentPwdCheck, newPwdCheck, confirmPwdCheck;
    private EditText currentPwdInput, newPwdInput, confirmPwdInput;
    private ImageView passwordImage;
    private View progressView;
    private String token, enterOldPwText, enterNewPwText, enterConPwText, mismatchText,
            failedText, successText, errorText;
    private Activity activity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void initView() {
        // activity is set first because the listeners and later calls below use it.
        activity = this;
        currentPwdCheck = (CheckBox) findViewById(R.id.cb_changePsw_current);
        currentPwdInput = (EditText) findViewById(R.id.et_changePsw_current);
        currentPwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // A checked box shows plain text and an unchecked box masks it. Either way the
                    // cursor is put back at the end of the current input.
                    currentPwdInput.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    currentPwdInput.setSelection(currentPwdInput.getText().toString().length());
                } else {
                    currentPwdInput.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    currentPwdInput.setSelection(currentPwdInput.getText().toString().length());
                }
            }
        });
        // The new password field uses the same show and mask toggle as the current one.
        newPwdCheck = (CheckBox) findViewById(R.id.cb_changePsw_new);
        newPwdInput = (EditText) findViewById(R.id.et_changePsw_new);
        newPwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    newPwdInput.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    newPwdInput.setSelection(newPwdInput.getText().toString().length());
                } else {
                    newPwdInput.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    newPwdInput.setSelection(newPwdInput.getText().toString().length());
                }
            }
        });
        // The confirm field gets the same toggle, so each field's visibility can be switched on
        // its own.
        confirmPwdCheck = (CheckBox) findViewById(R.id.cb_changePsw_confirm);
        confirmPwdInput = (EditText) findViewById(R.id.et_changePsw_confirm);
        confirmPwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    confirmPwdInput.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    confirmPwdInput.setSelection(confirmPwdInput.getText().toString().length());
                } else {
                    confirmPwdInput.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    confirmPwdInput.setSelection(confirmPwdInput.getText().toString().length());
                }
            }
        });
        Button updateBtn = (Button) findViewById(R.id.btn_changePsw_update);
        updateBtn.setText(activity.getResources().getString(R.string.Update));
        updateBtn.setOnClickListener(this);

        passwordImage = (ImageView) findViewById(R.id.iv_change_p);
        setViewSizeByRatio(passwordImage, 3.0f);
        progressView = findViewById(R.id.ll_horiz_progressView);
        // The overlay stays hidden until resetPassword starts a request.
        progressView.setVisibility(View.GONE);
        // swallows clicks while the progress overlay is shown
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void initData() {
        // The token is read once here and sent with the reset request.
        token = APP.getUserToken(activity);
        setLeftImageVisible(true);
        setBaseTitle(activity.getResources().getString(R.string.ChangePassword));
        enterOldPwText = activity.getResources().getString(R.string.EnterOldPW);
        enterNewPwText = activity.getResources().getString(R.string.EnterNewPW);
        enterConPwText = activity.getResources().getString(R.string.EnterConPW);
        mismatchText = getResources().getString(R.string.RegisDontMatch);
        failedText = getResources().getString(R.string.Failed);
        successText = getResources().getString(R.string.Success);
        errorText = getResources().getString(R.string.Error);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_changePsw_update:
                changePassword();
                break;
            default:
                break;
        }
    }

    /**
     * runOnUiThread lets the HTTP callbacks show or hide the overlay safely.
     */
    private void setProgressVisible(final boolean visible) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible)
                    progressView.setVisibility(View.VISIBLE);
                else
                    progressView.setVisibility(View.GONE);
            }
        });
    }

    private void changePassword() {
        String currentPwd = currentPwdInput.getText().toString();
        String newPwd = newPwdInput.getText().toString();
        String confirmPwd = confirmPwdInput.getText().toString();
        // Fields are checked in order (current, new, confirm), each needing at least 6 characters,
        // and only the first failing field's prompt is shown. For example, new "abc123" and
        // confirm "abc124" pass the length checks but show mismatchText.
        if (currentPwd == null || currentPwd.length() < 6) {
            CommonUtils.showShortToast(activity, enterOldPwText);
        } else if (newPwd == null || newPwd.length() < 6) {
            CommonUtils.showShortToast(activity, enterNewPwText);
        } else if (confirmPwd == null || confirmPwd.length() < 6) {
            CommonUtils.showShortToast(activity, enterConPwText);
        } else if (!newPwd.equals(confirmPwd)) {
            CommonUtils.showShortToast(activity, mismatchText);
        } else {
            // Only the MD5 hashes of the current and new passwords are passed on; the confirm
            // value is never sent.
            resetPassword(Md5Util.md5(currentPwd), Md5Util.md5(newPwd));
        }
    }

    private void resetPassword(String currentPwd, String newPwd) {
        setProgressVisible(true);
        FormBody.Builder builder = new FormBody.Builder().add("token", token)
                .add("oldPwd", currentPwd).add("newPwd", newPwd);
        // A network failure shows the CheckInternet prompt. A reply with code 200 shows success
        // and closes the screen. Any other code, a null body or unparseable text shows errorText.
        HttpUtils.request(activity, NetworkUtilsCode.RESET_PWD, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                setProgressVisible(false);
                CommonUtils.showShortToast(activity,
                        getResources().getString(R.string.CheckInternet));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                setProgressVisible(false);
                if (response != null && response.body() != null) {
                    // string() consumes the body, so the one read is used both for logging and for
                    // parsing.
                    String reg = response.body().string();
                    LogUtil.logDebug("aaaaa register reg", "" + reg);
                    if (reg == null) {
                        CommonUtils.showShortToast(activity, errorText);
                        return;
                    }
                    try {
                        // getIntValue gives 0 when "code" is missing, so such a reply falls into
                        // the error branch.
                        int code = JSONObject.parseObject(reg).getIntValue("code");
                        if (code == 200) {
                            CommonUtils.showShortToast(activity, successText);
                            finish();
                        } else {
                            CommonUtils.showShortToast(activity, errorText);
                        }
                    } catch (Exception e) {
                        CommonUtils.showShortToast(activity, errorText);
                    }
                } else {
                    CommonUtils.showShortToast(activity, errorText);
                }
            }
        });
    }
}
