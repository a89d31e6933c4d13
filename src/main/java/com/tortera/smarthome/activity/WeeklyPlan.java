/*
 * Edits one weekly on/off timer task for a device, or creates a new pair of them, and saves them
 * to a server. Hour and minute wheels and seven day checkboxes for each of the on and off sections
 * feed onDays, offDays and the wheels. The Done button runs addData, which packs the days into
 * bitmasks and builds up to two WeekTimeCode objects. It then checks for clashes and starts the
 * upload through the Handler. A successful response sends the pendingType message, which uploads
 * the off task after the on task and finally returns RESULT_OK and finishes.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.suke.widget.SwitchButton;
import com.tortera.smarthome.R;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.util.DisplayUtil;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.code.WeekTimeCode;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Listens to the Done text and to all fourteen day checkboxes; the checkbox callback is the only
 * place onDays and offDays are written.
 */
public class WeeklyPlan extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView deviceNameText;//设备名称
    private ImageView deviceIconView;//设备图像

    /**
     * Hour wheels list 00–23 and minute wheels 00–59, so a wheel's current item index plus minHour
     * or minMinute is the stored value.
     */
    private WheelView offHourWheel;
    private WheelView offMinuteWheel;
    private WheelView onHourWheel;//设备开启时间的小时设置
    private WheelView onMinuteWheel;

    private View onRelativeView;
    private View onLinearView;

    private View offRelativeView;
    private View offLinearView;


    private TextView onWeekText;
    private TextView offWeekText;

    /**
     * Index i of each array matches index i of onDays/offDays and weekNames, where index 0 is
     * labelled Sunday and index 6 Saturday.
     */
    private CheckBox[] onCheckBoxes;//设备开启时间的日期设置
    private CheckBox[] offCheckBoxes;

    private SwitchButton onSwitch;
    private SwitchButton offSwitch;


    /**
     * Upper bounds are exclusive; buildNumberList(minHour, maxHour) yields 24 entries and the
     * minute pair yields 60.
     */
    private int minHour = 0;
    private int maxHour = 24;
    private int minMinute = 0;
    private int maxMinute = 60;

    private int wheelGravity = Gravity.CENTER;

    private final int spacing = 5;
    private Activity activity;
    private int offTextColor;//轴滚文字颜色
    private int onTextColor;
    private String selectTimeText;

    private int iconSize = 10;
    private String token;
    private ArrayList<WeekTimeCode> deviceList;


    private String failureText;
    private String errorText;
    private String failedText;
    private String successText;

    /**
     * Mirror the checkbox states and are only changed in onCheckedChanged; addData converts them
     * into the 7-bit week masks.
     */
    private boolean[] onDays = new boolean[]{false, false, false, false, false, false, false};
    private boolean[] offDays = new boolean[]{false, false, false, false, false, false, false};
    private String[] weekNames = new String[7];

    private ArrayList<WeekTimeCode> codes = new ArrayList<>();

    private AlertDialog dialog;


    private String scheduleExistText;
    private String scheduleSameText;
    private String okText;
    private String onText;
    private String everyDayText;
    private int switchState;


    private String deviceName = "";
    private String imageUrl = "";

    private String mac = "";
    private int position = 0;

    /**
     * Position in deviceList of the task being edited, skipped in the clash check; initView sets
     * it to -1 when the "edit" extra is absent, so no entry is skipped.
     */
    private int editIndex = 0;
    /**
     * Selects the upload routine in uploadData: 1 light group, 2 single device, 3 cloud task; any
     * other value sends nothing and leaves the progress dialog open.
     */
    private int type = 0;
    /**
     * Zero means a new schedule is being created; non-zero means an existing task is edited and
     * its week, sw, state, hour and minute extras are read.
     */
    private int taskId = 0;
    private int deviceId = 0;


    /**
     * Cleared in onDestroy so a message that is still queued does not upload or finish a destroyed
     * activity.
     */
    private boolean active = true;

    /**
     * Incoming day mask of an edited task, in the same layout addData builds: bit 6 for checkbox 0
     * down to bit 0 for checkbox 6.
     */
    private byte week = 0;
    private int groupNum = -1;
    private float lightPct1 = 0;
    private float lightPct2 = 0;
    private int hour = 0;
    private int minute = 0;
    private int state = 0;


    /**
     * Built fresh by each addData call; either one stays null when no day is ticked for that
     * section.
     */
    private WeekTimeCode onTimeCode = null;
    private WeekTimeCode offTimeCode = null;
    /**
     * Message code the network callbacks send to the handler after a successful response: 1 means
     * the on task finished and 2 means the whole save is done.
     */
    private int pendingType = 0;

    /**
     * Runs on the thread that created the activity, so the network callbacks use it to move back
     * to the main thread. It sequences the save as 0 → upload on → 1 → upload off (if any) → 2 →
     * finish.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops messages that arrive after onDestroy.
            if (!active) return;
            switch (msg.what) {
                // Sent by addData when an on task exists; pendingType is already 1, so success
                // moves on to case 1.
                case 0:
                    uploadData(onTimeCode);
                    break;
                case 1:
                    // With no off task there is nothing left to upload, so the flow jumps straight
                    // to the finishing step.
                    if (offTimeCode == null) {

                        handler.sendEmptyMessage(2);
                    } else {
                        // Set before the request starts so the callback of the off upload reports
                        // completion with message 2.
                        pendingType = 2;
                        uploadData(offTimeCode);
                    }
                    break;

                // Reached only after every built task was accepted with code 200.
                case 2:

                    closeDialogView();
                    CommonUtils.showShortToast(activity, successText);
                    Intent intent = new Intent();
                    // The empty result Intent only signals to the caller that something was saved.
                    setResult(RESULT_OK, intent);
                    WeeklyPlan.this.finish();
                    break;
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_weekly;
    }

    /**
     * Reads the intent extras, sizes and fills the views, and for an edited task shows only the
     * section that matches its on/off kind, preset from the extras.
     */
    @Override
    protected void initView() {
        activity = this;
        active = true;
        // Used below for the week label text size, e.g. 1080 px wide gives 1080 / 28 = 38 px.
        int w = APP.getDisplayMetrics(activity).widthPixels;
        token = APP.getUserToken(activity);

        int screenWidth = DisplayUtil.getScreenSize(activity).x;
        // The device icon is a fifth of the screen width, e.g. 216 px on a 1080 px screen.
        iconSize = screenWidth / 5;


        Intent intent = getIntent();
        mac = intent.getStringExtra("mac");
        position = intent.getIntExtra("position", 0);
        // Defaults to -1, not 0, so a new schedule does not exempt the first deviceList entry from
        // the clash check.
        editIndex = intent.getIntExtra("edit", -1);
        type = intent.getIntExtra("type", 0);
        taskId = intent.getIntExtra("taskId", 0);
        deviceId = intent.getIntExtra("ID", 0);
        groupNum = intent.getIntExtra("groupNum", -1);
        lightPct1 = intent.getFloatExtra("pct1", 0);
        lightPct2 = intent.getFloatExtra("pct2", 0);
        LogUtil.logDebug("aaaaa  TwoChangeFragment", "lightData: " + lightPct1 + "," + lightPct2);
        deviceName = intent.getStringExtra("name");

        imageUrl = intent.getStringExtra("imageUrl");
        deviceList = (ArrayList<WeekTimeCode>) intent.getSerializableExtra("deviceList");
        LogUtil.logDebug("aaaaa  TwoChangeFragment", "deviceList:  " + deviceList);
        LogUtil.logDebug("aaaaa  TwoChangeFragment", "imageUrl:  " + imageUrl);
        // Only an edited task carries its own day mask, on/off kind, enabled state and time.
        if (taskId != 0) {
            week = intent.getByteExtra("week", (byte) 0);
            switchState = intent.getIntExtra("sw", 0);
            state = intent.getIntExtra("state", 0);

            hour = intent.getIntExtra("hour", 0);
            minute = intent.getIntExtra("minute", 0);

        }


        onTextColor = getResources().getColor(R.color.possible_result_points);//设置轴滚文字颜色
        offTextColor = getResources().getColor(R.color.app_icon);
        initIcon();//初始化设备信息
        initWheels(0, 0);//初始化时间滚轴
        setTextColors(offTextColor, onTextColor);//设置轴滚文字的颜色
        setWheelsCyclic(false);//禁止循环滚动
        // Must run before setCheckBoxes below, because the listeners it registers are what copy
        // the preset week into onDays/offDays.
        initCheckbox();//初始化星期选择框
        initText();

        onSwitch = (SwitchButton) findViewById(R.id.switch_button_on);
        offSwitch = (SwitchButton) findViewById(R.id.switch_button_off);
        onLinearView = findViewById(R.id.rl_weekly_onLinear);
        onRelativeView = findViewById(R.id.rl_weekly_onRelative);
        offLinearView = findViewById(R.id.ll_weekly_offLinear);
        offRelativeView = findViewById(R.id.rl_weekly_offRelative);

        onWeekText = (TextView) findViewById(R.id.tv_weekly_weekOn);
        CommonUtils.setTextSizePx(onWeekText, w / 28);
        onWeekText.setText("");
        offWeekText = (TextView) findViewById(R.id.tv_weekly_weekOff);
        CommonUtils.setTextSizePx(offWeekText, w / 28);
        offWeekText.setText("");
        onWeekText.setTextColor(onTextColor);
        offWeekText.setTextColor(offTextColor);

        // A new schedule shows both sections, hides the enable switches and leaves the other
        // section containers at their layout defaults; addData then marks every task as enabled.
        if (taskId == 0) {
            onSwitch.setVisibility(View.GONE);
            offSwitch.setVisibility(View.GONE);
            onWeekText.setVisibility(View.VISIBLE);
            offWeekText.setVisibility(View.VISIBLE);

        } else {
            // An sw value of 0 is an off task, so only the off section is shown; any other value
            // is treated as an on task.
            if (switchState == 0) {//当该任务为一个关任务时，UI显示
                offSwitch.setVisibility(View.VISIBLE);
                offLinearView.setVisibility(View.VISIBLE);
                offRelativeView.setVisibility(View.VISIBLE);
                offWeekText.setVisibility(View.VISIBLE);

                onWeekText.setVisibility(View.GONE);
                onSwitch.setVisibility(View.GONE);
                onLinearView.setVisibility(View.GONE);
                onRelativeView.setVisibility(View.GONE);

                // A state of 0 shows the switch unchecked, and any other value shows it checked;
                // addData reads the switch back into the checkable field.
                if (state == 0) {
                    offSwitch.setChecked(false);
                } else {
                    offSwitch.setChecked(true);
                }

                // Wheel index equals value minus the range start, e.g. hour 7 selects item 7
                // ("07").
                offHourWheel.setCurrentItem(hour - minHour);
                offMinuteWheel.setCurrentItem(minute - minMinute);

                // Ticking boxes here fires onCheckedChanged, which fills offDays and refreshes the
                // label text, which is why onWeekText and offWeekText are looked up first.
                setCheckBoxes(offCheckBoxes, week);//设置默认的日期设置内容

            } else {//否则UI显示为一个开任务
                offSwitch.setVisibility(View.GONE);
                offLinearView.setVisibility(View.GONE);
                offRelativeView.setVisibility(View.GONE);
                offWeekText.setVisibility(View.GONE);

                onWeekText.setVisibility(View.VISIBLE);
                onSwitch.setVisibility(View.VISIBLE);
                onLinearView.setVisibility(View.VISIBLE);
                onRelativeView.setVisibility(View.VISIBLE);

                if (state == 0) {
                    onSwitch.setChecked(false);
                } else {
                    onSwitch.setChecked(true);
                }

                onHourWheel.setCurrentItem(hour - minHour);
                onMinuteWheel.setCurrentItem(minute - minMinute);
                setCheckBoxes(onCheckBoxes, week);//设置默认的日期设置内容
            }
        }

    }

    /**
     * Sizes the icon as a square of iconSize pixels before loading the image, so iconSize must
     * already be computed.
     */
    private void initIcon() {
        deviceNameText = (TextView) findViewById(R.id.tv_weekly_name);
        deviceIconView = (ImageView) findViewById(R.id.riv_weekly_icon);

        ViewGroup.LayoutParams layoutParams = deviceIconView.getLayoutParams();
        layoutParams.width = iconSize;
        layoutParams.height = iconSize;
        deviceIconView.setLayoutParams(layoutParams);

        deviceNameText.setText(deviceName + "");
        // The image path from the intent is appended to OtherCode.SMART; the add_schedule drawable
        // is shown while loading and when loading fails.
        Glide.with(activity).load(OtherCode.SMART + imageUrl)
                .placeholder(R.drawable.add_schedule).error(R.drawable.add_schedule)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(deviceIconView);
    }

    /**
     * Arrays are filled in box1..box7 order, which fixes the index used by both the bit mapping
     * and the day arrays.
     */
    private void initCheckbox() {
        onCheckBoxes = new CheckBox[7];
        offCheckBoxes = new CheckBox[7];

        onCheckBoxes[0] = (CheckBox) findViewById(R.id.cb_on_box1);
        onCheckBoxes[1] = (CheckBox) findViewById(R.id.cb_on_box2);
        onCheckBoxes[2] = (CheckBox) findViewById(R.id.cb_on_box3);
        onCheckBoxes[3] = (CheckBox) findViewById(R.id.cb_on_box4);
        onCheckBoxes[4] = (CheckBox) findViewById(R.id.cb_on_box5);
        onCheckBoxes[5] = (CheckBox) findViewById(R.id.cb_on_box6);
        onCheckBoxes[6] = (CheckBox) findViewById(R.id.cb_on_box7);


        offCheckBoxes[0] = (CheckBox) findViewById(R.id.cb_off_box1);
        offCheckBoxes[1] = (CheckBox) findViewById(R.id.cb_off_box2);
        offCheckBoxes[2] = (CheckBox) findViewById(R.id.cb_off_box3);
        offCheckBoxes[3] = (CheckBox) findViewById(R.id.cb_off_box4);
        offCheckBoxes[4] = (CheckBox) findViewById(R.id.cb_off_box5);
        offCheckBoxes[5] = (CheckBox) findViewById(R.id.cb_off_box6);
        offCheckBoxes[6] = (CheckBox) findViewById(R.id.cb_off_box7);

        // Both arrays have seven entries, so one loop registers all fourteen boxes.
        for (int i = 0; i < onCheckBoxes.length; i++) {
            onCheckBoxes[i].setOnCheckedChangeListener(this);
            offCheckBoxes[i].setOnCheckedChangeListener(this);
        }
    }

    /**
     * 设置文字颜色
     */
    private void setTextColors(int offTextColor, int onTextColor) {
        //设置轴滚未被选中文字的颜色
        setOffTextColorOut(offTextColor);
        //设置轴滚焦点文字的颜色
        setOffTextColorCenter(offTextColor);
        //设置轴滚未被选中文字的颜色
        setOnTextColorOut(onTextColor);
        //设置轴滚焦点文字的颜色
        setOnTextColorCenter(onTextColor);

    }

    //获取文本文字
    private void initText() {
        // Strings are cached once so the network callbacks and handler can show them without
        // touching resources.
        failedText = getResources().getString(R.string.Failed);
        failureText = getResources().getString(R.string.Failure);
        successText = getResources().getString(R.string.Successful);
        errorText = getResources().getString(R.string.Error);

        onText = activity.getResources().getString(R.string.On);
        scheduleExistText = activity.getResources().getString(R.string.SchuduleExist);
        scheduleSameText = activity.getResources().getString(R.string.SchuduleSame);
        okText = activity.getResources().getString(R.string.OK);
        everyDayText = activity.getResources().getString(R.string.EveryDay);


        selectTimeText = getResources().getString(R.string.SelectTime);

        // Order must match checkbox order: index 0 Sunday through index 6 Saturday, as setOnWeek
        // joins names by day index.
        weekNames[0] = activity.getResources().getString(R.string.Sunday);//星期日
        weekNames[1] = activity.getResources().getString(R.string.Monday);
        weekNames[2] = activity.getResources().getString(R.string.Tuesday);
        weekNames[3] = activity.getResources().getString(R.string.Wednesday);
        weekNames[4] = activity.getResources().getString(R.string.Thursday);
        weekNames[5] = activity.getResources().getString(R.string.Friday);
        weekNames[6] = activity.getResources().getString(R.string.Saturday);//星期六

    }

    /**
     * Configures the title bar; the right-hand text becomes the Done button that triggers addData
     * through onClick.
     */
    @Override
    protected void initData() {
        setBaseTitle(getResources().getString(R.string.WeeklyPlan));
        setLeftImageVisible(true);
        setRightImageVisible(false);
        setRightTextVisible(true);
        setRightText(getResources().getString(R.string.Done));
        rightText.setOnClickListener(this);
    }


    /**
     * Creates all four wheels with the shared ranges; initView calls it with 0, 0 so new schedules
     * start at 00:00.
     */
    private void initWheels(int currentHour, int currentMinute) {
        offHourWheel = (WheelView) findViewById(R.id.wv_off_hour);
        offHourWheel.setAdapter(new ArrayWheelAdapter<String>(buildNumberList(minHour, maxHour)));
        offHourWheel.setLabel("");
        // Converts a value to an adapter index by subtracting the range start.
        offHourWheel.setCurrentItem(currentHour - minHour);
        offHourWheel.setGravity(wheelGravity);

        offMinuteWheel = (WheelView) findViewById(R.id.wv_off_minute);
        offMinuteWheel.setAdapter(new ArrayWheelAdapter<String>(buildNumberList(minMinute, maxMinute)));
        offMinuteWheel.setLabel("");
        offMinuteWheel.setCurrentItem(currentMinute - minMinute);
        offMinuteWheel.setGravity(wheelGravity);


        onHourWheel = (WheelView) findViewById(R.id.wv_on_hour);
        onHourWheel.setAdapter(new ArrayWheelAdapter<String>(buildNumberList(minHour, maxHour)));
        onHourWheel.setLabel("");
        onHourWheel.setCurrentItem(currentHour - minHour);
        onHourWheel.setGravity(wheelGravity);

        onMinuteWheel = (WheelView) findViewById(R.id.wv_on_minute);
        onMinuteWheel.setAdapter(new ArrayWheelAdapter<String>(buildNumberList(minMinute, maxMinute)));
        onMinuteWheel.setLabel("");
        onMinuteWheel.setCurrentItem(currentMinute - minMinute);
        onMinuteWheel.setGravity(wheelGravity);

    }

    /**
     * Checkbox i tests bit 0x80 >> (i + 1), so box 0 tests 0x40 and box 6 tests 0x01; for example
     * mask 0x41 ticks Sunday and Saturday. Bit 7 is never read.
     */
    private void setCheckBoxes(CheckBox[] checkBoxes, byte bitWeek) {

        //第i个选择框对应位 0x80 >> (i + 1)
        for (int i = 0; i < checkBoxes.length; i++) {
            // The shifted mask is at most 0x40, so the byte cast keeps it positive and the test is
            // a plain single-bit check.
            if ((bitWeek & (byte) (0x80 >> (i + 1))) != 0) {
                checkBoxes[i].setChecked(true);
            } else {
                checkBoxes[i].setChecked(false);
            }

        }
    }


    /**
     * 生成从start到end（不含end）的两位数字字符串列表
     */
    public ArrayList<String> buildNumberList(int start, int end) {
        // Gives end - start entries; for start >= end the list is empty.
        ArrayList<String> list = new ArrayList<>();

        for (int first = start; first < end; first++) {

            // Prints tens and units separately to zero-pad, e.g. 7 gives "07" and 23 gives "23";
            // this pads only values below 100.
            String num = String.format("%d%d", first / 10, first % 10);//每个数字始终包含两位，不足的补0
            list.add(num);
        }

        return list;
    }


    /**
     * 设置是否滚动循环
     */
    public void setWheelsCyclic(boolean cyclic) {

        // initView passes false, so scrolling stops at 00 and at the last value instead of
        // wrapping.
        offHourWheel.setCyclic(cyclic);
        offMinuteWheel.setCyclic(cyclic);

        onHourWheel.setCyclic(cyclic);
        onMinuteWheel.setCyclic(cyclic);

    }


    /**
     * setTextColorOut():设置未选中文字颜色
     * setTextColorCenter()：设置选中文字颜色
     **/
    private void setOffTextColorOut(int color) {
        offHourWheel.setTextColorOut(color);
        offMinuteWheel.setTextColorOut(color);
    }

    private void setOffTextColorCenter(int color) {
        offHourWheel.setTextColorCenter(color);
        offMinuteWheel.setTextColorCenter(color);
    }

    private void setOnTextColorOut(int color) {
        onHourWheel.setTextColorOut(color);
        onMinuteWheel.setTextColorOut(color);
    }

    private void setOnTextColorCenter(int color) {
        onHourWheel.setTextColorCenter(color);
        onMinuteWheel.setTextColorCenter(color);
    }

    /**
     * Builds the on and off tasks from the current UI and rejects the save if either clashes with
     * another listed task or with each other. Otherwise it opens the progress dialog and sends
     * message 0 (on task first) or 1 (off task only). With no day ticked in either section it only
     * shows a toast.
     */
    public void addData() {
        byte onBitWeek = 0;
        byte offBitWeek = 0;

        //将选中的日期转换为位图，第一天对应最高的第7位
        for (int i = 0; i < onDays.length; i++) {
            // Reverses the index so day i lands on bit 6 - i, e.g. Sunday (index 0) → 0x40,
            // Saturday (index 6) → 0x01, both → 0x41; this matches setCheckBoxes.
            if (onDays[onDays.length - 1 - i]) {
                onBitWeek = (byte) (onBitWeek | (1 << i));
            }
            if (offDays[onDays.length - 1 - i]) {
                offBitWeek = (byte) (offBitWeek | (1 << i));
            }
        }


        // Reset so a task from an earlier Done press cannot be reused when its days are now
        // cleared.
        onTimeCode = null;
        if (onBitWeek != 0) {
            onTimeCode = new WeekTimeCode();
            onTimeCode.setOn_off(1);
            onTimeCode.setCheckable(1);
            // The switch is visible only when an existing task is edited; new tasks are always
            // saved as enabled (1).
            if (onSwitch.getVisibility() == View.VISIBLE) {
                onTimeCode.setCheckable(onSwitch.isChecked() ? 1 : 0);
            }

            // Only the on task carries the light percentages from the intent; the off task leaves
            // them at their defaults.
            onTimeCode.setPct1(lightPct1);
            onTimeCode.setPct2(lightPct2);

            onTimeCode.setWeek(onBitWeek);
            onTimeCode.setHour(onHourWheel.getCurrentItem() + minHour);
            onTimeCode.setMinute(onMinuteWheel.getCurrentItem() + minMinute);

            LogUtil.logDebug("aaaaa  TwoChangeFragment", "onWeekTime " + " " + onTimeCode.toString());
        }

        // Built the same way as the on task but with on_off 0.
        offTimeCode = null;
        if (offBitWeek != 0) {
            offTimeCode = new WeekTimeCode();
            offTimeCode.setOn_off(0);
            offTimeCode.setCheckable(1);
            if (offSwitch.getVisibility() == View.VISIBLE) {
                offTimeCode.setCheckable(offSwitch.isChecked() ? 1 : 0);
            }


            offTimeCode.setWeek(offBitWeek);
            offTimeCode.setHour(offHourWheel.getCurrentItem() + minHour);
            offTimeCode.setMinute(offMinuteWheel.getCurrentItem() + minMinute);

            LogUtil.logDebug("aaaaa  TwoChangeFragment", "offWeekTime " + " " + offTimeCode.toString());
        }

        // Without a deviceList the clash check against other tasks is skipped entirely.
        if (deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                WeekTimeCode weekTimeCode = deviceList.get(i);
                // A null task never clashes, so a section with no days ticked passes this test.
                if (isConflict(weekTimeCode, onTimeCode) && i != editIndex) {
                    dialogView(scheduleExistText);
                    return;
                }
                if (isConflict(weekTimeCode, offTimeCode) && i != editIndex) {
                    dialogView(scheduleExistText);
                    return;
                }
            }
        }
        // The on and off tasks may not share a day at the same minute.
        if (isConflict(onTimeCode, offTimeCode)) {
            dialogView(scheduleSameText);
        } else {
            // The on task is uploaded first and pendingType 1 makes its success continue to the
            // off task.
            if (onBitWeek != 0) {
                dialogView();
                pendingType = 1;
                handler.sendEmptyMessage(0);
            } else {
                // Only an off task exists, so its success must finish the save directly with
                // message 2.
                if (offBitWeek != 0) {
                    dialogView();
                    pendingType = 2;
                    handler.sendEmptyMessage(1);
                } else {
                    // No day ticked in either section, so nothing is saved.
                    CommonUtils.showShortToast(activity, selectTimeText);
                }

            }
        }


    }

    /**
     * Two tasks clash when they have the same hour and minute and at least one shared day bit,
     * e.g. masks 0x41 and 0x01 at 08:30 share Saturday; a null on either side never clashes.
     */
    private boolean isConflict(WeekTimeCode a, WeekTimeCode b) {
        if (a != null && b != null) {
            return a.getHour() == b.getHour() && a.getMinute() == b.getMinute()
                    && (a.getWeek() & b.getWeek()) > 0;
        }
        return false;
    }

    /**
     * Only the title bar's right-hand Done text is handled here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_base_right:

                addData();
                if (taskId == 0) {

                }
                break;
        }
    }


    /**
     * Rebuilds both day labels from onDays and offDays. No day gives an empty label and all seven
     * give the every-day string. Otherwise the names are joined with commas, e.g. Monday and
     * Friday give "Monday,Friday". For languages other than "ja" the On string and a space are
     * placed first.
     */
    private void setOnWeek() {
        StringBuilder day = new StringBuilder();

        int trueS = 0;
        for (int i = 0; i < onDays.length; i++) {
            if (onDays[i]) {
                trueS++;
                day.append(weekNames[i] + ",");
            }
        }

        // An empty builder means no day is ticked in this section.
        if (day.length() == 0) {
            setWeekOn("");
        } else {
            // Compared against the array length, so only all seven days ticked selects the
            // every-day string.
            if (trueS == onDays.length) {
                setWeekOn(everyDayText);
            } else {
                // Removes the trailing comma left by the append loop.
                day.delete(day.length() - 1, day.length());
                // Japanese labels get no prefix; every other language is prefixed with the On
                // string.
                if ("ja".equals(APP.getLanguage(activity))) {
                    setWeekOn(day.toString());
                } else {
                    setWeekOn(onText + " " + day.toString());
                }
            }
        }

        // The same builder and counter are reused for the off section, so both are reset first.
        day.delete(0, day.length());
        trueS = 0;
        for (int i = 0; i < offDays.length; i++) {
            if (offDays[i]) {
                trueS++;
                day.append(weekNames[i] + ",");
            }
        }

        if (day.length() == 0) {
            setWeekOff("");
        } else {
            if (trueS == onDays.length) {
                setWeekOff(everyDayText);
            } else {
                day.delete(day.length() - 1, day.length());
                if ("ja".equals(APP.getLanguage(activity))) {
                    setWeekOff(day.toString());
                } else {
                    setWeekOff(onText + " " + day.toString());
                }
            }
        }

    }

    /**
     * Posts the update to the UI thread so it is safe however this is reached; the "" + text turns
     * a null argument into the text "null" instead of throwing.
     */
    private void setWeekOn(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onWeekText.setText("" + text);
            }
        });
    }

    private void setWeekOff(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                offWeekText.setText("" + text);
            }
        });
    }

    /**
     * Keeps onDays/offDays in step with each checkbox, including changes made by setCheckBoxes
     * during initView, then redraws both labels.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.cb_off_box1:
                offDays[0] = isChecked;
                break;
            case R.id.cb_off_box2:
                offDays[1] = isChecked;
                break;
            case R.id.cb_off_box3:
                offDays[2] = isChecked;
                break;
            case R.id.cb_off_box4:
                offDays[3] = isChecked;
                break;
            case R.id.cb_off_box5:
                offDays[4] = isChecked;
                break;
            case R.id.cb_off_box6:
                offDays[5] = isChecked;
                break;
            case R.id.cb_off_box7:
                offDays[6] = isChecked;
                break;
            case R.id.cb_on_box1:
                onDays[0] = isChecked;
                break;
            case R.id.cb_on_box2:
                onDays[1] = isChecked;
                break;
            case R.id.cb_on_box3:
                onDays[2] = isChecked;
                break;
            case R.id.cb_on_box4:
                onDays[3] = isChecked;
                break;
            case R.id.cb_on_box5:
                onDays[4] = isChecked;
                break;
            case R.id.cb_on_box6:

                onDays[5] = isChecked;
                break;
            case R.id.cb_on_box7:

                onDays[6] = isChecked;
                break;
        }
        // Both labels are rebuilt on every change, whichever section's box changed.
        setOnWeek();//显示相关日期
    }


    /**
     * Removing all pending messages and clearing active together stop the save chain from running
     * after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every callback and message of this handler.
        handler.removeCallbacksAndMessages(null);
        active = false;
    }

    /**
     * Sends one task with the request kind chosen by type; the response callbacks continue the
     * chain through pendingType.
     */
    private void uploadData(WeekTimeCode timeCode) {
        switch (type) {
            case 1:
                setOrUpdateWifiTask_Light(timeCode);
                break;
            case 2:
                setOrUpdateWifiTask_Single(timeCode);
                break;
            case 3:
                addCloudTask(timeCode);
                break;
        }
    }


    /**
     * Posts a cloud task using mac, position and taskId from the intent plus the task's days,
     * time, on/off and enabled state. A response whose JSON code is 200 advances the handler
     * chain; any other code, a missing body, a parse error or a network failure closes the dialog
     * and shows the failure toast.
     */
    private void addCloudTask(WeekTimeCode timeCode) {
        byte week = timeCode.getWeek();
        // The day mask is passed through CommonUtils.rotateLeft and then CommonUtils.toBitString;
        // only the raw mask goes to the debug log.
        String strWeek = CommonUtils.toBitString(CommonUtils.rotateLeft(week));
        LogUtil.logDebug("aaaaa  TwoChangeFragment reg","week:  "+CommonUtils.toBitString(week));
        LogUtil.logDebug("aaaaa  TwoChangeFragment reg","strWeek:  "+strWeek);
        // The time is sent as two zero-padded fields joined by a colon, e.g. hour 8 and minute 5
        // become "08:05"; taskId is 0 for a new schedule.
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("mac", mac)
                .add("position", position + "")
                .add("taskId", taskId + "")
                .add("week", strWeek)
                .add("time", CommonUtils.formatTwoDigits(timeCode.getHour()) + ":" +
                        CommonUtils.formatTwoDigits(timeCode.getMinute()))
                .add("sw", timeCode.getOn_off() + "")
                .add("state", timeCode.getCheckable() + "");
        // The callback runs off the main thread, which is why failures close the dialog through
        // closeDialogView and success is relayed through the handler.
        HttpUtils.request(activity, NetworkUtilsCode.SET_OR_UPDATE_CLOUD_TASK, builder,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        closeDialogView();
                        CommonUtils.showShortToast(activity, failureText);

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A missing response or body is treated the same as a network failure.
                        if (response != null && response.body() != null) {
                            String result = response.body().string();
                            LogUtil.logDebug("aaaaa  TwoChangeFragment reg", result + "");
                            if (result == null) {
                                closeDialogView();
                                CommonUtils.showShortToast(activity, failureText);
                            } else {
                                try {
                                    // fastjson's getIntValue gives 0 when "code" is absent, so
                                    // such a reply counts as a failure.
                                    if (JSONObject.parseObject(result).
                                            getIntValue("code") == 200) {
                                        // Sends 1 after the on task or 2 after the off task,
                                        // depending on what addData or the handler set before this
                                        // request.
                                        handler.sendEmptyMessage(pendingType);
                                    } else {
                                        closeDialogView();
                                        CommonUtils.showShortToast(activity, failureText);
                                    }
                                } catch (Exception e) {
                                    closeDialogView();
                                    CommonUtils.showShortToast(activity, failureText);
                                }
                            }
                        } else {
                            closeDialogView();
                            CommonUtils.showShortToast(activity, failureText);
                        }

                    }
                });
    }


    /**
     * 设置或更新灯光定时任务
     *
     * @param timeCode 任务内容
     */
    private void setOrUpdateWifiTask_Light(WeekTimeCode timeCode) {
        byte week = timeCode.getWeek();
        String strWeek = CommonUtils.toBitString(CommonUtils.rotateLeft(week));
        LogUtil.logDebug("aaaaa  TwoChangeFragment reg","week:  "+CommonUtils.toBitString(week));
        LogUtil.logDebug("aaaaa  TwoChangeFragment reg","strWeek:  "+strWeek);
        // Light requests address the group from groupNum and send the percentages as whole
        // numbers, e.g. 45.7 and 100.0 become "45,100"; type is always "1" here.
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("ID", groupNum + "")
                .add("data", (int)timeCode.getPct1() + "," +(int) timeCode.getPct2())
                .add("week", strWeek)
                .add("taskId", taskId + "")
                .add("type", "1")
                .add("time", CommonUtils.formatTwoDigits(timeCode.getHour()) + ":" +
                        CommonUtils.formatTwoDigits(timeCode.getMinute()))
                .add("state", timeCode.getCheckable() + "");


        // Handles the response the same way as the cloud request: only code 200 advances the
        // chain.
        HttpUtils.request(activity, NetworkUtilsCode.SET_OR_UPDATE_WIFI_TASK, builder,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        closeDialogView();
                        CommonUtils.showShortToast(activity, failureText);

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response != null && response.body() != null) {
                            String result = response.body().string();
                            LogUtil.logDebug("aaaaa  TwoChangeFragment reg", result + "");
                            if (result == null) {
                                closeDialogView();
                                CommonUtils.showShortToast(activity, failureText);
                            } else {
                                try {
                                    if (JSONObject.parseObject(result).
                                            getIntValue("code") == 200) {
                                        handler.sendEmptyMessage(pendingType);
                                    } else {
                                        closeDialogView();
                                        CommonUtils.showShortToast(activity, failureText);
                                    }
                                } catch (Exception e) {
                                    closeDialogView();
                                    CommonUtils.showShortToast(activity, failureText);
                                }
                            }
                        } else {
                            closeDialogView();
                            CommonUtils.showShortToast(activity, failureText);
                        }

                    }
                });
    }


    /**
     * 设置或更新开关定时任务
     *
     * @param timeCode 任务内容
     */
    private void setOrUpdateWifiTask_Single(WeekTimeCode timeCode) {
        // Converts the day mask the same way as the other two requests.
        byte week = timeCode.getWeek();
        String strWeek = CommonUtils.toBitString(CommonUtils.rotateLeft(week));
        LogUtil.logDebug("aaaaa  TwoChangeFragment reg","week:  "+CommonUtils.toBitString(week));
        LogUtil.logDebug("aaaaa  TwoChangeFragment reg","strWeek:  "+strWeek);
        // Single-device requests send the device ID and put the on/off value in the data field;
        // type is the activity's own type value.
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("ID", deviceId + "")
                .add("data", timeCode.getOn_off() + "")
                .add("taskId", taskId + "")
                .add("week", strWeek)
                .add("type", type + "")
                .add("time", CommonUtils.formatTwoDigits(timeCode.getHour()) + ":" +
                        CommonUtils.formatTwoDigits(timeCode.getMinute()))
                .add("state", timeCode.getCheckable() + "");


        // Success and failure handling match the other two requests.
        HttpUtils.request(activity, NetworkUtilsCode.SET_OR_UPDATE_WIFI_TASK, builder,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        closeDialogView();
                        CommonUtils.showShortToast(activity, failureText);

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response != null && response.body() != null) {
                            String result = response.body().string();
                            LogUtil.logDebug("aaaaa  TwoChangeFragment reg", result + "");
                            if (result == null) {
                                closeDialogView();
                                CommonUtils.showShortToast(activity, failureText);
                            } else {
                                try {
                                    if (JSONObject.parseObject(result).
                                            getIntValue("code") == 200) {
                                        handler.sendEmptyMessage(pendingType);
                                    } else {
                                        closeDialogView();
                                        CommonUtils.showShortToast(activity, failureText);
                                    }
                                } catch (Exception e) {
                                    closeDialogView();
                                    CommonUtils.showShortToast(activity, failureText);
                                }
                            }
                        } else {
                            closeDialogView();
                            CommonUtils.showShortToast(activity, failureText);
                        }

                    }
                });
    }


    /**
     * Can be called from network threads, so the dismiss is posted to the UI thread; it does
     * nothing once the activity is destroyed.
     */
    private void closeDialogView() {
        if (activity == null || activity.isDestroyed()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog(dialog);
            }
        });
    }

    /**
     * Shows the progress dialog on the UI thread; it is skipped once the activity is destroyed.
     */
    private void dialogView() {
        if (activity == null || activity.isDestroyed()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reuses a dialog that is already showing, so repeated Done presses do not stack
                // progress dialogs.
                if (dialog == null || !dialog.isShowing())
                    dialog = DialogUtil.showProgressDialog(activity);
            }
        });
    }

    /**
     * Shows a message with the OK button; addData uses it for clash errors, which leaves the
     * screen open so the user can change the times or days.
     */
    private void dialogView(final String content) {
        if (activity == null || activity.isDestroyed()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showSimpleDialog(activity, content, okText);
            }
        });
    }

}
