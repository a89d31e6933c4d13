/*
 * Draws a ring chart whose slices are sized from the values passed to setData, with a percentage
 * label on each slice, a pointer and arc in the middle that turn toward the selected slice, and
 * two animated numbers with captions. setData checks the input, snapshots the previous layout
 * through clearParam, then rebuilds start angles, sweeps and random colours in computeLayout, and
 * either starts the grow animation or redraws at once. Each onDraw pass moves from the last drawn
 * per-slice angles toward the new ones, limited by maxSweep, and writes the result back so the
 * next frame continues from it. A press inside the ring band selects the slice under it and
 * reports it to the listener. The animationAllowed flag lets onDraw start the pointer and number
 * animations once per selection or data change.
 */
package com.tortera.smarthome.view;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

// 环形饼图: 点击扇区可选中, 中间显示选中扇区的数值
public class PowerSourceView4 extends View {

	private Paint ringPaint;
	private Paint arcPaint;
	private Paint linePaint;
	private Paint labelPaint;
	private Paint bigTextPaint;
	private Paint centerPaint;
	private ValueAnimator mainAnimator;
	private float sweepAngle;
	/**
	 * onMeasure divides the view height by this value to get ringWidth, so the ring band is one
	 * eighth of the square side.
	 */
	private final int baseRadius = 8;
	private final int baseTextSize = 20;
	/**
	 * Progress of the grow animation in degrees; drawn angles are scaled by animatedAngle / 360,
	 * and starting at 360 makes the chart appear complete before any animation runs.
	 */
	private int animatedAngle = 360;

	private int debugIndex = 0;
	private boolean debugEnabled = false;

	private int viewWidth = 0;
	private int viewHeight = 0;
	/**
	 * Mid-radius of the ring band, computed in onDraw; touch hit-testing reads the value left by
	 * the last draw, so it is 0 before the first frame.
	 */
	private int radius;
	private int ringWidth = 1;
	private int strokeWidth = 10;
	private float startX, startY;
	private float endX, endY;

	/**
	 * Raw slice values and, when valueMode is not 1, a second value per slice; setData rebuilds
	 * both and enforces equal lengths in that mode.
	 */
	private ArrayList<Float> sliceValues = new ArrayList<Float>();
	private ArrayList<Float> secondaryValues = new ArrayList<Float>();

	/**
	 * Layout of the current data from computeLayout, in drawArc degrees where 90 is the bottom of
	 * the circle: starts ascend from 90 and each sweep is the slice's share of 360.
	 */
	private ArrayList<Float> startAngles = new ArrayList<Float>();
	private ArrayList<Float> sweepAngles = new ArrayList<Float>();

	/**
	 * Transition state: currentStarts and currentSweeps hold what the last frame drew, and
	 * targetSweeps holds the sweeps of the previous data set, copied in clearParam before the new
	 * layout is computed.
	 */
	private ArrayList<Float> currentStarts = new ArrayList<Float>();
	private ArrayList<Float> targetSweeps = new ArrayList<Float>();
	private ArrayList<Float> currentSweeps = new ArrayList<Float>();
	private ArrayList<Integer> sliceColors = new ArrayList<Integer>();

	/**
	 * Sum of sliceValues; every conversion to degrees or percent divides by it and falls back to 0
	 * when it is 0.
	 */
	private float totalValue = 0.0f;
	private float offset = 0.0f;
	/**
	 * The chart begins at 90 drawArc degrees, so a full circle ends at 360 + startAngleOffset =
	 * 450.
	 */
	private final int startAngleOffset = 90;
	/**
	 * pressedIndex is the slice left undrawn and unlabelled after a press (-1 for none);
	 * selectedIndex is the slice the centre shows, and it survives setData while still in range.
	 */
	private int pressedIndex = -1;
	private int selectedIndex = 0;
	private String minuteText = "";
	private String hourText = "";
	/**
	 * Largest change in degrees a slice sweep may make from its old value; 360 lets a new layout
	 * appear at once, and doPowerAnimator ramps it up from 0.
	 */
	private float maxSweep = 360;

	private int[] palette = new int[] { -15585768, -9457435, -9750382,
			-12068111, -12552663, -6049100, -4244003, -12711437,
			-9750382, -4669194, -5737043 };
	private String labelOne = "hour";
	private String labelTwo = "min";
	/**
	 * 1 means the centre splits sliceValues into hour and minute parts; any other value shows the
	 * slice value and its secondary value with two decimals.
	 */
	private int valueMode = 1;

	/**
	 * Angle of the centre pointer, measured clockwise from the bottom like the slice labels, and
	 * animated by arcAnimator.
	 */
	private float pointerAngle = 0.0f;
	/**
	 * Gate for startValueAnimations: onDraw calls it every frame, but it only runs while this is
	 * set (initially, after a press, after setData without animation, or when the grow animation
	 * reaches 360), and it clears the flag again.
	 */
	private boolean animationAllowed = true;
	private ValueAnimatorWrapper arcAnimator, timeAnimator, powerAnimator;
	private Random random = new Random();

	/**
	 * Fills 24 random RGB bits and forces full alpha, so every slice colour is opaque.
	 */
	private int getRandomColor() {
		return random.nextInt(0x1000000) | 0xff000000;
	}

	public PowerSourceView4(Context context) {
		this(context, null);
	}

	public PowerSourceView4(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Writes to the debug log only while debugEnabled is set, which it is not by default.
	 */
	private void log(String tag, String msg) {
		if (debugEnabled) {
			Log.d(tag, msg);
		}
	}

	public PowerSourceView4(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	/**
	 * Creates the paints once; the widths and text sizes set here are replaced in onMeasure from
	 * the measured size.
	 */
	private void initPaint() {
		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setStrokeWidth(1);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(0xfff0f0f0);

		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Style.FILL);
		arcPaint.setStrokeWidth(ringWidth);

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Style.STROKE);
		linePaint.setStrokeWidth(strokeWidth);
		linePaint.setTextSize(14);
		// linePaint draws the ticks, the pointer and the captions; bigTextPaint draws the two
		// numbers in the same palette colour.
		setLintPaintColor(palette[4]);

		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setStyle(Style.STROKE);
		labelPaint.setStrokeWidth(strokeWidth);
		labelPaint.setTextSize(baseTextSize);
		labelPaint.setColor(0xffffffff);

		bigTextPaint = new Paint();
		bigTextPaint.setAntiAlias(true);
		bigTextPaint.setStyle(Style.STROKE);
		bigTextPaint.setStrokeWidth(strokeWidth);
		bigTextPaint.setTextSize(50);
		bigTextPaint.setColor(palette[4]);

		// centerPaint fills the disc that covers the inner part of the filled wedges, leaving only
		// the ring band coloured.
		centerPaint = new Paint();
		centerPaint.setAntiAlias(true);
		centerPaint.setStyle(Style.FILL);
		centerPaint.setColor(0xffffffff);
	}

	private void setArcPaintColor(int color) {
		this.arcPaint.setColor(color);
	}

	private void setLintPaintColor(int color) {
		linePaint.setColor(color);
	}

	/**
	 * Stroke widths are derived from ringWidth: a tenth for the line and number paints, a
	 * twentieth for the label paint.
	 */
	private void setStrokeWidths(int ringWidth, int strokeWidth) {
		linePaint.setStrokeWidth(ringWidth / 10);
		labelPaint.setStrokeWidth(ringWidth / 20);
		bigTextPaint.setStrokeWidth(ringWidth / 10);
	}

	private void setTextSizes(float textSize, float textSize2, float textSize3) {
		linePaint.setTextSize(textSize);
		labelPaint.setTextSize(textSize2);
		bigTextPaint.setTextSize(textSize3);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		viewWidth = measureWidth(widthMeasureSpec);
		viewHeight = measureHeight(heightMeasureSpec);
		if (viewWidth > viewHeight) {
			setMeasuredDimension(viewWidth, viewHeight);
		} else {

			viewHeight = viewWidth;
			setMeasuredDimension(viewWidth, viewWidth);
		}
		ringWidth = viewHeight / baseRadius;
		strokeWidth = ringWidth / 20;
		setStrokeWidths(ringWidth, strokeWidth);
		setTextSizes(ringWidth / 4, ringWidth / 3, ringWidth / 2);
	}

	/**
	 * EXACTLY uses the given size; AT_MOST and UNSPECIFIED start from padding plus the suggested
	 * minimum, and AT_MOST caps that at the given size.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int padding = getPaddingLeft() + getPaddingRight();
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = padding + getSuggestedMinimumWidth();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	/**
	 * Same rules as measureWidth, using top and bottom padding.
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int padding = getPaddingTop() + getPaddingBottom();
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = padding + getSuggestedMinimumHeight();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * Turns a value into degrees of the animated circle: with animatedAngle 180, a value of 25 out
	 * of a total of 100 gives 180 * 25 / 100 = 45; a zero total gives 0.
	 */
	private float scaleToAnimatedAngle(float originalAngle, float delta) {
		return delta != 0 ? animatedAngle * originalAngle / delta : 0;
	}

	/**
	 * Scales an angle around the fixed point rotation so the chart grows clockwise from there:
	 * with animatedAngle 180 and rotation 90, a start of 270 becomes (270 - 90) * 0.5 + 90 = 180;
	 * with rotation 0 it scales a sweep length.
	 */
	private float adjustAngle(float angle, int rotation) {
		return (angle - rotation) * animatedAngle / 360.f + rotation;
	}

	/**
	 * Restarts the grow animation, animatedAngle running from 0 to 360 over 800 ms with a redraw
	 * per step; a previous run is cancelled first so only the latest one drives animatedAngle.
	 */
	private void doAnimator() {
		if (mainAnimator != null) {
			mainAnimator.cancel();
		}
		mainAnimator = ValueAnimator.ofInt(0, 360);
		mainAnimator.setDuration(800);
		mainAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				animatedAngle = (Integer) animation.getAnimatedValue();
				// The flag reopens only at the final value, so the pointer and numbers animate
				// against the completed layout.
				if (animatedAngle == 360) {
					animationAllowed = true;
				}
				invalidate();
			}
		});
		mainAnimator.setEvaluator(new IntEvaluator());
		mainAnimator.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches count only inside the ring band, between radius minus and plus half the ring
		// width, compared as squared distances.
		float reg = radius - ringWidth / 2;
		float reg2 = radius + ringWidth / 2;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reset first, so a press outside the band or exactly on a slice boundary leaves no
			// slice hidden.
			pressedIndex = -1;
			float x = event.getX();
			float y = event.getY();

			float distanceSquared = (x - viewWidth / 2) * (x - viewWidth / 2)
					+ (y - viewHeight / 2) * (y - viewHeight / 2);
			if (distanceSquared > reg * reg && distanceSquared < reg2 * reg2) {
				double dTouchAngle = getTouchAngle(x - viewWidth / 2, y
						- viewHeight / 2);
				float value = 0;
				// Start and sweep are rebuilt from prefix sums scaled by animatedAngle and
				// measured from the bottom like getTouchAngle, so hits match the drawn slices
				// during the grow animation too.
				for (int i = 0; i < sliceValues.size(); i++) {
					value = 0;
					for (int j = 0; j < i; j++) {
						value += sliceValues.get(j);
					}
					float start = 0 + scaleToAnimatedAngle(value, totalValue);
					float sweep = scaleToAnimatedAngle(sliceValues.get(i),
							totalValue);

					// Strict comparisons: a touch exactly on a boundary matches no slice.
					if (dTouchAngle > start
							&& dTouchAngle < start + sweep) {
						pressedIndex = i;
						selectedIndex = i;
						// Reopens the gate so the next draw animates the pointer and numbers
						// toward the new selection.
						animationAllowed = true;

						notifyArcClicked(pressedIndex);
						break;
					}
				}
			}
			invalidate();
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The colour index wraps with the modulo; nothing is sent when no listener is set.
	 */
	private void notifyArcClicked(int pressedIndex2) {
		if (arcClickListener != null) {
			arcClickListener.onArcClick(pressedIndex2,
					sliceColors.get(pressedIndex2 % sliceColors.size()));
		}
	}

	/**
	 * Converts an offset from the centre into degrees clockwise from the bottom on screen: bottom
	 * 0, left 90, top 180, right 270. For dx = -10, dy = 10 the arctangent is -45, the negative
	 * branch with dx < 0 gives 45 + 270 = 315, and 360 - 315 = 45, a point between bottom and
	 * left.
	 */
	private double getTouchAngle(float dx, float dy) {
		double angle = 0;
		double atanAngle = Math.atan(dy / dx);
		atanAngle = (atanAngle / 3.1415 * 180);
		if (atanAngle >= 0) {
			atanAngle = Math.abs(atanAngle);
			angle = dx < 0 ? 180 - atanAngle + 90 : -atanAngle + 90;
		} else {
			atanAngle = Math.abs(atanAngle);
			angle = dx < 0 ? atanAngle + 270 : atanAngle + 90;
		}
		return 360 - angle;
	}

	private void logIndexed(int index, int debugIndex, String msg) {
		if (index == debugIndex && debugEnabled) {
		}
	}

	/**
	 * Receives the index and colour of a slice when it is pressed or when setData selects it.
	 */
	public interface OnArcClickListener {
		void onArcClick(int index, int color);
	}

	private OnArcClickListener arcClickListener;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int minSize = viewWidth > viewHeight ? viewHeight : viewWidth;
		// The band is centred on radius with width ringWidth: a 400-pixel square with ringWidth 50
		// gives radius 150 and a band from 125 to 175, whose edges the two outline circles mark.
		radius = (minSize - ringWidth - ringWidth) / 2;
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius + ringWidth
				/ 2, ringPaint);
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius - ringWidth
				/ 2, ringPaint);

		if (sliceValues != null && sliceValues.size() == 0) {

		}

		// Bounds of the band's outer edge; wedges are drawn filled to the centre and the disc
		// drawn later cuts them back to the band.
		RectF oval = new RectF(viewWidth / 2 - radius - ringWidth / 2,
				viewHeight / 2 - radius - ringWidth / 2, viewWidth / 2
						+ radius + ringWidth / 2, viewHeight / 2 + radius
						+ ringWidth / 2);

		setArcPaintColor(0xffcccccc);
		// 100 tick marks, one every 3.6 degrees scaled by animatedAngle, from just inside the
		// outer edge to just inside the inner edge; the wedges drawn after them paint over them.
		for (int i = 0; i < 100; i++) {
			float mSweepAngle = scaleToAnimatedAngle(i * 3.6f, 360);
			startX = (float) (viewWidth / 2 - (radius + ringWidth / 2 - 1)
					* Math.sin(mSweepAngle * 3.14 / 180));
			startY = (float) (viewHeight / 2 + (radius + ringWidth / 2 - 1)
					* Math.cos(mSweepAngle * 3.14 / 180));
			endX = (float) (viewWidth / 2 - (radius - ringWidth / 2 + 1)
					* Math.sin(mSweepAngle * 3.14 / 180));
			endY = (float) (viewHeight / 2 + (radius - ringWidth / 2 + 1)
					* Math.cos(mSweepAngle * 3.14 / 180));
			canvas.drawLine(endX, endY, startX, startY, linePaint);
		}

		float mSweepAngle;
		float mStartAngle = 90;

		// When the previous layout had more slices than the new data, the loop runs over the old
		// count so removed slices can shrink away.
		int listSize = sliceValues.size();
		boolean preDrawS = false;
		if (listSize < currentStarts.size()) {
			listSize = currentStarts.size();
			preDrawS = true;
		}

		for (int i = 0; i < listSize; i++) {
			int color = sliceColors.get(i % sliceColors.size());
			setArcPaintColor(color);

			// Removing slices: each start chains from the previous slice's last drawn start plus
			// sweep, and the sweep begins from the old data's value.
			if (preDrawS) {
				if (i == 0) {
					logIndexed(i, debugIndex, "1");
					mStartAngle = currentStarts.get(i);
				} else {
					logIndexed(i, debugIndex, "2");
					float curStart = currentStarts.get(i - 1);
					mStartAngle = curStart + currentSweeps.get(i - 1);
				}
				mSweepAngle = targetSweeps.get(i);
			} else {
				// Slices that were drawn before chain their starts the same way and begin from
				// their old sweep, or from the new sweep when no transition is running.
				if (i < currentStarts.size()) {
					if (i == 0) {
						logIndexed(i, debugIndex, "3");
						mStartAngle = currentStarts.get(i);
					} else {
						logIndexed(i, debugIndex, "4");
						float curStart = currentStarts.get(i - 1);
						mStartAngle = curStart + currentSweeps.get(i - 1);
					}

					if (i < targetSweeps.size()) {
						logIndexed(i, debugIndex, "41");
						mSweepAngle = (float) targetSweeps.get(i);
					} else {
						logIndexed(i, debugIndex, "42");
						mSweepAngle = (float) sweepAngles.get(i);
					}
				} else {
					// A slice beyond everything drawn before starts after the last drawn slice and
					// reaches to the end of the circle.
					if (currentStarts.size() > 0) {
						logIndexed(i, debugIndex, "5");
						float lastStart = currentStarts
								.get(currentStarts.size() - 1);
						float lastSweep = currentSweeps
								.get(currentSweeps.size() - 1);
						mStartAngle = lastStart + lastSweep;
						mSweepAngle = 360 + startAngleOffset - mStartAngle;
					} else {
						// 正常布局
						logIndexed(i, debugIndex, "6");
						mStartAngle = startAngles.get(i);
						mSweepAngle = sweepAngles.get(i);
					}
				}
			}

			float newSweep = 0;
			// During a transition (targetSweeps not empty) the new sweep, or 0 for a removed
			// slice, is approached from the old one by at most maxSweep degrees: old 120, new 60
			// and maxSweep 30 give max(60, 120 - 30) = 90 this frame.
			if (targetSweeps.size() > 0) {
				if (i < sweepAngles.size()) {
					logIndexed(i, debugIndex, "13");
					newSweep = (float) sweepAngles.get(i);
				} else {
					// 删除数据
					logIndexed(i, debugIndex, "12");
					newSweep = 0;
				}
				if (i < targetSweeps.size()) {
					if (mSweepAngle > newSweep) {
						logIndexed(i, debugIndex, "14");
						if (mSweepAngle - maxSweep > newSweep) {
							newSweep = mSweepAngle - maxSweep;
						}
					} else {
						logIndexed(i, debugIndex, "15");
						if (mSweepAngle + maxSweep < newSweep) {
							newSweep = mSweepAngle + maxSweep;
						}
					}
				} else {
					// A slice with no old sweep takes its new sweep, cut to maxSweep when the
					// sweep it started from exceeds maxSweep.
					logIndexed(i, debugIndex, "16");
					if (mSweepAngle > maxSweep) {// 最大
						newSweep = maxSweep;
					}
				}
			} else {
				// With no transition running, the chosen sweep is drawn unchanged.
				newSweep = mSweepAngle;
			}

			// No slice may pass the end of the circle at 450 degrees, and the last one is
			// stretched to reach it, so the last slice always ends at 450.
			if (newSweep + mStartAngle > 360 + startAngleOffset) {
				newSweep = 360 + startAngleOffset - mStartAngle;
			}

			if (i == listSize - 1 && newSweep + mStartAngle < 360 + startAngleOffset) {
				newSweep = 360 + startAngleOffset - mStartAngle;
			}

			// Writing back lets the next slice chain from this one and the next frame step on from
			// here; new indexes are appended.
			if (i < currentStarts.size()) {
				currentStarts.set(i, mStartAngle);
				currentSweeps.set(i, newSweep);
			} else {
				currentStarts.add(mStartAngle);
				currentSweeps.add(newSweep);
			}

			// The pressed slice is skipped, leaving a gap in the ring where it was.
			if (i != pressedIndex) {
				canvas.drawArc(oval, adjustAngle(mStartAngle, 90),
						adjustAngle(newSweep, 0), true, arcPaint);
			}
			float start = adjustAngle(mStartAngle, 90);
			float sweepLen = adjustAngle(newSweep, 0);
			// Midpoint of the slice, converted from drawArc degrees back to degrees from the
			// bottom as used by the sin/cos placement: start 90, sweep 90 gives 90 + 45 - 90 = 45.
			float percentAngle = start + sweepLen / 2 - 90;
			drawPercentLabel(percentAngle, i, canvas, labelPaint);
		}
		labelPaint.setColor(0xffffffff);
		// Oval for the centre arc, inset by ringWidth from the band's middle horizontally and
		// spanning 2 * ringWidth above and below the centre.
		RectF msgRing = new RectF(viewWidth / 2 - radius + ringWidth,
				viewHeight / 2 - ringWidth * 3 + ringWidth, viewWidth / 2
						+ radius - ringWidth, viewHeight / 2 + ringWidth
						* 3 - ringWidth);

		float total = 0;
		float screenAngle = 0;
		// The mid-angle of the selected slice, from the bottom and scaled by animatedAngle,
		// becomes the pointer's target.
		for (int i = 0; i < sliceValues.size(); i++) {
			float sliceValue = sliceValues.get(i).floatValue();
			sweepAngle = scaleToAnimatedAngle(sliceValue, totalValue);
			total += sliceValue;
			float mDash = scaleToAnimatedAngle(total - sliceValue,
					totalValue);
			float percentAngle = mDash + sweepAngle / 2;
			if (i == selectedIndex) {
				screenAngle = percentAngle;
			}
		}
		// A radius of minSize / 2 - 1.5 * ringWidth equals the band's inner edge, so only the band
		// part of each wedge stays visible.
		canvas.drawCircle(viewWidth / 2, viewHeight / 2,
				minSize / 2 - (ringWidth / 2 + ringWidth), centerPaint);

		float value = 0;
		float hourMinute = 0;
		// The centre numbers come from the selected slice; with no data both stay 0.
		if (sliceValues.size() > 0) {
			value = sliceValues.get(selectedIndex);
			if (valueMode != 1) {
				hourMinute = secondaryValues.get(selectedIndex);
			} else {
				hourMinute = value;
			}
		}
		// Does nothing unless animationAllowed is set; otherwise the animators already running
		// keep moving pointerAngle and the texts.
		startValueAnimations(pointerAngle, screenAngle, value, hourMinute);
		// A 350-degree arc starting 5 degrees past pointerAngle + 90 leaves a 10-degree gap facing
		// the selected slice.
		canvas.drawArc(msgRing, pointerAngle + 90 + 5, 350, false, linePaint);

		// Two short lines from a point at radius - ringWidth / 1.5 to points at radius - ringWidth
		// five degrees either side form a tip pointing outward at pointerAngle.
		startX = (float) (viewWidth / 2 - (radius - ringWidth / 1.5)
				* Math.sin(pointerAngle * 3.14 / 180));
		startY = (float) (viewHeight / 2 + (radius - ringWidth / 1.5)
				* Math.cos(pointerAngle * 3.14 / 180));
		endX = (float) (viewWidth / 2 - (radius - ringWidth)
				* Math.sin((pointerAngle + 5) * 3.14 / 180));
		endY = (float) (viewHeight / 2 + (radius - ringWidth)
				* Math.cos((pointerAngle + 5) * 3.14 / 180));
		canvas.drawLine(startX, startY, endX, endY, linePaint);
		endX = (float) (viewWidth / 2 - (radius - ringWidth)
				* Math.sin((pointerAngle - 5) * 3.14 / 180));
		endY = (float) (viewHeight / 2 + (radius - ringWidth)
				* Math.cos((pointerAngle - 5) * 3.14 / 180));
		canvas.drawLine(startX, startY, endX, endY, linePaint);

		// Divider across the centre, half the radius wide, between the upper and lower number.
		canvas.drawLine(viewWidth / 2 - radius / 4, viewHeight / 2, viewWidth
				/ 2 + radius / 4, viewHeight / 2, linePaint);

		// minuteText and labelTwo sit below the divider, hourText and labelOne above it.
		drawCenteredText(viewWidth / 2,
				viewHeight / 2 + bigTextPaint.getTextSize() / 2,
				canvas, bigTextPaint, "" + minuteText);
		float doTextHeight = linePaint.getTextSize() / 2;
		drawCenteredText(viewWidth / 2, viewHeight / 2
				+ bigTextPaint.getTextSize() + doTextHeight, canvas, linePaint,
				labelTwo);
		drawCenteredText(viewWidth / 2, viewHeight / 2 - (linePaint.getTextSize()
				+ (bigTextPaint.getTextSize() / 2) + 5), canvas, bigTextPaint, ""
				+ hourText);
		drawCenteredText(viewWidth / 2, viewHeight / 2 - linePaint.getTextSize(),
				canvas, linePaint, labelOne);

	}

	/**
	 * Places the label on the middle of the band at the given angle from the bottom; it is omitted
	 * for the pressed slice, for slices only in the old layout, when the total is 0, and when the
	 * truncated percent is 3 or less, so 3 of 100 shows nothing and 4 of 100 shows 4%.
	 */
	private void drawPercentLabel(float currentStartAngle, int i,
			Canvas canvas, Paint paint) {
		float lx = (float) (viewWidth / 2 - radius
				* Math.sin(currentStartAngle * 3.14 / 180));
		float ly = (float) (viewHeight / 2 + radius
				* Math.cos(currentStartAngle * 3.14 / 180));

		if (i != pressedIndex && i < sliceValues.size() && totalValue != 0) {
			int percent = (int) (sliceValues.get(i) * 100 / totalValue);
			if (percent > 3) {
				drawCenteredText(lx, ly, canvas, paint, percent + "%");
			}
		}
	}

	/**
	 * Each start builds a new float animator, so cancel only stops the one started last.
	 */
	class ValueAnimatorWrapper {
		private ValueAnimator animator;

		public void start(int duration, AnimatorUpdateListener updateListener,
				float... values) {
			animator = ValueAnimator.ofFloat(values);
			animator.setDuration(duration);
			animator.addUpdateListener(updateListener);
			animator.start();
		}

		public void cancel() {
			if (animator != null) {
				animator.cancel();
			}
		}
	}

	/**
	 * Expects four values: the pointer's start and end, then the two numbers for the centre texts.
	 * Clearing animationAllowed turns the per-frame call from onDraw into a no-op until something
	 * reopens it, and running animators are cancelled so the new ones alone write pointerAngle and
	 * the texts.
	 */
	private void startValueAnimations(float... values) {
		if (values == null || !animationAllowed) {
			return;
		}
		log("aaaaaaaa", "isAllowDirAnimator2: " + animationAllowed);
		for (int i = 0; i < values.length; i++) {
			log("aaaaaaaa", "value: " + i + " " + values[i]);
		}
		animationAllowed = false;
		if (arcAnimator != null) {
			arcAnimator.cancel();
		}

		if (timeAnimator != null) {
			timeAnimator.cancel();
		}

		final float startValue = values[0];
		final float endValue = values[1];
		arcAnimator = new ValueAnimatorWrapper();
		// Turns the pointer from its current angle to the selected slice's mid-angle over 500 ms.
		arcAnimator.start(500, new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				pointerAngle = (Float) animation.getAnimatedValue();
				invalidate();
			}

		}, startValue, endValue);

		startTimeAnimator(values[2], values[3]);
	}

	/**
	 * Counts a progress value from 0 to 60 over 2000 ms and rewrites both centre texts on each
	 * step.
	 */
	private void startTimeAnimator(final float value, final float value2) {

		timeAnimator = new ValueAnimatorWrapper();
		timeAnimator.start(2000, new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float startValue = (Float) animation.getAnimatedValue();
				float val1 = 0;
				float val2 = 0;
				log("aaaaaa", "doTimeAnimator: " + startValue + " value " + value
						+ " value2:" + value2);
				// Any mode other than 1 scales both values by progress / 60 and shows two
				// decimals: a value of 12.5 at progress 30 reads 6.25.
				if (valueMode != 1) {
					val1 = value * startValue / 60.f;
					val2 = value2 * startValue / 60.f;

					log("aaaaaa", "val1: " + val1 + " val2 " + val2);
					DecimalFormat df = new DecimalFormat("0.00");
					hourText = df.format(val1);
					minuteText = df.format(val2);
				} else {
					// Mode 1 splits one value: the hour figure is value / 3600 and the minute
					// figure is (value / 60) % 60, each held back by the progress; value 5400
					// gives 1.5 and 30, so at progress 10 the texts read 1 and 10, and at the end
					// 1 and 30.
					if (startValue > (value / 60.f / 60.f)) {
						val1 = value / 60.f / 60.f;
					} else {
						val1 = Math.max(startValue, value / 60.f / 60.f * (startValue / 60.f));
					}

					if (startValue > (value / 60.f % 60)) {
						val2 = value / 60.f % 60;
					} else {
						val2 = startValue;
					}
					hourText = "" + (int) val1;
					minuteText = "" + (int) val2;
				}
				invalidate();
			}
		}, 0.f, 60.f);
	}

	/**
	 * Ramps maxSweep from 0 to 360 over 1500 ms, so slice sweeps move toward a new layout by a
	 * growing step each frame.
	 */
	private void doPowerAnimator() {

		powerAnimator = new ValueAnimatorWrapper();
		powerAnimator.start(1500, new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				maxSweep = (Float) animation.getAnimatedValue();
				invalidate();
			}
		}, 0.f, 360.f);

	}

	/**
	 * Centres text on (x, y) from its measured bounds, shifting it left by half the width and
	 * lowering the baseline by half the height.
	 */
	private void drawCenteredText(float x, float y, Canvas canvas, Paint paint,
			String text) {
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		int w = bounds.width();
		int h = bounds.height();
		canvas.drawText(text, x - w / 2, y + h / 2, paint);
	}

	/**
	 * Must run before computeLayout: it copies the previous data's layout into the transition
	 * lists as the starting point, then empties the values and the total.
	 */
	private void clearParam() {
		currentStarts.clear();
		currentStarts.addAll(startAngles);
		targetSweeps.clear();
		targetSweeps.addAll(sweepAngles);
		currentSweeps.clear();
		currentSweeps.addAll(sweepAngles);

		sliceValues.clear();
		secondaryValues.clear();
		totalValue = 0.0f;

	}

	/**
	 * @param values
	 *            各扇区的值
	 * @param secondaryValues
	 *            valueMode不为1时使用, 长度须与values相同
	 * @param valueMode
	 *            为1时只使用values
	 * @param doAnimation
	 *            是否播放初始动画
	 */
	public synchronized void setData(float[] values, float[] secondaryValues,
			int valueMode, boolean doAnimation) {
		// Invalid input returns without touching any state: no values, or, in a mode other than 1,
		// a missing or differently sized secondary array.
		if (values == null || values.length == 0) {
			return;
		}
		if (valueMode != 1) {
			if (secondaryValues == null || secondaryValues.length == 0) {
				return;
			}
			if (values.length != secondaryValues.length) {
				return;
			}
		}
		this.valueMode = valueMode;
		pressedIndex = -1;
		clearParam();

		for (int i = 0; i < values.length; i++) {
			sliceValues.add(Float.valueOf(values[i]));
			if (valueMode != 1) {
				this.secondaryValues.add(Float.valueOf(secondaryValues[i]));
			}
			totalValue += values[i];
		}
		// The selection is kept across data sets while still in range; otherwise it falls back to
		// the first slice.
		if (selectedIndex >= sliceValues.size()) {
			selectedIndex = 0;
		}
		// computeLayout also draws new random colours, so slice colours change on every call.
		computeLayout(sliceValues, totalValue);

		// The listener learns of the selected slice even without a press.
		notifyArcClicked(selectedIndex);
		// With the grow animation, the centre animations wait for it to finish; without it, they
		// start on the next draw.
		if (doAnimation) {
			startInitAnimator();
		} else {
			animationAllowed = true;
			invalidate();
		}

	}

	/**
	 * Caption above the divider; null keeps the current text, and no redraw is requested.
	 */
	public void setMsgOne(String msgOne) {
		if (msgOne != null) {
			this.labelOne = msgOne;
		}
	}

	/**
	 * Caption below the divider; null keeps the current text.
	 */
	public void setMsgTwo(String msgTwo) {
		if (msgTwo != null) {
			this.labelTwo = msgTwo;
		}
	}

	/**
	 * Values 1, 1 and 2 (total 4) give sweeps 90, 90 and 180 and starts 90, 180 and 270, each
	 * start being the degrees of the preceding sum plus 90, so the last slice ends at 450.
	 */
	private void computeLayout(ArrayList<Float> arrayList, float totalValue) {
		startAngles.clear();
		sweepAngles.clear();
		sliceColors.clear();
		float currentSum = 0;
		float mStartAngle;
		float mSweepAngle;
		for (int i = 0; i < arrayList.size(); i++) {
			sliceColors.add(Integer.valueOf(getRandomColor()));
			mSweepAngle = toDegrees(arrayList.get(i).floatValue(), totalValue);
			currentSum += arrayList.get(i);
			mStartAngle = toDegrees(currentSum - arrayList.get(i), totalValue)
					+ startAngleOffset;
			startAngles.add(Float.valueOf(mStartAngle));
			sweepAngles.add(Float.valueOf(mSweepAngle));
		}
	}

	/*
	 * Returns the corresponding degrees
	 */
	private float toDegrees(float portion, float totalValue) {
		return totalValue != 0 ? 360.0f * portion / totalValue : 0;
	}

	/**
	 * Clears animationAllowed so the pointer and numbers wait until the grow animation sets it
	 * again at 360.
	 */
	public void startInitAnimator() {
		animationAllowed = false;
		doAnimator();
	}

	/**
	 * Animates maxSweep so later slice changes move in steps instead of at once.
	 */
	public void startPowerAnimator() {
		doPowerAnimator();
	}

	public void setOnArcClickListener(OnArcClickListener arcClickListener) {
		this.arcClickListener = arcClickListener;
	}
}
