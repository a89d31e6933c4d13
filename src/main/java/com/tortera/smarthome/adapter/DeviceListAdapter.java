/*
 * Builds the rows of a device list from DeviceItem models, reusing inflated rows through a
 * DeviceViewHolder stored as the view's tag. Each row is either a title header, chosen by
 * isOneTitleOpen, or a device row with an icon, a timer/away caption drawn with ImageSpans, on/off
 * controls, foliage icons and a delete icon. The adapter changes no device state itself: each
 * clickable view keeps its row position in its tag, and a click reports that position to the
 * StateListener. Screen widths read once in the constructor size the icons, inline images and
 * caption text.
 */
package com.tortera.smarthome.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortera.smarthome.R;
import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.listener.StateListener;
import com.tortera.smarthome.model.DeviceItem;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.view.WindowRefresh;
import com.tortera.smarthome.view.WindowRefreshImageView;
import com.tortera.smarthome.view.simple.ImageTransformation;

public class DeviceListAdapter extends ActivityListAdapter<DeviceItem> {
    private Activity activity;
    private int pressedColor;
    private StateListener listener;
    /**
     * Width from APP.getScreenSize; sizes the row icons and the inline caption and foliage images.
     */
    private int screenWidth;
    /**
     * Width from the display metrics; used only for the timer caption's text size.
     */
    private int displayWidth;
    /**
     * Circle color for the on/off switch, resolved once here rather than on every bind.
     */
    private int onColor;

    public DeviceListAdapter(Activity activity, StateListener listener) {
        super(activity);
        this.activity = activity;
        this.screenWidth = APP.getScreenSize(this.activity).x;
        this.displayWidth  = APP.getDisplayMetrics(this.activity).widthPixels;
        this.listener = listener;
        this.onColor = this.activity.getResources().getColor(R.color.colorOn);
        this.pressedColor = this.activity.getResources().getColor(R.color.button_pre1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DeviceItem deviceItem = getItem(position);
        DeviceViewHolder holder;
        // The list hands back recycled rows, so a new row is inflated and given a holder only when
        // convertView is null. Otherwise the holder stored in the tag is reused, and every bind
        // must set each view's state explicitly.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_device_list2, null);
            holder = new DeviceViewHolder(convertView, activity);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }


        if (deviceItem.isOneTitleOpen()) {
            /* Initial */
            holder.infoLayout.setVisibility(View.GONE);
            // Both layouts' visibility is set on every bind, because a recycled device row would
            // otherwise keep showing its info layout under a header.
            holder.linearLayout.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.VISIBLE);

            /* title text */
            holder.titleText.setText(""+deviceItem.getOneTitle());

            /* title icon */
            if (deviceItem.isPen()) {
                // The position goes into the tag and is read back at click time, so a recycled
                // view reports the row it currently shows rather than the one it was first bound
                // to.
                holder.oneIcon.setTag(position);
                holder.oneIcon.setVisibility(View.VISIBLE);
                holder.oneIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = (int)view.getTag();
                        if (listener != null) {
                            listener.onStateChanged(pos);
                        }
                    }
                });
            } else {
                holder.oneIcon.setVisibility(View.GONE);
            }
        } else {
            /* no title */
            // not one title open
            /* Initial */
            holder.linearLayout.setVisibility(View.GONE);
            holder.infoLayout.setVisibility(View.VISIBLE);

            /* set device icon */
            Glide.with(activity).load(OtherCode.SMART+deviceItem.getPicPath()).placeholder(R.drawable.add_schedule)
                    .error(R.drawable.add_schedule).transform(new ImageTransformation(activity))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.icon);

            // Paths containing "upload" get 8 px padding on each side, and all others get none.
            // The reset to zero is needed so a recycled row does not keep the padding from an
            // earlier row.
            if (deviceItem.getPicPath() != null) {
                if (deviceItem.getPicPath().indexOf("upload") != -1) {
                    holder.icon.setPadding(8, 8, 8, 8);
                } else {
                    holder.icon.setPadding(0, 0, 0, 0);
                }
            } else {
                holder.icon.setPadding(0, 0, 0, 0);
            }


            String strtime = deviceItem.getTimer();
            boolean mbTime = false;
            // A non-empty timer makes the caption view visible. The separate timer and away icons
            // stay hidden in every branch, because both values are drawn inside timerText instead.
            if (strtime !=null && strtime.length() != 0) {
                mbTime = true;
                holder.timerIcon.setVisibility(View.GONE);
                holder.timerText.setVisibility(View.VISIBLE);
            } else {
                holder.timerIcon.setVisibility(View.GONE);
                holder.timerText.setVisibility(View.GONE);
            }

            String strAway = deviceItem.getAwayMode();
            boolean mbAway = false;
            if (strAway != null && strAway.length() != 0) {
                mbAway = true;
                holder.awayIcon.setVisibility(View.GONE);
                holder.awayText.setVisibility(View.GONE);
            } else {
                holder.awayIcon.setVisibility(View.GONE);
                holder.awayText.setVisibility(View.GONE);
            }

            // Builds the caption text. For timer "10:00" and away "On" it is "  10:00   On": two
            // spaces, the timer, one space, then two more spaces and the away text. The first
            // space of each group is later replaced by an image.
            String timerOrAwayText = "";
            if (mbTime) {
                timerOrAwayText += "" + "  ";
                timerOrAwayText += deviceItem.getTimer();
                timerOrAwayText += " ";
            }
            if (mbAway) {
                timerOrAwayText += "  ";
                timerOrAwayText += deviceItem.getAwayMode();
            }

            SpannableString spanString = new SpannableString(timerOrAwayText);
            if (mbTime) {
                Drawable drawTimer = activity.getResources().getDrawable(R.drawable.timer);
                //set the bounds to be applied to the image drawable
                drawTimer.setBounds(0, 0, this.screenWidth / 30, this.screenWidth / 30);
                ImageSpan imgSpanTimer = new ImageSpan(drawTimer);
                // The timer image takes the place of the first leading space, at index 0.
                spanString.setSpan(imgSpanTimer, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (mbAway) {
                Drawable drawAway = activity.getResources().getDrawable(R.drawable.away1);
                drawAway.setBounds(0, 0, this.screenWidth / 30, this.screenWidth / 30);
                ImageSpan imgSpanAway = new ImageSpan(drawAway);
                // skip past the timer text and the spaces around it
                int length = 0;
                // Skips the timer part, which is 3 spaces plus the timer's length. With "10:00"
                // the away image lands at index 8, the first space before the away text. Without a
                // timer it lands at index 0.
                if (mbTime) {
                    length = 3;
                    length += deviceItem.getTimer().length();
                }
                spanString.setSpan(imgSpanAway, length, length + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // Set even when the caption is empty, which clears text left over from a recycled row.
            holder.timerText.setText(spanString);

            /* info text */
            holder.infoText.setText(""+deviceItem.getInfo());

            /* On / Off */
            holder.onOffRefresh.setKeyState(deviceItem.isOpen());
            holder.onOffRefresh.setTag(position);
            // The switch reports its own open flag together with the row position taken from its
            // tag.
            holder.onOffRefresh.setOnPressedListener(new WindowRefresh.OnPressedListener() {
                @Override
                public void onPressed(View view, boolean isOpen) {
                    int pos = (int) view.getTag();
                    if (listener != null) {
                        listener.onStateChangedWithFlag(pos, isOpen);
                    }
                }
            });

            holder.onOffImage.setVisibility(View.VISIBLE);

            if (deviceItem.isOpen()) {
                holder.onOffImage.setImageResource(R.drawable.on4);
            } else {
                holder.onOffImage.setImageResource(R.drawable.off_button);
            }

            // A selected item starts the image's refresh with its open state. Otherwise stopRun is
            // called, so a recycled view does not carry over the state of its previous row.
            if (deviceItem.isSelected()) {
                holder.onOffImage.startRefresh(deviceItem.isOpen());
            } else {
                holder.onOffImage.stopRun();
            }

            holder.onOffImage.setTag(position);
            holder.onOffImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    DeviceItem item = getItem(pos);
                    // Clicks are ignored while the item bound here is selected. Otherwise the
                    // listener gets the position and the open flag of the item re-read from the
                    // list at click time.
                    if (!deviceItem.isSelected() && listener != null) {
                        listener.onStateChangedWithFlag(pos, item.isOpen());
                    }
                }
            });

            // An online status of 0 hides the on/off controls and the caption. Any other value
            // shows the image and caption, overriding the timer check above, so timerText becomes
            // visible even when its text is empty.
            if (deviceItem.getOnlineStatus() == 0) {
                holder.onOffRefresh.setVisibility(View.GONE);
                holder.onOffImage.setVisibility(View.GONE);
                holder.timerText.setVisibility(View.GONE);
            } else {
                holder.onOffImage.setVisibility(View.VISIBLE);
                holder.timerText.setVisibility(View.VISIBLE);
            }

            if (deviceItem.getFoliage() > 0) {
                holder.foliageText.setVisibility(View.VISIBLE);

                // every six leaves are shown as one tree
                int tree = deviceItem.getFoliage() / 6;
                int leaf = deviceItem.getFoliage() % 6;
                // Same square size as the caption icons, so leaves and trees line up with the
                // timer text.
                int height = this.screenWidth / 30;


                Drawable drawLeaf = activity.getResources().getDrawable(R.drawable.foliage);
                drawLeaf.setBounds(0, 0, height, height);
                Drawable drawTree = activity.getResources().getDrawable(R.drawable.tree);
                drawTree.setBounds(0, 0, height, height);

                // One placeholder space per image, because each ImageSpan replaces exactly one
                // character.
                StringBuffer foliageText = new StringBuffer();
                for (int i = 0; i < tree + leaf; i++) {
                    foliageText.append(" ");
                }
                SpannableString spanFoliage = new SpannableString(foliageText);

                for (int i = 0; i < tree; i++) {
                    ImageSpan imageSpan = new ImageSpan(drawTree);
                    spanFoliage.setSpan(imageSpan, i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                for (int i = 0; i < leaf; i++) {
                    ImageSpan imageSpan = new ImageSpan(drawLeaf);
                    spanFoliage.setSpan(imageSpan, tree + i, tree + i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                holder.foliageText.setText(spanFoliage);
            } else {
                holder.foliageText.setVisibility(View.GONE);
            }


            /* delete icon visibility */
            if (deviceItem.isEnabled()) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
            }

            holder.deleteIcon.setTag(position);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    if (listener != null) {
                        // Reports the row position through onIndexChanged; what happens to the
                        // item is left to the listener.
                        listener.onIndexChanged(pos);
                    }
                }
            });
        }
        return convertView;
    }


    /**
     * Looks up each row's views once per inflation and applies the fixed sizes and styles. As an
     * inner class it reads the adapter's screenWidth, displayWidth, onColor and pressedColor,
     * which the constructor sets before any row is built.
     */
    class DeviceViewHolder {
        View linearLayout;
        View infoLayout;

        TextView titleText;
        ImageView oneIcon;

        ImageView icon;

        TextView infoText;

        ImageView timerIcon;
        TextView timerText;

        ImageView awayIcon;
        TextView awayText;

        ImageView onOffIcon;
        WindowRefresh onOffRefresh;
        WindowRefreshImageView onOffImage;

        ImageView foliageImage;

        ImageView riverIcon;
        ImageView deleteIcon;
        TextView foliageText;

        public DeviceViewHolder(View convertView, Context context) {
            linearLayout = convertView.findViewById(R.id.ll_itemList_linear);
            infoLayout = convertView.findViewById(R.id.ll_itemList_info);

            ViewGroup.LayoutParams layoutParams = infoLayout.getLayoutParams();
            infoLayout.setLayoutParams(layoutParams);

            titleText = (TextView) convertView.findViewById(R.id.tv_itemList_OneTitle);
            titleText.setTypeface(APP.getLightTypeface(context));

            oneIcon = (ImageView) convertView.findViewById(R.id.iv_itemList_OneIcon);

            icon = (ImageView) convertView.findViewById(R.id.iv_itemList_icon);
            ViewGroup.LayoutParams layoutParams1 = icon.getLayoutParams();
            // Device icons are square, with each side a fifth of the screen width: 216 px on a
            // 1080 px screen.
            layoutParams1.width = screenWidth / 5;
            layoutParams1.height = screenWidth / 5;
            icon.setLayoutParams(layoutParams1);

            infoText = (TextView) convertView.findViewById(R.id.tv_itemList_info);
            infoText.setTypeface(APP.getLightTypeface(context));


            timerIcon = (ImageView) convertView.findViewById(R.id.iv_itemList_timer);
            timerText = (TextView) convertView.findViewById(R.id.tv_itemList_timer);
            timerText.setTypeface(APP.getLightTypeface(context));
            // Caption text size in pixels is a thirty-fifth of the display width: 1080 / 35 gives
            // 30 px after integer division.
            CommonUtils.setTextSizePx(timerText, displayWidth/35);

            awayIcon = (ImageView) convertView.findViewById(R.id.iv_itemList_away);
            awayText = (TextView) convertView.findViewById(R.id.tv_itemList_away);
            awayText.setTypeface(APP.getLightTypeface(context));


            onOffIcon = (ImageView) convertView.findViewById(R.id.iv_itemList_onOff);
            onOffRefresh = (WindowRefresh) convertView.findViewById(R.id.wr_itemList_onOff);
            // Styles the switch with the on color and the pressed text color resolved in the
            // adapter constructor.
            onOffRefresh.setOnCircleState(onColor, false);
            onOffRefresh.setOnTextColor(pressedColor);

            onOffImage = (WindowRefreshImageView) convertView.findViewById(R.id.wriv_itemList_onOff);

            foliageImage = (ImageView) convertView.findViewById(R.id.iv_itemList_foliage);

            riverIcon = (ImageView) convertView.findViewById(R.id.riv_itemList_icon);
            ViewGroup.LayoutParams lps = riverIcon.getLayoutParams();
            // Sized to a sixth of the screen width, 180 px on a 1080 px screen.
            lps.width = screenWidth / 6;
            lps.height = screenWidth / 6;
            riverIcon.setLayoutParams(lps);

            deleteIcon = (ImageView) convertView.findViewById(R.id.iv_itemList_del);

            foliageText = (TextView) convertView.findViewById(R.id.tv_itemList_foliage);

            // The empty listener makes the frame clickable, so taps on it are consumed by the
            // frame instead of reaching the row.
            convertView.findViewById(R.id.fl_itemList_onOff).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
       }
    }

}
