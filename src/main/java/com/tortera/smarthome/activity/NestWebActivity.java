/*
 * Shows a web page, whose address comes from the launching Intent's "url" extra, in a WebView on a
 * screen with no title bar. The hardware back key and the left header icon both step back through
 * the WebView history, and they close the screen once there is no page to go back to. The error
 * icon closes the screen at once.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.tortera.smarthome.R;

/**
 * Nest设置界面
 */
public class NestWebActivity extends Activity implements View.OnClickListener{

    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android refuses window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_nest_web);

        String url = getIntent().getStringExtra("url");

        //初始化Web
        webView = (WebView) findViewById(R.id.wv_nestWeb_web);
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);

        //初始化控件
        findViewById(R.id.iv_nestWeb_left).setOnClickListener(this);
        findViewById(R.id.iv_nestWeb_err).setOnClickListener(this);
    }

    //按下手机自带返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack(); //返回WebView的上一页面
                // Returning true consumes the key, so the default back handling does not also
                // close the activity.
                return true;
            } else {
                //关闭本页面回到主Activity
                finish();
            }
        }
        // Keys other than back reach the default handling unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nestWeb_left:
                //如果WebView不能后退，就finish，否则就返回WebView的上一页面
                if (webView.canGoBack()) {
                    webView.goBack(); //返回WebView的上一页面
                } else {
                    finish();
                }
                break;
            case R.id.iv_nestWeb_err:
                finish();
                break;
        }
    }
}
