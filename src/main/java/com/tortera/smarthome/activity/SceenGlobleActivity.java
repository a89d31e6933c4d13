/*
 * Shows a grid of lighting presets that the server returns for one light group, lets the user pick
 * one, and hands the chosen pct1/pct2 values back to the caller as the activity result. initView
 * reads the caller's extras and creates the adapter. initData loads the strings, wires the
 * listeners and calls getLedScene, whose reply is parsed on the UI thread by analysisLedScene.
 * analysisLedScene fills the adapter and matches the incoming pct values to a preset. selectPreset
 * moves the sw flag between items, and the result is set on back press or when the group screen
 * (request 257) returns.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.code.light.LedSceneBean;
import com.tortera.smarthome.code.light.OneLightBean;
import com.tortera.smarthome.view.simple.ImageTransformation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 灯光场景
 */

public class SceenGlobleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent with the token so the server returns the scenes of this group.
     */
    private String groupNum;
    private String token;
    private Activity activity;
    private LedSceneAdapter adapter;
    private String customName;
    private GridView gridView;
    private String name;
    /**
     * Read with default -1 and echoed unchanged in every result. The click listener's parameter of
     * the same name shadows it.
     */
    private int position;
    /**
     * The current pct pair starts from the caller's extras (0 when absent). selectPreset or
     * analysisLedScene may overwrite it, and returnResult sends it back.
     */
    private float pct1;
    private float pct2;

    private String failedMessage;
    private String errorMessage;
    /**
     * Index of the highlighted item. It starts at 0, so when no server item has sw 1, item 0's
     * values are adopted later.
     */
    private int selectedIndex = 0;
    /**
     * Twelve localized labels applied to server items by position; items past index 11 keep their
     * server name.
     */
    private String[] presetNames = new String[12];

    @Override
    protected int getLayoutId() {
        return R.layout.activity_presets;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        groupNum = intent.getStringExtra("groupNum");
        name = intent.getStringExtra("name");
        position = intent.getIntExtra("position", -1);
        pct1 = intent.getFloatExtra("pct1", 0);
        pct2 = intent.getFloatExtra("pct2", 0);
        LogUtil.logDebug("aaaaa  SceenGlobleActivity", "get pct1= " + pct1);
        LogUtil.logDebug("aaaaa  SceenGlobleActivity", "get pct2= " + pct2);

        gridView = (GridView) findViewById(R.id.gv_presets_grid);
        // Created here but attached in initData, after screenWidth is known, because ViewHolder
        // sizes icons from it.
        adapter = new SceenGlobleActivity.LedSceneAdapter();


    }

    //设置adapter
    @Override
    protected void initData() {
        activity = this;
        // token and groupNum must both be set before getLedScene builds its form.
        token = APP.getUserToken(activity);
        //当前Activity放入集合
        APP.addActivityOfLightsGloble(activity);

        String Presets = activity.getResources().getString(R.string.Presets);
        String SelYourLightEffect = activity.getResources().getString(R.string.SelYourLightEffect);
        //灯光操作失败，错误，
        failedMessage = activity.getResources().getString(R.string.Failed);
        errorMessage = activity.getResources().getString(R.string.Error);

        presetNames[0] = activity.getResources().getString(R.string.Warm);
        presetNames[1] = activity.getResources().getString(R.string.Soft);
        presetNames[2] = activity.getResources().getString(R.string.Daylight);
        presetNames[3] = activity.getResources().getString(R.string.Cool);
        presetNames[4] = activity.getResources().getString(R.string.Relax);
        presetNames[5] = activity.getResources().getString(R.string.Yoga);
        presetNames[6] = activity.getResources().getString(R.string.Read);
        presetNames[7] = activity.getResources().getString(R.string.Meditation);
        presetNames[8] = activity.getResources().getString(R.string.Nightlight);
        presetNames[9] = activity.getResources().getString(R.string.Romantic);
        presetNames[10] = activity.getResources().getString(R.string.Gym);
        presetNames[11] = activity.getResources().getString(R.string.Concentrate);

        setLeftImageVisible(true);
        setBaseTitle(SelYourLightEffect);
        setRightImageVisible(true);
        setRightImageResource(R.drawable.thumbnails_2);
        //设置右侧按钮点击监听
        rightImage.setOnClickListener(this);

        // Row spacing is a twenty-fourth of the screen width, e.g. 45 px on a 1080 px screen.
        screenWidth = APP.getScreenSize(activity).x;
        gridView.setVerticalSpacing(screenWidth / 24);

        customName = activity.getResources().getString(R.string.custom);
        gridView.setAdapter(adapter);
        // A tap only changes the local selection and pct values; nothing is sent to the server
        // here.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPreset(position);
            }
        });
        // Both this base-activity listener and the onBackPressed override store the current pct
        // values as the result.
        setOnBackPressedListener(new BackPressedListener() {
            @Override
            public void onBackPressed() {
                returnResult(pct1, pct2);
            }
        });

        getLedScene();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed() finishes the activity, so the caller
        // receives it.
        returnResult(pct1, pct2);
        super.onBackPressed();
    }

    //选中一个场景
    private void selectPreset(int position) {
        // The position must be a valid adapter index, since getBean reads the list directly.
        LedSceneBean item = adapter.getBean(position);
        // Clears the old tile's flag only while the stored index is still in range, for instance
        // after a reload returned fewer items, so that tile reverts to its normal picture.
        if (selectedIndex >= 0 && selectedIndex < adapter.getCount()) adapter.getBean(selectedIndex).setSw(0);
        selectedIndex = position;
        item.setSw(1);
        pct1 = item.getPct1();
        pct2 = item.getPct2();
        flushGridView();
    }

    private void openLightsGroup(float pct1, float pct2) {
        Intent intent = new Intent(activity, LightsGroupActivity.class);
        intent.putExtra("pct1", pct1);
        intent.putExtra("pct2", pct2);
        // Request code 257 is matched in onActivityResult.
        startActivityForResult(intent, 257);
    }

    //获取灯光场景
    private void getLedScene() {
        FormBody.Builder params = new FormBody.Builder()
                .add("token", token)
                .add("groupNum", groupNum);
        HttpUtils.request(activity, NetworkUtilsCode.GET_LED_SCENE, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CommonUtils.showShortToast(activity, failedMessage);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.body() != null) {
                    // An OkHttp body can be read only once, so the string is kept in a final local
                    // for the UI runnable.
                    final String res = response.body().string();
                    LogUtil.logDebug("aaaaa  SceenGlobleActivity reg", res + "");
                    if (res == null) {
                        CommonUtils.showShortToast(activity, errorMessage);
                    } else {
                        try {
                            // A reply that cannot be parsed shows the error toast.
                            int isSuccess = JSONObject.parseObject(res).getIntValue("code");
                            // Only code 200 leads to parsing; any other code shows the error
                            // toast.
                            if (isSuccess == 200) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The runnable runs later on the UI thread, outside the
                                        // enclosing try, so parse failures need their own catch.
                                        try {
                                            analysisLedScene(res);
                                        } catch (Exception e) {
                                            CommonUtils.showShortToast(activity, errorMessage);
                                        }
                                    }
                                });
                            } else CommonUtils.showShortToast(activity, errorMessage);
                        } catch (Exception e) {
                            CommonUtils.showShortToast(activity, errorMessage);
                        }
                    }
                } else CommonUtils.showShortToast(activity, errorMessage);
            }
        });

    }


    /**
     * 解析获取场景信息
     */
    public void analysisLedScene(String res) {
        // Gson parses the whole reply as OneLightBean and keeps only its list of scenes.
        List<LedSceneBean> data = new com.google.gson.Gson().fromJson(res, OneLightBean.class).getData();
        // Clearing first means an empty or missing list also empties the grid.
        adapter.clear();
        if (data == null || data.size() == 0) {
            CommonUtils.showShortToast(activity, errorMessage);
            flushGridView();
            return;
        } else {
            adapter.addAll(data);
            flushGridView();
        }

        // The adapter holds these same objects, so names and flags set here show on the next draw.
        for (int i = 0; i < data.size(); i++) {
            LedSceneBean item = data.get(i);

            // If several items carry sw 1, the last one wins.
            if (item.getSw() == 1) selectedIndex = i;
            if (i < presetNames.length) item.setName(presetNames[i]);
        }

        // Example: the caller passed 30 and 70, and the first item with exactly those float values
        // is selected through selectPreset, which highlights it and rewrites the same values.
        if (pct1 != 0 || pct2 != 0) {
            for (int i = 0; i < data.size(); i++) {
                LedSceneBean item = data.get(i);
                if (item.getPct1() == pct1 && item.getPct2() == pct2) {
                    //找到参数对应的预设
                    selectPreset(i);
                    return;
                }
            }
            //没有该pct对应的预设
            if (selectedIndex >= 0 && selectedIndex < adapter.getCount()) {
                adapter.getBean(selectedIndex).setSw(0);
            }
            flushGridView();
        } else {
            // With both values 0, the screen adopts the values of the server-highlighted preset.
            if (selectedIndex >= 0 && selectedIndex < adapter.getCount()) {
                LedSceneBean item = adapter.getBean(selectedIndex);
                pct1 = item.getPct1();
                pct2 = item.getPct2();
            }
        }
    }

    /**
     * Backs the grid with the parsed beans. getItemId returns 0 for every row.
     */
    class LedSceneAdapter extends BaseAdapter {
        ArrayList<LedSceneBean> items = new ArrayList<>();

        public void add(LedSceneBean o) {
            items.add(o);
        }

        public void addAll(List<LedSceneBean> o) {
            items.addAll(o);
        }

        public void clear() {
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getBean(position);
        }

        public LedSceneBean getBean(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the holder stored in their tag; only new rows are inflated.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_onelights_fragment, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            LedSceneBean sItem = getBean(position);
            viewHolder.info.setText(sItem.getName());
            // The highlighted item loads its selected picture, and others load the normal one.
            // Both paths are prefixed with OtherCode.SMART.
            if (sItem.getSw() == 1) {
                Glide.with(activity)
                        .load(OtherCode.SMART + sItem.getSelectPicUrl())
                        .transform(new ImageTransformation(activity))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(viewHolder.icon);
            } else {
                Glide.with(activity)
                        .load(OtherCode.SMART + sItem.getPicUrl())
                        .transform(new ImageTransformation(activity))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(viewHolder.icon);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView info;

            public ViewHolder(View convertView) {
                icon = (ImageView) convertView.findViewById(R.id.iv_oneLightsFrag_icon);
                // The icon is a square one sixth of the screen width, e.g. 180×180 px at 1080 px.
                // This relies on screenWidth being set in initData before the grid is attached,
                // since views are created only after that.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 6, screenWidth / 6);
                icon.setLayoutParams(params);
                info = (TextView) convertView.findViewById(R.id.tv_oneLightsFrag_info);
            }
        }
    }

    /**
     * notifyDataSetChanged must run on the UI thread. runOnUiThread runs the task at once when
     * already called from it.
     */
    public void flushGridView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Set in initData and read by every ViewHolder.
     */
    private int screenWidth;

    /**
     * Only stores the result; it is delivered when the activity later finishes. Example: back
     * press with 0.5 and 0.8 returns those with the original position.
     */
    private void returnResult(float pct1, float pct2) {
        LogUtil.logDebug("aaaaa  SceenGlobleActivity", "pct1= " + pct1);
        LogUtil.logDebug("aaaaa  SceenGlobleActivity", "pct2= " + pct2);
        Intent intent = new Intent();
        intent.putExtra("pct1", pct1);
        intent.putExtra("pct2", pct2);
        intent.putExtra("position", position);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's right image is handled, and it opens the group screen with the
        // current values.
        switch (v.getId()) {
            case R.id.iv_base_right:
                openLightsGroup(pct1, pct2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // On OK, the group screen's values (0 if missing) replace the result and this screen
            // finishes, so the caller gets them directly. With no data it only logs and finishes
            // with any result set earlier. A cancel keeps this screen open.
            case 257:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        returnResult(data.getFloatExtra("pct1", 0), data.getFloatExtra("pct2", 0));
                    } else {
                        LogUtil.logDebug("aaaaa  SceenGlobleActivity", "data == null");
                    }
                    finish();
                }
                break;
        }
    }
}
