/*
 * Signs a user in by email and password or through Facebook, keeps earlier accounts in a local
 * database, and opens ThreeActivity once a server token is stored. initView binds the widgets and
 * text watchers; initData then loads saved accounts, autofills one, and reads a bundled time zone
 * list. If a token is already saved, initData skips straight on; otherwise it fetches the server's
 * time zone list. The pswAutoFilled flag is shared by the watchers, autoFillUser and login: while
 * it is set, the password field holds only a placeholder label, and login sends the stored
 * password string instead of hashing the field. A first Facebook sign-in keeps its token in a
 * field until the user picks a time zone and the server accepts it.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Response;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tortera.smarthome.R;
import com.tortera.smarthome.ThreeActivity;
import com.tortera.smarthome.adapter.ActivityListAdapter;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.listener.Callbacks;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.Md5Util;
import com.tortera.smarthome.util.OrderDb;
import com.tortera.smarthome.util.PrefsHelper;
import com.tortera.smarthome.code.User;
import com.tortera.smarthome.code.msg.TimerJsonCode;
import com.tortera.smarthome.code.settings.TimeZoneListBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 登陆页面
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private String logTag = "aaaaa loginactivity";
    private EditText emailEdit, pswEdit;
    /**
     * Localized messages filled by initText, which initView runs before any toast or autofill can
     * use them.
     */
    private String loginErrorMsg, failedMsg, errorMsg, nameOrPswErrMsg, checkInternetMsg, enterPswMsg, emailFormatErrMsg;
    private TextView forgetPswView;
    private CheckBox popCheck, pswVisibleCheck;
    private ImageView popImage, popArrow;
    private String intentEmail;
    /**
     * The value sent as pwd: either the stored string of an autofilled account or the Md5Util hash
     * of the typed text; saveUser stores it after a successful login.
     */
    private String password;
    private TextView savePswView;
    /**
     * Localized label shown in the password field as a placeholder when an account with a saved
     * password is autofilled; while pswAutoFilled is set, login sends the stored string instead of
     * this text.
     */
    public String savePswLabel;
    private Activity activity;
    private CheckBox savePswCheck;
    private View thirdLoginLayout;
    private PopupWindow popupWindow;
    private int screenWidth, screenHeight;
    private AlertDialog progressDialog;
    private OrderDb dataHelper;
    /**
     * Account chosen in initData or from the popup; login reads its stored password only while
     * pswAutoFilled is set.
     */
    private User currentUser;
    private UserAdapter userAdapter;
    private AlertDialog timeZoneDialog;
    /**
     * Parsed from the bundled timezone.json asset and used whenever timeZoneListData from the
     * server is still null.
     */
    private List<TimerJsonCode> timeZones;
    private List<TimerJsonCode> timeZoneListData;
    /**
     * Request code for RegisterActivity; onActivityResult opens the main screen when that request
     * returns RESULT_OK.
     */
    private final int requestCode = 0x1001;
    /**
     * True only from the moment autoFillUser shows a saved-password placeholder until the first
     * later edit of either field, the visibility toggle, or a login with an empty field.
     */
    private boolean pswAutoFilled = false;
    private TimerJsonCode selectedTimeZone = null;
    private CallbackManager facebookCallbackManager;
    /**
     * Token from the Facebook server login, kept here rather than in preferences while a
     * first-time user picks a time zone; modifyTimeZone sends it and persists it only on success.
     */
    private String token = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * initData reads activity and intentEmail, so it depends on initView having set them first.
     */
    @Override
    protected void initData() {
        setBaseTitle(getResources().getString(R.string.Login));
        dataHelper = APP.getDataHelper(activity);
        // Saved accounts from OrderDb fill the popup adapter; the first one is the default unless
        // one matches the email passed in by the launching intent.
        ArrayList<User> uList = dataHelper.queryOrders();
        userAdapter = new UserAdapter();
        userAdapter.addAll(uList);
        for (int i = 0; i < uList.size(); i++) {
            LogUtil.logDebug(logTag, "uList " + uList.get(i).toString());
        }
        if (uList != null && uList.size() > 0) {
            this.currentUser = uList.get(0);
            if (this.intentEmail != null && this.intentEmail.length() > 0) {
                for (int i = 0; i < uList.size(); i++) {
                    User temp = uList.get(i);
                    String userName = temp.getName();
                    if (this.intentEmail.equals(userName)) {
                        this.currentUser = temp;
                        break;
                    }
                }
            }

            String psw = "";
            // Only a stored password longer than 10 characters counts as saved; saveUser stores an
            // empty string when the save box was unchecked, so such accounts fill the email alone.
            // A saved one shows savePswLabel in the field, not the stored value.
            if (this.currentUser.getPsw() != null && this.currentUser.getPsw().length() > 10) {
                psw = savePswLabel;
                LogUtil.logDebug(logTag, "nowUser psw saved");
            } else {
                LogUtil.logDebug(logTag, "nowUser psw not saved");
            }
            autoFillUser(this.currentUser.getName(), psw);
        }
        // The bundled list is parsed here so dialogList still has items if the server list never
        // arrives.
        String tz = CommonUtils.readAsset("timezone.json", activity);
        LogUtil.logDebug("timezone", tz);
        timeZones = new com.google.gson.Gson().fromJson(tz, new com.google.gson.reflect.TypeToken<List<TimerJsonCode>>() {
        }.getType());
        // A saved token skips login entirely. Otherwise the server list is fetched early with no
        // callback, so a later first Facebook login may find timeZoneListData already filled.
        if (hasToken()) {
            startActThree();
        } else {
            getTimeZoneList(null);
        }
    }

    /**
     * Resolves localized strings once; initView calls this before initData uses savePswLabel.
     */
    private void initText() {
        loginErrorMsg = getResources().getString(R.string.LoginError);
        failedMsg = getResources().getString(R.string.Failed);
        errorMsg = getResources().getString(R.string.Error);
        nameOrPswErrMsg = getResources().getString(R.string.NameOrPswErr);
        savePswLabel = getResources().getString(R.string.SavePsw);
        checkInternetMsg = getResources().getString(R.string.CheckInternet);
        enterPswMsg = getResources().getString(R.string.EnterYourPW);
        emailFormatErrMsg = getResources().getString(R.string.EmailFormatErr);
    }

    @Override
    protected void initView() {
        activity = this;
        initText();
        // Email handed over by the launching screen, used by initData to choose which saved
        // account to autofill.
        this.intentEmail = getIntent().getStringExtra("email");

        DisplayMetrics dm = APP.getDisplayMetrics(activity);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        popImage = (ImageView) findViewById(R.id.iv_login_pop);
        popImage.setOnClickListener(this);
        popArrow = (ImageView) findViewById(R.id.iv_login_p);
        emailEdit = (EditText) findViewById(R.id.et_login_email);
        popCheck = (CheckBox) findViewById(R.id.cb_login_pop);
        pswVisibleCheck = (CheckBox) findViewById(R.id.cb_login_psw);
        pswEdit = (EditText) findViewById(R.id.et_login_psw);
        // Toggling visibility first clears an autofilled placeholder, so showing the text never
        // displays the label as if it were the password; it then swaps the transformation and puts
        // the cursor back at the end of the text.
        pswVisibleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (pswAutoFilled) {
                    pswAutoFilled = false;
                    setPswText("");
                }
                if (isChecked) {
                    pswEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pswEdit.setSelection(pswEdit.getText().toString().length());
                } else {
                    pswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pswEdit.setSelection(pswEdit.getText().toString().length());
                }
            }
        });
        // Checking the arrow box hides the keyboard and opens the account popup; unchecking does
        // nothing here, because the popup's dismiss listener is what resets the box.
        popCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    CommonUtils.hideKeyboard(activity);
                    showPopupWin();
                }
            }
        });
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any change to the email while a placeholder is shown clears the placeholder and
                // unchecks save-password, so a saved password is not sent for a different email.
                if (pswAutoFilled) {
                    pswAutoFilled = false;
                    setSavePswCheck(false, 0);
                    setPswText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        pswEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The first keystroke into a placeholder-filled field drops the selected account
                // and empties the field. setPswText then fires this watcher again, but the flag is
                // already false, so it stops there.
                if (pswAutoFilled) {
                    currentUser = null;
                    pswAutoFilled = false;
                    setPswText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        forgetPswView = (TextView) findViewById(R.id.tv_login_forgetPsw);
        forgetPswView.setOnClickListener(this);
        savePswView = (TextView) findViewById(R.id.tv_login_savePsw);
        savePswView.setOnClickListener(this);
        savePswCheck = (CheckBox) findViewById(R.id.cb_login_savePsw);

        thirdLoginLayout = findViewById(R.id.ll_login_third);
        thirdLoginLayout.setOnClickListener(this);
        Button registerBtn = (Button) findViewById(R.id.btn_login_register);
        registerBtn.setText(activity.getResources().getString(R.string.Register));
        registerBtn.setOnClickListener(this);
        Button loginBtn = (Button) findViewById(R.id.btn_login_login);
        loginBtn.setText(activity.getResources().getString(R.string.Login));
        loginBtn.setOnClickListener(this);
        setViewSizeByRatio(popImage, 18.0F);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Backs the account popup with the saved accounts; each row shows the email and a delete icon.
     */
    class UserAdapter extends BaseAdapter {

        private ArrayList<User> users = new ArrayList<>();

        @Override
        public Object getItem(int i) {
            return getUser(i);
        }

        public void add(User user) {
            users.add(user);
        }

        public void addAll(ArrayList<User> user) {
            users.addAll(user);
        }

        public ArrayList<User> getUsers() {
            return users;
        }

        @Override
        public int getCount() {
            return users == null ? 0 : users.size();
        }

        public User getUser(int i) {
            return users.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click handlers work by position instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled: a new row is inflated only when the ListView passes no old view,
            // and its ViewHolder travels in the view tag.
            ViewHolder viewHolder = null;
            if (view == null) {
                view = View.inflate(activity, R.layout.item_pop, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            User user = getUser(i);
            viewHolder.nameText.setText(user.getName());
            // The position is stored on the delete icon's tag because recycled rows are rebound to
            // other positions; the click handler reads it back to know which account to remove.
            viewHolder.delImage.setTag(i);
            viewHolder.delImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes the account from the database, clearing the fields if it is the one
                    // shown, then removes it from the list and refreshes. Example: deleting
                    // position 1 of [a, b, c] leaves [a, c].
                    int p = (int) view.getTag();
                    User user1 = getUser(p);
                    deleteUser(user1.getName());
                    users.remove(p);
                    flushListView();
                }
            });

            return view;
        }

        class ViewHolder {
            TextView nameText;
            ImageView delImage;

            public ViewHolder(View view) {
                nameText = (TextView) view.findViewById(R.id.tv_pop_text);
                delImage = (ImageView) view.findViewById(R.id.iv_pop_del);
            }
        }

    }

    /**
     * The refresh is posted through runOnUiThread so adapter changes reach the ListView on the UI
     * thread.
     */
    private void flushListView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Opens a drop-down under the email field listing saved accounts. A second call while it shows
     * returns early, which matters because the pop icon click and the checkbox listener both call
     * this. Its size comes from the screen: for 1080 by 1920 pixels it is 1030 wide and 384 tall.
     */
    private void showPopupWin() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        ListView listView = new ListView(this);
        listView.setAdapter(userAdapter);
        popupWindow = new PopupWindow(listView, screenWidth - 50, screenHeight / 5);
        popupWindow.setWidth(screenWidth - 50);

        // Outside touches and focus let a tap elsewhere close the popup, which fires the dismiss
        // listener below.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.showAsDropDown(emailEdit);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                int p = pos;
                currentUser = userAdapter.getUser(p);
                String psw = "";
                if (currentUser.getPsw() != null && currentUser.getPsw().length() > 10) {
                    psw = savePswLabel;
                    LogUtil.logDebug(logTag, "nowUser psw saved");
                } else {
                    LogUtil.logDebug(logTag, "nowUser psw not saved");
                }
                autoFillUser(currentUser.getName(), psw);
                popupWindow.dismiss();
            }
        });
        // Every dismissal, whether by item choice, outside tap or key, unchecks the arrow box and
        // shows the arrow again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setPopCheck(false);
            }
        });
        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                boolean ret = false;
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    ret = true;
                }
                return ret;
            }
        });

    }

    /**
     * Clears the flag first so the text changes below do not trigger the watchers' placeholder
     * clearing. On the UI thread runOnUiThread applies the password at once, so the flag is set
     * only after both fields hold their new text. A non-empty psw (the placeholder label) checks
     * save-password and marks the field autofilled; an empty one unchecks it.
     */
    private void autoFillUser(String email, String psw) {
        pswAutoFilled = false;
        emailEdit.setText(email);
        setPswText(psw);
        LogUtil.logDebug(logTag, "psw.length() = " + psw.length());
        if (psw.length() > 0) {
            setSavePswCheck(true, 1);
            pswAutoFilled = true;
        } else {
            setSavePswCheck(false, 2);
        }
    }

    private void setEmailText(String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emailEdit.setText(text);
            }
        });
    }

    /**
     * Changes the field through runOnUiThread so network callbacks can call it too; each call
     * fires the password watcher.
     */
    private void setPswText(String psw) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pswEdit.setText(psw);
            }
        });
    }

    private void setPopCheck(boolean popup) {
        final boolean popOpen = popup;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPopArrowVisible(popOpen);
                popCheck.setChecked(popOpen);
            }
        });
    }

    /**
     * Hides the arrow while the popup is open and shows it when closed, so a true argument means
     * the popup is open.
     */
    private void setPopArrowVisible(boolean visible) {
        final boolean popOpen = visible;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popOpen) {
                    popArrow.setVisibility(View.GONE);
                } else {
                    popArrow.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The int only appears in the debug log, to tell callers apart.
     */
    private void setSavePswCheck(boolean save, int l) {
        final boolean s = save;
        LogUtil.logDebug(logTag, "setSavePswCheck: " + s + " code " + l);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                savePswCheck.setChecked(s);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Checking the box here also fires its listener, which opens the popup; the direct
            // call that follows then returns early.
            case R.id.iv_login_pop:
                setPopCheck(true);
                CommonUtils.hideKeyboard(activity);
                showPopupWin();
                break;
            case R.id.tv_login_forgetPsw:
                // The current email text, even if empty or invalid, is handed to the reset screen.
                Intent intent = new Intent(activity, ForgotPswActivity.class);
                intent.putExtra("email", emailEdit.getText().toString());
                startActivity(intent);
                break;
            case R.id.tv_login_savePsw:
                if (savePswCheck.isChecked()) {
                    savePswCheck.setChecked(false);
                } else {
                    savePswCheck.setChecked(true);
                }
                break;
            case R.id.ll_login_third:
                updateUI();
                break;
            case R.id.btn_login_register:
                Intent itR = new Intent(activity, RegisterActivity.class);
                // Registration returns through onActivityResult with this request code.
                startActivityForResult(itR, requestCode);
                break;
            case R.id.btn_login_login:
                login();
                break;
        }
    }

    /**
     * Creates the callback manager and registers the login callback only once, so repeated taps do
     * not stack callbacks; onActivityResult must forward results to this manager for the callbacks
     * to fire.
     */
    private void facebookInit() {
        if (facebookCallbackManager == null) {
            facebookCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    LogUtil.logDebug(logTag, "loginResult:" + loginResult.getAccessToken().getToken());
                    LogUtil.logDebug(logTag, "loginResult:" + loginResult.toString());
                    // The access token is now current, so getFacbokInfo can read it.
                    getFacbokInfo();
                }

                @Override
                public void onCancel() {
                    CommonUtils.showShortToast(activity, errorMsg);
                    LogUtil.logDebug(logTag, "onCancel:");
                }

                @Override
                public void onError(FacebookException error) {
                    CommonUtils.showShortToast(activity, errorMsg);
                    LogUtil.logDebug(logTag, "onError:" + error.toString());
                }

            });
        }
    }

    private void updateUI() {
        facebookInit();
        // Without a current access token, the SDK login screen asks for the profile and email
        // permissions; with one, the profile is fetched directly.
        boolean loggedOut = AccessToken.getCurrentAccessToken() == null;
        if (loggedOut) {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(new String[]{"public_profile", "email"}));
        } else {
            LogUtil.logDebug(logTag, "success : " + AccessToken.getCurrentAccessToken());
            LogUtil.logDebug(logTag, " GraphRequest.newMeRequest : ");
            getFacbokInfo();
        }
    }

    private void getFacbokInfo() {
        // This progress dialog is closed by facebookServerLogin's callbacks or by the null-object
        // branch below.
        dialogView2();
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // optString returns an empty string for a missing field, so a profile without an
                // email still reaches facebookServerLogin, with an empty email.
                if (object != null) {
                    String id = object.optString("id");
                    String name = object.optString("name");
                    String email = object.optString("email");
                    JSONObject imagedata = object.optJSONObject("picture");
                    JSONObject dataurl = imagedata.optJSONObject("data");
                    String url = dataurl.optString("url");
                    facebookServerLogin(email, name, url, id);
                    LogUtil.logDebug(logTag, " GraphRequest.newMeRequest : " + object.toString());
                } else {
                    CommonUtils.showShortToast(activity, loginErrorMsg);
                    closeDialogView();
                    LogUtil.logDebug(logTag, " object==null : " + object);
                    LogUtil.logDebug(logTag, " object==null : " + response);
                }
            }
        });
        Bundle parameters = new Bundle();
        // Asks for a 200 by 200 picture alongside id, name and email, matching the keys read
        // above.
        parameters.putString("fields", "id,name,email,picture.width(200).height(200)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Validates the email, picks the password string, and posts email and pwd; on success it
     * stores the account and session, then opens the main screen.
     */
    private void login() {
        CommonUtils.hideKeyboard(activity);
        final String email = emailEdit.getText().toString();
        String psw = "";
        if (!CommonUtils.isValidEmail(email)) {
            CommonUtils.showShortToast(activity, emailFormatErrMsg);
            return;
        } else {
            // An autofilled account sends its stored string unchanged, since that is the exact
            // value sent when it was saved; only typed text goes through Md5Util.
            if (pswAutoFilled && currentUser != null) {
                password = currentUser.getPsw();
            } else {
                psw = pswEdit.getText().toString();
                // An empty field also resets the placeholder state, so the next attempt reads the
                // field.
                if (psw == null || psw.length() == 0) {
                    pswEdit.setText("");
                    pswAutoFilled = false;
                    CommonUtils.showShortToast(activity, enterPswMsg);
                    return;
                } else {
                    password = Md5Util.md5(psw);
                }
            }
        }
        // The progress dialog shown here is closed at the start of both callbacks.
        dialogView2();
        String url = NetworkUtilsCode.LOGIN;
        okhttp3.FormBody.Builder requestBody = new okhttp3.FormBody.Builder().add("email", email).add("pwd", password);
        com.tortera.smarthome.util.HttpUtils.request(activity, url, requestBody, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                closeDialogView();
                CommonUtils.showShortToast(activity, checkInternetMsg);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                String name = null;
                closeDialogView();
                // OkHttp delivers these callbacks on a background thread, which is why
                // closeDialogView posts its work to the UI thread.
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, loginErrorMsg);
                } else {
                    String body = response.body().string();
                    LogUtil.logDebug(logTag + " reg", "" + body);
                    if (body == null) {
                        CommonUtils.showShortToast(activity, loginErrorMsg);
                    } else {
                        try {
                            com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(body);
                            // Code 200 is success and 105 shows the wrong-name-or-password
                            // message; any other code, or an exception while parsing, shows the
                            // generic login error.
                            int code = json.getIntValue("code");
                            switch (code) {
                                case 200:
                                    String token = null;
                                    com.alibaba.fastjson.JSONObject data = json.getJSONObject("data");
                                    if (data != null) {
                                        token = data.getString("token");
                                        name = data.getString("name");
                                        // bindState is stored before name and token are checked; a
                                        // missing isBinded makes the unboxing throw, which the
                                        // catch turns into the login error toast.
                                        int isBinded = data.getInteger("isBinded");
                                        PrefsHelper.getInstance(activity).put("bindState", isBinded);
                                    }

                                    // Both name and token must be non-empty; otherwise nothing is
                                    // saved and the user stays on this screen.
                                    if (name == null || name.length() == 0) {
                                        CommonUtils.showShortToast(activity, loginErrorMsg);
                                    } else {
                                        if (token == null || token.length() == 0) {
                                            CommonUtils.showShortToast(activity, loginErrorMsg);
                                        } else {
                                            // saveUser keeps the sent password only if the save
                                            // box is checked; the token stored next is what
                                            // hasToken checks on the next launch.
                                            saveUser(email, password);
                                            PrefsHelper.getInstance(activity).put("name", name);
                                            PrefsHelper.getInstance(activity).put("token", token);
                                            PrefsHelper.getInstance(activity).put("email", email);
                                            LogUtil.logDebug(logTag, "code=200");
                                            String t = PrefsHelper.getInstance(activity).getString("token");
                                            String em = PrefsHelper.getInstance(activity).getString("name");
                                            LogUtil.logDebug(logTag, "tok saved= " + (t != null && t.length() != 0));
                                            LogUtil.logDebug(logTag, "email= " + em);
                                            ArrayList<User> us = dataHelper.queryOrders();

                                            for (int i1 = 0; i1 < us.size(); i1++) {
                                                LogUtil.logDebug(logTag, us.get(i1).toString());
                                            }
                                            startMainActivity(true);
                                        }
                                    }
                                    break;
                                case 105:
                                    CommonUtils.showShortToast(activity, nameOrPswErrMsg);
                                    break;
                                default:
                                    CommonUtils.showShortToast(activity, loginErrorMsg);
                            }
                        } catch (Exception e) {
                            CommonUtils.showShortToast(activity, loginErrorMsg);
                        }
                    }
                }
            }
        });

    }

    /**
     * Exchanges the Facebook profile for a server session; the server answers with a token, name,
     * bind state and an isFirst flag.
     */
    private void facebookServerLogin(String email, String name, String imageUrl, String Id) {
        String Url = NetworkUtilsCode.FACEBOOK_LOGIN;
        okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder().add("email", email).add("name", name).add("imageUrl", imageUrl)
                .add("id", Id).add("deviceModel", "Android");
        HttpUtils.request(activity, Url, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                closeDialogView();
                CommonUtils.showShortToast(activity, checkInternetMsg);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                int isFirst = 0;
                closeDialogView();
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, loginErrorMsg);
                } else {
                    String body = response.body().string();
                    LogUtil.logDebug(logTag + " reg", "" + body);
                    if (body == null) {
                        CommonUtils.showShortToast(activity, loginErrorMsg);
                    } else {
                        try {
                            com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(body);
                            int code = json.getIntValue("code");
                            switch (code) {
                                case 200:
                                    String name = null;
                                    int isBinded = 0;
                                    com.alibaba.fastjson.JSONObject data = json.getJSONObject("data");
                                    if (data != null) {
                                        // Written to the field rather than a local, because the
                                        // time zone flow needs the token later.
                                        token = data.getString("token");
                                        name = data.getString("name");
                                        isBinded = data.getIntValue("isBinded");
                                        isFirst = data.getIntValue("isFirst");
                                    }
                                    if (name == null || name.length() == 0) {
                                        CommonUtils.showShortToast(activity, loginErrorMsg);
                                    } else if (token == null || token.length() == 0) {
                                        CommonUtils.showShortToast(activity, loginErrorMsg);
                                    } else {
                                        // Name, email, bind state and LoginType 2 are stored at
                                        // once, but the token only when the account is not new.
                                        PrefsHelper.getInstance(activity).put("name", name);
                                        PrefsHelper.getInstance(activity).put("email", email);
                                        PrefsHelper.getInstance(activity).put("bindState", isBinded);
                                        PrefsHelper.getInstance(activity).put("LoginType", 2);
                                        // An isFirst of 1 sends the user through time zone
                                        // selection. The list is fetched first only if the early
                                        // fetch from initData has not filled timeZoneListData, and
                                        // the dialog opens on either outcome because it falls back
                                        // to the bundled list.
                                        if (isFirst == 1) {
                                            if (timeZoneListData == null) {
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
                                            } else {
                                                dialogList(activity);
                                            }
                                        } else {
                                            // Returning accounts persist the token and go straight
                                            // to the main screen.
                                            PrefsHelper.getInstance(activity).put("token", token);
                                            startMainActivity(true);
                                        }
                                    }
                                    break;
                                case 105:
                                    CommonUtils.showShortToast(activity, nameOrPswErrMsg);
                                    break;
                                default:
                                    CommonUtils.showShortToast(activity, loginErrorMsg);
                            }
                        } catch (Exception e) {
                            CommonUtils.showShortToast(activity, loginErrorMsg);
                        }
                    }
                }
            }
        });
    }

    /**
     * Every caller passes true for the Login extra; finishing removes this screen from the back
     * stack.
     */
    private void startMainActivity(boolean login) {
        Intent intent = new Intent(activity, ThreeActivity.class);
        intent.putExtra("Login", login);
        startActivity(intent);
        finish();
    }


    /**
     * Rows for the time zone dialog, reusing the dialog_one layout with the name left-aligned; a
     * passed-in view is reused instead of inflating a new one.
     */
    class TimeZoneAdapter extends ActivityListAdapter<TimerJsonCode> {
        private Activity activity = null;

        public TimeZoneAdapter(Activity context) {
            super(context);
            this.activity = context;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TimerJsonCode timerJsonCode = getItem(i);
            if (view == null) {
                view = View.inflate(activity, R.layout.dialog_one, null);
            }

            TextView msg = (TextView) view.findViewById(R.id.tv_dialog_msg);
            msg.setGravity(Gravity.LEFT);
            msg.setText(timerJsonCode.getTimeZoneName());
            return view;
        }
    }

    /**
     * Opens ThreeActivity without the Login extra; initData uses this when a token was already
     * saved.
     */
    private void startActThree() {
        Intent it = new Intent(activity, ThreeActivity.class);
        startActivity(it);
        finish();
    }

    /**
     * A missing or empty token in preferences means the user must log in.
     */
    private boolean hasToken() {
        String t = PrefsHelper.getInstance(activity).getString("token");
        if (t != null && t.length() != 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Updates the stored password when the email is among the accounts loaded into the adapter;
     * otherwise inserts a new row. An unchecked save box stores an empty password, which initData
     * and the popup treat as not saved. An empty email stores nothing.
     */
    private void saveUser(String email, String psw) {
        if (email == null || email.length() == 0) {
            return;
        }
        if (!savePswCheck.isChecked()) {
            psw = "";
        }
        LogUtil.logDebug(logTag, "saveUser psw saved " + (psw != null && psw.length() > 0));
        ArrayList<User> users = userAdapter.getUsers();
        String name;
        for (int i = 0; i < users.size(); i++) {
            name = users.get(i).getName();
            if (email.equals(name)) {
                dataHelper.updateOrderPsw(email, psw);
                LogUtil.logDebug(logTag, "dataHelper.update ");
                return;
            }
        }
        dataHelper.insertOrder(email, psw);

    }

    /**
     * Removes the account from the database and, if it is the one in the email field, empties both
     * fields.
     */
    private void deleteUser(String name) {
        dataHelper.delete(name);
        if (name.equals(emailEdit.getText().toString())) {
            setEmailText("");
            setPswText("");
        }
    }

    /**
     * Builds a non-cancelable list dialog of time zones on the UI thread, so the user can leave it
     * only by picking one. Its height is 70 percent of the display: 1344 pixels on a screen 1920
     * pixels tall.
     */
    public void dialogList(final Activity activity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                ListView listView = new ListView(activity);
                TimeZoneAdapter timeZoneAdapter = new TimeZoneAdapter(activity);

                timeZoneAdapter.addAll(getTimeZoneItems());
                listView.setAdapter(timeZoneAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picks from the same list that getTimeZoneItems copied, so positions
                        // match the rows as long as timeZoneListData is not replaced while the
                        // dialog is open.
                        if (timeZoneListData == null) {
                            selectedTimeZone = timeZones.get(position);
                        } else {
                            selectedTimeZone = timeZoneListData.get(position);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                timeZoneDialog.dismiss();
                            }
                        });
                        // setTimeZone shows progress and sends the choice together with the held
                        // token.
                        setTimeZone(selectedTimeZone);
                    }
                });
                builder.setCancelable(false);
                builder.setView(listView);
                timeZoneDialog = builder.show();
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp = timeZoneDialog.getWindow().getAttributes();
                lp.height = (int) (display.getHeight() * 0.7);
                timeZoneDialog.getWindow().setAttributes(lp);

            }
        });
    }

    /**
     * Returns a copy: the server list when present, otherwise the bundled list, otherwise an empty
     * list.
     */
    private List<TimerJsonCode> getTimeZoneItems() {
        List<TimerJsonCode> timeZones1 = new ArrayList<>();
        if (timeZoneListData == null) {
            if (timeZones != null) {
                timeZones1.addAll(timeZones);
            }
        } else {
            timeZones1.addAll(timeZoneListData);
        }

        return timeZones1;
    }

    private void setTimeZone(final TimerJsonCode timerJsonCode) {
        dialogView2();
        modifyTimeZone(timerJsonCode.getTimeZoneValue(), timerJsonCode.getId());
    }

    /**
     * Sends the chosen value and id with the Facebook token. Only a 200 response persists the
     * token and opens the main screen; any other outcome leaves the user here without a saved
     * session.
     */
    private void modifyTimeZone(String timeZoneValue, int id) {
        String url = NetworkUtilsCode.MODIFY_TIME_ZONE;
        final okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder().add("token", token)
                .add("timeZone", timeZoneValue).add("timeZoneID", "" + id);
        HttpUtils.request(activity, url, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                closeDialogView();
                CommonUtils.showShortToast(activity, failedMsg);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                closeDialogView();
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorMsg);
                } else {
                    String body = response.body().string();
                    LogUtil.logDebug(logTag + " reg", "" + body);
                    if (body == null) {
                        CommonUtils.showShortToast(activity, errorMsg);
                    } else {
                        try {
                            com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(body);
                            int code = json.getIntValue("code");
                            switch (code) {
                                case 200:
                                    PrefsHelper.getInstance(activity).put("token", token);
                                    startMainActivity(true);
                                    break;
                                default:
                                    CommonUtils.showShortToast(activity, errorMsg);
                            }
                        } catch (Exception e) {
                            CommonUtils.showShortToast(activity, errorMsg);
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts an empty form. A parsed body fills timeZoneListData and calls onSuccess; a network
     * failure or a parse exception calls onError. resultCallback may be null, as in initData.
     */
    private void getTimeZoneList(final Callbacks.ResultCallback resultCallback) {
        String url = NetworkUtilsCode.GET_TIME_ZONE_LIST;
        final okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
        HttpUtils.request(activity, url, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                CommonUtils.showShortToast(activity, failedMsg);
                if (resultCallback != null) {
                    resultCallback.onError();
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response != null && response.body() != null) {
                    String body = response.body().string();
                    LogUtil.logDebug(logTag + " reg", "" + body);
                    if (body != null) {
                        try {
                            analysisTimeZoneList(body);
                            if (resultCallback != null) {
                                resultCallback.onSuccess();
                            }
                        } catch (Exception e) {
                            if (resultCallback != null) {
                                resultCallback.onError();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Gson maps the body to TimeZoneListBean and keeps its data list; a body Gson cannot parse
     * throws, which getTimeZoneList reports as onError.
     */
    public void analysisTimeZoneList(String json) {
        TimeZoneListBean timeZoneListBean = new com.google.gson.Gson().fromJson(json, TimeZoneListBean.class);
        timeZoneListData = timeZoneListBean.getData();
    }

    /**
     * Dismisses the current progress dialog on the UI thread and does nothing if none is showing.
     */
    private void closeDialogView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows a progress dialog whose key listener closes it on Back, or on Home when the key is not
     * a repeat; returning false lets the key continue to normal handling. progressDialog holds
     * only the latest dialog, and that is the one closeDialogView dismisses.
     */
    private void dialogView2() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.logDebug(logTag, "dialogView2()");
                View va = View.inflate(activity, R.layout.item_progress, null);
                progressDialog = DialogUtil.showCustomDialogWithKeyListener(activity, va, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        LogUtil.logDebug(logTag, "onKey()");
                        if (keyCode == android.view.KeyEvent.KEYCODE_BACK
                                || (keyCode == android.view.KeyEvent.KEYCODE_HOME && event.getRepeatCount() == 0)) {
                            closeDialogView();
                        }
                        return false;
                    }
                });
            }
        });
    }

    /**
     * The same progress dialog without any key handling.
     */
    private void dialogView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View va = View.inflate(activity, R.layout.item_progress, null);
                progressDialog = DialogUtil.showCustomDialog(activity, va);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Facebook login results arrive here and are handed to the callback manager first, so
        // onSuccess, onCancel or onError fire.
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return for request code 0x1001 (RegisterActivity) opens the main
        // screen; the requestCode parameter shadows the field of the same name.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 0x1001:
                        startMainActivity(true);
                        break;
                }
                break;
        }
    }
}
