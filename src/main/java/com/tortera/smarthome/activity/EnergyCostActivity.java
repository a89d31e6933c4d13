/*
 * Lets the user edit the electricity price and its currency, sends both to the server and, on
 * success, returns them to the caller. The starting price and code come from the launching intent.
 * The symbol label and countryCode change together through symbolListener when a row of the list
 * dialog is picked. Pressing the title bar's right text reads the input and posts it with the
 * token via submitPrice. Only a reply with code 200 reaches exit, which sets RESULT_OK with the
 * price and countryCode extras and finishes.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.tortera.smarthome.R;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.listener.PositionListener;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;

import java.io.IOException;

public class EnergyCostActivity extends BaseActivity implements View.OnClickListener {
	private Activity activity;
	private TextView symbolView;
	private ImageView powerImage;
	private EditText priceInput;
	private float price;
	/**
	 * Parallel to codes: the same index pairs a symbol with its numeric code, so both arrays must
	 * keep the same order and length.
	 */
	private String symboles[] = { "$", "\u00A3", "\u00A5", "\u20AC", "\u20B9" };
	private int codes[] = { 840, 826, 156, 726, 356 };
	private String cancelText, selectCostText,failedText,errorText,successText;
	private AlertDialog symbolDialog, progressDialog;
	private String token;
	private int countryCode;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_energy_cost;
	}

	@Override
	protected void initView() {
		activity = this;
		Intent intent = getIntent();
		// Both default to 0 when the caller leaves them out. A code of 0 matches nothing in codes
		// and falls back to the first entry.
		price = intent.getFloatExtra("price", 0f);
		countryCode = intent.getIntExtra("countryCode", 0);
		powerImage = (ImageView) findViewById(R.id.iv_login_p);
		symbolView = (TextView) findViewById(R.id.tv_EnergyCost_symbol);
		priceInput = (EditText) findViewById(R.id.et_EnergyCost_msg);
	}

	@Override
	protected void initData() {
		token = APP.getUserToken(activity);
		selectCostText = activity.getResources().getString(R.string.PleaseSeletedCost);
		cancelText = activity.getResources().getString(R.string.Cancel);
		failedText = getResources().getString(R.string.Failed);
		errorText = getResources().getString(R.string.Error);
		successText = getResources().getString(R.string.Success);
		String costStr = activity.getResources().getString(R.string.EnergyCost);
		String doneStr = activity.getResources().getString(R.string.Done);
		setBaseTitle(costStr);
		setLeftImageVisible(true);
		setRightTextVisible(true);
		setRightText(doneStr);
		// Shows the symbol matching the incoming code, or the first symbol when the code is not in
		// codes.
		setSymbol(symboles[indexOfCode(countryCode)]);
		// Float concatenation prints at least one decimal, so the default 0 shows as "0.0".
		priceInput.setText(price + "");
		symbolView.setOnClickListener(this);
		rightText.setOnClickListener(this);

	}

	// Index of the currency code, or 0 when unknown
	private int indexOfCode(int code) {
		for (int i = 0; i < codes.length; i++) {
			if (code == codes[i]) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_EnergyCost_symbol:
			listDialog();
			break;
		case R.id.tv_base_right:
			String str = priceInput.getText().toString();
			// Empty input is submitted as 0 rather than rejected.
			if (str == null || str.length() == 0) {
				str = "0";
			}
			price = CommonUtils.parseFloatSafe(str);
			submitPrice(price);
			break;
		default:
			break;
		}
	}

	private void setSymbol(final String symbol) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				symbolView.setText(symbol);
			}
		});

	}

	PositionListener symbolListener = new PositionListener() {
		@Override
		public void onPositionChanged(int position) {
			// position indexes the symboles array given to the dialog, so the same index picks the
			// matching code.
			setSymbol(symboles[position]);
			countryCode = codes[position];
			if (symbolDialog != null) {
				if (symbolDialog.isShowing()) {
					symbolDialog.dismiss();
				}
			}
		}
	};

	private void listDialog() {
		symbolDialog = DialogUtil.showListDialog(activity, selectCostText, cancelText, symboles, symbolListener);
	}

	private void submitPrice(float price) {
		dialogView();
		// The code is mapped through indexOfCode, so a value not in codes is sent as the first
		// code instead.
		FormBody.Builder param = new FormBody.Builder().add("token", token).add("countryCode", codes[indexOfCode(countryCode)] + "")
				.add("price", price + "");

		HttpUtils.request(activity, NetworkUtilsCode.SET_DEVICE_KWH_PRICE, param, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// The progress dialog is closed on every path before any toast.
				closeDialogView();
				CommonUtils.showShortToast(activity, getResources().getString(R.string.CheckInternet));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				closeDialogView();
				if (response != null && response.body() != null) {
					// The body can be read only once, so it is kept in res for both logging and
					// parsing.
					String res = response.body().string();
					LogUtil.logDebug("aaaaa  EnergyCostActivity reg", res + "");
					if (res == null) {
						CommonUtils.showShortToast(activity, errorText);
					} else {
						try {
							int code = JSONObject.parseObject(res).getIntValue("code");
							switch (code) {
							case 200:
								// Only a reply whose code field is 200 finishes the screen. Any
								// other value, a missing field or a body that is not JSON gives
								// the error toast.
								exit();
								break;
							default:
								CommonUtils.showShortToast(activity, errorText);
								break;
							}

						} catch (Exception e) {
							CommonUtils.showShortToast(activity, errorText);
						}
					}
				} else {
					CommonUtils.showShortToast(activity, errorText);
				}
			}
		});
	}
	private void exit() {
		Intent intent = new Intent();
		// Returns the price parsed in onClick and the code picked last, not the values first
		// received.
		intent.putExtra("price", price);
		LogUtil.logDebug("aaaaa  EnergyCostActivity", "price: " + price);
		intent.putExtra("countryCode", countryCode);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void closeDialogView() {
		// runOnUiThread lets this be called from the HTTP callback as well as from the UI thread.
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
		// From the click handler this runs at once, so progressDialog exists before the request is
		// sent.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = View.inflate(activity, R.layout.item_progress, null);
				progressDialog = DialogUtil.showCustomDialog(activity, view);
			}
		});
	}
}
