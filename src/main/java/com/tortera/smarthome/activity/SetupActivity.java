/*
 * Sends a Wi-Fi network's name and password to a device through the HiFlying SmartLink library's
 * SnifferSmartLinker. initData fills the SSID from the saved "wifiName" preference or, failing
 * that, the phone's current network, and the password from "wifiPsw". The OK button opens a
 * cancellable progress dialog and calls startSmartLink, which may save both values and starts the
 * linker; a timeout or a failed start closes the dialog and shows an error dialog, while a linked
 * module closes it with a success toast. The back key on the dialog and onDestroy both stop the
 * linker.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v3.SnifferSmartLinker;
import com.tortera.smarthome.R;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogHelper;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.PrefsHelper;

//设置

public class SetupActivity extends BaseActivity implements OnClickListener {
    private Activity activity;

    /**
     * Set on the first start and used by stopSmartLink; null until then.
     */
    private SnifferSmartLinker smartLinkManager;
    private String wifiName;
    private EditText ssidEdit, pswEdit;
    private CheckBox savePswBox;
    private TextView savePswView;

    private AlertDialog progressDialog;
    /**
     * Strings for the title, toast and error dialog, loaded once in initData.
     */
    private String setupTitle, timeOutMsg, successMsg, okMsg, errorMsg, cannotConnectMsg;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setup;
    }

    @Override
    protected void initView() {
        activity = this;

        ssidEdit = (EditText) findViewById(R.id.et_setup_ssid);
        pswEdit = (EditText) findViewById(R.id.et_setup_psw);
        savePswView = (TextView) findViewById(R.id.tv_setup_savePsw);
        savePswView.setOnClickListener(this);
        // The text beside the checkbox toggles it too, as handled in onClick.
        savePswBox = (CheckBox) findViewById(R.id.cb_setup_savePsw);

        View startView = findViewById(R.id.btn_setup_ok);
        startView.setOnClickListener(this);

        TextView msg1 = (TextView) findViewById(R.id.tv_setup_msg1);
        msg1.setTypeface(APP.getLightTypeface(activity));

        TextView msg2 = (TextView) findViewById(R.id.tv_setup_msg2);
        msg2.setTypeface(APP.getLightTypeface(activity));

        TextView msg3 = (TextView) findViewById(R.id.tv_setup_msg3);
        msg3.setTypeface(APP.getLightTypeface(activity));

        TextView msg4 = (TextView) findViewById(R.id.tv_setup_msg4);
        msg4.setTypeface(APP.getLightTypeface(activity));

        TextView msg5 = (TextView) findViewById(R.id.tv_setup_msg5);
        msg5.setTypeface(APP.getLightTypeface(activity));
    }

    @Override
    protected void initData() {
        getWifiSSID();

        setupTitle = activity.getResources().getString(R.string.setup);
        timeOutMsg = activity.getResources().getString(R.string.TimeOut);
        successMsg = activity.getResources().getString(R.string.Success);
        okMsg = activity.getResources().getString(R.string.OK);
        errorMsg = activity.getResources().getString(R.string.Error);
        cannotConnectMsg = activity.getResources().getString(R.string.CannotConnect);

        setBaseTitle(setupTitle);
        setLeftImageVisible(true);

        ssidEdit.setText(wifiName);
    }

    /**
     * 获取WiFi和密码
     */
    private void getWifiSSID() {
        // A saved SSID takes priority; only a null saved value falls back to
        // CommonUtils.getWifiSsid. The password field is filled from preferences either way.
        wifiName = PrefsHelper.getInstance(activity).getString("wifiName");
        pswEdit.setText(PrefsHelper.getInstance(activity).getString("wifiPsw"));

        if (wifiName == null) {
            wifiName = CommonUtils.getWifiSsid(activity);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setup_ok:
                // Shows the cancellable progress dialog, then starts linking with whatever the
                // fields hold.
                dialogView2();
                startSmartLink(ssidEdit.getText().toString(), pswEdit.getText().toString(), savePswBox.isChecked());
                break;
            case R.id.tv_setup_savePsw:
                if (savePswBox.isChecked()) {
                    savePswBox.setChecked(false);
                } else {
                    savePswBox.setChecked(true);
                }
                break;
        }
    }

    /**
     * Values are saved only when the box is checked; unchecking it does not remove values saved
     * earlier.
     */
    private void startSmartLink(String ssid, String psw, boolean isChecked) {
        if (isChecked) {
            PrefsHelper.getInstance(activity).putString("wifiName", ssid);
            PrefsHelper.getInstance(activity).putString("wifiPsw", psw);
        }

        LogUtil.logDebug("aaaaaaaaaa", "startSmartLink()" + ssid);
        // The linker comes from the static getInstence() accessor rather than a constructor.
        smartLinkManager = SnifferSmartLinker.getInstence();
        smartLinkManager.setOnSmartLinkListener(new OnSmartLinkListener() {
            // Closing the progress dialog and showing the error dialog both post their work to the
            // UI thread.
            public void onTimeOut() {
                closeDialogView();
                dialogErr();
            }

            // The module's MAC is only logged.
            public void onLinked(SmartLinkedModule linkedModule) {
                LogUtil.logDebug("aaaaaaaaaa", "arg0.getMac()" + linkedModule.getMac());
                closeDialogView();
                CommonUtils.showShortToast(activity, successMsg);
            }

            // Only logged; the dialog is handled by onTimeOut and onLinked.
            public void onCompleted() {
                LogUtil.logDebug("aaaaaaaaaa", "onCompleted()");
            }
        });

        // A failure to start closes the progress dialog and shows the error dialog.
        try {
            // The library takes the password first, then the SSID.
            smartLinkManager.start(activity, psw, ssid);
        } catch (Exception e) {
            e.printStackTrace();
            closeDialogView();
            dialogErr();
        }
    }

    /**
     * Does nothing when no dialog was created yet or it is no longer showing.
     */
    private void closeDialogView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void dialogView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View contentView = View.inflate(activity, R.layout.item_progress, null);
                progressDialog = DialogUtil.showCustomDialog(activity, contentView);
            }
        });
    }

    /**
     * One-button error dialog: its positive button dismisses it, and the second-button callback is
     * empty because no second button is set.
     */
    private void dialogErr() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final DialogHelper dialog = DialogHelper.getInstance().createDialog(activity);
                dialog.setTitle(errorMsg);
                dialog.setMessage(cannotConnectMsg);
                dialog.setPositiveButton(okMsg);
                dialog.setmClickListener(new DialogHelper.ButtonClickListener() {
                    @Override
                    public void btn1() {
                        dialog.dismiss();
                    }

                    @Override
                    public void btn2() {
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Progress dialog for the OK button. Its key listener closes the dialog and stops linking on
     * back, or on the first home key event; returning false leaves the key to the dialog's normal
     * handling.
     */
    private void dialogView2() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View contentView = View.inflate(activity, R.layout.item_progress, null);
                progressDialog = DialogUtil.showCustomDialogWithKeyListener(activity, contentView, new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        LogUtil.logDebug("aaaaa SetupActivity", "onKey()");
                        if (keyCode == KeyEvent.KEYCODE_BACK || (keyCode == KeyEvent.KEYCODE_HOME && event.getRepeatCount() == 0)) {
                            closeDialogView();
                            stopSmartLink();
                        }
                        return false;
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the linker before teardown so linking does not carry on after the screen closes.
        stopSmartLink();
        super.onDestroy();
    }

    /**
     * Does nothing before the first start; any exception from stop() is printed and swallowed.
     */
    private void stopSmartLink() {
        try {
            if (smartLinkManager != null) {
                smartLinkManager.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
