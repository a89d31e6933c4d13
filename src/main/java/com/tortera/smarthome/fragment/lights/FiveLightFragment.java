/*
 * Shows one light group's page: a title built from a localized "delete to" string and the group
 * name, the group icon loaded with Glide, and two buttons that open the delete-lights and
 * add-device screens for a result. setData can run before or after onCreateView. Values it stores
 * before the views exist are read by initData when the view is built; once titleView and iconView
 * exist, it redraws the title and icon itself. A RESULT_OK from either child screen finishes the
 * hosting activity.
 */
package com.tortera.smarthome.fragment.lights;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortera.smarthome.R;
import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.activity.DeleteLightsActivity;
import com.tortera.smarthome.activity.DeviceAddPointingActivity;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.util.DialogUtil;

import java.util.ArrayList;

public class FiveLightFragment extends Fragment {
    private String lightName;
    private int groupNum;
    private int position;
    private String imageUrl;
    private Activity activity;
    private int iconSize;
    private TextView titleView, deleteView, addView;
    private ImageView iconView;
    /**
     * The two request codes let onActivityResult tell the child screens apart; they are final
     * constants so they can serve as switch case labels.
     */
    private final int deleteRequestCode = 0x101;
    private final int addRequestCode = 0x102;
    private String deleteToText, deleteText, addText, okText, noDeviceText;
    /**
     * The group's MAC list. setData appends to it rather than replacing it, and an empty list
     * keeps the delete screen from opening.
     */
    private ArrayList<String> macList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_five_change, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        activity = getActivity();
        // Icons are one fifth of the screen width, e.g. 216 px on a 1080 px screen; the same size
        // bounds both button drawables in initData.
        iconSize = APP.getScreenSize(activity).x / 5;

        titleView = (TextView) view.findViewById(R.id.tv_fragFiveChage_title);
        titleView.setTypeface(APP.getLightTypeface(activity));
        deleteView = (TextView) view.findViewById(R.id.tv_fragFiveChage_delete);
        deleteView.setTypeface(APP.getLightTypeface(activity));
        addView = (TextView) view.findViewById(R.id.tv_fragFiveChage_add);
        addView.setTypeface(APP.getLightTypeface(activity));

        iconView = (ImageView) view.findViewById(R.id.xiv_fragFiveChage_icon);
        // Width and height are overwritten with the same value so the icon is always a square of
        // iconSize.
        ViewGroup.LayoutParams params = iconView.getLayoutParams();
        params.width = iconSize;
        params.height = iconSize;
        iconView.setLayoutParams(params);
    }

    private void initData() {
        deleteToText = activity.getResources().getString(R.string.DeleteTo);
        deleteText = activity.getResources().getString(R.string.DeleteSmartBulb);
        addText = activity.getResources().getString(R.string.AddNewSmartBulb);
        okText = activity.getResources().getString(R.string.OK);
        noDeviceText = activity.getResources().getString(R.string.GroupNoDevice);

        // For Japanese, the quoted name goes in front of the text before the first '*' and again
        // in front of the tail from the last '*' on. DeleteTo must therefore contain '*', or
        // substring gets -1 and throws.
        if ("ja".equals(APP.getLanguage(activity))) {
            int pInOne1 = deleteToText.indexOf("*");
            int pInOne2 = deleteToText.lastIndexOf("*");
            setTitle(new StringBuffer()
                    .append("\"" + lightName + "\"")
                    .append(deleteToText.substring(0, pInOne1))
                    .append("\"" + lightName + "\"")
                    .append(deleteToText.substring(pInOne2, deleteToText.length()))
                    .toString());
        } else {
            // Other languages just append the quoted name, e.g. DeleteTo followed by "Kitchen" in
            // quotes.
            setTitle(deleteToText + "\"" + lightName + "\"");
        }

        setImage(imageUrl);

        Drawable dDelete = activity.getResources().getDrawable(R.drawable.delete);
        // setCompoundDrawables draws using the drawable's current bounds, so without setBounds the
        // icon would have no size; it sits in the bottom slot, below the label.
        dDelete.setBounds(0, 0, iconSize, iconSize);
        deleteView.setCompoundDrawables(null, null, null, dDelete);
        // Gap between label and icon is a third of the icon size, e.g. 72 px when iconSize is 216.
        deleteView.setCompoundDrawablePadding(iconSize / 3);
        deleteView.setText(deleteText);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A group with no MACs shows a dialog instead of opening a delete screen that
                // would have nothing to list.
                if (macList.size() == 0) {
                    showMessage(noDeviceText, okText);
                } else {
                    startActivityToDeleteLights();
                }
            }
        });

        Drawable dAdd = activity.getResources().getDrawable(R.drawable.add);
        dAdd.setBounds(0, 0, iconSize, iconSize);
        addView.setCompoundDrawables(null, null, null, dAdd);
        addView.setCompoundDrawablePadding(iconSize / 3);
        addView.setText(addText);
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DeviceAddPointingActivity.class);
                intent.putExtra("name", lightName);
                intent.putExtra("imageUrl", imageUrl);
                intent.putExtra("groupNum", groupNum);
                intent.putExtra("position2", 3);
                // The result comes back under addRequestCode, and onActivityResult finishes the
                // host activity on RESULT_OK.
                startActivityForResult(intent, addRequestCode);
                APP.addActivityOfAddDevice(activity);
            }
        });
    }

    private void showMessage(final String msg, final String okMsg) {
        // Posted through runOnUiThread, so the dialog is shown on the main thread whichever thread
        // calls this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showSimpleDialog(activity, msg, okMsg);
            }
        });
    }

    private void startActivityToDeleteLights() {
        Intent intent = new Intent(activity, DeleteLightsActivity.class);
        intent.putExtra("name", lightName);
        intent.putExtra("groupNum", groupNum);
        intent.putStringArrayListExtra("macList", macList);
        startActivityForResult(intent, deleteRequestCode);
    }

    /**
     * Stores the group fields; if the views already exist it refreshes the title and image,
     * otherwise initData shows them later. A null macList leaves the current list as it is.
     */
    public void setData(int group_num, int pos, String name, String url, ArrayList<String> macList) {
        groupNum = group_num;
        position = pos;
        lightName = name;
        imageUrl = url;

        if (macList != null) {
            this.macList.addAll(macList);
        }

        // titleView is null until onCreateView runs; then deleteToText is also loaded, so the
        // title can be rebuilt here with the same rules as initData.
        if (titleView != null) {
            if ("ja".equals(APP.getLanguage(activity))) {
                int pInOne1 = deleteToText.indexOf("*");
                int pInOne2 = deleteToText.lastIndexOf("*");
                setTitle(new StringBuffer()
                        .append("\"" + lightName + "\"")
                        .append(deleteToText.substring(0, pInOne1))
                        .append("\"" + lightName + "\"")
                        .append(deleteToText.substring(pInOne2, deleteToText.length()))
                        .toString());
            } else {
                setTitle(deleteToText + "\"" + lightName + "\"");
            }
        }

        if (iconView != null) {
            setImage(imageUrl);
        }
    }

    private void setTitle(final String str) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleView.setText("" + str);
            }
        });
    }

    private void setImage(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The image address is OtherCode.SMART followed by url; DiskCacheStrategy.SOURCE
                // makes Glide keep the downloaded source data on disk.
                Glide.with(activity)
                        .load(OtherCode.SMART + url)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(iconView);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancel, leaves this screen open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case deleteRequestCode:
                    activity.finish();
                    break;
                case addRequestCode:
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
    }
}
