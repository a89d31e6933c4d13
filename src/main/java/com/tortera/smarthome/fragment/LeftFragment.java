/*
 * Builds the app's side menu. It inflates the layout, sizes a five-entry grid from the screen
 * width, and sends taps to the settings, Alexa or Assistant screens, or to a server check for
 * Nest. onCreateView must run initView before initData, because initData uses the activity and
 * menuGrid fields that initView fills in. The Nest entry opens a dialog through an injected
 * DialogController, posts the user token, and closes the dialog on every outcome. It then opens
 * NestActivity or a returned URL. MenuAdapter reads the fragment's itemWidth and displayWidth to
 * size each cell.
 */
package com.tortera.smarthome.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.tortera.smarthome.R;
import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.activity.AlexaActivity;
import com.tortera.smarthome.activity.AssistantActivity;
import com.tortera.smarthome.activity.NestActivity;
import com.tortera.smarthome.activity.SettingActivity;
import com.tortera.smarthome.adapter.ActivityListAdapter;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.listener.DialogController;
import com.tortera.smarthome.model.DeviceCodeInfo;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DensityUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.PrefsHelper;

import java.io.IOException;

public class LeftFragment extends Fragment implements View.OnClickListener {

    private GridView menuGrid;
    private MenuAdapter menuAdapter;
    private TextView nameText;
    private Activity activity;
    private int screenWidth;
    /**
     * One fifth of the screen width, used as the square icon size and in the grid padding; a 1080
     * px wide screen gives 216.
     */
    private int itemWidth;
    /**
     * Taken from display metrics rather than the screen size; it sets each title's text size to
     * displayWidth / 30, for example 1080 / 30 = 36 px.
     */
    private int displayWidth;

    /**
     * May stay null; openDialog and dismissDialog then do nothing.
     */
    private DialogController dialogListener;

    /**
     * These three strings are loaded in initData and only shown as toasts from the Nest request
     * callbacks.
     */
    private String failedMsg;
    private String successMsg;
    private String errorMsg;
    /**
     * Read once in initData and sent as the "token" form field by getNestAway.
     */
    private String token;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_left, container, false);
        // Must come first: initData reads activity and menuGrid, which are only assigned here.
        initView(rootView);
        initData();
        return rootView;
    }

    private void initView(View rootView) {
        activity = getActivity();
        Point size = APP.getScreenSize(activity);
        screenWidth = size.x;
        itemWidth = size.x / 5;
        displayWidth = APP.getDisplayMetrics(activity).widthPixels;
        nameText = (TextView) rootView.findViewById(R.id.tv_left_name);
        String name = PrefsHelper.getInstance(activity).getString("name");
        nameText.setText(name);

        // These text views open the same screens as grid positions 0 to 2, through onClick instead
        // of the grid listener.
        rootView.findViewById(R.id.tv_left_setting).setOnClickListener(this);
        rootView.findViewById(R.id.tv_left_alexa).setOnClickListener(this);
        rootView.findViewById(R.id.tv_left_google).setOnClickListener(this);
        rootView.findViewById(R.id.tv_left_more).setOnClickListener(this);

        menuGrid = (GridView) rootView.findViewById(R.id.gv_left_menu);

        // The listener body is empty, so the click stops here.
        rootView.findViewById(R.id.ll_left_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes clicks so they do not reach the views behind the menu
            }
        });

    }

    private void initData() {
        token = APP.getUserToken(activity);


        // The trailing "\n" adds an extra line below the Settings and Nest titles.
        String Settings = activity.getResources().getString(R.string.Settings) + "\n";
        String AmazonAlexa = activity.getResources().getString(R.string.AmazonAlexa);
        String GoogleAssistant = activity.getResources().getString(R.string.GoogleAssistant);
        String Nest = activity.getResources().getString(R.string.Nest) + "\n";
        String More = activity.getResources().getString(R.string.More);
        activity.getResources().getString(R.string.Cortana);
        activity.getResources().getString(R.string.SmartThings);

        failedMsg = activity.getResources().getString(R.string.Failed);
        successMsg = activity.getResources().getString(R.string.Success);
        errorMsg = activity.getResources().getString(R.string.Error);

        // The order of add calls sets the grid positions that onMenuItemClick and the icon padding
        // in getView depend on: 0 Settings, 1 Alexa, 2 Google, 3 Nest, 4 More.
        menuAdapter = new MenuAdapter(activity);
        menuAdapter.add(new DeviceCodeInfo(Settings, R.drawable.home_setting));
        menuAdapter.add(new DeviceCodeInfo(AmazonAlexa, R.drawable.home_alexa));
        menuAdapter.add(new DeviceCodeInfo(GoogleAssistant, R.drawable.home_google));
        menuAdapter.add(new DeviceCodeInfo(Nest, R.drawable.nest_home_64x64_2x));
        menuAdapter.add(new DeviceCodeInfo(More, R.drawable.home_more));

        menuGrid.setAdapter(menuAdapter);

        // Row gap is a 25th of the screen width, for example 1080 / 25 = 43 px.
        menuGrid.setVerticalSpacing(screenWidth / 25);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMenuItemClick(position);
            }
        });
        // The listener stays registered, so it logs the grid height on every layout pass.
        menuGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LogUtil.logDebug("aaaaa  LeftFragment", "heigh " + menuGrid.getHeight());
            }
        });
        // Only the padding this computes changes the grid; the column and item counts passed in
        // are otherwise just logged.
        layoutGrid(screenWidth, 2, 4);
    }

    // Pads the grid so the columns are spread evenly across the given width
    private void layoutGrid(int screenW, int numColumns, int allNum) {
        // Ceiling division for the row count: 4 items in 2 columns give 2 rows, and 5 would give
        // 3.
        int numLine = allNum / numColumns + (allNum % numColumns > 0 ? 1 : 0);
        // Splits the space left after the items into numColumns + 1 gaps and halves one. With a
        // 1080 px width, a 216 px item width and 2 columns: (1080 - 432) / 3 / 2 = 108.
        int padding = (screenW - itemWidth * numColumns) / (numColumns + 1) / 2;
        LogUtil.logDebug("aaaaa  LeftFragment", "NumColumns " + numColumns);
        LogUtil.logDebug("aaaaa  LeftFragment", "allNum " + allNum);
        LogUtil.logDebug("aaaaa  LeftFragment", "numLine " + numLine);
        LogUtil.logDebug("aaaaa  LeftFragment", "itemWidth " + itemWidth);

        // Uses three fifths of the computed gap on every side; the 108 px example becomes 64 px.
        menuGrid.setPadding(padding * 3 / 5, padding * 3 / 5, padding * 3 / 5, padding * 3 / 5);
    }

    /**
     * Position 4 (More) and any other index fall to default and do nothing.
     */
    private void onMenuItemClick(int position) {
        switch (position) {
            case 0: {
                Intent intent = new Intent(activity, SettingActivity.class);
                activity.startActivity(intent);
                break;
            }
            case 1: {
                Intent intent = new Intent(activity, AlexaActivity.class);
                activity.startActivity(intent);
                break;
            }
            case 2: {
                Intent intent = new Intent(activity, AssistantActivity.class);
                activity.startActivity(intent);
                break;
            }
            case 3: {
                // The dialog is opened before the request so that either network callback can
                // close it.
                openDialog();
                getNestAway();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles only the three text views registered in initView; tv_left_more is registered but
        // reaches default.
        switch (v.getId()) {
            case R.id.tv_left_setting: {
                Intent intent = new Intent(activity, SettingActivity.class);
                activity.startActivity(intent);
                break;
            }
            case R.id.tv_left_alexa: {
                Intent intent = new Intent(activity, AlexaActivity.class);
                activity.startActivity(intent);
                break;
            }
            case R.id.tv_left_google: {
                Intent intent = new Intent(activity, AssistantActivity.class);
                activity.startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Needs to be set before the Nest entry is tapped, or no progress dialog appears.
     */
    public void setDialogListener(DialogController dialogListener) {
        this.dialogListener = dialogListener;
    }

    private void openDialog() {
        if (dialogListener != null) {
            dialogListener.openDialog();
        }
    }

    private void dismissDialog() {
        if (dialogListener != null) {
            dialogListener.dismiss();
        }
    }

    private void getNestAway() {
        // The form carries only the token taken in initData.
        final FormBody.Builder adduser_US = new FormBody.Builder()
                .add("token", token);
        HttpUtils.request(activity, NetworkUtilsCode.GET_NEST_AWAY,
                adduser_US, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A transport failure closes the dialog and shows the generic failure
                        // text.
                        dismissDialog();
                        CommonUtils.showShortToast(activity, failedMsg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The dialog is closed before the body is checked, so each path below
                        // leaves it dismissed.
                        dismissDialog();
                        if (null == response || null == response.body()) {
                            CommonUtils.showShortToast(activity, errorMsg);
                            return;
                        }
                        // The body string can be read only once, so it is kept in result for both
                        // the log and the parsing.
                        String result = response.body().string();
                        LogUtil.logDebug("aaaaa  LeftFragment reg", "" + result);
                        if (null == result) {
                            CommonUtils.showShortToast(activity, errorMsg);
                        } else {
                            try {
                                // Any parse error, and any failure while building or starting the
                                // intents below, lands in the catch and shows errorMsg.
                                JSONObject object = JSONObject.parseObject(result);
                                // getIntValue gives 0 for a missing code, which falls through to
                                // the failure toast.
                                int code = object.getIntValue("code");
                                if (code == 200) {
                                    Intent intent = new Intent(activity, NestActivity.class);
                                    // Uses the fragment's startActivity here, while the menu
                                    // handlers call activity.startActivity.
                                    startActivity(intent);
                                } else if (code == 401) {
                                    // Not authorized yet: open the authorization page returned by the server
                                    String data = object.getString("data");
                                    LogUtil.logDebug("aaaaa  LeftFragment", "data:  " + data);
                                    Intent intent = new Intent();
                                    // An implicit view intent, so the system chooses an app, such
                                    // as a browser, for the URL in "data".
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri con = Uri.parse(data);
                                    intent.setData(con);
                                    startActivity(intent);

                                } else {
                                    // Any code other than 200 or 401 counts as a failure.
                                    CommonUtils.showShortToast(activity, failedMsg);
                                }
                            } catch (Exception e) {
                                CommonUtils.showShortToast(activity, errorMsg);
                            }
                        }
                    }
                });
    }


    /**
     * Grid adapter over DeviceCodeInfo entries. It reuses rows through a ViewHolder stored as the
     * view tag and reads sizing fields from the outer fragment.
     */
    class MenuAdapter extends ActivityListAdapter<DeviceCodeInfo> {

        private Activity activity;

        public MenuAdapter(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            DeviceCodeInfo info = getItem(position);
            if (convertView == null) {
                // The cell is inflated without a parent. The holder does the sizing once, and
                // later reuses only change text, icon and padding.
                convertView = View.inflate(this.activity, R.layout.item_left, null);
                holder = new ViewHolder(convertView, activity);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(info.getMsg());
            // Loads the icon by the resource id stored in the item through the fragment's
            // resources.
            Drawable drawable = LeftFragment.this.getResources().getDrawable(info.getIcon());
            // Inset depends on grid position: 22 dp for position 0, 10 dp for position 1 and 20 dp
            // for the rest. At a density of 3 that is 66, 30 and 60 px.
            int padding = position == 0 ? DensityUtil.dp2px(activity, 22.0F) : position == 1 ? DensityUtil.dp2px(activity, 10.0F) : DensityUtil.dp2px(activity, 20.0F);
            holder.iconView.setPadding(padding, padding, padding, padding);
            holder.iconView.setImageDrawable(drawable);
            return convertView;
        }

        /**
         * Set up once per inflated cell; it fixes the title size and font and makes the icon a
         * square itemWidth on each side.
         */
        class ViewHolder {
            TextView titleView;
            ImageView iconView;

            public ViewHolder(View view, Context context) {
                titleView = (TextView) view.findViewById(R.id.tv_imageLeft_title);
                // Text size scales with display width, so a 1080 px display gives 36 px.
                CommonUtils.setTextSizePx(titleView, displayWidth / 30);
                titleView.setTypeface(APP.getLightTypeface(context));
                iconView = (ImageView) view.findViewById(R.id.iv_imageLeft_icon);
                ViewGroup.LayoutParams params = iconView.getLayoutParams();
                // Width and height are both itemWidth, so the icon stays square and one fifth of
                // the screen wide.
                params.width = itemWidth;
                params.height = itemWidth;
                iconView.setLayoutParams(params);
            }
        }
    }

}
