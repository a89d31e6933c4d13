/*
 * Shows one step of adding a mini plug: a picture, a power-up instruction and a second line that
 * depends on the plug type, with the camera button and ID field hidden. onCreateView runs initView
 * to bind the widgets, then initData to fill the text and apply plugType through refreshPlugView.
 * setPlugType can be called before or after the view exists. Before, refreshPlugView returns early
 * because activity is still null, and initData applies the stored type later. The Next button asks
 * the StepListener for step 1.
 */
package com.tortera.smarthome.fragment.adddevice;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortera.smarthome.R;
import com.tortera.smarthome.activity.APP;

public class OneMiniPlugFragment extends Fragment {

    private Activity activity;
    private StepListener listener;

    private ImageView iconView;
    private ImageView plugIconView;
    private TextView info1View;
    private TextView info2View;
    private Button nextButton;
    private EditText idInput;

    /**
     * Only values 1 and 2 change the images and text in refreshPlugView; any other value leaves
     * the views as they were.
     */
    private int plugType = 1;

    public void initListener(StepListener stepListener) {
        listener = stepListener;
    }

    public void setPlugType(int type) {
        // Stored before refreshing so that a call made before onCreateView still takes effect once
        // initData runs.
        plugType = type;
        refreshPlugView(type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_mini_plug, null);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        iconView = view.findViewById(R.id.iv_oneMini_icon);

        plugIconView = view.findViewById(R.id.iv_oneMini_icon1);
        // This layout is shared with the surge-plug fragments, which hide this icon; here it
        // carries the plug picture.
        plugIconView.setVisibility(View.VISIBLE);

        info1View = view.findViewById(R.id.tv_oneMini_info1);
        info2View = view.findViewById(R.id.tv_oneMini_info2);

        nextButton = view.findViewById(R.id.btn_oneMini_next);

        // 仅展示，不进行camera扫描
        view.findViewById(R.id.btn_oneMini_Camera).setVisibility(View.GONE);

        idInput = view.findViewById(R.id.et_oneMini_MyId);
    }

    private void initData() {
        // Taken here rather than in setPlugType, so refreshPlugView's null check on activity tells
        // whether the view has been built yet.
        activity = getActivity();

        int screenWidth = APP.getScreenSize(activity).x;

        info2View.setVisibility(View.VISIBLE);

        String PowerUp = activity.getResources().getString(R.string.PowerUp);
        String MySolid = activity.getResources().getString(R.string.MySolid);
        String MyYellow = activity.getResources().getString(R.string.MyYellow);

        info1View.setText(PowerUp);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a tap on Next does nothing.
                if (listener != null) {
                    listener.goToStep(1);
                }
            }
        });

        idInput.setVisibility(View.GONE);

        // Applies whatever plugType was stored before the view existed, or the default of 1.
        refreshPlugView(plugType);
    }

    private void refreshPlugView(int type) {
        // Returns when the fragment has no host yet or the host is gone, since the resource and
        // size lookups below need a live activity.
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        int screenWidth = APP.getScreenSize(activity).x;

        String MySolid = activity.getResources().getString(R.string.MySolid);
        String MyYellow = activity.getResources().getString(R.string.MyYellow);

        // The views are null until initView has run.
        if (iconView == null
                || plugIconView == null
                || info2View == null) {
            return;
        }

        // The icon is sized to a square of one eighth of the screen width. For example, a 1080 px
        // wide screen gives 135 by 135 px.
        plugIconView.getLayoutParams().width = screenWidth/8;
        plugIconView.getLayoutParams().height = screenWidth/8;
        // The params object was changed in place, so it is set back to make the view lay itself
        // out again with the new size.
        plugIconView.setLayoutParams(plugIconView.getLayoutParams());

        // Type 1 shows the black plug with the MySolid text, and type 2 shows the e_plug pictures
        // with the MyYellow text.
        if (type == 1){
            Drawable icon1 = activity.getResources().getDrawable(R.drawable.black_plug);
            plugIconView.setImageDrawable(icon1);
            iconView.setImageResource(R.drawable.picture);
            info2View.setText(MySolid);
        } else if (type == 2){
            Drawable icon2 = activity.getResources().getDrawable(R.drawable.e_plug2);
            plugIconView.setImageDrawable(icon2);
            iconView.setImageResource(R.drawable.e_plug1);
            info2View.setText(MyYellow);
        }
    }
}
