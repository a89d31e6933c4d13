/*
 * Lets the user rename a light and choose its icon, then hands the typed name and chosen icon path
 * back to the host through getInputText and getIconUrl. The grid shows a camera tile followed by
 * icons fetched from the server. Tapping an icon stores its relative path in iconUrl and previews
 * it. A photo from the camera or the gallery goes through onActivityResult to a square crop into
 * cropPath. A worker thread then scales and saves it, upload posts it, and the path the server
 * returns becomes the new iconUrl. setData may run before or after the views exist, and the
 * network callbacks reach the UI only through runOnUiThread on the captured activity.
 */
package com.tortera.smarthome.fragment.lights;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortera.smarthome.R;
import com.tortera.smarthome.activity.LightsGlobleActivity;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.util.DisplayUtil;
import com.tortera.smarthome.util.FileUtil;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.PrefsHelper;
import com.tortera.smarthome.code.changename.ChangeNameBean;
import com.tortera.smarthome.code.changename.OneChangeBean;
import com.tortera.smarthome.view.XCRoundImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 修改灯名称和图标的Fragment
 */

public class TwoLightsFragment extends Fragment implements View.OnClickListener {
    /**
     * Captured in initView and used by every callback to reach the UI thread; it stays null until
     * onCreateView has run.
     */
    private Activity activity;
    private PopupWindow popupWindow;
    private final int columnCount = 4;
    /**
     * The placeholder 10 is replaced in initView by screen width divided by columnCount, e.g. a
     * 1080 px wide screen gives 270 px square tiles.
     */
    private int itemSize = 10;//height=width=itemSize
    private TextView titleView;
    private EditText nameEdit;
    private String initialName;

    private String iconUrl;
    private String token;
    private GridView gridView;
    private ImageListAdapter adapter;
    /**
     * -1 means the icon passed to setData is unchanged, and a value of 1 or more is the grid
     * position of a server icon whose bean sits at index position minus one; updateNameAndImage
     * switches on this value.
     */
    private int selectedPosition = -1;
    private ImageView rightImageView;
    private TextView rightTextView;
    private String failedMsg;
    private String successMsg;
    private List<String> pathList = new ArrayList<>();
    /**
     * Kept between showCamera and the 4099 result because the camera writes to EXTRA_OUTPUT and
     * the result Intent carries no URI to find the photo.
     */
    private Uri cameraUri;
    private View progressView;
    private boolean isVisibleToUser = false;
    private String errorMsg;
    private ImageView iconView;
    /**
     * Set by startPhotoZoom before the crop activity starts and read by the worker thread that
     * handles request code 4101.
     */
    private String cropPath;
    /**
     * Sent as the "type" form field by getImageList, so it must be set through setData before the
     * view is created to affect the list.
     */
    private int imageType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // initView must run before initData, because initData attaches the adapter to gridView and
        // reads resources through the activity captured in initView.
        View view = inflater.inflate(R.layout.fragment_one_change, container, false);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            isVisibleToUser = false;
        } else {
            isVisibleToUser = true;
            if (nameEdit != null) {
                nameEdit.setFocusable(true);
                nameEdit.setFocusableInTouchMode(true);
                nameEdit.requestFocus();
            }

        }
    }

    private void initView(View view) {
        activity = getActivity();
        itemSize = DisplayUtil.getScreenSize(activity).x / columnCount;

        iconView = (ImageView) view.findViewById(R.id.iv_fragChageNam_icon);
        nameEdit = (EditText) view.findViewById(R.id.et_fragChageNam_name);
        gridView = (GridView) view.findViewById(R.id.gv_fragChageNam_grid);
        View left = view.findViewById(R.id.iv_change_left);
        left.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.tv_change_title);
        rightImageView = (ImageView) view.findViewById(R.id.iv_change_right);
        rightImageView.setVisibility(View.GONE);
        rightTextView = (TextView) view.findViewById(R.id.tv_change_right);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(this);
        titleView.setText(activity.getResources().getString(R.string.ChangeIcon));
        gridView.setNumColumns(columnCount);
        gridView.setGravity(Gravity.CENTER);
        // Row spacing is a fifth of a tile, e.g. 270 px tiles are spaced 54 px apart.
        gridView.setVerticalSpacing(itemSize / 5);

        // Applies whatever setData stored before the view existed; if setData has not run yet the
        // field gets null here and is filled in by a later setData call.
        nameEdit.setText(initialName);
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();
        if (isVisibleToUser) {

        }
        setIcon(iconUrl);
        progressView = view.findViewById(R.id.ll_horiz_progressView);
        progressView.setVisibility(View.GONE);
        // Giving the progress overlay a click listener makes it clickable, so taps on it while it
        // is visible are consumed instead of passing to the views behind it.
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    private void initData() {
        // The same token is sent with the icon list request and with every upload.
        token = PrefsHelper.getInstance(activity).getString("token");
        errorMsg = activity.getResources().getString(R.string.Error);
        failedMsg = activity.getResources().getString(R.string.Failed);
        successMsg = activity.getResources().getString(R.string.Success);
        adapter = new ImageListAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the adapter's extra camera tile, so the tap is handed to the host
                // activity, which must be a LightsGlobleActivity for this cast.
                if (i == 0) {
                    ((LightsGlobleActivity) activity).cameraPerCheck();
                } else {
                    // Server icons are shifted by the camera tile, so grid position 3 shows
                    // adapter bean 2.
                    selectedPosition = i;
                    iconUrl = adapter.getBean(i - 1).getUrl();
                    setIcon(adapter.getBean(i - 1).getUrl());
                }

            }
        });
        // A new adapter is made on each view creation, so this single request fills an empty list
        // and icons are not appended twice.
        getImageList();
    }

    public void setProgressVisible(final boolean visible) {
        // Network callbacks can arrive after the host activity is gone, so nothing is posted to a
        // destroyed activity.
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    progressView.setVisibility(View.VISIBLE);
                } else {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    public String getInputText() {
        return nameEdit.getText().toString();
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Resets selectedPosition so a save treats the icon as the initial one. If the views are not
     * built yet (gridView null), the values are only stored and initView applies them; otherwise
     * the name and icon are shown at once.
     */
    public void setData(String name, String iconUrl, int type) {
        selectedPosition = -1;
        this.initialName = name;
        this.iconUrl = iconUrl;
        this.imageType = type;
        if (gridView != null) {
            nameEdit.setText(initialName);
            setIcon(this.iconUrl);
        }
    }

    /**
     * Paths from the server are relative and are joined to OtherCode.SMART; the load is posted to
     * the UI thread because the upload callback calls this from an OkHttp worker thread.
     */
    private void setIcon(final String iconUrl) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(activity).load(OtherCode.SMART + iconUrl).skipMemoryCache(false)
                        .dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iconView);
            }
        });
    }

    /**
     * Posts token and type through HttpUtils.request. A transport failure shows failedMsg. A
     * missing body, a code other than 200 or a parse exception each show errorMsg. Only a 200
     * reply passes the whole body to analysisData.
     */
    private void getImageList() {
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("type", "" + imageType);
        HttpUtils.request(activity, NetworkUtilsCode.GET_IMAGE_LIST, builder
                , new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        CommonUtils.showShortToast(activity, failedMsg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response == null || response.body() == null) {
                            CommonUtils.showShortToast(activity, errorMsg);
                            return;
                        }
                        String res = response.body().string();
                        LogUtil.logDebug("aaaaa  OneChangeFragment reg", "" + res);
                        if (res != null) {
                            try {
                                JSONObject jsonParser = JSONObject.parseObject(res);
                                if (jsonParser.getIntValue("code") == 200) {
                                    analysisData(res);
                                } else {
                                    CommonUtils.showShortToast(activity, errorMsg);
                                }
                            } catch (Exception e) {
                                CommonUtils.showShortToast(activity, errorMsg);
                            }
                        } else {
                            CommonUtils.showShortToast(activity, errorMsg);
                        }
                    }
                });
    }

    /**
     * Parses the same body again with Gson into ChangeNameBean; a null or empty list is reported
     * as an error and leaves the grid with only the camera tile.
     */
    private void analysisData(String res) {
        final List<OneChangeBean> data = new com.google.gson.Gson().fromJson(res, ChangeNameBean.class).getData();
        if (data == null || data.size() == 0) {
            CommonUtils.showShortToast(activity, errorMsg);
            return;
        }
        // The adapter backs the GridView, so its list is changed only on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.addAll(data);
                // flushGridView posts notifyDataSetChanged as a further UI-thread task, so it runs
                // after addAll has finished.
                flushGridView();
            }
        });
    }

    private void flushGridView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adds extraCount leading cells for the camera tile, so getCount is 1 plus the number of
     * beans, e.g. 7 icons give 8 cells, two full rows of four.
     */
    class ImageListAdapter extends BaseAdapter {
        private ArrayList<OneChangeBean> beans = new ArrayList<>();
        private Activity context;
        private int extraCount = 1;

        @Override
        public Object getItem(int position) {
            return getBean(position);
        }

        public ImageListAdapter(Activity activity) {
            this.context = activity;
        }

        public void add(OneChangeBean bean) {
            beans.add(bean);
        }

        public void addAll(List<OneChangeBean> list) {
            beans.addAll(list);
        }

        @Override
        public int getCount() {
            return beans == null ? extraCount : extraCount + beans.size();
        }

        public OneChangeBean getBean(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ImageView imageView;
            // A recycled cell may previously have been the camera tile with 10 px padding, so size
            // and padding are set again on every bind.
            if (view == null) {
                imageView = new XCRoundImageView(context);
            } else {
                imageView = (ImageView) view;
            }
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemSize, itemSize);
            imageView.setLayoutParams(params);
            // The first cell shows the local camera drawable with padding, and every later cell
            // loads bean i - 1 from the server.
            if (i == 0) {//camera.
                imageView.setPadding(10, 10, 10, 10);
                imageView.setImageResource(R.drawable.camera2);
            } else {
                imageView.setPadding(0, 0, 0, 0);
                Glide.with(context).load(OtherCode.SMART + getBean(i - 1).getUrl())
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
            }
            return imageView;
        }
    }

    /**
     * 打开图片选择器
     */
    private void openPick() {
        // Request code 4100 is handled in onActivityResult, which sends the picked image on to the
        // crop step.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 4100);
    }

    /**
     * 调用摄像头
     */
    public void showCamera() {
        // 执行拍照前，应该先判断SD卡是否存在
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The capture always goes to the same file under external storage, so each new photo
            // overwrites the previous one.
            File file = new File(Environment.getExternalStorageDirectory(), "/temp/temp_head_image.jpg");
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 判断版本是否在7.0以上
            if (Build.VERSION.SDK_INT >= 24) {
                cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            } else {
                cameraUri = Uri.fromFile(file);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            // Request code 4099 is handled in onActivityResult, which crops the photo found
            // through cameraUri.
            startActivityForResult(intent, 4099);
        } else {
            CommonUtils.showShortToast(activity, getResources().getString(R.string.Error));
        }
    }

    /**
     * 显示选择拍照或相册的底部弹窗
     */
    public void showPopWindow() {
        // All three popup buttons report to this fragment's onClick, and each choice there
        // dismisses the popup.
        View contentView = View.inflate(activity, R.layout.popup_window_bottom, null);
        popupWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentView.findViewById(R.id.btn_camera).setOnClickListener(this);
        contentView.findViewById(R.id.btn_photo).setOnClickListener(this);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x5e000000));
        popupWindow.setAnimationStyle(R.style.popup_window_anim);
        popupWindow.showAtLocation(nameEdit, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void cameraPerCheck() {
        showCamera();
    }

    @Override
    public void onClick(View view) {
        // Handles both the header views set up in initView and the popup buttons. The camera and
        // gallery choices start their activity before the popup is dismissed.
        switch (view.getId()) {
            case R.id.btn_camera:
                cameraPerCheck();
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                break;
            case R.id.btn_cancel:
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                break;
            case R.id.btn_photo:
                openPick();
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                break;
            case R.id.iv_change_left:
                activity.finish();
                break;
            case R.id.tv_change_right:
                updateNameAndImage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logDebug("aaaaa  OneChangeFragment", "requestCode=  " + requestCode);
        // RESULT_CANCELED is 0, so a cancelled camera, pick or crop does nothing, while RESULT_OK
        // (-1) goes on.
        if (resultCode != 0) {
            switch (requestCode) {
                case 4099:
                    startPhotoZoom(cameraUri);
                    break;
                case 4100:
                    if (data == null)
                        return;
                    // Above API 19 the picked URI goes straight to the cropper; older versions
                    // first resolve a file path through the MediaStore DATA column and pass a file
                    // URI.
                    if (Build.VERSION.SDK_INT > 19) {
                        handleImageOnKitKat(data);
                    } else {
                        handleImageBeforeKitKat(data);
                    }
                    break;
                case 4101: {
                    LogUtil.logDebug("aaaaa  OneChangeFragment", "setImageToHeadView()111");
                    // Scaling and saving run on a worker thread, off the main thread. The crop
                    // result is scaled to cropWidth by cropHeight (480 x 480), written back over
                    // cropPath, and that file is uploaded.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            Bitmap bitmap = FileUtil.scaleBitmap(cropPath, cropWidth, cropHeight);
                            FileUtil.saveBitmap(cropPath, bitmap);
                            upload(new File(cropPath));
                        }
                    }.start();
                    break;
                }
            }
        }
    }

    /**
     * 设置头像 并且提交到服务器
     */
    private void setImageToHeadView(Intent data) {
        LogUtil.logDebug("aaaaa  OneChangeFragment", "setImageToHeadView()111");
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");//TODO  null nullpoint
            LogUtil.logDebug("aaaaa  OneChangeFragment", "setImageToHeadView()222");
            File file = new File(Environment.getExternalStorageDirectory(), "Ask");
            file.mkdirs();
            String path = new File(file, "okkk.jpg").getAbsolutePath();
            File sd1 = new File(path);//sd ka
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(sd1);//sd ka
                photo.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            upload(sd1);
        }
    }

    private void handleImageOnKitKat(Intent data) {
        Uri uri = data.getData();
        startPhotoZoom(uri);
    }

    private void handleImageBeforeKitKat(Intent data) {
        Uri uri = data.getData();
        // A null path, from no cursor or no rows, is reported as an error and nothing is cropped.
        String imagePath = queryImagePath(uri, null);
        if (imagePath == null) {
            CommonUtils.showShortToast(activity, errorMsg);
            return;
        }
        displayAndUpdateImage(imagePath);
    }

    /**
     * Reads the DATA column of the first row only and closes the cursor; it returns null if the
     * query gives no cursor or no rows.
     */
    private String queryImagePath(Uri externalUri, String selection) {
        String path = null;
        Cursor cursor = activity.getContentResolver().query(externalUri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    private void displayAndUpdateImage(String path) {
        LogUtil.logDebug("aaaaa  OneChangeFragment", "displayAndUpdateImage: " + path);
        Uri uri = Uri.fromFile(new File(path));
        startPhotoZoom(uri);
    }

    /**
     * Shared by startPhotoZoom, which asks the cropper for this output size, and by the 4101
     * handler, which scales to it.
     */
    private static int cropWidth = 480;
    private static int cropHeight = 480;

    /**
     * 调用图片剪辑程序
     */
    private void startPhotoZoom(Uri uri) {
        // Requests a 1:1 crop written to a file rather than returned as a bitmap (return-data
        // false). Its result arrives as request code 4101.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//增加读权限
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // Output size extras are only sent up to API 26; on newer versions the size is left to the
        // cropper and the later scaling step.
        if (Build.VERSION.SDK_INT <= 26) {
            intent.putExtra("outputX", cropWidth);
            intent.putExtra("outputY", cropHeight);
        }
        intent.putExtra("scale", false);
        File file = new File(Environment.getExternalStorageDirectory(), "temp");
        file.mkdirs();
        String path = new File(file, "okkk.jpg").getAbsolutePath();
        File sdImage = new File(path);//sd ka
        // Deleting and recreating the file gives the cropper a fresh empty target, so the 4101
        // handler never reads an earlier crop.
        if (sdImage.exists()) {
            sdImage.delete();
        }
        try {
            sdImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Must be stored before the crop starts, since the result Intent does not carry the output
        // path.
        cropPath = sdImage.getAbsolutePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdImage));//sd
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 4101);
    }

    private void updateNameAndImage() {
        // Chooses the save path from selectedPosition: -1 is the icon passed in through setData,
        // and any position of 1 or more is an icon picked from the grid.
        switch (selectedPosition) {
            case -1://initial
                inittilaUpdate();
                break;
            case 0://camera

                break;
            default://choose
                serverUpdate();
                break;
        }
    }

    private void inittilaUpdate() {

    }

    private void serverUpdate() {

    }

    /**
     * Shows the progress overlay, then posts the file as form part "filename" plus the token, with
     * header version 4, to UPLOAD_PIC on a new OkHttpClient. A 200 reply's "data" string becomes
     * the new iconUrl and preview, while selectedPosition is left unchanged.
     */
    private void upload(File file) {
        setProgressVisible(true);
        OkHttpClient client = new OkHttpClient();
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
        MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("filename", file.getName(), fileBody).
                        addFormDataPart("token", token)
                .build();

        LogUtil.logDebug("aaaaa  OneChangeFragment", "file.getName()  =" + file.getName());
        Request request = new Request.Builder().url(NetworkUtilsCode.UPLOAD_PIC)
                .addHeader("version", "4")
                .post(multipartBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The overlay is hidden before any other check so every outcome of the request
                // clears it.
                setProgressVisible(false);
                CommonUtils.showShortToast(activity, failedMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The overlay is hidden before any other check so every outcome of the request
                // clears it.
                setProgressVisible(false);
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorMsg);
                    return;
                }
                String res = response.body().string();
                LogUtil.logDebug("aaaaa  OneChangeFragment reg", "" + res);
                if (res != null) {
                    try {
                        JSONObject jsonParser = JSONObject.parseObject(res);
                        if (jsonParser.getIntValue("code") == 200) {
                            iconUrl = jsonParser.getString("data");
                            setIcon(iconUrl);
                            CommonUtils.showShortToast(activity, successMsg);
                        } else {
                            CommonUtils.showShortToast(activity, errorMsg);
                        }
                    } catch (Exception e) {
                        CommonUtils.showShortToast(activity, errorMsg);
                    }
                } else {
                    CommonUtils.showShortToast(activity, errorMsg);
                }
            }
        });
    }
}
