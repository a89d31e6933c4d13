/*
 * Edits one device's away-mode schedule: four wheels pick the start and end hour and minute, seven
 * checkboxes pick weekdays, and a switch sets the state. When the view is created it fetches the
 * saved schedule and fills the controls. setAwayMode reads the controls back, packs the days into
 * a byte and posts the schedule. weekChecked mirrors the checkboxes through onCheckedChanged,
 * which also rebuilds the weekday label, so both loaded data and user taps go through that
 * listener. deviceId and type are read by the fetch in initData, so setDeviceInfo needs to run
 * before the view is created.
 */
package com.tortera.smarthome.fragment.lights;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.suke.widget.SwitchButton;
import com.tortera.smarthome.R;
import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.code.changename.AwayBean;
import com.tortera.smarthome.code.changename.ThreeChangeBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FourLightsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Value ranges with exclusive ends, giving hours 0–23 and minutes 0–59. A wheel index plus its
     * range start gives the time value, and the value minus the start gives the index.
     */
    private int hourStart = 0, hourEnd = 24;
    private int minuteStart = 0, minuteEnd = 60;
    private int wheelGravity = Gravity.CENTER;
    private Activity activity;
    private TextView msg1View, msg2View, startTimeView, endTimeView, weekOnView;
    private WheelView startHourWheel, startMinuteWheel, endHourWheel, endMinuteWheel;
    private SwitchButton switchButton;
    private CheckBox[] weekBoxes;
    /**
     * Checked state per day, from index 0 Sunday to index 6 Saturday, the same order as
     * weekNamesArray and weekBoxes.
     */
    private boolean[] weekChecked = new boolean[]{false, false, false, false, false, false, false};
    private String[] weekNamesArray = new String[7];
    private int deviceWidth, displayWidth;
    private int accentColor, pointsColor, iconColor;
    private String sameScheduleText, okText, errorText, failedText, failureText, successfulText, successText;
    private String token, onText, everyDayText;
    private View progressView;
    private int deviceId, position, type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_three_change, container, false);
        initView(view);
        initData();

        return view;
    }

    private void initView(View view) {
        activity = getActivity();
        token = APP.getUserToken(activity);

        DisplayMetrics displayMetrics = APP.getDisplayMetrics(activity);
        deviceWidth = APP.getScreenSize(activity).x;
        displayWidth = displayMetrics.widthPixels;
        accentColor = getActivity().getResources().getColor(R.color.colorAccent);
        pointsColor = getResources().getColor(R.color.possible_result_points);
        iconColor = getResources().getColor(R.color.app_icon);

        // All four wheels start at 00:00 until the server schedule arrives in analysisData.
        initWheels(view, 0, 0);
        initCheckbox(view);

        switchButton = (SwitchButton) view.findViewById(R.id.switch_button_three);
        msg1View = (TextView) view.findViewById(R.id.tv_threeChange_msg1);
        msg1View.setTypeface(APP.getLightTypeface(activity));
        msg2View = (TextView) view.findViewById(R.id.tv_threeChange_msg2);
        msg2View.setTypeface(APP.getLightTypeface(activity));
        startTimeView = (TextView) view.findViewById(R.id.tv_threeChange_startTime);
        endTimeView = (TextView) view.findViewById(R.id.tv_threeChange_endTime);

        // Text sizes scale with screen width using integer division, e.g. on a 1080 px screen
        // 1080/22 = 49 px and 1080/30 = 36 px.
        CommonUtils.setTextSizePx(startTimeView, (int) (displayWidth / 22));
        CommonUtils.setTextSizePx(endTimeView, (int) (displayWidth / 22));
        CommonUtils.setTextSizePx(msg1View, (int) (displayWidth / 30));
        CommonUtils.setTextSizePx(msg2View, (int) (displayWidth / 22));

        weekOnView = (TextView) view.findViewById(R.id.tv_threeChange_weekOn);
        CommonUtils.setTextSizePx(weekOnView, (int) (displayWidth / 28));
        weekOnView.setText("");

        progressView = view.findViewById(R.id.ll_horiz_progressView);
        progressView.setVisibility(View.GONE);
        // The empty listener makes the progress overlay clickable, so taps while it is visible are
        // consumed by it and do not reach the controls beneath.
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Every wheel gets a two-digit list from buildNumberList and is positioned by subtracting the
     * range start. The end wheels reuse the start arguments, so all four begin on the same time.
     */
    private void initWheels(View view, int startOfHour, int startOfMinute) {
        startHourWheel = (WheelView) view.findViewById(R.id.wv_start_hour);
        startHourWheel.setAdapter(new ArrayWheelAdapter<>(buildNumberList(hourStart, hourEnd)));
        startHourWheel.setLabel("");
        startHourWheel.setCurrentItem(startOfHour - hourStart);
        startHourWheel.setGravity(wheelGravity);

        startMinuteWheel = (WheelView) view.findViewById(R.id.wv_start_minute);
        startMinuteWheel.setAdapter(new ArrayWheelAdapter<>(buildNumberList(minuteStart, minuteEnd)));
        startMinuteWheel.setLabel("");
        startMinuteWheel.setCurrentItem(startOfMinute - minuteStart);
        startMinuteWheel.setGravity(wheelGravity);

        endHourWheel = (WheelView) view.findViewById(R.id.wv_end_hour);
        endHourWheel.setAdapter(new ArrayWheelAdapter<>(buildNumberList(hourStart, hourEnd)));
        endHourWheel.setLabel("");
        endHourWheel.setCurrentItem(startOfHour - hourStart);
        endHourWheel.setGravity(wheelGravity);

        endMinuteWheel = (WheelView) view.findViewById(R.id.wv_end_minute);
        endMinuteWheel.setAdapter(new ArrayWheelAdapter<>(buildNumberList(minuteStart, minuteEnd)));
        endMinuteWheel.setLabel("");
        endMinuteWheel.setCurrentItem(startOfMinute - minuteStart);
        endMinuteWheel.setGravity(wheelGravity);

        setWheelCyclic(false);
        // The start wheels use pointsColor and the end wheels use iconColor, for both the center
        // and outer text.
        applyWheelColors(pointsColor, iconColor);
        setWheelTextSize(20);
    }

    private void showProgress(final boolean show) {
        // Network callbacks can arrive after the fragment has left its activity, so there is
        // nothing to update when the activity is gone or destroyed.
        if (activity == null) {
            return;
        }
        if (activity.isDestroyed()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    progressView.setVisibility(View.VISIBLE);
                } else {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds zero-padded labels from start up to but not including end, e.g. 7 becomes "07" and 23
     * becomes "23". Two digits are written by hand, so values of 100 or more would not fit this
     * format.
     */
    public ArrayList<String> buildNumberList(int start, int end) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = start; i < end; i++)
            list.add(String.format("%d%d", i / 10, i % 10));

        return list;
    }

    private void applyWheelColors(int startColor, int endColor) {
        setStartWheelTextColorOut(startColor);
        setStartWheelTextColorCenter(startColor);
        setEndWheelTextColorOut(endColor);
        setEndWheelTextColorCenter(endColor);
    }

    private void setWheelTextSize(int wheelTextSize) {
        startHourWheel.setTextSize(wheelTextSize);
        startMinuteWheel.setTextSize(wheelTextSize);
        endHourWheel.setTextSize(wheelTextSize);
        endMinuteWheel.setTextSize(wheelTextSize);
    }

    public void setWheelCyclic(boolean start) {
        startHourWheel.setCyclic(start);
        startMinuteWheel.setCyclic(start);
        endHourWheel.setCyclic(start);
        endMinuteWheel.setCyclic(start);
    }

    private void setStartWheelTextColorOut(int textColorOut) {
        startHourWheel.setTextColorOut(textColorOut);
        startMinuteWheel.setTextColorOut(textColorOut);
    }

    private void setStartWheelTextColorCenter(int textColorCenter) {
        startHourWheel.setTextColorCenter(textColorCenter);
        startMinuteWheel.setTextColorCenter(textColorCenter);
    }

    private void setEndWheelTextColorOut(int textColorOut) {
        endHourWheel.setTextColorOut(textColorOut);
        endMinuteWheel.setTextColorOut(textColorOut);
    }

    private void setEndWheelTextColorCenter(int textColorCenter) {
        endHourWheel.setTextColorCenter(textColorCenter);
        endMinuteWheel.setTextColorCenter(textColorCenter);
    }

    /**
     * Strings are loaded before getAwayMode starts, because its callbacks show failedText and
     * errorText.
     */
    private void initData() {
        sameScheduleText = activity.getResources().getString(R.string.SchuduleSame);
        okText = activity.getResources().getString(R.string.OK);
        errorText = activity.getResources().getString(R.string.Error);
        failedText = activity.getResources().getString(R.string.Failed);
        failureText = activity.getResources().getString(R.string.Failure);
        successfulText = activity.getResources().getString(R.string.Successful);
        successText = activity.getResources().getString(R.string.Success);
        onText = activity.getResources().getString(R.string.On);
        everyDayText = activity.getResources().getString(R.string.EveryDay);

        weekNamesArray[0] = activity.getResources().getString(R.string.Sunday);
        weekNamesArray[1] = activity.getResources().getString(R.string.Monday);
        weekNamesArray[2] = activity.getResources().getString(R.string.Tuesday);
        weekNamesArray[3] = activity.getResources().getString(R.string.Wednesday);
        weekNamesArray[4] = activity.getResources().getString(R.string.Thursday);
        weekNamesArray[5] = activity.getResources().getString(R.string.Friday);
        weekNamesArray[6] = activity.getResources().getString(R.string.Saturday);

        getAwayMode();
    }

    private void initCheckbox(View view) {
        weekBoxes = new CheckBox[7];
        weekBoxes[0] = (CheckBox) view.findViewById(R.id.cb_week_box1);
        weekBoxes[1] = (CheckBox) view.findViewById(R.id.cb_week_box2);
        weekBoxes[2] = (CheckBox) view.findViewById(R.id.cb_week_box3);
        weekBoxes[3] = (CheckBox) view.findViewById(R.id.cb_week_box4);
        weekBoxes[4] = (CheckBox) view.findViewById(R.id.cb_week_box5);
        weekBoxes[5] = (CheckBox) view.findViewById(R.id.cb_week_box6);
        weekBoxes[6] = (CheckBox) view.findViewById(R.id.cb_week_box7);

        for (int i = 0; i < weekBoxes.length; i++) {
            // The fragment listens to all seven boxes, so a change from the user or from
            // setWeekChecks updates weekChecked.
            weekBoxes[i].setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_week_box1:
                weekChecked[0] = isChecked;
                break;
            case R.id.cb_week_box2:
                weekChecked[1] = isChecked;
                break;
            case R.id.cb_week_box3:
                weekChecked[2] = isChecked;
                break;
            case R.id.cb_week_box4:
                weekChecked[3] = isChecked;
                break;
            case R.id.cb_week_box5:
                weekChecked[4] = isChecked;
                break;
            case R.id.cb_week_box6:
                weekChecked[5] = isChecked;
                break;
            case R.id.cb_week_box7:
                weekChecked[6] = isChecked;
                break;
            default:
                break;
        }

        setOnWeek();
    }

    /**
     * Joins the names of checked days with commas. For example, Monday and Wednesday give
     * "Monday,Wednesday," and the trailing comma is then removed.
     */
    private void setOnWeek() {
        StringBuilder week = new StringBuilder();
        int count = 0;

        for (int i = 0; i < weekChecked.length; i++) {
            if (weekChecked[i]) {
                count++;
                week.append(weekNamesArray[i]);
                week.append(",");
            }
        }

        // No day checked clears the label; all seven checked show everyDayText instead of listing
        // the days.
        if (week.length() == 0) {
            setWeekOn("");
        } else if (count == weekChecked.length) {
            setWeekOn(everyDayText);
        } else {
            week.delete(week.length() - 1, week.length());

            // Japanese shows the bare list of days; other languages put onText and a space in
            // front of it.
            if ("ja".equals(APP.getLanguage(activity))) {
                setWeekOn(week.toString());
            } else {
                setWeekOn(onText + " " + week.toString());
            }
        }
    }

    private void setWeekOn(final String str) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                weekOnView.setText(str);
            }
        });
    }

    // Sunday is bit 6 (0x40), Saturday is bit 0
    private void setWeekChecks(CheckBox[] boxs, byte weekByte) {
        for (int i = 0; i < boxs.length; i++) {
            // 0x80 shifted right by i+1 selects the bit for box i, so 0x41 checks only Sunday (box
            // 0) and Saturday (box 6). Each setChecked fires onCheckedChanged when the state
            // changes, which keeps weekChecked and the label in step.
            if ((0x80 >> (i + 1) & weekByte) != 0) {
                boxs[i].setChecked(true);
            } else {
                boxs[i].setChecked(false);
            }
        }
    }

    /**
     * The arguments are wheel indices. analysisData passes raw hours and minutes, which match the
     * indices only while hourStart and minuteStart are 0.
     */
    private void setWheelItems(final int isHour, final int isMinute, final int ieHour, final int ieMinute) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startHourWheel.setCurrentItem(isHour);
                startMinuteWheel.setCurrentItem(isMinute);
                endHourWheel.setCurrentItem(ieHour);
                endMinuteWheel.setCurrentItem(ieMinute);
            }
        });
    }

    private void setSwitchChecked(final boolean checked) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switchButton.setChecked(checked);
            }
        });
    }

    public void setDeviceInfo(int deviceId, int type) {
        this.deviceId = deviceId;
        this.position = position;
        this.type = type;
    }

    private boolean isSameTime(int isHour, int isMinute, int ieHour, int ieMinute) {
        return (isHour == ieHour) && (isMinute == ieMinute);
    }

    /**
     * Reads the controls and posts them to SET_AWAY_MODE. A toast reports the result, and the
     * progress overlay covers the screen while the request runs.
     */
    public void setAwayMode() {
        // Sunday goes to bit 6, Saturday to bit 0
        byte week = 0;
        for (int i = 0; i < weekChecked.length; i++) {
            // Reading weekChecked from the end puts day 6-i into bit i; e.g. Sunday and Monday
            // checked gives bits 6 and 5, which is 0x60.
            if (weekChecked[weekChecked.length - 1 - i]) {
                week = (byte) (week | (1 << i));
            }
        }

        // Adding the range start turns each wheel index back into a time value.
        int isHour = startHourWheel.getCurrentItem() + hourStart;
        int isMinute = startMinuteWheel.getCurrentItem() + minuteStart;
        int ieHour = endHourWheel.getCurrentItem() + hourStart;
        int ieMinute = endMinuteWheel.getCurrentItem() + minuteStart;

        // Equal start and end times are rejected with a dialog only when at least one day is
        // chosen; with no days the request is sent anyway.
        if ((week != 0) && isSameTime(isHour, isMinute, ieHour, ieMinute)) {
            dialogView(sameScheduleText);
        } else {
            // Before it is sent, the day byte goes through CommonUtils.rotateLeft and is then
            // written as a bit string; analysisData reads it back with bitStringToByte and
            // rotateRight.
            String strWeek = CommonUtils.toBitString(CommonUtils.rotateLeft(week));
            boolean checked = switchButton.isChecked();

            LogUtil.logDebug("aaaaa  ThreeChangeFragment", "strWeek: " + strWeek);
            LogUtil.logDebug("aaaaa  ThreeChangeFragment", "isHour: " + isHour);
            LogUtil.logDebug("aaaaa  ThreeChangeFragment", "isMinute: " + isMinute);
            LogUtil.logDebug("aaaaa  ThreeChangeFragment", "ieHour: " + ieHour);
            LogUtil.logDebug("aaaaa  ThreeChangeFragment", "ieMinute: " + ieMinute);
            LogUtil.logDebug("aaaaa  ThreeChangeFragment", "checked: " + checked);

            showProgress(true);
            // Times are sent as two-digit "HH:mm", e.g. 7 and 5 give "07:05". The switch becomes
            // state "1" or "0".
            FormBody.Builder builder = new FormBody.Builder()
                    .add("token", token)
                    .add("mac", "" + deviceId)
                    .add("device", "" + deviceId)
                    .add("position", "" + position)
                    .add("week", strWeek)
                    .add("startTime", CommonUtils.formatTwoDigits(isHour) + ":" + CommonUtils.formatTwoDigits(isMinute))
                    .add("endTime", CommonUtils.formatTwoDigits(ieHour) + ":" + CommonUtils.formatTwoDigits(ieMinute))
                    .add("state", checked ? "1" : "0")
                    .add("type", "" + type);

            HttpUtils.request(activity, NetworkUtilsCode.SET_AWAY_MODE, builder, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Every path through either callback hides the progress overlay before it
                    // shows a toast.
                    showProgress(false);
                    CommonUtils.showShortToast(activity, failureText);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    showProgress(false);
                    if (response != null && response.body() != null) {
                        String json = response.body().string();
                        LogUtil.logDebug("aaaaa  ThreeChangeFragment setAwayMode", "" + json);
                        if (json == null) {
                            CommonUtils.showShortToast(activity, failureText);
                        } else {
                            try {
                                // Only a JSON code of 200 counts as success; any other code, or a
                                // parse error caught below, shows failureText.
                                int code = JSONObject.parseObject(json).getIntValue("code");
                                boolean asuccess = code == 200;

                                if (asuccess) {
                                    CommonUtils.showShortToast(activity, successfulText);
                                } else {
                                    CommonUtils.showShortToast(activity, failureText);
                                }
                            } catch (Exception e) {
                                CommonUtils.showShortToast(activity, failureText);
                            }
                        }
                    } else {
                        CommonUtils.showShortToast(activity, failureText);
                    }
                }
            });
        }
    }

    /**
     * Fetches the saved schedule for deviceId, position and type. A code of 200 hands the whole
     * JSON to analysisData; a failed call shows failedText, and a bad reply shows errorText.
     */
    private void getAwayMode() {
        LogUtil.logDebug("aaaaa  ThreeChangeFragment", "token set: " + (token != null));
        LogUtil.logDebug("aaaaa  ThreeChangeFragment", "position: " + position);
        LogUtil.logDebug("aaaaa  ThreeChangeFragment", "type: " + type);

        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("device", "" + deviceId)
                .add("position", "" + position)
                .add("type", "" + type);

        HttpUtils.request(activity, NetworkUtilsCode.GET_AWAY_MODE, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CommonUtils.showShortToast(activity, failedText);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.body() != null) {
                    String json = response.body().string();
                    LogUtil.logDebug("aaaaa  ThreeChangeFragment getAwayMode", "" + json);
                    if (json == null) {
                        CommonUtils.showShortToast(activity, errorText);
                    } else {
                        try {
                            int code = JSONObject.parseObject(json).getIntValue("code");
                            boolean asuccess = code == 200;

                            if (asuccess) {
                                analysisData(json);
                            } else {
                                CommonUtils.showShortToast(activity, errorText);
                            }
                        } catch (Exception e) {
                            CommonUtils.showShortToast(activity, errorText);
                        }
                    }
                } else {
                    CommonUtils.showShortToast(activity, errorText);
                }
            }
        });
    }

    /**
     * Parses the reply with Gson into AwayBean and uses only the first entry. A null or empty list
     * returns early and leaves the controls at their defaults.
     */
    private void analysisData(String json) {
        List<ThreeChangeBean> list = new com.google.gson.Gson().fromJson(json, AwayBean.class).getData();
        if (list == null) {
            return;
        }
        if (list.size() == 0) {
            return;
        }

        ThreeChangeBean bean = list.get(0);

        // The decoded byte is applied to the checkboxes on the main thread, because setChecked
        // changes views.
        final byte week = CommonUtils.bitStringToByte(bean.getWeek());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setWeekChecks(weekBoxes, CommonUtils.rotateRight(week));
            }
        });

        // The times are expected as "HH:mm", e.g. "07:30" gives hour 7 and minute 30. A missing
        // ':' would make index 1 throw.
        String[] timeStart = bean.getStartStr().split(":");
        int isHour = Integer.valueOf(timeStart[0]);
        int isMinute = Integer.valueOf(timeStart[1]);

        String[] timeEnd = bean.getEndStr().split(":");
        int ieHour = Integer.valueOf(timeEnd[0]);
        int iuMinute = Integer.valueOf(timeEnd[1]);

        setWheelItems(isHour, isMinute, ieHour, iuMinute);
        // A state of 1 turns the switch on; any other value turns it off.
        setSwitchChecked(bean.getState() == 1);
    }

    private void dialogView(final String msg) {
        // Posted through runOnUiThread, so the validation dialog appears on the main thread with
        // okText as its button.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showSimpleDialog(activity, msg, okText);
            }
        });
    }
}
