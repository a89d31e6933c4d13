/*
 * Shows a swipeable step-by-step guide for a voice assistant. It picks one of two image-and-text
 * sets from the "position" extra and titles the screen from the "name" extra. initView reads the
 * extras and, through initText, builds both sets and inflates four reusable page views; initData
 * then hands those views and the chosen set to the inner adapter. The adapter reports one page per
 * image, recycles the four views by page index modulo four, and fills each view when it is
 * instantiated. A page indicator is kept in step with the selected page.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.view.PageSlideIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：语音助手使用引导页面
 * <p/>
 */
public class AmazonActivity extends BaseActivity{

    private ViewPager viewPager;
    private PageSlideIndicator pageSlideIndicator;
    String[] alexaTexts;
    private int[] alexaImages;
    private String[] googleTexts;
    private int[] googleImages;
    /**
     * Four inflated page views, filled by initText and copied into the adapter; they are reused
     * for every page rather than one view per page.
     */
    private List<View> pages = new ArrayList<>();
    private ViewPagerAdapter adapter;
    /**
     * Read from the intent in initView and also consulted by the adapter when it lays out the last
     * page; any value other than 0 selects the second set, so the value 1 sent by
     * AssistantActivity shows the google images and texts.
     */
    private int position = 0; //0 -- alexa, 1  --GoogleVoice
    private String name;
    private Activity activity;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_amazon;
    }

    @Override
    protected void initView() {
        activity=this;
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        name = intent.getStringExtra("name");

        viewPager = (ViewPager) findViewById(R.id.viewPager1);
        pageSlideIndicator = (PageSlideIndicator) findViewById(R.id.pageSlideIndicator1);
        // Must run here, because BaseActivity calls initView before initData and initData reads
        // the arrays and page views that initText fills.
        initText();
    }

    @Override
    protected void initData() {
        setLeftImageVisible(true);
        // Title text is sized in pixels as one twenty-second of the screen width, e.g. a 1080 px
        // wide screen gives 49 px.
        setTitleTextSize(APP.getDisplayMetrics(activity).widthPixels/22);
        setBaseTitle(name);
        adapter = new ViewPagerAdapter();
        // The adapter copies these references into its own list, so views added to pages after
        // this call would not reach the adapter.
        adapter.addAll(pages);


        // The image array fixes the page count: ten pages for the first set, eight for the second.
        // Each text array must have at least as many entries; the first set's has eleven so its
        // last page can show one extra line.
        if (position == 0) {
            adapter.setImages(alexaImages);
            adapter.setTexts(alexaTexts);
        } else {
            adapter.setImages(googleImages);
            adapter.setTexts(googleTexts);
        }

        viewPager.setAdapter(adapter);
        // Start on the first page and draw the indicator as page 0 of getCount() before any swipe
        // happens.
        viewPager.setCurrentItem(0);
        pageSlideIndicator.updateIndicator(0, adapter.getCount());

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selection redraws the indicator with the new index and the same total, e.g.
                // index 3 of 10.
                pageSlideIndicator.updateIndicator(position, adapter.getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 准备viewPager数据
     */
    private void initText(){

        googleImages = new int[]{R.drawable.google3, R.drawable.google4, R.drawable.google5,
                R.drawable.google6, R.drawable.google7, R.drawable.google8, R.drawable.google9, R.drawable.google10};
        googleTexts = new String[]{getResources().getString(R.string.googleHelp1),getResources().getString(R.string.googleHelp2),
                getResources().getString(R.string.googleHelp3),getResources().getString(R.string.googleHelp4),
                getResources().getString(R.string.googleHelp5),getResources().getString(R.string.googleHelp6),
                getResources().getString(R.string.googleHelp7),getResources().getString(R.string.googleHelp8)};

        alexaImages = new int[]{R.drawable.alexa1, R.drawable.alexa2, R.drawable.alexa3, R.drawable.alexa4,
                R.drawable.alexa5, R.drawable.alexa6, R.drawable.alexa7, R.drawable.alexa8,
                R.drawable.alexa9, R.drawable.alexa10};
        alexaTexts = new String[]{getResources().getString(R.string.alexaHelp1), getResources().getString(R.string.alexaHelp2),
                getResources().getString(R.string.alexaHelp3),getResources().getString(R.string.alexaHelp4), getResources().getString(R.string.alexaHelp5),
                getResources().getString(R.string.alexaHelp6), getResources().getString(R.string.alexaHelp7),
                getResources().getString(R.string.alexaHelp8), getResources().getString(R.string.alexaHelp9),
                getResources().getString(R.string.alexaHelp10), getResources().getString(R.string.alexaHelp11)};
        // Only four views are made whatever the page count; fonts are set once here, while images
        // and texts are set per page in instantiateItem.
        for (int i = 0; i < 4; i++) {
            View view = View.inflate(this, R.layout.viewpager_item, null);
            TextView textView1 = (TextView) view.findViewById(R.id.tv_viewpager_msg);
            TextView textView2 = (TextView) view.findViewById(R.id.tv_viewpager_msg2);
            textView1.setTypeface(APP.getBoldTypeface(activity));
            textView2.setTypeface(APP.getLightTypeface(activity));
            pages.add(view);
        }
    }

    private void initData2(List<View> pages) {
        int[] imags = new int[]{R.drawable.google3, R.drawable.google4, R.drawable.google5,
                R.drawable.google6, R.drawable.google7, R.drawable.google8, R.drawable.google9, R.drawable.google10};
        String[] texts = new String[]{getResources().getString(R.string.googleHelp1),getResources().getString(R.string.googleHelp2),
                getResources().getString(R.string.googleHelp3),getResources().getString(R.string.googleHelp4),
                getResources().getString(R.string.googleHelp5),getResources().getString(R.string.googleHelp6),
                getResources().getString(R.string.googleHelp7),getResources().getString(R.string.googleHelp8)};
        for (int i = 0; i < imags.length; i++) {
            View view = View.inflate(this, R.layout.viewpager_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_viewpager_icon);
            TextView textView = (TextView) view.findViewById(R.id.tv_viewpager_msg);
            textView.setTypeface(APP.getBoldTypeface(activity));
            imageView.setImageResource(imags[i]);
            textView.setText(texts[i]);
            if (i == imags.length - 1) {//如果是最后一页。设置下划线
                textView.getPaint().setUnderlineText(true);
            }
            pages.add(view);
        }
    }

    private void initData3(List<View> pages) {
        int[] imags = new int[]{R.drawable.alexa1, R.drawable.alexa2, R.drawable.alexa3, R.drawable.alexa4,
                R.drawable.alexa5, R.drawable.alexa6, R.drawable.alexa7, R.drawable.alexa8, R.drawable.alexa9, R.drawable.alexa10};
        String[] texts = new String[]{getResources().getString(R.string.alexaHelp1), getResources().getString(R.string.alexaHelp2),
                getResources().getString(R.string.alexaHelp3),getResources().getString(R.string.alexaHelp4), getResources().getString(R.string.alexaHelp5),
                getResources().getString(R.string.alexaHelp6), getResources().getString(R.string.alexaHelp7),
                getResources().getString(R.string.alexaHelp8), getResources().getString(R.string.alexaHelp9),
                getResources().getString(R.string.alexaHelp10), getResources().getString(R.string.alexaHelp11)};
        for (int i = 0; i < imags.length; i++) {
            View view = View.inflate(this, R.layout.viewpager_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_viewpager_icon);
            TextView textView = (TextView) view.findViewById(R.id.tv_viewpager_msg);
            TextView textView2 = (TextView) view.findViewById(R.id.tv_viewpager_msg2);
            textView.setTypeface(APP.getBoldTypeface(activity));
            imageView.setImageResource(imags[i]);
            textView.setText(texts[i]);
            if (i == imags.length - 1) {//如果是最后一页。设置下划线
                textView2.setVisibility(View.VISIBLE);
                textView2.getPaint().setUnderlineText(true);
                textView2.setTypeface(APP.getLightTypeface(activity));
                textView2.setText(texts[i + 1]);
            }
            pages.add(view);
        }
    }

    /**
     * Maps each page index to one of the shared views and fills it on demand; setImages and
     * setTexts must both be called before the pager asks for items.
     */
    class ViewPagerAdapter extends PagerAdapter {

        int[] imageIds;
        String[] texts;
        List<View> pages = new ArrayList<>();

        public void setImages(int[] ids) {
            imageIds = ids;
        }

        public void setTexts(String[] texts) {
            this.texts = texts;
        }

        public void addAll(List<View> pages) {
            this.pages.addAll(pages);
        }

        @Override
        public int getCount() {
            // Zero until setImages is called, so the pager shows nothing if images were never set.
            return imageIds == null ? 0 : imageIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Views are reused by index modulo the list size, e.g. with four views page 5 uses
            // view 1, the same view as page 1; any four consecutive pages map to distinct views.
            View view = pages.get(position % pages.size());
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_viewpager_icon);
            TextView textView = (TextView) view.findViewById(R.id.tv_viewpager_msg);
            // Underline and the second line are cleared first because a reused view may still
            // carry last-page styling, e.g. view 1 after it showed page 9 of the first set.
            textView.getPaint().setUnderlineText(false);
            TextView textView2 = (TextView) view.findViewById(R.id.tv_viewpager_msg2);
            textView2.setVisibility(View.GONE);
            textView2.getPaint().setUnderlineText(false);
            imageView.setImageResource(imageIds[position]);
            textView.setText(texts[position]);
            // Reads the activity's field, not the page index parameter that shadows it, to decide
            // which set's last-page styling applies.
            if(AmazonActivity.this.position==0){
                if (position == imageIds.length - 1) {
                    textView2.setVisibility(View.VISIBLE);
                    textView2.getPaint().setUnderlineText(true);
                    textView2.setTypeface(APP.getLightTypeface(activity));
                    // On the first set's last page (index 9) this reads the eleventh text, index
                    // 10, which has no image of its own.
                    textView2.setText(texts[position + 1]);
                }
            }else{
                // For the second set the last page is index 7, whose main text is underlined
                // instead.
                if (position == imageIds.length - 1) {//如果是最后一页。设置下划线
                    textView.getPaint().setUnderlineText(true);
                }
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view by the same modulo mapping used in instantiateItem, so destroying
            // page 5 removes view 1.
            container.removeView(pages.get(position % pages.size()));
        }
    }

}
