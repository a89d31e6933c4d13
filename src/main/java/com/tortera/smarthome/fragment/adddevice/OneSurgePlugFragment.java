/*
 * Reuses the mini-plug layout for the surge plug's Wi-Fi step. It shows a Wi-Fi help picture with
 * one instruction line and hides the small plug icon, the second text line, the camera button and
 * the ID field. onCreateView binds the widgets first and fills them second, because initData
 * writes to the fields that initView sets. The Next button asks the StepListener for step 1, and
 * does nothing if initListener was never called.
 */
package com.tortera.smarthome.fragment.adddevice;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortera.smarthome.R;

public class OneSurgePlugFragment extends Fragment {

    private Activity activity;
    private StepListener listener;

    private ImageView iconView;
    private TextView info1View;
    private TextView info2View;
    private Button nextButton;
    private EditText idInput;

    public void initListener(StepListener stepListener) {
        listener = stepListener;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_mini_plug, null);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        iconView = view.findViewById(R.id.iv_oneMini_icon);

        // The small plug icon is not used on this screen, so it is hidden rather than kept in a
        // field.
        view.findViewById(R.id.iv_oneMini_icon1).setVisibility(View.GONE);

        info1View = view.findViewById(R.id.tv_oneMini_info1);
        info2View = view.findViewById(R.id.tv_oneMini_info2);

        nextButton = view.findViewById(R.id.btn_oneMini_next);

        view.findViewById(R.id.btn_oneMini_Camera).setVisibility(View.GONE);

        idInput = view.findViewById(R.id.et_oneMini_MyId);
    }

    private void initData() {
        // The fragment must be attached when onCreateView runs, because the resources are read
        // straight from this activity.
        activity = getActivity();

        String ConnectWIFI = activity.getResources().getString(R.string.ConnectWIFI);

        iconView.setImageResource(R.drawable.wifi_help);

        info1View.setText(ConnectWIFI);

        // Only one instruction line is shown here, so the second line is removed from the layout.
        info2View.setVisibility(View.GONE);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.goToStep(1);
                }
            }
        });

        // No ID is entered at this step, so the input is hidden.
        idInput.setVisibility(View.GONE);
    }
}
