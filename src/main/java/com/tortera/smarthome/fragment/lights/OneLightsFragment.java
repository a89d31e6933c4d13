/*
 * Shows a grid of lighting scenes for one light group and sends the user's choice to the server as
 * a form request. A tap on a scene posts that scene's pct1/pct2 values, and releasing the slider
 * posts the selected scene with its two values rescaled to the new brightness. The server reply
 * reports how many bulbs were addressed and how many failed. Success moves the selection and
 * refreshes the grid, and any failures open an overlay message. `analysisData` fills the grid from
 * JSON and prefetches both images of each scene on a `TaskExecutor`. Helpers that touch views post
 * to the UI thread because the network callbacks run off it.
 */
package com.tortera.smarthome.fragment.lights;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.tortera.smarthome.R;
import com.tortera.smarthome.adapter.ActivityListAdapter;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.listener.PositionListener;
import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.activity.HelpActivity;
import com.tortera.smarthome.util.TaskExecutor;
import com.tortera.smarthome.util.DensityUtil;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.code.light.LedSceneBean;
import com.tortera.smarthome.code.light.OneLightBean;
import com.tortera.smarthome.view.TextThumbSeekbar;
import com.tortera.smarthome.view.WindowRefreshImageView;
import com.tortera.smarthome.view.simple.ImageTransformation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OneLightsFragment extends Fragment {
    private View emptyView = null;
    private Activity activity;
    private GridView gridView;
    private LedSceneAdapter adapter;
    private SeekBar numberSeekBar;
    private TextView numberText;
    /**
     * Last value reported by `onProgressChanged`; read when the user lets go of the slider.
     */
    private int seekProgress;
    private TextThumbSeekbar thumbSeekBar;

    private View dialogLayout;
    private ImageView closeButton;
    private TextView closeText;
    private TextView messageText;
    private TextView helpText;

    private PositionListener fragmentListener;
    private String token;
    private int groupNum;
    /**
     * Stored by `setGroupInfo` and never read in this class; `groupNum`, set alongside it, is what
     * goes into every request.
     */
    private int sortOrder;

    private int brightness = 0;
    private int screenWidth;
    private int screenWidthPixels;

    /**
     * Index of the scene marked active (`sw == 1`); besides successful switches, `getView` also
     * sets it while it renders items.
     */
    private int selectedPosition;
    private TaskExecutor executor;

    private String successText;
    private String failedText;
    private String errorText;
    private String oopsText;
    private String bulbNotReachableText;
    private String pleaseWaitText;
    private String checkInternetMsg;

    /**
     * Localized display names given by index to the first twelve scenes in `analysisData`.
     */
    private String[] sceneNames = new String[12];
    /**
     * Colour of the bulb count inside the failure message.
     */
    private int lineColor;

    /**
     * True while a scene tap's request is in flight; set and cleared on the UI thread by
     * `setItemRunning`, and further taps only show a "please wait" toast.
     */
    private boolean sending = false;
    /**
     * 1 means a scene was tapped and 2 means the slider was released; `onSwitchResult` branches on
     * the value passed with each request.
     */
    private int actionType = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // `initView` must run first, because `initData` uses the activity and the views it looks
        // up.
        View view = inflater.inflate(R.layout.fragment_four_change2, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        activity = getActivity();
        gridView = (GridView) view.findViewById(R.id.gv_fragFourChage_grid);
        numberSeekBar = (SeekBar) view.findViewById(R.id.sk_fragFourChageNam_seek);
        numberText = (TextView) view.findViewById(R.id.tv_fragFourChageNam_number);
        thumbSeekBar = (TextThumbSeekbar) view.findViewById(R.id.textThumbSeekbar1);

        dialogLayout = view.findViewById(R.id.rl_horiz_diaLay);
        closeButton = (ImageView) view.findViewById(R.id.iv_horiz_close);
        closeText = (TextView) view.findViewById(R.id.tv_horiz_close);
        messageText = (TextView) view.findViewById(R.id.tv_horiz_msg);
        helpText = (TextView) view.findViewById(R.id.tv_horiz_how);
        // Draws the help link underlined.
        helpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void initData() {
        this.token = APP.getUserToken(activity);
        // Both widths size the grid cells: the icon side is `screenWidth`/6 and the label text is
        // `screenWidthPixels`/35.
        this.screenWidth = APP.getScreenSize(activity).x;
        this.screenWidthPixels = APP.getDisplayMetrics(activity).widthPixels;
        successText = activity.getResources().getString(R.string.Success);
        failedText = activity.getResources().getString(R.string.Failed);
        errorText = activity.getResources().getString(R.string.Error);
        oopsText = activity.getResources().getString(R.string.Oops);
        bulbNotReachableText = activity.getResources().getString(R.string.BulbNotReachable2);
        pleaseWaitText = activity.getResources().getString(R.string.PleaseWait);
        checkInternetMsg = activity.getResources().getString(R.string.CheckInternet);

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

        lineColor = activity.getResources().getColor(R.color.view_line);

        DensityUtil.setDensity(activity, 10.0F);
        gridView.setVerticalSpacing(10);
        // 给GridView设置进来一个适配器
        adapter = new LedSceneAdapter(activity);
        gridView.setAdapter(adapter);


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the scene that is already active does nothing.
                if (selectedPosition != position) {
                    LogUtil.logDebug("aaaaa  OneLightsFragment","view instanceof ImageView");
                    if (sending) {
                        CommonUtils.showShortToast(activity, pleaseWaitText);
                    } else {
                        // The adapter's own item is sent unchanged; it only becomes the selection
                        // once the server reports success.
                        actionType = 1;
                        sendSceneUpdate(position, adapter.getItem(position), actionType);
                        // Starts the item's refresh animation and sets `sending`, so the grid
                        // ignores taps until the reply or failure callback clears it.
                        setItemRunning(position, true);
                    }
                }
            }
        });

        // Fires only if `setFragmentToActivityListener` was called before the view was created.
        if (fragmentListener != null) {
            fragmentListener.onPositionChanged(1);
        }

        thumbSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Works on a copy so the adapter item keeps its old values until the server
                // confirms; `onSwitchResult` copies them back on success.
                LedSceneBean bean = adapter.getItem(selectedPosition);
                LedSceneBean bean2 = new LedSceneBean(bean.getPicUrl(), bean.getImageId(), bean.getPct1(),
                        bean.getSw(), bean.getPct2(), bean.getSelectPicUrl(), bean.getName(),
                        bean.getGroupNum(), bean.getId(), bean.getSort());

                // The new brightness is split between `pct1` and `pct2` in their current ratio.
                // Example: `pct1` 30 and `pct2` 50 give a sum of 80 and a weight of 0.375, so a
                // slider value of 60 gives `pct1` 22.5 and `pct2` 60 − 22.5 = 37.5.
                float pctSum = bean2.getPct2() + bean2.getPct1();
                if (pctSum == 0) {
                    // With both values at 0 there is no ratio to keep, so all of the brightness
                    // goes to `pct1` and `pct2` becomes 0.
                    bean2.setPct1(seekProgress);
                } else {
                    float weightValue = bean2.getPct1() / pctSum;
                    bean2.setPct1(weightValue * seekProgress);
                }
                bean2.setPct2(thumbSeekBar.getProgress() - bean2.getPct1());
                // Unlike a tap, this path neither checks nor sets `sending` and starts no refresh
                // animation.
                actionType = 2;
                sendSceneUpdate(selectedPosition, bean2, actionType);
            }
        });

        // Applies any brightness that `setGroupInfo` stored before the seek bar existed.
        setBrightnessProgress(brightness);

        dialogLayout.setVisibility(View.GONE);
        // The empty listener consumes taps on the overlay so they do not reach the grid
        // underneath.
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        closeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.close1));
        closeButton.setOnClickListener(new View.OnClickListener() {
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

        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityToHelpActivity();
            }
        });

        // 新建一个线程池
        executor = new TaskExecutor();
    }

    /**
     * Grid adapter that draws each scene as an icon and a name, showing the "selected" icon for
     * the scene whose `sw` is 1.
     */
    class LedSceneAdapter extends ActivityListAdapter<LedSceneBean> {

        private Activity context;
        private ImageView placeholderIcon;

        public LedSceneAdapter(Activity context) {
            super(context);
            this.context = context;
            placeholderIcon = new ImageView(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles rows through the `ViewHolder` stored as the view's tag. `setItemRunning`
            // reads the same tag from the visible children.
            LedSceneBean item = getItem(position);

            ViewHolder viewHolder;
            if (convertView == null) {
                // 将xml文件转换成View对象
                convertView = View.inflate(context, R.layout.item_onelights_fragment, null);
                // 创建一个ViewHolder
                viewHolder = new ViewHolder(convertView);
                // 将ViewHolder绑定到convertView中
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            //动态刷新数据
            viewHolder.infoView.setText(item.getName()); //场景名

            LogUtil.logDebug("aaaaa  OneLightsFragment", item.getPicUrl());

            if (item.getSw() == 1) { //是否选中
                // Rendering moves `selectedPosition` to whichever item the server marked active.
                selectedPosition = position;
                // Icon paths are relative and are prefixed with `OtherCode.SMART`.
                // `DiskCacheStrategy.SOURCE` keeps the downloaded original, so the prefetch in
                // `analysisData` can warm this cache.
                Glide.with(context)
                        .load(OtherCode.SMART + item.getSelectPicUrl())
                        .transform(new ImageTransformation(context))
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(viewHolder.iconView);
            } else {
                Glide.with(context)
                        .load(OtherCode.SMART + item.getPicUrl())
                        .transform(new ImageTransformation(context))
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)//原图缓存
                        .into(viewHolder.iconView);
            }

            return convertView;
        }

        /**
         * 每个Item中的数据的封装
         */
        class ViewHolder {
            /**
             * The icon view also runs the busy animation driven by `setItemRunning`.
             */
            WindowRefreshImageView iconView;
            TextView infoView;

            public ViewHolder(View view) {
                iconView = (WindowRefreshImageView) view.findViewById(R.id.iv_oneLightsFrag_icon);

                // Square icon one sixth of the screen width; a 1080-pixel screen gives 180 by 180.
                LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(screenWidth / 6, screenWidth / 6);
                iconView.setLayoutParams(iconLayoutParams);

                infoView = (TextView) view.findViewById(R.id.tv_oneLightsFrag_info);
                // Label size scales with the screen: 1080 pixels gives 30 px text.
                CommonUtils.setTextSizePx(infoView, screenWidthPixels / 35);
                Typeface typeface = APP.getLightTypeface(context);
                infoView.setTypeface(typeface);
            }


        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // `shutdownNow` interrupts image prefetches still queued or running once the fragment is
        // gone.
        if (executor != null) {
            executor.shutdownNow();
        }
    }


    private void startActivityToHelpActivity() {
        Intent intent = new Intent(activity, HelpActivity.class);
        // The "type" extra value 1 is passed to the help screen.
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    private void setDialogVisible(final boolean visible) {
        // Posted to the UI thread because it is called from the OkHttp response callback.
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
     * Builds the message as the "oops" line, then the count followed by the not-reachable text,
     * then the scene name in quotes on a third line. Only the count is coloured: with an "oops"
     * text of 4 characters, the span starts at 6, after the "\r\n".
     */
    private void showFailureMessage(final String count, final String name) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                builder.append(oopsText);
                builder.append("\r\n");
                int start = builder.length();

                builder.append(count).append(bulbNotReachableText).append("\r\n").append("\"").append(name).append("\"");
                SpannableStringBuilder style = new SpannableStringBuilder(builder.toString());
                style.setSpan(new ForegroundColorSpan(lineColor), start, start + count.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                messageText.setText(style);
            }
        });
    }

    /**
     * Called for a Japanese locale, where the count goes inside the sentence, with the quoted
     * scene name placed first.
     */
    private void showNotReachableMessage(final String count, final String name) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The count replaces the part between the first and last '*': text up to the first
                // '*' goes before it and text after the last '*' follows it. Only the count is
                // coloured.
                int firstIndex = bulbNotReachableText.indexOf("*");
                int lastIndex = bulbNotReachableText.lastIndexOf("*");
                StringBuilder builder = new StringBuilder();

                builder.append("\"");
                builder.append(name);
                builder.append("\"");
                builder.append(bulbNotReachableText.substring(0, firstIndex));
                int start = builder.length();
                // Example: with the text "A*n*B", `firstIndex` is 1 and `lastIndex` is 3, so the
                // result is "\"name\"A" followed by the count and then "B".
                builder.append(count).append(bulbNotReachableText.substring(lastIndex + 1, bulbNotReachableText.length()));
                SpannableStringBuilder style = new SpannableStringBuilder(builder.toString());
                style.setSpan(new ForegroundColorSpan(lineColor), start, start + count.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                messageText.setText(style);
            }
        });
    }

    private void setItemRunning(final int position, final boolean running) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // `sending` is updated even when the item is scrolled out of view, so taps unlock
                // regardless of scrolling.
                sending = running;

                int firstPosition = gridView.getFirstVisiblePosition();
                int lastPosition = gridView.getLastVisiblePosition();
                // Only visible rows have a child view; `position` minus the first visible position
                // gives the child index, e.g. position 7 with first visible 4 is child 3.
                if (position >= firstPosition && position <= lastPosition) {
                    View view = gridView.getChildAt(position - firstPosition);
                    LedSceneAdapter.ViewHolder holder = (LedSceneAdapter.ViewHolder) view.getTag();
                    if (running) {
                        holder.iconView.startRefresh(true);
                    } else {
                        holder.iconView.stopRun();
                    }
                }
            }
        });
    }

    /**
     * Runs on the OkHttp callback thread; the brightness and grid refreshes it triggers are posted
     * to the UI thread.
     */
    private void onSwitchResult(int position, boolean success, int type, LedSceneBean leaScenBean) {
        setItemRunning(position, false);

        // `success` means at least one bulb changed (`all` > `fail`), so the selection moves even
        // if some bulbs failed.
        if (success) {

            LedSceneBean currentSelectBean = adapter.getItem(position);
            if (type == 1) {
                // A scene switch moves the slider to the new scene's total brightness, `pct1` +
                // `pct2`.
                setBrightnessProgress((int) (currentSelectBean.getPct1() + currentSelectBean.getPct2()));
            } else if (type == 2) {
                // A slider change stores the rescaled values that were actually sent into the
                // adapter's item.
                currentSelectBean.setPct1(leaScenBean.getPct1());
                currentSelectBean.setPct2(leaScenBean.getPct2());
            }
            // Clears the old selection before marking the new one. On the slider path both indices
            // are the same, so the item ends up selected again.
            adapter.getItem(selectedPosition).setSw(0);
            selectedPosition = position;
            currentSelectBean.setSw(1);

            flushGridView();
        }

    }

    private void setBrightnessProgress(final int progress) {
        // Uses `getActivity()` rather than the cached field and posts to the UI thread, since
        // callers include the network callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                thumbSeekBar.setProgress(progress);
            }
        });
    }

    public void setFragmentToActivityListener(PositionListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }


    /**
     * Must be called before a scene is sent, because `groupNum` is part of every request.
     */
    public void setGroupInfo(int groupNum, int sortOrder, int brightness) {
        this.groupNum = groupNum;
        this.sortOrder = sortOrder;
        this.brightness = brightness;
        // Before the view exists, only the field is stored; `initData` applies it later.
        if (thumbSeekBar != null) {
            setBrightnessProgress(brightness);
        }
    }


    public ArrayList<LedSceneBean> getSceneList() {
        return this.adapter.getItems();
    }

    public void flushGridView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Parses the scene list with Gson, empties the grid, starts image prefetches and then posts
     * the new items. UI posts run in order, so the clear always happens before `addAll`.
     */
    public void analysisData(String json) {

        OneLightBean oneLightBean = new Gson().fromJson(json, OneLightBean.class);
        final List<LedSceneBean> data = oneLightBean.getData();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.clearAll();
                flushGridView();
            }
        });
        // With no scenes, the grid is left empty and an error toast is shown.
        if (data == null || data.size() == 0) {
            CommonUtils.showShortToast(activity,getResources().getString(R.string.Error));
            return;
        }

        for (int i = 0; i < data.size(); i++) {
            final LedSceneBean ledSceneBean = data.get(i);
            final String picUrl = ledSceneBean.getPicUrl();
            final String selectPicUrl = ledSceneBean.getSelectPicUrl();
            // Two background downloads per scene, plain and selected image, so the grid can show
            // them from Glide's cache. Download errors are ignored; the grid will load the image
            // itself.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.with(activity).load(OtherCode.SMART + picUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    } catch (Exception e) {
                    }
                }
            });
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.with(activity).load(OtherCode.SMART + selectPicUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    } catch (Exception e) {
                    }
                }
            });
            // Scenes beyond the twelfth keep the name that came with the JSON.
            if (i < sceneNames.length) {
                ledSceneBean.setName(sceneNames[i]);
            }
        }
        //刷新数据
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.addAll(data);
                flushGridView();
            }
        });

    }

    /**
     * Posts the scene's values to the `WIFI_CTR` endpoint. `sw` is always "1", meaning "switch to
     * this scene", and numbers are sent as their string form, e.g. 22.5 as "22.5".
     */
    private void sendSceneUpdate(final int position, final LedSceneBean leaScenBean, final int type) {
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("groupNum", groupNum + "")
                .add("pct1", leaScenBean.getPct1() + "")
                .add("pct2", leaScenBean.getPct2() + "")
                .add("sort", leaScenBean.getSort() + "")
                .add("sw", 1 + "");
        HttpUtils.request(activity, NetworkUtilsCode.WIFI_CTR, builder, new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Both callbacks stop the busy state first, so a failed or malformed reply never
                // leaves taps blocked.
                setItemRunning(position, false);
                CommonUtils.showShortToast(activity, checkInternetMsg);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                setItemRunning(position, false);
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }

                // The body can be read only once; it is logged and then parsed with fastjson.
                String result = response.body().string();
                LogUtil.logDebug("aaaaa  OneLightsFragment reg", "" + result);

                if (result == null) {
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                try {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    // With fastjson, `getIntValue` gives 0 for a missing key, so a reply without
                    // counts has `all` = `fail` = 0 and counts as failure.
                    int code = jsonObject.getIntValue("code");
                    // A 200 reply without a "data" object changes nothing and shows no message.
                    if (code == 200) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        if (dataObj != null) {
                            int all = dataObj.getIntValue("all");
                            int fail = dataObj.getIntValue("fail");
                            onSwitchResult(position, all > fail, type, leaScenBean);
                            // Any unreachable bulb opens the overlay, whether or not the switch as
                            // a whole succeeded. The message wording depends on the device
                            // language.
                            if (fail > 0) {
                                setDialogVisible(true);

                                if (CommonUtils.isJapanese(activity)){
                                    showNotReachableMessage(fail + "", leaScenBean.getName());
                                }else {
                                    showFailureMessage(fail + "", leaScenBean.getName());
                                }
                            }
                        }
                    } else {
                        CommonUtils.showShortToast(activity, errorText);
                    }
                } catch (Exception e) {
                    CommonUtils.showShortToast(activity, errorText);
                }
            }
        });
    }

}
