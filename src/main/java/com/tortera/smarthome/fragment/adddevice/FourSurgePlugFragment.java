/*
 * Instruction step for the surge plug that reuses the mini plug's first-step layout. It hides the
 * second icon, the camera button and the ID field, and shows the green strip image with the
 * push-here text. An underlined line opens GreenLightExplainActivity for users whose green light
 * does not blink. Next asks the listener for step 4.
 */
package com.tortera.smarthome.fragment.adddevice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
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
import com.tortera.smarthome.activity.GreenLightExplainActivity;

public class FourSurgePlugFragment extends Fragment {

	private StepListener listener;
	private Activity activity;
	private EditText myIdEdit;
	private ImageView icon;
	private TextView info1,info2;
	private Button nextButton;


	public void initListener(StepListener listener){
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View retView = inflater.inflate(R.layout.fragment_one_mini_plug, null);
		initView(retView);
		initData();
		return retView;
	}

	private void initView(View retView){
		icon = (ImageView)retView.findViewById(R.id.iv_oneMini_icon);
		// Hidden because this layout is shared with the mini plug step and these extra controls do
		// not apply here.
		retView.findViewById(R.id.iv_oneMini_icon1).setVisibility(View.GONE);
		info1 = (TextView)retView.findViewById(R.id.tv_oneMini_info1);
		info2 = (TextView)retView.findViewById(R.id.tv_oneMini_info2);
		nextButton = (Button)retView.findViewById(R.id.btn_oneMini_next);
		retView.findViewById(R.id.btn_oneMini_Camera).setVisibility(View.GONE);
		myIdEdit = (EditText)retView.findViewById(R.id.et_oneMini_MyId);
	}

	private void initData(){
		activity = getActivity();
		icon.setImageResource(R.drawable.strip_green);
		String pushHere = activity.getResources().getString(R.string.PushHere);
		final String greenNotBlink = activity.getResources().getString(R.string.GreenNotBlink);
		info1.setText(pushHere);
		info2.setVisibility(View.VISIBLE);
		info2.setText(greenNotBlink);
		// Underlined to show the line is clickable. It opens the explanation screen rather than
		// changing step.
		info2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		info2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, GreenLightExplainActivity.class);
				startActivity(intent);
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (listener != null){
					listener.goToStep(4);
				}
			}
		});
		// The ID entry from the shared layout is hidden, so no ID is collected at this step.
		myIdEdit.setVisibility(View.GONE);
	}
}
