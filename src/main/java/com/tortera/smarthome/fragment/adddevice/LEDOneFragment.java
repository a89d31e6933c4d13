/*
 * First LED setup step. It shows a light icon sized to the screen with the power-up instruction,
 * and Next asks the listener for step 1.
 */
package com.tortera.smarthome.fragment.adddevice;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.activity.APP;

public class LEDOneFragment extends Fragment {

	private StepListener listener;

	private Activity activity;
	private Button nextButton;
	private TextView infoText;
	private ImageView icon;

	public void initListener(StepListener listener){
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View retView = inflater.inflate(R.layout.fragment_led_one, null);
		initView(retView);
		initData();
		return retView;
	}

	private void initView(View retView){
		nextButton = (Button)retView.findViewById(R.id.btn_oneLed_next);
		infoText = (TextView)retView.findViewById(R.id.tv_oneLed_info1);
		icon = (ImageView)retView.findViewById(R.id.iv_oneLed_icon1);
	}

	private void initData(){
		activity = getActivity();
		int screenWidth = APP.getDisplayMetrics(activity).widthPixels;
		Drawable light = activity.getResources().getDrawable(R.drawable.light);
		// The icon bounds are a sixth of the screen width on each side, for example 180 by 180 px
		// on a 1080 px-wide screen.
		light.setBounds(0,0,screenWidth / 6,screenWidth / 6);
		icon.setImageDrawable(light);
		String powerOn = activity.getResources().getString(R.string.PowerUp);
		infoText.setText(powerOn);

		infoText.setVisibility(View.VISIBLE);
		// When no listener has been set through initListener, tapping Next does nothing.
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null){
					listener.goToStep(1);
				}
			}
		});
	}


}
