/*
 * Hosts the five light-group screens as fragments in one container and switches between them with
 * a radio group, keeping the title bar's title, right icon and right text in step with the visible
 * page. Group details arrive as intent extras in initView and are pushed into each fragment before
 * the fragments are added. currentPage then routes the title-bar clicks to the matching fragment
 * or action. Two form posts go through HttpUtils: one renames the group and sets its icon, the
 * other fetches LED scenes for the first fragment. A camera and storage permission check gates the
 * second fragment's popup.
 */
package com.tortera.smarthome.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.tortera.smarthome.R;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.listener.PositionListener;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.PermissionUtils;
import com.tortera.smarthome.fragment.lights.FiveLightFragment;
import com.tortera.smarthome.fragment.lights.FourLightsFragment;
import com.tortera.smarthome.fragment.lights.OneLightsFragment;
import com.tortera.smarthome.fragment.lights.ThreeLightsFragment;
import com.tortera.smarthome.fragment.lights.TwoLightsFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LightsGlobleActivity extends FragmentActivity implements View.OnClickListener {
    private Activity activity;
    private ImageView leftIcon, rightIcon;
    private TextView titleText, rightText;
    private RadioGroup groupRadio;
    private String token;
    private String name, picPath;
    /**
     * Index into fragments of the page last passed to showFragment; onClick reads it to decide
     * what the right icon and right text do.
     */
    private int currentPage = 0;
    private String changeIconText, scheduleText, awayModeText, editText;
    /**
     * The array index equals the page number: 0 is the group's main page, 1 the icon and name
     * page, 2 schedule, 3 away mode and 4 edit, matching the cases in the radio listener. initView
     * swaps in any instance the fragment manager restored under the tag "lights" plus its index,
     * so after recreation these entries and the typed fields below point at the fragments actually
     * on screen.
     */
    private Fragment[] fragments = new Fragment[]{
            new OneLightsFragment(),
            new TwoLightsFragment(),
            new ThreeLightsFragment(),
            new FourLightsFragment(),
            new FiveLightFragment()};
    private com.tortera.smarthome.fragment.lights.OneLightsFragment oneLightsFragment;
    private TwoLightsFragment twoLightsFragment;
    private ThreeLightsFragment threeLightsFragment;
    private FourLightsFragment fourLightsFragment;
    private FiveLightFragment fiveLightFragment;
    /**
     * Group values from the intent extras, each 0 when the extra is absent; groupNum is also
     * posted with both requests.
     */
    private int groupNum = 0, sw = 0, type = 0, pct = 0;
    private AlertDialog dialog;
    private String nameEmptyText, failureText, successText, errorText, failedText;
    /**
     * Reused by cameraPerCheck, which clears it before each check.
     */
    private List<String> permissionList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        // initView must run first: it reads the extras and restores the fragments that initData
        // and initFragment rely on. initFragment only adds fragments whose tag the manager does
        // not already hold, so a recreated activity does not add duplicates.
        initView();
        initData();
        initFragment();
        setTile(name);
        setRightIconVisible(true);
        setRightIconResource(R.drawable.thumbnails_2);
        // Page 0 is shown directly because radio4 was checked before the radio listener existed,
        // so no checked-change event fired for it.
        showFragment(0);

    }

    private int getLayoutId() {

        return R.layout.activity_change_name;
    }

    private void initView() {
        activity = this;
        initText();
        APP.addActivityOfLightsGloble(activity);
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        picPath = intent.getStringExtra("picPath");
        groupNum = intent.getIntExtra("groupNum", 0);
        sw = intent.getIntExtra("sw", 0);
        type = intent.getIntExtra("type", 0);
        pct = intent.getIntExtra("pct", 0);
        ArrayList<String> macList = intent.getStringArrayListExtra("macList");
        leftIcon = (ImageView) findViewById(R.id.iv_change_left);
        titleText = (TextView) findViewById(R.id.tv_change_title);
        titleText.setTypeface(APP.getLightTypeface(activity));
        rightIcon = (ImageView) findViewById(R.id.iv_change_right);
        rightText = (TextView) findViewById(R.id.tv_change_right);
        groupRadio = (RadioGroup) findViewById(R.id.rg_change_group);
        // radio4 opens page 0 and radio5 opens page 4; both are made visible here, and radio4
        // starts checked.
        RadioButton group_radio5 = findViewById(R.id.radio4);
        group_radio5.setVisibility(View.VISIBLE);
        group_radio5.setChecked(true);
        RadioButton group_radio1 = findViewById(R.id.radio0);
        group_radio1.setChecked(false);
        findViewById(R.id.radio5).setVisibility(View.VISIBLE);
        // This must run before the casts below so the setters reach the restored instances and not
        // fresh ones, which initFragment would then never add.
        for (int i = 0; i < fragments.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("lights" + i);
            if (restored != null) {
                fragments[i] = restored;
            }
        }
        oneLightsFragment = (com.tortera.smarthome.fragment.lights.OneLightsFragment) fragments[0];
        oneLightsFragment.setFragmentToActivityListener(fragmentListener);
        oneLightsFragment.setGroupInfo(groupNum, sw, pct);
        twoLightsFragment = (TwoLightsFragment) fragments[1];
        twoLightsFragment.setData(name, picPath, type);
        threeLightsFragment = (ThreeLightsFragment) fragments[2];
        threeLightsFragment.setGroupInfo(groupNum, picPath, name, type);
        fourLightsFragment = (FourLightsFragment) fragments[3];
        fourLightsFragment.setDeviceInfo(groupNum, type);
        fiveLightFragment = (FiveLightFragment) fragments[4];
        fiveLightFragment.setData(groupNum, type, name, picPath, macList);
    }

    /**
     * Page 0's fragment calls back here; position 1 reloads the LED scenes and every other
     * position is ignored.
     */
    private PositionListener fragmentListener = new PositionListener() {
        @Override
        public void onPositionChanged(int position) {
            switch (position) {
                case 1:
                    getLedScene();
                    break;
            }

        }
    };

    private void initData() {
        token = APP.getUserToken(activity);
        leftIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        rightText.setOnClickListener(this);
        // Each case sets the right icon's visibility before its image, because
        // setRightIconResource only changes the image while the icon is visible. Pages 1 and 3
        // show the right text instead, and page 4 shows neither.
        groupRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio0:
                        setRightIconVisible(false);
                        setRightTextVisible(true);
                        setTile(changeIconText);
                        showFragment(1);
                        break;
                    case R.id.radio1:
                        setRightIconVisible(true);
                        setRightIconResource(R.drawable.image_per1);
                        setRightTextVisible(false);
                        setTile(scheduleText);
                        showFragment(2);
                        break;
                    case R.id.radio2:
                        setRightIconVisible(false);
                        setRightTextVisible(true);
                        setTile(awayModeText);
                        showFragment(3);
                        break;
                    case R.id.radio4:
                        setRightIconVisible(true);
                        setRightIconResource(R.drawable.thumbnails_2);
                        setRightTextVisible(false);
                        setTile(name);
                        showFragment(0);
                        break;
                    case R.id.radio5:
                        setTile(editText);
                        setRightIconVisible(false);
                        setRightTextVisible(false);
                        showFragment(4);
                        break;
                }
            }
        });
    }

    private void initText() {
        changeIconText = activity.getResources().getString(R.string.ChangeIcon);
        scheduleText = activity.getResources().getString(R.string.Schedule);
        awayModeText = activity.getResources().getString(R.string.AwayMode);
        editText = activity.getResources().getString(R.string.Edit);
        nameEmptyText = getResources().getString(R.string.NameCantEmpty);
        failureText = getResources().getString(R.string.Failure);
        successText = getResources().getString(R.string.Successful);
        errorText = getResources().getString(R.string.Error);
        failedText = getResources().getString(R.string.Failed);
    }

    /**
     * runOnUiThread runs the change at once when called on the UI thread, so callers in the radio
     * listener see it before their next step.
     */
    private void setRightIconVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    rightIcon.setVisibility(View.VISIBLE);
                } else {
                    rightIcon.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * This call is ignored while the icon is hidden, so a call made before
     * setRightIconVisible(true) leaves the old image in place.
     */
    private void setRightIconResource(final int resource) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rightIcon.getVisibility() == View.VISIBLE) {
                    rightIcon.setImageResource(resource);
                }

            }
        });
    }

    private void setRightTextVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    rightText.setVisibility(View.VISIBLE);
                } else {
                    rightText.setVisibility(View.GONE);
                }

            }
        });
    }

    private void setTile(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleText.setText(title);
            }
        });
    }

    /**
     * Adds each fragment to fl_change_frame under the tag "lights" plus its index, the same tag
     * initView looks up; fragments that were already restored are left alone.
     */
    private void initFragment() {
        for (int i = 0; i < fragments.length; i++) {
            if (getSupportFragmentManager().findFragmentByTag("lights" + i) == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fl_change_frame, fragments[i], "lights" + i).commit();
            }
        }
    }

    /**
     * Records the page at once, then on the UI thread hides all five fragments and shows the
     * requested one, so for pages 0 to 4 exactly one page is visible afterwards.
     */
    private void showFragment(final int page) {
        currentPage = page;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideFragment();
                if (page < 0 || page > fragments.length) {
                    return;
                }
                getSupportFragmentManager().beginTransaction().show(fragments[page]).commit();
            }
        });
    }

    /**
     * Commits a separate hide transaction for each fragment.
     */
    private void hideFragment() {
        for (int i = 0; i < fragments.length; i++) {
            getSupportFragmentManager().beginTransaction().hide(fragments[i]).commit();
        }
    }

    private void initFragmentData() {
        getLedScene();

    }

    /**
     * The right icon and right text only act on the pages where the radio listener makes them
     * visible: the icon on pages 0 and 2, the text on pages 1 and 3.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_change_left:
                activity.finish();
                break;
            case R.id.iv_change_right:
                if (currentPage == 0) {
                    startActivityToPresets();
                } else if (currentPage == 2) {
                    threeLightsFragment.startScheduleLight();
                }
                break;
            case R.id.tv_change_right:
                if (currentPage == 1) {
                    setInfoAndImage();
                } else if (currentPage == 3) {
                    fourLightsFragment.setAwayMode();
                }
                break;
        }
    }

    /**
     * The scene list comes from page 0's fragment, so it holds whatever getLedScene last
     * delivered. Each scene from index 4 on is copied: a list of six gives two scenes, and four or
     * fewer give an empty list. PresetsActivity receives them as the parcelable extra "ledScene"
     * along with groupNum.
     */
    private void startActivityToPresets() {
        ArrayList list = oneLightsFragment.getSceneList();
        ArrayList ledScenes = new ArrayList<>();
        // the first four scenes are skipped
        for (int i = 4; i < list.size(); i++) {
            ledScenes.add(list.get(i));
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("ledScene", ledScenes);
        intent.putExtra("groupNum", groupNum);
        intent.setClass(activity, PresetsActivity.class);
        startActivity(intent);
    }

    /**
     * Collects whichever of camera and external-storage write access is missing. With nothing
     * missing, the second fragment's popup opens at once; otherwise the missing permissions are
     * requested and the popup waits for onRequestPermissionsResult.
     */
    public void cameraPerCheck() {
        LogUtil.writeLog("aaaaa  LightsGlobleActivity", "cameraPerCheck() ");
        permissionList.clear();
        if (!CommonUtils.hasPermission(activity, Manifest.permission.CAMERA)) {
            permissionList.add(Manifest.permission.CAMERA);
        }
        if (!CommonUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissionList.isEmpty()) {
            String[] permissions = permissionList.toArray(new String[permissionList.size()]);
            PermissionUtils.requestPermissions(activity, permissions);
        } else {
            twoLightsFragment.showPopWindow();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 2 is handled here. When every result is granted, the popup opens, and
        // super is reached only when no denial returned early.
        switch (requestCode) {
            case 2:
                // Any denial returns here, and no popup opens.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        boolean showRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                        LogUtil.writeLog("aaaaa  LightsGlobleActivity", "permissions[i]22: " + permissions[i]);
                        if (showRequest) {
                            return;
                        }
                        return;
                    }
                }
                twoLightsFragment.showPopWindow();
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sends the name typed in the second fragment together with its icon URL; an empty or null
     * name stops with a toast before any request is made. Both callbacks hide the progress
     * indicator before anything else is checked.
     */
    private void setInfoAndImage() {
        String nameStr = twoLightsFragment.getInputText();
        if (nameStr == null || nameStr.length() == 0) {
            CommonUtils.showShortToast(activity, nameEmptyText);
            return;
        }
        twoLightsFragment.setProgressVisible(true);
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("groupNum", groupNum + "")
                .add("name", nameStr)
                .add("imageUrl", twoLightsFragment.getIconUrl());
        String url = NetworkUtilsCode.MODIFY_GROUP_NAME;
        HttpUtils.request(activity, url, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                twoLightsFragment.setProgressVisible(false);
                CommonUtils.showShortToast(activity, failureText);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                twoLightsFragment.setProgressVisible(false);
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, failureText);
                    return;
                }
                // The response body can be read only once, so it is kept in this string for both
                // logging and parsing.
                String string = response.body().string();
                LogUtil.logDebug("aaaaa  LightsGlobleActivity reg", "" + string);
                if (string == null) {
                    CommonUtils.showShortToast(activity, failureText);
                    return;
                }
                try {
                    // Only code 200 counts as success and closes the activity. Any other code
                    // shows the failure toast and keeps the activity open. A body that fails to
                    // parse also shows the failure toast.
                    int code = JSONObject.parseObject(string).getIntValue("code");
                    if (code == 200) {
                        CommonUtils.showShortToast(activity, successText);
                        finish();
                    } else {
                        CommonUtils.showShortToast(activity, failureText);
                    }
                } catch (Exception e) {
                    CommonUtils.showShortToast(activity, failureText);
                }
            }
        });

    }

    /**
     * Posts the token and groupNum. On code 200 the whole JSON text goes to page 0's fragment,
     * which parses it. Transport failures show failedText, while empty, unparsable or non-200
     * replies show errorText.
     */
    private void getLedScene() {
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("groupNum", groupNum + "");
        String url = NetworkUtilsCode.GET_LED_SCENE;
        HttpUtils.request(activity, url, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CommonUtils.showShortToast(activity, failedText);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                String string = response.body().string();
                LogUtil.logDebug("aaaaa  LightsGlobleActivity reg", "" + string);
                if (string == null) {
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }
                try {
                    int code = JSONObject.parseObject(string).getIntValue("code");
                    if (code == 200) {
                        oneLightsFragment.analysisData(string);
                    } else {
                        CommonUtils.showShortToast(activity, errorText);
                    }
                } catch (Exception e) {
                    CommonUtils.showShortToast(activity, errorText);
                }
            }
        });
    }

    private void closeDialogView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog(dialog);
            }
        });
    }

    /**
     * Keeps the dialog in the field so closeDialogView can later dismiss the same instance.
     */
    private void dialogView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = DialogUtil.showProgressDialog(activity);
            }
        });
    }
}
