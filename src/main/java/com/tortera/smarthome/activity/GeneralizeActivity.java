/*
 * Shows one product's details with an auto-advancing image carousel, and lets the user rate the
 * product through a survey dialog. initView binds the views and reads the token and screen width;
 * initData then sets up the title bar and pager, shows a loading dialog, and sends two requests
 * for the product id passed in the intent. The detail response fills the carousel and texts on the
 * UI thread. The feedback response stores earlier answers in fields that the survey dialog
 * preselects, its radio listeners update, and its submit button sends back. One handler message
 * code drives the carousel; dragging and onDestroy cancel it.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import okhttp3.FormBody;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.tortera.smarthome.R;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.generalize.FeedbackBean;
import com.tortera.smarthome.code.generalize.FeedbackDataBean;
import com.tortera.smarthome.code.generalize.GeneralizeBean;
import com.tortera.smarthome.code.generalize.GeneralizeDataBean;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.view.PageSlideIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener for the wish-list and preorder buttons. Network callbacks hand
 * view work to the UI thread through runOnUiThread.
 */
public class GeneralizeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this in initView. Every helper, callback and the handler use it as the context.
     */
    private Activity activity;

    /**
     * The six labels below are loaded from string resources in initData. The three messages are
     * the toasts shown when a request fails, when a reply is bad, and when a save succeeds.
     */
    private String surveyLabel;
    private String availabilityLabel;
    private String priceLabel;
    private String failedMessage;
    private String errorMessage;
    private String successMessage;
    /**
     * The user token read in initView. Each of the three requests sends it as the "token" form
     * field.
     */
    private String token;

    private final int gridSpacing = 16;

    private ViewPager viewPager;
    private List<View> imageViews;
    private ImagePagerAdapter pagerAdapter;
    private PageSlideIndicator pageIndicator;

    private View isBestIcon;
    private View isFreeIcon;
    private View isHotIcon;
    private View isNewIcon;
    private View isSaleIcon;
    private View isWowIcon;

    private TextView nameText;
    private TextView contentText;
    private TextView propertyText;
    private TextView availabilityView;
    private TextView priceView;

    private Button wishListButton;
    private Button preorderButton;

    private AlertDialog loadingDialog;
    private EditText commentInput;

    private int defaultProductId = 260;

    /**
     * Replaced in initView with the real screen width in pixels. Text sizes and survey icon sizes
     * are fractions of it.
     */
    private int screenWidth = 260;

    /**
     * The page last reported by onPageSelected. When scrolling goes idle, the next automatic
     * advance is timed from this page.
     */
    private int currentPage = 0;

    /**
     * The survey answers, each 1, 2 or 3 for the first, second or third radio button of its group.
     * They start at 1, loadFeedback may overwrite them, the radio listeners update them, and
     * addOrUpdateFeedback sends them.
     */
    private int designChoice = 1;
    private int featuresChoice = 1;
    private int priceChoice = 1;
    private int purchaseChoice = 1;

    private int feedbackId = 1;
    /**
     * Starts as defaultProductId, which works because that field is declared, and so initialised,
     * first. initData replaces it with the intent's id, and analysisFeedback with the product id
     * from the stored feedback.
     */
    private int productId = defaultProductId;
    /**
     * Starts empty so the comment box opens blank when no feedback was loaded. The last submitted
     * text is kept here so reopening the dialog shows it.
     */
    private String comment = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_generalize;
    }

    /**
     * Runs before initData, which uses the activity reference and the views assigned here.
     */
    @Override
    protected void initView() {
        activity = this;
        token = APP.getUserToken(activity);
        // Only the x component of the screen size is kept, as the width all later size fractions
        // use.
        screenWidth = APP.getScreenSize(activity).x;

        viewPager = (ViewPager) findViewById(R.id.vp_generalize_pager);
        pageIndicator = (PageSlideIndicator) findViewById(R.id.psi_generalize_indicator);

        isBestIcon = findViewById(R.id.iv_generalize_isBest);
        isFreeIcon = findViewById(R.id.iv_generalize_isFree);
        isHotIcon = findViewById(R.id.iv_generalize_isHot);
        isNewIcon = findViewById(R.id.iv_generalize_isNew);
        isSaleIcon = findViewById(R.id.iv_generalize_isSale);
        isWowIcon = findViewById(R.id.iv_generalize_isWow);

        nameText = (TextView) findViewById(R.id.tv_generalize_msg1);
        contentText = (TextView) findViewById(R.id.tv_generalize_msg2);
        propertyText = (TextView) findViewById(R.id.tv_generalize_msg3);
        availabilityView = (TextView) findViewById(R.id.tv_generalize_availability);
        priceView = (TextView) findViewById(R.id.tv_generalize_price);

        wishListButton = (Button) findViewById(R.id.btn_generalize_wishList);
        preorderButton = (Button) findViewById(R.id.btn_generalize_preorder);

        // Both buttons go to onClick below. Its switch has no case for either id, so a click
        // returns at once.
        wishListButton.setOnClickListener(this);
        preorderButton.setOnClickListener(this);
    }

    /**
     * Loads labels, configures the title bar and the carousel, then starts both requests. Each
     * request's callbacks may arrive in either order.
     */
    @Override
    protected void initData() {
        surveyLabel = activity.getResources().getString(R.string.SurveyWin);
        availabilityLabel = activity.getResources().getString(R.string.Availability);
        priceLabel = activity.getResources().getString(R.string.Price);
        failedMessage = getResources().getString(R.string.Failed);
        errorMessage = getResources().getString(R.string.Error);
        successMessage = getResources().getString(R.string.Success);

        setLeftImageVisible(true);
        setRightTextVisible(true);
        setRightText(surveyLabel);
        // The right title-bar text opens the survey dialog. The click is already on the main
        // thread, so runOnUiThread runs the runnable immediately.
        setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        surveyWin();
                    }
                });
            }
        });

        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Keeps the indicator and the automatic advance in step with the pager. A page selection
        // and the return to idle each queue an advance from the current page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                pageIndicator.updateIndicator(position, pagerAdapter.getCount());
                scheduleNextPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        scheduleNextPage(currentPage);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // Drops any queued advance as soon as the user starts dragging, so the
                        // timer cannot move the page under the finger.
                        handler.removeMessages(1537);
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        });

        // The loading dialog is shown here. Only the detail request closes it; the feedback
        // request leaves it alone.
        dialogView();
        // Both requests use the product the list handed on, so the detail and the feedback refer
        // to one product.
        productId = getIntent().getIntExtra("ID", defaultProductId);
        loadProductDetail(productId);
        loadFeedback(productId);
    }

    // Queues a switch to the next page after 2 seconds, wrapping to the first page after the last one.
    private void scheduleNextPage(int position) {
        // Builds a message with the code the handler switches on. arg1 carries the target page.
        android.os.Message message = new android.os.Message();
        message.what = 1537;
        int max = pagerAdapter.getCount();
        // Example with 3 pages: position 0 gives 1, position 1 gives 2, and position 2 (the last)
        // gives -1 + 1 = 0, back to the first page.
        message.arg1 = (position == max - 1 ? -1 : position) + 1;
        handler.sendMessageDelayed(message, 2000L);
    }

    /**
     * Builds one ImageView per relative image path. Glide loads each image from BASE_URL plus the
     * path. A null or empty list returns early, so the carousel keeps whatever pages it already
     * had.
     */
    private void initPagerView(List<String> imgs) {
        if (imgs == null || imgs.size() == 0) {
            return;
        }
        imageViews = new ArrayList<>();
        for (int i = 0; i < imgs.size(); i++) {
            ImageView view = new ImageView(activity);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            // Glide loads in the background and fills the view when the image arrives, so the page
            // exists before its picture does.
            Glide.with(activity).load(NetworkUtilsCode.BASE_URL + imgs.get(i)).into(view);
            imageViews.add(view);
        }
        // Appends to the adapter's existing list rather than replacing it.
        pagerAdapter.addAll(imageViews);
        flushView();
    }

    /**
     * Resets the indicator to page 0 of the new count, tells the pager its data changed, and
     * starts the automatic advance from the first page. It runs on the UI thread because
     * notifyDataSetChanged must be called there.
     */
    private void flushView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pageIndicator.updateIndicator(0, pagerAdapter.getCount());
                pagerAdapter.notifyDataSetChanged();
                scheduleNextPage(0);
            }
        });
    }

    /**
     * Receives the advance messages queued by scheduleNextPage. It stops acting once activity is
     * null.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Only this one message code is handled; other codes fall through the switch with
                // no effect.
                case 1537:
                    // Jumping back to the first page is done without animation.
                    if (msg.arg1 != 0) {
                        // Any non-zero target scrolls to it with the pager's default animation.
                        viewPager.setCurrentItem(msg.arg1);
                    } else {
                        viewPager.setCurrentItem(msg.arg1, false);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
        }
    }

    /**
     * Removes every pending message, so no queued page advance reaches the handler after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Serves a fixed list of prebuilt views rather than creating pages on demand. Page position
     * equals list index, and each page's key object is the view itself.
     */
    class ImagePagerAdapter extends PagerAdapter {
        private List<View> views = new ArrayList<View>();

        public ImagePagerAdapter() {
        }

        /**
         * Adds to the list without notifying the pager. flushView calls notifyDataSetChanged
         * afterwards.
         */
        public void addAll(List<View> views) {
            this.views.addAll(views);
        }

        @Override
        public int getCount() {
            return views.size();

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison is enough because instantiateItem returns the view itself as the
            // key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view instance is reused for its position. This works because destroyItem
            // detaches it first; a view that still has a parent cannot be added again.
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
    }

    /**
     * Builds and shows the survey dialog from the current field values. The dialog is rebuilt on
     * every open, so its contents always reflect the latest loaded or submitted answers.
     */
    private void surveyWin() {

        View view = View.inflate(activity, R.layout.dialog_generalize, null);
        TextView title = (TextView) view.findViewById(R.id.tv_generalize_title);
        TextView msg = (TextView) view.findViewById(R.id.tv_generalize_msg);
        TextView designTitle = (TextView) view.findViewById(R.id.tv_generalize_designTitle);
        TextView featuresTitle = (TextView) view.findViewById(R.id.tv_generalize_featuresTitle);
        TextView priceTitle = (TextView) view.findViewById(R.id.tv_generalize_priceTitle);
        // Kept in a field rather than a local so addOrUpdateFeedback can read the typed text after
        // the dialog is dismissed.
        commentInput = (EditText) view.findViewById(R.id.et_generalize_comments);
        commentInput.setText(comment);
        TextView purchaseTitle = (TextView) view.findViewById(R.id.tv_generalize_purchaseTitle);
        Button submit = (Button) view.findViewById(R.id.btn_generalize_Submit);

        // Restores the checked buttons before the listeners are attached, so restoring the saved
        // answers does not pass through the listeners.
        setRadioButton(view);
        setRadioGroup(view);

        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Submit closes the survey, shows the loading dialog, and sends the answers. The loading
        // dialog is closed by the request's callbacks.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialogView();
                addOrUpdateFeedback();
            }
        });
        Resources resources = dialog.getContext().getResources();
        // getIdentifier returns 0 when no such id exists; the null check covers a dialog that has
        // no title divider.
        View decorView = dialog.findViewById(resources.getIdentifier("android:id/titleDivider", null, null));
        if (decorView != null) {
            decorView.setBackgroundColor(Color.TRANSPARENT);
        }
        dialog.show();
    }

    /**
     * Gives each of the 12 buttons a square top icon, screenWidth / 16 on each side (1080 px wide
     * gives 67 px after integer division), then checks one button per group from the saved choice.
     */
    private void setRadioButton(View view) {
        RadioButton rb0 = (RadioButton) view.findViewById(R.id.rb_generalize_design0);
        // Each call gets two drawables, a "_selected" one and a plain one, for the same button.
        Drawable drawableRb0 = CommonUtils.createDefaultStateDrawable(activity, screenWidth / 16, screenWidth / 16, R.drawable.smile_selected, R.drawable.smile);
        rb0.setCompoundDrawables(null, drawableRb0, null, null);
        RadioButton rb1 = (RadioButton) view.findViewById(R.id.rb_generalize_design1);
        Drawable drawableRb1 = CommonUtils.createDefaultStateDrawable(activity, screenWidth / 16, screenWidth / 16, R.drawable.unsmile_selected, R.drawable.unsmile);
        rb1.setCompoundDrawables(null, drawableRb1, null, null);
        RadioButton rb2 = (RadioButton) view.findViewById(R.id.rb_generalize_design2);
        Drawable drawableRb2 = CommonUtils.createDefaultStateDrawable(activity, screenWidth / 16, screenWidth / 16, R.drawable.sad_selected, R.drawable.sad);
        rb2.setCompoundDrawables(null, drawableRb2, null, null);

        RadioButton rb3 = (RadioButton) view.findViewById(R.id.rb_generalize_features0);
        Drawable drawableRb3 = CommonUtils.createDefaultStateDrawable(activity, screenWidth / 16, screenWidth / 16, R.drawable.smile_selected, R.drawable.smile);
        rb3.setCompoundDrawables(null, drawableRb3, null, null);
        RadioButton rb4 = (RadioButton) view.findViewById(R.id.rb_generalize_features1);
        Drawable drawableRb4 = CommonUtils.createDefaultStateDrawable(activity, screenWidth / 16, screenWidth / 16, R.drawable.unsmile_selected, R.drawable.unsmile);
        rb4.setCompoundDrawables(null, drawableRb4, null, null);
        RadioButton rb5 = (RadioButton) view.findViewById(R.id.rb_generalize_features2);
        Drawable drawableRb5 = CommonUtils.createDefaultStateDrawable(activity, screenWidth / 16, screenWidth / 16, R.drawable.sad_selected, R.drawable.sad);
        rb5.setCompoundDrawables(null, drawableRb5, null, null);

        RadioButton rb6 = (RadioButton) view.findViewById(R.id.rb_generalize_price0);
        Drawable drawableRb6 = CommonUtils.createDefaultStateDrawable(activity, screenWidth / 16, screenWidth / 16, R.drawable.smile_selected, R.drawable.smile);
        rb6.setCompoundDrawables(null, drawableRb6, null, null);
        RadioButton rb7 = (RadioButton) view.findViewById(R.id.rb_generalize_price1);
        Drawable drawableRb7 = CommonUtils.createDefaultStateDrawable(activity, screenWidth / 16, screenWidth / 16, R.drawable.unsmile_selected, R.drawable.unsmile);
        rb7.setCompoundDrawables(null, drawableRb7, null, null);
        RadioButton rb8 = (RadioButton) view.findViewById(R.id.rb_generalize_price2);
        Drawable drawableRb8 = CommonUtils.createDefaultStateDrawable(activity, screenWidth / 16, screenWidth / 16, R.drawable.sad_selected, R.drawable.sad);
        rb8.setCompoundDrawables(null, drawableRb8, null, null);

        RadioButton rb9 = (RadioButton) view.findViewById(R.id.rb_generalize_purchase0);
        Drawable drawableRb9 = CommonUtils.createDefaultStateDrawable(activity, screenWidth / 16, screenWidth / 16, R.drawable.oksurvey_selected, R.drawable.oksurvey);
        rb9.setCompoundDrawables(null, drawableRb9, null, null);
        RadioButton rb10 = (RadioButton) view.findViewById(R.id.rb_generalize_purchase1);
        Drawable drawableRb10 = CommonUtils.createDefaultStateDrawable(activity, screenWidth / 16, screenWidth / 16, R.drawable.minus_selected, R.drawable.minus);
        rb10.setCompoundDrawables(null, drawableRb10, null, null);
        RadioButton rb11 = (RadioButton) view.findViewById(R.id.rb_generalize_purchase2);
        Drawable drawableRb11 = CommonUtils.createDefaultStateDrawable(activity, screenWidth / 16, screenWidth / 16, R.drawable.xmark_selected, R.drawable.xmark);
        rb11.setCompoundDrawables(null, drawableRb11, null, null);

        // Choice 1, 2 and 3 check the first, second and third button of the group. Any other value
        // checks none of them here.
        switch (designChoice) {
            case 1:
                rb0.setChecked(true);
                break;
            case 2:
                rb1.setChecked(true);
                break;
            case 3:
                rb2.setChecked(true);
                break;
        }
        switch (featuresChoice) {
            case 1:
                rb3.setChecked(true);
                break;
            case 2:
                rb4.setChecked(true);
                break;
            case 3:
                rb5.setChecked(true);
                break;
        }
        switch (priceChoice) {
            case 1:
                rb6.setChecked(true);
                break;
            case 2:
                rb7.setChecked(true);
                break;
            case 3:
                rb8.setChecked(true);
                break;
        }
        switch (purchaseChoice) {
            case 1:
                rb9.setChecked(true);
                break;
            case 2:
                rb10.setChecked(true);
                break;
            case 3:
                rb11.setChecked(true);
                break;
        }
    }

    /**
     * Maps each group's checked button id back to 1, 2 or 3 in the matching choice field. An id
     * not listed leaves the field as it was. Fields change as soon as a button is tapped, even if
     * the dialog is then closed without submitting.
     */
    private void setRadioGroup(View view) {
        RadioGroup rg0 = (RadioGroup) view.findViewById(R.id.rg_generalize_design);
        RadioGroup rg1 = (RadioGroup) view.findViewById(R.id.rg_generalize_features);
        RadioGroup rg2 = (RadioGroup) view.findViewById(R.id.rg_generalize_price);
        RadioGroup rg3 = (RadioGroup) view.findViewById(R.id.rg_generalize_purchase);

        rg0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_generalize_design0:
                        designChoice = 1;
                        break;
                    case R.id.rb_generalize_design1:
                        designChoice = 2;
                        break;
                    case R.id.rb_generalize_design2:
                        designChoice = 3;
                        break;
                }
            }
        });
        rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_generalize_features0:
                        featuresChoice = 1;
                        break;
                    case R.id.rb_generalize_features1:
                        featuresChoice = 2;
                        break;
                    case R.id.rb_generalize_features2:
                        featuresChoice = 3;
                        break;
                }
            }
        });
        rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_generalize_price0:
                        priceChoice = 1;
                        break;
                    case R.id.rb_generalize_price1:
                        priceChoice = 2;
                        break;
                    case R.id.rb_generalize_price2:
                        priceChoice = 3;
                        break;
                }
            }
        });
        rg3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_generalize_purchase0:
                        purchaseChoice = 1;
                        break;
                    case R.id.rb_generalize_purchase1:
                        purchaseChoice = 2;
                        break;
                    case R.id.rb_generalize_purchase2:
                        purchaseChoice = 3;
                        break;
                }
            }
        });
    }

    /**
     * Posts the token and product id, then hands a 200 reply to analysisProductDetial. Every
     * failure path shows a toast, and every path closes the loading dialog first.
     */
    private void loadProductDetail(int productID) {
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("ID", productID + "");

        HttpUtils.request(activity, NetworkUtilsCode.GET_PRODUCT_DETIAL, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                closeDialogView();
                CommonUtils.showShortToast(activity, failedMessage);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                closeDialogView();
                if (response != null && response.body() != null) {
                    // The body is read once into a string, so the same text serves the log, the
                    // code check and the parse.
                    String body = response.body().string();
                    LogUtil.logDebug("aaaaa  GeneralizeActivity reg", body + "");
                    if (body == null) {
                        CommonUtils.showShortToast(activity, errorMessage);
                    } else {
                        try {
                            // fastjson reads only the top-level "code". The full parse happens in
                            // analysisProductDetial with Gson.
                            int code = JSONObject.parseObject(body).getIntValue("code");
                            if (code == 200) {
                                analysisProductDetial(body);
                            } else {
                                CommonUtils.showShortToast(activity, errorMessage);
                            }
                        } catch (Exception e) {
                            CommonUtils.showShortToast(activity, errorMessage);
                        }
                    }
                } else {
                    CommonUtils.showShortToast(activity, errorMessage);
                }
            }
        });
    }

    /**
     * Parses the whole body into the wrapper and takes its data. Gson returns null for an empty
     * body, and the getData call on that null throws into the caller's catch. Null data shows
     * nothing.
     */
    private void analysisProductDetial(String body) {
        GeneralizeBean generalizeBean = new com.google.gson.Gson().fromJson(body, GeneralizeDataBean.class).getData();
        if (generalizeBean != null) {
            setDataView(generalizeBean);
        }
    }

    /**
     * Exits if the activity is already destroyed, because the reply can arrive after the user has
     * left. Otherwise it fills all views on the UI thread.
     */
    private void setDataView(GeneralizeBean generalizeBean) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initPagerView(generalizeBean.getImgUrls());
                // Icons are only made visible on a flag equal to 1, never hidden. Any other value
                // keeps the layout's own visibility.
                if (generalizeBean.getIsNew() == 1) {
                    isNewIcon.setVisibility(View.VISIBLE);
                }
                if (generalizeBean.getIsSale() == 1) {
                    isSaleIcon.setVisibility(View.VISIBLE);
                }

                nameText.setText(generalizeBean.getName());
                // Text sizes are screen fractions. At 1080 px wide the name gets 54 px, the
                // content 36 px, and the properties 30 px (1080 / 35 = 30.86, truncated).
                CommonUtils.setTextSizePx(nameText, screenWidth / 20);
                contentText.setText(generalizeBean.getContent());
                CommonUtils.setTextSizePx(contentText, screenWidth / 30);
                List<String> property = generalizeBean.getProperty();
                StringBuffer stringBuffer = new StringBuffer();
                if (property != null) {
                    // Each property gets its own line, including a trailing newline: ["A", "B"]
                    // gives "A\nB\n". A null list gives empty text.
                    for (int i = 0; i < property.size(); i++) {
                        stringBuffer.append(property.get(i));
                        stringBuffer.append("\n");
                    }
                }
                propertyText.setText(stringBuffer.toString());
                CommonUtils.setTextSizePx(propertyText, screenWidth / 35);

                availabilityView.setText(generalizeBean.getAvailability());
                priceView.setText(generalizeBean.getPrice());
            }
        });
    }

    /**
     * Fetches any stored feedback for the product. The form field is named "productID" here, while
     * the detail request uses "ID". This request neither opens nor closes the loading dialog.
     */
    private void loadFeedback(int productID) {
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("productID", productID + "");

        HttpUtils.request(activity, NetworkUtilsCode.GET_FEEDBACK, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                CommonUtils.showShortToast(activity, failedMessage);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                if (response != null && response.body() != null) {
                    String body = response.body().string();
                    LogUtil.logDebug("aaaaa  GeneralizeActivity reg", body + "");
                    if (body == null) {
                        CommonUtils.showShortToast(activity, errorMessage);
                    } else {
                        try {
                            int code = JSONObject.parseObject(body).getIntValue("code");
                            if (code == 200) {
                                // If the user opens the survey before this reply arrives, the
                                // dialog shows the default choices.
                                analysisFeedback(body);
                            } else {
                                CommonUtils.showShortToast(activity, errorMessage);
                            }
                        } catch (Exception e) {
                            CommonUtils.showShortToast(activity, errorMessage);
                        }
                    }
                } else {
                    CommonUtils.showShortToast(activity, errorMessage);
                }
            }
        });
    }

    /**
     * Copies the stored feedback into the fields the survey dialog reads and addOrUpdateFeedback
     * sends. A throw partway through reaches the caller's catch, and fields already assigned keep
     * their new values.
     */
    private void analysisFeedback(String body) {
        FeedbackBean feedbackBean = new com.google.gson.Gson().fromJson(body, FeedbackDataBean.class).getData();
        if (feedbackBean != null) {
            feedbackId = feedbackBean.getId();
            comment = feedbackBean.getComment();
            designChoice = Integer.valueOf(feedbackBean.getDesign());
            featuresChoice = Integer.valueOf(feedbackBean.getFeatures());
            // The server's "plan" value feeds the fourth group, the one holding the purchase
            // buttons.
            purchaseChoice = Integer.valueOf(feedbackBean.getPlan());
            priceChoice = Integer.valueOf(feedbackBean.getPrice());
            productId = feedbackBean.getProductID();

            LogUtil.logDebug("aaaaa  GeneralizeActivity", "feedback: " + feedbackBean.toString());
        }
    }

    /**
     * Saves the current answers. Taking the comment from the input also stores it in comment, so
     * the next dialog opens with it.
     */
    private void addOrUpdateFeedback() {
        if (commentInput != null) {
            comment = commentInput.getText().toString();
        }
        // feedbackId stays at 1 unless a feedback record was loaded.
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", token)
                .add("ID", feedbackId + "")
                .add("comment", comment)
                .add("design", designChoice + "")
                .add("features", featuresChoice + "")
                .add("plan", purchaseChoice + "")
                .add("price", priceChoice + "")
                .add("productID", productId + "");

        HttpUtils.request(activity, NetworkUtilsCode.ADD_OR_UPDATE_FEEDBACK, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Both callbacks close the loading dialog that the submit click opened, before any
                // toast.
                closeDialogView();
                CommonUtils.showShortToast(activity, failedMessage);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                closeDialogView();
                if (response != null && response.body() != null) {
                    String body = response.body().string();
                    LogUtil.logDebug("aaaaa  GeneralizeActivity reg", body + "");
                    if (body == null) {
                        CommonUtils.showShortToast(activity, errorMessage);
                    } else {
                        try {
                            int code = JSONObject.parseObject(body).getIntValue("code");
                            if (code == 200) {
                                // Only a 200 code counts as saved; the fields keep their values
                                // whatever the reply.
                                CommonUtils.showShortToast(activity, successMessage);
                            } else {
                                CommonUtils.showShortToast(activity, errorMessage);
                            }
                        } catch (Exception e) {
                            CommonUtils.showShortToast(activity, errorMessage);
                        }
                    }
                } else {
                    CommonUtils.showShortToast(activity, errorMessage);
                }
            }
        });
    }

    /**
     * Dismisses the current loading dialog on the UI thread. The dialog reference stays in
     * loadingDialog until dialogView replaces it.
     */
    private void closeDialogView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog(loadingDialog);
            }
        });
    }

    /**
     * Shows a new progress dialog on the UI thread and keeps it in loadingDialog, which replaces
     * the previous reference. Each call is meant to be followed by closeDialogView from the
     * request's callbacks.
     */
    private void dialogView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = DialogUtil.showProgressDialog(activity);
            }
        });
    }

}
