/*
 * Lets the user pick a Wi-Fi network from a list and type its password. Next stores the password,
 * name, cert type and encrypt type in PrefsHelper and asks the StepListener for step 4. The host
 * feeds networks into the wifiCodes buffer through clearAll, addWifi and addWifiList. The
 * on-screen list changes only when flushListView refills the adapter on the UI thread and clears
 * the selection. A swipe-to-refresh is passed to a RefreshListener, and its RefreshCallback stops
 * the spinner. A separate overlay, driven by startProgress and stopProgress, moves a progress bar
 * by 3 each second through a Handler and asks for step 1 once it reaches 100.
 */
package com.tortera.smarthome.fragment.adddevice;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.adapter.ActivityListAdapter;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.PrefsHelper;
import com.tortera.smarthome.code.WifiTypeCode;
import com.tortera.smarthome.view.ChoiceView;
import com.tortera.smarthome.view.VerticalSeipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ThreeMiniPlugFragment extends Fragment {

    private Activity activity;
    private StepListener listener;
    private RefreshListener refreshListener;

    private ListView wifiList;
    private WifiListAdapter wifiAdapter;
    private EditText pswInput;
    private CheckBox showPswCheck;
    private TextView showPswText;
    private Button nextButton;
    /**
     * Read in initData and used by the adapter to size the signal icons.
     */
    private int screenWidth;

    private View progressLayout;
    private ProgressBar progressBar;
    private VerticalSeipeRefreshLayout refreshLayout;

    /**
     * -1 means nothing is selected. Only a row tap sets this. Rebuilding the list resets it to
     * -1.
     */
    private int selectedPosition = -1;

    /**
     * Buffer filled by the host. The adapter is refilled from it only in flushListView, so entries
     * added with addWifi stay off screen until then.
     */
    private List<com.tortera.smarthome.code.WifiTypeCode> wifiCodes = new ArrayList<>();

    /**
     * Loaded in initData and shown as a toast when Next is tapped with no network chosen.
     */
    private String selectWifiHint;

    public void initListener(StepListener stepListener) {
        listener = stepListener;
    }

    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mini_three_list, null);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        wifiList = view.findViewById(R.id.lv_miniThree_wifiList);
        pswInput = view.findViewById(R.id.et_miniThree_psw);
        showPswCheck = view.findViewById(R.id.cb_miniThree_showPsw);
        showPswText = view.findViewById(R.id.tv_miniThree_showPsw);

        showPswText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label toggles the checkbox, which triggers the listener below, so
                // both controls switch the password view the same way.
                if (showPswCheck.isChecked()) {
                    showPswCheck.setChecked(false);
                } else {
                    showPswCheck.setChecked(true);
                }
            }
        });

        showPswCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pswInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Keeps the cursor at the end of the text after switching between plain and
                    // masked display.
                    pswInput.setSelection(pswInput.getText().toString().length());
                } else {
                    pswInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pswInput.setSelection(pswInput.getText().toString().length());
                }
            }
        });

        nextButton = view.findViewById(R.id.btn_miniThree_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password is saved before the selection check, so a tap with nothing chosen
                // still overwrites the stored password.
                PrefsHelper.getInstance(activity).put("wifiPsw", pswInput.getText().toString());
                if (selectedPosition >= 0) {
                    // selectedPosition indexes the adapter. It stays valid because flushListView
                    // resets it to -1 whenever the adapter's contents are replaced.
                    PrefsHelper.getInstance(activity).put("wifiName", wifiAdapter.getItem(selectedPosition).getName());
                    PrefsHelper.getInstance(activity).put("certType", wifiAdapter.getItem(selectedPosition).getCertType());
                    PrefsHelper.getInstance(activity).put("encryptType", wifiAdapter.getItem(selectedPosition).getEncryptType());
                    if (listener != null) {
                        listener.goToStep(4);
                    }
                } else {
                    CommonUtils.showShortToast(activity, selectWifiHint);
                }
            }
        });

        progressLayout = view.findViewById(R.id.ll_miniFour_progressLayout);
        // The overlay stays hidden until startProgress shows it.
        progressLayout.setVisibility(View.GONE);
        // swallow clicks so the views below the progress overlay stay inactive
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        progressBar = view.findViewById(R.id.pb_miniFour_progress2);

        refreshLayout = view.findViewById(R.id.vsrl_miniThree_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    // The spinner is stopped whatever the refreshed flag says. setRefreshing posts
                    // to the UI thread, so the callback may come from any thread.
                    refreshListener.onRefresh(new RefreshCallback() {
                        @Override
                        public void onResult(boolean refreshed) {

                            LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "onResult()");
                            setRefreshing(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Can be called from any thread. It does nothing if the fragment has no live activity, such as
     * before onCreateView.
     */
    public void setRefreshing(final boolean refreshing) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(refreshing);
                }
            }
        });
    }

    private void initData() {
        activity = getActivity();

        selectWifiHint = activity.getResources().getString(R.string.SelectWifi);

        screenWidth = APP.getScreenSize(activity).x;

        // The adapter starts empty and is filled only by flushListView.
        wifiAdapter = new WifiListAdapter(activity);
        wifiList.setAdapter(wifiAdapter);

        wifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the tapped position is kept. The list's own checked state is not read when
                // Next is tapped.
                selectedPosition = position;
            }
        });
    }

    /**
     * Empties only the buffer. The list on screen keeps its rows until the next flushListView.
     */
    public void clearAll() {
        wifiCodes.clear();
    }

    /**
     * Appends to the buffer without a flush. newWifi must not be null, because its toString is
     * logged first.
     */
    public void addWifi(com.tortera.smarthome.code.WifiTypeCode newWifi) {

        LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "addWifi: " + newWifi.toString());
        wifiCodes.add(newWifi);
    }

    /**
     * Appends the whole list and then refreshes the screen. Entries added earlier with addWifi
     * appear too, since the flush copies the full buffer.
     */
    public void addWifiList(List<com.tortera.smarthome.code.WifiTypeCode> wifis) {

        wifiCodes.addAll(wifis);
        flushListView();
    }

    /**
     * Returns the adapter's items, so it reflects the last flush, not later additions to
     * wifiCodes.
     */
    public List<com.tortera.smarthome.code.WifiTypeCode> getWifiList() {
        return wifiAdapter.getItems();
    }

    /**
     * Needs the activity set in initData, so it must not be called before onCreateView. The
     * selection is reset along with the rows, so an old position never points at a different
     * network.
     */
    public void flushListView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wifiAdapter.clearAll();
                wifiAdapter.addAll(wifiCodes);
                selectedPosition = -1;
                // Clears the ListView's own checked rows so no stale highlight remains after the
                // rows change.
                wifiList.clearChoices();
                wifiAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Draws each network as a ChoiceView with its name and a signal icon chosen from rssi2.
     */
    class WifiListAdapter extends ActivityListAdapter<com.tortera.smarthome.code.WifiTypeCode> {
        private Activity activity;

        public WifiListAdapter(Activity mActivity) {
            super(mActivity);
            activity = mActivity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            com.tortera.smarthome.code.WifiTypeCode typeCode = getItem(position);

            ChoiceView choiceView;

            // Rows are recycled; a new ChoiceView is made only when there is no old row to reuse.
            if (convertView == null) {
                choiceView = new ChoiceView(ThreeMiniPlugFragment.this.activity);
            } else {
                choiceView = (ChoiceView) convertView;
            }

            choiceView.setTextView("" + typeCode.getName());
            Drawable drawable;

            // The trimmed rssi2 text picks one of five icons: above 80, 61 to 80, 41 to 60, 21 to
            // 40, and 20 or below. For example, "65" gives the 75 icon and exactly "80" also gives
            // the 75 icon.
            int rssi2 = CommonUtils.parseIntSafe(typeCode.getRssi2().trim());

            if (rssi2 > 80) {
                drawable = activity.getResources().getDrawable(R.drawable.nm_signal_100_secure);
            } else if (rssi2 > 60) {
                drawable = activity.getResources().getDrawable(R.drawable.nm_signal_75_secure);
            } else if (rssi2 > 40) {
                drawable = activity.getResources().getDrawable(R.drawable.nm_signal_50_secure);
            } else if (rssi2 > 20) {
                drawable = activity.getResources().getDrawable(R.drawable.nm_signal_25_secure);
            } else {
                drawable = activity.getResources().getDrawable(R.drawable.nm_signal_00_secure);
            }

            // The icon is a square of one twentieth of the screen width, for example 54 px on a
            // 1080 px screen. The bounds are set by hand before the drawable is handed to the
            // view.
            drawable.setBounds(0, 0, (screenWidth / 20), (screenWidth / 20));
            choiceView.setMessageDrawables(null, null, drawable, null);

            return choiceView;
        }
    }

    public String getPassword() {
        return pswInput.getText().toString();
    }

    /**
     * Returns a new, empty WifiTypeCode when nothing is selected, so callers always get an object
     * rather than null.
     */
    public WifiTypeCode getSelectedWifi() {
        if (selectedPosition == -1) {
            return new WifiTypeCode();
        } else {
            return wifiAdapter.getItem(selectedPosition);
        }
    }

    /**
     * Shared between startProgress and the handler. Both are reached only from the thread that
     * owns progressHandler.
     */
    private int progress = 0;
    private boolean progressRunning = false;

    public interface RefreshListener {
        void onRefresh(RefreshCallback refreshCallback);
    }

    public interface RefreshCallback {
        void onResult(boolean refreshed);
    }

    /**
     * Posts to the UI thread so the bar can be updated from any caller.
     */
    private void setProgress(final int progress) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        });
    }

    Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After stopProgress, the next queued tick ends here and the chain stops.
            // startProgress drops any still-queued tick before it starts a new chain.
            if (!progressRunning) {
                return;
            }
            switch (msg.what) {
                case 0x112:
                    // The first tick runs at once and gives 3. Each later tick comes a second
                    // after the previous one, so the 34th tick, about 33 seconds in, reaches 102
                    // and asks for step 1 instead of scheduling another tick.
                    progress = progress + 3;
                    setProgress(progress);
                    if (progress >= 100) {
                        if (listener != null) {
                            listener.goToStep(1);
                        }
                    } else {
                        progressHandler.sendEmptyMessageDelayed(0x112, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Resets the count and marks the timer running before sending the first tick, so handleMessage
     * does not drop it. It also shows the overlay, which then blocks clicks on the list.
     */
    public void startProgress() {
        progress = 0;
        progressRunning = true;
        progressHandler.removeMessages(0x112);
        setProgressVisibility(View.VISIBLE);
        progressHandler.sendEmptyMessage(0x112);//使 handleMessage 工作
    }

    /**
     * Only stops further ticks. The overlay stays visible until setProgressVisibility hides it.
     */
    public void stopProgress() {
        progressRunning = false;
    }

    /**
     * Posts to the UI thread, and needs the activity set in initData.
     */
    public void setProgressVisibility(final int visibility) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(visibility);
            }
        });
    }
}
