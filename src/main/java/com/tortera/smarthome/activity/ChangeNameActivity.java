/*
 * Lets the user edit one device across three tabs: name and icon, a schedule, and away mode.
 * onCreate reads the device fields from the launching intent, attaches or reuses the three
 * fragments, and passes each one those fields before showing the first tab. The radio group
 * switches tabs and swaps the title bar's right control between an add image and a save text. The
 * save text runs an action chosen by the current tab and the device type. Name and icon saves post
 * a form through HttpUtils and close the screen when the reply's code is 200, while camera and
 * storage permissions gate the icon fragment's popup.
 */
package com.tortera.smarthome.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.tortera.smarthome.R;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.fragment.change.OneChangeFragment;
import com.tortera.smarthome.fragment.change.ThreeChangeFragment;
import com.tortera.smarthome.fragment.change.TwoChangeFragment;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.PermissionUtils;
import com.tortera.smarthome.util.StatusBarUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 修改设备名称、图片
 */
public class ChangeNameActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView leftImage, rightImage;
    private TextView rightText, titleText;
    private RadioGroup tabGroup;
    private Activity activity;
    /**
     * Positions 0, 1 and 2 match the tab order and the tags "change0" to "change2" used in
     * initFragment. initFragment may replace these instances with restored ones, so the typed
     * fields below are only filled in after it runs.
     */
    private Fragment[] fragments = {new OneChangeFragment(), new TwoChangeFragment(), new ThreeChangeFragment()};
    /**
     * currentTabIndex holds the tab last passed to showFragment, and pressTextRight reads it to
     * pick the save action.
     */
    private int currentTabIndex = 0, pstIndex = 0;
    private TwoChangeFragment scheduleFragment;
    private OneChangeFragment iconFragment;
    private ThreeChangeFragment awayModeFragment;
    private String token, iconTitle, scheduleTitle, awayModeTitle, errorText,
            successText, failedText, successfulText, failureText, mac, info, picPath, nameEmptyText;
    /**
     * type selects the tab-0 request: 3 posts MODIFY_DEVICE_INFO keyed by mac and position, and 2
     * posts UPDATE_PLUG keyed by deviceId. Any other value, including the default 0, makes the
     * save text do nothing on tab 0.
     */
    private int screenWidth, deviceId, position, type;
    protected View titleMainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_name);
        activity = this;
        // The width in pixels sets the text sizes in initView.
        screenWidth = APP.getDisplayMetrics(activity).widthPixels;
        Intent intent = getIntent();
        // Missing extras fall back to -1, or to 0 for type.
        pstIndex = intent.getIntExtra("pst", -1);
        deviceId = intent.getIntExtra("ID", -1);
        info = intent.getStringExtra("info");
        picPath = intent.getStringExtra("picPath");
        mac = intent.getStringExtra("mac");
        position = intent.getIntExtra("position", -1);
        type = intent.getIntExtra("type", 0);

        // initView must come first because initData attaches listeners to the views it finds.
        // initFragment must run before the casts below so that they pick up restored fragment
        // instances rather than the fresh ones.
        initView();
        initData();
        initFragment();
        setRightImageVisible(false);
        setRightTextVisible(true);
        setTile(iconTitle);

        // The casts rely on the fixed order of the fragments array.
        iconFragment = (OneChangeFragment) fragments[0];
        iconFragment.setNameAndIcon(info, picPath);
        scheduleFragment = (TwoChangeFragment) fragments[1];
        scheduleFragment.setDeviceInfo(mac, position, info, picPath, deviceId, type);
        awayModeFragment = (ThreeChangeFragment) fragments[2];
        awayModeFragment.setAwayParams(mac, position, type, deviceId);

        // The first tab is shown to match the title and right controls set just above.
        showFragment(0);
        StatusBarUtil.adjustTitleView(activity, titleMainView);
    }

    private void initView() {
        leftImage = (ImageView) findViewById(R.id.iv_change_left);
        titleText = (TextView) findViewById(R.id.tv_change_title);
        titleText.setTypeface(APP.getLightTypeface(activity));
        // The title text is one twentieth of the screen width, so a 1080 px screen gives 54 px.
        // The right text uses one twenty-fifth, and integer division gives 1080 / 25 = 43 px.
        CommonUtils.setTextSizePx(titleText, screenWidth / 20);
        rightImage = (ImageView) findViewById(R.id.iv_change_right);
        rightText = (TextView) findViewById(R.id.tv_change_right);
        CommonUtils.setTextSizePx(rightText, screenWidth / 25);
        tabGroup = (RadioGroup) findViewById(R.id.rg_change_group);
        titleMainView = findViewById(R.id.ll_main_titleMain);
    }

    private void initData() {
        token = APP.getUserToken(activity);
        Resources resources = activity.getResources();
        iconTitle = resources.getString(R.string.ChangeIcon);
        scheduleTitle = resources.getString(R.string.Schedule);
        awayModeTitle = resources.getString(R.string.AwayMode);
        errorText = resources.getString(R.string.Error);
        successText = resources.getString(R.string.Success);
        failedText = resources.getString(R.string.Failed);
        successfulText = resources.getString(R.string.Successful);
        failureText = resources.getString(R.string.Failure);
        nameEmptyText = getResources().getString(R.string.NameCantEmpty);

        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        rightText.setOnClickListener(this);
        // Each tab sets its own title and right control. Only tab 1 shows the add image, which
        // starts a weekly entry, while tabs 0 and 2 show the save text.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                switch (checkId) {
                    case R.id.radio0:
                        setRightImageVisible(false);
                        setRightTextVisible(true);
                        setTile(iconTitle);
                        showFragment(0);
                        break;
                    case R.id.radio1:
                        setRightImageVisible(true);
                        setRightTextVisible(false);
                        setTile(scheduleTitle);
                        showFragment(1);
                        break;
                    case R.id.radio2:
                        setRightImageVisible(false);
                        setRightTextVisible(true);
                        setTile(awayModeTitle);
                        showFragment(2);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initFragment() {
        for (int i = 0; i < fragments.length; i++) {
            // The fragment manager can still hold fragments tagged "change" + i after the activity
            // is recreated. Reusing them keeps duplicates from being added into the frame.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("change" + i);
            if (restored != null) {
                fragments[i] = restored;
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.fl_change_frame, fragments[i], "change" + i).commit();
            }
        }
    }

    private void showFragment(final int index) {
        // The index is stored at once, before the posted transaction runs, so a save pressed right
        // after a tab switch already sees the new tab.
        currentTabIndex = index;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All three fragments are hidden first so that only the chosen one ends up
                // visible. Each hide is committed as its own transaction.
                hideFragment();
                if (index >= 0 && index <= fragments.length) {
                    getSupportFragmentManager().beginTransaction().show(fragments[index]).commit();
                }
            }
        });
    }

    private void hideFragment() {
        for (int i = 0; i < fragments.length; i++) {
            getSupportFragmentManager().beginTransaction().hide(fragments[i]).commit();
        }
    }

    /**
     * runOnUiThread lets these view helpers be called from any thread, and on the main thread the
     * runnable runs immediately.
     */
    private void setRightImageVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible)
                    rightImage.setVisibility(View.VISIBLE);
                else
                    rightImage.setVisibility(View.GONE);
            }
        });
    }

    private void setRightTextVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible)
                    rightText.setVisibility(View.VISIBLE);
                else
                    rightText.setVisibility(View.GONE);
            }
        });
    }

    private void setTile(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Concatenating with "" turns a null title into the text "null" instead of passing
                // null.
                titleText.setText("" + title);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_change_left:
                activity.finish();
                break;
            case R.id.iv_change_right:
                // This image is visible only on tab 1, so the schedule fragment is the one that
                // receives the add request.
                scheduleFragment.startWeeklyOnAdd();
                break;
            case R.id.tv_change_right:
                pressTextRight();
                break;
            default:
                break;
        }
    }

    private void pressTextRight() {
        // Only tabs 0 and 2 have a save action. Tab 0 depends on type, and tab 2 hands the work to
        // the away mode fragment.
        if (currentTabIndex == 0) {
            if (type == 3) {
                setInfoAndImage();
            } else if (type == 2) {
                updatePlug();
            }
        } else if (currentTabIndex == 2) {
            awayModeFragment.setAwayMode();
        }
    }

    private void setInfoAndImage() { //修改名称、图片
        final String name = iconFragment.getName();
        // An empty or null name stops here with a toast, and no request is sent.
        if (name == null || name.length() == 0) {
            CommonUtils.showShortToast(activity, nameEmptyText);
            return;
        }
        // The icon fragment's progress stays visible until one of the callbacks hides it.
        iconFragment.showProgress(true);
        // position is sent as a decimal string, for example 3 becomes "3". The icon URL comes from
        // whatever the icon fragment currently holds.
        FormBody.Builder builder = new FormBody.Builder().add("token", token).
                add("mac", mac).add("position", "" + position).add("name", name)
                .add("imageUrl", iconFragment.getIconUrl());
        // A network failure shows failureText. A readable body goes to analysisData, and any
        // exception while parsing it also shows failureText.
        HttpUtils.request(activity, NetworkUtilsCode.MODIFY_DEVICE_INFO, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                iconFragment.showProgress(false);
                CommonUtils.showShortToast(activity, failureText);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                iconFragment.showProgress(false);
                if (response != null && response.body() != null) {
                    // string() consumes the body, so it can be read only once; the same text is
                    // both logged and parsed.
                    String reg = response.body().string();
                    LogUtil.logDebug("aaaaa  ChangeNameActivity reg", "" + reg);
                    if (reg == null) {
                        CommonUtils.showShortToast(activity, failureText);
                        return;
                    }
                    try {
                        analysisData(reg);
                    } catch (Exception e) {
                        CommonUtils.showShortToast(activity, failureText);
                    }
                } else {
                    CommonUtils.showShortToast(activity, failureText);
                }
            }
        });
    }

    private void updatePlug() {
        final String name = iconFragment.getName();
        if (name == null || name.length() == 0) {
            CommonUtils.showShortToast(activity, nameEmptyText);
            return;
        }
        iconFragment.showProgress(true);
        FormBody.Builder builder = new FormBody.Builder().add("token", token).
                add("serialId", "" + deviceId).add("name", name)
                .add("imageUrl", iconFragment.getIconUrl());
        // This request identifies the device by deviceId sent as serialId rather than by mac and
        // position. Network failures show failedText and unreadable replies show errorText, but a
        // non-200 code shows failureText from analysisData.
        HttpUtils.request(activity, NetworkUtilsCode.UPDATE_PLUG, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                iconFragment.showProgress(false);
                CommonUtils.showShortToast(activity, failedText);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                iconFragment.showProgress(false);
                if (response != null && response.body() != null) {
                    String reg = response.body().string();
                    LogUtil.logDebug("aaaaa  ChangeNameActivity reg", "" + reg);
                    if (reg == null) {
                        CommonUtils.showShortToast(activity, errorText);
                        return;
                    }
                    try {
                        analysisData(reg);
                    } catch (Exception e) {
                        CommonUtils.showShortToast(activity, errorText);
                    }
                } else {
                    CommonUtils.showShortToast(activity, errorText);
                }
            }
        });
    }

    private void analysisData(String json) {
        // fastjson's getIntValue returns 0 when "code" is absent, so such a reply counts as a
        // failure. Text that is not valid JSON throws an exception into the caller's catch block.
        int code = JSONObject.parseObject(json).getIntValue("code");
        if (code == 200) {
            CommonUtils.showShortToast(activity, successfulText);
            // Success closes the screen and returns to the one that launched it.
            finish();
        } else {
            CommonUtils.showShortToast(activity, failureText);
        }
    }

    /**
     * The list is reused on every check and cleared at its start, so it holds only the permissions
     * missing right now.
     */
    private List<String> permissionList = new ArrayList<>();

    /**
     * 相机权限检查
     */
    public void cameraPerCheck() {
        LogUtil.writeLog("aaaaa  ChangeNameActivity", "cameraPerCheck() ");
        permissionList.clear();
        if (!CommonUtils.hasPermission(activity, Manifest.permission.CAMERA))
            permissionList.add(Manifest.permission.CAMERA);
        if (!CommonUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!permissionList.isEmpty()) {  //有未授予的权限，请求授权
            String[] permissions = permissionList.toArray(new String[permissionList.size()]);
            // Only the missing permissions are requested. The handler below acts only on request
            // code 2.
            PermissionUtils.requestPermissions(activity, permissions);
        } else {  //请求的权限全部授予了
            // When both permissions are already held, the icon popup opens with no prompt.
            iconFragment.showPopWindow();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The popup opens only if no entry in grantResults is a denial. An empty result array,
        // which happens when the request is cancelled, also reaches the popup. A denial returns
        // early, and super is then not called.
        if (requestCode == 2) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                    LogUtil.writeLog("aaaaa  ChangeNameActivity", "permissions[i]22: " + permissions[i]);
                    if (showRequestPermission) {
                        return;
                    }
                    return;
                }
            }
            iconFragment.showPopWindow();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.logDebug("aaaaa  ChangeNameActivity", "onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.logDebug("aaaaa  ChangeNameActivity", "onDestroy()");
        // Asks HttpUtils to cancel calls tagged with this activity when the activity is destroyed.
        HttpUtils.cancelCallWithTag(activity);
    }
}
