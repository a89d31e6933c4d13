/*
 * Lets the user pick a lighting scene for one light group within a timed plan and passes the
 * choice on to WeeklyPlan. initView copies the plan's extras into fields, and initData builds the
 * scene grid and fetches the group's scenes, which analysisData loads and matches against the
 * incoming pct1/pct2 pair. The chosen scene is held three ways that must stay in step:
 * selectedIndex, the sw flag on each LedSceneBean (1 means highlighted) and pct1/pct2, which
 * preview, LightsGroupActivity and WeeklyPlan receive. Tile taps, the group screen's result and
 * the download all rewrite that state, and WeeklyPlan's RESULT_OK closes this screen with
 * RESULT_OK.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortera.smarthome.R;
import com.tortera.smarthome.adapter.ActivityListAdapter;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.code.WeekTimeCode;
import com.tortera.smarthome.code.light.LedSceneBean;
import com.tortera.smarthome.code.light.OneLightBean;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.view.simple.ImageTransformation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 新的定时计划 -- 选择场景
 */
public class ScheduleLightEffectActivity extends BaseActivity implements OnClickListener {

    /**
     * Kept as the Context for dialogs, toasts, intents and the runOnUiThread calls made from
     * network callbacks.
     */
    private Activity activity;

    private GridView gridView;
    private TextView previewView, nextView;

    private SceneAdapter sceneAdapter;
    private ArrayList<WeekTimeCode> deviceList;
    /**
     * selectedIndex is the adapter position of the highlighted scene; it starts at 0 and every use
     * checks it against the adapter count first. itemSize is the icon edge in pixels; editMode is
     * only forwarded.
     */
    private int selectedIndex, itemSize, groupNum, editMode;
    private String planName, imageUrl;

    /**
     * Timing and identity of the plan being built or edited; this screen never changes them and
     * only forwards them to WeeklyPlan.
     */
    private int scheduleType, hour, minute, taskId, state, switchOn;
    private byte week;

    private String title, errorMsg, successMsg, failedMsg;
    private AlertDialog progressDialog;
    private String token;
    /**
     * Display names for the first twelve scenes, by their position in the server's list.
     */
    private String[] sceneNames = new String[12];
    /**
     * Request code for WeeklyPlan; onActivityResult matches it by the literal 17, because there
     * the parameter of the same name hides this field.
     */
    private final int requestCode = 17;

    /**
     * Values of the chosen scene: sent by the preview request, forwarded to both child screens and
     * matched to a bean by exact float equality. analysisData treats both zero as no incoming
     * choice.
     */
    private float pct1 = 0, pct2 = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_schedule_light;
    }

    @Override
    protected void initView() {
        activity = this;
        int width = APP.getDisplayMetrics(activity).widthPixels;

        Intent intent = getIntent();
        groupNum = intent.getIntExtra("groupNum", 0);
        planName = intent.getStringExtra("name");
        // Absent extras give -1 for edit, 0 for the numeric values and null for the strings and
        // deviceList.
        editMode = intent.getIntExtra("edit", -1);
        imageUrl = intent.getStringExtra("imageUrl");
        pct1 = intent.getFloatExtra("pct1", 0);
        pct2 = intent.getFloatExtra("pct2", 0);

        week = intent.getByteExtra("week", (byte) 0);
        hour = intent.getIntExtra("hour", 0);
        minute = intent.getIntExtra("minute", 0);

        state = intent.getIntExtra("state", 0);
        switchOn = intent.getIntExtra("sw", 0);

        taskId = intent.getIntExtra("taskId", 0);
        scheduleType = intent.getIntExtra("type", 0);

        // The device list is only logged here and forwarded to WeeklyPlan; a missing extra leaves
        // it null.
        deviceList = (ArrayList<WeekTimeCode>) intent.getSerializableExtra("deviceList");
        LogUtil.logDebug("aaaaa  ScheduleLightEffectActivity", "deviceList:  " + deviceList);

        gridView = (GridView) findViewById(R.id.gv_fragFourChage_grid);
        previewView = (TextView) findViewById(R.id.tv_addDevice_preview);
        previewView.setOnClickListener(this);
        nextView = (TextView) findViewById(R.id.tv_addDevice_next);
        nextView.setOnClickListener(this);

        title = activity.getResources().getString(R.string.ScheduleEffect);

        // Japanese titles get a size of width / 26 using integer division, e.g. 1080 / 26 = 41.
        if (CommonUtils.isJapanese(activity)) {
            setTitleTextSize(width / 26);
        }

        setBaseTitle(title);
        setLeftImageVisible(true);
        setRightImageVisible(true);
        setRightImageResource(R.drawable.thumbnails_2);
        // The right title icon opens the group screen with the current pair.
        setRightImageOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openLightsGroup(pct1, pct2);
            }
        });
    }

    @Override
    protected void initData() {
        token = APP.getUserToken(activity);
        // Icons are squares one sixth of the screen width, e.g. 180 on a 1080-pixel-wide screen;
        // ViewHolder applies the size.
        itemSize = APP.getScreenSize(activity).x / 6;
        failedMsg = activity.getResources().getString(R.string.Failed);
        errorMsg = activity.getResources().getString(R.string.Error);
        successMsg = activity.getResources().getString(R.string.Success);

        // Only positions 0 to 11 get these names in analysisData; later scenes keep whatever name
        // the parsed bean carries.
        sceneNames[0] = activity.getResources().getString(R.string.Warm);
        sceneNames[1] = activity.getResources().getString(R.string.Soft);
        sceneNames[2] = activity.getResources().getString(R.string.Daylight);
        sceneNames[3] = activity.getResources().getString(R.string.Cool);
        sceneNames[4] = activity.getResources().getString(R.string.Relax);
        sceneNames[5] = activity.getResources().getString(R.string.Yoga);
        sceneNames[6] = activity.getResources().getString(R.string.Read);
        sceneNames[7] = activity.getResources().getString(R.string.Meditation);
        sceneNames[8] = activity.getResources().getString(R.string.Nightlight);
        sceneNames[9] = activity.getResources().getString(R.string.Romantic);
        sceneNames[10] = activity.getResources().getString(R.string.Gym);
        sceneNames[11] = activity.getResources().getString(R.string.Concentrate);

        gridView.setVerticalSpacing(10);
        sceneAdapter = new SceneAdapter(activity);
        gridView.setAdapter(sceneAdapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectScene(position);
            }
        });

        // The dialog opened here is dismissed by either callback of getLedScene.
        openDialog();
        getLedScene();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_addDevice_next:
                // Forwards the plan with whichever pair is current, even if no tile is
                // highlighted.
                openWeeklyPlan(pct1, pct2);
                break;
            case R.id.tv_addDevice_preview:
                // The progress dialog opened first is dismissed by applyScene's callbacks.
                openDialog();
                applyScene(pct1, pct2);
                break;
        }
    }

    /**
     * Request 257 is handled in onActivityResult, which reselects the tile whose pair the group
     * screen returns.
     */
    private void openLightsGroup(float pct1, float pct2) {
        Intent intent = new Intent(activity, LightsGroupActivity.class);
        intent.putExtra("pct1", pct1);
        intent.putExtra("pct2", pct2);
        startActivityForResult(intent, 257);
    }

    /**
     * Hands every plan extra read in initView, unchanged, plus the given pct pair to WeeklyPlan; a
     * RESULT_OK back under requestCode makes this screen finish as well.
     */
    public void openWeeklyPlan(float pct1, float pct2) {
        Intent intent = new Intent(activity, WeeklyPlan.class);
        intent.putExtra("name", planName);
        intent.putExtra("edit", editMode);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("pct1", pct1);
        intent.putExtra("pct2", pct2);
        intent.putExtra("groupNum", groupNum);
        intent.putExtra("taskId", taskId);
        intent.putExtra("type", scheduleType);

        intent.putExtra("week", week);
        intent.putExtra("hour", hour);
        intent.putExtra("minute", minute);

        intent.putExtra("state", state);
        intent.putExtra("sw", switchOn);
        intent.putExtra("deviceList", deviceList);

        startActivityForResult(intent, requestCode);
    }

    /**
     * Moves the highlight: clears sw on the previous position when it lies within the adapter,
     * sets sw=1 on the tapped scene, copies its pair into pct1/pct2 and redraws so getView swaps
     * in the selected picture. Tapping position 3 after 0 leaves only item 3 with sw=1.
     */
    private void selectScene(int position) {
        LedSceneBean sceneBean = sceneAdapter.getItem(position);
        if (selectedIndex >= 0 && selectedIndex < sceneAdapter.getCount()) {
            LedSceneBean ledScene = sceneAdapter.getItem(selectedIndex);
            ledScene.setSw(0);
        }
        selectedIndex = position;
        sceneBean.setSw(1);
        pct1 = sceneBean.getPct1();
        pct2 = sceneBean.getPct2();
        flushGridView();
    }

    /**
     * Posts token and groupNum to GET_LED_SCENE. Only a reply whose "code" is 200 is parsed, and
     * that on the UI thread because analysisData changes the adapter; every other outcome ends in
     * a toast.
     */
    private void getLedScene() {
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("groupNum", groupNum + "");
        HttpUtils.request(activity, NetworkUtilsCode.GET_LED_SCENE, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissDialog();
                CommonUtils.showShortToast(activity, getResources().getString(R.string.CheckInternet));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Dismissed before any check, so every exit path below, including exceptions,
                // closes the dialog.
                dismissDialog();
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorMsg);
                    return;
                }

                // string() consumes the body, so resultStr is the only copy of the reply.
                String resultStr = response.body().string();
                LogUtil.logDebug("aaaaa  ScheduleLightEffectActivity reg", "" + resultStr);

                if (resultStr == null) {
                    CommonUtils.showShortToast(activity, errorMsg);
                    return;
                }

                try {
                    // Both JSON parse errors and codes other than 200 end in the error toast.
                    int code = JSONObject.parseObject(resultStr).getIntValue("code");
                    if (code == 200) {
                        final String sceneStr = resultStr;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    analysisData(sceneStr);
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
        });
    }

    /**
     * Called on the UI thread from getLedScene, and any exception is turned into the error toast
     * there. It rebuilds the adapter from the reply's data list, names the first twelve scenes and
     * records which one the server marks with sw=1. An empty or missing list shows the error toast
     * and leaves the grid empty.
     */
    public void analysisData(String resultStr) {
        sceneAdapter.clearAll();
        List<LedSceneBean> list = new com.google.gson.Gson().fromJson(resultStr, OneLightBean.class).getData();
        if (list == null || list.size() == 0) {
            CommonUtils.showShortToast(activity, errorMsg);
            flushGridView();
            return;
        }

        sceneAdapter.addAll(list);
        flushGridView();

        for (int i = 0; i < list.size(); i++) {
            LedSceneBean bean = list.get(i);
            // If several beans report sw=1, the last one becomes selectedIndex.
            if (bean.getSw() == 1) {
                selectedIndex = i;
            }

            if (i < sceneNames.length) {
                bean.setName(sceneNames[i]);
            }
        }

        // Example: arriving with pct1=0.5, pct2=0.3 and a scene at position 4 holding exactly that
        // pair calls selectScene(4), which clears the server-marked tile and highlights 4.
        if (pct1 != 0 || pct2 != 0) {
            for (int i = 0; i < list.size(); i++) {
                LedSceneBean ledScene = list.get(i);
                if (ledScene.getPct1() == pct1 && ledScene.getPct2() == pct2) {
                    selectScene(i);
                    return;
                }
            }

            // No scene matches the pair, so no tile stays highlighted while pct1/pct2 keep the
            // incoming values for preview and WeeklyPlan.
            if (selectedIndex >= 0 && selectedIndex < sceneAdapter.getCount()) {
                LedSceneBean ledScene = sceneAdapter.getItem(selectedIndex);
                ledScene.setSw(0);
            }
            flushGridView();
        } else {
            // With no incoming pair, the marked scene's pair becomes current; if no bean had sw=1,
            // selectedIndex keeps its earlier value (0 on first load) and that scene's pair is
            // used.
            if (selectedIndex >= 0 && selectedIndex < sceneAdapter.getCount()) {
                LedSceneBean ledScene = sceneAdapter.getItem(selectedIndex);
                pct1 = ledScene.getPct1();
                pct2 = ledScene.getPct2();
            }
        }
    }

    /**
     * Posts notifyDataSetChanged to the UI thread so callers on any thread can use it; on the UI
     * thread runOnUiThread runs it at once.
     */
    public void flushGridView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sceneAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends the given pair with sw=1 to WIFI_CTR for this group so the lights show the scene now;
     * the selection is not changed, and the reply only picks the success or error toast.
     */
    private void applyScene(float pct1, float pct2) {
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("groupNum", groupNum + "")
                .add("pct1", pct1 + "")
                .add("pct2", pct2 + "")
                .add("sw", "1");

        HttpUtils.request(activity, NetworkUtilsCode.WIFI_CTR, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissDialog();
                CommonUtils.showShortToast(activity, getResources().getString(R.string.CheckInternet));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissDialog();
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorMsg);
                    return;
                }

                String resultStr = response.body().string();
                LogUtil.logDebug("aaaaa  ScheduleLightEffectActivity reg", "" + resultStr);

                if (resultStr == null) {
                    CommonUtils.showShortToast(activity, errorMsg);
                    return;
                }

                try {
                    int code = JSONObject.parseObject(resultStr).getIntValue("code");
                    if (code == 200) {
                        CommonUtils.showShortToast(activity, successMsg);
                    } else {
                        CommonUtils.showShortToast(activity, errorMsg);
                    }
                } catch (Exception e) {
                    CommonUtils.showShortToast(activity, errorMsg);
                }
            }
        });
    }

    /**
     * Showing and dismissing go through runOnUiThread because dismissDialog is called from OkHttp
     * callback threads; progressDialog holds only the latest dialog.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens leave the selection as it was.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 257:
                //场景选择
                if (data == null) {
                    LogUtil.logDebug("aaaaa  ScheduleLightEffectActivity", "data == null");
                    return;
                }

                // Missing extras become 0, which matches only a scene whose pair is exactly 0 and
                // 0.
                pct1 = data.getFloatExtra("pct1", 0.0f);
                pct2 = data.getFloatExtra("pct2", 0.0f);

                LedSceneBean ledScene;
                // The old highlight is cleared before searching; if no scene has the returned
                // pair, nothing is highlighted and selectedIndex keeps its old position.
                if (selectedIndex >= 0 && selectedIndex < sceneAdapter.getCount()) {
                    ledScene = sceneAdapter.getItem(selectedIndex);
                    ledScene.setSw(0);
                }

                for (int i = 0; i < sceneAdapter.getCount(); i++) {
                    ledScene = sceneAdapter.getItem(i);
                    if (pct1 == ledScene.getPct1() && pct2 == ledScene.getPct2()) {
                        selectedIndex = i;
                        ledScene.setSw(1);
                        break;
                    }
                }
                flushGridView();
                break;
            // 17 is requestCode: WeeklyPlan's success closes this screen and reports RESULT_OK to
            // whichever screen started it.
            case 17:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Grid adapter over LedSceneBean; each tile shows the scene name and one of two server
     * pictures, picked by the bean's sw flag.
     */
    class SceneAdapter extends ActivityListAdapter<LedSceneBean> {
        private Activity context;

        public SceneAdapter(Activity context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LedSceneBean oneBean = getItem(position);
            ViewHolder holder;

            // Tile views are recycled with their ViewHolder stored in the tag, so name and picture
            // are set again on every call.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_onelights_fragment, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.infoView.setText(oneBean.getName());
            LogUtil.logDebug("aaaaa  ScheduleLightEffectActivity", oneBean.getPicUrl());

            // Highlighted scenes load getSelectPicUrl and others getPicUrl, each appended to
            // OtherCode.SMART, with Glide keeping the source data in its disk cache.
            if (oneBean.getSw() == 1) {
                Glide.with(context)
                        .load(OtherCode.SMART + oneBean.getSelectPicUrl())
                        .transform(new ImageTransformation(context))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.iconView);
            } else {
                Glide.with(context)
                        .load(OtherCode.SMART + oneBean.getPicUrl())
                        .transform(new ImageTransformation(context))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.iconView);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView iconView;
            TextView infoView;

            public ViewHolder(View view) {
                iconView = (ImageView) view.findViewById(R.id.iv_oneLightsFrag_icon);
                // Forces the icon to a square of itemSize pixels on each side, one sixth of the
                // screen width.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
                iconView.setLayoutParams(params);
                infoView = (TextView) view.findViewById(R.id.tv_oneLightsFrag_info);
            }
        }
    }
}
