/*
 * Collects the surge strip's unique ID, either typed into the ID field or scanned with
 * CaptureActivity. Every text change goes to StepListener.goToStepWithInfo(3, text), and Next asks
 * for step 3. Scanning first checks the camera permission. Without it, a dialog asks the user and,
 * on confirm, PermissionUtils requests the permission. onRequestPermissionsResult then starts the
 * scanner if request code 2 was granted. A successful scan returns "codedContent" to
 * onActivityResult, which writes it into the ID field, so it also reaches the listener through the
 * text watcher.
 */
package com.tortera.smarthome.fragment.adddevice;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.listener.PermissionHandler;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.PermissionUtils;
import com.tortera.smarthome.zxing.activity.CaptureActivity;

public class ThreeSurgePlugFragment extends Fragment {

    private Activity activity;
    private StepListener listener;

    private ImageView iconView;
    private TextView info1View;
    private TextView info2View;
    private Button nextButton;

    private TextView cameraButton;
    private EditText idInput;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Results for other request codes pass straight to the superclass.
        int REQUEST_EXTERNAL_CAMERA = 2;
        if (requestCode == REQUEST_EXTERNAL_CAMERA) {
            // Only the first result is checked, since the camera is the only permission requested
            // here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //同意权限
                startActivityToCapture();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * These hold the title and message for the permission dialog, loaded in initData.
     */
    String wifiNameHolder, certHolder;

    private void cameraPerCheck() {
        boolean hasCameraPermission = CommonUtils.hasPermission(activity, Manifest.permission.CAMERA);
        if (!hasCameraPermission) {//没有权限
            DialogUtil.showOkCancelDialog(activity, wifiNameHolder, certHolder, new PermissionHandler() {

                @Override
                public void permission() {
                    PermissionUtils.requestPermissions(activity, new String[]{Manifest.permission.CAMERA});
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            startActivityToCapture();
        }
    }

    private void startActivityToCapture() {
        Intent i = new Intent(activity, CaptureActivity.class);
        // The scan result comes back in onActivityResult under REQUEST_CODE.
        startActivityForResult(i, REQUEST_CODE);
    }

    private final int REQUEST_CODE = 0x101;

    public void initListener(StepListener stepListener) {
        listener = stepListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_mini_plug, null);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        iconView = view.findViewById(R.id.iv_oneMini_icon);

        view.findViewById(R.id.iv_oneMini_icon1).setVisibility(View.GONE);

        info1View = view.findViewById(R.id.tv_oneMini_info1);
        info2View = view.findViewById(R.id.tv_oneMini_info2);

        nextButton = view.findViewById(R.id.btn_oneMini_next);

        cameraButton = view.findViewById(R.id.btn_oneMini_Camera);

        idInput = view.findViewById(R.id.et_oneMini_MyId);
    }

    /**
     * Returns whatever the field holds, whether typed or filled in by a scan.
     */
    public String getIdCode() {
        return idInput.getText().toString();
    }

    private void initData() {
        activity = getActivity();

        iconView.setImageResource(R.drawable.strip_scan);

        String FlipMe = activity.getResources().getString(R.string.FlipMe);
        String UniqueIDName = activity.getResources().getString(R.string.UniqueIDName);
        wifiNameHolder = activity.getResources().getString(R.string.CameraPermissionTitle);
        certHolder = activity.getResources().getString(R.string.CameraPermissionMsg);

        info1View.setText(FlipMe);
        info2View.setVisibility(View.VISIBLE);
        info2View.setText(UniqueIDName);

        // The camera button and ID field are shown here, unlike the other fragments that share
        // this layout.
        cameraButton.setVisibility(View.VISIBLE);

        idInput.setVisibility(View.VISIBLE);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.goToStep(3);
                }
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraPerCheck();
            }
        });

        idInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (listener != null) {
                    listener.goToStepWithInfo(3, charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void setText(final String idCode) {
        // A scan result can arrive after the host is gone, so it is dropped then. Otherwise the
        // field is updated on the UI thread.
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                idInput.setText("" + idCode);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed scans leave the field unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    // A successful result with no data is ignored.
                    if (data == null)
                        return;
                    //处理扫描结果（在界面上显示）
                    String Idcode = data.getStringExtra("codedContent");
                    setText("" + Idcode);
                    break;
            }
        }
    }
}
