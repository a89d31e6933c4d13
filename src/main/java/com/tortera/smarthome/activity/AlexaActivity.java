/*
 * Shows two voice-assistant entries with their images and two-line texts, and opens a detail
 * screen for the one tapped. initView sets mActivity and the click listeners. initData sets the
 * title, texts and images and loads the two names that onClick passes on, so a tap before initData
 * would send null names.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.util.LogUtil;

public class AlexaActivity extends BaseActivity implements View.OnClickListener
{
	private Activity mActivity;

	private ImageView alexaImage;
	private ImageView learnImage;

	private View alexaLayout;
	private TextView alexaText;
	private TextView learnText;
	
	private String amazonName;
	private String googleName;

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_alexa;
	}

	@Override
	protected void initView()
	{
		mActivity = this;
		findViewById(R.id.ll_alexa_one).setOnClickListener(this);
		findViewById(R.id.ll_alexa_two).setOnClickListener(this);

		alexaImage = (ImageView) findViewById(R.id.iv_alexa_alexa);
		learnImage = (ImageView) findViewById(R.id.iv_alexa_learn);
		alexaLayout = findViewById(R.id.fl_alexa_alexa);

		alexaText = (TextView) findViewById(R.id.tv_alexa_alexaText);
		alexaText.setTypeface(APP.getLightTypeface(mActivity));
		alexaText.setMaxLines(2);

		learnText = (TextView) findViewById(R.id.tv_alexa_learnText);
		learnText.setTypeface(APP.getLightTypeface(mActivity));
		learnText.setMaxLines(2);
	}

	@Override
	protected void initData()
	{
		int screenWidth = APP.getDisplayMetrics(mActivity).widthPixels;
		// The title size follows screen width: a 1080-pixel-wide screen gives 1080 / 22 = 49.
		int titleSize = screenWidth / 22;
		setTitleTextSize(titleSize);
		setBaseTitle(getResources().getString(R.string.AmazonAlexaIntegration));
		
		// These are kept in fields because onClick sends amazonName to AmazonActivity and
		// googleName to GoogleVoiceActivity as the "name" extra.
		amazonName = mActivity.getResources().getString(R.string.ConnectAmazon);
		googleName = mActivity.getResources().getString(R.string.AmazonVoice);

		setLeftImageVisible(true);

		alexaText.setText(getResources().getString(R.string.AddSmartHomeSkill1));

		learnText.setText(getResources().getString(R.string.LearnAlexa1));

		alexaImage.setImageResource(R.drawable.alexa);
		learnImage.setImageResource(R.drawable.amazon);
		setViewSizeByRatio(alexaImage, 3.0F);
		setViewSizeByRatio(learnImage, 3.0F);
	}

	/**
	 * Makes alexaImage square by setting its height to its measured width after layout. The
	 * listener removes itself once the width is positive; until then each layout pass sets the
	 * height to 0 and keeps listening.
	 */
	private void setViewMeasure()
	{
		alexaImage.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						int height = alexaImage.getWidth();
						if (height > 0)
							alexaImage.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						LogUtil.logDebug("aaaaa AlexaActivity",
								"onGlobalLayout()");
						ViewGroup.LayoutParams layoutParams = alexaImage
								.getLayoutParams();
						layoutParams.height = height;
						alexaImage.setLayoutParams(layoutParams);
					}
				});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Both rows start their screen with position 0 and the matching name.
		case R.id.ll_alexa_one:
			Intent i1 = new Intent(mActivity, AmazonActivity.class);
			i1.putExtra("position", 0);
			i1.putExtra("name", amazonName);
			startActivity(i1);
			break;
		case R.id.ll_alexa_two:
			Intent i2 = new Intent(mActivity, GoogleVoiceActivity.class);
			i2.putExtra("position", 0);
			i2.putExtra("name", googleName);
			startActivity(i2);
			break;
		default:
			break;
		}
	}
}
