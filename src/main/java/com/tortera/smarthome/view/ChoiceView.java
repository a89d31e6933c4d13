/*
 * Single-choice row. The constructor inflates item_radiobutton_list into this FrameLayout and
 * looks up its message text, radio button and image views. Every Checkable method forwards to the
 * radio button, so a list that checks rows through Checkable drives the button's state directly.
 * iconView is looked up but nothing here sets its content.
 */
package com.tortera.smarthome.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tortera.smarthome.R;

/**
 * 自定义单选控件
 *
 */

public class ChoiceView extends FrameLayout implements Checkable {

    private RadioButton checkBox;
    private TextView messageView;
    private ImageView iconView;

    public ChoiceView(@NonNull Context context) {
        super(context);
        View.inflate(context, R.layout.item_radiobutton_list, this);
        this.messageView = (TextView) findViewById(R.id.tv_radioButtonList_message);
        this.checkBox = (RadioButton) findViewById(R.id.rb_radioButtonList_check);
        this.iconView = (ImageView) findViewById(R.id.iv_radioButtonList_image);
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void toggle() {
        checkBox.toggle();
    }

    public void setTextView(String message){
        messageView.setText(message);
    }

    /**
     * Each drawable must already have its bounds set, because setCompoundDrawables draws them at
     * the bounds they carry; a drawable without bounds may not show.
     */
    public void setMessageDrawables(Drawable left , Drawable top ,Drawable right , Drawable bottom){
        messageView.setCompoundDrawables(left,top,right,bottom);
    }
}
