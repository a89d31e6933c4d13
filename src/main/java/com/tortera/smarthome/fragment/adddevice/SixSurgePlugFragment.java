/*
 * Shows a strip picture with two lines of text and an OK button. Tapping OK asks the StepListener
 * for step 6. It uses the surge-plug layout with its Wi-Fi row hidden. onCreateView binds the
 * views in initView and then fills them in initData, which reads the strings from the activity
 * attached at that time.
 */
package com.tortera.smarthome.fragment.adddevice;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.util.CommonUtils;

public class SixSurgePlugFragment extends Fragment {

    private Activity activity;
    private StepListener listener;

    private ImageView iconView;
    private TextView info1View;
    private TextView info2View;
    private Button nextButton;

    public void initListener(StepListener stepListener) {
        listener = stepListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_surge_plug, null);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        iconView = view.findViewById(R.id.iv_oneSurge_icon);

        // The Wi-Fi row of this shared layout has no use on this screen.
        view.findViewById(R.id.ll_oneSurge_wifiLinear).setVisibility(View.GONE);
        info1View = view.findViewById(R.id.tv_oneSurge_info1);
        info2View = view.findViewById(R.id.tv_oneSurge_info2);
        nextButton = view.findViewById(R.id.btn_oneSurge_next);
    }

    private void initData() {
        activity = getActivity();

        iconView.setImageResource(R.drawable.strip_info);

        String Hurray = activity.getResources().getString(R.string.Hurray);
        String Appliances = activity.getResources().getString(R.string.Appliances);
        String OK = activity.getResources().getString(R.string.OK);

        // On a Japanese locale the first line becomes INVISIBLE rather than GONE, so it keeps its
        // space and the rest of the layout does not move. Its text is still set below.
        if (CommonUtils.isJapanese(activity)) {
            info1View.setVisibility(View.INVISIBLE);
        }

        info1View.setText(Hurray);
        info2View.setVisibility(View.VISIBLE);
        info2View.setText(Appliances);

        // The Next button of the layout is relabelled OK.
        nextButton.setText(OK);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Jumps to step 6 rather than the next number.
                    listener.goToStep(6);
                }
            }
        });
    }
}
