/*
 * Lets the user pick lights from a group passed in the launching Intent, delete the picked ones on
 * the server one after another, and switch any light on or off from its row. initView reads the
 * group name, number and MAC list, and initData builds one adapter item per MAC; row checkboxes
 * write their state into those items. Tapping done counts the checked items and starts a chain on
 * the Handler: each MSG_NEXT looks at the item at checkIndex, sends a delete request for a checked
 * one and moves on only when that request succeeds, until every item is passed and a result dialog
 * appears. Switch toggles send a single on/off request and roll the row back when it fails. One
 * shared progress dialog covers all requests.
 */
package com.tortera.smarthome.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.suke.widget.SwitchButton;
import com.tortera.smarthome.R;
import com.tortera.smarthome.adapter.ActivityListAdapter;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.deletelight.DeleteLightsCode;
import com.tortera.smarthome.listener.PermissionHandler;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;

public class DeleteLightsActivity extends BaseActivity implements View.OnClickListener {
    private String token;
    private String groupName;
    /**
     * Stays -1 when the Intent has no "groupNum" extra; sent unchanged as the group number of
     * every delete request.
     */
    private int groupNum;

    private TextView nameView, msg1View, msg2View;
    private ImageView markView;
    private ListView listView;

    private ArrayList<String> macList;
    /**
     * Bounds every loop and chain step over the adapter, since initData adds exactly this many
     * items.
     */
    private int macCount = 0;
    private DeleteLightsAdapter adapter;

    private Activity activity;
    /**
     * Cleared in onDestroy so a message that still arrives is dropped before it touches views or
     * starts a request.
     */
    private boolean alive = true;
    /**
     * Next adapter position the delete chain will examine; reset to 0 on each done tap.
     */
    private int checkIndex = 0;
    /**
     * Number of items checked at the done tap; this count, not a tally of server replies, is what
     * the result dialog shows.
     */
    private int checkedCount = 0;

    /**
     * Each MSG_NEXT advances the delete chain by one item.
     */
    private final int MSG_NEXT = 0x0102;
    private final int MSG_REFRESH = 0x0103;


    private String thereAreText, successfullyDeleteText,
            fromYourText, smartBulbsText, pleaseCheckText,
            okText, sureText,
            successText, failedText, failureText, successfulText,
            errorText, onAndOffDeleteText,selectBulbText;
    /**
     * Kept so openDialog can skip creating a second dialog while one is showing, and dismissDialog
     * can close it.
     */
    private AlertDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_delete_lights;
    }

    @Override
    protected void initView() {
        activity = this;

        Intent intent = getIntent();
        groupName = intent.getStringExtra("name");
        groupNum = intent.getIntExtra("groupNum", -1);
        macList = intent.getStringArrayListExtra("macList");
        // A missing list is treated as an empty group, so no items are built and done only shows
        // the selection hint.
        macCount = macList == null ? 0 : macList.size();

        nameView = (TextView) findViewById(R.id.tv_deleteLights_name);
        msg1View = (TextView) findViewById(R.id.tv_deleteLights_msg1);
        msg2View = (TextView) findViewById(R.id.tv_deleteLights_msg2);
        markView = (ImageView) findViewById(R.id.iv_deleteLights_mark);
        listView = (ListView) findViewById(R.id.lv_deleteLights_list);

        findViewById(R.id.btn_deleteLights_done).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The token is included in both the on/off and the delete requests.
        token = APP.getUserToken(activity);

        thereAreText = activity.getResources().getString(R.string.There_are);
        successfullyDeleteText = activity.getResources().getString(R.string.SuccessfullyDelete);
        fromYourText = activity.getResources().getString(R.string.FromYour);
        smartBulbsText = activity.getResources().getString(R.string.Smart_bulbs);
        pleaseCheckText = activity.getResources().getString(R.string.please_check);
        okText = activity.getResources().getString(R.string.OK);
        sureText = activity.getResources().getString(R.string.Sure);
        successText = activity.getResources().getString(R.string.Success);
        failedText = activity.getResources().getString(R.string.Failed);
        failureText = activity.getResources().getString(R.string.Failure);
        successfulText = activity.getResources().getString(R.string.Successful);
        errorText = activity.getResources().getString(R.string.Error);
        onAndOffDeleteText = activity.getResources().getString(R.string.ONAndOFFDelete);
        selectBulbText = activity.getResources().getString(R.string.SelectDeleteBulb);
        setLeftImageVisible(true);
        setBaseTitle("" + groupName);
        nameView.setText("" + groupName);
        
        String msg1 = "";

        // Japanese puts the quoted group name first; otherwise the count is spaced between the two
        // texts and the name comes last, e.g. 3 bulbs give thereAreText + " 3 " + smartBulbsText +
        // the quoted name.
        if (CommonUtils.isJapanese(activity)){
            msg1 = "\""+groupName+"\""+thereAreText + macCount + smartBulbsText;
        } else {
            msg1 = thereAreText + " " + macCount + " " + smartBulbsText + "\"" + groupName + "\"";
        }

        msg1View.setText("" +msg1);

        String msg2 = "";

        if (CommonUtils.isJapanese(activity)){
            msg2="\""+groupName+"\""+pleaseCheckText;
        } else {
            msg2 = pleaseCheckText+"\"" + groupName + "\"";
        }
        msg2View.setText("" + msg2);
        markView.setOnClickListener(this);

        // Items are created from each MAC in order with both boolean arguments false, so adapter
        // position i matches macList index i.
        adapter = new DeleteLightsAdapter(activity);
        ArrayList<DeleteLightsCode> arrayList = new ArrayList<>();
        for (int i = 0; i < macCount; i++) {
            arrayList.add(new DeleteLightsCode(false, macList.get(i), false));
        }
        adapter.addAll(arrayList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_deleteLights_mark:
                showMessage(onAndOffDeleteText, okText);
                break;

            case R.id.btn_deleteLights_done: {


                // Resetting both counters lets a later tap restart the chain from the first item.
                checkIndex = 0;
                checkedCount = 0;

                for (int i = 0; i < macCount; i++) {
                    if (adapter.getItem(i).isChecked())
                        checkedCount++;
                }

                // With nothing checked the chain is never started and only the hint dialog
                // appears.
                if (checkedCount == 0){
                    showMessage(selectBulbText, okText);
                    return;
                }

                // Starts the chain; the handler walks items itself, so one message is enough here.
                handler.sendEmptyMessage(MSG_NEXT);
            }
            break;
        }

    }

    private void showMessage(String title, String msg) {
        DialogUtil.showSimpleDialog(activity, title, msg);
    }

    /**
     * 改变灯的亮灯状态
     */
    private void setDeviceOpen(final int i, final boolean open) {
        // Sends sw=1 to switch a light on or sw=0 to switch it off; on any failure the row's
        // switch is set back to !open, and the item's stored state changes only on a reply with
        // code 200.
        openDialog();

        final DeleteLightsCode code = adapter.getItem(i);

        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("mac", code.getMac())
                .add("sw", (open ? 1 : 0) + "");

        HttpUtils.request(activity, NetworkUtilsCode.WIFI_CTR_SINGLE, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissDialog();
                CommonUtils.showShortToast(activity, failureText);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                dismissDialog();
                if (response == null || response.body() == null) {
                    // Reverting the switch fires its listener again, but the item's stored state
                    // still equals !open, so the listener's equality check returns without a
                    // second request.
                    setItemChecked(listView, i, !open);
                    CommonUtils.showShortToast(activity, failureText);
                    return;
                }

                String result = response.body().string();
                LogUtil.logDebug("aaaaa  DeleteLightsActivity reg", "" + result);

                if (result == null) {
                    setItemChecked(listView, i, !open);
                    CommonUtils.showShortToast(activity, failureText);
                    return;
                }

                try {
                    // A body that is not JSON, or lacks an integer "code", lands in the catch and
                    // is treated as a failure.
                    int errorCode = JSONObject.parseObject(result).getIntValue("code");
                    if (errorCode == 200) {
                        // Updating the model only on success means a row rebound later in getView
                        // shows the state the server accepted.
                        code.setOpen(open);
                        CommonUtils.showShortToast(activity, successfulText);
                    } else {
                        setItemChecked(listView, i, !open);
                        CommonUtils.showShortToast(activity, failureText);
                    }

                } catch (Exception e) {
                    setItemChecked(listView, i, !open);
                    CommonUtils.showShortToast(activity, failureText);
                }

            }
        });
    }

    /**
     * 删除单个设备
     */
    private void deleteDevice(String mac, int groupNum) {
        // One request per MAC, tied to the chain: success posts MSG_NEXT so the handler moves to
        // the next item, while any failure leaves the chain stopped with the remaining items
        // untouched and no result dialog.
        openDialog();

        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("groupNum", "" + groupNum)
                .add("mac", mac);

        HttpUtils.request(activity, NetworkUtilsCode.DEL_WIFI_DEVICE, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissDialog();
                CommonUtils.showShortToast(activity, failureText);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, failureText);
                    return;
                }

                String result = response.body().string();
                LogUtil.logDebug("aaaaa  DeleteLightsActivity reg", "" + result);

                if (result == null) {
                    CommonUtils.showShortToast(activity, failureText);
                    return;
                }

                try {
                    int errorCode = JSONObject.parseObject(result).getIntValue("code");
                    if (errorCode == 200) {
                        // The progress dialog stays open here; the next delete reuses it, and the
                        // handler dismisses it after the last item.
                        handler.sendEmptyMessage(MSG_NEXT);
                        CommonUtils.showShortToast(activity, successfulText);
                    } else {
                        // Without a MSG_NEXT the chain ends here, so dismissing is required to
                        // free the screen.
                        dismissDialog();
                        CommonUtils.showShortToast(activity, failureText);
                    }

                } catch (Exception e) {
                    dismissDialog();
                    CommonUtils.showShortToast(activity, failureText);
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (!alive)
                return;

            switch (msg.what) {
                case MSG_NEXT: {

                    // Example with 3 items where positions 0 and 2 are checked: 0 deletes, 1 is
                    // skipped, 2 deletes, then checkIndex is 3 and the result dialog shows
                    // checkedCount 2.
                    if (checkIndex >= macCount) {
                        dismissDialog();
                        showResultDialog(checkedCount);
                        return;
                    }

                    DeleteLightsCode code = adapter.getItem(checkIndex);
                    // Advanced before the request goes out, so the MSG_NEXT posted on success
                    // reads the following item.
                    checkIndex++;

                    // Unchecked items are skipped by posting straight to the next step, without a
                    // request or dialog.
                    if (code.isChecked())
                        deleteDevice(code.getMac(), groupNum);
                    else
                        handler.sendEmptyMessage(MSG_NEXT);
                }
                break;

                case MSG_REFRESH: {
                    // Redraws the list from the adapter's items.
                    adapter.flushView();
                }
                break;

            }
        }
    };

    private void openDialog() {
        // The dialog is not touched once the activity is destroyed, since a late network reply can
        // still call this.
        if (activity == null || activity.isDestroyed())
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Several requests may call this in turn; showing only when none is visible keeps
                // a single dialog on screen.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    View view = View.inflate(activity, R.layout.item_progress, null);
                    progressDialog = DialogUtil.showCustomDialog(activity, view);
                }
            }
        });
    }

    private void dismissDialog() {
        if (activity == null || activity.isDestroyed())
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, so callers such as network callbacks can use it from any
                // thread.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    private void showResultDialog(final int checkedCount) {

        // Skipped after destruction because it is reached from the end of the chain, which may
        // follow a late reply.
        if (activity == null || activity.isDestroyed())
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String msg = "";

                if (CommonUtils.isJapanese(activity)){
                    // Same word order as the header message: Japanese puts the quoted group name
                    // first, other languages put it last after the spaced count.
                    msg = "\"" + groupName + "\"" + successfullyDeleteText + checkedCount + fromYourText + "!";
                } else {
                    msg = successfullyDeleteText + " " + checkedCount + " " + fromYourText + "\"" + groupName + "\"!";
                }

                // Only the cancel callback acts: it returns RESULT_OK to the caller and closes the
                // screen; permission does nothing.
                DialogUtil.showDialogWithListener(activity, msg, okText, new PermissionHandler() {
                    @Override
                    public void permission() {

                    }

                    @Override
                    public void cancel() {
                        setResult(RESULT_OK);
                        activity.finish();
                    }
                });
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared before removing messages so anything already in progress also stops at the alive
        // check.
        alive = false;
        // A null token removes every pending message and callback of this handler, ending any
        // running delete chain.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Binds each row's checkbox to the item's checked flag and its switch to the item's on/off
     * state, using the row position stored as a view tag to find the item.
     */
    class DeleteLightsAdapter extends ActivityListAdapter<DeleteLightsCode> {

        private Activity activity;

        public DeleteLightsAdapter(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reads the outer adapter field, which is this same instance once initData has set it.
            DeleteLightsCode item = adapter.getItem(position);
            ViewHolder holder = null;

            // Rows are recycled, so each binding must reset views and listeners for the current
            // position.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.itme_delete_lights, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();


            // detach the recycled row's listener so it does not write into the previous item
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(item.isChecked());
            // The listener reads the position from the tag rather than capturing it, so a recycled
            // row always writes into the item it currently shows.
            holder.checkBox.setTag(Integer.valueOf(position));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int tag = (Integer) buttonView.getTag();
                    adapter.getItem(tag).setChecked(isChecked);
                }
            });

            // The tag is set before setChecked because the previous listener can fire during
            // setChecked and reads this tag.
            holder.switchButton.setTag(Integer.valueOf(position));
            // If that earlier listener fires, it compares with this same item's stored state,
            // which matches the value set here, so the equality guard stops a request.
            holder.switchButton.setChecked(item.isOpen());
            holder.switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    LogUtil.logDebug("aaaaa  DeleteLightsActivity", "onCheckedChanged");
                    int i = (Integer) view.getTag();
                    // Skips calls where the switch only mirrors the stored state, such as
                    // rebinding or a rollback, so only a real user toggle sends a request.
                    if (isChecked == getItem(i).isOpen())
                        return;
                    setDeviceOpen(i, isChecked);
                }

            });
            return convertView;
        }

        class ViewHolder {
            CheckBox checkBox;
            ImageView offlineIcon;
            SwitchButton switchButton;

            public ViewHolder(View view) {
                checkBox = (CheckBox) view.findViewById(R.id.cb_deleteLight_check);
                offlineIcon = (ImageView) view.findViewById(R.id.iv_deleteLight_offline);
                switchButton = (SwitchButton) view.findViewById(R.id.switchBtn_deleteLight);
            }
        }
    }

    /**
     * Called from network callbacks, so the change is posted to the UI thread.
     */
    public void setItemChecked(final ListView listView, final int position, final boolean isChecked) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int firstPosition = listView.getFirstVisiblePosition();
                int lastPosition = listView.getLastVisiblePosition();
                // Off-screen rows have no view to update; they take the item's stored state when
                // getView binds them again.
                if (position >= firstPosition && position <= lastPosition) {
                    // Child views hold only visible rows, so the adapter position is converted to
                    // a child index by subtracting the first visible position.
                    View view = listView.getChildAt(position - firstPosition);
                    DeleteLightsAdapter.ViewHolder holder = (DeleteLightsAdapter.ViewHolder) view.getTag();
                    holder.switchButton.setChecked(isChecked);
                }
            }
        });
    }

}
