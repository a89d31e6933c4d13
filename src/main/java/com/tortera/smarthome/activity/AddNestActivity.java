/*
 * Lets the user pick Nest devices and a structure for a rule, then passes them on to
 * AddNestWeekActivity. initView reads the rule fields from the launching intent. initData builds
 * the titles, wires both adapters, shows a progress dialog and posts the token and nestAwayId to
 * the structure-and-device endpoint. On code 200, analysisNestAwayData fills the device list and
 * the structure list, and opens the structure picker when any structure exists. Next turns the
 * checked online devices into parcelables and starts the week screen with request 1283; an OK
 * result from it finishes this screen with OK too.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.tortera.smarthome.R;
import com.tortera.smarthome.adapter.ActivityListAdapter;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.code.nest.AddNestDataBean;
import com.tortera.smarthome.code.nest.DevicesParcelableCode;
import com.tortera.smarthome.code.nest.NestDeviceBean;
import com.tortera.smarthome.code.nest.NestStructuresBean;
import com.tortera.smarthome.code.nest.StructureAndDeviceBean;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogHelper;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.view.XCRoundImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddNestActivity extends BaseActivity implements View.OnClickListener {
	private String name = "";
	private String info = "";
	private String type = "";
	private String week = "";
	private int imageId;
	private Button nextButton;
	private ListView listView;
	private DeviceAdapter deviceAdapter;
	private AlertDialog progressDialog;// 加载圆圈Dialog
	private Activity activity;
	private ImageView iconView;
	private TextView ruleTitleView;
	private String nestMsg1;
	private String nestMsg2;
	private String nestMsg3;
	private String selectNestTitle;
	private String noSelectionMsg;

	/**
	 * -1 means no nestAwayId came with the intent; the request then sends an empty string, and
	 * next() still forwards -1.
	 */
	private int nestAwayId = -1;
	private int screenWidth;

	private StructureAdapter structureAdapter;
	private List<NestStructuresBean> structures;
	private String token;
	private String failedMsg;
	private String successMsg;
	private String errorMsg;
	private String addRuleTitle;
	/**
	 * Request code for SceenGlobleActivity; onActivityResult matches it to write pct1, pct2 and sw
	 * back into the tapped row's bean.
	 */
	private final int pctRequestCode = 18;
	/**
	 * Index into structureAdapter set by the picker dialog. It stays -1 until the user picks, and
	 * next() then leaves out the structureName and structure_id extras.
	 */
	private int selectedStructurePosition = -1;
	/**
	 * Adapter indexes of the devices to submit, rebuilt from scratch by validateSelection on each
	 * Next press.
	 */
	private ArrayList<Integer> selectedPositions = new ArrayList<>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_nest;
	}

	@Override
	protected void initView() {
		// The runOnUiThread helpers, adapters and resource lookups below all go through this
		// field.
		activity = AddNestActivity.this;
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		info = intent.getStringExtra("info");
		type = intent.getStringExtra("type");
		week = intent.getStringExtra("week");
		imageId = intent.getIntExtra("imageId", 0);
		// Defaults to -1 when the extra is absent, which getStructureAndDevice treats as no away
		// id.
		nestAwayId = intent.getIntExtra("nestAwayId", -1);
		iconView = (ImageView) findViewById(R.id.iv_addNest_OneIcon);
		ruleTitleView = (TextView) findViewById(R.id.tv_addNest_OneTitle);
		listView = (ListView) findViewById(R.id.lv_addNest_list);
		nextButton = (Button) findViewById(R.id.btn_addNest_next);
	}

	@Override
	protected void initData() {
		token = APP.getUserToken(activity);
		DisplayMetrics dmMetrics = APP.getDisplayMetrics(activity);
		screenWidth = dmMetrics.widthPixels;

		failedMsg = activity.getResources().getString(R.string.Failed);
		successMsg = activity.getResources().getString(R.string.Success);
		errorMsg = activity.getResources().getString(R.string.Error);
		addRuleTitle = activity.getResources().getString(R.string.Add_rule);
		nestMsg1 = activity.getResources().getString(R.string.Nest_msg1);
		nestMsg2 = activity.getResources().getString(R.string.Nest_msg2);
		nestMsg3 = activity.getResources().getString(R.string.Nest_msg3);
		selectNestTitle = activity.getResources().getString(R.string.SelectNest);
		noSelectionMsg = activity.getResources().getString(R.string.NoSelectionDevices);
		// For Japanese, info comes before the title with no space; otherwise it is "title info".
		if (CommonUtils.isJapanese(activity)) {
			setBaseTitle(info + addRuleTitle);
		} else {
			setBaseTitle(addRuleTitle + " " + info);
		}

		setLeftImageVisible(true);
		setRightImageVisible(true);
		setRightImageResource(R.drawable.button_per_home);
		// The right image reopens the structure picker, which does nothing until structures have
		// loaded.
		setRightImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				structuresDialog();
			}
		});
		iconView.setImageResource(imageId);
		if (CommonUtils.isJapanese(activity)) {
			ruleTitleView.setText(info + nestMsg3);
		} else {
			ruleTitleView.setText(nestMsg1 + " " + info + " " + nestMsg2);
		}

		nextButton.setOnClickListener(this);

		deviceAdapter = new DeviceAdapter(activity);
		listView.setAdapter(deviceAdapter);
		// Status 0 means unchecked, so a tap checks it and any other status unchecks it. Only the
		// checkbox view changes here; the status field follows through checkChangeListener when
		// the box fires.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NestDeviceBean itemInfo = deviceAdapter.getItem(position);
				if (itemInfo.getStatus() == 0) {
					updateItemCheckState(position, true);
				} else {
					updateItemCheckState(position, false);
				}
			}
		});

		structureAdapter = new StructureAdapter(activity);

		// The progress dialog is posted before the request; every response path dismisses it
		// through closeDialogView.
		dialogView();
		getStructureAndDevice();
	}

	/**
	 * 更新对应位置的条目的checkBox状态
	 * 
	 * @param position
	 *            条目位置索引
	 * @param isCheck
	 *            更新的状态
	 */
	private void updateItemCheckState(final int position, final boolean isCheck) {
		// Posted to the UI thread because onActivityResult and item clicks both call this and it
		// touches row views.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 更新Checkbox
				// 第一步，拿到条目数据
				NestDeviceBean itemInfo = deviceAdapter.getItem(position);
				// Offline rows hide their checkbox, so they can never be checked.
				if (itemInfo.getOnLineState() == 0) {
					return;
				}
				// 第二步，拿到该条目的视图(找到指定条目位置对应的View(必须是屏幕上正在展示的position))
				// 获取当前可见条目的最小的位置索引（正在展示的）
				int min = listView.getFirstVisiblePosition();
				// 获取当前可见条目最大的位置索引（正在展示的）
				int max = listView.getLastVisiblePosition();
				// 判断当前需要刷新的条目是否在当前可见条目范围内
				if (position < min || position > max) {
					// Rows off screen have no child view. Their state is redrawn from the bean by
					// getView when they scroll back in.
					return;
				}
				// 说明条目在可显示条目范围内
				// 如果当前的position-min的值放到listView的条目的索引范围内
				View convertView = listView.getChildAt(position - min);

				// Child views are indexed from the first visible row: with rows 5 to 9 on screen,
				// position 7 is child 2. setChecked fires checkChangeListener, which stores the
				// new status in the bean.
				CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_scene_check);
				checkBox.setChecked(isCheck);
				// 更新state(on off)
				final CheckBox onOffCheck = (CheckBox) convertView.findViewById(R.id.cb_scene_onOff);
				// Resyncs the on/off box with sw, which onActivityResult may just have changed.
				onOffCheck.setChecked(itemInfo.getSw() == 1);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_addNest_next:
			next();
			break;

		default:
			break;
		}
	}

	private void next() {
		// Fills selectedPositions as a side effect; the loop below depends on it.
		boolean isValidate = validateSelection();
		if (isValidate) {
			ArrayList<DevicesParcelableCode> deviceList = new ArrayList<DevicesParcelableCode>();
			for (int i = 0; i < selectedPositions.size(); i++) {
				NestDeviceBean deviceBean = deviceAdapter.getItem(selectedPositions.get(i));
				String state = "";
				// Type 4 devices encode state as "pct1,pct2" truncated to int, or "0,0" when sw is
				// off. Both percents at 0 are first replaced by 50 in the bean itself, so pct1 0,
				// pct2 0, sw 1 gives "50,50", and pct1 30.7, pct2 80 gives "30,80". Every other
				// type sends "1" or "0" from sw.
				if (deviceBean.getType() == 4) {
					if (deviceBean.getPct1() == 0 && deviceBean.getPct2() == 0) {
						LogUtil.logDebug("aaaaa  NestActivity reg", "item.getPct1() == 0 && item.getPct2() == 0: ");
						deviceBean.setPct1(50);
						deviceBean.setPct2(50);
					}
					if (deviceBean.getSw() == 0) {
						state = "0,0";
					} else {
						state =  (int) deviceBean.getPct1() + "," + (int) deviceBean.getPct2();
					}
				} else {
					if (deviceBean.getSw() == 0) {
						state = "0";
					} else {
						state = "1";
					}
				}
				// Passes the state, the device data, a fixed "1" and the type.
				DevicesParcelableCode parcelableCode = new DevicesParcelableCode(state, deviceBean.getData(), "1",
						deviceBean.getType());
				deviceList.add(parcelableCode);
			}
			LogUtil.logDebug("aaaaa  NestActivity reg", "deviceList: " + deviceList);

			Intent intent = new Intent();
			intent.setClass(activity, AddNestWeekActivity.class);
			intent.putParcelableArrayListExtra("deviceList", deviceList);
			intent.putExtra("name", name);
			intent.putExtra("info", info);
			intent.putExtra("nestAwayId", nestAwayId);
			if (selectedStructurePosition != -1) {
				NestStructuresBean selectedItem = structureAdapter.getItem(selectedStructurePosition);
				intent.putExtra("structureName", selectedItem.getName());
				intent.putExtra("structure_id", selectedItem.getStructure_id());
			}
			intent.putExtra("type", type);
			intent.putExtra("week", week);
			// onActivityResult answers 1283 by finishing this screen with RESULT_OK.
			startActivityForResult(intent, 1283);
		}
	}

	/**
	 * 检查是否有选中的设备
	 */
	private boolean validateSelection() {
		// Only online devices with status 1 count, so a device that was checked and then went
		// offline is skipped.
		boolean isValidate = true;
		int count = deviceAdapter.getCount();
		selectedPositions.clear();
		for (int i = 0; i < count; i++) {
			NestDeviceBean deviceBean = deviceAdapter.getItem(i);
			if (deviceBean.getOnLineState() != 0 && deviceBean.getStatus() == 1) {
				selectedPositions.add(i);
			}
		}

		if (selectedPositions.size() == 0) {
			isValidate = false;
			// Dismisses any progress dialog still showing before the toast.
			closeDialogView();
			CommonUtils.showShortToast(activity, noSelectionMsg);
		}

		return isValidate;
	}

	private void getStructureAndDevice() {
		FormBody.Builder builder = new FormBody.Builder().add("token", token);
		// nestAwayId is always sent; -1 becomes an empty value.
		if (nestAwayId != -1) {
			builder.add("nestAwayId", nestAwayId + "");
		} else {
			builder.add("nestAwayId", "");
		}

		HttpUtils.request(activity, NetworkUtilsCode.GET_STRUCTURE_AND_DEVICE, builder, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				closeDialogView();
				CommonUtils.showShortToast(activity, failedMsg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Each response path dismisses the progress dialog first, whatever the outcome.
				closeDialogView();
				if (response == null || response.body() == null) {
					CommonUtils.showShortToast(activity, errorMsg);
					return;
				}

				// The body can be read only once, so the string is kept for both the code check
				// and the Gson parse.
				final String json = response.body().string();
				LogUtil.logDebug("aaaaa  NestActivity reg", "" + json);
				if (json == null) {
					CommonUtils.showShortToast(activity, errorMsg);
					return;
				}

				try {
					JSONObject parseObject = JSONObject.parseObject(json);
					int code = parseObject.getIntValue("code");
					// On 200 the whole JSON is parsed again on the UI thread, because
					// analysisNestAwayData changes the adapters. On 401 the data field is handed
					// to CommonUtils.openUrl. Any other code, or a parse error, shows the error
					// toast.
					if (code == 200) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									analysisNestAwayData(json);
								} catch (Exception e) {
									CommonUtils.showShortToast(activity, errorMsg);
								}
							}
						});
					} else if (code == 401) {
						final String data = parseObject.getString("data");
						LogUtil.logDebug("aaaaa  NestActivity", "data:  " + data);
						CommonUtils.openUrl(activity, data);
					} else {
						CommonUtils.showShortToast(activity, errorMsg);
					}

				} catch (Exception e) {
					CommonUtils.showShortToast(activity, errorMsg);
				}
			}
		});
	}

	private void analysisNestAwayData(String json) {
		// Gson maps the full response into AddNestDataBean. A null data block leaves both lists
		// untouched.
		com.google.gson.Gson jsonMapper = new com.google.gson.Gson();
		AddNestDataBean addNestDataBean = (AddNestDataBean) jsonMapper.fromJson(json, AddNestDataBean.class);
		StructureAndDeviceBean nestDataBean = addNestDataBean.getData();
		if (nestDataBean != null) {
			List<NestDeviceBean> devices = nestDataBean.getDevices();
			// Items are disabled while the list is replaced and enabled again after the flush.
			deviceAdapter.setAllItemsEnabled(false);
			deviceAdapter.clearAll();
			if (devices != null && devices.size() > 0) {
				for (int i = 0; i < devices.size(); i++) {
					NestDeviceBean deviceBean = devices.get(i);
					// A type 4 device with any nonzero percent starts as on, so pct1 0 with pct2
					// 40 gets sw 1. Devices at 0/0 keep the sw the server sent.
					if (deviceBean.getType() == 4 && (deviceBean.getPct1() != 0 || deviceBean.getPct2() != 0)) {
						deviceBean.setSw(1);
					}
				}
				deviceAdapter.addAll(devices);
			}
			flushListView();
			deviceAdapter.setAllItemsEnabled(true);

			// Each successful load replaces the structure list and pops the picker automatically
			// when it is not empty.
			structures = nestDataBean.getStructures();
			structureAdapter.clearAll();
			if (structures != null && structures.size() > 0) {
				structureAdapter.addAll(structures);
				structuresDialog();
			}

		}

	}

	private void structuresDialog() {
		// Guarded because the network callback can arrive after the screen is gone.
		if (activity == null || activity.isDestroyed()) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With no structures loaded, for example when the right image is tapped before the
				// response, no dialog is shown.
				if (structureAdapter.getCount() == 0) {
					return;
				}
				final DialogHelper dialog = DialogHelper.getInstance().createDialog(activity);
				View view = View.inflate(activity, R.layout.item_dialog_title_listview, null);
				TextView tv_title = (TextView) view.findViewById(R.id.tv_dialogTitleList_title);
				tv_title.setText(selectNestTitle);
				ListView lv_msg = (ListView) view.findViewById(R.id.lv_dialogTitleList_msg);
				lv_msg.setAdapter(structureAdapter);
				lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						LogUtil.logDebug("aaaaa  NestActivity", "structuresDialog:" + position);
						// The choice is stored for next() and drawn as a hook on the next opening.
						// The dialog cannot be cancelled, so only an item tap closes it.
						selectedStructurePosition = position;
						dialog.dismiss();
					}
				});
				dialog.setView(view);
				dialog.setCancelable(false);
				dialog.show();
			}
		});

	}

	private void flushListView() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Lets the adapter redraw rows after the device list has been replaced.
				deviceAdapter.flushView();
			}
		});
	}

	private void closeDialogView() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Does nothing when no dialog is showing, so every path can call it without
				// checking first.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});

	}

	private void dialogView() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = View.inflate(activity, R.layout.item_progress, null);
				// The dialog is kept in progressDialog so that closeDialogView and editDialogMsg
				// can reach it later.
				progressDialog = DialogUtil.showCustomDialog(activity, view);
			}
		});
	}

	private void editDialogMsg(String msg) {
		if (progressDialog != null && progressDialog.isShowing()) {
			TextView tv = (TextView) progressDialog.findViewById(R.id.pb_itemList_msg);
			// Reveals the message view, which may start hidden in the layout, the first time a
			// message is set.
			if (tv.getVisibility() == View.GONE) {
				tv.setVisibility(View.VISIBLE);
			}
			tv.setText(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results are ignored for both request codes.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case pctRequestCode:
				if (data != null) {
					// Missing extras read as 0, so an absent position targets row 0.
					float pct1 = data.getFloatExtra("pct1", 0);
					float pct2 = data.getFloatExtra("pct2", 0);
					int position = data.getIntExtra("position", 0);
					// Positions past the current count are dropped, since the list may have been
					// reloaded while the other screen was open.
					if (position < deviceAdapter.getCount()) {
						NestDeviceBean item = deviceAdapter.getItem(position);
						item.setPct1(pct1);
						item.setPct2(pct2);
						// Both percents at 0 switch the device off; any other value switches it
						// on.
						if (item.getPct1() == 0 && item.getPct2() == 0) {
							item.setSw(0);
						} else {
							item.setSw(1);
						}
						// Redraws the row, keeping its check mark and showing the new sw.
						updateItemCheckState(position, item.getStatus() == 1);
						LogUtil.logDebug("aaaaa  NestActivity", "pct1= " + pct1);
						LogUtil.logDebug("aaaaa  NestActivity", "pct2= " + pct2);
						LogUtil.logDebug("aaaaa  NestActivity", "tag= " + position);
					}

				}
				break;
			// Passes the week screen's success back to this screen's caller.
			case 1283:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Binds device rows onto recycled views. Each view's tags carry the current position so the
	 * shared listeners find the right bean.
	 */
	class DeviceAdapter extends ActivityListAdapter<NestDeviceBean> {

		public DeviceAdapter(Activity activity) {
			super(activity);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NestDeviceBean item = getItem(position);
			DeviceViewHolder deviceViewHolder;
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.item_scene_setup, null);
				deviceViewHolder = new DeviceViewHolder(convertView);
				convertView.setTag(deviceViewHolder);
			} else {
				deviceViewHolder = (DeviceViewHolder) convertView.getTag();
			}
			deviceViewHolder.nameText.setText(item.getName());
			// Tags are reset on every bind because a recycled view still holds its previous row's
			// position.
			deviceViewHolder.offlineIcon.setTag(position);
			deviceViewHolder.checkBox.setTag(position);
			deviceViewHolder.onOffCheckBox.setTag(position);
			// The arrow shows only for type 4 online devices; the offline branch hides it again.
			if (item.getType() == 4) {
				deviceViewHolder.arrowIcon.setVisibility(View.VISIBLE);
			} else {
				deviceViewHolder.arrowIcon.setVisibility(View.INVISIBLE);
			}
			if (item.getOnLineState() != 0) {
				deviceViewHolder.checkBox.setVisibility(View.VISIBLE);
				deviceViewHolder.offlineIcon.setVisibility(View.GONE);
				deviceViewHolder.onOffCheckBox.setVisibility(View.VISIBLE);
				// The tag is already updated, so this setChecked reaches the listener with this
				// row's item and writes back the same status.
				deviceViewHolder.checkBox.setChecked(item.getStatus() == 1);
			} else {
				deviceViewHolder.arrowIcon.setVisibility(View.INVISIBLE);
				deviceViewHolder.checkBox.setChecked(false);
				deviceViewHolder.checkBox.setVisibility(View.GONE);
				deviceViewHolder.onOffCheckBox.setVisibility(View.GONE);
				deviceViewHolder.offlineIcon.setVisibility(View.VISIBLE);
			}
			// The offline icon's id is not iv_scene_arrowR, so its clicks hit the listener's
			// default branch.
			deviceViewHolder.offlineIcon.setOnClickListener(arrowClickListener);
			deviceViewHolder.checkBox.setOnCheckedChangeListener(checkChangeListener);
			deviceViewHolder.onOffCheckBox.setOnCheckedChangeListener(checkChangeListener);
			// Set after the listeners are attached, so the on/off box writes this item's sw back
			// to itself.
			deviceViewHolder.onOffCheckBox.setChecked(item.getSw() == 1);
			// Loads the icon from OtherCode.SMART plus the item url, showing add_schedule while
			// loading and on error.
			Glide.with(activity).load(OtherCode.SMART + item.getUrl()).placeholder(R.drawable.add_schedule)
					.error(R.drawable.add_schedule).into(deviceViewHolder.iconView);
			deviceViewHolder.arrowIcon.setTag(position);
			deviceViewHolder.arrowIcon.setOnClickListener(arrowClickListener);
			return convertView;
		}

		/**
		 * Shared by both checkboxes in every row. The view id chooses whether status or sw is
		 * written, and the tag gives the row.
		 */
		CheckBox.OnCheckedChangeListener checkChangeListener = new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int position = (Integer) buttonView.getTag();

				NestDeviceBean item = getItem(position);
				int id = buttonView.getId();
				switch (id) {
				case R.id.cb_scene_check:
					item.setStatus(isChecked ? 1 : 0);
					LogUtil.logDebug("aaaaa  NestActivity", "OnCheckedChangeListener: " + isChecked);
					break;
				case R.id.cb_scene_onOff:
					item.setSw(isChecked ? 1 : 0);
					break;
				default:
					break;
				}
			}
		};

		/**
		 * Acts only on the arrow of type 4 devices. It sends the current percents and the row
		 * position so the result can be matched back to this row.
		 */
		View.OnClickListener arrowClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				NestDeviceBean item = getItem(position);
				int id = v.getId();
				switch (id) {
				case R.id.iv_scene_arrowR:
					if (item.getType() == 4) {
						Intent intent = new Intent(activity, SceenGlobleActivity.class);
						intent.putExtra("groupNum", "" + item.getData());
						intent.putExtra("name", item.getName());
						intent.putExtra("position", position);
						intent.putExtra("pct1", item.getPct1());
						intent.putExtra("pct2", item.getPct2());
						startActivityForResult(intent, pctRequestCode);
					}
					break;

				default:
					break;
				}
			}
		};

		class DeviceViewHolder {
			private CheckBox checkBox;
			private ImageView offlineIcon;
			private XCRoundImageView iconView;
			private TextView nameText;
			private CheckBox onOffCheckBox;
			private ImageView arrowIcon;

			public DeviceViewHolder(View view) {
				checkBox = (CheckBox) view.findViewById(R.id.cb_scene_check);
				offlineIcon = (ImageView) view.findViewById(R.id.iv_scene_offline);
				iconView = (XCRoundImageView) view.findViewById(R.id.xiv_scene_icon);
				nameText = (TextView) view.findViewById(R.id.tv_scene_msg);
				// Every row name uses the light typeface.
				nameText.setTypeface(APP.getLightTypeface(activity));
				onOffCheckBox = (CheckBox) view.findViewById(R.id.cb_scene_onOff);
				arrowIcon = (ImageView) view.findViewById(R.id.iv_scene_arrowR);
			}
		}

	}

	/**
	 * Rows for the structure picker. They show a hook on the structure chosen last time.
	 */
	class StructureAdapter extends ActivityListAdapter<NestStructuresBean> {
		private Activity context;

		public StructureAdapter(Activity activity) {
			super(activity);
			context = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NestStructuresBean item = getItem(position);
			StructureViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_pop, null);
				holder = new StructureViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (StructureViewHolder) convertView.getTag();
			}
			holder.nameText.setText(item.getName());
			// The hook is hidden on every bind before the check, because recycled views may still
			// show it from another row.
			holder.checkIcon.setVisibility(View.GONE);
			if (position == selectedStructurePosition) {
				holder.checkIcon.setVisibility(View.VISIBLE);
				holder.checkIcon.setImageResource(R.drawable.hook);
			}
			return convertView;
		}

		class StructureViewHolder {
			TextView nameText;
			ImageView checkIcon;

			public StructureViewHolder(View view) {
				nameText = (TextView) view.findViewById(R.id.tv_pop_text);
				checkIcon = (ImageView) view.findViewById(R.id.iv_pop_del);
			}
		}

	}
}
