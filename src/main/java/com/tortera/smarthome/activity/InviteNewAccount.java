/*
 * Attaches an email account to the logged-in user's session token in two steps. First the email
 * verification code is requested. Then the code, email, full name and MD5-hashed password are
 * submitted together with the token. The activity reuses the register layout and hides its
 * confirm-password and time-zone rows. After a successful code request, a Handler counts down 60
 * seconds on the send-code button before it can be tapped again. UI changes go through
 * runOnUiThread helpers so that the HTTP callbacks can call them. onDestroy clears the pending
 * countdown messages. The right title text switches to InvitePowwowAccount instead.
 */
package com.tortera.smarthome.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;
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
import com.tortera.smarthome.util.Md5Util;
import com.tortera.smarthome.util.PrefsHelper;

import java.io.IOException;

/**邀请新账户*/
@SuppressLint("HandlerLeak")
public class InviteNewAccount extends BaseActivity implements View.OnClickListener {

    private EditText emailEdit;
    private EditText verificationEdit;
    private EditText nameEdit;
    private CheckBox pswCheckBox;
    private EditText pswEdit;
    private Button registerButton;
    private TextView sendCodeButton;
    private AlertDialog progressDialog;
    private String registeredMsg;
    /**
     * Read once in initView from APP.getUserToken and sent with the submit request. A 201 reply
     * treats this token as expired.
     */
    private String token;
    private String submitText;
    private String failedText;
    private String successText;
    private String okText;
    private String powwowText;
    private String inviteText;
    private String bindFailMsg;
    private String passwordText;
    private String sendCodeLabel;
    private String errorText;
    private String sendCodeFailMsg;
    private String fbAccountMsg;
    private Activity activity;
    private String invitedMsg;
    private String expiredMsg;
    private View passwordToggle;
    /**
     * Seconds left before the send-code button is re-enabled. It is set to 60 on a 200 reply to
     * the code request and decremented by the handler.
     */
    private int countdown;
    /**
     * A compile-time constant, which lets it serve as a case label in the handler's switch.
     */
    private final int countdownMsgWhat = 0x1002;
    /**
     * Each countdown message decrements countdown first, so starting from 60 the button shows
     * label(59) down to label(1). The next tick reaches 0 and restores the plain enabled button
     * instead of rescheduling.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case countdownMsgWhat:
                    countdown--;
                    if (countdown > 0) {
                        setSendCodeText(sendCodeLabel + "(" + countdown + ")");
                        // Reposts the same message one second later, so there is at most one tick
                        // pending at a time.
                        handler.sendEmptyMessageDelayed(countdownMsgWhat, 1000);
                    } else {
                        // setSendCodeEnabled also resets the text to the bare label, which removes
                        // the "(n)" suffix.
                        setSendCodeEnabled(true);
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        // Kept in a field so the anonymous listeners and callbacks below can refer to this
        // activity.
        activity = this;
        token = APP.getUserToken(activity);
        okText = activity.getResources().getString(R.string.OK);
        errorText = activity.getResources().getString(R.string.Error);
        failedText = activity.getResources().getString(R.string.Failed);
        successText = activity.getResources().getString(R.string.Success);
        submitText = activity.getResources().getString(R.string.Submit);
        inviteText = activity.getResources().getString(R.string.Invite);
        powwowText = activity.getResources().getString(R.string.PowwowAccount);
        passwordText = activity.getResources().getString(R.string.Password);
        registeredMsg = activity.getResources().getString(R.string.Registered);
        sendCodeLabel = activity.getResources().getString(R.string.SendCode);
        sendCodeFailMsg = getResources().getString(R.string.SendCodeFail);
        invitedMsg = activity.getResources().getString(R.string.InvitedPeople);
        bindFailMsg = activity.getResources().getString(R.string.AccountBindingFaild);
        fbAccountMsg = activity.getResources().getString(R.string.FBAccountAlready);
        expiredMsg = activity.getResources().getString(R.string.Expired);
        sendCodeButton = findViewById(R.id.tv_register_sendCode);
        sendCodeButton.setOnClickListener(this);
        registerButton = findViewById(R.id.btn_register_register);
        registerButton.setOnClickListener(this);
        emailEdit = findViewById(R.id.et_register_email);
        verificationEdit = findViewById(R.id.et_register_email_verification);
        nameEdit = findViewById(R.id.et_register_full_name);
        passwordToggle = findViewById(R.id.iv_register_p);//小眼睛图标
        setViewSizeByRatio(passwordToggle, 3);
        pswCheckBox = findViewById(R.id.cb_register_psw);
        pswEdit = findViewById(R.id.et_register_psw);//密码输入框
        pswEdit.setHint(passwordText);
        // Switches the password field between plain and masked display. setSelection moves the
        // cursor back to the end of the text after the transformation changes.
        pswCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pswEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pswEdit.setSelection(pswEdit.getText().toString().length());
                } else {
                    pswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pswEdit.setSelection(pswEdit.getText().toString().length());
                }
            }
        });
        // Only a single password field is used for this flow, so the shared register layout's
        // confirm and time-zone rows are hidden.
        findViewById(R.id.ll_register_psw_confirm).setVisibility(View.GONE);
        findViewById(R.id.ll_register_time_zone).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        setBaseTitle(inviteText);
        setLeftImageVisible(true);
        setRightTextVisible(true);
        setRightText(powwowText);
        // Opens the alternative invite screen and finishes this one, so Back does not return here.
        setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, InvitePowwowAccount.class));
                finish();
            }
        });
        registerButton.setText(submitText);
    }

    /**
     * Posts to the UI thread because the countdown handler calls it.
     */
    private void setSendCodeText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendCodeButton.setText("" + text);
            }
        });
    }

    /**
     * Posted to the UI thread because the HTTP callbacks call it after the request completes.
     */
    private void setSubmitEnabled(final boolean isEnabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                registerButton.setEnabled(isEnabled);
            }
        });
    }

    /**
     * Besides toggling enabled, this always restores the plain label. Disabling the button
     * therefore also clears any countdown text.
     */
    private void setSendCodeEnabled(final boolean isEnabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendCodeButton.setText(sendCodeLabel);
                sendCodeButton.setEnabled(isEnabled);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register_register:
                register();
                break;
            case R.id.tv_register_sendCode:
                CommonUtils.hideKeyboard(activity);
                final String email = emailEdit.getText().toString();
                // Only a valid address starts a request. The button is disabled and the progress
                // dialog is shown at once, so repeat taps cannot send duplicate code requests.
                if (CommonUtils.isValidEmail(email)) {
                    setSendCodeEnabled(false);
                    sendEmailCode(email);
                    dialogView();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.showSimpleDialog(activity, getResources().getString(R.string.EnterYourAddr), getResources().getString(R.string.OK));
                        }
                    });
                }
            default:
                break;
        }
    }

    /*向邮箱发送验证码*/
    private void sendEmailCode(String email) {
        // Posts only the email to SEND_REGISTER_CODE. The reply's JSON "code" field decides what
        // happens next.
        FormBody.Builder builder = new FormBody.Builder().add("email", email);
        HttpUtils.request(activity, NetworkUtilsCode.SEND_REGISTER_CODE, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                // On a network failure, the progress dialog closes and the button becomes usable
                // again right away, with no countdown.
                closeDialogView();
                setSendCodeEnabled(true);
                CommonUtils.showShortToast(activity, getResources().getString(R.string.CheckInternet));
                LogUtil.logDebug("aaaaa InviteNewAccount", ex.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every reply first closes the progress dialog and re-enables the button. The 200
                // case then disables it again; both changes are posted to the UI thread in call
                // order.
                closeDialogView();
                setSendCodeEnabled(true);
                if (response != null && response.body() != null) {
                    String string = response.body().string();
                    if (string == null) {
                        CommonUtils.showShortToast(activity, sendCodeFailMsg);
                    } else {
                        LogUtil.logDebug("aaaaa InviteNewAccount", string);
                        try {
                            int code = JSONObject.parseObject(string).getIntValue("code");
                            switch (code) {
                                case 200:
                                    // A 200 reply means the code was sent. The button stays
                                    // disabled while countdown starts at 60, and the first tick
                                    // runs immediately and shows 59.
                                    setSendCodeEnabled(false);
                                    CommonUtils.showShortToast(activity, getResources().getString(R.string.EmailSendSucc));
                                    countdown = 60;
                                    handler.sendEmptyMessage(countdownMsgWhat);
                                    break;
                                // A 103 reply shows the registeredMsg dialog instead of starting
                                // the countdown.
                                case 103:
                                    dialog(registeredMsg);
                                    break;
                                default:
                                    CommonUtils.showShortToast(activity, getResources().getString(R.string.SendCodeFail));
                                    break;
                            }
                        } catch (Exception ex) {
                            CommonUtils.showShortToast(activity, errorText);
                        }
                    }
                } else {
                    CommonUtils.showShortToast(activity, sendCodeFailMsg);
                }
            }
        });
    }

    /**
     * Validates in a fixed order: email format, then a non-empty code, then a non-empty full name,
     * then a password of at least 6 characters. The first failure shows its toast and nothing is
     * sent. For example, the 5-character password "abc12" is rejected.
     */
    private void register() {
        CommonUtils.hideKeyboard(activity);
        String email = emailEdit.getText().toString();
        if (!CommonUtils.isValidEmail(email)) {
            CommonUtils.showShortToast(activity, getResources().getString(R.string.EmailFormatErr));
        } else {
            String code = verificationEdit.getText().toString();
            if (code == null || code.length() == 0) {
                CommonUtils.showShortToast(activity, getResources().getString(R.string.EnterCode));
            } else {
                String fullName = nameEdit.getText().toString();
                if (fullName == null || fullName.length() == 0) {
                    CommonUtils.showShortToast(activity, getResources().getString(R.string.EnterFullName));
                } else {
                    String psw = pswEdit.getText().toString();
                    if (psw == null || psw.length() < 6) {
                        CommonUtils.showShortToast(activity, getResources().getString(R.string.EnterYourPW));
                    } else {
                        // The progress dialog is shown and submit is disabled until a callback
                        // re-enables it, which prevents double submission.
                        dialogView();
                        setSubmitEnabled(false);
                        // Only the MD5 hex of the password is sent as "pwd"; the plain text never
                        // goes into the form.
                        String newPsw = Md5Util.md5(psw);
                        FormBody.Builder builder = new FormBody.Builder()
                                .add("token", token)
                                .add("name", fullName)
                                .add("pwd", newPsw)
                                .add("email", email)
                                .add("code", code);
                        // Submits token, name, hashed password, email and verification code to
                        // FACEBOOK_ADDEMAIL.
                        HttpUtils.request(activity, NetworkUtilsCode.FACEBOOK_ADDEMAIL, builder, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException ex) {
                                closeDialogView();
                                setSubmitEnabled(true);
                                CommonUtils.showShortToast(activity, getResources().getString(R.string.CheckInternet));
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                closeDialogView();
                                setSubmitEnabled(true);
                                if (response != null && response.body() != null) {
                                    String string = response.body().string();
                                    LogUtil.logDebug("aaaaa InviteNewAccount reg", "" + string);
                                    if (string == null) {
                                        CommonUtils.showShortToast(activity, getResources().getString(R.string.SendCodeFail));
                                    } else {
                                        try {
                                            // This int is the server status and shadows the
                                            // verification-code string of the enclosing method.
                                            int code = JSONObject.parseObject(string).getIntValue("code");
                                            switch (code) {
                                                case 200:
                                                    // On success, "bindState" is set to 1 in preferences
                                                    // before the dialog appears. Only the listener's
                                                    // cancel callback finishes the activity; permission
                                                    // does nothing.
                                                    PrefsHelper.getInstance(activity).put("bindState", 1);
                                                    showConfirmDialog(invitedMsg, okText, new PermissionHandler() {
                                                        @Override
                                                        public void permission() {

                                                        }

                                                        @Override
                                                        public void cancel() {
                                                            activity.finish();
                                                        }
                                                    });
                                                    break;
                                                case 201://token过期
                                                    // For an expired token, the cancel callback sends
                                                    // the user to log in again through APP.loginAgain
                                                    // and closes this screen.
                                                    showConfirmDialog(expiredMsg, okText, new PermissionHandler() {
                                                        @Override
                                                        public void permission() {

                                                        }

                                                        @Override
                                                        public void cancel() {
                                                            APP.loginAgain(activity);
                                                            activity.finish();
                                                        }
                                                    });
                                                    break;
                                                case 203://注册账户重复
                                                    // Passing a null listener shows the
                                                    // duplicate-account message with no follow-up
                                                    // action.
                                                    showConfirmDialog(fbAccountMsg, okText, null);
                                                    break;
                                                // Status 117 shows the CodeError toast. Any status
                                                // not listed falls to the bindFailMsg toast.
                                                case 117:
                                                    CommonUtils.showShortToast(activity, getResources().getString(R.string.CodeError));
                                                    break;
                                                default:
                                                    CommonUtils.showShortToast(activity, bindFailMsg);
                                                    break;
                                            }
                                        } catch (Exception ex) {
                                            CommonUtils.showShortToast(activity, errorText);
                                        }
                                    }
                                } else {
                                    CommonUtils.showShortToast(activity, getResources().getString(R.string.SendCodeFail));
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Callers pass the message text as title and the OK label as message, and DialogUtil receives
     * them in that order.
     */
    private void showConfirmDialog(final String title, final String message, final PermissionHandler listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showDialogWithListener(activity, title, message, listener);
            }
        });

    }

    /**
     * Shows a message with an OK button and no listener. It is posted to the UI thread because the
     * HTTP callbacks call it.
     */
    private void dialog(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showSimpleDialog(activity, message, okText);
            }
        });
    }

    /**
     * The null and isShowing checks let this run safely when no progress dialog was created or it
     * is already gone.
     */
    private void closeDialogView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Each call inflates a fresh progress view and stores the new dialog in progressDialog, which
     * closeDialogView later dismisses.
     */
    private void dialogView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View progressView = View.inflate(activity, R.layout.item_progress, null);
                progressDialog = DialogUtil.showCustomDialog(activity, progressView);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued countdown tick, so the handler does not touch views or repost after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
