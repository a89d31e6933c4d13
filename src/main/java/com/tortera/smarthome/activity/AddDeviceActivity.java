/*
 * Second step of adding a device. It reads a type index from the launching intent and lists the
 * models of that type: type 1 gives a surge protector and two plug variants, and type 2 gives a
 * bulb plus, unless the device language is Japanese, a lamp. Picking the lamp asks the server for
 * products with the stored token while a progress dialog shows, then opens GeneralizeActivity with
 * the first product's ID. Every other row goes to DeviceAddPointingActivity with the row and type
 * as extras.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.tortera.smarthome.R;
import com.tortera.smarthome.adapter.ActivityListAdapter;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.generalize.ProductsBean;
import com.tortera.smarthome.code.generalize.ProductsDataBean;
import com.tortera.smarthome.model.DeviceCodeInfo;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;

import java.io.IOException;
import java.util.List;

public class AddDeviceActivity extends BaseActivity {

    private Activity activity;
    private AddDeviceAdapter adapter;
    private ListView listView;
    private AlertDialog progressDialog;

    /**
     * Read once in initView, so a token saved later is not seen by this screen.
     */
    private String token;
    /**
     * Type index from the position extra, defaulting to 0. It chooses which rows populateItems
     * adds, and onItemSelected compares it with the tapped row.
     */
    private int position;
    private int itemWidth;

    private String lampName;
    private String bulbName;
    private String plugName;
    private String protectorName;
    private String errorMsg;
    private String internetErrorMsg;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device;
    }

    @Override
    protected void initView() {
        activity = this;
        token = APP.getUserToken(activity);
        position = getIntent().getIntExtra("position", 0);
        itemWidth = APP.getScreenSize(activity).x / 5;
        protectorName = getResources().getString(R.string.SmartSurgeProtector);
        plugName = getResources().getString(R.string.WIFIminiSmartPlug);
        bulbName = getResources().getString(R.string.WIFISmartBulb);
        lampName = getResources().getString(R.string.SmartWoodLamp);
        internetErrorMsg = getResources().getString(R.string.CheckInternet);
        listView = (ListView) findViewById(R.id.lv_addDevice_list);
        adapter = new AddDeviceAdapter(activity);
        populateItems(position);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemSelected(position);
            }
        });
    }

    private void populateItems(int position) {
        // Any value other than 1 or 2, including the default 0, leaves the list empty.
        switch (position) {
            case 1:
                adapter.add(new DeviceCodeInfo(protectorName, R.drawable.home_strip_black1));
                adapter.add(new DeviceCodeInfo(plugName, R.drawable.home_plug_black1));
                // Both plug rows share a name and differ only by icon, so row 1 and row 2 lead to
                // different positions on the next screen.
                adapter.add(new DeviceCodeInfo(plugName, R.drawable.home_plug_black2));
                break;
            case 2:
                adapter.add(new DeviceCodeInfo(bulbName, R.drawable.light));
                String language = APP.getLanguage(activity);
                LogUtil.logDebug("aaaaa AddDeviceActivity", "language = " + language);
                // With the constant on the left, a null language still adds the lamp instead of
                // throwing.
                if (!"ja".equals(language)) {
                    adapter.add(new DeviceCodeInfo(lampName, R.drawable.more_center1));
                }
                break;
        }
    }

    private void onItemSelected(int position) {
        // Only the lamp (type 2, row 1) goes to the server. In Japanese that row is absent, so
        // this branch cannot be reached there.
        if (this.position == 2 && position == 1) {
            // getProducts returns at once, and the dialog is queued for display while the request
            // runs.
            getProducts();
            dialogProgress();
        } else {
            Intent intent = new Intent(activity, DeviceAddPointingActivity.class);
            intent.putExtra("position", position);
            // The activity's own type index, not the tapped row, goes into position2, matching
            // what AddAllDeviceActivity sends.
            intent.putExtra("position2", this.position);
            startActivity(intent);
        }
    }

    private void openGeneralize(int id) {
        Intent intent = new Intent(activity, GeneralizeActivity.class);
        intent.putExtra("ID", id);
        startActivity(intent);
    }

    @Override
    protected void initData() {
        // The response callback shows this message for every outcome except success.
        errorMsg = getResources().getString(R.string.Error);
        APP.addActivity(this);
        APP.addActivityOfAddDevice(this);
        setLeftImageVisible(true);
        setBaseTitle(getResources().getString(R.string.AddDevice));
    }

    private void getProducts() {
        // The form body carries only the token read in initView.
        FormBody.Builder builder = new FormBody.Builder().add("token", token);
        HttpUtils.request(activity, NetworkUtilsCode.GET_PRODUCTS, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                // On a network failure the dialog is closed and the internet-check message is
                // shown instead of the generic error.
                dismissDialog();
                CommonUtils.showShortToast(activity, internetErrorMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The dialog is dismissed before the body is examined, so every path below ends
                // with it closed.
                dismissDialog();
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorMsg);
                    return;
                }
                // string() reads the whole body. An IOException it raises is not caught here and
                // leaves through onResponse's throws clause.
                String readJson = response.body().string();
                LogUtil.logDebug("aaaaa AddDeviceActivity reg", "" + readJson);
                if (readJson == null) {
                    CommonUtils.showShortToast(activity, errorMsg);
                } else {
                    try {
                        // Only a code field of 200 counts as success. Malformed JSON, or an
                        // exception inside analysisProducts, lands in the catch and shows the
                        // generic error.
                        if (JSONObject.parseObject(readJson).getIntValue("code") == 200) {
                            analysisProducts(readJson);
                        } else {
                            CommonUtils.showShortToast(activity, errorMsg);
                        }
                    } catch (Exception e) {
                        CommonUtils.showShortToast(activity, errorMsg);
                    }
                }
            }
        });

    }

    /**
     * Parses the same text a second time, this time with Gson. A missing or empty data list
     * returns with neither navigation nor a message; otherwise only the first product's ID is
     * used.
     */
    private void analysisProducts(String readJson) {
        com.google.gson.Gson jsonParser = new com.google.gson.Gson();
        ProductsDataBean dataBean = jsonParser.fromJson(readJson, ProductsDataBean.class);
        List<ProductsBean> productList = dataBean.getData();
        if (productList == null || productList.size() == 0) {
            return;
        }
        openGeneralize(productList.get(0).getID());
    }

    private void dialogProgress() {
        // runOnUiThread lets this be called from any thread; here it is called from the click
        // handler.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = DialogUtil.showProgressDialog(activity);
            }
        });
    }

    private void dismissDialog() {
        // Called from the HTTP callbacks, so the dismissal is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog(progressDialog);
            }
        });
    }

    /**
     * Works like AddAllDeviceActivity's adapter, with rows recycled through a ViewHolder in the
     * tag.
     */
    class AddDeviceAdapter extends ActivityListAdapter<DeviceCodeInfo> {

        private Activity context;

        public AddDeviceAdapter(Activity context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceCodeInfo code = getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_adddevice, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The empty-string prefix turns a null message into the text "null" instead of passing
            // null to setText.
            viewHolder.title.setText("" + code.getMsg());
            viewHolder.icon.setImageResource(code.getIcon());
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView title;

            public ViewHolder(View convertView) {
                title = (TextView) convertView.findViewById(R.id.tv_itemADD_mag);
                title.setTypeface(APP.getLightTypeface(context));
                icon = (ImageView) convertView.findViewById(R.id.iv_itemADD_icons);
            }
        }
    }

}
