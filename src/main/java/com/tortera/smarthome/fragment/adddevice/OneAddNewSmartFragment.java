/*
 * Intro page for adding a chosen device. setDeviceInfo supplies the name and image path, which
 * initData reads once, so it has to be called before the view is created. The title shows the
 * name, and two instruction lines wrap it in quotes, with word order chosen by language. Glide
 * loads the device image from the SMART prefix plus the path. Next asks the listener for step 1.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortera.smarthome.R;
import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.view.simple.ImageTransformation;

public class OneAddNewSmartFragment extends Fragment {

	private StepListener listener;
	private Activity activity;
	private TextView titleText,info1,info2;
	private ImageView image;
	private Button nextButton;
	/**
	 * Read only in initData. setDeviceInfo called after onCreateView does not update the shown
	 * text or image.
	 */
	private String deviceName = "",imagePath = "";
	private String addToText,pleaseToText;
	private int screenWidth;

	public void initListener(StepListener listener){
		this.listener = listener;
	}

	public void setDeviceInfo(String deviceName,String imagePath){
		this.deviceName = deviceName;
		this.imagePath = imagePath;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View retView = inflater.inflate(R.layout.activity_add_new_smart, null);
		initView(retView);
		initData();
		return retView;
	}

	private void initView(View retView){
		screenWidth = APP.getScreenSize(getActivity()).x;
		titleText = (TextView)retView.findViewById(R.id.tv_addNewSmart_title);
		info1 = (TextView)retView.findViewById(R.id.tv_addNewSmart_info1);
		info2 = (TextView)retView.findViewById(R.id.tv_addNewSmart_info2);
		image = (ImageView)retView.findViewById(R.id.iv_addNewSmart_image);
		// Makes the image square at a fifth of the screen width, for example 216 by 216 px on a
		// 1080 px-wide screen.
		ViewGroup.LayoutParams params = image.getLayoutParams();
		params.width = screenWidth / 5;
		params.height = screenWidth / 5;
		image.setLayoutParams(params);
		nextButton = (Button)retView.findViewById(R.id.btn_addNewSmart_next);
	}

	private void initData(){
		activity = getActivity();
		addToText = getResources().getString(R.string.AddTo);
		pleaseToText = activity.getResources().getString(R.string.PleaseTo);
		titleText.setText("" + deviceName);
		String info11,info22;
		// some languages put the device name before the text
		if (CommonUtils.isJapanese(activity)){
			info11 = "\"" + deviceName + "\"" + addToText;
			info22 = "\"" + deviceName + "\"" + pleaseToText;
		} else {
			info11 = addToText + "\"" + deviceName + "\"";
			info22 = pleaseToText + "\"" + deviceName + "\"";
		}

		info1.setText(info11);
		info2.setText(info22);
		// The URL is OtherCode.SMART followed by imagePath. ImageTransformation is applied to the
		// loaded image, and the source image is cached on disk.
		Glide.with(activity).load(OtherCode.SMART + imagePath)
				.transform(new ImageTransformation(activity)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);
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
