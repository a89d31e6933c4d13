/*
 * Shows the instruction screen for joining a bulb or plug to Wi-Fi during device setup, with text
 * and icons sized from the screen and a help link. It also has a progress overlay that blocks
 * touches. The host passes a StepListener through initListener and may call setStep and
 * setHelpPosition before or after the view exists; until initView runs, setStep only stores the
 * value. The next button always reports step 2 to the listener. A hint dialog opens once the
 * fragment is both started and visible to the user, unless the user has ticked the checkbox that
 * stores "NotShow" as 1 in PrefsHelper.
 */
package com.tortera.smarthome.fragment.adddevice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.activity.LightHelpActivity;
import com.tortera.smarthome.activity.SmartPlugHelpActivity;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogHelper;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.PrefsHelper;

public class TwoMiniPlugFragment extends Fragment {

    private Activity activity;
    private StepListener stepListener;
    private TextView tvOne, tvThree;
    private TextView titleText;
    private TextView msgText2;
    private TextView wifiText;
    private TextView progressText;
    private View progressLayout;
    private Button nextButton;
    private String selectWifiText;
    private String connectBulbText;
    private String connectPlugText;
    private String selectWifi3Text;
    /**
     * Title text of the current step, which showProgress reuses as the overlay message; it stays
     * null until setStep runs with 1 or 2 while the views exist.
     */
    private String currentText;
    private int step = 2;//1为bulb，2为plug
    /**
     * Sent as the "position" extra to SmartPlugHelpActivity when step is not 1; stays 1 unless
     * setHelpPosition is called.
     */
    private int helpPosition = 1;
    private TextView hyperlinkText;
    private ImageView iconImage;

    /**
     * Must be called before the next button is pressed, otherwise the click does nothing.
     */
    public void initListener(StepListener stepListener) {
        this.stepListener = stepListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before initData, because initData relies on the activity field and the
        // views that initView looks up.
        View view = inflater.inflate(R.layout.fragment_four_mini_plug, null);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        activity = getActivity();
        int screenWidth = APP.getDisplayMetrics(activity).widthPixels;
        connectPlugText = activity.getResources().getString(R.string.ConnectPlug2);
        connectBulbText = activity.getResources().getString(R.string.ConnectToBulb2);
        selectWifiText = activity.getResources().getString(R.string.SelectWiFi2);
        selectWifi3Text = activity.getResources().getString(R.string.SelectWiFi3);
        tvOne = (TextView) view.findViewById(R.id.tv_fourMini_one);
        // Body text is a twenty-fifth of the screen width in pixels, e.g. 43 px on a 1080 px wide
        // screen; the title below uses a twentieth, 54 px.
        CommonUtils.setTextSizePx(tvOne, screenWidth / 25);
        tvThree = (TextView) view.findViewById(R.id.tv_fourMini_three);
        CommonUtils.setTextSizePx(tvThree, screenWidth / 25);
        hyperlinkText = (TextView) view.findViewById(R.id.tv_fourMini_hyperlink);
        hyperlinkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        CommonUtils.setTextSizePx(hyperlinkText, screenWidth / 25);
        nextButton = (Button) view.findViewById(R.id.btn_oneMini_next);
        titleText = (TextView) view.findViewById(R.id.tv_forMini_title);
        CommonUtils.setTextSizePx(titleText, screenWidth / 20);

        msgText2 = (TextView) view.findViewById(R.id.tv_fourMini_msg2);
        CommonUtils.setTextSizePx(msgText2, screenWidth / 25);
        wifiText = (TextView) view.findViewById(R.id.tv_fourMini_wifi);
        CommonUtils.setTextSizePx(wifiText, screenWidth / 25);
        progressText = (TextView) view.findViewById(R.id.pb_miniFour_msg);
        progressLayout = view.findViewById(R.id.ll_miniFour_progressLayout);
        progressLayout.setVisibility(View.GONE);
        // Swallows clicks so the views under the progress overlay stay inactive
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        iconImage = (ImageView) view.findViewById(R.id.iv_fourMini_three);
        // Applies a step set before the view existed, since setStep skips the view updates while
        // titleText is null.
        setStep(step);
    }

    public void setStep(int step) {
        this.step = step;
        // Before onCreateView only the field is stored, and initView replays it later.
        if (titleText == null || msgText2 == null) return;
        // Values other than 1 and 2 change the field but leave the texts and currentText as they
        // were.
        if (1 == step) {
            currentText = connectBulbText;
            titleText.setText(connectBulbText);
            msgText2.setText(selectWifi3Text);
        } else if (2 == step) {
            currentText = connectPlugText;
            titleText.setText(connectPlugText);
            msgText2.setText(selectWifiText);
        }
    }

    public void setHelpPosition(int position) {
        this.helpPosition = position;
    }

    private void initData() {
        int screenWidth = APP.getDisplayMetrics(activity).widthPixels;
        // Takes the x component of the screen size, which sets the wifi icon height and the icon
        // image height below.
        int screenHeight = APP.getScreenSize(activity).x;
        Drawable topRight1 = activity.getResources().getDrawable(R.drawable.iphone_setting);
        // Square settings icon a ninth of the screen width, e.g. 120 px on a 1080 px screen.
        topRight1.setBounds(0, 0, screenWidth / 9, screenWidth / 9);
        tvOne.setCompoundDrawablePadding(10);
        tvOne.setCompoundDrawables(null, null, topRight1, null);

        // Decoded only to read its pixel size, so the wifi icon height can follow the bitmap's
        // aspect ratio.
        Bitmap wifiBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.wifi_512);
        int bmpW = wifiBmp.getWidth();
        int bmpH = wifiBmp.getHeight();
        // screenHeight / 9 is integer division before the float multiply; e.g. an x of 1080 and a
        // 400 by 300 bitmap give 120 / 400 = 0.3, so height becomes 90.
        float WRate = screenHeight / 9 * 1.0f / bmpW;
        int height = (int) (bmpH * WRate);
        Drawable topRight3 = activity.getResources().getDrawable(R.drawable.wifi_512);
        topRight3.setBounds(0, 0, screenWidth / 9, height);
        wifiText.setCompoundDrawablePadding(10);
        wifiText.setCompoundDrawables(null, null, topRight3, null);
        ViewGroup.LayoutParams params = iconImage.getLayoutParams();
        // A seventh of the x size, e.g. 154 px for 1080.
        params.height = screenHeight / 7;
        iconImage.setLayoutParams(params);
        iconImage.setImageResource(R.drawable.icon);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always reports 2, whatever the step field holds.
                if (stepListener != null) stepListener.goToStep(2);
            }
        });
        hyperlinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Step 1 opens the light help; any other value, including the default 2, opens the
                // plug help at helpPosition.
                if (1 == step) {
                    Intent intent = new Intent(activity, LightHelpActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, SmartPlugHelpActivity.class);
                    intent.putExtra("position", helpPosition);
                    startActivity(intent);
                }

            }
        });
        // Any stored non-zero value suppresses the hint dialog for this fragment instance.
        notShown = PrefsHelper.getInstance(activity).getInt("NotShow") != 0;
    }


    /**
     * Posts to the UI thread so callers on other threads can toggle the overlay; nothing happens
     * before the view is created.
     */
    public void showProgress(final Activity activity, final boolean show) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressLayout != null)
                    if (show) {
                        // Shows the same text as the title, as set by setStep.
                        progressText.setText(currentText);
                        progressLayout.setVisibility(View.VISIBLE);
                    } else {
                        progressLayout.setVisibility(View.GONE);
                    }
            }
        });
    }

    /**
     * False before onCreateView, because progressLayout is still null then.
     */
    public boolean isProgressShowing() {
        return progressLayout != null && progressLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here and in onResume and cleared in onPause; onStop leaves it unchanged.
        started = true;
        LogUtil.logDebug("aaaaa TwoMiniPlugFragment", "onStart() ");
        // Covers the case where the fragment became visible before it started.
        if (shouldShowHint()) {
            hintDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        started = true;
        LogUtil.logDebug("aaaaa TwoMiniPlugFragment", "onResume() ");
    }

    @Override
    public void onPause() {
        super.onPause();
        started = false;
        LogUtil.logDebug("aaaaa TwoMiniPlugFragment", "onPause() ");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.logDebug("aaaaa TwoMiniPlugFragment", "onStop() ");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.logDebug("aaaaa TwoMiniPlugFragment", "hidden() " + hidden);
    }

    private boolean visibleToUser = false;
    /**
     * The hint dialog needs both this and visibleToUser to be true.
     */
    private boolean started = false;

    public boolean shouldShowHint() {
        return visibleToUser && started;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.logDebug("aaaaa TwoMiniPlugFragment", "isVisibleToUser() " + isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        // Covers the case where the fragment had already started when it became visible, so the
        // dialog can be requested from either path.
        if (shouldShowHint()) {
            hintDialog();
        }
    }

    boolean notShown = false;

    public void hintDialog() {
        // The flag is loaded in initData and updated as soon as the checkbox below changes.
        if (notShown) return;
        if (Build.VERSION.SDK_INT < 26) {
        }
        LogUtil.logDebug("aaaaa TwoMiniPlugFragment", "hintDialog() ");
        // A new dialog is built only when none is showing, so repeated calls from onStart and
        // setUserVisibleHint do not stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogHelper.getInstance().createDialog(activity);
            View view = View.inflate(activity, R.layout.item_content_hint, null);
            dialog.setView(view);
            view.findViewById(R.id.btn_hint_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_login_savePsw);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Updates the flag at once and stores 1 or 0, so later calls and fragments
                    // created later skip the dialog.
                    notShown = b;
                    PrefsHelper.getInstance(activity).putInt("NotShow", b ? 1 : 0);
                }
            });
            TextView textView = (TextView) view.findViewById(R.id.tv_login_savePsw);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling the checkbox from its label also fires the change listener above,
                    // so the preference is saved either way.
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }
                }
            });
            // Back presses do not close it, so only the yes button dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    DialogHelper dialog;
}
