/*
 * Centred row of dots that shows which page of a pager is current. updateIndicator clears the row
 * and adds one ImageView per page. The current page gets the active dot background and every other
 * page gets the inactive one. setInactiveId chooses whether inactive dots are black or white, and
 * the choice takes effect only at the next updateIndicator call.
 */
package com.tortera.smarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortera.smarthome.R;

/**
 * viewpager 指示器
 *
 */
public class PageSlideIndicator extends LinearLayout{

    private Context context;
    private int pageCount = 0;
    private int currentPage = 0;
    private int inactiveDot;
    private int activeDot;
    private int blackDot;
    private int whiteDot;

    public PageSlideIndicator(Context context) {
        this(context , null);
    }

    public PageSlideIndicator(Context context, AttributeSet attrs) {
        this(context, attrs ,0);
    }
    public PageSlideIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.initData();
        this.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void initData(){
        this.activeDot = R.drawable.custom_dot;
        this.blackDot = R.drawable.black_dot;
        // Inactive dots start black, the same as calling setInactiveId(1).
        this.inactiveDot = R.drawable.black_dot;
        this.whiteDot = R.drawable.white_dot;
    }

    public void setInactiveId(int inactiveId){
        // Only 1 selects black; every other value, including 0, selects white.
        if( inactiveId == 1){
            this.inactiveDot = this.blackDot;
        }else{
            this.inactiveDot = this.whiteDot;
        }
    }

    public void updateIndicator(int currentPage, int pageCount) {
        this.pageCount = pageCount;
        this.currentPage = currentPage;
        // Clearing first keeps the dot count equal to pageCount on repeated calls. A pageCount of
        // 0 or less leaves the row empty, and a currentPage outside 0..pageCount-1 leaves every
        // dot inactive.
        removeAllViews();
        for(int i = 0 ; i < this.pageCount; i++){
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            // Puts a 1-pixel gap to the right of each dot, including the last.
            params.rightMargin = 1;

            ImageView imageView = new ImageView(this.context);
            if(i == this.currentPage){
                imageView.setBackgroundResource(this.activeDot);
            }else{
                imageView.setBackgroundResource(this.inactiveDot);
            }
            this.addView(imageView,params);
        }
    }
}
