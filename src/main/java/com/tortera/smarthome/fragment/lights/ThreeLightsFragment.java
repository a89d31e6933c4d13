/*
 * Shows one group's scheduled light tasks as a list that is loaded from and written back to a
 * server over HTTP. getWifiTaskList posts the token, type "1" and groupId, and a code-200 reply is
 * parsed by analysisWifiTaskList into WeekTimeCode items, which LightTaskAdapter sorts by time of
 * day and draws with one extra trailing row for adding a task. Toggling a row's switch calls
 * saveWifiTask, whose reply goes through updateItemState; the edit icon opens a bottom popup that
 * leads either to deleteTask after confirmation or to one of two editor activities, whose results
 * come back through onActivityResult. setGroupInfo has to be called before any request, because
 * groupId, taskType, sceneName and imageUrl are only set there. View and adapter changes made from
 * request callbacks are posted with runOnUiThread or the Handler.
 */
package com.tortera.smarthome.fragment.lights;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.tortera.smarthome.activity.ScheduleLightEffectActivity;
import com.tortera.smarthome.activity.WeeklyPlan;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.listener.PermissionHandler;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.code.WeekTimeCode;
import com.tortera.smarthome.code.scenesschedule.SceneTaskListBean;
import com.tortera.smarthome.code.scenesschedule.ScenessCheduleBean;
import com.tortera.smarthome.view.VerticalSeipeRefreshLayout;
import com.tortera.smarthome.view.WeekShowView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class ThreeLightsFragment extends Fragment implements View.OnClickListener {


    /**
     * Log tag passed to LogUtil.logDebug throughout this fragment.
     */
    public static final String TAG_T = "aaaaa  TwoChangeFragment";
    /**
     * Request code shared by all three editor launches; onActivityResult only acts on results that
     * carry this value.
     */
    private final int scheduleRequestCode = 16;
    private Activity activity;
    private LightTaskAdapter adapter;
    /**
     * Sent as "ID" in list and save requests; it is assigned only in setGroupInfo.
     */
    private int groupId;
    private final int startFlag = 4100;
    private final int stopFlag = 4099;
    /**
     * Sent as "type" by saveWifiTask, while the list request always sends "1" instead.
     */
    private int taskType;
    private ArrayList<WeekTimeCode> timeCodeList = new ArrayList<>();
    private VerticalSeipeRefreshLayout refreshLayout;
    private View progressView;
    private ListView listView;
    private String sceneName = "";
    private String imageUrl = "";
    /**
     * Index of the row whose edit icon was last tapped; it stays -1 until then and is read by the
     * popup's edit and delete actions.
     */
    private int selectedPosition = -1;
    private String onText, offText, editText, deleteText;
    private PopupWindow popupWindow;
    private int lineColor;
    private int offColor;
    private String token;
    private String successText;
    private String errorText;
    private String sureText, cancelText, failedText, sureDeleteText;
    private AlertDialog progressDialog;
    private int screenWidth;
    private int weekCheckColor;
    private boolean isVisible = false;    //判断是该Fragment是否显示
    private boolean isStarted = false;    //判断生命周期
    private boolean isFirstLoad = true;   //判断是否首次加载数据
    /**
     * Message 0 is the only handled case: it re-sorts and redraws the list through flushView after
     * a delete or an editor result.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    adapter.flushView();
                    break;
            }
        }
    };

    public ThreeLightsFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  view= inflater.inflate(R.layout.fragment_two_change, container, false);
        // initView must run first because initData uses activity, listView and refreshLayout,
        // which initView assigns.
        initView(view);
        initData();

        return view;
    }

    private void initView(View view) {
        activity = getActivity();
        // Width in pixels, used later to scale row text: width/20 for the on-off label and
        // width/30 for the week labels.
        screenWidth = APP.getDisplayMetrics(activity).widthPixels;
        refreshLayout = ((VerticalSeipeRefreshLayout) view.findViewById(R.id.vsrl_twoChange_layout));
        listView = ((ListView) view.findViewById(R.id.lv_twoChange_list));
        progressView = view.findViewById(R.id.ll_horiz_progressView);
        progressView.setVisibility(View.GONE);
        // The empty listener makes the overlay clickable, so while it is visible it takes taps
        // instead of letting them reach the list below.
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    private void initData() {
        token = APP.getUserToken(activity);
        onText = activity.getResources().getString(R.string.ON);
        offText = activity.getResources().getString(R.string.OFF);
        editText = activity.getResources().getString(R.string.Edit);
        deleteText = activity.getResources().getString(R.string.DeleteOK);
        successText = this.getResources().getString(R.string.Successful);
        errorText = activity.getResources().getString(R.string.Error);
        sureText = activity.getResources().getString(R.string.Sure);
        cancelText = activity.getResources().getString(R.string.Cancel);
        failedText = activity.getResources().getString(R.string.Failed);
        sureDeleteText = activity.getResources().getString(R.string.SureDelete);

        lineColor = activity.getResources().getColor(R.color.view_line);
        offColor = activity.getResources().getColor(R.color.button_pre2);
        weekCheckColor = getResources().getColor(R.color.possible_result_points);
        adapter = new LightTaskAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        // Pull-to-refresh is one way into getWifiTaskList; the other is the first time the
        // fragment is unhidden, through onHiddenChanged.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getWifiTaskList();
            }
        });
        // Starts the refresh spinner; it is stopped only when a list request fails or returns.
        setRefreshing(true);

    }

    /**
     * Shows or hides the overlay used while a delete request runs; posted to the UI thread because
     * it is also called from request callbacks.
     */
    private void setProgressVisible(final boolean visible) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    progressView.setVisibility(View.VISIBLE);
                } else {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Stores the group values used by every later request and editor launch, so it must run before
     * loading.
     */
    public void setGroupInfo(int groupNum, String imageUrl, String groupName, int taskType) {
        this.groupId = groupNum;
        this.taskType = taskType;
        this.sceneName = groupName;
        this.imageUrl = imageUrl;
    }

    //开始或取消刷新动画
    private void setRefreshing(final boolean refreshing) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        });
    }

    //刷新被点击的开关的状态和进度条
    synchronized private void updateItemState(final int position, final boolean state) {
        // With state true (the server accepted the change) the model's checkable is flipped to
        // match the switch; with false the model is left alone and the visible switch is reset to
        // it. Both paths clear isProgress so the spinner hides.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WeekTimeCode weekTimeCode = adapter.getTimeCode(position);
                weekTimeCode.setIsProgress(0);
                // 第一个可见的位置
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                // 最后一个可见的位置
                int lastVisiblePosition = listView.getLastVisiblePosition();
                SwitchButton switchButtonTemp;
                if (state) {
                    // Example: a task with checkable 0 is switched on and saved, so state is true
                    // and checkable becomes 1, matching the switch.
                    weekTimeCode.setCheckable(weekTimeCode.getCheckable() == 1 ? 0 : 1);
                }
                // ListView only keeps child views for visible rows, so the child index is position
                // minus the first visible position; off-screen rows pick up the model when getView
                // rebuilds them.
                if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                    switchButtonTemp = (SwitchButton) listView.getChildAt(position - firstVisiblePosition).findViewById(R.id.switch_button);
                    if (!state) {
                        // Because this sets the switch to the model value, the switch listener
                        // sees no difference and sends no further save.
                        switchButtonTemp.setChecked(weekTimeCode.getCheckable()==1?true:false);
                    }
                }
                // runOnUiThread runs its action at once when already on the UI thread, so the
                // spinner is updated in the same pass.
                updateLoadingView(position);
            }
        });
    }

    //刷新开关旁边的圆形进度条
    synchronized private void updateLoadingView(final int position) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WeekTimeCode weekTimeCode = adapter.getTimeCode(position);
                // 第一个可见的位置
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                // 最后一个可见的位置
                int lastVisiblePosition = listView.getLastVisiblePosition();
                View view;
                if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                    view = listView.getChildAt(position - firstVisiblePosition).findViewById(R.id.pb_twoChange_loading);
                    // isProgress is 1 from saveWifiTask until updateItemState resets it.
                    if (weekTimeCode.getIsProgress() == 1) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                }

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Data is loaded only the first time the fragment becomes unhidden; after that the list
        // changes through pull-to-refresh, saves, deletes and editor results.
        if (hidden) {
            isVisible = false;
        } else {
            isVisible = true;
            if (isFirstLoad) {
                updateNetWorkData();
            }
        }

    }

    /**
     * True only while the fragment is shown and between onStart or onResume and the next onPause.
     */
    public boolean isReadyToLoad() {
        return isVisible && isStarted;
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared in onPause rather than onStop, so between onPause and the next onResume
        // isReadyToLoad returns false.
        isStarted = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isStarted = true;
    }

    private void updateNetWorkData() {
        if (isReadyToLoad()) {
            // isFirstLoad is cleared before the request, so a failed first load is not retried
            // automatically the next time the fragment is shown.
            isFirstLoad = false;
            getWifiTaskList();
        }
    }

    //获取任务列表
    private void getWifiTaskList() {
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token).add("type", "1").add("ID", groupId + "");
        HttpUtils.request(activity, NetworkUtilsCode.GET_WIFI_TASK_LIST, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The spinner is stopped first on both the failure and the response path.
                setRefreshing(false);
                CommonUtils.showShortToast(activity, failedText);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                setRefreshing(false);
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                // string() reads the whole body, which can be read only once, so the text is kept
                // in reg for logging and parsing.
                String reg = response.body().string();
                LogUtil.logDebug("aaaaa  TwoChangeFragment reg", "onResponse: " + reg);
                if (reg == null) {
                    CommonUtils.showShortToast(activity, errorText);
                } else {
                    try {
                        // Any exception here, including ones thrown inside analysisWifiTaskList
                        // other than its per-item index errors, lands in the catch and shows
                        // errorText without changing the list.
                        if (JSONObject.parseObject(reg).getIntValue("code") == 200) {
                            analysisWifiTaskList(reg);
                        } else {
                            CommonUtils.showShortToast(activity, errorText);
                        }
                    } catch (Exception e) {
                        CommonUtils.showShortToast(activity, errorText);
                    }
                }
            }
        });
    }

    //解析任务列表
    public void analysisWifiTaskList(String json) {
        // The new list is built off the UI thread and then swapped into the adapter in one posted
        // step.
        final ArrayList<WeekTimeCode> tempList = new ArrayList<>();
        com.google.gson.Gson jsonMapper = new com.google.gson.Gson();
        ScenessCheduleBean scenessCheduleBean = jsonMapper.fromJson(json, ScenessCheduleBean.class);
        List<SceneTaskListBean> data = scenessCheduleBean.getData();
        // A missing or empty data array clears the list, leaving only the add row.
        if (data == null || data.size() == 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.clear();
                }
            });
            // Posted after the clear, so the re-sort runs after it on the UI thread.
            flushGridView();
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            try {
                SceneTaskListBean sceneTaskListBean = data.get(i);
                // time is split at the colon, e.g. "07:30" gives hour 7 and minute 30; a value
                // with no colon throws an index error that is caught below.
                String[] timeArray = sceneTaskListBean.getTime().split(":");
                int hour = Integer.valueOf(timeArray[0]);
                int minute = Integer.valueOf(timeArray[1]);
                String week = sceneTaskListBean.getWeek();
                // 去除空格字符
                String weekTemp0 = week.trim();
                // Splits the trimmed week string into single characters; with the loop below only
                // the first seven can set a bit, since 64 >> 7 is 0.
                String[] split1 = weekTemp0.split("");
                LogUtil.logDebug(TAG_T, "week " + week.length());
                LogUtil.logDebug(TAG_T, "split1 " + split1.length);
                byte write = 0;
                // Element j that equals "1" sets bit 6-j (split("") gives no leading empty
                // string), so the first element maps to 0x40. For "1","0","1" the byte is 64|16 = 80.
                for (int j = 0; j < split1.length; j++) {
                    if ("1".equals(split1[j])) {
                        write = (byte) (write | (64 >> j));
                    }
                }
                String data1 = sceneTaskListBean.getData();
                // data holds "pct1,pct2", e.g. "80,20" gives 80.0 and 20.0; "80" alone gives pct2
                // 0.
                String[] split = data1.split(",");
                float pct1 = Float.parseFloat(split[0]);
                float pct2 = split.length < 2 ? 0 : Float.parseFloat(split[1]);
                int state = sceneTaskListBean.getState();
                WeekTimeCode weekTimeCode = new WeekTimeCode(sceneTaskListBean.getId(), sceneTaskListBean.getType(),
                        sceneTaskListBean.getDeviceId(), CommonUtils.rotateRight(write), hour, minute, state,
                        pct1, pct2);
                tempList.add(weekTimeCode);
            } catch (IndexOutOfBoundsException e) {
                CommonUtils.showShortToast(activity, errorText);
            }
        }

        // Replacing the items and then flushGridView are posted in that order, so the sort sees
        // the new items.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.clear();
                adapter.addAll(tempList);
            }
        });
        flushGridView();
    }

    /**
     * Posts flushView to the UI thread so the adapter is re-sorted and redrawn.
     */
    private void flushGridView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.flushView();
            }
        });
    }

    //底部编辑-删除框
    private void showPopWindow() {
        // A new popup is built on each call; its camera and photo buttons carry the edit and
        // delete texts and are told apart in onClick.
        View contentView = View.inflate(activity, R.layout.popup_window_bottom, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button editButton = ((Button) contentView.findViewById(R.id.btn_camera));
        editButton.setText(editText);
        editButton.setOnClickListener(this);
        Button deleteButton = ((Button) contentView.findViewById(R.id.btn_photo));
        deleteButton.setText(deleteText);
        deleteButton.setOnClickListener(this);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        popupWindow.setContentView(contentView);
        // Focusable and outside-touchable with a background drawable, so a tap outside the popup
        // closes it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x5E000000));
        popupWindow.setAnimationStyle(R.style.popup_window_anim);
        popupWindow.showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void saveWifiTask(final int position, final boolean checkable) {
        // Marks the row busy before sending; updateItemState clears it on each outcome of the
        // request below.
        final WeekTimeCode weekTimeCode = adapter.getTimeCode(position);
        weekTimeCode.setIsProgress(1);
        byte weekBits = weekTimeCode.getWeek();
        // The week mask is rotated the opposite way to the rotateRight applied when parsing,
        // then sent as a bit string.
        String week = CommonUtils.toBitString(CommonUtils.rotateLeft(weekBits));
        // state comes from the new switch value rather than the model, which is only flipped on
        // success; pct values are cast to int, so 75.9 is sent as "75".
        FormBody.Builder builder = new FormBody.Builder().add("token", token).
                add("ID", groupId + "").
                add("data", (int) weekTimeCode.getPct1() + "," + (int) weekTimeCode.getPct2()).
                add("state", checkable ? "1" : "0").
                add("taskId", weekTimeCode.getId() + "").
                add("time", CommonUtils.formatTwoDigits(weekTimeCode.getHour()) + ":" + CommonUtils.formatTwoDigits(weekTimeCode.getMinute())).
                add("week", week).
                add("type", taskType + "");
        HttpUtils.request(activity, NetworkUtilsCode.SET_OR_UPDATE_WIFI_TASK, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Passing false puts the switch back to the model's unchanged value.
                updateItemState(position, false);
                CommonUtils.showShortToast(activity, failedText);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null || response.body() == null) {
                    updateItemState(position, false);
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                String reg = response.body().string();
                LogUtil.logDebug("aaaaa  TwoChangeFragment reg", reg + "");
                if (reg == null) {
                    updateItemState(position, false);
                    CommonUtils.showShortToast(activity, errorText);
                } else {
                    try {
                        if (JSONObject.parseObject(reg).getIntValue("code") == 200) {
                            updateItemState(position, true);
                        } else {
                            updateItemState(position, false);
                            CommonUtils.showShortToast(activity, errorText);
                        }
                    } catch (Exception e) {
                        updateItemState(position, false);
                        CommonUtils.showShortToast(activity, errorText);
                    }
                }
            }
        });
    }

    /**
     * position supplies the task ID while removal on success uses selectedPosition;
     * deleteListDialog passes selectedPosition here, so both match.
     */
    private void deleteTask(int position) {
        setProgressVisible(true);
        FormBody.Builder builder = new FormBody.Builder().add("token", token)
                .add("taskID", adapter.getTimeCode(position).getId() + "");
        HttpUtils.request(activity, NetworkUtilsCode.DELETE_WIFI_TASK, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                setProgressVisible(false);
                CommonUtils.showShortToast(activity, failedText);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                setProgressVisible(false);
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                String reg = response.body().string();
                LogUtil.logDebug("aaaaa  TwoChangeFragment reg", reg + "");
                if (reg == null) {
                    CommonUtils.showShortToast(activity, errorText);
                } else {
                    try {
                        if (JSONObject.parseObject(reg).getIntValue("code") == 200) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The row is removed, then message 0 re-sorts and redraws the
                                    // list.
                                    adapter.removeAt(selectedPosition);
                                }
                            });
                            handler.sendEmptyMessage(0);
                            CommonUtils.showShortToast(activity, successText);
                        } else {
                            CommonUtils.showShortToast(activity, errorText);
                        }
                    } catch (Exception e) {
                        CommonUtils.showShortToast(activity, errorText);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed editor results are ignored and the current list is kept.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case scheduleRequestCode:
                    // Without returned data the whole list is reloaded from the server.
                    if (data == null) {
                        getWifiTaskList();
                        LogUtil.logDebug(TAG_T, "data==null");
                        break;
                    }
                    Bundle extras = data.getExtras();
                    if (extras == null) {
                        getWifiTaskList();
                        LogUtil.logDebug(TAG_T, "extras==null");
                        break;
                    } else {
                        LogUtil.logDebug(TAG_T, "extras!=null");
                    }
                    // Tasks returned by the editor under key "on" are appended, and message 0
                    // below sorts them into place by time.
                    ArrayList<WeekTimeCode> weekArray = extras.getParcelableArrayList("on");
                    adapter.addAll(weekArray);
                    for (int i = 0; i < weekArray.size(); i++) {
                        LogUtil.logDebug(TAG_T, "weekArray  " + weekArray.get(i).toString());
                        LogUtil.logDebug(TAG_T, "twoChangeFragAdapter  " + adapter.getTimeCode(i).toString());
                    }
                    handler.sendEmptyMessage(0);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // btn_photo shows the delete text and btn_camera the edit text (set in showPopWindow);
        // each branch closes the popup if it is still showing.
        switch (v.getId()) {
            case R.id.btn_photo:
                deleteListDialog(sureDeleteText);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.btn_camera:
                openTaskEditor(selectedPosition);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.btn_cancel:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    private void deleteListDialog(String message) {
        // permission() deletes the task at selectedPosition; cancel() only logs.
        PermissionHandler mPermissionHandler = new PermissionHandler() {
            @Override
            public void permission() {
                LogUtil.logDebug(TAG_T, "permission()");
                deleteTask(selectedPosition);
            }

            @Override
            public void cancel() {
                LogUtil.logDebug(TAG_T, "cancel()");
            }
        };

        DialogUtil.showDialogWithTitle(activity, message, sureText, cancelText, mPermissionHandler);
    }


    /**
     * Opens the editor for a new task: taskId 0, no "edit" extra, and the adapter's current tasks
     * under "deviceList".
     */
    public void startScheduleLight() {
        Intent intent = new Intent(activity, ScheduleLightEffectActivity.class);
        intent.putExtra("name", sceneName);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("groupNum", groupId);
        intent.putExtra("taskId", 0);
        intent.putExtra("type", 1);
        intent.putExtra("deviceList", adapter.getList());
        startActivityForResult(intent, scheduleRequestCode);
    }

    /**
     * Opens the light editor for an existing task, passing its row index as "edit", its id and all
     * its values including pct1 and pct2.
     */
    private void openLightEditor(int position) {
        WeekTimeCode weekTimeCode = adapter.getTimeCode(position);
        Intent intent = new Intent(activity, ScheduleLightEffectActivity.class);
        intent.putExtra("name", sceneName);
        intent.putExtra("edit", position);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("groupNum", groupId);
        intent.putExtra("taskId", weekTimeCode.getId());
        intent.putExtra("type", 1);
        intent.putExtra("pct1", weekTimeCode.getPct1());
        intent.putExtra("pct2", weekTimeCode.getPct2());
        intent.putExtra("week", weekTimeCode.getWeek());
        intent.putExtra("hour", weekTimeCode.getHour());
        intent.putExtra("minute", weekTimeCode.getMinute());
        intent.putExtra("state", weekTimeCode.getCheckable());
        intent.putExtra("sw", weekTimeCode.getOn_off());
        intent.putExtra("deviceList", adapter.getList());
        startActivityForResult(intent, scheduleRequestCode);
    }

    /**
     * Like openLightEditor but opens WeeklyPlan and leaves out pct1 and pct2.
     */
    private void openWeeklyPlan(int position) {
        WeekTimeCode weekTimeCode = adapter.getTimeCode(position);
        Intent intent = new Intent(activity, WeeklyPlan.class);
        intent.putExtra("name", sceneName);
        intent.putExtra("edit", position);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("groupNum", groupId);
        intent.putExtra("taskId", weekTimeCode.getId());
        intent.putExtra("type", 1);
        intent.putExtra("week", weekTimeCode.getWeek());
        intent.putExtra("hour", weekTimeCode.getHour());
        intent.putExtra("minute", weekTimeCode.getMinute());
        intent.putExtra("state", weekTimeCode.getCheckable());
        intent.putExtra("sw", weekTimeCode.getOn_off());
        intent.putExtra("deviceList", adapter.getList());
        startActivityForResult(intent, scheduleRequestCode);

    }

    /**
     * Tasks with on_off 1 go to the light editor; any other value goes to the weekly plan.
     */
    private void openTaskEditor(int position) {
        int on_off = adapter.getTimeCode(position).getOn_off();
        if (on_off == 1) {
            openLightEditor(position);
        } else {
            openWeeklyPlan(position);
        }
    }


    /**
     * Shows a progress dialog on the UI thread and keeps it in progressDialog so that
     * dismissDialog can close it.
     */
    private void openDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = DialogUtil.showProgressDialog(activity);
            }
        });
    }

    private void dismissDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog(progressDialog);
            }
        });

    }


    /**
     * Keeps the tasks in weekTimeCodes, reorders them by time in flushView, and always shows one
     * extra row after them for the add button.
     */
    class LightTaskAdapter extends BaseAdapter {
        private ArrayList<WeekTimeCode> weekTimeCodes = new ArrayList<>();
        /**
         * Scratch list used only inside flushView while sorting.
         */
        private ArrayList<WeekTimeCode> tempCodes = new ArrayList<>();
        private Activity context;
        private int extraCount = 1;
        private int max = 0;

        @Override
        public Object getItem(int position) {
            // Delegates to getTimeCode, which indexes weekTimeCodes directly.
            return getTimeCode(position);
        }

        public LightTaskAdapter(Activity context) {
            this.context = context;
        }

        // 按时间（小时*60+分钟）从早到晚排序后刷新
        public void flushView() {
            // Selection sort: each pass scans tempCodes from the end toward the start, moving max
            // to any earlier item with a strictly smaller minute-of-day, then moves that item to
            // weekTimeCodes. Example: 08:30 (510), 07:00 (420), 09:00 (540) gives 420 in the first
            // pass and 510 in the second, and 540 is added after the loop. Equal times come out in
            // reverse of their list order.
            tempCodes.clear();
            tempCodes.addAll(weekTimeCodes);
            weekTimeCodes.clear();
            max = tempCodes.size() - 1;
            while (max > 0) {
                for (int i = max - 1; i >= 0; i--) {
                    if (tempCodes.get(max).getHour() * 60 + tempCodes.get(max).getMinute() > tempCodes.get(i).getHour() * 60 + tempCodes.get(i).getMinute()) {
                        max = i;
                    }
                }
                weekTimeCodes.add(tempCodes.remove(max));

                max = tempCodes.size() - 1;
            }
            // The loop stops with one item left (max 0), which is added here; an empty list gives
            // max -1 and adds nothing.
            if (max == 0) {
                weekTimeCodes.add(tempCodes.remove(0));
            }

            notifyDataSetChanged();
        }

        public void add(WeekTimeCode weekTimeCode) {
            weekTimeCodes.add(weekTimeCode);
        }

        public void clear() {
            weekTimeCodes.clear();
        }

        public void addAll(ArrayList<WeekTimeCode> weekArrayList) {
            weekTimeCodes.addAll(weekArrayList);
        }

        public void removeAt(int position) {
            weekTimeCodes.remove(position);
        }

        /**
         * Returns the adapter's own list; the editor intents send it as "deviceList".
         */
        public ArrayList<WeekTimeCode> getList() {
            return weekTimeCodes;
        }

        @Override
        public int getCount() {
            // The extra row is the add button, e.g. 3 tasks give 4 rows with the add button at
            // position 3.
            return weekTimeCodes == null ? extraCount : (extraCount + weekTimeCodes.size());
        }

        public WeekTimeCode getTimeCode(int position) {
            return weekTimeCodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view;
            // The last row is the add image, and tapping it starts startScheduleLight.
            if (position == getCount() - 1) {
                ImageView imageView = new ImageView(context);
                view = imageView;
                imageView.setImageResource(R.drawable.add_schedule);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startScheduleLight();
                    }
                });
            } else {
                WeekTimeCode weekTimeCode = getTimeCode(position);
                LogUtil.logDebug(TAG_T, "item :" + weekTimeCode);
                // The row is inflated on every call; convertView is not used.
                view = View.inflate(context, R.layout.item_twochange, null);
                View onOffView = view.findViewById(R.id.tv_twoChange_onOff);
                TextView onOffText = ((TextView) onOffView);
                CommonUtils.setTextSizePx(onOffText, screenWidth / 20);
                onOffText.setText(weekTimeCode.getOn_off() == 0 ? offText : onText);
                if (weekTimeCode.getOn_off() == 0) {
                    onOffText.setText(offText);
                    onOffText.setTextColor(offColor);
                } else {
                    onOffText.setText(onText);
                    onOffText.setTextColor(lineColor);
                }
                View editView = view.findViewById(R.id.iv_twoChange_edit);
                // The row index travels in the tag so the click handler can store it in
                // selectedPosition.
                editView.setTag(position);
                editView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPosition = ((int) view.getTag());
                        showPopWindow();
                    }
                });
                TextView timeText = (TextView) view.findViewById(R.id.tv_twoChange_time);
                timeText.setTypeface(APP.getLightTypeface(context));
                timeText.setTextSize(25);
                timeText.setText(CommonUtils.formatTwoDigits(weekTimeCode.getHour()) + ":" + CommonUtils.formatTwoDigits(weekTimeCode.getMinute()));
                SwitchButton switchButton = ((SwitchButton) view.findViewById(R.id.switch_button));
                // Set before the listener is attached, so this starting value does not trigger a
                // save.
                switchButton.setChecked(weekTimeCode.getCheckable() == 1 ? true : false);
                switchButton.setTag(position);
                switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        Integer integer = (Integer) view.getTag();
                        LogUtil.logDebug(TAG_T, "getView: " + getTimeCode(integer).toString());
                        // A save is sent only when the switch differs from the model, which
                        // ignores the reset made by updateItemState after a failed save.
                        if (((getTimeCode(integer).getCheckable() == 1) != isChecked)) {
                            saveWifiTask(integer, isChecked);
                            // saveWifiTask has just set isProgress to 1, so this shows the row's
                            // spinner.
                            updateLoadingView(integer);
                        }
                    }
                });

                WeekShowView weekShowView = (WeekShowView) view.findViewById(R.id.wsv_twoChange_week);
                weekShowView.setCheckPaintColor(weekCheckColor);
                weekShowView.setCheck(weekTimeCode.getWeek());
                weekShowView.setCheckTextSize(screenWidth / 30);
                weekShowView.setUncheckTextSize(screenWidth / 30);
                View loadView = view.findViewById(R.id.pb_twoChange_loading);
                // Rows redrawn while a save is running keep showing the spinner, because it
                // follows isProgress.
                if (weekTimeCode.getIsProgress() == 1) {
                    loadView.setVisibility(View.VISIBLE);
                } else {
                    loadView.setVisibility(View.INVISIBLE);
                }

            }
            return view;
        }


    }

}
