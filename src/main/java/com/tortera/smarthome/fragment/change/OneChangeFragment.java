/*
 * Lets the user pick an icon and edit a name. On creation it fetches preset icons from the server
 * into a five-column grid whose first cell opens the camera, and tapping a preset makes its URL
 * the current icon. A gallery pick or camera photo goes through a crop activity into a temporary
 * file, which is rescaled on a background thread and uploaded as multipart form data; the URL in
 * the server's reply becomes the icon. Network callbacks run off the UI thread, so view changes
 * are posted through activity.runOnUiThread. The host sets a starting name and icon with
 * setNameAndIcon and reads results back with getName and getIconUrl.
 */
package com.tortera.smarthome.fragment.change;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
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
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortera.smarthome.R;
import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.activity.ChangeNameActivity;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.listener.PermissionHandler;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.FileUtil;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.PermissionUtils;
import com.tortera.smarthome.util.PrefsHelper;
import com.tortera.smarthome.code.changename.ChangeNameBean;
import com.tortera.smarthome.code.changename.OneChangeBean;
import com.tortera.smarthome.view.XCRoundImageView;
import com.tortera.smarthome.view.simple.ImageTransformation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OneChangeFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    /**
     * Grid column count, used to size each cell from the screen width.
     */
    private final int columnCount = 5;
    /**
     * Placeholder only; initView replaces it with the real cell size before the grid is drawn.
     */
    private int itemSize = 10;
    /**
     * Starts as an empty string so that initView's setSelection(name.length()) has a value to
     * measure when the host never called setNameAndIcon.
     */
    private String name = "";
    /**
     * Path that is appended to OtherCode.SMART when loaded. It is set by the host, by a grid tap,
     * by the first preset when no icon was given, or by a successful upload reply.
     */
    private String iconUrl;
    private ImageGridAdapter iconAdapter;
    /**
     * Stays -1 when the icon came from setNameAndIcon. A grid tap stores the tapped grid position,
     * which is at least 1 because cell 0 opens the camera. updateNameAndImage branches on this
     * value.
     */
    private int selectedIndex = -1;
    private String token;
    private String errorMsg;
    private String okMsg;
    private String failedMsg;
    private ImageView iconView;
    private EditText nameEdit;
    private GridView gridView;
    private TextView titleView;
    private ImageView rightIconView;
    private TextView rightTextView;
    private View progressView;
    /**
     * Permission names added from writePerCheck's dialog and then requested together; this class
     * never removes entries.
     */
    private List<String> pendingPermissions = new ArrayList<>();
    private PopupWindow popupWindow;
    /**
     * Output target handed to the camera. It is kept in a field because the camera result handler
     * crops from here, not from the returned Intent.
     */
    private Uri imageUri;
    /**
     * Written by cropRawPhoto before the crop starts and read by the crop-result thread, so the
     * crop's output file can be found again after the activity result.
     */
    private String tempImagePath;
   /**
    * Decided once in initView. When false, analysisData adopts the first preset as the icon.
    */
   private boolean hasIcon = false;

    /**
     * Square crop size requested from the crop activity, and the bounds used to rescale the
     * cropped file before upload.
     */
    private static int outputWidth = 480;
    private static int outputHeight = 480;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData, because initData attaches the adapter to the gridView
        // that initView looks up.
        View view = inflater.inflate(R.layout.fragment_one_change, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        activity = getActivity();
        // Divides the screen width evenly among the columns. For example, a 1080-pixel-wide screen
        // gives 1080 / 5 = 216-pixel cells.
        itemSize = APP.getScreenSize(activity).x / columnCount;
        iconView = (ImageView) view.findViewById(R.id.iv_fragChageNam_icon);
        nameEdit = (EditText) view.findViewById(R.id.et_fragChageNam_name);
        gridView = (GridView) view.findViewById(R.id.gv_fragChageNam_grid);
        view.findViewById(R.id.iv_change_left).setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.tv_change_title);
        rightIconView = (ImageView) view.findViewById(R.id.iv_change_right);
        rightIconView.setVisibility(View.GONE);
        rightTextView = (TextView) view.findViewById(R.id.tv_change_right);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(this);
        progressView = view.findViewById(R.id.ll_horiz_progressView);
        progressView.setVisibility(View.GONE);
        // The empty listener makes the progress overlay clickable, so it takes the taps and the
        // controls under it do not respond while an upload runs.
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        titleView.setText(activity.getResources().getString(R.string.ChangeIcon));
        nameEdit.setText(name + "");
        nameEdit.setFocusable(true);

        nameEdit.setSelection(name.length());

        // A null or empty URL leaves hasIcon false, so the preset list's first entry becomes the
        // icon once it arrives.
        if (iconUrl == null || iconUrl.length() == 0) {
            hasIcon = false;
        } else {
            hasIcon = true;
            setIcon(iconUrl);
        }

    }

    private void initData() {
        // The stored token is sent with both the preset-list request and the upload.
        token = PrefsHelper.getInstance(activity).getString("token");
        errorMsg = getResources().getString(R.string.Error);
        okMsg = getResources().getString(R.string.OK);
        failedMsg = getResources().getString(R.string.Failed);

        iconAdapter = new ImageGridAdapter(getActivity());
        gridView.setAdapter(iconAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cell 0 is the camera entry and is handled by the host activity, which must be a
                // ChangeNameActivity for this cast to succeed. Other cells are offset by one:
                // tapping position 3 uses bean index 2.
                if (position == 0) {
                    ((ChangeNameActivity) activity).cameraPerCheck();
                } else {
                    selectedIndex = position;
                    iconUrl = iconAdapter.getBean(position - 1).getUrl();
                    setIcon(iconUrl);
                }
            }
        });
        // Runs once per view creation, so the grid is filled asynchronously after the view is
        // returned.
        getImageList();
    }

    /**
     * Can be called from OkHttp callback threads, so the visibility change is posted to the UI
     * thread. Nothing happens if the activity is already destroyed.
     */
    public void showProgress(final boolean show) {
        if (!CommonUtils.isActivityDestroyed(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        progressView.setVisibility(View.VISIBLE);
                    } else {
                        progressView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public String getName() {
        // Reads the live text, so the user's edits are included rather than the value passed to
        // setNameAndIcon.
        return nameEdit.getText().toString();
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Resets selectedIndex so updateNameAndImage takes the -1 branch. If the views do not exist
     * yet (gridView is null), the values wait in fields and initView applies them.
     */
    public void setNameAndIcon(String name, String iconUrl) {
        selectedIndex = -1;
        this.name = name;
        this.iconUrl = iconUrl;
        if (gridView != null) {
            nameEdit.setText(name + "");
            if (iconView != null) {
                setIcon(iconUrl);
            }
        }
    }

    /**
     * Loads OtherCode.SMART plus the path with Glide, applies ImageTransformation, and caches the
     * source data on disk. The load is posted to the UI thread so upload callbacks can call this,
     * and it is skipped once the activity is destroyed.
     */
    private void setIcon(final String url) {
        if (!CommonUtils.isActivityDestroyed(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getActivity())
                            .load(OtherCode.SMART + url)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .transform(new ImageTransformation(getActivity()))
                            .into(iconView);
                }
            });
        }
    }

    private void getImageList() {
        // Form body holds the stored token and a fixed type of "2".
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("type", "2");
        HttpUtils.request(activity, NetworkUtilsCode.GET_IMAGE_LIST, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.logDebug("aaaaa  OneChangeFragment", "IOException e = " + e.getMessage());
                // Cancelled calls are only logged; any other failure shows the failed message.
                if (call.isCanceled()) {
                    LogUtil.logDebug("aaaaa  OneChangeFragment", "call.isCanceled()");
                } else {
                    LogUtil.logDebug("aaaaa  OneChangeFragment", "call. ! isCanceled()");
                    CommonUtils.showShortToast(activity, failedMsg);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An empty body, unparsable JSON or any code other than 200 shows the error
                // message. Only a 200 reply passes the raw string on to analysisData.
                if (!call.isCanceled()) {
                    if (response == null || response.body() == null) {
                        CommonUtils.showShortToast(activity, errorMsg);
                        return;
                    }
                    // The body can be read only once, so the string is kept and parsed twice:
                    // fastjson reads the code here, and Gson maps the full object in analysisData.
                    String reg = response.body().string();
                     LogUtil.logDebug("aaaaa  OneChangeFragment reg", "" + reg);
                    if (reg == null){
                        CommonUtils.showShortToast(activity, errorMsg);
                        return;
                    }
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(reg);
                        int code = jsonObject.getIntValue("code");
                        if (code == 200) {
                            analysisData(reg);
                        } else {
                            CommonUtils.showShortToast(activity, errorMsg);
                        }
                    } catch (Exception e) {
                        CommonUtils.showShortToast(activity, errorMsg);
                        return;
                    }
                } else {
                    LogUtil.logDebug("aaaaa  OneChangeFragment", "call.isCanceled()");
                }
            }
        });
    }

    /**
     * Maps the reply to ChangeNameBean with Gson. An empty or missing data list shows the error
     * message and leaves the grid as it was.
     */
    private void analysisData(String reg) {
        com.google.gson.Gson jsonMapper = new com.google.gson.Gson();
        ChangeNameBean changeNameBean = jsonMapper.fromJson(reg, ChangeNameBean.class);
        final List<OneChangeBean> oneChangeBeanList = changeNameBean.getData();

        if (oneChangeBeanList == null || oneChangeBeanList.size() == 0){
            CommonUtils.showShortToast(activity, errorMsg);
            return;
        }
        // addAll and the notify in flushGridView are posted separately, but both go onto the main
        // thread's queue in order, so the grid is refreshed after the items are added.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iconAdapter.addAll(oneChangeBeanList);
            }
        });

        flushGridView();

        // Without an icon from the host, the first preset becomes the current icon and is shown at
        // once.
        if (!hasIcon) {
            iconUrl = oneChangeBeanList.get(0).getUrl();
            setIcon(iconUrl);
        }
    }

    private void flushGridView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iconAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Grid cell 0 is the camera image and cell n shows items[n - 1], so getCount is the item count
     * plus one. With 4 presets the grid has 5 cells.
     */
    class ImageGridAdapter extends BaseAdapter {

        private ArrayList<OneChangeBean> items = new ArrayList<>();
        // the first cell is the camera entry
        private int extraCount = 1;

        private Activity context;

        public ImageGridAdapter(Activity context) {
            this.context = context;
        }

        public void add(OneChangeBean oneChangeBean) {
            this.items.add(oneChangeBean);
        }

        public void addAll(List<OneChangeBean> oneChangeBeanList) {
            this.items.addAll(oneChangeBeanList);
        }

        @Override
        public int getCount() {
            if (items == null) {
                return extraCount;
            } else {
                return extraCount + items.size();
            }
        }

        public OneChangeBean getBean(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getBean(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A recycled cell may have been the shrunken camera cell, so the layout params are
            // reset to full size on every call before any adjustment.
            if (convertView == null) {
                convertView = new XCRoundImageView(context);
            }
            imageView = (ImageView) convertView;
            imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));

            if (position == 0) {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                // The camera cell is drawn 5 pixels smaller in each direction, so a 216-pixel cell
                // becomes 211 by 211.
                params.width -= 5;
                params.height -= 5;
                imageView.setLayoutParams(params);
                imageView.setImageResource(R.drawable.camera2);
            } else {
                // Preset cells load their image by bean index position - 1, matching the offset
                // used in onItemClick.
                Glide.with(context)
                    .load(OtherCode.SMART + getBean(position - 1).getUrl())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageView);
            }

            return imageView;
        }
    }

    /**
     * The gallery result comes back to onActivityResult under request code 4100.
     */
    private void openPick() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 4100);
    }

    /**
     * Works only when external storage is mounted; otherwise it shows the error message. The
     * parent temp directory is created first so the camera can write the file.
     */
    public void showCamera() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File head_image = new File(Environment.getExternalStorageDirectory(), "/temp/temp_head_image.jpg");
            if (!head_image.getParentFile().exists()){
                head_image.getParentFile().mkdirs();
            }
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(activity,activity.getPackageName() + ".fileprovider", head_image);
            } else {
                imageUri = Uri.fromFile(head_image);
            }
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // The camera result returns under 4099, and the handler then crops the file behind
            // imageUri.
            startActivityForResult(intentCamera, 4099);
        } else {
            CommonUtils.showShortToast(activity, errorMsg);
        }
    }

    /**
     * Each call builds a new bottom popup whose camera, photo and cancel buttons are routed to
     * onClick. Because it is focusable, touchable outside and has a background drawable, a tap
     * outside closes it.
     */
    public void showPopWindow() {

        View popupWindow_view  = View.inflate(activity, R.layout.popup_window_bottom, null);
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow_view.findViewById(R.id.btn_camera).setOnClickListener(this);
        popupWindow_view.findViewById(R.id.btn_photo).setOnClickListener(this);
        popupWindow_view.findViewById(R.id.btn_cancel).setOnClickListener(this);

        popupWindow.setContentView(popupWindow_view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x5e000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.popup_window_anim);
        popupWindow.showAtLocation(nameEdit, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0 );

    }

    /**
     * Goes straight to showCamera; the permission-checked route is writePerCheck.
     */
    private void cameraPerCheck() {
        showCamera();
    }

    /**
     * If write permission is missing, an explanation dialog appears. Confirming adds the
     * permission to the pending list and requests it, while cancelling requests only what was
     * already pending. If the permission is already held, any pending permissions are requested;
     * if none are pending, the camera opens.
     */
    private void writePerCheck() {

        if ( !CommonUtils.hasPermission(activity,android.Manifest.permission.WRITE_EXTERNAL_STORAGE )) {
            String permissionTitle = activity.getResources().getString(R.string.WritePermissionTitle);
            String permissionMsg = activity.getResources().getString(R.string.WritePermissionMsg);
            DialogUtil.showOkCancelDialog(activity, permissionTitle, permissionMsg, new PermissionHandler() {
                @Override
                public void permission() {
                    pendingPermissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (!pendingPermissions.isEmpty()) {
                        String[] permissions =  pendingPermissions.toArray(new String[pendingPermissions.size()]);
                        PermissionUtils.requestPermissions(activity, permissions);
                    }
                }

                @Override
                public void cancel() {
                    if (!pendingPermissions.isEmpty()) {
                        String[] permissions =  pendingPermissions.toArray(new String[pendingPermissions.size()]);
                        PermissionUtils.requestPermissions(activity, permissions);
                    }
                }
            });
            // When the dialog path is taken, the camera is opened later from
            // onRequestPermissionsResult, not here.
            return;
        }

        if (!pendingPermissions.isEmpty()) {
            String[] permissions =  pendingPermissions.toArray(new String[pendingPermissions.size()]);
            PermissionUtils.requestPermissions(activity, permissions);
        } else {
            showCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denied permission ends the method only when shouldShowRequestPermissionRationale
        // returns true, and that return also skips the super call. In every other case, including
        // all granted, the loop finishes and the camera opens.
        if (requestCode == 2) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                    if (showRequestPermission) {
                        return;
                    }
                }
            }
            showCamera();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        // The popup buttons start their action first and then dismiss the popup if it is still
        // showing.
        switch (v.getId()) {
            case R.id.iv_change_left:
                activity.finish();
                break;
            case R.id.tv_change_right:
                updateNameAndImage();
                break;
            case R.id.btn_camera:
                cameraPerCheck();
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                break;
            case R.id.btn_photo:
                openPick();
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                break;
            case R.id.btn_cancel:
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logDebug("aaaaa  OneChangeFragment" , "requestCode=  "+requestCode);
        // A result code of 0 (RESULT_CANCELED) ends handling for every request code.
        if (resultCode == 0) {
            return;
        }
        switch (requestCode) {
            case 4099:
                // Crops the camera's output file through the URI saved in showCamera.
                cropRawPhoto(imageUri);
                break;
            case 4100:
                if (data != null) {
                    // Above API 19 the picked URI is cropped directly. Otherwise it is first
                    // resolved to a file path through MediaStore and wrapped as a file URI.
                    if (Build.VERSION.SDK_INT > 19) {
                        handleImageOnKitKat(data);
                    } else {
                        handleImageBeforeKitKat(data);
                    }
                }
                break;
            case 4101:
                LogUtil.logDebug("aaaaa  OneChangeFragment", "setImageToHeadView()111");
                // Rescaling, saving and uploading the crop run on a new thread so file work stays
                // off the UI thread. The upload callbacks post their own UI changes.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        Bitmap bitmap = FileUtil.scaleBitmap(tempImagePath,outputWidth,outputHeight);
                        FileUtil.saveBitmap(tempImagePath,bitmap);
                        upload(new File(tempImagePath));
                    }
                }.start();
                break;
            default:
                break;
        }
    }

    /**
     * Writes the bitmap from the "data" extra into Ask/okkk.jpg as PNG at quality 90 and uploads
     * that file. When the intent has no extras, nothing happens.
     */
    private void setImageToHeadView(Intent data) {
        LogUtil.logDebug("aaaaa  OneChangeFragment", "setImageToHeadView()111");
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap bitmap = (Bitmap) extras.getParcelable("data");
            LogUtil.logDebug("aaaaa  OneChangeFragment", "setImageToHeadView()222");
            File fileRoot = new File(Environment.getExternalStorageDirectory(),"Ask");
            fileRoot.mkdirs();
            File file = new File(fileRoot,  "okkk.jpg");
            FileOutputStream out;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
            }catch (FileNotFoundException e) {
                e.printStackTrace();
            }catch (IOException e){
                e.printStackTrace();
            }
            upload(file);
        }
    }
    private void handleImageOnKitKat(Intent data) {
        Uri uri = data.getData();
        cropRawPhoto(uri);
    }
    private void handleImageBeforeKitKat(Intent data) {
        Uri uri = data.getData();
        String imagePath =queryImagePath(uri,null);
        displayAndUpdateImage(imagePath);
    }
    /**
     * Returns the MediaStore DATA column of the first row, or null when the query gives no cursor
     * or an empty one.
     */
    private String queryImagePath(Uri externalContentUri, String selection) {
        String path = null;
        Cursor cursor = activity.getContentResolver().query(externalContentUri, null,selection,null,null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
    private void displayAndUpdateImage(String imagePath) {
        LogUtil.logDebug("aaaaa  OneChangeFragment", "displayAndUpdateImage: "+imagePath);
        LogUtil.writeLog("aaaaa  OneChangeFragment", "displayAndUpdateImage: " + imagePath);
        cropRawPhoto( Uri.fromFile( new File(imagePath) ) );
    }

    /**
     * Builds a crop request with a 1:1 aspect ratio. The outputX and outputY extras are sent only
     * on API levels up to O.
     */
    private void cropRawPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                intent.putExtra("outputX", outputWidth);
                intent.putExtra("outputY", outputHeight);
        }
        intent.putExtra("scale", true);

        // The crop writes into temp/okkk.jpg instead of returning a bitmap (return-data is false),
        // and its path is saved in tempImagePath for the 4101 handler.
        File dirFile = new File(Environment.getExternalStorageDirectory(), "temp");
        dirFile.mkdirs();
        File file = new File(dirFile, "okkk.jpg");
        // Deleting and recreating the file leaves the crop an empty target, so no bytes from an
        // earlier crop remain.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        tempImagePath = file.getAbsolutePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 4101);
    }


    private void updateNameAndImage() {
        // -1 (icon from the host) calls inittilaUpdate, and any grid position calls serverUpdate.
        // The 0 case does nothing, and a tap on cell 0 never stores 0 because it opens the camera
        // instead.
        switch (selectedIndex){
            case -1:
                inittilaUpdate();
                break;
            case  0:
                break;
            default:
                serverUpdate();
                break;
        }
    }

    private void inittilaUpdate() {

    }

    private void serverUpdate() {

    }

    /**
     * Shows progress and builds a multipart form with the file as part "filename" plus the token.
     * It is posted to UPLOAD_PIC with a "version" header of 4 on a newly created OkHttpClient.
     */
    private void upload(File file) {
        showProgress(true);
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("filename", file.getName(), fileBody)
                .addFormDataPart("token", this.token)
                .build();
        // Logs only whether the token is present, never its value.
        LogUtil.logDebug("aaaaa  OneChangeFragment", "upload   token   " + (this.token == null ? "null" : "***"));
        LogUtil.logDebug("aaaaa  OneChangeFragment", "file.getName()  =" + file.getName());


        Request okHttpRequest = new Request.Builder()
                .url(NetworkUtilsCode.UPLOAD_PIC)
                .addHeader("version","4")
                .post(requestBody)
                .build();

        final Call mcall = okHttpClient.newCall(okHttpRequest);

        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Both callbacks hide the progress overlay first, so it never stays visible after
                // the request ends.
                showProgress(false);
                CommonUtils.showShortToast(activity, failedMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                showProgress(false);
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, failedMsg);
                    return;
                }
                String reg = response.body().string();
                LogUtil.logDebug("aaaaa  OneChangeFragment reg", "" + reg);
                LogUtil.writeLog("aaaaa  OneChangeFragment reg", "" + reg );
                if (reg == null){
                    CommonUtils.showShortToast(activity, errorMsg);
                    return;
                }
                try {
                    JSONObject jsonObject = JSONObject.parseObject(reg);
                    int code = jsonObject.getIntValue("code");
                    // On code 200 the reply's "data" string becomes iconUrl and is shown at once;
                    // any other code or a parse failure shows the error message.
                    if (code == 200) {
                        iconUrl = jsonObject.getString("data");
                        setIcon(iconUrl);
                        CommonUtils.showShortToast(activity,okMsg);
                    } else {
                        CommonUtils.showShortToast(activity,errorMsg);
                    }
                } catch (Exception e) {
                    CommonUtils.showShortToast(activity, errorMsg);
                }
            }
        });
    }


}
