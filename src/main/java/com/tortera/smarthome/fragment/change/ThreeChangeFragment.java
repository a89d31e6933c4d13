/*
 * Edits one away-mode schedule. It loads the saved weekdays, start and end time, and on/off state
 * from the server into seven day checkboxes, four time wheels and a switch, then sends the edited
 * values back when setAwayMode is called. setAwayParams has to run before the view is created,
 * because onCreateView reaches initData, which issues the load request right away using mac,
 * position, type and device. The checkedWeek array is the state shared by the checkboxes, the
 * weekday label and the save request. Both directions encode that array into a byte where the
 * first checkbox is bit 6 and the seventh is bit 0. Network callbacks can arrive off the main
 * thread, so each view change they cause is posted through runOnUiThread.
 */
package com.tortera.smarthome.fragment.change;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

/**
 *  更改外出模式时间
 */

public class ThreeChangeFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Captured in initView and used by every runOnUiThread post, resource lookup and request, so
     * it is null until onCreateView has run.
     */
    private Activity activity;
    private View progressView;
    /**
     * Localized texts filled by initData; the network callbacks and setOnWeek read them, so they
     * must be loaded before any response arrives.
     */
    private String messageTxt,okText,failedMsg,successMsg,failureMsg,successfulMsg,errorMsg,onText,everyDayText;
    /**
     * Index 0 is Sunday through index 6 Saturday, the same indexing as checkedWeek and checkBoxes.
     */
    private String[] dayOfWeeks = new String[7];
    private SwitchButton switch_button_three;
    private WheelView wv_start_hour, wv_start_minute, wv_end_hour, wv_end_minute;
    private TextView tv_threeChange_msg1,tv_threeChange_msg2,tv_threeChange_startTime,tv_threeChange_endTime,tv_threeChange_weekOn;
    /**
     * Upper bounds are exclusive, giving hours 0 to 23 and minutes 0 to 59; a wheel index equals
     * the value minus the matching minimum.
     */
    private int minHour = 0, maxHour = 24, minMinute = 0, maxMinute = 60;
    private int screenWidth, textColorOut, textColorCenter, primaryColor;
    private int gravity = Gravity.CENTER;
    /**
     * User token read once in initView and sent as the "token" form field of both requests.
     */
    private String tk;
    private String mac;
    /**
     * position, type and device come only from setAwayParams; type also decides whether and how a
     * "device" field is added to requests.
     */
    private int position;
    private int type;
    private int device;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_three_change, container, false);
        // 加载控件
        initView(rootView);
        // 初始化数据
        initData();

        return rootView;
    }

    private void initView(View rootView) {
        activity = this.getActivity();
        // Screen width in pixels drives the text sizes below, so labels scale with the display.
        screenWidth = APP.getDisplayMetrics(activity).widthPixels;
        tk = APP.getUserToken(activity);
        primaryColor = activity.getResources().getColor(R.color.colorAccent);
        textColorOut = this.getResources().getColor(R.color.possible_result_points);
        textColorCenter = this.getResources().getColor(R.color.app_icon);

        // All four wheels start at 00:00 and keep it unless the load request returns a schedule.
        initWheels(rootView, 0, 0);
        initCheckbox(rootView);

        switch_button_three = (SwitchButton) rootView.findViewById(R.id.switch_button_three);
        tv_threeChange_msg1 = (TextView) rootView.findViewById(R.id.tv_threeChange_msg1);
        tv_threeChange_msg1.setTypeface(APP.getLightTypeface(activity));
        tv_threeChange_msg2 = (TextView) rootView.findViewById(R.id.tv_threeChange_msg2);
        tv_threeChange_msg2.setTypeface(APP.getLightTypeface(activity));
        tv_threeChange_startTime = (TextView) rootView.findViewById(R.id.tv_threeChange_startTime);
        tv_threeChange_endTime = (TextView) rootView.findViewById(R.id.tv_threeChange_endTime);
        // Integer division sets pixel sizes, for example a 1080-pixel-wide screen gives 1080 / 22
        // = 49 px for the time labels.
        CommonUtils.setTextSizePx(tv_threeChange_startTime, screenWidth / 22);
        CommonUtils.setTextSizePx(tv_threeChange_endTime, screenWidth / 22);
        CommonUtils.setTextSizePx(tv_threeChange_msg1, screenWidth / 26);
        CommonUtils.setTextSizePx(tv_threeChange_msg2, screenWidth / 22);


        tv_threeChange_weekOn = (TextView) rootView.findViewById(R.id.tv_threeChange_weekOn);
        CommonUtils.setTextSizePx(tv_threeChange_weekOn, screenWidth / 28);
        // The weekday label starts empty and is later filled only through setWeekOn.
        tv_threeChange_weekOn.setText("");

        progressView = rootView.findViewById(R.id.ll_horiz_progressView);
        progressView.setVisibility(View.GONE);
        // The empty listener makes the overlay consume taps, so controls under it do not react
        // while a save is in progress.
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Posted to the UI thread because the save callbacks call it from the network thread.
     */
    private void showLoading(final boolean isShow) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    progressView.setVisibility(View.VISIBLE);
                } else {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initWheels(View rootView, int startHour, int startMinute) {
        // 开始小时的滚轮
        wv_start_hour = (WheelView) rootView.findViewById(R.id.wv_start_hour);
        // Items are "00" to "23", so the item index of an hour equals the hour itself while
        // minHour is 0.
        wv_start_hour.setAdapter(new ArrayWheelAdapter<String>(buildNumberList(minHour, maxHour)));// 设置小时的显示数据
        wv_start_hour.setLabel("");// 添加文字
        wv_start_hour.setCurrentItem(startHour - minHour);// 初始化时显示的数据
        wv_start_hour.setGravity(gravity);

        wv_start_minute = (WheelView) rootView.findViewById(R.id.wv_start_minute);
        wv_start_minute.setAdapter(new ArrayWheelAdapter<String>(buildNumberList(minMinute, maxMinute)));// 设置分钟的显示数据
        wv_start_minute.setLabel("");// 添加文字
        wv_start_minute.setCurrentItem(startMinute - minMinute);// 初始化时显示的数据
        wv_start_minute.setGravity(gravity);

        // 结束小时的滚轮
        wv_end_hour = (WheelView) rootView.findViewById(R.id.wv_end_hour);
        wv_end_hour.setAdapter(new ArrayWheelAdapter<String>(buildNumberList(minHour, maxHour)));
        wv_end_hour.setLabel("");
        // The end wheels start on the same hour and minute as the start wheels, so a fresh screen
        // shows an empty 00:00 to 00:00 range.
        wv_end_hour.setCurrentItem(startHour - minHour);
        wv_end_hour.setGravity(gravity);

        wv_end_minute = (WheelView) rootView.findViewById(R.id.wv_end_minute);
        wv_end_minute.setAdapter(new ArrayWheelAdapter<String>(buildNumberList(minMinute, maxMinute)));
        wv_end_minute.setLabel("");
        wv_end_minute.setCurrentItem(startMinute - minMinute);
        wv_end_minute.setGravity(gravity);

        // 设置滚轮不循环
        setWheelsCyclic(false);

        // 设置滚轮
        applyTextColors(textColorOut, textColorCenter);
        // Runs after the adapters are set, because the sizes and colors act on the wheels created
        // above.
        setWheelTextSize(20);
    }

    /**
     * create number list with two digits
     */
    public ArrayList<String> buildNumberList(int startValue, int lastValue) {
        // Produces one entry per value from startValue up to but not including lastValue; an empty
        // list results when lastValue is not above startValue.
        ArrayList<String> numbers = new ArrayList<String>();
        for (int i = startValue; i < lastValue; i++) {
            // Tens digit then units digit, so 7 becomes "07" and 23 becomes "23"; values of 100 or
            // more would print more digits.
            String num = String.format("%d%d", i / 10, i % 10);
            numbers.add(num);
        }
        return numbers;
    }

    /**
     * 设置滚轮颜色
     */
    private void applyTextColors(int outColor, int centerColor) {
        // Start and end wheel pairs share the same faded and centered colors.
        setStartTextColorOut(outColor);
        setStartTextColorCenter(centerColor);
        setEndTextColorOut(outColor);
        setEndTextColorCenter(centerColor);
    }

    /**
     * 设置滚轮循环或不循环
     */
    public void setWheelsCyclic(boolean cyclic) {
        // Non-cyclic wheels stop at "00" and the last item instead of wrapping around.
        wv_start_hour.setCyclic(cyclic);
        wv_start_minute.setCyclic(cyclic);
        wv_end_hour.setCyclic(cyclic);
        wv_end_minute.setCyclic(cyclic);
    }

    /**
     * Sets the color of text out
     */
    private void setStartTextColorOut(int color) {
        wv_start_hour.setTextColorOut(color);
        wv_start_minute.setTextColorOut(color);
    }

    /**
     * 设置滚轮的字体大小
     */
    private void setWheelTextSize(int textSize) {
        wv_start_hour.setTextSize(textSize);
        wv_start_minute.setTextSize(textSize);
        wv_end_hour.setTextSize(textSize);
        wv_end_minute.setTextSize(textSize);
    }

    /**
     * Sets the color of text center
     */
    private void setStartTextColorCenter(int color) {
        wv_start_hour.setTextColorCenter(color);
        wv_start_minute.setTextColorCenter(color);
    }

    /**
     * Sets the color of text out
     */
    private void setEndTextColorOut(int color) {
        wv_end_hour.setTextColorOut(color);
        wv_end_minute.setTextColorOut(color);
    }

    /**
     * Sets the color of text center
     */
    private void setEndTextColorCenter(int color) {
        wv_end_hour.setTextColorCenter(color);
        wv_end_minute.setTextColorCenter(color);
    }


    private void initData() {
        // Strings and weekday names are loaded before the fetch, because the fetched week bits
        // re-check boxes and rebuild the label from dayOfWeeks.
        messageTxt = activity.getResources().getString(R.string.SchuduleSame);
        okText = activity.getResources().getString(R.string.OK);
        failedMsg = activity.getResources().getString(R.string.Failed);
        successMsg = activity.getResources().getString(R.string.Success);
        failureMsg = activity.getResources().getString(R.string.Failure);
        successfulMsg = activity.getResources().getString(R.string.Successful);
        errorMsg = activity.getResources().getString(R.string.Error);
        onText = activity.getResources().getString(R.string.On);
        everyDayText = activity.getResources().getString(R.string.EveryDay);
        dayOfWeeks[0] = activity.getResources().getString(R.string.Sunday);
        dayOfWeeks[1] = activity.getResources().getString(R.string.Monday);
        dayOfWeeks[2] = activity.getResources().getString(R.string.Tuesday);
        dayOfWeeks[3] = activity.getResources().getString(R.string.Wednesday);
        dayOfWeeks[4] = activity.getResources().getString(R.string.Thursday);
        dayOfWeeks[5] = activity.getResources().getString(R.string.Friday);
        dayOfWeeks[6] = activity.getResources().getString(R.string.Saturday);

        // The fetch runs with whatever setAwayParams stored; if it has not been called, position
        // and type are 0 and mac is null.
        getAwayMode();
    }

    private void initCheckbox(View rootView) {
        // Box i corresponds to checkedWeek[i] and dayOfWeeks[i], so cb_week_box1 stands for
        // Sunday.
        checkBoxes = new CheckBox[7];
        checkBoxes[0] = (CheckBox) rootView.findViewById(R.id.cb_week_box1);
        checkBoxes[1] = (CheckBox) rootView.findViewById(R.id.cb_week_box2);
        checkBoxes[2] = (CheckBox) rootView.findViewById(R.id.cb_week_box3);
        checkBoxes[3] = (CheckBox) rootView.findViewById(R.id.cb_week_box4);
        checkBoxes[4] = (CheckBox) rootView.findViewById(R.id.cb_week_box5);
        checkBoxes[5] = (CheckBox) rootView.findViewById(R.id.cb_week_box6);
        checkBoxes[6] = (CheckBox) rootView.findViewById(R.id.cb_week_box7);
        for(int i = 0; i < checkBoxes.length; i++) {
            // One listener handles all seven boxes and tells them apart by view id in
            // onCheckedChanged.
            checkBoxes[i].setOnCheckedChangeListener(this);
        }
    }

    private CheckBox[] checkBoxes;
    /**
     * Starts all false, matching the unchecked boxes; only onCheckedChanged changes it.
     */
    private boolean[] checkedWeek = {false, false, false, false, false, false, false};
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Maps the view id back to its weekday slot; an id outside the seven boxes leaves
        // checkedWeek unchanged but still refreshes the label.
        int id = buttonView.getId();
        switch (id) {
            case R.id.cb_week_box1:
                checkedWeek[0] = isChecked;break;
            case R.id.cb_week_box2:
                checkedWeek[1] = isChecked;break;
            case R.id.cb_week_box3:
                checkedWeek[2] = isChecked;break;
            case R.id.cb_week_box4:
                checkedWeek[3] = isChecked;break;
            case R.id.cb_week_box5:
                checkedWeek[4] = isChecked;break;
            case R.id.cb_week_box6:
                checkedWeek[5] = isChecked;break;
            case R.id.cb_week_box7:
                checkedWeek[6] = isChecked;break;
        }
        // Refreshes the label on every toggle, including toggles caused by setWeekChecks when the
        // loaded schedule is applied.
        setOnWeek();
    }

    /**
     * 设置外出模式在周几运行
     */
    private void setOnWeek() {
        // Builds a comma-joined list of the checked day names and counts them in the same pass.
        StringBuilder week_sb = new StringBuilder();
        int count = 0;
        for(int i = 0; i < checkedWeek.length; i++) {
            if(checkedWeek[i] == true) {
                count++;
                week_sb.append(dayOfWeeks[i]).append(",");
            }
        }
        // No day checked clears the label, and all seven checked collapses to the single every-day
        // text.
        if(week_sb.length() == 0) {
            setWeekOn("");
        } else if(count == checkedWeek.length) {
            setWeekOn(everyDayText);
        } else {
            // Removes the trailing comma; for Monday and Friday the buffer holds dayOfWeeks[1],
            // dayOfWeeks[5] and a final comma, which is cut off here.
            week_sb.delete(week_sb.length() - 1, week_sb.length());
            // Japanese shows the day list alone, while other languages put the onText word and a
            // space in front of it.
            if("ja".equals(APP.getLanguage(activity))) {
                setWeekOn(week_sb.toString());
            } else {
                setWeekOn(onText + " " + week_sb.toString());
            }
        }
    }

    /**
     * Posts to the UI thread so the label can be updated safely from any calling thread.
     */
    private void setWeekOn(final String text) {
        // Posted so the label can be changed from the network callbacks as well as from checkbox
        // events.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_threeChange_weekOn.setText(text);
            }
        });
    }

    // 设置星期选择框
    private void setWeekChecks(final CheckBox[] checkBoxes, final byte b) {
        // Runs on the UI thread because it is called from the load callback; each setChecked that
        // changes a box's state fires onCheckedChanged, which keeps checkedWeek and the label in
        // step.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        for (int i = 0; i < checkBoxes.length; i++) {
            // The shift binds tighter than the AND, so box 0 tests 128 >> 1 = 64 (bit 6) and box 6
            // tests 128 >> 7 = 1 (bit 0); bit 7 is never read.
            if ((128 >> (i + 1) & b) != 0) {
                checkBoxes[i].setChecked(true);
            } else {
                checkBoxes[i].setChecked(false);
            }
        }
            }
        });
    }

    /**
     * Takes wheel indices, not times; callers passing hours and minutes rely on minHour and
     * minMinute being 0.
     */
    private void setWheelItems(final int isHour, final int isMinute, final int ieHour, final int ieMinute) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wv_start_hour.setCurrentItem(isHour);
                wv_start_minute.setCurrentItem(isMinute);
                wv_end_hour.setCurrentItem(ieHour);
                wv_end_minute.setCurrentItem(ieMinute);
            }
        });
    }

    private void setSwitchChecked(final boolean checked) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch_button_three.setChecked(checked);
            }
        });
    }

    /**
     * Must be called before the fragment's view is created, since initData sends the load request
     * with these values.
     */
    public void setAwayParams(String mac, int position, int type, int device) {
        this.device = device;
        this.mac = mac;
        this.position = position;
        this.type = type;
    }

    /**
     * Only an exact match of start and end hour and minute counts as the same time.
     */
    private boolean isSameTime(int isHour, int isMinute, int ieHour, int ieMinute) {
        if (isHour == ieHour && isMinute == ieMinute) {
            return true;
        }
        return false;
    }

    public void setAwayMode() {
        // Packs the days in reverse order, so checkedWeek[6] becomes bit 0 and checkedWeek[0] bit
        // 6; Sunday plus Saturday gives 0x41.
        byte b1 = 0;
        for(int i = 0; i < checkedWeek.length; i++) {
            if(checkedWeek[checkedWeek.length - 1 - i] == true) {
                b1 |= (1 << i);
            }
        }
        // The packed byte is rotated left before being turned into the bit string sent as "week";
        // the load path rotates right before unpacking.
        String strWeek = CommonUtils.toBitString(CommonUtils.rotateLeft(b1));
        // Converts each wheel index back into an hour or minute by adding the range minimum.
        int isHour = wv_start_hour.getCurrentItem() + minHour;
        int isMinute = wv_start_minute.getCurrentItem() + minMinute;
        int ieHour = wv_end_hour.getCurrentItem() + minHour;
        int ieMinute = wv_end_minute.getCurrentItem() + minMinute;
        // An equal start and end time is rejected only when at least one day is checked; with no
        // days checked, the request goes out anyway.
        if (b1 != 0 && isSameTime(isHour, isMinute, ieHour, ieMinute)) {
            dialogView(messageTxt);
            return;
        }
        boolean checked = switch_button_three.isChecked();

        LogUtil.logDebug("aaaaa  ThreeChangeFragment", "strWeek: " + strWeek);
        LogUtil.logDebug("aaaaa  ThreeChangeFragment", "isHour: " + isHour);
        LogUtil.logDebug("aaaaa  ThreeChangeFragment", "isMinute: " + isMinute);
        LogUtil.logDebug("aaaaa  ThreeChangeFragment", "ieHour: " + ieHour);
        LogUtil.logDebug("aaaaa  ThreeChangeFragment", "ieMinute: " + ieMinute);
        LogUtil.logDebug("aaaaa  ThreeChangeFragment", "checked: " + checked);

        // The overlay shows before the request and each callback hides it again, so it stays up
        // only while a request is pending.
        showLoading(true);

        // Times are sent as two-digit "HH:mm" strings, and the switch state as "1" or "0".
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", tk)
                .add("mac", mac)
                .add("position", "" + position)
                .add("week", strWeek)
                .add("startTime", CommonUtils.formatTwoDigits(isHour) + ":" + CommonUtils.formatTwoDigits(isMinute))
                .add("endTime", CommonUtils.formatTwoDigits(ieHour) + ":" + CommonUtils.formatTwoDigits(ieMinute))
                .add("state", checked ? "1" : "0")
                .add("type", "" + type);
        // Type 2 sends the numeric device value and type 3 sends the MAC address as "device"; any
        // other type sends no device field.
        if(type == 2) {
            builder.add("device", ""+device);
        } else if(type == 3) {
            builder.add("device", mac);
        }

        // Transport failure, a missing body, a non-200 code and unparsable JSON all end in the
        // same failure toast.
        HttpUtils.request(activity, NetworkUtilsCode.SET_AWAY_MODE, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showLoading(false);
                CommonUtils.showShortToast(activity, failureMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                showLoading(false);
                if (response != null && response.body() != null) {
                    String result = response.body().string();
                    LogUtil.logDebug("aaaaa  ThreeChangeFragment setAwayMode", "" + result);
                    if (result == null) {
                        CommonUtils.showShortToast(activity, failureMsg);
                    } else {
                        try {
                            // Success is judged only by the numeric "code" field of the response
                            // JSON.
                            if(JSONObject.parseObject(result).getIntValue("code") == 200) {
                                CommonUtils.showShortToast(activity, successfulMsg);
                            } else {
                                CommonUtils.showShortToast(activity, failureMsg);
                            }

                        } catch (Exception e) {
                            CommonUtils.showShortToast(activity, failureMsg);
                        }
                    }
                } else {
                    CommonUtils.showShortToast(activity, failureMsg);
                }
            }
        });
    }


    /**
     * Loading shows no overlay; failures only show a toast, and the controls keep their defaults.
     */
    private void getAwayMode() {
        LogUtil.logDebug("aaaaa  ThreeChangeFragment", "mac: " + mac);
        LogUtil.logDebug("aaaaa  ThreeChangeFragment", "position: " + position);
        LogUtil.logDebug("aaaaa  ThreeChangeFragment", "type: " + type);

        // The mac field is not part of this form, so the device is identified only by position,
        // type and the optional device field.
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", tk)
                .add("position", "" + position)
                .add("type", "" + type);
        if(type == 2) {
            builder.add("device", ""+device);
        } else if(type == 3) {
            builder.add("device", mac);
        }

        HttpUtils.request(activity, NetworkUtilsCode.GET_AWAY_MODE, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CommonUtils.showShortToast(activity, failedMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.body() != null) {
                    String result = response.body().string();
                    LogUtil.logDebug("aaaaa  ThreeChangeFragment getAwayMode", "" + result);
                    if (result == null) {
                        CommonUtils.showShortToast(activity, errorMsg);
                    } else {
                        try {
                            // analysisData runs inside this try, so a malformed time string or
                            // week value in the data also ends in the error toast.
                            if(JSONObject.parseObject(result).getIntValue("code") == 200) {
                                // 解析数据
                                analysisData(result);
                            } else {
                                CommonUtils.showShortToast(activity, errorMsg);
                            }

                        } catch (Exception e) {
                            CommonUtils.showShortToast(activity, errorMsg);
                        }
                    }
                } else {
                    CommonUtils.showShortToast(activity, errorMsg);
                }
            }
        });
    }

    private void analysisData(String result) {
        // The body is parsed a second time into AwayBean with Gson, after fastjson has already
        // checked its code.
        com.google.gson.Gson jsonMapper = new com.google.gson.Gson();
        AwayBean awayBean = jsonMapper.fromJson(result, AwayBean.class);
        List<ThreeChangeBean> list = awayBean.getData();
        // Only the first schedule entry is applied; an empty or missing list leaves every control
        // unchanged.
        if (list != null && list.size() != 0) {
            ThreeChangeBean threeChangeBean = list.get(0);
            String week = threeChangeBean.getWeek();
            // The week bit string is converted to a byte and rotated right into the layout
            // setWeekChecks reads, with the first box on bit 6.
            byte rotateRight = CommonUtils.rotateRight(CommonUtils.bitStringToByte(week));
            setWeekChecks(checkBoxes, rotateRight);
            String startStr = threeChangeBean.getStartStr();
            // Expects "HH:mm"; a string without a colon throws here, which the caller's catch
            // turns into the error toast.
            String[] split1 = startStr.split(":");
            int isHour = Integer.valueOf(split1[0]);
            int isMinute = Integer.valueOf(split1[1]);
            String endStr = threeChangeBean.getEndStr();
            String[] split2 = endStr.split(":");
            int ieHour = Integer.valueOf(split2[0]);
            int ieMinute = Integer.valueOf(split2[1]);
            // The parsed hour and minute go straight in as wheel indices, which equal the values
            // only while the wheel ranges start at 0.
            setWheelItems(isHour, isMinute, ieHour, ieMinute);
            // Only a state of exactly 1 switches the mode on; any other number leaves it off.
            boolean state = threeChangeBean.getState() == 1;
            setSwitchChecked(state);
        }
    }

    /**
     * 提示对话框
     */
    private void dialogView(final String content) {
        // Posted to the UI thread because a dialog cannot be shown from a background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showSimpleDialog(activity, content, okText);
            }
        });
    }
}
