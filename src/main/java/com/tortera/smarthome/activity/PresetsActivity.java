/*
 * Shows up to twelve light scenes passed in by the starting Intent as a grid of images with names,
 * plus a trailing custom cell when fewer than twelve are given. Tapping a cell starts
 * LightAdjustActivity with that scene's name, picture URL, two percentages and sort, or with blank
 * values for the custom cell, always along with the group number received.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortera.smarthome.R;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.code.light.LedSceneBean;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.view.simple.ImageTransformation;

import java.util.ArrayList;

public class PresetsActivity extends BaseActivity {
    private SceneAdapter adapter;
    private GridView gridView;

    private int groupNum;
    private String customLabel;
    private int itemSize;
    private Activity activity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_presets;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // The "ledScene" extra must be present; a missing one leaves scenes null and the loop
        // below throws.
        ArrayList<LedSceneBean> scenes = (ArrayList<LedSceneBean>) intent.getSerializableExtra("ledScene");
        for (int i = 0; i < scenes.size(); i++) {
            LogUtil.logDebug("aaaaa  OneLightsFragment", "initView   " + scenes.get(i).toString());
        }
        // -1 if the caller sent no group number; it is passed on unchanged to LightAdjustActivity.
        groupNum = intent.getIntExtra("groupNum", -1);
        gridView = (GridView) findViewById(R.id.gv_presets_grid);
        // Filled here but attached in initData, after itemSize and activity are set, since
        // getView and the holder read them.
        adapter = new SceneAdapter();
        adapter.addAll(scenes);
    }

    @Override
    protected void initData() {
        activity = this;
        APP.addActivityOfLightsGloble(activity);

        String releyTitle = activity.getResources().getString(R.string.Presets);
        setLeftImageVisible(true);
        setBaseTitle(releyTitle);

        // Each icon is a square a sixth of the screen width, for example 180 px on a 1080 px
        // screen, with the pen drawable a quarter of that, 45 px.
        itemSize = APP.getScreenSize(activity).x / 6;
        gridView.setVerticalSpacing(10);

        customLabel = activity.getResources().getString(R.string.custom);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The custom cell opens with empty name and image, zero percentages, and sort set to
                // position + 4. With 5 scenes, the custom cell is position 5 and sends sort 9.
                if (position >= adapter.scenes.size()) {
                    openLightAdjust("", "", 0, 0, position + 4);
                } else {
                    LedSceneBean ledSceneBean = adapter.getScene(position);
                    openLightAdjust(ledSceneBean.getName(), ledSceneBean.getPicUrl(), ledSceneBean.getPct1(), ledSceneBean.getPct2(),
                            ledSceneBean.getSort());
                }
            }
        });
    }

    private void openLightAdjust(String name, String picUrl, float pct1, float pct2, int sort) {
        Intent intent = new Intent(activity, LightAdjustActivity.class);
        intent.putExtra("groupNum", groupNum);
        intent.putExtra("name", name);
        intent.putExtra("imageUrl", picUrl);
        intent.putExtra("pct1", pct1);
        intent.putExtra("pct2", pct2);
        intent.putExtra("sort", sort);
        startActivity(intent);
    }

    class SceneAdapter extends BaseAdapter {
        /**
         * Holds every scene given, even past twelve; getCount limits what the grid shows.
         */
        ArrayList<LedSceneBean> scenes = new ArrayList();

        /**
         * Delegates to getScene, which has no bounds check, so the custom cell's position must not
         * be passed here.
         */
        @Override
        public Object getItem(int position) {
            return getScene(position);
        }

        public void add(LedSceneBean scene) {
            scenes.add(scene);
        }

        public void addAll(ArrayList<LedSceneBean> adds) {
            scenes.addAll(adds);
        }

        public void clear() {
            scenes.clear();
        }

        @Override
        public int getCount() {
            // One extra custom cell is added only while there are fewer than twelve scenes. Five
            // scenes give 6 cells, and 12 or more give exactly 12, so the thirteenth scene onward
            // and the custom cell are then never shown.
            return scenes.size() < 12 ? scenes.size() + 1 : 12;
        }

        public LedSceneBean getScene(int position) {
            return scenes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every cell reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SceneHolder holder;
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_onelights_fragment, null);
                holder = new SceneHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SceneHolder) convertView.getTag();
            }

            if (position >= scenes.size()) {
                // Clearing Glide first stops a load started for the scene this recycled view
                // showed before from replacing the add image.
                Glide.clear(holder.icon);
                holder.icon.setImageResource(R.drawable.add_schedule);
                holder.infoText.setText(customLabel);
                // Removes the pen that a recycled scene cell may still carry.
                holder.infoText.setCompoundDrawables(null, null, null, null);

            } else {
                LedSceneBean scene = getScene(position);
                Glide.with(activity)
                        .load(OtherCode.SMART + scene.getPicUrl())
                        .transform(new ImageTransformation(activity))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.icon);
                Drawable pen = getResources().getDrawable(R.drawable.pen);
                // setCompoundDrawables draws with the drawable's own bounds, so without these the
                // pen would have zero size.
                pen.setBounds(0, 0, itemSize / 4, itemSize / 4);
                holder.infoText.setText(scene.getName());
                holder.infoText.setCompoundDrawables(null, null, null, pen);
            }

            return convertView;
        }

        class SceneHolder {
            ImageView icon;
            TextView infoText;

            public SceneHolder(View convertView) {
                icon = (ImageView) convertView.findViewById(R.id.iv_oneLightsFrag_icon);
                // The icon is fixed as an itemSize square, so itemSize must already be set when
                // the first row is created.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
                icon.setLayoutParams(params);
                infoText = (TextView) convertView.findViewById(R.id.tv_oneLightsFrag_info);
                infoText.setTypeface(APP.getLightTypeface(activity));
            }
        }
    }

}
