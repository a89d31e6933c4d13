/*
 * Hosts the app's main screen as one activity that owns five tab fragments, a drawer fragment and
 * a bound TimerService. A RadioGroup picks the visible tab through showFragment, which records
 * currentPage; the header buttons then act on whichever tab that index names. The tabs call back
 * through PositionListener to fetch their lists over HTTP and through DialogController to show or
 * hide one shared progress dialog. The add*TimerTask methods forward device commands to the
 * service and return false until it is bound.
 */
package com.tortera.smarthome;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.activity.AddDeviceActivity;
import com.tortera.smarthome.activity.CreateYourSceneActivity;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.fragment.FiveFragment;
import com.tortera.smarthome.fragment.FourFragment;
import com.tortera.smarthome.fragment.LeftFragment;
import com.tortera.smarthome.fragment.OneFragment;
import com.tortera.smarthome.fragment.ThreeFragment;
import com.tortera.smarthome.fragment.TwoFragment;
import com.tortera.smarthome.listener.DialogController;
import com.tortera.smarthome.listener.PositionListener;
import com.tortera.smarthome.service.TimerService;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.PrefsHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * The main screen: five tabs (plugs, lights, scenes, energy, Earth Hour) switched with hide/show,
 * the menu in a drawer, and the bound TimerService for local control.
 */
public class ThreeActivity extends FragmentActivity implements PositionListener, DialogController, View.OnClickListener {

    private OneFragment oneFragment = new OneFragment();
    private TwoFragment twoFragment = new TwoFragment();
    private ThreeFragment threeFragment = new ThreeFragment();
    private FourFragment fourFragment = new FourFragment();
    private FiveFragment fiveFragment = new FiveFragment();
    /**
     * The order here fixes the tab index: RadioGroup child i shows fragments[i], so reordering
     * either side shifts every tab.
     */
    private Fragment[] fragments = {oneFragment, twoFragment, threeFragment, fourFragment, fiveFragment};
    /**
     * Index of the visible tab; onClick reads it to decide what the add and edit buttons do.
     */
    private int currentPage;
    /**
     * True only between onResume and onPause.
     */
    private boolean active;
    /**
     * The one progress dialog in use; openDialog replaces it and dismiss closes it.
     */
    private AlertDialog dialog;
    private DrawerLayout drawerLayout;
    private RadioGroup tabGroup;
    /**
     * Null until the service connects and again after it disconnects; the add*TimerTask methods
     * test it before each call.
     */
    private TimerService timerService;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to LocalBinder holds only for a binder from the service in this process.
            timerService = ((TimerService.LocalBinder) service).getService();
            // The local device list is requested as soon as the service is reachable.
            timerService.getAllLocalDevice();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // From here the add*TimerTask methods return false instead of calling the service.
            timerService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null rather than savedInstanceState means the fragment manager restores no
        // earlier fragments, so the five tab fragments added below are the only ones in the
        // containers.
        super.onCreate(null);
        setContentView(R.layout.activity_three);
        APP.addActivity(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.hdl_main_drawer);
        tabGroup = (RadioGroup) findViewById(R.id.rg_main_tab);
        findViewById(R.id.tv_main_menu).setOnClickListener(this);
        findViewById(R.id.tv_main_add).setOnClickListener(this);
        findViewById(R.id.tv_main_edit).setOnClickListener(this);
        findViewById(R.id.tv_main_mode).setOnClickListener(this);
        findViewById(R.id.tv_main_ranking).setOnClickListener(this);

        // Only the first three tabs load lists, so only they get the position listener;
        // fourFragment gets neither listener.
        oneFragment.setFragmentToActivityListener(this);
        twoFragment.setFragmentToActivityListener(this);
        threeFragment.setFragmentToActivityListener(this);
        oneFragment.setDialogListener(this);
        twoFragment.setDialogListener(this);
        threeFragment.setDialogListener(this);
        fiveFragment.setDialogListener(this);
        // The drawer content lives outside the fragments array, so showFragment never hides it.
        LeftFragment leftFragment = new LeftFragment();
        leftFragment.setDialogListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_main_left, leftFragment).commit();
        for (Fragment fragment : fragments) {
            // Each fragment is added already hidden, so nothing shows until a tab is checked.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_main_frame, fragment).hide(fragment).commit();
        }
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's index among the group's children is the page: checking the
                // third button gives 2, which shows threeFragment.
                showFragment(group.indexOfChild(group.findViewById(checkedId)));
            }
        });
        // Checking the first tab fires the listener above, so the screen opens on fragments[0]
        // with currentPage 0.
        tabGroup.check(R.id.rb_main_one);

        bindService(new Intent(this, TimerService.class), connection, BIND_AUTO_CREATE);
    }

    /**
     * Shows fragments[page] and hides the rest, one transaction per fragment; a page outside 0 to
     * 4 hides all five.
     */
    private void showFragment(int page) {
        currentPage = page;
        for (int i = 0; i < fragments.length; i++) {
            if (i == page) {
                getSupportFragmentManager().beginTransaction().show(fragments[i]).commit();
            } else {
                getSupportFragmentManager().beginTransaction().hide(fragments[i]).commit();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main_menu:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.tv_main_add:
                // Started from the fragment rather than the activity so the result returns to
                // ThreeFragment.
                if (currentPage == 2) {
                    // ThreeFragment reloads its scenes when a result comes back with request code 17.
                    threeFragment.startActivityForResult(new Intent(this, CreateYourSceneActivity.class), 17);
                    break;
                }
                // AddDeviceActivity lists plugs for position 1 and lights for position 2.
                Intent intent = new Intent(this, AddDeviceActivity.class);
                // Only the lights tab (page 1) asks for lights; pages 0, 3 and 4 all send 1, so
                // from the energy tab the plug list opens.
                intent.putExtra("position", currentPage == 1 ? 2 : 1);
                startActivity(intent);
                break;
            case R.id.tv_main_edit:
                // The scene, energy and Earth Hour tabs have no edit mode, so on pages 2 to 4 this
                // button does nothing.
                if (currentPage == 0) {
                    oneFragment.setEditMode(!oneFragment.isEditMode());
                } else if (currentPage == 1) {
                    twoFragment.setDeleteMode(!twoFragment.isDeleteMode());
                }
                break;
            case R.id.tv_main_mode:
                // Toggles between modes 1 and 2; any other current value goes to 1.
                fourFragment.setDisplayMode(fourFragment.getDisplayMode() == 1 ? 2 : 1, true);
                break;
            case R.id.tv_main_ranking:
                fourFragment.startActivityToMonthlyEnergy();
                break;
        }
    }

    /** The tabs ask for their lists here: 1 plugs and strips, 2 light groups, 3 scenes. */
    @Override
    public void onPositionChanged(final int position) {
        // Any position other than 1 or 2 falls through to the scene list, so 3 and every other
        // value fetch scenes.
        String url = position == 1 ? NetworkUtilsCode.GET_ALL_SOCKET
                : position == 2 ? NetworkUtilsCode.GET_WIFI_GROUP_LIST : NetworkUtilsCode.GET_SCENE_LIST;
        FormBody.Builder builder = new FormBody.Builder().add("token", APP.getUserToken(this));
        HttpUtils.request(this, url, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The refresh spinner is stopped on failure too, so a dropped request never leaves
                // it spinning.
                setRefreshing(position);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body() == null ? null : response.body().string();
                // Stopped before the checks below so an empty body or a non-200 code still ends
                // the refresh.
                setRefreshing(position);
                if (result == null) {
                    return;
                }
                int code = JSONObject.parseObject(result).getIntValue("code");
                if (code == 200) {
                    if (position == 1) {
                        oneFragment.analysisAllSocket(result);
                    } else if (position == 2) {
                        twoFragment.analysisWifiGroupList(result);
                    } else {
                        threeFragment.analysisSceneList(result);
                    }
                } else if (code == 107) {
                    PrefsHelper.getInstance(ThreeActivity.this).putString("token", "");
                    APP.signOut();
                    finish();
                }
            }
        });
    }

    /**
     * Uses the same mapping as onPositionChanged: 1 plugs, 2 lights, anything else scenes.
     */
    private void setRefreshing(int position) {
        if (position == 1) {
            oneFragment.setRefreshing(false);
        } else if (position == 2) {
            twoFragment.setRefreshing(false);
        } else {
            threeFragment.setRefreshing(false);
        }
    }

    @Override
    public void openDialog() {
        // Run on the UI thread so a fragment may call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The old dialog is closed first so a second call does not leave an earlier dialog
                // open and unreferenced.
                DialogUtil.dismissDialog(dialog);
                dialog = DialogUtil.showProgressDialog(ThreeActivity.this);
            }
        });
    }

    @Override
    public void dismiss() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog(dialog);
            }
        });
    }

    public boolean addTimerTask(String mac, int opt, int position, int index, TimerService.ResultCallback callback) {
        // False while the service is unbound; otherwise the service's own result.
        return timerService != null && timerService.controlDeviceByCode(mac, opt, position, index, callback);
    }

    public boolean addShortTimerTask(String mac, int opt, int index, TimerService.ResultCallback callback) {
        return timerService != null && timerService.setSwitchByMac(mac, opt, index, callback);
    }

    public boolean addFloatTimerTask(String mac, float pct1, float pct2, int index, boolean isTouched, TimerService.ResultCallback callback) {
        return timerService != null && timerService.setLightByMac(mac, pct1, pct2, index, isTouched, callback);
    }

    public boolean isActive() {
        return active;
    }

    /** Shows or hides the row of tabs. */
    public void showOrHideGroup() {
        // GONE lets the tab row give up its space; a row that is INVISIBLE also toggles back to
        // VISIBLE.
        tabGroup.setVisibility(tabGroup.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService in onCreate and runs before super.onDestroy.
        unbindService(connection);
        super.onDestroy();
    }
}
