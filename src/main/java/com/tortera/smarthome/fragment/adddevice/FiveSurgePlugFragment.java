/*
 * Wi-Fi confirmation step for the surge plug. It shows the connected network's SSID read-only and
 * pre-fills the password from the stored "wifiPsw" value, with a checkbox and label that toggle
 * password visibility. Next asks the listener for step 5 only when isSsidMatched holds; otherwise
 * it shows a dialog asking to connect to Wi-Fi. If no SSID was supplied through setSSID, initData
 * reads it directly when the network and Wi-Fi state permissions are held. Otherwise it requests
 * them, and onRequestPermissionsResult fills the SSID in for request code 2.
 */
package com.tortera.smarthome.fragment.adddevice;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.PermissionUtils;
import com.tortera.smarthome.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class FiveSurgePlugFragment extends Fragment {

	private StepListener listener;
	private Activity activity;
	private String ssid;
	private EditText ssidEdit,pswEdit;
	private CheckBox showCheckBox;
	private ImageView icon;
	private TextView info1,info2,showToggle;
	private Button nextButton;
	private String checkWifiText,connectWifiText,okText;
	/**
	 * visibleToUser follows setUserVisibleHint. started is true from onStart until onPause.
	 * isVisibleAndStarted needs both.
	 */
	private boolean visibleToUser = false,started = false;
	/**
	 * Reused across calls, so it is cleared before each fill to avoid asking for a permission
	 * twice.
	 */
	private List<String> permissionsToRequest = new ArrayList<>();


	public void initListener(StepListener listener){
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View retView = inflater.inflate(R.layout.fragment_one_surge_plug, null);
		initView(retView);
		initData();
		return retView;
	}

	private void initView(View retView){
		icon = (ImageView)retView.findViewById(R.id.iv_oneSurge_icon);
		ssidEdit = (EditText)retView.findViewById(R.id.et_oneSurge_ssid);
		// The SSID comes from the connected network, not from typing, and isSsidMatched compares
		// the currently connected network's SSID with ssid.
		ssidEdit.setEnabled(false);
		pswEdit = (EditText)retView.findViewById(R.id.et_oneSurge_psw);
		info1 = (TextView)retView.findViewById(R.id.tv_oneSurge_info1);
		info2 = (TextView)retView.findViewById(R.id.tv_oneSurge_info2);
		nextButton = (Button)retView.findViewById(R.id.btn_oneSurge_next);
		showCheckBox = (CheckBox)retView.findViewById(R.id.cb_oneSurge_show);
		showToggle = (TextView)retView.findViewById(R.id.tv_oneSurge_show);
		// Tapping the label flips the checkbox. The checkbox's change listener then does the
		// actual show or hide.
		showToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (showCheckBox.isChecked()) {
					showCheckBox.setChecked(false);
				} else {
					showCheckBox.setChecked(true);
				}
			}
		});
		showCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					//如果选中，显示密码
					pswEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					// Moves the cursor back to the end of the text after the transformation is
					// swapped.
					pswEdit.setSelection(pswEdit.getText().toString().length());
				} else {
					//否则隐藏密码
					pswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					pswEdit.setSelection(pswEdit.getText().toString().length());
				}
			}
		});
	}

	/**
	 * True only when Wi-Fi is connected and the current network's SSID equals ssid, both non-empty; null or
	 * empty on either side gives false.
	 */
	private boolean isSsidMatched(){
		if (CommonUtils.isWifiConnected(activity)){
			String nowSSID = CommonUtils.getWifiSsid(activity);
			if (ssid != null && ssid.length() != 0 && nowSSID != null && nowSSID.length() != 0 && nowSSID.equals(ssid)){
				return true;
			}
		}
		return false;
	}

	private void initData(){
		// activity must be set here before anything below uses it. initView has already run, so
		// every view field is ready.
		activity = getActivity();
		icon.setImageResource(R.drawable.wifi_512);
		final String tellMeWifiPsw = activity.getResources().getString(R.string.TellMeWIFIPW);
		final String tapNextComplete = activity.getResources().getString(R.string.TapNextComplete);
		checkWifiText = activity.getResources().getString(R.string.CheckWifi);
		connectWifiText = activity.getResources().getString(R.string.ConnectWifi);
		okText = activity.getResources().getString(R.string.OK);
		info1.setText(tellMeWifiPsw);
		info2.setVisibility(View.VISIBLE);
		info2.setText(tapNextComplete);
		nextButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A password shorter than 8 characters still proceeds, since that branch does
				// nothing.
				if (isSsidMatched()){
					String psw = getPsw();
					if (psw != null && psw.length() < 8){
					}
					if (listener != null){
						listener.goToStep(5);
					}
				} else {
					hintDialog(connectWifiText);
				}

			}
		});

		// "wifiPsw" is the key FourMiniPlugFragment writes when its Next is tapped, so the
		// password typed on that step appears here.
		String str = PrefsHelper.getPrefs(activity).getString("wifiPsw");

		// The lookup is skipped when setSSID already stored a non-empty SSID before the view was
		// created.
		if (ssid == null || ssid.length() == 0){
			permissionsToRequest.clear();
			if (!CommonUtils.hasPermission(activity, "android.permission.ACCESS_NETWORK_STATE"))
				permissionsToRequest.add("android.permission.ACCESS_NETWORK_STATE");
			if (!CommonUtils.hasPermission(activity, "android.permission.ACCESS_WIFI_STATE"))
				permissionsToRequest.add("android.permission.ACCESS_WIFI_STATE");

			// When a permission is missing, ssid stays as it was and the field is filled later by
			// the permission result. When both are held, the SSID is read at once.
			if (!permissionsToRequest.isEmpty()){
				String[] psArray = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
				PermissionUtils.requestPermissions(activity,psArray);
			} else {
				ssid = CommonUtils.getWifiSsid(activity);
			}
		}
		ssidEdit.setText(ssid);
		pswEdit.setText(str);
	}

	/**
	 * Returns the field's text rather than ssid. The two match because the field is disabled and
	 * is only set from ssid.
	 */
	public String getSsid(){
		return ssidEdit.getText().toString();
	}

	public String getPsw(){
		return pswEdit.getText().toString();
	}

	private void setSSIDHint(final String hint){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ssidEdit.setHintTextColor(Color.RED);
				ssidEdit.setHint(hint);
			}
		});
	}

	/**
	 * ssid is stored before the activity check. A call made before the view exists is therefore
	 * kept, and initData later shows it without its own lookup.
	 */
	public void setSSID(final String ssid){
		this.ssid = ssid;

		if (activity == null || activity.isDestroyed()){
			return;
		}

		// Posting to the UI thread lets this be called from any thread. The null check covers a
		// view that has not been created.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (ssidEdit != null) {
					ssidEdit.setText(ssid);
				}
			}
		});
	}

	private void getNowSSID(){
	}

	@Override
	public void onStart() {
		super.onStart();
		started = true;
		LogUtil.logDebug("aaaaa FiveSurgePlugFragment","onStart() ");
		if (isVisibleAndStarted()) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.logDebug("aaaaa FiveSurgePlugFragment","onResume() ");

	}

	@Override
	public void onPause() {
		super.onPause();
		started = false;
		LogUtil.logDebug("aaaaa FiveSurgePlugFragment","onPause() ");

	}

	public boolean isVisibleAndStarted() {
		return visibleToUser && started;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogUtil.logDebug("aaaaa FiveSurgePlugFragment","isVisibleToUser() " + isVisibleToUser);
		visibleToUser = isVisibleToUser;
		if (isVisibleAndStarted()) {

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Each denied permission whose rationale would be shown ends handling at once, leaving the
		// SSID unread and skipping super. Example: results [GRANTED, DENIED] with a rationale for
		// the second returns early. A denial without a rationale lets the loop continue, and the
		// SSID is then read and pushed through setSSID.
		if (requestCode == 2){
			for (int i = 0 ; i < grantResults.length ; i++){
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED){

				} else {
					boolean b = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
					if (b){
						return;
					}

				}
			}
			ssid = CommonUtils.getWifiSsid(activity);
			setSSID(ssid);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Does nothing once the activity is gone. Otherwise the dialog is posted to the UI thread, so
	 * it can be called from any thread.
	 */
	private void hintDialog(final String hint){
		if (activity == null || activity.isDestroyed()){
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtil.showSimpleDialog(activity, hint, okText);
			}
		});
	}
}
