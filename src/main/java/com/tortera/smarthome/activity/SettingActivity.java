/*
 * Drives a settings screen: it builds a list of setting rows, fills some of them from the server,
 * and handles Facebook binding and unbinding, time zone choice, the energy cost editor and
 * sign-out. initData builds the rows in a fixed order and starts the time zone and kWh price
 * requests. Each reply is checked for code 200, parsed with Gson into a bean, and written into a
 * row by position through showListItemMessage, which runs on the UI thread. The bind state is kept
 * both in the bindState field and in PrefsHelper under "bindState", and updateListData brings the
 * top two rows in line whenever the two differ. A single progress dialog is opened by dialogView
 * and closed by closeDialogView as the request callbacks finish. The Facebook login result only
 * arrives if onActivityResult hands it on to the callback manager.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Response;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tortera.smarthome.R;
import com.tortera.smarthome.adapter.ActivityListAdapter;
import com.tortera.smarthome.adapter.SettingListAdapter;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.listener.PermissionHandler;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.FileUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.PrefsHelper;
import com.tortera.smarthome.code.SettingCode;
import com.tortera.smarthome.code.msg.TimerJsonCode;
import com.tortera.smarthome.code.settings.PriceBean;
import com.tortera.smarthome.code.settings.PriceDataBean;
import com.tortera.smarthome.code.settings.TimeZoneBean;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
    /**
     * Set to this in initView and used by every anonymous callback, so initView has to run before
     * initData or any request.
     */
    private Activity activity;
    private ListView settingList;
    private SettingListAdapter settingAdapter;
    /**
     * Session token read once in initView and sent as the "token" form field on every request this
     * screen makes.
     */
    private String mToken;
    /**
     * Loaded from the "LoginType" preference. The value 2 puts the account-creation row at
     * position 0, leaves out the change password row and sends position 0 clicks to
     * InviteNewAccount.
     */
    private int loginType;
    /**
     * Holds the most recently shown time zone picker, so a click in its list can dismiss it.
     */
    private AlertDialog timeZoneDialog;
    /**
     * Passed to startActivityForResult for EnergyCostActivity and matched again in
     * onActivityResult to pick out the price result.
     */
    private final int requestCodeEnergyCost = 48;
    private final int requestCodeAlt = 49;
    private String signOutPrompt;
    private String yesLabel;
    private String noLabel;
    private String kwhUnit;
    private String errorMessage;
    private String okLabel;
    private String cancelLabel;
    private String failedMessage;
    private String successMessage;
    /**
     * Last price data received from the server. It stays null until analysisPrice runs;
     * onActivityResult updates it, and startActivityToEnergyCost passes its values on as extras.
     */
    private PriceDataBean priceData;
    /**
     * Parallel to currencyCodes: the code at index i maps to the symbol at index i, so the two
     * arrays must stay the same length and order. For example, 826 is at index 1 and gives "£".
     */
    private String[] currencySymbols = new String[]{"$", "£", "¥", "€", "₹"};
    private int[] currencyCodes = new int[]{840, 826, 156, 726, 356};
    /**
     * 1 means a Facebook account is bound and row 0 offers to unbind it. updateListData compares
     * this field with the stored preference to decide whether rows 0 and 1 need rebuilding.
     */
    private int bindState;
    private String afterUnbindText;
    private String shareAccountText;
    private String getTheMostText;
    private String createAccountText;
    private String unbindFbText;
    private String unbindFbPrompt;
    /**
     * Created lazily by facebookInit on the first bind attempt, so it is null until then.
     * onActivityResult forwards to it only when it is set.
     */
    private CallbackManager facebookCallbackManager;//facebook

    /**
     * Time zone list from the last successful getTimeZone reply. While it is null or empty, the
     * picker uses defaultTimeZones instead.
     */
    private List<TimerJsonCode> timeZones;
    /**
     * Id of the current time zone; -1 until the server reports one. The picker scrolls to the
     * matching entry and TimeZoneAdapter paints it gray.
     */
    private int selectedTimeZoneId = -1;

    /**
     * Parsed from the bundled timezone.json asset. Gson returns null for null input, which
     * getTimeZoneList allows for.
     */
    private List<TimerJsonCode> defaultTimeZones;

    /**
     * The one progress dialog this screen shows; dialogView opens it and closeDialogView dismisses
     * it.
     */
    private AlertDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initView() {
        LogUtil.logDebug("aaaaa  SettingActivity", "SettingActivity");
        // Everything after this, including initData's resource lookups, dereferences activity, so
        // it must be assigned first.
        activity = this;
        mToken = APP.getUserToken(activity);
        APP.addActivity(this);
        setBaseTitle(getResources().getString(R.string.Settings));
        setLeftImageVisible(true);
        settingList = (ListView) findViewById(R.id.lv_setting_list);
    }

    @Override
    protected void initData() {
        // Strings are loaded once here so that request callbacks and dialogs can reuse them later.
        signOutPrompt = activity.getResources().getString(R.string.wantToSingOut);
        yesLabel = activity.getResources().getString(R.string.YES);
        noLabel = activity.getResources().getString(R.string.NO);
        kwhUnit = activity.getResources().getString(R.string.kWh);
        errorMessage = activity.getResources().getString(R.string.Error);
        okLabel = activity.getResources().getString(R.string.OK);
        cancelLabel = activity.getResources().getString(R.string.Cancel);
        failedMessage = activity.getResources().getString(R.string.Failed);
        successMessage = activity.getResources().getString(R.string.Success);
        afterUnbindText = activity.getResources().getString(R.string.AfterUnbind);
        shareAccountText = activity.getResources().getString(R.string.ShareAccount);
        getTheMostText = getResources().getString(R.string.GetTheMost);
        createAccountText = getResources().getString(R.string.CreatePowwowAccount);
        unbindFbText = getResources().getString(R.string.UnbindFB);
        unbindFbPrompt = getResources().getString(R.string.WantUnbindFBAccount);

        loginType = PrefsHelper.getInstance(activity).getInt("LoginType");
        bindState = PrefsHelper.getInstance(activity).getInt("bindState");
        settingAdapter = new SettingListAdapter(activity);
        // Row positions are fixed by this build order. The click switch, the showListItemMessage
        // calls and updateListData all index into them: 0 is the Facebook or account row, 1 its
        // header, 2 energy cost, 4 time zone, 6 device time, 8 contact us, 9 software update, 10
        // internet setup and 11 change password. Adding or removing a row before position 11
        // shifts every one of these.
        String headerText;
        // The first row depends on the bind state first and the login type second. A bound account
        // always shows the unbind row, whatever loginType is.
        if (bindState == 1) {
            settingAdapter.add(new SettingCode(2, unbindFbText, ""));
            headerText = afterUnbindText;
        } else {
            if (loginType == 2) {
                settingAdapter.add(new SettingCode(2, createAccountText, ""));
                headerText = shareAccountText;
            } else {

                settingAdapter.add(new SettingCode(3, "",""));


                headerText = getTheMostText;
            }
        }
        settingAdapter.add(new SettingCode(0, headerText, ""));
        // The price text here is a placeholder until analysisPrice or an energy cost result
        // rewrites row 2.
        settingAdapter.add(new SettingCode(1, getResources().getString(R.string.EnergyCost), "$0.00/kWh"));
        settingAdapter.add(new SettingCode(0, getResources().getString(R.string.settingPrompt1), ""));
       settingAdapter.add(new SettingCode(1, getResources().getString(R.string.TimeZone), ""));
        String timeZonePrompt = getResources().getString(R.string.settingPrompt2);
        settingAdapter.add(new SettingCode(0, timeZonePrompt, ""));
        String deviceTime = getResources().getString(R.string.DeviceTime);
        // Starts out as the phone's current time; analysisTimeZone replaces it with the device
        // time the server reports, at row 6.
        settingAdapter.add(new SettingCode(1, deviceTime, CommonUtils.getCurrentTime()));
        String itemOne5 = getResources().getString(R.string.InternetSetup);
        String itemTwo5 = getResources().getString(R.string.ChooseType);
        String itemTwo6 = PrefsHelper.getInstance(activity).getString("email");
        String itemOne4 = getResources().getString(R.string.Account);
        // Row 7 shows the saved email; the click switch has no case for it, so tapping it does
        // nothing.
        settingAdapter.add(new SettingCode(1, itemOne4, itemTwo6));
        String itemOne3 = getResources().getString(R.string.ContactUs);
        settingAdapter.add(new SettingCode(2, itemOne3, ""));
        String itemOne2 = getResources().getString(R.string.SoftwareUpdate);
        settingAdapter.add(new SettingCode(2, itemOne2, ""));
        settingAdapter.add(new SettingCode(1, itemOne5, itemTwo5));

        // Without this row the final type 4 row moves up to position 11, which is why the click
        // handler checks loginType again.
        if (loginType != 2) {
            String itemOne1 = getResources().getString(R.string.ChangePassword);
            settingAdapter.add(new SettingCode(2, itemOne1, ""));
        }
        settingAdapter.add(new SettingCode(4, "", ""));

        // Debug dump of the rows that were built.
        List<SettingCode> list = settingAdapter.getItems();
        for (int i = 0; i < list.size(); i++) {
            LogUtil.logDebug("aaaaa  SettingActivity", list.get(i).toString());
        }

        settingList.setAdapter(settingAdapter);
        settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions with no case (headers at 1, 3 and 5, the account row at 7, and
                // anything past 11) are ignored.
                switch (position) {
                    case 0:
                        facebookBindAccount();
                        break;
                    case 2:
                        startActivityToEnergyCost();
                        break;
                    case 4:
                        dialogList(activity);
                        break;
                    case 8:
                        Intent intent = new Intent(activity, ContactUsActivity.class);
                        startActivity(intent);
                        break;
                    case 9:
                        startActivity(new Intent(activity, DeviceCheckUpgrade.class));
                        break;
                    case 10:
                        startActivity(new Intent(activity, SetupActivity.class));
                        break;
                    case 11:
                        // When loginType is 2 the change password row is never added, so position
                        // 11 is the final type 4 row and must not open ChangePasswordActivity.
                        if (loginType != 2) {
                            startActivity(new Intent(activity, ChangePasswordActivity.class));
                        }
                        break;
                }

            }
        });
        // The adapter's own buttons also drive binding and sign-out. signInFacebook goes straight
        // to the bind-state check, without the loginType branch that facebookBindAccount has.
        settingAdapter.setSignInAndSignOutListener(new SettingListAdapter.SignListener() {
            @Override
            public void signInFacebook() {
                dialogView();
                getUserBindState();
            }

            @Override
            public void signOut() {
                singOutDialog();
            }
        });

        // A bundled fallback list, so the picker still has entries when the server time zone
        // request fails or returns none.
        String timezone = CommonUtils.readAsset("timezone.json", activity);
        LogUtil.logDebug("timezone", timezone);
        Type type1 = new com.google.gson.reflect.TypeToken<List<TimerJsonCode>>() {
        }.getType();
        defaultTimeZones = new com.google.gson.Gson().fromJson(timezone, type1);

        // Both requests run at the same time. Each reply updates only its own rows (4 and 6, or
        // 2), so the order in which they arrive does not matter.
        getTimeZone();
        getDeviceKwhPrice();//显示kwh期间每度电的

    }


// facebook bind

    //facebook bind   step 1  updateUI
    private void updateUI() {
        // The callback has to be registered before the login starts, or the login result would
        // have no receiver.
        facebookInit();

        // With no token from AccessToken.getCurrentAccessToken() the login flow is started for profile and email;
        // otherwise the profile is fetched straight away. A login result comes back through the
        // callback registered in facebookInit.
        boolean enableButtons = AccessToken.getCurrentAccessToken() == null;
        if (enableButtons) {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));

        } else {
            getFacbokInfo();
        }
    }

    //facebook init
    private void facebookInit() {
        // The null check makes sure the callback is registered only once, however many times the
        // user starts binding.
        if (facebookCallbackManager == null) {
            facebookCallbackManager = CallbackManager.Factory.create();

            //注册回调方法，登录管理提供相应接口回调结果
            LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(final LoginResult loginResult) {
                    //回调成功获取FB用户个人信息
                    Log.d("aaaaa  SettingActivity", "loginResult:" + loginResult.getAccessToken().getToken());
                    Log.d("aaaaa  SettingActivity", "loginResult:" + loginResult.toString());

                    getFacbokInfo();
                }

                @Override
                public void onCancel() {
                    // Closes the dialog that getUserBindState left open for the login step.
                    closeDialogView();
                    CommonUtils.showShortToast(activity, errorMessage);
                    Log.d("aaaaa  SettingActivity", "onCancel:");
                }

                @Override
                public void onError(FacebookException exc) {
                    closeDialogView();
                    CommonUtils.showShortToast(activity, exc.getMessage());
                    Log.d("aaaaa  SettingActivity", "onError:" + exc.toString());
                }
            });
        }
    }

    //getFacbokInfo
    private void getFacbokInfo() {
        // Returns without opening a second dialog if one from the bind-state check is still
        // showing.
        dialogView();
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null object means the profile request produced no user data, so the flow stops
                // and the dialog is closed.
                if (object != null) {
                    String id = object.optString("id");
                    String name = object.optString("name");
                    String email = object.optString("email");
                    JSONObject picObject = object.optJSONObject("picture");
                    JSONObject imageObject = picObject.optJSONObject("data");
                    String imageUrl = imageObject.optString("url");
                    Log.d("aaaaa  SettingActivity", " GraphRequest.newMeRequest : " + object.toString());
                    bindFacebook(email, id, imageUrl, name);
                } else {
                    CommonUtils.showShortToast(activity, errorMessage);
                    closeDialogView();
                    Log.d("aaaaa  SettingActivity", " object==null : ");
                }
            }
        });

        Bundle parameters = new Bundle();
        // These fields match the keys that onCompleted reads: id, name, email and a 200x200
        // picture whose data.url is sent to the server.
        parameters.putString("fields", "id,name,email,picture.width(200).height(200)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Picks one of three paths: confirm and unbind when bound; open InviteNewAccount when
     * loginType is 2; otherwise ask the server for the bind state, which may lead on to a Facebook
     * login.
     */
    private void facebookBindAccount() {
        //facebook unbind
        if (bindState == 1) {
            DialogUtil.showDialogWithTitle(activity, unbindFbPrompt, okLabel, cancelLabel, new PermissionHandler() {
                @Override
                public void permission() {
                    dialogView();
                    facebookUnbind();
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            //getUserBindState
            if (loginType == 2) {
                startActivity(new Intent(activity, InviteNewAccount.class));
            } else {
                dialogView();
                getUserBindState();
            }

        }
    }
    // facebook bind

    @Override
    protected void onStart() {
        // Runs every time the screen becomes visible, so a bind state stored by another screen, or
        // by a reply that came in meanwhile, is shown on return.
        super.onStart();
        updateListData();
    }
    private void updateListData() {
        // Callbacks call this off the main thread. It reposts itself to the UI thread and returns,
        // so the adapter is only changed on the UI thread.
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateListData();
                }
            });
            return;
        }
        int state = PrefsHelper.getInstance(activity).getInt("bindState");
        // Only acts when the stored value differs from the field. For example, bindFacebook stores
        // 1 while the field is still 0, so rows 0 and 1 are rebuilt and the field becomes 1. Right
        // after initData the two agree, so the first onStart changes nothing.
        if (bindState != state) {
            bindState = state;
            String headerText;
            LogUtil.logDebug("aaaaa  SettingActivity", "updateListData() 1");
            if (bindState == 1) {
                settingAdapter.setItem(0, new SettingCode(2, unbindFbText, ""));
                headerText = afterUnbindText;
                LogUtil.logDebug("aaaaa  SettingActivity", "updateListData() 2");
            } else {
                if (loginType == 2) {
                    settingAdapter.setItem(0, new SettingCode(2, createAccountText, ""));
                    headerText = shareAccountText;
                    LogUtil.logDebug("aaaaa  SettingActivity", "updateListData() 3");
                } else {

                    // Removing and then inserting at 0 keeps the row count the same, so every
                    // later position still lines up.
                    settingAdapter.removeItem(0);
                    settingAdapter.insertItem(0, new SettingCode(3, "",""));
                    headerText = getTheMostText;
                    LogUtil.logDebug("aaaaa  SettingActivity", "updateListData() 4");
                }
            }
            LogUtil.logDebug("aaaaa  SettingActivity", "updateListData() 5");
            // Row 1 is the header below row 0, and its text follows the same three cases as row 0.
            settingAdapter.setItem(1,new SettingCode(0, headerText, ""));
            flushListView();
        }
    }
    private void startActivityToEnergyCost() {
        Intent intent = new Intent(activity, EnergyCostActivity.class);
        // The current values go to the editor only once the server price has arrived; before that
        // the editor opens without extras.
        if (priceData != null) {
            intent.putExtra("countryCode", priceData.getCountryCode());
            intent.putExtra("price", priceData.getPrice());
        }
        startActivityForResult(intent, requestCodeEnergyCost);
    }

    /**
     * 刷新数据
     */
    private void flushListView() {
        //更新界面
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                settingAdapter.notifyDataSetChanged();
            }
        });

    }

    //显示设置项的内容
    private void showListItemMessage(final int index, final String message) {
        //更新界面
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                settingAdapter.getItemAt(index + 0).setMsg(message);

                int startPosition = settingList.getFirstVisiblePosition();//第一条
                int endPosition = settingList.getLastVisiblePosition();//最后条
                if (index >= startPosition && index <= endPosition) {//判断是否有可见
                    View view = settingList.getChildAt(index - startPosition);
                    TextView textView = (TextView) view.findViewById(R.id.tv_setting_msg);
                    textView.setText(message);
                }
            }
        });
    }

    /**
     * facebook 解绑
     */
    private void facebookUnbind() {
        okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder()
                .add("token", mToken);
        HttpUtils.request(activity, NetworkUtilsCode.FACEBOOK_UNBIND, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                closeDialogView();
                CommonUtils.showShortToast(activity, failedMessage);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // The dialog is closed first, so every response path ends without a progress
                // dialog.
                closeDialogView();
                String info;
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorMessage);
                } else {
                    info = response.body().string();
                    LogUtil.logDebug("aaaaa  SettingActivity reg", "" + info);

                    if (info == null) {
                        CommonUtils.showShortToast(activity, errorMessage);
                    } else {
                        try {
                            com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(info);
                            int codeInt = json.getIntValue("code");
                            switch (codeInt) {
                                case 200: {
                                    PrefsHelper.getInstance(activity).putInt("bindState", 0);
                                    updateListData();
                                    APP.loginAgain(activity);
                                    break;
                                }

                            }
                            if (codeInt != 200) {
                                CommonUtils.showShortToast(activity, errorMessage);
                            }
                        } catch (Exception e) {
                            CommonUtils.showShortToast(activity, errorMessage);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the Facebook profile from getFacbokInfo together with the session token. On code 200
     * the stored bind state becomes 1 and the list is refreshed; any other code shows the server's
     * code and msg, for example "-206:" followed by the message.
     */
    private void bindFacebook(String email, String id, String imageUrl, String name) {
        okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder()
                .add("token", mToken)
                .add("email", email)
                .add("id", id)
                .add("imageUrl", imageUrl)
                .add("name", name);


        HttpUtils.request(activity, NetworkUtilsCode.BIND_FACEBOOK, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                closeDialogView();
                CommonUtils.showShortToast(activity, failedMessage);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                closeDialogView();
                String info;
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorMessage);
                } else {
                    info = response.body().string();
                    LogUtil.logDebug("aaaaa  SettingActivity reg", "" + info);

                    if (info == null) {
                        CommonUtils.showShortToast(activity, errorMessage);
                    } else {
                        try {
                            com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(info);
                            int codeInt = json.getIntValue("code");
                            String value = json.getString("msg");
                            switch (codeInt) {
                                case 200: {

                                    PrefsHelper.getInstance(activity).putInt("bindState", 1);
                                    updateListData();

                                    break;
                                }
                                case -206:
                                    CommonUtils.showShortToast(activity, codeInt + ":" + value);
                                    break;
                                default:
                                    CommonUtils.showShortToast(activity, codeInt + ":" + value);
                                    break;
                            }

                        } catch (Exception e) {
                            CommonUtils.showShortToast(activity, errorMessage);
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the server whether the account is already bound and stores the isBinded value in
     * preferences. If it is bound, the list is refreshed and the dialog closed. If not, updateUI
     * continues to the Facebook login and the dialog stays open for the next step.
     */
    private void getUserBindState() {
        okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder()
                .add("token", mToken);

        HttpUtils.request(activity, NetworkUtilsCode.FACEBOOK_GET_USER_BIND_STATE, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                closeDialogView();
                CommonUtils.showShortToast(activity, failedMessage);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                String info;
                if (response == null || response.body() == null) {
                    closeDialogView();
                    CommonUtils.showShortToast(activity, errorMessage);
                } else {
                    info = response.body().string();
                    LogUtil.logDebug("aaaaa  SettingActivity reg", "" + info);

                    if (info == null) {
                        closeDialogView();
                        CommonUtils.showShortToast(activity, errorMessage);
                    } else {
                        try {
                            com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(info);
                            int codeInt = json.getIntValue("code");
                            // A 200 reply with no data object only closes the dialog and leaves
                            // the stored bind state as it was.
                            if (codeInt == 200) {
                                com.alibaba.fastjson.JSONObject data = json.getJSONObject("data");
                                if (data != null) {
                                    int isBind = data.getIntValue("isBinded");
                                    PrefsHelper.getInstance(activity).putInt("bindState", isBind);
                                    if (isBind == 1) {
                                        closeDialogView();
                                        updateListData();
                                    } else {
                                        updateUI();

                                    }

                                } else {
                                    closeDialogView();
                                }
                            } else {
                                closeDialogView();
                                CommonUtils.showShortToast(activity, errorMessage);
                            }

                        } catch (Exception e) {
                            closeDialogView();
                            CommonUtils.showShortToast(activity, errorMessage);
                        }
                    }
                }
            }
        });
    }

    /**
     * The reply closes any progress dialog, including the one setTimeZone opened, and passes a 200
     * body to analysisTimeZone.
     */
    private void getTimeZone() {
        okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder()
                .add("token", mToken);
        HttpUtils.request(activity, NetworkUtilsCode.GET_TIME_ZONE, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                closeDialogView();
                CommonUtils.showShortToast(activity, failedMessage);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                closeDialogView();
                String info;
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorMessage);
                } else {
                    info = response.body().string();
                    LogUtil.logDebug("aaaaa  SettingActivity reg", "" + info);

                    if (info == null) {
                        CommonUtils.showShortToast(activity, errorMessage);
                    } else {
                        try {
                            com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(info);
                            int codeInt = json.getIntValue("code");
                            if (codeInt == 200) {

                                analysisTimeZone(info);
                            } else {
                                CommonUtils.showShortToast(activity, errorMessage);
                            }

                        } catch (Exception e) {
                            CommonUtils.showShortToast(activity, errorMessage);
                        }
                    }
                }
            }
        });
    }

    /**
     * Parses the whole reply a second time with Gson. timeZones is replaced even when data is
     * null; rows 4 and 6 and selectedTimeZoneId change only when data is present.
     */
    public void analysisTimeZone(String info) {
        TimeZoneBean bean = new com.google.gson.Gson().fromJson(info, TimeZoneBean.class);
        timeZones = bean.getTimezoneList();

        TimerJsonCode data = bean.getData();
        if (data != null) {
            selectedTimeZoneId = data.getId();
            showListItemMessage(4, data.getTimeZoneName());
            // The server time is scaled by 1000, for example 3600 becomes 3600000, and the 1000L
            // makes the product a long.
            long time = bean.getDeviceTime() * 1000L;
            String timeString = CommonUtils.formatTimeGmt(time);
            showListItemMessage(6, timeString);
        }
    }

    /**
     * Loads the stored kWh price. Unlike the other requests it opens and closes no progress
     * dialog, so failures show only a toast.
     */
    private void getDeviceKwhPrice() {
        okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder()
                .add("token", mToken);

        HttpUtils.request(activity, NetworkUtilsCode.GET_DEVICE_KWH_PRICE, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {

                CommonUtils.showShortToast(activity, failedMessage);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {

                String info;
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorMessage);
                } else {
                    info = response.body().string();
                    LogUtil.logDebug("aaaaa  SettingActivity reg", "" + info);

                    if (info == null) {
                        CommonUtils.showShortToast(activity, errorMessage);
                    } else {
                        try {
                            com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(info);
                            int codeInt = json.getIntValue("code");
                            if (codeInt == 200) {
                                analysisPrice(info);
                            } else {
                                CommonUtils.showShortToast(activity, errorMessage);
                            }

                        } catch (Exception e) {
                            CommonUtils.showShortToast(activity, errorMessage);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds row 2's text as unit + price + "/" + kwhUnit; unit "$" and price 0.12 give "$0.12/"
     * followed by kwhUnit. The unit is also saved under the "unit" preference.
     */
    public void analysisPrice(String info) {
        PriceBean priceBean = new com.google.gson.Gson().fromJson(info, PriceBean.class);
        priceData = priceBean.getData();
        if (priceData != null) {
            PrefsHelper.getInstance(activity).putString("unit", priceData.getUnit());
            String result = priceData.getUnit() + priceData.getPrice() + "/" + kwhUnit;
            showListItemMessage(2, result);
        }
    }

    /**
     * Sends the chosen zone's value and id. On code 200 it calls getTimeZone again, so rows 4 and
     * 6 show what the server now reports rather than the local choice.
     */
    private void modifyTimeZone(String timeZone, int timeZoneId) {
        okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder()
                .add("token", mToken)
                .add("timeZone", timeZone)
                .add("timeZoneID", "" + timeZoneId);


        HttpUtils.request(activity, NetworkUtilsCode.MODIFY_TIME_ZONE, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                closeDialogView();
                CommonUtils.showShortToast(activity, failedMessage);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                closeDialogView();
                String info;
                if (response == null || response.body() == null) {
                    CommonUtils.showShortToast(activity, errorMessage);
                } else {
                    info = response.body().string();
                    LogUtil.logDebug("aaaaa  SettingActivity reg", "" + info);

                    if (info == null) {
                        CommonUtils.showShortToast(activity, errorMessage);
                    } else {
                        try {
                            com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(info);
                            int codeInt = json.getIntValue("code");
                            if (codeInt == 200) {
                                getTimeZone();

                            } else {
                                CommonUtils.showShortToast(activity, errorMessage);
                            }

                        } catch (Exception e) {
                            CommonUtils.showShortToast(activity, errorMessage);
                        }
                    }
                }
            }
        });
    }

    /**
     * Linear search over currencyCodes. A code that is not listed, or 0 when the extra is missing,
     * returns index 0, which gives "$".
     */
    private int indexOfCurrencyCode(int currencyCode) {
        for (int i = 0; i < currencyCodes.length; i++) {
            if (currencyCode == currencyCodes[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Builds a new list each time. It prefers the server list and falls back to the asset list; if
     * both are missing the picker is empty.
     */
    private List<TimerJsonCode> getTimeZoneList() {
        List<TimerJsonCode> result = new ArrayList<>();
        if (timeZones != null && timeZones.size() > 0) {
            LogUtil.logDebug("aaaaa  SettingActivity", "timezoneList!=null");
            result.addAll(timeZones);
        } else {
            LogUtil.logDebug("aaaaa  SettingActivity", "timezoneList==null");
            if (defaultTimeZones != null) {
                result.addAll(defaultTimeZones);
            }
        }
        return result;
    }

    /**
     * Shows the time zone picker scrolled to the current zone, with its height set to 70% of the
     * display height; on a 1920 pixel display that is 1344.
     */
    public void dialogList(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);


        final ListView listView = new ListView(activity);
        final TimeZoneAdapter adapter = new TimeZoneAdapter(activity);

        adapter.addAll(getTimeZoneList());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses the dialog through timeZoneDialog, which builder.show() has
                        // assigned by the time any click can happen.
                        timeZoneDialog.dismiss();
                    }
                });
                // The id is updated before the server replies, so reopening the picker highlights
                // the new choice straight away.
                selectedTimeZoneId = adapter.getItem(position).getId();
                setTimeZone(adapter.getItem(position));

            }
        });
        // Scrolls to the current zone. With the default of -1, no entry matches and the list stays
        // at the top.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getId() == selectedTimeZoneId) {
                listView.setSelection(i);
                break;
            }
        }

        builder.setView(listView);

        timeZoneDialog = builder.show();

        /*设置dialog 高*/
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = timeZoneDialog.getWindow().getAttributes(); //获取对话框当前的参数值
        // The window height can only be changed once show() has created the dialog's window.
        p.height = (int) (display.getHeight() * 0.7); //高度设置为屏幕的0.7
        timeZoneDialog.getWindow().setAttributes(p);     //设置生效

    }

    private void setTimeZone(TimerJsonCode timeZone) {
        // Opens the progress dialog, which modifyTimeZone's callback closes.
        dialogView();
        modifyTimeZone(timeZone.getTimeZoneValue(), timeZone.getId());
    }

    // facebook bind
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook callback manager gets every result first; without this the login callback
        // registered in facebookInit would never fire.
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and request codes other than the energy cost one are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case requestCodeEnergyCost:
                    if (data != null) {
                        // Missing extras default to 0, which gives a price of 0.0 and the "$"
                        // symbol.
                        float price = data.getFloatExtra("price", 0);
                        LogUtil.logDebug("aaaaa  SettingActivity", "price: " + price);
                        int countryCode = data.getIntExtra("countryCode", 0);
                        // For example, countryCode 156 is index 2, and price 0.5 shows as "¥0.5/"
                        // followed by kwhUnit.
                        showListItemMessage(2, currencySymbols[indexOfCurrencyCode(countryCode)] + price + "/" + kwhUnit);
                        PrefsHelper.getInstance(activity).putString("unit", currencySymbols[indexOfCurrencyCode(countryCode)]);
                        // Keeps priceData in step so that reopening the editor passes the new
                        // values. If the server price never arrived, the new value is only
                        // displayed.
                        if (priceData != null) {
                            priceData.setCountryCode(countryCode);
                            priceData.setPrice(price);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Posted to the UI thread because the request callbacks call this as well.
     */
    private void closeDialogView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                DialogUtil.dismissDialog(progressDialog);
            }
        });
    }

    /**
     * The showing check runs on the UI thread, so chained steps that each call this share one
     * dialog instead of stacking several.
     */
    private void dialogView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = DialogUtil.showProgressDialog(activity);
                }
            }
        });
    }


    /**
     * An inner class so getView can read selectedTimeZoneId and highlight the current zone.
     */
    class TimeZoneAdapter extends ActivityListAdapter<TimerJsonCode> {
        private Activity activity;

        public TimeZoneAdapter(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TimerJsonCode bean = getItem(position);

            // Recycled rows keep their ViewHolder, and the background is set in both branches so a
            // recycled row does not keep an old highlight.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.dialog_one, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.label.setGravity(Gravity.LEFT);
            holder.label.setText(bean.getTimeZoneName());
            if (bean.getId() == selectedTimeZoneId) {
                holder.label.setBackgroundColor(Color.GRAY);
            } else {
                holder.label.setBackgroundColor(Color.WHITE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView label;

            public ViewHolder(View convertView) {
                label = (TextView) convertView.findViewById(R.id.tv_dialog_msg);
            }
        }
    }


    /**
     * Clears the token and the saved session preferences, deletes "FourPower" files on a
     * background thread, opens LoginActivity with the previous email and finishes this screen.
     */
    public void startActivityToLogin() {

        APP.delToken();
        APP.signOut();
        // The email must be read before it is cleared below, or the login screen would get an
        // empty value.
        String email = PrefsHelper.getInstance(activity).getString("email");
        PrefsHelper.getInstance(activity).putString("name", "");
        PrefsHelper.getInstance(activity).putString("email", "");
        PrefsHelper.getInstance(activity).putString("token", "");
        PrefsHelper.getInstance(activity).putInt("LoginType", 0);
        PrefsHelper.getInstance(activity).putInt("bindState", 0);

        new Thread() {
            @Override
            public void run() {
                super.run();
                FileUtil.deleteFiles(activity, "FourPower");
            }
        }.start();

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("email", email);
        activity.startActivity(intent);
        activity.finish();


    }

    /**
     * Posts the YES/NO confirmation to the UI thread; only YES signs out, and NO does nothing.
     */
    private void singOutDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.buildDialogOne(activity, signOutPrompt, yesLabel, noLabel, new PermissionHandler() {
                    @Override
                    public void permission() {
                        startActivityToLogin();
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        });
    }
}
