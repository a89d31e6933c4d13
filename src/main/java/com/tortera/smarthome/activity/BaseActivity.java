/*
 * Base for the app's screens: it wraps each subclass layout inside a shared shell with a title bar
 * and a logo, and drives the subclass setup hooks. onCreate inflates the shell and binds the
 * title-bar views, then calls setContentView with getLayoutId(). The overriding setContentView
 * inflates that layout into the content frame, installs the shell as the window content and reads
 * the screen size. Only then does it call initView and initData, and it finishes by adjusting the
 * title bar for the status bar. The remaining methods are helpers that subclasses call to size
 * views and change the title bar.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.util.StatusBarUtil;
import com.tortera.smarthome.util.CommonUtils;

/**
 * ClassName:BaseActivity
 * Function: 所有Activity类的基类
 */
public abstract class BaseActivity extends Activity {

    private View rootView;
    private FrameLayout contentFrame;
    private View logoView;
    private int screenWidth;
    private int screenHeight;
    /**
     * Optional hook, run before finish() whenever either title-bar back control is tapped.
     */
    private BackPressedListener backPressedListener;
    /**
     * Set to this in setContentView, before initView runs.
     */
    public Activity activity;

    /**
     * 标题栏相关View
     */
    protected View titleBar;
    protected TextView titleView;
    protected TextView rightText, leftText;
    protected ImageView rightImage, leftImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_base, null);
        contentFrame = (FrameLayout) rootView.findViewById(R.id.fl_base_frame);
        logoView = rootView.findViewById(R.id.iv_base_p);
        titleView = (TextView) rootView.findViewById(R.id.tv_base_title);
        titleView.setTypeface(APP.getLightTypeface(this));
        leftImage = (ImageView) rootView.findViewById(R.id.iv_base_left);
        // Both back controls run the listener, if one is set, and then close the screen.
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backPressedListener != null) {
                    backPressedListener.onBackPressed();
                }
                finish();
            }
        });
        leftText = (TextView) rootView.findViewById(R.id.tv_base_left);
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backPressedListener != null) {
                    backPressedListener.onBackPressed();
                }
                finish();
            }
        });
        rightImage = (ImageView) rootView.findViewById(R.id.iv_base_right);
        rightText = (TextView) rootView.findViewById(R.id.tv_base_right);
        titleBar = rootView.findViewById(R.id.ll_main_titleMain);
        // Kept last because the overridden setContentView runs the subclass hooks, and those use
        // the title-bar views bound above.
        setContentView(getLayoutId());
    }

    @Override
    public void setContentView(int layoutResID) {
        // The subclass layout goes into the frame inside the shell, so findViewById finds its
        // views only once the shell is installed below.
        LayoutInflater.from(this).inflate(layoutResID, contentFrame);
        // Requested before the shell is set as content, because window features must be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Calls the View overload from Activity, not this method, so there is no recursion.
        setContentView(rootView);
        activity = this;
        // Screen size is read before initView and initData so setViewSizeByRatio in subclass hooks
        // divides the real width rather than 0.
        initMetrics();
        setViewSizeByRatio(logoView, 3.0f);
        // Subclass hooks run here, initView first, so fields bound in initView are ready in
        // initData.
        initView();
        initData();
        StatusBarUtil.adjustTitleBar(activity, titleBar);
    }

    /**
     * 获取屏幕分辨率
     */
    private void initMetrics() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * 按屏幕宽度的比例设置View的显示大小
     *
     * @param view  需要设置显示的View
     * @param ratio 显示大小分割分数
     */
    protected void setViewSizeByRatio(View view, float ratio) {
        // Relies on the view already having layout parameters from its layout.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Both sides use the width, so the view becomes a square; e.g. a 1080 px wide screen with
        // ratio 3 gives 360 by 360.
        params.width = (int) (screenWidth / ratio);
        params.height = (int) (screenWidth / ratio);
        view.setLayoutParams(params);
        Log.d("register", "width: " + screenWidth);
        Log.d("register", "height: " + screenHeight);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    public void setTitleTextSize(int textSize) {
        CommonUtils.setTextSizePx(titleView, textSize);
    }

    public void setBaseTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setBaseTitleTypeface(Typeface typeface) {
        titleView.setTypeface(typeface);
    }

    public void setLeftImageVisible(boolean visible) {
        if (visible) {
            leftImage.setVisibility(View.VISIBLE);
        } else {
            leftImage.setVisibility(View.GONE);
        }
    }

    public void setLeftTextVisible(boolean visible) {
        if (visible) {
            leftText.setVisibility(View.VISIBLE);
        } else {
            leftText.setVisibility(View.GONE);
        }
    }

    public void setLeftText(String text) {
        leftText.setText(text);
    }

    public void setRightImageVisible(boolean visible) {
        if (visible) {
            rightImage.setVisibility(View.VISIBLE);
        } else {
            rightImage.setVisibility(View.GONE);
        }
    }

    public void setRightImageResource(int rId) {
        rightImage.setImageResource(rId);
    }

    public void setRightImage(Drawable drawable) {
        rightImage.setImageDrawable(drawable);
    }

    public void setRightTextVisible(boolean visible) {
        if (visible) {
            rightText.setVisibility(View.VISIBLE);
        } else {
            rightText.setVisibility(View.GONE);
        }
    }

    public void setRightText(String text) {
        // Text is ignored while the view is GONE, so call setRightTextVisible(true) first.
        if (rightText.getVisibility() != View.GONE) {
            rightText.setText(text);
        }
    }

    public void setRightTextOnClickListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    public void setRightImageOnClickListener(View.OnClickListener listener) {
        rightImage.setOnClickListener(listener);
    }

    protected void setOnBackPressedListener(BackPressedListener listener) {
        backPressedListener = listener;
    }

    /**
     * Only the title-bar back controls call this.
     */
    interface BackPressedListener {
        void onBackPressed();
    }
}
