/*
 * Wi-Fi password step for the mini plug. It shows the stored "wifiName" and "wifiPsw" values, with
 * a checkbox and label that toggle password visibility. Next saves the typed password and asks the
 * listener for step 3, and the underlined network link asks for step 33. It also runs a timed
 * progress layer: startProgress shows the layer and starts a Handler loop on message 274 that adds
 * 3 per second. Reaching 100 shows a try-again toast and sends the listener to step 1. The loop
 * ends whenever running is false, which stopProgress, hiding the page and onDestroy all set.
 */
package com.tortera.smarthome.fragment.adddevice;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.PrefsHelper;

public class FourMiniPlugFragment extends Fragment {

    private StepListener listener;
    private Activity activity;

    private TextView wifiNameText,showPswToggle,networkLink;
    private EditText pswEdit;
    private Button nextButton;
    private CheckBox showPswCheckBox;
    private ProgressBar progressBar;
    private View progressLayout;
    /**
     * Shared between startProgress and the handler. running is the only thing that keeps the
     * message chain going.
     */
    private int iProgress = 0;
    private boolean running = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View retView = inflater.inflate(R.layout.fragment_mini_four_wifi, null);
        initView(retView);
        initData();
        return retView;
    }

    public void initListener(StepListener listener){
        this.listener = listener;
    }

    private void initView(View retView){
        wifiNameText = (TextView)retView.findViewById(R.id.tv_miniFour_wifi);
        progressLayout = retView.findViewById(R.id.ll_miniFour_progressLayout);
        progressLayout.setVisibility(View.VISIBLE);
        // swallows clicks while the progress layer is shown
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        progressBar = (ProgressBar)retView.findViewById(R.id.pb_miniFour_progress2);
        pswEdit = (EditText)retView.findViewById(R.id.et_miniFour_psw);
        showPswCheckBox = (CheckBox)retView.findViewById(R.id.cb_miniFour_showPsw);
        showPswToggle = (TextView)retView.findViewById(R.id.tv_miniFour_showPsw);
        // Tapping the label flips the checkbox, and the checkbox's listener switches the password
        // transformation.
        showPswToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showPswCheckBox.isChecked()){
                    showPswCheckBox.setChecked(false);
                } else {
                    showPswCheckBox.setChecked(true);
                }
            }
        });
        showPswCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //如果选中，显示密码
                    pswEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Keeps the cursor at the end of the password after the transformation
                    // changes.
                    pswEdit.setSelection(pswEdit.getText().toString().length());

                } else {
                    //否则隐藏密码
                    pswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pswEdit.setSelection(pswEdit.getText().toString().length());
                }
            }
        });
        networkLink = (TextView)retView.findViewById(R.id.tv_miniFour_network);
        networkLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        networkLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // Sends the listener to step 33, a different step from the one Next leads to.
                    listener.goToStep(33);
                }
            }
        });
        nextButton = (Button)retView.findViewById(R.id.btn_miniFour_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the password before leaving. initData here and FiveSurgePlugFragment both
                // read this "wifiPsw" key to pre-fill their fields.
                PrefsHelper.getPrefs(activity).putString("wifiPsw",pswEdit.getText().toString());
                if (listener != null){
                    listener.goToStep(3);
                }
            }
        });
    }

    private int itemWidth;
    private String powwowText,tryAgainText;
    private void initData(){
        activity = getActivity();
        powwowText = getResources().getString(R.string.powwow);
        tryAgainText = getResources().getString(R.string.TryAgain);
        // A tenth of the screen width, for example 108 px on a 1080 px-wide screen.
        itemWidth = APP.getScreenSize(activity).x / 10;
        String wifiName = PrefsHelper.getPrefs(activity).getString("wifiName");
        wifiNameText.setText(wifiName);
        String pwd = PrefsHelper.getPrefs(activity).getString("wifiPsw");
        pswEdit.setText(pwd);
        certType = PrefsHelper.getPrefs(activity).getString("certType");
        encryptType = PrefsHelper.getPrefs(activity).getString("encryptType");
    }

    /**
     * Posted to the UI thread so the bar is changed only from there, whichever thread calls this.
     */
    private void updateProgress(final int value){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(value);
            }
        });
    }

    public void startProgress(){
        iProgress = 0;
        running = true;
        setProgressVisibility(View.VISIBLE);
        // Removes any pending 274 before sending a new one. Without this, a restart would leave
        // two chains each adding 3 per second.
        handler.removeMessages(274);
        handler.sendEmptyMessage(274);
    }

    /**
     * Only clears the flag. The next pending 274 returns early without rescheduling, which ends
     * the chain, and the layer stays visible.
     */
    public void stopProgress(){
        running = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.logDebug("aaaaa FourMiniPlugFragment","isVisibleToUser = " + isVisibleToUser);
        // Hiding the page stops the countdown the same way stopProgress does. Becoming visible
        // again does not restart it.
        if (!isVisibleToUser){
            running = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        // Drops any queued 274 so none is handled after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private String certType,encryptType;
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message arriving while stopped is dropped and nothing is rescheduled, so this is
            // the loop's exit.
            if (!running){
                return;
            }

            switch (msg.what){
                case 274:
                    iProgress += 3;
                    LogUtil.logDebug("aaaaa FourMiniPlugFragment","iProgress = " + iProgress);
                    updateProgress(iProgress);
                    // Trace: the first tick runs at once and each later one a second apart, giving
                    // 3, 6, up to 99 after 33 ticks. The 34th tick reaches 102, about 33 seconds
                    // after start, and triggers the timeout.
                    if (iProgress >= 100){
                        CommonUtils.showShortToast(activity,tryAgainText);
                        if (listener != null){
                            listener.goToStep(1);
                        }
                    } else {
                        handler.sendEmptyMessageDelayed(274,1000);
                    }
                    break;
            }
        }
    };

    public void setProgressVisibility(final int visibility){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(visibility);
            }
        });
    }

    public String getWifiName(){
        return wifiNameText.getText().toString();
    }

    /**
     * Unlike FiveSurgePlugFragment.setSSID, nothing is kept when the activity is missing, so an
     * early call is lost.
     */
    public void setWifiName(final String wifiName){
        if (activity == null || activity.isDestroyed()){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wifiNameText.setText(wifiName);
            }
        });
    }

    public String getPsw(){
        return pswEdit.getText().toString();
    }
}
