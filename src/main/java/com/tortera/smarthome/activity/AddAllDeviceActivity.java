/*
 * Screen listing three device kinds, surge protector, mini plug and bulb, from which the user
 * picks one to add. A tapped row is mapped to a type index and a position within that type, and
 * both go to DeviceAddPointingActivity as intent extras. initData registers the screen in APP's
 * general and add-device lists, so signOut or exitAddDeviceActivity can finish it along with the
 * rest of the add-device flow.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.adapter.ActivityListAdapter;
import com.tortera.smarthome.model.DeviceCodeInfo;

public class AddAllDeviceActivity extends BaseActivity {

    private Activity activity;
    private AddAllDeviceAdapter adapter;
    private ListView listView;

    private int itemWidth;

    private String lampName;
    private String bulbName;
    private String plugName;
    private String smartProtectorName;

    /**
     * Set by openPointingPage before each launch: 1 for rows 0 and 1, 2 for row 2 onward. It is
     * sent as the position2 extra.
     */
    private int typeIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device;
    }

    @Override
    protected void initView() {
        activity = this;
        itemWidth = APP.getScreenSize(activity).x / 5;
        smartProtectorName = getResources().getString(R.string.SmartSurgeProtector);
        plugName = getResources().getString(R.string.WIFIminiSmartPlug);
        bulbName = getResources().getString(R.string.WIFISmartBulb);
        lampName = getResources().getString(R.string.SmartWoodLamp);
        listView = (ListView) findViewById(R.id.lv_addDevice_list);
        adapter = new AddAllDeviceAdapter(activity);
        addDeviceCode();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPointingPage(position);
            }
        });
    }

    /**
     * Row order matters, because openPointingPage treats rows 0 and 1 as type 1 and row 2 as type
     * 2.
     */
    private void addDeviceCode() {
        adapter.add(new DeviceCodeInfo(smartProtectorName, R.drawable.home_strip_black1));
        adapter.add(new DeviceCodeInfo(plugName, R.drawable.home_plug_black1));
        adapter.add(new DeviceCodeInfo(bulbName, R.drawable.light));
    }

    private void openPointingPage(int position) {
        // Worked example: row 2 (bulb) becomes type 2, position 0, while row 1 (plug) stays type
        // 1, position 1.
        if (position >= 2) {
            typeIndex = 2;
            position -= 2;
        } else {
            typeIndex = 1;
        }
        Intent intent = new Intent(AddAllDeviceActivity.this.activity, DeviceAddPointingActivity.class);
        // These are the same extra keys AddDeviceActivity sends to DeviceAddPointingActivity:
        // position within the type and type index.
        intent.putExtra("position", position);
        intent.putExtra("position2", typeIndex);
        AddAllDeviceActivity.this.startActivity(intent);
    }

    @Override
    protected void initData() {
        APP.addActivity(this);
        // Both registrations are needed so either signOut or exitAddDeviceActivity can close this
        // screen. getSingle keeps a repeated call from adding duplicates.
        APP.addActivityOfAddDevice(this);

        setLeftTextVisible(true);
        setLeftImageVisible(false);

        // The left side shows an X label in place of the back image.
        setLeftText("X");
        setBaseTitle(getResources().getString(R.string.AddDevice));
    }

    /**
     * Recycled row views keep their ViewHolder in the view tag, so the lookups and the font setup
     * run once per inflated row rather than on every bind.
     */
    class AddAllDeviceAdapter extends ActivityListAdapter<DeviceCodeInfo> {

        private Activity context;

        public AddAllDeviceAdapter(Activity context) {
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
            viewHolder.title.setText(code.getMsg());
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
