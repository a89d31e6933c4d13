/*
 * Shows the user's smart plugs and power-strip sockets in a list, and lets the user switch, rename
 * or delete them. When the server refuses a switch, it shows a "not reachable" panel. The fragment
 * does not fetch the list itself: onStart, onHiddenChanged and pull-to-refresh call the
 * PositionListener with position 1, and the host hands back either raw JSON to analysisAllSocket
 * or a built list to setListData. Switch taps go first to the host's timer tasks and then to
 * switchSocket or switchPlug. UI updates from the HTTP callbacks go through runOnUiThread. Adapter
 * positions travel as plain ints, so a reload between a request and its reply can shift them.
 */
package com.tortera.smarthome.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.tortera.smarthome.R;
import com.tortera.smarthome.ThreeActivity;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.listener.DialogController;
import com.tortera.smarthome.listener.MessageListener;
import com.tortera.smarthome.listener.PermissionHandler;
import com.tortera.smarthome.listener.PositionListener;
import com.tortera.smarthome.listener.StateListener;
import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.activity.AddLightFailActivity;
import com.tortera.smarthome.activity.ChangeNameActivity;
import com.tortera.smarthome.activity.HelpActivity;
import com.tortera.smarthome.adapter.DeviceListAdapter;
import com.tortera.smarthome.model.DeviceItem;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.FileUtil;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.code.device.DataBean;
import com.tortera.smarthome.code.device.DeviceBean;
import com.tortera.smarthome.code.device.PlugListBean;
import com.tortera.smarthome.code.device.PositionInfoBean;
import com.tortera.smarthome.code.device.PowerStripListBean;
import com.tortera.smarthome.service.TimerService;
import com.tortera.smarthome.view.VerticalSeipeRefreshLayout;
import com.tortera.smarthome.view.WindowRefresh;
import com.tortera.smarthome.view.WindowRefreshImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OneFragment extends Fragment {
    /**
     * Request code used when starting ChangeNameActivity; onActivityResult does not act on it, so
     * a rename there shows up here only after the list is reloaded.
     */
    private final int requestChangeName = 257;
    private String enterNameText;
    private String cancelText;
    private String okText;
    private ListView listView;
    private View msgLayout;
    private TextView emptyMsgText;
    private String sureText;
    private String successTitle;
    private String failedText;
    private String successfulText;
    private String failureText;
    private String errorText;
    private String stripNameHint;
    private String deletePlugText;
    private String deleteConfirmText;
    private String smartPlugText;
    private String noDevicesText;
    private String oopsText;
    private String plugNotReachableText;
    private String socketNotReachableText;
    private View progressView;
    private Activity activity;
    /**
     * Set by showRenameDialog and read later in renameStrip's success callback, so if a second
     * rename starts before the first reply arrives, both replies update the second row.
     */
    private int selectedPosition;
    private VerticalSeipeRefreshLayout refreshLayout;
    /**
     * Holds the JSON last given to analysisAllSocket; this exact text is written to the
     * "AllSocket" cache file while the host is active.
     */
    private String lastSocketData = "";
    /**
     * The only message code handleMessage acts on; sending it asks the host to reload position 1.
     */
    private final int msgRefresh = 258;
    private DeviceListAdapter adapter;
    /**
     * Becomes true on the first setListData or analysisAllSocket call and is never reset here;
     * isDataLoaded exposes it.
     */
    private boolean dataLoaded = false;
    private View dialogLayout;
    private ImageView closeImage;
    private TextView closeText;
    private TextView msgText;
    private TextView howText;
    private int screenWidth;
    private PositionListener activityListener;
    private DialogController dialogListener;
    /**
     * When true, every adapter item is enabled through applyEditMode; a tap or an undragged
     * release on the list ends it.
     */
    private boolean editMode = false;
    /**
     * Press point recorded on ACTION_DOWN and compared on each ACTION_MOVE to tell a drag from a
     * tap.
     */
    private float touchStartX;
    private float touchStartY;

    /**
     * Results from ChangeNameActivity (requestChangeName) are accepted and ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
    /**
     * The listener stored here receives every reload request; while it is null, pull-to-refresh
     * and msgRefresh do nothing.
     */
    public void setFragmentToActivityListener(PositionListener listener) {
        activityListener = listener;
    }

    /**
     * The controller is opened before a delete or unbind request and dismissed when it answers; if
     * it is null, neither happens.
     */
    public void setDialogListener(DialogController listener) {
        dialogListener = listener;
    }

    public OneFragment() {
    }

    //itemcount
    private int itemCount = -1;
    //visible
    private boolean visible = false;
    //started
    private boolean started = false;
    //needsRefresh
    private boolean needsRefresh = true;

    /**
     * Safe to call with no controller set; the call is simply skipped.
     */
    private void openDialog() {
        if (dialogListener != null) {
            dialogListener.openDialog();
        }
    }

    private void dismissDialog() {
        if (dialogListener != null) {
            dialogListener.dismiss();
        }
    }

    /**
     * Resetting needsRefresh means a fresh view reloads the first time it becomes both visible and
     * started. initView must run before initData, because initData uses the activity and the views
     * found there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        needsRefresh = true;
        View view = inflater.inflate(R.layout.fragment_horizontal, container, false);
        initView(view);
        initData();
        return view;
    }

    /**
     * The adapter is built before the ListView lookup so that setAdapter below receives a non-null
     * adapter.
     */
    private void initView(View view) {
        activity = getActivity();
        initOneFragAdapter();
        refreshLayout = (VerticalSeipeRefreshLayout) view.findViewById(R.id.vsrl_horiz_layout);
        listView = (ListView) view.findViewById(R.id.lv_horiz_list);
        msgLayout = view.findViewById(R.id.ll_horiz_msgLayout);
        emptyMsgText = (TextView) view.findViewById(R.id.tv_horiz_emptyMsg);
        emptyMsgText.setTypeface(APP.getLightTypeface(activity));
        dialogLayout = view.findViewById(R.id.rl_horiz_diaLay);
        dialogLayout.setVisibility(View.GONE);
        closeImage = (ImageView) view.findViewById(R.id.iv_horiz_close);
        closeText = (TextView) view.findViewById(R.id.tv_horiz_close);
        msgText = (TextView) view.findViewById(R.id.tv_horiz_msg);
        howText = (TextView) view.findViewById(R.id.tv_horiz_how);
        howText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        msgText.setTypeface(APP.getLightTypeface(activity));
        listView.setAdapter(adapter);
        // While in edit mode, a tap only leaves edit mode. Otherwise it opens ChangeNameActivity
        // for the row, unless that row reports isOneTitleOpen. The count check keeps positions
        // past the adapter's end from reaching getItem.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isEditMode()) {
                    setEditMode(false);
                } else if (position < adapter.getCount() && !adapter.getItem(position).isOneTitleOpen()) {
                    openChangeName(position);
                }
            }
        });
        // Returns false on every event so the ListView still scrolls and fires item clicks.
        // touchState is -1 before any press, 1 after a press and 2 once the finger moves far
        // enough, and a release that never reached 2 leaves edit mode.
        listView.setOnTouchListener(new View.OnTouchListener() {
            private int touchState = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getX();
                        touchStartY = event.getY();
                        LogUtil.logDebug("aaaaa  OneFragment", "MotionEvent.ACTION_DOWN");
                        touchState = 1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float touchEndX = event.getX();
                        float touchEndY = event.getY();
                        // The squared distance between the press point and the current point is
                        // compared without a square root. Over 2000 counts as a drag, so the
                        // release does not leave edit mode.
                        float abs = (touchEndX - touchStartX) * (touchEndX - touchStartX) +
                                (touchEndY - touchStartY) * (touchEndY - touchStartY);
                        // Threshold example: a move of 30 px across and 30 px down gives 900 + 900
                        // = 1800 and stays a tap, while 40 px and 30 px gives 1600 + 900 = 2500
                        // and counts as a drag.
                        if (abs > 2000) {
                            touchState = 2;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        float end = event.getX();
                        float end2 = event.getY();
                        // abs2 feeds only the debug log below and does not affect any decision.
                        float abs2 = end * end + end2 * end2 - (touchStartX * touchStartX + touchStartY * touchStartY);
                        LogUtil.logDebug("aaaaa  OneFragment", "MotionEvent.ACTION_UP  abs = " + Math.abs(abs2));
                        // touchState is not cleared here; the next ACTION_DOWN sets it back to 1.
                        if (touchState != 2 && isEditMode()) {
                            setEditMode(false);
                        }
                        LogUtil.logDebug("aaaaa  OneFragment", "MotionEvent.ACTION_UP");
                        break;
                }
                return false;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh does not fetch here. It asks the activity to reload position
                // 1, and the result comes back through analysisAllSocket.
                if (activityListener != null) {
                    activityListener.onPositionChanged(1);
                }
            }
        });
        // Starts hidden. The empty click listener makes the view clickable, so taps that land on
        // it are consumed while a rename request is running.
        progressView = view.findViewById(R.id.ll_horiz_progressView);
        progressView.setVisibility(View.GONE);
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Opens AddLightFailActivity with fixed extras position2 = 1 and position = 0.
     */
    private void addFailDialog() {
        Intent intent = new Intent(activity, AddLightFailActivity.class);
        intent.putExtra("position2", 1);
        intent.putExtra("position", 0);
        startActivity(intent);
    }

    private void bugTest() {
        throw new RuntimeException("bug Test");
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Every call flips editMode, whatever z is. From false, setEditMode(false) gives true and
     * setEditMode(true) gives true; from true, setEditMode(false) gives false. The callers here
     * pass false only while editMode is true, so for them it leaves edit mode.
     */
    public void setEditMode(boolean z) {
        if (editMode == z)
            editMode = !z;
        else
            editMode = z;
        applyEditMode(editMode);
    }

    /**
     * Copies the flag onto every item's enabled state, then asks the adapter to redraw, so rows
     * pick up the change without a reload.
     */
    private void applyEditMode(boolean z) {
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                adapter.getItem(i).setEnabled(z);
            }
        }
        flushListView();
    }

    /**
     * Loads every UI string once and sizes text in pixels from the screen width. On a 1080 px wide
     * screen, the empty message gets 1080/20 = 54 px, the panel message 60 px and the help link
     * 1080/22 = 49 px after integer division.
     */
    private void initData() {
        screenWidth = APP.getDisplayMetrics(activity).widthPixels;
        enterNameText = activity.getResources().getString(R.string.EnterName);
        cancelText = activity.getResources().getString(R.string.Cancel);
        okText = activity.getResources().getString(R.string.OK);
        sureText = activity.getResources().getString(R.string.Sure);
        successTitle = activity.getResources().getString(R.string.Success);
        failedText = activity.getResources().getString(R.string.Failed);
        successfulText = activity.getResources().getString(R.string.Successful);
        failureText = activity.getResources().getString(R.string.Failure);
        errorText = activity.getResources().getString(R.string.Error);
        stripNameHint = activity.getResources().getString(R.string.StripName);
        deletePlugText = activity.getResources().getString(R.string.DeletePlug);
        deleteConfirmText = activity.getResources().getString(R.string.DoYoudDelete);
        smartPlugText = activity.getResources().getString(R.string.SmartPlug);
        noDevicesText = activity.getResources().getString(R.string.NoDevices);
        oopsText = activity.getResources().getString(R.string.Oops);
        plugNotReachableText = activity.getResources().getString(R.string.PlugNotReachable);
        socketNotReachableText = activity.getResources().getString(R.string.SocketNotReachable);
        emptyMsgText.setText(noDevicesText);
        CommonUtils.setTextSizePx(emptyMsgText, screenWidth / 20);
        CommonUtils.setTextSizePx(msgText, screenWidth / 18);
        CommonUtils.setTextSizePx(howText, screenWidth / 22);
        // The empty listener consumes taps on the panel so they do not fall through to the list
        // underneath.
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel and passes dialogPosition back unchanged, so the help link keeps
                // the same type.
                setDialogVisible(false, dialogPosition);
            }
        });
        howText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the last panel type to HelpActivity: 3 after a socket refusal, 2 after a
                // plug refusal, or 0 if no panel has been shown yet.
                openHelp(dialogPosition);
            }
        });

    }

    /**
     * Written by setDialogVisible and read by the close and help listeners.
     */
    private int dialogPosition = 0;

    /**
     * The int becomes the "type" extra that HelpActivity receives.
     */
    private void openHelp(int type) {
        Intent intent = new Intent(activity, HelpActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Connects the row controls to this fragment: the rename control opens the name dialog, the
     * switch control starts a toggle and its spinner, and the delete control asks for
     * confirmation, naming the item's info text.
     */
    private void initOneFragAdapter() {
        adapter = new DeviceListAdapter(activity, new StateListener() {
            @Override
            public void onStateChanged(int position) {
                showRenameDialog(position);
            }

            @Override
            public void onStateChangedWithFlag(int position, boolean flag) {
                toggleSwitch(position);
                // The spinner starts right away. refreshSwitchState stops it on paths where
                // isLocal is 0, or after a timer success.
                updateSwitchAnimation(position, true);
            }

            @Override
            public void onIndexChanged(int p) {
                DeviceItem item = adapter.getItem(p);
                StringBuilder builder = new StringBuilder(deleteConfirmText).append(" ")
                        .append(item.getInfo()).append(" ?");
                showConfirmDialog(builder.toString(), p);
            }
        });
    }

    /**
     * Posts to the UI thread because the HTTP callbacks in renameStrip call this from whatever
     * thread the request layer uses.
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
     * Except on Japanese locales, the message is prefixed with oopsText and a blank line, so the
     * panel reads "Oops" followed by the reason.
     */
    private void setMsg(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                if (!CommonUtils.isJapanese(activity)) {
                    builder.append(oopsText);
                    builder.append("\r\n\r\n");
                }
                builder.append(msg);
                msgText.setText(builder.toString());
            }
        });
    }


    /**
     * The position is stored right away on the calling thread, so a help tap sees it even before
     * the visibility change runs on the UI thread.
     */
    private void setDialogVisible(final boolean visible, int pos) {
        dialogPosition = pos;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    dialogLayout.setVisibility(View.VISIBLE);
                } else {
                    dialogLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * On confirmation, the loading dialog opens and the request depends on the row type. Type 2 (a
     * plug) is deleted by its own id; type 3 (a strip socket) unbinds using sortIndex, which
     * analysisAllSocket sets to the whole strip's ID. Other types send no request.
     */
    private void showConfirmDialog(String msg, final int p) {
        DialogUtil.showDialogWithTitle(activity, msg, sureText, cancelText, new PermissionHandler() {
            @Override
            public void permission() {
                openDialog();
                DeviceItem item = adapter.getItem(p);
                if (2 == item.getType()) {
                    deletePlug(item.getSortIndex(), p);
                } else if (3 == item.getType()) {
                    unbindDevice(item.getSortIndex());
                }
            }

            @Override
            public void cancel() {
            }
        });
    }


    /**
     * Sends the token and device id. A reply with code 200 triggers a full reload through the
     * handler. A missing body, a non-200 code or unparsable JSON shows the error toast, and a
     * transport failure shows the failed toast. The loading dialog is dismissed first on every
     * path.
     */
    private void unbindDevice(int did) {
        FormBody.Builder builder = new FormBody.Builder().add("token", APP.getUserToken(activity)).
                add("did", did + "");
        HttpUtils.request(activity, NetworkUtilsCode.UNBIND_DEVICE, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissDialog();
                CommonUtils.showShortToast(activity, failedText);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissDialog();
                if (response != null && response.body() != null) {
                    // A body can be read only once, so the text is kept in reg for both logging
                    // and parsing.
                    String reg = response.body().string();
                    LogUtil.logDebug("aaaaa  OneFragment reg", "" + reg);
                    if (reg == null) {
                        CommonUtils.showShortToast(activity, errorText);
                    } else {
                        try {
                            // getIntValue returns 0 when "code" is absent, which falls into the
                            // error branch; malformed JSON throws and is caught below.
                            int code = JSONObject.parseObject(reg).getIntValue("code");
                            if (code == 200) {
                                handler.sendEmptyMessage(msgRefresh);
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
     * Deletes one plug by its server id. p is the row to drop locally on success, so it must still
     * point at the same row when the reply arrives.
     */
    private void deletePlug(int subsetId, final int p) {

        FormBody.Builder builder = new FormBody.Builder().add("token", APP.getUserToken(activity)).
                add("subsetId", subsetId + "");
        HttpUtils.request(activity, NetworkUtilsCode.DEL_PLUG, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissDialog();
                CommonUtils.showShortToast(activity, failedText);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissDialog();
                if (response != null && response.body() != null) {
                    String reg = response.body().string();
                    LogUtil.logDebug("aaaaa  OneFragment reg", "" + reg);
                    if (reg == null) {
                        CommonUtils.showShortToast(activity, errorText);
                    } else {
                        try {
                            int code = JSONObject.parseObject(reg).getIntValue("code");
                            if (code == 200) {
                                // Row 0 is the plug group header whenever plugs exist.
                                // analysisAllSocket builds it with plugList.size() as its last
                                // argument. For example, 3 plugs with one deleted leaves a level
                                // of 2, and only that row is removed. When the level reaches 0,
                                // the whole list is reloaded so the header disappears too.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DeviceItem item = adapter.getItem(0);
                                        item.setLevel(item.getLevel() - 1);
                                        if (item.getLevel() <= 0) {
                                            handler.sendEmptyMessage(msgRefresh);
                                        } else {
                                            // Only row p is removed, without a reload, so any rows
                                            // after it move up by one position.
                                            adapter.removeItem(p);
                                            // editMode is set directly, because setEditMode would
                                            // flip it rather than force it off.
                                            editMode = false;
                                            applyEditMode(editMode);
                                            flushListView();
                                        }
                                    }
                                });
                                // The success toast appears on both branches above, including the
                                // one that falls back to a full reload.
                                CommonUtils.showShortToast(activity, successfulText);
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
     * Updates the model title and, if the row is on screen, its TextView directly, avoiding a full
     * redraw. The child index is relative to the first visible row: for p = 7 with row 5 at the
     * top, the view is child 2.
     */
    private void setItemTitle(final int p, final String title) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.getItem(p).setOneTitle(title);
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int lastVisiblePosition = listView.getLastVisiblePosition();
                if (p >= firstVisiblePosition && p <= lastVisiblePosition) {
                    View view = listView.getChildAt(p - firstVisiblePosition);
                    TextView tv = (TextView) view.findViewById(R.id.tv_itemList_OneTitle);
                    tv.setText(title);
                }
            }
        });
    }

    /**
     * Ends a switch attempt on the UI thread. It clears the spinner flag and, when updateSwitch is
     * true (the command succeeded), flips isOpen. If the row is visible, it resets the
     * WindowRefresh, stops the image's animation and shows the on or off picture. synchronized
     * covers only the posting, not the Runnable.
     */
    private synchronized void refreshSwitchState(final int p, final boolean updateSwitch) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceItem item = adapter.getItem(p);
                item.setSelected(false);
                if (updateSwitch) {
                    if (!item.isOpen()) {
                        item.setOpen(true);
                    } else {
                        item.setOpen(false);
                    }
                }
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int lastVisiblePosition = listView.getLastVisiblePosition();
                if (p >= firstVisiblePosition && p <= lastVisiblePosition) {
                    View view = listView.getChildAt(p - firstVisiblePosition);
                    WindowRefresh refresh = (WindowRefresh) view.findViewById(R.id.wr_itemList_onOff);
                    refresh.resetState(item.isOpen());
                    WindowRefreshImageView iv = (WindowRefreshImageView) view.findViewById(R.id.wriv_itemList_onOff);
                    iv.stopRun();
                    if (item.isOpen()) {
                        iv.setImageResource(R.drawable.on4);
                    } else {
                        iv.setImageResource(R.drawable.off_button);
                    }
                }
            }
        });
    }

    /**
     * Sets the item's selected flag. If the row is on screen, it starts the image's refresh
     * animation from the current on/off state or stops it.
     */
    private void updateSwitchAnimation(final int p, final boolean selected) {
        if (activity == null || activity.isDestroyed())
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceItem item = adapter.getItem(p);
                item.setSelected(selected);
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int lastVisiblePosition = listView.getLastVisiblePosition();
                if (p >= firstVisiblePosition && p <= lastVisiblePosition) {
                    View v = listView.getChildAt(p - firstVisiblePosition);
                    WindowRefreshImageView view = (WindowRefreshImageView) v.findViewById(R.id.wriv_itemList_onOff);
                    if (selected) {
                        view.startRefresh(item.isOpen());
                    } else {
                        view.stopRun();
                    }
                }
            }
        });
    }

    /**
     * The item is looked up now, so the dialog's preset text is the title at tap time. The entered
     * name is sent with that item's id, while the reply is applied to whatever row
     * selectedPosition names by then.
     */
    private void showRenameDialog(final int p) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        selectedPosition = p;
        final DeviceItem item = adapter.getItem(p);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showEditDialog(activity, enterNameText, cancelText, okText, item.getOneTitle(),
                        stripNameHint, new MessageListener() {
                            @Override
                            public void onMsg(String msg) {
                                renameStrip(item.getId(), msg);
                            }
                        });
            }
        });
    }

    /**
     * Passes the row index and the item's fields as extras; ChangeNameActivity receives these
     * values but is not handed the item itself.
     */
    private void openChangeName(int pst) {
        DeviceItem item = adapter.getItem(pst);
        Intent intent = new Intent();
        intent.putExtra("pst", pst);
        intent.putExtra("info", item.getInfo());
        intent.putExtra("picPath", item.getPicPath());
        intent.putExtra("mac", item.getMac());
        intent.putExtra("position", item.getPosition());
        intent.putExtra("type", item.getType());
        intent.putExtra("ID", item.getId());
        intent.setClass(activity, ChangeNameActivity.class);
        startActivityForResult(intent, requestChangeName);
    }

    /**
     * Skipped once the activity is gone, so late network callbacks do not touch a destroyed UI.
     */
    private void flushListView() {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.flushView();
            }
        });
    }

    /**
     * true shows the "no devices" message layout; false removes it from layout.
     */
    private void setEmptyVisible(final boolean visibility) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.logDebug("aaaaa  OneFragment", "setEmptyVisibility: " + visibility);
                if (visibility) {
                    msgLayout.setVisibility(View.VISIBLE);
                } else {
                    msgLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The 200 ms delay lets the swipe spinner start or stop shortly after the call; the Runnable
     * runs on the handler's looper.
     */
    public void setRefreshing(final boolean refreshing) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        }, 200);
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructed the fragment. Network callbacks use it to hand reload requests off their own
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgRefresh:
                    if (activityListener != null) {
                        activityListener.onPositionChanged(1);
                    }
                    break;
            }
        }
    };


    /**
     * Shows the blocking progress view, then sends the token, id and new name. The progress view
     * is hidden on every reply before the result is checked, and only code 200 changes the row
     * title.
     */
    private void renameStrip(int id, final String name) {
        setProgressVisible(true);
        FormBody.Builder builder = new FormBody.Builder().add("token", APP.getUserToken(activity)).
                add("did", id + "").add("name", name);
        HttpUtils.request(activity, NetworkUtilsCode.SET_STRIP_NAME, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                setProgressVisible(false);
                CommonUtils.showShortToast(activity, failedText);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                setProgressVisible(false);
                if (response != null && response.body() != null) {
                    String reg = response.body().string();
                    LogUtil.logDebug("aaaaa  OneFragment reg", "" + reg);
                    if (reg == null) {
                        CommonUtils.showShortToast(activity, errorText);
                    } else {
                        try {
                            int code = JSONObject.parseObject(reg).getIntValue("code");
                            if (code == 200) {
                                // The reply uses selectedPosition, not a position captured when
                                // the request was made.
                                setItemTitle(selectedPosition, name);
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
     * 开关
     */
    private void toggleSwitch(final int p) {
        // The requested state is the opposite of isOpen: 0 if the item is on, 1 if it is off.
        // Sockets (type 3) and plugs (type 2) are first handed to the host's timer service. If it
        // refuses the task (returns false), the server is asked to switch directly with isLocal 0.
        // On timer success, the server is told with isLocal 1 and the row flips here. On timer
        // failure, the server is asked to switch.
        DeviceItem item = adapter.getItem(p);
        if (item.getType() == 3) {
            if (!((ThreeActivity) activity).addTimerTask(item.getMac(), item.isOpen() ? 0 : 1, item.getPosition(), p, new TimerService.ResultCallback() {
                @Override
                public void onSuccess(int position) {
                    // switchSocket reads isOpen while building its form, before refreshSwitchState
                    // flips it on the UI thread, so the reported sw value is the new state.
                    switchSocket(position, 1);
                    refreshSwitchState(position, true);
                }

                @Override
                public void onFailure(int position) {
                    switchSocket(position, 0);
                }
            })) {
                switchSocket(p, 0);
            }
        } else if (item.getType() == 2) {
            if (!((ThreeActivity) activity).addShortTimerTask(item.getMac(), item.isOpen() ? 0 : 1, p, new TimerService.ResultCallback() {
                @Override
                public void onSuccess(int position) {
                    switchPlug(position, 1);
                    refreshSwitchState(position, true);
                }

                @Override
                public void onFailure(int position) {
                    switchPlug(position, 0);
                }
            })) {
                switchPlug(p, 0);
            }
        }
    }

    /**
     * Sends the socket's mac, its position on the strip and the target state. With isLocal 1 the
     * switch already happened, so failures stay silent here, except that a missing body still
     * shows the error toast. With isLocal 0, success flips the row, a non-200 code shows panel
     * type 3 with the socket message, and other failures show toasts; every one of these resets
     * the spinner except a missing body.
     */
    private void switchSocket(final int p, final int isLocal) {
        DeviceItem item = adapter.getItem(p);
        FormBody.Builder builder = new FormBody.Builder().add("token", APP.getUserToken(activity)).
                add("mac", item.getMac()).add("position", item.getPosition() + "").
                add("sw", (item.isOpen() ? 0 : 1) + "");
        // The isLocal field is added only when it is 1; with 0 the parameter is left out of the
        // form.
        if (isLocal == 1) {
            builder.add("isLocal", isLocal + "");
        }
        LogUtil.logDebug("aaaaa  OneFragment", " isLocad " + isLocal);
        HttpUtils.request(activity, NetworkUtilsCode.SWITCH_SOCKET, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (isLocal != 1) {
                    refreshSwitchState(p, false);
                    CommonUtils.showShortToast(activity, failedText);
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.body() != null) {
                    String reg = response.body().string();
                    LogUtil.logDebug("aaaaa  OneFragment reg", "" + reg);
                    if (reg == null) {
                        CommonUtils.showShortToast(activity, errorText);
                    } else {
                        try {
                            int code = JSONObject.parseObject(reg).getIntValue("code");
                            if (code == 200) {
                                if (isLocal != 1) {
                                    refreshSwitchState(p, true);
                                }
                            } else {
                                if (isLocal != 1) {
                                    refreshSwitchState(p, false);
                                    setDialogVisible(true, 3);
                                    setMsg(socketNotReachableText);
                                }
                            }
                        } catch (Exception e) {
                            if (isLocal != 1) {
                                CommonUtils.showShortToast(activity, errorText);
                                refreshSwitchState(p, false);
                            }
                        }
                    }
                } else {
                    CommonUtils.showShortToast(activity, errorText);
                }
            }
        });
    }

    /**
     * Same flow as switchSocket, but the plug is addressed by its ID, and a refusal shows panel
     * type 2 with the plug message.
     */
    private void switchPlug(final int p, final int isLocal) {
        DeviceItem item = adapter.getItem(p);
        FormBody.Builder builder = new FormBody.Builder().add("token", APP.getUserToken(activity)).
                add("ID", "" + item.getId()).add("sw", (item.isOpen() ? 0 : 1) + "");
        if (isLocal == 1) {
            builder.add("isLocal", isLocal + "");
        }
        LogUtil.logDebug("aaaaa  OneFragment", " isLocad = " + isLocal);
        HttpUtils.request(activity, NetworkUtilsCode.PLUG_WIFI_CTR, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (isLocal != 1) {
                    refreshSwitchState(p, false);
                    CommonUtils.showShortToast(activity, failedText);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.body() != null) {
                    String reg = response.body().string();
                    LogUtil.logDebug("aaaaa  OneFragment reg", "" + reg);
                    if (reg == null) {
                        CommonUtils.showShortToast(activity, errorText);
                    } else {
                        try {
                            int code = JSONObject.parseObject(reg).getIntValue("code");
                            if (code == 200) {
                                if (isLocal != 1) {
                                    refreshSwitchState(p, true);
                                }
                            } else {
                                if (isLocal != 1) {
                                    refreshSwitchState(p, false);
                                    setDialogVisible(true, 2);
                                    setMsg(plugNotReachableText);
                                }
                            }
                        } catch (Exception e) {
                            if (isLocal != 1) {
                                refreshSwitchState(p, false);
                                CommonUtils.showShortToast(activity, errorText);
                            }
                        }
                    }
                } else {
                    CommonUtils.showShortToast(activity, errorText);
                }
            }
        });
    }


    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * Writes to the same "AllSocket" file that analysisAllSocket uses. The parameter named
     * activity hides the field, so the caller chooses the context.
     */
    public void cacheAllSocket(Context activity, String data) {
        FileUtil.saveFileToFileDir(activity, "AllSocket", data.getBytes());
    }

    /**
     * Runs on the caller's thread, apart from the redraw. It is ignored before onCreateView
     * creates the adapter, and in that case dataLoaded stays false. Items are disabled during the
     * swap and re-enabled afterwards, and itemCount includes header rows.
     */
    public synchronized void setListData(ArrayList<DeviceItem> list) {
        editMode = false;
        if (adapter == null) {
            return;
        }
        dataLoaded = true;
        adapter.setAllItemsEnabled(false);
        adapter.clearAll();
        adapter.addAll(list);
        flushListView();
        adapter.setAllItemsEnabled(true);
        itemCount = adapter.getCount();
        setEmptyVisible(adapter.getCount() == 0);
    }

    /**
     * Caches the JSON while the host is active, then builds rows. If there are plugs, a header row
     * carries the first plug's id and mac with level = plug count, followed by one type 2 row per
     * plug. Each strip gets a header with level 1, followed by one type 3 row per socket, each
     * with sortIndex = strip ID. For example, 2 plugs and one strip with 3 sockets give 1 + 2 + 1
     * + 3 = 7 rows; with no devices, the empty message shows.
     */
    public synchronized void analysisAllSocket(String json) {
        dataLoaded = true;
        lastSocketData = json;
        if (((ThreeActivity) activity).isActive()) {
            boolean b = FileUtil.saveFileToFileDir(activity, "AllSocket", lastSocketData.getBytes());
            LogUtil.logDebug("aaaaa  OneFragment", "b : " + b);
        }
        final ArrayList<DeviceItem> list = new ArrayList<>();
        // The JSON is parsed here with Gson, while the reply codes elsewhere in this class use
        // fastjson.
        DataBean dataBean = new com.google.gson.Gson().fromJson(json, DeviceBean.class).getData();
        List<PlugListBean> plugList = dataBean.getPlugList();
        if (plugList != null && plugList.size() > 0) {
            PlugListBean bean = plugList.get(0);
            list.add(new DeviceItem(smartPlugText, false, bean.getId(), bean.getMac(), plugList.size()));
            for (int i = 0; i < plugList.size(); i++) {
                PlugListBean plug = plugList.get(i);
                DeviceItem item = new DeviceItem(2, plug.getSw2(),
                        plug.getUrl(), plug.getName(),
                        plug.getTime(), plug.getAwayMode(),
                        plug.getSw1() == 1, plug.getId(),
                        plug.getMac(), plug.getEarthHour());
                item.setSortIndex(plug.getId());
                list.add(item);
            }
        }
        List<PowerStripListBean> powerStripList = dataBean.getPowerStripList();
        if (powerStripList != null && powerStripList.size() > 0) {
            for (int i = 0; i < powerStripList.size(); i++) {
                PowerStripListBean bean = powerStripList.get(i);
                list.add(new DeviceItem(bean.getName(), true, bean.getID(), bean.getMac(), 1));
                List<PositionInfoBean> positionInfo = bean.getPositionInfo();
                if (positionInfo != null) {
                    for (int j = 0; j < positionInfo.size(); j++) {
                        PositionInfoBean infoBean = positionInfo.get(j);
                        DeviceItem item = new DeviceItem(3, infoBean.getOnlineStatus(),
                                infoBean.getPicPath(), infoBean.getName(),
                                infoBean.getTime(), infoBean.getAwayMode(),
                                infoBean.getStatus() == 1, infoBean.getId(),
                                infoBean.getMac(), infoBean.getPosition(),
                                infoBean.getEarthHour());
                        item.setSortIndex(bean.getID());
                        list.add(item);
                    }
                }
            }
        }
        // The adapter swap is posted to the UI thread because this method can be called from a
        // network callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setAllItemsEnabled(false);
                adapter.clearAll();
                adapter.addAll(list);
                flushListView();
                adapter.setAllItemsEnabled(true);
                itemCount = adapter.getCount();
                setEmptyVisible(adapter.getCount() == 0);
            }
        });
    }


    /**
     * itemCount is -1 until the first list is applied; afterwards it is the row count, headers
     * included.
     */
    public void setItemCount(int value) {
        this.itemCount = value;
    }

    public int getItemCount() {
        return itemCount;
    }

    /**
     * Tracks visibility from show/hide transactions only; visible starts false and changes nowhere
     * else. When shown again, a reload happens only if none has run since the view was created.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            visible = false;
        } else {
            visible = true;
            if (needsRefresh) {
                updateNetWorkData();
            }
        }
    }

    /**
     * Both flags must be true: visible comes from onHiddenChanged, and started is set in onStart
     * and onResume and cleared in onPause.
     */
    public boolean isActiveVisible() {
        return visible && started;
    }

    /**
     * Asks for a reload on every start; it is skipped while visible is still false.
     */
    @Override
    public void onStart() {
        super.onStart();
        started = true;
        updateNetWorkData();
    }

    /**
     * Clearing started here means a show transaction while paused does not trigger a reload.
     */
    @Override
    public void onPause() {
        super.onPause();
        started = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        started = true;
    }

    /**
     * needsRefresh is cleared before the message is sent, so later show transactions skip the
     * reload until onCreateView sets it again; onStart calls this whenever it runs.
     */
    private void updateNetWorkData() {
        if (isActiveVisible()) {
            needsRefresh = false;
            handler.sendEmptyMessage(msgRefresh);
        }
    }
}
