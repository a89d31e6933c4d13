/*
 * Fetches a list of devices from the server and shows each one as a checkable row. When the title
 * bar's right button is tapped, it posts every row's type, device and status back, and closes the
 * screen once the server answers with code 200. Network replies arrive on OkHttp callback threads,
 * so every view change they cause, including the loading overlay, goes through runOnUiThread. Each
 * row's checked state lives in its EarthBean status (1 checked, 0 not). Row clicks only flip the
 * visible CheckBox, and the CheckBox listener set in the adapter writes the new status back to the
 * bean that addEarth later reads.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortera.smarthome.R;
import com.tortera.smarthome.adapter.ActivityListAdapter;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.code.earth.EarthBean;
import com.tortera.smarthome.code.earth.EarthListBean;
import com.tortera.smarthome.code.earth.EarthSelectBean;
import com.tortera.smarthome.code.earth.UpdateEarthCode;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.view.XCRoundImageView;
import com.tortera.smarthome.view.simple.ImageTransformation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PowwowEarthHourActivity extends Activity {
    private EarthSelectAdapter adapter;

    private View progressView;
    private ListView listView;
    private TextView titleText1, titleText2, fromText, timeText1, toText, timeText2, msgText1, msgText2, msgText3;

    private String token;
    private Activity activity;
    private String fromTimeLabel, appliesOnTheLabel, automaticallyTitle, automaticallyWord, joinLabel;
    private String powwowEarthHourTitle, errorMessage, failedMessage, noSelectionMessage;
    private int screenWidth;
    private int earthHourColor, buttonPreColor;
    private int displayX;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        // initView runs first because it sets activity, token and every view field that initData
        // reads and writes into.
        initView();
        initData();
    }

    protected int getLayoutId() {
        return R.layout.activity_powwow_earth;
    }

    protected void initView() {
        // Set before anything else here, since the token and screen sizes below are read through
        // it.
        activity = this;
        token = APP.getUserToken(activity);

        displayX = APP.getScreenSize(activity).x;
        screenWidth = APP.getDisplayMetrics(activity).widthPixels;

        //titleItem
        findViewById(R.id.iv_base_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_base_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEarth();
            }
        });
        titleText1 = (TextView) findViewById(R.id.tv_base_title1);
        titleText2 = (TextView) findViewById(R.id.tv_base_title2);
        titleText1.setTypeface(APP.getLightTypeface(activity));
        titleText2.setTypeface(APP.getBoldTypeface(activity));

        //content
        fromText = (TextView) findViewById(R.id.tv_powwowEarth_from);
        fromText.setTypeface(APP.getLightTypeface(activity));

        timeText1 = (TextView) findViewById(R.id.tv_powwowEarth_time1);
        timeText1.setTypeface(APP.getBoldTypeface(activity));

        toText = (TextView) findViewById(R.id.tv_powwowEarth_to);
        toText.setTypeface(APP.getLightTypeface(activity));

        timeText2 = (TextView) findViewById(R.id.tv_powwowEarth_time2);
        timeText2.setTypeface(APP.getBoldTypeface(activity));

        msgText1 = (TextView) findViewById(R.id.tv_powwowEarth_msg1);
        msgText1.setTypeface(APP.getLightTypeface(activity));

        msgText2 = (TextView) findViewById(R.id.tv_powwowEarth_msg2);
        // Text sizes are fractions of the screen width in pixels: on a 1080 px wide screen this
        // gives 1080 / 28 = 38 px after integer division.
        CommonUtils.setTextSizePx(msgText2, screenWidth / 28);
        msgText2.setTypeface(APP.getLightTypeface(activity));

        msgText3 = (TextView) findViewById(R.id.tv_powwowEarth_msg3);
        msgText3.setTypeface(APP.getBoldTypeface(activity));

        listView = (ListView) findViewById(R.id.lv_powwowEarth_list1);

        //ProgressView
        progressView = findViewById(R.id.ll_horiz_progressView);
        progressView.setVisibility(View.GONE);
        // swallows touches while loading
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    protected void initData() {
        fromTimeLabel = activity.getResources().getString(R.string.FromTime);
        appliesOnTheLabel = activity.getResources().getString(R.string.AppliesOnThe);
        automaticallyTitle = activity.getResources().getString(R.string.Automatically);
        automaticallyWord = activity.getResources().getString(R.string.automatically);
        joinLabel = activity.getResources().getString(R.string.join);

        powwowEarthHourTitle = activity.getResources().getString(R.string.powwowEarthHour);

        errorMessage = activity.getResources().getString(R.string.Error);
        failedMessage = activity.getResources().getString(R.string.Failed);
        noSelectionMessage = activity.getResources().getString(R.string.NoSelectionDevices);

        earthHourColor = activity.getResources().getColor(R.color.colorEarthHour);
        buttonPreColor = activity.getResources().getColor(R.color.button_pre2);

        //titleItem
        setTitles(powwowEarthHourTitle.substring(0, 3), powwowEarthHourTitle.substring(3));

        //content
        SpannableString timeSpanStr1 = buildStyledText(fromTimeLabel, 1.5f, 1.5f, 5, 12, 15, fromTimeLabel.length());

        msgText1.setTextColor(earthHourColor);
        CommonUtils.setTextSizePx(msgText1, screenWidth / 20);
        // The from/to labels, both times and msgText1 all share width / 20, for example 54 px on a
        // 1080 px screen.
        applyTextSize(screenWidth / 20);

        // The label must split on spaces into at least four words. The first three get their
        // separating space back, the fourth is used as is, and any further words are dropped.
        // Words one and three become the plain from/to texts, and words two and four the colored,
        // 1.5 times larger times.
        String[] timeStings = fromTimeLabel.split(" ");
        setFromAndTime(timeStings[0] + " ", timeStings[1] + " ", timeStings[2] + " ", timeStings[3]);
        msgText1.setText(timeSpanStr1);

        msgText2.setText(appliesOnTheLabel);

        // width / 13 gives 83 px on a 1080 px screen.
        CommonUtils.setTextSizePx(msgText3, screenWidth / 13);
        // Index of the first occurrence of the lowercase word within the title. It and the title's
        // length are handed to CommonUtils.buildStyledText as the range to color with the Earth
        // Hour color.
        int automation = automaticallyTitle.indexOf(automaticallyWord);
        SpannableString earthHourTitle = CommonUtils.buildStyledText(automaticallyTitle, earthHourColor, 1f, automation, automaticallyTitle.length());
        msgText3.setText(earthHourTitle);

        adapter = new EarthSelectAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.logDebug("aaaaa  PowwowEarthHourActivity", "onItemClick()");
                EarthSelectBean sceneSetupBean = adapter.getItem(position);
                EarthBean earthBean = sceneSetupBean.getEarthBean();
                // Requests the opposite of the stored status: status 0 asks for a check and 1 for
                // an uncheck. The bean itself is only updated by the CheckBox listener when the
                // box actually changes.
                updateCheckState(position, earthBean.getStatus() == 0);
            }
        });

        getEarthList();
    }

    /**
     * Callable from any thread, because the visibility change is posted to the UI thread, which
     * the OkHttp callbacks below rely on.
     */
    private void setLoading(final boolean b) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (b) {
                    progressView.setVisibility(View.VISIBLE);
                } else {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setTitles(String str1, String str2) {
        titleText1.setText(str1);
        titleText2.setText(str2);
    }

    private void applyTextSize(int size) {
        CommonUtils.setTextSizePx(fromText, size);
        CommonUtils.setTextSizePx(timeText1, size);
        CommonUtils.setTextSizePx(toText, size);
        CommonUtils.setTextSizePx(timeText2, size);
    }

    private void setFromAndTime(String fromStr, String timeStr, String toStr, String timeStr2) {
        fromText.setText(fromStr);
        toText.setText(toStr);
        timeText1.setText(CommonUtils.buildStyledText(timeStr, earthHourColor, 1.5f, 0, timeStr.length()));
        timeText2.setText(CommonUtils.buildStyledText(timeStr2, earthHourColor, 1.5f, 0, timeStr2.length()));
    }

    /**
     * Applies a relative size and bold to two half-open ranges, [startOne, endOne) and [startTwo,
     * endTwo). Both ranges must lie inside the string or setSpan throws.
     */
    public static SpannableString buildStyledText(String str, float relativeSize1, float relativeSize2, int startOne, int endOne,
                                                  int startTwo, int endTwo) {
        SpannableString spanStr = new SpannableString(str);
        spanStr.setSpan(new RelativeSizeSpan(relativeSize1), startOne, endOne, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new RelativeSizeSpan(relativeSize2), startTwo, endTwo, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new StyleSpan(Typeface.BOLD), startOne, endOne, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new StyleSpan(Typeface.BOLD), startTwo, endTwo, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanStr;
    }

    private void getEarthList() {
        // The overlay is shown before the request and hidden first thing in each callback,
        // whatever the outcome.
        setLoading(true);
        FormBody.Builder paramsBuilder = new FormBody.Builder().add("token", token);
        HttpUtils.request(activity, NetworkUtilsCode.GET_EARTH_LIST, paramsBuilder, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                setLoading(false);
                CommonUtils.showShortToast(activity, failedMessage);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                setLoading(false);
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorMessage);
                    return;
                }
                // string() reads the whole body and can be called only once, so the text is kept
                // in reg for both logging and parsing.
                String reg = response.body().string();
                LogUtil.logDebug("aaaaa  PowwowEarthHourActivity reg", "" + reg);
                if (reg == null) {
                    CommonUtils.showShortToast(activity, errorMessage);
                    return;
                }
                try {
                    // Only a top-level "code" of 200 counts as success; any other value, or text
                    // that does not parse, shows the error toast. analysisEarthList runs inside
                    // this try, so a Gson failure there also ends in the error toast.
                    if (JSONObject.parseObject(reg).getIntValue("code") == 200) {
                        analysisEarthList(reg);
                    } else {
                        CommonUtils.showShortToast(activity, errorMessage);
                    }
                } catch (Exception e) {
                    CommonUtils.showShortToast(activity, errorMessage);
                }
            }
        });
    }

    /**
     * Runs on the OkHttp thread: parsing happens there and only the adapter rebuild is posted to
     * the UI thread. A null data list leaves the current rows untouched. Otherwise all rows are
     * replaced, each wrapped with false as its first flag and keeping the status the server sent.
     */
    private void analysisEarthList(String reg) {
        com.google.gson.Gson jsonMapper = new com.google.gson.Gson();
        EarthListBean sceneListBean = jsonMapper.fromJson(reg, EarthListBean.class);
        final List<EarthBean> list = sceneListBean.getData();
        if (list != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.clearAll();
                    for (int i = 0; i < list.size(); i++) {
                        EarthBean earthBean = list.get(i);
                        EarthSelectBean selectBean = new EarthSelectBean(false, earthBean);
                        adapter.add(selectBean);
                    }
                    // Already on the UI thread here, so runOnUiThread in flushListView runs the
                    // refresh at once rather than queuing it.
                    flushListView();
                }
            });
        }
    }

    private void flushListView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.flushView();
            }
        });
    }

    /**
     * Offline devices (getOmline() == 0) and rows scrolled off screen are left alone. ListView
     * children are indexed from the first visible row, so position 5 with first visible position 3
     * is child 2. Setting the box fires the adapter's listener only when the state changes, and
     * that listener stores the new status.
     */
    private void updateCheckState(final int position, final boolean b) {
        LogUtil.logDebug("aaaaa  PowwowEarthHourActivity", "updateMessage index=" + position + "  isCheck=" + b);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EarthSelectBean selectBean = adapter.getItem(position);
                EarthBean earthBean = selectBean.getEarthBean();
                if (earthBean.getOmline() != 0) {
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    int lastVisiblePosition = listView.getLastVisiblePosition();
                    if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                        View view = listView.getChildAt(position - firstVisiblePosition);
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_scene_check);
                        checkBox.setChecked(b);
                    }
                }
            }
        });
    }

    /**
     * Every row is sent, checked or not, with its status as a string ("1" or "0"); count only
     * decides whether to send at all. With no checked row the toast is shown and no request is
     * made.
     */
    private void addEarth() {
        List<UpdateEarthCode> updateEarthCodeList = new ArrayList<>();
        int count = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            EarthBean earthBean = adapter.getItem(i).getEarthBean();
            if (earthBean.getStatus() == 1) {
                count++;
            }
            UpdateEarthCode updateEarthCode = new UpdateEarthCode(earthBean.getType(), earthBean.getDevice(), earthBean.getStatus() + "");
            updateEarthCodeList.add(updateEarthCode);
        }
        if (count == 0) {
            CommonUtils.showShortToast(activity, noSelectionMessage);
            return;
        }
        com.google.gson.Gson jsonMapper = new com.google.gson.Gson();
        String json = jsonMapper.toJson(updateEarthCodeList);
        LogUtil.logDebug("aaaaa  PowwowEarthHourActivity", "json: " + json);
        // The overlay is turned on here rather than in addOrUpdateEarth, whose callbacks both hide
        // it.
        setLoading(true);
        addOrUpdateEarth(json);
    }

    private void addOrUpdateEarth(String json) {
        FormBody.Builder paramsBuilder = new FormBody.Builder().add("token", token).add("deviceList", json);
        HttpUtils.request(activity, NetworkUtilsCode.ADD_OR_UPDATE_EARTH, paramsBuilder, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                CommonUtils.showShortToast(activity, failedMessage);
                setLoading(false);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                setLoading(false);
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorMessage);
                    return;
                }
                String reg = response.body().string();
                LogUtil.logDebug("aaaaa  PowwowEarthHourActivity reg", "" + reg);
                if (reg == null) {
                    CommonUtils.showShortToast(activity, errorMessage);
                    return;
                }
                try {
                    if (JSONObject.parseObject(reg).getIntValue("code") == 200) {
                        // Success closes the screen; every other outcome leaves it open with a
                        // toast so the selection can be sent again.
                        activity.finish();
                    } else {
                        CommonUtils.showShortToast(activity, errorMessage);
                    }
                } catch (Exception e) {
                    CommonUtils.showShortToast(activity, errorMessage);
                }
            }
        });
    }

    /**
     * Rows are built from item_scene_setup, with the holder cached in the view's tag so
     * scrolled-away views are reused.
     */
    class EarthSelectAdapter extends ActivityListAdapter<EarthSelectBean> {
        private Activity activity;

        public EarthSelectAdapter(Activity act) {
            super(act);
            this.activity = act;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EarthSelectHolder holder;
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_scene_setup, null);
                holder = new EarthSelectHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (EarthSelectHolder) convertView.getTag();
            }
            EarthSelectBean sceneSelectBean = getItem(position);
            final EarthBean earthBean = sceneSelectBean.getEarthBean();
            // The tag is set to the new position before setChecked below, so a listener still
            // attached from this view's earlier row writes to this row's bean, not the old one,
            // when the state changes. For an online row it writes back the same status; for an
            // offline row the reset to false stores status 0.
            holder.checkBox.setTag(position);
            if (earthBean.getOmline() != 0) {
                holder.offlineIcon.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.onOffIcon.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(earthBean.getStatus() == 1);
            } else {
                holder.checkBox.setChecked(false);
                holder.offlineIcon.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                holder.onOffIcon.setVisibility(View.GONE);
            }

            // A new listener replaces the old one on every bind. It reads the position from the
            // tag at change time rather than capturing it.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int index = (int) buttonView.getTag();
                    final EarthSelectBean sceneSelectBean = getItem(index);
                    EarthBean earthBean = sceneSelectBean.getEarthBean();
                    earthBean.setStatus(isChecked ? 1 : 0);
                }
            });

            holder.msgText.setText(earthBean.getName());

            // The image URL is OtherCode.SMART followed by the device's url. The same drawable
            // shows while loading and on failure, and DiskCacheStrategy.SOURCE caches the original
            // download.
            Glide.with(activity)
                    .load(OtherCode.SMART + earthBean.getUrl())
                    .placeholder(R.drawable.add_schedule)
                    .error(R.drawable.add_schedule)
                    .transform(new ImageTransformation(activity))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.sceneIcon);

            return convertView;
        }

        class EarthSelectHolder {
            private CheckBox checkBox, onOffCheckBox;
            private ImageView offlineIcon, onOffIcon, arrowIcon;
            private XCRoundImageView sceneIcon;
            private TextView msgText;

            public EarthSelectHolder(View convertView) {
                checkBox = (CheckBox) convertView.findViewById(R.id.cb_scene_check);
                offlineIcon = (ImageView) convertView.findViewById(R.id.iv_scene_offline);
                sceneIcon = (XCRoundImageView) convertView.findViewById(R.id.xiv_scene_icon);
                msgText = (TextView) convertView.findViewById(R.id.tv_scene_msg);
                msgText.setTypeface(APP.getLightTypeface(activity));
                onOffCheckBox = (CheckBox) convertView.findViewById(R.id.cb_scene_onOff);
                // Fixed for every row: the second CheckBox is hidden and the arrow made invisible,
                // which keeps its space in the layout, while getView toggles onOffIcon per row.
                onOffCheckBox.setVisibility(View.GONE);
                onOffIcon = (ImageView) convertView.findViewById(R.id.iv_scene_onOff);
                onOffIcon.setVisibility(View.VISIBLE);
                arrowIcon = (ImageView) convertView.findViewById(R.id.iv_scene_arrowR);
                arrowIcon.setVisibility(View.INVISIBLE);
            }
        }
    }
}
