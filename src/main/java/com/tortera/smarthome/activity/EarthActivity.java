/*
 * Shows a four-page ViewPager of energy facts. The pages are inflated and filled once in initData,
 * then handed to the inner EarthPagerAdapter, which keeps every page view alive so the animation
 * methods can reach them by index through getPageView. Selecting a page starts that page's number
 * animation, and the indicator and left arrow both follow currentPage, which onPageSelected keeps
 * in step. A touch listener watches leftward drags on the last page and, guarded by jumpEnabled,
 * starts SmallStepNowActivity once and finishes this one. initData must run before the adapter is
 * built, because the adapter copies pageViews.
 */
package com.tortera.smarthome.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.view.PageSlideIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Four-page pager built once in initData; dragging left on the last page replaces this screen
 * with SmallStepNowActivity.
 */
public class EarthActivity extends Activity {
	private Activity activity;
	private ViewPager viewPager;
	private EarthPagerAdapter adapter;
	private List<View> pageViews;
	/**
	 * Index of the page on screen. It is written by onPageSelected and by the left arrow, and read
	 * by the touch listener to tell when the last page is shown.
	 */
	private int currentPage = 0;
	private ImageView leftArrow;
	private PageSlideIndicator pageIndicator;
	/**
	 * displayWidth, in pixels, scales the page text sizes in initData.
	 */
	private int screenX, displayWidth;
	/**
	 * Resolved once here and used for the highlighted words and numbers on every page.
	 */
	private int iconColor;

	/**
	 * X of the last ACTION_DOWN, compared with each ACTION_MOVE on the last page to measure how
	 * far the finger has dragged left.
	 */
	private float touchStartX = 0;

	/**
	 * Loaded in initData and reused on every animation frame to rebuild the styled texts.
	 */
	private String billionText, everyYearText, global2Text, global3Text, global5Text, global6Text, global7Text,
			global8Text;
	/**
	 * Reset to true on each ACTION_DOWN and cleared by the first jump, so the many MOVE events of
	 * one drag start SmallStepNowActivity only once.
	 */
	private boolean jumpEnabled = true;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_earth);
		initView();
	}

	private void initView() {
		activity = this;
		screenX = APP.getScreenSize(activity).x;
		displayWidth = APP.getDisplayMetrics(activity).widthPixels;
		iconColor = activity.getResources().getColor(R.color.app_icon);
		viewPager = (ViewPager) findViewById(R.id.vp_earth_pager);
		leftArrow = (ImageView) findViewById(R.id.iv_earth_left);
		pageIndicator = (PageSlideIndicator) findViewById(R.id.psi_earth_page);
		// Must come first, since the adapter constructor on the next line copies pageViews.
		initData();
		adapter = new EarthPagerAdapter(pageViews);
		viewPager.setAdapter(adapter);

		viewPager.setCurrentItem(0);

		// The indicator is given one more position than there are pages, so 5 for the four pages
		// built in initData.
		pageIndicator.setInactiveId(2);
		pageIndicator.updateIndicator(0, adapter.getCount() + 1);
		// The page-change listener is only attached below, so page 0's animation is started here
		// directly.
		animatePrice(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Kept in step with the pager, so the left arrow and the touch listener see the
				// right page after a swipe or a programmatic change.
				currentPage = position;
				pageIndicator.updateIndicator(position, adapter.getCount() + 1);
				// Each page reruns its own animation every time it is selected, rewriting its text
				// from the start value.
				switch (position) {
				case 0:
					animatePrice(0);
					break;
				case 1:
					animateBillions(1);
					break;
				case 2:
					showGlobalText(2);
					break;
				case 3:
					animateTemperature(3);
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				LogUtil.logDebug("aaaaa EarthActivity", "arg0: " + arg0);
				LogUtil.logDebug("aaaaa EarthActivity", "arg1: " + arg1);
				LogUtil.logDebug("aaaaa EarthActivity", "arg2: " + arg2);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				LogUtil.logDebug("aaaaa EarthActivity", "onPageScrollStateChanged: " + state);

			}
		});

		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtil.logDebug("aaaaa EarthActivity", "onTouch: ");
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					LogUtil.logDebug("aaaaa EarthActivity", "onTouch1: ");
					jumpEnabled = true;
					touchStartX = event.getX();
					event.getY();

					break;
				case MotionEvent.ACTION_MOVE:
					LogUtil.logDebug("aaaaa EarthActivity", "onTouch2: ");
					float end_x = event.getX();
					float end_y = event.getY();
					LogUtil.logDebug("aaaaa EarthActivity", "onTouch3: " + touchStartX + end_x);
					// Swiping left past the last page opens the next screen
					if (currentPage == (adapter.getCount() - 1)) {
						// Requires more than 20 pixels of leftward drag since ACTION_DOWN. For
						// example, down at 500 and a move to 470 gives 30, which jumps.
						if ((touchStartX - end_x) > 20) {
							goToSmallStepNowActivity();
							// Applied right after startActivity, so the new screen slides in with
							// these animations instead of the default transition.
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
						}
					}

					break;

				default:
					break;
				}
				// Returning false leaves the event to the ViewPager, so normal swiping still works
				// alongside this check.
				return false;
			}
		});

		leftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the first page the arrow closes the screen. Otherwise it steps back one page,
				// and onPageSelected then restarts that page's animation.
				if (currentPage == 0) {
					activity.finish();
				} else {
					currentPage--;
					viewPager.setCurrentItem(currentPage);
				}
			}

		});

	}

	private void goToSmallStepNowActivity() {
		// Guards against repeat calls from later MOVE events of the same drag.
		if (jumpEnabled) {
			jumpEnabled = false;
			Intent intent = new Intent(activity, SmallStepNowActivity.class);
			startActivity(intent);
			// Finishing removes this screen, so pressing back on the next screen does not return
			// here.
			finish();
		}

	}

	/**
	 * Serves the fixed, prebuilt page views. instantiateItem attaches the stored view and returns
	 * it as its own key, isViewFromObject matches by identity, and destroyItem only detaches the
	 * view, so each view and its text survive scrolling off screen.
	 */
	class EarthPagerAdapter extends PagerAdapter {

		private List<View> pages = new ArrayList<View>();

		public EarthPagerAdapter(List<View> pages) {
			// Copies the list, so later changes to pageViews do not reach the adapter.
			this.pages.addAll(pages);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		public View getPageView(int position) {
			// Returns the stored view even when it is not attached, which lets the animations
			// update a page before it is on screen.
			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = pages.get(position);
			container.addView(view);
			return view;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
		}
	}

	private void initData() {
		billionText = getResources().getString(R.string.Billion);
		everyYearText = getResources().getString(R.string.EveryYear);
		global2Text = getResources().getString(R.string.Global2);
		global3Text = getResources().getString(R.string.Global3);
		global5Text = getResources().getString(R.string.Global5);
		global6Text = getResources().getString(R.string.Global6);
		global7Text = getResources().getString(R.string.Global7);
		global8Text = getResources().getString(R.string.Global8);
		String[] page1 = { getResources().getString(R.string.StandbyPower), getResources().getString(R.string.Wastes),
				getResources().getString(R.string.energyCost), getResources().getString(R.string.AnnuallyUS) };
		String[] page2 = { getResources().getString(R.string.Global), getResources().getString(R.string.Billion),
				getResources().getString(R.string.EveryYear), };
		String[] page3 = { getResources().getString(R.string.Global2), getResources().getString(R.string.Global3), };
		String[] page4 = { getResources().getString(R.string.Global4), getResources().getString(R.string.Global5),
				getResources().getString(R.string.Global6), getResources().getString(R.string.Global7),
				getResources().getString(R.string.Global8) };
		pageViews = new ArrayList<>();
		// Builds exactly four pages from one layout. The branch on i fills each page, and i is
		// also the position that onPageSelected later switches on.
		for (int i = 0; i < 4; i++) {
			View view = View.inflate(this, R.layout.viewpager_item_earth, null);
			TextView textView1 = (TextView) view.findViewById(R.id.tv_viewpagerEarth_msg1);
			// Sets the text size in pixels as a share of the display width. At 1080 pixels, /15
			// gives 72 and /13 gives 83 after integer division.
			CommonUtils.setTextSizePx(textView1, displayWidth / 15);
			textView1.setTypeface(APP.getLightTypeface(activity));
			TextView textView2 = (TextView) view.findViewById(R.id.tv_viewpagerEarth_msg2);
			CommonUtils.setTextSizePx(textView2, displayWidth / 13);
			textView2.setTypeface(APP.getLightTypeface(activity));
			TextView textView3 = (TextView) view.findViewById(R.id.tv_viewpagerEarth_msg3);
			CommonUtils.setTextSizePx(textView3, displayWidth / 13);
			textView3.setTypeface(APP.getLightTypeface(activity));
			TextView textView4 = (TextView) view.findViewById(R.id.tv_viewpagerEarth_msg4);
			CommonUtils.setTextSizePx(textView4, displayWidth / 15);
			textView4.setTypeface(APP.getLightTypeface(activity));
			TextView textView5 = (TextView) view.findViewById(R.id.tv_viewpagerEarth_msg5);
			CommonUtils.setTextSizePx(textView5, displayWidth / 15);
			textView5.setTypeface(APP.getLightTypeface(activity));

			if (i == 0) {
				textView1.setText(page1[0]);
				textView2.setText(page1[1]);
				textView2.setTextColor(iconColor);
				textView3.setTextColor(iconColor);
				textView2.getPaint().setFakeBoldText(true);
				textView3.getPaint().setFakeBoldText(true);
				// Left empty here; animatePrice fills this view with the counting dollar amount.
				textView3.setText("");
				textView4.setText(page1[2]);
				textView5.setText(page1[3]);
			} else if (i == 1) {
				textView1.setText(page2[0]);
				// A placeholder until animateBillions replaces it with the styled count.
				textView2.setText(page2[1]);
				textView3.setText("");
				textView4.setText("");
				textView5.setText("");
			} else if (i == 2) {
				textView1.setText("");
				// Plain text until showGlobalText replaces it with the styled version.
				textView2.setText(page3[0] + page3[1]);
				textView3.setText("");
				textView4.setText("");
				textView5.setText("");
			} else if (i == 3) {
				textView1.setText(page4[0]);
				// Empty until animateTemperature writes the degrees here. The color set on the
				// next line is the one that text shows in.
				textView2.setText("");
				textView2.setTextColor(iconColor);
				// animateTemperature replaces this on each frame with the same words plus styling.
				textView3.setText(page4[1] + page4[2] + page4[3]);
				textView4.setText("");
				textView5.setText("");
			}

			pageViews.add(view);
		}

	}

	/**
	 * Shared driver for the page animations: the listener is called once per frame with the
	 * current value until the duration ends. Each caller creates a fresh animator, so reselecting
	 * a page starts a new run.
	 */
	public void animateValue(ValueAnimator animator, int duration, ValueAnimator.AnimatorUpdateListener updateListener) {
		animator.setDuration(duration);
		animator.addUpdateListener(updateListener);
		animator.start();
	}

	private void animatePrice(final int position) {
		// Counts from 2,000,000,000 to 3,000,000,000 in 800 ms. Each value is cast to long and
		// formatted with the ",###,###" pattern, ending on 3000000000.
		ValueAnimator v = ValueAnimator.ofFloat(2000000000f, 3000000000f);
		animateValue(v, 800, new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator v) {
				final float value = (float) v.getAnimatedValue();
				// runOnUiThread runs the runnable at once when already on the UI thread and posts
				// it otherwise, so the view is always updated there.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Reads the msg3 text view of the page at position, despite the local
						// name.
						TextView textView2 = (TextView) adapter.getPageView(position)
								.findViewById(R.id.tv_viewpagerEarth_msg3);
						textView2.setText("$ " + CommonUtils.formatDecimal(",###,###", (long) value));
					}
				});
			}
		});
	}

	private void animateBillions(final int position) {
		// Counts from 30 to 40 in 800 ms. A frame at 35 builds "35 " plus billionText, and the
		// range from 0 to that string's length is passed with iconColor and 1.2f as the part to
		// style.
		ValueAnimator value = ValueAnimator.ofInt(30, 40);
		animateValue(value, 800, new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator value) {
				final int animatedValue = (int) value.getAnimatedValue();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TextView textView2 = (TextView) adapter.getPageView(position)
								.findViewById(R.id.tv_viewpagerEarth_msg2);
						String billions = (animatedValue) + " " + billionText;
						textView2.setText(
								CommonUtils.buildStyledText(billions + " " + everyYearText, iconColor, 1.2f, 0, billions.length()));

					}
				});
			}
		});

	}

	private void showGlobalText(final int position) {
		// No animation here; the styled text is set once each time the page is selected.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				TextView textView2 = (TextView) adapter.getPageView(position).findViewById(R.id.tv_viewpagerEarth_msg2);

				// The range starts at the end of global2Text, so it covers the joining space and
				// all of global3Text, while global2Text itself stays plain.
				textView2.setText(CommonUtils.buildStyledText(global2Text + " " + global3Text, iconColor, 1.0f,
						global2Text.length(), global2Text.length() + global3Text.length() + 1));
			}
		});

	}

	private void animateTemperature(final int position) {
		// Counts from 0 to 10 in 800 ms, and each frame derives all three displayed values from
		// it.
		ValueAnimator value = ValueAnimator.ofInt(0, 10);
		animateValue(value, 800, new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator value) {
				final int animatedValue = (int) value.getAnimatedValue();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						View pageView = adapter.getPageView(position);
						TextView textView2 = (TextView) pageView.findViewById(R.id.tv_viewpagerEarth_msg2);
						TextView textView3 = (TextView) pageView.findViewById(R.id.tv_viewpagerEarth_msg3);
						TextView textView4 = (TextView) pageView.findViewById(R.id.tv_viewpagerEarth_msg4);

						// Integer division shows 0 °C for values 0 to 4, 1 for 5 to 9, and 2 at
						// the final 10.
						textView2.setText("" + animatedValue / 5 + "\u00b0C");
						// The styled range runs from the end of global5Text through the space and
						// global6Text, leaving global5Text and global7Text plain.
						textView3.setText(CommonUtils.buildStyledText(global5Text + " " + global6Text + " "
								+ global7Text, iconColor, 1.0f, global5Text.length(), global5Text.length() + 1 + global6Text.length()));
						// The range text runs from "10-30%" at 0 to "15-40%" at 10. For example, 6
						// gives "13-36%".
						String icetext = (animatedValue / 2 + 10) + "-" + (animatedValue + 30) + "%";

						// The range text is colored and enlarged 1.2 times, and the space plus
						// global8Text after it is only colored, so the whole line ends up in
						// iconColor.
						textView4.setText(buildSpannable(icetext + " " + global8Text, iconColor, 1.2f, 0,
								icetext.length(), icetext.length(), icetext.length() + 1 + global8Text.length()));
					}
				});
			}
		});

	}

	// Colors and resizes [sizeStart, sizeEnd), then colors [colorStart, colorEnd)
	public SpannableString buildSpannable(String text, int color, float relativeSize, int sizeStart, int sizeEnd,
			int colorStart, int colorEnd) {
		// Both ranges must lie within text, since setSpan throws when an end is past the length.
		SpannableString textStyle = new SpannableString(text);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(relativeSize);

		// A second color span is needed because one span object holds only one range; setting the
		// same object again would move it.
		ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(color);

		textStyle.setSpan(colorSpan2, sizeStart, sizeEnd, Spanned.SPAN_MARK_MARK);
		textStyle.setSpan(sizeSpan, sizeStart, sizeEnd, Spanned.SPAN_MARK_MARK);
		textStyle.setSpan(colorSpan, colorStart, colorEnd, Spanned.SPAN_MARK_MARK);

		return textStyle;
	}
}
