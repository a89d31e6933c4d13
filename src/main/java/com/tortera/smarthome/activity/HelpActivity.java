/*
 * Shows a troubleshooting help page whose heading and five message lines depend on the integer
 * "type" extra. Type 1 shows the bulb/LED strings, type 2 the plug strings and type 3 the
 * socket/strip strings. initView reads the extra, binds the views and wires the close button.
 * initData loads every string and then fills the views for the matching type.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortera.smarthome.R;

/**设备智能设备连接不到*/
public class HelpActivity extends BaseActivity {
    /**
     * Read from the "type" extra in initView and consumed only by the branch chain in initData.
     * Its valid values are 1, 2 and 3.
     */
    private int type;
    private Activity activity;
    private Button closeButton;
    private TextView helpTitleView;
    private TextView messageView1;
    private TextView messageView2;
    private TextView subMessageView1;
    private TextView subMessageView2;
    private TextView subMessageView3;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // A missing extra yields -1, which matches no branch. The views then keep whatever text
        // the layout defines.
        type = intent.getIntExtra("type", -1);
        activity = this;
        closeButton = findViewById(R.id.btn_help_close);
        closeButton.setText(activity.getResources().getString(R.string.Close));
        closeButton.setTypeface(APP.getLightTypeface(activity));
        // The close button simply finishes the activity, returning to whatever screen launched it.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        helpTitleView = findViewById(R.id.tv_help_title);
        // Underlines the heading text once, before initData replaces that text.
        helpTitleView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        messageView1 = findViewById(R.id.tv_help_msg1);
        messageView2 = findViewById(R.id.tv_help_msg2);
        subMessageView1 = findViewById(R.id.tv_help_msg2_1);
        subMessageView2 = findViewById(R.id.tv_help_msg2_2);
        subMessageView3 = findViewById(R.id.tv_help_msg2_3);
    }

    @Override
    protected void initData() {
        // All fifteen message strings are fetched up front whatever the type is, and only the five
        // for the chosen type are used.
        String help = getResources().getString(R.string.Help);
        String socketNotReachable = getResources().getString(R.string.HowSocketNotReachable);
        String strip1 = getResources().getString(R.string.Strip1);
        String strip2 = getResources().getString(R.string.Strip2);
        String strip3 = getResources().getString(R.string.Strip3);
        String strip4 = getResources().getString(R.string.Strip4);
        String strip5 = getResources().getString(R.string.Strip5);
        String bulbNotReachable = getResources().getString(R.string.BulbNotReachable);
        String led1 = getResources().getString(R.string.LED1);
        String led2 = getResources().getString(R.string.LED2);
        String led3 = getResources().getString(R.string.LED3);
        String led4 = getResources().getString(R.string.LED4);
        String led5 = getResources().getString(R.string.LED5);

        String plugNotReachable = getResources().getString(R.string.PlugNotReachable);
        String plug1 = getResources().getString(R.string.Plug1);
        String plug2 = getResources().getString(R.string.Plug2);
        String plug3 = getResources().getString(R.string.Plug3);
        String plug4 = getResources().getString(R.string.Plug4);
        String plug5 = getResources().getString(R.string.Plug5);
        setBaseTitle(help);
        setLeftImageVisible(true);
        // The same six views are reused for every type. Each branch sets the heading, two main
        // lines and three sub-lines in matching order, for example LED1..LED5 for type 1.
        if (type == 1) {
            helpTitleView.setText(bulbNotReachable);
            messageView1.setText(led1);
            messageView2.setText(led2);
            subMessageView1.setText(led3);
            subMessageView2.setText(led4);
            subMessageView3.setText(led5);
        } else if (type == 2) {
            helpTitleView.setText(plugNotReachable);
            messageView1.setText(plug1);
            messageView2.setText(plug2);
            subMessageView1.setText(plug3);
            subMessageView2.setText(plug4);
            subMessageView3.setText(plug5);
        } else if (type == 3) {
            helpTitleView.setText(socketNotReachable);
            messageView1.setText(strip1);
            messageView2.setText(strip2);
            subMessageView1.setText(strip3);
            subMessageView2.setText(strip4);
            subMessageView3.setText(strip5);
        }
    }
}
