/*
 * Shows one month's energy figures for each position as a list ranked from highest to lowest
 * total. initView reads the JSON string from the "power" intent extra. initData, which must run
 * after it, loads text resources and the screen width, attaches the adapter, and then parses that
 * JSON through analysisPoweInfo. The parsed entries are sorted with TotalComparator and loaded
 * into MonthlyListAdapter. Each row shows an icon, a name, kWh and cost, with highlightUnits
 * shrinking the unit words, and all row sizes are fractions of the screen width stored in
 * itemSize.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.tortera.smarthome.R;
import com.tortera.smarthome.adapter.ActivityListAdapter;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.code.power.MonthlyBean;
import com.tortera.smarthome.code.power.PositionPowerListBean;
import com.tortera.smarthome.code.power.PowerDataBean;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.PrefsHelper;
import com.tortera.smarthome.view.simple.ImageTransformation;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MonthlyEnergyRankingActivity extends BaseActivity {
    private Activity activity;
    private ListView listView;
    private MonthlyListAdapter adapter;
    /**
     * Screen width in pixels from APP.getScreenSize; the row holder derives text sizes (width / 30
     * or / 28) and square cell sides (width / 4) from it.
     */
    private int itemSize;
    private String kWhText;
    /**
     * Currency label read from preferences under "unit"; it is placed below each cost and shrunk
     * by highlightUnits.
     */
    private String unitText;
    private String Error;
    private String titleText;
    private String token;
    private String power;
    private int screenWidth;

    @Override // com.tortera.smarthome.activity.BaseActivity
    protected int getLayoutId() {
        return R.layout.activity_add_device;
    }

    @Override // com.tortera.smarthome.activity.BaseActivity
    protected void initView() {
        this.activity = this;
        // Read here and parsed later in initData, and only when it is non-null and non-empty.
        this.power = getIntent().getStringExtra("power");
        this.listView = (ListView) findViewById(R.id.lv_addDevice_list);
        // 8 is View.GONE: the add-device layout's linear section is hidden, so only the list
        // remains.
        findViewById(R.id.ll_addDevice_linear).setVisibility(8);
    }

    @Override // com.tortera.smarthome.activity.BaseActivity
    protected void initData() {
        this.kWhText = this.activity.getResources().getString(R.string.kWh);
        this.Error = this.activity.getResources().getString(R.string.Error);
        this.titleText = this.activity.getResources().getString(R.string.MonthlyEnergyRanking);
        this.unitText = PrefsHelper.getInstance(this.activity).getString("unit");
        this.token = APP.getUserToken(this.activity);
        this.itemSize = APP.getScreenSize(this.activity).x;
        this.screenWidth = APP.getDisplayMetrics(this.activity).widthPixels;
        setBaseTitle(this.titleText);
        setLeftImageVisible(true);
        // analysisPoweInfo calls methods on this.adapter, so it must be created and attached
        // before the parse below.
        this.adapter = new MonthlyListAdapter(this.activity);
        this.listView.setAdapter(this.adapter);
        // Without the extra, or with an empty one, the list simply stays empty.
        if (this.power != null && this.power.length() > 0) {
            analysisPoweInfo(this.power);
        }
    }

    /**
     * Parses the JSON as a MonthlyBean and ranks its position list. If the data object or the list
     * is missing, the adapter keeps its current contents. Items are disabled while the adapter is
     * cleared and refilled, then enabled again after the refresh is requested.
     */
    public void analysisPoweInfo(String power) {
        Gson jsonParser = new Gson();
        PowerDataBean data = jsonParser.fromJson(power, MonthlyBean.class).getData();
        if (data != null) {
            List<PositionPowerListBean> positionPowerList = data.getPositionPowerList();
            if (positionPowerList != null) {
                // Sorts in place with the highest total first; for example, totals 1.5, 4.0 and
                // 2.2 become 4.0, 2.2 and 1.5.
                Collections.sort(positionPowerList, new TotalComparator());
                this.adapter.setAllItemsEnabled(false);
                this.adapter.clearAll();
                this.adapter.addAll(positionPowerList);
                flushListView();
                this.adapter.setAllItemsEnabled(true);
            }
        }
    }

    /**
     * Posts adapter.flushView to the UI thread, so callers on any thread can request a redraw.
     */
    private void flushListView() {
        this.activity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                MonthlyEnergyRankingActivity.this.adapter.flushView();
            }
        });
    }

    class MonthlyListAdapter extends ActivityListAdapter<PositionPowerListBean> {
        public MonthlyListAdapter(Activity activity) {
            super(activity);
        }

        @Override // android.widget.Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            PositionPowerListBean item = getItem(position);
            MonthlyItemHolder holder;
            // A holder is built only for newly inflated rows, and recycled rows reuse the holder
            // stored in their tag, so the size setup in MonthlyItemHolder runs once per inflated
            // view.
            if (convertView == null) {
                convertView = View.inflate(MonthlyEnergyRankingActivity.this.activity, R.layout.item_monthly_list, null);
                holder = new MonthlyItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MonthlyItemHolder) convertView.getTag();
            }
            // The image URL is OtherCode.SMART followed by the item's relative path. The
            // add_schedule drawable shows while loading and on error, and the source image is
            // cached on disk.
            Glide.with(MonthlyEnergyRankingActivity.this.activity).load(OtherCode.SMART + item.getImgUrl()).transform(new BitmapTransformation[]{new ImageTransformation(MonthlyEnergyRankingActivity.this.activity)}).placeholder(R.drawable.add_schedule).error(R.drawable.add_schedule).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.iconView);
            // Paths containing "upload" get an 8-pixel inset. Every other case, including a null
            // path, resets the padding to zero, which recycled rows need so an earlier inset does
            // not carry over.
            if (item.getImgUrl() != null) {
                if (item.getImgUrl().indexOf("upload")!=-1) {
                    holder.iconView.setPadding(8, 8, 8, 8);
                } else {
                    holder.iconView.setPadding(0, 0, 0, 0);
                }
            } else {
                holder.iconView.setPadding(0, 0, 0, 0);
            }
            holder.titleView.setText(item.getName());
            // onLineTime is split as seconds: 5430 gives 90 whole minutes, so 90 / 60 = 1 hr and
            // 90 % 60 = 30 min. The holder hides this view, but the text is still set.
            long onlinetime = item.getOnLineTime();
            long hour = (onlinetime / 60) / 60;
            long minute = (onlinetime / 60) % 60;
            holder.timeView.setText(MonthlyEnergyRankingActivity.this.highlightUnits(hour + " hr\n" + minute + " min", 0.7f, "hr", "min"));
            // Value and unit sit on separate lines and only the unit is drawn at 70% size; 12.5
            // becomes "12.5\nkWh" with just "kWh" reduced.
            holder.kwhView.setText(MonthlyEnergyRankingActivity.this.highlightUnits(item.getTotal() + "\n" + MonthlyEnergyRankingActivity.this.kWhText, 0.7f, MonthlyEnergyRankingActivity.this.kWhText));
            holder.moneyView.setText(MonthlyEnergyRankingActivity.this.highlightUnits(item.getCost() + "\n" + MonthlyEnergyRankingActivity.this.unitText, 0.7f, MonthlyEnergyRankingActivity.this.unitText));
            return convertView;
        }

        /**
         * Caches one row's child views and sizes them once from itemSize when the row is inflated.
         */
        class MonthlyItemHolder {
            View container;
            ImageView iconView;
            TextView kwhView;
            TextView moneyView;
            TextView timeView;
            TextView titleView;
            public MonthlyItemHolder(View view) {
                this.container = view.findViewById(R.id.ll_monthly_iconAndTitle);
                this.iconView = (ImageView) view.findViewById(R.id.iv_monthly_icon);
                this.titleView = (TextView) view.findViewById(R.id.tv_monthly_title);
                this.titleView.setTypeface(APP.getLightTypeface(MonthlyEnergyRankingActivity.this.activity));
                // Title text is itemSize / 30 pixels, e.g. 1080 / 30 = 36; the kWh and cost views
                // use / 28, which gives 38 at that width.
                CommonUtils.setTextSizePx(this.titleView, MonthlyEnergyRankingActivity.this.itemSize / 30);
                this.timeView = (TextView) view.findViewById(R.id.tv_monthly_time);
                // One LayoutParams object, set to a square of itemSize / 4 (270 px at a width of
                // 1080), is given to the time, kWh and cost views, so all three share that size.
                ViewGroup.LayoutParams Params = this.timeView.getLayoutParams();
                Params.width = (int) (MonthlyEnergyRankingActivity.this.itemSize / 4.0f);
                Params.height = (int) (MonthlyEnergyRankingActivity.this.itemSize / 4.0f);
                timeView.setLayoutParams(Params);
                CommonUtils.setTextSizePx(this.timeView, MonthlyEnergyRankingActivity.this.itemSize / 30);
                // The time column and its divider are hidden (8 is View.GONE), so rows show only
                // the icon, title, energy and cost.
                this.timeView.setVisibility(8);
                view.findViewById(R.id.v_monthly_time).setVisibility(8);
                this.kwhView = (TextView) view.findViewById(R.id.tv_monthly_kwh);
                CommonUtils.setTextSizePx(this.kwhView, MonthlyEnergyRankingActivity.this.itemSize / 28);
                this.kwhView.setLayoutParams(Params);
                this.moneyView = (TextView) view.findViewById(R.id.tv_monthly_money);
                CommonUtils.setTextSizePx(this.moneyView, MonthlyEnergyRankingActivity.this.itemSize / 28);
                this.moneyView.setLayoutParams(Params);


                LogUtil.logDebug("aaaaa MonthlyEnergyRankingActivity", "layoutParams.height = "+iconView.getLayoutParams().height);

                // The icon-and-title container gets its own params, also a square of itemSize / 4.
                Params = this.container.getLayoutParams();
                Params.width = (int) (MonthlyEnergyRankingActivity.this.itemSize / 4.0f);
                Params.height = (int) (MonthlyEnergyRankingActivity.this.itemSize / 4.0f);
                container.setLayoutParams(Params);
            }
        }
    }

    /**
     * Wraps str and applies a RelativeSizeSpan of the given proportion to the first occurrence of
     * each unit. Each unit needs to occur in str, because its index is used as the span start: in
     * "1 hr\n30 min", "hr" spans 2 to 4 and "min" spans 8 to 11.
     */
    private SpannableString highlightUnits(String str, float proportion, String... units) {
        SpannableString spannableString = new SpannableString(str);
        if (units != null) {
            for (int i = 0; i < units.length; i++) {
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(proportion);
                int start = str.indexOf(units[i]);
                spannableString.setSpan(sizeSpan, start, units[i].length() + start, 17);
            }
        }
        return spannableString;
    }

    /**
     * Orders PositionPowerListBean by total in descending order: with the arguments swapped,
     * Float.compare returns a positive value when rhs is larger, so larger totals sort first.
     */
    class TotalComparator implements Comparator {
        TotalComparator() {
        }

        @Override // java.util.Comparator
        public int compare(Object lhs, Object rhs) {
            float f1 = ((PositionPowerListBean) lhs).getTotal();
            float f2 = ((PositionPowerListBean) rhs).getTotal();
            return Float.compare(f2, f1);
        }
    }
}
