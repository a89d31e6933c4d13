/*
 * Shows the power-up step for a strip device, reusing the one-mini-plug layout with its second
 * icon, camera button and device ID field hidden. The host must call initListener before the next
 * button is tapped, and the tap then reports step 2.
 */
package com.tortera.smarthome.fragment.adddevice;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortera.smarthome.R;

/**
 * 第二界面
 */
public class TwoSurgePlugFragment extends Fragment {

    private Activity activity;
    private StepListener stepListener;
    private ImageView icon;
    private TextView info1Text;
    private TextView info2Text;
    private EditText deviceIdInput;


    private Button nextButton;


    public void initListener(StepListener stepListener) {
        this.stepListener = stepListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first, because initData fills in the views it finds.
        View view = inflater.inflate(R.layout.fragment_one_mini_plug, null);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        icon = (ImageView) view.findViewById(R.id.iv_oneMini_icon);
        info1Text = (TextView) view.findViewById(R.id.tv_oneMini_info1);
        // Hiding this view, the camera button and the ID input below leaves only the strip image,
        // two instructions and the next button.
        view.findViewById(R.id.iv_oneMini_icon1).setVisibility(View.GONE);
        info2Text = (TextView) view.findViewById(R.id.tv_oneMini_info2);
        nextButton = (Button) view.findViewById(R.id.btn_oneMini_next);
        view.findViewById(R.id.btn_oneMini_Camera).setVisibility(View.GONE);
        deviceIdInput = (EditText)view.findViewById(R.id.et_oneMini_MyId);
    }

    private void initData() {
        // Set here rather than in initView, and used only to read the string resources below.
        activity = getActivity();
        icon.setImageResource(R.drawable.connect_strip);
        String mPlugUP = activity.getResources().getString(R.string.PowerMeUp);
        String mTurnOn = activity.getResources().getString(R.string.WhiteLightTurnOn);
        info1Text.setText(mPlugUP);
        info2Text.setVisibility(View.VISIBLE);
        info2Text.setText(mTurnOn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener set through initListener the tap is ignored.
                if (stepListener != null) stepListener.goToStep(2);
            }
        });
        deviceIdInput.setVisibility(View.GONE);
    }
}
