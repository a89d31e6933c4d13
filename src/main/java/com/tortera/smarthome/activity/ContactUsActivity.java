/*
 * Shows the support email address and the app version, and lets the user copy the address.
 * initView finds the views and reads the version name. initData then fills in the title and texts,
 * relying on the activity field and the views set in initView. A tap on the underlined address
 * opens a small popup with a single Copy label; tapping that label dismisses the popup, puts the
 * address on the clipboard and shows a success toast.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.LogUtil;

/**
 * 联系我们，
 */
public class ContactUsActivity extends BaseActivity implements View.OnClickListener {
    private TextView urlView,versionView;

    private String supportEmail ="support@contact.example";
    private String copyText,contactUsTitle,successText,versionText,versionName;
    private Activity activity;

    private PopupWindow popupWindow;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_us;
    }

    @Override
    protected void initView() {
        activity=ContactUsActivity.this;
        urlView=(TextView)findViewById(R.id.tv_contactUs_url);
        // The underline flag makes the address look like a link; tapping it opens the copy popup,
        // not a mail app.
        urlView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        urlView.setOnClickListener(this);
        versionView=(TextView)findViewById(R.id.tv_contactUs_version);
        // The version code is only logged; only versionName is displayed, set in initData.
        int localVersionCode= CommonUtils.getVersionCode(activity);
        versionName= CommonUtils.getVersionName(activity);
        LogUtil.logDebug("aaaaa  SettingActivity","localVersionCode: "+ localVersionCode);
        LogUtil.logDebug("aaaaa  SettingActivity","localVersionName: "+ versionName);
    }

    @Override
    protected void initData() {
        contactUsTitle =activity.getResources().getString(R.string.ContactUs);
        versionText=activity.getResources().getString(R.string.version);
        copyText=activity.getResources().getString(R.string.Copy);
        successText=activity.getResources().getString(R.string.Success);
        setBaseTitle(contactUsTitle);
        setLeftImageVisible(true);
        urlView.setText(supportEmail);
        versionView.setText(versionText+" "+ versionName);
    }

    /**
     * A new popup is built on every tap and stored in popupWindow, which the label's click handler
     * then dismisses.
     */
    private void showPopupWin(){
        TextView textView=new TextView(activity);
        textView.setText(copyText);
        textView.setBackgroundColor(Color.BLACK);
        textView.setTextColor(Color.WHITE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏弹窗
                popupWindow.dismiss();
                copyToClipboard(activity,supportEmail);
                CommonUtils.showShortToast(activity,successText);
            }
        });

        int width=textView.getWidth();
        int height=textView.getHeight();
        LogUtil.logDebug("aaaaa  SettingActivity","width: "+ width);
        LogUtil.logDebug("aaaaa  SettingActivity","height: "+ height);
        popupWindow=new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being outside-touchable and focusable with a background drawable lets a tap elsewhere,
        // or Back, dismiss the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        int[] location=new int[2] ;
        urlView.getLocationOnScreen(location);
        // Placed from the address's screen position. With the view at (100, 500), 400 wide and 60
        // high, the popup's top-left lands at (300, 470): horizontally centered on the view and
        // half a height above its top edge.
        popupWindow.showAtLocation(urlView, Gravity.NO_GRAVITY, location[0]+urlView.getWidth()/2,  location[1]-urlView.getHeight()/2);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.tv_contactUs_url:showPopupWin();break;
        }
    }

    /**
     * Uses the text-only clipboard call, which replaces whatever the clipboard held before.
     */
    public void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard
                = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }

}
