/*
 * Lets the user pick an icon and a name for a new scene. initData asks the server for the icon
 * list of type "3" with the user's token. The response arrives on a background thread, so setIcon,
 * setName and flushGridView post their view updates to the UI thread. Tapping a grid cell records
 * its position, fills in a name (a preset localized name when the device is in Japanese) and
 * previews the icon. The "Next" header text sends the name and the chosen icon to
 * SceneSetupActivity for a result, and an OK result from it closes this screen with OK as well.
 * onDestroy cancels the requests tagged with this activity.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortera.smarthome.R;
import com.tortera.smarthome.adapter.ActivityListAdapter;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.code.changename.ChangeNameBean;
import com.tortera.smarthome.code.changename.OneChangeBean;
import com.tortera.smarthome.view.XCRoundImageView;

import java.io.IOException;
import java.util.List;

/**
 *选择图标界面
 */
public class PickAnIconActivity extends BaseActivity implements View.OnClickListener {

    //图标地址前缀
    private static final String IMAGE_URL = OtherCode.SMART;

    //记录当前Activity
    private PickAnIconActivity activity;
    //用户token
    private String token;

    //图标
    private ImageView iconView;
    private GridView gridView;

    private EditText nameEditText;

    //图标GridView适配器
    private IconAdapter adapter;

    //传递过来的初始名字
    private String initialName;

    //当前提示文字
    private String enterNameHint;
    private String okText; //"OK"文字
    private String errorText;
    private String failedText;
    private String successText;

    /**
     * This request code is matched again in onActivityResult, so only results from the
     * SceneSetupActivity launch close this screen.
     */
    private final int requestCode = 17;

    //单个图标尺寸
    private int iconSize;
    //选中的图标位置
    private int selectedPosition = 0;
    //日文情况下显示不需要翻译的mode名字
    private String[] presetNames = new String[26];

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_one_change;
    }

    @Override
    protected void initView() {
        initialName = getIntent().getStringExtra("name");
        iconView = (ImageView) findViewById(R.id.iv_fragChageNam_icon);//图标
        nameEditText = (EditText) findViewById(R.id.et_fragChageNam_name);//名字
        // setName posts to the UI thread, and here it runs immediately because initView is already
        // on that thread.
        setName(initialName + "");//设置名字
        gridView = (GridView) findViewById(R.id.gv_fragChageNam_grid);//图标选择
    }

    @Override
    protected void initData() {
        activity = this;

        // The token is read once here and sent with the icon list request.
        token = APP.getUserToken(activity);

        initText();

        //获取场景名提示语
        String act = activity.getResources().getString(R.string.SceneName);
        nameEditText.setHint(act);

        //计算平均每个图标在屏幕中的大小
        Point screenSize = APP.getScreenSize(activity);
        // Each cell is a quarter of the screen width. For example, a 1080 px wide screen gives 270
        // px square cells.
        iconSize = screenSize.x / 4;

        //设置ActionBar
        setBaseTitle(activity.getResources().getString(R.string.PickIcon));
        setLeftImageVisible(true);
        setRightTextVisible(true);
        setRightText(getResources().getString(R.string.Next));

        //设置Gridview
        gridView.setNumColumns(3);
        // With three columns of 270 px cells, 810 of the 1080 px are used, and the vertical
        // spacing is 27 px.
        gridView.setVerticalSpacing(iconSize / 10);
        gridView.setGravity(Gravity.CENTER);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //记录选中的位置
                selectedPosition = position;

                //获取当前的图标信息
                OneChangeBean change = adapter.getItem(position);
                //设置名字
                if (CommonUtils.isJapanese(activity)) {
                    // The modulo wraps positions past the 26 preset names, so position 27 takes
                    // presetNames[1].
                    setName(presetNames[position % presetNames.length]);
                } else {
                    setName(change.getName());
                }
                //设置图标
                Glide.with(activity).load(IMAGE_URL + change.getUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iconView);
            }
        });
        // rightText comes from the base class, and onClick recognises it by the id tv_base_right.
        rightText.setOnClickListener(this);
        //先实例化一个GridView适配器
        adapter = new IconAdapter(activity);
        // The adapter starts empty, and getImageList fills it once the server answers.
        gridView.setAdapter(adapter);

        //获取模式图标
        getImageList();
    }

    /**
     * 初始化各种提示语
     */
    private void initText() {
        //当前提示文字
        enterNameHint = activity.getResources().getString(R.string.EnterNewName);
        okText = activity.getResources().getString(R.string.OK); //"OK"文字
        errorText = activity.getResources().getString(R.string.Error);
        failedText = activity.getResources().getString(R.string.Failed);
        successText = activity.getResources().getString(R.string.Success);

        //设置日文模式不需要翻译的名字
        presetNames[0] = activity.getResources().getString(R.string.Wake_up);
        presetNames[1] = activity.getResources().getString(R.string.All_OFF);
        presetNames[2] = activity.getResources().getString(R.string.Go_to_sleep);
        presetNames[3] = activity.getResources().getString(R.string.Movie_time);
        presetNames[4] = activity.getResources().getString(R.string.Baby_care);
        presetNames[5] = activity.getResources().getString(R.string.Good_mornin);
        presetNames[6] = activity.getResources().getString(R.string.Good_night);
        presetNames[7] = activity.getResources().getString(R.string.Happy_Birthday);
        presetNames[8] = activity.getResources().getString(R.string.Leave_home);
        presetNames[9] = activity.getResources().getString(R.string.Merry_Christmas);
        presetNames[10] = activity.getResources().getString(R.string.Music_time);
        presetNames[11] = activity.getResources().getString(R.string.Surprise);
        presetNames[12] = activity.getResources().getString(R.string.Party_time);
        presetNames[13] = activity.getResources().getString(R.string.Reading);
        presetNames[14] = activity.getResources().getString(R.string.Relaxing);
        presetNames[15] = activity.getResources().getString(R.string.Arrive_home);
        presetNames[16] = activity.getResources().getString(R.string.Dinner);
        presetNames[17] = activity.getResources().getString(R.string.Working);
        presetNames[18] = activity.getResources().getString(R.string.All_ON);
        presetNames[19] = activity.getResources().getString(R.string.Concentrate);
        presetNames[20] = activity.getResources().getString(R.string.Custom);
        presetNames[21] = activity.getResources().getString(R.string.Gym);
        presetNames[22] = activity.getResources().getString(R.string.Meditation);
        presetNames[23] = activity.getResources().getString(R.string.Nightlight);
        presetNames[24] = activity.getResources().getString(R.string.Romantic);
        // Indexes 0 through 25 fill all 26 slots of presetNames, which is the length the grid
        // click divides by.
        presetNames[25] = activity.getResources().getString(R.string.Yoga);
    }

    /**
     * 联网获取模式场景图标列表
     */
    private void getImageList() {
        //创建请求参数
        FormBody.Builder builder = new FormBody.Builder();
        //添加必要的参数
        builder.add("token", token);
        //图标类型
        builder.add("type", "3");
        // The token and type go in a form body, and the request is tagged with this activity so
        // that onDestroy can cancel it.
        String url = NetworkUtilsCode.GET_IMAGE_LIST;
        //创建请求
        HttpUtils.request(activity, url, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A call cancelled by onDestroy also lands here, and it shows no toast because the
                // screen is already going away.
                if (!call.isCanceled()) {
                    CommonUtils.showShortToast(activity, failedText);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //检查是否取消了该任务
                if (call.isCanceled()) {
                    // Returns without touching the screen after a cancel, since the views may
                    // already be gone.
                    return;
                }
                if (response != null && response.body() != null) {
                    // The body can be read only once, so it is kept in result for both the code
                    // check and analysisData.
                    String result = response.body().string();
                    LogUtil.logDebug("aaaaa  PickAnIconActivity reg", result + "");
                    if (result == null) {
                        CommonUtils.showShortToast(activity, errorText);
                    } else {
                        try {
                            // Only "code" is read at this point. A malformed body throws, and so
                            // does a Gson failure inside analysisData, and both end in the error
                            // toast.
                            int code = JSONObject.parseObject(result).getIntValue("code");
                            if (code == 200) {
                                // analysisData still runs on the network thread here.
                                analysisData(result);
                            } else {
                                CommonUtils.showShortToast(activity, errorText);
                            }
                        } catch (Exception e) {
                            CommonUtils.showShortToast(activity, errorText);
                        }
                    }
                } else {
                    CommonUtils.showShortToast(activity, errorText);
                }
            }
        });
    }

    /**
     * 解析数据
     *
     * @param data 返回的json数据
     */
    private void analysisData(String data) {
        com.google.gson.Gson mapper = new com.google.gson.Gson();
        // Gson maps the whole response onto ChangeNameBean, and the icon entries are taken from
        // its data list.
        ChangeNameBean bean = mapper.fromJson(data, ChangeNameBean.class);
        List<OneChangeBean> changes = bean.getData();
        // An empty list counts as an error, so the grid stays empty and confirmSelection finds no
        // item to return.
        if (changes == null || changes.size() == 0) {
            CommonUtils.showShortToast(activity, errorText);
        } else {
            //显示第一张图标
            setIcon(IMAGE_URL + changes.get(0).getUrl());
            // The items are appended to the adapter's list on this thread, but the grid only
            // redraws after flushGridView posts notifyDataSetChanged to the UI thread.
            adapter.addAll(changes);
            //刷新GridView列表
            flushGridView();
        }
    }

    /**
     * 显示设置图标,接口回调在子线程，所以要切换到主线程
     */
    private void setIcon(final String iconUrl) {
        // Skips the update once the activity is destroyed, so Glide is not started for a destroyed
        // activity when a late response arrives.
        if (activity != null && !activity.isDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.with(activity).load(iconUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iconView);
                }
            });
        }
    }

    /**
     * Callers include the network callback and the grid click, so setText is always posted to the
     * UI thread.
     */
    private void setName(final String name) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nameEditText.setText(name + "");
            }
        });
    }

    /**
     * 更新列表显示
     */
    private void flushGridView() {
        // notifyDataSetChanged must run on the UI thread, because the GridView reads the adapter
        // from there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //更新列表显示
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_base_right: //确定选择图标
                // selectedPosition stays 0 until a cell is tapped, so confirming straight away
                // uses the first icon, which is the one analysisData previews.
                confirmSelection(selectedPosition);
                break;
        }
    }

    /**
     * 确定选择需要的图标
     *
     * @param position 选中的位置
     */
    private void confirmSelection(int position) {
        //获取名字
        String name = nameEditText.getText().toString();
        // An empty name shows the "enter a new name" dialog and does not leave the screen.
        if (name == null || name.length() == 0) {
            DialogUtil.showSimpleDialog(activity, enterNameHint, okText);
        } else {
            //获取当前的图标信息
            if (position >= adapter.getCount()) {
                return;
            }
            OneChangeBean change = adapter.getItem(position);
            //跳转到SceneSetupActivity
            Intent intent = new Intent(activity, SceneSetupActivity.class);
            // These extras, including the fixed values 0 and 10, are what SceneSetupActivity
            // receives. The image id and URL come from the chosen list item.
            intent.putExtra("sceneId", 0);
            intent.putExtra("name", name);
            intent.putExtra("imageId", change.getId());
            intent.putExtra("imageUrl", change.getUrl());
            intent.putExtra("addScene", 10);
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks must hold, so a cancelled setup or some other request leaves the user on
        // this screen to pick again.
        if (resultCode == RESULT_OK && this.requestCode == requestCode) {
            // Passes the OK on, so whoever started this screen learns that the scene was created.
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cancelling the tagged calls makes any late callback see isCanceled and return without a
     * toast or view update.
     */
    @Override
    protected void onDestroy() {
        //取消网络请求
        HttpUtils.cancelCallWithTag(activity);
        super.onDestroy();
    }

    /**
     * 图标的网格显示适配器
     */
    class IconAdapter extends ActivityListAdapter<OneChangeBean> {

        /**
         * Items come from addAll in analysisData, and getItem is used both for drawing and for the
         * click and confirm handlers.
         */
        public IconAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //获取当前的图标信息
            OneChangeBean change = getItem(position);

            ImageView iconView;
            // A new round image view is made only when there is no recycled view, and a recycled
            // cell is reused as an ImageView.
            if (convertView == null) {
                //创建圆形图片视图
                iconView = new XCRoundImageView(activity);
            } else {
                //复用已有视图
                iconView = (ImageView) convertView;
            }
            // Layout params are set on every call, so a recycled view is also sized to iconSize by
            // iconSize.
            iconView.setLayoutParams(new AbsListView.LayoutParams(iconSize, iconSize));
            //更新该项内的数据
            Glide.with(activity).load(IMAGE_URL + change.getUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iconView);
            // Glide replaces any earlier load aimed at a reused view, so a recycled cell does not
            // show the previous item's icon.
            return iconView;
        }
    }
}
