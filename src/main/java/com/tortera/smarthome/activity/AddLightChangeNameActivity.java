/*
 * Lets the user choose an icon for a newly added device from an image list fetched from the
 * server, type a name, and then bind the device to the account. initView reads the token plus the
 * "mac" and "position2" extras. initData fetches the image list, and analysisImage loads it into
 * the grid adapter and preselects the first entry. Grid taps update selectedIndex, the preview
 * icon and the name field, and the Next button posts the name and chosen image id to the bind
 * endpoint. A reply code of 200 closes the add-device flow, 202 hands off to ConfiguredActivity,
 * and any other result shows a failure toast. View changes are wrapped in runOnUiThread helpers so
 * the network callbacks can call them.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortera.smarthome.R;
import com.tortera.smarthome.adapter.ActivityListAdapter;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.code.lights.AddLightDataBean;
import com.tortera.smarthome.code.lights.AddLightImageBean;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.view.XCRoundImageView;
import com.tortera.smarthome.view.simple.ImageTransformation;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

public class AddLightChangeNameActivity extends BaseActivity implements OnClickListener {

	private ImageView iconView;
	private EditText nameEdit;
	private GridView gridView;
	private Button nextButton;
	private View progressView;
	
	private AddLightImageAdapter adapter;
	private String title;
	private Activity activity;
	/**
	 * Side of each square grid cell in pixels: a quarter of the screen width, for example 270 on a
	 * 1080-pixel-wide screen.
	 */
	private int iconSize;
	/**
	 * Starts at 0, so the first image counts as chosen until the user taps another cell.
	 */
	private int selectedIndex;
	private String token;
	private String mac;
	private String name;
	private String errorText;
	private String failedText;
	private String successText;
	private String successfulText;
	private String failureText;
	/**
	 * Value of the "position2" extra, or -1 when absent; it is only forwarded to
	 * ConfiguredActivity.
	 */
	private int position;
	/**
	 * Fifteen localized scene names filled by initText; when the UI is Japanese they replace the
	 * server-supplied names.
	 */
	private String[] iconNames = new String[15];
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_light_change_name;
	}

	@Override
	protected void initView() {
		activity=this;
		// The token and the "mac" extra are sent with every request this screen makes.
		token=APP.getUserToken(activity);
		Intent intent=getIntent();
		mac=intent.getStringExtra("mac");
		position=intent.getIntExtra("position2", -1);
		iconView =(ImageView) findViewById(R.id.iv_addLight_icon);
		nameEdit =(EditText) findViewById(R.id.et_addLight_name);
		gridView =(GridView) findViewById(R.id.gv_fragChageNam_grid);
		nextButton =(Button) findViewById(R.id.btn_addLight_next);
		nextButton.setOnClickListener(this);
		progressView=findViewById(R.id.ll_horiz_progressView);
		// 8 is View.GONE, so the overlay stays hidden until a request begins.
		progressView.setVisibility(8);
		progressView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// swallow clicks while the progress overlay is shown
			}
		});
	}

	@Override
	protected void initData() {
		Point outSize=APP.getScreenSize(activity);
		iconSize=outSize.x/4;
		initText();
		title=activity.getResources().getString(R.string.ChangeIcon); 
		setBaseTitle(title);
		setLeftImageVisible(false);
		adapter=new AddLightImageAdapter(activity);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedIndex=position;
				if (CommonUtils.isJapanese(activity)) {
					// The modulo keeps the index inside the 15 names when the server returns more
					// images; for example, position 17 uses iconNames[2].
					setName(iconNames[position%iconNames.length]);
				}else {
					setName(adapter.getItem(position).getName());
				}
				// The server gives relative URLs, so OtherCode.SMART is prepended before loading.
				setIcon(OtherCode.SMART+adapter.getItem(position).getUrl());
			}
		});
		// The list is requested only after the adapter is attached, because analysisImage fills
		// that adapter.
		getImageList();
	}
	
	/**
	 * Posts the visibility change to the UI thread so both request callbacks can call it directly.
	 */
	private void setProgressVisible(final boolean visible){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (visible) {
					progressView.setVisibility(View.VISIBLE);
				}else {
					progressView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * initData calls this before anything reads these strings, because grid clicks, analysisImage
	 * and every toast use them.
	 */
	private void initText(){
		errorText=activity.getResources().getString(R.string.Error);
		failedText=activity.getResources().getString(R.string.Failed);
		successText=activity.getResources().getString(R.string.Success);
		successfulText=activity.getResources().getString(R.string.Successful);
		failureText=activity.getResources().getString(R.string.Failure);
		iconNames[0]=activity.getResources().getString(R.string.Wake_up);
		iconNames[1]=activity.getResources().getString(R.string.All_OFF);
		iconNames[2]=activity.getResources().getString(R.string.Go_to_sleep);
		iconNames[3]=activity.getResources().getString(R.string.Movie_time);
		iconNames[4]=activity.getResources().getString(R.string.Baby_care);
		iconNames[5]=activity.getResources().getString(R.string.Good_mornin);
		iconNames[6]=activity.getResources().getString(R.string.Good_night);
		iconNames[7]=activity.getResources().getString(R.string.Happy_Birthday);
		iconNames[8]=activity.getResources().getString(R.string.Leave_home);
		iconNames[9]=activity.getResources().getString(R.string.Merry_Christmas);
		iconNames[10]=activity.getResources().getString(R.string.Music_time);
		iconNames[11]=activity.getResources().getString(R.string.Surprise);
		iconNames[12]=activity.getResources().getString(R.string.Party_time);
		iconNames[13]=activity.getResources().getString(R.string.Reading);
		iconNames[14]=activity.getResources().getString(R.string.Relaxing);
	}
	
	private void setIcon(final String url){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Only the preview gets ImageTransformation; DiskCacheStrategy.SOURCE caches the
				// original download so the grid and the preview can reuse it.
				Glide.with(activity).load(url)
				.transform(new ImageTransformation(activity)).diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(iconView);
			}
		});
	}
	
	private void setName(final String text){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				nameEdit.setText(""+text);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_addLight_next:
			name=nameEdit.getText().toString();
			// An empty name stops here with a toast and sends no request; a name made only of
			// spaces still passes.
			if (name==null||name.length()==0) {
				CommonUtils.showShortToast(activity, getResources().getString(R.string.NameCantEmpty));
			}else {
				int imageId=0;
				// With an empty grid (list failed or came back empty), id 0 is sent so that
				// getItem is never called on an empty adapter.
				if (adapter.getCount()==0) {
					imageId=0;
				}else {
					imageId=adapter.getItem(selectedIndex).getId();
				}
				bindDevice(name, imageId);
			}
			break;
		}
	}
	
	private void bindDevice(String name,int imageId){
		// The overlay covers the whole request; each callback path hides it first, before any
		// toast.
		setProgressVisible(true);
		FormBody.Builder requestBody=new FormBody.Builder()
				.add("token", token).add("mac", mac).add("name", name).add("imageId", ""+imageId)
				.add("ReAdding", "1");
		HttpUtils.request(activity, NetworkUtilsCode.BIND_WIFI_DEVICE, requestBody, new Callback() {
			
			@Override
			public void onFailure(Call call, final IOException e) {
				setProgressVisible(false);
				CommonUtils.showShortToast(activity, failureText);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				setProgressVisible(false);
				if (response==null||response.body()==null) {
					CommonUtils.showShortToast(activity, failureText);
					return;
				}
				// An OkHttp body can be read only once, so the string is kept in reg for both
				// logging and parsing.
				String reg=response.body().string();
				LogUtil.logDebug("aaaaa AddLightChangeNameActivity reg", ""+reg);
				if (reg==null) {
					CommonUtils.showShortToast(activity, failureText);
				}else {
					try {
						// Text that is not JSON throws and is caught below; a reply without "code"
						// yields 0 and falls to the failure toast.
						int code=JSONObject.parseObject(reg).getIntValue("code");
						// 200 means the device is bound and the flow ends; 202 means it must
						// continue on the configuration screen.
						if (code==HttpURLConnection.HTTP_OK) {
							CommonUtils.showShortToast(activity, successfulText);
							exitConfig();
						}else if (code==202) {
							startActivityToConfigured();
						}else {
							CommonUtils.showShortToast(activity, failureText);
						}
					} catch (Exception e) {
						CommonUtils.showShortToast(activity, failureText);
					}
				}
			}
		});
	}
	
	private void addFailDialog(){
		Intent intent=new Intent(activity, AddLightFailActivity.class);
		intent.putExtra("position2", 2);
		startActivity(intent);
		finish();
	}
	
	private void getImageList(){
		FormBody.Builder requestBody=new FormBody.Builder()
				.add("token", token).add("type", "1");
		HttpUtils.request(activity, NetworkUtilsCode.GET_IMAGE_LIST, requestBody, new Callback() {
			
			@Override
			public void onFailure(Call call, final IOException e) {
				CommonUtils.showShortToast(activity, failedText);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response==null||response.body()==null) {
					CommonUtils.showShortToast(activity, errorText);
					return;
				}
				String reg=response.body().string();
				LogUtil.logDebug("aaaaa AddLightChangeNameActivity reg", ""+reg);
				if (reg==null) {
					CommonUtils.showShortToast(activity, errorText);
				}else {
					try {
						int code=JSONObject.parseObject(reg).getIntValue("code");
						if (code==HttpURLConnection.HTTP_OK) {
							// The raw reply is passed on whole and parsed again with Gson inside
							// analysisImage.
							analysisImage(reg);
						}else {
							CommonUtils.showShortToast(activity, errorText);
						}
					} catch (Exception e) {
						CommonUtils.showShortToast(activity, errorText);
					}
				}
			}
		});
	}
	
	/**
	 * Replaces the adapter contents on the UI thread, then shows the first image as the preview
	 * and puts its name in the field, using iconNames[0] for Japanese. A null or empty list leaves
	 * the grid empty and shows the error toast instead.
	 */
	public void analysisImage(String json){
		AddLightDataBean lightData=new com.google.gson.Gson().fromJson(json, AddLightDataBean.class);
		final List<AddLightImageBean> imageList=lightData.getData();
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adapter.clearAll();
				if (imageList!=null) {
					adapter.addAll(imageList);
				}
				adapter.notifyDataSetChanged();
			}
		});
		// On an empty list the preview and the name field keep whatever they showed before.
		if (imageList==null||imageList.size()==0) {
			CommonUtils.showShortToast(activity, errorText);
		}else {
			AddLightImageBean imageBean=imageList.get(0);
			setIcon(OtherCode.SMART+imageBean.getUrl());
			if (CommonUtils.isJapanese(activity)) {
				setName(iconNames[0]);
			}else {
				setName(imageBean.getName());
			}
			// This refresh is posted after setIcon and setName, and the UI thread runs these posts
			// in the order they were queued.
			flushGridView();
		}
	}
	
	private void flushGridView(){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Uses the same image-id rule as onClick (0 when the grid is empty) and closes the add flow
	 * after starting the next screen.
	 */
	private void startActivityToConfigured(){
		Intent intent=new Intent(activity, ConfiguredActivity.class);
		intent.putExtra("mac",mac);
		intent.putExtra("position2",position);
		intent.putExtra("name", name);
		intent.putExtra("imageId", adapter.getCount()==0?0:adapter.getItem(selectedIndex).getId());
		startActivity(intent);
		exitConfig();
	}
	
	/**
	 * Shared ending for a successful bind and for the hand-off to ConfiguredActivity: calls
	 * APP.exitAddDeviceActivity, then finishes this screen.
	 */
	private void exitConfig(){
		APP.exitAddDeviceActivity();
		finish();
	}
	
	/**
	 * Shows each image as a round image view of iconSize by iconSize, with no transformation.
	 */
	class AddLightImageAdapter extends ActivityListAdapter<AddLightImageBean>
	{
		public AddLightImageAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AddLightImageBean imageBean=getItem(position);
			ImageView imageView;
			// A recycled view is cast back to ImageView, which holds because this adapter creates
			// every cell itself.
			if (convertView==null) {
				imageView=new XCRoundImageView(activity);
			}else {
				imageView=(ImageView)convertView;
			}
			// The layout params are set on every bind, so recycled cells also get the current
			// iconSize.
			imageView.setLayoutParams(new AbsListView.LayoutParams(iconSize, iconSize));
			Glide.with(activity).load(OtherCode.SMART+imageBean.getUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE)
			.into(imageView);
			return imageView;
		}	
	}

}
