package com.tortera.smarthome.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The name under which the layouts place TextThumbSeekbar2.
 */
public class TextThumbSeekbar extends TextThumbSeekbar2 {

    public TextThumbSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
