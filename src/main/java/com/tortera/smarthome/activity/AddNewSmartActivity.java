/*
 * Shows an intro screen for one smart-home item. The "name" extra fills the title and two quoted
 * instruction lines, and the "imageUrl" extra, appended to OtherCode.SMART, is loaded into the
 * image with Glide. initView must run before initData, which uses mActivity and the views that
 * initView finds.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortera.smarthome.R;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.view.simple.ImageTransformation;

public class AddNewSmartActivity extends BaseActivity implements
		View.OnClickListener
{
	private Activity mActivity;
	private String name;
	private String imageUrl;
	private TextView titleText;
	private TextView info1Text;
	private TextView info2Text;
	private ImageView smartImage;
	private String addToText;
	private String pleaseToText;

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_add_new_smart;
	}

	@Override
	protected void initView()
	{
		mActivity = this;
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		imageUrl = intent.getStringExtra("imageUrl");
		titleText = (TextView) findViewById(R.id.tv_addNewSmart_title);
		info1Text = (TextView) findViewById(R.id.tv_addNewSmart_info1);
		info2Text = (TextView) findViewById(R.id.tv_addNewSmart_info2);
		smartImage = (ImageView) findViewById(R.id.iv_addNewSmart_image);
		findViewById(R.id.btn_addNewSmart_next).setOnClickListener(this);
	}

	@Override
	protected void initData()
	{
		addToText = mActivity.getResources().getString(R.string.AddTo);
		pleaseToText = mActivity.getResources().getString(R.string.PleaseTo);
		setLeftImageVisible(true);
		setBaseTitle(name);
		titleText.setText(name);
		// The name is wrapped in double quotes, so for the name Lamp the first line is addToText
		// followed by "Lamp" with its quotes.
		info1Text.setText(addToText + "\"" + name + "\"");
		info2Text.setText(pleaseToText + "\"" + name + "\"");

		// A missing imageUrl extra makes the path end in the text null, because Java string
		// concatenation writes null that way. DiskCacheStrategy.SOURCE caches the downloaded
		// original, and ImageTransformation is applied on top.
		Glide.with(mActivity).load(OtherCode.SMART + imageUrl)
				.transform(new ImageTransformation(mActivity))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(smartImage);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_addNewSmart_next:
			break;
		default:
			break;
		}
	}

}
