/*
 * Runs the progress ring for a setup step. startProgress launches a worker thread that sets the
 * ring, adds one per tick and sleeps delay ms between ticks. Once progress passes 80 it stops
 * climbing until overProgress sets finished and cuts delay to 5 ms, after which it climbs to 100
 * quickly and the thread exits. progress, delay and finished are volatile because the worker
 * thread and callers share them.
 */
package com.tortera.smarthome.fragment.adddevice;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.view.RoundProgressBar;

public class FiveMiniPlugFragment extends Fragment{

	private StepListener listener;
	private Activity activity;

	private RoundProgressBar progressBar;
	private ImageView icon;
	/**
	 * At 500 ms per tick the ring reaches the hold point of 81 after about 40 seconds.
	 */
	private volatile int progress = 0,delay = 500;
	private volatile boolean finished = false;


	public void initListener(StepListener listener){
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View retView = inflater.inflate(R.layout.fragment_mini_five_progress, null);
		initView(retView);
		initData();
		return retView;
	}

	private void initView(View retView){
		progressBar = (RoundProgressBar)retView.findViewById(R.id.roundProgressBar1);
		icon = (ImageView)retView.findViewById(R.id.iv_miniFive_icon);
	}

	public void setIconResource(final int resource){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				icon.setImageResource(resource);
			}
		});
	}

	private boolean increasing = true;
	private void initData(){
		activity = getActivity();
		delay = 500;
	}

	public void startProgress(){
		progress = 0;
		finished = false;
		increasing = true;
		new Thread() {
			public void run() {
				while (true) {
					progressBar.setProgress(progress);
					if (increasing)
						progress++;


					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// hold at 80 until the progress is finished
					if (progress > 80 && !finished) {
						increasing = false;
					} else {
						increasing = true;
					}
					// Trace: with progress at 100 the ring shows 100, progress becomes 101, and
					// the loop breaks, so 100 is the last value shown.
					if (progress > 100) {
						break;
					}
				}

			};
		}.start();
	}

	/**
	 * A thread holding at 81 resumes on its next tick and covers the last 20 steps in about 100
	 * ms.
	 */
	public void overProgress(){
		finished = true;
		delay = 5;
	}

	@Override
	public void onDestroy() {
		// Releases a thread still holding at 81 so it runs out instead of looping forever.
		overProgress();
		super.onDestroy();
	}
}
