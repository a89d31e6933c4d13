/*
 * Builds the per-device setup screen for one lighting scene. It loads the scene's member devices
 * from the server into a checkable list where the user ticks devices and toggles their on/off
 * switch; four-channel devices can also open a level editor whose result is written back into the
 * row's bean. "Preview" and "next" both gather the ticked online rows into selectedPositions and
 * then walk them one request at a time: the handler sends a row, and each successful response
 * posts the handler message that sends the next one. "Next" first compares an existing scene or
 * creates a new one, then uploads every selected row against that scene id and opens the schedule
 * screen, finishing with RESULT_OK once that screen returns OK. The progress dialog opens before
 * any chain starts and closes when the chain completes or on its first failure.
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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortera.smarthome.R;
import com.tortera.smarthome.adapter.ActivityListAdapter;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.code.scenesetup.SceneSetupBean2;
import com.tortera.smarthome.code.scenesetup.SceneSubsetListBean2;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.view.XCRoundImageView;
import com.tortera.smarthome.view.simple.ImageTransformation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Selection state lives in the adapter beans: the list's check boxes write status and sw into
 * them, and every request reads them back through adapter.getItem.
 */
public class SceneSetupActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Handler message that advances whichever upload chain the operation field names; it is posted
     * once to start a chain and again after each row's successful response.
     */
    private final int msgProcessNext = 16;
    /**
     * Serves both as the handler message that opens the schedule screen and as that screen's
     * request code, so onActivityResult can recognise its return.
     */
    private final int msgDone = 17;
    /**
     * Equal to msgDone, so posting it at the end of an upload chain runs the msgDone branch in the
     * handler.
     */
    private final int msgCloseScene = 17;
    /**
     * Request code for the four-channel level editor launched from a row's arrow icon.
     */
    private final int requestSceneGlobal = 18;
    /**
     * addSceneMode stays -1 when the intent has no "addScene" extra, and next() treats that as
     * editing an existing scene; the values 11, 12 and 13 also preselect rows in
     * analysisSceneSubsetList.
     */
    private int addSceneMode = -1, reviseMode = -1;//是从添加场景还是为修改场景进入时选择 一个场景
    private Activity activity;
    private ListView listView;
    private TextView previewText, nextText;
    private View linearLayout;
    private int sceneId;
    private int imageId;
    private String imageUrl;
    private String token;
    private SceneSubsetAdapter adapter;
    /**
     * Adapter positions of rows that are online and ticked, rebuilt by previewAll and
     * validateSelection before each chain; the handler maps each step back to a bean through this
     * list.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();
    /**
     * previewIndex counts rows sent in the preview chain and sendIndex counts them in the compare
     * and create chains; each is reset to 0 before its chain starts.
     */
    private int previewIndex = 0, sendIndex = 0;
    /**
     * Scene id handed to the schedule screen: set from the create response, or copied from sceneId
     * when an edit chain ends.
     */
    private int createdSceneId;//完成后生成的场景id
    // 1: 预览 2: 修改已有场景 3: 新建场景
    private int operation = 0;
    private String sceneName;

    private int pendingPosition = 0;//点击场景中灯为globle时使用

    @Override
    protected int getLayoutId() {
        // Reuses the add-device layout; initView and initData take its list, bottom bar and
        // preview/next buttons from it.
        return R.layout.activity_add_device;
    }

    @Override
    protected void initView() {
        activity = this;
        Intent intent = getIntent();
        // sceneId defaults to 0, in which case getSceneSubsetList leaves it out of the request.
        sceneId = intent.getIntExtra("sceneId", 0);
        imageId = intent.getIntExtra("imageId", 0);
        imageUrl = intent.getStringExtra("imageUrl");
        // A missing extra leaves -1, the edit path.
        addSceneMode = intent.getIntExtra("addScene", -1);
        LogUtil.logDebug("aaaaa  SceneSetupActivity", "addScene " + addSceneMode);
        reviseMode = intent.getIntExtra("revise", -1);

        sceneName = intent.getStringExtra("name");
        listView = (ListView) findViewById(R.id.lv_addDevice_list);
        linearLayout = findViewById(R.id.ll_addDevice_linear);
        previewText = (TextView) findViewById(R.id.tv_addDevice_preview);
        nextText = (TextView) findViewById(R.id.tv_addDevice_next);
    }

    private String unreachableMsg, noSelectionMsg, okText, failedMsg, errorMsg, successMsg, successfulMsg, failureMsg;

    @Override
    protected void initData() {
        token = APP.getUserToken(activity);
        setBaseTitle("\"" + sceneName + "\"" + activity.getResources().getString(R.string.SceneSetup));
        setLeftImageVisible(true);
        unreachableMsg = activity.getResources().getString(R.string.DeviceUnreachable);
        noSelectionMsg = activity.getResources().getString(R.string.NoSelectionDevices);
        okText = activity.getResources().getString(R.string.OK);

        failedMsg = activity.getResources().getString(R.string.Failed);
        errorMsg = activity.getResources().getString(R.string.Error);
        successMsg = activity.getResources().getString(R.string.Success);

        successfulMsg = activity.getResources().getString(R.string.Successful);
        failureMsg = activity.getResources().getString(R.string.Failure);

        linearLayout.setVisibility(View.VISIBLE);
        previewText.setOnClickListener(this);
        nextText.setOnClickListener(this);
        adapter = new SceneSubsetAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.logDebug("aaaaa  SceneSetupActivity", "onItemClick()");
                SceneSubsetListBean2 bean = adapter.getItem(position);
                // A tap ticks an unticked row (status 0) and unticks a ticked one; the bean's
                // status itself changes only through the check box listener that setItemChecked
                // triggers.
                setItemChecked(position, bean.getStatus() == 0);
            }
        });
        getSceneSubsetList();
    }

    /**
     * Pushes a check state into a visible row's views on the UI thread. Setting the check box
     * fires the adapter's checkedListener, which is what writes status into the bean, and the
     * switch is resynced from the bean's sw. Offline rows and rows scrolled off screen are left
     * untouched, so their status does not change here.
     */
    private void setItemChecked(final int position, final boolean isChecked) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SceneSubsetListBean2 bean = adapter.getItem(position);
                if (bean.getOnLineState() == 0) {//0 设备下线
                    return;
                }
                int first = listView.getFirstVisiblePosition();
                int last = listView.getLastVisiblePosition();
                if (position < first || position > last) {
                    return;
                }
                // ListView children cover only the visible rows, so the child index is the
                // position minus the first visible position; for example, position 7 with first
                // visible 5 is child 2.
                View view = listView.getChildAt(position - first);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_scene_check);
                checkBox.setChecked(isChecked);
                CheckBox switchBox = (CheckBox) view.findViewById(R.id.cb_scene_onOff);
                switchBox.setChecked(bean.getSw() == 1);
            }
        });
    }

    /**
     * Called when an offline row's icon is tapped; the dialog is shown on the UI thread.
     */
    private void deviceUnreachable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showSimpleDialog(activity, unreachableMsg, okText);
            }
        });
    }

    //=============================解析后台传来的数据==========================================

    private void getSceneSubsetList() {
        // The progress dialog opened here is closed in whichever callback runs.
        dialogView();
        FormBody.Builder paramMap = new FormBody.Builder().add("token", token);
        // With sceneId 0, only the token is sent.
        if (sceneId != 0) {
            paramMap.add("sceneId", sceneId + "");
        }
        // The callbacks may arrive off the main thread, so the parse that fills the adapter is
        // posted to the UI thread, while toasts go through CommonUtils directly.
        HttpUtils.request(activity, NetworkUtilsCode.GET_SCENE_SUBSET_LIST, paramMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Nothing is shown once the activity is gone.
                if (activity == null || activity.isDestroyed())
                    return;
                closeDialogView();
                CommonUtils.showShortToast(activity, failedMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeDialogView();
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorMsg);
                    return;
                }
                final String result = response.body().string();
                LogUtil.logDebug("aaaaa  SceneSetupActivity reg", "" + result);
                if (result == null) {
                    CommonUtils.showShortToast(activity, errorMsg);
                } else {
                    try {
                        JSONObject parseObject = JSONObject.parseObject(result);
                        int code = parseObject.getIntValue("code");
                        // Only code 200 in the JSON body counts as success; any other code, or a
                        // body that fails to parse, shows the error toast.
                        if (code == 200) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        analysisSceneSubsetList(result);
                                    } catch (Exception e) {
                                        CommonUtils.showShortToast(activity, errorMsg);
                                    }
                                }
                            });
                        } else {
                            CommonUtils.showShortToast(activity, errorMsg);
                        }
                    } catch (Exception e) {
                        CommonUtils.showShortToast(activity, errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Last parsed response; its data list is handed to the adapter.
     */
    private SceneSetupBean2 setupBean;

    /**
     * 解析场景子成员表
     */
    private void analysisSceneSubsetList(String result) {
        // Rows are cleared before parsing, so an empty or missing data list returns with no rows
        // in the adapter.
        adapter.clearAll();

        setupBean = new Gson().fromJson(result, SceneSetupBean2.class);
        List<SceneSubsetListBean2> list = setupBean.getData();
        if (list == null || list.size() == 0)
            return;


        // In add modes 11 to 13 every online device starts ticked; mode 13 also switches every
        // device on, offline ones included.
        if (addSceneMode == 11 || addSceneMode == 12 || addSceneMode == 13) { //初始化选择灯
            SceneSubsetListBean2 bean;
            for (int i = 0; i < list.size(); i++) {
                bean = list.get(i);
                if (bean.getOnLineState() != 0) {
                    bean.setStatus(1);
                }
                if (addSceneMode == 13) {
                    bean.setSw(1);
                }
            }
        }
        // Beans reach the adapter after preselection, so the first bind shows the preset ticks and
        // switches.
        adapter.addAll(list);

        flushListView();
    }

    /**
     * Queues the list redraw on the UI thread.
     */
    private void flushListView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.flushView();
            }
        });
    }
    //======================================点击事件===========================

    @Override
    public void onClick(View v) {
        // Both buttons open the progress dialog first; each path closes it again when there is
        // nothing to send or a request fails.
        switch (v.getId()) {
            case R.id.tv_addDevice_preview:
                dialogView();
                previewAll();
                break;
            case R.id.tv_addDevice_next:
                dialogView();
                next();
                break;
        }
    }

    /**
     * 预览
     */
    private void previewAll() {
        // Sends each ticked online row to the preview endpoint one at a time, with scene id 0 and
        // type 0, through the handler chain.
        int count = adapter.getCount();
        SceneSubsetListBean2 bean;
        selectedPositions.clear();
        for (int i = 0; i < count; i++) {
            bean = adapter.getItem(i);
            LogUtil.logDebug("aaaaa  SceneSetupActivity reg", "item.getOnLineState(): " + bean.getOnLineState());
            LogUtil.logDebug("aaaaa  SceneSetupActivity reg", "item.getSw(): " + bean.getSw());
            // Offline rows never count, whatever their status.
            if (bean.getOnLineState() != 0 && bean.getStatus() == 1) {
                selectedPositions.add(i);
            }
        }
        if (selectedPositions.size() == 0) {
            closeDialogView();
            CommonUtils.showShortToast(activity, noSelectionMsg);
            return;
        }
        // The index is reset and operation is set before posting, which tells the handler which
        // chain to advance and from which row.
        previewIndex = 0;
        operation = 1;
        handler.sendEmptyMessage(msgProcessNext);
    }

    /**
     * Runs the same selection scan as previewAll for next(); on an empty selection it closes the
     * dialog, shows the toast and returns false.
     */
    private boolean validateSelection() {

        int count = adapter.getCount();
        SceneSubsetListBean2 bean;
        selectedPositions.clear();
        for (int i = 0; i < count; i++) {
            bean = adapter.getItem(i);
            LogUtil.logDebug("aaaaa  SceneSetupActivity reg", "item.getOnLineState(): " + bean.getOnLineState());
            LogUtil.logDebug("aaaaa  SceneSetupActivity reg", "item.getSw(): " + bean.getSw());
            if (bean.getOnLineState() != 0 && bean.getStatus() == 1) {
                selectedPositions.add(i);
            }
        }
        if (selectedPositions.size() == 0) {
            closeDialogView();
            CommonUtils.showShortToast(activity, noSelectionMsg);
            return false;
        }
        return true;
    }

    /**
     * Editing (addSceneMode -1) first posts the selected ids to the compare endpoint, while adding
     * first creates the scene; both then upload each selected row through the handler chain.
     */
    private void next() {
        if (!validateSelection()) {
            return;
        }
        if (addSceneMode == -1) {
            //编辑
            compareScenne();
        } else {
            //添加
            createScene();
        }
    }

    /**
     * @param type 0: 预览或已有场景 1: 新建的场景 其他: 只带token
     */
    private void sendSubsetItem(SceneSubsetListBean2 item, int sceneId, int type) {

        // Sends one row and, on a 200 reply, posts msgProcessNext so the handler sends the next
        // row; any failure closes the dialog and ends the chain. Types 0 and 1 send the same
        // fields in a different order, and any other type sends only the token plus the levels of
        // four-channel rows.
        FormBody.Builder paramMap = null;

        if (type == 0) {
            paramMap = new FormBody.Builder().add("token", token)
                    .add("sceneId", sceneId + "")
                    .add("subSceneId", item.getSubSceneId() + "")
                    .add("data", item.getData()).add("sw", item.getSw() + "")
                    .add("type", item.getType() + "");
        } else if (type == 1) {
            // 添加

            paramMap = new FormBody.Builder().add("token", token)
                    .add("data", item.getData()).add("sceneId", sceneId + "")
                    .add("subSceneId", item.getSubSceneId() + "")
                    .add("sw", item.getSw() + "")
                    .add("type", item.getType() + "");
        } else {
            paramMap = new FormBody.Builder().add("token", token);
        }

        // Type 4 rows (four-channel) also carry the levels pct1 to pct4.
        if (item.getType() == 4) {

            if (item.getSw() == 1) {// 开灯

                // A row switched on with pct1 and pct2 both 0 gets 50 for each, written back into
                // the bean so later sends and the editor see it; for example, 0/0 becomes 50/50,
                // while pct3 and pct4 are sent as stored.
                if (item.getPct1() == 0 && item.getPct2() == 0) {
                    item.setPct1(50);
                    item.setPct2(50);

                }
                paramMap.add("pct1", item.getPct1() + "")
                        .add("pct2", item.getPct2() + "")
                        .add("pct3", item.getPct3() + "")
                        .add("pct4", item.getPct4() + "");

            } else {// 关灯

                // A switched-off row sends every level as 0, whatever the bean holds.
                paramMap.add("pct1", "0").add("pct2", "0").add("pct3", "0")
                        .add("pct4", "0");
            }
        }

        // The preview, compare and create chains all send their rows to this same endpoint; only
        // the scene id and type differ.
        HttpUtils.request(activity, NetworkUtilsCode.PREVIEW, paramMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeDialogView();
                CommonUtils.showShortToast(activity, failureMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null || response.body() == null) {
                    closeDialogView();
                    CommonUtils.showShortToast(activity, failureMsg);
                    return;
                }
                final String result = response.body().string();
                LogUtil.logDebug("aaaaa  SceneSetupActivity reg", "" + result);
                if (result == null) {
                    CommonUtils.showShortToast(activity, failureMsg);
                } else {
                    try {
                        JSONObject parseObject = JSONObject.parseObject(result);
                        int code = parseObject.getIntValue("code");
                        // Success only triggers the next step; the dialog stays open until the
                        // handler ends the chain.
                        if (code == 200) {
                            handler.sendEmptyMessage(msgProcessNext);
                        } else {
                            closeDialogView();
                            CommonUtils.showShortToast(activity, failureMsg);
                        }
                    } catch (Exception e) {
                        closeDialogView();
                        CommonUtils.showShortToast(activity, failureMsg);
                    }
                }
            }
        });
    }

    /**
     * Sends the ticked online sub-scene ids as a comma-separated list (ids 3, 8 and 12 give
     * "3,8,12"), then on a 200 reply starts the edit chain from sendIndex 0.
     */
    private void compareScenne() {
        LogUtil.logDebug("aaaaa  SceneSetupActivity reg", "compareScenne() ");
        operation = 2;
        StringBuilder builder = new StringBuilder();
        SceneSubsetListBean2 subsetListBean;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            subsetListBean = adapter.getItem(i);
            if (subsetListBean.getOnLineState() != 0 && subsetListBean.getStatus() == 1) {
                builder.append(subsetListBean.getSubSceneId()).append(",");
            }
        }
        // Drops the trailing comma; validateSelection has already found at least one matching row,
        // so the builder is never empty here.
        builder.delete(builder.length() - 1, builder.length());
        FormBody.Builder paramMap = new FormBody.Builder().add("token", token)
                .add("sceneId", sceneId + "").add("subSceneIds", builder.toString());
        HttpUtils.request(activity, NetworkUtilsCode.COMPARE_SCENE, paramMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeDialogView();
                CommonUtils.showShortToast(activity, failureMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null || response.body() == null) {
                    closeDialogView();
                    CommonUtils.showShortToast(activity, failureMsg);
                    return;
                }
                final String result = response.body().string();
                LogUtil.logDebug("aaaaa  SceneSetupActivity reg", "" + result);
                if (result == null) {
                    CommonUtils.showShortToast(activity, failureMsg);
                } else {
                    try {
                        JSONObject parseObject = JSONObject.parseObject(result);
                        int code = parseObject.getIntValue("code");
                        if (code == 200) {
                            sendIndex = 0;
                            handler.sendEmptyMessage(msgProcessNext);
                            return;
                        } else {
                            closeDialogView();
                            CommonUtils.showShortToast(activity, failureMsg);
                        }
                    } catch (Exception e) {
                        closeDialogView();
                        CommonUtils.showShortToast(activity, failureMsg);
                    }
                }
            }
        });
    }

    /**
     * Creates the scene from imageId and sceneName; the new id returned in the response's data
     * field becomes the scene id of every row sent in the create chain.
     */
    private void createScene() {
        //添加场景
        operation = 3;
        FormBody.Builder paramMap = new FormBody.Builder().add("token", token).add("imageId", imageId + "").add("name", sceneName);
        HttpUtils.request(activity, NetworkUtilsCode.CREATE_SCENE, paramMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeDialogView();
                CommonUtils.showShortToast(activity, failedMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null || response.body() == null) {
                    closeDialogView();
                    CommonUtils.showShortToast(activity, errorMsg);
                    return;
                }
                final String result = response.body().string();
                LogUtil.logDebug("aaaaa  SceneSetupActivity reg", "" + result);
                if (result == null) {
                    CommonUtils.showShortToast(activity, errorMsg);
                } else {
                    try {
                        JSONObject parseObject = JSONObject.parseObject(result);
                        int code = parseObject.getIntValue("code");
                        // getIntValue yields 0 when data is absent.
                        createdSceneId = parseObject.getIntValue("data");
                        if (code == 200) {

                            sendIndex = 0;//作为标记今后用于next选中灯时
                            handler.sendEmptyMessage(msgProcessNext);
                        } else {
                            closeDialogView();
                            CommonUtils.showShortToast(activity, errorMsg);
                        }
                    } catch (Exception e) {
                        closeDialogView();
                        CommonUtils.showShortToast(activity, errorMsg);
                    }
                }
            }
        });
    }
    //===============================进度圈=================================

    private AlertDialog progressDialog;

    /**
     * Like dialogView, this does nothing once the activity is destroyed, and it touches the dialog
     * only on the UI thread.
     */
    private void closeDialogView() {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Inflates a fresh progress layout and stores the new dialog in progressDialog, replacing any
     * earlier reference; closeDialogView and editDialogMsg act on whichever dialog was stored
     * last.
     */
    private void dialogView() {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = View.inflate(activity, R.layout.item_progress, null);
                progressDialog = DialogUtil.showCustomDialog(activity, view);
            }
        });
    }

    /**
     * Writes progress text such as "2/5" into the dialog, revealing the text view if it is hidden;
     * it does nothing if no dialog is showing.
     */
    private void editDialogMsg(String msg) {
        if (progressDialog == null || !progressDialog.isShowing())
            return;
        TextView textView = (TextView) progressDialog.findViewById(R.id.pb_itemList_msg);
        if (textView.getVisibility() == View.GONE)
            textView.setVisibility(View.VISIBLE);
        textView.setText(msg);
    }

    //----------------------------------handler--------------------------------
    //该处可能有内存泄露
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each step sends one row and advances its index, so a chain moves on only after
                // the previous row's 200 response posts this message again.
                case msgProcessNext:
                    if (operation == 1) {
                        //预览
                        if (previewIndex >= selectedPositions.size()) {
                            // Preview ends once every selected row has been sent: with 3 rows, the
                            // fourth message finds previewIndex 3 and shows the success toast.
                            closeDialogView();
                            CommonUtils.showShortToast(activity, successfulMsg);
                            return;
                        }
                        SceneSubsetListBean2 bean = adapter.getItem(selectedPositions.get(previewIndex));
                        sendSubsetItem(bean, 0, 0);
                        previewIndex++;
                        // Progress counts rows already sent, so the first send shows "1/3".
                        editDialogMsg(previewIndex + "/" + selectedPositions.size());
                    } else if (operation == 2) {
                        //compare
                        if (sendIndex >= selectedPositions.size()) {
                            // An edit keeps the existing scene, so its id is what the schedule
                            // screen receives.
                            createdSceneId = sceneId;
                            // msgCloseScene equals msgDone, so this opens the schedule screen.
                            handler.sendEmptyMessage(msgCloseScene);
                            return;
                        } else {//发出一个灯信号即返回更新
                            SceneSubsetListBean2 bean = adapter.getItem(selectedPositions.get(sendIndex));

                            sendIndex++;
                            sendSubsetItem(bean, sceneId, 0);
                            editDialogMsg(sendIndex + "/" + selectedPositions.size());

                            return;
                        }
                    } else if (operation == 3) {
                        //create
                        if (sendIndex >= selectedPositions.size()) {
                            handler.sendEmptyMessage(msgCloseScene);
                            return;
                        } else {//发出一个灯信号即返回更新
                            SceneSubsetListBean2 bean = adapter.getItem(selectedPositions.get(sendIndex));

                            sendIndex++;
                            // Rows of a new scene go out with the id from createScene and type 1.
                            sendSubsetItem(bean, createdSceneId, 1);
                            editDialogMsg(sendIndex + "/" + selectedPositions.size());
                        }
                    }
                    break;
                // Closes the dialog and opens the schedule screen with the scene id, name,
                // optional image URL and add mode; an OK result from it finishes this screen too.
                case msgDone:
                    closeDialogView();
                    Intent intent = new Intent(activity, ScenesScheduleActivity.class);
                    intent.putExtra("sceneId", createdSceneId);
                    intent.putExtra("name", sceneName);
                    if (imageUrl != null)
                        intent.putExtra("imageUrl", imageUrl);
                    intent.putExtra("addScene", addSceneMode);
                    startActivityForResult(intent, msgDone);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            // Passes OK on to this screen's caller and closes it.
            case msgDone:
                setResult(RESULT_OK);
                finish();
                break;
            case requestSceneGlobal:

                if (data != null) {
                    // Levels come back as floats and default to 0 when missing; position also
                    // defaults to 0.
                    float pct1 = data.getFloatExtra("pct1", 0);
                    float pct2 = data.getFloatExtra("pct2", 0);
                    int position = data.getIntExtra("position", 0);
                    // Ignores a position beyond the current list.
                    if (position < adapter.getCount()) {
                        SceneSubsetListBean2 bean = adapter.getItem(position);
                        bean.setPct1(pct1);
                        bean.setPct2(pct2);
                        // Both levels at 0 means off and anything else means on; for example, 0/0
                        // sets sw to 0 and 0/30 sets sw to 1.
                        if (bean.getPct1() == 0 && bean.getPct2() == 0) {
                            bean.setSw(0);
                        } else {
                            bean.setSw(1);
                        }
                        // Re-applies the row's current tick so that setItemChecked refreshes its
                        // switch from the new sw; offline or off-screen rows are updated only in
                        // the bean.
                        setItemChecked(position, bean.getStatus() == 1);

                        LogUtil.logDebug("aaaaa  SceneSetupActivity", "pct1= " + pct1);
                        LogUtil.logDebug("aaaaa  SceneSetupActivity", "pct2= " + pct2);
                    }
                }
                break;
        }
    }

    /**
     * Binds each bean to a row with a tick box, an on/off switch, an icon loaded by Glide and, for
     * four-channel devices, an arrow that opens the level editor. Row views carry their adapter
     * position as a tag so the shared listeners find the right bean.
     */
    class SceneSubsetAdapter extends ActivityListAdapter<SceneSubsetListBean2> {
        CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The tag holds the position set in getView before any setChecked call, so the
                // change goes to the bean currently shown in that row.
                int position = (int) buttonView.getTag();
                SceneSubsetListBean2 bean = getItem(position);
                switch (buttonView.getId()) {
                    case R.id.cb_scene_check:
                        bean.setStatus(isChecked ? 1 : 0);
                        break;
                    case R.id.cb_scene_onOff:
                        bean.setSw(isChecked ? 1 : 0);
                        break;
                }
            }
        };

        SceneSubsetAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SceneSubsetListBean2 bean = getItem(position);
            SceneItemHolder holder;
            // Recycled rows reuse their holder, so every visibility, check and tag value is set
            // again on each bind.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_scene_setup, null);
                holder = new SceneItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SceneItemHolder) convertView.getTag();
            }
            holder.messageText.setText(bean.getName());
            // Tags are updated before setChecked because a recycled box still has checkedListener
            // attached, and its callback must write to this row's bean, not the previous one.
            holder.checkBox.setTag(position);
            holder.offlineIcon.setTag(position);

            if (bean.getOnLineState() != 0) { //0 设备下线
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.offlineIcon.setVisibility(View.GONE);
                holder.switchBox.setVisibility(View.VISIBLE);
                if (bean.getType() == 4) {// 四通道
                    holder.arrowIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.arrowIcon.setVisibility(View.INVISIBLE);
                }
                // For online rows the listener, if it fires, writes back the status the bean
                // already holds.
                holder.checkBox.setChecked(bean.getStatus() == 1);
            } else {
                //在此设置显示offlineicon
                holder.checkBox.setVisibility(View.GONE);
                // On a recycled row that was ticked, this fires checkedListener and leaves the
                // offline bean with status 0.
                holder.checkBox.setChecked(false);
                holder.switchBox.setVisibility(View.GONE);
                holder.arrowIcon.setVisibility(View.GONE);
                holder.offlineIcon.setVisibility(View.VISIBLE);
            }
            holder.offlineIcon.setOnClickListener(clickListener);

            holder.checkBox.setOnCheckedChangeListener(checkedListener);
            holder.switchBox.setOnCheckedChangeListener(checkedListener);
            holder.switchBox.setTag(position);
            // The switch is set after its listener and tag, so any callback writes the bean's own
            // sw back.
            holder.switchBox.setChecked(bean.getSw() == 1);

            // The image path is OtherCode.SMART followed by the bean's url, and the placeholder
            // also stands in when loading fails.
            Glide.with(activity)
                    .load(OtherCode.SMART + bean.getUrl())
                    .placeholder(R.drawable.add_schedule)
                    .error(R.drawable.add_schedule)
                    .transform(new ImageTransformation(activity))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.icon);

            holder.arrowIcon.setTag(position);
            holder.arrowIcon.setOnClickListener(clickListener);
            return convertView;
        }

        /**
         * Shared by the arrow and offline icons of every row: the view id picks the action and the
         * tag picks the bean.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                SceneSubsetListBean2 bean = getItem(position);
                switch (v.getId()) {
                    case R.id.iv_scene_arrowR:

                        // Only four-channel rows open the editor. It receives the group number
                        // from data, the name, the current levels and the position, which comes
                        // back with the result so that onActivityResult updates the same row.
                        if (bean.getType() == 4) {// 四通道
                            pendingPosition = position;
                            LogUtil.logDebug("aaaaa  SceneSetupActivity", "item: " + bean.toString());
                            Intent intent = new Intent(activity, SceenGlobleActivity.class);
                            intent.putExtra("groupNum", bean.getData() + "");
                            intent.putExtra("name", bean.getName());
                            intent.putExtra("position", position);
                            intent.putExtra("pct1", bean.getPct1());
                            intent.putExtra("pct2", bean.getPct2());
                            startActivityForResult(intent, requestSceneGlobal);
                        }
                        break;
                    case R.id.iv_scene_offline:
                        deviceUnreachable();
                        break;
                }
            }
        };

        /**
         * Looks up a row's views once per inflated layout and applies the light typeface to the
         * name.
         */
        class SceneItemHolder {
            private TextView messageText;
            private ImageView arrowIcon, offlineIcon;
            private XCRoundImageView icon;
            private CheckBox checkBox, switchBox;

            public SceneItemHolder(View convertView) {
                checkBox = (CheckBox) convertView.findViewById(R.id.cb_scene_check);
                offlineIcon = (ImageView) convertView.findViewById(R.id.iv_scene_offline);
                icon = (XCRoundImageView) convertView.findViewById(R.id.xiv_scene_icon);
                messageText = (TextView) convertView.findViewById(R.id.tv_scene_msg);
                messageText.setTypeface(APP.getLightTypeface(activity));
                switchBox = (CheckBox) convertView.findViewById(R.id.cb_scene_onOff);
                arrowIcon = (ImageView) convertView.findViewById(R.id.iv_scene_arrowR);
            }
        }

    }

}
