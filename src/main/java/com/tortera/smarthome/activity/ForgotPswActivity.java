/*
 * Sends a password-reset request for an email address and reports the outcome with toasts. The
 * field is prefilled from an "email" intent extra, and the send button runs forgetPwd. forgetPwd
 * checks the format locally, shows a progress dialog and posts the address to FORGETPWD. The
 * callback always closes the dialog first and shows success only for a reply whose code is 200;
 * the screen stays open either way.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.tortera.smarthome.R;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;

import java.io.IOException;

public class ForgotPswActivity extends BaseActivity {
	private Activity activity;
	private AlertDialog progressDialog;
	private EditText emailInput;
	private Button sendButton;
	private String successText, failedText, errorText;
	private String logTag="aaaaa ForgotPswActivity";
	@Override
	protected int getLayoutId() {
		return R.layout.activity_forgot_psw;
	}

	@Override
	protected void initView() {
		activity = ForgotPswActivity.this;
		Intent intent = getIntent();
		String email = intent.getStringExtra("email");
		emailInput = (EditText) findViewById(R.id.et_forgetPsw_Email);
		// Without the extra, the field keeps whatever the layout defines.
		if (email != null) {
			emailInput.setText(email);
		}
		sendButton = (Button) findViewById(R.id.btn_forgetPsw_sendEmail);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forgetPwd();

			}
		});

	}

	@Override
	protected void initData() {
		setLeftImageVisible(true);
		setBaseTitle(getResources().getString(R.string.ForgotYourPassword));
		successText = getResources().getString(R.string.Success);
		failedText = activity.getResources().getString(R.string.Failed);
		errorText = activity.getResources().getString(R.string.Error);
	}

	private void forgetPwd() {
		// Hidden before validation, so the keyboard closes even when the format check fails.
		CommonUtils.hideKeyboard(activity);
		String email = emailInput.getText().toString();
		// Invalid input stops here, with no request and no progress dialog.
		if (!CommonUtils.isValidEmail(email)) {
			CommonUtils.showShortToast(activity, getResources().getString(R.string.EmailFormatErr));
			return;
		}
		dialogView();
		FormBody.Builder param = new FormBody.Builder().add("email", email);
		HttpUtils.request(activity, NetworkUtilsCode.FORGETPWD, param, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				closeDialogView();
				// A transport failure shows failedText, while errorText is kept for bad or
				// rejected replies.
				CommonUtils.showShortToast(activity, failedText);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				closeDialogView();
				if (response != null && response.body() != null) {
					String res = response.body().string();
					LogUtil.logDebug(logTag+" reg", res + "");
					if (res == null) {
						CommonUtils.showShortToast(activity, errorText);
					} else {
						try {
							// fastjson reads a missing code as 0, which falls to the default
							// branch. A body that is not JSON throws and lands in the catch, which
							// shows the same error toast.
							int code = JSONObject.parseObject(res).getIntValue("code");
							switch (code) {
							case 200:
								CommonUtils.showShortToast(activity, successText);
								break;

							default:
								CommonUtils.showShortToast(activity,  errorText);
								break;
							}

						} catch (Exception e) {
							CommonUtils.showShortToast(activity,  errorText);
						}
					}
				} else {
					CommonUtils.showShortToast(activity,  errorText);
				}

			}
		});

	}

	private void closeDialogView() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}
		});

	}

	private void dialogView() {
		// From the click handler this runs at once, so progressDialog is set before the request
		// starts.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = View.inflate(activity, R.layout.item_progress, null);
				progressDialog = DialogUtil.showCustomDialog(activity, view);
			}
		});
	}

}
