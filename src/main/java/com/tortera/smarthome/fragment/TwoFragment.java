/*
 * Shows the user's light groups in a list and lets them open a group, switch a whole group on or
 * off, set its brightness with a seek bar, and delete it. Group data arrives as JSON through
 * analysisWifiGroupList, which fills the adapter and rebuilds pctList, a list of remembered
 * brightness pairs kept index-for-index with the adapter rows. Switch and slider actions send
 * per-bulb commands through the hosting ThreeActivity's addFloatTimerTask. They count each bulb's
 * success or failure on the group model, then post the result to the WIFI_CTR endpoint. UI changes
 * from network threads go through runOnUiThread, and reloads are requested from the host via
 * fragmentCallback once the fragment is both started and not hidden.
 */
package com.tortera.smarthome.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortera.smarthome.R;
import com.tortera.smarthome.ThreeActivity;
import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.activity.HelpActivity;
import com.tortera.smarthome.activity.LightsGlobleActivity;
import com.tortera.smarthome.adapter.ActivityListAdapter;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.code.PCT;
import com.tortera.smarthome.code.lights.GroupListBean;
import com.tortera.smarthome.code.lights.LightsBean;
import com.tortera.smarthome.code.lights.MacListBean;
import com.tortera.smarthome.listener.DialogController;
import com.tortera.smarthome.listener.PermissionHandler;
import com.tortera.smarthome.listener.PositionListener;
import com.tortera.smarthome.service.TimerService;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.FileUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.OrderDb;
import com.tortera.smarthome.util.TimeoutTimer;
import com.tortera.smarthome.view.TextThumbSeekbar2;
import com.tortera.smarthome.view.VerticalSeipeRefreshLayout;
import com.tortera.smarthome.view.WindowRefresh;
import com.tortera.smarthome.view.WindowRefreshImageView;
import com.tortera.smarthome.view.simple.ImageTransformation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**********************
 * 分组页面
 **********************/

public class TwoFragment extends Fragment {
    private final int viewType = 1;
    private Activity activity;
    private GroupListAdapter adapter;
    private VerticalSeipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private TimeoutTimer timeoutTimer;
    private View emptyLayout;
    private TextView emptyTextView;
    private DialogController dialogListener;
    /**
     * Gesture state for the list touch listener: -1 before any touch, 1 after a press, 2 once the
     * finger has moved far enough to count as a drag.
     */
    private int touchState = -1;
    /**
     * Two width measures from different sources: screenSize is the x of APP.getScreenSize and
     * sizes row icons, while screenWidth is the display metrics width and sizes text.
     */
    private int screenSize;
    private int screenWidth;
    /**
     * Remembered brightness pair per group, in the same order as the adapter rows; searchTab
     * rebuilds it and deleteGroup removes the same index from both, so pctList.get(position)
     * matches adapter.getItem(position).
     */
    private ArrayList<PCT> pctList = new ArrayList<>();
    /**
     * Stays -1 until the first group list is parsed, so callers can tell "not loaded" from an
     * empty list of 0.
     */
    private int groupCount = -1;
    /**
     * Read by every tap handler: while true, a tap anywhere first leaves delete mode instead of
     * doing its usual action.
     */
    private boolean deleteMode = false;
    /**
     * Local store of brightness pairs keyed by group id, fetched anew in each searchTab call.
     */
    private OrderDb pctStore;

    /**
     * In-page error popup with its close controls and a link to the help screen; it starts hidden
     * and is shown when the server reports failed bulbs.
     */
    private View dialogLayout;
    private ImageView closeImage;
    private TextView closeText;
    private TextView messageText;
    private TextView howText;
    private View progressLayout;

    /**
     * Colors read once in initView; lineColor highlights the failure count in error messages, and
     * colorOn and onTextColor style each row's switch.
     */
    private int lineColor;
    private int colorOn;
    private int buttonPreColor;
    private int onTextColor;

    private String deleteGroupText;
    private String cancelText;
    private String okText;
    private String sureText;
    private String successText;
    private String failedText;
    private String successfulText;
    private String failureText;
    private String errorText;
    private String oopsText;
    private String bulbNotReachableText;
    private String noLightsText;

    /**
     * Set by the first analysisWifiGroupList call and never cleared here, so it tells whether
     * group data has been parsed at least once.
     */
    private boolean wifiGroupLoaded;
    /**
     * Host callback used both by pull-to-refresh and by handler message 1 to ask for a reload with
     * position 2.
     */
    private PositionListener fragmentCallback;
    /**
     * visible follows onHiddenChanged, started follows onStart, onResume and onPause, and
     * needsRefresh lets the first showing of the fragment trigger a reload.
     */
    private boolean visible = false;
    private boolean started = false;
    private boolean needsRefresh = true;

    public TwoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_horizontal, container, false);
        // initView must run before initData, because initData attaches the adapter and listeners
        // to views that initView looks up.
        initView(view);
        initData();
        // The timer starts as finished with status 1, so the first slider change after a drag
        // begins passes the throttle check in onProgressChanged and is sent at once.
        timeoutTimer = new TimeoutTimer();
        timeoutTimer.setStatus(1);
        timeoutTimer.setFinished(true);
        timeoutTimer.setOnTimeOutListener(new TimeoutTimer.OnTimeOutListener() {
            @Override
            public void onTimeOut() {
                LogUtil.logDebug("aaaaa  TwoFragment", "onTimeOut()");
                // Replays the most recent slider value stored by onProgressChanged, so the last
                // change made while the throttle was closed still reaches the bulbs.
                onProgressDragged(dragPosition, progressValue);
            }
        });

        return view;
    }

    /**
     * Caches the activity, screen sizes, localized strings and colors in fields, then looks up and
     * styles the page views; the popup and progress overlay start hidden.
     */
    private void initView(View rootView) {
        activity = getActivity();
        screenSize = APP.getScreenSize(activity).x;
        screenWidth = APP.getDisplayMetrics(activity).widthPixels;
        deleteGroupText = activity.getResources().getString(R.string.DeleteGroup);
        cancelText = activity.getResources().getString(R.string.Cancel);
        okText = activity.getResources().getString(R.string.OK);
        sureText = activity.getResources().getString(R.string.Sure);
        successText = activity.getResources().getString(R.string.Success);
        failedText = activity.getResources().getString(R.string.Failed);
        successfulText = activity.getResources().getString(R.string.Successful);
        failureText = activity.getResources().getString(R.string.Failure);
        errorText = activity.getResources().getString(R.string.Error);
        oopsText = activity.getResources().getString(R.string.Oops);
        bulbNotReachableText = activity.getResources().getString(R.string.BulbNotReachable2);
        noLightsText = activity.getResources().getString(R.string.Nolights);

        lineColor = activity.getResources().getColor(R.color.view_line);
        colorOn = activity.getResources().getColor(R.color.colorOn);
        buttonPreColor = activity.getResources().getColor(R.color.button_pre1);
        onTextColor = activity.getResources().getColor(R.color.colorOnText);

        swipeRefreshLayout = (VerticalSeipeRefreshLayout) rootView.findViewById(R.id.vsrl_horiz_layout);
        listView = (ListView) rootView.findViewById(R.id.lv_horiz_list);
        // Drops the list's left and right padding while keeping its top and bottom padding, so
        // rows span the full width.
        listView.setPadding(0, listView.getPaddingTop(), 0, listView.getPaddingBottom());
        emptyLayout = rootView.findViewById(R.id.ll_horiz_msgLayout);
        emptyTextView = (TextView) rootView.findViewById(R.id.tv_horiz_emptyMsg);
        emptyTextView.setTypeface(APP.getLightTypeface(activity));
        dialogLayout = rootView.findViewById(R.id.rl_horiz_diaLay);
        dialogLayout.setVisibility(View.GONE);

        closeImage = (ImageView) rootView.findViewById(R.id.iv_horiz_close);
        closeText = (TextView) rootView.findViewById(R.id.tv_horiz_close);
        messageText = (TextView) rootView.findViewById(R.id.tv_horiz_msg);
        messageText.setTypeface(APP.getLightTypeface(activity));
        howText = (TextView) rootView.findViewById(R.id.tv_horiz_how);
        // Underlines the "how" link text by setting the underline flag on its paint.
        howText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        progressLayout = rootView.findViewById(R.id.ll_horiz_progressView);
        progressLayout.setVisibility(View.GONE);
        // The empty click listener makes the overlay clickable, so taps while a request is running
        // land on it rather than on the rows beneath.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        emptyTextView.setText(noLightsText);
        // The empty-list message is sized from the width; for a 1080 px wide display it is 1080 /
        // 20 = 54 px.
        CommonUtils.setTextSizePx(emptyTextView, screenWidth / 20);//灯泡未加入场景时的文字大小

    }

    /**
     * Wires the adapter and all page-level listeners; per-row listeners are attached later in
     * GroupListAdapter.getView.
     */
    private void initData() {
        adapter = new GroupListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap while delete mode is on only leaves delete mode; otherwise it opens
                // the group's detail screen.
                if (isDeleteMode()) {
                    setDeleteMode(false);
                } else {
                    // Guards against a click position past the adapter's current item count, which
                    // can happen while the list is being rebuilt.
                    if(position < adapter.getCount()){
                        openLightsActivity(position);
                    }
                }

            }
        });

        // Pull-to-refresh does not load anything itself; it asks the host to reload through the
        // same callback that handler message 1 uses.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (fragmentCallback != null) {
                    fragmentCallback.onPositionChanged(2);
                }

            }
        });

        // Watches raw touches on the list to leave delete mode on a plain tap that lands outside a
        // row's own click handlers.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://手指按下屏幕
                        downX = event.getX();
                        downY = event.getY();
                        LogUtil.logDebug("aaaaa  TwoFragment", "MotionEvent.ACTION_DOWN");
                        touchState = 1;
                        break;
                    case MotionEvent.ACTION_MOVE://手指在屏幕上滑动
                        float moveX = event.getX();
                        float moveY = event.getY();
                        // Compares the squared distance between the press point and the current
                        // point. Above 2000 the gesture counts as a drag. Example: a press at
                        // (100,100) moved to (107,100) gives 49, still a tap.
                        double distance = (moveX - downX) * (moveX - downX) + (moveY - downY) * (moveY - downY);
                        if (distance > 2000) {
                            touchState = 2;
                        }
                        LogUtil.logDebug("aaaaa  TwoFragment", "MotionEvent.ACTION_MOVE");
                        break;
                    case MotionEvent.ACTION_UP://手指离开屏幕
                        // A touch that became a drag (state 2) is treated as a scroll and keeps
                        // delete mode; any shorter touch leaves it.
                        if (touchState != 2) {
                            if (isDeleteMode()) {
                                setDeleteMode(false);
                            }
                        }
                        LogUtil.logDebug("aaaaa  TwoFragment", "MotionEvent.ACTION_UP");
                        break;
                }
                // Returns false so the list still scrolls and delivers item clicks after this
                // listener has looked at the event.
                return false;
            }
        });
        // Like the progress overlay, the popup background takes taps so they do not reach the list
        // rows under it.
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
        // Both the close icon and the close text hide the popup; the help link opens HelpActivity
        // instead.
        closeImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.close1));
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setDialogVisible(false);
            }
        });
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setDialogVisible(false);
            }
        });
        howText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivityToHelpActivity();

            }
        });

    }

    private void setSwipeEnabledTrue() {
        swipeRefreshLayout.setEnabled(true);
    }

    private void setSwipeEnabledFalse() {
        swipeRefreshLayout.setEnabled(false);
    }


    /**
     * Posts through runOnUiThread, so network callbacks can call it from their own thread; on the
     * main thread it runs at once.
     */
    private void setDialogVisible(final boolean visible) {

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
     * Shows the empty-list message when true; analysisWifiGroupList calls it with whether the
     * adapter has no items.
     */
    private void setEmptyVisibility(final boolean visible) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.logDebug("aaaaa  TwoFragment", "setEmptyVisibility: " + visible);
                if (visible) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });


    }

    /**
     * Builds the failure popup text: oopsText, a line break, the failure count followed by
     * bulbNotReachableText, a line break, then the group name in quotes. The first argument
     * receives the failure count as text.
     */
    private void showDeviceError(final String mac, final String name) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder s = new StringBuilder();
                s.append(oopsText);
                s.append("\r\n");
                // The highlight starts right after oopsText and its two-character line break; with
                // a 4-character oopsText, start is 6, and a count of "2" is colored over the range
                // 6 to 7.
                int start = s.length();
                s.append(mac);
                s.append(bulbNotReachableText);
                s.append("\r\n");
                s.append("\"");
                s.append(name);
                s.append("\"");
                SpannableStringBuilder ssb = new SpannableStringBuilder(s.toString());
                ForegroundColorSpan whiteSpan = new ForegroundColorSpan(lineColor);
                // Only the count is recolored with lineColor; EXCLUSIVE_EXCLUSIVE keeps the color
                // from spreading to text inserted at either edge.
                ssb.setSpan(whiteSpan, start, start + mac.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                messageText.setText(ssb);
            }
        });
    }

    /**
     * bulbNotReachableText must contain at least one '*'. The text before the first '*' is kept,
     * the first argument is inserted, and the rest is taken after the last '*'. With no '*',
     * indexOf gives -1 and substring throws.
     */
    private void showRetryMessage(final String mac, final String name) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example with bulbNotReachableText "x*y*z", name "Hall" and count "2": firstLine
                // is 1 and lastLine is 3, the text becomes "Hall" in quotes followed by x2z, and
                // start is 7, so only the 2 is colored.
                int firstLine = bulbNotReachableText.indexOf("*");
                int lastLine = bulbNotReachableText.lastIndexOf("*");
                StringBuilder s = new StringBuilder();
                s.append("\"");
                s.append(name);
                s.append("\"");
                s.append(bulbNotReachableText.substring(0, firstLine));
                int start = s.length();
                s.append(mac);
                s.append(bulbNotReachableText.substring(lastLine + 1, bulbNotReachableText.length()));
                SpannableStringBuilder ssb = new SpannableStringBuilder(s.toString());
                ForegroundColorSpan whiteSpan = new ForegroundColorSpan(lineColor);
                ssb.setSpan(whiteSpan, start, start + mac.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                messageText.setText(ssb);
            }
        });

    }

    /**
     * The "type" extra 1 is the same value this page passes to LightsGlobleActivity for its
     * groups.
     */
    private void startActivityToHelpActivity() {
        Intent intent = new Intent(activity, HelpActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }


    /**
     * Packs the tapped group's bulb addresses, position, name, image path, group number, switch
     * state and brightness into an Intent, and opens LightsGlobleActivity for a result.
     */
    private void openLightsActivity(int position) {
        ArrayList<String> stringListToList = new ArrayList<>();
        GroupListBean fragModel = adapter.getItem(position);
        Intent intent = new Intent();

        List<MacListBean> macListBeen = fragModel.getMacList();
        if (macListBeen != null) {
            for (int i = 0; i < macListBeen.size(); i++) {
                stringListToList.add(macListBeen.get(i).getMac());
            }
        }

        intent.putStringArrayListExtra("macList", stringListToList);
        intent.putExtra("pst", position);
        intent.putExtra("name", fragModel.getName());
        intent.putExtra("picPath", fragModel.getImageUrl());

        intent.putExtra("type", 1);
        intent.putExtra("groupNum", fragModel.getGroupNum());
        intent.putExtra("sw", fragModel.getSw());
        // The two brightness shares are added and cast; for pct1 40.5 and pct2 20 the extra is 60.
        // It is sent only while sw is 1, otherwise 0.
        int pct = (int) (fragModel.getPct1() + fragModel.getPct2());
        intent.putExtra("pct", fragModel.getSw() == 1 ? pct : 0);
        intent.setClass(activity, LightsGlobleActivity.class);
        // 274 is the request code the detail screen's result comes back under.
        startActivityForResult(intent, 274);
    }


    /**
     * Asks for confirmation first; only the confirm button starts the delete, and cancel does
     * nothing.
     */
    private void confirmDeleteGroup(final int position) {
        DialogUtil.showDialogWithTitle(activity, deleteGroupText, sureText, cancelText, new PermissionHandler() {
            @Override
            public void permission() {
                // Opens the host's blocking dialog before the request; deleteGroup dismisses it on
                // every outcome.
                openDialog();
                GroupListBean fragModel = adapter.getItem(position);
                deleteGroup(fragModel.getGroupNum(), position);
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Posts the user token and group number to DEL_GROUP and, on code 200, removes the row locally
     * instead of reloading the whole list.
     */
    private void deleteGroup(final int groupNum, final int position) {
        okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder()
                .add("token", APP.getUserToken(activity))
                .add("groupNum", groupNum + "");

        HttpUtils.request(activity, NetworkUtilsCode.DEL_GROUP, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Dismisses the dialog opened in confirmDeleteGroup before any other handling, so
                // no failure path leaves it on screen.
                dismissDialog();
                CommonUtils.showShortToast(activity, failureText);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                dismissDialog();
                // A missing response or body counts as a failed delete.
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, failureText);
                    return;
                }

                String result = response.body().string();
                LogUtil.logDebug("aaaaa  TwoFragment reg", result + "");
                if (result == null) {
                    CommonUtils.showShortToast(activity, failureText);

                } else {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        int code = jsonObject.getIntValue("code");
                        switch (code) {
                            case 200:
                                // Removal runs on the UI thread because the adapter backs the
                                // visible list; position is the index captured when the user
                                // confirmed.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.removeItem(position);
                                        // Removing the same index from pctList keeps it aligned
                                        // with the adapter rows.
                                        pctList.remove(position);
                                        deleteMode = false;
                                        updateDeleteState(deleteMode);
                                        flushListView();
                                    }
                                });
                                CommonUtils.showShortToast(activity, successfulText);

                                return;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        CommonUtils.showShortToast(activity, failureText);
                        return;
                    }
                    // Reached for any code other than 200; the success path returns earlier, and
                    // parse errors show the same toast in the catch.
                    CommonUtils.showShortToast(activity, failureText);
                }
            }
        });
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    /**
     * Either branch ends with the field flipped: matching values give !deleteMode, and differing
     * values give the argument, which is also the opposite. Callers here pass false only while
     * delete mode is on, so the call turns it off.
     */
    public void setDeleteMode(boolean deleteMode) {
        if (this.deleteMode == deleteMode) {
            this.deleteMode = !deleteMode;
        } else {
            this.deleteMode = deleteMode;
        }
        updateDeleteState(this.deleteMode);
    }

    /**
     * Copies the mode onto every item's del flag, which getView turns into the per-row delete
     * icon, then redraws the list.
     */
    private void updateDeleteState(boolean mode) {
        if (adapter != null) {
            int itemCount = adapter.getCount();
            for (int i = 0; i < itemCount; i++) {
                GroupListBean model = adapter.getItem(i);
                model.setDel(mode);
            }
        }
        flushListView();
    }

    public void setFragmentToActivityListener(PositionListener callback) {
        this.fragmentCallback = callback;
    }

    /**
     * Changes the refresh spinner 200 ms later on the handler's thread rather than immediately.
     */
    public void setRefreshing(final boolean enable) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(enable);
            }
        }, 200);
    }

    /**
     * Asks the adapter to redraw through runOnUiThread, so it is safe from callbacks; when already
     * on the main thread it runs inline.
     */
    private void flushListView() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                adapter.flushView();
            }
        });
    }


    /**
     * Lets the host skip a reload once group data has been parsed.
     */
    public boolean isWifiGroupLoaded() {
        return wifiGroupLoaded;
    }

    /**
     * Stores the raw response under the file name "WifiGroup"; String.getBytes() with no argument
     * encodes with the platform's default charset.
     */
    public void saveWifiGroup(Context context, String data) {
        FileUtil.saveFileToFileDir(context, "WifiGroup", data.getBytes());
    }

    /**
     * Parses on the calling thread, then rebuilds the list on the UI thread. The order there is:
     * disable items, clear, add, redraw, rebuild pctList, re-enable, record the count, and show
     * the empty message if nothing was added.
     */
    public void analysisWifiGroupList(String result) {
        wifiGroupLoaded = true;
        deleteMode = false;
        com.google.gson.Gson jsonMapper = new com.google.gson.Gson();
        // Gson maps the whole response to LightsBean and the group list is read from its data
        // part; a null group list leaves the adapter empty.
        final List<GroupListBean> groupListBeen = jsonMapper.fromJson(result, LightsBean.class).getData()
                .getGroupList();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Items stay disabled while the adapter is cleared and refilled, so taps cannot
                // reach half-built rows.
                adapter.setAllItemsEnabled(false);
                adapter.clearAll();
                if (groupListBeen != null) {
                    adapter.addAll(groupListBeen);
                }
                flushListView();
                // searchTab must run after addAll, because it walks the adapter to build pctList
                // in row order.
                searchTab();
                adapter.setAllItemsEnabled(true);
                groupCount = adapter.getCount();
                setEmptyVisibility(adapter.getCount() == 0);
            }
        });
    }

    /**
     * Lets the host set the count it reads through getGroupCount; analysisWifiGroupList overwrites
     * it after each load.
     */
    public void setGroupCount(int count) {
        groupCount = count;
    }

    public int getGroupCount() {
        return groupCount;
    }

    //判断是否有新数据，如有更新
    private void searchTab() {
        // For each row, chooses the brightness pair to remember and keeps the local store in step.
        // No stored pair: the server pair is inserted, with 0/0 replaced by 50/50. Stored pair: a
        // server pair of 0/0 or one equal to it keeps the stored pair; any other server pair
        // overwrites it.
        pctList.clear();
        pctStore = APP.getDataHelper(activity);
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            GroupListBean model = adapter.getItem(i);
            int pct1 = (int) model.getPct1();
            int pct2 = (int) model.getPct2();
            PCT pct = pctStore.queryPct(model.getId());

            // Example: a new group reported as 0/0 is stored and remembered as 50/50, so switching
            // it on later has a non-zero level to send.
            if (pct == null) {
                if (pct1 == 0 && pct2 == 0) {
                    pct1 = 50;
                    pct2 = 50;
                }
                pctStore.insertPct(model.getId(), pct1, pct2, 0, 0);
                pctList.add(new PCT(model.getId(), pct1, pct2));
            } else {
                // A server 0/0 never overwrites a stored pair, so a group reported at 0/0 keeps
                // its last non-zero level here; for example, a stored 70/30 stays 70/30.
                if ((pct1 == 0 && pct2 == 0) || (pct1 == pct.getPct1() && pct2 == pct.getPct2())) {
                    pctList.add(pct);
                } else {
                    pctStore.updatePct(model.getId(), pct1, pct2, 0, 0);
                    pctList.add(new PCT(model.getId(), pct1, pct2));
                }
            }
        }
    }

    //切换整组灯泡的开关状态
    private void applyGroupStatus(final int position) {
        // Turns a whole group off or on by sending each bulb a brightness command, then reports
        // the outcome. Success and failure counts live on the row's model and are reset to 0
        // first, so each bulb's callback can tell when it is the last one.
        GroupListBean fragModel = adapter.getItem(position);
        fragModel.setSuccNum(0);
        fragModel.setFailNum(0);
        // A model at 0/0 takes the remembered pair from pctList at the same position, so switching
        // on restores a level instead of sending 0.
        if (fragModel.getPct1() == 0 && fragModel.getPct2() == 0) {
            PCT pctBean = pctList.get(position);
            fragModel.setPct1(pctBean.getPct1());
            fragModel.setPct2(pctBean.getPct2());
        }

        float pct1, pct2;
        // sw 1 means the group is on, so the command sends 0/0 to turn it off; otherwise it sends
        // the model's pair to turn it on.
        if (fragModel.getSw() == 1) {//开着
            pct1 = 0;
            pct2 = 0;
        } else {
            pct1 = fragModel.getPct1();
            pct2 = fragModel.getPct2();
        }

        List<MacListBean> macListBeen = fragModel.getMacList();
        // With no bulbs there is nothing to send, and the method returns before any request is
        // made.
        if (macListBeen == null || (macListBeen.size() == 0)) {
            return;
        }

        int size = macListBeen.size();
        for (int i = 0; i < size; i++) {
            // addFloatTimerTask returns false when it does not accept the task; the first refusal
            // hands the whole change to a server request and stops queuing the rest.
            if (!((ThreeActivity) (activity)).addFloatTimerTask(macListBeen.get(i).getMac(), pct1, pct2, position, false, new TimerService.ResultCallback() {
                @Override
                public void onSuccess(int index) {
                    LogUtil.logDebug("aaaaa  TwoFragment", "onSuccess() " + index);
                    GroupListBean fragModel = adapter.getItem(index);
                    synchronized (fragModel) {
                        fragModel.setSuccNum(fragModel.getSuccNum() + 1);
                        if (fragModel.getSuccNum() == 1) {

                        }
                        // Only when every bulb has confirmed is the new state reported with isLocal 1
                        // and the switch flipped on screen. sendGroupPct reads sw, so it goes first.
                        if (fragModel.getSuccNum() == fragModel.getMacList().size()) {
                            sendGroupPct(index, 1);
                            updateSwitchView(index, true);
                        }

                        // Once every bulb has answered and at least one failed, a server request
                        // without the isLocal flag is made; its reply's counts decide the switch
                        // state.
                        if (fragModel.getFailNum() + fragModel.getSuccNum() == fragModel.getMacList().size()) {
                            if (fragModel.getFailNum() != 0) {
                                sendGroupPct(index, 0);
                            }

                        }
                    }

                }

                @Override
                public void onFailure(int index) {
                    LogUtil.logDebug("aaaaa  TwoFragment", "onError() " + index);
                    GroupListBean fragModel = adapter.getItem(index);
                    synchronized (fragModel) {
                        fragModel.setFailNum(fragModel.getFailNum() + 1);
                        // All bulbs failing and the last answer being a failure both lead to the
                        // same server request; callbacks lock the model, so two callbacks cannot
                        // both miss the final count.
                        if (fragModel.getFailNum() == fragModel.getMacList().size()) {
                            sendGroupPct(index, 0);
                        } else if (fragModel.getFailNum() + fragModel.getSuccNum() == fragModel.getMacList().size()) {
                            sendGroupPct(index, 0);
                        }
                    }
                }

            })) {
                // The refused bulb and all later ones are left to the server request made here.
                sendGroupPct(position, 0);
                break;
            }

        }
    }


    /**
     * Posts the group's command to WIFI_CTR. With isLocal 1 it only reports a change the bulbs
     * already confirmed, and most failures stay silent. Without the flag, a code 200 reply's all
     * and fail counts flip the switch and may open the failure popup.
     */
    private void sendGroupPct(final int position, final int isLocal) {
        GroupListBean fragModel = adapter.getItem(position);
        // Same fallback as in applyGroupStatus: a model at 0/0 borrows the remembered pair, so the
        // posted values match what the bulbs were sent.
        if (fragModel.getPct1() == 0 && fragModel.getPct2() == 0) {
            PCT pctBean = pctList.get(position);
            fragModel.setPct1(pctBean.getPct1());
            fragModel.setPct2(pctBean.getPct2());
        }
        okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder()
                .add("token", APP.getUserToken(activity))
                .add("groupNum", fragModel.getGroupNum() + "");
        // The posted pair mirrors the command: 0/0 when the model is still marked on (sw 1),
        // otherwise the stored shares.
        if (fragModel.getSw() == 1) {
            builder.add("pct1", "0")
                    .add("pct2", "0");
        } else {
            builder.add("pct1", fragModel.getPct1() + "")
                    .add("pct2", fragModel.getPct2() + "");
        }
        // The isLocal field is added only when it is 1; for 0 the form has no isLocal field at
        // all.
        if (isLocal == 1) {
            builder.add("isLocal", isLocal + "");
        }
        LogUtil.logDebug("aaaaa  TwoFragment", " isLocad = " + isLocal);
        HttpUtils.request(activity, NetworkUtilsCode.WIFI_CTR, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // A network failure matters only for the server-driven case: the row's spinner
                // stops with its old state and a toast is shown.
                if (isLocal != 1) {
                    updateSwitchView(position, false);
                    CommonUtils.showShortToast(activity, failedText);
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // A missing response or body shows the error toast even for isLocal 1.
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }

                String result = response.body().string();
                LogUtil.logDebug("aaaaa  TwoFragment reg", result + "");
                if (result == null) {
                    CommonUtils.showShortToast(activity, errorText);
                } else {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        int code = jsonObject.getIntValue("code");
                        switch (code) {
                            case 200:
                                // Example: a reply with all 4 and fail 1 flips the switch because
                                // 4 > 1, then opens the popup reporting 1 unreachable bulb; all 4
                                // and fail 4 leaves the switch as it was.
                                if (isLocal != 1) {
                                    JSONObject datae = jsonObject.getJSONObject("data");

                                    if (datae != null) {
                                        int allNum = datae.getIntValue("all");
                                        int failNum = datae.getIntValue("fail");
                                        updateSwitchView(position, allNum > failNum);
                                        if (failNum > 0) {
                                            setDialogVisible(true);
                                            // Japanese locales get showRetryMessage, which takes
                                            // its wording around the '*' marks in
                                            // bulbNotReachableText; other locales get
                                            // showDeviceError's layout.
                                            if (CommonUtils.isJapanese(activity)) {
                                                showRetryMessage(failNum + "", fragModel.getName());
                                            } else {
                                                showDeviceError(failNum + "", fragModel.getName());
                                            }

                                        }
                                    } else {
                                        updateSwitchView(position, false);
                                    }


                                }

                                return;
                            default:
                                // Any other code, and any parse error below, stops the spinner
                                // with the old state and shows the error toast, unless isLocal is
                                // 1.
                                if (isLocal != 1) {
                                    CommonUtils.showShortToast(activity, errorText);
                                    updateSwitchView(position, false);
                                }
                                return;
                        }
                    } catch (Exception e) {
                        if (isLocal != 1) {
                            CommonUtils.showShortToast(activity, errorText);
                            updateSwitchView(position, false);
                        }
                        return;
                    }
                }
            }
        });

    }

    /***************
     * 停止整体操作，改变按钮图标
     *****************/
    private void updateSwitchView(final int position, final boolean result) {
        // With result true it flips sw; in every case it clears the animating flag. Only when the
        // row is on screen does it also stop the spinner and repaint the switch, button, count
        // badge, percentage and slider from the new state.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                GroupListBean fragModel = adapter.getItem(position);
                // The flip is the only place sw changes after a command; callers that want a
                // specific end state set sw to its opposite first, as saveGroupPct does.
                if (result) {
                    if (fragModel.getSw() == 1) {//开
                        fragModel.setSw(0);
                    } else {
                        fragModel.setSw(1);
                    }
                }
                fragModel.setAnimator(false);
                LogUtil.logDebug("aaaaa  TwoFragment", "updateSW2  " + result + " item.getSw() " + fragModel.getSw());
                int first = listView.getFirstVisiblePosition();
                int last = listView.getLastVisiblePosition();
                // Off-screen rows have no child view to update; getView draws them from the model
                // when they scroll back in.
                if (position >= first && position <= last) {
                    View view = listView.getChildAt(position - first);
                    GroupListAdapter.ItemHolder holder = (GroupListAdapter.ItemHolder) view.getTag();
                    holder.onOffImage.stopRun();
                    int pct = (int) (fragModel.getPct1() + fragModel.getPct2());
                    if (result) {
                        if (fragModel.getSw() == 0) {//关
                            holder.onOffImage.setImageResource(R.drawable.off_button);
                            holder.onOffSwitch.resetState(false);
                            holder.numText.setBackgroundResource(R.drawable.text_back_off);
                            holder.pctText.setText("0%");
                            holder.thumbSeekbar.setAnimatorProgress(0);
                        } else {

                            holder.onOffImage.setImageResource(R.drawable.on4);
                            holder.onOffSwitch.resetState(true);
                            holder.numText.setBackgroundResource(R.drawable.round_background_color);
                            holder.onOffIcon.setImageResource(R.drawable.on_button);


                            // An on group whose shares add to 0 is shown as 100%, so a switched-on
                            // row never shows 0%.
                            if (pct == 0) {
                                pct = 100;
                            }
                            holder.pctText.setText(pct + "%");
                            holder.thumbSeekbar.setAnimatorProgress(pct);

                        }
                    } else {
                        // With result false only the switch widget is reset, to the unchanged sw,
                        // which undoes the visual toggle from the tap.
                        holder.onOffSwitch.resetState(fragModel.getSw() == 1);
                    }

                }

            }
        });

    }

    /**
     * Shows or hides the touch-absorbing progress overlay on the UI thread; sendGroupPctRequest
     * shows it and hides it on every outcome.
     */
    private void setProgressVisible(final boolean visible) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (visible) {
                    progressLayout.setVisibility(View.VISIBLE);
                } else {
                    progressLayout.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * Adapter for the group rows. getView binds one GroupListBean to a recycled row and attaches
     * listeners that route switch taps, slider drags and delete taps back to the fragment by
     * position.
     */
    class GroupListAdapter extends ActivityListAdapter<GroupListBean> {
        public GroupListAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GroupListBean fragModel = getItem(position);
            ItemHolder holder;
            // Rows are recycled, so the holder is kept in the view's tag and every visible
            // property is set again below; a property left unset would keep the previous group's
            // value.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_lights_list2, null);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // This row layout is also used elsewhere; the group list keeps its listItemLayout
            // hidden.
            holder.listItemLayout.setVisibility(View.GONE);
            holder.numText.setText(fragModel.getSubsetNum() + "");
            Glide.with(activity).load(OtherCode.SMART + fragModel.getImageUrl())
                    .placeholder(R.drawable.add_schedule)
                    .error(R.drawable.add_schedule)
                    .transform(new ImageTransformation(activity))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.iconView);
            // Image paths containing "upload" get 8 px of padding, and every other path gets none;
            // both branches set it because the view may be recycled.
            if (fragModel.getImageUrl().indexOf("upload") != -1) {
                holder.iconView.setPadding(8, 8, 8, 8);
            } else {
                holder.iconView.setPadding(0, 0, 0, 0);
            }

            // A group with no bulbs online hides its timer, percentage, away text and switch
            // controls, so it cannot be switched.
            if (fragModel.getOnlineNum() == 0) {
                holder.timerText.setVisibility(View.INVISIBLE);
                holder.pctText.setVisibility(View.INVISIBLE);
                holder.awayText.setVisibility(View.INVISIBLE);
                holder.onOffSwitch.setVisibility(View.GONE);
                holder.onOffImage.setVisibility(View.GONE);

            } else {
                boolean isTime = fragModel.getTime() != null && fragModel.getTime().length() != 0;
                boolean isAway = fragModel.getAwayMode() != null && fragModel.getAwayMode().length() != 0;
                if (isTime) {
                    holder.timerText.setVisibility(View.VISIBLE);
                } else {
                    holder.timerText.setVisibility(View.INVISIBLE);
                }

                if (isAway) {
                    holder.awayText.setVisibility(View.GONE);
                } else {
                    holder.awayText.setVisibility(View.GONE);

                }


                // The text begins with two spaces when a timer exists, so the first space can be
                // replaced by an icon; the away part follows the same pattern.
                String sTime = "";
                if (isTime) {
                    sTime += "  ";
                    sTime += fragModel.getTime();
                    sTime += " ";
                }
                if (isAway) {
                    sTime += "  ";
                    sTime += fragModel.getAwayMode();
                }
                SpannableString spannableTime = new SpannableString(sTime);
                if (isTime) {
                    int timerWidth = screenSize / 30;
                    Drawable timer = getResources().getDrawable(R.drawable.timer);
                    timer.setBounds(0, 0, timerWidth, timerWidth);//必须设置图片大小，否则不显示
                    spannableTime.setSpan(new ImageSpan(timer), 0, 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                if (isAway) {
                    int awayWidth = screenSize / 30;
                    Drawable away = getResources().getDrawable(R.drawable.away1);
                    away.setBounds(0, 0, awayWidth, awayWidth);//必须设置图片大小，否则不显示
                    // The away icon goes at time.length() + 3: two leading spaces, the time, then
                    // one trailing space. For a 5-character time the icon lands at index 8, the
                    // first space before the away text.
                    int start = isTime ? fragModel.getTime().length() + 3 : 0;
                    spannableTime.setSpan(new ImageSpan(away), start, start + 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                LogUtil.logDebug("aaaaa  TwoFragment", "spannableTime: " + spannableTime);
                LogUtil.logDebug("aaaaa  TwoFragment", "sTime: " + sTime);
                holder.timerText.setText(spannableTime);
                holder.onOffSwitch.setKeyState(fragModel.getSw() == 1);
                // Each listener reads its position back from the view's tag, because recycled
                // views keep old listeners and the tag is updated on every bind.
                holder.onOffSwitch.setTag(position);
                holder.onOffSwitch.setOnPressedListener(new WindowRefresh.OnPressedListener() {

                    @Override
                    public void onPressed(View view, boolean isPressed) {
                        int position = (int) view.getTag();
                    }
                });
                holder.onOffImage.setVisibility(View.VISIBLE);
                if (fragModel.getSw() == 1) {
                    holder.onOffImage.setImageResource(R.drawable.on4);
                } else {
                    holder.onOffImage.setImageResource(R.drawable.off_button);
                }

                holder.onOffImage.setTag(position);
                holder.onOffImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isDeleteMode()) {
                            setDeleteMode(false);
                            return;
                        }

                        int pst = (int) v.getTag();
                        GroupListBean model = getItem(pst);
                        // The animating flag blocks a second switch command while one is in
                        // flight; updateSwitchView clears it once a result is known.
                        if (!model.isAnimator()) {
                            setItemAnimating(pst, true);
                            applyGroupStatus(pst);
                        }

                    }
                });

                // Restores the spinner on rows that scroll back into view while their command is
                // still pending.
                if (fragModel.isAnimator()) {
                    LogUtil.logDebug("aaaaa  TwoFragment", "fragModel.isAnimator() " + fragModel.isAnimator());
                    holder.onOffImage.startRefresh(fragModel.getSw() == 1);
                } else {
                    holder.onOffImage.stopRun();
                }

                holder.pctText.setVisibility(View.INVISIBLE);
                int pct = (int) (fragModel.getPct1() + fragModel.getPct2());

                holder.thumbSeekbar.setAnimatorProgress(pct);


                holder.pctText.setText(pct + "%");

            }
            // The count badge is colored only for a group that is both on and has bulbs online;
            // every other case gets the off background.
            if (fragModel.getSw() == 1 && fragModel.getOnlineNum() != 0) {
                holder.numText.setBackgroundResource(R.drawable.round_background_color);
            } else {
                holder.numText.setBackgroundResource(R.drawable.text_back_off);
            }
            holder.infoText.setText(fragModel.getName() + "");

            if (fragModel.getEarthHour() > 0) {
                holder.foliageText.setVisibility(View.VISIBLE);
                // earthHour is drawn as one tree per 6 units and one leaf per leftover unit; 14
                // gives 2 trees and 2 leaves.
                int tree = fragModel.getEarthHour() / 6;
                int foliage = fragModel.getEarthHour() % 6;
                Drawable foliageBg = activity.getResources().getDrawable(R.drawable.foliage);
                foliageBg.setBounds(0, 0, 15, 15);
                Drawable treeBg = activity.getResources().getDrawable(R.drawable.tree);
                treeBg.setBounds(0, 0, 15, 15);
                StringBuffer sb = new StringBuffer();
                // One placeholder space per icon is built first, then each space is covered by an
                // ImageSpan: trees at the start, then leaves.
                for (int i = 0; i < (tree + foliage); i++) {
                    sb.append(" ");
                }
                SpannableString spannableString = new SpannableString(sb);
                for (int i = 0; i < tree; i++) {
                    spannableString.setSpan(new ImageSpan(treeBg), i, i + 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                for (int i = 0; i < foliage; i++) {
                    spannableString.setSpan(new ImageSpan(foliageBg), tree + i, tree + i + 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                holder.foliageText.setText(spannableString);
            } else {
                holder.foliageText.setVisibility(View.GONE);
            }

            // The slider's listener throttles live changes while dragging and sends a final,
            // counted command when the finger lifts.
            holder.thumbSeekbar.setTag(position);
            holder.thumbSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int pst = (int) seekBar.getTag();
                    GroupListBean fragModel = null;
                    try {
                        fragModel = getItem(pst);
                    } catch (Exception e) {
                    }

                    // Only changes made while drag is set, between onStartTrackingTouch and
                    // onStopTrackingTouch, are acted on; programmatic setAnimatorProgress calls
                    // leave drag false and are ignored.
                    if (fragModel == null || !fragModel.isDrag()) {
                        return;
                    }

                    LogUtil.logDebug("aaaaa  TwoFragment", "onProgressChanged() ");
                    if (fragModel.getOnlineNum() == 0) {//off
                        return;
                    }

                    // The latest position and value are stored before the throttle check, so a
                    // change dropped below can still be replayed by the timeout listener.
                    dragPosition = pst;
                    progressValue = progress;
                    // A change goes through only if the timer is finished or timed out, and it
                    // restarts the timer with 100; otherwise the change is dropped here.
                    if (timeoutTimer.isFinished()) {
                        timeoutTimer.startTimer(100);
                    } else {
                        if (timeoutTimer.isTimedOut()) {
                            timeoutTimer.startTimer(100);
                        } else {
                            return;
                        }

                    }

                    // Splits the new level in the group's existing ratio. With shares 30 and 20
                    // (total 50) and progress 80, the first share becomes 80 × 30/50 = 48 and the
                    // rest is 32. A total of 0 gives the whole level to the first share.
                    float pct1 = fragModel.getPct2() + fragModel.getPct1();
                    float pct2 = fragModel.getPct1();
                    pct2 = pct1 == 0 ? progress : progress * (pct2 / pct1);
                    pct1 = progress - pct2;

                    List<MacListBean> macListBeen = fragModel.getMacList();
                    if (macListBeen == null || macListBeen.size() == 0) {
                        return;
                    }

                    int size = macListBeen.size();
                    // Live drag commands are queued with the true flag and callbacks that only
                    // log; no success counting or server report happens until the drag ends.
                    for (int i = 0; i < size; i++) {
                        ((ThreeActivity) (activity)).addFloatTimerTask(macListBeen.get(i).getMac(), pct2, pct1, pst, true, new TimerService.ResultCallback() {
                            @Override
                            public void onSuccess(int index) {
                                LogUtil.logDebug("aaaaa  TwoFragment", "onSuccess() " + index);

                            }

                            @Override
                            public void onFailure(int index) {
                                LogUtil.logDebug("aaaaa  TwoFragment", "onError() " + index);

                            }

                        });
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    LogUtil.logDebug("aaaaa  TwoFragment", "onStartTrackingTouch() ");
                    // Resets the timer so the first change of this drag is sent immediately, then
                    // marks the row as dragging.
                    timeoutTimer.setFinished(true);
                    timeoutTimer.setStatus(1);
                    int pst = (int) seekBar.getTag();
                    getItem(pst).setDrag(true);
                    // Pull-to-refresh stays disabled until onStopTrackingTouch turns it back on.
                    setSwipeEnabledFalse();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    LogUtil.logDebug("aaaaa  TwoFragment", "onStopTrackingTouch() ");
                    timeoutTimer.setStatus(2);
                    setSwipeEnabledTrue();
                    int pst = (int) seekBar.getTag();
                    int pct2 = seekBar.getProgress();
                    GroupListBean fragModel = null;
                    try {
                        fragModel = getItem(pst);
                    } catch (Exception e) {
                    }

                    if (fragModel == null) {
                        return;
                    }
                    // Clearing drag also makes a still-pending timeout replay return early in
                    // onProgressDragged.
                    fragModel.setDrag(false);
                    if (fragModel.getOnlineNum() == 0) {
                        return;
                    }

                    // Works on a copy, so the row's own shares stay unchanged until the command
                    // succeeds and saveGroupPct copies the values in.
                    GroupListBean model = new GroupListBean(fragModel.getPct1(), fragModel.getPct2(), fragModel.getGroupNum(), fragModel.getOnlineNum(), fragModel.getName(), fragModel.getMacList());
                    float pct = model.getPct2() + model.getPct1();
                    if (pct == 0) {
                        model.setPct1(pct2);
                    } else {
                        model.setPct1(model.getPct1() / pct * pct2);
                    }

                    model.setPct2(pct2 - model.getPct1());

                    // Sends the final level with success counting and a server report.
                    stopTouchLight2(pst, model);
                }
            });

            // Shows the delete icon when updateDeleteState has set the item's del flag.
            if (fragModel.isDel()) {
                holder.delIcon.setVisibility(View.VISIBLE);
            } else {
                holder.delIcon.setVisibility(View.GONE);
            }

            holder.delIcon.setTag(position);
            holder.delIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pst = (int) v.getTag();
                    // The position comes from the tag at tap time, then goes through the confirm
                    // dialog before any request.
                    confirmDeleteGroup(pst);
                }
            });
            return convertView;
        }

        /**
         * Looks up each row's views once and applies fixed styling; getView fills in per-group
         * values on every bind.
         */
        class ItemHolder {
            View listItemLayout;
            TextView titleText;
            ImageView iconView1;
            ImageView iconView;
            ImageView iconViewAlt;
            TextView numText;
            ImageView timerIcon;
            TextView pctText;
            TextView infoText;
            TextView timerText;
            TextView awayText;
            ImageView onOffIcon;
            WindowRefresh onOffSwitch;
            WindowRefreshImageView onOffImage;
            ImageView foliageIcon;
            TextView foliageText;
            ImageView delIcon;
            TextThumbSeekbar2 thumbSeekbar;

            public ItemHolder(View itemView) {

                listItemLayout = itemView.findViewById(R.id.ll_itemList_linear);

                titleText = (TextView) itemView.findViewById(R.id.tv_itemList_OneTitle);
                titleText.setTypeface(APP.getLightTypeface(activity));
                iconView1 = (ImageView) itemView.findViewById(R.id.iv_itemList_OneIcon);
                iconView = (ImageView) itemView.findViewById(R.id.iv_itemList_icon);


                // Both icon views are square at one fifth of screenSize; 1080 gives 216 px.
                ViewGroup.LayoutParams params = iconView.getLayoutParams();
                params.width = screenSize / 5;
                params.height = screenSize / 5;
                iconView.setLayoutParams(params);

                iconViewAlt = (ImageView) itemView.findViewById(R.id.xiv_itemList_icon);

                ViewGroup.LayoutParams params1 = iconViewAlt.getLayoutParams();
                params1.width = screenSize / 5;
                params1.height = screenSize / 5;
                iconViewAlt.setLayoutParams(params1);

                numText = (TextView) itemView.findViewById(R.id.tv_itemList_num);
                numText.setTypeface(APP.getLightTypeface(activity));
                timerIcon = (ImageView) itemView.findViewById(R.id.iv_itemList_timer);
                pctText = (TextView) itemView.findViewById(R.id.tv_itemList_pct);
                pctText.setTypeface(APP.getLightTypeface(activity));
                infoText = (TextView) itemView.findViewById(R.id.tv_itemList_info);
                infoText.setTypeface(APP.getLightTypeface(activity));
                timerText = (TextView) itemView.findViewById(R.id.tv_itemList_timer);
                timerText.setTypeface(APP.getLightTypeface(activity));
                CommonUtils.setTextSizePx(timerText, screenWidth / 35);
                awayText = (TextView) itemView.findViewById(R.id.tv_itemList_away);
                awayText.setTypeface(APP.getLightTypeface(activity));
                onOffIcon = (ImageView) itemView.findViewById(R.id.iv_itemList_onOff);
                onOffSwitch = (WindowRefresh) itemView.findViewById(R.id.wr_itemList_onOff);
                // Gives the switch widget its on color, in the off state, and its text color.
                onOffSwitch.setOnCircleState(colorOn, false);
                onOffSwitch.setOnTextColor(onTextColor);
                onOffImage = ((WindowRefreshImageView) itemView.findViewById(R.id.wriv_itemList_onOff));
                foliageIcon = (ImageView) itemView.findViewById(R.id.iv_itemList_foliage);
                foliageText = (TextView) itemView.findViewById(R.id.tv_itemList_foliage);
                thumbSeekbar = (TextThumbSeekbar2) itemView.findViewById(R.id.textThumbSeekbar2);
                thumbSeekbar.setVisibility(View.VISIBLE);
                thumbSeekbar.setTypeface(APP.getLightTypeface(activity));
                delIcon = (ImageView) itemView.findViewById(R.id.iv_itemList_del);
                // The empty listener makes the switch area clickable, so taps there do not become
                // row clicks that open the detail screen.
                itemView.findViewById(R.id.fl_itemList_onOff).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //on off switch.
                    }
                });
            }
        }
    }


    /**
     * downX and downY hold the press point for the drag test in the list touch listener.
     */
    private float downX, downY;
    private long lastTime = 0;
    /**
     * dragPosition starts at -1, so a timeout firing before any drag fails the range check in
     * onProgressDragged.
     */
    private int dragPosition = -1;
    private int progressValue = 0;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    if (fragmentCallback != null) {
                        fragmentCallback.onPositionChanged(2);
                    }
                    break;
            }

        }
    };


    /**
     * Sends the final slider level to every bulb, counting answers on the copied group under a
     * lock. When all succeed it saves the shares, flips the switch and reports with isLocal 1. If
     * any fail, a server-driven request follows once every bulb has answered.
     */
    private void stopTouchLight2(final int position, final GroupListBean group) {
        LogUtil.logDebug("aaaaa  TwoFragment", "stopTouchLight() ");

        if (group == null) {
            return;
        }

        List<MacListBean> macListBeen = group.getMacList();
        if (macListBeen == null || (macListBeen.size() == 0)) {
            return;
        }

        float pct1 = group.getPct1();
        float pct2 = group.getPct2();

        LogUtil.logDebug("aaaaa  TwoFragment", "stopTouchLight() pct1 = " + pct1);
        LogUtil.logDebug("aaaaa  TwoFragment", "stopTouchLight() pct2 = " + pct2);
        LogUtil.logDebug("aaaaa  TwoFragment", "stopTouchLight() macList.size() = " + macListBeen.size());

        int size = macListBeen.size();


        for (int j = 0; j < size; j++) {
            // A refused task sends the whole change to the server right away and stops queuing
            // bulbs, as in applyGroupStatus.
            if (!((ThreeActivity) (activity)).addFloatTimerTask(macListBeen.get(j).getMac(), pct1, pct2, position, false, new TimerService.ResultCallback() {
                @Override
                public void onSuccess(int index) {
                    LogUtil.logDebug("aaaaa  TwoFragment", "onSuccess() " + index);
                    synchronized (group) {
                        group.setSuccNum(group.getSuccNum() + 1);
                        if (group.getSuccNum() == 1) {

                        }
                        // saveGroupPct must run before updateSwitchView, because it sets sw to the
                        // value the flip then corrects.
                        if (group.getSuccNum() >= group.getMacList().size()) {
                            saveGroupPct(index, group);
                            updateSwitchView(index, true);
                            // With isLocal 1 a code 200 reply changes nothing on screen, so the
                            // switch is not flipped a second time.
                            sendGroupPctRequest(index, group, 1);

                        }

                        // Reached on the last answer when at least one bulb failed; the server
                        // request's reply then settles the switch.
                        if (group.getFailNum() + group.getSuccNum() >= group.getMacList().size()) {
                            if (group.getFailNum() != 0) {
                                sendGroupPctRequest(index, group, 0);
                            }

                        }
                    }

                }

                @Override
                public void onFailure(int index) {
                    LogUtil.logDebug("aaaaa  TwoFragment", "onError() " + index);
                    synchronized (group) {
                        group.setFailNum(group.getFailNum() + 1);
                        // All-failed and last-answer-failed both lead to the same server-driven
                        // request.
                        if (group.getFailNum() >= group.getMacList().size()) {
                            sendGroupPctRequest(index, group, 0);

                        } else if (group.getFailNum() + group.getSuccNum() >= group.getMacList().size()) {
                            sendGroupPctRequest(index, group, 0);

                        }
                    }
                }

            })) {
                // The refused bulb and all later ones are left to this request.
                sendGroupPctRequest(position, group, 0);
                break;
            }
        }
    }

    /**
     * Posts the slider's shares as given, unlike sendGroupPct, which posts 0/0 when sw is 1. The
     * progress overlay covers the page until the reply arrives.
     */
    private void sendGroupPctRequest(final int pst, final GroupListBean group, final int isLocal) {
        // The overlay is hidden on network failure and at the start of every response, before any
        // check.
        setProgressVisible(true);
        okhttp3.FormBody.Builder builder;
        // Only the isLocal 1 case adds the isLocal field; the value 0 is sent by leaving the field
        // out.
        okhttp3.FormBody.Builder builder1 = new okhttp3.FormBody.Builder()
                .add("token", APP.getUserToken(activity))
                .add("groupNum", group.getGroupNum() + "")
                .add("pct1", group.getPct1() + "")
                .add("pct2", group.getPct2() + "");
        if (isLocal == 1) {
            builder1.add("isLocal", isLocal + "");
        }
        builder = builder1;
        LogUtil.logDebug("aaaaa  TwoFragment", " isLocad = " + isLocal);
        HttpUtils.request(activity, NetworkUtilsCode.WIFI_CTR, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                setProgressVisible(false);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                setProgressVisible(false);
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }

                String result = response.body().string();
                LogUtil.logDebug("aaaaa  TwoFragment reg", result + "");
                if (result == null) {
                    CommonUtils.showShortToast(activity, errorText);
                } else {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        int code = jsonObject.getIntValue("code");
                        switch (code) {
                            case 200:
                                if (isLocal != 1) {
                                    JSONObject datae = jsonObject.getJSONObject("data");
                                    if (datae != null) {
                                        int allNum = datae.getIntValue("all");
                                        int failNum = datae.getIntValue("fail");
                                        // The shares are saved only when at least one bulb took
                                        // the command, and then the switch is flipped; all bulbs
                                        // failing leaves both unchanged.
                                        if (allNum > failNum) {
                                            saveGroupPct(pst, group);
                                        }
                                        updateSwitchView(pst, allNum > failNum);
                                        if (failNum > 0) {
                                            setDialogVisible(true);
                                            // Unlike sendGroupPct, this always uses
                                            // showDeviceError's layout, whatever the locale.
                                            showDeviceError(failNum + "", group.getName());
                                        }
                                    }
                                }
                                return;
                            // Non-200 codes and parse errors show the error toast whatever isLocal
                            // is; the row's switch is left alone.
                            default:

                                CommonUtils.showShortToast(activity, errorText);


                                return;
                        }
                    } catch (Exception e) {

                        CommonUtils.showShortToast(activity, errorText);
                        return;
                    }
                }
            }
        });

    }

    /**
     * Sets the row's animating flag and starts or stops the visible row's spinner on the UI
     * thread; off-screen rows pick up the flag in getView.
     */
    private synchronized void setItemAnimating(final int position, final boolean isAnimating) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GroupListBean group = adapter.getItem(position);
                group.setAnimator(isAnimating);
                int first = listView.getFirstVisiblePosition();
                int last = listView.getLastVisiblePosition();
                if (position >= first && position <= last) {
                    View view = listView.getChildAt(position - first);
                    GroupListAdapter.ItemHolder holder = (GroupListAdapter.ItemHolder) view.getTag();
                    if (isAnimating) {
                        holder.onOffImage.startRefresh(group.getSw() == 1);
                    } else {
                        holder.onOffImage.stopRun();
                    }
                }
            }
        });

    }

    /**
     * Copies a confirmed command into the row's model. A 0/0 command keeps the old shares, so the
     * next switch-on can reuse the previous level.
     */
    private void saveGroupPct(int position, GroupListBean result) {
        GroupListBean model = adapter.getItem(position);

        if (result.getPct1() + result.getPct2() != 0) {
            model.setPct1(result.getPct1());
            model.setPct2(result.getPct2());
        }
        // Sets sw to the opposite of the target state, because updateSwitchView(…, true) follows
        // at both call sites and flips it. A non-zero total gives 0 here and 1 after the flip; 0/0
        // gives 1 here and 0 after it.
        model.setSw((result.getPct1() + result.getPct2()) == 0 ? 1 : 0);

    }

    /**
     * The host supplies the blocking dialog used around group deletion; with no listener set,
     * openDialog and dismissDialog do nothing.
     */
    public void setDialogListener(DialogController listener) {
        this.dialogListener = listener;
    }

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
     * Called by the timeout listener to resend the last stored slider value. It checks the
     * position is still in range, the row is still being dragged and has bulbs online, then splits
     * the value like onProgressChanged and queues live commands that only log their results.
     */
    private void onProgressDragged(int position, int progress) {

        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        GroupListBean fragModel = adapter.getItem(position);
        if (!fragModel.isDrag()) {
            return;
        }
        LogUtil.logDebug("aaaaa  TwoFragment", "onProgressChanged() ");
        if (fragModel.getOnlineNum() == 0) {//off
            return;
        }

        // Uses a copy to compute the split, so the row's shares stay unchanged; with shares 30/20
        // and progress 60, the copy gets 36 and 24.
        GroupListBean model = new GroupListBean(fragModel.getPct1(), fragModel.getPct2(), fragModel.getGroupNum(), fragModel.getOnlineNum(), fragModel.getName(), fragModel.getMacList());
        float pct = model.getPct2() + model.getPct1();
        if (pct == 0) {
            model.setPct1(progress);
        } else {
            model.setPct1(model.getPct1() / pct * progress);
        }

        model.setPct2(progress - model.getPct1());

        List<MacListBean> macListBeen = fragModel.getMacList();
        if (macListBeen == null || macListBeen.size() == 0) {
            return;
        }

        for (int i = 0; i < macListBeen.size(); i++) {
            ((ThreeActivity) (activity)).addFloatTimerTask(macListBeen.get(i).getMac(), model.getPct1(), model.getPct2(), position, true, new TimerService.ResultCallback() {
                @Override
                public void onSuccess(int index) {
                    LogUtil.logDebug("aaaaa  TwoFragment", "onSuccess() " + index);

                }

                @Override
                public void onFailure(int index) {
                    LogUtil.logDebug("aaaaa  TwoFragment", "onError() " + index);

                }

            });
        }
    }

    /*******************
     * fragment 的生命周期
     *******************/
    @Override
    public void onHiddenChanged(boolean hidden) {
        // A hidden fragment is not shown; showing it reloads only while needsRefresh is still
        // true.
        super.onHiddenChanged(hidden);
        if (hidden) {
            visible = false;
        } else {
            visible = true;
            // needsRefresh starts true and this class only clears it, in updateNetWorkData, so
            // this path reloads only until the first reload request goes out.
            if (needsRefresh) {
                updateNetWorkData();
            }
        }
    }

    /*******************
     * isShown
     *******************/
    public boolean isShown() {
        // Both flags must hold: the fragment has not been hidden and is between onStart or
        // onResume and onPause. visible starts false, so nothing is shown until
        // onHiddenChanged(false) has run.
        return visible && started;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start asks for a reload, but updateNetWorkData sends it only while isShown is true.
        started = true;
        updateNetWorkData();

    }


    @Override
    public void onPause() {
        super.onPause();
        // Clearing started makes isShown false, so reload requests are skipped while paused.
        started = false;

    }


    @Override
    public void onResume() {
        super.onResume();
        // Sets started again after a pause; unlike onStart, this does not request a reload.
        started = true;
    }


    /*******************
     * 更新网络数据
     *******************/
    private void updateNetWorkData() {
        // Sends handler message 1 instead of calling the host directly, so the host callback runs
        // from the handler's message queue rather than inside this call.
        if (isShown()) {
            needsRefresh = false;
            handler.sendEmptyMessage(1);
        }
    }


}
