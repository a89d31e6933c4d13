/*
 * Shows one month of the signed-in user's energy data as two pie-chart views plus totals, either
 * as device on-line time or as energy and cost. A month is loaded through loadData, which reads an
 * in-memory cache seeded from files on disk and otherwise calls fetchPowerInfo; a successful
 * response is parsed by analysisPoweInfo and then stored with saveCache. analysisPoweInfo rebuilds
 * the lists and arrays, then posts a message to messageHandler, whose handler calls setDisplayMode
 * to push the arrays into the views and refresh the totals. Redraws and the five-minute refresh of
 * the current month run only while both isShown (set in onHiddenChanged) and isStarted (set in
 * onStart, onResume and onPause) are true.
 */
package com.tortera.smarthome.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.tortera.smarthome.R;
import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.activity.MonthlyEnergyRankingActivity;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.code.power.MonthlyBean;
import com.tortera.smarthome.code.power.PositionPowerListBean;
import com.tortera.smarthome.code.power.PowerDataBean;
import com.tortera.smarthome.code.settings.PriceBean;
import com.tortera.smarthome.code.settings.PriceDataBean;
import com.tortera.smarthome.listener.PermissionHandler;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.FileUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.PrefsHelper;
import com.tortera.smarthome.view.PowerSourceView3;
import com.tortera.smarthome.view.PowerSourceView4;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FourFragment extends Fragment
{
    private Activity activity;
    private ImageView leftArrow;
    private TextView dateText;
    private ImageView rightArrow;
    /**
     * Receives the first and second arrays given in setDisplayMode and reports slice taps through
     * its arc-click listener.
     */
    private PowerSourceView3 powerSourceView3;//电饼图控件
    /**
     * Gets the same data as powerSourceView3, but in mode 2 the cost and energy arrays are passed
     * in the other order.
     */
    private PowerSourceView4 powerSourceView4;
    private View progressView, powerHintView;//转动进度条    时长提示弹窗

    private TextView titleText;//标题
    private TextView infoText;//第二行文字提示
    private TextView num1Text;//数值1
    private TextView num2Text;//数值2
    private TextView unit1Text;//单位1
    private TextView unit2Text;//单位2

    private View dataLayout;//数据浮窗布局
    private TextView percentText;//百分比
    private TextView compareText;//月份比较
    private ImageView dataImage;//箭头图片

    /**
     * Reassigned on every updateTotals call: hours and minutes in mode 1, kWh and the price unit
     * in mode 2.
     */
    private String primaryLabel,secondaryLabel;//第一  第二单位
    private int redColor, greenColor;//百分比的红色涨价 绿色跌价

    private String kWhUnit;//kWh
    private String errorText;//Error
    private String okText;//OK 确定
    private String estimatedTimeText;// 预计使用时长
    private String noEnergyText;//NO Energy data
    private String unavailableText;//not available
    private String priceUnit;
    private String hoursUnit, minUnit;

    private String powerHintText;//时长提示文字
    private String notShowAgainText;//下次不再显示
    /**
     * Loaded from the "PowerNotShow" preference in initData; any non-zero value means the hint
     * stays hidden when the fragment is shown.
     */
    private boolean hintSkipped = false;//true 不提示

    private int screenWidth;
    /**
     * Taken from the x of APP.getScreenSize and passed unchanged to powerSourceView3.setTextSize.
     */
    private int textSize;//标准尺寸

    /**
     * Filled by getNowTime; currentDay ends the date label of the current month.
     */
    private int currentYear, currentMonth, currentDay;//当前 时间
    /**
     * The 1970 default is overwritten in initData by setSelectedMonth, before any arrow can change
     * it.
     */
    private int selectedYear = 1970, selectedMonth = 1;//选中的时间
    /**
     * Number of the month before the selected one, with January wrapping to 12; it is read as
     * monthIndex - 1 into the month name arrays when the percent change is shown.
     */
    private int monthIndex = 1;

    private String defaultDate = "2018-01";

    /**
     * 1 means on-line time (hours and minutes), 2 means energy and cost; setDisplayMode ignores
     * any other value.
     */
    private int displayMode = 2;//显示方式 时长或功率

    /**
     * Seconds on-line per entry of onLineList, in the same order, so a slice index maps to the
     * same entry in the list.
     */
    private float[] onLineTimes = null;
    /**
     * Per-entry cost and energy values for mainList, kept parallel to it by analysisPoweInfo.
     */
    private float[] costs = null, totals = null;
    /**
     * The raw JSON of the month most recently parsed, which startActivityToMonthlyEnergy passes on
     * as the "power" extra.
     */
    private String powerJson;
    private List<PositionPowerListBean> onLineList = new ArrayList<>();
    private List<PositionPowerListBean> mainList = new ArrayList<>();

    private int totalOnLineTime;//设备在线时间 秒数
    private float totalPower;//总功率  kWh
    private float totalCost;//总金额
    /**
     * Percent change taken from the response; its sign picks the colour and arrow in
     * showPercentChange.
     */
    private int percent;//份额变化比例

    /**
     * Decides whether the first redraw after parsing runs the initial animation (message 30)
     * rather than the update animation (message 31).
     */
    private boolean firstLoad = true;//首次加载
    /**
     * Maps a "yyyy-MM" key to a month's response JSON; all reads and writes hold the fragment's
     * monitor because readLocalData fills it from a background thread.
     */
    private HashMap<String, String> dataCache = new HashMap<>();//同步缓存
    private int daysInMonth = 31;//当前月 天数


    private boolean isShown = false;
    private boolean isStarted = false;
    /**
     * Starts at 0, so the first refresh message after the fragment is shown always refreshes at
     * once.
     */
    private long lastRefreshTime = 0;

    /**
     * Message 4 drives the periodic refresh; 30 and 31 redraw the charts in the current mode with
     * and without the initial animation.
     */
    Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Runs at most one refresh per 300000 ms (five minutes) and always re-posts itself
                // while active; when the fragment is hidden or paused it returns without
                // re-posting, and onHiddenChanged starts the loop again.
                case 4:

                    if (!isActive())
                        return;
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastRefreshTime > 300000)
                    {
                        lastRefreshTime = currentTime;
                        // Past months never change, so only the current month is fetched again,
                        // bypassing the cache.
                        if (selectedYear == currentYear && selectedMonth == currentMonth)//当前月份 重新请求数据
                            fetchPowerInfo(selectedYear, selectedMonth);
                        messageHandler.sendEmptyMessageDelayed(4, 5 * 60000);
                    } else
                        messageHandler.sendEmptyMessageDelayed(4, 300000 - (currentTime - lastRefreshTime));
                    break;
                case 30:
                    setDisplayMode(displayMode, true);
                    break;
                case 31:
                    setDisplayMode(displayMode, false);
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_four, container, false);
        // initView must run first: initData ends by setting the date label and starting the disk
        // read, both of which use the views and the activity set here.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view)
    {
        activity = getActivity();
        // The activity is stored first because every UI helper below checks it and posts to its UI
        // thread.
        textSize = APP.getScreenSize(activity).x;
        screenWidth = APP.getDisplayMetrics(activity).widthPixels;//屏幕宽
        leftArrow = (ImageView) view.findViewById(R.id.iv_fragFour_left);//左箭头图片
        dateText = (TextView) view.findViewById(R.id.tv_fragFour_data);//月份数据
        rightArrow = (ImageView) view.findViewById(R.id.iv_fragFour_right);//右箭头图片
        powerSourceView3 = (PowerSourceView3) view.findViewById(R.id.powerSourceView3);//电饼3
        powerSourceView4 = (PowerSourceView4) view.findViewById(R.id.powerSourceView4);//电饼4

        titleText = (TextView) view.findViewById(R.id.tv_fragFour_title);
        titleText.setTypeface(APP.getLightTypeface(activity));
        // Text sizes are fractions of the screen width in pixels, e.g. 1/18 for the title, so text
        // scales with the screen.
        CommonUtils.setTextSizePx(titleText, screenWidth / 18);
        titleText.setVisibility(View.GONE);

        TextView numTitleText = (TextView) view.findViewById(R.id.tv_fragFour_numTitle);//大标题

        infoText = (TextView) view.findViewById(R.id.tv_fragFour_info);
        CommonUtils.setTextSizePx(infoText, screenWidth / 22);
        infoText.setTypeface(APP.getLightTypeface(activity));
        infoText.setVisibility(View.GONE);

        num1Text = (TextView) view.findViewById(R.id.tv_fragFour_num1);
        num1Text.setTypeface(APP.getLightTypeface(activity));
        CommonUtils.setTextSizePx(num1Text, screenWidth / 12);
        num2Text = (TextView) view.findViewById(R.id.tv_fragFour_num2);
        num2Text.setTypeface(APP.getLightTypeface(activity));
        CommonUtils.setTextSizePx(num2Text, screenWidth / 12);

        unit1Text = (TextView) view.findViewById(R.id.tv_fragFour_unit1);
        CommonUtils.setTextSizePx(unit1Text, screenWidth / 22);
        unit2Text = (TextView) view.findViewById(R.id.tv_fragFour_unit2);
        CommonUtils.setTextSizePx(unit2Text, screenWidth / 22);

        dataLayout = view.findViewById(R.id.ll_fragFour_layout);
        percentText = (TextView) view.findViewById(R.id.tv_fragFour_data1);
        CommonUtils.setTextSizePx(percentText, screenWidth / 22);
        compareText = (TextView) view.findViewById(R.id.tv_fragFour_data2);
        compareText.setTypeface(APP.getLightTypeface(activity));
        CommonUtils.setTextSizePx(compareText, screenWidth / 22);
        dataImage = (ImageView) view.findViewById(R.id.ll_fragFour_dataImage);//>图片

        powerSourceView3.setTextSize(textSize);
        powerSourceView3.setTypeface(APP.getLightTypeface(activity));
        powerSourceView3.setOnArcClickListener(new PowerSourceView3.OnArcClickListener()
        {
            @Override
            public void onArcClick(int index, int color)
            {
                // Ignores taps whose index is beyond the on-line list.
                if (onLineList == null || index >= onLineList.size()) {
                    return;
                }
                LogUtil.logDebug("aaaaa  FourFragment", "setOnArcClickListener: index=" + index + " iTimeOrPower=" + displayMode);
                // The slice index is looked up in the list that matches the current mode, since
                // the chart was drawn from that list's array.
                if (1 == displayMode) {
                    LogUtil.logDebug("aaaaa  FourFragment", "setOnArcClickListener: positionPowerList=" + onLineList.get(index).toString());
                    showPositionInfo(color, onLineList.get(index).getName().trim(), onLineList.get(index).getOnLineTime());
                } else if (2 == displayMode) {

                    LogUtil.logDebug("aaaaa  FourFragment", "setOnArcClickListener: mainPowerList=" + mainList.get(index).toString());
                    String name = mainList.get(index).getName().trim();
                    // The server name "No energy data" is replaced by the localized string only
                    // for Japanese.
                    if (CommonUtils.isJapanese(activity) && "No energy data".equals(name)) {
                        name = noEnergyText;
                    }
                    showPositionInfo(color, name, mainList.get(index).getOnLineTime());
                }
                // The month array is picked by app language, and monthIndex - 1 selects the name
                // of the month before the selected one.
                if ("ja".equals(APP.getLanguage(activity)))
                    showPercentChange(percent, OtherCode.J_MONTH[monthIndex - 1]);
                else
                    showPercentChange(percent, OtherCode.MONTH[monthIndex - 1]);
            }
        });//电饼图点击事件

        leftArrow.setOnClickListener(new View.OnClickListener()
        {//月份历史点击事件
            @Override
            public void onClick(View view)
            {//上个月
                // Switches the arrow images before changing the month, so the larger image is on
                // the right after moving back.
                setArrowImages(true);
                selectedMonth--;
                // Going back from January wraps to December of the previous year.
                if (selectedMonth < 1) {
                    selectedMonth = 12;
                    selectedYear--;
                }
                setSelectedMonth(selectedYear, selectedMonth);
                loadData(selectedYear, selectedMonth);
                // Reset after each month change.
                daysInMonth = 31;
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener()
        {//下一個月
            @Override
            public void onClick(View v)
            {
                setArrowImages(false);
                // Refreshes the current date so the check below sees today's month even if the
                // fragment has stayed open across a month change.
                getNowTime();
                // In an earlier year any month may be stepped forward, rolling December into
                // January of the next year.
                if (selectedYear < currentYear) {
                    selectedMonth++;
                    if (selectedMonth > 12) {
                        selectedMonth = 1;
                        selectedYear++;
                    }
                } else {
                    // In the current year moving past today's month is refused with a dialog and
                    // the selection is left unchanged.
                    if (selectedMonth == currentMonth) {//当前月份 下一月不可用
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                DialogUtil.showSimpleDialog(activity, unavailableText, okText);
                            }
                        });
                        return;
                    }
                    selectedMonth++;
                }

                setSelectedMonth(selectedYear, selectedMonth);
                loadData(selectedYear, selectedMonth);
                daysInMonth = 31;
            }
        });
        setArrowImages(false);//显示右箭头图片

        progressView = view.findViewById(R.id.ll_horiz_progressView);
        progressView.setVisibility(View.GONE);
        // An empty click listener so taps on the visible progress overlay are taken by it and not
        // passed on.
        progressView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });//progress图标

        // The unit row takes the layout width of the number title so the two line up.
        ViewGroup.LayoutParams layoutParams = numTitleText.getLayoutParams();
        View unitLayout = view.findViewById(R.id.ll_fragFour_unit);
        ViewGroup.LayoutParams layoutParams1 = unitLayout.getLayoutParams();
        layoutParams1.width = layoutParams.width; //设置当前控件布局的宽度
        unitLayout.setLayoutParams(layoutParams1);//将设置好的布局参数应用到控件中

        initHintView(view);//功能使用时长弹出提示框

    }

    private void initHintView(View view)
    {//提示框文字
        powerHintView = view.findViewById(R.id.ll_horiz_powerHintView);
        powerHintView.setVisibility(View.GONE);
        // An empty listener that keeps taps on the hint overlay from reaching the views under it.
        powerHintView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });//hintmsg

        TextView dialogText = view.findViewById(R.id.tv_dialog_msg);//内容
        dialogText.setTypeface(APP.getBoldTypeface(activity));
        final CheckBox checkBox = view.findViewById(R.id.cb_dialog_savePsw);
        // The choice is saved at once as 1 or 0, so it outlives the fragment and initData reads it
        // back.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {//不再显示
                hintSkipped = isChecked;
                PrefsHelper.getInstance(activity).putInt("PowerNotShow", isChecked ? 1 : 0);
            }
        });//不再显示复选框
        TextView yesText = view.findViewById(R.id.tv_dialog_savePsw);
        yesText.setTypeface(APP.getLightTypeface(activity));
        // Tapping the label toggles the box, which runs the listener above and saves the choice.
        yesText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (checkBox.isChecked())
                    checkBox.setChecked(false);
                else checkBox.setChecked(true);
            }
        });//点击切换选择
        view.findViewById(R.id.btn_hint_yes).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only hides the overlay; the "do not show again" choice is already saved by the
                // checkbox.
                setPowerHintVisible(false);
            }
        });

    }

    private void initData()
    {
        kWhUnit = activity.getResources().getString(R.string.kWh);
        errorText = activity.getResources().getString(R.string.Error);
        okText = activity.getResources().getString(R.string.OK);
        estimatedTimeText = activity.getResources().getString(R.string.EstimatedTime);
        noEnergyText = activity.getResources().getString(R.string.No_energy_data);
        unavailableText = activity.getResources().getString(R.string.NotAvailable);
        hoursUnit = activity.getResources().getString(R.string.hours);
        minUnit = activity.getResources().getString(R.string.min);
        powerHintText = activity.getResources().getString(R.string.PowerHint);
        notShowAgainText = activity.getResources().getString(R.string.NotShowAgain);
        redColor = activity.getResources().getColor(R.color.colorRedButton);
        greenColor = activity.getResources().getColor(R.color.colorGreenButton);

        // getNowTime must run before setSelectedMonth, which compares against the current year and
        // month for its label.
        hintSkipped = PrefsHelper.getInstance(activity).getInt("PowerNotShow") != 0;
        getNowTime();//当前时间
        setSelectedMonth(currentYear, currentMonth);
        // Only seeds the cache; it loads nothing into the charts.
        readLocalData();
    }

    /**
     * true shows the small left arrow and full right arrow, false the reverse.
     */
    private void setArrowImages(final boolean isRight)
    {//大箭头小箭头
        // This guard and the runOnUiThread post recur in each UI helper below, so they are safe to
        // call from network callbacks.
        if (activity == null || activity.isDestroyed())
            return;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (isRight) {
                    leftArrow.setImageResource(R.drawable.small_arrow_buttonleft);
                    rightArrow.setImageResource(R.drawable.button_right);
                } else {
                    leftArrow.setImageResource(R.drawable.button_left);
                    rightArrow.setImageResource(R.drawable.small_arrow_button);
                }
            }
        });

    }

    private void readLocalData()//读取本地数据
    {
        // Reads every file in the "FourPower" directory on a background thread and keys each by
        // its file name; if nothing is stored it returns and loadData falls back to the network.
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                File[] files = FileUtil.listFiles(activity, "FourPower");
                if (files == null || files.length == 0) {
                    return;
                }
                for (int i = 0; i < files.length; i++) {
                    byte[] bytes = FileUtil.readFile(files[i]);
                    synchronized (FourFragment.this) {
                        dataCache.put(files[i].getName(), new String(bytes));
                    }
                }
            }
        }.start();
    }

    /**
     * Synchronized on the fragment, the same monitor readLocalData and saveCache use.
     */
    private synchronized String getCache(String name) {
        return dataCache.get(name);
    }

    /**
     * Keys are "yyyy-MM", with the month padded to two digits: 3 becomes "03". A cache hit is
     * parsed at once with no network call.
     */
    private void loadData(int year, int month) {		//先去当前缓存中找；找到了，直接解析； 没找到再去请求，并保存到缓存
        String m = "" + month;
        if (m.length() < 2)
            m = "0" + m;
        String cache = getCache(year + "-" + m);//缓存数据
        if (cache == null || cache.length() == 0) {
            fetchPowerInfo(year, month);
        } else {
            try {
                analysisPoweInfo(cache);
            } catch (Exception e) {
                synchronized (this) {
                    dataCache.remove(year + "-" + m);
                }
                fetchPowerInfo(year, month);
            }
        }
    }

    /**
     * The memory entry is available at once; the disk copy is written on its own thread so file
     * I/O stays off the caller's thread.
     */
    private synchronized void saveCache(final String name, final String data) {
        dataCache.put(name, data);
        new Thread() {
            @Override
            public void run() {
                super.run();
                FileUtil.saveFileToFileDir(activity, "FourPower", name, data.getBytes());
            }
        }.start();
    }

    private void setProgressVisible(final boolean visible)
    {
        if (activity == null || activity.isDestroyed())
            return;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (visible) progressView.setVisibility(View.VISIBLE);
                else progressView.setVisibility(View.GONE);
            }
        });

    }

    private void setPowerHintVisible(final boolean visible)
    {//提示框
        if (activity == null || activity.isDestroyed())
            return;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (visible) powerHintView.setVisibility(View.VISIBLE);
                else powerHintView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * isStarted is true from onStart or onResume until onPause; isActive also needs isShown.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        isStarted = true;
        LogUtil.logDebug("aaaaa  FourFragment", "onStart()");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LogUtil.logDebug("aaaaa  FourFragment", "onResume()");
        isStarted = true;
        // Reloads the price unit saved by analysisPrice so mode 2 labels show it, and redraws
        // without the initial animation if the fragment is shown.
        priceUnit = PrefsHelper.getInstance(activity).getString("unit");
        if (isShown) {
            setDisplayMode(displayMode, false);
        }
    }

    /**
     * Both flags must be true: visible in the host (not hidden) and between resume and pause.
     */
    public boolean isActive() {
        return isShown && isStarted;
    }

    @Override
    public void onPause()
    {
        super.onPause();//自动调用
        LogUtil.logDebug("aaaaa  FourFragment", "onPause()");
        isStarted = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {//相当于切换生命周期
        super.onHiddenChanged(hidden);
        LogUtil.logDebug("aaaaa  FourFragment", "hidden: " + hidden);
        // Hiding stops the refresh loop and records today, so the next show can tell whether the
        // selection is still the current month.
        if (hidden) {
            isShown = false;
            messageHandler.removeMessages(4);
            getNowTime();
        } else {
            // Must be computed before setSelectedMonth below, which overwrites the selection with
            // the current month.
            boolean monthChanged = selectedYear != currentYear || selectedMonth != currentMonth;
            setSelectedMonth(currentYear, currentMonth);//显示当月
            isShown = true;
            // Reloads only if another month was selected; the refresh message then refetches the
            // current month when its interval has passed.
            if (monthChanged) {
                loadData(currentYear, currentMonth);
            }
            messageHandler.sendEmptyMessage(4);
            // The price unit is requested only when none is stored yet.
            if (priceUnit == null || priceUnit.length() == 0)
                getDeviceKwhPrice();
            if (isActive() && !hintSkipped) {
                setPowerHintVisible(true);
            }
        }
    }

    /**
     * Shows the hint as a dialog instead of the overlay; the dialog's cancel path turns the hint
     * off for good, and the other path does nothing.
     */
    public void hintDialog() {
        if (!hintSkipped) {
            LogUtil.logDebug("aaaaa  FourFragment", "hintDialog() ");
            DialogUtil.showDialogWithListener(activity, powerHintText, notShowAgainText, new PermissionHandler() {
                @Override
                public void permission() {

                }

                @Override
                public void cancel() {
                    hintSkipped = true;
                    PrefsHelper.getInstance(activity).putInt("PowerNotShow", 1);
                }
            });
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        LogUtil.logDebug("aaaaa  FourFragment", "onStop()");
    }

    /**
     * Splits seconds into hours and minutes, e.g. 5430 s gives 1 hr (5430/3600) and 30 min (90 %
     * 60), and writes only to whichever of the two views is visible.
     */
    private void showPositionInfo(final int color, final String name, final long seconds) {	//时间换算
        if (activity == null || activity.isDestroyed())
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (titleText != null && titleText.getVisibility() == View.VISIBLE) {
                    titleText.setTextColor(color);
                    titleText.setText("" + name);
                }
                if (infoText != null && infoText.getVisibility() == View.VISIBLE) {
                    infoText.setTextColor(color);
                    long l2 = seconds / 60 / 60;
                    long l3 = seconds / 60 % 60;
                    infoText.setText(estimatedTimeText + " ~ " + l2 + " hr " + l3 + " min");
                }
            }
        });

    }

    /**
     * A negative change shows a green arrow and a zero or positive one a red arrow; the text shows
     * the absolute value, capped as "500+": -12 gives "12%", 734 gives "500+%".
     */
    private void showPercentChange(final int percent, final String month) {
        if (activity == null || activity.isDestroyed())
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (percent < 0) {
                    dataImage.setImageResource(R.drawable.green_arrow_button);
                    percentText.setTextColor(greenColor);
                } else {
                    dataImage.setImageResource(R.drawable.red_arrow_button);
                    percentText.setTextColor(redColor);
                }
                int ratio = Math.abs(percent);
                String str1 = "";
                if (ratio > 500) {
                    str1 = "500+";
                } else {
                    str1 = ratio + "";
                }
                percentText.setText(str1 + "%");
                compareText.setText(month + "");
            }
        });

    }

    private void setSelDate(final String date) {
        if (activity == null || activity.isDestroyed())
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                dateText.setText(date + "");
            }
        });

    }

    /**
     * In mode 1 both values are whole numbers (hours, minutes) and the comparison panel is hidden;
     * in mode 2 they are energy and cost shown with two decimals, e.g. 3.5 becomes "3.50".
     */
    private void updateTotals(final float total1, final float total2) {
        if (activity == null || activity.isDestroyed())
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String num1 = "";
                String num2 = "";
                if (1 == displayMode) {
                    dataLayout.setVisibility(View.GONE);
                    primaryLabel = hoursUnit;
                    secondaryLabel = minUnit;
                    num1 = "" + (int) total1;
                    num2 = "" + (int) total2;
                    powerSourceView3.setMsgOne(primaryLabel);
                    powerSourceView3.setMsgTwo(secondaryLabel);
                } else if (2 == displayMode) {
                    dataLayout.setVisibility(View.VISIBLE);
                    primaryLabel = kWhUnit;
                    secondaryLabel = priceUnit;
                    DecimalFormat formatter = new DecimalFormat("0.00");
                    num1 = formatter.format(total1);
                    num2 = formatter.format(total2);
                    // In mode 2 the pie view gets the price unit as its first message and kWh as
                    // its second, the reverse of the unit text views.
                    powerSourceView3.setMsgOne(secondaryLabel);
                    powerSourceView3.setMsgTwo(primaryLabel);
                }
                unit1Text.setText(primaryLabel);
                unit2Text.setText(secondaryLabel);
                num1Text.setText(num1);
                num2Text.setText(num2);

            }
        });

    }

    /**
     * Formats now as "yyyy-MM-dd" and splits on "-", giving year, month and day in that order.
     */
    private void getNowTime()
    {//当前年月日
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = new Date();
        String nowTime = sdf.format(d1);
        String temp[] = nowTime.split("-");
        currentYear = CommonUtils.parseIntSafe(temp[0]);
        currentMonth = CommonUtils.parseIntSafe(temp[1]);
        currentDay = CommonUtils.parseIntSafe(temp[2]);
    }

    /**
     * Updates the selection and the date label; the current month shows a range from day 1 to
     * today, other months a fixed label from the date arrays.
     */
    private void setSelectedMonth(int year, int mon) {
        selectedYear = year;
        selectedMonth = mon;
        monthIndex = mon - 1;
        if (monthIndex == 0) {
            monthIndex = 12;
        }
        if (selectedYear == currentYear && selectedMonth == currentMonth) {
            if ("ja".equals(APP.getLanguage(activity))) {
                setSelDate(mon + "月1日~" + currentDay + "日");
            } else {
                setSelDate(OtherCode.MONTH[mon - 1] + " 1 - " + currentDay);
            }
        } else {
            if ("ja".equals(APP.getLanguage(activity))) {
                setSelDate(OtherCode.J_MONTH_DATE[mon - 1]);
            } else {
                setSelDate(OtherCode.MONTH_DATE[mon - 1]);
            }
        }
    }

    /**
     * Starts the ranking screen with the JSON of the month last parsed, which may be null if
     * nothing has been parsed yet.
     */
    public void startActivityToMonthlyEnergy()
    {
        Intent intent = new Intent(activity, MonthlyEnergyRankingActivity.class);//参数1是Context，可以选中this，参数2为目标Activity
        intent.putExtra("power", powerJson);
        startActivity(intent);
    }

    /**
     * Shows the progress overlay and posts the token and "yyyy-MM" date; the overlay is hidden on
     * failure and on every response.
     */
    private void fetchPowerInfo(final int year, final int month) {		//下面的返回值处理成解析方法，并保存到缓存
        setProgressVisible(true);
        String m = "" + month;
        if (m.length() < 2)
            m = "0" + m;
        FormBody.Builder builder = new FormBody.Builder().add("token", APP.getUserToken(activity)).add("date", year + "-" + m);
        HttpUtils.requestWithFlag(activity, NetworkUtilsCode.GET_POWE_INFO, builder, true, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                LogUtil.logDebug("aaaaa  FourFragment", "onFailure  " + e);
                setProgressVisible(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                setProgressVisible(false);
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorText);//Error
                    return;
                }
                String data = response.body().string();
                LogUtil.logDebug("aaaaa  FourFragment reg", "" + data);
                if (data == null) {
                    CommonUtils.showShortToast(activity, errorText);//Error
                    return;
                }
                try {
                    JSONObject json = JSON.parseObject(data);
                    int code=json.getIntValue("code");
                    // Only code 200 is parsed; any other code ends the callback with no message to
                    // the user.
                    if (code == 200)
                    {
                        final String body = data;
                        if (activity == null || activity.isDestroyed())
                            return;
                        // Parsing runs on the UI thread because analysisPoweInfo changes lists the
                        // views and click handler read.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    analysisPoweInfo(body);
                                    String m = "" + month;
                                    if (m.length() < 2)
                                        m = "0" + m;
                                    // Saved only after parsing succeeds, since an exception skips
                                    // this line, so the cache never gets a body that failed to
                                    // parse.
                                    saveCache(year + "-" + m, body);
                                } catch (Exception e) {
                                    CommonUtils.showShortToast(activity, errorText);//Error
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    CommonUtils.showShortToast(activity, errorText);//Error
                }
            }
        });
    }

    /**
     * Parses the response with Gson and rebuilds both lists, their value arrays and totals; a
     * missing data object returns early and leaves the previous month's values in place.
     */
    public void analysisPoweInfo(String data) {
        powerJson = data;
        MonthlyBean bean = new Gson().fromJson(data, MonthlyBean.class);
        PowerDataBean dataBean = bean.getData();
        if (dataBean == null)
            return;

        percent = dataBean.getPct();
        List<PositionPowerListBean> onLineTimeList = dataBean.getPositionPowerList();
        List<PositionPowerListBean> mainPowerList = dataBean.getMainPowerList();

        // A null or empty list clears the previous month's values.
        if (onLineTimeList != null && onLineTimeList.size() > 0) {
            onLineList.clear();
            for (int i = 0; i < onLineTimeList.size(); i++) {
                PositionPowerListBean b = onLineTimeList.get(i);
                // Entries under 60 seconds are dropped: times 30, 3600 and 7200 keep the last two
                // and give a total of 10800 s, shown as 3 hr 0 min.
                if (b.getOnLineTime() >= 60) {
                    onLineList.add(b);
                }
            }
            // If every entry was dropped, the first raw entry is kept so the chart still has one
            // slice, even below 60 seconds.
            if (onLineList.size() == 0) {
                onLineList.add(onLineTimeList.get(0));
            }
            onLineTimes = new float[onLineList.size()];
            totalOnLineTime = 0;
            for (int i = 0; i < onLineList.size(); i++) {
                PositionPowerListBean b = onLineList.get(i);
                onLineTimes[i] = b.getOnLineTime();
                totalOnLineTime += b.getOnLineTime();
            }
        } else {
            onLineList.clear();
            onLineTimes = null;
            totalOnLineTime = 0;
        }
        if (mainPowerList != null && mainPowerList.size() > 0) {
            mainList.clear();
            for (int i = 0; i < mainPowerList.size(); i++) {
                PositionPowerListBean b = mainPowerList.get(i);
                // Entries with zero or negative energy are dropped; the same first-entry fallback
                // follows.
                if (b.getTotal() > 0) {
                    mainList.add(b);
                }
            }
            if (mainList.size() == 0) {
                mainList.add(mainPowerList.get(0));
            }
            costs = new float[mainList.size()];
            totals = new float[mainList.size()];
            totalPower = 0;
            totalCost = 0;
            for (int i = 0; i < mainList.size(); i++) {
                PositionPowerListBean b = mainList.get(i);
                costs[i] = b.getCost();
                totals[i] = b.getTotal();

                totalPower += b.getTotal();
                totalCost += b.getCost();
            }
        } else {
            mainList.clear();
            costs = null;
            totals = null;
            totalPower = 0;
            totalCost = 0;
        }
        // This runs on the main thread. The redraw is posted to the main-thread handler, and only
        // while the fragment is active.
        if (isActive()) {
            if (firstLoad) {
                firstLoad = false;
                messageHandler.sendEmptyMessage(30);
            } else {
                messageHandler.sendEmptyMessage(31);
            }
        }
    }

    /**
     * Resets the selection to the current month and fetches it from the network, bypassing the
     * cache.
     */
    public void getNowTimeOrPower()
    {
        getNowTime();
        setSelectedMonth(currentYear, currentMonth);
        fetchPowerInfo(selectedYear, selectedMonth);
        daysInMonth = 30;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * Stores the mode and redraws both views from the arrays matching it; initAnimator picks the
     * start animation over the update animation.
     */
    public void setDisplayMode(final int mode, final boolean initAnimator) {
        if (activity == null || activity.isDestroyed())
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (1 == mode) {
                    displayMode = 1;
                    powerSourceView3.setData(onLineTimes, null, 1);
                    LogUtil.logDebug("aaaaa  FourFragment", "onLineTimeList: " + Arrays.toString(onLineTimes));
                    powerSourceView4.setData(onLineTimes, null, 1, initAnimator);
                    if (initAnimator) {
                        powerSourceView3.startInitAnimator();
                    } else {
                        powerSourceView3.startPowerAnimator();
                    }
                    // Seconds are split as in showPositionInfo: 10800 s gives 3 hours and 0
                    // minutes.
                    int hours = totalOnLineTime / 60 / 60;
                    int minutes = totalOnLineTime / 60 % 60;
                    updateTotals(hours, minutes);
                } else if (2 == mode) {
                    displayMode = 2;
                    LogUtil.logDebug("aaaaa  FourFragment", "costList: " + Arrays.toString(costs));
                    LogUtil.logDebug("aaaaa  FourFragment", "totalList: " + Arrays.toString(totals));
                    powerSourceView3.setData(totals, costs, 2);
                    powerSourceView4.setData(costs, totals, 2, initAnimator);
                    if (initAnimator) {
                        powerSourceView3.startInitAnimator();
                    } else {
                        powerSourceView3.startPowerAnimator();
                    }
                    updateTotals(totalPower, totalCost);
                }

            }
        });

    }

    /**
     * Requests the price unit; failures are ignored, and a response with a code other than 200
     * shows the error toast.
     */
    private void getDeviceKwhPrice()
    {
        FormBody.Builder builder = new FormBody.Builder().add("token", APP.getUserToken(activity));
        HttpUtils.request(activity, NetworkUtilsCode.GET_DEVICE_KWH_PRICE, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorText);//从网络获取数据报错：Error
                    return;
                }
                String result = response.body().string();
                LogUtil.logDebug("aaaaa  FourFragment reg", "" + result);
                if (result == null) {
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                try {
                    JSONObject json = JSON.parseObject(result);
                    int code=json.getIntValue("code");
                    if (code == 200) {
                        analysisPrice(result);
                    } else {
                        CommonUtils.showShortToast(activity, errorText);
                    }
                } catch (Exception e) {
                    CommonUtils.showShortToast(activity, errorText);//解析数据报错
                }
            }
        });
    }

    /**
     * Saves the unit under "unit" so later onResume calls read it back without a request.
     */
    public void analysisPrice(String data) {
        PriceBean bean = new Gson().fromJson(data, PriceBean.class);
        PriceDataBean dataBean = bean.getData();
        if (dataBean == null)
            return;
        priceUnit = dataBean.getUnit();
        PrefsHelper.getInstance(activity).putString("unit", priceUnit);
    }

}
