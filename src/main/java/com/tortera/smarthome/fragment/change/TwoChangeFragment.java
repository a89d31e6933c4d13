/*
 * Shows the timed schedules of one device as a list, fetches them from the server and lets the
 * user switch, add, edit or delete them. getTaskList picks the cloud or wifi endpoint by
 * deviceType, and parseData checks the reply code before analysisData turns each entry into a
 * WeekTimeCode. ScheduleAdapter sorts those entries by time of day and adds a final row that opens
 * WeeklyPlan for a new schedule. Request callbacks make their UI changes through runOnUiThread.
 * selectedIndex is set when a row's edit icon is tapped and is then read by the popup buttons, the
 * delete dialog and the delete reply handler, so those steps depend on that tap happening first.
 */
package com.tortera.smarthome.fragment.change;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.suke.widget.SwitchButton;
import com.tortera.smarthome.R;
import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.activity.WeeklyPlan;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.listener.PermissionHandler;
import com.tortera.smarthome.listener.PositionListener;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.code.WeekTimeCode;
import com.tortera.smarthome.code.changename.ScheduleBean;
import com.tortera.smarthome.code.changename.TwoChangeBean;
import com.tortera.smarthome.view.VerticalSeipeRefreshLayout;
import com.tortera.smarthome.view.WeekShowView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that also handles the clicks of the bottom popup's three buttons, which showPopWindow
 * routes here through setOnClickListener(this).
 */
public class TwoChangeFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private int screenWidth;
    private VerticalSeipeRefreshLayout refreshLayout;
    private ListView listView;
    private View progressView;

    private String userToken;
    private int lineColor;
    private String onText;
    private String offText;
    private String failedText;
    private String failureText;
    private String errorText;
    private String successText;
    private String sureText;
    private String cancelText;

    private ScheduleAdapter adapter;

    private PopupWindow popupWindow;
    private int preButtonColor;
    private int resultPointColor;
    private int resultPointColor2;
    private String sureDeletePlugText;
    private String sureDeleteStripText;
    private String editText;
    private String deleteOkText;

    private final int requestCodeHigh = 0x1004;
    private final int requestCodeLow = 0x1003;
    /**
     * The only request code that onActivityResult handles; both the add and the edit screens are
     * started with it.
     */
    private final int requestCodeWeeklyPlan = 0x10;
    /**
     * Stays -1 until a row's edit icon is tapped; the popup and delete flow then use it as an
     * index into the adapter's sorted list.
     */
    private int selectedIndex = -1;
    private ArrayList<WeekTimeCode> weekTimeCodes = new ArrayList<>();

    private PositionListener fragmentListener;
    private String macAddress;
    private int devicePosition;
    private String deviceName = "";
    private String imageUrl = "";
    private int deviceId;
    /**
     * 3 selects the cloud task endpoints and 2 the wifi ones; with any other value getTaskList and
     * deleteTask send nothing.
     */
    private int deviceType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData, because initData reads the activity and listView
        // fields that initView assigns.
        View view = inflater.inflate(R.layout.fragment_two_change,container,false);

        initView(view);
        initData();
        return view;
    }


    /**
     * Caches the host activity, which every later runOnUiThread call and resource lookup goes
     * through.
     */
    private void initView(View view) {
        activity = getActivity();
        screenWidth = APP.getDisplayMetrics(activity).widthPixels;

        refreshLayout = (VerticalSeipeRefreshLayout) view.findViewById(R.id.vsrl_twoChange_layout);
        listView = (ListView) view.findViewById(R.id.lv_twoChange_list);
        progressView = view.findViewById(R.id.ll_horiz_progressView);
        progressView.setVisibility(View.GONE);
        // The empty listener makes the progress overlay clickable, so taps that land on it while a
        // delete is pending are consumed by it.
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
    }

    /**
     * Caches the token and display values, then attaches the adapter and the pull-to-refresh
     * listener.
     */
    private void initData() {
        userToken = APP.getUserToken(activity);
        initText();
        preButtonColor = activity.getResources().getColor(R.color.button_pre2);
        resultPointColor = activity.getResources().getColor(R.color.possible_result_points);
        resultPointColor2 = activity.getResources().getColor(R.color.possible_result_points2);
        lineColor = activity.getResources().getColor(R.color.view_line);
        adapter = new ScheduleAdapter(activity);
        listView.setAdapter(adapter);


        // A pull refetches the list and, when a listener is set, reports position 2 to it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTaskList();
                if (fragmentListener != null) {
                    fragmentListener.onPositionChanged(2);
                }
            }
        });
        // Turns the spinner on without starting a fetch; it stops only when a list request
        // callback calls setRefreshing(false).
        setRefreshing(true);
    }

    /**
     * Reads every user-visible string once into fields that the toasts, labels and dialogs use
     * later.
     */
    private void initText() {
        onText = activity.getResources().getString(R.string.ON);
        offText = activity.getResources().getString(R.string.OFF);
        failedText = activity.getResources().getString(R.string.Failed);
        failureText = activity.getResources().getString(R.string.Failure);
        errorText = activity.getResources().getString(R.string.Error);
        successText = activity.getResources().getString(R.string.Successful);
        sureText = activity.getResources().getString(R.string.Sure);
        cancelText = activity.getResources().getString(R.string.Cancel);
        sureDeletePlugText = activity.getResources().getString(R.string.SureDeletePlug);
        sureDeleteStripText = activity.getResources().getString(R.string.SureDeleteStrip);
        editText = activity.getResources().getString(R.string.Edit);
        deleteOkText = activity.getResources().getString(R.string.DeleteOK);
    }

    /**
     * Returns without effect once the activity is gone; otherwise posts the visibility change to
     * the UI thread, so request callbacks can call it directly.
     */
    private void showProgressView(final boolean isShow) {
        if (activity == null||activity.isDestroyed()){
            return;
        }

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

    /**
     * 设置fragment回调事件
     * @param listener PositionListener
     */
    public void setFragmentToActivityListener(PositionListener listener) {
        // The listener is optional; onRefresh skips the report when it is null.
        this.fragmentListener = listener;

    }

    /**
     * 设置设备信息
     * @param macAddress mac地址
     */
    public void setDeviceInfo(String macAddress, int devicePosition,String deviceName,String imageUrl,int deviceId, int deviceType) {
        // Fetch, toggle, delete and the WeeklyPlan intents all read these fields, so this needs to
        // be called before any of them.
        this.macAddress = macAddress;
        this.devicePosition = devicePosition;
        this.deviceName = deviceName;
        this.imageUrl = imageUrl;
        this.deviceId = deviceId;
        this.deviceType = deviceType;

    }


    /**
     * 设置刷新状态
     * @param refreshing true刷新，false不刷新
     */
    public void setRefreshing(final boolean refreshing){
        // Same guard and posting as showProgressView, so request callbacks can stop the spinner
        // directly.
        if (activity == null||activity.isDestroyed()){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        });
    }


    /**
     * Called from the toggle request's callbacks with the outcome. It clears the row's progress
     * flag, updates the stored flag or the switch, and then has updateItemLoading hide the row
     * spinner. The work is posted to the UI thread and runs after this method returns.
     */
    private synchronized void updateItemSwitch(final int position, final boolean isSuccess) {

        if (activity == null||activity.isDestroyed()){
            return;
        }
        //该线程是工作线程，而更新UI只能在主线程
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // position is the index in the sorted list at the time the switch was tapped.
                WeekTimeCode item = adapter.getItemAt(position);
                item.setIsProgress(0);
                if (isSuccess) {
                    // The switch already shows the user's choice, so on success only the stored
                    // flag changes to match it.
                    item.setCheckable(item.getCheckable()==1 ? 0 : 1);
                }
                //第一个可视项是0
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                // Only rows on screen have views; rows off screen take the stored flags from
                // getView when they are next drawn.
                int lastVisiblePosition = listView.getLastVisiblePosition();
                if (position>=firstVisiblePosition&&position<=lastVisiblePosition){

                    // ListView children are indexed from the first visible row: position 7 with
                    // first visible 5 gives child 2.
                    View view = listView.getChildAt(position-firstVisiblePosition);
                    SwitchButton sw = (SwitchButton) view.findViewById(R.id.switch_button);
                    if (!isSuccess) {
                        // On failure the switch is put back to the stored flag, and the listener
                        // then ignores that change.
                        sw.setChecked(item.getCheckable() == 1);
                    }
                }
                // Posts a second runnable, so the spinner is hidden after this one finishes and
                // sees isProgress already set to 0.
                updateItemLoading(position);
            }
        });
    }


    /**
     * Shows or hides one row's spinner to match the item's isProgress flag. The toggle listener
     * calls it right after updateTaskState sets the flag to 1, and updateItemSwitch calls it after
     * clearing the flag.
     */
    private synchronized void updateItemLoading(final int position) {

        //该线程是工作线程，而更新UI只能在主线程
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WeekTimeCode item = adapter.getItemAt(position);
                //第一个可视项是0
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int lastVisiblePosition = listView.getLastVisiblePosition();
                if (position>=firstVisiblePosition&&position<=lastVisiblePosition){

                    View view = listView.getChildAt(position - firstVisiblePosition);
                    View viewLoading = view.findViewById(R.id.pb_twoChange_loading);
                    // INVISIBLE rather than GONE keeps the spinner's space, so the row layout
                    // doesn't shift when it appears.
                    if (item.getIsProgress() == 1) {
                        viewLoading.setVisibility(View.VISIBLE);
                    } else {
                        viewLoading.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }
    /**
     * 当前Fragment隐藏或显示时被回调，
     * 显示时按需刷新数据
     * @param hidden true当前Fragment隐藏，否则显示
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Tracks visibility from hide and show transactions. On show it fetches only while
        // needsRefresh is still true, and updateNetWorkData clears that flag after its first
        // successful call, so later shows don't refetch.
        super.onHiddenChanged(hidden);
        if (hidden) {
            isVisibleToUser = false;
        } else {
            isVisibleToUser = true;
            if (needsRefresh) {
                updateNetWorkData();
            }
        }
    }
    /**
     * 判断当前Fragment是否显示且已启动
     */
    public boolean isVisibleAndStarted() {
        // isVisibleToUser starts false and only onHiddenChanged sets it, so before the first show
        // this returns false whatever the lifecycle state.
        return isVisibleToUser && isStarted;
    }

    @Override
    public void onStart() {
        super.onStart();
        // isStarted is set here and in onResume, and cleared in onPause, so a paused fragment
        // doesn't fetch when it is unhidden.
        isStarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isStarted = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isStarted = false;
    }
    private boolean isVisibleToUser = false;
    private boolean isStarted = false;
    /**
     * Starts true and is cleared by the first fetch that updateNetWorkData starts; nothing shown
     * sets it back.
     */
    private boolean needsRefresh = true;
    /**
     * Fetches only when the fragment is both shown and started, and only then clears needsRefresh,
     * so a call that is refused can be retried on a later show.
     */
    private void updateNetWorkData() {
        if (isVisibleAndStarted()) {
            needsRefresh = false;
            getTaskList();
        }
    }

    /**
     * 按设备类型获取定时列表
     */
    private void getTaskList() {
        // Types other than 3 and 2 send no request, and the spinner that initData turned on keeps
        // running.
        if (deviceType == 3) {
            getCloudTask();
        } else if (deviceType == 2) {
            getWifiTask();
        }
    }

    /**
     * Lists the schedules of a wifi device, identified by ID and type. Both replies and failures
     * stop the spinner, and a readable reply goes to parseData.
     */
    private void getWifiTask() {
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", userToken)
                .add("ID", "" + deviceId)
                .add("type", "" + deviceType);

        HttpUtils.request( activity, NetworkUtilsCode.GET_WIFI_TASK_LIST, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {

                setRefreshing(false);
                CommonUtils. showShortToast(activity, failedText);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The spinner stops before the body is checked, so every completed response ends
                // the refresh, even one that carries an error.
                setRefreshing(false);
                if (response == null || response.body() == null) {
                    CommonUtils. showShortToast(activity, errorText);
                    return;
                }
                // string() reads the whole body once; it can't be read a second time.
                String responseContent = response.body().string();

                LogUtil.logDebug("aaaaa  TwoChangeFragment reg", "" + responseContent);
                if (responseContent == null) {

                    CommonUtils. showShortToast(activity, errorText);
                } else {

                    parseData(responseContent);
                }
            }
        } );
    }

    /**
     * 获取云端定时
     */
    private void getCloudTask() {

        // Lists the schedules of a cloud device, identified by its position and mac rather than by
        // ID; the reply handling matches getWifiTask.
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", userToken)
                .add("position", "" + devicePosition)
                .add("mac", macAddress);

        HttpUtils.request( activity, NetworkUtilsCode.GET_CLOUD_TASK, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {

                setRefreshing(false);
                CommonUtils. showShortToast(activity, failedText);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                setRefreshing(false);
                if (response == null || response.body() == null) {
                    CommonUtils. showShortToast(activity, errorText);
                    return;
                }
                String responseContent = response.body().string();

                LogUtil.logDebug("aaaaa  TwoChangeFragment reg", "" + responseContent);
                if (responseContent == null) {

                    CommonUtils. showShortToast(activity, errorText);
                } else {

                    parseData(responseContent);
                }
            }
        } );
    }

    /**
     * Reads the reply's "code" with fastjson, where a missing code reads as 0 and counts as an
     * error. Only 200 passes the full text on to analysisData. Exceptions thrown inside
     * analysisData, such as a time that isn't a number, are also caught here and end in the same
     * error toast, leaving the list unchanged.
     */
    private void parseData(String responseContent) {
        try {

            int code = JSONObject.parseObject(responseContent).getIntValue("code");
            if (code == 200) {

                analysisData(responseContent);
            } else {

                CommonUtils. showShortToast(activity, errorText);
            }
        } catch (Exception e) {

            CommonUtils. showShortToast(activity, errorText);
        }
    }

    /**
     * 解析数据
     * @param list 需要更新的数据源 json格式的字符串
     *
     */
    private void analysisData(String list){
        // Built off the UI thread and handed to the adapter in one posted step, so the list is
        // never seen half filled.
        final ArrayList<WeekTimeCode> timeCodes = new ArrayList<>();
        // A second parse with Gson into ScheduleBean, whose data holds one bean per schedule.
        List<TwoChangeBean> data = new com.google.gson.Gson().fromJson(list, ScheduleBean.class). getData();
        // An empty reply still clears the adapter, so schedules deleted elsewhere drop off the
        // list.
        if (data == null||data.size()==0){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.clear();
                    adapter.flushView();
                }
            });
            return;
        }
        //解析数据
        for (int i = 0; i <data.size(); i++) {
            try {

                TwoChangeBean bean = data.get(i);
                // "07:30" gives hour 7 and minute 30. A time without a colon fails at time[1] and
                // is handled by the catch below, which skips only that entry.
                String[] time = bean.getTime().split(":");
                int hour = Integer.valueOf(time[0]);
                int minute = Integer.valueOf(time[1]);

                //将10101010转换成byte
                String weekString = bean.getWeek();
                // trim drops spaces at the ends so they can't take a bit position in the loop
                // below.
                String[] split1 = weekString.trim().split("");
                LogUtil.logDebug("aaaaa  TwoChangeFragment", "week "+weekString.length());
                LogUtil.logDebug("aaaaa  TwoChangeFragment", "split1 "+split1.length);
                byte week = 0;
                // Character j sets bit 64>>j (split("") gives no leading empty string), so the
                // first character is bit 6. "1010000" gives 64|16 = 80. From the eighth character
                // on, the shift yields 0 and adds nothing.
                for (int j = 0; j < split1.length; j++) {
                    if ("1".equals(split1[j])) {
                        week |= 64 >> j;
                    }
                }

                // This local deviceId is the bean's value and shadows the fragment field of the
                // same name.
                int deviceId = bean.getDeviceId();
                int state = bean.getState();
                WeekTimeCode timeCode = new WeekTimeCode(bean.getId(),bean.getType(), "" + deviceId, bean.getData(), CommonUtils.rotateRight(week), hour, minute, state);
                timeCodes.add(timeCode);
            } catch (IndexOutOfBoundsException e) {
                CommonUtils. showShortToast(activity, errorText);
            }
        }
        // Replaces the whole list, then flushView sorts it by time and redraws.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.clear();
                adapter.addAll(timeCodes);
                adapter.flushView();
            }
        });
    }

    /**
     * 在主线程刷新列表
     */
    private void flushGridView() {
        // Posts a re-sort and redraw; onActivityResult uses it after appending the schedules
        // returned by WeeklyPlan.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                adapter.flushView();
            }
        });
    }

    /**
     * 显示底部弹出窗口
     */
    private void showPopWindow() {
        //构造PopupWindow
        View inflate = View.inflate(activity, R.layout.popup_window_bottom, null);
        // A new popup is built on every call. Its first button is labelled edit and its second
        // delete, and all three buttons report to onClick, which reads selectedIndex.
        popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Button btnCamera = (Button) inflate.findViewById(R.id.btn_camera);
        btnCamera.setText(editText);
        btnCamera.setOnClickListener(this);
        Button btnPhoto = (Button) inflate.findViewById(R.id.btn_photo);
        btnPhoto.setText(deleteOkText);
        btnPhoto.setOnClickListener(this);

        inflate.findViewById(R.id.btn_cancel).setOnClickListener(this);
        //为PopupWindow设置View
        popupWindow.setContentView(inflate);
        // With focus, a background drawable and outside touches enabled, a tap outside the popup
        // closes it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x5E000000));
        popupWindow.setAnimationStyle(R.style.popup_window_anim);
        //显示PopupWindow
        popupWindow.showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 更新定时状态
     * @param position position
     * @param isOn isOn
     */
    private void updateTaskState(final int position, final boolean isOn) {

        // Sends the whole task with only state changed, so the server keeps the stored week, time
        // and sw values. The reply reaches updateItemSwitch through parseUpdateData. This request
        // always uses the cloud update endpoint, whatever deviceType is.
        final WeekTimeCode weekTimeCode = adapter.getItemAt(position);
        // Set before the request so that the updateItemLoading call made by the switch listener
        // shows the row spinner.
        weekTimeCode.setIsProgress(1);
        // The week mask is rotated back with rotateLeft (the counterpart of the rotateRight applied
        // when parsing) and sent as a bit string in the "week" field.
        String weekStr = CommonUtils. toBitString(CommonUtils.rotateLeft(weekTimeCode.getWeek()));
        FormBody.Builder map = new FormBody.Builder()
                .add("token", userToken)
                .add("mac", macAddress)
                .add("position", "" + devicePosition)
                .add("taskId", "" + weekTimeCode.getId())
                .add("week", weekStr)
                .add("time", CommonUtils. formatTwoDigits(weekTimeCode.getHour())+":"+
                        CommonUtils. formatTwoDigits(weekTimeCode.getMinute()))
                .add("sw", "" + weekTimeCode.getOn_off())
                .add("state", isOn ? "1" : "0");

        HttpUtils.request(this.activity, NetworkUtilsCode.SET_OR_UPDATE_CLOUD_TASK, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {

                updateItemSwitch(position,false);
                CommonUtils. showShortToast(activity, failedText);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {


                if (response == null || response.body() == null) {

                    updateItemSwitch(position,false);
                    CommonUtils. showShortToast(activity, errorText);
                    return;
                }
                String responseContent = response.body().string();
                LogUtil.logDebug("aaaaa  TwoChangeFragment reg", "" + responseContent);
                if (responseContent == null) {

                    updateItemSwitch(position,false);
                    CommonUtils. showShortToast(activity, errorText);
                } else {

                    parseUpdateData(responseContent, position);
                }
            }
        } );
    }

    private void parseUpdateData(String reg, int position) {
        try {

            // Any non-200 code or parse failure rolls the switch back; only a non-200 code shows a
            // toast as well.
            int code = JSONObject.parseObject(reg).getIntValue("code");
            if (code == 200) {

                updateItemSwitch(position,true);
            } else {

                updateItemSwitch(position,false);
                CommonUtils. showShortToast(activity, errorText);
            }
        } catch (Exception e) {

            updateItemSwitch(position,false);
        }
    }

    /**
     * The overlay goes up only for the two known types, and each delete request's callbacks take
     * it down again.
     */
    private void deleteTask(int position) {

        if (deviceType == 3) {
            showProgressView(true);
            deleteCloudTask(position);
        } else if (deviceType == 2) {
            showProgressView(true);
            deleteWifiTask(position);

        }
    }

    /**
     * Looks up the task id by position when the request is built, but the reply handler works from
     * selectedIndex as it stands when the reply arrives.
     */
    private void deleteCloudTask(int position) {
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", userToken)
                .add("taskID", "" + adapter.getItemAt(position).getId());

        HttpUtils.request( activity, NetworkUtilsCode.DELETE_CLOUD_TASK, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {

                showProgressView(false);
                CommonUtils. showShortToast(activity, failureText);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                showProgressView(false);
                if (response == null || response.body() == null) {
                    CommonUtils. showShortToast(activity, failureText);
                    return;
                }
                String responseContent = response.body().string();

                LogUtil.logDebug("aaaaa  TwoChangeFragment reg", "" + responseContent);
                if (responseContent == null) {

                    CommonUtils. showShortToast(activity, failureText);
                } else {

                    // The overlay was already hidden above, so it comes down whether or not the
                    // delete succeeded.
                    DateDelete(responseContent,selectedIndex);
                }


            }
        } );
    }

    /**
     * Same flow as deleteCloudTask, sent to the wifi delete endpoint.
     */
    private void deleteWifiTask(int position) {
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", userToken)
                .add("taskID", "" + adapter.getItemAt(position).getId());

        HttpUtils.request( activity, NetworkUtilsCode.DELETE_WIFI_TASK, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {

                showProgressView(false);
                CommonUtils. showShortToast(activity, failureText);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                showProgressView(false);
                if (response == null || response.body() == null) {
                    CommonUtils. showShortToast(activity, failureText);
                    return;
                }
                String responseContent = response.body().string();

                LogUtil.logDebug("aaaaa  TwoChangeFragment reg", "" + responseContent);
                if (responseContent == null) {

                    CommonUtils. showShortToast(activity, failureText);
                } else {

                    DateDelete(responseContent,selectedIndex);
                }


            }
        } );
    }

    /**
     * On a 200 code, removes the row at selectedIndex as read when the posted runnable runs, then
     * re-sorts. Any other code or a parse failure leaves the list as it is and shows the failure
     * toast.
     */
    private void DateDelete(String reg, int position) {
        try {

            int code = JSONObject.parseObject(reg).getIntValue("code");
            if (code == 200) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.removeAt(selectedIndex);
                        adapter.flushView();
                    }
                });
                CommonUtils. showShortToast(activity, successText);
            } else {

                CommonUtils. showShortToast(activity, failureText);
            }
        } catch (Exception e) {

            CommonUtils. showShortToast(activity, failureText);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed WeeklyPlan results change nothing.
        if (resultCode != activity.RESULT_OK) {return;}
            //处理返回的requestCode和返回的resultCode，resultCode正常情况下是Activity.RESULT_OK
            switch (requestCode) {
                case requestCodeWeeklyPlan:
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        LogUtil.logDebug("aaaaa  TwoChangeFragment", "extras!=null");
                        ArrayList<WeekTimeCode> weekArray = extras.getParcelableArrayList("on");
                        // The returned schedules are appended to the current ones rather than
                        // replacing them; flushGridView then places them in time order.
                        adapter.addAll(weekArray);
                        if (weekArray != null) {
                            for (int i = 0; i < weekArray.size(); i++) {
                                LogUtil.logDebug("aaaaa  TwoChangeFragment", "weekArray  "+weekArray.get(i).toString());
                                LogUtil.logDebug("aaaaa  TwoChangeFragment", "twoChangeFragAdapter  "+adapter.getItemAt(i).toString());
                            }
                        }
                        // Re-sorts on the UI thread so the appended entries take their place by
                        // time.
                        flushGridView();
                    } else {
                        //没有返回数据时从服务器获取列表数据
                        getTaskList();
                        LogUtil.logDebug("aaaaa  TwoChangeFragment", "extras==null");
                    }
                    break;
                default:
                    break;
            }
    }

    @Override
    public void onClick(View v) {
        // The popup closes after each button. Edit and delete both act on selectedIndex, which the
        // row's edit icon set before the popup opened.
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.btn_camera://编辑

                startWeeklyOnEdit(selectedIndex);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.btn_photo://删除
                // Picks the confirmation text by device type; with any other type the dialog shows
                // an empty message.
                String deleteText = "";
                if (deviceType == 3) {
                    deleteText = sureDeleteStripText;
                } else if (deviceType == 2) {
                    deleteText = sureDeletePlugText;
                }
                deleteListDialog(deleteText);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }
    private void deleteListDialog(String message) {
        // Only the confirm branch sends anything, deleting the row at selectedIndex; cancel just
        // closes the dialog.
        DialogUtil.showDialogWithTitle(activity, message, sureText, cancelText, new PermissionHandler() {
            @Override
            public void permission() {
                LogUtil.logDebug("aaaaa  TwoChangeFragment", "permission()");
                //确定
                deleteTask(selectedIndex);
            }

            @Override
            public void cancel() {
                LogUtil.logDebug("aaaaa  TwoChangeFragment", "cancel()");
                //取消
            }
        });
    }

    /**
     * 新加页面，requestCodeWeeklyPlan
     */
    public void startWeeklyOnAdd() {

        // Opens WeeklyPlan without the edit, week, hour, minute, state and sw extras that
        // startWeeklyOnEdit adds, and passes the current list as deviceList.
        Intent intent = new Intent(activity, WeeklyPlan.class);
        intent.putExtra("name", deviceName);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("mac", macAddress);
        intent.putExtra("position", devicePosition);
        // taskId 0 is sent for a new schedule, whereas the edit path sends the existing task's id.
        intent.putExtra("taskId", 0);
        intent.putExtra("ID", deviceId);
        intent.putExtra("type", deviceType);
        intent.putExtra("deviceList", adapter.getItems());
        startActivityForResult(intent, requestCodeWeeklyPlan);


    }

    /**
     * 编辑页面，requestCodeWeeklyPlan
     */
    private void startWeeklyOnEdit(int position) {
        // position must be a schedule row; getItemAt has no bounds check, so an index past the end
        // throws.
        WeekTimeCode item = adapter.getItemAt(position);
        Intent intent = new Intent(activity, WeeklyPlan.class);
        intent.putExtra("name", deviceName);
        intent.putExtra("edit", position);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("mac", macAddress);
        intent.putExtra("position", devicePosition);
        intent.putExtra("taskId", item.getId());
        intent.putExtra("ID", deviceId);
        intent.putExtra("type", deviceType);
        // week is passed in the rotated form stored by analysisData, unlike updateTaskState, which
        // rotates it back before sending.
        intent.putExtra("week", item.getWeek());
        intent.putExtra("hour", item.getHour());
        intent.putExtra("minute", item.getMinute());
        intent.putExtra("state", item.getCheckable());
        intent.putExtra("sw", item.getOn_off());
        intent.putExtra("deviceList", adapter.getItems());

        startActivityForResult(intent, requestCodeWeeklyPlan);


    }

    /**
     * Holds the schedules in display order and draws one extra last row that opens the add screen.
     * flushView is called only from runnables posted to the UI thread, and after each mutation it
     * re-sorts the list and redraws.
     */
    class ScheduleAdapter extends BaseAdapter {
        private ArrayList<WeekTimeCode> items = new ArrayList<>();
        private ArrayList<WeekTimeCode> unsortedItems = new ArrayList<>();
        private Activity activity;
        /**
         * The extra row count: the add button row that follows the schedules.
         */
        private int mCount = 1;

        public ScheduleAdapter(Activity activity) {
            this.activity = activity;
        }
        /**
         * Scratch index for flushView's sort, kept as a field.
         */
        int position = 0;
        /**
         * Repeatedly takes the earliest remaining time out of a copy of the list. With minutes
         * 480, 390, 480, the 390 entry goes first. Of the two equal 480s the later one comes next,
         * because a candidate is replaced only by a strictly earlier time. Equal times therefore
         * come out in reverse list order.
         */
        public void flushView() {
            //按时间排序
            unsortedItems.clear();
            unsortedItems.addAll(items);
            items.clear();

            // -1 for an empty list, so the loop and the final step below are both skipped and the
            // list stays empty.
            position = unsortedItems.size() - 1;
            while(position > 0) {
                // i always sits below the current candidate, since the candidate only moves to
                // indexes already passed, so each comparison is against an entry not yet checked.
                for (int i = unsortedItems.size() - 2; i >= 0; i--) {
                    WeekTimeCode item1 = unsortedItems.get(position);
                    int time1 = item1.getHour() * 60 + item1.getMinute();
                    // Times are compared as minutes of the day: 07:30 is 450.
                    if (time1 > unsortedItems.get(i).getHour() * 60 + unsortedItems.get(i).getMinute()) {
                        position = i;
                    }
                }
                // After the removal, position is reset to the last index, so the loop ends when
                // one entry is left.
                items.add(unsortedItems.remove(position));
                position = unsortedItems.size() - 1;
            }
            // Moves the single remaining entry, which is the latest time.
            if (position == 0) {
                items.add(unsortedItems.remove(0));
            }
            notifyDataSetChanged();
        }

        public void add(WeekTimeCode item) {
            items.add(item);
        }

        public void clear() {
            items.clear();
        }

        public void addAll(ArrayList<WeekTimeCode> itemArray) {
            items.addAll(itemArray);
        }

        public void removeAt(int position) {
            items.remove(position);
        }

        public ArrayList<WeekTimeCode> getItems() {
            return items;
        }

        @Override public int getCount() {
            // items is assigned only where it is declared, so the count is always the schedules
            // plus the add row.
            return items == null ? mCount : mCount + items.size();
        }

        public WeekTimeCode getItemAt(int position) {
            // Throws for the add row's index, because that row has no item.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // The last row is always the add button, and tapping it opens WeeklyPlan for a new
            // schedule.
            if (position == getCount() - 1) {
                ImageView imageView = new ImageView(activity);
                view = imageView;
                imageView.setImageResource(R.drawable.add_schedule);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startWeeklyOnAdd();
                    }
                });
            } else {
                WeekTimeCode item = getItemAt(position);
                LogUtil.logDebug("aaaaa  TwoChangeFragment", "item :"+ item);


                // A fresh row view is inflated on every call instead of reusing convertView.
                view = View.inflate(activity, R.layout.item_twochange, null);

                TextView tvOnOff = (TextView) view.findViewById(R.id.tv_twoChange_onOff);
                // On a 1080 px wide screen the label is 54 px.
                CommonUtils. setTextSizePx(tvOnOff, screenWidth / 20);
                if (item.getOn_off() == 0) {
                    tvOnOff.setText(offText);
                    tvOnOff.setTextColor(preButtonColor);
                } else {
                    tvOnOff.setText(onText);
                    tvOnOff.setTextColor(lineColor);
                }
                View view_edit =  view.findViewById(R.id.iv_twoChange_edit);
                // The tag holds the row position, which the click copies into selectedIndex before
                // the popup opens.
                view_edit.setTag(position);
                view_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer index = (Integer)v.getTag();
                        selectedIndex = index;
                        showPopWindow();
                    }
                });
                TextView tv_twoChange_time = (TextView) view.findViewById(R.id.tv_twoChange_time);
                tv_twoChange_time.setTypeface(APP.getLightTypeface(activity));
                tv_twoChange_time.setTextSize(25);
                // setTextSize(25) above is in sp, while the other texts are sized in pixels from
                // the screen width.
                tv_twoChange_time.setText(String.format("%s:%s", CommonUtils.formatTwoDigits(item.getHour()), CommonUtils.formatTwoDigits(item.getMinute())));
                SwitchButton switchButton = (SwitchButton) view.findViewById(R.id.switch_button);
                // Set before the listener is attached, so drawing the row doesn't send a request.
                switchButton.setChecked(item.getCheckable()==1);
                switchButton.setTag(position);
                switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        Integer index = (Integer)view.getTag();
                        WeekTimeCode item = adapter.getItemAt(index);
                        // Sends a request only when the switch differs from the stored flag, which
                        // filters out the roll-back that updateItemSwitch makes with setChecked.
                        if (item.getCheckable()==1!=isChecked){
                            updateTaskState(index, isChecked);
                            updateItemLoading(index);
                        }
                    }
                });

                WeekShowView wsv_week = (WeekShowView) view.findViewById(R.id.wsv_twoChange_week);
                wsv_week.setCheckPaintColor(resultPointColor2);
                wsv_week.setCheck(item.getWeek());
                // Both day labels are screen width / 30, 36 px on a 1080 px screen.
                wsv_week.setCheckTextSize(screenWidth / 30);
                wsv_week.setUncheckTextSize(screenWidth / 30);


                View pb_loading =  view.findViewById(R.id.pb_twoChange_loading);
                // Keeps a row that is redrawn in the middle of a toggle showing its spinner.
                int isProgress = item.getIsProgress();
                if (isProgress==1){
                    pb_loading.setVisibility(View.VISIBLE);
                }else {
                    pb_loading.setVisibility(View.INVISIBLE);
                }

            }
            return view;
        }
    }



}
