/*
 * Lists the user's Nest away rules in two groups, type "home" and every other type, each under its
 * own header row, and lets the user create, edit or delete a rule or disconnect. Each onStart
 * shows a progress dialog and fetches the rules with getNestAway. Its callback closes the dialog
 * and hands the JSON to analysisNestAwayData, which rebuilds the adapter on the UI thread. Tapping
 * a row's pen stores its position in currentIndex and opens a bottom popup, whose edit and delete
 * buttons then read the rule at that index. Every request treats code 200 as success, opens the
 * URL in "data" on 401 and shows a toast otherwise.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.tortera.smarthome.R;
import com.tortera.smarthome.adapter.ActivityListAdapter;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.nest.AwayBean;
import com.tortera.smarthome.code.nest.AwayCode;
import com.tortera.smarthome.code.nest.NestAwayDataBean;
import com.tortera.smarthome.listener.PermissionHandler;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.view.WeekShowView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NestActivity extends BaseActivity implements View.OnClickListener {
    private PopupWindow popupWindow;
    private Activity activity;
    private String arriveHomeText;
    /**
     * Adapter position of the row whose pen was last tapped. goToAddNestActivity and the delete
     * confirmation both read the item at this index, so the pen listener must set it before the
     * popup opens.
     */
    private int currentIndex = 0;
    private String deleteOkText;
    private String deleteText;
    private String disconnectText;
    private String errorText;
    private String leaveHomeText;
    private ListView listView;
    /**
     * Dialog created by dialogView and dismissed by closeDialogView; each dialogView call replaces
     * this reference with a newly shown dialog.
     */
    private AlertDialog progressDialog;
    /**
     * Stays true until the first empty result has opened CreateNestRuleActivity, so an empty list
     * redirects to rule creation once rather than on every reload.
     */
    private boolean refresh = true;
    /**
     * Display width in pixels; the week labels in each rule row are sized at screenWidth / 30.
     */
    private int screenWidth;
    private String successText;
    private String successfulText;
    private String token;
    private String failedText;
    private String failureText;
    private String sureText;
    private String cencelText;
    private String noText;
    private String nestTitle;
    private String editText;
    private NestListAdapter adapter;

    @Override // com.tortera.smarthome.activity.BaseActivity
    protected int getLayoutId() {
        return R.layout.activity_nest;
    }

    @Override // com.tortera.smarthome.activity.BaseActivity
    protected void initView() {
        this.activity = this;
        this.refresh = true;
        findViewById(R.id.btn_nest_disconnect).setOnClickListener(this);
        this.listView = (ListView) findViewById(R.id.lv_nest_list);
        // Created here so it exists before onStart triggers the first load and callbacks fill it.
        this.adapter = new NestListAdapter(this.activity);
        this.listView.setAdapter(this.adapter);
    }

    @Override // com.tortera.smarthome.activity.BaseActivity
    protected void initData() {
        this.token = APP.getUserToken(this.activity);
        this.screenWidth = APP.getDisplayMetrics(this.activity).widthPixels;
        this.failedText = this.activity.getResources().getString(R.string.Failed);
        this.failureText = this.activity.getResources().getString(R.string.Failure);
        this.successText = this.activity.getResources().getString(R.string.Success);
        this.successfulText = this.activity.getResources().getString(R.string.Successful);
        this.errorText = this.activity.getResources().getString(R.string.Error);
        this.disconnectText = this.activity.getResources().getString(R.string.disconnect_nest);
        this.deleteText = this.activity.getResources().getString(R.string.WantDeleteNest);
        this.sureText = this.activity.getResources().getString(R.string.Sure);
        this.noText = this.activity.getResources().getString(R.string.NO);
        this.nestTitle = this.activity.getResources().getString(R.string.Nest);
        this.arriveHomeText = this.activity.getResources().getString(R.string.Arrive_home);
        this.leaveHomeText = this.activity.getResources().getString(R.string.Leave_home);
        this.editText = this.activity.getResources().getString(R.string.Edit);
        this.deleteOkText = this.activity.getResources().getString(R.string.DeleteOK);
        this.cencelText = this.activity.getResources().getString(R.string.Cancel);
        this.arriveHomeText = this.activity.getResources().getString(R.string.Arrive_home);
        this.leaveHomeText = this.activity.getResources().getString(R.string.Leave_home);
        setBaseTitle(this.nestTitle);
        setLeftImageVisible(true);
        setRightImageVisible(true);
        setRightImage(this.activity.getResources().getDrawable(R.drawable.image_per1));
        // The right title image opens rule creation; onClick handles iv_base_right the same way.
        setRightImageOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                NestActivity.this.goToCreateNestRuleActivity();
            }
        });
    }

    @Override // android.app.Activity
    protected void onStart() {
        super.onStart();
        dialogView();
        getNestAway();
    }

    /**
     * Builds a new popup each time it is shown and relabels the layout's camera and photo buttons
     * as edit and delete. The popup is full width with wrap-content height (-1, -2). All three
     * buttons route to onClick, which dismisses the popup before acting.
     */
    private void showPopWindow() {
        View contentView = View.inflate(this.activity, R.layout.popup_window_bottom, null);
        this.popupWindow = new PopupWindow(contentView, -1, -2);
        Button btn_camera = (Button) contentView.findViewById(R.id.btn_camera);
        btn_camera.setText(this.editText);
        btn_camera.setOnClickListener(this);
        Button btn_photo = (Button) contentView.findViewById(R.id.btn_photo);
        btn_photo.setText(this.deleteOkText);
        btn_photo.setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.btn_cancel)).setOnClickListener(this);
        this.popupWindow.setContentView(contentView);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(1577058304));
        this.popupWindow.setAnimationStyle(R.style.popup_window_anim);
        this.popupWindow.showAtLocation(this.listView, 81, 0, 0);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // One handler serves the disconnect button, the title image and the three popup buttons;
        // popup actions first dismiss the popup when it is showing.
        switch (v.getId()) {
            case R.id.iv_base_right:
                goToCreateNestRuleActivity();
                return;
            case R.id.btn_nest_disconnect:
                disconnectDialog();
                return;
            case R.id.btn_camera:
                if (this.popupWindow != null && this.popupWindow.isShowing()) {
                    this.popupWindow.dismiss();
                }
                goToAddNestActivity();
                return;
            case R.id.btn_photo:
                if (this.popupWindow != null && this.popupWindow.isShowing()) {
                    this.popupWindow.dismiss();
                }
                deleteNestDialog();
                return;
            case R.id.btn_cancel:
                if (this.popupWindow != null && this.popupWindow.isShowing()) {
                    this.popupWindow.dismiss();
                }
                return;
            default:
                return;
        }
    }

    private void goToCreateNestRuleActivity() {
        startActivity(new Intent(this.activity, CreateNestRuleActivity.class));
    }

    private void goToAddNestActivity() {
        // Uses the position stored by the pen tap; rule rows are the only rows that set
        // currentIndex.
        AwayCode code = this.adapter.getItem(this.currentIndex);
        AwayBean bean = code.getAwayBean();
        Intent intent = new Intent(this.activity, AddNestActivity.class);
        intent.putExtra("name", bean.getName());
        intent.putExtra("type", bean.getType());
        intent.putExtra("week", bean.getWeek());
        // Type "home" is sent with the arrive-home label and image. Any other type, including
        // null, gets the leave-home ones, which matches the grouping in analysisNestAwayData.
        if ("home".equals(bean.getType())) {
            intent.putExtra("info", this.arriveHomeText);
            intent.putExtra("imageId", R.drawable.arrive_home);
        } else {
            intent.putExtra("info", this.leaveHomeText);
            intent.putExtra("imageId", R.drawable.leave_home);
        }
        intent.putExtra("nestAwayId", bean.getId());
        startActivity(intent);
    }

    private void disconnectDialog() {
        // Asks for confirmation on the UI thread; only the confirm action calls cancelAuthorize,
        // and the cancel action does nothing.
        runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                DialogUtil.showDialogWithTitle(NestActivity.this.activity, NestActivity.this.disconnectText, NestActivity.this.sureText, NestActivity.this.noText, new PermissionHandler() {
                    @Override // com.tortera.smarthome.listener.PermissionHandler
                    public void permission() {
                        NestActivity.this.cancelAuthorize();
                    }

                    @Override // com.tortera.smarthome.listener.PermissionHandler
                    public void cancel() {
                    }
                });
            }
        });
    }

    private void deleteNestDialog() {
        this.activity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                DialogUtil.showDialogWithTitle(NestActivity.this.activity, NestActivity.this.deleteText, NestActivity.this.deleteOkText, NestActivity.this.cencelText, new PermissionHandler() {
                    @Override // com.tortera.smarthome.listener.PermissionHandler
                    public void permission() {
                        // The progress dialog is shown before the delete request; deleteNestAway's
                        // callbacks, or the reload it starts on success, close it.
                        NestActivity.this.dialogView();
                        AwayCode code = NestActivity.this.adapter.getItem(NestActivity.this.currentIndex);
                        NestActivity.this.deleteNestAway(code.getAwayBean().getId());
                    }

                    @Override // com.tortera.smarthome.listener.PermissionHandler
                    public void cancel() {
                    }
                });
            }
        });
    }

    /**
     * On code 200 the dialog is not closed here, because getNestAway reloads the list and its
     * callback closes it. Code 401 closes the dialog and opens the URL found in "data". Every other
     * outcome closes the dialog and shows the failure text, including unparseable JSON.
     */
    private void deleteNestAway(int id) {
        // The id is sent as a decimal string form field next to the token.
        FormBody.Builder params = new FormBody.Builder().add("token", this.token).add("nestAwayId", id + "");
        HttpUtils.request(this.activity, NetworkUtilsCode.DELETE_NEST_AWAY, params, new Callback() {
            @Override // okhttp3.Callback
            public void onFailure(okhttp3.Call call, IOException e) {
                NestActivity.this.closeDialogView();
                CommonUtils.showShortToast(NestActivity.this.activity, NestActivity.this.failureText);
            }

            @Override // okhttp3.Callback
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response == null || response.body() == null) {
                    NestActivity.this.closeDialogView();
                    CommonUtils.showShortToast(NestActivity.this.activity, NestActivity.this.failureText);
                    return;
                }
                // The body is read into a string here, once, and everything after works on that
                // string.
                String re = response.body().string();
                LogUtil.logDebug("aaaaa  NestActivity reg", "" + re);
                if (re == null) {
                    NestActivity.this.closeDialogView();
                    CommonUtils.showShortToast(NestActivity.this.activity, NestActivity.this.failureText);
                    return;
                }
                try {
                    JSONObject json = JSONObject.parseObject(re);
                    // A missing "code" reads as 0 and so lands in the failure branch.
                    int code = json.getIntValue("code");
                    if (code == 200) {
                        CommonUtils.showShortToast(NestActivity.this.activity, NestActivity.this.successfulText);
                        NestActivity.this.getNestAway();
                    } else if (code == 401) {
                        NestActivity.this.closeDialogView();
                        String right = json.getString("data");
                        LogUtil.logDebug("aaaaa  NestActivity", "data:  " + right);
                        CommonUtils.openUrl(NestActivity.this.activity, right);
                    } else {
                        NestActivity.this.closeDialogView();
                        CommonUtils.showShortToast(NestActivity.this.activity, NestActivity.this.failureText);
                    }
                } catch (Exception e) {
                    NestActivity.this.closeDialogView();
                    CommonUtils.showShortToast(NestActivity.this.activity, NestActivity.this.failureText);
                }
            }
        });
    }

    /**
     * Posts the token to GET_NEST_AWAY. onResponse closes the progress dialog first, whatever the
     * outcome, and that is what lets deleteNestAway leave its dialog open on success. A 401 opens
     * the URL from "data" and finishes this activity. Other codes, a missing body and unparseable
     * JSON show the error text, and a network failure shows the failed text.
     */
    private void getNestAway() {
        FormBody.Builder params = new FormBody.Builder().add("token", this.token);
        HttpUtils.request(this.activity, NetworkUtilsCode.GET_NEST_AWAY, params, new Callback() {
            @Override // okhttp3.Callback
            public void onFailure(okhttp3.Call call, IOException e) {
                NestActivity.this.closeDialogView();
                CommonUtils.showShortToast(NestActivity.this.activity, NestActivity.this.failedText);
            }

            @Override // okhttp3.Callback
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                NestActivity.this.closeDialogView();
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(NestActivity.this.activity, NestActivity.this.errorText);
                    return;
                }
                String re = response.body().string();
                LogUtil.logDebug("aaaaa  NestActivity reg", "" + re);
                if (re == null) {
                    CommonUtils.showShortToast(NestActivity.this.activity, NestActivity.this.errorText);
                    return;
                }
                try {
                    // fastjson reads only "code" here, and Gson parses the full structure again in
                    // analysisNestAwayData.
                    JSONObject json = JSONObject.parseObject(re);
                    int code = json.getIntValue("code");
                    if (code == 200) {
                        NestActivity.this.analysisNestAwayData(re);
                    } else if (code == 401) {
                        String right = json.getString("data");
                        LogUtil.logDebug("aaaaa  NestActivity", "data:  " + right);
                        CommonUtils.openUrl(NestActivity.this.activity, right);
                        // Finishing here closes the rule list while the opened URL is shown.
                        NestActivity.this.finish();
                    } else {
                        CommonUtils.showShortToast(NestActivity.this.activity, NestActivity.this.errorText);
                    }
                } catch (Exception e) {
                    CommonUtils.showShortToast(NestActivity.this.activity, NestActivity.this.errorText);
                }
            }
        });
    }

    /**
     * Gson maps the response to NestAwayDataBean on the callback thread, and the adapter is then
     * rebuilt on the UI thread, since adapters are touched only there.
     */
    private void analysisNestAwayData(String reslut) {
        Gson jsonParser = new Gson();
        final List<AwayBean> data = jsonParser.fromJson(reslut, NestAwayDataBean.class).getData();
        this.activity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // With no rules the list is emptied. CreateNestRuleActivity opens only while refresh is
                // still true.
                NestActivity.this.adapter.clearAll();
                if (data != null && data.size() > 0) {
                    List<AwayCode> listHome = new ArrayList<>();
                    List<AwayCode> listLeave = new ArrayList<>();
                    // Type "home" goes to the home group and every other type to the leave group;
                    // the original order is kept within each group.
                    for (int i = 0; i < data.size(); i++) {
                        AwayBean bean = data.get(i);
                        if ("home".equals(bean.getType())) {
                            listHome.add(new AwayCode(bean));
                        } else {
                            listLeave.add(new AwayCode(bean));
                        }
                    }
                    // Each non-empty group gets a header AwayCode at its front, and the home group
                    // is added first. For rules [leave A, home B, leave C] the list becomes:
                    // arrive-home header, B, leave-home header, A, C. An empty group gets no
                    // header.
                    if (listHome.size() > 0) {
                        listHome.add(0, new AwayCode(true, NestActivity.this.arriveHomeText, R.drawable.arrive_home));
                        NestActivity.this.adapter.addAll(listHome);
                    }
                    if (listLeave.size() > 0) {
                        listLeave.add(0, new AwayCode(true, NestActivity.this.leaveHomeText, R.drawable.leave_home));
                        NestActivity.this.adapter.addAll(listLeave);
                    }
                } else if (NestActivity.this.refresh) {
                    NestActivity.this.refresh = false;
                    NestActivity.this.goToCreateNestRuleActivity();
                }
                // This runnable is already on the UI thread, so the runOnUiThread inside
                // flushListView runs the refresh at once.
                NestActivity.this.flushListView();
            }
        });
    }

    private void flushListView() {
        this.activity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NestActivity.this.adapter.flushView();
            }
        });
    }

    /**
     * Does nothing once the activity is destroyed. Otherwise it dismisses the dialog on the UI
     * thread only while it is showing, so repeated calls have no further effect.
     */
    private void closeDialogView() {
        if (this.activity != null && !this.activity.isDestroyed()) {
            this.activity.runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    if (NestActivity.this.progressDialog != null && NestActivity.this.progressDialog.isShowing()) {
                        NestActivity.this.progressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Applies the same destroyed check, then inflates item_progress, shows it through DialogUtil
     * on the UI thread and keeps the dialog for closeDialogView.
     */
    private void dialogView() {
        if (this.activity != null && !this.activity.isDestroyed()) {
            this.activity.runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    View view = View.inflate(NestActivity.this.activity, R.layout.item_progress, null);
                    NestActivity.this.progressDialog = DialogUtil.showCustomDialog(NestActivity.this.activity, view);
                }
            });
        }
    }

    /**
     * Shows the progress dialog and posts the token to CANCEL_AUTHORIZE; the dialog closes as soon
     * as any response or failure arrives. Code 200 shows success and finishes the activity. A 401
     * opens the URL in "data" and stays on this screen. Other codes, a missing body or bad JSON
     * show the failure text.
     */
    private void cancelAuthorize() {
        dialogView();
        FormBody.Builder params = new FormBody.Builder().add("token", this.token);
        HttpUtils.request(this.activity, NetworkUtilsCode.CANCEL_AUTHORIZE, params, new Callback() {
            @Override // okhttp3.Callback
            public void onFailure(okhttp3.Call call, IOException e) {
                NestActivity.this.closeDialogView();
                CommonUtils.showShortToast(NestActivity.this.activity, NestActivity.this.failureText);
            }

            @Override // okhttp3.Callback
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                NestActivity.this.closeDialogView();
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(NestActivity.this.activity, NestActivity.this.failureText);
                    return;
                }
                String re = response.body().string();
                LogUtil.logDebug("aaaaa  NestActivity reg", "" + re);
                if (re == null) {
                    CommonUtils.showShortToast(NestActivity.this.activity, NestActivity.this.failureText);
                    return;
                }
                try {
                    JSONObject json = JSONObject.parseObject(re);
                    int code = json.getIntValue("code");
                    if (code == 200) {
                        CommonUtils.showShortToast(NestActivity.this.activity, NestActivity.this.successfulText);
                        NestActivity.this.finish();
                    } else if (code == 401) {
                        String right = json.getString("data");
                        LogUtil.logDebug("aaaaa  NestActivity", "data:  " + right);
                        CommonUtils.openUrl(NestActivity.this.activity, right);
                    } else {
                        CommonUtils.showShortToast(NestActivity.this.activity, NestActivity.this.failureText);
                    }
                } catch (Exception e) {
                    CommonUtils.showShortToast(NestActivity.this.activity, NestActivity.this.failureText);
                }
            }
        });
    }

    /**
     * Renders two kinds of AwayCode rows from one layout. Header rows (isOpenOneTitle true) show
     * only an icon and a title, while rule rows show the name, structure name, edit pen and week
     * days. Both branches set the visibility of both layouts, because a recycled view may last
     * have shown the other kind.
     */
    class NestListAdapter extends ActivityListAdapter<AwayCode> {
        private Activity activity;

        public NestListAdapter(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override // android.widget.Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            // Collects one bit per weekday. Only seven bits are used, so the value stays within
            // 127 and fits a byte.
            byte code = 0;
            NestItemHolder holder;
            AwayCode item = getItem(position);
            if (convertView == null) {
                convertView = View.inflate(this.activity, R.layout.item_nest, null);
                holder = new NestItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (NestItemHolder) convertView.getTag();
            }
            if (item.isOpenOneTitle()) {
                holder.lineLayout.setVisibility(0);
                holder.infoLayout.setVisibility(8);
                holder.iconView.setImageResource(item.getImageId());
                holder.titleView.setText(item.getOneTitle());
            } else {
                AwayBean bean = item.getAwayBean();
                holder.lineLayout.setVisibility(8);
                holder.infoLayout.setVisibility(0);
                holder.nameView.setText(bean.getName());
                holder.structureView.setText(bean.getStructureName());
                // The position goes into the tag and is read back on click, because the view is
                // recycled and the listener is re-set on every bind.
                holder.penView.setTag(Integer.valueOf(position));
                holder.penView.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        NestActivity.this.currentIndex = ((Integer) v.getTag()).intValue();
                        NestActivity.this.showPopWindow();
                    }
                });
                // A "1" element at index i sets bit 64 >> i (split("") gives no leading empty
                // string), so index 0 is bit 6. With one character per element, "1000001" gives
                // 64 | 1 = 65. Elements past the seventh add nothing, since 64 >> 7 is 0, and
                // anything other than "1" is ignored.
                String week = bean.getWeek().trim();
                String[] wk = week.split("");
                for (int i = 0; i < wk.length; i++) {
                    if ("1".equals(wk[i])) {
                        code |= 64 >> i;
                    }
                }
                // The collected bits go through CommonUtils.rotateRight before WeekShowView marks
                // the checked days.
                holder.weekView.setCheck(CommonUtils.rotateRight(code));
                // Checked and unchecked day labels share one size, screenWidth / 30 pixels, e.g.
                // 36 at a width of 1080.
                holder.weekView.setCheckTextSize(NestActivity.this.screenWidth / 30);
                holder.weekView.setUncheckTextSize(NestActivity.this.screenWidth / 30);
            }
            return convertView;
        }

        /**
         * Looks up both the header views and the rule views once per inflated row; getView only
         * toggles which group is visible and fills it.
         */
        class NestItemHolder {
            ImageView iconView;
            View infoLayout;
            View lineLayout;
            TextView nameView;
            ImageView penView;
            TextView structureView;
            TextView titleView;
            WeekShowView weekView;
            public NestItemHolder(View view) {
                this.lineLayout = view.findViewById(R.id.ll_itemNest_linear);
                this.iconView = (ImageView) view.findViewById(R.id.iv_itemNest_OneIcon);
                this.titleView = (TextView) view.findViewById(R.id.tv_itemNest_OneTitle);
                this.infoLayout = view.findViewById(R.id.ll_itemNest_info);
                this.nameView = (TextView) view.findViewById(R.id.tv_itemNest_name);
                this.structureView = (TextView) view.findViewById(R.id.tv_itemNest_structurename);
                this.penView = (ImageView) view.findViewById(R.id.iv_itemNest_pen);
                this.weekView = (WeekShowView) view.findViewById(R.id.wsv_itemNest_week);
            }
        }
    }
}
