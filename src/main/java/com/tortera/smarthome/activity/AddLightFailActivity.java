/*
 * Shows a hint screen after adding a device fails, picking its texts and pictures from two intent
 * extras: a "position2" of 1 gives the plug or surge layout, and any other value gives the light
 * layout. Within the plug layout, "position" chooses the mini plug, the e plug, or by default the
 * smart surge. onCreate drops the title bar, sets the layout, and then runs initView followed by
 * initData, because initData reads the views and extras that initView stores. The "again" button
 * only calls APP.exitAddDeviceActivity and closes.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortera.smarthome.R;

public class AddLightFailActivity extends Activity implements OnClickListener {

	private Activity activity;
	private ImageView iconView1;
	private ImageView iconView2;
	private ImageView iconView3;
	private ImageView iconView4;
	private View layout1;
	private View layout2;
	private TextView info1Text;
	private TextView info2Text;
	private TextView info3Text;
	private TextView info4Text;
	private TextView deviceNameText;
	private TextView failInfoText;
	private int position2; //添加设备的型（0是智能灯泡，1是智能插座)
	private int position; //插座类型 1是迷你插座，2是e符插座
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayoutId());
		initView();
		initData();
	}
	
	protected int getLayoutId() {
		return R.layout.dialog_add_light_fail;
	}

	protected void initView() {
		activity=this;
		Intent intent=getIntent();
		// Both extras default to -1, which leads to the light layout for position2 and, inside the
		// plug branch, to the smart surge for position.
		position2=intent.getIntExtra("position2", -1);
		position=intent.getIntExtra("position", -1);
		deviceNameText=(TextView)findViewById(R.id.tv_lightWifiNowShow);
		failInfoText=(TextView) findViewById(R.id.tv_addFail_info3);
		iconView1 =(ImageView) findViewById(R.id.iv_lightWifi_icon1);
		iconView2 =(ImageView) findViewById(R.id.iv_lightWifi_icon2);
		iconView3 =(ImageView) findViewById(R.id.iv_lightWifi_icon3);
		iconView4 =(ImageView) findViewById(R.id.iv_lightWifi_icon4);
		layout1=findViewById(R.id.ll_lightWifi_layout1);
		layout2=findViewById(R.id.ll_lightWifi_layout2);
		info1Text =(TextView) findViewById(R.id.tv_lightWifi_info1);
		info2Text =(TextView) findViewById(R.id.tv_lightWifi_info2);
		info3Text =(TextView) findViewById(R.id.tv_lightWifi_info3);
		info4Text =(TextView) findViewById(R.id.tv_lightWifi_info4);
		((Button) findViewById(R.id.btn_addLight_again)).setOnClickListener(this);
	}

	protected void initData() {
		DisplayMetrics displaysMetrics=APP.getDisplayMetrics(activity);
		Point outSize=APP.getScreenSize(activity);
		// phoneWidth comes from the display metrics and screenWidth from APP.getScreenSize; the
		// first sets the hint drawable's width and the second its height.
		int phoneWidth=displaysMetrics.widthPixels;
		int screenWidth=outSize.x;
		
		String LightWIFINotShow1=activity.getResources().getString(R.string.LightWIFINotShow1);
		String LightWIFINotShow2=activity.getResources().getString(R.string.LightWIFINotShow2);
		String LightWIFINotShow3=activity.getResources().getString(R.string.LightWIFINotShow3);
		String LightWIFINotShow4=activity.getResources().getString(R.string.LightWIFINotShow4);
		String LightWIFINotShow5=activity.getResources().getString(R.string.LightWIFINotShow5);
		
		String PlugWIFINotShow1=activity.getResources().getString(R.string.PlugWIFINotShow1);
		String AddPlugFail3=activity.getResources().getString(R.string.AddPlugFail3);
		
		String SmartSurgeWIFINotShow1=activity.getResources().getString(R.string.SmartSurgeWIFINotShow1);
		String AddSmartSurgeFail3=activity.getResources().getString(R.string.AddSmartSurgeFail3);
		
		// In this branch only iconView4 stays visible, and the plug and surge texts replace the
		// shared labels.
		if (position2==1) {
			iconView1.setVisibility(View.GONE);
			iconView2.setVisibility(View.GONE);
			iconView3.setVisibility(View.GONE);
			iconView4.setVisibility(View.VISIBLE);
			if (position==1) {
				failInfoText.setText(AddPlugFail3);
				deviceNameText.setText(PlugWIFINotShow1);
				iconView4.setImageResource(R.drawable.mini_plug);
			}else if (position==2) {
				failInfoText.setText(AddPlugFail3);
				deviceNameText.setText(PlugWIFINotShow1);
				iconView4.setImageResource(R.drawable.e_plug6);
			}else {
				failInfoText.setText(AddSmartSurgeFail3);
				deviceNameText.setText(SmartSurgeWIFINotShow1);
				iconView4.setImageResource(R.drawable.smart_surge);
			}
		}else {
			// Light branch: it swaps layout1 for layout2 and fills the four hint lines, with the
			// third one bold.
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			info1Text.setText(LightWIFINotShow1);
			info2Text.setText(LightWIFINotShow2);
			info3Text.getPaint().setFakeBoldText(true);
			info3Text.setText(LightWIFINotShow4);
			info4Text.setText(LightWIFINotShow5);
			Bitmap bp1=BitmapFactory.decodeResource(activity.getResources(),R.drawable.light_ver);
			int ww=bp1.getWidth();
			int hh=bp1.getHeight();
			// targetW actually holds a height: the bitmap's height scaled so its width becomes
			// screenWidth/9. For example, a 1080-pixel screen gives 120, and a 60×150 bitmap gives
			// 120/60×150 = 300. The division by 9 is done in integers before the float math.
			int targetW=(int)(1.0f*(screenWidth/9)/ww*hh);
			Drawable drawable = activity.getResources().getDrawable(R.drawable.light_ver);
			// setCompoundDrawables uses the bounds exactly as set, so they must be set here or the
			// drawable would not show at the intended size.
			drawable.setBounds(0, 0,phoneWidth/9,targetW);
			// The gap between the text and the drawable is 10 pixels.
			info1Text.setCompoundDrawablePadding(10);
			info1Text.setCompoundDrawables(null, null, drawable, null);		
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_addLight_again:
			// The retry button restarts nothing on this screen; it leaves the add-device flow and
			// finishes.
			APP.exitAddDeviceActivity();
			finish();
			break;
		}
	}
}
