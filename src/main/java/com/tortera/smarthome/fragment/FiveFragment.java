/*
 * Shows whether the user's devices take part in the earth-hour event and lets the user edit or
 * cancel that. When the fragment becomes visible, onHiddenChanged or onResume posts message 50,
 * which opens the host's loading dialog and posts the user token to GET_EARTH_HOUR. A 200 reply is
 * parsed into deviceNum and hour, and showEarthHourState then switches between the not-joined
 * layout (deviceNum 0) and the joined layout with styled texts and the next event date. The Edit
 * text opens a bottom popup whose items lead to the edit activity or to a confirmation dialog that
 * posts to CANCEL_EARTH_HOUR and shows the not-joined layout on success. Both requests run on
 * OkHttp callback threads, so all view changes go through runOnUiThread.
 */
package com.tortera.smarthome.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.tortera.smarthome.R;
import com.tortera.smarthome.ThreeActivity;
import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.activity.EarthActivity;
import com.tortera.smarthome.activity.PowwowEarthHourActivity;
import com.tortera.smarthome.adapter.ActivityListAdapter;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.listener.DialogController;
import com.tortera.smarthome.listener.PermissionHandler;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The host must implement showOrHideGroup as ThreeActivity, and it should call setDialogListener
 * so the loading dialog opens and closes around each request.
 */
public class FiveFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private View fragmentLayout;// 对应的layout控件
    private View contentLayout;
    private TextView smallStepText;// small step没开始
    private Button joinEarthButton;
    private View joinEarthLayout;
    private TextView joinEarthText1;
    private TextView joinEarthText2;
    private TextView joinEarthText3;
    private TextView optText;// 显示文字option
    private TextView joinedText;
    private View joinedLayout;
    private TextView joinedText1;
    private TextView joinedText2;
    private TextView joinedText3;
    private TextView joinedText4;
    private TextView hourText;
    private View hourLayout;
    private TextView hourText1;
    private TextView hourText2;
    private TextView msgText1;
    private TextView msgText2;

    private String errorText;
    private String failedText;
    private String yesText;
    private String noText;
    private String hourUnit;
    private String editText;
    private String optionText;
    private String cancelText;
    private String earthHourEditTitle;

    private int screenX;
    private int displayWidth;
    /**
     * True only while the fragment is not hidden, so onResume refetches only for a visible page;
     * it starts false, so a resume before any show or hide does not fetch.
     */
    private boolean shown = false;

    private String joinedEarthMsg;
    private String joinedEarthMsg1;
    private String joinedEarthMsg2;
    private String joinedEarthMsg3;
    private String joinedEarthMsg4;
    private String joinedEarthMsg5;
    private String joinedEarthMsg6;
    private String joinedEarthMsg7;
    private String joinedEarthMsg8;
    private String joinedEarthMsg9;
    private String joinedEarthMsg10;

    private int colorEarth;
    private int colorDone;
    /**
     * Created again on each click on the Edit text and kept here so the item listener can dismiss
     * the current instance.
     */
    private PopupWindow popupWindow;
    private SpannableString cancelMessage;
    /**
     * Written from the OkHttp callback thread in analysisPoweInfo; a value of 0 selects the
     * not-joined layout.
     */
    private int deviceNum;// 参加的设备数量
    /**
     * Stays 0 until the first successful fetch; the cancel dialog puts this value into its
     * message.
     */
    private int hour;// 参加的小时数
    /**
     * May stay null; openDialog and dismissDialog then do nothing.
     */
    private DialogController dialogCallback;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * handleMessage runs there, not on the caller's thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 50 is handled; it opens the loading dialog before the request so the
            // request callbacks can dismiss it.
            switch (msg.what) {
                case 50:
                    openDialog();
                    getEarthHour();
                    break;
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up first because initData writes into them right after.
        View view = inflater.inflate(R.layout.fragment_five, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        activity = getActivity();
        screenX = APP.getScreenSize(activity).x;// 像素数
        displayWidth = APP.getDisplayMetrics(activity).widthPixels;
        fragmentLayout = view.findViewById(R.id.fl_fragFive_layout);
        contentLayout = view.findViewById(R.id.ll_five_layout);
        contentLayout.setOnClickListener(this);
        smallStepText = (TextView) view.findViewById(R.id.tv_five_SmallStepNoew);
        smallStepText.setTypeface(APP.getLightTypeface(activity));
        joinEarthButton = (Button) view.findViewById(R.id.btn_five_joinEarth);
        joinEarthButton.setTypeface(APP.getLightTypeface(activity));
        joinEarthButton.setOnClickListener(this);
        joinEarthLayout = view.findViewById(R.id.ll_five_joinEarth);
        joinEarthLayout.setOnClickListener(this);
        joinEarthText1 = (TextView) view.findViewById(R.id.tv_five_joinEarth1);
        joinEarthText2 = (TextView) view.findViewById(R.id.tv_five_joinEarth2);
        joinEarthText3 = (TextView) view.findViewById(R.id.tv_five_joinEarth3);
        joinEarthText1.setTypeface(APP.getLightTypeface(activity));
        joinEarthText2.setTypeface(APP.getBoldTypeface(activity));
        joinEarthText3.setTypeface(APP.getBoldTypeface(activity));

        TextView tv = (TextView) view
                .findViewById(R.id.tv_five_SmallStepNoew);
        tv.setTypeface(APP.getLightTypeface(activity));

        optText = (TextView) view.findViewById(R.id.tv_five_opt);
        joinedText = (TextView) view.findViewById(R.id.tv_five_joined);
        hourText = (TextView) view.findViewById(R.id.tv_five_hour);
        hourText.setTypeface(APP.getLightTypeface(activity));
        hourLayout = view.findViewById(R.id.rl_five_hour);
        hourText1 = (TextView) view.findViewById(R.id.tv_five_hour1);
        hourText1.setTypeface(APP.getLightTypeface(activity));
        hourText2 = (TextView) view.findViewById(R.id.tv_five_hour2);
        hourText2.setTypeface(APP.getBoldTypeface(activity));
        joinedText.setTypeface(APP.getLightTypeface(activity));
        joinedLayout = view.findViewById(R.id.ll_five_joined);
        joinedText1 = (TextView) view.findViewById(R.id.tv_five_joined1);
        joinedText1.setTypeface(APP.getLightTypeface(activity));
        joinedText2 = (TextView) view.findViewById(R.id.tv_five_joined2);
        joinedText2.setTypeface(APP.getBoldTypeface(activity));
        joinedText3 = (TextView) view.findViewById(R.id.tv_five_joined3);
        joinedText3.setTypeface(APP.getBoldTypeface(activity));
        joinedText4 = (TextView) view.findViewById(R.id.tv_five_joined4);
        joinedText4.setTypeface(APP.getLightTypeface(activity));
        msgText1 = (TextView) view.findViewById(R.id.tv_five_msg1);
        msgText2 = (TextView) view.findViewById(R.id.tv_five_msg2);
        msgText1.setTypeface(APP.getLightTypeface(activity));
        msgText2.setTypeface(APP.getLightTypeface(activity));
        optText.setTypeface(APP.getLightTypeface(activity));
        optText.setOnClickListener(this);
    }

    private void initData() {
        errorText = activity.getResources().getString(R.string.Error);
        failedText = activity.getResources().getString(R.string.Failed);
        yesText = activity.getResources().getString(R.string.YES);
        noText = activity.getResources().getString(R.string.NO);
        hourUnit = activity.getResources().getString(R.string.hour);
        editText = activity.getResources().getString(R.string.Edit);
        optionText = activity.getResources().getString(R.string.Opt);
        cancelText = activity.getResources().getString(R.string.Cancel);
        earthHourEditTitle = activity.getResources().getString(R.string.EarthHourEdit);
        joinedEarthMsg = activity.getResources().getString(R.string.JoinedEarth);
        joinedEarthMsg1 = activity.getResources().getString(R.string.JoinedEarth1);
        joinedEarthMsg2 = activity.getResources().getString(R.string.JoinedEarth2);
        joinedEarthMsg3 = activity.getResources().getString(R.string.JoinedEarth3);
        joinedEarthMsg4 = activity.getResources().getString(R.string.JoinedEarth4);
        joinedEarthMsg5 = activity.getResources().getString(R.string.JoinedEarth5);
        joinedEarthMsg6 = activity.getResources().getString(R.string.JoinedEarth6);
        joinedEarthMsg7 = activity.getResources().getString(R.string.JoinedEarth7);
        joinedEarthMsg8 = activity.getResources().getString(R.string.JoinedEarth8);
        joinedEarthMsg9 = activity.getResources().getString(R.string.JoinedEarth9);
        joinedEarthMsg10 = activity.getResources().getString(R.string.JoinedEarth10);
        colorEarth = activity.getResources().getColor(R.color.colorEarth);
        colorDone = activity.getResources().getColor(R.color.text_Done);
        // The page starts hidden until the first fetch decides which layout applies.
        fragmentLayout.setVisibility(View.GONE);
        smallStepText.setVisibility(View.GONE);
        optText.setText(editText);
        // Fills the join prompt with messages 8, 6 and 7 in that order.
        setJoinEarthTexts(joinedEarthMsg8, joinedEarthMsg6, joinedEarthMsg7);
    }

    // 选择参加 Earth hour
    private void setJoinEarthTexts(String joinEarth1, String joinEarth2,
                                   String joinEarth3) {
        joinEarthText1.setText(joinEarth1);
        joinEarthText2.setText(joinEarth2);
        joinEarthText3.setText(joinEarth3);
    }

    private void showEarthHourState(final boolean isCancel, final int hour) {
        // This method is called from OkHttp callback threads, and views may only be changed on the
        // UI thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Cancel case: shows the join prompt and hides every joined-state view.
                if (isCancel) {// 取消
                    fragmentLayout.setVisibility(View.VISIBLE);
                    smallStepText.setVisibility(View.VISIBLE);
                    optText.setVisibility(View.GONE);
                    joinedText.setVisibility(View.GONE);
                    joinedLayout.setVisibility(View.GONE);
                    hourText.setVisibility(View.GONE);
                    hourLayout.setVisibility(View.GONE);
                    msgText1.setVisibility(View.GONE);
                    msgText2.setVisibility(View.GONE);
                } else {// 参加
                    fragmentLayout.setVisibility(View.GONE);
                    smallStepText.setVisibility(View.GONE);
                    optText.setVisibility(View.VISIBLE);
                    joinedLayout.setVisibility(View.VISIBLE);
                    // Text sizes scale with the screen width in pixels; on a 1080 px wide display
                    // the main texts get 1080/16 = 67 px and msgText2 gets 1080/25 = 43 px.
                    CommonUtils.setTextSizePx(joinedText, displayWidth / 16);
                    resizeJoinedTexts(displayWidth / 16);
                    hourLayout.setVisibility(View.VISIBLE);
                    CommonUtils.setTextSizePx(hourText, displayWidth / 16);
                    resizeHourTexts(displayWidth / 16);
                    msgText1.setVisibility(View.VISIBLE);
                    CommonUtils.setTextSizePx(msgText1, displayWidth / 16);
                    msgText2.setVisibility(View.VISIBLE);
                    CommonUtils.setTextSizePx(msgText2, displayWidth / 25);
                    // 构建joinedText
                    int start = joinedEarthMsg
                            .indexOf(joinedEarthMsg1);
                    // Colors, enlarges by 1.2 and bolds joinedEarthMsg from the first occurrence
                    // of joinedEarthMsg1 up to three characters before the end; those last three
                    // characters keep the plain style.
                    SpannableString first = buildSpannable(joinedEarthMsg, colorEarth, 1.2f, start, joinedEarthMsg.length() - 3);
                    joinedText.setText(first);
                    setJoinedTexts(joinedEarthMsg9, joinedEarthMsg6, joinedEarthMsg7 + " ", joinedEarthMsg10);
                    // 构建hourText
                    String hour1 = "" + hour;
                    // For hour 3 this builds "3 " + hourUnit, and only the "3" gets the earth
                    // color at three times the size.
                    String content = hour1 + " "
                            + hourUnit;
                    SpannableString second = CommonUtils.buildStyledText(content, colorEarth, 3f,
                            0, hour1.length());
                    hourText.setText(second);
                    setHourTexts(hour1, " " + hourUnit);
                    msgText1.setText(joinedEarthMsg2);
                    msgText2.setText("next event on " + getNextEventDate());
                }
            }
        });
    }

    /**
     * Builds a "Month day+suffix" label from OtherCode.MONTH and OtherCode.NUM_ABBR, choosing a
     * day in this month or, once today is past it, in the next month.
     */
    private String getNextEventDate() {
        String r;

        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        // fs is derived from the weekday code that getDayOfWeek returns for the 1st: codes above 4
        // give 12 - fm, the rest give 5 - fm; for example fm 2 gives day 3 and fm 6 gives day 6.
        int fm = CommonUtils.getDayOfWeek(y, m, 1);
        int fs = 0;
        if (fm > 4) {
            fs = 7 - fm + 5;
        } else {
            fs = 5 - fm;
        }
        // The event day still counts when it is today; for example with fs 3 and today the 10th,
        // the next month is used.
        if (fs >= d) {
            String index = "";
            // The suffix index is clamped to the last NUM_ABBR entry so a day beyond the table
            // cannot overflow the array.
            index = OtherCode.NUM_ABBR[((fs >= OtherCode.NUM_ABBR.length) ? (OtherCode.NUM_ABBR.length - 1) : fs)];
            r = OtherCode.MONTH[m - 1] + " " + fs + index;
        } else {
            // After December the month wraps to January of the next year, so MONTH[m - 1] stays in
            // range.
            m = m + 1;
            if (m > 12) {
                y = y + 1;
                m = 1;
            }
            // The day is worked out again for the next month with the same rule as above.
            fm = CommonUtils.getDayOfWeek(y, m, 1);
            if (fm > 4) {
                fs = 7 - fm + 5;
            } else {
                fs = 5 - fm;
            }
            String index = "";
            index = OtherCode.NUM_ABBR[((fs >= OtherCode.NUM_ABBR.length) ? (OtherCode.NUM_ABBR.length - 1) : fs)];
            r = OtherCode.MONTH[m - 1] + " " + fs + index;
        }
        return r;
    }

    private void setJoinedTexts(String text, String text2, String text3, String text4) {
        joinedText1.setText(text);
        joinedText2.setText(text2);
        joinedText3.setText(text3);
        joinedText4.setText(text4);
    }

    private void resizeJoinedTexts(int displayWidth2) {
        CommonUtils.setTextSizePx(joinedText1, displayWidth2);
        CommonUtils.setTextSizePx(joinedText2, displayWidth2);
        CommonUtils.setTextSizePx(joinedText3, displayWidth2);
        CommonUtils.setTextSizePx(joinedText4, displayWidth2);
    }

    private void setHourTexts(String text, String text2) {
        hourText1.setText(CommonUtils.buildStyledText(text, colorEarth, 3f, 0,
                text.length()));
        hourText2.setText(text2);
    }

    private void resizeHourTexts(int displayWidth2) {
        CommonUtils.setTextSizePx(hourText1, displayWidth2);
        CommonUtils.setTextSizePx(hourText2, displayWidth2);
    }

    @Override
    public void onClick(View v) {
        // The blank-area case casts the host to ThreeActivity, so another host would throw a
        // ClassCastException on that tap.
        switch (v.getId()) {
            case R.id.ll_five_layout:// 点击整个空白区域
                ((ThreeActivity) getActivity()).showOrHideGroup();
                break;
            case R.id.btn_five_joinEarth:
                startActivity(new Intent(activity, EarthActivity
                        .class));
                break;
            case R.id.ll_five_joinEarth:
                startActivity(new Intent(activity, EarthActivity
                        .class));
                break;
            case R.id.tv_five_opt:// 显示Edit|选项菜单
                showPopWindow();
                break;
        }
    }

    /**
     * The order matters: onItemClick maps position 0 to the edit activity and 1 to the cancel
     * confirmation, and position 2 has no case, so it only closes the popup.
     */
    private List<String> getPopupItems() {
        List<String> list = new ArrayList<String>();
        list.add(editText);
        list.add(optionText);
        list.add(cancelText);
        return list;
    }

    private void showPopWindow() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                View contentView = View.inflate(activity, R.layout.popupwindow_listview, null);
                ListView lv = (ListView) contentView.findViewById(R.id.lv_popup_list);
                // Full width and content height, shown at the bottom of the screen below.
                popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                TextView tv = new TextView(activity);
                tv.setPadding(15, 15, 15, 15);
                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                tv.setText(earthHourEditTitle);
                PopupTextAdapter popupadapter = new PopupTextAdapter(
                        activity);
                popupadapter.addAll(getPopupItems());
                lv.setAdapter(popupadapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView,
                                            int pos, long id) {
                        // The popup is closed before the chosen action, so it does not stay over
                        // the new activity or dialog.
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        switch (pos) {
                            case 0:
                                startActivity(new Intent(activity, PowwowEarthHourActivity.class));
                                break;
                            case 1:
                                cancelEarthHourDialog();
                                break;
                        }
                    }
                });
                // 配置
                popupWindow.setContentView(contentView);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setTouchable(true);
                // A background drawable together with setOutsideTouchable lets a touch outside the
                // popup close it.
                popupWindow.setBackgroundDrawable(new ColorDrawable(0x5E000000));
                popupWindow.setAnimationStyle(R.style.popup_window_anim);
                popupWindow.showAtLocation(contentLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the page again triggers a fresh fetch through the handler; hiding it only clears
        // the flag.
        if (hidden) {
            shown = false;
        } else {
            shown = true;
            handler.sendEmptyMessage(50);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logDebug("aaaaa  FiveFragment", "onResume()");
        // Covers a return to the app while this page was the visible one.
        if (shown) {
            handler.sendEmptyMessage(50);
        }
    }

    private void cancelEarthHourDialog() {
        // The first part, message 3, hour and message 4, is black at 1.2 times the size; the text
        // after it, including the blank line and message 5, gets colorDone. For example, with hour
        // 2 the span ends at the length of message 3 + " 2 " + message 4.
        cancelMessage = buildTwoColorSpannable(
                joinedEarthMsg3 + " " + hour + " "
                        + joinedEarthMsg4 + "\n\n"
                        + joinedEarthMsg5, Color.BLACK, colorDone,
                1.2f, 0, (joinedEarthMsg3 + " "
                        + hour + " "
                        + joinedEarthMsg4).length());
        DialogUtil.showDialogWithTitle(activity, cancelMessage, yesText, noText,
                new PermissionHandler() {

                    @Override
                    public void permission() {
                        LogUtil.logDebug("aaaaa  FiveFragment", "permission()");
                        // Only the positive button sends the cancel request; the negative one just
                        // logs.
                        cancelEarthHour();
                    }

                    @Override
                    public void cancel() {
                        LogUtil.logDebug("aaaaa  FiveFragment", "cancel()");
                    }
                });
    }

    /**
     * Rows of the Edit popup, one per string from getPopupItems.
     */
    class PopupTextAdapter extends ActivityListAdapter<String> {

        public PopupTextAdapter(Activity a) {
            super(a);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String text = getItem(position);
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.dialog_one,
                        null);
            }
            // Each row is returned as a new padded, centered, blue TextView that shows the item
            // string.
            TextView optMenu = new TextView(activity);
            optMenu.setPadding(15, 20, 15, 20);
            optMenu.setGravity(Gravity.CENTER_HORIZONTAL
                    | Gravity.CENTER_VERTICAL);
            optMenu.setText(text);
            optMenu.setTextColor(Color.BLUE);
            return optMenu;
        }
    }

    private void cancelEarthHour() {
        // The only form field is the user token, so the server works out which participation to
        // cancel.
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("token", APP.getUserToken(activity));
        HttpUtils.request(activity, NetworkUtilsCode.CANCEL_EARTH_HOUR,
                formBuilder, new Callback() {

                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        // The loading dialog is dismissed on every outcome before any message is
                        // shown.
                        dismissDialog();
                        CommonUtils.showShortToast(activity,
                                failedText);
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        dismissDialog();
                        String reg = null;
                        if (response != null && response.body() != null) {
                            // The body can be read only once, so the same string is logged and
                            // then parsed.
                            reg = response.body().string();
                            LogUtil.logDebug("aaaaa  FiveFragment reg", ""
                                    + reg);
                            if (reg == null) {
                                CommonUtils.showShortToast(
                                        activity, errorText);
                            } else {
                                try {
                                    JSONObject json = JSONObject.parseObject(reg);
                                    int code = json.getIntValue("code");
                                    if (code == 200) {
                                        // A 200 reply switches to the not-joined layout with hour
                                        // 0 and does not fetch again.
                                        showEarthHourState(true, 0);
                                    } else {
                                        CommonUtils.showShortToast(
                                                activity, errorText);
                                    }
                                } catch (Exception e) {
                                    CommonUtils.showShortToast(
                                            activity, errorText);
                                }
                            }

                        } else {
                            CommonUtils.showShortToast(activity,
                                    errorText);
                        }
                    }

                });
    }

    private void getEarthHour() {
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("token", APP.getUserToken(activity));
        HttpUtils.request(activity, NetworkUtilsCode.GET_EARTH_HOUR,
                formBuilder, new Callback() {

                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        // A network failure shows failedText; server or parse problems show
                        // errorText instead.
                        dismissDialog();
                        CommonUtils.showShortToast(activity,
                                failedText);
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        // The loading dialog opened by message 50 is closed here on every response
                        // path.
                        dismissDialog();
                        String reg = null;
                        if (response != null && response.body() != null) {
                            reg = response.body().string();
                            LogUtil.logDebug("aaaaa  FiveFragment reg", ""
                                    + reg);
                            if (reg == null) {
                                CommonUtils.showShortToast(
                                        activity, errorText);
                            } else {
                                try {
                                    JSONObject json = JSONObject.parseObject(reg);
                                    int code = json.getIntValue("code");
                                    if (code == 200) {
                                        // The raw string is passed on and parsed again; any
                                        // exception from analysisPoweInfo, such as a missing data
                                        // object, falls into the catch below and shows errorText.
                                        analysisPoweInfo(reg);
                                    } else {
                                        CommonUtils.showShortToast(
                                                activity, errorText);
                                    }
                                } catch (Exception e) {
                                    CommonUtils.showShortToast(
                                            activity, errorText);
                                }
                            }

                        } else {
                            CommonUtils.showShortToast(activity,
                                    errorText);
                        }
                    }

                });
    }

    /**
     * Reads deviceNum and hour from the data object, where getIntValue gives 0 for a missing key;
     * for example {"code":200,"data":{"deviceNum":2,"hour":3}} shows the joined layout with "3"
     * and the hour unit.
     */
    public void analysisPoweInfo(String reg) {
        JSONObject json = JSONObject.parseObject(reg).getJSONObject("data");
        deviceNum = json.getIntValue("deviceNum");
        hour = json.getIntValue("hour");
        // A device count of 0 selects the not-joined layout whatever hour holds.
        showEarthHourState((deviceNum == 0), hour);
    }

    // colors [start, end) with color and a relative size, the rest of the text with color2
    public static SpannableString buildTwoColorSpannable(
            String sourceString, int color, int color2, float proportion,
            int start, int end) {
        // start and end must satisfy 0 <= start <= end <= length, or setSpan throws an
        // IndexOutOfBoundsException.
        SpannableString spannableString = new SpannableString(sourceString);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(proportion);
        spannableString.setSpan(span, start, end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(sizeSpan, start, end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color2), end,
                sourceString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Colors, resizes and bolds only [start, end); text outside that range keeps the TextView's
     * own style, and the range rules of buildTwoColorSpannable apply here too.
     */
    public SpannableString buildSpannable(String sourceString, int color,
                                          float proportion, int start, int end) {
        SpannableString spannableString = new SpannableString(sourceString);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(proportion);
        spannableString.setSpan(span, start, end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(sizeSpan, start, end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Set by the host so that message 50 and the request callbacks can open and close its loading
     * dialog.
     */
    public void setDialogListener(DialogController listener) {
        this.dialogCallback = listener;
    }

    private void openDialog() {
        // Without a listener the fetch still runs, only without a dialog.
        if (dialogCallback != null) {
            dialogCallback.openDialog();
        }
    }

    private void dismissDialog() {
        if (dialogCallback != null) {
            dialogCallback.dismiss();
        }
    }
}
