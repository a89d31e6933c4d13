/*
 * Runs a sign-up screen that collects an email, an emailed verification code, a full name, a
 * password typed twice and a time zone, then posts them as a form to the registration endpoint.
 * Requesting a code posts the email, and a 200 reply starts a countdown that the Handler drives
 * once a second, rewriting the send-code label until it re-enables it. The time zone picker shows
 * the server list when one has been parsed, and otherwise the list read from a bundled asset. View
 * changes are wrapped in runOnUiThread so the okhttp callbacks can call them, and one
 * progress-dialog field is shown before a request and dismissed in that request's callbacks. A
 * registration reply with a token stores name, token and email in preferences, then shows a dialog
 * whose cancel callback finishes the screen with RESULT_OK.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Response;
import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.tortera.smarthome.R;
import com.tortera.smarthome.adapter.ActivityListAdapter;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.listener.Callbacks;
import com.tortera.smarthome.listener.PermissionHandler;
import com.tortera.smarthome.util.OrderDb;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.Md5Util;
import com.tortera.smarthome.util.PrefsHelper;
import com.tortera.smarthome.code.msg.TimerJsonCode;
import com.tortera.smarthome.code.settings.TimeZoneListBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on both the send-code label and the register button, and onClick tells them
 * apart by view id.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    private Activity activity;

    private TextView sendCodeTV;
    private Button regisBtn;
    private EditText emailET;
    private EditText codeET;
    private EditText nameET;
    private View imageView;
    private CheckBox cbPsw;
    private EditText etPsw;
    private CheckBox cbPswConfirm;
    private EditText etPswConfirm;
    private EditText timezoneET;
    private AlertDialog timeZoneDialog;
    /**
     * Time zones parsed from the server reply. The list stays null until a getTimeZoneList
     * response parses, and while it is null, touching the time zone field starts a new fetch.
     */
    private List<TimerJsonCode> timeZones;
    /**
     * Time zones parsed from the bundled timezone.json in initData. getTimeZoneItems falls back to
     * this list while the server list is null.
     */
    private List<TimerJsonCode> timeZones2;
    /**
     * Set only by a tap in the picker dialog. While it is null, register() opens the picker
     * instead of submitting.
     */
    private TimerJsonCode selectedTimeZone = null;
    private OrderDb appSession;

    /**
     * Localized texts resolved once by initText, which runs near the start of initView before any
     * listener is attached.
     */
    private String sendCodeText;
    private String okButtonText;
    private String successTitle;
    private String errorTitle;
    private String failedTitle;
    private String sendCodeOkMsg;
    private String registeredMsg;
    private String registeredOkMsg;
    private String enterAddressMsg;
    private String checkInternetMsg;
    private String sendCodeFailMsg;
    private String codeErrorMsg;
    private String beingRegisteredMsg;
    private String emailFormatErrMsg;
    private String passwordRuleMsg;
    private String passwordMismatchMsg;
    private String enterFullNameMsg;
    private String enterCodeMsg;
    private String enterPasswordMsg;
    private String enterPasswordAgainMsg;



    /**
     * Message code for the countdown Handler. It only needs to differ from msgReserved, which the
     * Handler accepts and ignores.
     */
    private final int msgCountdown = 0x1002;
    private final int msgReserved = 0x1003;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        // Must be assigned before initText, which reads its resources through this field.
        activity = this;
        initText();
        sendCodeTV = (TextView) findViewById(R.id.tv_register_sendCode);
        sendCodeTV.setOnClickListener(this);
        regisBtn = (Button) findViewById(R.id.btn_register_register);
        regisBtn.setOnClickListener(this);
        emailET = (EditText)findViewById(R.id.et_register_email);
        codeET = (EditText)findViewById(R.id.et_register_email_verification);
        nameET = (EditText)findViewById(R.id.et_register_full_name);
        imageView = findViewById(R.id.iv_register_p);
        // Makes the image a square one third of the screen width.
        setLayoutPara(imageView);
        cbPsw = (CheckBox) findViewById(R.id.cb_register_psw);
        etPsw = (EditText)findViewById(R.id.et_register_psw);
        // Checked shows the password as plain text and unchecked masks it. In both cases the caret
        // is put after the last character so typing continues at the end.
        cbPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    etPsw.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    etPsw.setSelection(etPsw.getText().toString().length());
                }else{
                    etPsw.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    etPsw.setSelection(etPsw.getText().toString().length());
                }
            }
        });
        etPswConfirm = (EditText)findViewById(R.id.et_register_psw_confirm);
        cbPswConfirm = (CheckBox) findViewById(R.id.cb_register_psw_confirm);
        // Same show/hide toggle as above, applied to the confirmation field.
        cbPswConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    etPswConfirm.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    etPswConfirm.setSelection(etPswConfirm.getText().toString().length());
                }else{
                    etPswConfirm.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    etPswConfirm.setSelection(etPswConfirm.getText().toString().length());
                }
            }
        });
        timezoneET =  (EditText)findViewById(R.id.et_register_time_zone);
        // Returns true for every touch, so the field consumes its touches and the picker replaces
        // typing. Only ACTION_DOWN opens the picker. If the server list has not arrived, it is
        // fetched first, and the dialog opens on either outcome so the asset list can serve after
        // a failure.
        timezoneET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        CommonUtils.hideKeyboard(activity);
                        if (timeZones == null){
                            getTimeZoneList(new Callbacks.ResultCallback() {
                                @Override
                                public void onSuccess() {
                                    dialogList(activity);
                                }
                                @Override
                                public void onError() {
                                    dialogList(activity);
                                }
                            });
                        }else{
                            dialogList(activity);
                        }
                        break;
                }
                return true;
            }
        });
        final ScrollView scrollView = findViewById(R.id.scrollView1);
        // Keeps the form scrollable above the soft keyboard by adjusting the scroll view's bottom
        // margin.
        fixSoftInputExceedsScreenIssue(scrollView);
    }

    @Override
    protected void initData() {
        appSession = APP.getDataHelper(activity);
        setLeftImageVisible(true);
        setBaseTitle(getResources().getString(R.string.Register));

        // The asset text is parsed with a Gson TypeToken because a plain List class literal would
        // lose the TimerJsonCode element type.
        String json = CommonUtils.readAsset("timezone.json",activity);
        LogUtil.logDebug("timezone", json);

        Gson jsonMapper = new Gson();
        timeZones2 = jsonMapper.fromJson(json, new com.google.gson.reflect.TypeToken<List<TimerJsonCode>>(){}.getType());
        // Starts the server fetch with no callback. A parsed reply silently takes precedence over
        // the asset list in later pickers.
        getTimeZoneList(null);
    }

    private void initText() {
        errorTitle = activity.getResources().getString(R.string.Error);
        failedTitle = activity.getResources().getString(R.string.Failed);
        successTitle = activity.getResources().getString(R.string.Success);
        sendCodeOkMsg = activity.getResources().getString(R.string.SendCodeOK);
        okButtonText = activity.getResources().getString(R.string.OK);
        registeredMsg = activity.getResources().getString(R.string.Registered);
        sendCodeText = activity.getResources().getString(R.string.SendCode);

        enterAddressMsg = getResources().getString(R.string.EnterYourAddr);
        checkInternetMsg = getResources().getString(R.string.CheckInternet);
        sendCodeFailMsg = getResources().getString(R.string.SendCodeFail);
        codeErrorMsg = getResources().getString(R.string.CodeError);
        beingRegisteredMsg = getResources().getString(R.string.BeingRegistered);
        registeredOkMsg = getResources().getString(R.string.RegisteredOK);
        emailFormatErrMsg = getResources().getString(R.string.EmailFormatErr);
        enterCodeMsg = getResources().getString(R.string.EnterCode);
        enterFullNameMsg = getResources().getString(R.string.EnterFullName);
        enterPasswordMsg = getResources().getString(R.string.EnterYourPW);
        enterPasswordAgainMsg = getResources().getString(R.string.EnterYourPWa);
        passwordMismatchMsg = getResources().getString(R.string.RegisDontMatch);
        passwordRuleMsg = getResources().getString(R.string.PWRule);
    }

    private void setLayoutPara(View imageView) {
        // Example: a 1080-pixel-wide screen gives 360, so the view becomes 360 by 360.
        int w = APP.getDisplayMetrics(activity).widthPixels;
        int imgWidth = w/3;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width  = imgWidth;
        params.height = imgWidth;
        imageView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_register_register:
                register();
                break;
            case R.id.tv_register_sendCode:
                CommonUtils.hideKeyboard(activity);
                String email = emailET.getText().toString();
                // An invalid address only shows a dialog. A valid one disables the label, posts
                // the request and shows the progress dialog that the request's callbacks close.
                if (!CommonUtils.isValidEmail(email)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.showSimpleDialog(activity,enterAddressMsg, okButtonText);
                        }
                    });
                }else{
                    setSendCodeEnabled(false);
                    sendEmailCode(email);
                    dialogView();
                }
                break;
        }
    }

    /**
     * Besides toggling clickability, this restores the plain label text, which drops any countdown
     * suffix such as "(12)".
     */
    private void setSendCodeEnabled(final boolean b) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendCodeTV.setText(sendCodeText);
                sendCodeTV.setEnabled(b);
            }
        });
    }
    private void setSendCodeText(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendCodeTV.setText(msg);
            }
        });
    }
    private void setRegisterEnabled(final boolean b) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                regisBtn.setEnabled(b);
            }
        });
    }
    private void setTimeZone(final String timezone) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timezoneET.setText(timezone);
            }
        });
    }

    /**
     * The concatenation turns the argument into a String before it reaches Toast.
     */
    private void toast(String text){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity,text+"",Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Validates in a fixed order, and the first failing check shows its message and returns: email
     * format, non-empty code, non-empty name, each password at least 6 characters, the two
     * passwords equal, and a chosen time zone.
     */
    private void register() {
        CommonUtils.hideKeyboard(activity);
        String email = emailET.getText().toString();
        if (!CommonUtils.isValidEmail(email)){
            toast(emailFormatErrMsg);
            return;
        }

        String code = codeET.getText().toString();
        if (code == null || code.length() == 0) {
            toast(enterCodeMsg);
            return;
        }

        String name = nameET.getText().toString();
        if (name == null || name.length() == 0) {
            toast(enterFullNameMsg);
            return;
        }

        String sPW = etPsw.getText().toString();
        // Example: "abc12" has length 5 and is rejected with the rule message, while "abc123"
        // passes.
        if (sPW == null || sPW.length() < 6) {
            toast(passwordRuleMsg);
            return;
        }
        String sPwC = etPswConfirm.getText().toString();
        if (sPwC == null || sPwC.length() < 6) {
            toast(passwordRuleMsg);
            return;
        }
        if (!sPW.equals(sPwC)) {
            toast(passwordMismatchMsg);
            return;
        }

        // A missing time zone produces no message. The picker opens so the user can choose one,
        // and the register button must be pressed again afterwards.
        if (selectedTimeZone == null) {
            dialogList(activity);
            return;
        }

        // The progress dialog and the disabled button stay up until one of the request callbacks
        // below closes and re-enables them, so a second submit cannot start meanwhile.
        dialogView();
        setRegisterEnabled(false);
        // The server receives the Md5Util digest of the password, not the typed text. The time
        // zone is sent both as its id, turned into a string, and as its value.
        String MD5pwd = Md5Util.md5(sPW);
        FormBody.Builder builder = new FormBody.Builder()
                .add("name", name)
                .add("pwd", MD5pwd)
                .add("email", email)
                .add("code", code)
                .add("timeZoneID", "" + selectedTimeZone.getId())
                .add("timeZone", selectedTimeZone.getTimeZoneValue());

        HttpUtils.request(activity, NetworkUtilsCode.REGISTER, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // A network failure closes the progress dialog, re-enables the button and asks the
                // user to check the connection.
                closeDialogView();
                setRegisterEnabled(true);
                toast(checkInternetMsg);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // The progress dialog and the button are reset before the reply is inspected, so
                // every outcome below leaves the form usable again.
                closeDialogView();
                setRegisterEnabled(true);
                if (response == null || response.body() == null) {
                    toast(sendCodeFailMsg);
                    return;
                }
                String res = response.body().string();
                if (res == null) {
                    toast(sendCodeFailMsg);
                    return;
                }

                try {
                    JSONObject jo = JSONObject.parseObject(res);
                    int isSuccess = jo.getIntValue("code");

                    // Maps the reply's "code" field to an outcome. 200 means success, 116 and 117
                    // mean a wrong verification code, 103 means the email is already registered,
                    // and any other value shows the generic failure title.
                    switch (isSuccess) {
                        case 200:
                            JSONObject jsonObject = jo.getJSONObject("data");
                            String token = "";
                            if (jsonObject != null)
                                token = jsonObject.getString("token");

                            // A 200 reply without a non-empty data.token counts as failure, and
                            // nothing is stored.
                            if (token == null || token.length() == 0) {
                                CommonUtils.showShortToast(activity, failedTitle);
                                return;
                            }
                            // The preferences are written before the dialog appears, so they are
                            // already set when the screen finishes.
                            PrefsHelper.getInstance(activity).putString("name", name);
                            PrefsHelper.getInstance(activity).putString("token", token);
                            PrefsHelper.getInstance(activity).putString("email", email);

                            showDialogAndFinish(activity,registeredOkMsg,okButtonText);
                            break;
                        case 117:
                        case 116:
                            CommonUtils.showShortToast(activity, codeErrorMsg);
                            break;
                        case 103:
                            CommonUtils.showShortToast(activity, beingRegisteredMsg);
                            break;
                        default:
                            toast(failedTitle);
                    }

                } catch (Exception e) {
                    // Reached when the body is not valid JSON or a field read throws, and it shows
                    // the error title.
                    CommonUtils.showShortToast(activity, errorTitle);
                }
            }
        });

    }

    /**
     * The dialog's permission() branch does nothing. Only cancel() sets RESULT_OK and finishes the
     * given activity.
     */
    public void showDialogAndFinish(final Activity context, final String title, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showDialogWithListener(context, title, msg, new PermissionHandler() {
                    @Override
                    public void permission() {

                    }

                    @Override
                    public void cancel() {
                        setResult(RESULT_OK);
                        context.finish();
                    }
                });
            }
        });
    }

    /**
     * Builds a new dialog, ListView and adapter on every call, filled from getTimeZoneItems. A tap
     * stores the chosen item, writes its name into the field and dismisses the dialog.
     */
    public void dialogList(final Activity context) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder listDialog = new AlertDialog.Builder(context);
                final ListView listView = new ListView(context);
                final TimeZoneAdapter adapter = new TimeZoneAdapter(context);
                adapter.addAll(getTimeZoneItems());
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedTimeZone = adapter.getItem(position);

                        setTimeZone(selectedTimeZone.getTimeZoneName());
                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // timeZoneDialog holds the dialog from the latest dialogList call,
                                // which is the one containing this list.
                                timeZoneDialog.dismiss();
                            }
                        });
                    }

                });
                listDialog.setView(listView);
                timeZoneDialog = listDialog.show();
                Display d = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams p = timeZoneDialog.getWindow().getAttributes();
                // Limits the dialog to 70% of the display height. For example, a 2000-pixel
                // display gives 1400.
                p.height = (int) (d.getHeight() * 0.7);
                timeZoneDialog.getWindow().setAttributes(p);
            }
        });
    }

    /**
     * Returns a new list on each call. It holds the server list if present, otherwise the asset
     * list, and is empty when both are null.
     */
    private List<TimerJsonCode> getTimeZoneItems() {
        List<TimerJsonCode> items = new ArrayList<>();
        if (timeZones == null) {
            if (timeZones2!=null)
                items.addAll(timeZones2);
            return items;
        }
        items.addAll(timeZones);
        return items;
    }

    /**
     * Reuses the recycled row when one is given, otherwise inflates dialog_one, and shows each
     * time zone's name left-aligned in its message text view.
     */
    class TimeZoneAdapter extends ActivityListAdapter<TimerJsonCode> {
        private Activity context;

        public TimeZoneAdapter(Activity context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TimerJsonCode lightItem = this.getItem(position);
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.dialog_one, null);
            }
            TextView tvName = convertView.findViewById(R.id.tv_dialog_msg);
            tvName.setGravity(Gravity.LEFT);
            tvName.setText(lightItem.getTimeZoneName());
            return convertView;
        }
    }

    private void checkEmail(String email) {
        FormBody.Builder builder = new FormBody.Builder().add("email", email);
        // Posts the email to the validation endpoint. A network failure re-enables the send-code
        // label and shows the connection message, and a reply is accepted without being read.
        HttpUtils.request(activity, NetworkUtilsCode.VALIDATE_EMAIL, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                setSendCodeEnabled(true);
                toast(checkInternetMsg);
                LogUtil.logDebug("aaaaa register", e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
            }
        });
    }

    /**
     * Both callbacks first close the progress dialog and re-enable the label. A 200 reply disables
     * the label again, confirms the send and starts the countdown, 103 reports an address that is
     * already registered, and any other code shows the send failure message.
     */
    private void sendEmailCode(String email) {
        FormBody.Builder builder = new FormBody.Builder().add("email", email);
        HttpUtils.request(activity, NetworkUtilsCode.SEND_REGISTER_CODE, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                closeDialogView();
                setSendCodeEnabled(true);
                toast(checkInternetMsg);
                LogUtil.logDebug("aaaaa register", e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                closeDialogView();
                setSendCodeEnabled(true);
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, sendCodeFailMsg);
                    return;
                }

                String res = response.body().string();
                if (res == null) {
                    CommonUtils.showShortToast(activity, sendCodeFailMsg);
                    return;
                }
                LogUtil.logDebug("aaaaa register", res);

                try {
                    JSONObject jo = JSONObject.parseObject(res);
                    int isSuccess = jo.getIntValue("code");
                    if (isSuccess == 200) {
                        setSendCodeEnabled(false);
                        dialog(sendCodeOkMsg);

                        // The first message is handled at once and drops the count to 59, showing
                        // "label(59)". Each later message comes 1000 ms after the one before, so
                        // "(1)" appears about 58 s later and the label is re-enabled about 59 s
                        // after start.
                        countdown = 60; // INIT
                        handler.sendEmptyMessage(msgCountdown);
                    } else if (isSuccess == 103){
                        dialog(registeredMsg);
                    } else {
                        CommonUtils.showShortToast(activity, sendCodeFailMsg);
                    }

                } catch (Exception e) {
                    CommonUtils.showShortToast(activity, errorTitle);
                }
            }
        });
    }

    /**
     * Remaining countdown steps, written by sendEmailCode and decremented only by the Handler.
     */
    private int countdown;

    /**
     * Posts an empty form. A parsed reply replaces timeZones and then calls onSuccess, while a
     * network failure shows a toast and calls onError. The callback may be null, as it is from
     * initData.
     */
    private void getTimeZoneList(final Callbacks.ResultCallback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        HttpUtils.request(activity, NetworkUtilsCode.GET_TIME_ZONE_LIST, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                CommonUtils.showShortToast(activity, failedTitle);
                if (callback != null) callback.onError();
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response == null || response.body() == null) {
                    return;
                }
                // A null response or body returns before the callback is reached.
                String res = response.body().string();
                LogUtil.logDebug("aaaaa register reg", ""+res);
                if (res == null) {
                    return;
                }

                try {
                    analysisTimeZoneList(res);
                    if (callback != null) callback.onSuccess();
                } catch (Exception e) {
                    // Any exception from parsing, including a reply that Gson maps to null, is
                    // reported as onError.
                    if (callback != null) callback.onError();
                }
            }
        });
    }

    /**
     * Deserializes the whole reply into TimeZoneListBean and keeps its data list. Malformed JSON
     * throws to the caller, which catches it.
     */
    public void analysisTimeZoneList(String json) {
        Gson jsonMapper = new Gson();
        TimeZoneListBean listBean = jsonMapper.fromJson(json, TimeZoneListBean.class);
        timeZones = listBean.getData();
    }

    /**
     * On every global layout pass, the hidden window height (root height minus the visible frame's
     * bottom) becomes the scroll view's bottom margin. For example, a root of 2000 with a visible
     * bottom of 1200 gives an 800 margin, and 0 once the keyboard closes. The cast requires the
     * scroll view's parent to be a LinearLayout.
     */
    private void fixSoftInputExceedsScreenIssue(final View scrollView) {
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                decorView.getWindowVisibleDisplayFrame(r);
                //calculate the difference between the root view height and the usable area from the r
                int diff = decorView.getRootView().getHeight() - r.bottom;
                //use the hidden height as the bottom margin of the scroll view

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                // requestLayout triggers another layout pass, so relayout is requested only when
                // the margin actually changes. Without this check the listener would keep
                // re-triggering itself.
                if (lp.bottomMargin != diff) {
                    lp.setMargins(0,0,0,diff);
                    scrollView.requestLayout();
                }
            }
        });
    }

    /**
     * Created in a field initializer, so it runs while the activity is constructed and binds to
     * that thread's looper. Messages arriving after onDestroy are dropped by the active check.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!active) // cancel after destroyed
                return;
            super.handleMessage(msg);
            switch (msg.what) {
                case msgCountdown:
                    // Each message lowers the count by one. While the count is positive it shows
                    // the remaining seconds and schedules the next message one second later, and
                    // at zero it restores the label and stops.
                    countdown--;
                    if (countdown > 0) {
                        setSendCodeText(sendCodeText + "(" + countdown + ")");
                        handler.sendEmptyMessageDelayed(msgCountdown, 1000);
                    } else {
                        setSendCodeEnabled(true);
                    }
                    break;
                case msgReserved:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Cleared in onDestroy so that the Handler ignores any message still queued.
     */
    private boolean active = true;

    /**
     * Holds only the most recently shown progress dialog, which closeDialogView dismisses if it is
     * still showing.
     */
    private AlertDialog progressDialog;

    private void closeDialogView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null and isShowing checks make repeated closes, for example from several
                // callbacks, harmless.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void dialogView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Inflates a new item_progress view each time and replaces the stored dialog
                // reference.
                View v = View.inflate(activity, R.layout.item_progress, null);
                progressDialog = DialogUtil.showCustomDialog(activity, v);
            }
        });
    }

    private void dialog(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showSimpleDialog(activity,msg, okButtonText);
            }
        });
    }

    /**
     * Clears the flag and removes all pending messages so the countdown stops once the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
        handler.removeCallbacksAndMessages(null);
    }
}
