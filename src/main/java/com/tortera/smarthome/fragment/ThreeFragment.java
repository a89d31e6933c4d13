/*
 * Shows the user's scenes in a grid and, when there are none, a create panel with one custom and
 * three preset scene entries. Tapping a grid cell sends a trigger request with the opposite of the
 * scene's status and flips the cell's highlight on success. Its pen icon opens a bottom popup to
 * edit or delete that scene, and the row is handed over through the adapter's clickedPosition. The
 * list arrives through getSceneList or the public analysisSceneList; refreshes and becoming
 * visible only call fragmentListener.onPositionChanged(3). Each request is bracketed by
 * dialogListener open/dismiss calls, and view updates made from HTTP callbacks are posted through
 * runOnUiThread.
 */
package com.tortera.smarthome.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortera.smarthome.R;
import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.activity.PickAnIconActivity;
import com.tortera.smarthome.activity.SceneSetupActivity;
import com.tortera.smarthome.adapter.ActivityListAdapter;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.code.scenes.DataScenesBean;
import com.tortera.smarthome.code.scenes.ScenesBean;
import com.tortera.smarthome.listener.DialogController;
import com.tortera.smarthome.listener.PermissionHandler;
import com.tortera.smarthome.listener.PositionListener;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.PrefsHelper;
import com.tortera.smarthome.view.VerticalSeipeRefreshLayout;
import com.tortera.smarthome.view.simple.ImageTransformation;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ThreeFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity, captured in initView; every request, toast and runOnUiThread call below goes
     * through it, so it is null until onCreateView has run.
     */
    private Activity activity;
    private final int itemSpacing = 5;
    private GridView gridView;
    /**
     * Screen width in pixels from APP.getScreenSize; it holds 10 only until initView, and a
     * quarter of it sets the square icon size used in both the create panel and the grid cells.
     */
    private int screenX = 10;
    /**
     * Display width in pixels, used only to scale the grid cells' text sizes in ViewHolder.
     */
    private int screenWidth = 0;
    private ScenesBean scenesBean;
    private SceneListAdapter adapter;
    private PositionListener fragmentListener;
    private VerticalSeipeRefreshLayout refreshLayout;
    private DialogController dialogListener;
    private String successText, errorText, failureText, successfulText, deleteSuccessText, deleteFailedText;
    private String editSceneText, deleteSceneText, failedText, wantDeleteSceneText, deleteOkText, cancelText;

    private View createLayout, horizListLayout, customLayout, allOffLayout, goToSleepLayout, movieTimeLayout;
    private TextView customTitleText, allOffTitleText, goToSleepTitleText, movieTimeTitleText;
    private TextView customMsgText, allOffMsgText, goToSleepMsgText, movieTimeMsgText;
    private PopupWindow popupWindow;
    private ImageView customIcon, allOffIcon, goToSleepIcon, movieTimeIcon;
    /**
     * Request code shared by all four create-scene launches; onActivityResult reloads the list
     * only when a result carries this same code.
     */
    private final int activityRequestCode = 17;
    /**
     * Visibility and started flags are combined by isActive; both must be true before
     * updateNetWorkData notifies the listener.
     */
    private boolean isVisibleToUser = false;
    private boolean isStarted = false;
    /**
     * Starts true so the first time the fragment is both started and shown it asks for data;
     * updateNetWorkData clears it once it has notified.
     */
    private boolean needsNetworkUpdate = true;

    /**
     * Order matters: initView captures activity and screenX, which initData and initCreataData
     * read, and initCreateView must fill the create-panel fields before initCreataData sizes and
     * styles them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid_view, container, false);
        gridView = (GridView) view.findViewById(R.id.gv_horiz_grid);
        refreshLayout = (VerticalSeipeRefreshLayout) view.findViewById(R.id.vsrl_horiz_layout);
        initView();
        initCreateView(view);
        initData();
        initCreataData();
        return view;
    }

    private void initView() {
        activity = getActivity();
        screenX = APP.getScreenSize(activity).x;
        screenWidth = APP.getDisplayMetrics(activity).widthPixels;

        adapter = new SceneListAdapter(getActivity());
        gridView.setAdapter(adapter);

        // A tap fires the trigger request first and then opens the progress dialog, which either
        // HTTP callback in triggerScene closes again.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                triggerScene(position);
                openDialog();
            }
        });

        // Pull-to-refresh does not fetch here; it only reports position 3 to the listener, so the
        // spinner stays on until setRefreshing(false) is called, such as from getSceneList's
        // callbacks.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (fragmentListener != null) fragmentListener.onPositionChanged(3);
            }
        });

        // An empty click listener still makes the layout clickable, so taps on its empty area are
        // consumed instead of reaching views beneath it.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Resolves every label and toast text once so the HTTP callbacks and popup can use them
     * without touching resources later.
     */
    private void initData() {
        editSceneText = activity.getResources().getString(R.string.EditScene);
        deleteSceneText = activity.getResources().getString(R.string.DeleteScene);
        failedText = getResources().getString(R.string.Failed);
        errorText = getResources().getString(R.string.Error);
        successText = getResources().getString(R.string.Success);
        deleteSuccessText = getResources().getString(R.string.DeleteSuccess);
        deleteFailedText = getResources().getString(R.string.DeleteFailed);
        successfulText = getResources().getString(R.string.Successful);
        failureText = getResources().getString(R.string.Failure);
        wantDeleteSceneText = getResources().getString(R.string.WantDeleteScene);
        deleteOkText = getResources().getString(R.string.DeleteOK);
        cancelText = getResources().getString(R.string.Cancel);
    }

    private void initCreateView(View view) {
        createLayout = view.findViewById(R.id.v_horiz_create);
        horizListLayout = view.findViewById(R.id.v_horiz_view);
        customLayout = view.findViewById(R.id.ll_createScene_custom);
        allOffLayout = view.findViewById(R.id.ll_createScene_allOff);
        goToSleepLayout = view.findViewById(R.id.ll_createScene_goToSleep);
        movieTimeLayout = view.findViewById(R.id.ll_createScene_movieTime);
        customTitleText = (TextView) view.findViewById(R.id.tv_createScene_customTitle);
        allOffTitleText = (TextView) view.findViewById(R.id.tv_createScene_allOffTitle);
        goToSleepTitleText = (TextView) view.findViewById(R.id.tv_createScene_goToSleepTitle);
        movieTimeTitleText = (TextView) view.findViewById(R.id.tv_createScene_movieTimeTitle);
        customMsgText = (TextView) view.findViewById(R.id.tv_createScene_customMsg);
        allOffMsgText = (TextView) view.findViewById(R.id.tv_createScene_allOffMsg);
        goToSleepMsgText = (TextView) view.findViewById(R.id.tv_createScene_goToSleepMsg);
        movieTimeMsgText = (TextView) view.findViewById(R.id.tv_createScene_movieTimeMsg);
        customIcon = (ImageView) view.findViewById(R.id.iv_createScene_customTitle);
        allOffIcon = (ImageView) view.findViewById(R.id.iv_createScene_allOffTitle);
        goToSleepIcon = (ImageView) view.findViewById(R.id.iv_createScene_goToSleepTitle);
        movieTimeIcon = (ImageView) view.findViewById(R.id.iv_createScene_movieTimeTitle);

    }

    private void initCreataData() {
        // Each of the four preset icons becomes a square of a quarter screen width, e.g. 1080 px
        // wide gives 270 x 270; the grid cells use the same size, so both views match.
        ViewGroup.LayoutParams param1 = customIcon.getLayoutParams();
        param1.width = screenX / 4;
        param1.height = screenX / 4;
        customIcon.setLayoutParams(param1);

        ViewGroup.LayoutParams param2 = allOffIcon.getLayoutParams();
        param2.width = screenX / 4;
        param2.height = screenX / 4;
        allOffIcon.setLayoutParams(param2);

        ViewGroup.LayoutParams param3 = goToSleepIcon.getLayoutParams();
        param3.width = screenX / 4;
        param3.height = screenX / 4;
        goToSleepIcon.setLayoutParams(param3);

        ViewGroup.LayoutParams param4 = movieTimeIcon.getLayoutParams();
        param4.width = screenX / 4;
        param4.height = screenX / 4;
        movieTimeIcon.setLayoutParams(param4);

        // The fragment itself handles these clicks; onClick tells the four entries apart by view
        // id.
        customLayout.setOnClickListener(this);
        allOffLayout.setOnClickListener(this);
        goToSleepLayout.setOnClickListener(this);
        movieTimeLayout.setOnClickListener(this);

        customTitleText.setTypeface(APP.getLightTypeface(activity));
        allOffTitleText.setTypeface(APP.getLightTypeface(activity));
        goToSleepTitleText.setTypeface(APP.getLightTypeface(activity));
        movieTimeTitleText.setTypeface(APP.getLightTypeface(activity));
        customMsgText.setTypeface(APP.getLightTypeface(activity));
        allOffMsgText.setTypeface(APP.getLightTypeface(activity));
        goToSleepMsgText.setTypeface(APP.getLightTypeface(activity));
        movieTimeMsgText.setTypeface(APP.getLightTypeface(activity));

        setMsgTextSize(14);
        setTitleTextSize(16);

    }

    public void setMsgTextSize(final int size) {
        customMsgText.setTextSize(size);
        allOffMsgText.setTextSize(size);
        goToSleepMsgText.setTextSize(size);
        movieTimeMsgText.setTextSize(size);
    }

    public void setTitleTextSize(final int size) {
        customTitleText.setTextSize(size);
        allOffTitleText.setTextSize(size);
        goToSleepTitleText.setTextSize(size);
        movieTimeTitleText.setTextSize(size);
    }


    /**
     * True shows the swipe list and hides both create views; false does the reverse, which is how
     * an empty result or removing the last scene brings the create panel back. Posted to the UI
     * thread because HTTP callbacks call it.
     */
    private void setListVisible(final boolean enable) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (enable) {
                    createLayout.setVisibility(View.GONE);
                    horizListLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                } else {
                    createLayout.setVisibility(View.VISIBLE);
                    horizListLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setFragmentToActivityListener(PositionListener listener) {
        this.fragmentListener = listener;
    }

    /**
     * When called on the UI thread, as from analysisSceneList and deleteScene, runOnUiThread runs
     * the flush at once, so the count read next already reflects the new contents.
     */
    private void flushListView() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.flushView();
            }
        });
        this.setListVisible(adapter.getCount() != 0);
    }

    /**
     * Can be called from HTTP callbacks, hence the post to the UI thread.
     */
    public void setRefreshing(final boolean refreshing) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * Public so code holding the fragment can flip a cell; triggerScene calls it only after the
     * server answers code 200.
     */
    public void updateItemStatus(final int position) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Flips the stored status first so that a cell scrolled out of view is drawn
                // correctly by getView when it comes back.
                DataScenesBean bean = adapter.getItem(position);
                int status = bean.getStatus();
                status = status == 1 ? 0 : 1;
                bean.setStatus(status);

                /** getFirstVisiblePosition()和getLastVisiblePosition()都是从0开始，相当于数组下标 */
                int firstPos = gridView.getFirstVisiblePosition();
                int lastPos = gridView.getLastVisiblePosition();
                // Grid children cover only the visible rows, so a visible position is mapped to
                // its child index: first visible 4 and position 6 gives child 2.
                if (position < firstPos || position > lastPos) {
                    // 如果需要更新的item位置不在可视item位置范围内，直接返回，不需要更新（因为在getView()方法中会更新）
                    return;
                }
                SceneListAdapter.ViewHolder viewHolder = (SceneListAdapter.ViewHolder) gridView
                        .getChildAt(position - firstPos).getTag();
                // Status 1 gets the orange shadow background and anything else gets none, matching
                // the rule in getView.
                if (status == 1) {
                    viewHolder.sceneIcon.setBackgroundResource(R.drawable.background_shadow_normal_orange);
                } else {
                    viewHolder.sceneIcon.setBackgroundResource(0);
                }
            }
        });
    }

    /**
     * Sends the status the scene should switch to, not its current one: a scene with status 1 is
     * sent sw=0 and any other value sends sw=1. The local status is left alone until the server
     * confirms.
     */
    private void triggerScene(final int positon) {
        DataScenesBean bean = adapter.getItem(positon);
        int status = bean.getStatus();
        status = status == 1 ? 0 : 1;

        final FormBody.Builder builder = new FormBody.Builder()
                .add("token", APP.getUserToken(activity))
                .add("sceneId", "" + bean.getId())
                .add("sw", "" + status);

        HttpUtils.request(activity, NetworkUtilsCode.TRIGGER_SCENE, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure only the dialog is closed; no toast is shown and the cell
                // keeps its old state.
                dismissDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissDialog();
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }

                // The body is read once into a string; it is then parsed only for its "code"
                // field.
                String result = response.body().string();
                LogUtil.logDebug("aaaaa  ThreeFragment reg", "" + result);

                if (result == null) {
                    CommonUtils.showShortToast(activity, errorText);
                } else {
                    try {
                        JSONObject jsonParser = JSONObject.parseObject(result);
                        int code = jsonParser.getIntValue("code");
                        // Only code 200 counts as success and flips the cell; any other code or a
                        // parse exception shows the error toast.
                        if (code == 200) {
                            updateItemStatus(positon);
                            CommonUtils.showShortToast(activity, successText);
                        } else {
                            CommonUtils.showShortToast(activity, errorText);
                        }
                    } catch (Exception exception) {
                        CommonUtils.showShortToast(activity, errorText);
                    }
                }
            }
        });
    }

    /**
     * Fetches the full scene list with just the user token; both callbacks close the dialog and
     * stop the refresh spinner before anything else, so the UI is released even on error.
     */
    private void getSceneList() {

        final FormBody.Builder builder = new FormBody.Builder()
                .add("token", APP.getUserToken(activity));

        HttpUtils.request(activity, NetworkUtilsCode.GET_SCENE_LIST, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissDialog();
                setRefreshing(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissDialog();
                setRefreshing(false);
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorText);
                    return;
                }

                String result = response.body().string();
                LogUtil.logDebug("aaaaa  ThreeFragment reg", "" + result);

                if (result == null) {
                    CommonUtils.showShortToast(activity, errorText);
                } else {
                    try {
                        JSONObject jsonParser = JSONObject.parseObject(result);
                        int code = jsonParser.getIntValue("code");
                        // 200 hands the raw body to analysisSceneList; 107 clears the stored token
                        // preference to an empty string, signs out through APP and finishes the
                        // host activity; every other code shows the error toast.
                        if (code == 200) {
                            analysisSceneList(result);
                        } else if (code == 107) {
                            PrefsHelper.getInstance(activity).putString("token", "");
                            APP.signOut();
                            activity.finish();
                        } else {
                            CommonUtils.showShortToast(activity, errorText);
                        }
                    } catch (Exception exception) {
                        CommonUtils.showShortToast(activity, errorText);
                    }
                }
            }
        });
    }

    /**
     * Parses the body with Gson into ScenesBean, separately from the fastjson check of "code"
     * before it. A null or empty data list shows the create panel and leaves the adapter as it
     * was.
     */
    public void analysisSceneList(final String body) {
        scenesBean = new com.google.gson.Gson().fromJson(body, ScenesBean.class);

        final List<DataScenesBean> list = scenesBean.getData();
        if (list == null || list.size() == 0) {
            setListVisible(false);
            return;
        }

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Items are disabled while the contents are replaced and enabled again after the
                // flush; the list is sorted in place by ascending id before being copied into the
                // adapter.
                adapter.setAllItemsEnabled(false);
                Collections.sort(list, new SceneIdComparator());

                setListVisible(true);
                adapter.clearAll();
                adapter.addAll(list);
                flushListView();
                adapter.setAllItemsEnabled(true);
            }
        });
    }

    /**
     * Raw Comparator, so both arguments must be DataScenesBean or the casts throw
     * ClassCastException. Ids are compared as floats in ascending order, e.g. id 3 sorts before id
     * 7 and equal ids return 0.
     */
    class SceneIdComparator implements Comparator {
        public int compare(Object object1, Object object2) {
            // 实现接口中的方法
            DataScenesBean p1 = (DataScenesBean) object1; // 强制转换
            DataScenesBean p2 = (DataScenesBean) object2;
            return Float.compare(p1.getId(), p2.getId());
        }
    }

    /**
     * Grid adapter that binds one DataScenesBean per cell and records which row's pen icon was
     * tapped last.
     */
    class SceneListAdapter extends ActivityListAdapter<DataScenesBean> {
        private Context context;
        /**
         * Row whose pen icon was tapped last; -1 until the first tap, and read later by onClick
         * for the edit and delete buttons.
         */
        int clickedPosition = -1;

        SceneListAdapter(Activity activity) {
            super(activity);
            this.context = activity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            DataScenesBean temp = getItem(position);

            // Recycled cells keep their ViewHolder in the view tag, so findViewById and sizing run
            // only when a cell is first inflated.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_scenes_list, null);
                viewHolder = new ViewHolder(convertView);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.msgText.setText(temp.getName());
            String time = temp.getTime();
            // An empty or null time hides the label with INVISIBLE rather than GONE, so the cell
            // keeps its height.
            if (time == null || time.length() == 0) {
                viewHolder.timeText.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.timeText.setVisibility(View.VISIBLE);
                viewHolder.timeText.setText(time);
            }

            // The icon URL is OtherCode.SMART followed by the scene's url; every bind reloads it
            // through Glide with a disk cache of the source image.
            Glide.with(context)
                    .load(OtherCode.SMART + temp.getUrl())
                    .transform(new ImageTransformation(context))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(viewHolder.sceneIcon);

            // Every bind sets the background for both states, so a recycled cell never keeps the
            // highlight of the scene it showed before.
            if (temp.getStatus() == 1) {
                viewHolder.sceneIcon.setBackgroundResource(R.drawable.background_shadow_normal_orange);
            } else {
                viewHolder.sceneIcon.setBackgroundResource(0);
            }

            // The position is stored on the pen view at each bind because recycled cells serve
            // different rows; the click reads the tag instead of capturing a stale value.
            viewHolder.penIcon.setTag(position);
            viewHolder.penIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedPosition = (int) view.getTag();
                    LogUtil.logDebug("aaaaa  ThreeFragment", "iPos: " + clickedPosition);
                    showPopWindow();
                }
            });

            return convertView;
        }

        /**
         * Caches one cell's child views; its constructor also fixes text sizes and the icon size
         * once per inflated cell.
         */
        class ViewHolder {
            ImageView iconImage, penIcon, sceneIcon;
            TextView msgText, timeText;

            public ViewHolder(View v) {
                iconImage = (ImageView) v.findViewById(R.id.iv_scenes_icon);
                msgText = (TextView) v.findViewById(R.id.tv_scenes_msg);
                msgText.setTypeface(APP.getLightTypeface(context));
                // Text sizes are set in pixels from the display width: 1080 px gives 36 px for the
                // name and 30 px for the time, since 1080 / 35 is truncated by integer division.
                CommonUtils.setTextSizePx(msgText, screenWidth / 30);
                timeText = (TextView) v.findViewById(R.id.tv_scenes_time);
                timeText.setTypeface(APP.getLightTypeface(context));
                CommonUtils.setTextSizePx(timeText, screenWidth / 35);
                penIcon = (ImageView) v.findViewById(R.id.iv_scenes_pen);
                sceneIcon = (ImageView) v.findViewById(R.id.riv_scenes_icon);
                LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(screenX / 4, screenX / 4);
                sceneIcon.setLayoutParams(param1);
            }
        }
    }

    /**
     * Builds a new popup each time and keeps it in popupWindow so onClick can dismiss it; the
     * btn_camera and btn_photo buttons are relabelled as edit and delete scene and routed to the
     * fragment's onClick.
     */
    private void showPopWindow() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View contentView = View.inflate(activity, R.layout.popup_window_bottom, null);
                popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                Button btn_camera = (Button) contentView.findViewById(R.id.btn_camera);
                btn_camera.setText(editSceneText);
                btn_camera.setOnClickListener(ThreeFragment.this);

                Button btn_photo = (Button) contentView.findViewById(R.id.btn_photo);
                btn_photo.setText(deleteSceneText);
                btn_photo.setOnClickListener(ThreeFragment.this);

                View btn_cancel = contentView.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(ThreeFragment.this);

                popupWindow.setContentView(contentView);
                popupWindow.setFocusable(true); // 获取焦点
                popupWindow.setOutsideTouchable(true); // 允许点击外部消失
                popupWindow.setTouchable(true); // 设置此参数获得焦点，否则无法点击
                ColorDrawable colorDrawable = new ColorDrawable(0x5E000000);
                // 要为popWindow设置一个背景才有效
                popupWindow.setBackgroundDrawable(colorDrawable);
                // 设置popupWindow显示的动画
                popupWindow.setAnimationStyle(R.style.popup_window_anim);
                // 设置popupWindow显示的位置，参数依次是参照View，对齐方式，x轴的偏移量，y轴的偏移量
                popupWindow.showAtLocation(refreshLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    /**
     * One handler for both sources: the four create-panel entries and the three popup buttons,
     * told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_createScene_custom:
                startActivityToPickAnIcon();
                break;
            case R.id.ll_createScene_allOff:
                startActivityToSceneSetup_AllOff();
                break;
            case R.id.ll_createScene_goToSleep:
                startActivityToSceneSetup_goToSleep();
                break;
            case R.id.ll_createScene_movieTime:
                startActivityToSceneSetup_movieTime();
                break;
            case R.id.btn_camera:
                // Edit and delete act on the row saved by the last pen tap, and the popup is
                // closed after the action starts.
                openSceneEditor(adapter.clickedPosition);
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                break;
            case R.id.btn_photo:
                confirmDeleteScene(adapter.clickedPosition);
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                break;
            case R.id.btn_cancel:
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                break;
        }
    }

    /**
     * Opens the scene setup screen with the scene's id, its name and a "revise" extra of 273. It
     * is started without a request code, so returning from it does not reload the list through
     * onActivityResult.
     */
    private void openSceneEditor(int position) {
        DataScenesBean bean = adapter.getItem(position);

        Intent intent = new Intent(activity, SceneSetupActivity.class);
        intent.putExtra("sceneId", bean.getId());
        intent.putExtra("revise", 273);
        intent.putExtra("name", bean.getName());
        startActivity(intent);
    }

    /**
     * Deletion happens only after the user confirms; confirming opens the progress dialog before
     * the request, and cancelling does nothing.
     */
    private void confirmDeleteScene(final int position) {
        DialogUtil.showDialogWithTitle(activity, wantDeleteSceneText, deleteOkText, cancelText, new PermissionHandler() {
            @Override
            public void permission() {
                openDialog();
                deleteScene(position);
            }

            @Override
            public void cancel() {
            }
        });
    }

    private void deleteScene(final int position) {
        DataScenesBean bean = adapter.getItem(position);
        LogUtil.logDebug("aaaaa  ThreeFragment", "deleteScene:" + bean.getId());

        final FormBody.Builder builder = new FormBody.Builder()
                .add("token", APP.getUserToken(activity))
                .add("sceneId", "" + bean.getId());

        // The transport failure shows the failure toast, then closes the dialog.
        HttpUtils.request(activity, NetworkUtilsCode.DELETE_SCENE, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CommonUtils.showShortToast(activity, failureText);
                dismissDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissDialog();
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, failureText);
                    return;
                }

                String result = response.body().string();
                LogUtil.logDebug("aaaaa  ThreeFragment reg", "" + result);

                if (result == null) {
                    CommonUtils.showShortToast(activity, failureText);
                } else {
                    try {
                        JSONObject jsonParser = JSONObject.parseObject(result);
                        int code = jsonParser.getIntValue("code");
                        int data = jsonParser.getIntValue("data");
                        // Success needs both code 200 and data 1; fastjson's getIntValue gives 0
                        // for a missing field, so code 200 without data ends in the failure toast.
                        if (code == 200) {
                            if (data == 1) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Removing the item and flushing run together on the UI
                                        // thread, and flushListView switches to the create panel
                                        // when the last scene is gone.
                                        adapter.removeItem(position);
                                        flushListView();
                                    }
                                });
                                CommonUtils.showShortToast(activity, successfulText);
                            } else {
                                CommonUtils.showShortToast(activity, failureText);
                            }
                        } else {
                            CommonUtils.showShortToast(activity, failureText);
                        }
                    } catch (Exception exception) {
                        CommonUtils.showShortToast(activity, failureText);
                    }
                }
            }
        });
    }

    public void setDialogListener(DialogController listener) {
        this.dialogListener = listener;
    }

    private void openDialog() {
        if (dialogListener != null) dialogListener.openDialog();
    }

    private void dismissDialog() {
        if (dialogListener != null) dialogListener.dismiss();
    }

    /**
     * The custom entry opens the icon picker and passes the entry's visible title as the name; its
     * result is matched by activityRequestCode.
     */
    private void startActivityToPickAnIcon() {
        Intent intent = new Intent(activity, PickAnIconActivity.class);
        intent.putExtra("name", customTitleText.getText().toString());
        startActivityForResult(intent, activityRequestCode);
    }

    /**
     * Each preset opens scene setup with its own title and a fixed pair of "addScene" and
     * "imageId" extras; the three methods differ only in those values.
     */
    private void startActivityToSceneSetup_AllOff() {
        Intent intent = new Intent(activity, SceneSetupActivity.class);
        intent.putExtra("name", allOffTitleText.getText().toString());
        intent.putExtra("addScene", 11);
        intent.putExtra("imageId", 69);
        startActivityForResult(intent, activityRequestCode);
    }

    private void startActivityToSceneSetup_goToSleep() {
        Intent intent = new Intent(activity, SceneSetupActivity.class);
        intent.putExtra("name", goToSleepTitleText.getText().toString());
        intent.putExtra("addScene", 12);
        intent.putExtra("imageId", 50);
        startActivityForResult(intent, activityRequestCode);
    }

    private void startActivityToSceneSetup_movieTime() {
        Intent intent = new Intent(activity, SceneSetupActivity.class);
        intent.putExtra("name", movieTimeTitleText.getText().toString());
        intent.putExtra("addScene", 13);
        intent.putExtra("imageId", 51);
        startActivityForResult(intent, activityRequestCode);
    }

    /**
     * Called only when the fragment is hidden or shown again, so this flag stays false until the
     * first show; showing the fragment again asks for data only while needsNetworkUpdate is still
     * true.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            isVisibleToUser = false;
        } else {
            isVisibleToUser = true;
            if (this.needsNetworkUpdate) updateNetWorkData();
        }
    }

    /**
     * True only between onStart or onResume and onPause while the fragment is not hidden.
     */
    public boolean isActive() {
        return this.isVisibleToUser && this.isStarted;
    }

    /**
     * Marks the fragment started and tries an update, which does nothing until the fragment has
     * also been shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.isStarted = true;
        updateNetWorkData();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isStarted = false;
    }

    /**
     * Resuming restores the started flag but does not ask for data; only onStart and
     * onHiddenChanged do.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.isStarted = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reports position 3 to the listener only when active, and clears needsNetworkUpdate so later
     * shows do not repeat the request.
     */
    private void updateNetWorkData() {
        if (isActive()) {
            this.needsNetworkUpdate = false;
            if (this.fragmentListener != null) this.fragmentListener.onPositionChanged(3);
        }
    }

    /**
     * Only a RESULT_OK return for activityRequestCode reloads the list; cancelled or other results
     * leave the grid unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && activityRequestCode == requestCode) {
            getSceneList();
        }
    }
}
