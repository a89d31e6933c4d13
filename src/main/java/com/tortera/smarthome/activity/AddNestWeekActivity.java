/*
 * Lets the user name a Nest rule and pick the weekdays it applies to, then posts the rule to the
 * server. initView reads the rule's current values from the launching intent and turns the "week"
 * extra into the weekBits byte. initData then ticks the seven boxes from those bits, and each tick
 * goes through onCheckedChanged into weekFlags and the day summary text. On Next, addOrUpdateData
 * builds a new byte from weekFlags, shows a progress dialog and calls submitWeekRule, whose
 * callback closes the dialog and finishes with RESULT_OK only when the reply's code is 200.
 * weekFlags and weekBits share one day order: index 0 or bit 6 is Sunday, down to index 6 or bit 0
 * for Saturday.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.tortera.smarthome.R;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.nest.DevicesParcelableCode;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HexUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The activity listens to its own seven checkboxes, so every checked-state change, including those
 * made in code, updates weekFlags.
 */
public class AddNestWeekActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener
{
	private Activity mActivity;
	private String token;
	private String chooseDateMsg;
	private String failedMsg;
	private String successMsg;
	private String successfulMsg;
	private String failureMsg;
	private String errorMsg;
	private String everyDayText;

	// 规则的名称
	private String ruleNameLabel;
	private String ruleName;
	private String nestMsg1;
	private String nestMsg2;

	private String inputRuleNameMsg;
	private String okText;
	private String onText;

	private String nestInfo;
	private String addRuleTitle;
	private ImageView oneIcon;
	private TextView titleText;
	private TextView weekText;
	private Button nextButton;
	private TextView nameLabel;
	private EditText nameInput;
	/**
	 * Index i holds box cb_off_box(i+1) and matches weekFlags[i].
	 */
	private CheckBox[] checkBoxes;
	private View offLinearView; // 周的布局
	/**
	 * This is the live record of the checkboxes, written only by onCheckedChanged; addOrUpdateData
	 * builds the submitted days from it, not from weekBits.
	 */
	private boolean[] weekFlags = { false, false, false, false, false, false,
			false }; // 周日～周六
	/**
	 * Localized day names are filled in initData, Sunday first, so weekNames[i] labels
	 * weekFlags[i].
	 */
	private String[] weekNames = new String[7];

	private String weekCode;
	/**
	 * Seeds the checkboxes in initData; edits made afterwards go to weekFlags and never back into
	 * this byte.
	 */
	private byte weekBits = 0b00000000; // 星期工作时间 用二进制代码

	private ArrayList<DevicesParcelableCode> deviceList;
	/**
	 * Holds -1 when the launching intent has no nestAwayId, and submitWeekRule then sends an empty
	 * value.
	 */
	private int nestAwayId; // 规则 ID
	private String nestType;
	private String structureName;
	private String structureId;

	/**
	 * Created on the UI thread by dialogView and dismissed by closeDialogView; it stays null until
	 * the first submit.
	 */
	private AlertDialog progressDialog; // 进度条

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_add_nest_week;
	}

	@Override
	protected void initView()
	{
		mActivity = this;
		// Screen width in pixels scales the text: on a 1080-pixel-wide screen the title gets 1080
		// / 25 = 43 px and the day summary 1080 / 28 = 38 px.
		int imageSize = APP.getDisplayMetrics(mActivity).widthPixels;

		Intent intent = getIntent();
		ruleName = intent.getStringExtra("name");
		nestInfo = intent.getStringExtra("info");
		// getIntExtra returns -1 when the extra is absent, which submitWeekRule treats as no id.
		nestAwayId = intent.getIntExtra("nestAwayId", -1);
		nestType = intent.getStringExtra("type");
		weekCode = intent.getStringExtra("week");
		structureName = intent.getStringExtra("structureName");
		structureId = intent.getStringExtra("structure_id");
		deviceList = intent
				.getParcelableArrayListExtra("deviceList");
		LogUtil.logDebug("aaaaa  AddNestWeekActivity reg",
				"deviceList: " + deviceList);
		if (deviceList != null)
		{
			for (int i = 0; i < deviceList.size(); i++)
			{
				LogUtil.logDebug("aaaaa  AddNestWeekActivity", "deviceList: "
						+ deviceList.get(i).toString());
			}
		}

		// 二进制 星期工作时间
		LogUtil.logDebug("aaaaa  AddNestWeekActivity", "sWeek = " + weekCode);
		// The "week" extra is required, since a null value throws here. Character i sets bit 6 -
		// i (split("") gives no leading empty string), so the first character (Monday) lands on
		// bit 6. Anything other than "1" leaves its bit clear, and from the eighth character on
		// the shift yields 0 and is ignored.
		String[] weeks = weekCode.trim().split("");
		// Example: "1000001" sets bit 6 for the first character and bit 0 for the seventh, giving
		// 0b01000001 before the rotation below.
		for (int i = 0; i < weeks.length; i++)
		{
			if ("1".equals(weeks[i]))
			{
				weekBits |= (0b01000000 >> i);
			}
		}
		// setCheckBoxStates reads bits 6..0 with Sunday on bit 6, so the last character (Sunday,
		// bit 0) is rotated round to bit 6 and Monday moves to bit 5.
		weekBits = CommonUtils.rotateRight(weekBits);
		LogUtil.logDebug("aaaaa  AddNestWeekActivity",
				"bWeek = " + HexUtil.byteToHex(weekBits));

		oneIcon = (ImageView) findViewById(R.id.iv_addNestWeek_OneIcon);
		titleText = (TextView) findViewById(R.id.tv_addNestWeek_OneTitle);
		CommonUtils.setTextSizePx(titleText, imageSize / 25);
		weekText = (TextView) findViewById(R.id.tv_addNestWeek_week);
		CommonUtils.setTextSizePx(weekText, imageSize / 28);
		nameLabel = (TextView) findViewById(R.id.tv_addNestWeek_Name);
		nameInput = (EditText) findViewById(R.id.et_addNestWeek_Name);
		nextButton = (Button) findViewById(R.id.btn_addNestWeek_next);
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				addOrUpdateData();
			}
		});

		offLinearView = findViewById(R.id.ll_addNestWeek_offLinear);
		initCheckbox(offLinearView);
	}

	private void initCheckbox(View view)
	{
		checkBoxes = new CheckBox[7];
		checkBoxes[0] = (CheckBox) view.findViewById(R.id.cb_off_box1);
		checkBoxes[1] = (CheckBox) view.findViewById(R.id.cb_off_box2);
		checkBoxes[2] = (CheckBox) view.findViewById(R.id.cb_off_box3);
		checkBoxes[3] = (CheckBox) view.findViewById(R.id.cb_off_box4);
		checkBoxes[4] = (CheckBox) view.findViewById(R.id.cb_off_box5);
		checkBoxes[5] = (CheckBox) view.findViewById(R.id.cb_off_box6);
		checkBoxes[6] = (CheckBox) view.findViewById(R.id.cb_off_box7);

		// weekFlags is still all false here, so every box starts unchecked; the stored days are
		// applied later by setCheckBoxStates in initData.
		for (int i = 0; i < checkBoxes.length; i++)
		{
			// The listener is attached before setChecked, so later checks made in code also reach
			// onCheckedChanged.
			checkBoxes[i].setOnCheckedChangeListener(this);
			checkBoxes[i].setChecked(weekFlags[i]);
		}
	}

	@Override
	protected void initData()
	{
		// The token read here is sent as the "token" form field by submitWeekRule.
		token = APP.getUserToken(mActivity);
		chooseDateMsg = getResources().getString(R.string.Please_choose_date);
		failedMsg = mActivity.getResources().getString(R.string.Failed);
		successMsg = mActivity.getResources().getString(R.string.Success);
		successfulMsg = mActivity.getResources().getString(R.string.Successful);
		failureMsg = mActivity.getResources().getString(R.string.Failure);
		errorMsg = mActivity.getResources().getString(R.string.Error);

		everyDayText = mActivity.getResources().getString(R.string.EveryDay);
		ruleNameLabel = mActivity.getResources().getString(R.string.RuleName);

		nestMsg1 = mActivity.getResources().getString(R.string.Nest_msg1);
		nestMsg2 = mActivity.getResources().getString(R.string.Nest_msg2);

		addRuleTitle = mActivity.getResources().getString(R.string.Add_rule);
		inputRuleNameMsg = mActivity.getResources().getString(
				R.string.InputRuleName);
		okText = mActivity.getResources().getString(R.string.OK);
		onText = mActivity.getResources().getString(R.string.On);

		weekNames[0] = mActivity.getResources().getString(R.string.Sunday);
		weekNames[1] = mActivity.getResources().getString(R.string.Monday);
		weekNames[2] = mActivity.getResources().getString(R.string.Tuesday);
		weekNames[3] = mActivity.getResources().getString(R.string.Wednesday);
		weekNames[4] = mActivity.getResources().getString(R.string.Thursday);
		weekNames[5] = mActivity.getResources().getString(R.string.Friday);
		weekNames[6] = mActivity.getResources().getString(R.string.Saturday);

		String nestMsg3 = mActivity.getResources().getString(R.string.Nest_msg3);

		// In Japanese the device info comes before addRuleTitle with no space between; other
		// languages put addRuleTitle first, followed by a space.
		if (CommonUtils.isJapanese(mActivity))
			setBaseTitle(nestInfo + addRuleTitle);
		else
			setBaseTitle(addRuleTitle + " " + nestInfo);

		setLeftImageVisible(true);

		// The heading uses the same split: Japanese appends nestMsg3 to nestInfo, and other
		// languages wrap nestInfo between nestMsg1 and nestMsg2.
		if (CommonUtils.isJapanese(mActivity))
			titleText.setText(nestInfo + nestMsg3);
		else
			titleText.setText(nestMsg1 + " " + nestInfo + " " + nestMsg2);

		// Starts empty, and stays empty when no stored day is set.
		weekText.setText("");
		nameLabel.setText(ruleNameLabel);
		nameInput.setText(ruleName);
		// Needs initView to have decoded weekBits and found the boxes; each box this turns on
		// fires onCheckedChanged, which fills weekFlags and the day summary.
		setCheckBoxStates(checkBoxes, weekBits);
	}

	/**
	 * Checks box i when bit 6 - i of bits is set: 0b10000000 >> (i + 1) gives 0x40 for i = 0
	 * (Sunday) down to 0x01 for i = 6 (Saturday). setChecked only calls the listener when a box's
	 * state actually changes.
	 */
	private void setCheckBoxStates(CheckBox[] checkBoxes, byte bits)
	{
		for (int i = 0; i < checkBoxes.length; i++)
		{
			int week = 0b10000000 >> (i + 1);
			if ((week & bits) != 0)
			{
				checkBoxes[i].setChecked(true);
			}
			else
			{
				checkBoxes[i].setChecked(false);
			}
		}
	}

	/**
	 * Rebuilds the day summary from weekFlags in Sunday-to-Saturday order. No day gives empty text
	 * and all seven give everyDayText. Otherwise the names are comma-joined and, except in
	 * Japanese, prefixed with onText and a space, so Monday and Friday become onText, a space,
	 * then Monday,Friday with the localized names.
	 */
	private void setOnWeek()
	{
		StringBuffer buffer = new StringBuffer();
		int num = 0;
		for (int i = 0; i < weekFlags.length; i++)
		{
			if (weekFlags[i])
			{
				num++;
				buffer.append(weekNames[i]);
				buffer.append(",");
			}
		}

		if (buffer.length() == 0)
		{
			setOnWeek("");
		}
		else if (num == weekFlags.length)
		{
			setOnWeek(everyDayText);
		}
		else
		{
			// Drops the trailing comma left by the loop.
			buffer.delete(buffer.length() - 1, buffer.length());
			if ("ja".equals(APP.getLanguage(mActivity)))
				setOnWeek(buffer.toString());
			else
				setOnWeek(onText + " " + buffer.toString());
		}
	}

	/**
	 * Posts the text to the UI thread, so it can be called from any thread.
	 */
	private void setOnWeek(final String text)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				weekText.setText(text);
			}
		});
	}

	/**
	 * Box k+1 maps to weekFlags[k]; an unknown id changes no flag, but the summary is still
	 * rebuilt.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch (buttonView.getId())
		{
		case R.id.cb_off_box1:
			weekFlags[0] = isChecked;
			break;
		case R.id.cb_off_box2:
			weekFlags[1] = isChecked;
			break;
		case R.id.cb_off_box3:
			weekFlags[2] = isChecked;
			break;
		case R.id.cb_off_box4:
			weekFlags[3] = isChecked;
			break;
		case R.id.cb_off_box5:
			weekFlags[4] = isChecked;
			break;
		case R.id.cb_off_box6:
			weekFlags[5] = isChecked;
			break;
		case R.id.cb_off_box7:
			weekFlags[6] = isChecked;
			break;
		default:
			break;
		}
		setOnWeek();
	}

	/**
	 * Shown when the rule name is empty; like the other dialog helpers, it is posted to the UI
	 * thread.
	 */
	private void msgDialog()
	{
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				DialogUtil.showSimpleDialog(mActivity, inputRuleNameMsg,
						okText);
			}
		});
	}

	/**
	 * Validates, encodes and submits. An empty name shows a dialog and having no days selected
	 * shows a toast, and both return before the progress dialog appears; a name made only of
	 * spaces passes.
	 */
	private void addOrUpdateData()
	{
		String name = nameInput.getText().toString();
		if (name == null || name.length() == 0)
		{
			msgDialog();
			return;
		}
		// Uses the same layout as weekBits: weekFlags[6 - i] sets bit i, so Sunday (index 0) is
		// bit 6 and Saturday is bit 0. Sunday plus Monday gives 0b01100000; at most seven bits are
		// used, so the byte never goes negative.
		byte week = 0b00000000;
		for (int i = 0; i < weekFlags.length; i++)
		{
			if (weekFlags[weekFlags.length - 1 - i])
			{
				week |= (0b00000001 << i);
			}
		}
		if (week == 0)
		{
			CommonUtils.showShortToast(mActivity, chooseDateMsg);
			return;
		}

		// Called on the UI thread from the click, so runOnUiThread runs its body at once and
		// progressDialog exists before the request starts.
		dialogView();

		String devices;
		com.google.gson.Gson mapper = new com.google.gson.Gson();
		// Gson writes a null list as the JSON text null.
		devices = mapper.toJson(deviceList);
		LogUtil.logDebug("aaaaa  AddNestWeekActivity reg", "devices: "
				+ devices);

		// CommonUtils.rotateLeft is applied here, where initView applied rotateRight to the
		// incoming extra, and toBitString turns the result into the "week" field.
		String sWeek = CommonUtils.toBitString(CommonUtils.rotateLeft(week));

		// The rule is always submitted with state "1".
		submitWeekRule(devices, name, nestAwayId, "1", structureName,
				structureId, nestType, sWeek);
	}

	/**
	 * Posts every rule field plus the token as a form to ADD_OR_UPDATE_NEST_AWAY. Both callbacks
	 * close the progress dialog first. Only a reply whose JSON code is 200 shows success, sets
	 * RESULT_OK and finishes; a network error, missing body, non-JSON reply or any other code
	 * shows failureMsg.
	 */
	private void submitWeekRule(String devices, String name, int nestAwayId,
			String state, String structureName, String structureId,
			String type, String week)
	{
		FormBody.Builder body = new FormBody.Builder()
				.add("devices", devices)
				.add("name", name)
				.add("state", state)
				.add("structureName", structureName)
				.add("structure_id", structureId)
				.add("type", type)
				.add("week", week)
				.add("token", token);
		// The -1 default from getIntExtra becomes an empty nestAwayId field; any other value is
		// sent as its decimal text.
		if (nestAwayId != -1)
			body.add("nestAwayId", "" + nestAwayId);
		else
			body.add("nestAwayId", "");

		String url = NetworkUtilsCode.ADD_OR_UPDATE_NEST_AWAY;
		HttpUtils.request(mActivity, url, body, new Callback()
		{
			@Override
			public void onFailure(okhttp3.Call call, IOException e)
			{
				closeDialogView();
				CommonUtils.showShortToast(mActivity, failureMsg);
			}

			@Override
			public void onResponse(okhttp3.Call call, Response response) throws IOException {
				closeDialogView();

				if (response == null || response.body() == null)
				{
					CommonUtils.showShortToast(mActivity, failureMsg);
					return;
				}
				// The body can be read only once, so it is kept in res.
				String res = response.body().string();
				LogUtil.logDebug("aaaaa  AddNestWeekActivity reg", "" + res);

				if (res == null)
				{
					CommonUtils.showShortToast(mActivity, failureMsg);
					return;
				}

				try
				{
					// A reply without "code" reads as 0 here and counts as failure.
					int code = JSONObject.parseObject(res).getIntValue("code");
					if (code == 200) // 加载成功
					{
						CommonUtils.showShortToast(mActivity, successfulMsg);
						setResult(RESULT_OK);
						mActivity.finish();
					}
					else
					{
						CommonUtils.showShortToast(mActivity, failureMsg);
					}
				}
				catch (Exception e)
				{
					CommonUtils.showShortToast(mActivity, failureMsg);
				}
			}
		});

	}

	/**
	 * 关闭进度条对话框
	 */
	private void closeDialogView()
	{
		// Returns early once the activity is destroyed. Otherwise the dismiss is posted to the UI
		// thread, so this can be called from the network callback's thread, and it is skipped when
		// no dialog is showing.
		if (mActivity == null || mActivity.isDestroyed())
			return;
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
		});
	}

	/**
	 * Inflates item_progress, shows it through DialogUtil and keeps the dialog in progressDialog;
	 * this is skipped once the activity is destroyed.
	 */
	private void dialogView()
	{
		if (mActivity == null || mActivity.isDestroyed())
			return;
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				View v = View.inflate(mActivity, R.layout.item_progress, null);
				progressDialog = DialogUtil.showCustomDialog(mActivity, v);
			}
		});
	}

	/**
	 * Sets the message line of the dialog that is showing, making that line visible if it was
	 * GONE. It touches views directly, so it must run on the UI thread, and it does nothing when
	 * no dialog is showing.
	 */
	private void editDialogMsg(final String msg)
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			TextView text = (TextView) progressDialog
					.findViewById(R.id.pb_itemList_msg);
			if (text.getVisibility() == View.GONE)
				text.setVisibility(View.VISIBLE);
			text.setText(msg);
		}
	}
}
