/*
 * Lets the user edit the weekly ON and OFF schedule of one scene. Each side has seven weekday
 * check boxes, an hour wheel, a minute wheel and an enable switch. initView binds the views and
 * texts, then initData requests the scene's existing tasks, and analysisData sends each returned
 * task to the ON or OFF widgets; check-box changes update onWeekDays/offWeekDays and the summary
 * labels through onCheckedChanged. Saving packs each side's days into a bit mask, rejects an
 * ON/OFF pair that overlaps at the same time, then runs a Handler chain: upload ON, upload OFF,
 * show a completion dialog, return RESULT_OK. Any failed request shows a toast and finishes the
 * screen.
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
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogHelper;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.code.WeekTimeCode;
import com.tortera.smarthome.code.scenesschedule.SceneTaskListBean;
import com.tortera.smarthome.code.scenesschedule.ScenessCheduleBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the save text and as the checked-change listener for all fourteen
 * weekday check boxes.
 */
public class ScenesScheduleActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView saveTextView;
    /**
     * Index 0 is the Sunday box and index 6 the Saturday box, matching weekNames and onWeekDays.
     */
    private CheckBox[] onCheckBoxes;
    private CheckBox[] offCheckBoxes;
    private SwitchButton onSwitch;
    private SwitchButton offSwitch;
    private View onLinearLayout;
    private View onRelativeLayout;
    private View offLinearLayout;
    private View offRelativeLayout;
    private String token;
    private Activity activity;
    private int sceneId;
    /**
     * Mirror of the ON check boxes, kept current by onCheckedChanged; index 0 is Sunday, 6 is
     * Saturday. addData reads it when packing the week mask.
     */
    private boolean[] onWeekDays = new boolean[]{false, false, false, false, false, false, false};
    private boolean[] offWeekDays = new boolean[]{false, false, false, false, false, false, false};
    /**
     * Filled by initText from string resources in Sunday-to-Saturday order; setOnWeek indexes it
     * with the same positions as the day arrays.
     */
    private String[] weekNames = new String[7];
    /**
     * Upper bounds are exclusive in buildNumberList, so the hour wheel holds 00 to 23 and the
     * minute wheel 00 to 59; a wheel index is always value minus the lower bound.
     */
    private int minHour = 0;
    private int maxHour = 24;
    private int minMinute = 0;
    private int maxMinute = 60;
    private WheelView onHourWheel;
    private WheelView onMinuteWheel;
    private WheelView offHourWheel;
    private WheelView offMinuteWheel;
    private int wheelGravity = Gravity.CENTER;
    private TextView weekOnText;
    private TextView weekOffText;
    private int onColor;
    private int offColor;
    /**
     * Built by addData and read later by the handler; left null when that side has no day
     * selected, so no task is uploaded for it.
     */
    private WeekTimeCode onTimeCode = null;
    private WeekTimeCode offTimeCode = null;
    /**
     * Stays 0 until a loaded task supplies an id; sent as the taskId form field when saving.
     */
    private int onTaskId = 0;
    private int offTaskId = 0;
    private String sceneName;
    private String onText;
    private String everyDayText;
    private String sameScheduleMessage;
    private String okText;
    private String sceneTimeDescription;
    /**
     * Message code the upload callback posts after a successful request: 1 moves on to the OFF
     * task, 2 ends the chain with the completion dialog.
     */
    private int pendingAction = 0;
    /**
     * Read from the "addScene" extra, defaulting to -1; showSaveDialog uses it to choose the
     * dialog image or to skip the dialog.
     */
    private int sceneType;
    private String imageUrl;
    /**
     * Single progress dialog shared by dialogView and closeDialogView; it stays open from save
     * until handler case 3 closes it.
     */
    private AlertDialog progressDialog;
    private String successfulMessage;
    private String successMessage;
    private String failureMessage;
    private String errorMessage;
    private int screenWidth;
    private String failedMessage;
    private String selectTimeMessage;
    private int accentColor;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weekly;
    }

    @Override
    protected void initView() {
        // The Intent extras, colors and text resources read here must be ready before initData
        // starts the request. Loading data calls setChecked, which fires onCheckedChanged and
        // setOnWeek, and those use weekNames and the week labels.
        activity = this;
        screenWidth = APP.getScreenSize(activity).x;
        int width = APP.getDisplayMetrics(activity).widthPixels;
        token = APP.getUserToken(activity);
        Intent intent = getIntent();
        sceneId = intent.getIntExtra("sceneId", 0);
        sceneName = intent.getStringExtra("name");
        sceneType = intent.getIntExtra("addScene", -1);
        imageUrl = intent.getStringExtra("imageUrl");
        accentColor = getResources().getColor(R.color.colorAccent);
        initRL();
        initCheckbox();
        initText();
        View viewById = findViewById(R.id.riv_weekly_icon);
        // The icon and name views of the shared layout are hidden here; the scene name appears in
        // the title instead.
        viewById.setVisibility(View.GONE);
        View viewById1 = findViewById(R.id.tv_weekly_name);
        viewById1.setVisibility(View.GONE);
        onColor = getResources().getColor(R.color.possible_result_points);
        offColor = getResources().getColor(R.color.app_icon);
        // Starts all four wheels at 00:00 until loaded task data moves them.
        initWheelViews(0, 0);
        // The first argument colors the OFF wheels and the second the ON wheels, so each pair
        // matches the color of its week label below.
        initWheelColors(offColor, onColor);
        setWheelCyclic(false);
        saveTextView = (TextView) findViewById(R.id.tv_weekly_save);
        saveTextView.setVisibility(View.VISIBLE);
        saveTextView.setOnClickListener(this);
        offSwitch = (SwitchButton) findViewById(R.id.switch_button_off);
        onSwitch = (SwitchButton) findViewById(R.id.switch_button_on);
        weekOnText = (TextView) findViewById(R.id.tv_weekly_weekOn);
        // Sizes the labels relative to screen width; for example, a 1080-pixel-wide display gives
        // 38 px text through integer division.
        CommonUtils.setTextSizePx(weekOnText, width / 28);
        weekOnText.setText("");
        weekOffText = (TextView) findViewById(R.id.tv_weekly_weekOff);
        CommonUtils.setTextSizePx(weekOffText, width / 28);
        weekOffText.setText("");
        weekOnText.setVisibility(View.VISIBLE);
        weekOffText.setVisibility(View.VISIBLE);
        weekOnText.setTextColor(onColor);
        weekOffText.setTextColor(offColor);
    }

    @Override
    protected void initData() {
        offSwitch.setVisibility(View.VISIBLE);
        onSwitch.setVisibility(View.VISIBLE);
        // Title is the scene name in quotes followed by the localized schedule caption.
        setBaseTitle("\"" + sceneName + "\"" + activity.getResources().getString(R.string.ScenesSchedule));
        setLeftImageVisible(false);
        // The request runs last because its result fills the widgets bound in initView.
        getSceneTaskList();
    }

    @Override
    public void onBackPressed() {//禁止返回键
    }

    /**
     * 初始化页面显示文字
     */
    private void initText() {
        failedMessage = getResources().getString(R.string.Failed);
        selectTimeMessage = getResources().getString(R.string.SelectTime);
        failureMessage = getResources().getString(R.string.Failure);
        successfulMessage = getResources().getString(R.string.Successful);
        errorMessage = getResources().getString(R.string.Error);
        successMessage = getResources().getString(R.string.Success);
        everyDayText = activity.getResources().getString(R.string.EveryDay);
        onText = activity.getResources().getString(R.string.On);
        sameScheduleMessage = activity.getResources().getString(R.string.SchuduleSame);
        sceneTimeDescription = activity.getResources().getString(R.string.SceneTimeDes);
        okText = activity.getResources().getString(R.string.OK);
        weekNames[0] = activity.getResources().getString(R.string.Sunday);
        weekNames[1] = activity.getResources().getString(R.string.Monday);
        weekNames[2] = activity.getResources().getString(R.string.Tuesday);
        weekNames[3] = activity.getResources().getString(R.string.Wednesday);
        weekNames[4] = activity.getResources().getString(R.string.Thursday);
        weekNames[5] = activity.getResources().getString(R.string.Friday);
        weekNames[6] = activity.getResources().getString(R.string.Saturday);
    }


    /**
     * 初始化Switch布局
     */
    private void initRL() {
        // Also assigned again in initView; either lookup returns the same views.
        onSwitch = (SwitchButton) findViewById(R.id.switch_button_on);
        offSwitch = (SwitchButton) findViewById(R.id.switch_button_off);
        onLinearLayout = findViewById(R.id.rl_weekly_onLinear);
        onRelativeLayout = findViewById(R.id.rl_weekly_onRelative);
        offLinearLayout = findViewById(R.id.ll_weekly_offLinear);
        offRelativeLayout = findViewById(R.id.rl_weekly_offRelative);
    }


    /**
     * 初始化WheelView
     *
     * @param hour
     * @param minute
     */
    private void initWheelViews(int hour, int minute) {
        // Each wheel gets its own adapter over the same generated list. setCurrentItem takes an
        // index, so the value is shifted by the lower bound; for example, hour 7 with minHour 0 is
        // item 7.
        offHourWheel = (WheelView) findViewById(R.id.wv_off_hour);
        offHourWheel.setAdapter(new ArrayWheelAdapter<String>(buildNumberList(minHour, maxHour)));
        offHourWheel.setLabel("");
        offHourWheel.setCurrentItem(hour - minHour);
        offHourWheel.setGravity(wheelGravity);

        offMinuteWheel = (WheelView) findViewById(R.id.wv_off_minute);
        offMinuteWheel.setAdapter(new ArrayWheelAdapter<String>(buildNumberList(minMinute, maxMinute)));
        offMinuteWheel.setLabel("");
        offMinuteWheel.setCurrentItem(minute - minMinute);
        offMinuteWheel.setGravity(wheelGravity);

        onHourWheel = (WheelView) findViewById(R.id.wv_on_hour);
        onHourWheel.setAdapter(new ArrayWheelAdapter<String>(buildNumberList(minHour, maxHour)));
        onHourWheel.setLabel("");
        onHourWheel.setCurrentItem(hour - minHour);
        onHourWheel.setGravity(wheelGravity);

        onMinuteWheel = (WheelView) findViewById(R.id.wv_on_minute);
        onMinuteWheel.setAdapter(new ArrayWheelAdapter<String>(buildNumberList(minMinute, maxMinute)));
        onMinuteWheel.setLabel("");
        onMinuteWheel.setCurrentItem(minute - minMinute);
        onMinuteWheel.setGravity(wheelGravity);
    }

    /**
     * 初始化CheckBoxs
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
        // Both arrays have seven entries, so one loop registers every ON and OFF box.
        for (int i = 0; i < onCheckBoxes.length; i++) {
            onCheckBoxes[i].setOnCheckedChangeListener(this);
            offCheckBoxes[i].setOnCheckedChangeListener(this);
        }
    }

    /**
     * 列表方法，生成数据集合
     *
     * @param min WheelView最小值
     * @param max WheelView最大值
     * @return
     */
    public ArrayList<String> buildNumberList(int min, int max) {
        ArrayList<String> data = new ArrayList<String>();
        for (int i = min; i < max; i++) {
            // Writes the tens digit and then the ones digit, which zero-pads single digits: 7
            // becomes "07" and 23 becomes "23". It assumes values below 100.
            String rTime = String.format("%d%d", i / 10, i % 10);
            data.add(rTime);
        }
        return data;
    }

    /**
     * 设置select text显示的星期
     */
    private void setOnWeek() {
        // Rebuilds both summary labels from the day arrays on every check change.
        StringBuilder builder = new StringBuilder();
        int selectDay = 0;
        for (int i = 0; i < onWeekDays.length; i++) {
            if (onWeekDays[i]) {
                selectDay++;
                builder.append(weekNames[i]).append(",");
            }
        }
        // With no day selected the label is emptied.
        if (builder.length() == 0) {//当没有选择时
            setWeekOn("");
        } else if (selectDay == onWeekDays.length) {//当选择的为当前字符集的长度时，所有都被选则，周为每天
            setWeekOn(everyDayText);
        } else {//选择某一天
            // Drops the trailing comma. For Monday and Wednesday, the text is weekNames[1] + "," +
            // weekNames[3]. Outside a Japanese locale it gets the onText prefix and a space.
            builder.delete(builder.length() - 1, builder.length());
            if(CommonUtils.isJapanese(activity)){
                setWeekOn(builder.toString());
            }else{
                setWeekOn(onText+" "+builder.toString());
            }
        }

        // The same builder is reused for the OFF side, so it and the counter are reset first.
        builder.delete(0, builder.length());
        selectDay = 0;
        for (int i = 0; i < offWeekDays.length; i++) {
            if (offWeekDays[i]) {
                selectDay++;
                builder.append(weekNames[i]).append(",");
            }
        }
        if (builder.length() == 0) {//当没有选择时
            setWeekOff("");
        } else if (selectDay == onWeekDays.length) {//当选择的为当前字符集的长度时，所有都被选则，周为每天
            setWeekOff(everyDayText);
        } else {//选择某一天
            builder.delete(builder.length() - 1, builder.length());
            if(CommonUtils.isJapanese(activity)){
                setWeekOff(builder.toString());
            }else{
                setWeekOff(onText+" "+builder.toString());
            }
        }
    }

    private void setWeekOn(final String text) {
        // Posts to the main thread so callers on any thread can update the label.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                weekOnText.setText(text);
            }
        });
    }

    private void setWeekOff(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                weekOffText.setText(text);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Maps each box id to its slot in the matching day array. The labels are then refreshed,
        // whether the change came from the user or from setCheckBoxes while loading.
        switch (buttonView.getId()) {
            case R.id.cb_off_box1:
                offWeekDays[0] = isChecked;
                break;
            case R.id.cb_off_box2:
                offWeekDays[1] = isChecked;
                break;
            case R.id.cb_off_box3:
                offWeekDays[2] = isChecked;
                break;
            case R.id.cb_off_box4:
                offWeekDays[3] = isChecked;
                break;
            case R.id.cb_off_box5:
                offWeekDays[4] = isChecked;
                break;
            case R.id.cb_off_box6:
                offWeekDays[5] = isChecked;
                break;
            case R.id.cb_off_box7:
                offWeekDays[6] = isChecked;
                break;
            case R.id.cb_on_box1:
                onWeekDays[0] = isChecked;
                break;
            case R.id.cb_on_box2:
                onWeekDays[1] = isChecked;
                break;
            case R.id.cb_on_box3:
                onWeekDays[2] = isChecked;
                break;
            case R.id.cb_on_box4:
                onWeekDays[3] = isChecked;
                break;
            case R.id.cb_on_box5:
                onWeekDays[4] = isChecked;
                break;
            case R.id.cb_on_box6:
                onWeekDays[5] = isChecked;
                break;
            case R.id.cb_on_box7:
                onWeekDays[6] = isChecked;
                break;
        }
        setOnWeek();
    }


    private void initWheelColors(int onTextColor, int offCenterColor) {
        // Both the outer and the centered text of a wheel pair get the same color.
        setOffWheelTextColorOut(onTextColor);
        setOffWheelTextColorCenter(onTextColor);
        setOnWheelTextColorOut(offCenterColor);
        setOnWheelTextColorCenter(offCenterColor);
    }

    /**
     * Set the the specified scroll loop
     */
    public void setWheelCyclic(boolean cyclic) {
        offHourWheel.setCyclic(cyclic);
        offMinuteWheel.setCyclic(cyclic);
        onHourWheel.setCyclic(cyclic);
        onMinuteWheel.setCyclic(cyclic);
    }

    //Off
    private void setOffWheelTextColorOut(int textColorOut) {
        offHourWheel.setTextColorOut(textColorOut);
        offMinuteWheel.setTextColorOut(textColorOut);
    }

    private void setOffWheelTextColorCenter(int textColorCenter) {
        offHourWheel.setTextColorCenter(textColorCenter);
        offMinuteWheel.setTextColorCenter(textColorCenter);
    }

    //On
    private void setOnWheelTextColorOut(int textColorOut) {
        onHourWheel.setTextColorOut(textColorOut);
        onMinuteWheel.setTextColorOut(textColorOut);
    }

    private void setOnWheelTextColorCenter(int textColorCenter) {
        onHourWheel.setTextColorCenter(textColorCenter);
        onMinuteWheel.setTextColorCenter(textColorCenter);
    }

    private void setCheckBoxes(CheckBox[] checkBoxes, byte week) {
        for (int i = 0; i < checkBoxes.length; i++) {
            // The shift binds after the addition, so the mask is 0x80 >> (i + 1). Index 0 (Sunday)
            // tests 0x40 and index 6 (Saturday) tests 0x01, which is the layout addData writes.
            // For example, week 0x41 checks Sunday and Saturday.
            int weight = 0x80 >> i + 1;
            if ((weight & week) != 0) {
                // setChecked fires onCheckedChanged, which updates the day arrays and labels as a
                // side effect.
                checkBoxes[i].setChecked(true);
            } else {
                checkBoxes[i].setChecked(false);
            }
        }
    }

    /**
     * Runs on the main thread because it changes views. The stored id lets a later save send this
     * task's id back.
     */
    private void setOnSceneData(final SceneTaskListBean bean) {
        if (bean != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onTaskId = bean.getId();
                    // The loaded bit string is converted and then passed through rotateRight, so
                    // that setCheckBoxes can read bit 6 as Sunday.
                    byte week = CommonUtils.bitStringToByte(bean.getWeek());
                    week = CommonUtils.rotateRight(week);
                    setCheckBoxes(onCheckBoxes, week);
                    // Expects "hour:minute". For example, "07:30" selects hour item 7 and minute
                    // item 30. Both wheels start at 0, so subtracting minHour gives the same
                    // result as subtracting minMinute.
                    String[] s = bean.getTime().split(":");
                    int h = CommonUtils.parseIntSafe(s[0]);
                    int m = CommonUtils.parseIntSafe(s[1]);
                    onHourWheel.setCurrentItem(h - minHour);
                    onMinuteWheel.setCurrentItem(m - minHour);
                    // The switch is on only when the task's state is exactly 1.
                    onSwitch.setChecked(bean.getState() == 1);
                }
            });

        }
    }

    private void setOffSceneData(final SceneTaskListBean bean) {
        if (bean != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    offTaskId = bean.getId();
                    byte week = CommonUtils.bitStringToByte(bean.getWeek());
                    // Same decoding as the ON side, applied to the OFF boxes.
                    week = CommonUtils.rotateRight(week);
                    setCheckBoxes(offCheckBoxes, week);
                    String[] s = bean.getTime().split(":");
                    int h = CommonUtils.parseIntSafe(s[0]);
                    int m = CommonUtils.parseIntSafe(s[1]);
                    offHourWheel.setCurrentItem(h - minHour);
                    offMinuteWheel.setCurrentItem(m - minHour);
                    offSwitch.setChecked(bean.getState() == 1);
                }
            });
        }
    }

    /**
     * 获取场景的开关任务
     */
    private void getSceneTaskList() {
        // Shows the progress dialog before the request. Every response path closes it before
        // anything else is done.
        dialogView();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("token", token);
        builder.add("sceneId", "" + sceneId);
        HttpUtils.request(activity, NetworkUtilsCode.GET_SCENE_TASK_LIST, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeDialogView();
                CommonUtils.showShortToast(activity, failedMessage);
                // Without existing data the screen cannot be edited, so a network failure closes
                // it.
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeDialogView();
                if (response != null && response.body() != null) {
                    String data = response.body().string();
                    LogUtil.logDebug("aaaaa  ScenesScheduleActivity reg", "" + data);
                    if (data == null) {
                        CommonUtils.showShortToast(activity, errorMessage);
                        finish();
                        return;
                    }
                    try {
                        // A body that is not JSON throws and lands in the catch block, as do
                        // exceptions from analysisData. Every outcome other than code 200 ends
                        // with a toast and finish().
                        int code = JSONObject.parseObject(data).getIntValue("code");
                        if (code == 200)
                            analysisData(data);//继续后面操作
                        else { //错误代码
                            CommonUtils.showShortToast(activity, errorMessage);
                            finish();
                        }
                    } catch (Exception ex) {
                        CommonUtils.showShortToast(activity, errorMessage);
                        finish();
                    }
                } else {
                    CommonUtils.showShortToast(activity, errorMessage);
                    finish();
                }
            }
        });
    }

    /**
     * 解析数据并设置到具体组件中
     *
     * @param data
     */
    private void analysisData(String data) {
        com.google.gson.Gson jsonMapper = new com.google.gson.Gson();
        // The body is parsed again with Gson into the typed bean, after fastjson has been used
        // only to read the code.
        ScenessCheduleBean scenessCheduleBean = jsonMapper.fromJson(data, ScenessCheduleBean.class);
        List<SceneTaskListBean> list = scenessCheduleBean.getData();
        // An empty list leaves the widgets at their defaults (00:00, no days, switches off) and
        // returns.
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            SceneTaskListBean taskListBean = list.get(i);
            String data1 = taskListBean.getData();
            // A task whose data field is "1" is the ON task; every other value is treated as OFF.
            // When several tasks share a side, the last one in the list wins.
            if ("1".equals(data1)) {
                setOnSceneData(taskListBean);
            } else {
                setOffSceneData(taskListBean);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_weekly_save:
                addData();
                break;
        }
    }

    /**
     * 添加任务
     */
    public void addData() {
        byte onW = 0;
        byte offW = 0;
        // Packs the days in reverse order: slot 6 (Saturday) becomes bit 0 and slot 0 (Sunday)
        // becomes bit 6, leaving bit 7 clear. For example, Sunday plus Monday gives 0x60.
        for (int i = 0; i < onWeekDays.length; i++) {
            if (onWeekDays[onWeekDays.length - 1 - i]) {
                onW |= 1 << i;
            }
            if (offWeekDays[onWeekDays.length - 1 - i]) {
                offW |= 1 << i;
            }
        }
        onTimeCode = null;
        // A side with no day selected produces no task. If its switch is on, the save stops with
        // the select-time toast, because an enabled task needs at least one day.
        if (onW != 0) {
            onTimeCode = new WeekTimeCode();
            onTimeCode.setOn_off(1);
            onTimeCode.setId(onTaskId);
            onTimeCode.setCheckable(onSwitch.isChecked() ? 1 : 0);
            onTimeCode.setWeek(onW);
            // The wheel index is converted back to a value by adding the lower bound.
            onTimeCode.setHour(onHourWheel.getCurrentItem() + minHour);
            onTimeCode.setMinute(onMinuteWheel.getCurrentItem() + minMinute);
            LogUtil.logDebug("aaaaa  ScenesScheduleActivity", "onWeekTime  " + onTimeCode.toString());
        } else {//不设置任务，如果设置界面，弹出提示
            if (onSwitch.isChecked()) {
                CommonUtils.showShortToast(activity, selectTimeMessage);
                return;
            }
        }
        offTimeCode = null;
        if (offW != 0) {
            offTimeCode = new WeekTimeCode();
            offTimeCode.setOn_off(0);
            offTimeCode.setId(offTaskId);
            offTimeCode.setCheckable(offSwitch.isChecked() ? 1 : 0);
            offTimeCode.setWeek(offW);
            offTimeCode.setHour(offHourWheel.getCurrentItem() + minHour);
            offTimeCode.setMinute(offMinuteWheel.getCurrentItem() + minMinute);
            LogUtil.logDebug("aaaaa  ScenesScheduleActivity", "offWeekTime  " + offTimeCode.toString());
        } else {//不设置任务，如果设置界面，弹出提示
            if (offSwitch.isChecked()) {
                CommonUtils.showShortToast(activity, selectTimeMessage);
                return;
            }
        }

        // The conflict dialog is shown instead of saving, and nothing is uploaded.
        if (isConflict(onTimeCode, offTimeCode)) {
            dialogView(sameScheduleMessage);
            return;
        }
        // The progress dialog stays up through both uploads and closes in handler case 3.
        dialogView();
        //进行下一步的操作或完成
        if (onW != 0) {
            pendingAction = 1;
            handler.sendEmptyMessage(0);//设置添加ON
        } else if (offW != 0) {
            pendingAction = 2;
            handler.sendEmptyMessage(1);//设置添加OFF
        } else {
            handler.sendEmptyMessage(2);//任务都完成
        }
    }

    /**
     * @param aimWeekTime
     * @param newWeekTime
     * @return true:代表开和关任务的时间冲突
     */
    private boolean isConflict(WeekTimeCode aimWeekTime, WeekTimeCode newWeekTime) {
        // A conflict needs both tasks, an identical hour and minute, and at least one shared day
        // bit. For example, ON Monday 08:00 and OFF Monday plus Tuesday 08:00 share 0x20. Bit 7 is
        // never set, so the AND is never negative.
        return aimWeekTime != null && newWeekTime != null
                && aimWeekTime.getHour() == newWeekTime.getHour()
                && aimWeekTime.getMinute() == newWeekTime.getMinute()
                && (aimWeekTime.getWeek() & newWeekTime.getWeek()) > 0;
    }


    private void closeDialogView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    private void dialogView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Inflates a new dialog only when none is showing, so repeated calls do not stack
                // dialogs.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    View view = View.inflate(activity, R.layout.item_progress, null);
                    progressDialog = DialogUtil.showCustomDialog(activity, view);
                }
            }
        });
    }

    private void dialogView(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A one-button message dialog, separate from the progress dialog.
                DialogUtil.showSimpleDialog(activity, message, okText);
            }
        });
    }

    /**
     * 显示完成框
     */
    private void showSaveDialog(int sceneType, final String imageUrl, final String name, final String description) {
        LogUtil.logDebug("aaaaa  ScenesScheduleActivity", "addScene  " + sceneType);
        View view = View.inflate(activity, R.layout.item_save, null);
        ImageView iv_LrcBg = (ImageView) view.findViewById(R.id.iv_itemSave_icon);
        ViewGroup.LayoutParams lp = iv_LrcBg.getLayoutParams();
        // The image width is one third of the screen width read in initView.
        lp.width = screenWidth / 3;
        iv_LrcBg.setLayoutParams(lp);
        TextView tv_Title = (TextView) view.findViewById(R.id.tv_itemSave_Title);
        TextView tv_des = (TextView) view.findViewById(R.id.tv_itemSave_msg);
        TextView iv_done = (TextView) view.findViewById(R.id.iv_itemSave_done);
        // Type 10 loads a remote image from OtherCode.SMART plus imageUrl. Types 11 to 13 use
        // built-in drawables. Any other type, including the default -1, skips the dialog and posts
        // message 3 to finish at once.
        if (sceneType == 10) {
            Glide.with(activity).load(OtherCode.SMART + imageUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(false).into(iv_LrcBg);
        } else if (sceneType == 11) {
            iv_LrcBg.setImageResource(R.drawable.all_off);
        } else if (sceneType == 12) {
            iv_LrcBg.setImageResource(R.drawable.go_to_sleep);
        } else if (sceneType == 13) {
            iv_LrcBg.setImageResource(R.drawable.movie_time);
        } else {
            handler.sendEmptyMessage(3);
            return;
        }
        tv_Title.setText(name);
        tv_des.setText(description);
        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(3);
            }
        });
        // The dialog cannot be cancelled, so the done button and its message 3 are the only way
        // forward.
        DialogHelper.getInstance().createDialog(activity).setView(view).setCancelable(false).show();
    }

    /**
     * Created while the activity is constructed, so messages are handled on the main thread. This
     * lets network callbacks hand work back to it by message code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.logDebug("aaaaa  ScenesScheduleActivity", "msg.what  " + msg.what);
            switch (msg.what) {
                case 0:
                    // Uploads the ON task. Its success posts pendingAction, which addData set to
                    // 1.
                    addCloudTask(onTimeCode);
                    break;
                case 2:
                    showSaveDialog(sceneType, imageUrl, sceneName, sceneTimeDescription);
                    break;
                // Closes the progress dialog that has stayed open since save, then returns
                // RESULT_OK to the caller.
                case 3://当任务编辑全部完成，返回界面
                    closeDialogView();
                    Intent intent1 = new Intent();
                    setResult(RESULT_OK, intent1);
                    finish();
                    break;
                case 1:
                    // Both paths end at message 2. Setting pendingAction to 2 first makes the OFF
                    // upload's success go to the completion dialog.
                    if (offTimeCode != null) {
                        pendingAction = 2;//OFF任务完成后结束
                        addCloudTask(offTimeCode);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                    break;
            }
        }
    };

    /**
     * 添加云端的开关任务
     *
     * @param weekTimeCode
     */
    private void addCloudTask(WeekTimeCode weekTimeCode) {
        byte wek = weekTimeCode.getWeek();
        // The mask goes through rotateLeft before it is turned into the bit-string form sent to
        // the server, while loaded masks go through rotateRight.
        String week = CommonUtils.toBitString(CommonUtils.rotateLeft(wek));
        LogUtil.logDebug("aaaaa  ScenesScheduleActivity reg", "week:  " + CommonUtils.toBitString(wek));
        LogUtil.logDebug("aaaaa  ScenesScheduleActivity reg", "strWeek:  " + week);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("token", token);
        builder.add("sceneId", "" + sceneId);
        builder.add("week", week);
        builder.add("taskId", "" + weekTimeCode.getId());
        // Sends the time as two-digit "hour:minute", the same format setOnSceneData splits when
        // loading.
        builder.add("time", CommonUtils.formatTwoDigits(weekTimeCode.getHour()) + ":" + CommonUtils.formatTwoDigits(weekTimeCode.getMinute()));
        // sw is 1 for the ON task and 0 for the OFF task. state is 1 when that side's switch is
        // on.
        builder.add("sw", "" + weekTimeCode.getOn_off());
        builder.add("state", "" + weekTimeCode.getCheckable());
        HttpUtils.request(activity, NetworkUtilsCode.SET_OR_UPDATE_SCENE_TASK, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeDialogView();
                CommonUtils.showShortToast(activity, failedMessage);
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.body() != null) {
                    String data = response.body().string();
                    LogUtil.logDebug("aaaaa  ScenesScheduleActivity reg", "" + data);
                    if (data == null) {
                        closeDialogView();
                        CommonUtils.showShortToast(activity, errorMessage);
                        finish();
                        return;
                    }
                    try {
                        int code = JSONObject.parseObject(data).getIntValue("code");
                        // On success the dialog is left open and the chain continues with the step
                        // stored in pendingAction. Every other path closes the dialog, shows a
                        // toast and finishes.
                        if (code == 200){
                            handler.sendEmptyMessage(pendingAction);
                        }else{//错误码
                            closeDialogView();
                            CommonUtils.showShortToast(activity, errorMessage);
                            finish();
                        }
                    } catch (Exception ex) {
                        closeDialogView();
                        CommonUtils.showShortToast(activity, errorMessage);
                        finish();
                    }
                } else {
                    closeDialogView();
                    CommonUtils.showShortToast(activity, errorMessage);
                    finish();
                }
            }
        });
    }
}
