/*
 * Activity that only shows the activity_two layout, with no state or behaviour of its own.
 */
package com.tortera.smarthome;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class TwoActivity extends Activity
{
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_two);
	}
}
