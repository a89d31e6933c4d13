/*
 * Shows the firmware status of the user's devices in a list and lets the user upgrade them one at
 * a time or all at once. A version check posts the token to the server, and its reply fills a
 * CheckStatusAdapter whose rows are drawn by status: 0, 1, -1 or 127. While the server answers
 * 127, a Handler message repeats the check every 10 seconds until another code arrives or the
 * activity is destroyed. Upgrade requests move rows to 127 first, then either refresh them from
 * the reply or put them back to 1 on failure. HTTP callbacks reach the views only through
 * runOnUiThread, and onDestroy cancels the calls tagged with this activity and stops the repeat
 * loop.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.tortera.smarthome.R;
import com.tortera.smarthome.adapter.ActivityListAdapter;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.checkstatus.CheckStatusBean;
import com.tortera.smarthome.code.checkstatus.CheckStatusDataBean;
import com.tortera.smarthome.code.checkstatus.UpgradeStatusDataBean;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.view.CenteredImageSpan;

import java.io.IOException;
import java.util.List;

public class DeviceCheckUpgrade extends BaseActivity {

    /**
     * The activity itself, passed as the first argument to every HttpUtils request and to
     * cancelCallWithTag in onDestroy, so that cancelling can find the calls made here.
     */
    private Activity activity;
    private ListView listView;
    private Button updateButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_check_upgrade;
    }

    @Override
    protected void initView() {
        activity = this;
        // Only the x size is kept; it sets the size of the arrow image drawn between the current
        // and new version.
        screenWidth = APP.getScreenSize(activity).x;
        listView = (ListView) findViewById(R.id.lv_checkUpgrade_list);
        updateButton = (Button) findViewById(R.id.btn_checkUpgrade_update);
        // Stays disabled until a version-check reply holds at least one row with status 1.
        updateButton.setEnabled(false);
    }

    @Override
    protected void initData() {
        token = APP.getUserToken(activity);
        updateText = getResources().getString(R.string.Update);
        successText = activity.getResources().getString(R.string.Successful);
        failureText = activity.getResources().getString(R.string.Failure);

        adapter = new CheckStatusAdapter(activity);
        listView.setAdapter(adapter);

        // Upgrade-all: every row still offering an upgrade (status 1) is shown as upgrading (127)
        // before one request upgrades all devices; rows in other states are left as they are.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** 禁用升级按钮 **/
                setUpgradeButtonEnabled(false);
                /** 遍历所有状态并修改为升级中 **/
                for (int i = 0; i < adapter.getCount(); i++) {
                    CheckStatusBean statusBean = adapter.getItem(i);
                    if (statusBean.getStatus() == 1) {
                        statusBean.setStatus(127);
                        refreshItem(i);
                    }
                }
                // Sent after the rows are marked, so a failed request can find the 127 rows and
                // return them to 1 through resetUpgrading(null).
                updateDeviceFirmware();
            }
        });

        setLeftImageVisible(true);
        setBaseTitle(updateText);

        /** 检测设备固件版本 **/
        checkDeviceSoftVer();
    }

    /**
     * Posted to the UI thread so the HTTP callbacks can call it; the null check covers a call that
     * arrives before initView has set the button.
     */
    private void setUpgradeButtonEnabled(final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (updateButton != null) {
                    updateButton.setEnabled(enabled);
                }
            }
        });
    }

    /**
     * Sets the button label from the last version-check code: 200 gives the plain label, 127 adds
     * "..." to show an upgrade is running, and any other code leaves the label unchanged.
     */
    private void setView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (updateButton != null) {
                    if (resultCode == 200) {
                        updateButton.setText(updateText);
                    } else if (resultCode == 127) {
                        updateButton.setText(updateText + "...");
                    }
                }
            }
        });
    }

    /**
     * Written only by the version-check callback and read by setView; the per-device and
     * upgrade-all callbacks use their own local code.
     */
    private int resultCode = 0;
    private String token;
    private String updateText;
    private String successText;
    private String failureText;
    private CheckStatusAdapter adapter;
    /**
     * Shown under a row whose status is 0.
     */
    private String noNewVersionText = "No new version";

    /**
     * Each call shows the progress dialog and posts the token; the Handler also calls this again
     * while the server keeps answering 127.
     */
    private void checkDeviceSoftVer() {
        /** 弹窗转圈提示 **/
        dialogView();

        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token);
        HttpUtils.request(activity, NetworkUtilsCode.CHECK_DEVICE_SOFTVER, builder, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call comes from onDestroy, so the callback does nothing and touches
                // no views.
                if (call.isCanceled()) {
                    /** 主动调用取消the Call的请求 **/
                } else {
                    /** 请求错误 **/
                    closeDialogView();
                    CommonUtils.showShortToast(activity, failureText);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                /** 关闭弹窗动画 **/
                closeDialogView();
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, failureText);
                    return;
                }

                // The body can be read once only, so the text is kept and passed on to the parsers
                // below.
                String text = response.body().string();
                LogUtil.logDebug("aaaaa DeviceCheckUpgrade reg", "" + text);
                if (text == null) {
                    CommonUtils.showShortToast(activity, failureText);
                    return;
                }

                try {
                    JSONObject jsonObject = JSONObject.parseObject(text);
                    // A reply with no code field yields 0 and falls to the default branch.
                    resultCode = jsonObject.getIntValue("code");

                    switch (resultCode) {
                        case 200:
                            /** 解析升级状态 **/
                            checkDeviceAni(text);
                            break;
                        case 127:
                            /** 禁用升级按钮 **/
                            setUpgradeButtonEnabled(false);
                            /** 延时10s / 10000ms 后重新检测 **/
                            handler.sendEmptyMessageDelayed(0x112, 10000L);
                            break;
                        default:
                            CommonUtils.showShortToast(activity, failureText);
                            break;
                    }

                    // Runs for every parsed code, so the label follows the latest version-check
                    // state.
                    setView();
                } catch (Exception e) {
                    CommonUtils.showShortToast(activity, failureText);
                }
            }
        });
    }

    /**
     * 检测设备固件版本 response
     *
     * @param text
     */
    private void checkDeviceAni(String text) {
        // The same text is parsed again into typed beans; fastjson above was used only to read the
        // code.
        com.google.gson.Gson objectMapper = new com.google.gson.Gson();
        CheckStatusDataBean dataBean =
                objectMapper.fromJson(text, CheckStatusDataBean.class);

        /** 清空适配器 **/
        List<CheckStatusBean> checkStatus = null;
        /** 添加 设备-版本信息 到适配器 **/
        if (dataBean != null) {
            // If the reply has no data or no status list, the exception is caught by the caller's
            // try and ends as the failure toast.
            checkStatus = dataBean.getData().getCheckStatus();
            /** 到有一个需要升级就启用按钮 **/
            for (CheckStatusBean statusBean : checkStatus) {
                // Enables the button when any row has status 1; nothing here disables it, so a
                // list with no such row leaves the button as it was.
                if (statusBean.getStatus() == 1) {
                    setUpgradeButtonEnabled(true);
                }
            }
        }

        // Runs even when parsing gave null, in which case the list is emptied.
        replaceItems(checkStatus);
    }

    /**
     * 单次升级
     *
     * @param index
     * @param mac
     */
    private void upgradeDeviceByMac(final int index, final String mac) {
        // Upgrades one device by MAC; the row was already set to 127 by its row button.
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("mac", mac);
        HttpUtils.requestPlain(activity, NetworkUtilsCode.UPDATE_DEVICE_FIRMWARE_BY_MAC, builder
                , true, 70L, new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (call.isCanceled()) {
                            /** 主动调用取消the Call的请求 **/
                        } else {
                            /** 请求错误 **/
                            resetUpgrading(mac);
                            CommonUtils.showShortToast(activity, failureText);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // An empty reply shows the toast but leaves the row at 127.
                        if (response == null || response.body() == null) {
                            CommonUtils.showShortToast(activity, failureText);
                            return;
                        }

                        String text = response.body().string();
                        LogUtil.logDebug("aaaaa DeviceCheckUpgrade reg", "" + text);
                        if (text == null) {
                            CommonUtils.showShortToast(activity, failureText);
                            return;
                        }

                        try {
                            JSONObject jsonObject = JSONObject.parseObject(text);
                            // Local code, so a per-device reply does not change the label chosen
                            // by setView.
                            int resultCode = jsonObject.getIntValue("code");

                            switch (resultCode) {
                                case 200:
                                    // The row is looked up by its MAC on the UI thread after a
                                    // 200 reply arrives, as the list may have been rebuilt.
                                    /** 升级成功消息处理 **/
                                    com.google.gson.Gson objectMapper = new com.google.gson.Gson();
                                    UpgradeStatusDataBean upgradeStatusDataBean =
                                            objectMapper.fromJson(text, UpgradeStatusDataBean.class);
                                    // Built here off the UI thread; only the Runnable below
                                    // changes the adapter.
                                    final List<CheckStatusBean> checkStatus = upgradeStatusDataBean != null ?
                                            upgradeStatusDataBean.getData().getCheckStatus() : null;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            int row = indexOfMac(mac);
                                            if (row < 0) {
                                                return;
                                            }
                                            CheckStatusBean checkStatusBean = adapter.getItem(row);
                                            // Example: if the first entry of the reply has status
                                            // 1, the row becomes 0 ("No new version"); any other
                                            // status keeps the row's own status, so a row at 127
                                            // keeps its spinner. In both cases the new version is
                                            // copied into the current one.
                                            if (checkStatus != null && checkStatus.size() > 0) {
                                                /** 设置状态 **/
                                                checkStatusBean.setStatus(checkStatus.get(0).getStatus() == 1 ?
                                                        0 : checkStatusBean.getStatus());
                                                /** 新版本到当前版本 **/
                                                checkStatusBean.setNowVer(checkStatusBean.getNewVer());
                                            }
                                            // Runs even when the reply had no entries, so the row
                                            // is redrawn from its current state.
                                            refreshItem(row);
                                        }
                                    });
                                    break;
                                case 127:
                                    /** 升级中，稍后重新检测 **/
                                    handler.removeMessages(0x112);
                                    handler.sendEmptyMessageDelayed(0x112, 10000L);
                                    break;
                                default:
                                    /** 请求失败 **/
                                    resetUpgrading(mac);
                                    CommonUtils.showShortToast(activity, failureText);
                                    break;
                            }
                        } catch (Exception e) {
                            CommonUtils.showShortToast(activity, failureText);
                        }
                    }
                });
    }

    /**
     * 全部升级
     */
    private void updateDeviceFirmware() {
        // Upgrade-all request; the listener above has already disabled the button and marked the
        // rows.
        FormBody.Builder builder = new FormBody.Builder().add("token", token);
        HttpUtils.requestPlain(activity, NetworkUtilsCode.UPDATE_DEVICE_FIRMWARE, builder
                , true, 70L, new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (call.isCanceled()) {
                            /** 主动调用取消the Call的请求 **/
                        } else {
                            /** 请求错误 **/
                            setUpgradeButtonEnabled(true);
                            // The null MAC returns every 127 row to 1 for a retry.
                            resetUpgrading(null);
                            CommonUtils.showShortToast(activity, failureText);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Re-enabled as soon as any reply comes, before the body is read or its
                        // code checked.
                        setUpgradeButtonEnabled(true);
                        if (response == null || response.body() == null) {
                            CommonUtils.showShortToast(activity, failureText);
                            return;
                        }

                        String text = response.body().string();
                        LogUtil.logDebug("aaaaa DeviceCheckUpgrade reg", "" + text);
                        if (text == null) {
                            CommonUtils.showShortToast(activity, failureText);
                            return;
                        }

                        try {
                            JSONObject jsonObject = JSONObject.parseObject(text);
                            int resultCode = jsonObject.getIntValue("code");

                            switch (resultCode) {
                                case 200:
                                    CommonUtils.showShortToast(activity, successText);
                                    /** 升级成功消息处理 **/
                                    UpdateDeviceAni(text);
                                    break;
                                case 127:
                                    /** 升级中，稍后重新检测 **/
                                    handler.removeMessages(0x112);
                                    handler.sendEmptyMessageDelayed(0x112, 10000L);
                                    break;
                                default:
                                    /** 请求失败 **/
                                    resetUpgrading(null);
                                    CommonUtils.showShortToast(activity, failureText);
                                    break;
                            }
                        } catch (Exception e) {
                            CommonUtils.showShortToast(activity, failureText);
                        }
                    }
                });
    }

    /**
     * 全部升级 response
     *
     * @param text
     */
    private void UpdateDeviceAni(String text) {
        // Unlike checkDeviceAni, this does not change the button's enabled state; the response
        // handler has already re-enabled it.
        com.google.gson.Gson objectMapper = new com.google.gson.Gson();
        UpgradeStatusDataBean dif = objectMapper.fromJson(text, UpgradeStatusDataBean.class);

        /** 清空适配器 **/
        List<CheckStatusBean> checkStatus = null;
        /** 添加 设备-版本信息 到适配器 **/
        if (dif != null) {
            checkStatus = dif.getData().getCheckStatus();
        }

        // A null parse result empties the list.
        replaceItems(checkStatus);
    }

    /**
     * Set in initView from the screen size and used only to size the arrow image.
     */
    private int screenWidth;

    /**
     * 在UI线程刷新指定item
     *
     * @param position
     */
    private synchronized void refreshItem(final int position) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (listView == null) {
                    return;
                }
                // The row must still exist at this position when the Runnable runs, as the list
                // may have been replaced since.
                CheckStatusBean statusBean = adapter.getItem(position);

                /**
                 * 1. 获取屏幕区域的起始 pos 和 last-visible pos.
                 * 2. 若 pos 在两者之间则会重新被绘制一次，否则不可被见则不存在重绘.
                 */
                int firstVisiblePos = listView.getFirstVisiblePosition();
                int lastVisiblePos = listView.getLastVisiblePosition();
                // Rows off screen have no child view; getView draws them from the bean when they
                // scroll into view.
                if (position < firstVisiblePos || position > lastVisiblePos) {
                    return;
                }
                // ListView 屏幕结构不变,Adapter 数据改变
                View view = listView.getChildAt(position - firstVisiblePos);
                CheckStatusAdapter.ViewHolder holder = (CheckStatusAdapter.ViewHolder) view.getTag();

                // Set before the status branches, which may replace it with a spanned text or
                // clear it.
                holder.versionView.setText(statusBean.getNowVer() + "");

                if (statusBean.getStatus() == 0) {
                    // update / progressBar / info
                    holder.infoView.setVisibility(View.VISIBLE);
                    holder.infoView.setText(noNewVersionText);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.updateView.setVisibility(View.GONE);
                } else if (statusBean.getStatus() == 1) {
                    // update / progressBar / info
                    String nowVersion = statusBean.getNowVer() + "   ";
                    int nowVersionLength = nowVersion.length();
                    SpannableString spannableString = new SpannableString(nowVersion + statusBean.getNewVer());
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.arrows_right);
                    // The arrow here is a twentieth of the screen width; getView draws it at a
                    // thirtieth.
                    drawable.setBounds(0, 0, screenWidth / 20, screenWidth / 20);
                    spannableString.setSpan(new CenteredImageSpan(drawable), nowVersionLength - 2, nowVersionLength - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.versionView.setText(spannableString);

                    holder.infoView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.updateView.setVisibility(View.VISIBLE);
                    holder.updateView.setEnabled(true);
                } else if (statusBean.getStatus() == -1) {
                    // update / progressBar / info
                    holder.versionView.setText("");
                    holder.infoView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.updateView.setVisibility(View.GONE);
                } else if (statusBean.getStatus() == 127) {
                    // update / progressBar / info
                    holder.infoView.setVisibility(View.GONE);
                    // Status 127 shows the spinner and a disabled button, so the row cannot be
                    // sent twice while it upgrades.
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.updateView.setVisibility(View.VISIBLE);
                    holder.updateView.setEnabled(false);
                }
            }
        });
    }

    /**
     * Clears and refills the adapter on the UI thread, where the ListView reads it.
     */
    private void replaceItems(final List<CheckStatusBean> items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared and refilled in one UI-thread step, so the ListView never sees a
                // half-built list.
                adapter.clearAll();
                if (items != null) {
                    adapter.addAll(items);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the current row of the device with this MAC, or -1. Called on the UI thread.
     */
    private int indexOfMac(String mac) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null MAC never matches, so it yields -1 and the caller skips the row.
            if (mac != null && mac.equals(adapter.getItem(i).getMac())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * On the UI thread, returns rows shown as upgrading (127) to status 1 so they can be retried.
     * A null MAC returns every such row.
     */
    private void resetUpgrading(final String mac) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < adapter.getCount(); i++) {
                    CheckStatusBean statusBean = adapter.getItem(i);
                    // Rows in other states are left as they are, so rows already updated by a
                    // reply keep their new state.
                    if (statusBean.getStatus() == 127
                            && (mac == null || mac.equals(statusBean.getMac()))) {
                        statusBean.setStatus(1);
                        refreshItem(i);
                    }
                }
            }
        });
    }

    /**
     * Binds each CheckStatusBean to a row and starts the per-device upgrade from that row's
     * button.
     */
    class CheckStatusAdapter extends ActivityListAdapter<CheckStatusBean> {
        /**
         * The same activity as the outer field; used to inflate the row layout.
         */
        private Activity activity;

        CheckStatusAdapter(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            CheckStatusAdapter.ViewHolder holder;
            CheckStatusBean statusBean = getItem(position);

            // A recycled view already holds its ViewHolder in its tag, so the findViewById lookups
            // happen only once per view.
            if (view == null) {
                view = View.inflate(activity, R.layout.item_check_device, null);
                holder = new CheckStatusAdapter.ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (CheckStatusAdapter.ViewHolder) view.getTag();
            }

            holder.nameView.setText(statusBean.getName());
            holder.versionView.setText(statusBean.getNowVer() + "");
            // Reset on each bind because the branches below append the new version to this text;
            // without the reset a recycled view would keep adding lines.
            holder.updateView.setText(R.string.Update);
            if (statusBean.getStatus() == 0) {
                // update / progressBar / info
                holder.infoView.setVisibility(View.VISIBLE);
                holder.infoView.setText(noNewVersionText);
                holder.progressBar.setVisibility(View.GONE);
                holder.updateView.setVisibility(View.GONE);
            } else if (statusBean.getStatus() == 1) {
                // update / progressBar / info
                String nowVersion = statusBean.getNowVer() + "   ";
                int nowVersionLength = nowVersion.length();
                SpannableString spannableString = new SpannableString(nowVersion + statusBean.getNewVer());
                Drawable drawable = DeviceCheckUpgrade.this.activity.getResources().getDrawable(R.drawable.arrows_right);
                drawable.setBounds(0, 0, screenWidth / 30, screenWidth / 30);
                spannableString.setSpan(new CenteredImageSpan(drawable), nowVersionLength - 2, nowVersionLength - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.versionView.setText(spannableString);

                holder.infoView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.updateView.setVisibility(View.VISIBLE);
                holder.updateView.setEnabled(true);
                // The button shows the label on its first line and the target version on a second
                // line.
                holder.updateView.append("\n" + statusBean.getNewVer());
            } else if (statusBean.getStatus() == -1) {
                // update / progressBar / info
                holder.versionView.setText("");
                holder.infoView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.updateView.setVisibility(View.GONE);
            } else if (statusBean.getStatus() == 127) {
                // update / progressBar / info
                holder.infoView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.updateView.setVisibility(View.VISIBLE);
                holder.updateView.setEnabled(false);
                holder.updateView.append("\n" + statusBean.getNewVer());
            }

            // The position is stored on the button so the shared listener knows which row was
            // pressed; it is set again on each bind because views are recycled.
            holder.updateView.setTag(position);
            holder.updateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time from the tag set in the last bind.
                    int index = (int) v.getTag();
                    CheckStatusBean mCheckStatusBean = getItem(index);
                    // 修改状态为 运行升级中...
                    mCheckStatusBean.setStatus(127);
                    refreshItem(index);

                    // 请求升级
                    upgradeDeviceByMac(index, mCheckStatusBean.getMac());
                }
            });

            return view;
        }

        /**
         * Holds the row's child views so getView and refreshItem can reach them without searching
         * the layout again.
         */
        class ViewHolder {
            TextView nameView;
            TextView versionView;
            TextView infoView;
            ProgressBar progressBar;
            TextView updateView;

            ViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.tv_checkDevice_name);
                versionView = (TextView) view.findViewById(R.id.tv_checkDevice_ver);
                infoView = (TextView) view.findViewById(R.id.tv_checkDevice_info);
                progressBar = (ProgressBar) view.findViewById(R.id.pb_checkDevice_loading);
                updateView = (TextView) view.findViewById(R.id.btn_checkDevice_update);
            }
        }
    }

    /**
     * Calls are cancelled first, so their callbacks take the cancelled branch; then the flag and
     * the message removal stop the polling loop before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        HttpUtils.cancelCallWithTag(activity);
        isAlive = false;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Cleared in onDestroy; the Handler checks it so a message already being handled does not
     * start a new check.
     */
    private boolean isAlive = true;

    /**
     * Created with the no-argument constructor, so it uses the Looper of the thread that builds
     * the activity and handles messages there.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isAlive) {
                switch (msg.what) {
                    case 0x112:
                        /** 超时自动查询更新进度是否完成 **/
                        checkDeviceSoftVer();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * The single progress dialog shown during a version check, dismissed when its reply or failure
     * comes.
     */
    private AlertDialog dialog;

    private void closeDialogView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog(dialog);
            }
        });
    }

    private void dialogView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows a new dialog only if none is showing, so repeated checks do not stack
                // dialogs.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = DialogUtil.showProgressDialog(activity);
                }
            }
        });
    }
}
